package com.midario.zztong.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a Bluetooth device from the paired and the newly discovered device lists.
 */
public class BTDeviceListActivity extends Activity {
    // Intent extra keys

    public static String EXTRA_ADDRESS = "address";

    public static String EXTRA_NAME = "name";

 	public static String EXTRA_NAME_FILTER = "name_filter";
 	// Member fields
    BluetoothAdapter bluetoothAdapter;

    // Newly discovered devices
    ArrayAdapter<String> newDevicesAdapter;

    ArrayAdapter<String> pairedDevicesAdapter;
 
    /**
     * The default filter is used unless the intent carries a non-empty EXTRA_NAME_FILTER.
     */
    String nameFilter="ME30";
 
//  stored devices
    List<String> deviceList;

    // The on-click listener for all devices in the ListViews
    private AdapterView.OnItemClickListener itemClickListener = new BluetoothDeviceItemClickListener(this);

    // Receives the device-found and discovery-finished broadcasts
    private final BroadcastReceiver discoveryReceiver = new BluetoothDiscoveryReceiver(this);

    /**
     * Any running scan is cancelled first, so every press restarts discovery from scratch.
     */
    final void startDiscovery() {
        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        setTitle(StringResourceIds.search_bluetooth_device_title);
        findViewById(ViewIds.title_new_devices).setVisibility(View.VISIBLE);

        // If we're already discovering, stop it
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        bluetoothAdapter.startDiscovery();
    }

    public void OnCancel(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Setup the window
        setContentView(LayoutIds.btdevice_list);

        // Default result is canceled
        setResult(Activity.RESULT_CANCELED);

        // An empty filter extra is ignored, so the default is kept.
        if(getIntent()!=null&&!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_NAME_FILTER))) {
        	nameFilter=getIntent().getStringExtra(EXTRA_NAME_FILTER);
        }
        // Scan button
        Button scanButton = (Button) findViewById(ViewIds.button_scan);
        scanButton.setOnClickListener(new BluetoothToggleClickListener(this));

        pairedDevicesAdapter = new ArrayAdapter<String>(this, LayoutIds.btdevice_name);
        newDevicesAdapter = new ArrayAdapter<String>(this, LayoutIds.btdevice_name);
       deviceList = new ArrayList<String>();
        // Find and set up the ListView for paired devices
        ListView pairedListView = (ListView) findViewById(ViewIds.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(itemClickListener);

        // Find and set up the ListView for newly discovered devices
        ListView newDevicesListView = (ListView) findViewById(ViewIds.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(itemClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver handles both device-found and discovery-finished. It stays registered until
        // onDestroy, where it is unregistered.
        this.registerReceiver(discoveryReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(discoveryReceiver, filter);

        // Get the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
            // BluetoothAdapter.getDefaultAdapter() returns null on devices without Bluetooth,
            // hence the check.
            bluetoothAdapter.cancelDiscovery();
        }
        // Unregister broadcast listeners
        this.unregisterReceiver(discoveryReceiver);
    }

}
