/*
 * Caps a text field at 100 characters and adds LengthLimitFilter, which relies on
 * hasMultibyteChars to spot non-ASCII input.
 */
package com.jalbenex.payment.input;

import android.text.InputFilter;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public final class InputLimiter {
	public static void limitInput(EditText inputField) {
		InputFilter[] filters = new InputFilter[2];
		filters[0] = new InputFilter.LengthFilter(100);
		filters[1] = new LengthLimitFilter(inputField);
		inputField.setFilters(filters);
	}

	static boolean hasMultibyteChars(String text)  {
		try {
			// UTF-8 length exceeds char count when any char is non-ASCII: "aé" gives 3 bytes for 2
			// chars; an encoding failure yields false.
			return text.getBytes("UTF-8").length != text.length();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}
}
