package com.cw.sdk.prefs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;

import java.security.MessageDigest;

/** The app's key hash (as the sign-in providers know the app) and the sign-in buttons' backgrounds. */
public class AppUtils {

    /** Base64 of the SHA-1 of the app's signing certificate, or "" when it has none. */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            Signature signature = info.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** A button background: the normal image, and the second one while pressed. */
    public static Drawable loadBackground(Context context, int normalId, int pressedId) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getDrawable(pressedId));
        drawable.addState(new int[]{}, context.getDrawable(normalId));
        return drawable;
    }
}
