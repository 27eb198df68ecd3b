/*
 * Shows a loaded image on the transfer success screen, scaled to the display width, or switches to
 * the text details when loading produced no bitmap. The ImageView and the activity are both held
 * weakly, so a load that finishes after the screen is gone changes nothing.
 */
package com.midario.zztong.ui;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.midario.framework.async.HexCodec;
import com.midario.framework.async.ImageLoadListener;

import java.lang.ref.WeakReference;

class TransferSuccessedImageLoadListener implements ImageLoadListener {
    
    WeakReference<ImageView> imageRef;
    WeakReference<TransferSuccessed> activityRef;
    
    public TransferSuccessedImageLoadListener(ImageView imageView,
            TransferSuccessed transferSuccessed) {
        this.imageRef = new WeakReference<ImageView>(imageView);
        this.activityRef = new WeakReference<TransferSuccessed>(
                transferSuccessed);
    }
    
    @Override
    public void imageLoaded(Bitmap bitmap, String tag) {
        ImageView view = this.imageRef.get();
        TransferSuccessed transferSuccessed = this.activityRef.get();
        // If either reference has been cleared, nothing is touched, including the fallback views.
        if (view == null || transferSuccessed == null) {
            return;
        }
        DisplayMetrics dm = transferSuccessed.getResources()
                .getDisplayMetrics();
        this.activityRef.get().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // The bitmap is scaled to this width, for example 1080 on a display 1080 pixels wide, with
        // HexCodec.scaleToWidth doing the resizing.
        int fullWidth = dm.widthPixels;
        if (bitmap != null) {
            bitmap = HexCodec.scaleToWidth(bitmap, fullWidth);
        } else {
            transferSuccessed.findViewById(ViewIds.iv_detail).setVisibility(
                    View.GONE);
            transferSuccessed.findViewById(ViewIds.transactiondetails)
                    .setVisibility(View.VISIBLE);
            transferSuccessed.findViewById(ViewIds.success_stmap)
                    .setVisibility(View.VISIBLE);
        }
        
        // Reached in both branches; with a null bitmap this clears any image the view held.
        view.setImageBitmap(bitmap);
    }
    
}
