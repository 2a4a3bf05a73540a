/*
 * Sorts the APK files found by the file scanner into installed and not-installed groups, and
 * launches the system installer for a given APK path. spliteApks fills the two shared static
 * lists, and getAllApkSize and getAllApkNum only read them, so their results reflect the last
 * split call. Whether a package is installed is decided through the package manager, either by a
 * direct lookup or by scanning every installed package.
 */
package com.cylerix.android.keepdrop.clean.cleantrash.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cylerix.android.keepdrop.manager.FileScanManager;
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem;
import com.cylerix.android.keepdrop.util.FileProvider7;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {

	public static final String TAG = "AppUtil";
	/**
	 * Shared by all callers; each spliteApks call empties and refills both lists.
	 */
	public static ArrayList<FluterApkInfoItem> hasNotInstalledApks = new ArrayList<>();
	public static ArrayList<FluterApkInfoItem> hasInstalledApks = new ArrayList<>();

	//返回所有apk文件总大小
	public static Long getAllApkSize() {
		// Sums the byte sizes from both lists in a long and boxes the total on return; with no
		// prior split both lists are empty and the result is 0.
		long allSize = 0L;
		for (int i = 0; i < hasNotInstalledApks.size(); i++) {
			allSize += hasNotInstalledApks.get(i).getSize();
		}
		for (int i = 0; i < hasInstalledApks.size(); i++) {
			allSize += hasInstalledApks.get(i).getSize();
		}

		Log.i(TAG, "allSize is:" + allSize);

		return allSize;
	}


	public static int getAllApkNum() {

		return hasNotInstalledApks.size() + hasInstalledApks.size();
	}

	//将手机安装的和没安装的apk区分分类
	public static boolean spliteApks(Context context) {
		//分类之前先清空两个list
		hasNotInstalledApks.clear();
		// Clearing happens before the null check, so a null context leaves both lists empty and
		// returns false.
		hasInstalledApks.clear();

		if(context == null) {
			Log.i(TAG, "context == null");
			return false;
		}

		ArrayList<FluterApkInfoItem> localApks = FileScanManager.INSTANCE.getApkDataAll().getUserItems();
		// No scanned APKs counts as success, with both lists left empty.
		if(localApks.size() == 0) {
			Log.i(TAG, "apks.size() == 0");
			return true;
		}

		for (int i = 0; i < localApks.size(); i++) {
			FluterApkInfoItem temp = localApks.get(i);
			String packname = temp.getPackageName();
			// A package counts as installed when the package manager knows its name; an APK with
			// an empty package name lands in the not-installed list.
			if(checkApkExist(context, packname)) {
				hasInstalledApks.add(temp);
			} else {
				hasNotInstalledApks.add(temp);
			}
		}

		Log.i(TAG, "hasNotInstalledApks size is:" + hasNotInstalledApks.size());
		Log.i(TAG, "hasInstalledApks size is:" + hasInstalledApks.size());

		return true;

	}
	//检查packageName是否存在
	public static boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName) || context == null)
			return false;
		// getApplicationInfo throws NameNotFoundException for an unknown package, and that becomes
		// false; the flag also matches packages that were removed but kept their data.
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	//检测已安装的包中是否有包名与之匹配
	public static boolean isInstalled(Context context, String packageName) {
		if(TextUtils.isEmpty(packageName)) {
			return false;
		}

		// Unlike checkApkExist, this lists every installed package and compares names one by one,
		// so its cost grows with the package count; context must be non-null.
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		boolean ret = false;


		for (PackageInfo packageInfo : packageInfos) {
			// This is an equality test: "x.com.foo" does not match an installed
			// "com.foo".
			if (packageName.equals(packageInfo.packageName)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	//安装apk逻辑
	public static void installApkByPath(Context context,String path) {

		if(context == null || TextUtils.isEmpty(path)) {
			Log.i(TAG, "context == null || TextUtils.isEmpty(path)");
			return;
		}

		File apk = new File(path);

		if (!apk.exists()) {
			Log.i(TAG, "!apk.exists()");
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Uri uri = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider7.getUriForFile(context,  apk);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// A missing handler or any other launch failure is logged and swallowed here.
		try {
			context.startActivity(intent);
			Log.i(TAG, "start success");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "start fail");
		}
	}

	/**
	 * Same flow as installApkByPath but also adds the default category, and an exception from
	 * startActivity is not caught, so it reaches the caller.
	 */
	public static void installApk(Context context, String apkFilePath) {
		if(context == null || TextUtils.isEmpty(apkFilePath)) {
			Log.i(TAG, "context == null || TextUtils.isEmpty(path)");
			return;
		}

		File apk = new File(apkFilePath);

		if (!apk.exists()) {
			Log.i(TAG, "!apk.exists()");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			Log.i(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
			uri = FileProvider7.getUriForFile(context, new File(apkFilePath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else{
			uri = Uri.fromFile(new File(apkFilePath));
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
		Log.i(TAG, "start success");
	}

	public final static String UPDATE_APK_NUM_AND_SIZE = "UPDATE_APK_NUM_AND_SIZE";
	public final static String UPDATE_LARGE_FILES_NUM_AND_SIZE = "UPDATE_LARGE_FILES_NUM_AND_SIZE";
	public final static String LARGE_FILES_SIZE = "LARGE_FILES_SIZE";
	public final static String UPDATE_SAME_FILES_NUM_AND_SIZE = "UPDATE_SAME_FILES_NUM_AND_SIZE";
}
