/*
 * Reports the device to a configured server when the SDK starts. init starts a background thread
 * that gathers the locale, the advertising ID, app and device identifiers. The thread signs them
 * with an MD5 digest and posts them as form fields to the DeviceData URL. Without waiting for that
 * thread, init then activates the app-event logger on the calling thread. attach only records the
 * device ID on CwSdk, and the other lifecycle hooks do nothing.
 */
package com.cw.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.cw.sdk.log.Logger;
import com.cw.sdk.util.DeviceInfo;
import com.cw.sdk.util.HttpClient;
import com.cw.sdk.util.Md5Util;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceReporter implements SdkLifecycle {


    /**
     * Starts empty and is written by the worker thread. It stays empty if the lookup throws, and
     * the empty value then goes into both the signature and the posted fields.
     */
    private String advertisingId = "";

    @Override
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Locale locale = Locale.getDefault();
                // An English US default locale, for example, gives en_US here and US as the
                // country.
                String language = locale.getLanguage() + "_" + locale.getCountry();
                String country = locale.getCountry();
                try {
                    /**
                     * 获取Google服务号
                     */
                    advertisingId = DeviceInfo.getAdvertisingID(CwSdk.getInstance().getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String deviceDataUrl = CwSdk.getInstance().getSdkConfig().getString("DeviceData");
                String appSecret = CwSdk.getInstance().getAppKey();


                // IDs are turned into strings so that they can join the signature text and the
                // string-only form map.
                String appID = String.valueOf(CwSdk.getInstance().getAppID());
                String channelID = String.valueOf(CwSdk.getInstance().getChannelID());
                String deviceID = DeviceInfo.getDeviceID();
                String androidID = DeviceInfo.getAndroidID(CwSdk.getInstance().getContext());
                String verName = DeviceInfo.getVersionName(CwSdk.getInstance().getContext());
                String verCode = String.valueOf(DeviceInfo.getVersionCode(CwSdk.getInstance().getContext()));
                String carrier = DeviceInfo.getCarrier(CwSdk.getInstance().getContext());
                String packName = CwSdk.getInstance().getContext().getPackageName();
                String deviceModel = Build.MODEL;
                String osVersion = String.valueOf(Build.VERSION.RELEASE);
                // The digest input joins appID, channelID, deviceID, the platform literal, package
                // name, advertising ID and the app key with no separators. The receiver must
                // rebuild the same string in the same order to check it. The key itself is never
                // posted.
                String sign = Md5Util.md5(appID + channelID + deviceID + "Android" + packName + advertisingId + appSecret);
                Map<String, String> map = new HashMap<>();

                // Without a DeviceData entry in the config nothing is posted, although every value
                // above was still gathered.
                if (deviceDataUrl != null) {
                    map.put("appID", appID);
                    map.put("channelID", channelID);
                    map.put("deviceID", deviceID);
                    map.put("platform", "Android");
                    map.put("androidID", androidID);
                    // Always sent as an empty value.
                    map.put("imei", "");
                    map.put("verName", verName);
                    map.put("verCode", verCode);
                    map.put("carrier", carrier);
                    map.put("pkgName", packName);
                    map.put("deviceModel", deviceModel);
                    map.put("language", language);
                    map.put("countryName", country);
                    // Both country fields carry the locale's country code.
                    map.put("countryCode", country);
                    map.put("advertisingID", advertisingId);
                    map.put("osVersion", osVersion);
                    map.put("sign", sign);
                    // A blocking post, which is why it runs on this worker thread. The response is
                    // only logged.
                    String response = HttpClient.post(deviceDataUrl, map);
                    Logger.info("CWSDK", "" + response);
                }
            }
        }).start();

        try {
            // Runs right after the worker starts, not after the report finishes. Throwable is
            // caught so that a missing or failing analytics library cannot break init.
            AppEventsLogger.activateApp(CwSdk.getInstance().getContext());
        } catch (Throwable e) {
            Logger.info("CWSDK", "FaceBook Analytics init failed, if you not use it,pls ignore this msg");
        }
    }

    @Override
    public void attach(Context context) {
        // Stores the device ID on CwSdk. LoginManager's notice and role requests and
        // SupportManager read it back from there.
        CwSdk.getInstance().setDeviceID(DeviceInfo.getDeviceID());
    }

    @Override
    public void onDestroy() {

    }


    @Override
    public void onConfigChanged(Configuration newConfig) {

    }


}
