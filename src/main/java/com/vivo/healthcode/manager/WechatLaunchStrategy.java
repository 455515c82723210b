/*
 * Opens WeChat inside a picture-in-picture window and then follows foreground changes to hide the
 * loading hint or close the window. launch() checks support, resets the shared state, registers
 * this object as a foreground listener, starts loading and records the launch type.
 * onForegroundChanged() then uses that type once, when WeChat reaches the front: type 1 also opens
 * a mini program, type 2 only hides the hint after a delay. quit() marks the strategy as quitting,
 * unregisters it and leaves picture-in-picture. These three methods lock on the class object, so
 * their reads and writes of the flags never interleave.
 */
package com.vivo.healthcode.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.R;
import com.vivo.healthcode.beans.CityGroup;
import com.vivo.healthcode.util.CommonUtils;
import com.vivo.healthcode.util.ConfigUtils;
import com.vivo.healthcode.util.ProcessObserverUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import vivo.util.VLog;

public class WechatLaunchStrategy implements ProcessObserverUtils.ForegroundListener, SwitchStrategy {
    /**
     * Zero means no launch is pending. launch() sets it and it is cleared on the first WeChat
     * foreground event or in quit(). Values 1 and 2 choose the handling in onForegroundChanged().
     */
    private int launchType;
    private String logTag = "WechatSwitchStrategy";

    Context context = HealthCodeApplication.getAppContext();
    boolean quitting = false;//如果正在退出，则不显示画中画页面

    //是否拉起成功
    boolean launchSucceeded;
    //是否在前台
    boolean familyCareVisible;

    /**
     * 跳转到微信小程序
     *
     * @param appId         小程序绑定的appid
     * @param userName      小程序原始ID
     * @param path          拉起小程序页面的路径
     */
    private boolean launchMiniProgram(String appId, String userName, String path) {
        // Stays false when userName is empty or when anything is thrown. The caller then shows the
        // server_unavailable hint.
        boolean result = false;
        VLog.d(logTag, "launchHome start");

        try {
            if (!TextUtils.isEmpty(userName)) {
                WXLaunchMiniProgram.Req jumpToBizProfileReq = new WXLaunchMiniProgram.Req();
                jumpToBizProfileReq.userName = userName;
                jumpToBizProfileReq.path = path;
                jumpToBizProfileReq.miniprogramType = 0;
                Context context = HealthCodeApplication.getAppContext();
                Log.i("MicroMsg.PaySdk.WXFactory",
                        "createWXAPI, appId = " + appId + ", checkSignature = true");
                IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
                // sendReq reports whether the SDK accepted the request. That becomes the launch
                // result for type 1.
                result = api.sendReq(jumpToBizProfileReq);
            } else {
                VLog.w(logTag, "launchHome userName is null!");
            }
        } catch (Throwable throwable) {
            VLog.w(logTag, "launchHome error:" + throwable.getMessage());
        }

        VLog.d(logTag, "launchHome result:" + result);
        return result;
    }

    @Override
    public final void onForegroundChanged(String packageName, boolean foregroundActivities) {

        VLog.d(logTag, "onForegroundActivityChanged launchType:" + launchType + ",packageName:" + packageName
                + ",launchType:" + launchType + ",foregroundActivities:" + foregroundActivities);

        // Type 1 waits this full 2000 ms, type 2 waits 1000 ms and the family care path waits 500
        // ms before hiding the hint.
        long PAGE_SHOW_DELAY = 2000L;   //打开微信最小程序启动页面的时长

        // Uses the same class lock as launch() and quit(), so a quit cannot reset launchType
        // partway through this handler.
        synchronized (WechatLaunchStrategy.class) {
            if (TextUtils.equals(packageName, "com.tencent.mm")) {
                // WeChat left the front outside a quit: the window closes unless
                // picture-in-picture is still open after the countdown.
                if (!foregroundActivities) {
                    if (!quitting) {
                        CommonUtils.startCountDownTimer(500, isShow -> {
                            if (!isShow && !quitting) {
                                ConfigManager.getInstance().closeDownWindow();
                            }
                        }, false);
                    }
                    // Returns before the launchType check, so a background event never uses up a
                    // pending launch.
                    return;
                }
                // A zero here means the launch was already handled or quit() has run. This makes
                // the mini program open at most once for each launch() call.
                if (launchType == 0) {
                    return;
                }
                familyCareVisible = false;
                VLog.d(logTag, "launchHome launchTypeX:" + launchType);
                if (launchType == 1) {
                    //拉起小程序
                    launchSucceeded = launchMiniProgram("YOUR_WECHAT_APP_ID", "YOUR_MINI_PROGRAM_ID",
                            "pages/home/main?action=getentrancecardlist&csentrance=1000&cardtype=10001&jump_src_appid=YOUR_SRC_APP_ID");
                    // If the mini program request fails, the server_unavailable hint is shown
                    // instead of waiting to hide the loading state.
                    if (!launchSucceeded) {
                        ConfigManager.getInstance().showHint(context.getString(R.string.server_unavailable));
                    } else {
                        CommonUtils.startCountDownTimer(PAGE_SHOW_DELAY, isShow -> {
                            VLog.d(logTag, "onPictureChange " + isShow);
                            if (isShow) {
                                if (!quitting) {
                                    ConfigManager.getInstance().hideHint();
                                }
                            }
                        }, true);
                    }
                } else if (launchType == 2) {
                    CommonUtils.startCountDownTimer(PAGE_SHOW_DELAY / 2, isShow -> {
                        VLog.d(logTag, "onPictureChange " + isShow);
                        if (isShow) {
                            if (!quitting) {
                                ConfigManager.getInstance().hideHint();
                            }
                        }
                    }, true);
                }
                // Cleared after every handled WeChat foreground event, so later returns of WeChat
                // to the front do nothing until the next launch().
                launchType = 0;
            } else if (TextUtils.equals(packageName, "com.vivo.familycare.local")) {
                if (foregroundActivities) {
                    if (launchType == 0) {
                        return;
                    }
                    // The family care package coming to the front also counts as a pending launch
                    // showing. The hint is hidden after 500 ms unless a quit has started.
                    CommonUtils.startCountDownTimer(PAGE_SHOW_DELAY / 4, isShow -> {
                        VLog.d(logTag, "onPictureChange " + isShow);
                        if (isShow) {
                            if (!quitting) {
                                ConfigManager.getInstance().hideHint();
                            }
                        }
                    }, true);
                    familyCareVisible = true;
                } else {
                    // Closes the window only if the family care package had come to the front
                    // during this launch. A stray background event is ignored.
                    if (!familyCareVisible) {
                        return;
                    }
                    if (!quitting) {
                        ConfigManager.getInstance().closeDownWindow();
                    }
                }
            }
        }
    }

