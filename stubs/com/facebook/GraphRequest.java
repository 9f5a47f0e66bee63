// Stand-in for the Facebook SDK's Graph API (not rebuilt): /me answers the stand-in's account of the
// token, with the fields asked for (null for a token it did not issue).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, where the Facebook SDK returns a GraphRequestAsyncTask; the callback still
     * comes later, on the main thread.
     */
    public void executeAsync() {
        JSONObject account = FacebookActivity.accounts.get(token.getToken());
        JSONObject me = null;
        if (account != null) {
            me = new JSONObject();
            for (String field : parameters.getString("fields", "id").split(",")) {
                try {
                    me.put(field, account.opt(field));
                } catch (Exception ignored) {
                }
            }
        }
        final JSONObject answer = me;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, new GraphResponse(answer));
            }
        });
    }
}
