/*
 * Wraps a SwipeCardReader, passing swipe, record, stop and device calls straight through, and adds
 * an encryption step. setKey stores the PIN and startExchange the amount. tryExchange then takes
 * the reader's card fields, encrypts amount, account and PIN through the reader's
 * exchangeEncryptedApdu, and collects the results in encryptedFields. getCardInfo hands that table
 * out once and empties it. checkAccess records the transaction mode, which decides how the account
 * is encoded.
 */
package com.midario.framework.swiper;

import android.text.TextUtils;

import com.midario.framework.HpLogger;
import com.midario.framework.async.HexCodec;

import java.util.Arrays;
import java.util.Hashtable;

class EncryptingSwiper implements SwipeSession {

	private String amount;

	private String pin;

	private TransMode transactionType;

	/**
	 * Filled by tryExchange and emptied by getCardInfo; after an ERROR return it may hold a
	 * partial set until the next tryExchange clears it.
	 */
	private Hashtable<String, String> encryptedFields = new Hashtable<String, String>();

	private SwipeCardReader cardSwiper;

	public EncryptingSwiper(SwipeCardReader s) {
		this.cardSwiper = s;
	}

	/**
	 * Right-pads with F up to 40 characters, e.g. a 37-character track gets FFF; longer input
	 * comes back unchanged.
	 */
	public static String padTo40(String data) {
		int length = data.length();
		if (length < 40) {
			StringBuilder sb = new StringBuilder(40).append(data);
			char[] padding = new char[40 - length];
			Arrays.fill(padding, 'F');
			sb.append(padding);
			data = sb.toString();
		}
		return data;
	}

	@Override
	public SwipeResult startSwipe(String factor, int timeout) {
		return this.cardSwiper.startSwipe(factor, timeout);
	}

	@Override
	public String exchangeEncryptedApdu(String data, String index, String factor) {
		return this.cardSwiper.exchangeEncryptedApdu(data, index, factor);
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public boolean checkAccess(TransMode transmode) {
		this.transactionType = transmode;
		return this.cardSwiper.checkAccess(transmode);
	}

	@Override
	public void setKey(String factor) {
		this.pin = factor;
	}

	@Override
	public OperationResult startExchange(String amount, int timeout) {
		this.amount = amount;
		return OperationResult.OK;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public OperationResult tryExchange(String factor, int timeout) {
		OperationResult result;
		// Without a PIN from setKey the exchange is cancelled before the reader is asked for
		// anything.
		if (TextUtils.isEmpty(this.pin)) {
			result = OperationResult.CANCEL;
		} else {
			this.encryptedFields.clear();
			Hashtable<String, String> fields = this.cardSwiper
					.getCardInfo();

			if (fields == null) {
				result = OperationResult.CANCEL;
			} else {
				this.encryptedFields.putAll(fields);
				// The amount is encrypted with index 13 only when startExchange supplied one; an
				// empty result aborts with ERROR.
				if (!TextUtils.isEmpty(this.amount)) {
					HpLogger.logInfo("BusinessSwiper", "enc amount:" + this.amount);
					String encAmountResult = this.cardSwiper
							.exchangeEncryptedApdu(this.amount, "13", factor);
					HpLogger.logInfo("BusinessSwiper", "enc amount result:"
							+ encAmountResult);

					if (TextUtils.isEmpty(encAmountResult)) {
						HpLogger.logInfo("BusinessSwiper", "enc amount error!");

						return OperationResult.ERROR;
					}

					this.encryptedFields.put("amount", encAmountResult);
				}

				// An account already provided by the reader is kept. Otherwise the plain account
				// is encrypted: in NORMAL_TRANS mode as hex of its bytes, in any other mode as
				// given. Without either account, the exchange fails.
				if (this.encryptedFields.get("account") == null) {
					String account = this.encryptedFields.get("PlainAccountKey");
					if (account != null) {
						HpLogger.logInfo("BusinessSwiper", "enc account");
						String encAccountResult;
						if (this.transactionType == TransMode.NORMAL_TRANS) {
							String encodedAccount = HexCodec.toHex(account.getBytes());
							encAccountResult = this.cardSwiper
									.exchangeEncryptedApdu(encodedAccount, "13", factor);
						} else {
							encAccountResult = this.cardSwiper
									.exchangeEncryptedApdu(account, "13", factor);
						}
						HpLogger.logInfo("BusinessSwiper", "enc account result received:"
								+ !TextUtils.isEmpty(encAccountResult));

						if (TextUtils.isEmpty(encAccountResult)) {
							HpLogger.logInfo("BusinessSwiper", "enc account error!");

							return OperationResult.ERROR;
						}

						this.encryptedFields.put("account", encAccountResult);
					} else {
						HpLogger.logError("BusinessSwiper",
								"no enc account and no plain account! error");

						return OperationResult.ERROR;
					}
				}

				// The PIN goes through index 14 exactly as setKey stored it; an empty result
				// aborts with ERROR.
				String hexPin = this.pin;
				HpLogger.logInfo("BusinessSwiper", "enc pin");
				String encPinResult = this.cardSwiper.exchangeEncryptedApdu(
						hexPin, "14", factor);
				HpLogger.logInfo("BusinessSwiper", "enc pin result received:"
						+ !TextUtils.isEmpty(encPinResult));

				if (TextUtils.isEmpty(encPinResult)) {
					HpLogger.logInfo("BusinessSwiper", "enc pin error!");
					return OperationResult.ERROR;
				}

				this.encryptedFields.put("pin", encPinResult);

				result = OperationResult.OK;
			}
		}

		return result;
	}

	@Override
	public SwipeResult swipeCard(String factor, int timeout) {
		return null;
	}

	@Override
	public boolean isSwiping() {
		return this.cardSwiper.isSwiping();
	}

	@Override
	public Hashtable<String, String> getCardInfo() {
		// Returns a shallow copy and clears the table, so a second call without a new tryExchange
		// gets an empty table.
		Hashtable<String, String> clone = (Hashtable<String, String>) this.encryptedFields
				.clone();
		this.encryptedFields.clear();
		return clone;
	}

	@Override
	public String readRecord() {
		return this.cardSwiper.readRecord();
	}

	@Override
	public boolean stopSwipe() {
		return this.cardSwiper.stopSwipe();
	}

	@Override
	public boolean releaseDevice() {
		// Clears the stored amount and PIN and releases the reader once; later calls skip the
		// release, and getMagType then returns null.
		this.amount = null;
		this.pin = null;
		if (this.cardSwiper != null) {
			this.cardSwiper.releaseDevice();
			this.cardSwiper = null;
		}

		return true;
	}

	@Override
	public boolean isAvailable() {
		return this.cardSwiper.isAvailable();
	}

	@Override
	public SwiperConnectionType getSwiperType() {
		return this.cardSwiper.getSwiperType();
	}

	@Override
	public SwiperType getMagType() {
		return (this.cardSwiper != null) ? this.cardSwiper.getMagType() : null;
	}
}
