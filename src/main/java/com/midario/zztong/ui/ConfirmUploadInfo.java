/*
 * Shows a read-only summary of merchant settlement details and photo paths passed in by the
 * launching Intent, then sends them to the server. onCreate reads the extras, shows the optional
 * province, city and sub-branch rows, and calls finish() when a required value is missing. The
 * next button's listener is the only submission entry wired here; startUpload replaces any running
 * upload task with a new ImageUploadTask. uploadPhoto posts one image and uploadInfo posts the
 * text fields. Both are blocking calls that report success as a boolean and judge replies by the
 * same rules.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.ApiClient;
import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.AsyncJob;
import com.midario.framework.async.HexCodec;
import com.midario.framework.async.ImageLoader;
import com.midario.zztong.hp.model.CardImageType;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.account.LoginStatus;

import com.midario.framework.DataTable;

import java.util.Hashtable;
import java.util.zip.CRC32;

public class ConfirmUploadInfo extends ZZTong {
	// 结算信息
	private String userName;// 姓名
	private String certNo;// 身份证
	private String shopName;// 门店名称
	private String cardNum;// 银行卡号
	/**
	 * Bank and sub-branch names are only displayed; the matching codes are what uploadInfo posts.
	 */
	private String bankName = null;// 银行名称
	private String subBankName = null;// 支行名称
	private String bankCode = null;// 银行
	private String subBankCode = null;// 支行

	/**
	 * Province and city ids are posted only when non-empty; their names only decide whether the
	 * optional rows in onCreate are filled.
	 */
	private String provinceId = null;// 开户省份
	private String provinceName = null;// 开户省份名称
	private String areaId = null;// 开户城市
	private String areaName = null;// 开户城市名称

	/**
	 * Status flags are volatile so a write made on one thread is seen by a read on another without
	 * locking.
	 */
	volatile boolean inProgress = false;
	volatile boolean uploadDone = false;
	volatile boolean submitting = false;
	volatile boolean finishing = false;
	volatile boolean paused = false;

	// 图片
	String frontPicPath; // 身份证正面
	/**
	 * Image paths are read from extras keyed by the CardImageType constant name; the business
	 * licence path is the only one isUploadDataComplete does not require.
	 */
	String backPicPath; // 身份证背面
	String inHandPicPath; // 手持身份证照片
	String shopPicPath; // 门店照片
	String busLicPicPath; // 营业执照照片
	boolean frontUploaded, backUploaded, inHandUploaded, shopUploaded, busLicUploaded;

	private TextView provinceText;
	private TextView cityText;
	private TextView subBankText;
	private View provinceLayout;
	private View cityLayout;
	private View subBankLayout;
	private ImageView provinceLine;
	private ImageView cityLine;
	private ImageView subBankLine;

	/**
	 * Holds at most one upload task; cancelUpload clears it before startUpload replaces it and
	 * when the screen stops.
	 */
	private AsyncJob<Void, CardImageType, Integer> uploadTask;

	/**
	 * Sent encrypted by uploadInfo, and passed to the success screen only when hasCsn is true.
	 */
	String csn;
	boolean hasCsn;

	static final String TAG = ConfirmUploadInfo.class.getSimpleName();

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.confirm_upload);
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Extras must be read before the view setup below, because it tests the region and
		// sub-branch fields.
		readIntentExtras();

		provinceText = ((TextView) findViewById(ViewIds.tb_opening_province));
		cityText = ((TextView) findViewById(ViewIds.tb_opening_city));
		subBankText = ((TextView) findViewById(ViewIds.tb_sub_bank_name));
		provinceLayout = findViewById(ViewIds.opening_province);
		cityLayout = findViewById(ViewIds.opening_city);
		subBankLayout = findViewById(ViewIds.open_sub_bank);
		provinceLine = (ImageView) this.findViewById(ViewIds.opening_province_line);
		cityLine = (ImageView) this.findViewById(ViewIds.opening_city_line);
		subBankLine = (ImageView) this.findViewById(ViewIds.opening_sub_bank_line);
		// Each optional row appears only when both its id and its display name are non-empty; a
		// provinceId with a null provinceName leaves the province row hidden.
		if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(provinceName)) {
			provinceLayout.setVisibility(View.VISIBLE);
			provinceText.setText(provinceName);
			provinceLine.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
			cityLayout.setVisibility(View.VISIBLE);
			cityText.setText(areaName);
			cityLine.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(subBankName)) {
			subBankLayout.setVisibility(View.VISIBLE);
			subBankText.setText(subBankName);
			subBankLine.setVisibility(View.VISIBLE);
		}

		// finish() does not return from onCreate, so the setup after it still runs when required
		// data is missing.
		if (!this.isUploadDataComplete()) {
			HpLogger.logError(TAG, "miss upload data!");
			this.finish();
		}

		showUserInfo();

		TextView titleLabel = (TextView) findViewById(ViewIds.title);
		titleLabel.setText(StringResourceIds.comfirm_compose_base_info_title);

		findViewById(ViewIds.nextButton).setOnClickListener(
				new ConfirmSubmitClickListener(this));
	}

	@Override
	protected void onStart() {
		checkLocation(true);
		super.onStart();
	}

	@Override
	protected void onStop() {
		HpLogger.logInfo("ssss", "onStop");

		// Requests cancellation, with interruption, of any running upload each time the screen
		// stops; a later startUpload creates a fresh task.
		cancelUpload();
		super.onStop();
	}

	/**
	 * Stores the shop name and sets the login status to CHECKING before opening UploadSuccess;
	 * finish() removes this screen from the back stack.
	 */
	final void goToUploadSuccess() {
		AccountStore.saveShopName(shopName);
		AccountStore.setLoginStatus(LoginStatus.CHECKING);
		Intent intent = new Intent(ConfirmUploadInfo.this, UploadSuccess.class);
		if (hasCsn) {
			intent.putExtra("csn", csn);
		}
		ConfirmUploadInfo.this.startActivity(intent);
		ConfirmUploadInfo.this.finish();
	}

	/**
	 * Nulling the field after cancel(true) leaves no reference to the old task once it is dropped.
	 */
	private void cancelUpload() {
		if (uploadTask != null) {
			HpLogger.logInfo("ssss", "cancel task");
			uploadTask.cancel(true);
			uploadTask = null;
		}
	}

	/**
	 * Returns its result synchronously, so it belongs on a background thread. The caller supplies
	 * the CRC32 used to build picCheck.
	 */
	boolean uploadPhoto(String imagePath, CardImageType type, CRC32 crc32) {
		HpLogger.logInfo(TAG, "upload uri:" + imagePath);
		Hashtable<String, String> postParams = new Hashtable<String, String>();

		String account = AccountStore.getAccount();
		String channel = AppSettings.channel;
		// The wire picture type is the enum ordinal, so reordering CardImageType constants changes
		// what the server receives; the first declared constant is sent as 0.
		int imageType = type.ordinal();
		HpLogger.logInfo("time", "uploadPhoto: before loadbitmap" + SystemClock.elapsedRealtime() + " " + type.toString());
		Bitmap bitmap = ImageLoader.getInstance(this).loadBitmap(imagePath,
				imagePath);
		HpLogger.logInfo("time", "uploadPhoto: after loadbitmap" + SystemClock.elapsedRealtime() + " " + type.toString());
		// A path that cannot be decoded fails here, before any network call.
		if (bitmap == null) {
			return false;
		}

		byte[] imageData = HexCodec.bitmapToBytes(bitmap);
		HpLogger.logInfo("", type + " size: " + imageData.length/1024);
		// The checksum is computed over exactly the encoded bytes that are uploaded below.
		String picCheck = HexCodec.crcToHex(crc32, imageData);

		postParams.put("picCheck", picCheck);
		postParams.put("account",
				KeyExchanger.getInstance().encrypt(account, 1, null));
		postParams.put("channel", channel);
		postParams.put("picType", String.valueOf(imageType));
		HpLogger.logInfo("time", "uploadPhoto: after prepare data" + SystemClock.elapsedRealtime() + " " + type.toString());
		Hashtable<String, Object> respHash = ApiClient.uploadPicture(
				"zztUploadPicInfo.do", postParams, imageData);
		HpLogger.logInfo("time", "uploadPhoto: after response data" + SystemClock.elapsedRealtime() + " " + type.toString());
		// Unboxing throws NullPointerException if the response has no respCode entry.
		int respCode = (Integer) respHash.get("respCode");
		String errMessage = (String) respHash.get("respErrMsg");

		// A negative code or transport error message fails quietly; only an errMessage inside a
		// parsed reply is passed on through setRequest.
		if (respCode < 0 || !TextUtils.isEmpty(errMessage)) {
			return false;
		}

		byte[] respData = (byte[]) respHash.get("respData");
		if (respData == null) {
			return false;
		}

		// The reply body is parsed as Lua-table format; a null parse result counts as failure.
		DataTable mTable = LuaTableUtil.parseLuaTableFormat(respData, false);
		if (mTable == null) {
			return false;
		} else {
			errMessage = (String) mTable.get("errMessage");
			if (!TextUtils.isEmpty(errMessage)) {
				setRequest(null, respHash, true, false);
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts the text details in one blocking request. Phone, name, id number, shop name, card
	 * number and csn go through KeyExchanger.encrypt, while bank, region, channel and type values
	 * are sent as plain text.
	 */
	boolean uploadInfo(boolean noBusLic) {
		HpLogger.logInfo("time", "uploadInfo: before prepare data" + SystemClock.elapsedRealtime());
		Hashtable<String, String> postParams = new Hashtable<String, String>();

		String mobile = AccountStore.getPhone();
		String name = userName;
		String idCard = certNo;
		String mcName = shopName;
		String cardNo = cardNum;
		String bankId = bankCode;
		String subBankId = subBankCode;
		String channel = AppSettings.channel;
		// The type parameter is always 1.
		int newChannel = 1;
		postParams.put("phone", KeyExchanger.getInstance().encrypt(mobile, 1,
				null));
		postParams.put("name", KeyExchanger.getInstance().encrypt(name, 1, null));
		postParams.put("certNo",
				KeyExchanger.getInstance().encrypt(idCard, 1, null));
		postParams
				.put("shopName", KeyExchanger.getInstance().encrypt(mcName, 1, null));
		postParams.put("cardNum",
				KeyExchanger.getInstance().encrypt(cardNo, 1, null)); // 个人银行卡
		// Hashtable throws NullPointerException on a null value, so bankCode and channel must be
		// non-null here; isUploadDataComplete checks only bankCode.
		postParams.put("bankCode", bankId);
		postParams.put("channel", channel);
		postParams.put("type", String.valueOf(newChannel));

		// Optional keys are left out entirely when empty, not sent blank.
		if (!TextUtils.isEmpty(provinceId)) {
			postParams.put("provinceId", String.valueOf(provinceId));
		}

		if (!TextUtils.isEmpty(areaId)) {
			postParams.put("areaId", String.valueOf(areaId));
		}

		if (!TextUtils.isEmpty(subBankId)) {
			postParams.put("subBankCode", subBankId);
		}

		// 没有营业执照时图片类型为空
		postParams.put("imageType",
				noBusLic ? "" : String.valueOf(CardImageType.BUS_LIC.ordinal()));
		HpLogger.logInfo("ComfirmUploadInfo", "mCsn:" + csn);
		postParams.put("csn", KeyExchanger.getInstance().encrypt(csn, 1, null));

		// addLocationInfo writes its location keys into the same table before the request is sent.
		addLocationInfo(postParams, true);

		HpLogger.logInfo("time", "uploadInfo: before after data" + SystemClock.elapsedRealtime());
		// newBankFlag is not assigned in this class and must be non-null for Hashtable.put.
		postParams.put("newBankFlag", newBankFlag);
		Hashtable<String, Object> respHash = ApiClient.connect(
				"zztUCInfo.do", postParams);
		HpLogger.logInfo("time", "uploadInfo: after getData" + SystemClock.elapsedRealtime());
		int respCode = (Integer) respHash.get("respCode");
		String errMessage = (String) respHash.get("respErrMsg");
		// Same failure rules as uploadPhoto: only a server errMessage reaches setRequest, every
		// other failure just returns false.
		if (respCode < 0 || !TextUtils.isEmpty(errMessage)) {
			return false;
		}

		byte[] respData = (byte[]) respHash.get("respData");
		if (respData == null) {
			return false;
		}

		DataTable mTable = LuaTableUtil.parseLuaTableFormat(respData, false);
		if (mTable == null) {
			return false;
		} else {
			errMessage = (String) mTable.get("errMessage");
			if (!TextUtils.isEmpty(errMessage)) {
				setRequest(null, respHash, true, false);
				return false;
			}
		}

		return true;
	}

	/**
	 * Every field comes from the launching Intent; an absent extra leaves the field null, which
	 * the emptiness checks treat as missing.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();

		userName = intent.getStringExtra("name");
		certNo = intent.getStringExtra("certNo");
		shopName = intent.getStringExtra("shopName");
		cardNum = intent.getStringExtra("cardNum");
		bankCode = intent.getStringExtra("bankCode");
		bankName = intent.getStringExtra("bankName");

		subBankCode = intent.getStringExtra("subBankCode");
		subBankName = intent.getStringExtra("subBankName");

		frontPicPath = intent.getStringExtra(CardImageType.FRONT.toString());
		backPicPath = intent.getStringExtra(CardImageType.BACK.toString());
		inHandPicPath = intent.getStringExtra(CardImageType.INHAND.toString());
		shopPicPath = intent.getStringExtra(CardImageType.SHOPPIC.toString());
		busLicPicPath = intent.getStringExtra(CardImageType.BUS_LIC.toString());

		provinceId = intent.getStringExtra("provinceId");
		provinceName = intent.getStringExtra("provinceName");
		areaId = intent.getStringExtra("areaId");
		areaName = intent.getStringExtra("areaName");
	}

	/**
	 * Requires the ten core values; sub-branch, region and business-licence values stay optional.
	 */
	private boolean isUploadDataComplete() {
		return !(TextUtils.isEmpty(userName) ||
				TextUtils.isEmpty(certNo) ||
				TextUtils.isEmpty(shopName) ||
				TextUtils.isEmpty(cardNum) ||
				TextUtils.isEmpty(bankName) ||
				TextUtils.isEmpty(bankCode) ||
				TextUtils.isEmpty(frontPicPath) ||
				TextUtils.isEmpty(backPicPath) ||
				TextUtils.isEmpty(inHandPicPath) ||
				TextUtils.isEmpty(shopPicPath));
	}

	private void showUserInfo() {
		((TextView) findViewById(ViewIds.tb_user_name)).setText(userName);
		((TextView) findViewById(ViewIds.tb_certno)).setText(certNo);
		((TextView) findViewById(ViewIds.tb_shop_name)).setText(shopName);
		((TextView) findViewById(ViewIds.tb_card_no)).setText(cardNum);
		((TextView) findViewById(ViewIds.tb_main_bank_name)).setText(bankName);
	}

	/**
	 * cancelUpload runs first, so only one task is held at a time; a new ImageUploadTask is
	 * created and executed only when ensureNetwork(this) returns false.
	 */
	final void startUpload() {
		HpLogger.logInfo("time", "doUpload:" + SystemClock.elapsedRealtime());

		cancelUpload();
		if (!ensureNetwork(this)) {
			uploadTask = new ImageUploadTask(this);
			uploadTask.execute();
		}
	}
}
