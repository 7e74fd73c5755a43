package com.elnezo.account.floating.http;

import com.elnezo.http.ResponseCluster;

import org.json.JSONObject;

public class ChangePasswordCallResult extends ResponseCluster {
    public int code;
    public String msg;

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        code = o.getInt("code");
        msg = o.optString("msg");
    }
}
