package com.elnezo.account.floating.http;

import com.google.gson.Gson;
import com.elnezo.http.ResponseCluster;

import org.json.JSONObject;

public class EventDialogCallResult extends ResponseCluster {
    public int code;
    public String msg;
    public EventDialogInfo eventDialogInfo;

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        code = o.getInt("code");
        msg = o.optString("msg");
        JSONObject data = o.optJSONObject("data");
        eventDialogInfo = data == null ? new EventDialogInfo()
                : new Gson().fromJson(data.toString(), EventDialogInfo.class);
    }
}
