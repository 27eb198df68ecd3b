package com.midario.framework.cupmobile;

/**
 * Builds a request to the card service: the reader's id, the key the reply's MAC is to be made
 * with, the service asked for, and the data the reader encrypted for it.
 */
public class CupMobileRequestBuilder {

	public static String build(String deviceId, String sessionKey, String serviceInfo, String data) {
		return "<cupMobile><transaction type=\"cardService\"><deviceId>" + deviceId + "</deviceId><sessionKey>"
				+ sessionKey + "</sessionKey><serviceInfo>" + serviceInfo + "</serviceInfo><data>" + data
				+ "</data></transaction></cupMobile>";
	}
}
