/*
 * An amount field that installs itself as its only input filter. The filter rejects any edit that
 * would leave non-digits, a second decimal point, more than two decimal places or a value above
 * maxMoney. It also attaches a MoneyFocusChangeListener to itself.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.midario.framework.ui.HPEditText;

public class MoneyEdit extends HPEditText implements InputFilter{
	
	private int maxMoney = 1000000;

	public MoneyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[]{this});
		setOnFocusChangeListener(new MoneyFocusChangeListener(this));
	}

	@Override
	public CharSequence filter(CharSequence src, 
			int index0, int index1,
			Spanned destText, int index2, int index3) {
		// When the replaced range contains the decimal point, the digits around it merge; with
		// maxMoney 1000000, deleting the point in "100000.99" gives 10000099, which is too large,
		// so "." is returned and the point stays.
		if(index3 > index2 && destText.toString().substring(index2, index3).indexOf(".")!=-1){
			String temp = destText.toString().replace(".", "");
			if(!TextUtils.isEmpty(temp) && Double.parseDouble(temp) > maxMoney){
				return ".";
			}
		}
			
		//Has been input a "." When enter the "."
		if(destText.toString().indexOf(".") != -1 && src.toString().indexOf(".") != -1)
			return "";
		
		//Non-numeric characters
		if(!TextUtils.isDigitsOnly(src.toString().replace(".", "")))
			return "";
		
		// The text is rebuilt as it would read after the edit; e.g. "12.3" plus "4" gives "12.34",
		// which passes, while a further "5" gives "12.345", rejected below for three decimals.
		StringBuffer sb = new StringBuffer(); 
        sb.append(destText); 
        sb.replace(index2, index3, src.toString()); 
        String newMoneyStr = sb.toString(); 
        
        // A lone point is let through here because Double.parseDouble would throw on ".".
        if(newMoneyStr.equals("."))
        	return src;
        
        // For a full deletion src is already empty, so returning "" still lets the deletion
        // happen.
        if(newMoneyStr.equals("") || Double.parseDouble(newMoneyStr) > maxMoney)
        	return "";
        
        if(newMoneyStr.indexOf(".") != -1 && newMoneyStr.substring(newMoneyStr.indexOf(".") + 1).length() > 2)
        	return "";
        
		return src;
	}

	/**
	 * Affects later edits only; text already in the field is not checked again.
	 */
	public void setMaxMoney(int maxMoney) {
		this.maxMoney = maxMoney;
	}

}
