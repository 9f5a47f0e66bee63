/*
 * Handles a tap on a row of the WalletSelectDialog list. A wallet with enough points becomes the
 * adapter's selected index, then the chooser closes and its callback's submit runs. Otherwise a
 * long toast reports an insufficient balance and the chooser stays open.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalbenex.payment.model.WalletOption;

final class WalletItemClickListener implements AdapterView.OnItemClickListener {

    final WalletSelectDialog owner;
    final Context context;

    WalletItemClickListener(WalletSelectDialog walletSelectDialog, Context context) {
        this.owner = walletSelectDialog;
        this.context = context;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        // which is the row position, used directly as an index into the owner's wallet list.
        if (((WalletOption) this.owner.wallets.get(which)).hasEnoughPoints()) {
            this.owner.adapter.setSelectedIndex(which);
            owner.dismiss();
            // Runs after dismiss; when the chooser was built by WalletPayDialog, this callback is
            // a WalletPayListener, whose submit redraws the pay screen.
            this.owner.callback.submit();
        } else {
            Toast.makeText(this.context, "Insufficient Balance.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
