package com.cw.sdk.pay.bean

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 *
 * @param level 等级
 * @param show 是否显示
 * @param payWay 支付方式
 * @param payClassName 类名
 * @param list 支付列表
 * @param apkUrl apk下载地址
 * @param newPay 是否新支付
 */
@Keep
data class PayWay(
    @SerializedName("PayPayPalIcon")
    var payPayPalIcon: String?,
    @SerializedName("PayAdyenIcon")
    var payAdyenIcon: String?,
    @SerializedName("PayApkIcon")
    var payApkIcon: String?,
    @SerializedName("productId")
    var productId: String?,
    @SerializedName("level")
    var level: String?,
    @SerializedName("show")
    var show: Boolean?,
    @SerializedName("payWay")
    var payWay: String?,
    @SerializedName("payClassName")
    var payClassName: String?,
    @SerializedName("list")
    var list: List<PayWayItem>?,
    @SerializedName("apkUrl")
    var apkUrl: String?,
    @SerializedName("newPay")
    var newPay: String?,
    @SerializedName("PayMolIcon")
    var payMolIcon: String?,
    @SerializedName("packageName")
    var packageName: String?,
    @SerializedName("PayGoogleIcon")
    var payGoogleIcon: String?,
    @SerializedName("PayMyCardIcon")
    var payMyCardIcon: String?,
    @SerializedName("payMessage")
    var payMessage: String?,
    @SerializedName("PayStripeIcon")
    var payStripeIcon: String?
)
