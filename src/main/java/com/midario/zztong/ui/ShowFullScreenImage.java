/*
 * Shows one image full screen, taken from the launching intent in priority order: a drawable
 * resource id, then a URI loaded asynchronously through ImageLoader, then encoded image bytes
 * decoded here. Only the byte case keeps a Bitmap in the bitmap field. closeAndRecycle finishes
 * the screen and frees that bitmap. Both the close icon, through FullScreenImageClickListener, and
 * finishActivity lead to it.
 */
package com.midario.zztong.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.midario.framework.async.ImageLoader;

public class ShowFullScreenImage extends ZZTong {
	public static String EXTRA_RES_ID = "res_id", EXTRA_PIC_URI = "pic_uri",
			EXTRA_PIC = "pic", EXTRA_PIC_BITMAP = "picBitmap";

	/**
	 * Set only when the image came from EXTRA_PIC_BITMAP; null in the other cases, which tells
	 * closeAndRecycle there is nothing to free.
	 */
	private Bitmap bitmap;

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	protected boolean usesTitleBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.large_image);
		// -1 is the default when no resource id was passed, so the chain falls through to the URI
		// and then the byte case; if none is present the view stays empty.
		int resId = getIntent().getIntExtra(EXTRA_RES_ID, -1);
		String pictureUri = getIntent().getStringExtra(EXTRA_PIC_URI);
		byte[] pictureBitmap = getIntent().getByteArrayExtra(EXTRA_PIC_BITMAP);
		ImageView imageView = (ImageView) findViewById(ViewIds.iv_photo);

		if (-1 != resId) {
			imageView.setImageResource(resId);
		} else if (pictureUri != null) {
			// The URI string is passed as both the first and the second argument of
			// loadBitmapAsync.
			WeakImageLoadListener listener = new WeakImageLoadListener(imageView);
			ImageLoader.getInstance(getApplicationContext()).loadBitmapAsync(
					pictureUri, pictureUri, listener);
		}else if (pictureBitmap != null) {
			bitmap = BitmapFactory.decodeByteArray(pictureBitmap, 0,
					pictureBitmap.length);
			imageView.setImageBitmap(bitmap);
		}
		ImageView closeView = (ImageView) findViewById(ViewIds.iv_close);
		bindCloseButton(closeView);
	}

	private void bindCloseButton(View view) {
		View.OnClickListener listener = new FullScreenImageClickListener(this);
		view.setOnClickListener(listener);
	}

	/**
	 * The view's drawable is cleared before recycle so the view is not left holding a recycled
	 * bitmap; nulling the field makes a second call skip the block.
	 */
	final void closeAndRecycle() {
		finish();
		if (bitmap != null) {
			((ImageView) findViewById(ViewIds.iv_photo)).setImageDrawable(null);
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void finishActivity() {
		super.finishActivity();
		closeAndRecycle();
	}
}
