/*
 * Hides the soft keyboard of the window a given view is attached to; a null view or an absent
 * input service does nothing.
 */
package com.syvitia.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtil {

	/** 关闭软键盘 */
	public static void closeSoftInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
