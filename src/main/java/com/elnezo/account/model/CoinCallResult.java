/*
 * Parses a coin-count answer: after the shared code and msg it reads coinNum, which is 0 when the
 * body lacks it.
 */
package com.elnezo.account.model;

import com.elnezo.http.ResponseCluster;

import org.json.JSONObject;

public class CoinCallResult extends ResponseCluster {
    public int coinNum;

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = parse(json);
        coinNum = o.optInt("coinNum");
    }
}
