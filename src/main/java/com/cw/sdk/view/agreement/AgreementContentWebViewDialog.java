/*
 * Shows an agreement page (terms, privacy, refund policy) from its URL in a WebView, with a close button.
 */
package com.cw.sdk.view.agreement;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cw.sdk.R;

public class AgreementContentWebViewDialog extends Dialog {

    public AgreementContentWebViewDialog(Context context, String url) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.layout_agreement_web);
        WebView webView = findViewById(R.id.web_agreement);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        findViewById(R.id.image_agreement_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
