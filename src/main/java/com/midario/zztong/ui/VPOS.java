/*
 * Runs one card-reader session on screen: a balance enquiry (action 10), a card transfer (actions
 * 8 and 13), or the fee-based transfer and repayment flow (actions 15 and 16). onCreate reads the
 * action and amount, then either starts card reading or sends the amount to the reader. The
 * onSwipeResult overloads then move the session forward, and handleResponse turns each server
 * reply into the next request or a result screen. Card data, the fee-derived total and the
 * reader's encrypted outputs are kept in fields between these callbacks. Status changes reach the
 * views through statusHandler.
 */
package com.midario.zztong.ui;

import com.midario.zztong.hp.device.BluetoothSupport;
import com.midario.zztong.hp.account.AccountStore;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.DataTable;

import com.midario.framework.ApiClient;
import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.cupmobile.CupMobileS2Codec;
import com.midario.framework.cup.ZZTongDataBuilder;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.callback.AppSelectionListener;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.config.ServiceUrls;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.model.BillEntry;
import com.midario.zztong.hp.model.TransferAccount;
import com.midario.zztong.hp.model.TransferType;
import com.midario.zztong.hp.ui.SwiperCardView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/** 
* @ClassName: VPOS 
* @Description: 刷卡界面
*/
public class VPOS extends ZZTong {
	/**
	 * Set in onCreate to false when the action is 10 and true for any other action; being static,
	 * it keeps the last opened screen's value.
	 */
	static boolean isNotTransferAction = false;
	/** Whether the screen was opened for a result (the "forresult" extra). */
	boolean forResult;
	/**
	 * Static and reset to 0 in onCreate; for actions 15 and 16 it is set from the fee reply as fee
	 * plus transferAmount, otherwise it equals transferAmount.
	 */
	static double totalAmount;			//交易总金额(含手续费)
	/**
	 * Held in hundredths: it is divided by 100.0 for display, so 12345 reaches formatAmount as
	 * 123.45.
	 */
	private static long transferAmount;
	static long pendingAmount = 0;
	AlertDialog dialog;
	/**
	 * Read from the "Transfer_To_Accounts_Key" extra only for actions 15 and 16; its number and
	 * name feed the fee query, the confirm dialog, the encryption chain and the transfer request.
	 */
	private TransferAccount transferAccount;
	/**
	 * Sent to the reader as plain text in the 15/16 chain, and the reply is recognised by
	 * comparing trackNumber against this same value.
	 */
	private final String currencyCode = "156";
	/**
	 * Holds three values in turn: the id from the subatmQueryFee.do reply, then its KeyExchanger
	 * form, then the reader's encryption of that form; the chain matches on the second before
	 * storing the third.
	 */
	private String terminalId;
	private String encryptedAmount;		//加密后的交易金额
	private String cardNum;
	/**
	 * Reader output returned with key index "15" after the final PIN packet; doSuperTransfer sends
	 * it as "mac" and the real-name screen receives it as "encData".
	 */
	private String encryptedData;
	private String fourElementStatus;
	private String idNumber;
	private String mobileNumber;
	private String userName;
	/**
	 * accountNumber1 through dcData are stored by doNext so later reader callbacks and
	 * doSuperTransfer can build their packets from them.
	 */
	private String accountNumber1;
	private String pan;					//PIN密文
	private String track2Data;			//二磁道数据
	private String dynamicKeyData;
	private String dcData;				//芯片数据
	private String icNumber;			//IC编号
	/**
	 * Reader encryption of transferAccount's number, produced by the last step of the chain.
	 */
	private String targetAccountNumber;
	/**
	 * Reader encryption of currencyCode, produced by the second step of the chain.
	 */
	private String encryCurrency;
	static float displayScale;
	LinearLayout contentLayout = null;
	SwiperCardView loadingDialog;
	/**
	 * Status changes are posted to statusHandler rather than touching views directly. Swiper callbacks
	 * may arrive off the UI thread, as the runOnUiThread calls elsewhere in this class show.
	 */
	protected void sendStatus(int status) {
		HpLogger.logError("refreshStatus", "" + status);
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		Message handlerMessage = new Message();
		handlerMessage.setData(bundle);
		statusHandler.sendMessage(handlerMessage);
	}

	/**
	 * Carries both sendStatus messages and refreshPwdScreen messages; each has an int "status",
	 * and status 2 adds "hasKeyBoard".
	 */
	private Handler statusHandler = new VposMessageHandler(this);

	/**
	 * Sends totalAmount formatted to width 10 through sendTrackData; status 4 follows only if the
	 * reader supports showing the amount, and onCreate posts status 1 in the other case.
	 */
	final void updateAmountDisplay() {
		String stringOfMoney = HexCodec.formatAmount(totalAmount, 10);
		sendTrackData(stringOfMoney);
		if (SwiperFactory.getManager().supportsAmountDisplay()) {
			sendStatus(4);
		}
	}

	//查询四要素信息
	private void queryFourElements() {
		// Runs in the 15/16 flow once the reader returns key index "15"; the channel, the plain
		// device CSN and the KeyExchanger form of cardNum are sent, and the reply is handled under
		// queryHXFourElements.do.
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("channel", AppSettings.channel);
		String currentDeviceId = BluetoothSupport.getCsn();
		parameters.put("csn", currentDeviceId);
		String encryCardNum = KeyExchanger.getInstance().encrypt(cardNum, 1, null);
		parameters.put("cardNum", encryCardNum);
		sendRequest(this, "queryHXFourElements.do", parameters);
	}

