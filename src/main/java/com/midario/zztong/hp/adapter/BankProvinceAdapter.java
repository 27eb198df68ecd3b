package com.midario.zztong.hp.adapter;

import android.content.Context;

import com.midario.zztong.hp.model.BankArea;

/**
 * The areas of a bank's province that match a search.
 */
public class BankProvinceAdapter extends NamedItemAdapter<BankArea> {

	public BankProvinceAdapter(Context context) {
		super(context, null);
	}
}
