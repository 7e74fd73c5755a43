/*
 * A channel is VIP when its name contains "vip" in any case; a null name is not.
 */
package com.elnezo.util;

import android.content.Context;

import com.elnezo.http.DataUtils;

public class ChannelUtil {

    public static boolean isVipChannel(Context context) {
        String channel = DataUtils.getChannelStr(context);
        return channel != null && channel.toLowerCase().contains("vip");
    }
}
