/*
 * Drives the Bluetooth reader: choosing it on the device screen, scanning and picking a found
 * device, binding it and paying with it. It also covers a dropped link closing the card screen and
 * a chip card paid after a swipe result handed straight to the device screen. Each test first
 * unplugs any reader and sets the reader id that SimulatedCard reports. Before paying, a test
 * waits through Backend.waitFor until BluetoothSupport reports the device ready.
 */
package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.next;
import static com.midario.zztong.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.SwiperType;
import com.midario.zztong.hp.device.BluetoothSupport;

import standin.SimulatedCard;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReaderTest {

	@Before
	public void setUp() throws Exception {
		Host.newPayingRun();
	}

	@Test
	public void pickTheBluetoothReaderThenCollect() throws Exception {
		InputPaymentAmount home = Screens.home("demo03", "abc123");
		// The reader is unplugged after login, so only the Bluetooth reader chosen below is in
		// play.
		Host.unplugReader();
		SimulatedCard.setReaderId("ME30000001");
		// The adapter is switched on before the device screen opens, so the scan below runs
		// against an enabled adapter.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SwipeDevice devices = Screens.open(home, SwipeDevice.class, null);
		((ListView) devices.findViewById(ViewIds.rg_device_type)).setItemChecked(0, true);
		tap(devices, ViewIds.nextButton);
		// The next button starts the device list for a result; the request is kept so the result
		// can be delivered back to it.
		ShadowActivity.IntentForResult pick = shadowOf(devices).getNextStartedActivityForResult();
		BTDeviceListActivity list = Screens.open(devices, BTDeviceListActivity.class, pick.intent);
		tap(list, ViewIds.button_scan);
		BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(reader).setName("ME30-0001");
		// The reader is announced with the ACTION_FOUND broadcast that the system sends during
		// discovery, carrying the device as its extra.
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader);
		RuntimeEnvironment.getApplication().sendBroadcast(found);
		// Gives the receiver time to add the device to the new-devices list before the count is
		// checked.
		Backend.pause(200);
		ListView found2 = (ListView) list.findViewById(ViewIds.new_devices);
		assertEquals(1, found2.getAdapter().getCount());
		found2.performItemClick(found2.getAdapter().getView(0, null, found2), 0, 0);
		// Picking the row finishes the list with the device address as its result.
		assertEquals("00:11:22:33:44:55", shadowOf(list).getResultIntent().getStringExtra(BTDeviceListActivity.EXTRA_ADDRESS));
		// Robolectric does not pass the result back on its own, so the list's result code and
		// intent are delivered to the device screen for the original request.
		shadowOf(devices).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// Binding the picked reader is confirmed in a dialog before the connection is made.
		Screens.dialog(devices.getString(StringResourceIds.message_alert_bindswiper))
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(BluetoothSupport::isDeviceReady);
		// The CSN read from the connected reader is the id set on SimulatedCard above.
		assertEquals("ME30000001", BluetoothSupport.getCsn());
		InputPaymentAmount again = Screens.open(devices, InputPaymentAmount.class, null);
		SimulatedCard.present("6222021234567890128=30121011234500000", "123456");
		// Keys 3 and 0 enter the amount paid with the bound reader.
		tap(again, ViewIds.hpKbNum3);
		tap(again, ViewIds.hpKbNum0);
		tap(again, ViewIds.hpKbOk);
		VPOS vpos = next(again, VPOS.class);
		next(vpos, TransferSuccessed.class);
	}

	@Test
	public void bluetoothDisconnectClosesTheCardScreen() throws Exception {
		InputPaymentAmount home = Screens.home("demo01", "abc123");
		Host.unplugReader();
		SimulatedCard.setReaderId("ME30000002");
		// No card is presented, so the card screen has nothing to read.
		SimulatedCard.remove();
		SwipeDevice devices = Screens.open(home, SwipeDevice.class, null);
		// initSwiper is called directly with the Bluetooth type and an address, skipping the scan,
		// and must report success.
		assertEquals(true, SwiperFactory.initSwiper(devices, SwiperType.NEWLAND_BLUETOOTH, "00:11:22:33:44:66"));
		SwipeCard card = Screens.open(devices, SwipeCard.class, null);
		BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		// The disconnect names the same address that the swiper was set up with.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
		// The card screen must finish on its own after the link drops.
		Backend.waitFor(card::isFinishing);
		assertEquals(true, card.isFinishing());
	}

	@Test
	public void chipCardGoesOnline() throws Exception {
		InputPaymentAmount home = Screens.home("demo03", "abc123");
		Host.unplugReader();
		SimulatedCard.setReaderId("ME30000003");
		SwipeDevice devices = Screens.open(home, SwipeDevice.class, null);
		assertEquals(true, SwiperFactory.initSwiper(devices, SwiperType.NEWLAND_BLUETOOTH, "00:11:22:33:44:77"));
		// A swipe result is handed straight to the device screen instead of a pick from the list,
		// and the bind dialog then appears as it does after a pick.
		devices.onSwipeResult(0, 4, null, false);
		Screens.dialog(devices.getString(StringResourceIds.message_alert_bindswiper))
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(BluetoothSupport::isDeviceReady);
		InputPaymentAmount again = Screens.open(devices, InputPaymentAmount.class, null);
		// A single application is presented, and the test goes from the card screen to success
		// with no choice made.
		SimulatedCard.presentChip("6222021234567890128=30122011234500000", "123456", "A000000333010101 借记");
		tap(again, ViewIds.hpKbNum4);
		tap(again, ViewIds.hpKbNum0);
		tap(again, ViewIds.hpKbOk);
		VPOS vpos = next(again, VPOS.class);
		next(vpos, TransferSuccessed.class);
	}
}
