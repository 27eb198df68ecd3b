/*
 * Puts a loaded image into an ImageView that is held weakly, scaled to ZZTong.screenWidth; a null
 * bitmap clears the view, and nothing happens once the view has been collected.
 */
package com.midario.zztong.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.midario.framework.async.HexCodec;
import com.midario.framework.async.ImageLoadListener;

import java.lang.ref.WeakReference;

class WeakImageLoadListener implements ImageLoadListener {
    
    WeakReference<ImageView> imageRef;
    
    public WeakImageLoadListener(ImageView imageView) {
        this.imageRef = new WeakReference<ImageView>(imageView);
    }
    
    @Override
    public void imageLoaded(Bitmap bitmap, String tag) {
        ImageView view = this.imageRef.get();
        if (view != null) {
            if (bitmap != null) {
                // For example, a screenWidth of 720 asks scaleToWidth for a bitmap 720 pixels
                // wide.
                bitmap = HexCodec.scaleToWidth(bitmap, ZZTong.screenWidth);
                view.setImageBitmap(bitmap);
            } else {
                view.setImageBitmap(null);
            }
        }
    }
}
