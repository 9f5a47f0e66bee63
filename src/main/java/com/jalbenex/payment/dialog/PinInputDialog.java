/*
 * Collects a serial number and a PIN, checks both and hands them to the dialog callback. The two
 * text watchers copy every edit into the static cachedSerial and cachedPin fields, so a later
 * instance refills its fields with what was typed before. The cache survives a dismiss without
 * submission and is emptied only by a successful submit or a call to clearCache. Checks run in a
 * fixed order: empty serial, empty PIN, serial format, PIN format. Each stops at the first failure
 * with a toast and focus on that field.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbenex.payment.callback.DialogCallback;
import com.jalbenex.payment.input.InputLimiter;
import com.jalbenex.payment.util.AmountFormatter;
import com.jalbenex.payment.util.ResourceUtil;

import java.util.regex.Pattern;

/**
 * Dialog to get the pin no and serial no from user.
 */
public final class PinInputDialog extends BaseDialog implements View.OnClickListener {
    private LayoutInflater inflater;
    private View rootView;
    private Context context;
    private EditText serialEdit;
    private EditText pinEdit;
    private Button submitButton;
    private TextView infoText;
    private TextView descriptionText;
    /**
     * Static, so shared by every instance; SerialTextWatcher overwrites it on each change to the
     * serial field.
     */
    static CharSequence cachedSerial;
    static CharSequence cachedPin;

    public PinInputDialog(Context context, DialogCallback callback, String description) {
        super(context, callback);
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "mol_pin_input_dialog"), null);
        setContentView(rootView);
        this.context = context;

        serialEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "mol_serial_no"));
        pinEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "mol_pin_code"));
        submitButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context, "mol_pin_input"));
        infoText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "mol_login_info"));
        descriptionText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "mol_description"));
        descriptionText.setText(description);

        submitButton.setOnClickListener(this);

        InputLimiter.limitInput(serialEdit);
        InputLimiter.limitInput(pinEdit);

        // The watchers are attached before the cached text is restored, so the setText calls below
        // also fire them and write the same value back into the cache.
        serialEdit.addTextChangedListener(new SerialTextWatcher(this));
        pinEdit.addTextChangedListener(new PinTextWatcher(this));

        if (!TextUtils.isEmpty(cachedSerial)) {
            serialEdit.setText(cachedSerial);
        }
        if (!TextUtils.isEmpty(cachedPin)) {
            pinEdit.setText(cachedPin);
        }
    }


    @Override
    public void onClick(View v) {
        String serialNo = serialEdit.getText().toString();
        String pin = pinEdit.getText().toString();

        if ("".equals(serialNo)) {
            AmountFormatter.showToast("Serial Number is required.", context);
            serialEdit.requestFocus();
            return;
        }
        if ("".equals(pin)) {
            AmountFormatter.showToast("Pin is required.", context);
            pinEdit.requestFocus();
            return;
        }
        if (!isValidSerial(serialNo)) {
            AmountFormatter.showToast("Invalid Serial Number.", context);
            serialEdit.requestFocus();
            return;
        }
        if (!isValidPin(pin)) {
            AmountFormatter.showToast("Invalid Pin.", context);
            pinEdit.requestFocus();
            return;
        }
        if (isValidSerial(serialNo) && isValidPin(pin)) {
            infoText.setText("");
            // onInput receives the PIN first and the serial second.
            callback.onInput(pin, serialNo);
            // Clearing after a successful submit makes the next dialog open with empty fields.
            clearCache();
            dismiss();
        } else {
            infoText.setText("Incorect Pin/Serial Number, please try again");
        }
    }

    /**
     * Drops both cached entries; the next PinInputDialog built after this call starts blank.
     */
    public static void clearCache() {
        cachedSerial = null;
        cachedPin = null;
    }


    private static boolean isValidSerial(String serial) {
        // The serial must be 5 to 15 ASCII letters or digits, and matches() requires the whole
        // string to fit; for example "AB123" passes while "AB12" and "AB-123" fail.
        Pattern p = Pattern.compile("[\\da-zA-Z]{5,15}");
        return p.matcher(serial).matches();
    }

    private static boolean isValidPin(String pin) {
        // The same characters are allowed here, but 5 to 20 of them, so a 16-digit PIN passes
        // where a 16-digit serial would not.
        Pattern p = Pattern.compile("[\\da-zA-Z]{5,20}");
        return p.matcher(pin).matches();
    }
}
