/*
 * Runs a points payment in two phases that share one state field. The constructor signs and posts
 * the order. The reply's payment URL is checked, the instance is parked in a static slot, and
 * MOLPointsActivity is started. When the page's result reaches handleResultJson, submit runs
 * again; because urlResponse is now set, it queries the payment status instead. onResponse routes
 * each reply by whether urlResponse exists. The codes given to the dialog helpers are the same
 * numbers that onCancel and onStart switch on.
 */
package com.jalbenex.payment.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.network.HttpRequest;
import com.android.network.HttpResponse;
import com.jalbenex.payment.MOLPointsActivity;
import com.jalbenex.payment.util.AmountFormatter;
import com.jalbenex.payment.util.JsonFactory;
import com.jalbenex.payment.util.PasswordHelper;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.PaymentInfo;
import com.jalbenex.payment.model.PaymentLink;
import com.jalbenex.payment.model.PaymentOrder;
import com.jalbenex.payment.model.PaymentQueryRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PointsPayment extends PaymentEnvironment {

	/**
	 * Hands over the instance parked before MOLPointsActivity starts and clears the slot, so a
	 * second call returns null until another payment reaches its URL step.
	 */
	public static PointsPayment takePendingPayment() {
		PointsPayment payment = sPendingPayment;
		sPendingPayment = null;
		return payment;
	}

	private static PointsPayment sPendingPayment;

	private PaymentOrder pointsRequest;
	private PaymentQueryRequest statusRequest;
	private PaymentLink urlResponse;
	private PaymentInfo resultResponse;

	/**
	 * Shared budget of resubmissions for timeouts, unexpected HTTP codes and the "still
	 * processing" status; retry() is its only user and never resets it.
	 */
	private int retryCount = 2;

	public PointsPayment(Context context, BaseRequest key, Bundle pay_params,
			PaymentListener listener) {
		super(context, listener);
		JSONObject clientInfo = JsonFactory.create();

		pointsRequest = new PaymentOrder(key, pay_params, clientInfo);
		pointsRequest.fillBundle(errorResult.toBundle());

		statusRequest = new PaymentQueryRequest(key, pay_params);

		callbackCode = 1;
		// channelId defaults to 0 when the caller's bundle lacks it.
		channel = pay_params.getInt("channelId", 0);

		// The order is sent as soon as the object exists, so the caller gets a payment already in
		// flight.
		submit();
	}

	@Override
	public final void onCancel() {
		super.onCancel();
		// Each case matches a code passed to a dialog helper: 4 resends after the network retry
		// prompt, 5, 6 and 8 report a user cancel, and 1, 7 and 9 hand the stored result, success
		// or error, to the listener.
		switch (state) {
		case 4:
			submit();
			break;
		case 5:
		case 6:
		case 8:
			cancelPayment();
			break;
		case 1:
		case 7:
		case 9:
			callback.onResult(callbackCode, errorResult.toBundle());
			break;
		}

	}

	@Override
	public final boolean onResponse(HttpResponse response) {

		// A null urlResponse means this reply answers the order POST; otherwise it answers a
		// status query.
		if (urlResponse == null) {
			// Only the order reply goes through the base class first; true means it was already
			// handled there.
			if (super.onResponse(response)) {
				return true;
			}

			urlResponse = new PaymentLink(response.body);
			// A bad signature skips this block and ends at the invalid-key error below.
			if (PasswordHelper.verifySignature(urlResponse.toParams(), BaseRequest.getSecretKey(),
					urlResponse.getSignature())) {
				if (TextUtils.isEmpty(urlResponse.getPaymentUrl())) {
					errorResult.setResultAndInfo("A10023",
							"PaymentUrl is null.  ");
					showErrorDialog(7,
							"Payment service is currently unavailable. Please try again later.");
				} else {
					// Parked for takePendingPayment before the activity starts.
					sPendingPayment = this;
					Intent intent = new Intent(context, MOLPointsActivity.class);
					context.startActivity(intent);
				}
				return true;
			}
		} else {
			boolean fail = false;
			// Only 200 goes on to parsing. 400, 401 and 404 read the server's message and end in
			// error dialog 7. 408 and any other code spend a retry and show dialog 9 once the
			// budget is gone.
			switch (response.statusCode) {
			case 404:
				
				errorResult.parseMessage(response.body);
				errorResult.normalizeError();
				fail = true;
				break;
			case 401:
			case 400:
				fail = true;
				
				errorResult.parseMessage(response.body);
				errorResult.normalizeError();
				break;

			case 408:
				if (!retry()) {
					
					errorResult.setResultAndInfo("A10001",
				"Network timeout.");
					showErrorDialog(9, "Network timeout.");
				}
				return true;
				
				
			case 200:
				break;
			default:
				if (!retry()) {
					
					errorResult.setResultAndInfo("A10004",
							response.body);
					showErrorDialog(9,
							"Payment service is currently unavailable. Please try again later.");

				}
				return true;

			}

			if (fail) {
				showErrorDialog(7,
						"Sorry,we are unable to process your request at this time.Please try again later. ");
				return true;
			}

			resultResponse = new PaymentInfo(response.body);

			if (PasswordHelper.verifySignature(resultResponse.toParams(), BaseRequest.getSecretKey(),
					resultResponse.getSignature())) {
				// True only for status "00"; every other status has already shown its dialog or
				// started a retry.
				if (notifyStatusFailure(resultResponse.getPaymentStatusCode())) {
					errorResult.setResultAndInfo("A10000","Congratulations! You have successfully paid ");
					resultResponse.fillBundle(errorResult.toBundle());
					// State 1 doubles as the dialog code and is the value onCancel reports through
					// its case 1.
					state = 1;
					String success = "Congratulations! You have successfully paid "
							+ resultResponse.getCurrencyCode()
							+ AmountFormatter.formatAmount(resultResponse.getAmount())
							+ "!";
					showErrorDialog(state, success);
				}
				return true;
			}
		}

		// Reached only when a reply's signature fails to verify.
		errorResult.setResultAndInfo("40103","Invalid secret key.");
		showErrorDialog(7,
				"Payment service is currently unavailable. Please try again later.");

		return true;
	}

	/**
	 * Maps the query status: "00" succeeds. "01" (still processing) resends while the retry budget
	 * lasts and returns false with no dialog. "02" is reported as expired and anything else as
	 * failed, both with error dialog 7.
	 */
	@Override
	public final boolean notifyStatusFailure(String statusCode) {

		if (statusCode.equals("00")) {
			return true;
		}

		String resultCode,reason;

		if (statusCode.equals("01")) {
			// processing
			if (retry()) {
				return false;
			}
			resultCode = "A10005";
			reason = "Payment has not complete or in middle of processing";

		} else if (statusCode.equals("02")) {
			resultCode = "A10006";
			reason = "Payment has been failed as expired.";
		} else {
			// a failure
			resultCode = "A10007";
			reason = "Payment for the given transaction failed.  ";

		}
		errorResult.setResultAndInfo(resultCode,reason);
		showErrorDialog(7,
				"Payment service is currently unavailable. Please try again later.");
		return false;
	}

	private boolean retry() {
		// Post-decrement tests the old value: starting at 2, calls one and two resend (2→1, 1→0)
		// and the third fails, leaving -1.
		if (retryCount-- > 0) {
			submit();
			return true;
		}
		return false;
	}

	private void cancelPayment() {
		errorResult.setResultAndInfo("A10002","User cancel the payment.");
		callback.onResult(callbackCode, errorResult.toBundle());
	}

	@Override
	public final void onStart() {
		super.onStart();
		// States 0, 10 and 4 open a cancel prompt with codes 6, 8 and 5, which onCancel reports as
		// a user cancel; state 5 re-shows the network prompt with code 4, which onCancel
		// resubmits.
		switch (state) {
		case 0:
			showCancelDialog(6);
			break;
		case 10:
			showCancelDialog(8);
			break;
		case 4:
			showCancelDialog(5);
			break;
		case 5:
			showRetryDialog(4,
					"No internet connection. Please open your internet connection and try again.");
			return;
		}
	}

	@Override
	public final void submit() {
		super.submit();
		if (!PaymentOrder.isNetworkAvailable(context)) {
			showRetryDialog(4,
					"No internet connection. Please open your internet connection and try again.");
			return;
		}

		try {
			String post;
			// Before a URL exists, the signed order is POSTed to payments; afterwards, the signed
			// status parameters are appended as a GET query after payments?.
			if (urlResponse == null) {
				post = PasswordHelper.sign(pointsRequest.toParams(), pointsRequest.toRequestParams(),
						BaseRequest.getSecretKey());
				new HttpRequest(context, getBaseUrl() + "payments", this, null,
						post).execute();
				state = 3;
			} else {
				// the payment page has been shown: query the payment status
				post = PasswordHelper.sign(statusRequest.toParams(), statusRequest.toRequestParams(),
						BaseRequest.getSecretKey());
				StringBuilder builder=new StringBuilder();
				builder.append(getBaseUrl());
				builder.append("payments?");
				builder.append(post);
				post=builder.toString();
				HttpRequest request=new HttpRequest(context, post, this);
				request.execute();
				state = 3;		
			}
		} catch (Exception e) {
			// Any signing or request failure becomes A10019 with the exception message appended.
			errorResult.setResultAndInfo("A10019","The device unSupport."+e.getMessage());
			showErrorDialog(7,
					"Payment service is currently unavailable. Please try again later.");
		}

	}

	public final String getPaymentUrl() {
		// Empty until an order reply has been parsed.
		return urlResponse == null ? "" : urlResponse.getPaymentUrl();
	}

	public final void handleResultJson(String url) {
		// The literal "uc" is treated as a user cancel without parsing.
		if (url.equals("uc")) {
			cancelPayment();
			return;
		}
		try {
			// Only those of the three fields present in the JSON enter the map, and the signature
			// is checked over exactly those.
			Map<String, String> temp = new HashMap<String, String>();

			JSONObject json = new JSONObject(url);
			String resultCode = "";
			if (json.has("resultCode")) {
				resultCode = json.getString("resultCode");
				temp.put("resultCode", resultCode);
			}
			if (json.has("resultMes")) {
				temp.put("resultMes", json.getString("resultMes"));
			}
			if (json.has("PaymentDate")) {
				temp.put("PaymentDate", json.getString("PaymentDate"));
			}
			String signature = "";
			if (json.has("signature")) {
				signature = json.getString("signature");
			}
			if (PasswordHelper.verifySignature(temp, BaseRequest.getSecretKey(), signature)) {
				// A10000 and A10023 both start a status query, since urlResponse is already set.
				// A10002 cancels, A10022 becomes failure A10007, and any other verified code
				// returns without action.
				if (resultCode.equals("A10000")
						|| resultCode.equals("A10023")) {
					submit();
				} else if (resultCode.equals("A10002")) {

					cancelPayment();
				} else if (resultCode.equals("A10022")) {
					errorResult.setResultAndInfo("A10007",
							"Payment for the given transaction failed.  ");
					showErrorDialog(7, "Your payment is failed to proceed.");
				}
				return;
			}

			errorResult.setResultAndInfo("40103","Invalid secret key.");
			showErrorDialog(7,
					"Payment service is currently unavailable. Please try again later.");
			return;

		} catch (Exception e) {
		}
		// Reached only when parsing throws, e.g. for a non-JSON string other than "uc"; the error
		// goes straight to the listener with no dialog.
		errorResult.setResultAndInfo("A10020","MOL SDK error.");
		callback.onResult(callbackCode, errorResult.toBundle());
	}

}