	@Override
	public void onCardSwiped() {
		// A swipe asks the handler for the PIN screen with the on-screen keyboard shown.
		refreshPwdScreen(true);
	}

	/**
	 * Shown after the fee reply; it cannot be cancelled by back or outside touch, so it closes
	 * through its cancel and OK buttons.
	 */
	private void showTransferConfirm() {
		LayoutInflater factory = LayoutInflater.from(this);

		final View view = factory.inflate(R.layout.super_transfer_confirm, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final AlertDialog dialog = builder.create();

		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCancelable(false);
		
		view.getViewTreeObserver().addOnGlobalLayoutListener(new DialogWindowLayoutListener(this,view, dialog));

		TextView amountLabel = (TextView) view.findViewById(R.id.label_amount);
		TextView feeLabel = (TextView) view.findViewById(R.id.label_fee);
		// Action 16 reuses the same layout with repayment captions for the amount and fee.
		if (transactionType == 16) {
			amountLabel.setText(R.string.repayment_amount);
			feeLabel.setText(R.string.repayment_fee);
		}

		TextView fromCardNum = (TextView) view.findViewById(R.id.cardNoInTextView);
		fromCardNum.setText(HexCodec.maskCardNumber(transferAccount.getAccountNo()));

		TextView toCardNum = (TextView) view.findViewById(R.id.tvCardInName);
		toCardNum.setText(transferAccount.getName());
		
		TextView amount = (TextView) view.findViewById(R.id.amountTextView);
		// Amounts are in hundredths, so a transferAmount of 10000 is shown as formatAmount(100.0).
		amount.setText(HexCodec.formatAmount(transferAmount / 100.0));

		TextView total = (TextView) view.findViewById(R.id.totalTextView);
		total.setText(HexCodec.formatAmount(totalAmount / 100.0));

		TextView fee = (TextView) view.findViewById(R.id.feeTextView);
		// The fee is derived rather than read: with totalAmount 10200 and transferAmount 10000 it
		// shows formatAmount(2.0).
		fee.setText(HexCodec.formatAmount((totalAmount - transferAmount) / 100.0));
		
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new DialogDismissClickListener(this, dialog));

		Button okButton = (Button) view.findViewById(R.id.okButton);
		okButton.setOnClickListener(new DialogDismissCallListener(this,dialog));

		dialog.setOwnerActivity(this);
		dialog.show();
	}
	
	private void refreshPwdScreenState() {
		// hasKeyBoard is the inverse of the reader manager's isEnabled, so the keyboard is
		// requested when the manager reports not enabled; PIN entry starts right after.
		refreshPwdScreen(!SwiperFactory.getManager().isEnabled());
		startPinEntry();
	}

	/**
	 * Receives the reader's PIN-stage data and branches on transactionType; actions other than 10,
	 * 8, 13, 15 and 16 do nothing here.
	 */
	private void doNext(String mAccountNumber1, String mCardNum, String mPan, String mTrack2Data,
			String mTrack3Data,
			String mAmount, String mDynamicKeyData, String mDcData, 
			String mIcNumber, String dcDataMac) {
		
		HpLogger.logError("doNext", "action:" + transactionType);
		if (transactionType == 10) {
			if (ZZTConfig.Settings.cupMode) {
				// In CUP mode nothing goes to the server yet: serial, account, track 2 and CSN are
				// joined with spaces and passed to sendPinData, and the reply continues in
				// onSwipeResult.
				String orignalMessage = getSerialShort() + " "
						+ mAccountNumber1 + " " + mTrack2Data + " "
						+ getSwiperCsn();
				
				this.accountNumber1 = mAccountNumber1;
				this.pan = mPan;
				this.dynamicKeyData = mDynamicKeyData;
				this.track2Data = mTrack2Data;
				
				sendPinData(orignalMessage);
			} else {
				Hashtable<String, String> parameters = new Hashtable<String, String>();
				// Account number and PIN are both required; if either is empty the retry tip is
				// shown and no request is sent.
				if (TextUtils.isEmpty(mAccountNumber1)
						|| TextUtils.isEmpty(mPan)) {
					showRetryTip();
					return;
				}
				parameters.put("cardNo", mAccountNumber1);
				parameters.put("pin", mPan);
				if (!TextUtils.isEmpty(mTrack2Data)) {
					parameters.put("track2", mTrack2Data);
				}
				if(!TextUtils.isEmpty(mDynamicKeyData)){
					parameters.put("dynamicKeyData",mDynamicKeyData);
				}
				onReset();
				String currentDeviceId = BluetoothSupport
						.getCsn();
				// The device CSN is encrypted with KeyExchanger mode 1, the same mode used for the
				// other encrypted request fields in this class.
				String encryCsn = KeyExchanger.getInstance().encrypt(currentDeviceId,
						1, null);
				parameters.put("csn", encryCsn);
				parameters.put("factor", getSwiperSerial());
				parameters.put("channel", AppSettings.channel);

				addLocationInfo(parameters, true);
				// Readers without IC support use the plain endpoint; IC-capable readers use the 20
				// variant, which gets DCData and mac only when chip data is present, and ICNumber
				// only when that too is non-empty.
				if (!SwiperFactory.getManager().isIcSupported()) {
					sendRequest(this, "zztBalanceEnquiry.do", parameters);
				} else {		
					if (!TextUtils.isEmpty(mDcData)) {
						parameters.put("DCData", mDcData);
						if (!TextUtils.isEmpty(mIcNumber)) {
							parameters.put("ICNumber", mIcNumber);
						}
						parameters.put("mac", dcDataMac);
					}
					sendRequest(this,
							"zztBalanceEnquiry20.do", parameters);
				}
			}
		} else if (transactionType == 8
				|| transactionType == 13) {
			// A transfer needs a stored address. Without one, requestAddress is called instead.
			if (!TextUtils.isEmpty((String)AppSettings.getInstance().getValue("address"))) {
				// Card transfer path for actions 8 and 13.
				doTransfer(mAccountNumber1, mCardNum, mPan, mTrack2Data, mTrack3Data, mAmount, mDynamicKeyData, mDcData, mIcNumber, dcDataMac);			//转账
			}else {
				requestAddress();
			}
		}else if(transactionType == 15 || transactionType == 16){		//超值转账,还款
			// Stores the card data needed later, then starts the encryption chain by sending the
			// terminal id; each reply in onSwipeResult sends the next value.
			this.accountNumber1 = mAccountNumber1;
			this.cardNum = mCardNum;
			
			this.pan = mPan;
			this.track2Data = mTrack2Data;
			this.encryptedAmount = mAmount;
			this.dynamicKeyData = mDynamicKeyData;
			this.icNumber = mIcNumber;
			this.dcData = mDcData;
			
			showMessage(this, getString(R.string.pleasewait));
			sendRawData(terminalId);
		}
	}

