/*
 * Static helpers that all go through GlobalApp.getInstance().getContext(). They cover the private
 * "config" preferences file, string resources, dp-to-pixel conversion, short toasts, display
 * formatting of counts and byte sizes, the active network type, and sending a task to the
 * background.
 */
package com.braterio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.braterio.app.GlobalApp;

import java.util.Locale;

/**
 * Static helpers: preferences, resources, toasts and formatting. They read GlobalApp's context, so
 * GlobalApp must have started.
 */
public class U {

    /**
     * Every overload shares this one file, so string, int and boolean keys share one namespace.
     * Reading a key through a getter of another type than it was saved with throws
     * ClassCastException.
     */
    private static final String PREFERENCES_NAME = "config";

    private U() {
    }

    private static SharedPreferences getSharedPreferences() {
        return GlobalApp.getInstance().getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void savePreferences(String key, String value) {
        if (value == null) {
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // a getPreferences call right after already sees it.
            getSharedPreferences().edit().remove(key).apply();
        } else {
            getSharedPreferences().edit().putString(key, value).apply();
        }
    }

    public static void savePreferences(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public static void savePreferences(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getPreferences(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public static int getPreferences(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public static boolean getPreferences(String key, boolean defValue) {
        return getSharedPreferences().getBoolean(key, defValue);
    }

    public static String getResString(int resId) {
        return GlobalApp.getInstance().getContext().getResources().getString(resId);
    }

    public static int dip2px(float dipValue) {
        float m = GlobalApp.getInstance().getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dipValue * m + 0.5f);
    }

    public static void showToast(String msg) {
        Toast.makeText(GlobalApp.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Like and comment counts: as they are below 1000, "12345" gives "12.3K", "1234567" gives "1.2M".
     */
    public static String formatCount(String count) {
        // Null and "" both give "0". Any other text that is not a whole number makes parseLong
        // throw NumberFormatException, which is not caught here.
        if (TextUtils.isEmpty(count)) {
            return "0";
        }
        long num = Long.parseLong(count);
        if (num < 1000) {
            return count;
        } else if (num < 999950) {
            return String.format(Locale.US, "%.1fK", num / 1000.0);
        } else {
            return String.format(Locale.US, "%.1fM", num / 1000000.0);
        }
    }

    /**
     * Bytes for display, e.g. 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String getDataSize(long size) {
        // Units step by 1024. The largest int product, 1024 * 1024 * 1024 = 1073741824, still fits
        // in an int before it is compared with the long size.
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024));
        } else {
            return String.format(Locale.US, "%.1f GB", size / (1024.0 * 1024 * 1024));
        }
    }

    /**
     * The active network's type (ConnectivityManager.TYPE_MOBILE is 0), -1 when there is none.
     */
    public static int getNetWorkConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) GlobalApp.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which becomes -1.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /**
     * Sends the app to the background instead of closing it.
     */
    public static void mainExit(Activity activity) {
        // Passing true moves the whole task back even when this activity is not the task's root.
        activity.moveTaskToBack(true);
    }
}
