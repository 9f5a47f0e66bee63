/*
 * Lists wallets in a ListView through WalletListAdapter and routes row taps to
 * WalletItemClickListener, which reads the package-visible adapter and wallets and the inherited
 * callback. With three or more wallets the list container gets a fixed height from a dimension
 * resource; with fewer it keeps its layout height. On opening, the list is positioned at the
 * preferred wallet.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalbenex.payment.callback.DialogCallback;
import com.jalbenex.payment.model.WalletOption;
import com.jalbenex.payment.ui.wallet.WalletListAdapter;
import com.jalbenex.payment.util.ResourceUtil;

import java.util.ArrayList;

public final class WalletSelectDialog extends BaseDialog {
    private LayoutInflater inflater;
    private View rootView;
    private ListView walletListView;
    private LinearLayout listLayout;
    WalletListAdapter adapter;
    ArrayList wallets = new ArrayList();

    public WalletSelectDialog(Context context, ArrayList wallets, DialogCallback callback) {
        super(context, callback);
        this.inflater = LayoutInflater.from(context);
        this.rootView = this.inflater.inflate(ResourceUtil.getLayoutId(context, "mol_wall_select"), null);
        this.walletListView = (ListView) rootView.findViewById(ResourceUtil.getViewId(context, "mol_wallet_select_list"));
        this.setContentView(rootView);
        // Looked up on the dialog itself, which works only after setContentView; the list view
        // above is found on the inflated root instead, so its order does not matter.
        listLayout = (LinearLayout) this.findViewById(ResourceUtil.getViewId(context, "mol_selectorList"));
        this.wallets = wallets;
        // The cast requires the container's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
        if (this.wallets.size() >= 3) {
            // getDimension converts the resource to pixels as a float; the cast drops the
            // fraction.
            layoutParams.height = (int) context.getResources().getDimension(ResourceUtil.getDimenId(context, "mol_select_wallet_height"));
            listLayout.setLayoutParams(layoutParams);
        }

        // The adapter and this dialog share the same list object passed in by the caller.
        this.adapter = new WalletListAdapter(context, this.wallets);
        this.walletListView.setAdapter(this.adapter);
        this.walletListView.setOnItemClickListener(new WalletItemClickListener(this, context));
        // The loop keeps going after a match, so if several wallets are flagged preferred, the
        // last one decides the position.
        if (this.wallets != null) {
            for (int index = 0; index < this.wallets.size(); ++index) {
                if (((WalletOption) this.wallets.get(index)).isPreferred()) {
                    // ListView.setSelection positions the list at that row.
                    walletListView.setSelection(index);
                }
            }
        }

    }

}
