package com.midario.zztong.ui;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSystemClock;

import com.midario.framework.swiper.SwiperDetectService;

import standin.SimulatedCard;
import standin.SimulatedPlace;

/** The host's part of a run: location on and a position, the detection service, the jack. */
final class Host {

	static {
		// Android's URLConnection.getContent() gives the stream; the JVM's would decode images with AWT.
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier run in this JVM
		}
	}

	/**
	 * A new run of the app for paying: the stand-in server, a located phone, and no PIN entered yet
	 * (the run's clock starts again, so the card screen's repeat guard must too).
	 */
	static void newPayingRun() throws Exception {
		Backend.start(RuntimeEnvironment.getApplication());
		locate();
		VPOS.pendingAmount = 0;
	}

	/** A phone on for a while, location on and a position, which the app's location client reports. */
	static void locate() throws InterruptedException {
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		SimulatedPlace.set(39.9, 116.4, "北京市", "北京市", "东城区", "长安街", "1号");
	}

	/** Starts the detection service, as LoginActivity asks, and plugs a reader into the jack in place of any other. */
	static void plugReader(String readerId) throws InterruptedException {
		unplugReader();
		SimulatedCard.setReaderId(readerId);
		jack(1);
	}

	/** Takes away any reader: out of the jack, and any Bluetooth link dropped. */
	static void unplugReader() throws InterruptedException {
		Robolectric.buildService(SwiperDetectService.class).create().startCommand(0, 1);
		jack(0);
		Backend.pause(300);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("00:00:00:00:00:00")));
		Backend.pause(1000);
	}

	static void jack(int state) {
		Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG);
		plug.putExtra("state", state);
		plug.putExtra("microphone", 1);
		// Sticky, as Android sends it: a receiver registered later still learns what is in the jack.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(plug);
	}
}
