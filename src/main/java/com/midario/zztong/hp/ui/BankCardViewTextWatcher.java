/*
 * Keeps a plain EditText card number field grouped in fours with spaces as the user types, sharing
 * its ignoreChange and formattedText state with the owner. Each user edit sets the flag, strips
 * spaces, rebuilds the grouped string and calls setText; the change event that setText raises only
 * resets the flag, so the watcher does not loop on its own output.
 */
package com.midario.zztong.hp.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class BankCardViewTextWatcher implements TextWatcher {
	final HPBankCardEditView owner;

	BankCardViewTextWatcher(HPBankCardEditView owner) {
		super();
		this.owner = owner;
	}

	public int getCursorPosition(EditText mEditText) {
		return mEditText.getSelectionStart();
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		if (owner.ignoreChange) {
			owner.ignoreChange = false; 
        } else { 
            owner.ignoreChange = true; 
  
            owner.formattedText = ""; 
  
            // Grouping works on the digits with spaces removed: "12345678901" yields "1234 ",
            // "5678 ", then the remaining "901", giving "1234 5678 901".
            String text = charSequence.toString().replace(" ", ""); 
            int i=0; 

            while (i+4 < text.length()) { 
            	owner.formattedText += text.substring(i, i+4) + " "; 
                i+=4; 
            } 
  
            owner.formattedText += text.substring(i, text.length()); 

            // The position is taken before the text is replaced so it still points into what the
            // user typed.
            int position = getCursorPosition(owner); 
  
            owner.setText(owner.formattedText); 
            try { 
                // A cursor at 5, 10, 15 and so on after an insertion has just been passed by a new
                // space, so it is pushed one place right, or to the end if that would overrun;
                // e.g. "12345" with cursor 5 becomes "1234 5" with cursor 6.
                if(position % 5 == 0 && before == 0){ 
                    if(position + 1 <= owner.formattedText.length()){
                    	owner.setSelection(position+1); 
                    } 
                    else 
                        owner.setSelection(owner.formattedText.length()); 
                }else if(before == 1 && position < owner.formattedText.length()){                 	
                    // For a single deleted character, the old index is kept whenever it is still
                    // shorter than the formatted text.
                    owner.setSelection(position);                      
                }else if(before == 0 && position < owner.formattedText.length()){                   
                    owner.setSelection(position);                   
                }else{                 	
                    owner.setSelection(owner.formattedText.length()); 
                } 
            } catch (Exception e) {       	
            } 
        } 
	}
	
}
