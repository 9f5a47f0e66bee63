/*
 * Holds a JSON reply's data string and state code; absent keys leave null.
 */
package com.cw.sdk.pay.bean

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PaymentWallData(
    @SerializedName("data")
    var data: String?,
    @SerializedName("state")
    var state: Int?
)
