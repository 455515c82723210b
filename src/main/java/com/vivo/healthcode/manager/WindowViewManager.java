/*
 * Shows and removes a full-screen overlay window that holds a tabbed card, with one tab per
 * app-switch strategy id 1, 2 or 3, over a blurred backdrop. showWindow inflates the layout,
 * builds the tabs and adds the view through WindowManager. It then registers two settings
 * observers, a screen-off receiver and a reflective ViewTreeObserver insets listener; the close
 * messages undo those registrations and remove the view. Nearly all view-state changes go as
 * messages through mMainHandler on the main looper, and most public show and close methods only
 * post or cancel those messages. The window's touchable area is recomputed on each insets pass
 * from needTouch, so some states let touches reach what lies underneath, and isShowing depends
 * only on windowManager being non-null.
 */
package com.vivo.healthcode.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.vivo.blur.VivoBlurSurfaceView;
import com.vivo.healthcode.BuildConfig;
import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.R;
import com.vivo.healthcode.Utils.AnimatorUtils;
import com.vivo.healthcode.Utils.BlurManager;
import com.vivo.healthcode.Utils.CommonUtils;
import com.vivo.healthcode.Utils.ConfigUtils;
import com.vivo.healthcode.Utils.DensityUtil;
import com.vivo.healthcode.Utils.DeviceUtils;
import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.Utils.ProcessObserverUtils;
import com.vivo.healthcode.Utils.WindowToast;
import com.vivo.healthcode.analytics.VcodeReportParams;
import com.vivo.healthcode.analytics.VcodeReportUtils;
import com.vivo.healthcode.beans.AreaBean;
import com.vivo.healthcode.beans.CityBean;
import com.vivo.healthcode.http.HttpRequestManager;
import com.vivo.healthcode.view.VivoLinearLayout;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * Used as a single process-wide instance through getInstance. It is its own click listener for the
 * open button, close button, content area and static backdrop, and it registers itself as the
 * foreground-activity listener while the window is shown.
 */
