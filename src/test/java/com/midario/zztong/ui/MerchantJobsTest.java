/*
 * Covers merchant onboarding: base details with an ID number check, document photos taken through
 * a played camera, upload, and the audit followed to approval. A refused audit is shown with its
 * reason, corrected and resubmitted, and the reader used is bound to the account. The full-screen
 * image closing on a tap is also checked. Each test starts the backend and locates the phone, and
 * the server field lets a test set an account's audit outcome before login. takePhoto answers each
 * capture request with a real PNG file at the path the app gave.
 */
package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.next;
import static com.midario.zztong.ui.Screens.tap;
import static com.midario.zztong.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.account.LoginStatus;
import com.midario.zztong.hp.device.BluetoothSupport;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {
	/**
	 * The backend started for the test, kept so a test can set audit results on it.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start(RuntimeEnvironment.getApplication());
		Host.locate();
	}

	/** Plays the camera's part: writes a picture where the app asked and returns RESULT_OK. */
	private static void takePhoto(PrepareImage screen, int viewId) throws Exception {
		((ViewGroup) screen.findViewById(viewId)).getChildAt(0).performClick();
		// Tapping the photo frame starts the camera for a result; the intent carries the file URI
		// where the app expects the picture.
		ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
		// The capture intent is also in the plain started list; taking it off there keeps a later
		// next() from finding the camera instead of an app screen.
		shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 64x48 single-colour bitmap, saved as a PNG at the URI's file path, gives the screen a
		// readable image file.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void submitMerchantDataAndPhotos() throws Exception {
		InputPaymentAmount home = Screens.home("demo06", "abc123");
		// An audio-jack reader is plugged in, and row 1 of the reader type list is chosen for it
		// below.
		Host.plugReader("ZZT3000001");
		SwipeDevice devices = Screens.open(home, SwipeDevice.class, null);
		((ListView) devices.findViewById(ViewIds.rg_device_type)).setItemChecked(1, true);
		tap(devices, ViewIds.nextButton);
		// Gives the chosen reader time to be detected before the account screen opens.
		Backend.pause(500);
		AccountActivity account = Screens.open(devices, AccountActivity.class, null);
		tap(account, ViewIds.btn_upload);
		ComposeBaseInfo compose = next(account, ComposeBaseInfo.class);
		type(compose, ViewIds.name, "李四");
		type(compose, ViewIds.certNo, "44030619850312456X");
		type(compose, ViewIds.shop_name, "四号便利店");
		Spinner banks = (Spinner) compose.findViewById(ViewIds.main_bank_spinner);
		// The bank list is filled asynchronously; five entries mean it has loaded, and index 3 is
		// then picked.
		Backend.waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 5);
		banks.setSelection(3);
		type(compose, ViewIds.card_no, "6227001234567890125");
		// A birth date that is no date (month 13) is a wrong ID number.
		type(compose, ViewIds.certNo, "440306198513124567");
		// The invalid ID number is refused with a toast, and the form stays open.
		tap(compose, ViewIds.nextButton);
		assertEquals(compose.getString(StringResourceIds.input_right_id_no_tip), ShadowToast.getTextOfLatestToast());
		type(compose, ViewIds.certNo, "44030619850312456X");
		// Two seconds pass before next is tapped again, spacing this tap from the refused one.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		tap(compose, ViewIds.nextButton);
		PrepareImage photos = next(compose, PrepareImage.class);
		takePhoto(photos, ViewIds.c_id_front_photo);
		takePhoto(photos, ViewIds.c_id_back_photo);
		takePhoto(photos, ViewIds.c_person_with_id);
		tap(photos, ViewIds.nextButton);
		// Three ID photos are not enough: next shows the shop picture prompt, and a fourth photo
		// is taken before next is tapped again.
		Screens.dialog(photos.getString(StringResourceIds.shop_pic));
		takePhoto(photos, ViewIds.c_shop_pic);
		tap(photos, ViewIds.nextButton);
		ConfirmUploadInfo confirm = next(photos, ConfirmUploadInfo.class);
		tap(confirm, ViewIds.nextButton);
		next(confirm, UploadSuccess.class);
		// Right after the upload, the account is waiting on the audit.
		assertEquals(LoginStatus.CHECKING, AccountStore.getLoginStatus());
		// Once the audit screen is open, the test waits for the stored status to turn to success.
		QualificationInformation audit = Screens.open(confirm, QualificationInformation.class, null);
		Backend.waitFor(() -> AccountStore.getLoginStatus() == LoginStatus.SUCCESS);
		assertEquals(LoginStatus.SUCCESS, AccountStore.getLoginStatus());
	}

	@Test
	public void refusedAuditIsResubmitted() throws Exception {
		// Sets a refused audit with its reason for demo07 before login, so the account starts out
		// failed.
		server.audit("demo07", "身份证照片不清晰");
		InputPaymentAmount home = Screens.home("demo07", "abc123");
		Host.plugReader("ZZT3000002");
		SwipeDevice devices = Screens.open(home, SwipeDevice.class, null);
		((ListView) devices.findViewById(ViewIds.rg_device_type)).setItemChecked(1, true);
		tap(devices, ViewIds.nextButton);
		Backend.pause(500);
		QualificationInformation audit = Screens.open(devices, QualificationInformation.class, null);
		// The failure section becomes visible once the audit screen has fetched the refused
		// status.
		Backend.waitFor(() -> audit.findViewById(ViewIds.ll_CheckingFailure).getVisibility() == android.view.View.VISIBLE);
		assertEquals(LoginStatus.FAIL, AccountStore.getLoginStatus());
		tap(audit, ViewIds.tv_CheckingFailure);
		ComposeBaseInfo compose = next(audit, ComposeBaseInfo.class);
		// The resubmit form is filled from the earlier submission, showing the refusal reason and
		// the stored name.
		assertEquals("身份证照片不清晰", Screens.text(compose, ViewIds.tv_failDes));
		assertEquals("王五", Screens.text(compose, ViewIds.name));
		Spinner banks = (Spinner) compose.findViewById(ViewIds.main_bank_spinner);
		Backend.waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 5);
		banks.setSelection(3);
		type(compose, ViewIds.card_no, "6222021234567890128");
		tap(compose, ViewIds.nextButton);
		PrepareImage photos = next(compose, PrepareImage.class);
		// Only the front ID photo is retaken before going on to confirm.
		takePhoto(photos, ViewIds.c_id_front_photo);
		tap(photos, ViewIds.nextButton);
		ConfirmUploadInfo confirm = next(photos, ConfirmUploadInfo.class);
		tap(confirm, ViewIds.nextButton);
		next(confirm, UploadSuccess.class);
		// The account had no reader yet: the one used is bound to it.
		Backend.waitFor(BluetoothSupport::isDeviceReady);
		assertEquals("ZZT3000002", AccountStore.getCsn());
	}

	@Test
	public void fullScreenImageClosesOnTap() throws Exception {
		Intent show = new Intent(RuntimeEnvironment.getApplication(), ShowFullScreenImage.class);
		// The image to show is passed as a drawable resource id extra.
		show.putExtra(ShowFullScreenImage.EXTRA_RES_ID, DrawableResources.idcardphoto_large);
		ShowFullScreenImage image = org.robolectric.Robolectric.buildActivity(ShowFullScreenImage.class, show).setup().get();
		android.widget.ImageView view = (android.widget.ImageView) image.findViewById(ViewIds.iv_photo);
		// The image view's drawable must come from exactly that resource.
		assertEquals(DrawableResources.idcardphoto_large, shadowOf(view.getDrawable()).getCreatedFromResId());
		tap(image, ViewIds.iv_close);
		// Tapping close finishes the screen.
		assertEquals(true, image.isFinishing());
	}
}
