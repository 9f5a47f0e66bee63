/*
 * Shows a list of notices as ViewPager pages, with a text button that moves to the next page or
 * closes the dialog. The layout is only set in onCreate, so the views exist only once the dialog
 * is shown. count and currentPosition are shared by the button's click listener and the
 * page-change listener, and that listener keeps the button label in step with both swipes and
 * clicks.
 */
package com.cw.sdk.view.notice

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.cw.sdk.R
import com.cw.sdk.update.storage.Logger

/**
 * 公告弹窗
 */
class NoticeDialog(context: Context, private val notices: List<Notice>) :
    Dialog(context, R.style.DialogStyle) {

    init {
        val window = window
        // Like the web dialog, this one starts with FLAG_ALT_FOCUSABLE_IM set.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
    }

    private var count = 0
    private var currentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_notice_dialog)
        setCanceledOnTouchOutside(false)
        initPager()
        bindListeners()
    }

    private fun initPager() {
        // An empty list dismisses the dialog without setting an adapter. A single notice shows the
        // close label from the start, because onPageSelected does not run for the first page.
        if (notices.isEmpty()) {
            dismiss()
            return
        } else if (notices.size == 1) {
            findViewById<TextView>(R.id.text_next).text = context.getString(R.string.notice_dialog_close)
        }
        // count must be set before any page event, because both listeners compare positions
        // against it.
        count = notices.size
        findViewById<ViewPager>(R.id.pager_notice).adapter = NoticePagerAdapter(context, notices)
    }

    private fun bindListeners() {
        findViewById<TextView>(R.id.text_next).setOnClickListener {
            currentPosition = findViewById<ViewPager>(R.id.pager_notice).currentItem
            // Advances while a next page exists, and otherwise dismisses. With count 3, position 1
            // moves to page 2, while at position 2 the check 3 < 3 fails and the dialog closes.
            if (currentPosition >= 0) {
                if (currentPosition + 1 < count) {
                    if (currentPosition + 1 == count) {
                        findViewById<TextView>(R.id.text_next).text = context.getString(R.string.notice_dialog_close)
                    }
                    findViewById<ViewPager>(R.id.pager_notice).currentItem = currentPosition + 1
                } else {
                    dismiss()
                }
            }
        }
        findViewById<ViewPager>(R.id.pager_notice).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                Logger.logDebug("pageSelected_position=$position")
                currentPosition = position
                // The last page shows the close label and any other page shows the next label. For
                // example, with count 3, position 2 shows close and position 1 shows next.
                if (position + 1 == count) {
                    findViewById<TextView>(R.id.text_next).text = context.getString(R.string.notice_dialog_close)
                } else {
                    findViewById<TextView>(R.id.text_next).text = context.getString(R.string.notice_dialog_next)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
}
