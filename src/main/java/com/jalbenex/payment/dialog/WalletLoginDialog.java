/*
 * Collects a wallet email and password, validates them and passes them to the callback's onInput.
 * The email field is prefilled from a stored preference with the cursor at its end. On success the
 * entered email is written back under the same name and key before the callback runs, so the next
 * login dialog opens with it. Checks stop at the first failure in the order empty email, empty
 * password, email format, password format, each with a toast and focus on that field.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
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
 * Wallet login dialog to get the mol wallet details.
 */
public final class WalletLoginDialog extends BaseDialog implements View.OnClickListener {
    private LayoutInflater inflater;
    private View rootView;
    private Context context;
    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView infoText;
    private Button submitButton;
    private TextView titleText;

    public WalletLoginDialog(Context context, DialogCallback callback) {
        super(context, callback);
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "mol_wall_login"), null);
        setContentView(rootView);
        this.context = context;
        emailEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "mol_wallet_email"));
        passwordEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "mol_wallet_pwd"));
        infoText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "mol_wallet_info"));
        submitButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context, "mol_wallet_pay"));
        titleText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "mol_wallet_title_line"));

        submitButton.setOnClickListener(this);
        InputLimiter.limitInput(passwordEdit);
        // Masks the password characters as they are typed.
        passwordEdit.setTransformationMethod(
                PasswordTransformationMethod.getInstance());
        // The name and key must match the pair passed to savePreference in onClick; the result
        // must be non-null, since its length places the cursor below.
        String email = AmountFormatter.readPreference(context, "mol_email", "mol_email_key");
        emailEdit.setText(email);
        emailEdit.setSelection(email.length());
    }


    @Override
    public final void onClick(View v) {
        String email = emailEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();

        if ("".equals(email)) {
            AmountFormatter.showToast("Email is required.", context);
            emailEdit.requestFocus();
            return;
        }
        if ("".equals(pwd)) {
            AmountFormatter.showToast("PassWord is required.", context);
            passwordEdit.requestFocus();
            return;
        }

        if (!isValidEmail(email)) {
            AmountFormatter.showToast("Invalid Email Address.", context);
            emailEdit.requestFocus();
            return;
        }
        if (!isValidPassword(pwd)) {
            AmountFormatter.showToast("Please enter 6 to 20 Numbers or letters of the password.", context);
            passwordEdit.requestFocus();
            return;
        }


        if (isValidEmail(email) && isValidPassword(pwd)) {
            infoText.setText("");
            // The email is saved only after every check passes, so a rejected address never
            // replaces the stored one.
            AmountFormatter.savePreference(context, email, "mol_email", "mol_email_key");
            // onInput receives the email first and the password second.
            callback.onInput(email, pwd);
            dismiss();

        } else {
            infoText.setText("Incorect email/password, please try again.");
        }
    }

    private static boolean isValidEmail(String email) {
        boolean result = false;
        String regStr = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        Pattern p = Pattern.compile(regStr);

        // Addresses longer than 100 characters are refused even when they fit the pattern.
        if (email.length() <= 100 && p.matcher(email).matches()) {
            result = true;
        }
        return result;
    }

    private static boolean isValidPassword(String password) {
        Pattern p;
        // The password must be 6 to 20 ASCII letters or digits only, so "pass!word" fails and
        // "abc12" is one character short.
        p = Pattern.compile("[\\da-zA-Z]{6,20}");
        return p.matcher(password).matches();

    }
}
