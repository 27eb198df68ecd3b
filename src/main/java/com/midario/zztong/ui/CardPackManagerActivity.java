/*
 * Queries and deletes the cards stored in the card pack through a small state machine kept in
 * status, serviceInfo, cardIndex and macParams. queryCard or deleteCard moves from IDLE to QUERY
 * or DELETE and asks the device to encrypt. onSwipeResult with the device output builds a
 * CupMobile request and posts it. handleResponse parses the reply and doMacCheck sends its MAC
 * source back to the device. The second onSwipeResult compares the device MAC with the reply's,
 * and processCupResponse then refreshes or removes a list entry before resetState returns to IDLE.
 * Only one operation runs at a time.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.midario.framework.ApiClient;
import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.async.HexCodec;
import com.midario.framework.cupmobile.CupMobileRequestBuilder;
import com.midario.framework.cupmobile.CupMobileS2Codec;
import com.midario.zztong.hp.adapter.CardDeleteListener;
import com.midario.zztong.hp.adapter.CardPackageAdapter;
import com.midario.zztong.hp.config.ServiceUrls;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * 卡包管理操作
 * 
 */
public class CardPackManagerActivity extends ZZTong implements View.OnClickListener {

	private ListView cardListView;
	TextView explainView;
	CardPackageAdapter cardAdapter;

	private final int STATUS_IDLE = -1;
	private final int STATUS_QUERY = 0;
	private final int STATUS_DELETE = 1;
	private final int STATUS_MAC_CHECK = 2;

	/**
	 * Service string of the current request; after status becomes MAC_CHECK its prefix is the only
	 * record of whether a query or a delete is running.
	 */
	private String serviceInfo;
	int cardIndex;
	byte status = STATUS_IDLE;
	/**
	 * Parsed server reply, held while the device computes the MAC that must match its
	 * cupMobile.mac value.
	 */
	private Hashtable<String, String> macParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout comes first: the base class looks for its title bar and tabs.
		setContentView(LayoutIds.cardpack);
		super.onCreate(savedInstanceState);
		cardListView = (ListView) findViewById(ViewIds.lvAccount);
		cardAdapter = new CardPackageAdapter(this, LayoutIds.delete_layout);
		cardAdapter.setCardDeleteListener(cardListener);
		explainView = (TextView) findViewById(ViewIds.siExplain);