	/**
	 * Builds the card transfer request like the non-CUP balance request, but checks only the
	 * account number and adds the reader's amount and the KeyExchanger form of the logged-in
	 * account.
	 */
	private void doTransfer(String mAccountNumber1, String mCardNum, String mPan, String mTrack2Data,
			String mTrack3Data, 
			String mAmount, String mDynamicKeyData, String mDcData,
			String mIcNumber, String signatureForDcData) {

		HpLogger.logError("zztTransfer", "zztTransfer");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		if (TextUtils.isEmpty(mAccountNumber1)) {
			showRetryTip();
			return;
		}
		parameters.put("cardNo", mAccountNumber1);
		parameters.put("pin", mPan);
		if (!TextUtils.isEmpty(mTrack2Data)) {
			parameters.put("track2", mTrack2Data);
		}
		if(!TextUtils.isEmpty(mDynamicKeyData)){
			parameters.put("dynamicKeyData",mDynamicKeyData);
		}
		parameters.put("amount",mAmount);
		onReset();
		String currentDeviceId = BluetoothSupport
				.getCsn();
		String encryCsn = KeyExchanger.getInstance().encrypt(currentDeviceId,
				1, null);
		parameters.put("csn", encryCsn);
		parameters.put("factor", getSwiperSerial());
		parameters.put("channel", AppSettings.channel);

		addLocationInfo(parameters, true);
		String encryAccount = KeyExchanger.getInstance().encrypt(
				AccountStore.getAccount(), 1, null);
		parameters.put("account", encryAccount);
		// The endpoint is chosen the same way as for the balance enquiry, by IC support and then
		// by the presence of chip data.
		if (!SwiperFactory.getManager().isIcSupported()) {
			sendRequest(this, "zztAccountTransfer.do", parameters);
		} else {
			if (!TextUtils.isEmpty(mDcData)) {
				parameters.put("DCData", mDcData);
				if (!TextUtils.isEmpty(mIcNumber)) {
					parameters.put("ICNumber", mIcNumber);
				}
				parameters.put("mac", signatureForDcData); 
			}
			sendRequest(this,
					"zztAccountTransfer20.do", parameters);
		}
	}
	
	/**
	 * Sends everything gathered through the fee query and the encryption chain; the argument is
	 * the stored key-index-15 output, sent as "mac".
	 */
	private void doSuperTransfer(String signatureForDcData) {
		HpLogger.logError("zztTransfer", "superTransfer");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("terminalId", this.terminalId);	//终端号
		parameters.put("transTime", getSerialShort());	//时间戳
		// BigDecimal of the double total gives its plain digits, so 10200.0 becomes "10200" before
		// encryption.
		String mTotalStr = new BigDecimal(totalAmount).toString();			//交易总金额
		parameters.put("channelOrderAmt",KeyExchanger.getInstance().encrypt(mTotalStr, 1, null));
		parameters.put("encryAmt", this.encryptedAmount);
		parameters.put("channelOrderCurrency",currencyCode);
		parameters.put("encryCurrency", encryCurrency);
		String encryCardNum = KeyExchanger.getInstance().encrypt(cardNum, 1, null);
		parameters.put("cardNum", encryCardNum);
		parameters.put("accountNumber1", accountNumber1);
		parameters.put("pan", pan);
		if (!TextUtils.isEmpty(this.track2Data)) {
			parameters.put("track2Data", this.track2Data);
		}
		// DCData is added only with chip data, and ICNumber only together with DCData.
		if (!TextUtils.isEmpty(this.dcData)) { 
			parameters.put("DCData", this.dcData); 
			if (!TextUtils.isEmpty(this.icNumber)) {
				parameters.put("ICNumber", this.icNumber);
			}
		}
		String encryAccountNumber = KeyExchanger.getInstance().encrypt(transferAccount.getAccountNo(), 1, null);
		parameters.put("acccountNum", encryAccountNumber);
		parameters.put("accountNumber2", this.targetAccountNumber); 
		// The fee is recomputed as total minus transfer and truncated by intValue, so 10200.0
		// minus 10000 gives "200".
		Double mFeeD = totalAmount - transferAmount;
		String mFeeStr = String.valueOf( mFeeD.intValue() );			//手续费
		String mEncryptedFee = KeyExchanger.getInstance().encrypt(mFeeStr, 1, null);
		parameters.put("fee", mEncryptedFee);
		String currentDeviceId = BluetoothSupport
				.getCsn();
		String encryCsn = KeyExchanger.getInstance().encrypt(currentDeviceId,
				1, null);
		parameters.put("cardSerialNumber", encryCsn);
		parameters.put("dynamicKeyData", this.dynamicKeyData);
		String repaymentAccountName = KeyExchanger.getInstance().encrypt(transferAccount.getName(), 1, null);
		parameters.put("accountName", repaymentAccountName);
		parameters.put("channel", AppSettings.channel);
		addLocationInfo(parameters, true);
		String encryAccount = KeyExchanger.getInstance().encrypt(
				AccountStore.getAccount(), 1, null);
		parameters.put("account", encryAccount);
		parameters.put("mac", signatureForDcData);
		sendRequest(this, "subatmTransfer.do", parameters);
	}

