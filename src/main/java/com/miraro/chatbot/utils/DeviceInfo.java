/*
 * Singleton that reads the network facts for a diagnosis report through the application context of
 * the activity held by ActivityHolder. Each context-based getter returns an empty string when no
 * activity has been set or a system service is missing, and the Wi-Fi address falls back to
 * 0.0.0.0. getClientIp and getOsVersion work without any context.
 */
package com.miraro.chatbot.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.miraro.chatbot.view.ActivityHolder;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The network facts of a diagnosis report, read from the current activity's context.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    private Context context() {
        return ActivityHolder.getApplicationContext();
    }

    /** This device's first IPv4 address on a non-loopback interface. */
    public String getClientIp() {
        try {
            // Walks every interface and address in enumeration order and returns the first
            // non-loopback address whose raw form is 4 bytes, which means IPv4; IPv6 addresses are
            // skipped. An exception or no match gives "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The address the Wi-Fi connection holds. */
    public static String getWifiIp() {
        WifiInfo info = instance.wifiInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    private WifiInfo wifiInfo() {
        // context() is looked up again for each service, so each call reflects the activity that
        // ActivityHolder holds at that moment.
        WifiManager manager = context() == null ? null : (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    private TelephonyManager telephony() {
        return context() == null ? null : (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getMncName() {
        return telephony() == null ? "" : telephony().getNetworkOperatorName();
    }

    public String getMnc() {
        return telephony() == null ? "" : telephony().getNetworkOperator();
    }

    public String getWifiName() {
        WifiInfo info = wifiInfo();
        return info == null ? "" : info.getSSID();
    }

    public String getWifi() {
        WifiInfo info = wifiInfo();
        return info == null ? "" : info.getBSSID();
    }

    public String getNetworkType() {
        // DeviceUtils.getNetworkType throws SecurityException without the ACCESS_NETWORK_STATE
        // permission; here that case becomes an empty string instead of a crash.
        try {
            return context() == null ? "" : DeviceUtils.getNetworkType(context());
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
