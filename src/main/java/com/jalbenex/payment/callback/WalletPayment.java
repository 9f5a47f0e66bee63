/*
 * Pays from a MOLPoints wallet in two signed requests. The constructor opens the login dialog;
 * onInput stores the credentials, and requestLogin posts them to the auth endpoint. A verified
 * login reply, recognised in onResponse by state 12, opens the pay dialog with the wallet details.
 * submit then builds a WalletRequest from those details and posts it to the wallet endpoint. Any
 * other reply is read as the payment result and, if handleStatusCode accepts its status, shown as
 * a success with the remaining balance.
 */
package com.jalbenex.payment.callback;

import android.content.Context;
import android.os.Bundle;

import com.android.network.HttpRequest;
import com.android.network.HttpResponse;
import com.jalbenex.payment.dialog.WalletLoginDialog;
import com.jalbenex.payment.dialog.WalletPayDialog;
import com.jalbenex.payment.util.AmountFormatter;
import com.jalbenex.payment.util.DebugLog;
import com.jalbenex.payment.util.JsonFactory;
import com.jalbenex.payment.util.PasswordHelper;
import com.jalbenex.payment.model.AccountPaymentRequest;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.PaymentDetails;
import com.jalbenex.payment.model.WalletPaymentResult;
import com.jalbenex.payment.model.WalletRequest;

import org.json.JSONObject;

public final class WalletPayment extends PaymentEnvironment {

	private AccountPaymentRequest paymentRequest;
	/**
	 * Null until submit first runs; onCancel uses this to decide whether to resend the login or
	 * the payment.
	 */
	private WalletRequest walletRequest;

	private PaymentDetails loginResponse;
	private WalletPaymentResult walletResponse;

	public WalletPayment(Context context, BaseRequest key, Bundle pay_params,
			PaymentListener listener) {

		super(context, listener);
		callbackCode = 1;
		channel = 5;
		JSONObject clientInfo = JsonFactory.create();
		paymentRequest = new AccountPaymentRequest(key, pay_params, clientInfo);
		Bundle bundle = errorResult.toBundle();
		paymentRequest.putToBundle(bundle);

		showLoginDialog(context);

	}

	private void showLoginDialog(Context context) {
		new WalletLoginDialog(context, this).show();
		// State 11 lets onStart pair this dialog with cancel code 15.
		state = 11;
	}

	private void showWalletDialog(Context context) {
		new WalletPayDialog(context, this, loginResponse,
				paymentRequest.getDescription()).show();
		state = 13;
	}

	private void requestLogin() {

		if (!AccountPaymentRequest.isNetworkAvailable(context)) {
			showRetryDialog(4,
					"No internet connection. Please open your internet connection and try again.");
			return;
		}

		try {
			String post = PasswordHelper.sign(paymentRequest.toParams(),
					paymentRequest.toRequestParams(), BaseRequest.getSecretKey());

			// The post body carries the user's credentials, so it is not logged
			DebugLog.log("====WalletPayment====", "doLogin post");
			HttpRequest request = new HttpRequest(context, getBaseUrl()
					+ "payments/molpoints/auth", this, null, post);
			// Set before execute, so onResponse, which routes on state 12, sees it however soon
			// the reply arrives.
			state = 12;
			request.execute();
		} catch (Exception e) {
			errorResult.setResultAndInfo("A10019",
					"The device unSupport."+e.getMessage());
			showErrorDialog(7,
					"Payment service is currently unavailable. Please try again later.");
		}

	}

	@Override
	public final void onCancel() {
		super.onCancel();
		switch (state) {
		case 4:
			// sign in first, pay once the wallet details are known
			if (walletRequest == null) {
				requestLogin();
			} else {
				submit();
			}
			break;
		case 5:
		case 8:
		case 15:
		case 16:
			// No break: after recording the user cancel, codes 5, 8, 15 and 16 fall into the same
			// report as 1, 7 and 9.
			errorResult.setResultAndInfo("A10002","User cancel the payment.");
		case 1:
		case 7:
		case 9:
			callback.onResult(callbackCode, errorResult.toBundle());
			break;
		case 10:
			showLoginDialog(context);
			break;
		}
	}

	@Override
	public final void onInput(String email, String password) {
		super.onInput(email, password);
		// The credentials go into the signed login request, so each new input is posted as a fresh
		// login.
		paymentRequest.setCredentials(email, password);
		requestLogin();

	}