	/**
	 * Logs and passes the encrypted PIN result to the base class unchanged.
	 */
	@Override
	public void onSwipeResult(int status, int result ,String encryptPwd) {
		HpLogger.logDebug("VPOS",
				"onSwiperStatus encPwd");
		super.onSwipeResult(status, result, encryptPwd);
	}

	/**
	 * Handles reader encryption results; only cmdEvent 5 with status 0 and non-empty output is
	 * processed here, empty output returns after super, and every other path reaches super at the
	 * end.
	 */
	@Override
	public void onSwipeResult(int cmdEvent, int status, String keyIndex,
			String encryptedTrackNumber, String trackNumber) {
		HpLogger.logDebug("VPOS",
				"onSwiperStatus result :" + status + " encData:"
						+ encryptedTrackNumber + " keyIndex:" + keyIndex);
		if (5 == cmdEvent
				&& status == 0) {
			if (TextUtils.isEmpty(encryptedTrackNumber)) {
				super.onSwipeResult(cmdEvent, status, keyIndex, encryptedTrackNumber, trackNumber);
				return;
			}
			// For 15 and 16, trackNumber is the plain value last sent, and matching it picks the
			// step: terminal id, then currency, then the total formatted to 12, then the target
			// account, each reply storing its encrypted form and sending the next value.
			if (15 == transactionType || 16 == transactionType) {
				//依次加密终端号、币种、金额、转入卡号
				if(trackNumber.equals(this.terminalId)){
					this.terminalId = encryptedTrackNumber;
					sendRawData(currencyCode);
				}else if(trackNumber.equals(currencyCode)){
					encryCurrency = encryptedTrackNumber;
					String mTotalStr = HexCodec.formatAmount(totalAmount, 12);
					sendRawData(mTotalStr);
				}else if (trackNumber.equals(HexCodec.formatAmount(totalAmount, 12))){
					// The match recomputes formatAmount(totalAmount, 12), so totalAmount must not
					// change between sending the amount and this reply.
					encryptedAmount = encryptedTrackNumber;
					sendRawData(transferAccount.getAccountNo());
				}else if(transferAccount != null && (trackNumber.equals(transferAccount.getAccountNo())) ){
					targetAccountNumber = encryptedTrackNumber;
					// Joins serial, encrypted terminal id, amount, currency, account, optional
					// track 2, plain CSN, encrypted target account, then optional IC number and
					// chip data, one space apart; an empty optional field is dropped with its
					// space.
					StringBuilder stringBuilder = new StringBuilder(150);
					stringBuilder.append(getSerialShort()).append(" ")
					.append(this.terminalId).append(" ")
					.append(this.encryptedAmount).append(" ")
					.append(this.encryCurrency).append(" ")
					.append(this.accountNumber1);
					if (!TextUtils.isEmpty(this.track2Data)) {
						stringBuilder.append(" ").append(this.track2Data);
					}
					stringBuilder.append(" ").append(BluetoothSupport.getCsn())
							.append(" ").append(this.targetAccountNumber);
					if (!TextUtils.isEmpty(this.icNumber)) {
						stringBuilder.append(" ").append(this.icNumber);
					}
					if (!TextUtils.isEmpty(this.dcData)) {
						stringBuilder.append(" ").append(this.dcData);
					}
					sendPinData(stringBuilder.toString());
				}else if("15".equals(keyIndex)){
					// deal with four-factor
					queryFourElements();
					// Key index "15" marks the reply to the PIN packet; its output is kept until
					// the four-element reply decides how to proceed.
					encryptedData = encryptedTrackNumber;
				} else {
					// Any other reply during the 15/16 chain ends the screen.
					HpLogger.logError("VPOS", "encry data logic error!");
					finishActivity();
				}
			} 
			else if (10 == transactionType && ZZTConfig.Settings.cupMode) {
				// In CUP mode doNext stored the card fields and asked for a MAC. The result
				// arrives here, and the packet is built from the fields stored there, so doNext
				// must set them before sendPinData.
				if ("15".equals(keyIndex)) {
					// getSwiperSerial() must be at least 14 characters, or substring throws.
					String dataPacket = ZZTongDataBuilder.build(getSwiperSerial().substring(0, 14), this.accountNumber1, this.pan,
							this.track2Data, getSwiperCsn(), this.dynamicKeyData,
							encryptedTrackNumber);
					// handleResponse recognises this reply by the same
					// ServiceUrls.balance_inquiry20 value and parses it with the CUP codec.
					ApiClient.connectAsyncUrl(this, ServiceUrls.balance_inquiry20, dataPacket, true);
				}
			}
		}
		super.onSwipeResult(cmdEvent, status, keyIndex, encryptedTrackNumber, trackNumber);
	}

