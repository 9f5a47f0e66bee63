/*
 * Runs a PayPal one-time payment through Braintree. configure reads two server endpoints and a
 * price multiplier from the SDK config. pay fetches a client token on a worker thread, and
 * startPayment then creates a BraintreeFragment on the main thread, registers a nonce listener and
 * launches the PayPal request. When a nonce arrives, the listener posts it with a signature to the
 * transaction endpoint on another thread, then either reports the result to the SDK or shows an
 * error dialog. The URLs, rate, fragment and listener are shared state in this singleton, so
 * configure has to run before pay.
 */
package com.cw.sdk.pay

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.PayPal
import com.braintreepayments.api.exceptions.InvalidArgumentException
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.PayPalRequest
import com.braintreepayments.api.models.PaymentMethodNonce
import com.cw.sdk.R
import com.cw.sdk.CwSdk
import com.cw.sdk.PayParams
import com.cw.sdk.PayResult
import com.cw.sdk.SdkConfig
import com.cw.sdk.log.Logger
import com.cw.sdk.service.CustomerService
import com.cw.sdk.util.HttpClient
import com.cw.sdk.util.Md5Util
import com.google.gson.Gson
import org.json.JSONObject
import kotlin.concurrent.thread

object PayPalPayment {

    private val TAG = javaClass.name

    /**
     * Client token获取地址
     */
    private var clientTokenUrl: String? = null

    /**
     * 交易创建地址
     */
    private var createTransactionUrl: String? = null

    /**
     * Multiplier applied to params.price before it is sent to PayPal; 1.0 leaves the price
     * unchanged.
     */
    private var currencyRate = 1.0

    private var braintreeFragment: BraintreeFragment? = null

    private var nonceListener: PaymentMethodNonceCreatedListener? = null

    /**
     * 支付初始化，获取SDK服务参数
     */
    fun configure(params: SdkConfig) {
        clientTokenUrl = params.getString("braintree_get_client_token")
        createTransactionUrl = params.getString("braintree_create_transaction")
        // Any exception from reading the rate, such as a missing key, falls back to 1.0 rather
        // than aborting configuration.
        currencyRate = try {
            params.getDouble("default_amount_rate")
        } catch (e: Exception) {
            1.0
        }
        Logger.info(TAG, "支付初始化：mClientTokenUrl=$clientTokenUrl, mCreateTransactionUrl=$createTransactionUrl, mCurrencyRate=$currencyRate")
    }

    fun pay(params: PayParams) {
        val clientTokenMap = HashMap<String, String>()
        clientTokenMap["orderID"] = params.orderID
        // The request is signed with the MD5 of orderID followed by the app key, and sent as
        // "sign" next to orderID.
        val sign = Md5Util.md5(params.orderID + CwSdk.getInstance().appKey)
        clientTokenMap["sign"] = sign
        // 获取client token
        thread {
            val token = fetchClientToken(clientTokenMap)
            clientTokenMap.clear()
            CwSdk.getInstance().runOnMainThread {
                startPayment(params, token)
            }
        }
    }

    /**
     * Posts the order map to clientTokenUrl and returns the response's "data" field as the token;
     * a non-JSON body or a missing "data" key throws JSONException on this worker thread.
     */
    private fun fetchClientToken(map: HashMap<String, String>): String {
        Logger.info("mClientTokenUrl", clientTokenUrl ?: "null")
        Logger.info("clientTokenMap", Gson().toJson(map))
        val result = HttpClient.post(clientTokenUrl, map)
        val jsonObject = JSONObject(result)
        Logger.info(TAG, jsonObject.getString("data"))
        return jsonObject["data"].toString()
    }

    /**
     * 开始支付，参数：支付参数、client token
     */
    private fun startPayment(params: PayParams, token: String) {
        val activity: Context = CwSdk.getInstance().getActivity()
        val progressDialog = ProgressDialog(activity)
        progressDialog.setMessage("paying")
        // 初始化
        try {
            braintreeFragment = BraintreeFragment.newInstance(CwSdk.getInstance().getActivity(), token)
            nonceListener = PaymentNonceListener(progressDialog, params)
            braintreeFragment?.addListener(nonceListener)
            // Converts the price, then rounds it to two decimals, e.g. price 2 at rate 1.2345
            // gives 2.469, times 100 is 246.9, which rounds to 247, giving 2.47.
            val orderPrice = Math.round(params.price * currencyRate * 100) / 100.0
            var orderPriceString = orderPrice.toString()
            // Drops a fraction made only of zeros, so 5.0 becomes "5" while 5.5 stays "5.5".
            val priceParts = orderPriceString.split(".")
            if (priceParts.size > 1) {
                val partB = priceParts[1]
                val hasNumber = "[1-9]".toRegex().containsMatchIn(partB)
                if (!hasNumber) {
                    orderPriceString = priceParts[0]
                }
            }
            launchPayPal(orderPriceString)
        } catch (e: InvalidArgumentException) {
            Logger.error(TAG, e.toString())
        }
        // The dialog is dismissed only by PaymentNonceListener when a nonce arrives.
        progressDialog.show()
    }

