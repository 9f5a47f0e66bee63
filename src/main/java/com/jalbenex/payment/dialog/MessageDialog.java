/*
 * Shows a message with a logo and one or two buttons, reports the button pressed to the callback,
 * and closes itself on any click. The constructor picks the logo from the mode and hides or shows
 * the cancel button from showCancel.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenex.payment.callback.DialogCallback;
import com.jalbenex.payment.util.ResourceUtil;

public final class MessageDialog extends BaseDialog implements View.OnClickListener {
	public static String HIDE_CANCEL = "1", SHOW_CANCEL = "2";
	private Button affirmButton, cancelButton;
	private ImageView logoView;
	private LayoutInflater inflater;
	private TextView messageText;
	private View view;

	public MessageDialog(final Context context, final DialogCallback callback, final String message, final String showCancel, final int mode) {
		super(context, callback);
		this.inflater = LayoutInflater.from(context);
		this.view = inflater.inflate(ResourceUtil.getLayoutId(context, "mol_msg_dialog"), null);
		this.messageText = (TextView) this.view.findViewById(ResourceUtil.getViewId(context, "mol_alter_msg"));
		this.affirmButton = (Button) this.view.findViewById(ResourceUtil.getViewId(context, "mol_affirm"));
		this.cancelButton = (Button) this.view.findViewById(ResourceUtil.getViewId(context, "mol_cancel"));
		this.logoView = (ImageView) this.view.findViewById(ResourceUtil.getViewId(context, "mol_login"));
		this.messageText.setText(message);
		// Only HIDE_CANCEL hides the button; any other value, null included, shows it.
		this.cancelButton.setVisibility(HIDE_CANCEL.equals(showCancel) ? View.GONE : View.VISIBLE);
		// MODE_P2G selects the p2g logo; any other mode gets the default logo.
		this.logoView.setImageResource(ResourceUtil.getDrawableId(context, mode == MODE_P2G ? "mol_p2g" : "mol_logo"));
		setContentView(this.view);
		this.affirmButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
	}

	public final void setAffirmText(final String affirm) {
		this.affirmButton.setText(affirm);
	}

	@Override
	public final void onClick(final View view) {
		// The affirm button maps to onCancel and the cancel button to onStart; callback must be
		// non-null by the time a button is clicked.
		if (view.equals(this.affirmButton)) this.callback.onCancel();
		else if (view.equals(this.cancelButton)) this.callback.onStart();
		// Dismisses on every click, even from a view that matched neither button.
		dismiss();
	}
}
