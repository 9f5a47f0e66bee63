/*
 * Holds a notice's image URL and the URL opened when the image is tapped.
 */
package com.cw.sdk.view.notice

import android.support.annotation.Keep

@Keep
data class Notice(var imgUrl: String?, var forwardUrl: String?)
