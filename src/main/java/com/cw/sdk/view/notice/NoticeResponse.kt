/*
 * Pairs a response state string with an optional list of notices.
 */
package com.cw.sdk.view.notice

import android.support.annotation.Keep

@Keep
data class NoticeResponse(var state:String?,var data:List<Notice>?)
