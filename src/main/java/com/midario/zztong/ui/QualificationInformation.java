/*
 * Shows the merchant's qualification audit result and lets a rejected merchant reopen the
 * submission form. onStart calls loadAuditInfo, which posts the encrypted account to
 * zztGetAuditInfo.do. handleResponse parses the reply into fields, passes several through
 * KeyExchanger.encrypt with mode 0, then calls showAuditState, which picks the checking, success
 * or failure panel from status. The same fields are kept so that openComposeBaseInfo can forward
 * them as extras once the failure panel is tapped. onCreate must bind the views before onStart
 * sends the request, because showAuditState writes to them.
 */
package com.midario.zztong.ui;

import com.midario.zztong.hp.account.AccountStore;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.HexCodec;

import java.util.Hashtable;

public class QualificationInformation extends ZZTong implements
		View.OnClickListener {
	private TextView titleView;
	private LinearLayout checkingLayout;
	private TextView checkingTextView;
	private ScrollView successScrollView;//认证通过提示
	private TextView successDateView;//认证时间
	private TextView userNameView;//姓名
	private TextView certNoView;//证件号
	private TextView shopNameView;//店铺名称
	private TextView mainBankNameView;//银行分行
	private TextView subBankNameView;//银行支行
	private TextView cardNoView;//银行卡号
	private LinearLayout failureLayout;
	private TextView failureTextView;
	private TextView openingProvinceView;//开户省
	private TextView openingCityView;//开户市
	private TextView openingSubBankView;//开户支行
	/**
	 * The three opening rows and their divider lines are only ever switched to VISIBLE by
	 * showAuditState, and only when both the code or id and the matching name are non-empty.
	 */
	private View openingProvinceRow;//开户省
	private View openingCityRow;//开户市
	private View openingSubBankRow;//开户支行
	private ImageView openingProvinceLine;
	private ImageView openingCityLine;
	private ImageView openingSubBankLine;
	// 状态值2，表示审核中；状态值0，表示审核通过；状态值3，表示审核失败
	private int status = -1;
	// 姓名
	private String name = null;
	// 身份证
	private String certNo = null;
	// 商户名称
	private String shopName = null;
	// 银行名称
	private String bankName = null;
	// 银行代码
	private String bankCode =null;
	// 支行代码
	private String subBankCode =null;
	// 开户省份id
	private String provinceId =null;
	// 开户省份名称
	private String provinceName =null;
	// 开户支行所在城市id
	private String areaId = null;
	//开户支行所在地区（县）
	private String areaName = null;
	// 银行卡号
	private String cardNum = null;
	// 支行名称
	private String subBankName = null;
	// 正面身份证信息上传状态
	private String frontCCPicStatus = null;
	// 正面身份证信息图片地址
	private String frontCCPic = null;
	// 反面身份证信息上传状态
	private String backCCPicStatus = null;
	// 反面身份证信息图片地址
	private String backCCPic = null;
	// 手持身份证信息图片地址
	private String holdPic = null;
	// 手持身份证信息图片上传状态
	private String holdPicStatus = null;
	// 商户营业执照副本彩色扫描件图片地址上传状态
	private String companyPicStatus = null;
	// 商户营业执照副本彩色扫描件图片地址
	private String companyPic = null;
	// 法人身份证正面扫描件图片地址上传状态
	private String bLicensePicStatus = null;
	// 法人身份证正面扫描件图片地址
	private String bLicensePic = null;
	// 审核信息
	private String auditInfo = null;
	
	
	// 显示审核的结果
	private void showAuditState(String name, String certNo, String shopName,
			String bankName, String result, String subBankName, String date) {
		// status stays -1 until a response carrying a status field arrives, so before that no
		// panel is changed.
		if (status != -1) {
			if (status == 2) {// 审核中
				checkingLayout.setVisibility(View.VISIBLE);
				failureLayout.setVisibility(View.GONE);
				successScrollView.setVisibility(View.GONE);
				((TextView) findViewById(ViewIds.checking_tip)).setText(getString(StringResourceIds.QualityAudit));
				// date here is the auditInfo string; the checking text is only overwritten when it
				// is non-empty.
				if (date != null && date.toString().length() > 0) {
					checkingTextView.setText(date);
				}
			} else if (status == 0) {// 审核通过
				checkingLayout.setVisibility(View.GONE);
				failureLayout.setVisibility(View.GONE);
				successScrollView.setVisibility(View.VISIBLE);
				// On success the auditInfo string is shown in the date slot.
				successDateView.setText(date);
				if (name != null) {
					userNameView.setText(name);
				}
				if (certNo != null) {
					// Masks the certificate number to its first 3 and last 4 characters, so it
					// needs at least 4 characters; e.g. "110101199001011234" becomes "110
					// ********* 1234".
					String tempNoStart = certNo.substring(0,3);
					String tempNoEnd = certNo.substring(certNo.length() - 4);
					certNoView.setText(tempNoStart+" ********* "+tempNoEnd);
				}
				if (shopName != null) {
					shopNameView.setText(shopName);
				}
				if (shopName != null) {
					shopNameView.setText(shopName);
				}
				if (bankName != null) {
					mainBankNameView.setText(bankName);
				}
				// Uses the same both-non-empty rule as openComposeBaseInfo, so what is shown
				// matches what would be forwarded.
				if(!TextUtils.isEmpty(provinceId)&&!TextUtils.isEmpty(provinceName)){
					openingProvinceRow.setVisibility(View.VISIBLE);
					openingProvinceLine.setVisibility(View.VISIBLE);
					openingProvinceView.setText(provinceName);
				}
				HpLogger.logInfo("QualificationInfomation", "mAreaId"+areaId);
				if(!TextUtils.isEmpty(areaId)&&!TextUtils.isEmpty(areaName)){
					openingCityRow.setVisibility(View.VISIBLE);
					openingCityLine.setVisibility(View.VISIBLE);
					HpLogger.logInfo("QualificationInfomation", "mAreaName"+areaName);
					openingCityView.setText(areaName);
				}
				if(!TextUtils.isEmpty(subBankCode)&&!TextUtils.isEmpty(subBankName)){
					openingSubBankRow.setVisibility(View.VISIBLE);
					openingSubBankLine.setVisibility(View.VISIBLE);
					openingSubBankView.setText(subBankName);
				}
				// result carries cardNum, which HexCodec.formatCardNumber formats for display.
				if (result != null) {
					cardNoView.setText(HexCodec.formatCardNumber(result));
				}
			} else if (status == 3) {// 审核失败
				checkingLayout.setVisibility(View.GONE);
				failureLayout.setVisibility(View.VISIBLE);
				successScrollView.setVisibility(View.GONE);
				// The failure panel shows the auditInfo string as its text.
				failureTextView.setText(date);
			}

		}
	}
	
	/**
	 * Runs from onStart, so the audit state is fetched again each time the screen becomes visible.
	 */
	private void loadAuditInfo() {
		requestAuditInfo();
	}

	// 请求审核信息
	private void requestAuditInfo() {
		// With no stored account no request is sent, and status keeps its previous value, -1 on
		// first entry.
		if (AccountStore.getAccount() != null) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			// The account goes out through KeyExchanger.encrypt with mode 1, while response fields
			// below use mode 0.
			params.put("account", KeyExchanger.getInstance().encrypt(
					AccountStore.getAccount(), 1, null));
			params.put("channel", AppSettings.channel);
			// newBankFlag is not declared in this class and comes from ZZTong.
			params.put("newBankFlag", newBankFlag);
			// 发送请求
			sendRequest(this, "zztGetAuditInfo.do",
					params);
		}
	}

	@Override
	public boolean handleResponse(String apiName, Hashtable<String, Object> map, boolean forError) {
		DataTable table;
		// The superclass gets the first chance to handle the response, with
		// QualificationDialogClickListener attached; if it does, the caller gets RESULT_CANCELED
		// and the progress dialog is closed.
		if (super.handleResponseWithListener(apiName, map, true, new QualificationDialogClickListener(this))) {
			setResult(RESULT_CANCELED);
			this.dismissProgressDialog();
			return true;
		}
		// 审核信息响应
		if (apiName.equals("zztGetAuditInfo.do")) {
			byte[] resp = (byte[]) map.get("respData");
			// 解析响应数据
			table = LuaTableUtil.parseLuaTableFormat(resp, isProcessing);
			// Fields are only refreshed when the reply has a status; without one they keep their
			// old values, but RESULT_OK is still set below.
			if(table.get("status") != null) {
				String tempStatus = (String) table.get("status");
				// A non-numeric status makes Integer.parseInt throw NumberFormatException.
				status = Integer.parseInt(tempStatus);
				name = (String) table.get("name");
				
				certNo = (String) table.get("certNo");
				shopName = (String) table.get("shopName");
				bankName = (String) table.get("bankName");
				cardNum = (String) table.get("cardNum");
				subBankName = (String) table.get("bankOfDeposit");
				// name, cardNum, bankName, certNo and shopName go through encrypt mode 0
				// unconditionally, before showAuditState and AccountStore see them.
				name = KeyExchanger.getInstance().encrypt(name, 0, null);
				cardNum = KeyExchanger.getInstance().encrypt(cardNum,
						0, null);
				bankName = KeyExchanger.getInstance().encrypt(bankName,
							0, null);
				certNo = KeyExchanger.getInstance().encrypt(certNo,
						0, null);
				shopName = KeyExchanger.getInstance().encrypt(shopName,
						0, null);
				auditInfo = (String) table.get("auditInfo");
				this.frontCCPicStatus =  (String) table.get("frontCCPicStatus");
				this.frontCCPic =   (String) table.get("frontCCPic");
				this.backCCPicStatus =   (String) table.get("backCCPicStatus");
				this.backCCPic =  (String) table.get("backCCPic");
				this.holdPic = (String)table.get("holdPic");
				this.holdPicStatus = (String) table.get("holdPicStatus");
				this.companyPicStatus =  (String) table.get("companyPicStatus");
				this.companyPic =  (String) table.get("companyPic");
				this.bLicensePicStatus = (String) table.get("BLicensePicStatus");
				this.bLicensePic =  (String) table.get("BLicensePic");
				this.bankCode = (String) table.get("bankCode");
				this.subBankCode = (String) table.get("subBankCode");
				// subBankName, provinceName and areaName only go through encrypt when non-empty,
				// so a null or empty value is kept as it came.
				if(!TextUtils.isEmpty(subBankName)){
					subBankName = KeyExchanger.getInstance().encrypt(subBankName, 0, null);
				}
				this.provinceId =   (String) table.get("provinceId");
				this.provinceName =   (String) table.get("provinceName");
				if(!TextUtils.isEmpty(provinceName)){
					provinceName = KeyExchanger.getInstance().encrypt(provinceName, 0, null);
				}
				this.areaId =   (String) table.get("areaId");
				this.areaName = (String) table.get("areaName");
				if(!TextUtils.isEmpty(areaName)){
					areaName = KeyExchanger.getInstance().encrypt(areaName, 0, null);
				}
				// cardNum is passed as the result argument and auditInfo as the date argument.
				showAuditState(name, certNo, shopName, bankName, cardNum,
						subBankName, auditInfo);
				AccountStore.setAuditInfo(auditInfo);
				// Login status is parsed from the raw status string, not from the int field.
				AccountStore.setLoginStatus(AccountStore.parseLoginStatus(tempStatus));
				AccountStore.saveShopName(shopName);
			}
			// RESULT_OK is set for every zztGetAuditInfo.do reply that reaches here, whether or
			// not it carried a status.
			setResult(RESULT_OK);
			this.dismissProgressDialog();
		}
		// Returns false both after parsing and for other API names.
		return false;
	}
	
	/**
	 * Does nothing unless the last audit status was 3 (failed).
	 */
	public void openComposeBaseInfo() {
		if (status == 3) {
			Intent intent = new Intent("com.android.hpzztong.rehpcomposebaseinfo");
			// setPackage limits the implicit intent to activities in this app's own package.
			intent.setPackage(getPackageName());
			intent.putExtra("name", name);
			intent.putExtra("certNo", certNo);
			intent.putExtra("shopName", shopName);
			intent.putExtra("bankName", bankName);
			intent.putExtra("bankCode", bankCode);
			// Optional pairs are added only when both halves are non-empty, matching which rows
			// showAuditState makes visible.
			if(!TextUtils.isEmpty(subBankCode)&&!TextUtils.isEmpty(subBankName)){
				intent.putExtra("subBankCode", subBankCode);
				intent.putExtra("subBankName", subBankName);
			}
			if(!TextUtils.isEmpty(provinceId)&&!TextUtils.isEmpty(provinceName)){
				intent.putExtra("provinceId", provinceId);
				intent.putExtra("provinceName", provinceName);
			}
			if(!TextUtils.isEmpty(areaId)&&!TextUtils.isEmpty(areaName)){
				intent.putExtra("areaId", areaId);
				intent.putExtra("areaName", areaName);
			}
			// Identity and bank values are forwarded after their encrypt mode 0 pass; picture URLs
			// and statuses are forwarded as received.
			intent.putExtra("cardNum", cardNum);
			intent.putExtra("frontCCPicStatus", frontCCPicStatus);
			intent.putExtra("frontCCPic", frontCCPic);
			intent.putExtra("backCCPicStatus", backCCPicStatus);
			intent.putExtra("backCCPic", backCCPic);
			intent.putExtra("holdPic", holdPic);
			intent.putExtra("holdPicStatus", holdPicStatus);
			intent.putExtra("companyPicStatus", companyPicStatus);
			intent.putExtra("companyPic", companyPic);
			intent.putExtra("BLicensePicStatus", bLicensePicStatus);
			intent.putExtra("BLicensePic", bLicensePic);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class runs with the content view
		// already in place.
		setContentView(LayoutIds.qualification_information);
		super.onCreate(savedInstanceState);
		checkingLayout = (LinearLayout) findViewById(ViewIds.ll_Checking);
		checkingTextView = (TextView) findViewById(ViewIds.tv_Checking);
		successScrollView = (ScrollView) findViewById(ViewIds.sv_Success);
		successDateView = (TextView) findViewById(ViewIds.tv_SuccessDate);
		userNameView = (TextView) findViewById(ViewIds.tb_user_name);
		certNoView = (TextView) findViewById(ViewIds.tb_certno);
		shopNameView = (TextView) findViewById(ViewIds.tb_shop_name);
		mainBankNameView = (TextView) findViewById(ViewIds.tb_main_bank_name);
		subBankNameView = (TextView) findViewById(ViewIds.tb_sub_bank_name);
		cardNoView = (TextView) findViewById(ViewIds.tb_card_no);
		failureLayout = (LinearLayout) findViewById(ViewIds.ll_CheckingFailure);
		failureTextView = (TextView) findViewById(ViewIds.tv_CheckingFailure);
		openingProvinceView = (TextView) findViewById(ViewIds.tb_opening_province);
		openingCityView = (TextView) findViewById(ViewIds.tb_opening_city);
		// Uses the same view id as subBankNameView, so both fields refer to the one TextView that
		// showAuditState fills with subBankName.
		openingSubBankView = (TextView) findViewById(ViewIds.tb_sub_bank_name);
		openingProvinceRow = findViewById(ViewIds.opening_province);
		openingCityRow = findViewById(ViewIds.opening_city);
		openingSubBankRow = findViewById(ViewIds.open_sub_bank);
		openingProvinceLine = (ImageView)findViewById(ViewIds.opening_province_line);
		openingCityLine = (ImageView)findViewById(ViewIds.opening_city_line);
		openingSubBankLine = (ImageView)findViewById(ViewIds.opening_sub_bank_line);
		titleView = (TextView) findViewById(ViewIds.title);
		titleView.setText(getString(StringResourceIds.QualityInformation));
		// Both the failure layout and its text are click targets; onClick handles the two ids the
		// same way.
		failureLayout.setOnClickListener(this);
		failureTextView.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		loadAuditInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// 点击认证失败图标
		if (id == ViewIds.ll_CheckingFailure || id == ViewIds.tv_CheckingFailure) {
				// checkDeviceSkipUpload must pass before the form opens, and openComposeBaseInfo
				// checks status 3 again.
				if (checkDeviceSkipUpload(QualificationInformation.this, true)) {
					openComposeBaseInfo();
				}
		}
	}
}
