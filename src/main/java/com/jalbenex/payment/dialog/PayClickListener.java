/*
 * Passes a tap on the pay button to the dialog callback's submit, then closes the owning
 * WalletPayDialog.
 */
package com.jalbenex.payment.dialog;

import android.view.View;

import com.jalbenex.payment.callback.DialogCallback;

final class PayClickListener implements View.OnClickListener {

    final WalletPayDialog owner;
    final DialogCallback callback;

    PayClickListener(WalletPayDialog owner, DialogCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        // submit runs before dismiss.
        this.callback.submit();
        owner.dismiss();
    }
}