	/**
	 * Reader progress callback; super runs first, then events 0 moves the session forward, events
	 * 1 ends it, and events 2 or 3 show a timeout dialog.
	 */
	@Override
	public void onSwipeResult(int cmdEvent, int events, String accountNumber, boolean onlyM) {
		super.onSwipeResult(cmdEvent, events, accountNumber, onlyM);
		HpLogger.logError("onSwiperStatus", cmdEvent + " : "+events);
		if (events == 0) {
			// When onlyM is set, the downgrade dialog replaces the normal step for this event.
			if(onlyM){
				showDialogWithTwoListeners(this, getString(R.string.tip), getString(R.string.downgrade_trading_toast),
						false,  new CancelWaitClickListener(this), new DismissOnlyCallbackListener(this));
			}else {
				// Maps cmdEvent to a handler status per action; for actions 1 and 5, cmdEvent 5
				// gives status 1, cmdEvent 1 gives 3 and cmdEvent 3 gives 6.
				switch (transactionType) {
				case 1:
				case 5:
					if (cmdEvent == 5) {
						sendStatus(1);
					} else if (cmdEvent == 1) {
						sendStatus(3);
					} else if (cmdEvent == 3) {
						sendStatus(6);
					}
					break;

				case 8:
				case 9:
				case 13:
				case 14:
					if (cmdEvent == 4) {
						if (SwiperFactory.getManager().supportsAmountDisplay()) {
							sendStatus(1);
						}
					} else if (cmdEvent == 1) {
						refreshPwdScreenState();
					} else if (cmdEvent == 3) {
						sendStatus(6);
					}
					break;

				case 10:
					if (cmdEvent == 1) {
						refreshPwdScreenState();
					} else if (cmdEvent == 3) {
						sendStatus(6);
					}
					break;

				// For 15 and 16, cmdEvent 1 starts the fee query with the swiped card as inCardNo,
				// and cmdEvent 4 moves to PIN entry.
				case 15:
				case 16:
					if (1 == cmdEvent) {
						HpLogger.logInfo("VPOS", "super trans: stauts_swipe");
						this.cardNum = accountNumber;
						/**
						 * 获取参数
						 */
						Double latitude = (Double) AppSettings.getInstance().getOrDefault("latitude",Double.valueOf(0.0));
						Double longitude = (Double) AppSettings.getInstance().getOrDefault("longtitude",Double.valueOf(0.0));
						String address = (String) AppSettings.getInstance().getValue("address");

						Hashtable<String,String> parameters = new Hashtable<String,String>();
						parameters.put("accountType", "K");
						// transferAmount is sent as its decimal digits, so 10000 becomes "10000"
						// before encryption.
						String amount = transferAmount+"";		//超值转账 & 还款
						String encryAmount = KeyExchanger.getInstance().encrypt(amount, 1, null);
						parameters.put("amount", encryAmount);
						
						String encryCardInNum = KeyExchanger.getInstance().encrypt(accountNumber, 1, null);
						parameters.put("inCardNo", encryCardInNum);
						
						String encryCardOutNum = KeyExchanger.getInstance().encrypt(transferAccount.getAccountNo(), 1, null);
						parameters.put("outCardNo", encryCardOutNum);
								
						String currentDeviceId = BluetoothSupport.getCsn();
						String encryCsn = KeyExchanger.getInstance().encrypt(currentDeviceId, 1, null);
						parameters.put("csn", encryCsn);
						
						parameters.put("channel", AppSettings.channel);
						String encryAccount = KeyExchanger.getInstance().encrypt(AccountStore.getAccount(), 1, null);
						parameters.put("account", encryAccount);
						
						parameters.put("location",latitude.toString()+","+longitude.toString());
						parameters.put("address",address);
						sendRequest(this, "subatmQueryFee.do", parameters);
					} else if (4 == cmdEvent) {
						refreshPwdScreenState();
					}
					break;

				default:
					break;
				}
			}
		}else if(events == 1){
			// A user cancel shows a toast and ends the screen.
			Toast.makeText(this, R.string.user_cancel, Toast.LENGTH_SHORT).show();
			finishActivity();
		} else if (events == 2
				|| events == 3) {
			// Timeout dialogs appear only for actions 8, 9, 10, 13, 14, 15 and 16; other actions
			// ignore these events.
			switch (transactionType) {
			case 8:
			case 9:
			case 10:
			case 13:
			case 14:
			case 15:
			case 16:
				// Timeout dialogs are shown only while the reader is still connected and ready.
				// After unplugging, onPlugOff handles the exit.
				if(BluetoothSupport.isDeviceAvailable()
						&& BluetoothSupport.isDeviceReady()){
					// cmdEvent picks the message: 1 for no card response, 4 for confirmation
					// timeout, 2 for PIN timeout; other values show nothing.
					if (cmdEvent == 1) {
						showDialogWithTwoListeners(this, getString(R.string.tip),
								getString(R.string.card_no_response), false, new VPOSRetryClickListener(this), new VPOSCancelClickListener(this));
					} else if(cmdEvent == 4){
						showDialogWithTwoListeners(this, getString(R.string.tip),
								getString(R.string.affirm_timeout_error), false,  new VPOSClickListener(this), new VPOSDismissClickListener(this));
					} else if(cmdEvent == 2){
						showDialogWithTwoListeners(this, getString(R.string.tip), getString(R.string.input_password_timeout_error),
								false, new VposCancelListener(this), new DismissAndRetryListener(this));
					}
				}else{
					HpLogger.logInfo("VPOS", "unplug device");
				}
				break;
			default:

				break;
			}
		}
	}

