/*
 * The gift-claim reply. Unlike the other replies, its fields come from the top level, not from
 * "data"; a missing key gives an empty string from optString and 0 from optInt.
 */
package com.elnezo.account.floating.http;

import com.elnezo.http.ResponseCluster;

import org.json.JSONObject;

public class RefreshGiftCallResult extends ResponseCluster {
    public String giftCode;
    public int giftSend;
    public int giftTotal;

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = parse(json);
        giftCode = o.optString("giftCode");
        giftSend = o.optInt("giftSend");
        giftTotal = o.optInt("giftTotal");
    }
}
