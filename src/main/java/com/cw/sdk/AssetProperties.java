/*
 * Reads a properties file from the app's assets as UTF-8 and returns its entries as a string map
 * with keys and values trimmed; SdkConfigLoader uses it as its base settings.
 */
package com.cw.sdk;

import android.content.Context;

import com.cw.sdk.log.Logger;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class AssetProperties {

    static Map<String, String> loadProps(Context context, String filename) {

        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(filename), "UTF-8")) {
            Properties props = new Properties();
            props.load(reader);
            Map<String, String> config = new HashMap<>();
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!config.containsKey(key)) {
                    config.put(key, value);
                }
            }
            return config;
        }catch(Exception e) {
            Logger.error("CWSDK", filename + " is not found");
        }
        return null;
    }
}
