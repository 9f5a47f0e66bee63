/*
 * Builds a themed dialog with a title, a message and one button; the constructor is private, so
 * Factory.create is the only way to get one. create inflates the alert layout, sets it as content,
 * fills the three text views and attaches the caller's listener to the button. Nothing here
 * dismisses the dialog on click, so that is left to the listener.
 */
package com.cw.sdk.view.pay

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cw.sdk.R

/**
 * 带标题、内容和一个按钮的提示弹框
 */
class GPAlertDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    companion object Factory {
        @SuppressLint("InflateParams")
        fun create(context: Context, title: String, content: String, btnText: String, listener: View.OnClickListener): GPAlertDialog{
            val view: View = LayoutInflater.from(context).inflate(R.layout.cw_gp_alert_dialog, null)
            val dialog = GPAlertDialog(
                context,
                R.style.theme_dialog
            )
            // Content must be set before the findViewById calls below, because they search the
            // dialog's own content; called earlier they would find nothing and the text
            // assignments would throw.
            dialog.setContentView(view)
            dialog.findViewById<TextView>(R.id.tv_title).text = title
            dialog.findViewById<TextView>(R.id.tv_message).text = content
            dialog.findViewById<TextView>(R.id.btn_positive).text = btnText
            dialog.findViewById<TextView>(R.id.btn_positive).setOnClickListener(listener)
            return dialog
        }
    }

}
