/*
 * Binds one page of bill entries to rows of the bill_item layout. The list passed in is kept as
 * given, not copied, so the count and the items always follow it. getView reuses a recycled row
 * when one is offered and rewrites every field, so nothing from an earlier bill stays on screen.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midario.framework.async.DateFormatter;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.model.BillEntry;
import com.midario.zztong.ui.LayoutIds;
import com.midario.zztong.ui.StringResourceIds;
import com.midario.zztong.ui.ViewIds;

import java.util.List;

/**
 * The bills of a page: time, card, amount and how the transfer ended.
 */
public class BillListAdapter extends BaseAdapter {
	private final Context context;
	private final List<BillEntry> bills;

	public BillListAdapter(Context context, List<BillEntry> bills) {
		this.context = context;
		this.bills = bills;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(LayoutIds.bill_item, parent, false);
		// The time comes as yyyyMMddHHmmss and is shown to the minute, without seconds. The amount
		// is in cents and is divided by 100.0 before formatting, so 12345 is passed on as 123.45.
		BillEntry bill = bills.get(position);
		((TextView) row.findViewById(ViewIds.transTime)).setText(
				DateFormatter.format(DateFormatter.parse(bill.getTransTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm"));
		((TextView) row.findViewById(ViewIds.cardNoOut)).setText(HexCodec.maskCardNumber(bill.getCardNoOut()));
		((TextView) row.findViewById(ViewIds.amount)).setText(HexCodec.formatAmount(bill.getAmount() / 100.0));
		// Status 1 shows success and 0 shows failure; any other value, such as 2, shows as still
		// processing.
		int status = bill.getStatus() == 1 ? StringResourceIds.trans_success
				: bill.getStatus() == 0 ? StringResourceIds.trans_fail : StringResourceIds.trans_processing;
		((TextView) row.findViewById(ViewIds.transStatus)).setText(status);
		return row;
	}
}
