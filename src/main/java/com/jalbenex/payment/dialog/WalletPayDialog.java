/*
 * Shows a pay screen for a PaymentDetails: account name, description, amount, and the points the
 * preferred wallet must pay against its balance. refresh reloads the preferred wallet and wallet
 * list from the PaymentDetails and redraws every figure, disabling the pay button when payable
 * points exceed the points balance. Several fields are package-visible because FolderClickListener
 * and OtherWalletsClickListener read or change them. WalletSelectDialog gets the same wallet list
 * and, through WalletPayListener, calls refresh after a pick.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenex.payment.callback.DialogCallback;
import com.jalbenex.payment.model.PaymentDetails;
import com.jalbenex.payment.model.WalletOption;
import com.jalbenex.payment.util.AmountFormatter;
import com.jalbenex.payment.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Pay by mol wallet dialog.
 */
public final class WalletPayDialog extends BaseDialog {
    private LayoutInflater inflater;
    private View contentView;
    LinearLayout walletListLayout;
    ImageButton folderToggle;
    private TextView otherWalletsText;
    private TextView pointsText;
    private TextView emailText;
    private TextView descriptionText;
    private TextView needPointsText;
    private TextView ownPointsText;
    private TextView balanceStateText;
    private TextView moneyTypeText;
    private Button payButton;
    private String description;
    private RelativeLayout otherWalletsButton;
    private RelativeLayout folderRoot;
    TextView pointOperatorText;
    private LinearLayout balanceLayout;
    private PaymentDetails paymentDetails;
    private WalletOption selectedWallet;
    /**
     * Replaced by the list from PaymentDetails in the constructor and again in each refresh.
     */
    ArrayList wallets = new ArrayList();
    /**
     * Written by FolderClickListener on each tap with the list layout's visibility from before the
     * toggle.
     */
    int visibility;
    /**
     * Built only when PaymentDetails had a preferred wallet at construction.
     */
    WalletSelectDialog walletSelectDialog;

    public WalletPayDialog(Context context, DialogCallback callback, PaymentDetails paymentDetails, String description) {
        super(context, callback);
        this.inflater = LayoutInflater.from(context);
        this.paymentDetails = paymentDetails;
        this.description = description;

        this.contentView = this.inflater.inflate(
                ResourceUtil.getLayoutId(context, "mol_wall_pay"), null);
        folderRoot = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId(context, "mol_isfolder"));
        walletListLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(context, "mol_folder_content"));
        folderToggle = (ImageButton) contentView.findViewById(ResourceUtil.getViewId(context, "mol_folder_image"));
        otherWalletsText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "mol_other_wallets"));
        pointsText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "mol_pay_points"));
        emailText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "mol_email"));
        payButton = (Button) contentView.findViewById(ResourceUtil.getViewId(context, "mol_wallet_pays"));
        descriptionText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "mol_descriptionId"));
        needPointsText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "mol_you_need_points"));
        ownPointsText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "mol_you_own_points"));
        otherWalletsButton = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId(context, "mol_other_wallets_btn"));
        balanceLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(context, "mol_is_banlance"));
        balanceStateText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "mol_balance_state"));
        pointOperatorText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "mol_point_opertor"));
        moneyTypeText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "mol_money_type"));

        setContentView(this.contentView);


        wallets = this.paymentDetails.getWallets();
        emailText.setText("(" + this.paymentDetails.getUsername() + ")");
        descriptionText.setText(this.description);
        selectedWallet = this.paymentDetails.getPreferredWallet();
        // The other-wallets row appears only with two or more wallets, the same threshold
        // OtherWalletsClickListener checks.
        if (wallets.size() > 1) {
            otherWalletsButton.setVisibility(View.VISIBLE);
        } else {
            otherWalletsButton.setVisibility(View.GONE);
        }

        // With no preferred wallet, refresh is skipped, so amount and points keep their layout
        // defaults and no chooser is built.
        if (selectedWallet != null) {
            this.refresh(context);
            // The chooser receives this dialog's wallet list and reports picks through a
            // WalletPayListener, which calls refresh.
            walletSelectDialog = new WalletSelectDialog(context, wallets,
                    new WalletPayListener(this, context));
        }

        folderRoot.setOnClickListener(new FolderClickListener(this, context));


        payButton.setOnClickListener(new PayClickListener(this, callback));

        otherWalletsText.setOnClickListener(new OtherWalletsClickListener(this, context));
    }

    /**
     * getPreferredWallet must return a wallet here, since its name and points are read without a
     * null check; selectedWallet and wallets are reloaded first so the figures below match the
     * current PaymentDetails.
     */
    final void refresh(Context context) {
        selectedWallet = paymentDetails.getPreferredWallet();
        wallets = paymentDetails.getWallets();
        moneyTypeText.setText(paymentDetails.getPreferredWallet().getName());
        pointsText.setText(paymentDetails.getCurrencyCode() + " "
                + AmountFormatter.formatAmount(paymentDetails.getAmount()));
        emailText.setText("(" + paymentDetails.getUsername() + ")");
        descriptionText.setText(description);
        needPointsText.setText(AmountFormatter.formatPoints(selectedWallet.getPayablePoints()) + " MOLPoints");

        // The shortfall is payable minus balance. For example, payable 500 and balance 320 give
        // 180, which is shown with the balance row and a disabled pay button. Payable 300 and
        // balance 320 give -20, which shows "0 MOLPoints" and enables paying; an exactly equal
        // balance also counts as enough.
        if (selectedWallet.getPayablePoints() - selectedWallet.getPointsBalance() > 0) {
            ownPointsText.setText(AmountFormatter.formatPoints(selectedWallet.getPayablePoints()
                    - selectedWallet.getPointsBalance()) + " MOLPoints");
            balanceLayout.setVisibility(View.VISIBLE);
            payButton.setEnabled(false);
            payButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "mol_btn_unable"));
        } else {
            ownPointsText.setText("0 MOLPoints");
            balanceLayout.setVisibility(View.GONE);
            payButton.setEnabled(true);
            payButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "mol_btn_bg"));
        }

        // Uses the selected wallet's own currency code and money balance rather than the payment's
        // currency shown in pointsText.
        balanceStateText.setText("Balance: " + AmountFormatter.formatPoints(selectedWallet.getPointsBalance()) +
                " MOLPoints / " + selectedWallet.getCurrencyCode() + " " +
                AmountFormatter.formatAmount(selectedWallet.getAmountBalance()));
    }
}
