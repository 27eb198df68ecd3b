/*
 * Starts Bluetooth discovery and hides the clicked button when the adapter is on; when Bluetooth
 * is off it only shows a short toast asking to turn it on.
 */
package com.midario.zztong.ui;

import android.view.View;
import android.widget.Toast;

class BluetoothToggleClickListener implements View.OnClickListener {

	final BTDeviceListActivity activity;
	
	BluetoothToggleClickListener(BTDeviceListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.bluetoothAdapter.isEnabled()) {
			activity.startDiscovery();
            v.setVisibility(View.GONE);
		} else {
			Toast.makeText(
					activity,
					activity.getString(StringResourceIds.please_open_bluetooth),
					Toast.LENGTH_SHORT).show();
		}
	}

}
