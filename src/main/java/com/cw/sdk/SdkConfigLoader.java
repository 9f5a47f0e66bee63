/*
 * Builds the SDK configuration by loading dev_props.properties from assets and then overriding
 * three keys with integer values from the app manifest's meta-data, falling back to fixed
 * defaults.
 */
package com.cw.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SdkConfigLoader {

    private static SdkConfigLoader instance = null;

    private SdkConfigLoader() {

    }

    public static SdkConfigLoader getInstance() {
        if (instance == null) {
            instance = new SdkConfigLoader();
        }
        return instance;
    }

    public SdkConfig loadConfig(Context context) {
        Map<String, String> props = AssetProperties.loadProps(context, "dev_props.properties");
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data leaves metaData null: the defaults below apply.
            Bundle metaData = info.metaData == null ? new Bundle() : info.metaData;
            // Bundle.getInt reads only integer meta-data and returns the default when the key is
            // absent, so no APP_ID yields "1"; the "" + turns the int into its decimal string.
            String appId = "" + metaData.getInt("APP_ID", 1);
            String channalId = "" + metaData.getInt("CHANNEL_ID", 54);
            String clientVersion ="" + metaData.getInt("CLIENT_VERSION", 1);
            // Manifest values are written only when the asset file loaded; with no file the config
            // ends up empty.
            if (props != null) {
                props.put("CW_APPID", appId);
                props.put("CW_Channel", channalId);
                props.put("clientVersion", clientVersion);
            }
        }catch (PackageManager.NameNotFoundException ex) {
            // If the package lookup fails, the asset values stay as loaded.
            ex.printStackTrace();
        }
        return new SdkConfig(props);
    }

}
