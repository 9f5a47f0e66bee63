// Stand-in for the Facebook sign-in screen (a sign-in service, not rebuilt): signs in the stand-in's own
// account (its token and the profile GraphRequest answers for it) and returns the token.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FacebookActivity extends Activity {

    /** The stand-in's accounts by token: the profile /me answers. */
    static final Map<String, JSONObject> accounts = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = "fb-" + UUID.randomUUID();
        try {
            accounts.put(token, new JSONObject().put("id", "1001").put("name", "Stand-in Player")
                    .put("token_for_business", "fbb-1001"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra("access_token", token));
        finish();
    }
}
