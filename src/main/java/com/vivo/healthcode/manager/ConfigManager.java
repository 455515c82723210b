/*
 * Runs a single full-screen overlay window that shows one tab per app type and moves it through
 * loading, hint, empty, quick-app and closing states. refresh() inflates the layout, fills the
 * tabs, adds the view to the WindowManager, and registers two settings observers, a screen-off
 * receiver and a reflective insets listener. isWindowShowing() only tests whether windowManager is
 * non-null. Loading, hints, tab selection and closing are posted as messages to a main-looper
 * handler, so those calls need not run on the main thread. Close animations report back through
 * onAnimStart and onAnimEnd, and their end posts MSG_CLOSE_WINDOW. That message removes the view,
 * unregisters the observers, receiver and process observer, and clears windowManager so the next
 * refresh() can build a fresh window.
 */
package com.vivo.healthcode.manager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.IProcessObserver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.vivo.blur.VivoBlurSurfaceView;
import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.R;
import com.vivo.healthcode.Utils.BlurManager;
import com.vivo.healthcode.stats.EventData;
import com.vivo.healthcode.stats.ReportUtils;
import com.vivo.healthcode.util.AnimatorUtils;
import com.vivo.healthcode.util.CommonUtils;
import com.vivo.healthcode.util.ConfigUtils;
import com.vivo.healthcode.util.DeviceUtils;
import com.vivo.healthcode.util.DimensionUtils;
import com.vivo.healthcode.util.DownAnimListener;
import com.vivo.healthcode.util.DownAnimUpdateListener;
import com.vivo.healthcode.util.ProcessObserverUtils;
import com.vivo.healthcode.util.ToastUtils;
import com.vivo.healthcode.util.UpAnimListener;
import com.vivo.healthcode.util.UpAnimUpdateListener;
import com.vivo.healthcode.view.VivoLinearLayout;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import vivo.util.VLog;

