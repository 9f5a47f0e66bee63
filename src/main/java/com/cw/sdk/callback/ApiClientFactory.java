package com.cw.sdk.callback;

import android.util.SparseArray;

import com.cw.sdk.login.facebook.FacebookLogin;
import com.cw.sdk.login.facebook.GoogleLoginHandler;

public class ApiClientFactory {

    private static SparseArray<ActivityResultHandler> plugins = new SparseArray<>();

    public static ActivityResultHandler getPlugin(int pluginId) {
        ActivityResultHandler handler = plugins.get(pluginId);
        if (handler == null) {
            switch (pluginId) {
                case 3: {
                    handler = new FacebookLogin();
                    break;
                }
                case 6: {
                    handler = new GoogleLoginHandler();
                    break;
                }
            }
            plugins.put(pluginId, handler);
        }
        return handler;
    }
}
