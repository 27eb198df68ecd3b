/*
 * Callback given a loaded bitmap, possibly null, and its URI string.
 */
package com.midario.framework.async;

import android.graphics.Bitmap;

public interface ImageLoadListener {
	void imageLoaded(Bitmap data, String uri);
}
