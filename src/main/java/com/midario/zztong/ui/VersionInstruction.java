/*
 * Shows the description of the app version reported by the server. Each time the screen resumes,
 * checkVersion sends "zztVerifyVersion.do" with the current version, the platform and the channel.
 * handleResponseWithListener parses the reply and, when the response code is 0, writes its
 * description into the view bound in onCreate. handleRequestResult always returns false.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.LuaTableUtil;

import java.util.Hashtable;

/**
 * APP版本更新介绍页面
 * 
 *
 */
public class VersionInstruction extends ZZTong {

	
	@Override
	public boolean handleResponseWithListener(String action, Hashtable<String, Object> response, 
			boolean succeeded, DialogInterface.OnClickListener reloadPositiveClickListener) {

		boolean result = true;

		// A true result from the superclass is treated as a failure: the result is set to canceled
		// and the progress dialog is closed.
		if (super.handleResponseWithListener(action, response, succeeded, reloadPositiveClickListener)) {
			setResult(Activity.RESULT_CANCELED); 
			dismissProgressDialog();
			result = true;
		} else {
			byte[] respData = (byte[]) response.get("respData");
			DataTable respDataLuaTable = LuaTableUtil.parseLuaTableFormat(
					respData, isProcessing); 

			Object responseCodeHolder = respDataLuaTable.get("responseCode"); 
			// Stays -1 when the reply has no code. A String code goes through Integer.parseInt,
			// which throws on non-numeric text. Any other value is cast to Double and truncated,
			// so 0.0 becomes 0.
			int rspCode = -1;
			if (null != responseCodeHolder) {
				if (responseCodeHolder instanceof String) {
					String rspCodeStr = (String) responseCodeHolder;
					rspCode = Integer.parseInt(rspCodeStr);
				} else {
					Double rspCodeDouble = (Double) responseCodeHolder;
					rspCode = rspCodeDouble.intValue();
				}
			}

			if (0 == rspCode) {   
				String version = (String) respDataLuaTable.get("version"); 
				String versionDesc = (String) respDataLuaTable.get("description"); 
				// A missing description is null, which the TextView shows as empty text.
				supportVersionView.setText(versionDesc); 
			} 
			// Returns false after any parsed reply, whatever its code.
			result = false;
               
		}

		return result;
	}

	/** This screen reads the version reply itself, so ZZTong's version handling does not consume it. */
	@Override
	public boolean handleRequestResult(String command, Hashtable<String, Object> respTable) {
		return false;
	}

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	
	/**
	 * Returns whether sendRequest sent the request. onResume ignores this result.
	 */
	public boolean checkVersion() {
		Hashtable<String, String> args = new Hashtable<String, String>();
		args.put("version", AppSettings.version);
		args.put("platform", "ANDROID");
		args.put("channel", AppSettings.channel);
		return sendRequest(this, "zztVerifyVersion.do", args);
	}

	private TextView titleView;
	private TextView supportVersionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.hp_version_instruction);
		super.onCreate(savedInstanceState);

		titleView = (TextView) findViewById(ViewIds.title); 
		titleView.setText(getResources().getString(StringResourceIds.about_instruction));		
		supportVersionView = (TextView) findViewById(ViewIds.version_description); 

	}

	@Override
	protected void onResume() {
		super.onResume();
		checkVersion();
	}

}
