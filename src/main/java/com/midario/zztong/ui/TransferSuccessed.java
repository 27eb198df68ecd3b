/*
 * Shows the receipt of a successful transfer from the "bill" extra and, in action 8, collects a
 * signature and uploads it. onCreate fills the receipt fields. Tapping the signature area or the
 * resign button starts SignatureActivity, and onActivityResult decodes the returned bitmap into
 * signatureView and keeps the phone number. uploadSignature sends the signature and receipt images
 * as hex with CRC32 checks to "uploadSign.do". handleResponseWithListener shows the next button
 * when the response code is 0, and otherwise re-enables the signature area. The back key is
 * swallowed in action 8.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.DateFormatter;
import com.midario.framework.async.HexCodec;
import com.midario.framework.async.ImageLoader;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.model.BillEntry;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.zip.CRC32;

/**
 * 交易成功凭条展示
 * 
 *
 */
public class TransferSuccessed extends ZZTong {
	private static final String TAG = TransferSuccessed.class.getSimpleName();
	/**
	 * Read from the Intent in onCreate and used later by openSignature and uploadSignature.
	 */
	private BillEntry bill; //账单
	/**
	 * Created in onCreate and reused for both the signature and receipt checksums, so
	 * uploadSignature must not run before onCreate.
	 */
	private CRC32 crc;	//32位循环冗余校验
	ScrollView scrollView;
	/**
	 * Phone number returned by SignatureActivity. It is set to "" when the result carried no data.
	 */
	String phone;
	
	private ImageView signatureView;
	/**
	 * The last decoded signature. It is recycled before a new signature result replaces it.
	 */
	Bitmap signatureBitmap;
	private View billView;	//凭条

	void uploadSignature(Bitmap imageSign, String phone) {
		// The signature area and resign button stay locked while the upload is pending. The area
		// is unlocked again if sending fails or the server rejects the upload.
		findViewById(ViewIds.signature_container).setClickable(false);
		findViewById(ViewIds.resignButton).setVisibility(View.GONE);
		showMessage(this, getResources().getString(StringResourceIds.pleasewait));

		Hashtable<String, String> args = new Hashtable<String, String>();
		args.put("channel", AppSettings.channel);

		//签名图片转字节，无签名时使用白色空白图
		byte[] bytesSign = null;
		// With no signature, a white RGB_565 bitmap the size of signatureView is encoded, so the
		// request still carries a sign image.
		if (null == imageSign) {
			Bitmap signatureBitmapTemp = Bitmap.createBitmap(signatureView.getWidth(),
					signatureView.getHeight(), Config.RGB_565);
			Canvas canvas = new Canvas(signatureBitmapTemp);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.drawColor(Color.WHITE);
			canvas.restore();
			bytesSign = HexCodec.bitmapToBytes(signatureBitmapTemp);
			signatureBitmapTemp.recycle();
		} else {
			bytesSign = HexCodec.bitmapToBytes(imageSign);
		}

		// An empty encoding ends the upload here, before any request is built.
		if (null == bytesSign || bytesSign.length == 0) {
			HpLogger.logError(TAG, "Cannot get signature bitmap!");
			return;
		}

		//加密手机号
		if (!TextUtils.isEmpty(phone)) {
			String encryptedPhone = KeyExchanger.getInstance().encrypt(phone, 1,
					null);
			args.put("phone", encryptedPhone);
		}

		
		//签名
		String hexSign = HexCodec.toHex(bytesSign);
		//签名CRC
		String hexSignCheck = HexCodec.crcToHex(crc, bytesSign);
		//账户
		String encryptedAccount = KeyExchanger.getInstance().encrypt(AccountStore.getAccount(),
				1, null);

		// Each image goes to the server as hex text, paired with a hex CRC32 computed over its raw
		// bytes.
		args.put("account", encryptedAccount);
		args.put("sign", hexSign);
		args.put("signCheck", hexSignCheck);

		//凭条图片
		byte[] bytesBill;
		// getDrawingCache returns null when the cache is not enabled or cannot be built. In that
		// case the receipt view is drawn into a new ARGB_8888 bitmap of its current size.
		Bitmap billCache = billView.getDrawingCache();
		if (null == billCache) {
			HpLogger.logInfo(TAG, "getDrawingCache not work!");

			Bitmap billBitmap = Bitmap.createBitmap(billView.getWidth(),
					billView.getHeight(), Config.ARGB_8888);
			Canvas billCanvas = new Canvas(billBitmap);

			billView.draw(billCanvas);
			bytesBill = HexCodec.compressBitmap(billBitmap, 100);
			billBitmap.recycle();
		} else {
			bytesBill = HexCodec.compressBitmap(billCache, 100);
		}

		if (null == bytesBill || bytesBill.length == 0) {
			HpLogger.logError(TAG, "Cannot get bill bitmap!");
			return;
		}

		String hexBill = HexCodec.toHex(bytesBill);
		String hexBillCheck = HexCodec.crcToHex(crc, bytesBill);
		args.put("bill", hexBill);
		args.put("billCheck", hexBillCheck);
		// transTime and transSN tie the uploaded images to this bill.
		args.put("transTime", bill.getTransTime());
		args.put("transSN", bill.getTransSn());

		//向服务器发送请求
		if (!sendRequest(this, "uploadSign.do", args)) {
			dismissProgressDialog();
			findViewById(ViewIds.signature_container).setClickable(true);
		}
	}

