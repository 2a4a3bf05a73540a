package com.syvitia.libs.grade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cylerix.android.keepdrop.util.ObjectUtils;

import java.util.List;
import java.util.Locale;

class GraveUtil {
    public static final String BRAND_HUAWEI = "huawei";
    public static final String BRAND_OPPO = "oppo";
    public static final String BRAND_XIAOMI = "xiaomi";
    public static final String BRAND_SAMSUNG = "samsung";
    public static final String BRAND_VIVO = "vivo";
    /**
     * Time of the last accepted event, shared by every caller in the process. It starts at 0, so
     * the first call passes.
     */
    private static long FIRST_TIME = 0;
    private static final String CHANNEL_KEY = "CHANNEL_KEY";
    private static final String DEFAULT_CHANNEL = "ggps";

    public static boolean isFastDoubleClick() {
        long curTime = System.currentTimeMillis();
        long timeD = curTime - FIRST_TIME;
        // For example, with calls at 1000 and 1300 ms, the second returns true and FIRST_TIME
        // stays 1000, so a third call at 1600 passes. A difference of zero or less, as with a
        // backward clock, also passes.
        if (timeD > 0 && timeD < 500) {
            return true;
        }
        FIRST_TIME = curTime;
        return false;
    }

    public static void launchAppDetail(Context context, String packageName) {
        try {
            // An empty package name does nothing.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // Each branch needs both the device brand and the build channel to match. A device of
            // that brand with the default "ggps" channel skips all four branches and reaches the
            // store-app path.
            if (isHuaWeiDevice() && BRAND_HUAWEI.equals(getChannelId(context))) {
                AppMarketUtils.gotoMarket(context);
                return;
            }
            if (isOppoDevice() && BRAND_OPPO.equals(getChannelId(context))) {
                AppMarketUtils.gotoMarket(context);
                return;
            }
            if (isXiaoMiDevice() && BRAND_XIAOMI.equals(getChannelId(context))) {
                AppMarketUtils.gotoMarket(context);
                return;
            }
            if (isSamSungDevice() && BRAND_SAMSUNG.equals(getChannelId(context))) {
                AppMarketUtils.gotoMarket(context);
                return;
            }

            // Targets the store package only after confirming it is installed.
            if (AppIsInstalled(context, "com.android.vending")) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                // NEW_TASK allows starting from a non-Activity context, such as the view's
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Targets a fixed browser component. If that component is absent, startActivity
            // throws, and the inner fallback lets the system choose a handler; a failure there
            // propagates to the caller.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
                intent.setClassName(componentName.getPackageName(), componentName.getClassName());
                context.startActivity(intent);
            } catch (Exception ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    public static boolean AppIsInstalled(Context context, String pkgName) {
        // Scans every installed package and compares each lowercased name with pkgName as given,
        // so a pkgName containing uppercase letters never matches.
        PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm == null) {
            return false;
        }
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageInfoList) {
            String pname = packageInfo.packageName.toLowerCase(Locale.ENGLISH);
            if (pkgName.equals(pname)) {
                return true;
            }
        }
        return false;
    }

    public static String getChannelId(Context ctx) {
        // Starts at the default, so missing meta-data, an empty value or a failed lookup all give
        // "ggps".
        String channelId = DEFAULT_CHANNEL;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // 未配置 meta-data 时沿用默认渠道
            if (appInfo.metaData != null) {
                Object channel = appInfo.metaData.get(CHANNEL_KEY);
                // Non-string meta-data values, such as numbers, are converted with toString.
                if (!ObjectUtils.isEmpty(channel)) {
                    if (!TextUtils.isEmpty(channel.toString())) {
                        channelId = channel.toString();
                    }

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelId;
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        if (brand != null) {
            // Removes all whitespace, so the brand checks below still match when the raw brand has
            // inner spaces.
            return Build.BRAND.trim().replaceAll("\\s*", "");//去空格
        }
        return "";
    }

    public static boolean isXiaoMiDevice() {
        String manufacturer = getBrand();
        // Substring match on the lowercased brand, so any brand containing this word counts.
        return manufacturer.trim().toLowerCase().contains(BRAND_XIAOMI);
    }

    public static boolean isHuaWeiDevice() {
        String manufacturer = getBrand();
        // A second brand string also satisfies this check.
        return manufacturer.trim().toLowerCase().contains(BRAND_HUAWEI) || manufacturer.trim().toLowerCase().contains("honor");
    }

    public static boolean isOppoDevice() {
        String manufacturer = getBrand();
        return manufacturer.trim().toLowerCase().contains(BRAND_OPPO);
    }

    public static boolean isSamSungDevice() {
        String manufacturer = getBrand();
        return manufacturer.trim().toLowerCase().contains(BRAND_SAMSUNG);
    }
}
