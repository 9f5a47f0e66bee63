// Stand-in for Google's sign-in screen (a sign-in service, not rebuilt): signs in the stand-in's own
// account for the client id asked for and returns its e-mail and an id token.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInHubActivity extends Activity {

    static final String ACCOUNT = "player@standin.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra("client_id");
        if (clientId == null || clientId.isEmpty()) {
            setResult(RESULT_CANCELED, new Intent().putExtra("status", "DEVELOPER_ERROR"));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("email", ACCOUNT)
                    .putExtra("id_token", clientId + ":" + UUID.randomUUID()));
        }
        finish();
    }
}
