/*
 * Collects a name, an ID number and a phone number to verify the transfer card, then carries on
 * the transfer that opened this screen. onCreate reads the card number, the amount and the total
 * from the intent and shows them. The submit button runs checkInputs, then submitAuthentication,
 * which sends addHXFourElements.do. When that reply carries responseCode 0, handleResponse calls
 * requestAddress if AppSettings holds no address, and otherwise calls superTransfer with the
 * intent's encData; superTransfer sends subatmTransfer.do, built mostly from intent extras. The
 * transfer reply is turned into a bill and shown in TradingResults.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.device.BluetoothSupport;
import com.midario.zztong.hp.model.BillEntry;
import com.midario.zztong.hp.model.TransferType;

import java.text.ParseException;
import java.util.Hashtable;

public class RealNameAuthentication extends ZZTong {
	private EditText nameEdit, idNumberEdit, phoneEdit;
	private CheckBox saveCheckBox;
	private RealNameAuthentication activity;
	/**
	 * amount and total are numeric strings from the intent; total is divided by 100 for display,
	 * and total minus amount becomes the fee.
	 */
	String amount;
	String cardNumber;
	String total;
	String encData;
	private TextView cardNoText;
	private TextView amountText;
	/**
	 * Follows the check box, which onCreate checks, and is sent as isSave.
	 */
	private String saveFlag = "1";

	/**
	 * Builds the transfer request mostly from intent extras. The total, card number, receiving
	 * account, fee, card serial number, payee name and login account are each encrypted with the
	 * same KeyExchanger call, and the given hex data is sent as mac.
	 */
	private void superTransfer(String finalEncHexData) {
		HpLogger.logError("zztTransfer", "superTransfer");
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("terminalId", getIntent().getStringExtra("terminalId"));
		params.put("transTime", getSerialShort());
		String encryptedTotal = KeyExchanger.getInstance().encrypt(total,
				1, null);

		params.put("channelOrderAmt", encryptedTotal);
		params.put("encryAmt", getIntent().getStringExtra("encryAmt"));
		params.put("channelOrderCurrency",
				getIntent().getStringExtra("channelOrderCurrency"));
		params.put("encryCurrency", getIntent().getStringExtra("encryCurrency"));
		// This local reads the same cardNum extra as the field set in onCreate.
		String cardNumber = getIntent().getStringExtra("cardNum");
		String finalEncBaseData = KeyExchanger.getInstance().encrypt(
				cardNumber, 1, null);
		params.put("cardNum", finalEncBaseData);
		params.put("accountNumber1",
				getIntent().getStringExtra("accountNumber1"));
		params.put("pan", getIntent().getStringExtra("pan"));
		String track2Data = getIntent().getStringExtra("track2Data");
		String icNumber = getIntent().getStringExtra("icnum");
		String dcData = getIntent().getStringExtra("dcdata");

		// Track-2 data and its dynamicKeyData are sent only when track2Data is present; DCData is
		// sent only when present, and ICNumber only together with it.
		if (!TextUtils.isEmpty(track2Data)) {
			params.put("track2Data", track2Data);
			params.put("dynamicKeyData",
					getIntent().getStringExtra("dynamicKeyData"));
		}
		if (!TextUtils.isEmpty(dcData)) {
			params.put("DCData", dcData);
			if (!TextUtils.isEmpty(icNumber)) {
				params.put("ICNumber", icNumber);
			}
		}
		params.put(
				"acccountNum",
				KeyExchanger.getInstance().encrypt(
						getIntent().getStringExtra("mTransferInAccount"),
						1, null));
		params.put("accountNumber2",
				getIntent().getStringExtra("accountNumber2"));
		// fee is the whole-number part of total minus amount; for example, total 10100 and amount
		// 10000 give fee 100.
		Double totalValue = Double.parseDouble(total);
		Double amountValue = Double.parseDouble(amount);
		Double difference = totalValue - amountValue;

		String fee = String.valueOf(difference.intValue());
		params.put("fee",
				KeyExchanger.getInstance().encrypt(fee, 1,
						null));

		String serialNo = BluetoothSupport.getCsn();
		String finalEncSerialNo = KeyExchanger.getInstance().encrypt(serialNo,
				1, null);
		params.put("cardSerialNumber", finalEncSerialNo);
		params.put(
				"accountName",
				KeyExchanger.getInstance().encrypt(
						getIntent().getStringExtra("card_in_name"),
						1, null));
		params.put("channel", AppSettings.channel);
		addLocationInfo(params, true);
		// These are put after addLocationInfo, so account and mac replace any same-keyed entry
		// it added.
		params.put("account", KeyExchanger.getInstance().encrypt(AccountStore.getAccount(), 1, null));
		params.put("mac", finalEncHexData);

		sendRequest(this, "subatmTransfer.do", params);
	}

	/**
	 * Validates the name, then the ID number, then the phone; the first failure shows a toast and
	 * returns false, so at most one message appears per click.
	 */
	private boolean checkInputs() {
		boolean result = false;
		// 检测姓名
		String name = nameEdit.getText().toString();
		if (!HexCodec.isValidName(name)) {
			Toast.makeText(this, StringResourceIds.input_right_user_name_tip,
					Toast.LENGTH_SHORT).show();
			return result;
		}
		String credentialsNumber = idNumberEdit.getText().toString();
		// 检测证件号
		try {
			// checkIdNumber returns null for an acceptable number and a message otherwise.
			String msg = HexCodec.checkIdNumber(credentialsNumber);
			if (msg != null) {
				Toast.makeText(this, StringResourceIds.input_right_id_no_tip,
						Toast.LENGTH_SHORT).show();
				return result;
			}
		} catch (ParseException e) {
			// A birth date that can't be read is a wrong ID number too.
			e.printStackTrace();
			Toast.makeText(this, StringResourceIds.input_right_id_no_tip,
					Toast.LENGTH_SHORT).show();
			return result;
		}
		// 检测手机号
		String phone = phoneEdit.getText().toString().trim();
		// Only the phone number is trimmed before it is checked.
		if (!HexCodec.isValidPhone(phone)) {
			Toast.makeText(this, StringResourceIds.input_right_phone_tip,
					Toast.LENGTH_SHORT).show();
			return result;
		}

		result = true;
		return result;
	}

	/**
	 * Sends the four-element check: card number, ID number, phone and name are encrypted, the csn
	 * goes as it is, and isSave carries the check-box state. The addHXFourElements.do branch of
	 * handleResponse handles the reply.
	 */
	private void submitAuthentication() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("channel", AppSettings.channel);
		params.put("csn", BluetoothSupport.getCsn());
		String cipherText = KeyExchanger.getInstance().encrypt(cardNumber,
				1, null);
		params.put("cardNum", cipherText);

		cipherText = KeyExchanger.getInstance().encrypt(
				idNumberEdit.getText().toString(), 1, null);
		params.put("idNum", cipherText);
		cipherText = KeyExchanger.getInstance().encrypt(
				phoneEdit.getText().toString(), 1, null);
		params.put("mobileNum", cipherText);
		cipherText = KeyExchanger.getInstance().encrypt(
				nameEdit.getText().toString(), 1, null);
		params.put("userName", cipherText);
		params.put("isSave", saveFlag);
		sendRequest(this, "addHXFourElements.do", params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleResponse(String url,
			Hashtable<String, Object> respValues, boolean isSuccess) {
		// Each reply is routed by its request name, and the method returns true in every case.
		if (url.equals("addHXFourElements.do")) {

			isSuccess = super.handleResponse(url, respValues, isSuccess);
			// When the base handler returns true, the method sets result code 0 and only dismisses
			// the progress dialog.
			if (isSuccess) {
				setResult(0);
				dismissProgressDialog();
			} else {
				// 处理数据
				byte[] body = (byte[]) respValues.get("respData");
				DataTable luaTable = LuaTableUtil.parseLuaTableFormat(body,
						isProcessing);
				// responseCode may arrive as a string or as a number; when it is absent it stays
				// -1 and counts as a failure.
				int responseCode = -1;
				Object repCodeObj = luaTable.get("responseCode");
				String errMsg = (String) luaTable.get("errMessage");
				if (repCodeObj != null) {
					if (repCodeObj instanceof String) {
						responseCode = Integer.parseInt((String) repCodeObj);
					} else {
						responseCode = ((Double) repCodeObj).intValue();
					}
				}
				// A successful check needs a stored address; without one, requestAddress is called
				// and this branch does not start superTransfer.
				if (responseCode == 0) {
					if (TextUtils.isEmpty((String) AppSettings.getInstance()
							.getValue("address"))) {
						requestAddress();
					} else {
						// 继续完成转账流程
						String macString = getIntent().getStringExtra("encData");
						superTransfer(macString);
					}
				} else {
					// Any nonzero code shows errMessage in a dialog.
					showDialogWithListener(
							this,
							getString(StringResourceIds.tip),
							errMsg, true, null);
				}
			}
		} else if (url.equals("subatmTransfer.do")) {

			// The body is parsed only when the base handler, given a RealNameAuthDialogListener,
			// returns false.
			if (!super.handleResponseWithListener(url, respValues, isSuccess,
					new RealNameAuthDialogListener(this))) {
				DataTable luaTable = LuaTableUtil.parseLuaTableFormat(
						(byte[]) respValues.get("respData"),
						isProcessing);
				BillEntry bill = HexCodec.parseBill(luaTable,
						TransferType.SUPER_TRANS);
				Intent intent = new Intent();
				intent.setClass(this, TradingResults.class);
				intent.putExtra("card_in_name",
						getIntent().getStringExtra("card_in_name"));
				// The action passed on is 16 only when this screen was opened with action 16;
				// every other value, including the default, becomes 15.
				if (transactionType == 16) {

					intent.putExtra("action", (byte) 16);
				} else {
					intent.putExtra("action", (byte) 15);
				}
				intent.putExtra("bill", bill);
				startActivity(intent);
				// Passing null runs only the base class click handling, because this class's
				// onClick returns at its null check.
				onClick(null);
			}
		}
		return true;
	}

	@Override
	protected boolean usesTitleBar() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.midario.zztong.ui.ZZTong#keepsScreenOn()
	 */
	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A null view comes from handleResponse after a completed transfer.
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == ViewIds.isSave) {
			if (saveCheckBox.isChecked()) {
				saveFlag = "1";
			} else {
				saveFlag = "0";
			}
		} else if (id == ViewIds.realNameAuthenticationbt) {
			if (checkInputs()) {
				submitAuthentication();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(LayoutIds.real_name_authentication);
		super.onCreate(savedInstanceState);
		activity = this;
		findViewById(ViewIds.left_bar).setOnClickListener(this);
		TextView title = (TextView) findViewById(ViewIds.title);
		title.setText(getString(StringResourceIds.transfer_card_authentication));
		saveCheckBox = (CheckBox) findViewById(ViewIds.isSave);
		saveCheckBox.setChecked(true);
		saveCheckBox.setOnClickListener(this);
		amount = getIntent().getStringExtra("amount");
		cardNumber = getIntent().getStringExtra("cardNum");
		// The total comes from the extra named tatal.
		total = getIntent().getStringExtra("tatal");
		encData = getIntent().getStringExtra("encData");
		cardNoText = (TextView) findViewById(ViewIds.transfer_CardNo);
		cardNoText.setText(HexCodec.maskCardNumber(cardNumber));
		amountText = (TextView) findViewById(ViewIds.transferAmount);
		// total is in hundredths, so 10100 is passed to formatAmount as 101.0.
		amountText.setText(HexCodec.formatAmount(Double.parseDouble(total)
				/ 100.0));

		nameEdit = (EditText) findViewById(ViewIds.householder_name);
		idNumberEdit = (EditText) findViewById(ViewIds.householder_ID_number);
		phoneEdit = (EditText) findViewById(ViewIds.householder_phone_number);

		findViewById(ViewIds.realNameAuthenticationbt).setOnClickListener(this);

		Intent intent = getIntent();
		// An intent without extras makes the screen call finishActivity.
		if (intent.getExtras() == null) {
			finishActivity();
		}
		// Defaults to 15 when there is no action extra; handleResponse passes it on to
		// TradingResults.
		transactionType = getIntent().getByteExtra("action", (byte) 15);
		
		

		HpLogger.logError("RealNameAuthentication", "mAction----" + transactionType);

	}

}
