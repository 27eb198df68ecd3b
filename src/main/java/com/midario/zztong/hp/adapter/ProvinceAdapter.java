/*
 * Lists provinces for a spinner through NamedItemAdapter, whose entry just past the end is a hint
 * that shows the please-select text.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;

import com.midario.zztong.hp.model.BankProvince;
import com.midario.zztong.ui.StringResourceIds;

/**
 * Provinces to choose from; the hint has the id -1.
 */
public class ProvinceAdapter extends NamedItemAdapter<BankProvince> {

	public ProvinceAdapter(Context context) {
		super(context, hint(context));
	}

	private static BankProvince hint(Context context) {
		BankProvince hint = new BankProvince();
		// An id of -1 marks this entry as the hint rather than a real province.
		hint.setId(-1);
		hint.setName(context.getString(StringResourceIds.please_select_Province));
		return hint;
	}
}
