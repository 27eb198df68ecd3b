/*
 * Runs card-reader steps requested by messages on the given Looper and reports each outcome to the
 * listener registered under the message's listenerId. handleMessage copies the listenerId and the
 * message's what value into fields that the private helpers read, so it relies on one message
 * being handled at a time. A what of -2 clears the swiper's factor, and the values 0 to 6 select a
 * step such as reading the CSN, swiping, PIN exchange, bank info or an encrypted exchange. Several
 * steps first create the factor if it is missing. params gathers card fields across messages and
 * is cleared once a final result has been reported.
 */
package com.midario.framework.swiper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.midario.framework.HpLogger;
import com.midario.framework.protocol.FieldFormatter;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

class SwipeMessageHandler extends Handler {
	/**
	 * Set from each message and reset to -1 when that listener is not registered. Helpers look up
	 * the listener again after each blocking driver call, so a listener that unregisters mid-call
	 * gets no result.
	 */
	private long listenerId = -1L;
	/**
	 * The SWIPE_OK branch stores PlainAccountKey here and handleBankInfo merges the driver's card
	 * info into it.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	final ApiSwiper swiper;
	/**
	 * Holds the what value of the request, cast to byte. dealEncryptData and handleBankInfo branch
	 * on it, and several callbacks pass it as the result type.
	 */
	private byte status = -1;

	public SwipeMessageHandler(ApiSwiper swiper, Looper looper) {
		super(looper);
		this.swiper = swiper;
	}

	/**
	 * A null read or one shorter than 5 characters retries at once. Failure code 3 is reported
	 * when readCount is 5, after six reads. Code 5 means the driver is missing or not swiping, and
	 * code 0 means the CSN was stored in swiper.csn.
	 */
	private void fetchAccount() {
		//read CSN first
		for (int readCount = 0; ; readCount++) {
			SwipeListener listener = swiper.listeners.get(this.listenerId);
			if (listener == null) {
				return;
			}
			if ((this.swiper.driver == null) || (!this.swiper.driver.isSwiping()))
				listener.onSwipeResult(0, 5, null, false);
			else {
				String account = this.swiper.driver.readRecord();
				if ((account == null) || (account.length() < 5)) {
					if (readCount >= 5) {
						listener.onSwipeResult(0, 3, null, false);
						break;
					}
					continue;
				}
				this.swiper.csn = account;
				listener.onSwipeResult(0, 0, null, false);
			}
			break;
		}
	}

	/**
	 * A successful exchange first sets up the follow-up on the swiper for the current trans mode.
	 * The converted code is then reported under type 4.
	 */
	private void handlePinBlock(String pin) {
		OperationResult pinResult = this.swiper.driver.startExchange(pin, 30);
		SwipeListener listener = this.swiper.listeners.get(this.listenerId);
		if (listener != null) {
			if (OperationResult.OK == pinResult) {
				if (TransMode.NORMAL_TRANS == this.swiper.transMode)
					this.swiper.setDelay(this.listenerId);
				else if (TransMode.SUPER_TRANS == this.swiper.transMode)
					this.swiper.setRetryCount(this.listenerId);
			}
			listener.onSwipeResult(4, convertResult(pinResult), null, false);
		}
	}

	/**
	 * Maps OK to 0, CANCEL to 1, TIMEOUT to 2 and any other result to 3, which are the codes that
	 * listeners receive.
	 */
	private int convertResult(OperationResult or) {
		int ret = 3;
		switch (or) {
		case OK:
			ret = 0;
			break;
		case TIMEOUT:
			ret = 2;
			break;
		case CANCEL:
			ret = 1;
			break;
		default:
			ret = 3;
		}
		return ret;
	}

	/**
	 * Encrypts with the current factor. An empty result reports code 3. Status 3 reports success
	 * and then requests bank info, status 5 or 6 only reports, and any other status is only
	 * logged.
	 */
	private void dealEncryptData(String decodeData, String dataModel) {
		String encryptedData = this.swiper.driver.exchangeEncryptedApdu(decodeData, dataModel, this.swiper.factor);
		SwipeListener listener = this.swiper.listeners.get(this.listenerId);
		if (listener == null) {
			this.params.clear();
		} else if (TextUtils.isEmpty(encryptedData)) {
			listener.onSwipeResult(5, 3, dataModel,
					encryptedData, decodeData);
		} else if (status == 3) {
			listener.onSwipeResult(5, 0, dataModel,
					encryptedData, decodeData);
			this.swiper.requestBankInfo(this.listenerId);
		} else if ((status == 5) || (status == 6)) {
			listener.onSwipeResult(5, 0, dataModel,
					encryptedData, decodeData);
		} else {
			HpLogger.logError("ApiSwiper", "dealEncryptDataMessage invalid status:" + status);
		}
	}

