/*
 * Holds SDK settings as string key-value pairs and converts values to numbers or booleans on read;
 * SdkConfigLoader builds one from asset properties plus manifest meta-data.
 */
package com.cw.sdk;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SdkConfig {

    private Map<String, String> props;

    public SdkConfig() {
        this.props = new HashMap<>();
    }

    /**
     * A null map gives an empty config; entries are put one by one into this object's own HashMap.
     */
    public SdkConfig(Map<String, String> props) {
        this();
        if (props != null) {
            for (String key : props.keySet()) {
                put(key, props.get(key));
            }
        }
    }

    public boolean containsKey(String key) {
        return props.containsKey(key);
    }

    public void put(String key, String value) {
        props.put(key, value);
    }

    public String getString(String key) {
        if (props.containsKey(key)) {
            return props.get(key);
        }
        return null;
    }

    public int getInt(String key) {
        String value =  getString(key);
        // A missing key reads as 0, the same as a stored "0"; a non-numeric value throws
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public Double getDouble(String key) {
        String value =  getString(key);
        // A missing key gives null here, unlike getInt's 0.
        return value == null ? null : Double.parseDouble(value);
    }

    public Boolean getBoolean(String key) {
        String value =  getString(key);
        // Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or "1"
        // read as false.
        return value == null ? null : Boolean.parseBoolean(value);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = props.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            sb.append(key)
                    .append("=")
                    .append(props.get(key))
                    .append("\n");
        }
        return sb.toString();
    }
}
