package com.elnezo.account.model;

import com.elnezo.http.ResponseCluster;

import org.json.JSONObject;

public class CommonCallResult extends ResponseCluster {
    public int code;
    public String msg;
    public String birthday;

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        code = o.getInt("code");
        msg = o.optString("msg");
        birthday = o.optString("birthday");
    }

    public boolean isOk() {
        return code == 200;
    }
}
