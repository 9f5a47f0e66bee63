/*
 * One entry of a PayWay list, filled by Gson from the annotated JSON keys; any property whose key
 * is missing stays null.
 */
package com.cw.sdk.pay.bean

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PayWayItem(
    @SerializedName("productId")
    var productId: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("icon")
    var icon: String?,
    @SerializedName("id")
    var id: String?,
    @SerializedName("shortCode")
    var shortCode: String?
)
