package com.midario.zztong.hp.config;

/**
 * The app's switches and fixed addresses.
 */
public class ZZTConfig {

	public static class Env {
		/** Preference key under which the server address is saved. */
		public final String serverUrlKey;
		public final boolean isDebug;

		Env(String serverUrlKey, boolean isDebug) {
			this.serverUrlKey = serverUrlKey;
			this.isDebug = isDebug;
		}
	}

	public static class Settings {
		/** Whether HpLogger writes to the log. */
		public static boolean debug = true;
		/** Balance enquiries go to the bank's CUP service (ServiceUrls.balance_inquiry20). */
		public static boolean cupMode = false;
	}

	public static class DeviceConfig {
		public boolean enableNetworkMonitor = false;
		/** false: the reader's own id is replaced by defaultCsn. */
		public boolean useRealCsn = true;
	}

	public static class TransConfig {
		/** Whether the balance enquiry runs in the super-transfer mode. */
		public boolean superTrans = false;
	}

	public static final Env env = new Env("serverUrl", false);
	public static final DeviceConfig deviceConfig = new DeviceConfig();
	public static final TransConfig transConfig = new TransConfig();

	/** The key entered in the server-settings dialog. */
	public static String configKey;
	public static String defaultCsn = "";
	/** Set from zztVerifyVersion's dgTrade. */
	public static boolean dgTrade = false;
	/** Replace zztBankAreaList replies by a fixed list. */
	public static boolean useMockBankAreas = false;
	/** Whether the account screen offers the reader choice. */
	public static boolean connectDeviceEnabled = true;
	public static boolean isKlfDevice = false;
	/** Appended to the reader-detection log. */
	public static String debugInfo = "";

	public static String htmlPath = "file:///android_asset/register_agreement.html";
	public static String accountManageHtmlUrl = "file:///android_asset/help.html";
	public static String agreementUrl = "file:///android_asset/transfer_agreement.html";
}
