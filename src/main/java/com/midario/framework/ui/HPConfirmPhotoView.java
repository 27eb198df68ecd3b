package com.midario.framework.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.framework.HpLogger;
import com.midario.zztong.ui.ShowFullScreenImage;

import java.io.InputStream;

/**
 * One photo the merchant must provide: its title, a thumbnail (the sample picture until a photo is
 * taken), and a link that shows a large sample. Tapping the thumbnail asks for a photo, unless an
 * earlier audit already accepted this one.
 */
public class HPConfirmPhotoView extends LinearLayout implements View.OnClickListener {

	public interface UploadClickListener {
		void onUploadClickListener(HPConfirmPhotoView view);
	}

	private final ImageView thumbnail;
	private final TextView titleView;
	private final TextView sampleView;
	private String title;
	private int largeRes;
	private boolean passed;
	private boolean optional;
	private String picUri;
	private UploadClickListener listener;

	public HPConfirmPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		thumbnail = new ImageView(context);
		thumbnail.setOnClickListener(this);
		addView(thumbnail, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		titleView = new TextView(context);
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
		sampleView = new TextView(context);
		sampleView.setText("示例");
		sampleView.setOnClickListener(this);
		addView(sampleView);
	}

	/** Sets the slot up; pic is a photo taken before (or null), passed whether the audit accepted it. */
	public void init(String title, int smallRes, int largeRes, String pic, boolean passed, UploadClickListener listener) {
		this.title = title;
		this.largeRes = largeRes;
		this.passed = passed;
		this.listener = listener;
		thumbnail.setImageResource(smallRes);
		showTitle();
		if (!TextUtils.isEmpty(pic)) {
			setPic(pic);
		}
	}

	/** An optional photo may be left out. */
	public void setOptional(boolean optional) {
		this.optional = optional;
		showTitle();
	}

	/** The photo now in this slot. */
	public void setPic(String uri) {
		picUri = uri;
		try {
			InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(uri));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap != null) {
				thumbnail.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			HpLogger.logErrorThrowable("HPConfirmPhotoView", uri, e);
		}
	}

	public String getPicUri() {
		return picUri;
	}

	@Override
	public void onClick(View v) {
		if (v == sampleView) {
			Intent intent = new Intent(getContext(), ShowFullScreenImage.class);
			intent.putExtra(ShowFullScreenImage.EXTRA_RES_ID, largeRes);
			getContext().startActivity(intent);
		} else if (!passed && listener != null) {
			listener.onUploadClickListener(this);
		}
	}

	private void showTitle() {
		titleView.setText(title + (optional ? "（选填）" : "") + (passed ? "（已通过）" : ""));
	}
}