	/**
	 * Map-based reader results: cmdEvent 2 carries the PIN-stage data and cmdEvent 1 the plain
	 * card number.
	 */
	@Override
	public void onSwipeResult(int cmdEvent, int events, HashMap<String, String> parameters) {
		HpLogger.logDebug("VPOS",
				"onSwiperStatus hmData. status:" + cmdEvent);
		if (events == 0
				&& 2 == cmdEvent) {
			// get data
			String accountNumber = parameters.get("account");
			String cardNum = parameters.get("PlainAccountKey");
			String pin = parameters.get("pin");
			String amt = parameters.get("amount");
			String track2 = parameters.get("track2");
			String track3 = parameters.get("track3");
			String encryRfid = parameters.get("dcdata");
			String icNumber = parameters.get("icnumber");
			String dcDataMac = parameters.get("mac");
			String dynamicKeyData = parameters.get("dynamicKeyData");
			// If the reader omits the plain card number, the one saved at the swipe stage is used
			// instead.
			if (TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(this.cardNum)){
				cardNum = this.cardNum;
			}
			// A stored address is required before doNext runs; without one, requestAddress is
			// called and the data is not kept.
			if(!TextUtils.isEmpty((String)AppSettings.getInstance().getValue("address"))){
				doNext(accountNumber, cardNum, pin, track2, track3,
						amt, dynamicKeyData, encryRfid, icNumber, dcDataMac);
			}else {
				requestAddress();
			}
		} else if (events == 0
				&& 1 == cmdEvent) {
			String cardNum = parameters.get("PlainAccountKey");
			HpLogger.logInfo("VPOS", "plainAccount received");
			// Saved for the later four-element query, the CUP balance display and the fallback
			// above.
			this.cardNum = cardNum;
			if (transactionType == 15 || transactionType == 16) {
				/**
				 * 获取参数
				 */
				Double latitude = (Double) AppSettings.getInstance().getOrDefault("latitude",Double.valueOf(0.0));
				Double longitude = (Double) AppSettings.getInstance().getOrDefault("longtitude",Double.valueOf(0.0));
				String address = (String) AppSettings.getInstance().getValue("address");

				Hashtable<String,String> param_subatmFee = new Hashtable<String,String>();
				param_subatmFee.put("accountType", "K");
				String amount = transferAmount+"";		//超值转账 & 还款
				String encryAmount = KeyExchanger.getInstance().encrypt(amount, 1, null);
				param_subatmFee.put("amount", encryAmount);
				
				String encryCardInNum = KeyExchanger.getInstance().encrypt(cardNum, 1, null);
				param_subatmFee.put("inCardNo", encryCardInNum);
				
				String encryCardOutNum = KeyExchanger.getInstance().encrypt(transferAccount.getAccountNo(), 1, null);
				param_subatmFee.put("outCardNo", encryCardOutNum);
						
				String currentDeviceId = BluetoothSupport.getCsn();
				String encryCsn = KeyExchanger.getInstance().encrypt(currentDeviceId, 1, null);
				param_subatmFee.put("csn", encryCsn);
				
				param_subatmFee.put("channel", AppSettings.channel);
				String encryAccount = KeyExchanger.getInstance().encrypt(AccountStore.getAccount(), 1, null);
				param_subatmFee.put("account", encryAccount);
				
				param_subatmFee.put("location",latitude.toString()+","+longitude.toString());
				param_subatmFee.put("address",address);
				sendRequest(this, "subatmQueryFee.do", param_subatmFee);
			}else if (transactionType == 8
					|| transactionType == 9
					|| transactionType == 13
					|| transactionType == 14
					|| transactionType == 10) {
				// These actions go straight to PIN entry after the card number arrives.
				refreshPwdScreenState();
			}
		} else if (events == 3
				&& 2 == cmdEvent) {
			// A failed encryption at the PIN stage shows a warning dialog.
			showDialogWithListener(this, getString(R.string.tip),
					getString(R.string.warning_ency_failed),false, new DismissAndProceedListener(this));
		}
		// super runs after local handling on every path.
		super.onSwipeResult(cmdEvent, events, parameters);
	}

	/**
	 * Uses status 2 on the same handler as sendStatus, adding the keyboard flag.
	 */
	protected void refreshPwdScreen(boolean hasKeyBoard) {
		HpLogger.logError("refreshPwdScreen", "" + hasKeyBoard);
		Bundle bundle = new Bundle();
		bundle.putInt("status", 2);
		bundle.putBoolean("hasKeyBoard", hasKeyBoard);
		Message handlerMessage = new Message();
		handlerMessage.setData(bundle);
		statusHandler.sendMessage(handlerMessage);
	}

