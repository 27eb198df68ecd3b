/*
 * Loads one image off the main thread for ImageLoader.loadBitmapAsync. doInBackground decodes from
 * the task's key, using content-resolver loading or URL loading. onPostExecute caches a non-null
 * result under the task's URL, notifies the listener, and then passes the task to AsyncJob's
 * onPostExecute.
 */
package com.midario.framework.async;

import android.graphics.Bitmap;

class BitmapLoadTask extends AsyncJob {
	final ImageLoader imageLoader;
	final BitmapCache bitmapCache;

	BitmapLoadTask(ImageLoader imageLoader, BitmapCache bitmapCache) {
		this.imageLoader = imageLoader;
		this.bitmapCache = bitmapCache;
	}

	/**
	 * Only the first task in the array is read.
	 */
	protected ImageTask<Bitmap> loadBitmapInBackground(ImageTask<Bitmap>... task) {
		String url = task[0].getKey();
		Bitmap bitmap = null;
		if (url.startsWith("content")) {
			bitmap = ImageLoader.loadBitmapFromContent(url);
		}
		else
			bitmap = ImageLoader.loadBitmapFromUrl(url);
		task[0].setResult(bitmap);
		return task[0];
	}

	/*
	 * doInBackground -> onPostExecute
	 */
	protected void deliverResult(ImageTask<Bitmap> task) {
		// A null result skips the cache but is still passed to the listener.
		if (task.getResult() != null) {
			bitmapCache.put(task.getUrl(), task.getResult());
		}
		task.getListener().imageLoaded(task.getResult(), task.getKey());
		super.onPostExecute(task);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadBitmapInBackground((ImageTask[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ImageTask) result);
	}

}
