package com.cw.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.sdk.AppResources.IdRes;
import com.cw.sdk.AppResources.LayoutRes;
import com.cw.sdk.AppResources.StyleRes;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private ActionListener listener;


    public TipsDialog(boolean showNavBtn, Context context, String message) {
        this(context, message, true, showNavBtn);
    }

    public TipsDialog(@NonNull Context context, String message, boolean cancelable, boolean showNavBtn) {
        super(context, StyleRes.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(LayoutRes.view_tips,
                new RelativeLayout(context));
        //关闭弹窗
        View view = contentView.findViewById(IdRes.btn_close);
        view.setClickable(true);
        view.setOnClickListener(this);

        TextView tv = contentView.findViewById(IdRes.message);
        tv.setText(message);

        View nav = contentView.findViewById(IdRes.btn_nav);
        nav.setClickable(true);
        nav.setOnClickListener(this);
        if (!showNavBtn) {
            nav.setEnabled(false);
            nav.setVisibility(View.INVISIBLE);
        }

        View btn = contentView.findViewById(IdRes.btn_pos);
        btn.setClickable(true);
        btn.setOnClickListener(this);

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
        if (id == IdRes.btn_close) {
            dismiss();
        } else if (id == IdRes.btn_nav) {
            cancel();
        } else if (id == IdRes.btn_pos) {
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
