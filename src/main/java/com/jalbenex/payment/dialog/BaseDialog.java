/*
 * Base for the payment dialogs: it applies a style looked up by name, turns off cancel on outside
 * touch, and sends Back through BackKeyListener, which the lock flag can disable.
 */
package com.jalbenex.payment.dialog;

import android.app.Dialog;
import android.content.Context;

import com.jalbenex.payment.callback.DialogCallback;

public class BaseDialog extends Dialog {
	public static int MODE_P2G = 1, MODE_DEFAULT = 2;

	public DialogCallback callback;
	boolean locked;

	public BaseDialog(final Context context, final DialogCallback callback) {
		super(context, context.getResources().getIdentifier("mol_myDialog", "style", context.getPackageName()));
		this.locked = false;
		this.callback = callback;
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new BackKeyListener(this));
	}

	/**
	 * Once locked, Back does nothing; the flag is only set false in the constructor, so the lock
	 * lasts for this dialog's life.
	 */
	public final void lock() {
		this.locked = true;
	}
}
