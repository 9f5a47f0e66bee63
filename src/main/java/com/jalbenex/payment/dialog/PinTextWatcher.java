/*
 * Copies the PIN field's full text into the static PinInputDialog.cachedPin on every change so
 * later dialogs can restore it; the before and after hooks do nothing.
 */
package com.jalbenex.payment.dialog;

import android.text.Editable;
import android.text.TextWatcher;

final class PinTextWatcher implements TextWatcher {

    final PinInputDialog dialog;

    PinTextWatcher(PinInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole current text, not only the changed range, so the cache always holds the
        // complete entry.
        PinInputDialog.cachedPin = s.toString();
    }
}
