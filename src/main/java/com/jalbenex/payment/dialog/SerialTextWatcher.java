/*
 * Copies the serial field's full text into the static PinInputDialog.cachedSerial on every change
 * so later dialogs can restore it; the before and after hooks do nothing.
 */
package com.jalbenex.payment.dialog;

import android.text.Editable;
import android.text.TextWatcher;

final class SerialTextWatcher implements TextWatcher {

    final PinInputDialog dialog;

    SerialTextWatcher(PinInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // text is the field's entire content after the change, so partial edits never leave a
        // fragment in the cache.
        PinInputDialog.cachedSerial = text.toString();
    }
}
