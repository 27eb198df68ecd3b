/*
 * Account screen that shows the merchant's account, shop name, day traffic and a menu whose
 * sections depend on the stored login status. On each start, showCachedInfo fills the views from
 * AccountStore and calls updateStatus, which shows or hides sections and requests the withdrawal
 * limits with zztGetLimit.do. handleResponse keeps the returned limit strings in fields for
 * openCashLimit. While the status is CHECKING it follows up with zztGetMerchantInfo.do, whose
 * reply updates the stored status and the sections again. Menu clicks open other screens, and the
 * exit icons send zztAccountExit.do, going to login when the reply code is 0.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.framework.AppSettings;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.plugin.PluginChecker;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.account.LoginStatus;
import com.midario.zztong.hp.ui.DialogHelper;

import java.util.Hashtable;

import com.midario.framework.DataTable;

public class AccountActivity extends ZZTong{
	
	private TextView accountView;
	
	private TextView shopNameView;
	
	private TextView moneyView;

	private TextView basicInfoView;

	private TextView qualificationView;
	
	private TextView statusView;

	private TextView receivablesView;

	private TextView cashLimitView;

	private TextView helpCenterView;
	
	private LinearLayout receivablesLayout;//收款管理
	
	private LinearLayout receivablesDetailLayout;
	
	private LinearLayout promptLayout;//提示信息
	
	private LinearLayout moneyLayout;//余额
	
	private LinearLayout uploadLayout;// 去上传
	
	private LinearLayout qualificationDetailLayout;//资质信息布局
	
	private LinearLayout cashLimitDetailLayout;//提现额度布局
	
	private Button uploadButton;
	
	/**
	 * This and the seven limit fields below hold the raw strings from the last zztGetLimit.do
	 * reply, in hundredths, with "-1" meaning unlimited; they stay null until a reply arrives.
	 */
	String dayMagLimit=null;
	
	String monthMagLimit=null;
	
	String debitCardLimit=null;
	
	String creditCardLimit=null;
	
	String dayLimit=null;
	
	String monthLimit=null;
	
	String icDebitCardLimit=null;
	
	String icCreditCardLimit=null;

	private LinearLayout basicInfoLayout=null;
	
	private LinearLayout qualificationLayout=null;
	
	private LinearLayout cashLimitLayout=null;
	
	private LinearLayout helpCenterLayout=null;
	
	private View withdrawLineView;
	
	private View withdrawLayout=null;
	
	private ImageView ivOut;
	
	private ImageView ivOut2;
	
	/**
	 * Maps each LoginStatus to the sections shown; a status not matched here leaves the views as
	 * they are. isQuery decides whether a limit request follows, and every status except NOUPLOAD
	 * can send one.
	 */
	private void updateStatus(LoginStatus status,boolean isQuery) {
		if (status.equals(LoginStatus.CHECKING)) {
			statusView.setText(getString(StringResourceIds.Checking));
			setUploadVisible(false);
			setQualificationVisible(true);
			setCashLimitVisible(true);
			setWithdrawVisible(true);
			
			if(isQuery)queryLimit();
		}else if (status.equals(LoginStatus.SUCCESS)) {
			setReceivablesVisible(true);
			setQualificationVisible(true);
			setCashLimitVisible(true);
			setUploadVisible(false);
			setWithdrawVisible(true);
			statusView.setText("");
			if(isQuery)queryLimit();
		}else if (status.equals(LoginStatus.FAIL)) {
			statusView.setText(getString(StringResourceIds.Fail));
			setUploadVisible(false);
			setQualificationVisible(true);
			setCashLimitVisible(true);
			setWithdrawVisible(true);
			if(isQuery)queryLimit();
		}else if (status.equals(LoginStatus.NOUPLOAD)) {
			statusView.setText(getString(StringResourceIds.Noupload));
			setUploadVisible(true);
			setWithdrawVisible(false);
		}
	}
	
	private void setQualificationVisible(boolean visible) {
		qualificationLayout.setVisibility((visible ? View.VISIBLE : View.GONE));
		qualificationDetailLayout.setVisibility((visible ?  View.VISIBLE : View.GONE));
	}
	
	private void setCashLimitVisible(boolean visible) {
		cashLimitLayout.setVisibility((visible ? View.VISIBLE : View.GONE));
		cashLimitDetailLayout.setVisibility((visible ?  View.VISIBLE : View.GONE));
	}
	
	private void setReceivablesVisible(boolean visible) {
		receivablesLayout.setVisibility((visible ? View.VISIBLE : View.GONE));
		receivablesDetailLayout.setVisibility((visible ?  View.VISIBLE : View.GONE));
	}

	/**
	 * The upload prompt and the prompt and balance rows are shown in turn, never together.
	 */
	private void setUploadVisible(boolean visible) {
		if (visible){
			uploadLayout.setVisibility(View.VISIBLE);
			promptLayout.setVisibility(View.GONE);
			moneyLayout.setVisibility(View.GONE);
		}else {
			uploadLayout.setVisibility(View.GONE);
			promptLayout.setVisibility(View.VISIBLE);
			moneyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setWithdrawVisible(boolean visible) {
		withdrawLineView.setVisibility((visible ? View.VISIBLE : View.GONE));
		withdrawLayout.setVisibility((visible ? View.VISIBLE : View.GONE));
	}
	
	/**
	 * Called from onStart, so each return to this screen shows the stored values again and sends a
	 * fresh limit request when a status is stored.
	 */
	private void showCachedInfo() {
		if (AccountStore.getAccount() != null)
			accountView.setText(AccountStore.getAccount());
		if (AccountStore.getShopName() != null)
			shopNameView.setText(AccountStore.getShopName());
		if (AccountStore.getLoginStatus() != null)
			updateStatus(AccountStore.getLoginStatus(),true);
			
	}
	
 
	private void queryMerchantInfo(){
		Hashtable<String, String> paramTable = new Hashtable<String, String>();
		// The account goes out encrypted through KeyExchanger; newBankFlag is an inherited field
		// sent as given.
		paramTable.put("account", KeyExchanger.getInstance().encrypt(AccountStore.getAccount(), 1, null));
		paramTable.put("channel", AppSettings.channel);
		paramTable.put("newBankFlag", this.newBankFlag);
		this.sendRequest(AccountActivity.this, "zztGetMerchantInfo.do", paramTable);		
	}
	/**
	 * 查询提现限额
	 */
	private void queryLimit() {
		// With no stored phone, no request is sent, and the limit fields and balance stay as they
		// were.
		if(AccountStore.getPhone()!=null){
			Hashtable<String, String> paramTable = new Hashtable<String, String>();
			paramTable.put("phone", KeyExchanger.getInstance().encrypt(AccountStore.getPhone(), 1, null));
			paramTable.put("account", KeyExchanger.getInstance().encrypt(AccountStore.getAccount(), 1, null));
			paramTable.put("channel", AppSettings.channel);
			paramTable.put("appCode", "1");
			this.sendRequest(AccountActivity.this, "zztGetLimit.do", paramTable);
		}
	}
	
	private void exitAccount() {
		// With no stored phone, nothing is sent and the exit icons have no effect.
		if(AccountStore.getPhone()!=null){
			Hashtable<String, String> paramTable = new Hashtable<String, String>();
			paramTable.put("phone", KeyExchanger.getInstance().encrypt(AccountStore.getPhone(), 1, null));
			paramTable.put("channel", AppSettings.channel);
			this.sendRequest(AccountActivity.this, "zztAccountExit.do", paramTable);
		}
	}
	
	@Override
	public boolean handleResponse(String cmdName, Hashtable<String, Object> values, boolean isHttps) {
		
		// Returned to the caller; it is true only when the inherited handler has already dealt
		// with the response.
		boolean continueRequest=false;
		// When the base class handles the response, the result is set to canceled and none of this
		// screen's command handling runs.
		if (super.handleResponse(cmdName, values, isHttps)) {
			continueRequest=true;
			setResult(RESULT_CANCELED);
			this.dismissProgressDialog();
		}else {
		 if (cmdName.equals("zztGetLimit.do")) {
			byte[] respByte = (byte[]) values.get("respData");
			DataTable table = LuaTableUtil.parseLuaTableFormat(respByte, isProcessing);
			String dayTraffic = (String) table.get("dayTraffic");
			// Objects.toString is used here, instead of a cast, so non-String table values for
			// dayLimit and dayMagLimit are also accepted; a missing one stays null.
			String dayLimits = java.util.Objects.toString(table.get("dayLimit"), null);
			String monthLimits = (String) table.get("monthLimit");
			String debitCardLimits = (String) table.get("debitCardLimit");
			String creditCardLimits = (String) table.get("creditCardLimit");
			String dayMagLimits=java.util.Objects.toString(table.get("dayMagLimit"), null);
			String monthMagLimits = (String) table.get("monthMagLimit");
			String icDebitCardLimits = (String) table.get("icDebitCardLimit");
			String icCreditCardLimits = (String) table.get("icCreditCardLimit");
			String wdPermission = (String) table.get("wdPermission");
			// dayTraffic comes in hundredths: "12345" becomes 123.45 and is shown as "123.45". A
			// value that is not a whole number makes Long.parseLong throw.
			if (dayTraffic != null) {
				long v = Long.parseLong(dayTraffic);
				double value = v/100.0;
				moneyView.setText(""+String.format("%1$.2f", value));
			}
			
			// Limits are stored even when null, so a reply missing one of them keeps openCashLimit
			// from opening.
			this.dayLimit=dayLimits;
			this.monthLimit=monthLimits;
			this.debitCardLimit=debitCardLimits;
			this.creditCardLimit=creditCardLimits;
			dayMagLimit=dayMagLimits;
			this.monthMagLimit=monthMagLimits;
			this.icDebitCardLimit=icDebitCardLimits;
			this.icCreditCardLimit=icCreditCardLimits;
			if(wdPermission!=null){
				AccountStore.setWithdrawPermission(wdPermission);
			}
			setResult(RESULT_OK);
			this.dismissProgressDialog();
			
			// The merchant-info reply calls updateStatus with isQuery false; passing true would
			// send another limit request, which would ask for merchant info again while the status
			// stays CHECKING, looping.
			if (LoginStatus.CHECKING.equals(AccountStore.getLoginStatus()))
				queryMerchantInfo();				
		}else if(cmdName.equals("zztAccountExit.do")){
			//退出
			byte[] respByte = (byte[]) values.get("respData");		
			DataTable table=LuaTableUtil.parseLuaTableFormat(respByte, isProcessing);
			// The table parser may give the code as a String or as a Double, so both forms are
			// turned into an int; a missing code counts as -1, and only 0 leads to login.
			Object responseCode = table.get("responseCode");
			//判断是null还是String
			Integer status = -1;
			if(responseCode != null){
			    if(responseCode instanceof String){
			        status = Integer.parseInt((String) responseCode);
			    }else{
			        Double d = (Double)responseCode;
			        status = d.intValue();
			    }
			}else{
			    status = -1;
			}
			if(status==0){
				goToLogin();
			}
				
		}else if(cmdName.equals("zztGetMerchantInfo.do")){
			byte[] respByte = (byte[]) values.get("respData");		
			
			
			DataTable table=LuaTableUtil.parseLuaTableFormat(respByte, isProcessing);
			// The status string is turned into a LoginStatus by AccountStore and stored along with
			// the failure text before the sections are redrawn.
			String status = (String) table.get("status");
			String failDescpriction = (String) table.get("failDescpriction");
			AccountStore.setLoginStatus(AccountStore.parseLoginStatus(status));
			AccountStore.setFailDescription(failDescpriction);
			updateStatus(AccountStore.getLoginStatus(),false);
		}
		}
		
		
		return continueRequest;
	}
	
	@Override
	protected boolean usesTitleBar() {
		return false;
	}
	
	@Override
	protected boolean keepsScreenOn() {
		return true;
	}
	/**
	 * 提现限额设置
	 */
	public void openCashLimit(){
		// Opens the limit screen only when all eight limits are non-null and non-blank; otherwise
		// the click does nothing.
		if(this.dayMagLimit!=null&&this.dayMagLimit.trim().length()>0&&this.monthMagLimit!=null&&this.monthMagLimit.trim().length()>0
				&&this.debitCardLimit!=null&&this.debitCardLimit.trim().length()>0&&this.creditCardLimit!=null&&this.creditCardLimit.trim().length()>0
				&&this.dayLimit!=null&&this.dayLimit.trim().length()>0&&this.monthLimit!=null&&this.monthLimit.trim().length()>0
				&&this.icDebitCardLimit!=null&&this.icDebitCardLimit.trim().length()>0&&this.icCreditCardLimit!=null&&this.icCreditCardLimit.trim().length()>0){
			Intent intent = new Intent(AccountActivity.this, TransferCashLimitManagement.class);
			// "-1" is shown as the unlimited text; any other value is divided by 100, so "500000"
			// is formatted from 5000.0. A value that is not numeric makes parseDouble throw. The
			// magnetic-stripe day and month limits go under the "dayLimit" and "monthLimit" keys,
			// while dayLimit and monthLimit go under the "Total" keys.
			intent.putExtra("dayLimit", dayMagLimit.equals("-1") ? getString(StringResourceIds.Unlimited) : HexCodec.formatAmount(Double.parseDouble(dayMagLimit)/100));
			intent.putExtra("monthLimit", this.monthMagLimit.equals("-1") ? getString(StringResourceIds.Unlimited) : HexCodec.formatAmount(Double.parseDouble(this.monthMagLimit)/100));
			intent.putExtra("debitCardLimit", debitCardLimit.equals("-1") ? getString(StringResourceIds.Unlimited) : HexCodec.formatAmount(Double.parseDouble(debitCardLimit)/100));
			intent.putExtra("creditCardLimit", creditCardLimit.equals("-1") ? getString(StringResourceIds.Unlimited) : HexCodec.formatAmount(Double.parseDouble(creditCardLimit)/100));
			intent.putExtra("dayTotalLimit", dayLimit.equals("-1") ? getString(StringResourceIds.Unlimited) : HexCodec.formatAmount(Double.parseDouble(dayLimit)/100));
			intent.putExtra("monthTotalLimit", monthLimit.equals("-1") ? getString(StringResourceIds.Unlimited) : HexCodec.formatAmount(Double.parseDouble(monthLimit)/100));
			intent.putExtra("icDebitCardLimit", icDebitCardLimit.equals("-1") ? getString(StringResourceIds.Unlimited) : HexCodec.formatAmount(Double.parseDouble(icDebitCardLimit)/100));
			intent.putExtra("icCreditCardLimit", icCreditCardLimit.equals("-1") ? getString(StringResourceIds.Unlimited) : HexCodec.formatAmount(Double.parseDouble(icCreditCardLimit)/100));
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == ViewIds.tv_Infomanagement_basic || id == ViewIds.ll_basicinfo) {
			startActivity(new Intent(this, BaseInfo.class));
		} else if (id == ViewIds.tv_Qualification || id == ViewIds.ll_Quali_fication) {
			// Qualification details open only once materials have been uploaded.
			if (AccountStore.getLoginStatus() != LoginStatus.NOUPLOAD) {
				startActivity(new Intent(this, QualificationInformation.class));
			}
		} else if (id == ViewIds.tv_Receivables_management || id == ViewIds.ll_Receivables_management) {
			startActivity(new Intent(this, CashCardManager.class));
		} else if (id == ViewIds.tv_Cash_limit || id == ViewIds.ll_Cash_limit) {
			openCashLimit();
		} else if (id == ViewIds.tv_Help_center || id == ViewIds.ll_Help_center) {
			Intent intent = new Intent(this,ShowHtml.class);
			intent.putExtra("ShowHtml_Title_Key", getString(StringResourceIds.Help_center));
			intent.putExtra("ShowHtml_Html_Path_Key", ZZTConfig.accountManageHtmlUrl);
			startActivity(intent);
		}else if (id == ViewIds.btn_upload) {
			// The base-info screen opens only when checkDeviceSkipUpload returns true.
			if (this.checkDeviceSkipUpload(AccountActivity.this, true)) {
				startActivity(this.buildBaseInfoIntent());
			}
		}else if (id == ViewIds.iv_out || id == ViewIds.iv_out2) {//退出登陆
			exitAccount();
		}else if (id == ViewIds.ll_connect_device) {
			Intent intent = new Intent(this,SwipeDevice.class);
			startActivity(intent);
		}
		//提现
		else if (id == ViewIds.ll_withdraw) {
			// Withdrawal records open only when the status is SUCCESS and the stored permission
			// allows withdrawal; any other case shows the tip dialog.
			if (LoginStatus.SUCCESS.equals(AccountStore.getLoginStatus()) 
					&& AccountStore.isWithdrawAllowed()) {
				startActivity(new Intent(this, QueryWithdrawRecordsActivity.class));
			} else {
				DialogHelper.showDialog(this, getString(StringResourceIds.tip), getString(StringResourceIds.withdraw_message), true);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and tab are set before super.onCreate, and the views are looked up after it.
		setContentView(LayoutIds.p_account);
		selectTab(TextAlignment.LEFT);
		super.onCreate(savedInstanceState);

		accountView = (TextView) findViewById(ViewIds.textview_account);
		shopNameView = (TextView) findViewById(ViewIds.textview_shopName);
		moneyView = (TextView) findViewById(ViewIds.textview_money);
		basicInfoView = (TextView) findViewById(ViewIds.tv_Infomanagement_basic);
		qualificationView = (TextView) findViewById(ViewIds.tv_Qualification);
		statusView = (TextView) findViewById(ViewIds.tv_status);
		receivablesView = (TextView) findViewById(ViewIds.tv_Receivables_management);
		cashLimitView = (TextView) findViewById(ViewIds.tv_Cash_limit);
		helpCenterView = (TextView) findViewById(ViewIds.tv_Help_center);
		
		receivablesLayout = (LinearLayout) findViewById(ViewIds.ll_Receivables_management);
		receivablesDetailLayout = (LinearLayout) findViewById(ViewIds.ll_line_Receivables_management);
		promptLayout = (LinearLayout) findViewById(ViewIds.ll_Prompt);
		moneyLayout = (LinearLayout) findViewById(ViewIds.ll_money);
		uploadLayout = (LinearLayout) findViewById(ViewIds.ll_Nouploade);
		uploadButton = (Button) findViewById(ViewIds.btn_upload);
		ivOut = (ImageView) findViewById(ViewIds.iv_out);
		ivOut2 = (ImageView) findViewById(ViewIds.iv_out2);
		// Receivables, qualification and cash-limit sections start hidden until updateStatus shows
		// them for a matching status.
		setReceivablesVisible(false);
		
		basicInfoView.setOnClickListener(this);
		qualificationView.setOnClickListener(this);
		receivablesView.setOnClickListener(this);
		cashLimitView.setOnClickListener(this);
		helpCenterView.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		ivOut.setOnClickListener(this);
		ivOut2.setOnClickListener(this);
		// Hidden when the feature is turned off in config or the plugin is already installed; the
		// click listener is still attached below.
		if(!ZZTConfig.connectDeviceEnabled || PluginChecker.isInstalled(this)){
			findViewById(ViewIds.ll_connect_device).setVisibility(View.GONE);
		}
		findViewById(ViewIds.ll_connect_device).setOnClickListener(this);
		findViewById(ViewIds.ll_withdraw).setOnClickListener(this);
		
		withdrawLineView = findViewById(ViewIds.line_withdraw);
		withdrawLayout = findViewById(ViewIds.ll_withdraw);

		sessionFlag = true;
		basicInfoLayout = (LinearLayout)findViewById(ViewIds.ll_basicinfo);
		qualificationLayout = (LinearLayout)findViewById(ViewIds.ll_Quali_fication);
		qualificationDetailLayout = (LinearLayout)findViewById(ViewIds.llline_Quali_fication);
		cashLimitLayout = (LinearLayout)findViewById(ViewIds.ll_Cash_limit);
		cashLimitDetailLayout = (LinearLayout)findViewById(ViewIds.ll_line_Cash_limit);
		helpCenterLayout = (LinearLayout)findViewById(ViewIds.ll_Help_center);
		setQualificationVisible(false);
		setCashLimitVisible(false);
		basicInfoLayout.setOnClickListener(this);
		qualificationLayout.setOnClickListener(this);
		cashLimitLayout.setOnClickListener(this);
		helpCenterLayout.setOnClickListener(this);
		findViewById(ViewIds.ll_About).setOnClickListener(new AccountAboutClickListener(this));
		receivablesLayout.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		showCachedInfo();
	}
}
