/*
 * Toggles the collapsible wallet list of a WalletPayDialog when its folder header is tapped,
 * writing straight into the dialog's package-visible fields. Each tap stores the list's current
 * visibility in the dialog's shared visibility field, then flips the list and the operator text
 * together and swaps the toggle drawable to match.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.View;

import com.jalbenex.payment.util.ResourceUtil;

final class FolderClickListener implements View.OnClickListener {

    final WalletPayDialog owner;
    final Context context;

    FolderClickListener(WalletPayDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // The reading is kept on the owner, not in a local; INVISIBLE matches neither branch, so a
        // tap then changes nothing.
        owner.visibility = owner.walletListLayout.getVisibility();
        if (owner.visibility == View.GONE) {
            owner.walletListLayout.setVisibility(View.VISIBLE);
            owner.folderToggle.setBackgroundResource(
                    ResourceUtil.getDrawableId(context, "mol_unfolder"));
            owner.pointOperatorText.setVisibility(View.VISIBLE);
        } else if (owner.visibility == View.VISIBLE) {
            owner.walletListLayout.setVisibility(View.GONE);
            owner.folderToggle.setBackgroundResource(
                    ResourceUtil.getDrawableId(context, "mol_folder"));
            owner.pointOperatorText.setVisibility(View.GONE);
        }
    }
}