	@Override
	public final boolean onResponse(HttpResponse response) {
		
		boolean result;
		// A true result from the base class is returned untouched; only unhandled replies are
		// parsed here.
		if (!(result = super.onResponse(response))) {
			// In this class only requestLogin sets state 12, so this reply is the login answer;
			// any other state is taken as the payment result.
			if (state == 12) {
				loginResponse = new PaymentDetails(response.body);
				if (PasswordHelper.verifySignature(loginResponse.toParams(),
						BaseRequest.getSecretKey(), loginResponse.getSignature())) {
					showWalletDialog(context);
					return true;
				} 

			} else {
				walletResponse = new WalletPaymentResult(response.body);
				if (PasswordHelper.verifySignature(walletResponse.toParams(),
						BaseRequest.getSecretKey(), walletResponse.getSignature())) {
					result = true;
					// Only a true result from the base class check builds the success text, which
					// holds the paid amount and the wallet's points and money balances.
					if (handleStatusCode(walletResponse.getPaymentStatusCode())) {
						StringBuilder builder = new StringBuilder(
								"Congratulations! You have successfully paid ");
						builder.append(walletResponse.getCurrencyCode());
						builder.append(" ");
						builder.append(AmountFormatter.formatAmount(walletResponse.getAmount()));
						builder.append(" with your MOLPoints Wallet. "
								+ "Remaining balance is ");
						builder.append(AmountFormatter.formatPoints(walletResponse.getWallet()
								.getPointsBalance()));
						builder.append(" MOLPoints/");
						builder.append(walletResponse.getWallet().getCurrencyCode());
						builder.append(" ");
						builder.append(AmountFormatter.formatAmount(walletResponse.getWallet()
								.getAmountBalance()));
						builder.append(".");
						errorResult.setResultAndInfo("A10000",builder.toString());
						walletResponse.fillBundle(errorResult.toBundle());
						state = 1;
						showErrorDialog(state, builder.toString());
					}
					return true;
				}
			}

			// Reached when either reply's signature fails to verify.
			errorResult.setResultAndInfo("40103","Invalid secret key.");
			showErrorDialog(7,
					"Payment service is currently unavailable. Please try again later.");
			result = true;
		}
		
		return result;
	}
	
	@Override
	public final void onStart(){
		super.onStart();
		// Login (11) and pay (13) dialogs turn into cancel prompts 15 and 16, which onCancel
		// reports as user cancels. States 8, 15 and 16 reopen the login or pay dialog, and 4, 10
		// and 5 map to prompts 5, 8 and 4.
		switch(state){
		case 4:
			showCancelDialog(5);
			break;
		case 5:
			showRetryDialog(4,
					"No internet connection. Please open your internet connection and try again.");
			return;
		case 8:
		case 15:
			showLoginDialog(context);
			return;
		case 10:
			showCancelDialog(8);
			return;
		case 11:
			showCancelDialog(15);
			return;
		case 13:
			showCancelDialog(16);
			return;
		case 16:
			showWalletDialog(context);
			break;
		}
	}

	@Override
	public final void submit() {
		super.submit();
		// Rebuilt from the login details on every call, including resends after a network retry.
		walletRequest = new WalletRequest(loginResponse);

		// A request that is not ready stops here with the insufficient-funds error, before any
		// network check or request.
		if (!walletRequest.isReady()) {
			showErrorDialog(7, "Unable to pay due to insufficient funds.");
			return;
		}

		if (!WalletRequest.isNetworkAvailable(context)) {
			showRetryDialog(4,
					"No internet connection. Please open your internet connection and try again.");
			return;
		}

		try {
			String post;
			post = PasswordHelper.sign(walletRequest.toParams(),
					walletRequest.toRequestParams(), BaseRequest.getSecretKey());

			DebugLog.log("====WalletPayment====", "wallet post String ==== "
					+ post);
			HttpRequest request = new HttpRequest(context, getBaseUrl()
					+ "payments/molpoints/wallet", this, null, post);
			request.execute();
			state = 3;
		} catch (Exception e) {
			errorResult.setResultAndInfo("A10019","The device unSupport."+e.getMessage());
			showErrorDialog(7,
					"Payment service is currently unavailable. Please try again later.");
		}

	}

}
