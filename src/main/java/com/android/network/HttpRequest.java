/*
 * Runs one HTTP exchange on a new background thread and hands an HttpResponse to the
 * DialogCallback on the main thread. The constructors fix the URL and the callback. When a body is
 * given they also fix a POST with its content type, form encoding by default; without a body the
 * connection stays a GET. send shows a WaitDialog first, and start dismisses it just before
 * onResponse; execute skips the dialog. request never throws, because every failure becomes a
 * status code in the response.
 */
package com.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalbenex.payment.callback.DialogCallback;
import com.jalbenex.payment.dialog.WaitDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * One request to the payment server, a GET, or a form POST when a body is given. It runs off the
 * main thread and hands the reply to the callback's onResponse on the main thread; send shows a
 * wait dialog until then.
 */
public final class HttpRequest {
	private final Context context;
	private final String url;
	private final DialogCallback callback;
	private final String contentType;
	private final String body;

	public HttpRequest(Context context, String url, DialogCallback callback) {
		this(context, url, callback, null, null);
	}

	public HttpRequest(Context context, String url, DialogCallback callback, String contentType, String body) {
		this.context = context;
		this.url = url;
		this.callback = callback;
		// A null content type falls back to form encoding, and the header is only sent when body
		// is non-null.
		this.contentType = contentType == null ? "application/x-www-form-urlencoded" : contentType;
		this.body = body;
	}

	public void send() {
		send(null);
	}

	public void send(String waitMessage) {
		WaitDialog waitDialog = new WaitDialog(context, callback);
		waitDialog.lock();
		if (waitMessage != null) {
			waitDialog.setWaitInfo(waitMessage);
		}
		waitDialog.show();
		start(waitDialog);
	}

	public void execute() {
		start(null);
	}

	private void start(final WaitDialog waitDialog) {
		// The handler is bound to the main looper explicitly, so start may be called from any
		// thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpResponse response = request();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (waitDialog != null) {
							waitDialog.dismiss();
						}
						callback.onResponse(response);
					}
				});
			}
		}).start();
	}

	private HttpResponse request() {
		HttpResponse response = new HttpResponse();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 30,000 ms. Running past either raises SocketTimeoutException,
			// which becomes status 408 below.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			response.statusCode = connection.getResponseCode();
			// Statuses of 400 and up carry their text on the error stream, which can be null; that
			// case yields an empty body.
			InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			response.body = in == null ? "" : read(in);
			connection.disconnect();
		} catch (SocketTimeoutException e) {
			response.statusCode = 408;
			response.body = "";
		} catch (Exception e) {
			// Any other failure, such as a malformed URL or no connection, gives status 0 with the
			// exception message as the body. String.valueOf turns a null message into the text
			// "null".
			response.statusCode = 0;
			response.body = String.valueOf(e.getMessage());
		}
		return response;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies 4 KB at a time until read returns no bytes. The whole reply is then decoded as
		// UTF-8 in one go, so multi-byte characters split across buffers stay intact.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