public class ConfigManager implements View.OnClickListener,
    AnimatorUtils.AnimatorListener,ProcessObserverUtils.ForegroundListener {
    /**
     * Log tag shared with the helper listener classes of this package.
     */
    public static final String TAG  ="WindowViewManager";
    /**
     * These are the what codes for handler. 3, 5 and 6 are package-visible so other classes here
     * can post them directly; the rest are posted only by this class's own methods.
     */
    private final int MSG_CLOSE_UP = 0;
    private final int MSG_SHOW_ANIM = 1;
    static final int MSG_SHOW_HINT = 3;
    private final int MSG_HIDE_HINT = 4;
    static final int MSG_SHOW_QUICK_APP = 5;
    static final int MSG_CLOSE_QUICK_APP = 6;
    private final int MSG_CLOSE_WINDOW = 7;
    private final int MSG_SHOW_EMPTY = 8;
    private final int MSG_CLOSE_DOWN = 9;
    private final int MSG_SELECT_TAB = 10;

    /** 1 health code, 2 scan. RequestPermissionLikeDialog sets it from the launching intent. */
    public int windowType = 1;
    /** One listener (MainActivity): 4 = the window is gone, 10 = the screen went off. */
    public StateListener stateListener;
    /** Set when the unified config announces new city data; the next launch re-reads it. */
    public static volatile boolean configChanged;

    /**
     * These view references are reassigned from the new inflation on every refresh() and are null
     * until the first one. Close does not clear them (only windowView is nulled), so afterwards
     * they still point at the last window's views.
     */
    public TabLayout tabLayout;
    public ImageView openButton, closeButton, blurImageView;
    public View hintView;
    public LinearLayout normalLayout,quickAppContainer;
    public Context context;
    public View windowView,overlayView,contentView;
    public VivoLinearLayout healthCodeLayout;
    public ProgressBar progressBar;
    public TextView hintText,titleText;
    /**
     * Set at the start of refresh() and nulled at the end of MSG_CLOSE_WINDOW. isWindowShowing()
     * tests only this field, so it is the open flag for the whole class and stays true during a
     * close animation.
     */
    public WindowManager windowManager;
    public PermissionListenerProxy animUtils;
    /**
     * Receives onClosed(false) each time MSG_CLOSE_WINDOW runs, even when no view was attached.
     */
    public CloseCallback closeCallback;
    /**
     * Emptied by refresh(). LocationRequestCallback stores the matched config city here, and
     * TabSelectedListener reports it except for tab 3.
     */
    public String city;
    /**
     * Fixed at construction. True uses the live blurSurfaceView as backdrop, false uses a blurred
     * screenshot in blurImageView, and every backdrop branch below tests it.
     */
    public boolean useBlur;
    /**
     * Set only by MSG_HIDE_HINT and cleared by the show, hint, empty and quick-app messages. The
     * insets proxy reads it to make the hint area pass touches through.
     */
    boolean hintHidden;
    /**
     * Id of the tab last selected, written by TabSelectedListener. MSG_SELECT_TAB compares the
     * located id against it to decide whether to show the switch toast.
     */
    public int tabId;
    public VivoBlurSurfaceView blurSurfaceView;
    /**
     * Taken in refresh(); both settings observers check it for null before reading a setting.
     */
    public ContentResolver contentResolver;

    /**
     * volatile lets the unlocked first check in getInstance() see a fully constructed object.
     */
    private static volatile ConfigManager instance;
    private ConfigManager() {
        context = HealthCodeApplication.getAppContext();
        useBlur = DeviceUtils.isDynamicBlurSupported();
    }
    /**
     * Double-checked locking: only a caller that still finds it null under the class lock creates
     * the instance, and later calls return without locking.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }
    /**
     * Builds params for a full-screen, bottom-aligned, translucent overlay that never takes key
     * focus (FLAG_NOT_FOCUSABLE) and lays out under the display cutout and the hidden navigation
     * bar. refresh() passes a fresh copy to addView.
     */
    public final static WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.type = 2009;
        //windowManager 背景透明
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.setTitle("HealthCode");
        //状态栏沉浸式
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        //使用刘海屏全屏
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.
                LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        return layoutParams;
    }

    /**
     * 关闭窗口
     */
    public final void closeWindow(final int code) {
        // Only posts MSG_CLOSE_WINDOW, after dropping any pending hint, so teardown runs on the
        // main thread and without animation. The code is only written to the log.
        VLog.d(TAG, "closeWindow:" + code);
        handler.removeMessages(MSG_SHOW_HINT);
        handler.sendEmptyMessage(MSG_CLOSE_WINDOW);
    }

    /**
     * 添加对应appType的Tab View
     * @param appType 应用类型
     * @param tabLayout Tab容器
     */
    public final void addTabItem(int appType,TabLayout tabLayout) {
        // Adds one tab whose id is appType unless that type does not apply here. Type 3 needs
        // windowType 1, type 1 needs its package installed, and any other type is checked against
        // the second package. Tabs are added unselected; refresh() chooses the selection
        // afterwards.
        VLog.d(TAG, "addNewTabItem appType " + appType);
        if(appType == 3) {
            if(windowType != 1) {
                VLog.d(TAG,"addNewTabItem error " + appType +" is not support scan!");
                return;
            }
        } else if(appType == 1) {
            if(!CommonUtils.isAppInstalled("com.tencent.mm")) {
                VLog.d(TAG,"addNewTabItem error " + appType +" is not Install!");
                return;
            }
        } else if(!CommonUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
            VLog.d(TAG,"addNewTabItem error " + appType +" is not Install!");
            return;
        }
        TabLayout.Tab newTab = tabLayout.newTab();
        newTab.setId(appType);
        View tabView = View.inflate(context, R.layout.tab_item, null);
        tabView.setOnTouchListener(new View.OnTouchListener() {
            // Returning true for every event means the tab view's click never fires. The press
            // shrink runs on down, and the grow plus the selection run on up or cancel.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While loading (open button disabled and spinner visible), touches are consumed
                // with no animation and no selection.
                if (!openButton.isClickable() && progressBar.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AnimatorUtils animatorUtils = AnimatorUtils.getInstance();
                    if (v != null) {
                        View title = v.findViewById(R.id.tab_title);
                        float scaleX = title.getScaleX();
                        // Shrinks from the current scale to 0.8 unless the title is already there.
                        // The selected title at 1.0 shrinks; an idle unselected one at 0.8 is left
                        // alone.
                        if (scaleX != 0.8f) {
                            VLog.d("AnimatorUtils", "doDownAnim");
                            animatorUtils.isDownAnimEnd = false;
                            // A still-running shrink from an earlier press is cancelled before the
                            // set is replaced.
                            if (animatorUtils.downAnimatorSet != null && (animatorUtils.downAnimatorSet.isStarted()
                                    || animatorUtils.downAnimatorSet.isRunning())) {
                                animatorUtils.downAnimatorSet.cancel();
                            }
                            animatorUtils.downAnimatorSet = new AnimatorSet();
                            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(title, "scaleX", scaleX, 0.8f);
                            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(title, "scaleY", scaleX, 0.8f);
                            scaleXAnim.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
                            scaleYAnim.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
                            scaleXAnim.setDuration(300L);
                            scaleYAnim.setDuration(300L);
                            scaleXAnim.addUpdateListener(new DownAnimUpdateListener(animatorUtils, title));
                            animatorUtils.downAnimatorSet.addListener(new DownAnimListener(animatorUtils));
                            animatorUtils.downAnimatorSet.play(scaleXAnim).with(scaleYAnim);
                            animatorUtils.downAnimatorSet.start();
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Position tag set at the end of addTabItem, used to look the tab up again for
                    // selection.
                    int index = (int) v.getTag();
                    TabLayout tab = tabLayout;
                    TabLayout.Tab currentTab = tab.getTabAt(tab.getSelectedTabPosition());
                    AnimatorUtils animatorUtils = AnimatorUtils.getInstance();
                    View selectedView = currentTab.getCustomView();
                    if (v != null) {
                        VLog.d("AnimatorUtils", "doUpAnim");
                        if (animatorUtils.upAnimatorSet != null && (animatorUtils.upAnimatorSet.isStarted()
                                || animatorUtils.upAnimatorSet.isRunning())) {
                            animatorUtils.upAnimatorSet.cancel();
                        }
                        animatorUtils.upAnimatorSet = new AnimatorSet();
                        // True when the touched tab is already the selected one; then only its own
                        // title grows back to 1.0.
                        boolean isSelected = v == selectedView;
                        View title = v.findViewById(R.id.tab_title);
                        View tabName = v.findViewById(R.id.tv_tab_name);
                        View indicator = v.findViewById(R.id.tab_indicator);
                        View selectedTitle = selectedView.findViewById(R.id.tab_title);
                        View selectedIndicator = selectedView.findViewById(R.id.tab_indicator);
                        indicator.setVisibility(View.VISIBLE);
                        ObjectAnimator selectedScaleX = null;
                        ObjectAnimator selectedScaleY;
                        // When switching, the old title shrinks 1.0→0.8 while the touched one
                        // grows 0.8→1.0, with all four animators in one set.
                        if (!isSelected) {
                            // 原选中的Tab缩小
                            selectedScaleX = ObjectAnimator.ofFloat(selectedTitle, "scaleX", 1.0f, 0.8f);
                            selectedScaleY = ObjectAnimator.ofFloat(selectedTitle, "scaleY", 1.0f, 0.8f);
                            selectedScaleX.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
                            selectedScaleY.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
                            selectedScaleX.setDuration(300L);
                            selectedScaleY.setDuration(300L);
                        } else {
                            selectedScaleY = null;
                        }
                        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(title, "scaleX", 0.8f, 1.0f);
                        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(title, "scaleY", 0.8f, 1.0f);
                        scaleXAnim.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
                        scaleYAnim.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
                        scaleXAnim.setDuration(300L);
                        scaleYAnim.setDuration(300L);
                        int measuredWidth = tabName.getMeasuredWidth();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                        scaleXAnim.addUpdateListener(new UpAnimUpdateListener(animatorUtils, isSelected, layoutParams,
                                measuredWidth, indicator, selectedTitle, selectedIndicator, title));
                        scaleXAnim.addListener(new UpAnimListener(animatorUtils));
                        if (!isSelected) {
                            if (animatorUtils.isDownAnimEnd) {
                                selectedIndicator.setVisibility(View.GONE);
                            }
                            animatorUtils.upAnimatorSet.play(scaleXAnim).with(scaleYAnim)
                                    .with(selectedScaleX).with(selectedScaleY);
                        } else {
                            animatorUtils.upAnimatorSet.play(scaleXAnim).with(scaleYAnim);
                        }
                        animatorUtils.upAnimatorSet.start();
                    }
                    tab = tabLayout;
                    // Selecting the current tab only reaches onTabReselected, which is empty, so
                    // its strategy is not relaunched. Any other tab goes through
                    // TabSelectedListener.
                    tab.selectTab(tab.getTabAt(index));
                }
                return true;
            }
        });
        TextView tabName = tabView.findViewById(R.id.tv_tab_name);
        ImageView tabImg = tabView.findViewById(R.id.iv_tab_img);
        int imgResId;
        // Types 1 and 2 get their own label and icon; 3, or any other type, gets the
        // national-platform ones.
        if (appType == 1) {
            tabName.setText(context.getString(R.string.weChat));
            imgResId = R.drawable.ic_weixin;
        } else if (appType == 2){
            tabName.setText(context.getString(R.string.aliPay));
            imgResId = R.drawable.ic_alipay;
        }else {
            tabName.setText(context.getString(R.string.national_platform));
            imgResId = R.drawable.ic_quick_app;
        }
        tabImg.setImageResource(imgResId);
        newTab.setCustomView(tabView);
        tabLayout.addTab(newTab, false);
        // The tag is the tab's position, not its type. For example, with type 2 skipped, the
        // type-3 tab gets tag 1.
        tabView.setTag(tabLayout.getTabCount() -1);
    }

    @Override
    public final void onForegroundChanged(String packageName, boolean isForeground) {

    }

    /**
     * 下滑关闭动画
     */
    public final void closeDownWindow() {
        // Drops pending hint and earlier close-down messages, so repeated Back presses or taps
        // queue a single close-down. The animation itself starts in MSG_CLOSE_DOWN.
        CommonUtils.exitPictureInPicture();
        handler.removeMessages(MSG_SHOW_HINT);
        handler.removeMessages(MSG_CLOSE_DOWN);
        Message msg = Message.obtain();
        msg.what = MSG_CLOSE_DOWN;
        handler.sendMessage(msg);
    }

    /**
     *
     * @param tabId 应用类型
     */
    public final void selectTab(final int tabId) {
        // A newer call replaces a pending one. The parameter shadows the tabId field, which the
        // handler compares against, and the id travels boxed as an Integer in obj.
        handler.removeMessages(MSG_SELECT_TAB);
        Message msg = Message.obtain();
        msg.what = MSG_SELECT_TAB;
        msg.obj = tabId;
        handler.sendMessage(msg);
    }

    /**
     * Created by reflection in refresh(): the OnComputeInternalInsetsListener interface and a
     * Proxy over it. Both must be set before addPermissionListener or removePermissionListener
     * does anything.
     */
    public Object listenerProxy = null;
    public Class listenerInterface = null;
    /**
     * Guarded by this; it pairs add and remove so the insets listener is registered at most once
     * at a time.
     */
    private Boolean permissionListenerAdded = false;
    /**
     * Main-looper handler where every posted state change runs. Most cases first check
     * isWindowShowing(), because messages can still arrive after the window closed.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Open-button path: animates the card upward. The "closeUpWindow" end reaches
                // onAnimEnd, which closes the window.
                case MSG_CLOSE_UP:
                    if (isWindowShowing()) {
                        VLog.d(TAG, "closeUpWindow");
                        if (!useBlur) {
                            AnimatorUtils.getInstance().closeUpAnim(healthCodeLayout, blurImageView);
                        } else {
                            AnimatorUtils.getInstance().closeUpAnim(healthCodeLayout, blurSurfaceView);
                        }
                    }
                    break;
                case MSG_SHOW_ANIM:
                    // Loading look: spinner and loading text visible, quick-app card hidden, and
                    // the open button dimmed to 0.3 and disabled. Only a hide-hint or a quick-app
                    // card re-enables it.
                    try {
                        if (isWindowShowing()) {
                            VLog.d(TAG, "showAnim");
                            hintHidden = false;
                            hintView.setVisibility(View.VISIBLE);
                            normalLayout.setVisibility(View.VISIBLE);
                            quickAppContainer.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            hintText.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.loading);
                            openButton.setAlpha(0.3f);
                            openButton.setClickable(false);
                        }
                    }catch (Exception e) {
                        VLog.e(TAG,"showAnim error ",e);
                    }
                    break;
                // closeWindow and closeDownWindow remove pending copies. The timeout from
                // startLoading carries the server_unavailable text.
                case MSG_SHOW_HINT:
                    VLog.d(TAG, "showHint");
                    if (!isWindowShowing()) {
                        break;
                    }
                    hintHidden = false;
                    progressBar.setVisibility(View.GONE);
                    AnimatorUtils.getInstance().stopProgressAnim(progressBar);
                    hintView.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);
                    // obj must be a String, from showHint or from the timeout armed in
                    // startLoading. The spinner and its animation stop, and the open button stays
                    // disabled.
                    String hint = (String) msg.obj;
                    hintText.setText(hint);
                    openButton.setAlpha(0.3f);
                    openButton.setClickable(false);
                    break;
                case MSG_HIDE_HINT:
                    VLog.d(TAG, "hideHint");
                    if (isWindowShowing()) {
                        // Re-enables the open button. Through hintHidden, it also lets the insets
                        // proxy cut the hint area out of the touchable region.
                        hintHidden = true;
                        hintView.setVisibility(View.INVISIBLE);
                        openButton.setAlpha(1.0f);
                        openButton.setClickable(true);
                        // Inset rect for healthCodeLayout: 16 dp on each side, 56 dp at the top,
                        // 90 dp at the bottom. For example, at 3 px per dp on a 1080×900 px card
                        // this gives (48, 168)–(1032, 630).
                        healthCodeLayout.setRectBounds(DimensionUtils.dpToPx(16),
                                DimensionUtils.dpToPx(56),
                                healthCodeLayout.getMeasuredWidth() -
                                        DimensionUtils.dpToPx(16),
                                healthCodeLayout.getMeasuredHeight() -
                                        DimensionUtils.dpToPx(90));
                    }
                    break;
                case MSG_SHOW_QUICK_APP:
                    if (isWindowShowing()) {
                        VLog.d(TAG, "showQuickApp");
                        hintHidden = false;
                        normalLayout.setVisibility(View.GONE);
                        quickAppContainer.removeAllViews();
                        quickAppContainer.setVisibility(View.VISIBLE);
                        // obj must be a View. The container is emptied first so it holds exactly
                        // this card, and the open button is enabled at once.
                        View view = (View) msg.obj;
                        quickAppContainer.addView(view);
                        openButton.setClickable(true);
                        openButton.setAlpha(1.0f);
                    }
                    break;
                case MSG_CLOSE_QUICK_APP:
                    // Not gated on isWindowShowing(). Before the first refresh() the views are
                    // null, and the resulting exception is ignored.
                    try {
                        VLog.d(TAG, "closeQuickApp");
                        normalLayout.setVisibility(View.VISIBLE);
                        quickAppContainer.removeAllViews();
                        quickAppContainer.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                    break;
                case MSG_CLOSE_WINDOW:
                    VLog.d(TAG, "closeWindow");
                    // Each step here tolerates a repeat, for example screen-off during a close
                    // animation. View removal needs a non-null windowView, and unregistering a
                    // receiver that is not registered throws into the catch below.
                    try {
                        CommonUtils.updateSuperCardStatus(0);
                        if (windowManager != null && windowView != null) {
                            // The insets listener is removed while windowView still refers to the
                            // attached view, before the view is detached.
                            removePermissionListener(windowView.getViewTreeObserver());
                            // removeViewImmediate detaches synchronously, so the view is gone
                            // before the callbacks below run.
                            windowManager.removeViewImmediate(windowView);
                            windowView = null;
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, "closeWindow", e);
                    }
                    if (closeCallback != null) {
                        closeCallback.onClosed(false);
                    }
                    if (quickAppContainer != null) {
                        // Detaches the card view, so a later window can show it again.
                        quickAppContainer.removeAllViews();
                    }
                    try {
                        context.unregisterReceiver(screenReceiver);
                    } catch (Exception e) {
                        // not registered
                    }
                    // From here on isWindowShowing() is false: pending messages that check it do
                    // nothing, and refresh() may build a new window.
                    windowManager = null;
                    if (stateListener != null) {
                        stateListener.onStateChanged(4);
                    }
                    CommonUtils.exitPictureInPicture();
                    // 注销进程监听
                    ProcessObserverUtils observerUtils = ProcessObserverUtils.getInstance();
                    // registering is cleared first, so a repeated close skips this block.
                    // vivoRegistered picks between the saved unregister method and
                    // IActivityManager.unregisterProcessObserver looked up by reflection.
                    if (observerUtils.registering) {
                        observerUtils.registering = false;
                        if (observerUtils.vivoRegistered) {
                            try {
                                observerUtils.unregisterMethod.invoke(observerUtils.activityManager,
                                        observerUtils.vivoProcessObserver);
                                VLog.d("ProcessObserverUtils", " unregister vivoProcessObserver ");
                            } catch (Exception e) {
                                VLog.e("ProcessObserverUtils", " unregister vivoProcessObserver failed", e);
                            }
                        } else {
                            try {
                                observerUtils.getActivityManager();
                                Method unregisterMethod = Class.forName("android.app.IActivityManager")
                                        .getDeclaredMethod("unregisterProcessObserver", IProcessObserver.class);
                                unregisterMethod.setAccessible(true);
                                unregisterMethod.invoke(observerUtils.activityManager, observerUtils.processObserver);
                                VLog.d("ProcessObserverUtils", " unRegister ProcessObserver ");
                            } catch (Exception e) {
                                VLog.e("ProcessObserverUtils", "registerProcessObserver failed", e);
                            }
                        }
                    }
                    if (contentResolver != null) {
                        contentResolver.unregisterContentObserver(inputMethodObserver);
                    }
                    if (contentResolver != null) {
                        contentResolver.unregisterContentObserver(agentObserver);
                    }
                    break;
                case MSG_SHOW_EMPTY:
                    VLog.d(TAG, "showEmpty");
                    if (!isWindowShowing()) {
                        break;
                    }
                    // Blank state: the hint area is shown without spinner or text, and the open
                    // button is dimmed and disabled.
                    hintHidden = false;
                    hintView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    AnimatorUtils.getInstance().stopProgressAnim(progressBar);
                    hintText.setVisibility(View.GONE);
                    openButton.setAlpha(0.3f);
                    openButton.setClickable(false);
                    break;
                case MSG_CLOSE_DOWN:
                    if (isWindowShowing()) {
                        // The screen region under hintView is captured, blurred at radius 25 and
                        // set as its background. The card then slides down showing a still image
                        // while normalLayout is hidden.
                        Rect rect = new Rect();
                        hintView.getGlobalVisibleRect(rect);
                        VLog.d(TAG, "closeDownWindow:" + rect.toString());
                        BlurManager blurManager = BlurManager.getInstance(context);
                        Bitmap bitmap = blurManager.captureRegion(rect,
                                hintView.getWidth(), hintView.getHeight());
                        // A phone that refuses the screenshot keeps the plain background.
                        if (bitmap != null) {
                            Bitmap bluredBitmap = blurManager.blurBitmap(bitmap, 25);
                            hintView.setBackground(new BitmapDrawable(context.
                                    getResources(), bluredBitmap));
                        }
                        hintView.setVisibility(View.VISIBLE);
                        normalLayout.setVisibility(View.GONE);
                        healthCodeLayout.setRectBounds(0.0f, 0.0f, 0.0f, 0.0f);
                        // The "closeDownWindow" animation end reaches onAnimEnd, which closes the
                        // window.
                        if (!useBlur) {
                            AnimatorUtils.getInstance().closeDownAnim(healthCodeLayout, blurImageView);
                        } else {
                            AnimatorUtils.getInstance().closeDownAnim(healthCodeLayout, blurSurfaceView);
                        }
                    }
                    break;
                case MSG_SELECT_TAB:
                    // A location result after the window closed would select (and launch) a tab of
                    // the closed window.
                    if(tabLayout == null || !isWindowShowing()) {
                        break;
                    }
                    // Every tab is restyled. The matching id is selected with full alpha and scale
                    // and its indicator shown; the others get 0.7 alpha and 0.8 scale. Every
                    // indicator takes its name's measured width.
                    int id = (Integer) msg.obj;
                    int tabCount = tabLayout.getTabCount();
                    VLog.d(TAG, "selectTab tabId:" + id + ",count:" + tabCount);
                    for(int i=0;i<tabCount;i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if(tab == null) {
                            continue;
                        }
                        View v = tab.getCustomView();
                        View title = v.findViewById(R.id.tab_title) ;
                        View titleText = v.findViewById(R.id.tv_tab_name);
                        View lineView = v.findViewById(R.id.tab_indicator);
                        RelativeLayout.LayoutParams tabIndicatorLayoutParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
                        tabIndicatorLayoutParams.width = titleText.getMeasuredWidth();
                        lineView.setLayoutParams(tabIndicatorLayoutParams);
                        lineView.setAlpha(0.8f);
                        if(tab.getId()==id) {
                            // The toast appears only when the location picks a tab other than the
                            // current one, for example stored tab 2 and a city mapped to 1.
                            // tab.select() on a different tab then runs TabSelectedListener, which
                            // launches that tab's strategy.
                            if(tabId != id) {
                                ToastUtils.showCustomToast(context,context.getResources()
                                        .getText(R.string.switch_instructions));
                            }
                            tab.select();
                            lineView.setVisibility(View.VISIBLE);
                            title.setAlpha(1.0f);
                            title.setScaleX(1.0f);
                            title.setScaleY(1.0f);
                        } else {
                            lineView.setVisibility(View.GONE);
                            title.setAlpha(0.7f);
                            title.setScaleX(0.8f);
                            title.setScaleY(0.8f);
                        }
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Registers listenerProxy on the observer through reflection. It needs refresh() to have built
     * listenerInterface and listenerProxy; otherwise it only logs.
     */
    public final void addPermissionListener(ViewTreeObserver viewTreeObserver) {
        if ((listenerInterface != null) && (listenerProxy != null)) {
            synchronized (this) {
                if (permissionListenerAdded) {
                    Log.d(TAG, "addOnPermissionsChangeListener already, return");
                    return;
                } else {
                    permissionListenerAdded = true;
                }
                try {
                    CommonUtils.invokeMethod(viewTreeObserver, "addOnComputeInternalInsetsListener",
                            new Class[]{listenerInterface}, listenerProxy);
                } catch (Throwable e) {
                    Log.e(TAG, "addOnPermissionsChangeListener error " + e.getMessage(), e);
                }
            }
        } else {
            Log.e(TAG, "addOnPermissionsChangeListener fail mOnPermissionsChangedListenerProxyInstance : "
                    + listenerProxy + " sPermissionChangeListener:" + listenerInterface);
        }
    }

    /**
     * Main-looper observer on input_method_state. A value of 1 makes the selected tab's strategy
     * enlarge its picture and closes the window without animation. A missing setting makes getInt
     * throw SettingNotFoundException, which is logged as a warning like any other failure.
     */
    public ContentObserver inputMethodObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public final void onChange(boolean selfChange) {
            try {
                if (contentResolver != null) {
                    int inputState = Settings.System.getInt(contentResolver, "input_method_state");
                    VLog.d(TAG, "onChange :" + inputState);
                    if (inputState == 1) {
                        ManagerFactory.getStrategy(
                                tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getId())
                                .enLargePicture();
                        closeWindow(2);
                    }
                }
            } catch (Exception e) {
                VLog.w(TAG, "error:" + e.getMessage());
            }
        }
    };

    /**
     * Same pattern for agent_window_status, registered with descendants: a value of 1 closes the
     * window at once.
     */
    public ContentObserver agentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public final void onChange(boolean selfChange) {
            try {
                if (contentResolver != null) {
                    int inputState = Settings.System.getInt(contentResolver, "agent_window_status");
                    VLog.d(TAG, "jovi agent onChange :" + inputState);
                    if (inputState == 1) {
                        closeWindow(3);
                    }
                }
            } catch (Exception e) {
                VLog.w(TAG, "error:" + e.getMessage());
            }
        }
    };

    /**
     * Shows loading now and arms a 10 000 ms timeout that shows server_unavailable. A later
     * showHint, showEmpty, hideHint, closeWindow or closeDownWindow removes that timeout, and
     * calling this again restarts the timer.
     */
    public final void startLoading() {
        handler.removeMessages(MSG_HIDE_HINT);
        handler.removeMessages(MSG_SHOW_HINT);
        handler.removeMessages(MSG_SHOW_ANIM);
        handler.sendEmptyMessage(MSG_SHOW_ANIM);
        Message message = Message.obtain();
        message.what = MSG_SHOW_HINT;
        message.obj = context.getString(R.string.server_unavailable);
        handler.sendMessageDelayed(message, 10 * 1000);
    }

    /**
     * Replaces any queued hint, including the loading timeout, with this text on the next handler
     * turn.
     */
    public final void showHint(String hint) {
        Message message = Message.obtain();
        message.what = MSG_SHOW_HINT;
        message.obj = hint;
        handler.removeMessages(MSG_SHOW_HINT);
        handler.sendMessage(message);
    }

    /**
     * Cancels pending loading, hint and hide messages, so the empty state is the last one applied.
     */
    public final void showEmpty() {
        handler.removeMessages(MSG_HIDE_HINT);
        handler.removeMessages(MSG_SHOW_ANIM);
        handler.removeMessages(MSG_SHOW_EMPTY);
        handler.removeMessages(MSG_SHOW_HINT);
        handler.sendEmptyMessage(MSG_SHOW_EMPTY);
    }

    /**
     * 隐藏提示view
     */
    public final void hideHint() {
        // Hides after 1500 ms. startLoading and showEmpty cancel it within that time but showHint
        // does not, so a hint posted meanwhile is hidden when this fires.
        handler.removeMessages(MSG_SHOW_HINT);
        handler.removeMessages(MSG_HIDE_HINT);
        handler.sendEmptyMessageDelayed(MSG_HIDE_HINT,
                1500);
    }

    public final boolean isWindowShowing() {
        return windowManager != null;
    }

    /**
     * Double clicks are ignored. The open button, only while a window shows, posts the close-up
     * animation and enlarges the selected tab's picture; close and background both start the
     * close-down. Each click is reported with an event id chosen by windowType.
     */
    @Override
    public void onClick(View v) {
        if(CommonUtils.isDoubleClick()) {
            return;
        }
        String eventId = "A673|10008";
        // The event id depends on windowType. btn_click is "1" for open and "3" for both close and
        // background taps.
        switch (v.getId()) {
            case R.id.iv_open:
                VLog.d(TAG, "iv_open");
                if (isWindowShowing()) {
                    handler.removeMessages(MSG_SHOW_HINT);
                    handler.removeMessages(MSG_CLOSE_UP);
                    Message msg = Message.obtain();
                    msg.what = MSG_CLOSE_UP;
                    handler.sendMessage(msg);
                    // enLargePicture runs now, before the posted close-up message starts its
                    // animation.
                    ManagerFactory.getStrategy(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getId())
                            .enLargePicture();
                    ReportUtils.traceEventCommit(windowType != 1 ? "A673|10012" : eventId,
                            new EventData.Builder().addParam("btn_click", "1").build());
                }
                break;
            case R.id.iv_close:
            case R.id.iv_bg:
                VLog.d(TAG, "iv_close");
                closeDownWindow();
                ReportUtils.traceEventCommit(windowType != 1 ? "A673|10012" : eventId,
                        new EventData.Builder().addParam("btn_click", "3").build());
            default:
                break;
        }
    }
    /**
     * InvocationHandler behind the reflective OnComputeInternalInsetsListener.
     * onComputeInternalInsets is answered here, and every other method is forwarded to object,
     * which refresh() sets to the window's ViewTreeObserver. All calls return null, and throwables
     * are only logged.
     */
    public final class PermissionListenerProxy implements InvocationHandler {
        private Object object = null;
        final private Object mLock = new Object();
        public PermissionListenerProxy(Object object) {
            this.object = object;
        }
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                synchronized (mLock) {
                    if (method == null) {
                        Log.e(TAG, "PermissionListenerImpl method null");
                        return null;
                    }
                    if (method != null && TextUtils.equals("onComputeInternalInsets",
                            method.getName())) {
                        Region rgn = new Region();
                        Region tapRegion = new Region();
                        try {
                            // args[0] is the insets info. Setting TOUCHABLE_INSETS_REGION on it
                            // makes the window take touches only inside touchableRegion.
                            Object internalInfo = args[0];
                            rgn.set(0, 0, DeviceUtils.getScreenWidth(),
                                    DeviceUtils.getScreenHeight());
                            Rect rect = CommonUtils.getViewScreenRect(hintView);
                            // hintView's screen rect is moved up by the status bar height. For
                            // example, top 400 and bottom 1300 with a 100 px bar become 300 and
                            // 1200.
                            int start = rect.top - CommonUtils.getStatusBarHeight();
                            int end = rect.bottom - CommonUtils.getStatusBarHeight();
                            rect.top = start;
                            rect.bottom = end;
                            tapRegion.set(rect);
                            Class<?> internalInfoClass = Class.forName("android.view.ViewTreeObserver$InternalInsetsInfo");
                            int TOUCHABLE_REGION_INSETS = (int) CommonUtils.getStaticField(
                                    internalInfoClass,"TOUCHABLE_INSETS_REGION");
                            CommonUtils.invokeMethod(internalInfo, "setTouchableInsets",
                                    new Class[]{Integer.TYPE}, TOUCHABLE_REGION_INSETS);
                            Region touchableRegion = (Region) CommonUtils.getField(
                                    internalInfo, "touchableRegion");
                            // With the hint hidden, screen XOR hint rect leaves the screen minus
                            // the hint area, so taps there reach whatever lies below. Otherwise
                            // the whole screen stays touchable.
                            if (hintHidden) {
                                tapRegion.op(rgn, Region.Op.XOR);
                                rgn = tapRegion;
                            }
                            touchableRegion.set(rgn);
                        } catch (Exception e) {
                            VLog.e(TAG, "onComputeInternalInsets ", e);
                        }
                        return null;
                    }
                    return method.invoke(object, args);
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "invoke", throwable);
            }
            return null;
        }
    }

    /**
     * The "showWindow" end makes the backdrop clickable, since refresh() left it disabled. Either
     * close animation's end posts the teardown with code 4.
     */
    @Override
    public final void onAnimEnd(String animName) {
        VLog.d(TAG, "onAnimEnd:" + animName);
        if (TextUtils.equals(animName, "showWindow")) {
            if (!useBlur) {
                blurImageView.setClickable(true);
            } else {
                blurSurfaceView.setClickable(true);
            }
        } else if (TextUtils.equals(animName, "closeDownWindow")
                || TextUtils.equals(animName, "closeUpWindow")) {
            //关闭窗口
            closeWindow(4);
        }
    }

    /**
     * At a close animation's start the backdrop stops taking clicks, so a tap during the animation
     * cannot queue another close-down.
     */
    @Override
    public final void onAnimStart(String animName) {
        VLog.d(TAG, "onAnimStart:" + animName);
        if (TextUtils.equals(animName, "closeDownWindow")
                || TextUtils.equals(animName, "closeUpWindow")) {
            //退出画中画模式
            CommonUtils.exitPictureInPicture();
            if (!useBlur) {
                blurImageView.setClickable(false);
            } else {
                blurSurfaceView.setClickable(false);
            }
        }
    }
    /**
     * Mirror of addPermissionListener: it acts only when the flag says added, clears the flag,
     * then removes the proxy through reflection.
     */
    public final void removePermissionListener(ViewTreeObserver observer) {
        Log.i(TAG, "removeOnPermissionsChangeListener");
        if ((listenerInterface != null) && (listenerProxy != null)) {
            synchronized (this) {
                if (!permissionListenerAdded) {
                    Log.d(TAG, "removeOnPermissionsChangeListener not add, return");
                    return;
                } else {
                    permissionListenerAdded = false;
                }
                try {
                    CommonUtils.invokeMethod(observer, "removeOnComputeInternalInsetsListener",
                            new Class[]{listenerInterface}, listenerProxy);
                    Log.d(TAG, "removeOnPermissionsChangeListener success");
                } catch (Throwable e) {
                    Log.e(TAG, "removeOnPermissionsChangeListener error " + e.getMessage(), e);
                }
            }
        } else {
            Log.e(TAG, "removeOnPermissionsChangeListener fail mOnPermissionsChangedListenerProxyInstance : "
                    + listenerProxy + " sPermissionChangeListener:" + listenerInterface);
        }
    }
    /** Screen off closes the window (state 10); registered while the window shows. */
    private final HealthCodeReceiver screenReceiver = new HealthCodeReceiver();

    /**
     * Shows the window for windowType: inflates dialog_window, a tab for each installed app (the
     * quick-app tab in health-code mode only), the last tab selected, then the location picks the
     * city's tab. A call while a window is attached, including during a close animation, only
     * logs.
     */
    public final void refresh() {
        // Already attached, including during a close animation: nothing is rebuilt.
        if (isWindowShowing()) {
            VLog.w(TAG, "showWindow isShowing!");
            return;
        }
        VLog.d(TAG, "showWindow start!");
        city = "";
        CommonUtils.exitPictureInPicture();
        // Set before anything else is built, so isWindowShowing() is true from here on.
        windowManager = DeviceUtils.getWindowManager();
        contentResolver = context.getContentResolver();
        // The window's views (TabLayout) need the app's AppCompat theme.
        windowView = View.inflate(new ContextThemeWrapper(context, R.style.AppTheme), R.layout.dialog_window, null);
        healthCodeLayout = windowView.findViewById(R.id.constraint_dialog);
        titleText = windowView.findViewById(R.id.tv_name);
        hintView = windowView.findViewById(R.id.ll_content);
        normalLayout = windowView.findViewById(R.id.ll_hint);
        quickAppContainer = windowView.findViewById(R.id.quick_app_content);
        progressBar = windowView.findViewById(R.id.iv_image);
        hintText = windowView.findViewById(R.id.tv_hint);
        openButton = windowView.findViewById(R.id.iv_open);
        closeButton = windowView.findViewById(R.id.iv_close);
        tabLayout = windowView.findViewById(R.id.tab_layout);
        blurSurfaceView = windowView.findViewById(R.id.blur_view);
        blurImageView = windowView.findViewById(R.id.iv_bg);
        // A Back key release that no view handles triggers closeDownWindow.
        windowView.addOnUnhandledKeyEventListener(new UnhandledKeyEventListener(this));
        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The background closes the window only once the show animation has ended (onAnimEnd).
        if (useBlur) {
            blurImageView.setVisibility(View.GONE);
            blurSurfaceView.setVisibility(View.VISIBLE);
            blurSurfaceView.setBlurRadius(1.0f);
            blurSurfaceView.setOnClickListener(new BlurClickListener(this));
            blurSurfaceView.setClickable(false);
        } else {
            blurSurfaceView.setVisibility(View.GONE);
            Bitmap bitmap = BlurManager.getInstance(context).doBlurWindow(0, 25, 4);
            if (bitmap != null) {
                blurImageView.setImageBitmap(bitmap);
            }
            blurImageView.setOnClickListener(this);
            blurImageView.setClickable(false);
        }
        // Stored tab for this mode. In scan mode it also picks the title: 1 gives the first scan
        // title, and any other id gives the second.
        int lastTabId = CommonUtils.getLastSelectTabId(windowType);
        if (windowType == 1) {
            titleText.setText(R.string.health_code_name);
        } else {
            titleText.setText(lastTabId == 1 ? R.string.scan_wechat : R.string.scan_alipay);
        }
        // Tabs are added in id order; the position tags of addTabItem depend on it.
        addTabItem(1, tabLayout);
        addTabItem(2, tabLayout);
        addTabItem(3, tabLayout);
        // The listener is attached before the select() below, so the initial selection launches
        // its strategy and saves the tab.
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));
        // The stored tab, or the first one when it has no tab here, is selected at once, which
        // launches its strategy.
        TabLayout.Tab selected = tabLayout.getTabAt(0);
        // Ids are unique, so at most one tab matches. With no match tab 0 stays, and with no tabs
        // at all selected is null.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (tabLayout.getTabAt(i).getId() == lastTabId) {
                selected = tabLayout.getTabAt(i);
            }
        }
        if (selected != null) {
            selected.select();
        }
        windowView.addOnLayoutChangeListener(new LayoutChangeListener(this));
        try {
            // Interface and proxy must exist before addPermissionListener, which otherwise only
            // logs. The proxy forwards non-insets calls to this window's ViewTreeObserver.
            listenerInterface = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            listenerProxy = Proxy.newProxyInstance(listenerInterface.getClassLoader(),
                    new Class[]{listenerInterface}, new PermissionListenerProxy(windowView.getViewTreeObserver()));
        } catch (Throwable e) {
            VLog.e(TAG, "initPermissionsChangeListener", e);
        }
        addPermissionListener(windowView.getViewTreeObserver());
        // The insets listener is already on the tree observer when the view is attached.
        windowManager.addView(windowView, createLayoutParams());
        contentResolver.registerContentObserver(Settings.System.getUriFor("input_method_state"),
                false, inputMethodObserver);
        contentResolver.registerContentObserver(Settings.System.getUriFor("agent_window_status"),
                true, agentObserver);
        // Screen-off broadcasts go to screenReceiver until MSG_CLOSE_WINDOW unregisters it.
        context.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // Paired with updateSuperCardStatus(0) in the close path.
        CommonUtils.updateSuperCardStatus(1);
        // Scan mode keeps the stored tab; the health code follows the located city.
        if (windowType == 1) {
            SceneLocationManager.getInstance().requestSingleLocation(new LocationRequestCallback(this), null);
        }
        // The listener is set before showAnim, so that animation's start and end reach onAnimStart
        // and onAnimEnd.
        AnimatorUtils.getInstance().setAnimatorListener(this);
        AnimatorUtils.getInstance().showAnim(healthCodeLayout);
        VLog.d(TAG, "showWindow end!");
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

    /**
     * Same test as isWindowShowing().
     */
    public final boolean isRunning() {
        return isWindowShowing();
    }

    public static boolean isConfigChanged() {
        return configChanged;
    }

    /** Re-reads the city config from the unified-config provider and clears the changed flag. */
    public static void updateConfig() {
        configChanged = false;
        ConfigUtils.getInstance().updateConfigBean();
    }

    public final boolean getConfigChanged() {
        return configChanged;
    }

    public final void handleConfigChanged() {
        updateConfig();
    }

    /** Tells the state listener; 10 (screen off) also closes the window at once. */
    public final void setState(int state) {
        VLog.d(TAG, "setState:" + state);
        if (state == 10) {
            // closeWindow only posts, so the listener hears 10 first and then 4 when the teardown
            // runs.
            closeWindow(state);
        }
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    /**
     * The only call here passes false, from MSG_CLOSE_WINDOW.
     */
    public interface CloseCallback{
        void onClosed(boolean isDisplaySuperCard);
    }
}
