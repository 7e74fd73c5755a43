/*
 * Static helpers shared by the SDK: resource lookup by name in the host app's package, dp-to-pixel
 * conversion, file size formatting and parsing, a file's MD5, apk install and free storage space.
 * They keep no state besides the unit table used for formatting.
 */
package com.elnezo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.elnezo.http.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static int getLayout(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    public static int getDrawable(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    private static int getResourceId(Context context, String name, String type) {
        // getIdentifier returns 0 when the app's package has no resource of that name and type, so
        // callers get 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 1dp at density 2.75 is 2.75, plus 0.5 is
        // 3.25, cast to 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isNetworkAvailable(context);
    }

    /**
     * @return e.g. "512B", "1.50MB"
     */
    public static String formatFileSizeToString(long size) {
        int unit = 0;
        double value = size;
        // Divides by 1024 until below 1024 or at GB: 1572864 becomes 1536 (KB), then 1.5 at unit
        // 2, which prints "1.50MB"; 2 TB stays at GB as "2048.00GB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Bytes print as the raw long with no decimals; Locale.US keeps the decimal point a dot.
        return unit == 0 ? size + "B" : String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }

    /**
     * Reads the server's fileLength text ("12345", "1.5M", "20.3MB", "900 KB") as bytes; -1 when
     * it can't be read.
     */
    public static long parseFileLength(String fileLength) {
        // The whole trimmed text must match: a number, optional spaces, an optional K, M or G, an
        // optional B, in any case. "20.3MB" gives groups "20.3" and "M", and null becomes "",
        // which fails and answers -1.
        Matcher m = Pattern.compile("([0-9.]+)\\s*([KMG]?)B?", Pattern.CASE_INSENSITIVE)
                .matcher(fileLength == null ? "" : fileLength.trim());
        if (!m.matches()) {
            return -1;
        }
        // indexOf maps B, K, M and G to powers 0 to 3; "1.5M" gives 1.5 × 1024² = 1572864.
        int unit = "BKMG".indexOf(m.group(2).isEmpty() ? "B" : m.group(2).toUpperCase(Locale.US));
        // The cast drops any fraction of a byte: "1.0001K" is 1024.1024, which becomes 1024.
        return (long) (Double.parseDouble(m.group(1)) * Math.pow(1024, unit));
    }

    /**
     * @return the file's MD5 as lower-case hex, "" when it can't be read
     */
    public static String getLocalFileMd5(String path) {
        // try-with-resources closes the stream on every path; a missing file or any read error
        // lands in the catch and yields "".
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Each byte becomes two lower-case hex digits, so the result is 32 characters
                // long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens the system installer for the apk.
     */
    public static void installApk(Activity activity, File file, Bundle options) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent, options);
    }

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableExternalMemorySize() {
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    public static long getAvailableInternalMemorySize() {
        return getAvailableSize(Environment.getDataDirectory());
    }

    private static long getAvailableSize(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        // Free blocks available to the app times the block size gives bytes.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
