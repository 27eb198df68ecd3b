/*
 * Tests the card reader screens under Robolectric: choosing and binding the reader in the jack,
 * getting a swiped card back as SwipeCard's result, and the no-card case where unplugging the
 * reader closes the screen. Before each test, setUp sets a long card wait, starts Backend on the
 * test application and calls Host.locate. Each test then uses Host.plugReader to put a reader with
 * the given id in place before the reader screen opens.
 */
package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.SwiperType;
import com.midario.zztong.hp.device.BluetoothSupport;

import standin.SimulatedCard;

@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	@Before
	public void setUp() throws Exception {
		// The wait is long so that a card presented later in a test is still read. The no-card
		// test shortens it again after setUp has run.
		SimulatedCard.swipeWaitMillis = 20000;
		Backend.start(RuntimeEnvironment.getApplication());
		Host.locate();
	}

	private static AlertDialog dialog() throws Exception {
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void chooseAndBindTheAudioReader() throws Exception {
		Screens.home("demo03", "abc123");
		Host.plugReader("ZZT1000001");
		SwipeDevice devices = Robolectric.buildActivity(SwipeDevice.class).setup().get();
		ListView list = (ListView) devices.findViewById(ViewIds.rg_device_type);
		// Row 1 is the same row that TransferJobsTest.readyToCollect picks by default.
		list.setItemChecked(1, true);
		tap(devices, ViewIds.nextButton);
		AlertDialog bind = Screens.dialog(devices.getString(StringResourceIds.message_alert_bindswiper));
		// Binding runs after the positive button is clicked. waitFor lets it finish before the
		// support class's id is compared with the one given to Host.plugReader.
		bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(BluetoothSupport::isDeviceReady);
		assertEquals("ZZT1000001", BluetoothSupport.getCsn());
		assertTrue(BluetoothSupport.isDeviceReady());
	}

	private static SwipeCard openSwipeCard() throws Exception {
		InputPaymentAmount home = Screens.home("demo01", "abc123");
		Host.plugReader("ZZT1000009");
		SwipeDevice devices = Screens.open(home, SwipeDevice.class, null);
		// The swiper is set up for GJACK_VOICE_MAG directly instead of through a row pick, so
		// SwipeCard opens with a reader already set up. The test fails if initSwiper returns
		// false.
		assertTrue(SwiperFactory.initSwiper(devices, SwiperType.GJACK_VOICE_MAG, null));
		return Screens.open(devices, SwipeCard.class, null);
	}

	@Test
	public void swipeCardReturnsTheCardNumber() throws Exception {
		SimulatedCard.present("6222021234567890128=30122011234500000", "123456");
		SwipeCard card = openSwipeCard();
		Backend.waitFor(card::isFinishing);
		// The account extra must equal the track masked by SimulatedCard.maskedPan.
		assertEquals(SimulatedCard.maskedPan("6222021234567890128=30122011234500000"),
				shadowOf(card).getResultIntent().getStringExtra("account"));
	}

	@Test
	public void noCardOffersRetryAndUnplugClosesTheScreen() throws Exception {
		SimulatedCard.remove();
		// This is set after setUp, so a swipe with no card gives up after half a second and the
		// no-response dialog shows soon.
		SimulatedCard.swipeWaitMillis = 500;
		SwipeCard card = openSwipeCard();
		Screens.dialog(card.getString(StringResourceIds.card_no_response));
		// Host.jack(0) takes the reader out. The screen must then finish on its own, and the
		// support class must report that nothing is plugged.
		Host.jack(0);
		Backend.waitFor(card::isFinishing);
		assertTrue(card.isFinishing());
		assertTrue(!BluetoothSupport.isDevicePlugged());
	}
}
