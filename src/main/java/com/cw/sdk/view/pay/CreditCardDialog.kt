package com.cw.sdk.view.pay

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cw.sdk.PayParams
import com.cw.sdk.R
import com.stripe.android.model.Card

/**
 * The card form of a card payment: shows the order's amount as the pay-confirm dialog does, takes
 * number, expiry month and year and CVC, and hands them to the listener as a Card on Pay.
 */
class CreditCardDialog(
    activity: Activity,
    params: PayParams,
    amount: Double,
    listener: SubmitListener
) : Dialog(activity, R.style.DialogStyle) {
    interface SubmitListener {
        fun onSubmit(card: Card)
    }

    init {
        setContentView(R.layout.layout_credit_card)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.text_card_amount).text = (Math.round(params.price * amount * 100) / 100.0).toString() + " " + params.currencyCode
        findViewById<View>(R.id.image_card_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.btn_card_pay).setOnClickListener {
            listener.onSubmit(Card(text(R.id.edit_card_number), number(R.id.edit_card_month),
                number(R.id.edit_card_year), text(R.id.edit_card_cvc)))
        }
    }

    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    private fun number(id: Int): Int? = text(id).toIntOrNull()
}
