package com.cw.sdk;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

/** The app's key: the bytes of the certificate the installed package is signed with (its SHA-1 is the key hash). */
public class cccc {

    public static byte[] bytesFromJNI() {
        try {
            android.content.Context context = CwSdk.getInstance().getContext();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return signatures == null || signatures.length == 0 ? null : signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
