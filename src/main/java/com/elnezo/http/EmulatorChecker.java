/*
 * Guesses whether the app runs on an emulator from build properties (a "generic" fingerprint,
 * goldfish or ranchu hardware, an "Emulator" model) or from a network operator named "android";
 * any one match answers true.
 */
package com.elnezo.http;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class EmulatorChecker {
    private Context mContext;

    public EmulatorChecker(Context context) {
        this.mContext = context;
    }

    public boolean isEmulator() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("Emulator")
                || (tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName()));
    }
}
