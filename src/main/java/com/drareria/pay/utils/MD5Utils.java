package com.drareria.pay.utils;

import java.security.MessageDigest;

public class MD5Utils {

    /**
     * @return the string's MD5 as 32 lower-case hex digits
     */
    public static String string2MD5(String str) {
        try {
            byte[] bs = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bs) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
