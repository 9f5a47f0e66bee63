/*
 * Shows a purchase summary with the rounded total and the currency code, and calls the registered
 * ConfirmListener only when the acceptance checkbox is ticked. The init block sets the window flag
 * and the layout, then bindInfo and bindClicks fill and wire the views. setListener should be
 * called before the user taps buy, or the tap does nothing. Each of the three policy links opens a
 * new AgreementContentWebViewDialog on its fixed address.
 */
package com.cw.sdk.view.pay

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.cw.sdk.PayParams
import com.cw.sdk.R
import com.cw.sdk.view.agreement.AgreementContentWebViewDialog

/**
 * 支付确认弹框
 */
class PayConfirmDialog constructor(
    context: Context,
    private val params: PayParams,
    private val amount: Double
) : Dialog(context, R.style.DialogStyle) {
    interface ConfirmListener {
        fun onConfirm()
    }

    private var listener: ConfirmListener? = null
    private val termsUrl = "https://www.sdk-portal.example/a/Terms"
    private val privacyUrl = "https://www.sdk-portal.example/a/Privacy"
    private val refundUrl = "https://www.sdk-portal.example/a/Terms/#rfd"

    init {
        // The layout is set after this flag and before bindInfo and bindClicks, because both look
        // up views inside it.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        setContentView(R.layout.layout_pay_confirm)
        setCanceledOnTouchOutside(false)
        bindInfo()
        bindClicks()
    }

    private fun bindInfo() {
        this.findViewById<TextView>(R.id.text_pay_confirm_title).text =
            ""

        this.findViewById<TextView>(R.id.text_pay_confirm_amount).text =
            (Math.round(params.price*amount*100)/100.0).toString()

        this.findViewById<TextView>(R.id.text_pay_confirm_unit).text =
            params.currencyCode
    }

    private fun bindClicks(){
        this.findViewById<ImageView>(R.id.image_pay_cancel)
            .setOnClickListener {
                dismiss()
            }

        findViewById<Button>(R.id.btn_pay_confirm_buy).setOnClickListener {
            if (findViewById<CheckBox>(R.id.check_pay_confirm_accept).isChecked){
                // With no listener set, a ticked checkbox and a tap do nothing, and this dialog
                // stays open because nothing here dismisses it.
                listener?.onConfirm()
            }else {
                // An unticked checkbox only shows a short toast and leaves the dialog open.
                Toast.makeText(context, "Please accept protocol", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<TextView>(R.id.text_pay_confirm_terms_service)
            .setOnClickListener {

                //显示服务条款html网页
                val dialog = AgreementContentWebViewDialog(context, termsUrl)
                dialog.show()
            }

        findViewById<TextView>(R.id.text_pay_confirm_ds)
            .setOnClickListener {

                //显示隐私条款html网页
                val dialog = AgreementContentWebViewDialog(context, privacyUrl)
                dialog.show()
            }

        findViewById<TextView>(R.id.text_pay_confirm_pp)
            .setOnClickListener {
                //显示退款政策html网页
                val dialog = AgreementContentWebViewDialog(context, refundUrl)
                dialog.show()
            }
    }

    fun setListener(listener: ConfirmListener){
        this.listener = listener
    }

}
