/*
 * Holds static SDK identification constants and a lazily created singleton with the device's IMEI
 * and lowercase Wi-Fi MAC address. getInstance() builds the object on first use and, on later
 * calls, re-reads both values while either is still empty.
 */
package com.elnezo.http;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 手机相关数据属性类
 * @desc 用于封装手机相关数据属性
 */
public class PhoneData {
    /**
     * 渠道号
     */
    public static String MID = "andsy";
    /**
     * SDK版本号
     */
    public static String SDKVERSION = "3.8";
    /**
     * SDK版本等级值
     */
    public static int SDKVERSIONCODE = 38;

    /**
     * 游戏所属平台
     */
    public static String BELONG = "game_sdk";

    /**
     * 设备平台
     */
    public static String PLATFORM = "HD";
    /**
     * 手机IMEI码
     */
    public String IMEI = "";
    /**
     * 手机网卡MAC地址
     */
    public String MAC = "";
    /**
     * 静态的PhoneData对象实体
     */
    private static PhoneData data;
    /**
     * 每次使用PhoneData都会调用而且需要一个稳定的Context
     */
    private transient Context mContext;

    /**
     * 单例模式
     * @desc 由于getSystemService是一个系统方法，因此这里需要使用外部调用的Context
     * @param context 外部调用的Context
     * @return PhoneData对象实体
     */
    public static PhoneData getInstance(Context context) {
        // The first call builds the instance, and its constructor already reads both values.
        if (data == null) {
            data = new PhoneData(context);
        }
        if (!data.isInit()) {
            data.initData();
        }
        return data;
    }

    /**
     * 私有化构造函数
     */
    private PhoneData(Context context) {
        // Keeps the application context, so the static instance does not hold on to a caller's
        // Activity.
        this.mContext = context.getApplicationContext();
        initData();
    }

    /**
     * 判断IMEI和MAC是否已经获取到
     * @return IMEI和MAC是否已经获取到
     */
    private boolean isInit() {
        return !TextUtils.isEmpty(IMEI) && !TextUtils.isEmpty(MAC);
    }
    /**
     * 初始化数据
     */
    private void initData() {
        initIMEI();
        initMAC();
    }
    /**
     * 获取手机IMEI码
     */
    private void initIMEI() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A null device ID is stored as an empty string, which keeps isInit() false, so the next
        // getInstance() tries again.
        IMEI = tm.getDeviceId() == null ? "" : tm.getDeviceId();
    }
    /**
     * 获取手机网卡MAC地址
     */
    private void initMAC() {
        WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Trimmed and lowercased; a null address becomes empty and triggers a retry, like the
        // IMEI.
        MAC = wifiMan.getConnectionInfo().getMacAddress() == null ? ""
                : wifiMan.getConnectionInfo().getMacAddress().trim().toLowerCase();
    }
}
