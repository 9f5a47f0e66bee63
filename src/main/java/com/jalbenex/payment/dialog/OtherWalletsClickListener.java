/*
 * Opens the wallet chooser of a WalletPayDialog when its other-wallets text is tapped, or shows a
 * toast instead when there is no second wallet to choose.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.View;

import com.jalbenex.payment.util.AmountFormatter;

final class OtherWalletsClickListener implements View.OnClickListener {

    final WalletPayDialog owner;
    final Context context;

    OtherWalletsClickListener(WalletPayDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Two or more wallets are needed for a choice; with zero or one, only the toast appears.
        if (owner.wallets.size() >= 2) {
            owner.walletSelectDialog.show();
        } else {
            AmountFormatter.showToast("Only one wallet.", context);
        }

    }
}
