package com.jalbenex.payment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalbenex.payment.callback.PointsPayment;

/**
 * Shows the hosted payment page. The page ends at the order's return URL, whose "result"
 * parameter (the signed result JSON, or "uc" for a user cancel) goes to the payment flow; back
 * cancels.
 */
public final class MOLPointsActivity extends Activity {
	private PointsPayment payment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payment = PointsPayment.takePendingPayment();
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("http://payment-return.example")) {
					return false;
				}
				report(Uri.parse(url).getQueryParameter("result"));
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(payment.getPaymentUrl());
	}

	@Override
	public void onBackPressed() {
		report("uc");
	}

	private void report(String result) {
		finish();
		payment.handleResultJson(result == null ? "" : result);
	}
}
