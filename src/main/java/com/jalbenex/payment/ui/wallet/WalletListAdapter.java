/*
 * Binds a list of WalletOption items to rows. Each row shows a name, a points balance and a
 * currency amount. The wallet flagged preferred gets a red box, and the others white.
 * setSelectedIndex clears the flag on every item and sets it on one, so at most one wallet is
 * preferred afterwards. It does not call notifyDataSetChanged, so rows repaint only when getView
 * next runs.
 */
package com.jalbenex.payment.ui.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenex.payment.model.WalletOption;
import com.jalbenex.payment.util.AmountFormatter;
import com.jalbenex.payment.util.ResourceUtil;

import java.util.List;

public final class WalletListAdapter extends BaseAdapter {
	private Context context;
	private List items;
	private LayoutInflater inflater;
	/**
	 * Stays -1 until setSelectedIndex is first called.
	 */
	private int selectedIndex = -1;

	public WalletListAdapter(Context context, List walletList) {
		this.context = context;
		this.items = walletList;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * i must be a valid index, because List.get throws IndexOutOfBoundsException otherwise. By
	 * then every flag has already been cleared.
	 */
	public void setSelectedIndex(int i) {
		this.selectedIndex = i;
		for (int k = 0; k < this.items.size(); ++k) {
			((WalletOption) this.items.get(k)).setPreferred(false);
		}
		((WalletOption) this.items.get(i)).setPreferred(true);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows its position, not its wallet.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		WalletOption wallet = (WalletOption) this.items.get(position);

		// Only a new row is inflated and has its four views looked up. A recycled row takes them
		// back from its tag.
		if (convertView == null) {
			// Layout and view ids are resolved by name at run time through ResourceUtil.
			convertView = this.inflater.inflate(ResourceUtil.getLayoutId(this.context, "mol_wallet_select_item"), null);
			holder = new ViewHolder();
			holder.typeText = ((TextView) convertView.findViewById(ResourceUtil.getViewId(
					this.context, "mol_money_type")));
			holder.pointsText = ((TextView) convertView.findViewById(ResourceUtil.getViewId(
					this.context, "mol_total_money_points")));
			holder.amountText = ((TextView) convertView.findViewById(ResourceUtil.getViewId(
					this.context, "mol_pay_toall_money")));
			holder.checkIcon = ((ImageView) convertView.findViewById(ResourceUtil.getViewId(
					this.context, "mol_is_selected")));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.typeText.setText(wallet.getName());
		// Points and amount are each formatted by AmountFormatter and joined to a fixed suffix or
		// to the currency code.
		holder.pointsText.setText(AmountFormatter.formatPoints(wallet.getPointsBalance()) + " AcmePoints");
		holder.amountText.setText(wallet.getCurrencyCode() + " " + AmountFormatter.formatAmount(wallet.getAmountBalance()));
		// Both branches set a colour because recycled rows keep the previous one.
		if (wallet.isPreferred())
			holder.checkIcon.setBackgroundColor(Color.RED);
		else {
			holder.checkIcon.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	private static final class ViewHolder {
		TextView typeText;
		TextView pointsText;
		TextView amountText;
		ImageView checkIcon;
	}
}
