package com.midario.zztong.hp.config;

/**
 * The server's gateway for raw-body requests (the card service, SmartPOS packets and the CUP
 * balance enquiry all go there; its replies are not Lua), and the service names sent through it.
 */
public class ServiceUrls {
	/** The request whose reply BaseActivity hands on without parsing it as Lua. */
	public static String requestUrl;
	public static String cupMobileUrl;
	public static String balance_inquiry20;
	public static String SMART_POS_URL;

	/** Service information of a card package query, and the start of a delete (the card follows). */
	public static final String QUERY_CARD_SERVICE_INFO = "queryCard";
	public static final String DELETE_CARD_SERVICE_INFO = "deleteCard|";

	/** Points the gateway at the server whose base address is serverUrl. */
	public static void setServer(String serverUrl) {
		requestUrl = serverUrl + "cupMobile.do";
		cupMobileUrl = requestUrl;
		balance_inquiry20 = requestUrl;
		SMART_POS_URL = requestUrl;
	}
}
