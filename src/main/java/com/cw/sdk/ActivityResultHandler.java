package com.cw.sdk;

import android.content.Intent;

/** What the SDK's parts hear of the host activity through CwSdk: activity results and the back key. */
public class ActivityResultHandler {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }
}
