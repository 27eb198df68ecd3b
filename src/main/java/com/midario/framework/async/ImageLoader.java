/*
 * Loads bitmaps from content URIs or URLs and downsamples each by a power-of-two factor toward
 * 1024x1024. Remote http and https images are first copied to a local file whose URI is remembered
 * in a static map, so later loads of the same address read the file. loadBitmap works
 * synchronously, and loadBitmapAsync hands cache misses to BitmapLoadTask. Both check the shared
 * BitmapCache under the image key first and load from the separate request URL. getInstance must
 * have run before any content-URI load, because that static loader reads the singleton's context.
 */
package com.midario.framework.async;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.midario.framework.HpLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader
{
	private static ImageLoader instance;
	private Context context;
	/**
	 * Maps a remote address to the file URI of its downloaded copy; loadBitmapFromUrl removes
	 * entries whose file has vanished.
	 */
	private static Map<String, String> localPathCache = new ConcurrentHashMap<String, String>();

	public static synchronized ImageLoader getInstance(Context context)
	{
		if (instance == null)
		{
			// Stores the application context, so the singleton holds no reference to the caller's
			// activity or other short-lived context.
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	private ImageLoader(Context context)
	{
		this.context = context;
	}

	/**
	 * Example: a 4000x3000 image with 1024x1024 requested. Both sides exceed, so the size becomes
	 * 2; 2000 and 1500 still exceed, so 4; 1000 does not, so it returns 4 and decodes about
	 * 1000x750. Because the loop needs both sides over the limit, a 2000x500 image returns 1, and
	 * unknown bounds of 0 also return 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int imageHeight = options.outHeight;
		final int imageWidth = options.outWidth;
		int inSampleSize = 1;

		if (imageHeight > reqHeight || imageWidth > reqWidth)
		{
			// Double the sample size while both scaled height and width still exceed the requested size.
			while ((imageHeight / inSampleSize) > reqHeight && (imageWidth / inSampleSize) > reqWidth)
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	static Bitmap loadBitmapFromContent(String uri)
	{
		Bitmap laoding = null;
		ContentResolver resolver = null;
		InputStream content = null;
		try
		{
			// Reads the singleton's context, so getInstance must have run first; otherwise this
			// throws NullPointerException, which the IOException handler here does not catch.
			resolver = instance.context.getContentResolver();
			content = resolver.openInputStream(Uri.parse(uri));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes only the bounds, filling outWidth and outHeight without
			// producing a bitmap.
			options.inJustDecodeBounds = true;
			Rect rect = new Rect();
			BitmapFactory.decodeStream(content, rect, options);
			options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
			options.inJustDecodeBounds = false;
			// The bounds pass consumed the stream, so it is closed and reopened for the real
			// decode.
			content.close();
			HpLogger.logObject("loadImageFromUri", options.inSampleSize);
			content = resolver.openInputStream(Uri.parse(uri));
			laoding = BitmapFactory.decodeStream(content, rect, options);
		}
		catch (IOException e)
		{
			// Any IOException, such as a URI that cannot be opened, leaves the result null.
			e.printStackTrace();
		}
		finally
		{
			if (content != null)
			{
				try
				{
					content.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return laoding;
	}

	/**
	 * Returns the cached local file URI for a remote address, or null when the address is empty or
	 * nothing is cached.
	 */
	private static String getLocalPath(String uri)
	{
		if (TextUtils.isEmpty(uri))
		{
			return null;
		}

		return localPathCache.get(uri);
	}

	/**
	 * Copies a remote resource into a new local file and returns that file's URI. Returns null if
	 * the address cannot be opened, and the original address if the file cannot be created or the
	 * copy fails.
	 */
	private static String downloadToLocal(String uri)
	{
		String result = uri;
		InputStream loadingStream = null;
		try
		{
			loadingStream = (InputStream) new URL(uri).getContent();
		}
		catch (MalformedURLException e)
		{
			HpLogger.logErrorThrowable("CommonUtils", "loadImageFromUrl", e);
			return null;
		}
		catch (IOException e)
		{
			HpLogger.logErrorThrowable("CommonUtils", "loadImageFromUrl", e);
			return null;
		}

		File tempFile = HexCodec.getFile(HexCodec.randomFileName());
		BufferedOutputStream outStream = null;

		try
		{
			// createNewFile returns false if the file already exists; the caller then decodes
			// straight from the original remote address.
			if (!tempFile.createNewFile())
			{
				// 创建文件失败，返回原地址
				return result;
			}
		}
		catch (IOException e)
		{
			HpLogger.logErrorThrowable("CommonUtils", "loadImageFromUrl", e);
			return result;
		}
		try
		{
			try
			{
				outStream = new BufferedOutputStream(new FileOutputStream(tempFile));
				byte[] bytes = new byte[1024];
				int l = 0;
				// read returns -1 at end of stream, which ends the loop; a read of 0 also ends it.
				while ((l = loadingStream.read(bytes, 0, 1024)) > 0)
				{
					outStream.write(bytes, 0, l);
					Arrays.fill(bytes, (byte) 0);
				}
				Uri fileURI = Uri.fromFile(tempFile);
				// Recorded only after the whole stream was read without an IOException.
				localPathCache.put(uri, fileURI.toString());
				result = fileURI.toString();
			}
			catch (IOException e)
			{
				HpLogger.logErrorThrowable("CommonUtils", "loadImageFromUrl", e);
				// 发生io异常，可能文件只写了一半，需要删除
				tempFile.delete();
			}
			finally
			{
				if (outStream != null)
				{
					// 先flush再关闭
					outStream.close();
				}
				if (loadingStream != null)
				{
					loadingStream.close();
				}
			}
		}
		catch (IOException e)
		{
			HpLogger.logErrorThrowable("CommonUtils", "loadImageFromUrl", e);
		}
		return result;
	}

	/**
	 * Uses a local copy when one is cached, downloads http and https addresses first, then decodes
	 * in two passes as loadBitmapFromContent does. Returns null when the download cannot open the
	 * address, the URL is malformed or decoding fails.
	 */
	static Bitmap loadBitmapFromUrl(String uri)
	{
		Bitmap laoding = null;
		InputStream loadingStream = null;

		HpLogger.logInfo("loadImageFromUrl", "pre uri:" + uri);
		String prev = getLocalPath(uri);
		String requestUri = "";
		HpLogger.logInfo("loadImageFromUrl", "pre1 uri:" + prev);
		// A cached path whose file was deleted is dropped, and the remote address is used again.
		if (!TextUtils.isEmpty(prev))
		{
			File file = new File(URI.create(prev));
			if (file.exists())
			{
				requestUri = prev;
			}
			else
			{
				localPathCache.remove(uri);
				requestUri = uri;
			}
		}
		else
		{
			requestUri = uri;
		}

		try
		{
			// The "http" prefix also matches https, while file URIs from the cache skip the
			// download; if the download returns the original address, decoding opens the remote
			// address twice.
			if (requestUri.startsWith("http"))
			{
				requestUri = downloadToLocal(requestUri);
				if (TextUtils.isEmpty(requestUri))
				{
					return laoding;
				}
			}
			HpLogger.logInfo("loadImageFromUrl", "pre2 uri:" + requestUri);
			URL url = new URL(requestUri);
			loadingStream = (InputStream) url.getContent();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Rect rect = new Rect();
			HpLogger.logInfo("time", "before get option:" + requestUri);
			BitmapFactory.decodeStream(loadingStream, rect, options);
			HpLogger.logInfo("time", "after get option:" + requestUri);
			options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
			options.inJustDecodeBounds = false;
			// The second getContent opens a fresh stream because the bounds pass consumed the
			// first.
			loadingStream.close();
			loadingStream = (InputStream) url.getContent();
			HpLogger.logObject("loadImageFromUri", options.inSampleSize);
			HpLogger.logInfo("time", "before decode" + requestUri);
			laoding = BitmapFactory.decodeStream(loadingStream, rect, options);
			HpLogger.logInfo("time", "after decode" + requestUri);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();

			return null;
		}
		catch (IOException e)
		{

			e.printStackTrace();
		}
		finally
		{
			if (loadingStream != null)
			{
				try
				{
					loadingStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return laoding;
	}

	/**
	 * Returns the cached bitmap for imageUrl while it is still held; otherwise loads requestUrl on
	 * the calling thread and caches a non-null result under imageUrl. When the cached bitmap was
	 * collected, get's sweep removes the entry, so the later put succeeds.
	 */
	public Bitmap loadBitmap(String imageUrl, String requestUrl)
	{
		Bitmap bitmap = null;
		BitmapCache cache = BitmapCache.getInstance();
		if (cache.contains(imageUrl))
		{
			bitmap = cache.get(imageUrl);
			if (bitmap != null)
			{
				return bitmap;
			}
		}

		// Content URIs go through the content resolver; anything else is treated as a URL.
		if (requestUrl.startsWith("content"))
		{
			bitmap = loadBitmapFromContent(requestUrl);
		}
		else
		{
			bitmap = loadBitmapFromUrl(requestUrl);
		}

		if (bitmap != null)
		{
			cache.put(imageUrl, bitmap);
		}
		return bitmap;
	}

	/**
	 * On a cache hit the listener runs at once on the calling thread; otherwise BitmapLoadTask
	 * calls it later. In both cases the listener receives requestUrl as its URI.
	 */
	public void loadBitmapAsync(String imageUrl, String requestUrl, ImageLoadListener imageLoadListener)
	{
		BitmapCache cache = BitmapCache.getInstance();
		if (cache.contains(imageUrl))
		{
			Bitmap bitmap = cache.get(imageUrl);
			if (bitmap != null)
			{
				imageLoadListener.imageLoaded(bitmap, requestUrl);
				return;
			}
		}
		// ImageTask returns imageUrl from getUrl and requestUrl from getKey, so the task loads
		// requestUrl and caches the result under imageUrl.
		ImageTask<Bitmap> task = new ImageTask<Bitmap>(imageUrl, requestUrl, imageLoadListener);

		new BitmapLoadTask(this, cache).execute(new ImageTask[] { task });
	}
}
