/*
 * A non-focusable text field for choosing a sub-bank from a searchable dialog that lists BankInfo
 * items through a BankAdapter. setup runs from every constructor to make the field non-focusable,
 * attach a SubBankClickListener and create the adapter. showDialog builds a fresh dialog each time
 * and gives SubBankItemClickListener this view for row taps. Watchers passed to
 * addTextChangedListener are held and attached to the dialog's search box rather than to this
 * view.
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
import com.midario.zztong.hp.adapter.BankAdapter;
import com.midario.zztong.hp.model.BankInfo;

import java.util.List;

public class HPSubBankEditView extends EditText{

	/**
	 * Package-private; set by showDialog and set back to null after each dismiss.
	 */
	AlertDialog dialog;
	
	private View contentView;
	private EditText searchEdit ;
	private ListView listView;
	private TextWatcher textWatcher;
	AreaSelectListener listener;
	public HPSubBankEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	
	public HPSubBankEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public HPSubBankEditView(Context context) {
		super(context);
		setup();
	}

	public void setLisenter(AreaSelectListener listener) {
		this.listener = listener;
	}
	
	final void showDialog(){
		AlertDialog.Builder build = new AlertDialog.Builder(getContext());
		build.setTitle(StringResourceIds.public_opening_bank_hint);
		build.setView(createDialogView());
		dialog = build.create();
		dialog.show();
	}
	
	final void dismissDialog(){
		try {
			if(dialog!=null){
				dialog.dismiss();
				// Cleared so repeated dismiss calls do nothing.
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog=null;			
		}
	
	}
	
	private View createDialogView(){
		contentView = inflate(getContext(), LayoutIds.pop_subbank_dialog, null);
		searchEdit = (EditText) contentView.findViewById(ViewIds.et_subbank);
		searchEdit.addTextChangedListener(textWatcher);
		listView = (ListView) contentView.findViewById(ViewIds.sub_bank_list);
		// The list height is fixed at half of ZZTong.screenHeight.
		listView.getLayoutParams().height = ZZTong.screenHeight / 2;
		listView.setDivider(getResources().getDrawable(ColorResources.bank_list_view_divider));
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SubBankItemClickListener(this));
		adapter.refresh();
		return contentView ;
	}
	
	public void init(){
		// Only closes an open dialog; it does nothing when none is showing.
		dismissDialog();
	}
	
	public synchronized void setBanks(List<BankInfo> items){	
		// Synchronized on this view, so concurrent setBanks calls replace the adapter data one at
		// a time.
		adapter.setData(items);
	}
	
	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// Only the most recent watcher is kept, and it goes to the search box of the next dialog
		// built.
		this.textWatcher = watcher;
	}

	/**
	 * Created in setup during construction, so it exists before setBanks or showDialog use it.
	 */
	BankAdapter adapter=null;
	public void setup(){	
		setFocusable(false);
		setOnClickListener(new SubBankClickListener(this));
		adapter = new BankAdapter(getContext());
	}
}
