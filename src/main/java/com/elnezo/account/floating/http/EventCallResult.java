/*
 * The event-list reply. fill parses the JSON and maps its "data" object to EventInfo with Gson; a
 * missing or non-object data gives an empty EventInfo rather than null.
 */
package com.elnezo.account.floating.http;

import com.google.gson.Gson;
import com.elnezo.http.ResponseCluster;

import org.json.JSONObject;

public class EventCallResult extends ResponseCluster {
    public EventInfo eventInfo;

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = parse(json);
        JSONObject data = o.optJSONObject("data");
        eventInfo = data == null ? new EventInfo() : new Gson().fromJson(data.toString(), EventInfo.class);
    }
}
