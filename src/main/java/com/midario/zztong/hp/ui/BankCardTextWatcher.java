/*
 * Reformats a card number field into groups of four characters separated by spaces on every edit,
 * then puts the cursor back near where the user was typing. The owner's ignoreChange flag stops
 * the watcher from reformatting its own output: a user edit sets the flag before calling setText,
 * and the nested change fired by that setText only clears it again.
 */
package com.midario.zztong.hp.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class BankCardTextWatcher implements TextWatcher {
	final HPBankCardEdit owner;

	BankCardTextWatcher(HPBankCardEdit owner) {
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
  
            // Existing spaces are stripped so grouping always restarts from the raw digits, e.g.
            // "1234 56789" becomes "123456789" and then "1234 5678 9"; with exactly eight digits
            // the strict less-than leaves no trailing space ("1234 5678").
            String text = charSequence.toString().replace(" ", ""); 
            int i=0; 

            while (i+4 < text.length()) { 
            	owner.formattedText += text.substring(i, i+4) + " "; 
                i+=4; 
            } 
  
            owner.formattedText += text.substring(i, text.length()); 

            // The cursor is read before setText so it reflects the user's edit rather than the
            // replaced text.
            int position = getCursorPosition(owner); 
  
            owner.setText(owner.formattedText); 
            try { 
                // After an insertion, a cursor on a multiple of five sits where a space was just
                // added, so it moves one place forward, clamped to the length: typing "5" after
                // "1234" gives cursor 5, text "1234 5", new cursor 6.
                if(position % 5 == 0 && before == 0){ 
                    if(position + 1 <= owner.formattedText.length()){
                    	owner.setSelection(position+1); 
                    } 
                    else 
                        owner.setSelection(owner.formattedText.length()); 
                }else if(before == 1 && position < owner.formattedText.length()){                 	
                    // After a one-character deletion, the cursor keeps its old index when that
                    // index still lies inside the new text; otherwise it falls through to the end.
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
