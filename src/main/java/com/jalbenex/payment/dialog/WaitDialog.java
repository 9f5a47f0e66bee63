/*
 * Shows a waiting screen with a logo and a changeable info text, with outside-touch cancel off.
 * The two-argument constructor chooses MODE_P2G when the callback is a PayToGoCallback and
 * MODE_DEFAULT otherwise, and the mode selects the p2g or default logo.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenex.payment.callback.DialogCallback;
import com.jalbenex.payment.callback.PayToGoCallback;
import com.jalbenex.payment.util.ResourceUtil;

public final class WaitDialog extends BaseDialog {
	private ImageView loadingView;
	private TextView waitInfo;
	private LayoutInflater inflater;
	private View view;

	public WaitDialog(final Context context, final DialogCallback callback) {
		// A null callback is not a PayToGoCallback, so it gets MODE_DEFAULT.
		this(context, callback, callback instanceof PayToGoCallback ? BaseDialog.MODE_P2G : BaseDialog.MODE_DEFAULT);
	}

	public WaitDialog(final Context context, final DialogCallback callback, final int mode) {
		super(context, callback);
		this.inflater = LayoutInflater.from(context);
		this.view = inflater.inflate(ResourceUtil.getLayoutId(context, "mol_wait_dialog"), null);
		this.loadingView = (ImageView) this.view.findViewById(ResourceUtil.getViewId(context, "mol_loading_dialog"));
		this.waitInfo = (TextView) this.view.findViewById(ResourceUtil.getViewId(context, "mol_wait_info"));
		this.loadingView.setImageResource(ResourceUtil.getDrawableId(context, mode == BaseDialog.MODE_P2G ? "mol_p2g" : "mol_logo"));
		setContentView(this.view);
		// Back is still handled by BackKeyListener, so only lock() keeps it from closing the
		// dialog.
		setCanceledOnTouchOutside(false);
	}

	public final void setWaitInfo(final String info) {
		this.waitInfo.setText(info);
	}
}
