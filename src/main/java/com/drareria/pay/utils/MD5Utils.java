package com.drareria.pay.utils;

import com.elnezo.http.DataUtils;

public class MD5Utils {

    /**
     * @return the string's MD5 as 32 lower-case hex digits
     */
    public static String string2MD5(String str) {
        return DataUtils.getMD5(str);
    }
}
