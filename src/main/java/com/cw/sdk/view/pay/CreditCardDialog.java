/*
 * The card form of a card payment: shows the order's amount, takes number, expiry month and year and
 * CVC, and hands them to the listener as a Card on Pay.
 */
package com.cw.sdk.view.pay;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.sdk.PayParams;
import com.cw.sdk.R;
import com.stripe.android.model.Card;

public class CreditCardDialog extends Dialog {

    public interface SubmitListener {
        void onSubmit(Card card);
    }

    public CreditCardDialog(Activity activity, PayParams params, final SubmitListener listener) {
        super(activity, R.style.DialogStyle);
        setContentView(R.layout.layout_credit_card);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.text_card_amount)).setText(params.getPrice() + " " + params.getCurrencyCode());
        findViewById(R.id.image_card_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_card_pay).setOnClickListener(v -> listener.onSubmit(new Card(text(R.id.edit_card_number),
                number(R.id.edit_card_month), number(R.id.edit_card_year), text(R.id.edit_card_cvc))));
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private Integer number(int id) {
        try {
            return Integer.valueOf(text(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
