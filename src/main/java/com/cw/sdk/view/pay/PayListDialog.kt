/*
 * Lets the user pick a payment method from a list and starts the matching flow. setPayWayItems
 * replaces the list and hands it to the adapter. setPayParams must come before a tap, since a tap
 * with no params only logs an error. show displays the list, or skips it and starts the method
 * directly when there is exactly one; either way it then calls CwSdk.onPayStarted. handlePayWay
 * routes by item id to a payer, or for ids 51 to 59 posts the order to a configured URL and opens
 * the returned address in a WebViewDialog.
 */
package com.cw.sdk.view.pay

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.cw.sdk.CwSdk
import com.cw.sdk.PayParams
import com.cw.sdk.R
import com.cw.sdk.log.Logger
import com.cw.sdk.http.HttpClientHolder
import com.cw.sdk.http.TextCallback
import com.cw.sdk.pay.ApkPayManager
import com.cw.sdk.pay.CreditCardAltPayer
import com.cw.sdk.pay.GooglePlayPayer
import com.cw.sdk.pay.MolPayManager
import com.cw.sdk.pay.PayPalPayment
import com.cw.sdk.pay.StripePayManager
import com.cw.sdk.pay.bean.PayWayItem
import com.cw.sdk.pay.bean.PaymentWallData
import com.cw.sdk.update.storage.Logger as UpdateLogger
import com.cw.sdk.view.WebViewDialog
import com.google.gson.Gson

/**
 * 支付列表弹框
 */
class PayListDialog(context: Context) : Dialog(context, R.style.DialogStyle) {

    /**
     * Starts as an empty list, not null, so calling show before setPayWayItems displays an empty
     * list instead of taking the single-item path.
     */
    private var payWayItems: MutableList<PayWayItem>? = mutableListOf()
    private var adapter: PayListAdapter
    private var payParams: PayParams? = null

    /**
     * Held so that a success callback reuses one WebViewDialog while it exists; cleared when that
     * dialog is dismissed.
     */
    private var webView: WebViewDialog? = null

    init {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        setContentView(R.layout.layout_pay_list)
        setCanceledOnTouchOutside(false)

        adapter = PayListAdapter(context, payWayItems)
        initViews()
        initListeners()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.text_pay_list_title).apply {
            text = context.getString(R.string.cw_pay_list_dialog_title)
        }

        findViewById<RecyclerView>(R.id.recycler_pay_list).apply {
            // 创建布局管理
            // 设置一个布局管理器，将所有的子View竖直方向摆放
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@PayListDialog.adapter
        }
    }

    private fun initListeners() {

        findViewById<ImageView>(R.id.image_pay_cancel)
            .setOnClickListener{
                dismiss()
            }

        adapter.setItemClickListener(object : PayListAdapter.ItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // The bounds check rejects a position left over from a binding made before the
                // list was replaced.
                if ((payWayItems?.size ?: 0) > position){
                    val item = payWayItems!![position]
                    UpdateLogger.logDebug("点击了支付方式：$item")

                    if (payParams == null){
                        UpdateLogger.logError("payParams 为空，请检查数据！")
                        return
                    }

                    handlePayWay(item)
                    dismiss()
                }else {
                    UpdateLogger.logError("支付列表为空！")
                }
            }
        })

    }

    fun handlePayWay(payWayItem:PayWayItem){

        // Writes the chosen productId into the stored params object, which is the same instance
        // the caller passed to setPayParams.
        payParams?.productId = payWayItem.productId

        // ids are compared as strings. "1" and "8" reach different payers here, although the
        // adapter gives them the same icon.
        when(payWayItem.id){
            "1" -> {
                GooglePlayPayer.getInstance().pay(payParams)
            }
            "3" -> {
                MolPayManager.getInstance().pay(payParams)
            }
            "5" -> {
                // Throws if payParams is null, so a single-item show() needs setPayParams to have
                // been called first.
                PayPalPayment.pay(payParams!!)
            }
            "6" -> {
                StripePayManager.getInstance().startPayment(payParams)
            }
            "8" -> {
                ApkPayManager.getInstance().pay(payParams)
            }
            "9" -> {
                CreditCardAltPayer.getInstance().pay(payParams)
            }
            "51",
            "52",
            "53",
            "54",
            "55",
            "56",
            "57",
            "58",
            "59"
                -> {
                this.dismiss()

                UpdateLogger.logDebug("跳转PaymentWall支付对话框")
                val params = HashMap<String, String>()
                // The form sends only the order id and the item's shortCode; the endpoint is read
                // from the SDK config on each call.
                params["orderID"] = payParams?.orderID.toString()
                params["psCode"] = payWayItem.shortCode.toString()

                val httpHolder = HttpClientHolder.getInstance()
                val config = CwSdk.getInstance().getSdkConfig()
                val url = config.getString("paymentwall_payment_url")
                httpHolder.postForm(url, params, object : TextCallback() {
                    override fun handleError(msg: String) {
                        // Failures are reported through notifyResult with code 11 and the error
                        // text; no dialog stays open after this.
                        CwSdk.getInstance().notifyResult(11, "paymentwall pay failed: $msg")
                    }

                    override fun handleSuccess(resJson: String) {
                        UpdateLogger.logDebug(resJson)
                        // Gson returns null for an empty body, so the data?.data lookup below
                        // falls back to an empty address.
                        val data = Gson().fromJson(resJson, PaymentWallData::class.java)

                        // Dialog and web view work is posted to the UI thread of the SDK's
                        // activity.
                        CwSdk.getInstance().getActivity().runOnUiThread{
                            this@PayListDialog.dismiss()

                            if (null == webView){
                                webView = WebViewDialog(context)
                                // Closing the web dialog clears the field, so the next payment in
                                // this branch creates a fresh one.
                                webView?.setOnDismissListener {
                                    this@PayListDialog.dismiss()
                                    webView = null
                                }
                            }
                            webView?.loadUrl(data?.data ?: "")
                                ?.updateTitle(payWayItem.name)?.show()

                        }

                    }

                })
            }
            else -> {
                UpdateLogger.logError("支付方式未知， id=${payWayItem.id}")
            }
        }

    }

    public fun setPayWayItems(payWayItems: MutableList<PayWayItem>?) : PayListDialog{
        Logger.debug("CWSDK", "payList:" + Gson().toJson(payWayItems))
        this.payWayItems = payWayItems
        adapter.setItems(this.payWayItems!!)
        return this
    }

    public fun setPayParams(payParams: PayParams) : PayListDialog{
        this.payParams = payParams
        return this
    }

    override fun show() {
        // Any count other than one, including zero or a null list, shows the list. With exactly
        // one item the list is never shown, and that item is handled directly.
        if ((payWayItems?.size ?: 0) != 1){
            super.show()
        }else {
            val item = payWayItems!![0]
            handlePayWay(item)
        }
        // onPayStarted runs on both paths, including when the list is shown and later closed
        // without a choice.
        CwSdk.getInstance().onPayStarted(payParams)
    }

}
