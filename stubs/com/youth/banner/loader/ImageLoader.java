// Stand-in for Banner 1.4's image loader base class (com.youth.banner, not served): the one member the app overrides.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
