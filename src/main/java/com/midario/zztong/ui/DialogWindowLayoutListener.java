/*
 * Runs after the dialog content's layout pass to clear the background of every ancestor above the
 * content view and to stretch the dialog window to full width, wrapped in height and centred.
 * Because it unregisters itself at the end, it acts on the first layout pass only and leaves later
 * passes alone.
 */
package com.midario.zztong.ui;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;

class DialogWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final VPOS vpos;
	final View rootView;
	final AlertDialog dialog;

	DialogWindowLayoutListener(final VPOS act, final View content, final AlertDialog dialog) {
		this.vpos = act;
		this.rootView = content;
		this.dialog = dialog;
	}

	@Override
	public void onGlobalLayout() {
		ViewGroup parent = (ViewGroup) rootView;
		while (parent != null) {
			if (parent.getParent() instanceof ViewGroup) {
				// The content view keeps its own background, because each pass moves to the parent
				// before clearing it; the walk ends once a parent is not a ViewGroup.
				parent = (ViewGroup) parent.getParent();
			} else {
				break;
			}
			final ColorDrawable transparent1 = new ColorDrawable();
			transparent1.setAlpha(0);
			parent.setBackgroundDrawable(transparent1);
			parent.setBackgroundColor(0);
		}
		final LayoutParams params = new LayoutParams();
		params.copyFrom(this.dialog.getWindow().getAttributes());
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		this.dialog.getWindow().setAttributes(params);
		rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

}
