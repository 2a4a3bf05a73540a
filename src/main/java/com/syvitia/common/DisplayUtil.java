/*
 * Converts between dp, sp and pixels and reports screen size, density and resolution from the
 * system-wide display metrics rather than an Activity's resources. The real physical screen height
 * and the status bar height are looked up by reflection and kept in static fields, so each lookup
 * runs until it first succeeds.
 */
package com.syvitia.common;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DisplayUtil {
	
	public static int dp2px(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getDisplayMetrics());
	}
	public static int sp2px(Resources resources, float spValue) {
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, resources.getDisplayMetrics());
	}
	public static int px2dip(float pixs) {
		 
		// The result is rounded to the nearest integer; for example, with density 2.0, 45 px gives
		// 22.5 + 0.5 = 23.0, which casts to 23 dp.
		final float scale = getDensity();
		return (int) (pixs / scale + 0.5f);
	}
	public static float getDensity() {
		return getDisplayMetrics().density;
	}
	
	public static DisplayMetrics getDisplayMetrics() {
		return Resources.getSystem().getDisplayMetrics();
	}
	public static int getScreenMinPix() {
		int width = getScreenWidth();
		int height = getScreenHeight();
		// Returns the shorter side regardless of orientation; for example, 1920x1080 gives 1080.
		return width >= height ? height : width;
	}
	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}
	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}
	/** 物理高度 */
	private static int OrignalScreenHeight = 0;
	public static int getOrignalHeight(Activity context) {
		// A zero cache means the lookup has not succeeded yet, so a failed lookup is retried on
		// the next call.
		if(OrignalScreenHeight != 0)return OrignalScreenHeight;
		Display display = context.getWindowManager().getDefaultDisplay();  
		DisplayMetrics dm = new DisplayMetrics();
		try {  
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");  
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);  
			// Display.getRealMetrics fills dm with the full display size, without subtracting
			// system decorations.
			method.invoke(display, dm);  
			OrignalScreenHeight = dm.heightPixels;
		} catch(Exception e) {  
			e.printStackTrace();  
		}
		return OrignalScreenHeight;
	}
	public static String getScreenResolution() {
		int width = getScreenWidth();
		int height = getScreenHeight();
		// The smaller dimension always comes first, so 1920x1080 and 1080x1920 both give
		// "1080*1920".
		return width <= height ? (width + "*" +height) : (height + "*" + width);
	}
	private static int statusbarHeight;
	/**
	 * 获取状态栏高度
	 */
	@SuppressWarnings("unchecked")
	public static int getStatusBarHeight() {
		if(statusbarHeight != 0)return statusbarHeight;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The static field's value is the framework resource id, which getDimensionPixelSize
			// turns into a pixel height for the current density.
			int x = Integer.parseInt(field.get(obj).toString());
			statusbarHeight = Resources.getSystem().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusbarHeight;
	}
}
