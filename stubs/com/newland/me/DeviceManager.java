package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * connects to the simulated reader and reports the end of the connection to the close listener.
 */
public class DeviceManager {
	public enum DeviceConnState {
		CONNECTED, DISCONNECTED
	}

	private DeviceConnParams params;
	private DeviceEventListener<ConnectionCloseEvent> closeListener;
	private Device device;

	public void init(Context context, String driver, DeviceConnParams connParams,
			DeviceEventListener<ConnectionCloseEvent> listener) {
		params = connParams;
		closeListener = listener;
	}

	/** Connects once; later calls keep the connection. */
	public synchronized void connect() {
		if (params == null) {
			throw new IllegalStateException("not initialised");
		}
		if (device == null) {
			device = new Device();
		}
	}

	public synchronized Device getDevice() {
		return device;
	}

	public synchronized DeviceConnState getDeviceConnState() {
		return device == null ? DeviceConnState.DISCONNECTED : DeviceConnState.CONNECTED;
	}

	public synchronized void destroy() {
		if (device != null) {
			device = null;
			closeListener.onEvent(new ConnectionCloseEvent(true), null);
		}
		params = null;
	}
}
