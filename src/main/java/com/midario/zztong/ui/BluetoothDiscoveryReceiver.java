/*
 * Fills the device lists of BTDeviceListActivity from discovery broadcasts. Each found device
 * whose name contains nameFilter is recorded once in deviceList under a "name|address" key, then
 * added as "name\naddress" to the new or paired adapter by its bond state. When discovery
 * finishes, the progress indicator is hidden, the title is reset, and an empty new-device list
 * gets one no-device entry.
 */
package com.midario.zztong.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.midario.framework.HpLogger;

class BluetoothDiscoveryReceiver extends BroadcastReceiver {

    final BTDeviceListActivity activity;
    
    BluetoothDiscoveryReceiver(BTDeviceListActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            String deviceName = device.getName();
            if(TextUtils.isEmpty(deviceName)) {
            	// A null or empty name becomes the unknown-device string, so the device can still
            	// be matched against the filter.
            	deviceName = activity.getString(StringResourceIds.unknown_device);
            }

            if(deviceName.contains(activity.nameFilter)) {
            	String deviceMapKey = deviceName + "|" + device.getAddress();
            	// The key check keeps a device reported more than once in a scan from being listed
            	// twice.
            	if(activity.deviceList.indexOf(deviceMapKey) == -1) {
                	activity.deviceList.add(deviceMapKey);
                	HpLogger.logError("Bluetooth",
    						"arrayList:" + activity.deviceList);
            		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                		activity.newDevicesAdapter.add(deviceName + "\n"
    							+ device.getAddress());
            		} else {
            			activity.pairedDevicesAdapter.add(deviceName + "\n"
    							+ device.getAddress());
            		}
            	}
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                .equals(action)) {
            activity.setProgressBarIndeterminateVisibility(false);
            activity.setTitle(StringResourceIds.select_bluetooth_device_title);
            // Only the new-device adapter is checked, so the entry appears even when paired
            // devices were found.
            if (activity.newDevicesAdapter.getCount() == 0) {
                String noDevices = activity.getString(StringResourceIds.no_bluetooth_device);
                activity.newDevicesAdapter.add(noDevices);
            }
        }
    }
}
