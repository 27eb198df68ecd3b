/*
 * Carries one image request and its result between threads. getUrl returns the constructor's first
 * argument and getKey its second, and setResult stores the value that delivery later reads back
 * with the listener.
 */
package com.midario.framework.async;

public class ImageTask<Result> {
	private String key;
	private String url;
	private Result result;
	private ImageLoadListener listener;

	public ImageTask(String key, String url, ImageLoadListener listener) {
		this.url = key;
		this.key = url;
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getKey() {
		return key;
	}

	public ImageLoadListener getListener() {
		return listener;
	}

	public Result getResult() {
		return result;
	}

}
