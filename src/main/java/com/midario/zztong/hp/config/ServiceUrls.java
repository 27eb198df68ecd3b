package com.midario.zztong.hp.config;

/**
 * Addresses the app posts raw bodies to, outside the form requests to AppSettings.serverUrl.
 */
public class ServiceUrls {
	/** The request whose reply BaseActivity hands on without parsing it as Lua. */
	public static String requestUrl = "";
}
