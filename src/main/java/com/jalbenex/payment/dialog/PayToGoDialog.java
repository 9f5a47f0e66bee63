/*
 * Collects a mobile number and a charge amount for carrier billing. The constructor fills the
 * form, restores the last saved number, and finds a sample number for the device's MCC, either
 * from a SharedPreferences cache or through a signed configuration request answered by
 * ConfigResponseHandler, which writes loadingBar, phoneNumText, sampleMsisdn and the cache. Radio
 * buttons set amount to 3, 5 or 10; Submit validates the number, saves it, writes amount and
 * number into the request and passes them to the callback.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.network.HttpRequest;
import com.jalbenex.payment.callback.DialogCallback;
import com.jalbenex.payment.callback.PaymentEnvironment;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.CarrierBillingRequest;
import com.jalbenex.payment.util.AmountFormatter;
import com.jalbenex.payment.util.PasswordHelper;
import com.jalbenex.payment.util.ResourceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PayToGoDialog extends BaseDialog implements View.OnClickListener {
	private ImageButton clearButton;
	private Button submitButton;
	private Context context;
	private CarrierBillingRequest payment;
	private EditText msisdnInput;
	private LayoutInflater inflater;
	private RadioButton threeMoneyButton, fiveMoneyButton, tenMoneyButton;
	private RadioGroup moneyGroup;
	private String purchasePrefix = "Do you want to buy this product for ";
	private String purchaseSuffix = "? It will be charged to your mobile account.";
	private TextView descriptionText, signInText;
	ProgressBar loadingBar;
	TextView phoneNumText;
	private View view;
	/**
	 * Up to the first three characters of the network operator string, used as the key into the
	 * sample-number map.
	 */
	String carrierPrefix;
	/**
	 * Shown when neither the cache nor the response supplies a sample.
	 */
	String sampleMsisdn = "0123811111";
	/**
	 * Whole units, 5 until a radio button changes it; onClick multiplies it by 100.
	 */
	private long amount = 5;

	public PayToGoDialog(final Context context, final DialogCallback callback, final CarrierBillingRequest carrierBillingRequest) {
		super(context, callback);
		this.inflater = LayoutInflater.from(context);
		this.view = this.inflater.inflate(ResourceUtil.getLayoutId(context, "mol_p2g_dialog"), null);
		setContentView(this.view);

		this.context = context;
		this.payment = carrierBillingRequest;
		this.msisdnInput = (EditText) this.view.findViewById(ResourceUtil.getViewId(context, "mol_paytogo_msisdn"));
		this.descriptionText = (TextView) this.view.findViewById(ResourceUtil.getViewId(context, "mol_paytogo_description"));
		this.signInText = (TextView) this.view.findViewById(ResourceUtil.getViewId(context, "mol_paytogo_singin"));
		this.clearButton = (ImageButton) this.view.findViewById(ResourceUtil.getViewId(context, "mol_paytogo_clear"));
		this.submitButton = (Button) this.view.findViewById(ResourceUtil.getViewId(context, "mol_paytogo_submit"));
		this.loadingBar = (ProgressBar) this.view.findViewById(ResourceUtil.getViewId(context, "mol_phone_loading"));
		this.phoneNumText = (TextView) this.view.findViewById(ResourceUtil.getViewId(context, "mol_phone_num"));
		this.moneyGroup = (RadioGroup) this.view.findViewById(ResourceUtil.getViewId(context, "mol_money_group"));

		this.threeMoneyButton = (RadioButton) this.view.findViewById(ResourceUtil.getViewId(context, "mol_three_money"));
		this.fiveMoneyButton = (RadioButton) this.view.findViewById(ResourceUtil.getViewId(context, "mol_three_five"));
		this.tenMoneyButton = (RadioButton) this.view.findViewById(ResourceUtil.getViewId(context, "mol_ten_money"));
		this.moneyGroup.setOnCheckedChangeListener(new AmountSelectListener());

		this.descriptionText.setText(carrierBillingRequest.getDescription());
		final String phoneNumber = AmountFormatter.readPreference(context, "mol_phone_num", "mol_phone");
		this.msisdnInput.setText(phoneNumber);
		// For example, currency "USD" with formatAmount returning "5.00" gives "Do you want to buy
		// this product for USD 5.00? It will be charged to your mobile account."
		this.signInText.setText(this.purchasePrefix + carrierBillingRequest.getCurrencyCode() + " " + AmountFormatter.formatAmount(carrierBillingRequest.getAmount()) + this.purchaseSuffix);
		// Puts the cursor after the restored number; readPreference must not return null here.
		this.msisdnInput.setSelection(phoneNumber.length());
		this.submitButton.setOnClickListener(this);
		this.clearButton.setOnClickListener(this);
		// the first three digits of the operator code are the MCC
		final String operator = AmountFormatter.getNetworkOperator(context);
		// Math.min covers short operator strings: "50212" gives "502", "12" gives "12", and ""
		// gives "".
		this.carrierPrefix = operator.substring(0, Math.min(3, operator.length()));
		final String cache = getCachedSample(this.carrierPrefix);
		// Only a cache miss sends a request; the loading bar stays until ConfigResponseHandler
		// answers.
		if (TextUtils.isEmpty(cache)) {
			final HashMap<String, String> params = this.payment.getMinimalParams();
			String url = PaymentEnvironment.getBaseUrl() + "Payments/CarrierBilling/Configuration?";
			try {
				// The signed query string follows the "?"; if signing or starting the request
				// throws, nothing is fetched and the loading bar stays visible.
				url += PasswordHelper.sign(params, params, BaseRequest.getSecretKey());
				new HttpRequest(this.context, url, new ConfigResponseHandler(this)).execute();
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
		else {
			this.sampleMsisdn = cache;
			this.loadingBar.setVisibility(View.GONE);
			this.phoneNumText.setVisibility(View.VISIBLE);
			this.phoneNumText.setText(this.sampleMsisdn);
		}
	}

	/**
	 * Accepts exactly 10 or 11 digits, so "0123811111" passes and the 9-digit "012381111" fails;
	 * in the sandbox four fixed 8-digit numbers also pass.
	 */
	private static boolean isValidMsisdn(final String msisdn) {
		// test numbers are accepted in the sandbox
		if (PaymentEnvironment.isSandbox()) {
			if ("12345678".equals(msisdn) || "22345678".equals(msisdn) || "32345678".equals(msisdn) || "42345678".equals(msisdn)) return true;
		}

		return Pattern.compile("[\\d]{10,11}").matcher(msisdn).matches();
	}

	/**
	 * Rebuilds the cached map from the JSON string under "json" and returns the entry for mcc, or
	 * null when nothing is cached, the key is absent, or the JSON cannot be read.
	 */
	private String getCachedSample(final String mcc) {
		final String jsonStr = context.getSharedPreferences("mol_phone_info", Context.MODE_PRIVATE).getString("json", "");
		final Map<String, String> sampleMsisdns = new HashMap<String, String>();
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				final JSONObject jsonObject = new JSONObject(jsonStr);
				for (final Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
					final String key = iterator.next();
					sampleMsisdns.put(key, jsonObject.getString(key));
				}
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return sampleMsisdns.get(mcc);
	}

	/**
	 * Overwrites the whole cached map, so MCCs missing from the newest response are dropped;
	 * commit writes synchronously.
	 */
	public final void cacheConfigs(final Map<?, ?> sampleMsisdns) {
		final String jsonStr = new JSONObject(sampleMsisdns).toString();
		final SharedPreferences prefs = context.getSharedPreferences("mol_phone_info", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("json", jsonStr);
		editor.commit();
	}

	/**
	 * Maps the checked radio button to amount; an id that matches none of the three leaves amount
	 * unchanged.
	 */
	private final class AmountSelectListener implements RadioGroup.OnCheckedChangeListener {
		private AmountSelectListener() {
		}

		@Override
		public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
			if (PayToGoDialog.this.threeMoneyButton.getId() == checkedId) PayToGoDialog.this.amount = 3;
			else if (PayToGoDialog.this.fiveMoneyButton.getId() == checkedId) PayToGoDialog.this.amount = 5;
			else if (PayToGoDialog.this.tenMoneyButton.getId() == checkedId) PayToGoDialog.this.amount = 10;
		}
	}

	@Override
	public final void onClick(final View v) {
		final String msisdn = this.msisdnInput.getText().toString().trim();
		if (v.equals(this.submitButton)) {
			if (TextUtils.isEmpty(msisdn)) {
				AmountFormatter.showToast("Mobile number is required.", this.context);
				this.msisdnInput.requestFocus();
				return;
			}
			if (!isValidMsisdn(msisdn)) {
				AmountFormatter.showToast("Invalid mobile number.", this.context);
				this.msisdnInput.requestFocus();
				// An invalid number is also cleared from the field.
				this.msisdnInput.setText("");
				return;
			}
			// Reached only with a valid number, since both failures return above.
			if (isValidMsisdn(msisdn)) {
				AmountFormatter.savePreference(this.context, msisdn, "mol_phone_num", "mol_phone");
				// amount is sent in cents
				this.payment.setAmount(this.amount * 100);
				this.payment.setMsisdn(msisdn);
				// The callback gets the whole-unit amount as text: amount 10 sets 1000 on the
				// request and passes "10".
				this.callback.onInput(msisdn, "" + this.amount);
				// Dismissing after onInput means the callback runs while the dialog is still
				// showing.
				dismiss();
				return;
			}
		}
		else if (v.equals(this.clearButton)) this.msisdnInput.setText("");
	}
}
