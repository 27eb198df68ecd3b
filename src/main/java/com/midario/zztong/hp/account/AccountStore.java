package com.midario.zztong.hp.account;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.midario.framework.AppSettings;

/**
 * The logged-in account: its name, phone, shop and audit state. The last account that logged in is
 * also kept in the preferences, to fill the login screen.
 */
public class AccountStore {
	private static final String SAVED_ACCOUNT = "savedAccount";

	private static String account;
	private static String phone;
	private static String shopName;
	private static LoginStatus loginStatus;
	private static String failDesc;
	private static String auditInfo;
	private static String withdrawPermission;
	private static String csn;

	/** A new login: the account's reader is not known until the server names it. */
	public static void save(String acc, String phoneNo, LoginStatus status, String failDescription) {
		csn = null;
		account = acc;
		phone = phoneNo;
		loginStatus = status;
		failDesc = failDescription;
	}

	public static void clearAccount() {
		save(null, null, null, null);
		shopName = null;
		auditInfo = null;
		withdrawPermission = null;
	}

	public static String getAccount() {
		return account;
	}

	/** The id of the reader the server has bound to this account, once the app has learned it. */
	public static String getCsn() {
		return csn;
	}

	public static void setCsn(String id) {
		csn = id;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phoneNo) {
		phone = phoneNo;
	}

	public static String getShopName() {
		return shopName;
	}

	public static void saveShopName(String name) {
		shopName = name;
	}

	public static LoginStatus getLoginStatus() {
		return loginStatus;
	}

	public static void setLoginStatus(LoginStatus status) {
		loginStatus = status;
	}

	public static String getFailDesc() {
		return failDesc;
	}

	public static void setFailDescription(String description) {
		failDesc = description;
	}

	public static void setAuditInfo(String info) {
		auditInfo = info;
	}

	/** "1" allows withdrawals. */
	public static void setWithdrawPermission(String permission) {
		withdrawPermission = permission;
	}

	public static boolean isWithdrawAllowed() {
		return "1".equals(withdrawPermission);
	}

	/** The server's status: "0" approved, "1" nothing uploaded, "2" under review, "3" refused. */
	public static LoginStatus parseLoginStatus(String status) {
		if ("0".equals(status)) {
			return LoginStatus.SUCCESS;
		} else if ("2".equals(status)) {
			return LoginStatus.CHECKING;
		} else if ("3".equals(status)) {
			return LoginStatus.FAIL;
		}
		return LoginStatus.NOUPLOAD;
	}

	public static void saveAccount(String acc) {
		preferences().edit().putString(SAVED_ACCOUNT, acc).commit();
	}

	public static String getSavedAccount() {
		return preferences().getString(SAVED_ACCOUNT, null);
	}

	private static SharedPreferences preferences() {
		return AppSettings.getInstance().getSharedPreferences();
	}

	/** 4 to 20 letters, digits or underscores, starting with a letter. */
	public static boolean isValidAccount(String acc) {
		return acc != null && acc.matches("[A-Za-z][A-Za-z0-9_]{3,19}");
	}

	/** 6 to 16 letters and digits. */
	public static boolean isValidPassword(String password) {
		return !TextUtils.isEmpty(password) && password.matches("[A-Za-z0-9]{6,16}");
	}
}
