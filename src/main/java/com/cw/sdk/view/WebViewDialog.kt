/*
 * Hosts a WebView in a dialog and keeps its own URL back stack instead of using the WebView
 * history. The init block wires up the settings, the page client, a progress bar fed by the chrome
 * client and the toolbar's back button. HistoryWebViewClient pushes each http URL as a page
 * starts. goBack takes the previous entry from that stack and reloads it, or dismisses the dialog
 * when no previous entry is left. loadUrl and updateTitle return the dialog so that calls can be
 * chained.
 */
package com.cw.sdk.view

import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cw.sdk.R
import com.cw.sdk.update.storage.Logger
import java.util.Stack

/**
 * 支付等网页弹出框
 */
class WebViewDialog(context: Context) : Dialog(context, R.style.DialogStyle) {
    // 加载失败的展示View
    private var loadErrorView: View? = null
    private var container: FrameLayout? = null
    private val webClient: HistoryWebViewClient

    init {
        // The dialog starts with FLAG_ALT_FOCUSABLE_IM set, and show() clears it again after
        // super.show() so that page inputs can bring up the soft keyboard.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        setContentView(R.layout.layout_web_view_dialog)
        setCanceledOnTouchOutside(false)
        // The error view is inflated once here, so that showErrorView always has a view to attach
        // when a main-frame error arrives.
        ensureErrorView()
        configureWebSettings()
        // The client is kept in a field because goBack reads its URL stack.
        webClient = createWebViewClient()
        findViewById<WebView>(R.id.web_payment_wall).webViewClient = webClient
        // The loading percentage from the chrome client drives progressBar, and the page client
        // shows that bar on page start and hides it on page finish.
        findViewById<WebView>(R.id.web_payment_wall).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView?, progress: Int) {
                findViewById<ProgressBar>(R.id.progressBar)?.apply {
                    this.progress = progress
                }
            }
        }
        findViewById<Toolbar>(R.id.toolbar_dialog).setNavigationOnClickListener {
            goBack()
        }
        // The WebView's parent must be a FrameLayout, or this cast throws. showErrorView later
        // clears this container, which also removes the WebView.
        container = findViewById<WebView>(R.id.web_payment_wall).parent as FrameLayout
    }

    // 加载失败的展示View
    private fun ensureErrorView() {
        if (loadErrorView == null) {
            loadErrorView = View.inflate(context, R.layout.layout_web_view_load_error, null)
        }
    }

    /**
     * 配置WebView设置
     */
    private fun configureWebSettings() {
        val settings = findViewById<WebView>(R.id.web_payment_wall).settings?.apply {
            javaScriptEnabled = true    // 启用JavaScript控制
            domStorageEnabled = true    // 开启DOM storage
            useWideViewPort = true// 将图片调整到适合webview的大小
            loadWithOverviewMode = true // 缩放至屏幕的大小
            builtInZoomControls = true
            displayZoomControls = false
        }
        // Mixed content is only blocked on API 21 and above, because the setting is only applied
        // on those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // With LOAD_NO_CACHE, every load is fetched from the network rather than from the cache.
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        settings?.domStorageEnabled = true
        settings?.databaseEnabled = true
    }

    private fun createWebViewClient(): HistoryWebViewClient = HistoryWebViewClient()

    fun loadUrl(url: String): WebViewDialog {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            findViewById<WebView>(R.id.web_payment_wall)?.loadUrl(url)
        } else {
            Logger.logError("url error, url=$url")
        }
        return this
    }

    /**
     * 更新标题
     * @param title String?
     * @return WebViewDialog
     */
    fun updateTitle(title: String?): WebViewDialog {
        findViewById<TextView>(R.id.text_title).text = title ?: "Pay"
        return this
    }

    inner class HistoryWebViewClient : WebViewClient() {
        /**
         * The stack top is the current page. isRestoring stays true from a page start until that
         * page finishes, and lastUrl holds an entry taken off the stack that pushUrl may put back.
         */
        private val urlHistory = Stack<String>()
        private var isRestoring = true
        private var lastUrl: String? = null

        /**
         * Returning false lets the WebView load every navigation itself, and each load then
         * reaches onPageStarted.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return false
        }

        /**
         * If a new page starts before the previous one finished, its entry is replaced. For
         * example, with [A, B] and B redirecting to C before it finishes, B is popped into lastUrl
         * and C is pushed, giving [A, C].
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            //页面重新加载时，取出上一次的URL
            if (isRestoring) {
                if (urlHistory.size > 0) {
                    lastUrl = urlHistory.pop()
                }
            }
            pushUrl(url)
            isRestoring = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            if (isRestoring) {
                isRestoring = false
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
            super.onReceivedError(view, request, e)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Logger.logError("request error, url=${request?.url}")
            }
            // Only failures of the main frame replace the page with the error view. Failed
            // subresources are only logged.
            if (request?.isForMainFrame == true) {
                showErrorView()
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // 证书校验失败时不继续加载
            handler?.cancel()
        }

        /**
         * A URL is pushed only if it is non-empty, starts with "http" and differs from the current
         * top. Otherwise any entry held in lastUrl is put back and cleared, so a rejected URL does
         * not lose the entry popped in onPageStarted.
         */
        private fun pushUrl(url: String?) {
            if (!TextUtils.isEmpty(url) && url?.startsWith("http") == true && url != peekUrl()) {
                urlHistory.push(url)
            } else if (!TextUtils.isEmpty(lastUrl)) {
                lastUrl?.let { urlHistory.push(it) }
                lastUrl = null
            }
        }

        /**
         * An empty string is returned for an empty stack. pushUrl only compares non-empty URLs
         * against it, so an empty stack never blocks a push.
         */
        private fun peekUrl(): String = if (urlHistory.size > 0) urlHistory.peek() else ""
        /**
         * Removes the current page and returns the entry below it. For example, [A, B, C] returns
         * B and leaves [A], and loading B then pushes it again to give [A, B]. With fewer than two
         * entries the stack is left unchanged and null is returned.
         */
        fun popPreviousUrl(): String? {
            var ret: String? = null
            if (urlHistory.size >= 2) {
                urlHistory.pop()
                ret = urlHistory.pop()
            }
            return ret
        }
    }

    /**
     * Returns true after navigating back. When there is no previous http URL, the dialog is
     * dismissed and false is returned.
     */
    private fun goBack(): Boolean {
        val previousUrl = webClient.popPreviousUrl()
        if (!TextUtils.isEmpty(previousUrl) && previousUrl?.startsWith("http") == true) {
            findViewById<WebView>(R.id.web_payment_wall)?.loadUrl(previousUrl)
            return true
        } else {
            dismiss()
        }
        return false
    }

    override fun show() {
        super.show()
        // Clearing these flags after the window is shown lets it take focus and the keyboard. The
        // window then resizes for the keyboard, which starts hidden.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    private fun showErrorView() {
        container?.removeAllViews()
        // The error view takes the place of the WebView in the container. Nothing in this class
        // puts the WebView back.
        container?.addView(loadErrorView, 0)
    }
}
