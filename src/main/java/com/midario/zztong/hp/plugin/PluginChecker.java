package com.midario.zztong.hp.plugin;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the reader plug-in app, which takes over connecting readers, is installed. It is
 * named after this app, with ".plugin" added.
 */
public class PluginChecker {

	public static boolean isInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(context.getPackageName() + ".plugin", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
