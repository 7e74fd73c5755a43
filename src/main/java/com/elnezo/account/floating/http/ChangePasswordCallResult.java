/*
 * The change-password reply: fill only runs the shared parse step and keeps no extra data.
 */
package com.elnezo.account.floating.http;

import com.elnezo.http.ResponseCluster;

public class ChangePasswordCallResult extends ResponseCluster {

    @Override
    public void fill(String json) throws Exception {
        parse(json);
    }
}
