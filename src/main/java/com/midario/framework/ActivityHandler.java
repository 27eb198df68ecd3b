/*
 * Handler that, for any message it receives, calls its activity's handleResponse with the request
 * fields last stored by setRequest.
 */
package com.midario.framework;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
	
	/**
	 * Held weakly, so queued messages do not keep the activity reachable; getActivity returns null
	 * once it has been collected, and the message is then ignored.
	 */
	private final WeakReference<BaseActivity> activityRef;
	
	public ActivityHandler(BaseActivity activity) {
		activityRef = new WeakReference<BaseActivity>(activity);
	}
	
	public BaseActivity getActivity() {
		return activityRef.get();
	}
	
	@Override
	public void handleMessage(Message msg) {
		BaseActivity activity = getActivity();
		if(activity != null) {
			activity.handleResponse(activity.requestName, activity.requestParams, activity.requestFlag);
		}
	}
}
