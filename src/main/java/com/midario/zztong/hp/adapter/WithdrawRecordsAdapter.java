/*
 * Binds one page of withdrawal records to rows of the withdrawrecords layout. The list is kept as
 * passed, so the rows show whatever the caller puts in it. A recycled row is refilled field by
 * field, so nothing from its previous record remains.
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
import com.midario.zztong.hp.model.WithdrawRecord;
import com.midario.zztong.ui.LayoutIds;
import com.midario.zztong.ui.StringResourceIds;
import com.midario.zztong.ui.ViewIds;

import java.util.List;

/**
 * The withdrawals of a page: when, how much was asked for and paid, and how each ended.
 */
public class WithdrawRecordsAdapter extends BaseAdapter {
	private final Context context;
	private final List<WithdrawRecord> records;

	public WithdrawRecordsAdapter(Context context, List<WithdrawRecord> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(LayoutIds.withdrawrecords, parent, false);
		// The apply time is parsed as yyyyMMddHHmmss and shown to the minute. Both amounts are in
		// cents and divided by 100.0, so an applied 50000 becomes 500.0. The paid amount shown
		// next to it comes from getAmount.
		WithdrawRecord record = records.get(position);
		((TextView) row.findViewById(ViewIds.withdrawtimetv)).setText(
				DateFormatter.format(DateFormatter.parse(record.getApplyTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm"));
		((TextView) row.findViewById(ViewIds.applyWithdrawAmount)).setText(HexCodec.formatAmount(record.getApplyAmount() / 100.0));
		((TextView) row.findViewById(ViewIds.actualWithdrawAmount)).setText(HexCodec.formatAmount(record.getAmount() / 100.0));
		// Status 1 shows success and 0 shows failure; any other value falls back to the processing
		// text shared with transfers.
		int status = record.getStatus() == 1 ? StringResourceIds.withdraw_success
				: record.getStatus() == 0 ? StringResourceIds.withdraw_fail : StringResourceIds.trans_processing;
		((TextView) row.findViewById(ViewIds.withdrawstatus)).setText(status);
		return row;
	}
}
