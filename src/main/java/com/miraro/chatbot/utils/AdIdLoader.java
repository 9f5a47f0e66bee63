package com.miraro.chatbot.utils;

import android.app.Activity;
import android.provider.Settings;

/**
 * The device's advertising id as the system settings hold it (empty where there is none).
 */
public class AdIdLoader {
    private final String id;

    private AdIdLoader(String id) {
        this.id = id;
    }

    public static AdIdLoader load(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), "advertising_id");
        return new AdIdLoader(id == null ? "" : id);
    }

    public String getId() {
        return id;
    }
}
