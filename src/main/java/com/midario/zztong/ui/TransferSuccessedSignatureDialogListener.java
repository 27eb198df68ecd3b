/*
 * Acts on the reply to a signature upload when a dialog button is pressed: it reads the raw reply
 * from responseData, parses it and judges success by the response code. On failure it starts
 * another upload through TransferSuccessedUiRunnable. On success it makes the signature area
 * unclickable and shows the next button.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;
import android.view.View;

import com.midario.framework.LuaTableUtil;

import java.util.Hashtable;

class TransferSuccessedSignatureDialogListener implements DialogInterface.OnClickListener {
    
    final TransferSuccessed activity;
    
    final Hashtable responseData;
    
    TransferSuccessedSignatureDialogListener(TransferSuccessed activity,
            Hashtable responseData) {
        this.activity = activity;
        this.responseData = responseData;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean failedUpload = true;
        byte[] b = (byte[]) this.responseData.get("respData");
        // A missing respData entry leaves failedUpload true, so it is handled as a failed upload.
        if (b != null) {
            // the upload counts as successful only when the response code is "S364"
            if ("S364".equals(LuaTableUtil.parseLuaTableFormat(b,
                    this.activity.isProcessing).get("responseCode"))) {
                failedUpload = false;
            }
        }
        
        if (failedUpload) {
            // Dialog clicks arrive on the UI thread, and runOnUiThread then runs the retry
            // straight away rather than later.
            this.activity
                    .runOnUiThread(new TransferSuccessedUiRunnable(this));
        } else {
            
            this.activity.findViewById(ViewIds.signature_container)
                    .setClickable(false);
            this.activity.findViewById(ViewIds.nextButton).setVisibility(
                    View.VISIBLE);
            
        }
    }
    
}
