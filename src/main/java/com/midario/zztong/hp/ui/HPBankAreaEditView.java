/*
 * A non-focusable text field that works as a button for choosing a bank area. A click builds and
 * shows a dialog with a search box and a list backed by a BankProvinceAdapter; tapping a row
 * closes the dialog and reports that item to the registered BankAreaListener. init runs from every
 * constructor to create the adapter and the click handler, and setBanks replaces the adapter's
 * data. Text watchers added to this view are not attached to it but kept and handed to the
 * dialog's search box whenever the dialog is built.
 */
package com.midario.zztong.hp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.midario.zztong.ui.ColorResources;
import com.midario.zztong.ui.LayoutIds;
import com.midario.zztong.ui.StringResourceIds;
import com.midario.zztong.ui.ViewIds;
import com.midario.zztong.ui.ZZTong;
import com.midario.zztong.hp.adapter.BankProvinceAdapter;
import com.midario.zztong.hp.model.BankArea;

import java.util.List;

public class HPBankAreaEditView extends EditText{

	private AlertDialog dialog;
	private View contentView;
	private EditText searchEdit ;
	private ListView listView;
	/**
	 * Holds the watcher from addTextChangedListener; only the latest one is kept, and it is
	 * attached to each newly built search box.
	 */
	private TextWatcher textWatcher;
	/**
	 * Package-private so BankAreaItemClickListener can call it; while it is null, selections close
	 * the dialog but are not reported.
	 */
	BankAreaListener listener;
	
	public void setLisenter(BankAreaListener listener) {
		this.listener = listener;
	}
	
	//adapter
	BankProvinceAdapter adapter = null;
	public HPBankAreaEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public HPBankAreaEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public HPBankAreaEditView(Context context) {
		super(context);
		init();
	}
	final void showDialog(){
		AlertDialog.Builder build = new AlertDialog.Builder(getContext());
		build.setTitle(StringResourceIds.public_opening_bankProvince_hint);
		build.setView(createDialogView());
		// Each call builds a fresh dialog and view and replaces the reference, so dismissDialog
		// only reaches the most recent dialog.
		dialog = build.create();
		dialog.show();
	}
	
	final void dismissDialog() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				// Cleared so a second dismiss call does nothing.
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog = null;
		}
	}
	
	private View createDialogView(){
		contentView = inflate(getContext(), LayoutIds.pop_subbank_dialog, null);
		searchEdit = (EditText) contentView.findViewById(ViewIds.et_subbank);
		searchEdit.addTextChangedListener(textWatcher);
		listView = (ListView) contentView.findViewById(ViewIds.sub_bank_list);
		// The list is fixed at half of ZZTong.screenHeight so the dialog keeps a steady size
		// whatever the item count.
		listView.getLayoutParams().height = ZZTong.screenHeight / 2;
		listView.setDivider(getResources().getDrawable(ColorResources.bank_list_view_divider));
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new BankAreaItemClickListener(this));
		adapter.refresh();
		return contentView ;
	}
	
	public void init(){
		// Not focusable, so a tap goes to the click listener that opens the dialog instead of
		// starting text entry.
		setFocusable(false);
		setOnClickListener(new BankAreaClickListener(this));
		adapter = new BankProvinceAdapter(getContext());
	}
	
	public synchronized void setBanks(List<BankArea> items){	
		adapter.setData(items);
	}
	
	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// Overridden so callers' watchers end up on the dialog's search field; this view itself
		// gets no watcher through this method.
		this.textWatcher = watcher;
	}
	

}
