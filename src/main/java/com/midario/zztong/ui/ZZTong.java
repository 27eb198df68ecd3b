/*
 * Supplies the shared behaviour of the app's screens: login gating, title bar and bottom tab
 * handling, server requests and card reader handling. onCreate sends users without a stored
 * account to LoginActivity unless the screen is an entry screen, then wires bars and listeners
 * according to three overridable switches. Requests leave through sendRequestWithCheck to
 * ApiClient. Replies return through handleResponseWithListener, which stops at a code-99 server
 * error and otherwise dispatches by command in handleRequestResult to overridable list hooks.
 * Reader events arrive in onSwipeResult, are recorded in BluetoothSupport and are judged by
 * checkDevice, which decides whether card work may start.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.midario.framework.ApiClient;
import com.midario.framework.AppSettings;
import com.midario.framework.BaseActivity;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.HexCodec;
import com.midario.framework.async.NetworkMonitor;
import com.midario.framework.swiper.SwipeListener;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.SwiperType;
import com.midario.framework.swiper.TransMode;
import com.midario.framework.swiper.callback.AppSelectionListener;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.account.LoginStatus;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.device.BluetoothSupport;
import com.midario.zztong.hp.model.BankArea;
import com.midario.zztong.hp.model.BankInfo;
import com.midario.zztong.hp.model.BankProvince;

import com.midario.framework.DataTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 基类页面
 */