	private void openSignature() {
		Intent intent = new Intent(this, SignatureActivity.class);
		// The amount is passed on in cents, as a double.
		double amount = bill.getAmount();
		intent.putExtra("amount", amount);

		// Request code 1 matches the only case handled in onActivityResult.
		startActivityForResult(intent, 1);
	}

	

	
	@Override
	public boolean handleResponseWithListener(String action,
			Hashtable<String, Object> response, boolean succeeded,
			DialogInterface.OnClickListener reloadPositiveClickListener) {
		boolean result = true;
		// The progress dialog is closed before any outcome is examined.
		dismissProgressDialog();

		// The superclass gets a signature-dialog listener in place of the reload listener passed
		// in. A true result is treated as a network failure and only unlocks the signature area.
		boolean networkFailed = super.handleResponseWithListener(action, response, succeeded,
				new TransferSuccessedSignatureDialogListener(this, response));
		if (networkFailed) {
			findViewById(ViewIds.signature_container).setClickable(true);
		} else {
			byte[] rspData = (byte[]) response.get("respData");
			DataTable rspDataTable = LuaTableUtil.parseLuaTableFormat(rspData, isProcessing);
			Object resourceIdHolder = rspDataTable.get("responseCode");
			
			// Success requires the code to be a Double equal to 0. A String "0" or a missing code
			// falls to the save-failed dialog.
			if (resourceIdHolder instanceof Double
					&& Double.compare(((Double) resourceIdHolder).doubleValue(), 0.0D) == 0) {
				findViewById(ViewIds.signature_container).setClickable(false);
				findViewById(ViewIds.nextButton).setVisibility(View.VISIBLE);
			} else {
				findViewById(ViewIds.signature_container).setClickable(true);

				showDialogWithTwoListeners(this, getString(StringResourceIds.tip),
						getString(StringResourceIds.save_fail), true, new TransferSuccessedRefreshDialogListener(this), null);
			}
		}

		// Always returns true.
		return result;
	}

