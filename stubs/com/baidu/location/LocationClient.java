package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK, with only the members the app calls: while started, it
 * locates once a second and answers each request, on the main thread, with a fix from
 * standin.SimulatedPlace.
 */
public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private final Runnable locating = new Runnable() {
		@Override
		public void run() {
			if (requestLocation() == 0) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public synchronized void start() {
		started = true;
		handler.removeCallbacks(locating);
		handler.postDelayed(locating, 1000);
	}

	public synchronized void stop() {
		started = false;
		handler.removeCallbacks(locating);
	}

	public synchronized boolean isStarted() {
		return started;
	}

	/** 0 when a fix will come, 1 when the client is not started. */
	public synchronized int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = new BDLocation();
		final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
