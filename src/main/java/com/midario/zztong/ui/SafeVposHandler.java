/*
 * Handler that holds its activity only through a WeakReference, so queued messages do not keep a
 * closed screen reachable and messages arriving after it is collected are dropped. A message whose
 * obj is a MessageBody makes the activity select the tab numbered msg.what; other messages are
 * ignored.
 */
package com.midario.zztong.ui;

import android.os.Handler;
import android.os.Message;

import com.midario.zztong.net.message.MessageBody;

import java.lang.ref.WeakReference;

public class SafeVposHandler extends Handler {
	private final WeakReference<ActivityBase> mActivity;

	public SafeVposHandler(final ActivityBase activity) {
		this.mActivity = new WeakReference<ActivityBase>(activity);
	}

	public ActivityBase getBase() {
		return mActivity.get();
	}

	@Override
	public void handleMessage(final Message msg) {
		final ActivityBase activity = getBase();
		if (activity == null) {
			return;
		}
		if ((msg.obj != null) && (msg.obj instanceof MessageBody)) {
			final int type = msg.what;
			activity.selectTab(type);
		}
	}
}
