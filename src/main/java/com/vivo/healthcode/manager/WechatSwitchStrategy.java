/*
 * Switches to the com.tencent.mm app in picture-in-picture and, once that app reaches the
 * foreground, opens a mini program page through the WXAPI SDK. launch records launchType and
 * registers this object with ProcessObserverUtils. onForegroundActivityChanged then consumes that
 * type once, and quit clears it and unregisters. launchType is read and written under the
 * WechatSwitchStrategy class lock, so a foreground event cannot interleave with a launch or quit.
 */
package com.vivo.healthcode.manager;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.Utils.CommonUtils;
import com.vivo.healthcode.Utils.ConfigUtils;
import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.Utils.ProcessObserverUtils;

public class WechatSwitchStrategy implements AppSwitchStrategy,
        ProcessObserverUtils.OnForegroundActivitiesChangedListener {
    /**
     * 0 means no pending action; 1 or 2 is set by launch and reset to 0 by the first foreground
     * event for the app, or by quit.
     */
    private int launchType;
    /**
     * TAG
     */
    private String TAG = "WechatSwitchStrategy";

    /**
     * 是否支持切换到微信
     *
     * @return 是则true
     */
    @Override
    public boolean isSupport() {
        // Both conditions are needed: the package must be installed and the configuration switch
        // must be on.
        return CommonUtils.isAppInstalled("com.tencent.mm") && ConfigUtils.getInstance().isWeChatSupport();
    }

    /**
     * 微信切换
     *
     * @param rect 参数
     * @param type type
     * @return 固定返回 false
     */
    @Override
    public boolean launch(Rect rect, int type) {
        CommonUtils.reset();
        boolean result = true;
        // Registration happens before the support check, so the listener stays registered after an
        // unsupported launch until quit removes it.
        ProcessObserverUtils.getInstance().setOnForegroundActivitiesChanged(this);
        synchronized (WechatSwitchStrategy.class) {
            // Returns false only here or when the shortcut launch throws; otherwise true.
            if (!isSupport()) {
                result = false;
                WindowViewManager.getInstance().showHint(false);
                LogUtils.w(TAG, "launch app not support!");
            } else {
                WindowViewManager.getInstance().showAnim();
                launchType = type;
                LogUtils.d(TAG, "launch type " + type);
                // Type 1 opens the app's main screen by explicit component; any other type uses
                // the scanner shortcut action, with NEW_TASK so it can start from a non-activity
                // context and CLEAR_TOP so an existing instance is brought to the top.
                if (type == 1) {
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    Intent intent = new Intent();
                    intent.setComponent(cmp);
                    CommonUtils.launcherPictureInPicture(intent, "com.tencent.mm", rect);
                } else {
                    try {
                        Intent launchIntent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
                        launchIntent.setPackage("com.tencent.mm");
                        launchIntent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        CommonUtils.launcherPictureInPicture(launchIntent, "com.tencent.mm", rect);
                    } catch (Throwable e) {
                        result = false;
                        LogUtils.w(TAG, "launch scan error:" + e.getMessage());
                    }
                    Log.d(TAG, "launch result is " + result);
                }
            }
        }
        return result;
    }

    /**
     * 微信退出
     *
     * @return 是否成功
     */
    @Override
    public boolean quit() {
        LogUtils.d(TAG, "quit:" + launchType);
        CommonUtils.reset();
        // Always returns true; launchType is reset first so a late foreground event does nothing,
        // then the listener is removed and picture-in-picture and the overlay are closed.
        synchronized (WechatSwitchStrategy.class) {
            launchType = 0;
            ProcessObserverUtils.getInstance().removeOnForegroundActivitiesChanged(this);
            CommonUtils.exitPictureInPicture();
            WindowViewManager.getInstance().closeAnim(-1);
            WindowViewManager.getInstance().closeHint(false);
        }
        LogUtils.d(TAG, "quitEnd:" + launchType);
        return true;
    }

    /**
     * Always reports true, whatever CommonUtils.enLargePicture does.
     */
    @Override
    public boolean enlarge() {
        LogUtils.d(TAG, "enlarge");
        CommonUtils.enLargePicture();
        return true;
    }

    /**
     * 启动小程序
     *
     * @param WX_APPID  app ID
     * @param userName  名称
     * @param extMsg    小程序路径
     * @return 是否成功
     */
    private boolean launchMiniProgram(String WX_APPID, String userName, String extMsg) {
        // An empty userName returns false without calling the SDK, and an empty extMsg falls back
        // to the fixed home page path. The result is whatever sendReq returns, and any Throwable
        // gives false.
        boolean result;
        try {
            if (TextUtils.isEmpty(userName)) {
                LogUtils.w(TAG, "launchMiniProgram userName is null!");
                result = false;
            } else {
                IWXAPI api = WXAPIFactory.createWXAPI(HealthCodeApplication.getAppContext(), WX_APPID);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName;  // 填小程序原始id
                req.path = TextUtils.isEmpty(extMsg)
                        ? "pages/home/main?action=getentrancecardlist&csentrance=1000&cardtype=10001&jump_src_appid=vivo"
                        : extMsg;
                req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                result = api.sendReq(req);
            }
        } catch (Throwable e) {
            result = false;
            LogUtils.w(TAG, "launchMiniProgram error:" + e.getMessage());
        }
        LogUtils.d(TAG, "launchMiniProgram result:" + result);
        return result;
    }

    /**
     * 启动小程序主页
     *
     * @param WX_APPID  app ID
     * @param userName  名称
     * @param extMsg    小程序路径
     * @return 是否成功
     */
    private boolean launchHome(String WX_APPID, String userName, String extMsg) {
        // Same as launchMiniProgram, except that extMsg is sent as given with no default path.
        boolean result = true;
        try {
            if (TextUtils.isEmpty(userName)) {
                result = false;
                LogUtils.w(TAG, "launchHome userName is null!");
            } else {
                IWXAPI api = WXAPIFactory.createWXAPI(HealthCodeApplication.getAppContext(), WX_APPID);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName;  // 填小程序原始id
                req.path = extMsg;
                req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                result = api.sendReq(req);
            }
        } catch (Throwable e) {
            result = false;
            LogUtils.w(TAG, "launchHome error:" + e.getMessage());
        }
        LogUtils.d(TAG, "launchHome result:" + result);
        return result;
    }

    /**
     * 切换回调
     *
     * @param packageName pkg
     * @param foreground 前台标识
     */
    @Override
    public void onForegroundActivityChanged(String packageName, boolean foreground) {
        LogUtils.d(TAG, "onForegroundActivityChanged launchType:" + launchType + ",packageName:"
                + packageName + ",launchType:" + launchType + ",foregroundActivities:" + foreground);
        synchronized (WechatSwitchStrategy.class) {
            // Only events for the com.tencent.mm package matter; when it leaves the foreground,
            // the overlay window is closed unless picture-in-picture is still open.
            if (TextUtils.equals(packageName, "com.tencent.mm")) {
                if (!foreground) {
                    if (!CommonUtils.isPictureOpen()) {
                        WindowViewManager.getInstance().closeWindow();
                    }
                } else {
                    // On entering the foreground, a pending type 1 opens the mini program home and
                    // shows or closes the hint by its result, while type 2 only closes the hint.
                    // launchType is then reset, so this runs once per launch.
                    if (launchType == 0) {
                        return;
                    }
                    if (launchType == 1) {
                        String gh_id = "YOUR_MINIPROGRAM_GH_ID";
                        String path = "pages/home/main?action=getentrancecardlist&csentrance=1000&cardtype=10001&jump_src_appid=vivo";
                        boolean result = launchHome("YOUR_WECHAT_APP_ID", gh_id, path);
                        if (!result) {
                            WindowViewManager.getInstance().showHint(true);
                        } else {
                            WindowViewManager.getInstance().closeHint(true);
                        }
                    } else if (launchType == 2) {
                        WindowViewManager.getInstance().closeHint(true);
                    }
                    launchType = 0;
                }
            }
        }
    }
}
