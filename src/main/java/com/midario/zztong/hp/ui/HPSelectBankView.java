/*
 * A horizontal row that works as a drop-down bank picker: a hidden logo, a name label with a hint,
 * a thin divider and an arrow. Clicking the row opens a PopupWindow list, as wide as the row and
 * placed below it. Its BankItemAdapter renders banks, and its item listener records the pick in
 * selectedIndex, shows the logo and name, and closes the popup. banks, selectedIndex, checkIcon,
 * nameText and popup are package-private because those helper classes read and write them
 * directly; getSelectedBankId reads back the result.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midario.zztong.ui.ColorResources;
import com.midario.zztong.ui.DimenResources;
import com.midario.zztong.ui.DrawableResources;

import java.util.ArrayList;
import java.util.List;

public class HPSelectBankView extends LinearLayout{
	
	TextView nameText;
	/**
	 * -1 means no selection; getSelectedBankId returns null while the index lies outside banks.
	 */
	int selectedIndex = -1;
	PopupWindow popup;
	ImageView checkIcon;
	private ImageView arrowIcon;

	/**
	 * The adapter reads this list by reference on every call, so items added here appear the next
	 * time the popup list asks for its rows.
	 */
	List<BankItem> banks = new ArrayList<BankItem>(2);
	
	public HPSelectBankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public HPSelectBankView(Context context) {
		super(context);
		initViews();
	}

	private void initViews(){
	
		this.setOrientation(HORIZONTAL);
		checkIcon = new ImageView(getContext());
		// Children are not clickable, so taps on them reach this layout's own click listener.
		checkIcon.setClickable(false);
		checkIcon.setVisibility(View.GONE);
		arrowIcon = new ImageView(getContext());
		arrowIcon.setClickable(false);
		arrowIcon.setImageResource(DrawableResources.pull_down);
		nameText = new TextView(getContext());
		nameText.setClickable(false);
		nameText.setTextColor(Color.BLACK);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getResources().getDimensionPixelSize(DimenResources.normal_text_size));
		nameText.setHintTextColor(getResources().getColor(ColorResources.bank_name_hint_color));
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setBackgroundResource(DrawableResources.block_bg);
		this.addView(checkIcon, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1 lets the name label take all the space left after the icons and
		// divider.
		LayoutParams params = new LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		params.leftMargin = (int) getResources().getDimension(
				DimenResources.interval_controls);
		this.addView(nameText, params);
		ImageView divider = new ImageView(getContext());
		divider.setBackgroundColor(getResources().getColor(
				ColorResources.bank_list_view_divider));
		// A 2-pixel wide, full-height colored view separates the label from the arrow.
		this.addView(divider, new LayoutParams(2, LayoutParams.MATCH_PARENT));
		params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.leftMargin = (int) getResources().getDimension(
				DimenResources.interval_controls);
		params.rightMargin = (int) getResources().getDimension(
				DimenResources.interval_controls);
		this.addView(arrowIcon, params);
		
		setOnClickListener(new SelectBankClickListener(this));
		
		popup = new PopupWindow(getContext());
		// Height wraps the list; the width is set on each showing from the anchor's width.
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(DrawableResources.pull_down_box));
		
		ListView list = new ListView(getContext());
		list.setDivider(getResources().getDrawable(ColorResources.bank_list_view_divider));
		list.setDividerHeight(1);
		list.setAdapter(new BankItemAdapter(this, getContext()));
		list.setOnItemClickListener(new SelectBankItemClickListener(this));
		popup.setContentView(list);
		popup.setFocusable(true);
		popup.setTouchable(true);
	}
	
	final void showPopup(View anchor){
		// Clicks while the popup is already open are ignored.
		if(!popup.isShowing()) {
			popup.setWidth(anchor.getWidth());
			popup.showAsDropDown(anchor);
		}
	}
	
	public String getSelectedBankId(){
		// With two banks, selectedIndex 1 returns banks.get(1).id, while -1 or 2 returns null.
		return selectedIndex >=0 && selectedIndex < banks.size() ? banks.get(selectedIndex).id : null; 
		
	}
	public void setBankHints(int resourceId){
		nameText.setHint(resourceId);
	}
	
}
