/*
 * Shows alert dialogs with a title, a message and an OK button, plus optional cancel and neutral
 * buttons. Each shorter overload fills in defaults and delegates down to the eight-argument
 * version, where every dialog is built. One static dialog reference is shared by all callers, so a
 * request that arrives while the previous dialog is still showing is logged and dropped instead of
 * stacking a second dialog.
 */
package com.midario.zztong.hp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.midario.framework.HpLogger;

public class DialogHelper {

	/**
	 * Last dialog shown by this helper, kept so the next request can check whether it is still
	 * visible.
	 */
	private static AlertDialog dialog = null;
	private static ProgressDialog progressDialog = null;
	
	public static void showDialog(Context context, int titleId, int messageId){
		// Both resource ids are resolved to strings with the given context; the dialog is
		// cancelable and OK has no listener.
		showDialog(context, context.getString(titleId), context.getString(messageId), true, null);
	}
	
	public static void showDialog(Context context, String title, String message){
		showDialog(context, title, message, true, null);
	}
	
	public static void showDialog(Context context, String title, String message, boolean isCancelable){
		showDialog(context, title, message, isCancelable, null);
	}
	
	public static void showDialog(Context context, String title, String message, boolean isCancelable, DialogInterface.OnClickListener listener){
		showDialog(context, title, message, isCancelable, listener, null);
	}
	
	public static void showDialog(Context context, String title, String message, boolean isCancelable, 
			DialogInterface.OnClickListener listener,DialogInterface.OnClickListener negativeListener){
		
		showDialog(context, title, message, isCancelable, listener, negativeListener, null, null);
	}
	
	public static void showDialog(Context context, String title, String message, boolean isCancelable, 
			DialogInterface.OnClickListener listener,DialogInterface.OnClickListener negativeListener, String neutralText, DialogInterface.OnClickListener neutralListener){
		
		// Any exception while building or showing the dialog is printed and swallowed, so callers
		// never see a failure.
		try {
			if(dialog!=null && dialog.isShowing()){
				HpLogger.logError("", "ignore show request");
			}else{
				AlertDialog.Builder build = new AlertDialog.Builder(context);
				build.setTitle(title);
				build.setMessage(message);
				build.setPositiveButton(android.R.string.ok, listener);
				build.setNeutralButton(neutralText, neutralListener);
				// The cancel button appears only when a negative listener is passed, so the
				// shorter overloads produce no cancel button.
				if(negativeListener != null)
					build.setNegativeButton(android.R.string.cancel, negativeListener);
				build.setCancelable(isCancelable);
				dialog = build.create();
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
