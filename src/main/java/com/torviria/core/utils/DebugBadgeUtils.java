package com.torviria.core.utils;

import android.view.View;

import reflect.w_2;

public abstract class DebugBadgeUtils {
	// 是否开启调试模式，对应属性：adb shell setprop persist.sys.torviria.debug 1
	public final static boolean debugEnabled;
	// 是否开启详细调试模式，对应属性：adb shell setprop persist.sys.torviria.debug 11
	public final static boolean verboseDebugEnabled;

	static {
		String debugProperty = w_2.getSystemProperty("persist.sys.torviria.debug", "0");
		debugEnabled = debugProperty.startsWith("1");
		// Any value starting with "11" also starts with "1", so verbose mode always implies
		// debugEnabled.
		verboseDebugEnabled = debugProperty.startsWith("11");
	}

	/**
	 * 显示Badge
	 *
	 * @param view view
	 * @param show true为显示，false关闭
	 */
	public static void showBadge(final View view, boolean show, String text) {
		// 调试模式才开启，对应属性：adb shell setprop persist.sys.torviria.debug 1
		if (debugEnabled) {
			//详细调试模式，除了G2模块外其他隐藏debug
			if (!verboseDebugEnabled || "G2".equals(text)) {
				if (view != null) {
					// The bounds are read when the runnable runs 33 ms later on the view's queue,
					// not at this call.
					view.postDelayed(new DebugBadgeRunnable(view, show, text), 33L);
				}
			}
		}
	}
}
