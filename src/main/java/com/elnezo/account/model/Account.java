package com.elnezo.account.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in account's fields, kept in preferences by key: 1 uid, 2 user name, 3 bound phone,
 * 11 coin count, 15 sign-in cookie, 17 birthday.
 */
public class Account {
    private static Account instance;

    public static synchronized Account getExistedInstance() {
        if (instance == null) {
            instance = new Account();
        }
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, "" when none
     */
    public String getUserInfo(int key, Context context) {
        return getPreferences(context).getString("key" + key, "");
    }

    public void setUserInfo(int key, String value, Context context) {
        getPreferences(context).edit().putString("key" + key, value).commit();
    }

    public boolean hasPhone(Context context) {
        return !TextUtils.isEmpty(getUserInfo(3, context));
    }
}
