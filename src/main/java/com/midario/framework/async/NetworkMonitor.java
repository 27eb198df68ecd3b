/*
 * Keeps a single receiver for connectivity broadcasts and a list of screens that add and remove
 * themselves. When a broadcast reports no connectivity, each listed screen shows a cancelable
 * no_web dialog.
 */
package com.midario.framework.async;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.midario.framework.BaseActivity;
import com.midario.zztong.ui.StringResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity; when the network goes away, each registered screen shows the no_web notice.
 */
public class NetworkMonitor extends BroadcastReceiver {
	private static NetworkMonitor instance;

	private final List<BaseActivity> listeners = new ArrayList<BaseActivity>();

	public static synchronized NetworkMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkMonitor();
			// The first call registers on the application context, so the registration outlives
			// the screen that asked.
			context.getApplicationContext().registerReceiver(instance,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		return instance;
	}

	public synchronized void addListener(BaseActivity activity) {
		// Duplicates are allowed. A screen added twice gets two dialogs, and each remove drops
		// only one entry.
		listeners.add(activity);
	}

	public synchronized void removeListener(BaseActivity activity) {
		listeners.remove(activity);
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		// The extra defaults to false, so broadcasts without it show nothing.
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			for (BaseActivity activity : listeners) {
				activity.showCancelableDialog(activity, null, activity.getString(StringResourceIds.no_web));
			}
		}
	}
}
