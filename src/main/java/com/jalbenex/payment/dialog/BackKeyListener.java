/*
 * Handles the Back key for a BaseDialog, closing it and calling its callback's onStart unless the
 * dialog is locked.
 */
package com.jalbenex.payment.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	final BaseDialog dialog;

	BackKeyListener(final BaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && !this.dialog.locked && this.dialog.callback != null) {
				this.dialog.dismiss();
				this.dialog.callback.onStart();
			}
			// Returning true for every Back event, even key-up or while locked, keeps the platform
			// from cancelling the dialog on its own.
			return true;
		}
		return false;
	}
}
