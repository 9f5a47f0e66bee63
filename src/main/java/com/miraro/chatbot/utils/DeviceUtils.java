/*
 * Static readers of battery and connectivity state. Battery values come from the battery-changed
 * intent the caller passes in, and a null intent yields an empty string.
 */
package com.miraro.chatbot.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

public class DeviceUtils {

    /** The battery level in percent, from the sticky ACTION_BATTERY_CHANGED intent. */
    public static String getBatteryLevel(Intent batteryIntent) {
        if (batteryIntent == null) {
            return "";
        }
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 with scale 50 gives 45*100/50 = 90, and integer division truncates. A
        // missing level or a non-positive scale gives "" and avoids dividing by zero.
        return level < 0 || scale <= 0 ? "" : Integer.toString(level * 100 / scale);
    }

    public static String getBatteryStatus(Intent batteryIntent) {
        if (batteryIntent == null) {
            return "";
        }
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging; any other or missing status reports Not
        // charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL ? "Charging" : "Not charging";
    }

    /** "WIFI", "MOBILE", ... or "NONE"; needs ACCESS_NETWORK_STATE (else SecurityException). */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        String type = info == null || !info.isConnected() ? null : info.getTypeName();
        return type == null ? "NONE" : type;
    }
}
