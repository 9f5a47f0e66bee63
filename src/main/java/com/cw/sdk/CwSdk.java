package com.cw.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * The SDK's centre: its config (loaded once, from the app's start on, see SdkApplication), the ids
 * the server requests carry, and the main thread.
 */
public class CwSdk {

    private static CwSdk instance;

    private Context context;
    private Activity activity;
    private SdkConfig config;
    private String deviceID;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CwSdk() {
    }

    public static synchronized CwSdk getInstance() {
        if (instance == null) {
            instance = new CwSdk();
        }
        return instance;
    }

    /** Loads the config on the first call; an Activity also becomes the SDK's current activity. */
    public void init(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        this.context = context.getApplicationContext();
        if (config == null) {
            config = SdkConfigLoader.getInstance().loadConfig(this.context);
        }
    }

    public SdkConfig getSdkConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getAppID() {
        return config.getInt("CW_APPID");
    }

    public int getChannelID() {
        return config.getInt("CW_Channel");
    }

    public String getDeviceID() {
        if (deviceID == null) {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
