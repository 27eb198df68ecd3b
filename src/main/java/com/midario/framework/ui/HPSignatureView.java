/*
 * Records finger strokes into one Path and redraws it with a stroked, round-capped paint. The
 * empty flag turns false on the first move and true on clearText. The listener hears only real
 * changes of that flag.
 */
package com.midario.framework.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to sign on with a finger. It tells its listener whenever it becomes empty or not.
 */
public class HPSignatureView extends View {

	public interface OnEmptyListener {
		void onEmpty(boolean empty);
	}

	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean empty = true;
	private OnEmptyListener emptyListener;

	public HPSignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.BLACK);
		setDrawingCacheEnabled(true);
	}

	/** The ink's colour. */
	public void setTextColor(int color) {
		paint.setColor(color);
	}

	/** The width of the strokes, in pixels. */
	public void setTextSize(float width) {
		paint.setStrokeWidth(width);
	}

	public void setOnEmptyListener(OnEmptyListener listener) {
		emptyListener = listener;
	}

	public boolean isEmpty() {
		return empty;
	}

	/** Wipes the signature. */
	public void clearText() {
		path.reset();
		setEmpty(true);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press only moves the pen, so a tap without movement leaves the pad empty.
			path.moveTo(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			path.lineTo(event.getX(), event.getY());
			setEmpty(false);
		} else {
			// Up, cancel and other actions go to View's own handling and trigger no redraw.
			return super.onTouchEvent(event);
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	private void setEmpty(boolean nowEmpty) {
		// Only a change is reported: a long stroke notifies once, and clearing an empty pad
		// notifies nothing.
		if (nowEmpty != empty) {
			empty = nowEmpty;
			if (emptyListener != null) {
				emptyListener.onEmpty(empty);
			}
		}
	}
}
