package com.elnezo.account.floating.http;

import com.elnezo.http.ResponseCluster;

import org.json.JSONObject;

public class RefreshGiftCallResult extends ResponseCluster {
    public int code;
    public String msg;
    public String giftCode;
    public int giftSend;
    public int giftTotal;

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        code = o.getInt("code");
        msg = o.optString("msg");
        giftCode = o.optString("giftCode");
        giftSend = o.optInt("giftSend");
        giftTotal = o.optInt("giftTotal");
    }
}
