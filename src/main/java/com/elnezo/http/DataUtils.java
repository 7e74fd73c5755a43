/*
 * Builds and encodes the payloads that the SDK sends. strCode XORs a string's bytes with the hex
 * MD5 of FILE_NAME, repeating the key cyclically, then Base64-encodes the result. getMD5 and
 * convertToHex supply that key. getSDKInfo gathers device and game fields into JSON, and getData
 * wraps it with the sign-in cookie and page fields before encoding everything with strCode.
 * getChannelStr reads the channel from the name of an entry inside the installed APK.
 */
package com.elnezo.http;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.Account;

public class DataUtils {
    /**
     * Key source for strCode and strCodeVoucher: its MD5 hex string supplies the XOR key bytes.
     */
    private static final String FILE_NAME = "";

    /**
     * The string's bytes come from the platform default charset. The key is the 32-character MD5
     * hex, so byte 33 of the input uses key byte 1 (33 % 32). Base64.DEFAULT inserts line breaks
     * into long output.
     */
    public static String strCode(String str) {
        String md5 = getMD5(FILE_NAME);
        byte[] bts = str.getBytes();
        byte[] keys = md5.getBytes();
        int k = 0;
        int j = keys.length;
        int len = bts.length;
        byte[] coded = new byte[bts.length];
        for (int i = 0; i < len; i++) {
            k = k % j;
            coded[i] = (byte) (bts[i] ^ keys[k]);
            k++;
        }
        try {
            return new String(Base64.encode(coded, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Runs the same steps with the same key as strCode, so both give identical output for the same
     * input.
     */
    public static String strCodeVoucher(String str) {
        String md5 = getMD5(FILE_NAME);
        byte[] bts = str.getBytes();
        byte[] keys = md5.getBytes();
        int k = 0;
        int j = keys.length;
        int len = bts.length;
        byte[] coded = new byte[bts.length];
        for (int i = 0; i < len; i++) {
            k = k % j;
            coded[i] = (byte) (bts[i] ^ keys[k]);
            k++;
        }
        try {
            return new String(Base64.encode(coded, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns 32 lowercase hex characters, two per digest byte, or "" if MD5 or UTF-8 is
     * unavailable.
     */
    public static String getMD5(String str) {
        // 创建一个提供信息摘要算法的对象
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");

            // 计算后获得字节数组
            byte[] bs = md.digest(str.getBytes("utf8"));

            // 把数组每一字节换成16进制连成字符串
            return convertToHex(bs);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 把字节数组转成16进制字符串
     *
     * @param bts
     * @return
     */
    private static String convertToHex(byte[] bts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bts.length; i++) {
            // >>> on a byte first sign-extends it to int, so the & 0x0F keeps only the high
            // nibble. For example, byte 0xA7 (-89) gives 10, written as 'a', then its low nibble 7
            // gives '7', producing "a7".
            int val = (bts[i] >>> 4) & 0x0F;
            int j = 0;
            while (true) {
                if (val >= 0 && val <= 9) {
                    sb.append((char) ('0' + val));
                } else {
                    sb.append((char) ('a' + val - 10));
                }

                // 判断是否已经走了两次循环,第一次循环表示bs[i]的高4位,第二次表示bs[i]的低4位
                if (j >= 1) {
                    break;
                }
                val = bts[i] & 0x0F; // 准备第二次循环
                j++;
            }
        }
        return sb.toString();
    }

    /**
     * Reads MAC and IMEI from the PhoneData instance and the SDK version and platform from
     * PhoneData constants. A JSONException stops filling, and the partly filled object is still
     * returned.
     */
    public static JSONObject getSDKInfo(String gameId, Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            PhoneData phoneData = PhoneData
                    .getInstance(context);
            jsonObject.put("mac", phoneData.MAC);
            jsonObject.put("imei", phoneData.IMEI);
            jsonObject.put("sdkVersion", PhoneData.SDKVERSION);
            jsonObject.put("platform", PhoneData.PLATFORM);
            jsonObject.put("gameId", gameId);
            jsonObject.put("channel", getChannelStr(context));
            // Reported as the number 1 when EmulatorChecker flags an emulator, otherwise 0.
            jsonObject.put("virtual", new EmulatorChecker(context).isEmulator()?1:0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The data parameter of the floating pages' requests, built as GetCoinNumController builds
     * its own: sdkInfo, the sign-in cookie and the page's fields (name, value, ...), encoded.
     */
    public static String getData(Context context, String... fields) {
        JSONObject o = new JSONObject();
        try {
            // sdkInfo is stored as JSON text inside a string, not as a nested object.
            o.put("sdkInfo", getSDKInfo(new PreferebceManager(context).getGameId(), context).toString());
            o.put("cookie", Account.getExistedInstance().getUserInfo(15, context));
            // Fields are read as name/value pairs, and an unpaired last name is dropped. For
            // example, ("name", "a", "value") adds only name=a.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                o.put(fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strCode(o.toString());
    }

    /**
     * 获取来源渠道
     *
     * @param context
     * @return
     */
    public static String getChannelStr(Context context) {
        // Opens the installed APK as a zip and scans its entries in order. The first name that
        // starts with the prefix gives the channel, taken as the rest of that name. The result is
        // "" when no entry matches and null when the APK cannot be read.
        String sourcePath = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        String channel = null;
        try {
            zipFile = new ZipFile(sourcePath);
            String name = "";
            Enumeration<?> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                if (zipEntry.getName().startsWith("")) {
                    name = zipEntry.getName().substring("".length());
                    break;
                }
            }
            channel = name;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the zip whether or not the scan succeeded.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }
}
