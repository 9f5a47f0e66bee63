/*
 * Loads banner images through Glide, using the bg drawable as both placeholder and error image and
 * center-cropping into the ImageView.
 */
package com.cw.sdk.update.ui

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cw.sdk.R
import com.youth.banner.loader.ImageLoader

/**
 * Glide加载图片
 */
class SplashImgLoader : ImageLoader() {
    /**
     * The path is passed to Glide's load unchanged, so any model type that Glide accepts can be
     * used here.
     */
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        val options = RequestOptions()
            .placeholder(R.drawable.bg)
            .error(R.drawable.bg)
            .centerCrop()
        Glide.with(context).load(path).apply(options).into(imageView)
    }
}
