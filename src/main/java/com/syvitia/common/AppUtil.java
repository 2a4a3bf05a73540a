/*
 * Reads the app's own version code from the package manager, returning 0 on any exception.
 */
package com.syvitia.common;

import android.content.Context;

public class AppUtil {

	/** 获取应用版本号，获取失败返回0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
