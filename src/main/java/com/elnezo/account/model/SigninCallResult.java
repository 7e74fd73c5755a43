/*
 * Parses a sign-in answer: beyond code and msg it takes the cookie, uid, user name and phone, each
 * "" when the body lacks that field.
 */
package com.elnezo.account.model;

import com.elnezo.http.ResponseCluster;

import org.json.JSONObject;

public class SigninCallResult extends ResponseCluster {
    public String signinCookie;
    public String uid;
    public String username;
    public String phone;

    @Override
    public void fill(String json) throws Exception {
        JSONObject o = parse(json);
        signinCookie = o.optString("cookie");
        uid = o.optString("uid");
        username = o.optString("username");
        phone = o.optString("phone");
    }
}
