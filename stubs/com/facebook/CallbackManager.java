// Stand-in for the Facebook SDK (sign-in service, not rebuilt): hands the sign-in screen's result to the
// callback registered through LoginManager.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.Callbacks();
        }
    }
}