	private void handleSwipeResult() {
		SwipeResult result = this.swiper.driver.startSwipe(this.swiper.factor, 30);
		// A null swipe result sends no callback.
		if (result != null) {
			SwipeResultCode resultCode = result.status;
			SwipeListener listener = this.swiper.listeners.get(this.listenerId);
			if (listener != null)
				switch (resultCode) {
				case SWIPE_OK:
					this.params.clear();
					if (!TextUtils.isEmpty(result.cardData)) {
						this.params.put("PlainAccountKey", result.cardData);
					} else if ((TextUtils.isEmpty(result.cardData)) && (TransMode.SUPER_TRANS == this.swiper.transMode)) {
						HpLogger.logError("ApiSwiper", "superMode but no plain account!");
					}
					// True only when the message is exactly "2" or "6".
					boolean dynamicCardFloat = (!TextUtils.isEmpty(result.message))
							&& (("2".equals(result.message)) || ("6".equals(result.message)));

					// Only SUPER_TRANS and NORMAL_TRANS report a successful swipe; any other mode
					// gets no callback.
					switch (this.swiper.transMode) {
					case SUPER_TRANS:
					case NORMAL_TRANS:
						listener.onSwipeResult(1,
								0, result.cardData, dynamicCardFloat);
					}
					break;
				case SWIPE_CANCEL:
					listener.onSwipeResult(1, 1, null, false);
					break;
				case SWIPE_TIMEOUT:
					listener.onSwipeResult(1, 2, null, false);
					break;
				case SWIPE_ERROR:
					listener.onSwipeResult(1, 3, null, false);
				}
		}
	}

	/**
	 * OK leads on to a bank-info request instead of a callback. Other results are reported only
	 * while status is 2.
	 */
	private void handlePinResult(OperationResult pinResult) {
		SwipeListener listener = this.swiper.listeners.get(this.listenerId);
		if (listener != null)
			if (OperationResult.OK == pinResult) {
				this.swiper.requestBankInfo(this.listenerId);
			} else if (this.status == 2)
				listener.onSwipeResult(this.status, convertResult(pinResult), null, false);
	}

	private void handleInputPinResult() {
		// Card data is delivered only on SWIPE_OK. Cancel gives code 1 and every other status
		// gives code 2, all under type 3.
		SwipeResult result = this.swiper.driver.swipeCard(this.swiper.factor, 30);
		SwipeListener listener = this.swiper.listeners.get(this.listenerId);
		if (listener != null)
			switch (result.status) {
			case SWIPE_OK:
				listener.onSwipeResult(3, 0,
						result.cardData);
				break;
			case SWIPE_CANCEL:
				listener.onSwipeResult(3, 1, null, false);
				break;
			default:
				listener.onSwipeResult(3, 2, null, false);
			}
	}

	/**
	 * Merges the driver's card info into params. When dcdata is present, it builds numbered fields
	 * and encrypts their formatted form with model "15" to obtain a mac. Fields 11, 25, 36 and 39
	 * are added only when their values are non-empty.
	 */
	private void handleBankInfo() {
		Hashtable<String, String> list = this.swiper.driver.getCardInfo();
		SwipeListener listener = this.swiper.listeners.get(this.listenerId);
		if (listener == null)
			return;
		for (String key : list.keySet()) {
			HpLogger.logInfo("ApiSwiper", "key:" + key);
			this.params.put(key, list.get(key));
		}
		if (!TextUtils.isEmpty(this.params.get("dcdata"))) {
			// LinkedHashMap keeps the fields in the order they are put, which here is ascending
			// field number.
			LinkedHashMap<Integer, String> datas = new LinkedHashMap<Integer, String>(10);
			datas.put(Integer.valueOf(4), this.swiper.getFactorPrefix());
			if (!TextUtils.isEmpty(params.get("amount")))
				datas.put(Integer.valueOf(11), this.params.get("amount"));
			datas.put(Integer.valueOf(16), this.params.get("account"));
			datas.put(Integer.valueOf(17), this.params.get("pin"));
			if (!TextUtils.isEmpty(params.get("track2")))
				datas.put(Integer.valueOf(25),
						this.params.get("track2"));
			datas.put(Integer.valueOf(28), this.swiper.csn);
			if (!TextUtils.isEmpty(params.get("dynamicKeyData"))) {
				datas.put(Integer.valueOf(36),
						this.params.get("dynamicKeyData"));
			}
			if (!TextUtils.isEmpty(params.get("icnumber"))) {
				datas.put(Integer.valueOf(39),
						this.params.get("icnumber"));
			}
			datas.put(Integer.valueOf(251),
					this.params.get("dcdata"));
			String nobmalTransInfo = FieldFormatter.formatFields(datas);
			HpLogger.logInfo("ApiSwiper", "mac fields:" + datas.keySet());
			String macInfo = this.swiper.driver.exchangeEncryptedApdu(nobmalTransInfo,
					"15", this.swiper.factor);
			if (TextUtils.isEmpty(macInfo)) {
				// A copy is passed because params is cleared right after.
				listener.onSwipeResult(this.status, 3, (HashMap) this.params.clone());
				this.params.clear();
				return;
			}
			this.params.put("mac", macInfo);
		}
		listener.onSwipeResult(this.status, 0, (HashMap) this.params.clone());
		this.params.clear();
	}

