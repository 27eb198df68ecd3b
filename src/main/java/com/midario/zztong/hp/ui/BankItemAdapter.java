/*
 * Feeds the owner's banks list into the bank picker's popup ListView, inflating a row layout per
 * item and reusing recycled rows. Each row shows the bank's logo and name, with a check mark only
 * on the row whose position equals the owner's selectedIndex. The list is read from the owner on
 * every call, so it is never copied here.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.HpLogger;
import com.midario.zztong.ui.LayoutIds;
import com.midario.zztong.ui.ViewIds;

class BankItemAdapter extends BaseAdapter {

	final HPSelectBankView owner;
	private LayoutInflater inflater;


	public BankItemAdapter(HPSelectBankView owner, Context context){
		this.owner = owner;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return owner.banks.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows map directly onto the list's order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HpLogger.logInfo("HPSelectBank", "get postion " + position);
		
		// A recycled row is reused as is; logo, name and check visibility are all rewritten below,
		// so nothing from the previous item carries over.
		if(convertView == null){
			convertView = this.inflater.inflate(LayoutIds.bank_item, null);
		}
		
		((ImageView)convertView.findViewById(ViewIds.ivBankLogo)).
			setImageResource(owner.banks.get(position).logoRes);
		((TextView)convertView.findViewById(ViewIds.tvBankName)).
			setText(owner.banks.get(position).name);
		
		// selectedIndex is -1 until the user picks a bank, so at first no row shows the check
		// mark.
		if(owner.selectedIndex == position){
			((ImageView)convertView.findViewById(ViewIds.ivChecked)).
				setVisibility(View.VISIBLE);
		}else{
			((ImageView)convertView.findViewById(ViewIds.ivChecked)).
				setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
