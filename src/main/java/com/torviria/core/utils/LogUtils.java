/*
 * Sends log lines to VLog under tags prefixed "TorviRia/". Debug lines are written only when the
 * com.torviria.debug system property, read at class load, equals 1; info and error lines are
 * always written. Every log call first runs logAarVersions, which only in debug mode and at most
 * once per process writes one line per listed library class with that class's static LOG_TAG
 * value. The WithCaller variants prefix the message with the calling class and method taken from
 * the current stack.
 */
package com.torviria.core.utils;

import java.lang.reflect.Field;

import reflect.w_2;

import vivo.util.VLog;

public abstract class LogUtils {
	/**
	 * Read once when the class loads, so changing the property later has no effect until the
	 * process restarts. Any value other than 1 disables debug output.
	 */
	public final static boolean debugEnabled = w_2.getSystemPropertyInt(0, "com.torviria.debug") == 1;
	public static boolean buildConfigLogged = false;

	public static void debugWithCaller(String content) {
		if (debugEnabled) {
			logAarVersions();
			// On Android's runtime, frames 0 to 2 are the stack-walking calls and this method, so
			// index 3 is the direct caller. Calling through another wrapper shifts which method is
			// named.
			StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
			StringBuilder builder = new StringBuilder();
			builder.append(stackTraceElement.getClassName()).append("#").append(stackTraceElement.getMethodName()).append("--> ")
					.append(content);
			VLog.d("TorviRia", builder.toString());
		}
	}

	public static void debug(String tag, String content) {
		if (debugEnabled) {
			logAarVersions();
			VLog.d("TorviRia/".concat(tag), content);
		}
	}

	public static void error(String tag, String content) {
		// error and info log whatever debugEnabled is; the version dump they trigger still runs
		// only in debug mode.
		logAarVersions();
		VLog.e("TorviRia/".concat(tag), content);
	}

	public static void errorWithException(String tag, String content, Exception e) {
		logAarVersions();
		VLog.e("TorviRia/".concat(tag), content, e);
	}

	public static void infoWithCaller(String content) {
		logAarVersions();
		// For the call in GlobalThemeUtils.isWholeGlobalThemeEnabled, this frame names that class
		// and method.
		StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
		StringBuilder builder = new StringBuilder();
		builder.append(stackTraceElement.getClassName()).append("#").append(stackTraceElement.getMethodName()).append("--> ")
				.append(content);
		VLog.i("TorviRia", builder.toString());
	}

	public static void info(String tag, String content) {
		logAarVersions();
		VLog.i("TorviRia/".concat(tag), content);
	}

	/**
	 * 检查aar 版本
	 */
	public static void logAarVersions() {
		// buildConfigLogged is set first, so the dump happens at most once even though every log
		// call reaches this point.
		if (!buildConfigLogged && debugEnabled) {
			buildConfigLogged = true;
			logAarVersion("com.torviria.core.BuildConfig");
			logAarVersion("com.torviria.widget.responsive.BuildConfig");
			logAarVersion("com.torviria.widget.button.BuildConfig");
			logAarVersion("com.torviria.widget.selection.BuildConfig");
			logAarVersion("com.torviria.widget.vclickdrawable.BuildConfig");
			logAarVersion("com.torviria.widget.components.BuildConfig");
			logAarVersion("com.torviria.widget.edittext.BuildConfig");
			logAarVersion("com.torviria.widget.edittextlayout.BuildConfig");
			logAarVersion("com.torviria.widget.drawable.BuildConfig");
			logAarVersion("com.torviria.widget.navigation.BuildConfig");
			logAarVersion("com.torviria.widget.sidenavigation.BuildConfig");
			logAarVersion("com.torviria.widget.vlinearmenu.BuildConfig");
			logAarVersion("androidx.preference.BuildConfig");
			logAarVersion("com.torviria.widget.vbadgedrawable.BuildConfig");
			logAarVersion("com.torviria.widget.components.indexbar.BuildConfig");
			logAarVersion("com.torviria.widget.listitem.BuildConfig");
			logAarVersion("com.torviria.widget.pageindicator.BuildConfig");
			logAarVersion("com.torviria.widget.recyclerview.BuildConfig");
			logAarVersion("com.torviria.widget.scrollbar.BuildConfig");
			logAarVersion("com.torviria.widget.vgearseekbar.BuildConfig");
			logAarVersion("com.torviria.widget.recommend.BuildConfig");
			logAarVersion("com.torviria.widget.sideslip.BuildConfig");
			logAarVersion("com.torviria.widget.timepicker.BuildConfig");
			logAarVersion("com.torviria.widget.tipscard.BuildConfig");
			logAarVersion("com.torviria.widget.launchersplash.BuildConfig");
			logAarVersion("com.torviria.widget.about.BuildConfig");
			logAarVersion("com.torviria.widget.blank.BuildConfig");
			logAarVersion("com.vivo.privacycompliance.BuildConfig");
			logAarVersion("com.torviria.widget.address.BuildConfig");
			logAarVersion("com.torviria.widget.dialog.BuildConfig");
			logAarVersion("com.torviria.widget.popup.BuildConfig");
			logAarVersion("com.torviria.widget.sheet.BuildConfig");
			logAarVersion("com.torviria.widget.snackbar.BuildConfig");
			logAarVersion("com.torviria.widget.spinner.BuildConfig");
			logAarVersion("com.torviria.widget.tipspopupwindow.BuildConfig");
			logAarVersion("com.vivo.widget.hover.BuildConfig");
			logAarVersion("com.torviria.widget.guide.BuildConfig");
			logAarVersion("com.torviria.widget.vcoordinatorlayout.BuildConfig");
			logAarVersion("com.torviria.widget.vholdinglayout.BuildConfig");
			logAarVersion("com.torviria.widget.search.BuildConfig");
			logAarVersion("com.torviria.widget.tabs.BuildConfig");
			logAarVersion("com.torviria.widget.toolbar.BuildConfig");
		}
	}


	/**
	 * 记录库BuildConfig属性
	 */
	public static void logAarVersion(String androidPackageName) {
		try {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("aar").append(" ").append("version").append(": ");
			Object logTag = null;
			try {
				// A class that is not in the app makes forName throw into the empty catch below.
				// logTag then stays null and the line still reads "aar version: null".
				Class<?> configClass = Class.forName(androidPackageName);
				Field declaredField = null;
				Class<?> mConfigClass = configClass;
				// The search walks superclasses for LOG_TAG. get(null) works only if the field is
				// static; otherwise it throws and logTag stays null.
				while (mConfigClass != Object.class) {
					try {
						declaredField = mConfigClass.getDeclaredField("LOG_TAG");
						break;
					} catch (Exception e) {
						mConfigClass = mConfigClass.getSuperclass();
					}
				}
				if (declaredField != null) {
					declaredField.setAccessible(true);
					logTag = declaredField.get(null);
				}
			} catch (Exception e) {
			}
			stringBuilder.append(logTag);
			VLog.d("TorviRiaWidget", stringBuilder.toString());
		} catch (Exception e) {
			// This catch only guards building and writing the line; failures in the class and
			// field lookup are handled by the inner catch.
			VLog.e("TorviRiaWidget", "error = " + e);
		}
	}
}