    /**
     * Posts the nonce map to createTransactionUrl and returns the whole parsed reply; the caller
     * reads its "state" and "data" fields.
     */
    private fun createTransaction(map: HashMap<String, String>): JSONObject {
        Logger.info("mCreateTransactionUrl", createTransactionUrl ?: "")
        Logger.info("clientTokenMap", Gson().toJson(map))
        val result = HttpClient.post(createTransactionUrl, map)
        val jsonObject = JSONObject(result)
        Logger.info(TAG, result.toString())
        return jsonObject
    }

    /**
     * 跳转支付
     */
    private fun launchPayPal(amount: String) {
        Logger.info(TAG, "正在跳转PayPal支付中...")
        val fragmentLog = if (braintreeFragment == null) {
            "mBraintreeFragment is null"
        } else {
            "schemeUrl=${braintreeFragment?.getReturnUrlScheme()}-hasFetchedPaymentMethodNonce=${braintreeFragment?.hasFetchedPaymentMethodNonces()}"
        }
        Logger.info(TAG, fragmentLog)
        val config = CwSdk.getInstance().sdkConfig
        val currencyCode = config.getString("paypal_currency_code")
        Logger.info(TAG, "orderPrice=$amount, currency_code=$currencyCode")
        // A one-time request with intent "authorize", in the currency named by
        // paypal_currency_code in the SDK config.
        val paymentRequest = PayPalRequest(amount)
            .currencyCode(currencyCode)
            .intent("authorize")
        PayPal.requestOneTimePayment(braintreeFragment, paymentRequest)
    }

    /**
     * 显示消息
     */
    private fun showToast(message: String) {
        Toast.makeText(CwSdk.getInstance().getActivity(), message, Toast.LENGTH_LONG).show()
    }

    /**
     * Failure dialog with the server message; it cannot be closed by a touch outside, so the user
     * has to choose Cancel or contact customer service.
     */
    private fun showErrorDialog(msg: String) {
        val activity = CwSdk.getInstance().getActivity()
        val dialog = AlertDialog.Builder(activity)
            .setTitle(activity.resources.getString(R.string.cw_payment_failed)) // 支付失败
            .setMessage(msg)
            .setNegativeButton(activity.resources.getString(R.string.cw_dialog_cancel),
                CancelClickListener
            )
            .setPositiveButton(
                activity.resources.getString(R.string.cw_contact_service),
                ContactServiceClickListener
            )
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Bound to one payment: it keeps that payment's progress dialog and PayParams so the nonce
     * callback can finish the order.
     */
    private class PaymentNonceListener(private val dialog: ProgressDialog, private val params: PayParams): PaymentMethodNonceCreatedListener {

        override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce) {
            Logger.info(TAG, "支付完成回调>>>paymentMethodNonce=$paymentMethodNonce")
            dialog.dismiss()
            val nonce = paymentMethodNonce.nonce
            val clientTokenMap = HashMap<String, String>()
            clientTokenMap.clear()
            clientTokenMap["orderID"] = params.orderID
            clientTokenMap["paymentMethodNonce"] = nonce ?: ""
            // 交易凭证
            val paymentMethodNonce1 = paymentMethodNonce.nonce

            // The transaction signature is the MD5 of nonce, orderID and app key, concatenated in
            // that order.
            val temp = paymentMethodNonce1 + params.orderID + CwSdk.getInstance().appKey
            val sign = Md5Util.md5(temp)
            clientTokenMap["sign"] = sign

            Logger.info(TAG, "sign=$sign")
            Logger.info(TAG, Gson().toJson(clientTokenMap).toString())

            // The transaction request also runs on a worker thread, and its result is handled back
            // on the main thread.
            thread {
                val jsonObject = createTransaction(clientTokenMap)
                clientTokenMap.clear()
                CwSdk.getInstance().runOnMainThread {
                    // A state of "1" counts as success; any other value shows "data" as the error
                    // message.
                    if (jsonObject.getString("state") == "1") {
                        Logger.info(TAG, "支付成功！orderID=${params.orderID}")
                        showToast(jsonObject.getString("data"))
                        val result = PayResult()
                        result.productID = params.productId
                        result.productName = params.productName
                        // The full PayParams, serialized to JSON, is passed back in extension.
                        result.extension = Gson().toJson(params)
                        CwSdk.getInstance().notifyPayResult(result)
                    } else {
                        showErrorDialog(jsonObject.getString("data"))
                    }
                }
            }
        }
    }

    /**
     * Dismisses the failure dialog without any other action.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Opens customer service from the failure dialog's positive button.
     */
    private object ContactServiceClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            CustomerService.getInstance().openService()
        }
    }

}
