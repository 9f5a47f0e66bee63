/*
 * Shows a modal dialog with two agreement titles and an accept button. Tapping a title opens its
 * URL in whatever app handles ACTION_VIEW and leaves the dialog open. Only the accept button
 * closes it and reports action 1 to the listener.
 */
package com.cw.sdk.view.agreement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cw.sdk.R;

/** The user agreement shown before sign-in: two documents (each opens its page) and an accept button. */
public class AgreementDialog extends Dialog implements View.OnClickListener {

    private ActionListener listener;
    private final String url1;
    private final String url2;

    public AgreementDialog(Context context, String name1, String name2, String url1, String url2) {
        super(context, R.style.CustomDialog);
        this.url1 = url1;
        this.url2 = url2;
        setContentView(R.layout.view_agreement);
        TextView first = findViewById(R.id.agreement_1);
        first.setText(name1);
        first.setOnClickListener(this);
        TextView second = findViewById(R.id.agreement_2);
        second.setText(name2);
        second.setOnClickListener(this);
        findViewById(R.id.btn_pos).setOnClickListener(this);
        // Back and outside taps cannot close it, so accepting is the only way out.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pos) {
            dismiss();
            // The dialog is dismissed before the callback runs. A listener that was never set is
            // skipped.
            if (listener != null) listener.onAction(1);
        } else {
            // Any clicked view other than the first title is treated as the second one.
            String url = id == R.id.agreement_1 ? url1 : url2;
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onAction(int action);
    }
}
