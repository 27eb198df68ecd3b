/*
 * Drives a card reader through the BBPOS CSwiperController and turns its asynchronous callbacks
 * into blocking calls. Each blocking method starts an operation on cSwiper and waits on the
 * inherited driver with a code. The callback that finishes the operation stores swipeResult or
 * response and passes the same code to notifyCommand, while the error, timeout, interruption and
 * decode-error callbacks pass -1. Results travel only through these shared fields.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.text.TextUtils;

import com.bbpos.cswiper.CSwiperController;
import com.bbpos.cswiper.CSwiperController.CSwiperControllerState;
import com.bbpos.cswiper.CSwiperController.CSwiperStateChangedListener;
import com.bbpos.cswiper.CSwiperController.DecodeResult;
import com.midario.framework.HpLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

class CSwiperCardReader extends AbstractBbposSwiper implements CSwiperStateChangedListener {
	private static final String TAG = CSwiperCardReader.class.getSimpleName();

	private CSwiperController cSwiper;
	private SwipeResult swipeResult;
	private String response;

	public CSwiperCardReader(Context context) {
		this.driver = new CommandLock();
		this.cSwiper = CSwiperController.createInstance(context, this);
		this.cSwiper.setDetectDeviceChange(true);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void onWaitingForDevice() {
		HpLogger.logInfo(TAG, "onWaitingForDevice--------------");
	}

	@Override
	public void onDevicePlugged() {
		HpLogger.logInfo(TAG, "onDevicePlugged--------------");
	}

	@Override
	public void onDeviceUnplugged() {
		HpLogger.logInfo(TAG, "onDeviceUnplugged--------------");
	}

	@Override
	public void onError(int error, String message) {
		HpLogger.logInfo(TAG, "onError--------------" + error + " " + message);
		driver.notifyCommand(-1);
	}

	@Override
	public void onInterrupted() {
		HpLogger.logInfo(TAG, "onInterrupted--------------");
		// Code 3 is the swipe started by startSwipe, so an interrupted swipe reports SWIPE_CANCEL
		// instead of the preset SWIPE_ERROR.
		if (3 == driver.getCurrentCommand()) {
			HpLogger.logInfo(TAG, "cancel swipeCard");
			swipeResult = new SwipeResult(SwipeResultCode.SWIPE_CANCEL);
		}

		driver.notifyCommand(-1);
	}

	@Override
	public void onNoDeviceDetected() {
		HpLogger.logInfo(TAG, "onNoDeviceDetected--------------");
	}

	@Override
	public void onTimeout() {
		HpLogger.logInfo(TAG, "onTimeout--------------");
		driver.notifyCommand(-1);
	}

	@Override
	public void onWaitingForCardSwipe() {
		HpLogger.logInfo(TAG, "onWaitingForCardSwipe--------------");
	}

	@Override
	public void onCardSwipeDetected() {
		HpLogger.logInfo(TAG, "onCardSwipeDetected--------------");
	}

	@Override
	public void onDecodeCompleted(HashMap<String, String> decodeData) {
		HpLogger.logInfo(TAG, "onDecodeCompleted--------------");

		String encTrack2 = decodeData.get("encTrack2");
		String randomNumber = decodeData.get("randomNumber");
		String maskedPan = decodeData.get("maskedPAN");

		// encTrack2, randomNumber and maskedPAN must all be non-empty; if any is missing, the
		// swipe reports SWIPE_ERROR and params stays as startSwipe cleared it.
		if (encTrack2 == null || TextUtils.isEmpty(String.valueOf(encTrack2))
				|| TextUtils.isEmpty(randomNumber) || TextUtils.isEmpty(maskedPan)) {
			swipeResult = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
		} else {
			// The track data and random number are upper-cased with Locale.US so the hex text
			// doesn't vary with the device locale.
			params.put("track2", EncryptingSwiper.padTo40(encTrack2.toUpperCase(Locale.US)));
			params.put("dynamicKeyData", randomNumber.toUpperCase(Locale.US));
			params.put("PlainAccountKey", maskedPan);

			swipeResult = new SwipeResult(SwipeResultCode.SWIPE_OK, maskedPan);
		}
		// Code 3 is notified on both branches, so startSwipe's wait ends whether or not decoding
		// gave usable data.
		driver.notifyCommand(3);
	}

	@Override
	public void onDecodeError(DecodeResult error) {
		HpLogger.logInfo(TAG, "onDecodeError--------------" + error);
		driver.notifyCommand(-1);
	}

	@Override
	public void onGetKsnCompleted(String ksn) {
		HpLogger.logInfo(TAG, "onGetKsnCompleted--------------" + ksn);
	}

	@Override
	public void onReturnEPBFromViPOS(String epb) {
		HpLogger.logInfo(TAG, "onReturnEPBFromViPOS--------------" + epb);
	}

	@Override
	public void onReturnPinPadMappingFromViPOS(String mapping) {
		HpLogger.logInfo(TAG, "onReturnPinPadMappingFromViPOS--------------" + mapping);
	}

	@Override
	public void onApduResponseReceived(String apduResponse) {
		HpLogger.logInfo(TAG, "onApduResponseReceived--------------");
		// Drops the last four characters, which are the status word; for example "1234ABCD9000"
		// becomes "1234ABCD". Code 1 matches readRecord's wait.
		response = apduResponse.substring(0, apduResponse.length() - 4)
				.toUpperCase();
		driver.notifyCommand(1);
	}

	@Override
	public void onBatchApduResponseReceived(HashMap<Integer, String> result) {
		HpLogger.logInfo(TAG, "onBatchApduResponseReceived--------------");
		// Key 0 answers the 13 and 14 commands and loses its status word before code 7. Key 255
		// answers MAC blocks and is kept whole, since exchangeEncryptedApdu checks its 9000 ending
		// itself. A map with neither key notifies nothing.
		if (result.get(0) != null) {
			response = result.get(0)
					.substring(0, result.get(0).length() - 4)
					.toUpperCase(Locale.US);
			driver.notifyCommand(7);
		} else if (result.get(255) != null) {
			HpLogger.logInfo(TAG, "onBatchApduResponseReceived--------------"
					+ result.get(255));
			response = result.get(255);
			driver.notifyCommand(6);
		}
	}

	@Override
	public boolean stopSwipe() {
		// Returns true only when an operation was running and has been told to stop; an idle
		// controller gives false.
		if (this.cSwiper.getCSwiperState() != CSwiperControllerState.STATE_IDLE) {
			this.cSwiper.stopCSwiper();
			return true;
		}

		return false;
	}

	@Override
	public boolean releaseDevice() {
		// Repeated calls do nothing and still return true; after the first call cSwiper is null,
		// so methods that use it must not be called.
		if (this.cSwiper != null) {
			this.cSwiper.deleteCSwiper();
			this.cSwiper = null;
		}
		return true;
	}

	@Override
	public SwiperConnectionType getSwiperType() {
		return SwiperConnectionType.VOICE;
	}

	@Override
	public SwiperType getMagType() {
		return SwiperType.GJACK_VOICE_MAG;
	}

	/* swipe card 步骤 */
	@Override
	public SwipeResult startSwipe(String randomNumber, int step) {
		// Preset to SWIPE_ERROR so that a busy controller, a timeout or an error callback returns
		// an error unless a callback replaces it.
		swipeResult = new SwipeResult(SwipeResultCode.SWIPE_ERROR);
		CSwiperControllerState status = this.cSwiper.getCSwiperState();
		if (status != CSwiperControllerState.STATE_IDLE) {
			return swipeResult;
		}

		this.params.clear();
		this.cSwiper.startCSwiperWithRandomNumber(randomNumber);
		try {
			driver.waitFor(step, 3);
		} catch (TimeoutException e) {
			HpLogger.logErrorThrowable(TAG, "", e);
		}

		return swipeResult;
	}

	@Override
	public String exchangeEncryptedApdu(String path, String keyId, String eksn) {
		HpLogger.logInfo(TAG, "data:" + path + " index:" + keyId + " factor:" + eksn);
		this.response = null;

		// Drops the last two characters of eksn; for example "ABCDEF12" gives "ABCDEF", and this
		// factor goes into every command below.
		String keyFactor = eksn.substring(0, eksn.length() - 2);
		HashMap<Integer, String[]> cmds = new HashMap<Integer, String[]>();

		try {
			if ("15".equals(keyId)) { // mag mac
				char[] mData = path.toCharArray();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				try {
					// mac data组包
					stream.write(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
					// The MAC input is eight zero bytes, then the text's bytes in the platform
					// default charset, then 0x80, then zeros up to a multiple of eight. For
					// example, "ABC" gives 8 + 3 + 1 = 12 bytes, padded to 16.
					stream.write(String.valueOf(mData).getBytes());
					stream.write(0x80);
					while (stream.size() % 8 != 0) {
						stream.write(0);
					}

					byte[] data = stream.toByteArray();
					stream.close();

					// Each block from formatMacBlocks is sent as its own batch command under key
					// 255 and waits for code 6, with response reset first.
					for (String str : this.formatMacBlocks(data)) {
						cmds = new HashMap<Integer, String[]>(1);
						cmds.put(255, new String[] { "15", keyFactor, str });
						this.response = null;
						this.cSwiper.batchExchangeAPDU(cmds);
						this.driver.waitFor(30, 6);
						HpLogger.logInfo(TAG, str + " macResult: " + this.response);

						// A block is accepted only if its answer ends in 9000, which is then
						// stripped. Any other answer clears response and stops the loop, so the
						// method returns null rather than a partial MAC. After all blocks,
						// response holds the last block's answer.
						if (this.response != null && this.response.endsWith("9000")) {
							this.response = this.response.substring(0, this.response.length() - 4).toUpperCase();
						} else {
							this.response = null;
							break;
						}
					}
				} catch (IOException e) {
					HpLogger.logErrorThrowable(TAG, "", e);
				}
			} else if ("13".equals(keyId)) {
				// Key 13 sends path after buildCommandString, and key 14 wraps path in a fixed
				// prefix and a trailing ffffffff. Both go under batch key 0 and wait for code 7;
				// any other keyId sends nothing and returns null.
				path = this.buildCommandString(path);
				HpLogger.logInfo(TAG, "13 cmd:" + path);
				cmds.put(0, new String[] { "13", keyFactor, path });
				this.cSwiper.batchExchangeAPDU(cmds);
				this.driver.waitFor(30, 7);
			} else if ("14".equals(keyId)) {
				path = "80fa00000806" + path + "ffffffff";
				cmds.put(0, new String[] { "14", keyFactor, path });
				this.cSwiper.batchExchangeAPDU(cmds);
				this.driver.waitFor(30, 7);
			}
		} catch (TimeoutException e) {
			HpLogger.logInfoThrowable(TAG, "", e);
		}

		return this.response;
	}

	@Override
	public String readRecord() {
		String read = null;
		// Sends a fixed read APDU only when the controller is idle and waits for code 1; when it
		// is busy, this sleeps 200 ms and returns null.
		CSwiperControllerState status = this.cSwiper.getCSwiperState();
		// 只有空闲时才能響应方法
		if (status == CSwiperControllerState.STATE_IDLE) {
			this.response = null;
			this.cSwiper.exchangeAPDU("00b082000a");
			try {
				driver.waitFor(30, 1);
			} catch (TimeoutException e) {
				HpLogger.logInfoThrowable(TAG, "", e);
			}
			read = this.response;
		} else {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				HpLogger.logInfoThrowable(TAG, "", e);
			}
		}

		return read;
	}

}
