/*
 * Watches headset plug and Bluetooth connection broadcasts while the service exists. It turns
 * unconnected outcomes into an ordered "swiper_connect_state" broadcast confined to this package.
 * onCreate registers a ConnectStateReceiver that calls handleConnectIntent. onDestroy unregisters
 * it and leaves the foreground state entered by onStartCommand. Each broadcast ends at a
 * ResendReceiver. While no receiver marks swiper_result true, it runs the same handling again
 * after 200 ms, so the broadcast repeats.
 */
package com.midario.framework.swiper;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.zztong.ui.DrawableResources;
import com.midario.zztong.ui.StringResourceIds;
import com.midario.zztong.ui.Welcome;

public class SwiperDetectService extends Service {
	private final static String TAG = "SwiperDetectService";
	BroadcastReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ConnectStateReceiver(this);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HpLogger.logError(TAG, "onDestroy");
		decreasePriority();
		unregisterReceiver(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		promotePriority();
		// The service is not recreated after the system kills it.
		return START_NOT_STICKY;
	}

	private void promotePriority() {
		HpLogger.logInfo(TAG, "promotePriority");
		Notification notification = new Notification();
		// Before API 18, the empty Notification created above is used as is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent app = new Intent(this, Welcome.class);
			app.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			app.setAction("android.intent.action.MAIN");
			app.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent inetent = PendingIntent
					.getActivity(this, 0, app, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			notification = new Notification.Builder(this).setSmallIcon(DrawableResources.ic_launcher)
					.setContentTitle(this.getString(StringResourceIds.app_name)).setContentText("")
					.setContentIntent(inetent).build();
		}
		startForeground(1314, notification);
	}

	private void decreasePriority() {
		HpLogger.logInfo(TAG, "decreasePriority");
		stopForeground(true);
	}

	public void handleConnectIntent(Intent incoming) {
		boolean swiperConnected = false;
		SwiperConnectionType swiperType = null;
		Intent intent = new Intent("swiper_connect_state");
		String action = incoming.getAction();
		if (android.content.Intent.ACTION_HEADSET_PLUG.equals(incoming.getAction())) {
			// A plug counts as connected only when both state and microphone are 1. Headphones
			// without a microphone are treated like an unplug.
			boolean state = incoming.getIntExtra("state", 0) == 1;
			boolean mic = incoming.getIntExtra("microphone", 0) == 1;
			swiperType = SwiperConnectionType.VOICE;
			if (state && mic) {
				swiperConnected = true;
				AppSettings.getInstance().putValue("voice_plugin", true);
			} else {
				AppSettings.getInstance().putValue("voice_plugin", false);
			}
		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(incoming.getAction())) {
			swiperConnected = true;
			swiperType = SwiperConnectionType.BLUETOOTH;
			HpLogger.logInfo(TAG, "bluetooth acl connected");
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(incoming.getAction())) {
			int state = incoming.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					BluetoothAdapter.ERROR);
			swiperType = SwiperConnectionType.BLUETOOTH;
			HpLogger.logInfo(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED");
			// STATE_OFF is only logged. Every adapter state change leaves swiperConnected false
			// and is broadcast as BLUETOOTH.
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				HpLogger.logInfo(TAG, "BluetoothAdapter.STATE_OFF");
				break;
			}
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(incoming.getAction())) {
			swiperConnected = false;
			swiperType = SwiperConnectionType.BLUETOOTH;
			HpLogger.logInfo(TAG, "bluetooth acl disconnected");
		}

		// Only unconnected outcomes are broadcast. An ACL connection or a headset with a
		// microphone sends nothing.
		if (!swiperConnected) {
			// Limits delivery to receivers in this app's own package.
			intent.setPackage(getPackageName());
			intent.putExtra("swiper_connect_state", swiperConnected);
			intent.putExtra("swiper_type", swiperType.ordinal());
			HpLogger.logInfo(TAG, intent.toString());
			// Ordered delivery lets receivers write result extras. The ResendReceiver runs last
			// and reads them.
			sendOrderedBroadcast(intent, null, new ResendReceiver(this, incoming),
					null, 0, null, null);
		}
	}
}
