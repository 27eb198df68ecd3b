package com.midario.zztong.hp.adapter;

import android.content.Context;

import com.midario.zztong.hp.model.BankInfo;
import com.midario.zztong.ui.StringResourceIds;

/**
 * Banks or sub-banks to choose from; the hint has the code "-1".
 */
public class BankAdapter extends NamedItemAdapter<BankInfo> {

	public BankAdapter(Context context) {
		super(context, hint(context));
	}

	private static BankInfo hint(Context context) {
		BankInfo hint = new BankInfo();
		hint.setCode("-1");
		hint.setName(context.getString(StringResourceIds.please_select_Bank));
		return hint;
	}
}
