package com.midario.framework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.midario.zztong.hp.config.ServiceUrls;
import com.midario.zztong.hp.config.ZZTConfig;

import java.util.Hashtable;

/**
 * The app's settings: the server address (kept in the preferences), values the app learns while it
 * runs (version check, terminal id, location), and the device's identifiers sent with each request.
 */
public class AppSettings {
	/** Base of every request, "http://ip:port/hpaySft/"; null until a server is set. */
	public static String serverUrl;
	/** The version sent to the server. */
	public static String version = "1.0";
	public static String versionName;
	public static String channel = "zzt";

	private static AppSettings instance;

	private Context context;
	private final Hashtable<String, Object> values = new Hashtable<String, Object>();

	public static synchronized AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	/** Keeps the application context and reads the saved server address and the version. */
	public void init(Context appContext) {
		context = appContext;
		serverUrl = getSharedPreferences().getString(ZZTConfig.env.serverUrlKey, null);
		ServiceUrls.setServer(serverUrl);
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			HpLogger.logErrorThrowable("AppSettings", "version", e);
		}
	}

	public SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** Saves the server address under key and makes it the base of the requests. */
	public void saveServer(Context ctx, String key, String url, String path) {
		ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString(key, url).putString(key + ".path", path).commit();
		serverUrl = url;
		ServiceUrls.setServer(url);
	}

	public String getString(int resId) {
		return context.getString(resId);
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public Object getOrDefault(String key, Object defaultValue) {
		Object value = values.get(key);
		return value == null ? defaultValue : value;
	}

	/** A null value removes the key. */
	public void putValue(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/** Opens url in whatever handles it; throws when nothing does. */
	public void openUrl(Context ctx, String url, boolean newTask) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public String getImei() {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// Reading it needs a permission newer systems keep from apps.
			return null;
		}
	}

	public String getMac() {
		try {
			return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public String getTudid() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void showToast(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}
}
