/*
 * Collects a handwritten signature on an HPSignatureView, below the shop name and formatted
 * amount, and returns it to the caller as compressed bytes. Saving an empty pad shows a dialog
 * instead. If the phone checkbox is ticked, SignaturePhone is started with request code 1 and the
 * signature is attached to its returned intent in onActivityResult; otherwise it is attached to a
 * fresh intent and returned at once. The back key is swallowed.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midario.framework.HpLogger;
import com.midario.framework.async.HexCodec;
import com.midario.framework.ui.HPSignatureView;
import com.midario.zztong.hp.account.AccountStore;

public class SignatureActivity extends ZZTong implements View.OnClickListener {
	private HPSignatureView signatureView = null;

	View signatureLayout = null;
	View saveButton = null;
	TextView hintsView = null;
	private TextView nameView = null, moneyView = null;
	private CheckBox phoneCheckBox = null;

	/**
	 * Gives RESULT_OK only for a non-null intent, a non-empty pad and non-empty compressed bytes.
	 * Any non-null intent always gets the "empty" flag, but "signature" only on success; a null
	 * intent gives RESULT_CANCELED with nothing added.
	 */
	private int putSignatureResult(Intent intent) {
		int result = Activity.RESULT_CANCELED;
		if (intent != null) {
			byte[] b = null;
			// getDrawingCache returns null while the view's drawing cache is off. In that case the
			// view is drawn into a new ARGB_8888 bitmap of its own size, and that bitmap is
			// recycled after compressing because this method created it. A cache bitmap belongs to
			// the view and is left alone.
			Bitmap bmp = signatureView.getDrawingCache();
			if (bmp == null) {
				bmp = Bitmap.createBitmap(signatureView.getWidth(),
						signatureView.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				signatureView.draw(canvas);
				b = HexCodec.compressBitmap(bmp, 100);
				bmp.recycle();
			} else {
				b = HexCodec.compressBitmap(bmp, 100);
			}
			boolean empty = signatureView.isEmpty();
			intent.putExtra("empty", empty);
			if (b == null || b.length == 0 || empty) {
				HpLogger.logError("Sign", "getSignature failed! contentEmpty? "
						+ empty);
			} else {
				HpLogger.logInfo("Sign", "b.size:" + b.length);
				intent.putExtra("signature", b);
				result = Activity.RESULT_OK;
			}
		}
		return result;
	}

	final void submitSignature() {
		Intent intent = new Intent();
		if (phoneCheckBox.isChecked()) {
			intent.setClass(this, SignaturePhone.class);
			startActivityForResult(intent, 1);
		} else {
			setResult(putSignatureResult(intent), intent);
			finish();
		}
	}

	@Override
	protected boolean usesTitleBar() {
		return false;
	}

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not consulted: even a cancel from SignaturePhone yields OK when the pad
		// holds a signature, and the data intent carries "phone" only when that screen sent it.
		setResult(putSignatureResult(data), data);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == ViewIds.btn_clear) {
			signatureView.clearText();
		} else if (id == ViewIds.btn_save) {
			if (signatureView.isEmpty()) {
				showDialogWithTwoListeners(this, null, getString(StringResourceIds.no_signature_tips), true,
						new SignatureResetDialogListener(this), new DialogDismissListener(this));
			} else {
				submitSignature();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.signature_activity);

		signatureLayout = findViewById(ViewIds.sig_all);
		saveButton = findViewById(ViewIds.btn_save);

		findViewById(ViewIds.btn_save).setOnClickListener(this);
		findViewById(ViewIds.btn_clear).setOnClickListener(this);

		phoneCheckBox = (CheckBox) findViewById(ViewIds.cbPhone);

		hintsView = (TextView) findViewById(ViewIds.tv_hints);
		nameView = (TextView) findViewById(ViewIds.tfName);
		moneyView = (TextView) findViewById(ViewIds.tfMoney);
		nameView.setText(AccountStore.getShopName());

		// The amount extra is divided by 100 before formatting, so an extra of 1250.0 is shown as
		// formatAmount(12.5); a missing extra shows 0.0.
		double amount = getIntent().getDoubleExtra("amount", 0.0);
		moneyView.setText(HexCodec.formatAmount(amount / 100D));

		signatureView = (HPSignatureView) findViewById(ViewIds.hpSigView);
		// 0xFF000000 is opaque black in ARGB.
		signatureView.setTextColor(0xFF000000);
		signatureView.setTextSize(5.0F);
		signatureView
				.setOnEmptyListener(new SignatureEmptyListener(SignatureActivity.this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is answered with false and never reaches super.onKeyDown, so the screen can only
		// close through save.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
