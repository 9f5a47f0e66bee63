/*
 * Shows a message dialog with close, negative and positive buttons, reporting the user's choice to
 * an optional `ActionListener` as action 0 for cancel and 1 for positive. The close button only
 * dismisses and reports nothing.
 */
package com.cw.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.sdk.R;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private ActionListener listener;


    public TipsDialog(boolean showNavBtn, Context context, String message) {
        // Passes `cancelable` as true, so back and outside touches also cancel the dialog.
        this(context, message, true, showNavBtn);
    }

    public TipsDialog(@NonNull Context context, String message, boolean cancelable, boolean showNavBtn) {
        super(context, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing a root attaches the inflated layout to the new `RelativeLayout`, which is the
        // view returned and set as content.
        View contentView = inflater.inflate(R.layout.view_tips,
                new RelativeLayout(context));
        //关闭弹窗
        View view = contentView.findViewById(R.id.btn_close);
        view.setClickable(true);
        view.setOnClickListener(this);

        TextView tv = contentView.findViewById(R.id.message);
        tv.setText(message);

        View nav = contentView.findViewById(R.id.btn_nav);
        nav.setClickable(true);
        nav.setOnClickListener(this);
        if (!showNavBtn) {
            nav.setEnabled(false);
            // `INVISIBLE` rather than `GONE`, so the hidden button still keeps its space in the
            // layout.
            nav.setVisibility(View.INVISIBLE);
        }

        View btn = contentView.findViewById(R.id.btn_pos);
        btn.setClickable(true);
        btn.setOnClickListener(this);

        // Cancel, not dismiss, triggers this listener, so back, outside touch and the negative
        // button all report 0.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onAction(0);
                }
            }
        });
        setContentView(contentView);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.btn_nav) {
            cancel();
        } else if (id == R.id.btn_pos) {
            // The dialog is dismissed before action 1 is reported, so the listener runs after the
            // dialog is closed.
            dismiss();
            if (listener != null) {
                listener.onAction(1);
            }
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onAction(int action);
    }
}
