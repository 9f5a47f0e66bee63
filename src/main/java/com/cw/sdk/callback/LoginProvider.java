package com.cw.sdk.callback;

import android.content.Intent;

public interface LoginProvider {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