	@Override
	public void onSwiperEvent(Runnable listener) {
		// Reports that no usable card is available; the given runnable is handed to the dialog's
		// click listener.
		showDialogWithListener(this, getString(R.string.tip_title),
				getString(R.string.no_available_card), false, new RunnableClickListener(this, listener));
	}

	@Override
	public void onSelectApplication(final ArrayList<String> appList,
			final AppSelectionListener appSelectionListener) {
		// The application list and the selection listener are handed to a runnable posted to the
		// UI thread.
		runOnUiThread(new VPOSSelectIcAppRunnable(this,appList,appSelectionListener));
	}

	@Override
	public void finishActivity() {
		// isFinishing guards this so resetSwiper and stopSwiping run only while the screen is still
		// active.
		if(!isFinishing()){
			resetSwiper();
			stopSwiping();
			super.finishActivity();	
		}else{
			HpLogger.logInfo("VPOS", "ignore stopApdu");
		}
	}

	@Override
	public void onPlugOff() {
		// Stops the reader, then takes the right-bar action for actions 10, 15 and 16 and the
		// left-bar action for the others, and ends the screen.
		HpLogger.logInfo("onSwiperPlugOff", "Go back!");
		resetSwiper();
		stopSwiping();
		if(transactionType == 10
				|| transactionType == 15
				|| transactionType == 16){
			onRightBarClick(null);
		}else {
			onLeftBarClick(null);
		}

		finishActivity();
	}

	@Override
	public void onSwiperReady() {
		// Dismissal of the IC application choice is posted to the UI thread.
		runOnUiThread(new VPOSDismissIcAppRunnable(this));
	}

