/*
 * Parses an answer whose one extra field is birthday, which is left as "" when the body lacks it.
 */
package com.elnezo.account.model;

import com.elnezo.http.ResponseCluster;

import org.json.JSONObject;

public class CommonCallResult extends ResponseCluster {
    public String birthday;

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = parse(json);
        birthday = o.optString("birthday");
    }
}