    @Override
    public final boolean isInstalled() {
        return CommonUtils.isAppInstalled("com.tencent.mm");
    }

    @Override
    public final boolean isSupported() {
        boolean isOpen = false;
        // Support requires WeChat to be installed and the config bean to have isOpen set. A null
        // config gives false.
        if (CommonUtils.isAppInstalled("com.tencent.mm")) {
            CityGroup cityGroup = ConfigUtils.getInstance().getConfigBean();
            if (cityGroup != null) {
                isOpen = cityGroup.isOpen;
            }
        }
        return isOpen;
    }

    @Override
    public final boolean launch(Rect rect, int type) {
        boolean result;
        synchronized (WechatLaunchStrategy.class) {
            // Both rejection paths return before any state is touched or the listener is
            // registered.
            if (!isSupported()) {
                ConfigManager.getInstance().showHint(context.getString(R.string.server_unavailable));
                VLog.w(logTag, "launch app not support!");
                return false;
            }

            if (CommonUtils.isPackageHidden("com.tencent.mm")) {
                ConfigManager.getInstance().showHint(context.getString(R.string.package_hide_hint));
                VLog.w(logTag, "launch app is hide!");
                return false;
            }
            launchSucceeded = false;
            quitting = false;
            // Cancels timers left from an earlier launch, so their callbacks cannot hide the hint
            // or close the window for this one.
            CommonUtils.cancelCountDownTimer();
            // Registered before picture-in-picture starts, so the first WeChat foreground event is
            // not missed.
            ProcessObserverUtils.getInstance().addListener(this);
            ConfigManager.getInstance().startLoading();
            // Set before the window opens, because the foreground callback reads it to choose
            // between the mini program path and the delay-only path.
            launchType = type;
            VLog.d(logTag, "launch type " + type);
            result = true;
            // Type 1 opens the plain WeChat launcher; the mini program is requested later from
            // onForegroundChanged(). Any other type takes the else branch with the shortcut extra.
            if (type == 1) {
                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                CommonUtils.launchPictureInPicture(intent, "com.tencent.mm", rect);
            } else {
                // Only this branch catches failures. An exception from the type 1 launch
                // propagates to the caller.
                try {
                    // 画中画页面绑定rect
                    Intent scanIntent = new Intent();
                    scanIntent.setPackage("com.tencent.mm");
                    scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    scanIntent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                    scanIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
                    CommonUtils.launchPictureInPicture(scanIntent, "com.tencent.mm", rect);
                } catch (Throwable throwable) {
                    VLog.w(logTag, "launch scan error:" + throwable.getMessage());
                    result = false;
                }
                Log.d(logTag, "launch result is " + result);
            }
        }
        return result;
    }

    @Override
    public final boolean quit() {
        VLog.d(logTag, "quit:" + launchType);
        synchronized (WechatLaunchStrategy.class) {
            // Set first, so timer callbacks that still fire and foreground events that arrive late
            // skip hideHint and closeDownWindow.
            quitting = true;
            // Clearing the type makes any WeChat foreground event still in flight return early.
            launchType = 0;
            ConfigManager.getInstance().showEmpty();
            CommonUtils.cancelCountDownTimer();
            ProcessObserverUtils.getInstance().removeListener(this);
            CommonUtils.exitPictureInPicture();
        }

        VLog.d(logTag, "quitEnd:" + launchType);
        return true;
    }

    @Override
    public final boolean enLargePicture() {
        VLog.d(logTag, "enlarge");
        // Switches the window's freeform windowing mode. It always reports true.
        CommonUtils.toggleFreeformWindowing();
        return true;
    }
}