	/**
	 * With the driver open, the exchange runs on the stored key and is handled as a PIN result.
	 * Otherwise the listener only gets onCardSwiped.
	 */
	private void handleEmptyPin() {
		if (this.swiper.driver.isOpen()) {
			OperationResult pinResult = this.swiper.driver.tryExchange(this.swiper.factor,
					30);
			handlePinResult(pinResult);
		} else {
			SwipeListener listener = this.swiper.listeners.get(this.listenerId);
			if (listener != null)
				listener.onCardSwiped();
		}
	}

	@Override
	public void handleMessage(Message msgRequest) {
		// Handled before the listener check, so this message needs no listenerId.
		if (-2 == msgRequest.what) {
			HpLogger.logInfo("ApiSwiper", "factor clear!");
			this.swiper.factor = null;
			return;
		}
		this.listenerId = msgRequest.getData().getLong("listenerId", -1L);
		HpLogger.logInfo("ApiSwiper", this.listenerId + " send message "
				+ msgRequest.what);
		if (this.swiper.listeners.get(this.listenerId) == null) {
			HpLogger.logError("ApiSwiper", this.listenerId
					+ " already unregister!");
			this.listenerId = -1L;
			return;
		}
		// Each request waits a fixed 300 ms first; an interrupt is printed and handling continues.
		try {
			Thread.sleep(300L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Rejected requests get no callback and leave status unchanged.
		if ((this.swiper.driver == null) || (!this.swiper.driver.isSwiping())) {
			HpLogger.logInfo("ApiSwiper", "swiper error! ignore msg");
			return;
		}
		this.status = (byte) msgRequest.what;
		if (this.status == 0) {
			fetchAccount();
		} else if (this.status == 5) {
			dealEncryptData(msgRequest.obj.toString(), "13");
		} else if (this.status == 1) {
			// The factor is created only when absent. After a -2 message clears it, the next
			// request of type 1, 3 or 4 creates a new one.
			if (this.swiper.factor == null) {
				this.swiper.factor = this.swiper.generateFactor();
			}
			handleSwipeResult();
		} else if (this.status == 2) {
			boolean getBankInfo = msgRequest.getData().getBoolean("getBankInfo");
			if (getBankInfo) {
				handleBankInfo();
			} else {
				String pwd = msgRequest.getData().getString("pwd");
				if (TextUtils.isEmpty(pwd)) {
					handleEmptyPin();
				} else {
					// "0" counts as a cancel. A six-digit value becomes the key before the
					// exchange, and any other non-empty value gets no reply.
					if ("0".equals(pwd)) {
						handlePinResult(OperationResult.CANCEL);
					} else if ((6 == pwd.length()) && (TextUtils.isDigitsOnly(pwd))) {
						this.swiper.driver.setKey(pwd);
						OperationResult pinResult = this.swiper.driver.tryExchange(this.swiper.factor,
								30);

						handlePinResult(pinResult);
					}
				}
			}
		} else if (this.status == 4) {
			if (this.swiper.factor == null) {
				this.swiper.factor = this.swiper.generateFactor();
			}
			handlePinBlock(msgRequest.obj.toString());
		} else if (this.status == 3) {
			if (msgRequest.getData().getBoolean("inputPwd")) {
				handleInputPinResult();
			} else {
				if (this.swiper.factor == null) {
					this.swiper.factor = this.swiper.generateFactor();
				}
				dealEncryptData(msgRequest.obj.toString(), "13");
			}
		} else if (this.status == 6) {
			HpLogger.logError("Test","等待计算mac=====");
			String factor = null;
			String encryptModel = "15";
			String macData = null;
			// A factor in the bundle replaces the swiper's factor and puts getFactorPrefix() plus
			// a space before the data; for data "ABC" that gives prefix + " ABC". Without one, the
			// data is sent as given.
			if (msgRequest.getData() != null) {
				factor = msgRequest.getData().getString("factor");
				macData = msgRequest.obj.toString();
				if (!TextUtils.isEmpty(factor)) {
					this.swiper.factor = factor;
					macData = this.swiper.getFactorPrefix() + " " + macData;
				}
				dealEncryptData(macData, encryptModel);
			}

		}
	}
}
