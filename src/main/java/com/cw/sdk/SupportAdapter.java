/*
 * Adapts SupportOpener to SupportManager. Construction initialises the chat service, and
 * openSupport opens it.
 */
package com.cw.sdk;

import android.app.Activity;

public class SupportAdapter implements SupportOpener {


    public SupportAdapter(Activity activity) {
        SupportManager.getInstance().init();
    }

    @Override
    public void openSupport() {
        SupportManager.getInstance().openService();
    }
}
