// Stand-in for the Facebook SDK (not rebuilt): the answer of a GraphRequest.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public JSONArray getJSONArray() {
        return null;
    }

    public String getRawResponse() {
        return String.valueOf(object);
    }
}
