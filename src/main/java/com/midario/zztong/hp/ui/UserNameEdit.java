/*
 * A name field whose filter accepts an inserted chunk only if every character is a Latin letter or
 * falls in 0x4E00 to 0x9FBF, the CJK ideograph range; otherwise the whole chunk is dropped.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

public class UserNameEdit extends EditText implements InputFilter{

	public UserNameEdit(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFilters(new InputFilter[]{this});
	}

	@Override
	public CharSequence filter(CharSequence src, 
			int index0, int index1,
			Spanned dstSpan, int index2, int index3) {
		
		boolean ret = true;
		
		for (int i = 0; i < src.length(); i++) {
			char c=src.charAt(i);
			if((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>=0x4e00&&c<=0x9fbf)){
				;
			}else{
				ret = false;
				break;
			}
		}
			
		// Deletions always pass, since an empty src skips the loop and keeps ret true.
		return ret ? src : "";
	}
}
