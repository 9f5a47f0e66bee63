/*
 * Hands out one shared LoginPlugin per id, creating FacebookLogin for 3 or GoogleLoginHandler for
 * 6 on first request and reusing it from a static map afterwards.
 */
package com.cw.sdk.callback;

import android.util.SparseArray;

import com.cw.sdk.login.facebook.FacebookLogin;
import com.cw.sdk.login.facebook.GoogleLoginHandler;

public class LoginPluginFactory {

    private static SparseArray<LoginPlugin> plugins = new SparseArray<>();

    public static LoginPlugin getPlugin(int pluginId) {
        LoginPlugin handler = plugins.get(pluginId);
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
            // Any other id leaves handler null, so the caller receives null on this and every
            // later call.
            plugins.put(pluginId, handler);
        }
        return handler;
    }
}
