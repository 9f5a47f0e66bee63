package com.cw.sdk;

import android.app.Application;

/** The app's start: the SDK config is loaded before the launch gate reads it in its static fields. */
public class SdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CwSdk.getInstance().init(this);
    }
}
