/*
 * Runs the delayed searches queued by the bank and province text watchers: message 1001 queries
 * sub-banks and 1002 queries bank areas, both for the selected bank's code and the trimmed text.
 */
package com.midario.zztong.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.midario.framework.HpLogger;

import java.lang.ref.WeakReference;

class ComposeMessageHandler extends Handler {
	
	/**
	 * A weak reference lets the screen be collected while messages are still queued; once it is
	 * cleared, a message does nothing.
	 */
	private WeakReference<ComposeBaseInfo> infoRef;
	
	ComposeMessageHandler(ComposeBaseInfo base) {
		this.infoRef = new WeakReference<ComposeBaseInfo>(base);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:{
			String text = (String)msg.obj;
			if (text != null) {
				text = text.trim();
			}
			ComposeBaseInfo info = infoRef.get();
			if (info != null && !TextUtils.isEmpty(text)) {
				info.querySubBankList(info.selectedBank.getCode(), text);
			}
			break;
		}
		case 1002: {
			String text = (String)msg.obj;
			if (text != null) {
				text = text.trim();
			}
			
			ComposeBaseInfo info = infoRef.get();
			if (info != null && !TextUtils.isEmpty(text)) {
				// The province id is passed as a string only when a province is chosen; otherwise
				// the area query gets null.
				if(info.selectedProvince != null){
					HpLogger.logInfo("******", "******"+info.selectedBank.getCode());
					info.queryBankAreaList(info.selectedBank.getCode(), text, String.valueOf(info.selectedProvince.getId()));
				}else{
					info.queryBankAreaList(info.selectedBank.getCode(), text,null);
				}
				
			}
			break;
		}
		}
	}
}
