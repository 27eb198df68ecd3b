package com.midario.zztong.hp.device;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.midario.framework.AppSettings;

/**
 * The card reader in use: whether one is connected, its id (csn), and what the server said of it
 * (status "0" bound to this account, "1" free to bind, anything else refused with a message).
 */
public class BluetoothSupport {
	private static boolean plugged;
	private static String csn;
	private static String statusCode = "";
	private static String statusMessage = "";

	/** A reader session is open. */
	public static boolean isDeviceAvailable() {
		return plugged;
	}

	public static void setPlugged(boolean isPlugged) {
		plugged = isPlugged;
	}

	/** The reader's id has been read. */
	public static boolean isDeviceOpened() {
		return !TextUtils.isEmpty(csn);
	}

	/** Something with a microphone is in the audio jack (set by SwiperDetectService). */
	public static boolean isDevicePlugged() {
		return Boolean.TRUE.equals(AppSettings.getInstance().getValue("voice_plugin"));
	}

	public static String getCsn() {
		return csn;
	}

	/** Another reader's id forgets what the server said of the last one. */
	public static void setCsn(String id) {
		if (!TextUtils.equals(csn, id)) {
			setStatus("", "");
		}
		csn = id;
	}

	/** The server has not yet been asked about this reader. */
	public static boolean isRegistered() {
		return TextUtils.isEmpty(statusCode);
	}

	public static boolean isDeviceReady() {
		return "0".equals(statusCode);
	}

	public static boolean isDeviceDetected() {
		return "1".equals(statusCode);
	}

	public static String getStatusMessage() {
		return statusMessage;
	}

	public static void setStatus(String code, String message) {
		statusCode = code;
		statusMessage = message;
	}

	/** Whether the phone has Bluetooth, which the Bluetooth readers need. */
	public static boolean isSupported() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public static boolean isEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** The server bound the reader to this account. */
	public static void markBound() {
		statusCode = "0";
	}
}
