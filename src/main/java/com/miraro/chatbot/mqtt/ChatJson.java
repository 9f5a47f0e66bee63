package com.miraro.chatbot.mqtt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON object of the chat protocol whose getters answer null for a key that is absent.
 */
public class ChatJson {
    private final JSONObject json;

    public ChatJson(JSONObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public String getString(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public Long getLong(String key) {
        return json.isNull(key) ? null : json.optLong(key);
    }

    public Integer getInt(String key) {
        return json.isNull(key) ? null : json.optInt(key);
    }

    /** The object under the key, also when the server sent it as a JSON string. */
    public ChatJson getObject(String key) {
        JSONObject object = json.optJSONObject(key);
        if (object == null) {
            try {
                object = new JSONObject(json.optString(key));
            } catch (Exception e) {
                return null;
            }
        }
        return new ChatJson(object);
    }

    /** The objects of the array under the key, also when the server sent it as a JSON string. */
    public List<ChatJson> getArray(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            try {
                array = new JSONArray(json.optString(key));
            } catch (Exception e) {
                return null;
            }
        }
        List<ChatJson> list = new ArrayList<ChatJson>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new ChatJson(item));
            }
        }
        return list;
    }
}
