package com.midario.zztong.ui;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.midario.framework.AppSettings;
import com.midario.framework.swiper.SwiperFactory;

/**
 * The application: sets up the settings, catches crashes, and owns the location client whose fixes
 * LocationReceiver stores.
 */
public class ZZTApplication extends Application {
	private static ZZTApplication instance;

	private LocationClient locationClient;

	public static ZZTApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppSettings.getInstance().init(this);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new LocationReceiver(this));
		requestLocation();
	}

	/** Asks for a position fix; LocationReceiver stores it. */
	public void requestLocation() {
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
		locationClient.requestLocation();
	}

	/** Lets go of the card reader and stops locating; a second call finds nothing to release. */
	public void releaseSdk() {
		SwiperFactory.getManager().initMode(null);
		locationClient.stop();
	}
}
