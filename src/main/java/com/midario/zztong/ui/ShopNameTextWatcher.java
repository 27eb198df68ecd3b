package com.midario.zztong.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.midario.framework.async.HexCodec;

/**
 * Marks the shop name field while what is typed is not a valid shop name.
 */
class ShopNameTextWatcher implements TextWatcher {
	final ComposeBaseInfo info;

	ShopNameTextWatcher(ComposeBaseInfo base) {
		info = base;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		info.shopNameEdit.setError(s.length() == 0 || HexCodec.isValidShopName(s.toString()) ? null
				: info.getString(StringResourceIds.input_right_shop_name_tip));
	}
}
