/*
 * Loads the merchant's settlement bank card from the server on every resume, shows it, and hands
 * it to ModifyCashCard when the modify button is tapped. loadMerchantInfo sends
 * zztGetMerchantInfo.do. handleResponse parses the reply into the views and into fields that
 * onClick later copies into the intent. Reloading in onResume makes edits from the modify screen
 * show on return.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.state.BankLogoResolver;
import com.midario.zztong.hp.account.LoginStatus;

import java.util.Hashtable;

/**
 * 
 *         银行卡信息维护页面
 * 
 */
public class CashCardManager extends ZZTong {

	private TextView bankNameText;
	private TextView cardholderNameText;
	private TextView cardNumberText;
	private TextView bankAddressText;
	private ImageView bankLogoView;
	private Button modifyButton;

	private String bankCode;
	private String subBankCode;
	private String provinceId;
	private String areaId;

	private String provinceName;

	private String areaName;

	private String subBankName;

	private String cardNum;
	
	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	/**
	 * 从服务器上面获取相关的银行卡信息
	 */
	private void loadMerchantInfo() {
		Hashtable<String, String> arguments = new Hashtable<String, String>();
		// The account is passed through KeyExchanger.encrypt with mode 1 before sending; received
		// fields use mode 0 below.
		arguments.put("account", KeyExchanger.getInstance()
				.encrypt(AccountStore.getAccount(), 1, null));
		arguments.put("channel", AppSettings.channel);
		arguments.put("newBankFlag", newBankFlag);
		sendRequest(this, "zztGetMerchantInfo.do",
				arguments);
	}

	@Override
	public boolean handleResponse(String task,
			Hashtable<String, Object> message, boolean isEncrypt) {
		boolean result = false;

		// If the base handler returns true, the reply counts as handled: result 0 is set and the
		// progress dialog closed.
		result = super.handleResponse(task, message, isEncrypt);

		if (result) {
			setResult(0);
			dismissProgressDialog();
		} else {
			if (task.equals("zztGetMerchantInfo.do")) {
				if (!result) {
					byte[] body = (byte[]) message
							.get("respData");
					DataTable logicTable = LuaTableUtil.parseLuaTableFormat(body,
							isProcessing);

					String bankName = (String) logicTable.get("bankName");
					subBankName = (String) logicTable.get("subBranchName");
					cardNum = (String) logicTable.get("cardNum");
					String name = (String) logicTable.get("name");
					provinceId = (String) logicTable.get("provinceId");
					provinceName = (String) logicTable.get("provinceName");
					
					// provinceName goes through mode 0 only when a provinceId came back; otherwise
					// it is kept as received, and areaName is handled the same way.
					if (!TextUtils.isEmpty(provinceId)) {
						provinceName = KeyExchanger.getInstance().encrypt(provinceName, 0, null);
					}
					
					areaId = (String) logicTable.get("areaId");
					areaName = (String) logicTable.get("areaName");

					if (!TextUtils.isEmpty(areaId)) {
						areaName = KeyExchanger.getInstance().encrypt(areaName, 0, null);
					}
					
					bankCode = (String) logicTable.get("bankCode");
					subBankCode = (String) logicTable.get("subBankCode");

					name = KeyExchanger.getInstance()
							.encrypt(name, 0, null);
					bankName = KeyExchanger.getInstance().encrypt(
							bankName, 0, null);
					HpLogger.logError("CashCardManager", "bankName"+bankName);
					cardNum = KeyExchanger.getInstance()
							.encrypt(cardNum, 0, null);

					// Without a subBankCode the branch address view is not touched and keeps its
					// earlier text.
					if (!TextUtils.isEmpty(subBankCode)) { //有支行地址
						subBankName = KeyExchanger.getInstance().encrypt(subBankName, 0, null);
						
						bankAddressText.setText(subBankName);
					}
					cardholderNameText.setText(name);
					bankNameText.setText(bankName);
					cardNumberText.setText(HexCodec.formatCardNumber(cardNum));
					// The logo is chosen from the bank name after its mode 0 transform.
					bankLogoView.setImageResource(BankLogoResolver
							.getLogoResource(bankName));
				} else {
					byte[] errorBuff = (byte[]) message
							.get("respData");
					String errorMessage = null;

					if (null != errorBuff) {
						DataTable entity = LuaTableUtil
								.parseLuaTableFormat(errorBuff, isProcessing);

						if (null != entity) {
							errorMessage = (String) entity.get("errMessage");
						}
					}

					if (!TextUtils.isEmpty(errorMessage)) {
						// do nothing
					} else {
						// 返回前一页面
						finish();
					}
				}
			} else {
				// Replies to other tasks are reported as handled without parsing.
				return true;
			}
		}

		return result;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == ViewIds.modify_cardbt) {

			// bankCode is null until a reply has been parsed, so a tap before then, or with a
			// blank code, shows the update message instead of opening the editor.
			if (null == bankCode
					|| bankCode.trim().length() == 0) {
				showDialogWithListener(this, getString(StringResourceIds.tip),
						getString(StringResourceIds.update_Bank_message), true, null);
			} else {
				Intent intent = new Intent(this, ModifyCashCard.class);																													// 修改提取卡
				// Name, bank name and card number are taken from the views, so the card number
				// passed on is the formatted display text, not the cardNum field.
				intent.putExtra("name",
						cardholderNameText.getText());
				intent.putExtra("bankCode", bankCode);
				intent.putExtra("bankName",
						bankNameText.getText());
				intent.putExtra("cardNum",
						cardNumberText.getText());
				// Each optional pair is added only when both its id and its name are non-empty.
				if (!TextUtils.isEmpty(provinceId)
						&& !TextUtils.isEmpty(provinceName)) {
					intent.putExtra("provinceId", provinceId); // 省份编号
					intent.putExtra("provinceName", provinceName);// 省份名称
				}

				if (!TextUtils.isEmpty(areaId)
						&& !TextUtils.isEmpty(areaName)) {
					intent.putExtra("areaId", areaId); // 城市编号
					intent.putExtra("areaName", areaName);// 城市名称
				}

				if (!TextUtils.isEmpty(subBankCode)
						&& !TextUtils.isEmpty(subBankName)) {
					intent.putExtra("subBankName", subBankName);// 支行名称
					intent.putExtra("subBankCode", subBankCode);// 支行编号
				}

				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.cashcardmanager);
		super.onCreate(savedInstanceState);

		TextView title = (TextView) findViewById(ViewIds.title);
		title.setText(getString(StringResourceIds.Receivables_management));
		
		bankNameText = (TextView) findViewById(ViewIds.bank_name);
		cardholderNameText = (TextView) findViewById(ViewIds.cardholder_name);
		cardNumberText = (TextView) findViewById(ViewIds.cardNotv);
		bankAddressText = (TextView) findViewById(ViewIds.bank_address);
		bankLogoView = (ImageView) findViewById(ViewIds.bank_type_logo);
		modifyButton = (Button) findViewById(ViewIds.modify_cardbt);
		modifyButton.setOnClickListener(this);
		// The modify button is shown only when login status is SUCCESS; this is checked once, at
		// creation.
		if (AccountStore.getLoginStatus() != LoginStatus.SUCCESS) {
			modifyButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 更新商户信息
		loadMerchantInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
