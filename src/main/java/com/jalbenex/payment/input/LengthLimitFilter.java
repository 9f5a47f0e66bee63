/*
 * Filters typed or pasted text containing multibyte characters for the one field it was built
 * with.
 */
package com.jalbenex.payment.input;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

final class LengthLimitFilter implements InputFilter {

	final EditText inputField;

	LengthLimitFilter(EditText inputField) {
		this.inputField = inputField;
	}

	@Override
	public final CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		// ASCII-only input passes unchanged. Multibyte input is trimmed to fit 100 chars when
		// dstart is negative; otherwise it is dropped, with the cursor moved to dstart.
		if (InputLimiter.hasMultibyteChars(source.toString())) {
			if (dstart < 0) {
				final int newLength = source.length() + dest.length();
				if (newLength > 100) {
					// E.g. 98 chars in dest and 5 pasted gives 103 > 100, so rest is 2 and only
					// source[start, start+2] is kept.
					final int rest = 100 - dest.length();
					source = source.subSequence(start, start + rest);
				}
			} else {
				inputField.setSelection(dstart);
				source = "";
			}
		}
		return source;
	}
}