public class WindowViewManager
        implements View.OnClickListener, ProcessObserverUtils.OnForegroundActivitiesChangedListener {

    private static final String TAG = "WindowViewManager";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile WindowViewManager sInstance;
    private WindowManager windowManager;
    /**
     * A value of 1 selects health mode: the health title, the key_health_tab stored key and all
     * three tabs. Any other value selects scan mode, which uses key_scan_tab and never adds tab 3.
     * showWindow and addNewTabItem read it when the window is built, and onTabSelected, onClick
     * and reportTabClick read it while it is shown.
     */
    private int windowType = 1;
    private VivoLinearLayout windowDialog;
    /**
     * City from the last successful location lookup. showWindow resets it to an empty string, and
     * reportTabClick sends it for every tab except 3.
     */
    String cityName;

    /**
     * These three values are passed to doBlurWindow to build the static backdrop bitmap, which is
     * used only when dynamic blur is not supported.
     */
    private static final int UP_SLIDE_BLUR_RADIUS = 25;
    private static final float UP_SLIDE_BLUR_SCALED = 4;
    private static final int UP_SLIDE_BG_COLOR = 0;

    private View windowView;
    View contentView;
    private View windowTitleView;
    private TextView windowTitleName;
    private View windowContentView;
    private LinearLayout windowHint;
    private FrameLayout windowQuckAppView;
    private View windowNavigationView;
    private ProgressBar ivHintImg;
    private TextView tvHintDesc;
    ImageView ivOpen;
    ImageView ivClose;

    private ImageView imageViewBg;

    private TabLayout tabLayout;
    /**
     * Holds a tab id (1, 2 or 3), not a tab position. A value of 0 means no tab has been chosen
     * yet, and addNewTabItem relies on that to give the selection to the first tab it actually
     * adds.
     */
    private int lastSelectTabId;

    /**
     * These are the 'what' values handled by mMainHandler. MSG_SHOW_HINT, MSG_HIDE_HINT and
     * MSG_SHOW_QUICK also serve as the final-state type carried in msg.obj of a MSG_CLOSE_AMIN
     * message.
     */
    private final int MSG_ENLARGE_AMIN = 0;
    private final int MSG_OPEN_AMIN = 1;
    private final int MSG_CLOSE_AMIN = 2;
    private final int MSG_SHOW_HINT = 3;
    private final int MSG_HIDE_HINT = 4;
    private final int MSG_SHOW_QUICK = 5;
    private final int MSG_CLOSE_QUICK = 6;
    private final int MSG_CLOSE_WINDOW = 7;
    private final int MSG_SHOW_EMPTY = 8;
    private final int MSG_CLOSE_DOWN_AMIN = 9;

    /**
     * Told true right after showWindow adds the view, and false after a close path has removed it.
     */
    WindowStatusChange windowStatusChange;

    PowerManager powerManager;

    HealthCodeReceiver healthCodeReceiver = new HealthCodeReceiver();

    private Context mContext;

    /**
     * Every state change below runs on the main looper, so callers on other threads only post
     * messages. Each case is either one visible state of the card or one close transition.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                // Fades the backdrop and the dialog out together over 83 ms. Observers, the
                // receiver and the process observer are released when the fade starts, and the
                // view is removed only when the fade ends, so isShowing stays true during those 83
                // ms.
                case MSG_ENLARGE_AMIN:
                    if (windowContentView != null) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator animatoraBg =
                                ObjectAnimator.ofFloat(imageViewBg, "alpha", 1f, 0f);
                        ObjectAnimator animatoraDialog =
                                ObjectAnimator.ofFloat(windowDialog, "alpha", 1f, 0f);
                        animatoraBg.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
                        animatoraDialog.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
                        animatoraBg.setDuration(83);
                        animatoraDialog.setDuration(83);
                        animatorSet.play(animatoraBg).with(animatoraDialog);
                        animatoraBg.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                CommonUtils.exitPictureInPicture();
                                ProcessObserverUtils.getInstance().destoryProcessObserver();
                                unRegisterSoftInput();
                                unRegisterJoviAgentSettings();
                                unRegisterScreen();
                                super.onAnimationStart(animation);
                            }
                        });
                        // This is the same removal that MSG_CLOSE_WINDOW does. The insets proxy is
                        // detached before the view is removed, then the hint and quick-app
                        // container are reset, the listener is told false, and windowManager is
                        // cleared so isShowing turns false.
                        animatoraBg.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    CommonUtils.updateSuperCardStatus(0);
                                    if (windowManager != null) {
                                        if (windowView != null) {
                                            removeOnPermissionsChangeListener(
                                                    windowView.getViewTreeObserver());
                                            windowManager.removeViewImmediate(windowView);
                                            windowView = null;
                                        }
                                        closeHint(false);
                                        closeQuickAppCard();
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "closeWindow", e);
                                }
                                if (windowStatusChange != null) {
                                    windowStatusChange.windowChange(false);
                                }
                                windowManager = null;
                                super.onAnimationEnd(animation);
                            }
                        });
                        animatorSet.start();
                    }
                    break;
                // Loading state: the content and hint are visible, the quick-app container is
                // gone, and the open button is dimmed to 0.3 with tag false so onClick ignores it.
                // needTouch false keeps the whole screen touchable. This is skipped when the
                // window is gone or the hint image is already animating.
                case MSG_OPEN_AMIN:
                    try {
                        if (!isShowing()) {
                            return;
                        }
                        if (ivHintImg.getAnimation() != null) {
                            return;
                        }
                        needTouch = false;
                        LogUtils.d(TAG, "showAnim");
                        windowContentView.setVisibility(View.VISIBLE);
                        windowHint.setVisibility(View.VISIBLE);
                        windowQuckAppView.setVisibility(View.GONE);
                        ivHintImg.setVisibility(View.VISIBLE);
                        tvHintDesc.setVisibility(View.VISIBLE);
                        tvHintDesc.setText(R.string.loading);
                        ivOpen.setAlpha(0.3f);
                        ivOpen.setTag(false);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "showAnim error ", e);
                    }
                    break;
                // End of a loading phase. msg.obj picks the final state, and the non-animated
                // variant is called so that no new loading phase is queued. Example:
                // closeAnim(MSG_HIDE_HINT) lands here 1000 ms later and calls closeHint(false),
                // which posts MSG_HIDE_HINT. Any other obj value does nothing.
                case MSG_CLOSE_AMIN:
                    try {
                        // msg.obj is an Integer boxed by showAnim or closeAnim, so this unboxing
                        // cast holds for messages built there.
                        int hintType = (int) msg.obj;
                        if (hintType == MSG_SHOW_HINT) {
                            showHint(false);
                        } else if (hintType == MSG_HIDE_HINT) {
                            closeHint(false);
                        } else if (hintType == MSG_SHOW_QUICK) {
                            showQuickAppCard(contentView, false);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "closeAnim error ", e);
                    }
                    break;
                // Error state: the hint image and its fixed text stay visible, the open button is
                // disabled, and needTouch false keeps touches on the whole screen for this window.
                case MSG_SHOW_HINT:
                    needTouch = false;
                    LogUtils.d(TAG, "showHint");
                    if (ivHintImg != null && ivHintImg.getAnimation() != null) {
                        LogUtils.d(TAG, "closeAnim");
                        ivHintImg.clearAnimation();
                    }
                    windowContentView.setVisibility(View.VISIBLE);
                    ivHintImg.setVisibility(View.VISIBLE);
                    tvHintDesc.setVisibility(View.VISIBLE);
                    tvHintDesc.setText("服务器维护中，暂不支持");
                    ivOpen.setAlpha(0.3f);
                    ivOpen.setTag(false);
                    break;
                // Ready state. The content area becomes INVISIBLE but keeps its layout bounds, and
                // needTouch true makes onComputeInternalInsets pass touches inside those bounds to
                // the window below. The open button is enabled. setData gets a rectangle inset
                // from the measured dialog size by 16dp at each side, 56dp at the top and 90dp at
                // the bottom. Example: an 864x1206 px dialog at density 3 gives (48, 168, 816,
                // 936).
                case MSG_HIDE_HINT:
                    LogUtils.d(TAG, "hideHint");
                    if (ivHintImg != null && ivHintImg.getAnimation() != null) {
                        LogUtils.d(TAG, "closeAnim");
                        ivHintImg.clearAnimation();
                    }
                    needTouch = true;
                    windowContentView.setVisibility(View.INVISIBLE);
                    ivOpen.setAlpha(1f);
                    ivOpen.setTag(true);
                    windowDialog.setData(DensityUtil.dp2px(16), DensityUtil.dp2px(56),
                            windowDialog.getMeasuredWidth() - DensityUtil.dp2px(16),
                            windowDialog.getMeasuredHeight() - DensityUtil.dp2px(90));
                    break;
                // Like MSG_SHOW_HINT but with the hint image and text gone, which leaves an empty
                // content area. The open button stays disabled and the whole screen stays
                // touchable.
                case MSG_SHOW_EMPTY:
                    needTouch = false;
                    LogUtils.d(TAG, "showHint");
                    if (ivHintImg != null && ivHintImg.getAnimation() != null) {
                        LogUtils.d(TAG, "closeAnim");
                        ivHintImg.clearAnimation();
                    }
                    windowContentView.setVisibility(View.VISIBLE);
                    ivHintImg.setVisibility(View.GONE);
                    tvHintDesc.setVisibility(View.GONE);
                    ivOpen.setAlpha(0.3f);
                    ivOpen.setTag(false);
                    break;
                // Closes at once with no animation. The view is removed first, then
                // picture-in-picture is exited, the process observer is torn down and the same
                // unregister calls run that the animated paths make when their animation starts.
                case MSG_CLOSE_WINDOW:
                    LogUtils.d(TAG, "closeWindow");
                    try {
                        CommonUtils.updateSuperCardStatus(0);
                        if (windowManager != null) {
                            if (windowView != null) {
                                removeOnPermissionsChangeListener(
                                        windowView.getViewTreeObserver());
                                windowManager.removeViewImmediate(windowView);
                                windowView = null;
                            }
                            closeHint(false);
                            closeQuickAppCard();
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "closeWindow", e);
                    }
                    if (windowStatusChange != null) {
                        windowStatusChange.windowChange(false);
                    }
                    windowManager = null;
                    CommonUtils.exitPictureInPicture();
                    ProcessObserverUtils.getInstance().destoryProcessObserver();
                    unRegisterSoftInput();
                    unRegisterJoviAgentSettings();
                    unRegisterScreen();
                    break;
                // Slide-down close. A screenshot is set as the background of iv_close_amin while
                // the real dialog is set GONE. The snapshot slides from screenHeight - navHeight -
                // 376dp down to screenHeight over 400 ms. Only after that, because of before(),
                // does the backdrop fade over 350 ms, and the window is removed when the fade
                // ends.
                case MSG_CLOSE_DOWN_AMIN:
                    if (windowContentView != null) {
                        Bitmap bitmap = BlurManager.getInstance(mContext)
                                .takeScreenShotOfDialog(
                                        windowNavigationView.getHeight() +
                                                DensityUtil.dp2px(30));
                        ImageView ivCloseAmin = windowView.findViewById(R.id.iv_close_amin);
                        ivCloseAmin.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivCloseAmin
                                .getLayoutParams();
                        lp.height = DensityUtil.dp2px(402) + windowNavigationView.getHeight();
                        // This start margin centres a 288dp span: on a 1080 px wide screen at
                        // density 3, (1080 - 864) / 2 = 108 px.
                        lp.setMarginStart((DeviceUtils.getScreenWidth() - DensityUtil.dp2px(288)) /
                                2);
                        lp.bottomMargin = DensityUtil.dp2px(30);
                        ivCloseAmin.setLayoutParams(lp);
                        windowDialog.setVisibility(View.GONE);
                        ivCloseAmin.setBackground(
                                new BitmapDrawable(mContext.getResources(), bitmap));

                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator animatort = ObjectAnimator.ofFloat(ivCloseAmin,
                                "translationY",
                                DeviceUtils.getScreenHeight() - windowNavigationView.getHeight() -
                                        DensityUtil.dp2px(376), DeviceUtils.getScreenHeight());
                        ObjectAnimator animatora = ObjectAnimator
                                .ofFloat(imageViewBg, "alpha", 1f, 0f);
                        animatort.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
                        animatora.setInterpolator(new PathInterpolator(0.25f, 0.25f, 0.25f, 1f));
                        animatort.setDuration(400);
                        animatora.setDuration(350);
                        animatorSet.play(animatort).before(animatora);
                        // As in MSG_ENLARGE_AMIN, teardown of observers and receivers runs when
                        // the slide starts, while removal of the view waits for the end of the
                        // second animator.
                        animatort.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                CommonUtils.exitPictureInPicture();
                                ProcessObserverUtils.getInstance().destoryProcessObserver();
                                unRegisterSoftInput();
                                unRegisterJoviAgentSettings();
                                unRegisterScreen();
                                super.onAnimationStart(animation);
                            }
                        });
                        animatora.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    CommonUtils.updateSuperCardStatus(0);
                                    if (windowManager != null) {
                                        if (windowView != null) {
                                            removeOnPermissionsChangeListener(
                                                    windowView.getViewTreeObserver());
                                            windowManager.removeViewImmediate(windowView);
                                            windowView = null;
                                        }
                                        closeHint(false);
                                        closeQuickAppCard();
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "closeWindow", e);
                                }
                                if (windowStatusChange != null) {
                                    windowStatusChange.windowChange(false);
                                }
                                windowManager = null;
                                super.onAnimationEnd(animation);
                            }
                        });
                        animatorSet.start();
                    }
                    break;
            }
        }
    };

    /**
     * Keeps the application context for all inflation, resources and registrations. powerManager
     * is consulted on every insets pass so the window closes once the screen is no longer
     * interactive.
     */
    private WindowViewManager() {
        mContext = HealthCodeApplication.getAppContext();
        powerManager =
                (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Uses double-checked locking: the lock is taken only while sInstance is still null, and the
     * second check stops two racing threads from each creating an instance.
     */
    public static WindowViewManager getInstance() {
        if (sInstance == null) {
            synchronized (WindowViewManager.class) {
                if (sInstance == null) {
                    sInstance = new WindowViewManager();
                }
            }
        }
        return sInstance;
    }

    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }

    public int getWindowType() {
        return windowType;
    }

    /**
     * Builds and adds the overlay; a second call while the window is shown only logs. maxIdLocal
     * is the fallback tab when nothing is stored: the first of ids 1, 2, 3 whose strategy reports
     * support, or 0 if none does. The tab listener is attached after the three addNewTabItem
     * calls, so the initial selection fires no onTabSelected.
     */
    public void showWindow() {
        if (isShowing()) {
            LogUtils.w(TAG, "showWindow isShowing!");
            return;
        }
        // Cleared on each show so that reports made before a new location lookup do not carry the
        // previous city.
        cityName = "";
        boolean isWeChatSupport = AppSwitchFactory.createAppSwitchStrategy(1)
                .isSupport();
        boolean isAlipaySupport = AppSwitchFactory.createAppSwitchStrategy(2)
                .isSupport();
        boolean isQuickAppSupport = AppSwitchFactory
                .createAppSwitchStrategy(3).isSupport();
        int maxIdLocal = 0;
        if (isWeChatSupport) {
            maxIdLocal = 1;
        } else if (isAlipaySupport) {
            maxIdLocal = 2;
        } else if (isQuickAppSupport) {
            maxIdLocal = 3;
        }
        LogUtils.d(TAG, "showWindow start!");
        CommonUtils.exitPictureInPicture();
        windowManager = DeviceUtils.getWindowManager();

        windowView = View.inflate(mContext, R.layout.dialog_window, null);

        windowDialog = windowView.findViewById(R.id.constraint_dialog);
        windowTitleView = windowView.findViewById(R.id.ll_title);
        windowTitleName = windowView.findViewById(R.id.tv_name);

        // Only ACTION_UP of KEYCODE_BACK closes the window and is reported as handled. The
        // matching ACTION_DOWN and every other key return false.
        windowView.addOnUnhandledKeyEventListener(new View.OnUnhandledKeyEventListener() {
            @Override
            public boolean onUnhandledKeyEvent(View v, KeyEvent event) {
                LogUtils.i("onUnhandledKeyEvent",
                        "event.getKeyCode():" + event.getKeyCode() + "event.getAction()" + event
                                .getAction());
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    closeWindow();
                    return true;
                }
                return false;
            }
        });
        // Health mode restores the tab from key_health_tab. Scan mode restores it from
        // key_scan_tab and titles the window by that id: any id other than 1, including 0 when no
        // strategy is supported, gets the scan_alipay title.
        if (windowType == 1) {
            lastSelectTabId = CommonUtils.getLocal("key_health_tab", maxIdLocal);
            windowTitleName.setText(R.string.health_code_name);
        } else {
            lastSelectTabId = CommonUtils.getLocal("key_scan_tab", maxIdLocal);
            if (lastSelectTabId == 1) {
                windowTitleName.setText(R.string.scan_wechat);
            } else {
                windowTitleName.setText(R.string.scan_alipay);
            }
        }
        windowContentView = windowView.findViewById(R.id.ll_content);
        windowContentView.setOnClickListener(this);
        windowHint = windowView.findViewById(R.id.ll_hint);
        windowQuckAppView = windowView.findViewById(R.id.quick_app_content);
        windowNavigationView = windowView.findViewById(R.id.ll_navigation);
        ivHintImg = windowView.findViewById(R.id.iv_image);
        tvHintDesc = windowView.findViewById(R.id.tv_hint);
        ivOpen = windowView.findViewById(R.id.iv_open);
        // Starts disabled. onClick casts this tag to boolean, so every state that changes the
        // button must keep storing a Boolean here.
        ivOpen.setTag(false);
        ivClose = windowView.findViewById(R.id.iv_close);
        ivOpen.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tabLayout = windowView.findViewById(R.id.tab_layout);
        VivoBlurSurfaceView vivoBlurSurfaceView = windowView.findViewById(R.id.blur_view);

        imageViewBg = windowView.findViewById(R.id.iv_bg);
        // With dynamic blur, the live blur surface is the backdrop and its own listener closes at
        // once through closeWindow. Otherwise the static bitmap from doBlurWindow fills
        // imageViewBg, whose clicks go to onClick and take the animated slide-down close. If the
        // bitmap is null, the image view keeps its layout drawable.
        if (DeviceUtils.isSupportDynamicBlur()) {
            imageViewBg.setVisibility(View.GONE);
            vivoBlurSurfaceView.setVisibility(View.VISIBLE);
            vivoBlurSurfaceView.setBlurRadius(1.0f);
            vivoBlurSurfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWindow();
                }
            });
        } else {
            vivoBlurSurfaceView.setVisibility(View.GONE);
            imageViewBg.setVisibility(View.VISIBLE);
            imageViewBg.setAlpha(1f);
            imageViewBg.setScaleType(ImageView.ScaleType.FIT_XY);
            Bitmap bitmap = BlurManager.getInstance(mContext)
                    .doBlurWindow(UP_SLIDE_BG_COLOR, UP_SLIDE_BLUR_RADIUS, UP_SLIDE_BLUR_SCALED);
            if (bitmap != null) {
                imageViewBg.setImageBitmap(bitmap);
            }
            imageViewBg.setOnClickListener(this);
        }

        // Tabs are added in id order, and each call may skip its id, so tab positions need not
        // equal ids. Example: with the tab 1 package not installed, tab 2 sits at position 0 and
        // tab 3 at position 1.
        addNewTabItem(1, tabLayout);
        addNewTabItem(2, tabLayout);
        addNewTabItem(3, tabLayout);

        //注册组件变化监听
        initPermissionsChangeListener(windowView.getViewTreeObserver());
        // Runs once, after the first layout. It sizes each tab's indicator to the measured width
        // of the tab name, which is only known after measuring, and applies the selected or
        // unselected look.
        windowView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    LogUtils.d(TAG, "onLayoutChange:" + tabLayout.getSelectedTabPosition());
                    // The first layout makes sure the insets proxy added just above is
                    // registered, and this listener then removes itself. Both steps therefore
                    // run once per shown window.
                    addOnListener(windowView.getViewTreeObserver());
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                        View tabView = tabItem.getCustomView();
                        View llTabTitle = tabView.findViewById(R.id.tab_title);
                        View tvTabName = tabView.findViewById(R.id.tv_tab_name);
                        View tabIndicator = tabView.findViewById(R.id.tab_indicator);
                        RelativeLayout.LayoutParams tabParams =
                                (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
                        tabParams.width = tvTabName.getMeasuredWidth();
                        tabIndicator.setLayoutParams(tabParams);
                        // The selected tab shows at full opacity and scale 1 with its indicator
                        // visible. Every other tab is dimmed to 0.7 and shrunk to 0.8 with its
                        // indicator gone. The indicator alpha is 0.8 in both cases.
                        if (tabItem.isSelected()) {
                            tabIndicator.setVisibility(View.VISIBLE);
                            llTabTitle.setAlpha(1f);
                            llTabTitle.setScaleX(1f);
                            llTabTitle.setScaleY(1f);
                        } else {
                            tabIndicator.setVisibility(View.GONE);
                            llTabTitle.setAlpha(0.7f);
                            llTabTitle.setScaleX(0.8f);
                            llTabTitle.setScaleY(0.8f);
                        }
                        tabIndicator.setAlpha(0.8f);
                    }
                    windowView.removeOnLayoutChangeListener(this);
                } catch (Exception e) {
                    LogUtils.e(TAG, "onLayoutChange error", e);
                }
            }
        });
        // Fires for selections made after the window is built, such as from the tab touch listener
        // or selectTab. It applies the colours for the new id, launches that strategy at the
        // picture-in-picture position, stores the id under the mode's key for the next showWindow,
        // and reports the click.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                lastSelectTabId = tab.getId();
                LogUtils.d(TAG, "onTabSelected tabId " + lastSelectTabId);
                // Ids 1 and 2 get white title text and white icons over their own backgrounds. Id
                // 3, and any other id, gets black text and dark icons.
                if (lastSelectTabId == 1) {
                    if (windowType == 2) {
                        windowTitleName.setText(R.string.scan_wechat);
                    }
                    windowDialog.setBackgroundResource(R.drawable.shape_health_code_wechat_bg);
                    windowTitleName.setTextColor(mContext.getResources().getColor(R.color.color_white));
                    ivOpen.setImageResource(R.drawable.ic_open_white);
                    ivClose.setImageResource(R.drawable.ic_close_white);

                } else if (lastSelectTabId == 2) {
                    if (windowType == 2) {
                        windowTitleName.setText(R.string.scan_alipay);
                    }
                    windowDialog.setBackgroundResource(R.drawable.shape_health_code_alipay_bg);
                    windowTitleName.setTextColor(mContext.getResources().getColor(R.color.color_white));
                    ivOpen.setImageResource(R.drawable.ic_open_white);
                    ivClose.setImageResource(R.drawable.ic_close_white);
                } else {
                    windowDialog.setBackgroundResource(R.drawable.shape_health_code_quick_bg);
                    windowTitleName.setTextColor(mContext.getResources().getColor(R.color.color_000000));
                    ivOpen.setImageResource(R.drawable.ic_open);
                    ivClose.setImageResource(R.drawable.ic_close);
                }
                AppSwitchFactory.createAppSwitchStrategy(lastSelectTabId)
                        .launch(CommonUtils.getPictureInPicturePosition(),windowType);

                if (windowType == 1) {
                    CommonUtils.putLocal("key_health_tab", lastSelectTabId);
                } else {
                    CommonUtils.putLocal("key_scan_tab", lastSelectTabId);
                }
                reportTabClick();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int tabId = tab.getId();
                LogUtils.d(TAG, "onTabUnselected tabId " + tabId);
                AppSwitchFactory.createAppSwitchStrategy(tabId).quit();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The window is added only after every view and listener exists. The settings observers,
        // process listener, location request, screen receiver and super card status 1 follow, and
        // the close messages reverse them.
        windowManager.addView(windowView, getWindowParams());
        registerSoftInput();
        registerJoviAgentSettings();
        ProcessObserverUtils.getInstance().setOnForegroundActivitiesChanged(this);
        // The location result may move the selection to another tab after the window is already
        // visible.
        requestLocation();
        registerScreen();
        CommonUtils.updateSuperCardStatus(1);
        if (windowStatusChange != null) {
            windowStatusChange.windowChange(true);
        }
        // Hides the navigation bar in sticky immersive mode on the view itself. getWindowParams
        // sets the same flags on the window.
        windowView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Entry animation, run on the first global layout when sizes are known. A snapshot of the
        // dialog is drawn on iv_open_amin while the real dialog is INVISIBLE. The snapshot rises
        // from screenHeight to screenHeight - navHeight - 432dp over 400 ms, then fades over 250
        // ms. The dialog becomes visible when the rise ends, so the fade reveals it.
        if (windowContentView != null) {
            windowDialog.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener is removed before anything else, so later layouts do
                            // not take new snapshots or restart the animation.
                            windowDialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // 获取截图
                            Bitmap bitmap = BlurManager.getInstance(mContext)
                                    .getBitmapFromView(windowDialog);

                            ImageView ivOpenAmin = windowView.findViewById(R.id.iv_open_amin);
                            ivOpenAmin.setVisibility(View.VISIBLE);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivOpenAmin
                                    .getLayoutParams();
                            lp.height = DensityUtil.dp2px(402) + windowNavigationView.getHeight();
                            lp.setMarginStart((DeviceUtils.getScreenWidth() - DensityUtil.dp2px(288)) /
                                    2);
                            lp.bottomMargin = DensityUtil.dp2px(-lp.height);
                            ivOpenAmin.setLayoutParams(lp);
                            windowDialog.setVisibility(View.INVISIBLE);
                            ivOpenAmin.setBackground(
                                    new BitmapDrawable(mContext.getResources(), bitmap));

                            AnimatorSet animatorSet = new AnimatorSet();
                            ObjectAnimator animatort = ObjectAnimator.ofFloat(ivOpenAmin, "translationY",
                                    DeviceUtils.getScreenHeight(),
                                    DeviceUtils.getScreenHeight() - windowNavigationView.getHeight() -
                                            DensityUtil.dp2px(432));
                            ObjectAnimator animatora = ObjectAnimator
                                    .ofFloat(ivOpenAmin, "alpha", 1f, 0f);
                            animatort.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
                            animatora.setInterpolator(new PathInterpolator(0.25f, 0.25f, 0.25f, 1f));
                            animatort.setDuration(400);
                            animatora.setDuration(250);
                            // after() starts the 250 ms fade only when the 400 ms rise has
                            // finished, so the entry takes 650 ms in total.
                            animatorSet.play(animatora).after(animatort);
                            animatorSet.start();
                            animatort.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    windowDialog.setVisibility(View.VISIBLE);
                                    super.onAnimationEnd(animation);
                                }
                            });
                        }
                    });
        }
        LogUtils.d(TAG, "showWindow end!");
    }

    /**
     * Removing any pending copy first means repeated calls before the handler runs queue a single
     * fade, not several.
     */
    public void showEnlargeAnim() {
        mMainHandler.removeMessages(MSG_ENLARGE_AMIN);
        Message message = Message.obtain();
        message.what = MSG_ENLARGE_AMIN;
        mMainHandler.sendMessage(message);
    }

    /**
     * Like showEnlargeAnim, this keeps at most one pending slide-down close in the queue.
     */
    public void showCloseAnim() {
        mMainHandler.removeMessages(MSG_CLOSE_DOWN_AMIN);
        Message message = Message.obtain();
        message.what = MSG_CLOSE_DOWN_AMIN;
        mMainHandler.sendMessage(message);
    }

    /**
     * Starts a loading phase. MSG_OPEN_AMIN shows it now, and a MSG_CLOSE_AMIN carrying
     * MSG_SHOW_HINT is queued 10000 ms out. If no closeAnim call replaces that message, the
     * loading ends in the error hint after 10 s.
     */
    public void showAnim() {
        mMainHandler.removeMessages(MSG_CLOSE_AMIN);
        mMainHandler.removeMessages(MSG_OPEN_AMIN);
        mMainHandler.sendEmptyMessage(MSG_OPEN_AMIN);
        Message message = Message.obtain();
        message.what = MSG_CLOSE_AMIN;
        message.obj = MSG_SHOW_HINT;
        mMainHandler.sendMessageDelayed(message, 10000);
    }

    /**
     * Replaces any pending MSG_CLOSE_AMIN, including the 10 s fallback from showAnim, with one
     * that applies type after 1000 ms. type is expected to be MSG_SHOW_HINT, MSG_HIDE_HINT or
     * MSG_SHOW_QUICK; the handler ignores any other value.
     */
    public void closeAnim(int type) {
        mMainHandler.removeMessages(MSG_CLOSE_AMIN);
        Message message = Message.obtain();
        message.what = MSG_CLOSE_AMIN;
        message.obj = type;
        mMainHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Pending open and close messages are cancelled, so a queued loading phase or delayed final
     * state cannot overwrite the empty state.
     */
    public void showEmpty() {
        mMainHandler.removeMessages(MSG_CLOSE_AMIN);
        mMainHandler.removeMessages(MSG_OPEN_AMIN);
        mMainHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
    }

    /**
     * With hasAnim, a loading phase runs first: MSG_OPEN_AMIN is posted now and
     * MSG_CLOSE_AMIN(MSG_SHOW_HINT) at +1000 ms, so the hint appears one second later. Without it,
     * MSG_SHOW_HINT is posted at once. Both branches first cancel pending open and close messages.
     */
    public void showHint(boolean hasAnim) {
        mMainHandler.removeMessages(MSG_CLOSE_AMIN);
        mMainHandler.removeMessages(MSG_OPEN_AMIN);
        if(hasAnim){
            showAnim();
            closeAnim(MSG_SHOW_HINT);
        }else{
            mMainHandler.sendEmptyMessage(MSG_SHOW_HINT);
        }
    }

    /**
     * Leads to the ready state, either after a one-second loading phase or at once. The close
     * paths call it with false to reset the card while the window goes away.
     */
    public void closeHint(boolean hasAnim) {
        mMainHandler.removeMessages(MSG_CLOSE_AMIN);
        mMainHandler.removeMessages(MSG_OPEN_AMIN);
        if(hasAnim){
            showAnim();
            closeAnim(MSG_HIDE_HINT);
        }else{
            mMainHandler.sendEmptyMessage(MSG_HIDE_HINT);
        }
    }

    /**
     * view is stored in contentView even when the window is not shown, so the delayed
     * MSG_CLOSE_AMIN path can add it later. Without animation this runs directly on the caller's
     * thread: the hint is hidden, the container is emptied and given view, the open button is
     * enabled, and needTouch false keeps the whole screen touchable.
     */
    public void showQuickAppCard(View view, boolean hasAnim) {
        mMainHandler.removeMessages(MSG_CLOSE_AMIN);
        mMainHandler.removeMessages(MSG_OPEN_AMIN);
        contentView = view;
        if (isShowing()) {
            if(hasAnim){
                showAnim();
                closeAnim(MSG_SHOW_QUICK);
            }else{
                needTouch = false;
                windowHint.setVisibility(View.GONE);
                windowQuckAppView.removeAllViews();
                windowQuckAppView.setVisibility(View.VISIBLE);
                windowQuckAppView.addView(view);
                ivOpen.setTag(true);
                ivOpen.setAlpha(1f);
                LogUtils.d(TAG, "showQuickAppCard success!");
            }
        } else {
            LogUtils.w(TAG, "showQuickAppCard error dialog is exit!");
        }
    }

    /**
     * Restores the hint view and empties the card container. Exceptions are swallowed, so the
     * close paths can call it in any view state.
     */
    public void closeQuickAppCard() {
        try {
            windowHint.setVisibility(View.VISIBLE);
            windowQuckAppView.removeAllViews();
            windowQuckAppView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * True from the moment showWindow sets windowManager until a close path clears it, which
     * includes the whole length of a close animation.
     */
    public boolean isShowing() {
        return windowManager != null ? true : false;
    }

    /**
     * Full-screen, bottom-gravity, translucent keyguard-dialog window that never takes input
     * focus. FLAG_NOT_TOUCH_MODAL together with the region set in onComputeInternalInsets decides
     * which touches it keeps. Short-edge cutout mode lets it extend into a display cutout.
     */
    private WindowManager.LayoutParams getWindowParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.BOTTOM;
        lp.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.setTitle("HealthCode");
        lp.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        return lp;
    }

    /**
     * Posts the immediate close so it runs on the main looper. The back key, blur-surface clicks,
     * both settings observers and the non-interactive check in the insets pass use it.
     */
    public void closeWindow() {
        mMainHandler.sendEmptyMessage(MSG_CLOSE_WINDOW);
    }

    /**
     * Skips id 3 outside health mode, and skips ids 1 and 2 when their package is not installed. A
     * skip clears lastSelectTabId if it pointed at the skipped id. Example: stored id 1 with its
     * package missing becomes 0, then tab 2 is added, lastSelectTabId becomes 2 and tab 2 is
     * selected.
     */
    private void addNewTabItem(int tabId, TabLayout tabLayout) {
        if (tabId == 3) {
            if (WindowViewManager.getInstance().getWindowType() != 1) {
                if (lastSelectTabId == tabId) {
                    lastSelectTabId = 0;
                }
                LogUtils.d(TAG, "addNewTabItem error " + tabId + " is not support scan!");
                return;
            }
        } else if (tabId == 1) {
            if (!CommonUtils.isAppInstalled("com.tencent.mm")) {
                if (lastSelectTabId == tabId) {
                    lastSelectTabId = 0;
                }
                LogUtils.d(TAG, "addNewTabItem error " + tabId + " is not Install!");
                return;
            }
        } else {
            if (!CommonUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
                if (lastSelectTabId == tabId) {
                    lastSelectTabId = 0;
                }
                LogUtils.d(TAG, "addNewTabItem error " + tabId + " is not Install!");
                return;
            }
        }
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setId(tabId);
        View tabView = View.inflate(mContext, R.layout.tab_item, null);
        // Consumes every touch. ACTION_DOWN plays the press animation. UP or CANCEL plays the
        // release animation against the view of the currently selected tab, then selects the tab
        // at the position stored in this view's tag, so a cancelled touch also switches tabs.
        tabView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AnimatorUtils.getInstance().doDownAnim(v);
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int position = (int) v.getTag();
                    TabLayout.Tab tabItem = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                    AnimatorUtils.getInstance().doUpAnim(v, tabItem.getCustomView());
                    tabLayout.selectTab(tabLayout.getTabAt(position));
                }
                return true;
            }
        });
        TextView tvTabName = tabView.findViewById(R.id.tv_tab_name);
        ImageView ivTabImg = tabView.findViewById(R.id.iv_tab_img);
        if (tabId == 1) {
            tvTabName.setText(mContext.getString(R.string.weChat));
            ivTabImg.setImageResource(R.drawable.ic_weixin);
        } else if (tabId == 2) {
            tvTabName.setText(mContext.getString(R.string.aliPay));
            ivTabImg.setImageResource(R.drawable.ic_alipay);
        } else {
            tvTabName.setText(mContext.getString(R.string.national_platform));
            ivTabImg.setImageResource(R.drawable.ic_quick_app);
        }
        tab.setCustomView(tabView);
        tabLayout.addTab(tab);
        // Stores this tab's position for the touch listener. It is set after addTab, so
        // getTabCount() - 1 is the index of this tab.
        tabView.setTag(tabLayout.getTabCount() - 1);
        LogUtils.d(TAG, "addNewTabItem lastSelectTabId " + lastSelectTabId + " appType " + tabId);
        // 0 means no earlier tab matched, so the first tab that reaches this point becomes the
        // selection; later tabs then keep it.
        if (lastSelectTabId == 0) {
            lastSelectTabId = tabId;
        }
        // This selection happens before the OnTabSelectedListener exists, so the styling, launch
        // and report are done here instead of in that listener.
        if (tabId == lastSelectTabId) {
            tab.select();
            if (tabId == 1) {
                windowDialog.setBackgroundResource(R.drawable.shape_health_code_wechat_bg);
                windowTitleName.setTextColor(mContext.getResources().getColor(R.color.color_white));
                ivOpen.setImageResource(R.drawable.ic_open_white);
                ivClose.setImageResource(R.drawable.ic_close_white);
            } else if (tabId == 2) {
                windowDialog.setBackgroundResource(R.drawable.shape_health_code_alipay_bg);
                windowTitleName.setTextColor(mContext.getResources().getColor(R.color.color_white));
                ivOpen.setImageResource(R.drawable.ic_open_white);
                ivClose.setImageResource(R.drawable.ic_close_white);
            } else {
                windowDialog.setBackgroundResource(R.drawable.shape_health_code_quick_bg);
                windowTitleName.setTextColor(
                        mContext.getResources().getColor(R.color.color_000000));
                ivOpen.setImageResource(R.drawable.ic_open);
                ivClose.setImageResource(R.drawable.ic_close);
            }
            AppSwitchFactory.createAppSwitchStrategy(tabId)
                    .launch(CommonUtils.getPictureInPicturePosition(),windowType);
            String eventId;
            if (windowType == 1) {
                eventId = "A673|10006";
            } else {
                eventId = "A673|10010";
            }
            VcodeReportParams vcodeReportParamScan = new VcodeReportParams.Builder()
                    .addParams("icon_name",
                            VcodeReportUtils.getIconName(lastSelectTabId)).build();
            // Sends the event together with an interval of 24 * 60 * 60 * 1000 = 86,400,000 ms,
            // one day. The event id depends on windowType.
            VcodeReportUtils
                    .traceEventCommit(eventId, vcodeReportParamScan, 24 * 60 * 60 * 1000L);
        }
    }

    /**
     * Selects the tab with this id, if it exists, and shows the switch toast. The new selection
     * runs the listener's unselect and select callbacks. Each id is added at most once, so at most
     * one tab matches.
     */
    private void selectTab(int tabId) {
        if (tabLayout != null) {
            int count = tabLayout.getTabCount();
            for (int i = 0; i < count; i++) {
                TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                if (tabItem != null && tabItem.getId() == tabId) {
                    tabItem.select();
                    WindowToast.showToast(mContext, R.string.switch_instructions);
                }
            }
        }
    }

    /**
     * Scan mode only reports the current tab. Health mode asks for one location, maps it to a
     * city, stores cityName and reports, then moves off the current tab when the city or the
     * device does not support it. Every outcome except a thrown exception reports exactly once.
     */
    private void requestLocation() {
        if (windowType == 2) {
            reportTabClick();
            return;
        }
        SceneLocationManager.getInstance()
                .requestSingleLocation(new ILocCallback() {

                    @Override
                    public void onLocSuccess(Location location) {
                        try {
                            if (location != null) {
                                double longitude = location.getLongitude();
                                double latitude = location.getLatitude();
                                // Debug builds let two system properties override the coordinates.
                                // Each property defaults to the real value, so when neither is set
                                // the numbers are unchanged.
                                if (BuildConfig.DEBUG) {
                                    longitude =
                                            Double.parseDouble(CommonUtils.getSysPropByReflect(
                                                    "persist.vivo.location_lon",
                                                    String.valueOf(longitude)));
                                    latitude =
                                            Double.parseDouble(CommonUtils.getSysPropByReflect(
                                                    "persist.vivo.location_lat",
                                                    String.valueOf(latitude)));
                                }
                                AreaBean areaBean = HttpRequestManager.getInstance()
                                        .requestAreaByAdminPoint(longitude, latitude);
                                if (areaBean != null) {
                                    CityBean cityBean = ConfigUtils.getInstance()
                                            .QueryCity(areaBean);
                                    if (cityBean != null) {
                                        if (BuildConfig.DEBUG) {
                                            LogUtils.d(TAG,
                                                    "Location is " + location + ",cityBean is " +
                                                            cityBean.toString());
                                        }
                                        cityName = cityBean.getCity_name();
                                        // The report is sent before any switch below, so it
                                        // carries the tab that was chosen before the city check.
                                        reportTabClick();
                                        // A city flag counts only when that strategy on this
                                        // device also reports support. Tab 3 depends on the device
                                        // alone.
                                        boolean isWechatSupport = cityBean.isWeChat_support();
                                        if (isWechatSupport &&
                                                !AppSwitchFactory.createAppSwitchStrategy(1)
                                                        .isSupport()) {
                                            isWechatSupport = false;
                                        }
                                        boolean isAliPaySupport = cityBean.isAliPay_support();
                                        if (isAliPaySupport &&
                                                !AppSwitchFactory.createAppSwitchStrategy(2)
                                                        .isSupport()) {
                                            isAliPaySupport = false;
                                        }
                                        boolean isQuickAppSupport = AppSwitchFactory
                                                .createAppSwitchStrategy(3)
                                                .isSupport();
                                        // An unsupported current tab falls back to the first
                                        // supported other id, in the order 1, 2, 3. Example:
                                        // current id 1 with the city flag false for 1 and true for
                                        // 2 gives selectTab(2). If no other id is supported, the
                                        // selection stays. Ids 3 and 0 both take the last branch.
                                        if (lastSelectTabId == 1) {
                                            if (!isWechatSupport) {
                                                if (isAliPaySupport) {
                                                    selectTab(2);
                                                } else if (isQuickAppSupport) {
                                                    selectTab(3);
                                                }
                                            }
                                        } else if (lastSelectTabId == 2) {
                                            if (!isAliPaySupport) {
                                                if (isWechatSupport) {
                                                    selectTab(1);
                                                } else if (isQuickAppSupport) {
                                                    selectTab(3);
                                                }
                                            }
                                        } else {
                                            if (!isQuickAppSupport) {
                                                if (isWechatSupport) {
                                                    selectTab(1);
                                                } else if (isAliPaySupport) {
                                                    selectTab(2);
                                                }
                                            }
                                        }
                                    } else {
                                        reportTabClick();
                                        LogUtils.w(TAG, "cityBean is null!");
                                    }
                                } else {
                                    reportTabClick();
                                }
                            } else {
                                reportTabClick();
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "checkWorkdayOvertime onLocSuccess error:" + e);
                        }
                    }

                    @Override
                    public void onLocFail(int errorCode) {
                        reportTabClick();
                        LogUtils.e(TAG, "errorCode:" + errorCode);
                    }
                }, null);
    }

    /**
     * The backdrop and the close button take the animated slide-down close and report button value
     * 3. The open button, when its Boolean tag allows it, starts the fade-out, asks the selected
     * tab's strategy to enlarge and reports value 1. Clicks on ll_content reach default and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bg:
            case R.id.iv_close: {
                mMainHandler.sendEmptyMessage(MSG_CLOSE_DOWN_AMIN);
                LogUtils.d(TAG, "iv_close");
                String eventId;
                if (windowType == 1) {
                    eventId = "A673|10008";
                } else {
                    eventId = "A673|10012";
                }
                VcodeReportParams vcodeReportParamScan = new VcodeReportParams.Builder()
                        .addParams("btn_click", "3").build();
                VcodeReportUtils.traceEventCommit(eventId, vcodeReportParamScan);
                break;
            }
            case R.id.iv_open: {
                LogUtils.d(TAG, "iv_open");
                boolean isClickable = (boolean) v.getTag();
                if (!isClickable) {
                    return;
                }
                if (isShowing()) {
                    showEnlargeAnim();
                    TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                    int tabId = tab.getId();
                    AppSwitchFactory.createAppSwitchStrategy(tabId).enlarge();
                    String eventId;
                    if (windowType == 1) {
                        eventId = "A673|10008";
                    } else {
                        eventId = "A673|10012";
                    }
                    VcodeReportParams vcodeReportParamScan = new VcodeReportParams.Builder()
                            .addParams("btn_click", "1").build();
                    VcodeReportUtils.traceEventCommit(eventId, vcodeReportParamScan);
                }
                break;
            }
            default:
                break;
        }
    }

    //遮挡区域点击事件设置start
    private Object mOncomputeinternalinsetsListenerProxyInstance = null;
    /**
     * Reflective type of the hidden insets listener interface. It and the proxy instance must both
     * be non-null for add and remove to do anything.
     */
    private Class sOncomputeinternalinsetsListener = null;
    /**
     * True while the proxy is attached to a ViewTreeObserver. It stops a second attach, since both
     * showWindow and the first layout call addOnListener, and it stops a remove when nothing is
     * attached.
     */
    private Boolean isAddListener = false;

    /**
     * Invocation handler behind the proxy. onComputeInternalInsets is routed to the outer method
     * with the insets info in args[0]; every other method is invoked on mTarget, the observer
     * given at creation. Calls are serialized on sLock, and errors are logged with null returned.
     */
    private class PermissionListenerImpl implements InvocationHandler {

        private Object mTarget = null;
        private final Object sLock = new Object();

        public PermissionListenerImpl(Object target) {
            mTarget = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                synchronized (sLock) {
                    if (method != null) {
                        if (method != null && TextUtils.equals("onComputeInternalInsets", method.getName())) {
                            onComputeInternalInsets(args);
                        } else {
                            return method.invoke(mTarget, args);
                        }
                    } else {
                        Log.e(TAG, "PermissionListenerImpl method null");
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "invoke", e);
            }
            return null;
        }
    }

    private PermissionListenerImpl permissionListener;

    /**
     * 初始化组件变化监听
     *
     * @param viewTreeObserver
     */
    public void initPermissionsChangeListener(ViewTreeObserver viewTreeObserver) {

        try {
            Class<?> sViewTreeObserverLoader = Class.forName("android.view.ViewTreeObserver");

            sOncomputeinternalinsetsListener = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            permissionListener = new PermissionListenerImpl(viewTreeObserver);
            // The proxy is defined with the ViewTreeObserver class loader, the one that can see
            // the hidden interface type.
            mOncomputeinternalinsetsListenerProxyInstance = Proxy.newProxyInstance(sViewTreeObserverLoader.getClassLoader(),
                    new Class[]{sOncomputeinternalinsetsListener}, permissionListener);
        } catch (Throwable e) {
            Log.e(TAG, "initPermissionsChangeListener", e);
        } finally {
            addOnListener(viewTreeObserver);
        }
    }

    /**
     * @param viewTreeObserver
     */
    public void addOnListener(ViewTreeObserver viewTreeObserver) {
        if (sOncomputeinternalinsetsListener == null || mOncomputeinternalinsetsListenerProxyInstance == null) {
            Log.e(TAG, "addOnPermissionsChangeListener fail " + "mOnPermissionsChangedListenerProxyInstance : " + mOncomputeinternalinsetsListenerProxyInstance + " sPermissionChangeListener:" + sOncomputeinternalinsetsListener);
            return;
        }
        synchronized (this) {
            if (isAddListener) {
                Log.d(TAG, "addOnPermissionsChangeListener already, return");
                return;
            }
            isAddListener = true;
            try {
                CommonUtils.callObjectMethod(viewTreeObserver, "addOnComputeInternalInsetsListener", new Class[]{sOncomputeinternalinsetsListener}, mOncomputeinternalinsetsListenerProxyInstance);
            } catch (Throwable e) {
                Log.e(TAG, "addOnPermissionsChangeListener error " + e.getMessage(), e);
            }
        }
    }

    /**
     * 删除组件变化监听
     *
     * @param viewTreeObserver
     */
    public void removeOnPermissionsChangeListener(ViewTreeObserver viewTreeObserver) {
        Log.i(TAG, "removeOnPermissionsChangeListener");
        if (sOncomputeinternalinsetsListener == null || mOncomputeinternalinsetsListenerProxyInstance == null) {
            Log.e(TAG, "removeOnPermissionsChangeListener fail " + "mOnPermissionsChangedListenerProxyInstance : " + mOncomputeinternalinsetsListenerProxyInstance + " sPermissionChangeListener:" + sOncomputeinternalinsetsListener);
            return;
        }
        synchronized (this) {
            if (!isAddListener) {
                Log.d(TAG, "removeOnPermissionsChangeListener not add, return");
                return;
            }
            isAddListener = false;
            try {
                CommonUtils.callObjectMethod(viewTreeObserver,
                        "removeOnComputeInternalInsetsListener",
                        new Class[]{sOncomputeinternalinsetsListener},
                        mOncomputeinternalinsetsListenerProxyInstance);
                Log.d(TAG, "removeOnPermissionsChangeListener success");
            } catch (Throwable e) {
                Log.e(TAG, "removeOnPermissionsChangeListener error " + e.getMessage(), e);
            }
        }
    }

    /**
     * Set true only in the ready state by MSG_HIDE_HINT; every other state that sets it sets
     * false, and it starts false. It is read on each insets pass.
     */
    boolean needTouch;

    /**
     * 计算窗口可点击区域
     *
     * @param args
     */
    private void onComputeInternalInsets(Object[] args) {
        Region region = new Region();
        Region allregion = new Region();
        try {
            Object insetsInfo = args[0];
            //记录窗口的位置
            region.set(0, 0, DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
            //裁剪要点击的区域，这里要减去statusTop，否则会影响点击的区域正好偏移
            Rect rec = CommonUtils.getViewRect(windowContentView);
            int statusTop = CommonUtils.getStatusBarHeight();
            int top = rec.top - statusTop;
            int bottom = rec.bottom - statusTop;
            rec.top = top;
            rec.bottom = bottom;
            allregion.set(rec);
            Class<?> sInternalInsets = Class.forName("android.view.ViewTreeObserver$InternalInsetsInfo");
            //把点击事件透传下去
            int itemsInt = (int) CommonUtils
                    .getStaticObjectField(sInternalInsets, "TOUCHABLE_INSETS_REGION",
                            Integer.TYPE);
            // TOUCHABLE_INSETS_REGION is read reflectively and passed in, so from here on
            // touchableRegion alone decides which touches this window takes.
            CommonUtils
                    .callObjectMethod(insetsInfo, "setTouchableInsets",
                            new Class[]{int.class}, itemsInt);
            Region apiTouchableRegion = CommonUtils.getObjectField(insetsInfo, "touchableRegion", Region.class);
            if (needTouch) {
                //（remove rect1 from region) 最终效果，点击区域会穿透下去操作另外一个应用
                allregion.op(region, Region.Op.XOR);
            } else {
                //不可操作，点击事件全部拦截
                allregion = region;
            }
            apiTouchableRegion.set(allregion);
            // Each insets pass also checks the screen, and the window closes once the screen is no
            // longer interactive.
            if (!powerManager.isInteractive()) {
                closeWindow();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "onComputeInternalInsets ", e);
        }
    }

    @Override
    public void onForegroundActivityChanged(String packageName, boolean foregroundActivities) {
    }

    ContentResolver mContentResolver;
    /**
     * When input_method_state reads 1, the selected tab's strategy is asked to enlarge and the
     * window closes. getInt without a default throws SettingNotFoundException for a missing
     * setting, and that exception is only logged.
     */
    ContentObserver softInputContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            try {
                if (mContentResolver != null) {
                    int softInputValue = Settings.System
                            .getInt(mContentResolver, "input_method_state");
                    LogUtils.d(TAG, "onChange :" + softInputValue);
                    if (softInputValue == 1) {
                        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                        int tabId = tab.getId();
                        AppSwitchFactory.createAppSwitchStrategy(tabId).enlarge();
                        closeWindow();
                    }
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "error:" + e.getMessage());
            }
        }
    };

    /**
     * Closes the window when agent_window_status reads 1; any other value leaves it open. Read
     * failures are only logged.
     */
    ContentObserver joviAgentContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            try {
                if (mContentResolver != null) {
                    int state = Settings.System
                            .getInt(mContentResolver, "agent_window_status");
                    LogUtils.d(TAG, "jovi agent onChange :" + state);
                    if (state == 1) {
                        closeWindow();
                    }
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "error:" + e.getMessage());
            }
        }
    };

    /**
     * Watches only the exact input_method_state URI, since notifyForDescendants is false. The
     * resolver is cached for the later unregister call.
     */
    public void registerSoftInput() {
        if (mContentResolver == null) {
            mContentResolver = mContext.getContentResolver();
        }
        mContentResolver.registerContentObserver(
                Settings.System.getUriFor("input_method_state"), false,
                softInputContentObserver);
    }

    public void unRegisterSoftInput() {
        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(softInputContentObserver);
        }
    }

    /**
     * Each showWindow registers healthCodeReceiver for ACTION_SCREEN_OFF, and each close path
     * unregisters it.
     */
    public void registerScreen() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(healthCodeReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * a repeated unregister is swallowed here.
     */
    public void unRegisterScreen() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.unregisterReceiver(healthCodeReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * notifyForDescendants is true, so changes to URIs below agent_window_status also reach the
     * observer.
     */
    public void registerJoviAgentSettings() {
        if (mContentResolver == null) {
            mContentResolver = mContext.getContentResolver();
        }
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("agent_window_status"), true,
                joviAgentContentObserver);
    }

    public void unRegisterJoviAgentSettings() {
        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(joviAgentContentObserver);
        }
    }

    /**
     * Callback for window visibility: true right after addView in showWindow, false after a close
     * path has removed the view.
     */
    public interface WindowStatusChange {
        void windowChange(boolean isShowing);
    }

    public void setOnWindowStatusChange(WindowStatusChange windowStatusChange) {
        this.windowStatusChange = windowStatusChange;
    }

    public void removeOnWindowStatusChange() {
        this.windowStatusChange = null;
    }

    /**
     * Sends the current tab's icon name and a city. Tab 3 always reports an empty city; other tabs
     * send cityName, which stays empty until a location lookup fills it. The event id depends on
     * windowType.
     */
    private void reportTabClick() {
        String eventId;
        if (windowType == 1) {
            eventId = "A673|10007";
        } else {
            eventId = "A673|10011";
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("icon_name", VcodeReportUtils.getIconName(lastSelectTabId));
        if (lastSelectTabId == 3) {
            map.put("city", "");
        } else {
            map.put("city", cityName);
        }
        VcodeReportParams vcodeReportParamScan = new VcodeReportParams(map);
        VcodeReportUtils.traceEventCommit(eventId, vcodeReportParamScan);
    }
}
