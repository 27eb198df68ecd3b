package com.midario.zztong.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class BluetoothDeviceItemClickListener implements AdapterView.OnItemClickListener {

	
	final BTDeviceListActivity activity;
	
	BluetoothDeviceItemClickListener(BTDeviceListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		activity.bluetoothAdapter.cancelDiscovery(); // no matter start discovery or not
        // Get the device MAC address, which is the last 17 chars in the
        // View
        String info = ((TextView) v).getText().toString();
        String noDevices = activity.getString(StringResourceIds.no_bluetooth_device);
        // The "no device" placeholder row finishes with RESULT_CANCELED instead of returning an
        // address.
        if (info.equals(noDevices)) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else {
            // Rows read "name\naddress"; a MAC address is 17 chars, so "Pad\n00:11:22:33:44:55"
            // yields "00:11:22:33:44:55".
            String address = info.substring(info.length() - 17);
            Intent intent = new Intent();
            intent.putExtra(BTDeviceListActivity.EXTRA_ADDRESS, address);
            // The name extra carries the whole row text, address line included.
            intent.putExtra(BTDeviceListActivity.EXTRA_NAME, info);

            // Set result and finish this Activity
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();	
        }
	}

}
