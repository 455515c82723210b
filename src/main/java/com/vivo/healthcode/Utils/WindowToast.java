/*
 * Shows a text toast as a directly added window so that it can appear with window parameters a
 * normal Toast does not allow. The view comes from ToastPresenter when available, then from a
 * standard Toast's view; if neither exists, a plain Toast is shown instead. The view's tag acts as
 * a "still shown" flag shared by the delayed auto-removal and hideToast, so only the first of them
 * removes the window.
 */
package com.vivo.healthcode.Utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

public class WindowToast {
	private static final String TAG = "WindowToast";

	public static View showToast(Context context, int resid) {
      return showToast(context, context.getResources().getText(resid));
    }

    public static View showToast(Context context, CharSequence str) {
        // Default display time is 2000 ms, which is passed to postDelayed as the auto-hide delay.
        return showToast(context,str, 2000);
    }

	public static View showToast(final Context context, CharSequence str, int duration) {
		View view = (View) CommonUtils.invokeStaticMethodForResult("android.widget.ToastPresenter", "getTextToastView",
				new Class[] { Context.class, CharSequence.class }, new Object[] { context, str });
		if (view == null) { // 不支持以上扩展接口时，取标准Toast的视图，但不显示该Toast
			Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
			view = toast.getView();
		}

		if (view == null) {// 以上还为空，使用标准系统的Toast
			Toast.makeText(context, str, duration).show();
			// Returns null because no window was added. hideToast accepts null, so callers can
			// pass the result straight through.
			return null;
		}

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// A fixed 288 dp width; height follows the text.
		params.width = DensityUtil.dip2px(context, 288);
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
		params.setTitle("WindowToast");
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		// Raised 60 dp from the bottom edge, since gravity anchors it at bottom centre.
		params.y = DensityUtil.dp2px(60);

		try {
			// Reflective write of preferedDisplay; if the field does not exist, the toast still
			// shows with default placement and the error is only logged.
			Field preferedDisplayField = WindowManager.LayoutParams.class.getField("preferedDisplay");
			preferedDisplayField.setAccessible(true);
			preferedDisplayField.set(params, 1);
		} catch (Exception e) {
			LogUtils.e(TAG, "showToast, set field occur exception: " + e);
		}

		try {
			WindowManager wndMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wndMgr.addView(view, params);

			final WindowManager wndMgrTemp = wndMgr;
			final View finalView = view;
			// A non-null tag marks the window as attached. Both removal paths clear it first, so
			// whichever runs second does nothing.
			finalView.setTag("show");
			finalView.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if (finalView.getTag() != null) {
							finalView.setTag(null);
							wndMgrTemp.removeViewImmediate(finalView);
						} else {
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, duration);

		} catch (Exception e) {
			LogUtils.e(TAG, "showToast, addView error. e = " + e);
		}

		// The returned view is the handle callers pass to hideToast to dismiss it before the delay
		// expires.
		return view;
	}

	public static void hideToast(View toast) {
		if (toast == null)
			return;
		try {
			WindowManager wndMgr = (WindowManager) toast.getContext().getSystemService(Context.WINDOW_SERVICE);
			// Clearing the tag before removal makes the pending delayed runnable return without
			// trying to remove the view again.
			toast.setTag(null);
			wndMgr.removeViewImmediate(toast);
		} catch (Exception e) {
			LogUtils.e(TAG, "hideToast, addView error. e = " + e);
		}
	}
}