	/**
	 * Generic reader-error dialog, shown when required card data is missing or no target account
	 * is known at result time.
	 */
	public void showRetryTip(){
		showDialogWithListener(this, "温馨提示", "刷卡器异常，请重试", false, new VposCallbackListener(this));
	}
	/**
	 * The screen shows no title bar and does not keep the display on.
	 */
	@Override
	protected boolean usesTitleBar() {
		return false;
	}

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	/**
	 * Handles server replies; if the base handler consumes one, nothing else runs, otherwise
	 * respData is parsed and the action chooses the balance, fee, four-element or transfer-result
	 * path, and true is returned.
	 */
	@Override
	public boolean handleResponse(String action, Hashtable<String, Object> response, boolean isOK) {
		if (super.handleResponseWithListener(action, response, isOK, new VposLogClickListener(this)))
			return true;
		byte[] data = (byte[]) response.get("respData");
		DataTable rspTable = LuaTableUtil.parseLuaTableFormat(data, isProcessing);
		if (action.equals("zztBalanceEnquiry.do")
				|| action.equals("zztBalanceEnquiry20.do")
				|| action.equals(ServiceUrls.balance_inquiry20)) {
			Intent intent = new Intent(this, BalanceEnquiry.class);
			Double balance = 0d;
			String cardNo = "";
			String bankName = "";
			String bankType = "";
			// CUP replies are parsed by their own codec, with keys lower-cased using Locale.US;
			// anything but response code "00" shows a toast and returns without opening the
			// balance screen.
			if(action.equals(ServiceUrls.balance_inquiry20)){
				Hashtable<String, String> real_data = CupMobileS2Codec.getInstance().parse(data);
				if(real_data != null && 
						"00".equals( real_data.get("cupMobile.transaction.responseCode".toLowerCase(Locale.US)) ) ){
					balance = Double.parseDouble( real_data.get("cupMobile.transaction.accountBalance".toLowerCase(Locale.US)) );	//账户余额
					cardNo = cardNum;
					bankName = "";		//银行名称，未提供
					bankType = "";		//银行类型，未提供
				}else{
					AppSettings.showToast(this, "查询手续费失败! reponseCode: "
							+ (real_data != null ? real_data.get("cupMobile.transaction.responseCode".toLowerCase(Locale.US)) : null));
					this.onClick(null);
					return true;
				}
			}else {
				// Non-CUP replies provide balance, card number, bank name and bank type from the
				// parsed table.
				balance = Double.parseDouble((String) rspTable.get("balance"));
				cardNo = (String) rspTable.get("cardNo");
				bankName = (String) rspTable.get("bankName");
				bankType = (String) rspTable.get("bankType");
			}
			intent.putExtra("balance", balance);
			intent.putExtra("cardNo", cardNo);
			intent.putExtra("bankName", bankName);
			intent.putExtra("bankType", bankType);
			startActivity(intent);
			this.onClick(null);
		} else if(action.equals("subatmQueryFee.do")){					//超值转账获取手续费
			// The total is the fee plus the transfer amount, so fee "200" with transferAmount
			// 10000 gives 10200.0.
			totalAmount =  Double.parseDouble(String.valueOf((rspTable.get("fee")))) + transferAmount;
			terminalId =(String)rspTable.get("terminalId");
			if(!TextUtils.isEmpty(terminalId)){
				// The terminal id is replaced by what crypt returns here. sendRawData(terminalId)
				// in doNext sends this value, and the chain above matches against it.
				terminalId = KeyExchanger.getInstance().encrypt(terminalId, 0,null);
			}else{
				// An empty terminal id is only logged, and the confirm dialog still opens.
				HpLogger.logError("VPOS", "terminalId null");
			}
			showTransferConfirm();
		} else if(action.equals("queryHXFourElements.do")){
			// The status is read as text and parsed as a double, so "1" and "1.0" both give 1;
			// values other than 0 and 1 lead to no action.
			fourElementStatus =String.valueOf((rspTable.get("status")));		//四要素信息查询状态
			Double d = Double.parseDouble(fourElementStatus);
			idNumber = String.valueOf((rspTable.get("idNum")));				//身份证号
			mobileNumber = String.valueOf((rspTable.get("mobileNum")));		//手机号
			userName = String.valueOf((rspTable.get("userName")));			//姓名
			if(0 == d.intValue()){	//跳转四要素信息录入界面
				// Status 0 passes everything gathered so far to RealNameAuthentication and
				// finishes this screen; keys such as "tatal" are used as they stand.
				Intent intent = new Intent(this, RealNameAuthentication.class);
				intent.putExtra("terminalId", terminalId);
				String mTotalStr = new BigDecimal(totalAmount).toString();			//交易总金额
				intent.putExtra("tatal", mTotalStr);
				intent.putExtra("encryAmt", encryptedAmount);
				intent.putExtra("channelOrderCurrency",currencyCode);
				intent.putExtra("encryCurrency", encryCurrency);
				intent.putExtra("accountNumber1", accountNumber1);
				intent.putExtra("pan", pan);
				intent.putExtra("track2Data", track2Data);
				intent.putExtra("dynamicKeyData", dynamicKeyData);
				intent.putExtra("accountNumber2",targetAccountNumber);
				intent.putExtra("cardNum",cardNum);
				String mTransferAmount = new BigDecimal(transferAmount).toString();			//转账金额
				intent.putExtra("amount", mTransferAmount);
				intent.putExtra("encData", encryptedData);
				intent.putExtra("mTransferInAccount", transferAccount.getAccountNo());
				intent.putExtra("dcdata", this.dcData);
				intent.putExtra("icnum", this.icNumber);
				intent.putExtra("card_in_name", transferAccount.getName());
				intent.putExtra("action", transactionType);
				startActivity(intent);
				finish();
			}else if(1 == d.intValue()){
				if(!TextUtils.isEmpty((String)AppSettings.getInstance().getValue("address"))){
					// Status 1 sends the transfer with the stored key-index-15 output, provided an
					// address is stored.
					doSuperTransfer(this.encryptedData);
				}else{
					requestAddress();
				}
			}
		}else {
			// Any other action is taken as a transfer result: the two account-transfer endpoints
			// map to TRANS, and every other action, including subatmTransfer.do, maps to
			// SUPER_TRANS.
			TransferType transType = null;
			if ("zztAccountTransfer.do".equals(action)
					|| action.equals("zztAccountTransfer20.do")) {						//卡转卡
				transType = TransferType.TRANS;
			} else {
				transType = TransferType.SUPER_TRANS;					//超值转账
			}

			BillEntry bill = HexCodec.parseBill(rspTable, transType);
			Intent intent = new Intent();
			boolean showTip = false;
			if (TransferType.TRANS == transType) {						//卡转卡结果界面
				// Status 1 opens the success screen, and an empty serial number is replaced by the
				// swiper CSN.
				if (1 == bill.getStatus()) {
					intent.setClass(this, TransferSuccessed.class);
					if (TextUtils.isEmpty(bill.getSerialNo())) {
						bill.setSerialNo(getSwiperCsn());
					}
				} else {
					intent.setClass(this, TransferFailure.class);
				}
			}else {														// 超值转账交易结果界面
				intent.setClass(this, TradingResults.class);
				// Without a target account no result screen opens, and the retry tip is shown
				// instead.
				if(transferAccount != null){
					intent.putExtra("card_in_name", transferAccount.getName());
				}else{
					showTip = true;
				}
			}
			if (showTip) {
				showRetryTip();
			} else {
				intent.putExtra("action", transactionType);
				intent.putExtra("bill", bill);
				startActivity(intent);
				this.onClick(null);
			}
		}
		return true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.vpos);
		super.onCreate(savedInstanceState);
		resetSwiper();
		contentLayout = (LinearLayout) findViewById(R.id.llContent);

		Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		// Without extras there is no action or amount, so the screen closes at once.
		if (bundle == null) {
			finishActivity();
			return;
		}

		// The action is read as a byte from the extras.
		transactionType = bundle.getByte("action");
		if(transactionType == 10){
			isNotTransferAction = false;
		}else {
			isNotTransferAction = true;
		}
		HpLogger.logInfo("VPOS", "action:"+transactionType);
		transferAmount = bundle.getLong("Transfer_Amount_Key");
		// Because totalAmount is static, it is cleared here; for actions 15 and 16 it stays 0
		// until the fee reply sets it.
		totalAmount = 0;
		// Actions 15, 16 and 10 start card reading at once; the others first send the amount to
		// the reader, posting status 1 themselves when the reader cannot display it.
		if (transactionType == 15 || transactionType == 16){			//超值转账 && 还款
			transferAccount = (TransferAccount) intent.getSerializableExtra("Transfer_To_Accounts_Key");
			sendStatus(1);
			startCardRead();
		}else {
			forResult = bundle.getBoolean("forresult");
			totalAmount = transferAmount;
			if(transactionType == 10){
				sendStatus(1);
				startCardRead();
			}else {
				updateAmountDisplay();
				if (!SwiperFactory.getManager().supportsAmountDisplay()) {
					sendStatus(1);
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before destruction so its window does not outlive the
		// activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}
}
