/*
 * The gift-list reply. Gson maps the "data" array to a list of GiftInfo through a TypeToken, which
 * keeps the element type that a plain List class would lose; without an array, infos stays the
 * empty list.
 */
package com.elnezo.account.floating.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elnezo.http.ResponseCluster;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GiftCallResult extends ResponseCluster {
    public List<GiftInfo> infos = new ArrayList<>();

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = parse(json);
        JSONArray data = o.optJSONArray("data");
        if (data != null) {
            infos = new Gson().fromJson(data.toString(), new TypeToken<List<GiftInfo>>() {
            }.getType());
        }
    }
}
