// Stand-in for Google Sign-In (not rebuilt): the intent of the stand-in sign-in screen, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class).putExtra("client_id", options.serverClientId);
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
