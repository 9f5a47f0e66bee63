/*
 * A serializable pair of an image URL and a message, both nullable.
 */
package com.cw.sdk.http

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class Remark(var imgUrl: String?, var msg: String?) : Serializable
