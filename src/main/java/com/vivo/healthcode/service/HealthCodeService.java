/*
 * Runs a started service that wires a home-screen widget's two buttons back to itself and shows or
 * removes a full-screen overlay window. An APPWIDGET_UPDATE command builds the widget's
 * RemoteViews so that each tap comes back here as a start command. The health-code action shows
 * the overlay, and the scan action opens a permission activity on the default display. floatView
 * is non-null only while an overlay is shown: showWindow checks it so that at most one overlay
 * exists, and hideWindow clears it so the next show inflates a fresh view. onDestroy unregisters
 * the receiver set up in onCreate and removes any overlay.
 */
package com.vivo.healthcode.service;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.R;
import com.vivo.healthcode.util.AppHelper;
import com.vivo.healthcode.Utils.BlurManager;
import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.util.DeviceUtils;
import com.vivo.healthcode.activity.RequestPermissionLikeDialog;

/**
 * Service behind the home-screen widget that shows a full-screen overlay window. Widget taps
 * arrive as start commands; broadcasts with the same actions reach the receiver below while it runs.
 */
public class HealthCodeService extends Service implements View.OnClickListener {

    /**
     * Static and set in onCreate. The static addTab and showWindow both inflate views with it, so
     * neither can run before the service is created.
     */
    private static Context appContext;
    /**
     * Fetched at each showWindow. Until the first show it stays null, and hideWindow then skips
     * the window removal.
     */
    private WindowManager windowManager;
    private LinearLayout dialogLayout;
    /**
     * Null means no overlay is on screen. showWindow and hideWindow use this as their only on/off
     * state.
     */
    private View floatView;
    private String tag = "HealthCodeService";
    BroadcastReceiver actionReceiver;
    /**
     * Widget IDs from the latest update command. They are re-sent inside both click intents.
     */
    private int[] widgetIds;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only used through start commands
        // and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(tag, "onCreate");
        appContext = HealthCodeApplication.getAppContext();

