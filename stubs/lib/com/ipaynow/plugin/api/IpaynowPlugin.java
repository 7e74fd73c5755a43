package com.ipaynow.plugin.api;

import android.app.Activity;

/**
 * Stand-in for the billing plug-in that PayActivity initialises; the plug-in itself can't be had
 * here. It takes no payment: only the pay page's own report makes an order paid.
 */
public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Activity activity) {
        return this;
    }
}
