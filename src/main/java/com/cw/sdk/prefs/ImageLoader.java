package com.cw.sdk.prefs;

import android.content.Context;
import android.widget.ImageView;

/** Shows an image of the app's resources in a view (the account centre's bind buttons). */
public class ImageLoader {

    public static void load(Context context, ImageView view, int drawableId) {
        view.setImageDrawable(context.getDrawable(drawableId));
    }
}