        // Catches broadcasts with the widget's actions while the service runs. Both actions, scan
        // included, only show the overlay here, unlike the scan branch of onStartCommand.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.vivo.healthcode.healthcode":
                    case "com.vivo.healthcode.scan":
                        showWindow();
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.healthcode.healthcode");
        filter.addAction("com.vivo.healthcode.scan");
        // Registered for the service's lifetime and unregistered in onDestroy.
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service gets no intent.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        LogUtils.d(tag, "onStartCommand action:" + action);
        switch (action) {
            // Nothing is set up when the first widget is placed; the click wiring waits for the
            // update command that follows.
            case "android.appwidget.action.APPWIDGET_ENABLED":
                break;
            case "android.appwidget.action.APPWIDGET_UPDATE":
                RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.widget_healthcode);
                // The system's update broadcast stores the target IDs under "appWidgetIds". If the
                // extra is missing, this is null.
                widgetIds = intent.getIntArrayExtra("appWidgetIds");
                Intent healthCodeIntent = new Intent();
                // Limiting the intent to this package keeps the click routed to this app's
                // service.
                healthCodeIntent.setPackage(getPackageName());
                healthCodeIntent.setAction("com.vivo.healthcode.healthcode");
                healthCodeIntent.putExtra("appWidgetIds", widgetIds);
                // Both PendingIntents use request code 1 but carry different actions, so they stay
                // distinct. FLAG_UPDATE_CURRENT replaces the widget ID extra on every update. They
                // start this service, which need not be running when the widget is tapped.
                PendingIntent healthCodePendingIntent = PendingIntent.getService(this, 1, healthCodeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent scanCodeIntent = new Intent();
                scanCodeIntent.setPackage(getPackageName());
                scanCodeIntent.setAction("com.vivo.healthcode.scan");
                scanCodeIntent.putExtra("appWidgetIds", widgetIds);
                PendingIntent scanCodePendingIntent = PendingIntent.getService(this, 1, scanCodeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Each image in the widget layout gets its own intent, so a tap on either one
                // arrives as a separate action in this switch.
                remoteView.setOnClickPendingIntent(R.id.iv_health_code, healthCodePendingIntent);
                remoteView.setOnClickPendingIntent(R.id.iv_scan, scanCodePendingIntent);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                // The same RemoteViews is pushed to every widget instance in widgetIds.
                appWidgetManager.updateAppWidget(widgetIds, remoteView);
                break;
            case "android.appwidget.action.APPWIDGET_DISABLED":
                // The last widget was removed, so any overlay it opened is taken down.
                hideWindow();
                break;
            case "com.vivo.healthcode.healthcode":
                showWindow();
                break;
            case "com.vivo.healthcode.scan":
                // A service has no activity task of its own, so NEW_TASK is needed to start an
                // activity. CLEAR_TASK drops any activities left in that task first.
                Intent requestPermissionIntent = new Intent();
                requestPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                requestPermissionIntent.setComponent(new ComponentName(appContext, RequestPermissionLikeDialog.class));
                // "source" tells the activity that the launch came from here.
                requestPermissionIntent.putExtra("source", "healthcode");
                // Resource IDs of 0 mean no enter or exit animation is played.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(appContext, 0, 0);
                // The activity is forced onto the main display, whichever display the widget sits
                // on.
                options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
                appContext.startActivity(requestPermissionIntent, options.toBundle());
                break;
            default:

                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds one tab with a custom view and appends it, so tabs appear in call order. Index 1 and
     * 2 pick their own label and icon, and any other index falls to the third label and icon.
     * setId(index) lets a selected tab be told apart by its ID.
     */
    private static void addTab(int index, TabLayout tabLayout) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setId(index);
        View inflate = View.inflate(appContext, R.layout.tab_item, null);
        TextView tabName = inflate.findViewById(R.id.tv_tab_name);
        ImageView tabImg = inflate.findViewById(R.id.iv_tab_img);
        if (index == 1) {
            tabName.setText("微信");
            tabImg.setImageResource(R.drawable.ic_weixin);
        } else if (index == 2) {
            tabName.setText("支付宝");
            tabImg.setImageResource(R.drawable.ic_alipay);
        } else {
            tabName.setText("国家政务平台");
            tabImg.setImageResource(R.drawable.ic_quick_app);
        }
        tab.setCustomView(inflate);
        tabLayout.addTab(tab);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before hiding stops a late broadcast from calling showWindow after the
        // overlay is removed.
        unregisterReceiver(actionReceiver);
        // A window added through the WindowManager is not tied to the service, so it is removed
        // here explicitly.
        hideWindow();
    }

    @Override
    public void onClick(View v) {
        // iv_bg only gets this listener when blur is supported, so tapping the background closes
        // the overlay only in that case.
        switch (v.getId()) {
            case R.id.iv_bg:
            case R.id.iv_close:
                hideWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Runs for the close button, the background tap, widget removal and destruction, even when
     * nothing is shown.
     */
    private void hideWindow() {
        // removeViewImmediate detaches the window synchronously. Any exception, such as for a view
        // that was never added, is ignored so that the reset below still runs.
        try {
            if (windowManager != null) {
                windowManager.removeViewImmediate(floatView);
            }
        } catch (Exception ignored) {
        }
        // Clearing floatView lets the next showWindow build a new overlay instead of returning
        // early.
        floatView = null;
        // AppHelper is told about the hide on every call, whether or not a window was removed.
        AppHelper.onWindowHidden();
    }


    public final void showWindow() {
        LogUtils.d(tag, "showWindow");
        // A second tap or broadcast while the overlay is up does nothing.
        if (floatView != null) {
            return;
        }
        windowManager = DeviceUtils.getWindowManager();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        // NOT_TOUCH_MODAL sends touches outside the window's area to the windows behind it.
        // LAYOUT_IN_SCREEN sizes the window to the whole screen. ALT_FOCUSABLE_IM, with the window
        // focusable, keeps it from working with the input method. SPLIT_TOUCH lets multi-touch
        // events split across windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        layoutParams.gravity = Gravity.BOTTOM;
        // From API 26 on, apps can only add overlays above other apps as TYPE_APPLICATION_OVERLAY.
        // Older versions use TYPE_PHONE. Both need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // A translucent format lets the blurred background and any transparent parts of the layout
        // show what is beneath.
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // The window also draws into a display cutout on the screen's short edges, so the
        // full-screen background has no gap there.
        layoutParams.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        // The application context has no app theme, and the TabLayout needs one.
        floatView = View.inflate(new ContextThemeWrapper(appContext, R.style.AppTheme), R.layout.dialog_window, null);
        dialogLayout = floatView.findViewById(R.id.constraint_dialog);
        ImageView ivBg = floatView.findViewById(R.id.iv_bg);
        boolean noBlur = !DeviceUtils.isDynamicBlurSupported();
        // The background starts hidden and is shown only when the device supports dynamic blur.
        ivBg.setVisibility(View.GONE);
        if (!noBlur){
            ivBg.setVisibility(View.VISIBLE);
            ivBg.setAlpha(1.0f);
            ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
            // If no bitmap comes back, the background stays visible with whatever image the layout
            // gives it.
            Bitmap blurBitmap = BlurManager.getInstance(appContext).doBlurWindow(0, 25, 4.0f);
            if (blurBitmap != null) {
                ivBg.setImageBitmap(blurBitmap);
            }
            ivBg.setOnClickListener(this);
        }

        ImageView ivOpen = floatView.findViewById(R.id.iv_open);
        ImageView ivClose = floatView.findViewById(R.id.iv_close);
        ivOpen.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        TabLayout tabLayout = floatView.findViewById(R.id.tab_layout);
        // Indices 1, 2 and 3 produce three tabs, one for each label branch in addTab, in that
        // order.
        addTab(1, tabLayout);
        addTab(2, tabLayout);
        addTab(3, tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The window is added only after the whole view tree is built, so it first appears fully
        // set up.
        windowManager.addView(floatView, layoutParams);
    }

}