public class ZZTong extends BaseActivity implements View.OnClickListener,
		SwipeListener {
	
	final String tag = ZZTong.class.getSimpleName();

	String lastSwiperCsn;

	/**
	 * Shared by all screens; they stay -1 until a screen passes the login check in onCreate, then
	 * hold the latest screen size in pixels.
	 */
	public static int screenWidth = -1;
	public static int screenHeight = -1;
	/** 查询使用的分页PagesSize BankArea/SubBank */
	public static String pageSize = "30";
	public static String defaultPage = "1";
	/** 查询使用的分页PageSize Province */
	public static String allPageSize = "0";
	
	/** 密码加密失败次数 */
	private int encryptFailCount = 0;
	/** 密码最大加密失败次数 */
	private int maxEncryptFailCount = 1;

	protected boolean sessionFlag = false;
	/** Sent with the bank and merchant requests: "1" asks for the current bank codes. */
	protected String newBankFlag = "1";
	protected byte transactionType = -1;
	/**
	 * One receiver per screen, bound to this activity; it is registered in onStart and removed in
	 * onStop while isFullscreen returns true.
	 */
	private HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver(this);
	private TextAlignment currentTab = TextAlignment.LEFT;

	/**
	 * Milliseconds since boot at construction; this timestamp, not a duration, is what getTimeout
	 * hands to every reader manager call below.
	 */
	private final long createTime=SystemClock.elapsedRealtime();
	/**
	 * Start of the last accepted logged-in transaction, compared against a 1000 ms window in
	 * startTransaction.
	 */
	private long lastTransactionTime = 0;
	/**
	 * For a detected but unready reader, true makes checkDevice offer the bind dialog and false
	 * makes it pass; checkDeviceSkipUpload, checkDeviceIfLoggedIn and refreshDeviceStatus write
	 * it.
	 */
	private volatile boolean shouldUpload=true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		HpLogger.logInfo(tag, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public long getTimeout() {
		return this.createTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断用户是否登录
		String userAccount = AccountStore.getAccount();
		boolean noLogin = TextUtils.isEmpty(userAccount);
		// Only Welcome, LoginActivity, RegisterActivity, FindPasswordActivity and ShowHtml may
		// open without an account; any other screen is redirected and skips all setup below.
		if (noLogin
				&& !(this instanceof com.midario.zztong.ui.Welcome)
				&& !(this instanceof com.midario.zztong.ui.LoginActivity)
				&& !(this instanceof com.midario.zztong.ui.RegisterActivity)
				&& !(this instanceof com.midario.zztong.ui.FindPasswordActivity)
				&& !(this instanceof com.midario.zztong.ui.ShowHtml)) {
			HpLogger.logInfo(tag, "no account! go to Login");
			// goToLogin finishes this screen, so no bar wiring, reader listener or network
			// listener is set up on this branch.
			goToLogin();
		} else {
			HpLogger.logInfo(tag, getClass().getSimpleName());
			HpLogger.logInfo(tag, savedInstanceState == null ? "" : savedInstanceState.toString());
			HpLogger.logInfo(tag, "flag:" + (getIntent() == null ? "" : getIntent().toString()));

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			
			// Matched by removal in onDestroy under the same isFullscreen test.
			if(isFullscreen()) {
				SwiperFactory.getManager().setListener(this);				
			}
			ViewGroup titleView = (ViewGroup) findViewById(ViewIds.actionBars);
			ViewGroup tabsView = (ViewGroup) findViewById(ViewIds.tabs);
			if (this.usesTitleBar()) {
				// Screens that keep usesTitleBar true must include the action bar layout, or
				// creation fails with this exception.
				if (titleView == null) {
					throw new RuntimeException("please use top_bar.xml");
				}
				titleView.findViewById(ViewIds.left_bar).setOnClickListener(this);
				titleView.findViewById(ViewIds.right_bar).setOnClickListener(this);
				titleView.findViewById(ViewIds.title).setOnClickListener(this);
			} else {
				if (titleView != null) {
					titleView.setVisibility(View.GONE);
				}
			}
			if (this.keepsScreenOn()) {
				// keepsScreenOn governs the bottom tabs here, not the display; true requires the
				// tabs layout.
				if (tabsView == null) {
					throw new RuntimeException("please use bottom_tabs.xml");
				}
				tabsView.findViewById(ViewIds.tab_account).setOnClickListener(this);
				tabsView.findViewById(ViewIds.tab_function).setOnClickListener(this);
				tabsView.findViewById(ViewIds.tab_transfer).setOnClickListener(this);
			} else {
				if (tabsView != null) {
					tabsView.setVisibility(View.GONE);
				}
			}
			if(ZZTConfig.deviceConfig.enableNetworkMonitor) {
				NetworkMonitor.getInstance((Context) this).addListener(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		HpLogger.logInfo(tag, "onDestroy");
		super.onDestroy();
		if(isFullscreen()) {
			SwiperFactory.getManager().removeListener(this);
		}
		if (ZZTConfig.deviceConfig.enableNetworkMonitor) {
			NetworkMonitor.getInstance((Context) this).removeListener(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		HpLogger.logInfo("onNewIntent", getClass().getSimpleName());
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		HpLogger.logInfo(tag, getClass().getSimpleName() + " onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		HpLogger.logInfo(tag, getClass().getSimpleName() + " onResume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		HpLogger.logInfo(tag, getClass().getSimpleName() + " onStart");
		super.onStart();
		// Receiver registration is tied to the visible period: it is added here and removed in
		// onStop.
		if(isFullscreen()) {
			registerHeadsetReceiver();
		}
	}

	@Override
	protected void onStop() {
		HpLogger.logInfo(tag, getClass().getSimpleName() + " onStop");
		super.onStop();
		if(isFullscreen()) {
			// Must pair with registerHeadsetReceiver in onStart, because Android throws
			// IllegalArgumentException when unregistering a receiver that is not registered.
			unregisterHeadsetReceiver();
		}
	}

	/** 是否需要使用标题导航 */
	protected boolean usesTitleBar() {
		// Subclasses return false to hide the title bar; true requires the action bar in the
		// layout.
		return true;
	}

	/** 是否需要底部导航 */
	protected boolean keepsScreenOn() {
		// Controls the bottom tabs in onCreate; the default true requires ViewIds.tabs in the
		// layout.
		return true;
	}

	/** 是否需要监听刷卡器 */
	protected boolean isFullscreen() {
		// Controls reader listener registration in onCreate/onDestroy and the connection receiver
		// in onStart/onStop.
		return true;
	}

	private void showBindSwiperDialog(final ZZTong activity) {
		showDialogWithListener(activity,
				getString(StringResourceIds.tip),
				getString(StringResourceIds.message_alert_bindswiper), true,
				new ReadSwiperIdListener(this));

	}

	@Override
	public void onClick(View v) {
		// A null view is treated like the left bar and closes the screen.
		if (v == null) {
			finishActivity();
			return;
		}
		int id = v.getId();
		if (id == ViewIds.left_bar) {
			onLeftBarClick(v);
		} else if (id == ViewIds.title) {
			onTitleClick(v);
		} else if (id == ViewIds.right_bar) {
			onRightBarClick(v);
		} else if (id == ViewIds.tab_account) {
			openAccountScreen(v);
		} else if (id == ViewIds.tab_function) {
			openFunctionScreen(v);
		} else if (id == ViewIds.tab_transfer) {
			openTransferScreen(v);
		}
	}

	protected void onLeftBarClick(View v) {
		finishActivity();
	}

	protected void onRightBarClick(View v) {

	}

	protected void onTitleClick(View v) {

	}

	private void showTipDialog(final String string) {
		showDialogWithListener(this, getString(StringResourceIds.tip), string,
				true, null);
	}

	protected void openAccountScreen(View v) {
		// No-op when already on the account screen; CLEAR_TOP reuses an existing instance in the
		// task and drops the screens above it.
		if (!(this instanceof AccountActivity)) {
			Intent i = new Intent(this, AccountActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	protected void openTransferScreen(View v) {
		if (!(this instanceof InputPaymentAmount)) {
			Intent i = new Intent(this, InputPaymentAmount.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	protected void openFunctionScreen(View v) {
		if (!(this instanceof HpFunctionActivity)) {
			Intent i = new Intent(this, HpFunctionActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
	
	private Intent buildIntent(ZZTong activity, Class<?> cls,
			Hashtable<String, Object> extras) {
		Intent i = new Intent(activity, cls);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Null or empty extras give a bare intent; setFlags above leaves CLEAR_TOP as the only
		// flag.
		if (extras != null && !extras.isEmpty()) {
			for (Map.Entry<String, Object> entry : extras.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// Boolean, String, Double and Integer get typed extras, other Serializable values
				// fall to the last branch, and values of any other type are dropped silently. The
				// typed tests must stay before the Serializable test, since each of those types is
				// Serializable. Example: amount=12.5 is stored as a double extra.
				if (value instanceof Boolean) {
					i.putExtra(key, ((Boolean) value).booleanValue());
				} else if (value instanceof String) {
					i.putExtra(key, (String) value);
				} else if (value instanceof Double) {
					i.putExtra(key, ((Double) value).doubleValue());
				} else if (value instanceof Integer) {
					i.putExtra(key, ((Integer) value).intValue());
				} else if (value instanceof Byte) {
					i.putExtra(key, (Byte) value);
				} else if (value instanceof Serializable) {
					i.putExtra(key, (Serializable) value);
				}
			}
		}
		return i;
	}

	/** 启动页面，参数放入Intent */
	protected void launchActivity(ZZTong activity, Class<?> cls,
			Hashtable<String, Object> extras) {
		Intent i = buildIntent(activity, cls, extras);
		i.putExtra("forresult", false);
		activity.startActivity(i);
	}
	
	public boolean sendRequest(BaseActivity ctx, String command,
			Hashtable<String, String> hashtable) {
		return sendRequest(ctx,command,hashtable,true);
	}
	
	public boolean sendRequest(BaseActivity ctx, String command,
			Hashtable<String, String> hashtable,boolean checkNetwork) {
		// The fourth argument reaches sendRequestWithCheck as its wait-message flag, and the
		// network check is always on here.
		return sendRequestWithCheck(true,ctx,command,hashtable,checkNetwork);
	}

	/** 版本校验 */
	public boolean verifyVersion(final ZZTong activity) {
		return verifyVersion(activity, true);
	}

	/** 版本校验 */
	public boolean verifyVersion(final ZZTong activity, boolean cacheExchangedKey) {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("version", AppSettings.version);
		hashtable.put("platform", "ANDROID");
		hashtable.put("channel", AppSettings.channel);
		// One flag drives three behaviours: with false there is no network check, no wait message,
		// and ApiClient receives false. The reply is handled under zztVerifyVersion.do in
		// handleRequestResult.
		return sendRequestWithCheck(cacheExchangedKey,activity, "zztVerifyVersion.do",
				hashtable,cacheExchangedKey);
	}
	
	/** 获取验证码 */
	protected boolean sendPhoneCode(String request, String account) {
		boolean sendComplete = false;
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		// An empty account falls back to the stored phone; if that is also empty, nothing is sent
		// and false is returned.
		if (TextUtils.isEmpty(account)) {
			// 默认取已登录的账户
			account = AccountStore.getPhone();
		}
		if (!TextUtils.isEmpty(account)) {
			hashtable.put("account", KeyExchanger.getInstance()
					.encrypt(account, 1, null));
			hashtable.put("action", request);
			hashtable.put("channel", AppSettings.channel);
			// Returns true only when the request was handed to ApiClient; a missing network shows
			// a dialog and gives false.
			sendComplete = sendRequestWithCheck(true, this, "zztSendPhoneCode.do",
					hashtable, false);
		}else {
			HpLogger.logError(tag, "phone is null! action:"+request);
		}
		return sendComplete;
	}
	
	/** 查询开户地列表 */
	protected boolean queryBankAreaList(String bankCode,String areaName,String areaId) {
		// Any empty argument short-circuits: the hook receives an empty list under the same
		// command name, so empty input and a loaded reply reach the same callback.
		if (TextUtils.isEmpty(bankCode)||TextUtils.isEmpty(areaName)||TextUtils.isEmpty(areaId)) {
			this.onBankAreaListLoaded(new ArrayList<BankArea>(), "zztBankAreaList.do");
			return false;
		}
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("channel", AppSettings.channel);
		hashtable.put("bankCode", String.valueOf(bankCode));
		if (!TextUtils.isEmpty(areaId)) {
			hashtable.put("provinceId", areaId);
		}
		hashtable.put("searchText", areaName);
		hashtable.put("pageSize", pageSize);
		// Returns true once the arguments pass, even if the network check stops the request.
		sendRequestWithCheck(true, this, "zztBankAreaList.do", hashtable, false);
		return true;
	}

	/** 根据银行Id取支行列表 */
	protected boolean querySubBankList(String bankCode, String bankName) {
		if (TextUtils.isEmpty(bankCode) || TextUtils.isEmpty(bankName)) {
			onBankListLoaded(new ArrayList<BankInfo>(), "zztSubBankList.do");
			return false;
		}
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("channel", AppSettings.channel);
		hashtable.put("bankCode", String.valueOf(bankCode));
		hashtable.put("searchText", bankName);
		hashtable.put("pageSize", pageSize);
		sendRequestWithCheck(true, this, "zztSubBankList.do", hashtable,
				false);
		return true;
	}

	/** 加载银行列表 */
	protected boolean queryBankList() {
		// The loading message comes first; sendRequest then checks the network and also shows the
		// please-wait message. The method returns true whether or not the request goes out.
		showMessage(this, getString(StringResourceIds.loading));
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("channel", AppSettings.channel);
		sendRequest(this, "zztBankList.do", hashtable);
		return true;
	}

	/** 根据银行Id加载省份列表 */
	protected boolean queryProvinceList(String bankCode) {
		showMessage(this, getString(StringResourceIds.loading));
		if (TextUtils.isEmpty(bankCode)) {
			onProvinceListLoaded(new ArrayList<BankProvince>(),
					"zztBankProvinceList.do");
			return false;
		} else {
			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			hashtable.put("channel", AppSettings.channel);
			hashtable.put("bankCode", bankCode);
			hashtable.put("pageSize", allPageSize);
			sendRequestWithCheck(true, this, "zztBankProvinceList.do",
					hashtable, false);
			return true;
		}
	}

	/** 实际调用请求的地方 */
	protected boolean sendRequestWithCheck(boolean checkRSAKey,
			BaseActivity ctx, String command,
			Hashtable<String, String> hashtable,boolean hideloading) {
		// 说明请求的时候必须网络可用。
		boolean sendLoading = false;
		// ensureNetwork returns true when offline, so the request goes out when checkRSAKey is
		// false, or when it is true and the network is up. Example: checkRSAKey true while offline
		// gives a dialog and false.
		if (!checkRSAKey || !ensureNetwork(ctx)) {
			// A true hideloading shows the please-wait message before sending; checkRSAKey is also
			// passed on to ApiClient.
			if (hideloading){
				showMessage(this, getString(StringResourceIds.pleasewait));				
			}
			ApiClient.connectAsyncForm(ctx, command, hashtable, checkRSAKey);
			sendLoading = true;
		}
		return sendLoading;
	}

	protected boolean ensureNetwork(BaseActivity ctx) {
		// Returns true when the network is missing, after showing a non-cancelable dialog whose
		// button goes to WirelessSettingsClickListener with both screens.
		if (!isNetworkConnected()) {
			showDialogWithListener(this,
					getString(StringResourceIds.tip),
					getString(StringResourceIds.no_web), false, new WirelessSettingsClickListener(this,ctx));
			return true;
		}
		return false;
	}

	protected boolean checkDeviceSkipUpload(final ZZTong activity,
			boolean showConfirm) {
		// Clears shouldUpload first, so a detected but unready reader passes checkDevice instead
		// of prompting to bind.
		this.shouldUpload=false;
		return this.checkDevice(activity,showConfirm);
	}
	
	protected boolean checkDevice(final ZZTong activity, boolean showConfirm) {
		boolean ok = false;
		// Gate 1: until a version reply stores VerifyVersionOK, each call starts a version check
		// and fails.
		if (!(Boolean) AppSettings.getInstance().getOrDefault("VerifyVersionOK", Boolean.valueOf(false))) {
			activity.verifyVersion(activity);
			return false;
		}
		// Gate 2: no reader is available or opened; with showConfirm, a two-button prompt leads to
		// SwiperSelectClickListener.
		if (!BluetoothSupport.isDeviceAvailable() || !BluetoothSupport.isDeviceOpened()) {	
			if (showConfirm) {
				this.showDialogWithTwoListeners(activity, getString(StringResourceIds.tip),
						this.getString(StringResourceIds.inputswiper), true,
						new SwiperSelectClickListener(this), null);
			}
			ok = false;
		} 
		else if(!HexCodec.isCompatible(BluetoothSupport.getCsn())) {
			// Gate 3: a CSN rejected by HexCodec.isCompatible fails; with showConfirm, a
			// cancelable tip explains why.
			if (showConfirm) {
				this.showCancelableDialog(
						activity,
						getString(StringResourceIds.tip),
						this.getString(StringResourceIds.device_with_incompatible));
			}
			ok = false;			
		}
		else if(!checkLocation(true)){
			// Gate 4: checkLocation(true) shows its own location dialog whatever showConfirm says.
			ok = false;
		}
		else if (BluetoothSupport.isRegistered()) {
			// A registered reader still fails here. Its status is fetched from the server, or an
			// address is requested first, and the zztGetSwiperStatus.do reply runs checkDevice
			// again.
			ok = false;
			String address = (String) AppSettings
					.getInstance().getValue("address");
			HpLogger.logInfo(tag, "Do_GetSwiperStatus, get address:"
					+ address);
			if (!TextUtils.isEmpty(address)) {
				this.sendAccountRequest("zztGetSwiperStatus.do");
			} else {
				this.requestAddress();
			}
		} else if (LoginStatus.NOUPLOAD == AccountStore.getLoginStatus()) {
			// For NOUPLOAD accounts, only a detected reader that is not yet ready passes; a ready
			// or undetected reader gets the status message.
			if (BluetoothSupport.isDeviceReady()||!BluetoothSupport.isDeviceDetected()) {
				ok = false;
				String promt = BluetoothSupport.getStatusMessage();
				this.showDialogWithListener(activity,
						activity.getString(StringResourceIds.tip),
						promt, true, null);
			} else {
				ok = true;
			}
		} else if (BluetoothSupport.isDeviceReady()) {
			ok = true;
		} else if (BluetoothSupport.isDeviceDetected()) {
			// Worked case: version verified, reader open, CSN compatible, location on, reader not
			// registered, status not NOUPLOAD, reader detected but not ready. With shouldUpload
			// true this shows the bind dialog and returns false; with false it returns true at
			// once.
			if (!shouldUpload) {
				return true;
			}
			ok = false;
			showBindSwiperDialog(activity);
		} else {
			ok = false;
			String promt = BluetoothSupport.getStatusMessage();
			this.showDialogWithListener(activity,
					activity.getString(StringResourceIds.tip),
					promt, true, null);
		}
		return ok;
	}
	
	private void sendAccountRequest(String command) {
		// Account and CSN are both encrypted through KeyExchanger before sending; without a stored
		// account only an error is logged.
		String csn = BluetoothSupport.getCsn();
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		String phone = AccountStore.getAccount();
		// 添加位置信息
		addLocationInfo(hashtable, true);
		if (!TextUtils.isEmpty(phone)) {
			hashtable.put("account", KeyExchanger.getInstance()
					.encrypt(phone, 1, null));
			hashtable.put(
					"csn",
					KeyExchanger.getInstance().encrypt(csn,
							1, null));
			hashtable.put("channel", AppSettings.channel);
			this.sendRequest(this, command, hashtable);
		}else {
			HpLogger.logError(tag, "phone is null! action:"+command);
		}
	}
	
	protected void addLocationInfo(Hashtable<String, String> hashtable,
			boolean enforce) {
		// Both coordinates default to 0.0, so a missing value counts as absent; the longitude is
		// read under the key longtitude.
		Double latitude = (Double) AppSettings.getInstance().getOrDefault(
				"latitude", Double.valueOf(0.0));
		Double longitude = (Double) AppSettings.getInstance().getOrDefault(
				"longtitude", Double.valueOf(0.0));
		String address = (String) AppSettings.getInstance().getValue("address");
		// A zero coordinate or an empty address adds nothing; otherwise the fields are added only
		// when enforce is true. Example: latitude 31.2 with longitude 0.0 logs no address and
		// leaves the table unchanged.
		if (0.0 == latitude || 0.0 == longitude
				|| TextUtils.isEmpty(address)) {
			HpLogger.logInfo(tag, "no address!");
		} else {
			if (enforce) {
				hashtable.put("location",
						latitude.toString() + "," + longitude.toString());
				hashtable.put("address", address);
			}
		}
	}

	/** 加载到银行列表 */
	public void onBankListLoaded(List<BankInfo> list, String command) {

	}

	/** 加载到省份列表 */
	public void onProvinceListLoaded(List<BankProvince> list, String command) {

	}

	/** 加载到开户地列表 */
	public void onBankAreaListLoaded(List<BankArea> list, String command) {

	}

	/** 停止刷卡 */
	public void stopSwiping() {
		SwiperFactory.getManager().stopSwiping(getTimeout());
	}

	@Override
	public void onSwipeResult(int channel, int status, String swiperVersion,
			boolean swipeStarted) {
		HpLogger.logError("onSwiperStatus", "onSwiperStatus " + status);
		dismissProgressDialog();
		switch (status) {
		case 2:
			HpLogger.logError(tag,
					" 刷卡超时-------------");
			break;
		case 1:
			HpLogger.logError(tag,
					"  取消刷卡-------------");
			this.finishActivity();
			break;
		case 4:
			HpLogger.logError("Test",
					" 音频口已链接-------------");
			// Status 4 means a reader is attached. The CSN is read from the manager's version
			// value; an empty CSN starts authentication through startSwiping, otherwise it is
			// stored for checkDevice.
			BluetoothSupport.setPlugged(true);
			String csn = this.getSwiperCsn();
			lastSwiperCsn = csn;
			if (TextUtils.isEmpty(csn)) {
				this.showMessage(this,getString(StringResourceIds.devauthenticating));
				this.startSwiping();
			} else {
				BluetoothSupport.setCsn(csn);		
			}
			break;
		case 5:
			HpLogger.logError("Test",
					" 音频口未链接-------------");
			BluetoothSupport.setPlugged(false);
			// onPlugOff runs before the CSN is cleared, so its default toast still sees the old
			// CSN.
			this.onPlugOff();
			BluetoothSupport.setCsn((String)null);
			break;
		case 3:
			// Error and success statuses are acted on only for channel 0; other channels fall
			// through.
			if(0==channel){
				HpLogger.logError(tag,
						" 刷卡错误-------------");
				BluetoothSupport.setCsn((String)null);
				showTipDialog(getString(StringResourceIds.no_device));
			}
			break;
		case 0:
			if(channel==0){
				csn = this.getSwiperCsn();
				// With useRealCsn false, ZZTConfig.defaultCsn replaces the reader's CSN.
				csn = ZZTConfig.deviceConfig.useRealCsn ? csn : ZZTConfig.defaultCsn;
				HpLogger.logError(tag, "use csn:"+csn);	
				// An incompatible CSN stops here: nothing is stored, and no device check or toast
				// follows.
				if (!HexCodec.isCompatible(csn)) {
					showTipDialog(getString(StringResourceIds.device_with_incompatible));
					return;
				}
				BluetoothSupport.setCsn(csn);
				// A compatible CSN triggers a full device check when an account is logged in.
				checkDeviceIfLoggedIn();
				Toast.makeText(this, StringResourceIds.device_succesed,Toast.LENGTH_SHORT).show();			
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSwipeResult(int channel, int status, String keyIndex,
			String encData, String plainData) {
		// Channel 5 carries the encrypted reply: a non-zero status or empty encData counts a
		// failure and resets the reader through mapErrorMessage, and success sets the counter back
		// to 0.
		if (5 == channel) {
			if (status != 0 || TextUtils.isEmpty(encData)) {
				encryptFailCount++;
				HpLogger.logError("onSwiperStatus", "keyIndex:" + keyIndex);
				this.mapErrorMessage(getResources().getString(StringResourceIds.warning_ency_failed));
			} else {
				this.encryptFailCount = 0;// 加密成功
			}
		}
		HpLogger.logError("onSwiperStatus", "keyIndex,encData,plainData");
	}

	@Override
	public void onSwipeResult(int channel, int status, String result) {
		HpLogger.logError("onSwiperStatus", "encPwd");
	}

	@Override
	public void onSwipeResult(int channel, int status,
			HashMap<String, String> resultMap) {
		HpLogger.logError("onSwiperStatus", "HashMap");
	}
	
	@Override
	public void onSwiperReady() {

	}
	
	@Override
	public void onCardSwiped() {

	}
	@Override
	public void onSwiperEvent(Runnable runnable) {

	}

	@Override
	public void onSelectApplication(ArrayList<String> list, AppSelectionListener listener) {

	}

	public void onPlugOff() {
		HpLogger.logInfo(tag, "You should override onPlugOff method to do your own work!");
		// Shows the failure toast only if a CSN is still recorded.
		if (!TextUtils.isEmpty(BluetoothSupport.getCsn())) {
			Toast.makeText(this, StringResourceIds.device_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFinished() {
		showDialogWithListener(this, getString(StringResourceIds.tip),
				getString(StringResourceIds.battery_low_tips), true,new ConfirmDismissListener(this));
	}

	public void onReset() {
	}

	/** 选择刷卡器 */
	protected void selectSwiper(SwiperType swiperType) {
		// Choosing the type that is already active only shows a toast.
		SwiperType curType=SwiperFactory.getManager().getCardType();
		if(swiperType==curType){
			Toast.makeText(this, StringResourceIds.please_select_other_swiper,Toast.LENGTH_SHORT).show();
			return;
		}
		switch (swiperType) {
		case KOAL_VOICE:
		case GJACK_VOICE_MAG:
		case GJACK_VOICE_IC:
		case BBPOS_VOICE:
			// Audio-jack readers need a plugged jack. After a successful init the code replays
			// status 4 itself, so the CSN is read as on a real plug event.
			if(!BluetoothSupport.isDevicePlugged()){
				Toast.makeText(this, StringResourceIds.device_unplugged,Toast.LENGTH_SHORT).show();
			}
			else if (SwiperFactory.initSwiper(this, swiperType,null)) {
						onSwipeResult(0, 4, null,false);
					} else {
						Toast.makeText(this,
								StringResourceIds.error_connect_bluetooth,
								Toast.LENGTH_SHORT).show();
					}			
			break;
		case KOAL_BLUETOOTH:
			// Bluetooth readers pick a device first; request codes 100 and 101 map back to reader
			// types in onActivityResult.
			startBluetoothDeviceList("ZZT",100);
			break;
		case NEWLAND_BLUETOOTH:
			startBluetoothDeviceList("ME30",101);
			break;
		default:
			break;
		}
	}

	/** 开始交易，1秒内重复调用忽略 */
	public void startTransaction(TransMode mode, Runnable runnable) {
		// Example: an accepted call at 5000 ms since boot stamps 5000, a call at 5600 is ignored
		// (600 < 1000), and one at 6000 proceeds. NOUPLOAD calls do not move the window.
		if (SystemClock.elapsedRealtime() - lastTransactionTime >= 1000L) {
			if (AccountStore.getLoginStatus() == LoginStatus.NOUPLOAD) {
				// For NOUPLOAD accounts, a passing device check leads only to the qualifications
				// prompt; no transaction task starts.
				if (checkDevice(this, true)) {
					showDialogWithTwoListeners(this, getString(StringResourceIds.tip),
							getString(StringResourceIds.QualificationsPromptVOP_2), true,
							new QualificationsConfirmListener(this), null);
				}
			} else {
				lastTransactionTime = SystemClock.elapsedRealtime();
				// This branch excludes NOUPLOAD, so the check runs with shouldUpload true; only a
				// pass starts EncryptionCheckTask with the given mode and runnable.
				if (checkDeviceIfLoggedIn()) {
					new EncryptionCheckTask(this, mode, runnable).execute(new Void[0]);
				}
			}
		}
	}
	
	private void startBluetoothDeviceList(String namefilter,int requestCode) {
		Intent serverIntent = new Intent(this, BTDeviceListActivity.class);
		// The name filter goes to the list screen, and the chosen device returns through
		// onActivityResult under requestCode.
		serverIntent.putExtra(BTDeviceListActivity.EXTRA_NAME_FILTER,namefilter);
		startActivityForResult(serverIntent, requestCode);
	}
	
	protected void mapErrorMessage(String error) {
		// The reader is reset before any UI work, so the reset happens even if the dialog fails.
		resetSwiper();
		try {
			dismissProgressDialog();
			// The dialog appears only on a screen whose local class name is exactly VPOS; other
			// screens get only the reset and the dismissal.
			if (getLocalClassName().equals("VPOS")) {
				showDialogWithListener(this,
						getString(StringResourceIds.tip), error, true, new FinishClickListener(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resetSwiper() {
		SwiperFactory.getManager().reset();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Defaults to KOAL_BLUETOOTH for any request code other than 101.
		SwiperType type=SwiperType.KOAL_BLUETOOTH;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				type=SwiperType.KOAL_BLUETOOTH;
				break;
			case 101:
				type=SwiperType.NEWLAND_BLUETOOTH;
				break;
			}
			String address = data.getStringExtra(BTDeviceListActivity.EXTRA_ADDRESS);
			if(!TextUtils.isEmpty(address)){
				// A successful init replays status 4, as selectSwiper does for audio readers.
				if (SwiperFactory.initSwiper(this,type, address)) {
					onSwipeResult(0,4, null,false);
				} else {
					Toast.makeText(this,StringResourceIds.error_connect_bluetooth,Toast.LENGTH_SHORT).show();				
				}
			}
			else {
				HpLogger.logError("main", "no bluetooth mac address!");
			}
		}
	}

	private boolean checkDeviceIfLoggedIn() {
		boolean ok = false;
		// Without a stored account this fails and runs no device check.
		if (!TextUtils.isEmpty(AccountStore.getAccount())) {
			// shouldUpload is reset on every call: it is true unless the account is NOUPLOAD.
			boolean emptyKey = LoginStatus.NOUPLOAD == AccountStore.getLoginStatus();
			if(!emptyKey){
				this.shouldUpload=true;
			}
			else{
				this.shouldUpload=false;
			}
			ok = this.checkDevice(this,true);
		}
		return ok;
	}	
	
	protected void refreshDeviceStatus(){
		// Runs only for non-NOUPLOAD accounts with showConfirm false, which silences the reader
		// prompts; the location gate and later branches may still show dialogs.
		boolean emptyKey = LoginStatus.NOUPLOAD == AccountStore.getLoginStatus();
		if(!emptyKey){
			this.shouldUpload=true;
			this.checkDevice(this,false);
		}
	}
		
	/** 注册耳机插拔状态监听广播 */
	private void registerHeadsetReceiver() {
		 final IntentFilter filter = new IntentFilter();
		 filter.addAction("swiper_connect_state");
		 this.registerReceiver(this.headsetReceiver,filter);	
	}
	
	/** 解注册耳机插拔状态监听广播 */
	private void unregisterHeadsetReceiver() {
		this.unregisterReceiver(this.headsetReceiver);
	}
	
	protected void goToLogin() {
		// Clears the account, reader status and SDK session before opening login, then finishes so
		// that back does not return here.
		AccountStore.clearAccount();
		// 清空登录状态
		BluetoothSupport.setStatus("", "");
		// 退出登录，清除回话相关数据
		ZZTApplication.getInstance().releaseSdk();
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		this.finish();
	}
	
	protected void showUpdateDialog(final ZZTong activity, String title,
			String description,final String url) {
		// The positive button opens the url through MarketOrUrlClickListener, and the negative one
		// goes to ExitClickListener.
		showDialogWithTwoListeners(activity,
				title,
				description, true,
				new MarketOrUrlClickListener(this,activity,url),
				new ExitClickListener(this));
	}
	
	protected void selectTab(final TextAlignment tabs) {
		// Only marks the chosen tab as selected and does not clear the others. CENTER maps to the
		// transfer tab and RIGHT to the function tab.
		this.setCurrentTab(tabs);
		switch (tabs) {
		case LEFT:
			findViewById(ViewIds.tab_account).setSelected(true);
			break;
		case CENTER:
			findViewById(ViewIds.tab_transfer).setSelected(true);
			break;
		case RIGHT:
			findViewById(ViewIds.tab_function).setSelected(true);
			break;
		default:
			break;
		}
	}

	public boolean handleRequestResult(String command, Hashtable<String, Object> respTable) {
		boolean processed = false;
		// The status and bind replies give true, and list replies give false unless parsing
		// throws. The version reply gives true when current, when update fields are missing or on
		// an exception. Other commands give false.
		if (command.equals("zztVerifyVersion.do")) {
			processed = false;
			if (respTable != null) {
				try {
					byte[] resp = (byte[]) respTable.get("respData");
					DataTable luaTable = LuaTableUtil.parseLuaTableFormat(resp, isProcessing);
					HpLogger.logInfo(tag, "luaTable:" + luaTable);
					if (luaTable != null) {
						processed = false;
						Object key = luaTable.get("responseCode");
						// responseCode may arrive as a String or a Double; an absent code stays -1
						// and leads to the update branch.
						int result = -1;
						if (key != null) {
							if (key instanceof String) {
								result = Integer.parseInt(((String) key));
							} else {
								result = ((Double) key).intValue();
							}
						}
						// dgTrade "0" or "1" sets the global flag; any other value leaves it
						// unchanged.
						key = luaTable.get("dgTrade");
						if (key != null) {
							if ("0".equals(key)) {
								ZZTConfig.dgTrade = false;
							} else if ("1".equals(key)) {
								ZZTConfig.dgTrade = true;
							}
						}
						if (result == 0) {
							// 已是最新版本
							AppSettings.getInstance().putValue("VerifyVersionOK", Boolean.valueOf(true));
							processed = true;
						} else {
							String version = (String) luaTable.get("version");
							String url = (String) luaTable.get("url");
							String description = (String) luaTable.get("description");
							String title = getString(
									StringResourceIds.updatetitle, version);
							// The update dialog needs all four values; if any is empty, the reply
							// counts as handled and no prompt is shown.
							if (!TextUtils.isEmpty(version)
									&& !TextUtils.isEmpty(url)
									&& !TextUtils.isEmpty(description)
									&& !TextUtils.isEmpty(title)) {
								showUpdateDialog(this, title, description, url);
								processed = false;
							} else {
								processed = true;
							}
						}
					}
				} catch (Exception e) {
					HpLogger.logErrorThrowable(tag, "", e);
					processed = true;
				}
			}
		} else if ("zztGetSwiperStatus.do".equals(command)) {
			// The server status becomes the reader status, a ready reader's CSN is saved to the
			// account, and a passing re-check closes a SwipeDevice screen.
			processed = true;
			try {
				byte[] respData = (byte[]) respTable.get("respData");
				DataTable statusTable = LuaTableUtil.parseLuaTableFormat(respData, isProcessing);
				Double status = (Double) statusTable.get("status");
				String message = (String) statusTable.get("message");
				BluetoothSupport.setStatus(String.valueOf(status.intValue()), message);
				if (BluetoothSupport.isDeviceReady()) {
					AccountStore.setCsn(BluetoothSupport.getCsn());
				}
				if (checkDevice(this, true)) {
					if (this instanceof SwipeDevice) {
						this.finishActivity();
					}
				}
				
			} catch (Exception e) {
				HpLogger.logErrorThrowable(tag, "", e);
			}
		} else if ("zztBindSwiper.do".equals(command)) {
			// A bind reply marks the reader bound and saves its CSN without reading respData.
			BluetoothSupport.markBound();
			AccountStore.setCsn(BluetoothSupport.getCsn());
			Toast.makeText(this,
					StringResourceIds.toast_bindswiper_success,
					Toast.LENGTH_SHORT).show();
			processed = true;
		} else if ("zztSendPhoneCode.do".equals(command)) {
			HpLogger.logInfo(tag, "handle sendPhoneCode result: success");
		} else if ("zztBankList.do".equals(command)) {
			processed = false;
			try {
				byte[] resp = (byte[]) respTable.get("respData");
				// Entries are converted one by one, and those whose fromTable returns null are
				// skipped. A reply without a list gives the hook an empty list, while a parse
				// failure is logged, skips the hook and returns true.
				DataTable luaTable = (DataTable) LuaTableUtil.parseLuaTableFormat(resp, isProcessing).get(
						"list");
				List<BankInfo> list = new ArrayList<BankInfo>();
				if (luaTable != null) {
					List<DataTable> entryList = LuaTableUtil
							.toTableVector(luaTable);
					for (DataTable entry : entryList) {
						BankInfo bankInfo = BankInfo.fromTable(entry);
						if (bankInfo != null) {
							list.add(bankInfo);
						}
					}
				}
				this.onBankListLoaded(list, command);
			} catch (Exception e) {
				HpLogger.logErrorThrowable(tag, "", e);
				processed = true;
			}
		}  else if ("zztBankProvinceList.do".equals(command)) {
			processed = false;
			try {
				byte[] resp = (byte[]) respTable.get("respData");
				DataTable luaTable = (DataTable) LuaTableUtil.parseLuaTableFormat(resp, isProcessing).get(
						"list");
				List<BankProvince> list = new ArrayList<BankProvince>();
				if (luaTable != null) {
					List<DataTable> entryList = LuaTableUtil
							.toTableVector(luaTable);
					for (DataTable entry : entryList) {
						BankProvince bankInfo = BankProvince.fromTable(entry);
						if (bankInfo != null) {
							list.add(bankInfo);
						}
					}
				}
				this.onProvinceListLoaded(list, command);
			} catch (Exception e) {
				HpLogger.logErrorThrowable(tag, "", e);
				processed = true;
			}
		}  else if ("zztBankAreaList.do".equals(command)) {
			processed = false;
			try {
				byte[] resp = (byte[]) respTable.get("respData");
				// With the mock flag set, the server reply is replaced by a fixed four-area table,
				// and isProcessing is cleared before parsing.
				if(ZZTConfig.useMockBankAreas) {
					resp=("data={items=\"4\",list={{areaId=\"11\",areaName=\"天津\"},{areaId=\"12\",areaName=\"北京\"},{areaId=\"13\",areaName=\"上海\"},{areaId=\"14\",areaName=\"山东\"}}}").getBytes("UTF-8");
					this.isProcessing=false;
				}
				DataTable luaTable = (DataTable) LuaTableUtil.parseLuaTableFormat(resp, isProcessing).get(
						"list");
				List<BankArea> list = new ArrayList<BankArea>();
				if (luaTable != null) {
					List<DataTable> entryList = LuaTableUtil
							.toTableVector(luaTable);
					for (DataTable entry : entryList) {
						BankArea bankInfo = BankArea.fromTable(entry);
						if (bankInfo != null) {
							list.add(bankInfo);
						}
					}
				}
				this.onBankAreaListLoaded(list, command);
			} catch (Exception e) {
				HpLogger.logErrorThrowable(tag, "", e);
				processed = true;
			}
		}  else if ("zztSubBankList.do".equals(command)) {
			processed = false;
			try {
				byte[] resp = (byte[]) respTable.get("respData");
				DataTable luaTable = (DataTable) LuaTableUtil.parseLuaTableFormat(resp, isProcessing).get(
						"list");
				List<BankInfo> list = new ArrayList<BankInfo>();
				if (luaTable != null) {
					List<DataTable> entryList = LuaTableUtil
							.toTableVector(luaTable);
					for (DataTable entry : entryList) {
						// Sub-bank entries use fromSubTable but report through the same
						// onBankListLoaded hook as the bank list, told apart by command.
						BankInfo bankInfo = BankInfo.fromSubTable(entry);
						if (bankInfo != null) {
							list.add(bankInfo);
						}
					}
				}
				this.onBankListLoaded(list, command);
			} catch (Exception e) {
				HpLogger.logErrorThrowable(tag, "", e);
				processed = true;
			}
		}
		return processed;
	}

	@Override
	public boolean handleResponseWithListener(String command, Hashtable<String, Object> respTable,
			boolean statusOk, DialogInterface.OnClickListener listener) {
		boolean handled = true;
		// A code-99 server error counts as handled and skips both the parent handler and this
		// class's dispatch. Otherwise the parent is asked first, and the loading dialog closes
		// only for replies the parent leaves here.
		if(!this.hasServerError(respTable)) {
			if(!super.handleResponseWithListener(command, respTable, statusOk, listener)) {
				dismissProgressDialog();// 关闭loading;
				handled = this.handleRequestResult(command, respTable);
			}			
		}
		return handled;
	}

	public boolean hasServerError(Hashtable<String, Object> respTable) {
		boolean handled = false;
		// Expects a non-null table; a missing respData means no error.
		byte[] resp = (byte[]) respTable.get("respData");
		if (resp != null) {
			DataTable luaTabel = LuaTableUtil.parseLuaTableFormat(resp, isProcessing);
			if (luaTabel != null) {
				String messageKey = (String) luaTabel.get("errMessage");
				if (!TextUtils.isEmpty(messageKey)) {
					Object responseCode = luaTabel.get("responseCode");
					PrimaryActionListener listener = new PrimaryActionListener(this);
					// Code 99 is matched both as the Double 99.0 and as the string "99". Any other
					// code, even with an errMessage, is not an error here. The dialog is
					// non-cancelable, untitled and uses PrimaryActionListener.
					if (responseCode instanceof Double) {
						if (99 == ((Double) responseCode).doubleValue()) {
							this.showDialogWithListener(this, null, messageKey, false, listener);
							handled = true;
						}
					} else if ("99".equals(responseCode)) {
						this.showDialogWithListener(this, null, messageKey, false, listener);
						handled = true;
					}
				}
			}
		}
		return handled;
	}

	/**
	 * @param currentTab
	 *            the currentTab to set
	 */
	protected void setCurrentTab(final TextAlignment currentTab) {
		this.currentTab = currentTab;
	}

	/**
	 * The three senders forward to different manager calls, each with the creation timestamp.
	 */
	public void sendRawData(String data) {
		SwiperFactory.getManager().sendApdu(data, getTimeout());
	}

	public void sendTrackData(String trackData) {
		SwiperFactory.getManager().startCommand(trackData, getTimeout());
	}

	
	public void sendPinData(String pinData) {
		SwiperFactory.getManager().sendCommand(pinData, getTimeout());
	}

	/** 绑定刷卡器 */
	protected void bindSwiper(String csn) {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		String phone = AccountStore.getPhone();
		// Nothing is sent without a stored phone. Phone, account and CSN are each encrypted, and
		// the reply is handled under zztBindSwiper.do.
		if (!TextUtils.isEmpty(phone)) {
			hashtable.put("phone", KeyExchanger.getInstance().encrypt(phone, 1, null));
			hashtable.put("account", KeyExchanger.getInstance().encrypt(AccountStore.getAccount(), 1, null));
			hashtable.put("csn", KeyExchanger.getInstance().encrypt(csn, 1, null));
			hashtable.put("channel", AppSettings.channel);
			sendRequest(this, "zztBindSwiper.do", hashtable);
		}
	}

	public String getSwiperSerial() {
		return SwiperFactory.getManager().getErrorMessage();
	}

	/** Releases the reader session; the reader must be chosen again before the next card job. */
	public void disconnectSwiper() {
		// Clears the manager's mode and the plug flag that status 4 sets and status 5 clears.
		SwiperFactory.getManager().initMode(null);
		BluetoothSupport.setPlugged(false);
	}

	public String getSwiperCsn() {
		String csn = SwiperFactory.getManager().getVersion();
		return csn;
	}

	public String getSerialShort() {
		String serial=getSwiperSerial();
		// A non-null value must have at least 14 characters, or substring throws.
		return serial != null ? serial.substring(0, 14) : null;
	}

	public void startSwiping() {
		// Each of these four forwards the creation timestamp to a different manager setter:
		// setTimeout, setTimeoutMs, setDelay and setRetryCount.
		SwiperFactory.getManager().setTimeout(getTimeout());
	}

	/** Asks the reader for its encrypted answer (channel 5) under a fresh factor. */
	public void requestDeviceEncrypt() {
		SwiperFactory.getManager().setTimeoutMs(getTimeout());
	}

	public void startCardRead() {
		SwiperFactory.getManager().setDelay(getTimeout());
	}

	public void startPinEntry() {
		SwiperFactory.getManager().setRetryCount(getTimeout());
	}
	
	protected boolean checkLocation(boolean confirm) {
		// With location off and confirm true, a non-cancelable single-button dialog is shown; with
		// false, a cancelable two-button one. Either way the check returns false.
		if (!HexCodec.isLocationEnabled(this)) {
			String message=getString(StringResourceIds.message_alert_gps);
			String title=getString(StringResourceIds.tip);
			GpsSettingsClickListener okListener = new GpsSettingsClickListener(this);
			if (true != confirm) {
				this.showDialogWithTwoListeners(this, title, message, true, okListener,
						new DismissClickListener(this));
			}else {
				showDialogWithListener(this, title, message,false,okListener);
			}
			return false;
		}
		else {
			((ZZTApplication)this.getApplication()).requestLocation();
			// With location on, the application starts a location request and the check passes.
			return true;
		}
	}

	protected void requestAddress() {
		// The address prompt appears only when location is on; otherwise checkLocation's own
		// dialog is shown instead.
		if (this.checkLocation(true)) {
			this.showDialogWithTwoListeners(this,
					getString(StringResourceIds.tip),
					getString(StringResourceIds.Gets_address), true,
					new LocationSettingsClickListener(this), new DismissOnlyListener(this));
		}
	}
	
	protected Intent buildBaseInfoIntent() {
		Intent intent = new Intent("com.android.hpzztong.hpcomposebaseinfo");
		// setPackage keeps this implicit action inside the app's own package.
		intent.setPackage(getPackageName());
		return intent;
	}
}