	@Override
	protected boolean usesTitleBar() {
		// The title bar is used only for action 7, which is also the default when the "action"
		// extra is absent.
		return transactionType == 7; 
	}
	
	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (Activity.RESULT_OK == resultCode) {
				if (null != signatureBitmap) {
					signatureBitmap.recycle();
					signatureBitmap = null;
				}

				// On RESULT_OK the data Intent is expected to carry the signature bytes under
				// "signature".
				byte[] signatureBytes = data.getByteArrayExtra("signature");
				signatureBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
						signatureBytes));
				if (null != signatureBitmap){
					int width = signatureView.getWidth();
					int height = signatureView.getHeight();
					// A scaled copy sized to signatureView is displayed, while the full decode
					// stays in signatureBitmap.
					Bitmap temp = Bitmap.createScaledBitmap(signatureBitmap, width, height,
							false);
					signatureView.setImageBitmap(temp);
				} else {
					HpLogger.logError(TAG, "signatureBitmap null");
				}

				findViewById(ViewIds.tv_signature_hints).setVisibility(View.GONE);
			} else {
				// A cancel keeps any earlier signature, and the hint reappears only when there is
				// none.
				if (null == signatureBitmap) {
					findViewById(ViewIds.tv_signature_hints).setVisibility(View.VISIBLE);
				}
			}

			// The stamp becomes visible after any signature result, including a cancel.
			findViewById(ViewIds.resignButton).setVisibility(View.GONE);
			findViewById(ViewIds.success_stmap).setVisibility(View.VISIBLE);

			// phone is reset on every result, so a cancel without data clears it to "".
			if (null != data) {
				phone = data.getStringExtra("phone");
			} else {
				phone = "";
			}

			scrollView.postDelayed(new TransferSuccessedFullScrollRunnable(this), 200L);
			break;
		}

		// The superclass also receives every result, including request code 1.
		super.onActivityResult(requestCode, resultCode, data); 
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		if ((id == ViewIds.signature_container)
				|| (id == ViewIds.resignButton)) {
			openSignature();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.trans_successed_bill_up);
		scrollView = (ScrollView) findViewById(ViewIds.transferScrollView);
		// Action 8 enables the signing flow; when the extra is missing the value defaults to 7.
		transactionType = getIntent().getByteExtra("action", (byte) 7);
		super.onCreate(savedInstanceState);
		
		((TextView) findViewById(ViewIds.title)).setText(StringResourceIds.trans_details);
		bill = (BillEntry) getIntent().getSerializableExtra("bill");
		((TextView) findViewById(ViewIds.businessInformation))
				.setText(bill.getBusinessInfo());
		((TextView) findViewById(ViewIds.business_no)).setText(bill.getBusinessNo());
		((TextView) findViewById(ViewIds.terminal_no)).setText(bill.getTerminalNo());
		// Same card line format as TransferFailure: the out card, followed by " /" and the credit
		// card number when one exists.
		String cardnoOut = "";
			if (TextUtils.isEmpty(bill.getCreditCardNo())) {
				cardnoOut = bill.getCardNoOut();
			} else {
				cardnoOut = bill.getCardNoOut() + " /" + bill.getCreditCardNo();
			}
		((TextView) findViewById(ViewIds.transfer_card_no)).setText(cardnoOut);
		((TextView) findViewById(ViewIds.iss_no)).setText(bill.getIssuerNo());
		((TextView) findViewById(ViewIds.acq_no)).setText(bill.getAcquirerNo());
		((TextView) findViewById(ViewIds.txn_type)).setText(StringResourceIds.account_transfer);
		((TextView) findViewById(ViewIds.batch_no)).setText(bill.getTransSn());
		((TextView) findViewById(ViewIds.date_time)).setText(
				DateFormatter.format(DateFormatter.parse(bill.getTransTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss"));
		((TextView) findViewById(ViewIds.card_org)).setText(bill.getCardOrg());
		((TextView) findViewById(ViewIds.amount_no)).setText(HexCodec.formatAmount(bill.getAmount() / 100.0D));
		((TextView) findViewById(ViewIds.transfer_tip)).setText("¥ " + HexCodec.formatAmount(0D));

		signatureView = (ImageView) findViewById(ViewIds.iv_signature);

		View nextButton = findViewById(ViewIds.nextButton);
		nextButton.setOnClickListener(HexCodec.throttleClick(1000, new TransferSuccessedNextClickListener(this)));
		// The next button stays hidden until the server accepts an upload.
		nextButton.setVisibility(View.GONE);
		billView = findViewById(ViewIds.transactiondetails);

		findViewById(ViewIds.resignButton).setVisibility(View.GONE);
		// crc must exist before any upload can run.
		crc = new CRC32();

		// In action 8, tapping the signature area opens signing, and the stamp stays invisible
		// until a signature result arrives.
		if (8 == transactionType) {
			findViewById(ViewIds.signature_container).setOnClickListener(this);
			findViewById(ViewIds.success_stmap).setVisibility(View.INVISIBLE);
		} else {//显示详细账单
			String detailUri = bill.getDetailUri();
			HpLogger.logError("detailUri", "detailUri：" + detailUri);
			// Without a detail URI the resign button is the only way into signing. With one, the
			// detail image loads asynchronously and the receipt view and stamp are hidden.
			if (TextUtils.isEmpty(detailUri)) {
				findViewById(ViewIds.resignButton).setVisibility(View.VISIBLE);
				findViewById(ViewIds.resignButton).setOnClickListener(this);
			} else {
				ImageView detailView = (ImageView) findViewById(ViewIds.iv_detail);
				detailView.setVisibility(View.VISIBLE);

				ImageLoader.getInstance(this).loadBitmapAsync(detailUri,detailUri, new TransferSuccessedImageLoadListener(detailView, this));
				findViewById(ViewIds.transactiondetails).setVisibility(View.GONE);
				findViewById(ViewIds.success_stmap).setVisibility(View.INVISIBLE);
			}
			findViewById(ViewIds.tv_signature_hints).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back is consumed in action 8, so the back key cannot leave the signing screen.
		if (KeyEvent.KEYCODE_BACK == keyCode && 8 == transactionType) {
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queues the scroll runnable 200 ms after every resume, not only the first.
		scrollView.postDelayed(new TransferSuccessedScrollRunnable(this), 200L);
	}


}