		findViewById(ViewIds.goBackButton).setOnClickListener(this);
		findViewById(ViewIds.btnRightFunc).setOnClickListener(this);
		findViewById(ViewIds.btnTips).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts a fresh query on every start; the result arrives later through runOnUiThread, so
		// attaching the adapter after this call is fine.
		queryCard();
		cardListView.setAdapter(cardAdapter);
	}

	/* 删除卡包操作 */
	void deleteCard(int cardIndex) {
		// A query or delete still pending makes this a no-op, so repeated taps cannot start
		// overlapping device operations.
		if (STATUS_IDLE != status) {
			HpLogger.logInfo("CardPackManagerActivity",
					"cancel deleteCard. status error!");
			return;
		}
		if (!checkDevice(this, true)) {
			return;
		}

		showMessage(this, getResources().getString(StringResourceIds.pleasewait));

		status = STATUS_DELETE;
		
		// The card value is padded with spaces and then cut to exactly 20 characters, e.g. "6222"
		// becomes "6222" plus 16 spaces and a 25-character value keeps its first 20.
		String pccd = cardAdapter.getCardInfo(cardIndex);
		// 用空格补足20位
		pccd += "                    ";
		pccd = pccd.substring(0, 20);
		this.serviceInfo = ServiceUrls.DELETE_CARD_SERVICE_INFO + pccd;
		this.cardIndex = cardIndex;

		requestDeviceEncrypt();
	}

	/* 执行mac验证操作 */
	private void doMacCheck(String macSource, Hashtable<String, String> params) {
		// Reached only from handleResponse while a query or delete is in flight.
		if (STATUS_DELETE != status && STATUS_QUERY != status) {
			HpLogger.logInfo("CardPackManagerActivity",
					"cancel doMacCheck. status error!");
			return;
		}

		showMessage(this, getResources().getString(StringResourceIds.pleasewait));

		status = STATUS_MAC_CHECK;
		macParams = params;

		sendPinData(macSource);
	}

	/* 处理响应 */
	private void processCupResponse(Hashtable<String, String> params) {

		// A null params means the flow failed earlier (bad parse, MAC mismatch or device error).
		if (null != params) {
			String code = getResponseValue("cupMobile.transaction.responseCode", params);
			// "00" is success: a delete removes the entry at cardIndex, a query splits the
			// returned service info into the list shown.
			if ("00".equals(code)) {
				if (STATUS_DELETE == status) {
					int index = cardIndex;
					runOnUiThread(new CardPackDeleteRunnable(this, index));
				} else {
					// 解析数据类容并刷新卡包试图
					String content = getResponseValue(
							"cupMobile.transaction.serviceInfo", params);
					List<String> list = HexCodec.splitServiceInfo(content);

					runOnUiThread(new CardPackRefreshRunnable(this, list));
				}
			} else { // 银联返回错误
				HpLogger.logError("CardPackManagerActivity", "UP Response error!");
				if (STATUS_DELETE == status) {
					// "XU" gets its own overrun toast on delete; any other failure code shows the
					// generic delete error, and a failed query closes the screen.
					if ("XU"
							.equals(getResponseValue(
									"cupMobile.transaction.responseCode", params))) {
						AppSettings.showToast(this, getResources().getString(StringResourceIds.notify_delete_card_overrun));
					} else {
						AppSettings.showToast(this, getResources().getString(StringResourceIds.notify_delete_card_error));
					}
				} else {
					AppSettings.showToast(this, getResources().getString(StringResourceIds.warning_ency_failed));
					finishActivity();
				}
			}
			
			// State is reset here only when a reply was present; on the null path the dialog is
			// shown and no reset happens in this method.
			resetState();
		} else { // 异常
			String strMsg;
			if (STATUS_DELETE == status) {
				strMsg = getString(StringResourceIds.notify_delete_card_exeception);
			} else {
				strMsg = getString(StringResourceIds.notify_exeception);
			}
			showDialogWithListener(this, getString(StringResourceIds.tip), strMsg,
					false, new CardPackCancelClickListener(this));
		}
	}

	/**
	 * Clears every per-operation field and returns to IDLE, which lets queryCard and deleteCard
	 * run again.
	 */
	final void resetState() {
		resetSwiper();
		
		macParams = null;
		serviceInfo = null;
		cardIndex = -1;
		status = STATUS_IDLE;
	}

	/* 获取结果参数 */
	private String getResponseValue(String key, Hashtable<String, String> params) {
		// Keys are lower-cased with Locale.US, e.g. "cupMobile.mac" is looked up as
		// "cupmobile.mac"; a fixed locale keeps the case mapping the same on every device.
		return params.get(key.toLowerCase(Locale.US));
	}

	/* 查询卡包 */
	private void queryCard() {
		if (STATUS_IDLE != status) {
			HpLogger.logInfo("CardPackManagerActivity",
					"cancel queryCard. status error!");
			return;
		}
		if (!checkDevice(this, true)) {
			return;
		}

		showMessage(this, getResources().getString(StringResourceIds.pleasewait));

		status = STATUS_QUERY;
		serviceInfo = ServiceUrls.QUERY_CARD_SERVICE_INFO;

		requestDeviceEncrypt();
	}

	/* 删除卡片回调 */
	private CardDeleteListener cardListener = new CardPackDeleteCallback(
			this);

	@Override
	public void onSwipeResult(int kind, int result, String name, String data,
			String ksn) {
		// Only callbacks of kind 5 drive this flow; all others go straight to the base class.
		if (5 == kind) {
			// doMacCheck overwrote status, so the original operation is recovered from the
			// serviceInfo prefix; if neither prefix matches, type stays IDLE.
			byte type = STATUS_IDLE;
			if (STATUS_MAC_CHECK == status) {
				if (!TextUtils.isEmpty(serviceInfo)
						&& serviceInfo.startsWith(ServiceUrls.QUERY_CARD_SERVICE_INFO)) {
					type = STATUS_QUERY;
				} else if (!TextUtils.isEmpty(serviceInfo)
						&& serviceInfo.startsWith(ServiceUrls.DELETE_CARD_SERVICE_INFO)) {
					type = STATUS_DELETE;
				} else {
					HpLogger.logError("CardPackManagerActivity", "mServiceInfo null? " + serviceInfo);
				}
			}

			// Success needs result 0 and non-empty data.
			if (0 == result && !TextUtils.isEmpty(data)) {
				if (STATUS_MAC_CHECK == status) {
					status = type;
					// The device MAC and the reply's MAC are compared ignoring case; a mismatch is
					// treated like a missing reply.
					if (data.equalsIgnoreCase(getResponseValue("cupMobile.mac", macParams))) {
						// MAC校验成功
						processCupResponse(macParams);
					} else {
						HpLogger.logInfo("CardPackManagerActivity",
								"Mac 校验失败");
						// MAC校验失败
						processCupResponse(null);
					}

					// 终止进度条显示
					dismissProgressDialog();

				} else if (STATUS_DELETE == status || STATUS_QUERY == status) {
					// In the encryption step, data is the device output; it is combined with the
					// device CSN, the swiper serial and serviceInfo into the request, and the
					// reply comes back to handleResponse.
					String sessionKey = getSwiperSerial();
					String sign = CupMobileRequestBuilder.build(getSwiperCsn(), sessionKey,
							serviceInfo, data);

					ApiClient.connectAsyncUrl(this, ServiceUrls.cupMobileUrl, sign, true);
				}
			} else {
				// A failed MAC step restores the operation type and reports failure; a failed
				// encryption step just returns to IDLE.
				if (STATUS_MAC_CHECK == status) {
					// MAC计算时出现错误
					status = type;
					processCupResponse(null);
				} else if (STATUS_DELETE == status || STATUS_QUERY == status) {
					status = STATUS_IDLE;
				}

				// 终止进度条显示
				dismissProgressDialog();
			}

		}

		// The base class receives every callback, after the handling above.
		super.onSwipeResult(kind, result, name, data, ksn);
	}

	@Override
	public boolean handleResponse(String url,
			Hashtable<String, Object> response, boolean isEncrypt) {
		// Only when the base call returns false is the reply parsed here; this method returns true
		// in every case.
		if(!super.handleResponseWithListener(url, response, true,
				new CardPackDialogClickListener(this))) {
			if (STATUS_QUERY == status || STATUS_DELETE == status) {
				// 解析响应数据
				boolean result = false;

				// Parsing the raw reply bytes yields params; a null result or an empty MAC source
				// counts as failure.
				byte[] out = (byte[]) response.get("respData");
				String macSource = null;
	
				CupMobileS2Codec cupMobileS2Codec = CupMobileS2Codec.getInstance();
	
				Hashtable<String, String> params = cupMobileS2Codec.parse(out);
	
				if (null != params) {
					macSource = cupMobileS2Codec.getMacSource(params);
					if (!TextUtils.isEmpty(macSource)) {
						result = true;
	
						// 处理Mac计算
						doMacCheck(macSource, params);
					}
				}
	
				// 流程出现错误
				if (!result) {
					processCupResponse(null);
				}
			} else {
				// A reply arriving in any other state is reported as a failure.
				processCupResponse(null);
				HpLogger.logError("CardPackManagerActivity",
						"current activity status invalid!");
			}
		}
		
		return true;
	}

	@Override
	public void finishActivity() {
		// The swiper is reset and disconnected before the activity finishes.
		resetSwiper();
		disconnectSwiper();
		super.finishActivity();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.goBackButton) {
			finishActivity();
		} else if (id == ViewIds.btnRightFunc) {
			// Toggles delete mode: while delete controls are shown the button shows "edit" and the
			// next tap hides them, otherwise it shows "done" and reveals them.
			boolean edit = cardAdapter.isDeleteShown();
			HpLogger.logInfo("CardPackManager", "current show? " + edit);
			Button right = (Button) (v);
			if (edit) {
				right.setBackgroundResource(DrawableResources.edit);
			} else {
				right.setBackgroundResource(DrawableResources.done);
			}
			cardAdapter.setDeleteShown(edit ? false : true);
		} else if (id == ViewIds.btnTips) {
			showCancelableDialog(this, getResources().getString(StringResourceIds.tip_title),
					String.format(
							getResources().getString(StringResourceIds.tips_card_manager), 10,
							5));
		}
	}
}
