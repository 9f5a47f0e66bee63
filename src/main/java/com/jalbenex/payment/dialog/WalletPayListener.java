/*
 * Callback that WalletPayDialog hands to its WalletSelectDialog. Only submit acts, redrawing the
 * owning pay dialog through refresh; the other hooks are empty and onResponse returns false.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;

import com.android.network.HttpResponse;
import com.jalbenex.payment.callback.DialogCallback;

final class WalletPayListener implements DialogCallback {

    final WalletPayDialog owner;
    final Context context;

    WalletPayListener(WalletPayDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final boolean onResponse(HttpResponse response) {
        return false;
    }


    @Override
    public final void submit() {
        // Called after a wallet row is picked, so the pay screen reloads its figures from the
        // PaymentDetails.
        owner.refresh(this.context);
    }

    @Override
    public final void onInput(String first, String second) {
    }

    @Override
    public final void onCancel() {
    }
}
