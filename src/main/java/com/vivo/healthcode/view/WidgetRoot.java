/*
 * Root view of the health-code widget layout. After inflation it finds the background, the divider
 * and two scan targets, wechat and alipay, adds accessibility labels, and routes clicks on a
 * target's container or border to a ScanLauncher. updateView tints the views according to
 * ThemeIconManager's icon colour mode. It runs after inflation and again whenever the night-mode
 * bits differ from the stored ones. Attaching registers an icon-colour listener and a broadcast
 * receiver and sends the widget title to the host view; detaching undoes both registrations.
 * Clicks share a 500 ms debounce kept in CommonUtils.lastClickTime.
 */
package com.vivo.healthcode.view;

import accessibility.ViewRoleDelegate;

import com.vivo.healthcode.Utils.LogUtils;

import app.responsive.ResponsiveViewUtils;
import scan.ScanLauncher;

import android.appwidget.AppWidgetHostView;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.evmerel.widget.common.util.WidgetDeepShortcutInfo;
import com.evmerel.widget.common.util.WidgetDeepShortcutsUtils;
import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.healthcode.R;
import com.vivo.healthcode.Utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

import compat.ReceiverApi33;
import compat.ReceiverCompat;

@RemoteViews.RemoteView
public class WidgetRoot extends RelativeLayout implements IVivoWidgetBase, View.OnClickListener{
    private final static String TAG = "WidgetRoot";
    /**
     * The night bits last seen, first captured in the constructor. Attach and configuration
     * changes compare against them, so updateView runs only when they differ.
     */
    int nightMode;
    ImageView ivBackGround;
    ImageView lineImageView;
    RelativeLayout wechatContainer;
    Button wechatScanBorder;
    ImageView wechatScanIcon;
    RelativeLayout alipayContainer;
    Button alipayScanBorder;
    ImageView alipayScanIcon;
    private Context mContext;
    /**
     * Holds the listener handed to ThemeIconManager so that unregistering can pass the same
     * object; it is cleared on detach.
     */
    private WeakReference<CustomIconColorListener> mCustomIconColorListenerRef;
    /**
     * True only after ThemeIconManager reported a successful registration. It stops a second
     * registration and skips unregistering when nothing was registered.
     */
    boolean register;
    ThemeIconManager mThemeIconManager = ThemeIconManager.getInstance();
    /**
     * One receiver per view, registered on each attach and unregistered on each detach.
     */
    BroadcastReceiver mReceiver = new LogChangeReceiver();

    public WidgetRoot(Context context) {
        this(context, null);
    }

    public WidgetRoot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetRoot(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here. The night mode read now is the baseline for the first
     * attach.
     */
    public WidgetRoot(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        nightMode = CommonUtils.getNightMode(mContext);
    }

    /**
     * Runs from onFinishInflate, so the children already exist when they are looked up here.
     */
    private void initViews() {
        LogUtils.i(TAG,"initViews!");
        ivBackGround = findViewById(R.id.background);
        setAccessibilityDelegate(new ViewRoleDelegate(1, null));
        // The widget's spoken name is widget_name and app_name joined by a hyphen.
        setContentDescription(mContext.getString(R.string.widget_name)+"-"+ mContext.getString(R.string.app_name));
        wechatContainer = findViewById(R.id.wechat_container);
        wechatScanBorder = findViewById(R.id.wechat_scan_border);
        wechatScanIcon = findViewById(R.id.wechat_scan_icon);
        alipayContainer = findViewById(R.id.alipay_container);
        alipayScanBorder = findViewById(R.id.alipay_scan_border);
        alipayScanIcon = findViewById(R.id.alipay_scan_icon);
        lineImageView = findViewById(R.id.line_bg);
        if(wechatScanBorder != null){
            wechatScanBorder.setAccessibilityDelegate(new ViewRoleDelegate(1, TextView.class));
        }
        if(alipayScanBorder != null) {
            alipayScanBorder.setAccessibilityDelegate(new ViewRoleDelegate(1, TextView.class));
        }
        // For example, the wechat string becomes wechat + "-" + scan_button through
        // buildAccessibleName.
        wechatScanBorder.setContentDescription(CommonUtils.buildAccessibleName(mContext, mContext.getString(R.string.wechat)));
        // The container and the border share this listener; onClick tells them apart by id.
        wechatContainer.setOnClickListener(this);
        wechatScanBorder.setOnClickListener(this);
        alipayScanBorder.setContentDescription(CommonUtils.buildAccessibleName(mContext, mContext.getString(R.string.ali_pay)));
        alipayContainer.setOnClickListener(this);
        alipayScanBorder.setOnClickListener(this);
        // Called last so that drawables and tints are applied to views that have all been found.
        updateView();
    }

    /**
     * The event is always passed on unchanged. MOVE events are left out of the log, so a drag logs
     * its down and up but not every step in between.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() != MotionEvent.ACTION_MOVE) {
            LogUtils.i(TAG, "dispatchTouchEvent:" + ev.getAction());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds a single shortcut entry that opens AboutActivity with the about action and serialises
     * it through WidgetDeepShortcutsUtils. Any Throwable gives null.
     */
    @Override
    public String getWidgetDeepShortcutsData() {
        try {
            WidgetDeepShortcutInfo deepShortcutInfo = new WidgetDeepShortcutInfo.Builder(1, getResources().getString(R.string.about_title))
                    .setComponentName(new ComponentName("com.vivo.healthcode", "com.vivo.healthcode.activity.AboutActivity"))
                    .setAction("com.vivo.healthcode.action.about")
                    .build();
            List<WidgetDeepShortcutInfo> widgetDeepShortcutInfoList = new ArrayList<>();
            widgetDeepShortcutInfoList.add(deepShortcutInfo);
            return WidgetDeepShortcutsUtils.buildDeepShortcut(widgetDeepShortcutInfoList);
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "getWidgetDeepShortcutsData", throwable);
            return null;
        }
    }

    /**
     * The listener is registered before anything else. Night mode is checked again because the
     * stored value may be stale by the time the view is attached, and updateView runs only on a
     * change.
     */
    @Override
    public void onAttachedToWindow() {
        registerIconColorChangeListener();
        LogUtils.i(TAG, "onAttachedToWindow...");
        super.onAttachedToWindow();
        int mode = CommonUtils.getNightMode(mContext);
        if(nightMode != mode){
            nightMode = mode;
            updateView();
        }
        // May return null. The reflective call below then throws inside its own try, the error is
        // logged, and no title is sent.
        AppWidgetHostView appWidgetHostView = CommonUtils.getAppWidgetHostView(this);
        String title = mContext.getString(R.string.healthy_code_widget_title);
        LogUtils.i("CommonUtils", "onCommandToLauncherExtra appWidgetHostView:" + appWidgetHostView + ",title:" + title);
        if (!TextUtils.isEmpty(title)) {
            // Hands the title to the launcher through the host view's hidden method
            try {
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                try {
                    // getDeclaredMethod sees only methods declared on the host's concrete class,
                    // not inherited ones, so the call succeeds only if that class declares it.
                    Method declaredMethod = appWidgetHostView.getClass()
                            .getDeclaredMethod("onCommandToLauncherExtra", int.class, Bundle.class);
                    declaredMethod.setAccessible(true);
                    // Invokes the method with command 30 and a bundle that carries the title under
                    // the key title.
                    declaredMethod.invoke(appWidgetHostView, 30, bundle);
                } catch (Exception e) {
                    LogUtils.e("ReflectUtils", "callObjectMethod error", e);
                }
            } catch (Exception e) {
                VLog.e(LogUtils.formatTag("CommonUtils"), "onCommandToLauncherExtra error:" + e.getMessage());
            }
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.vivo.bbklog.action.CHANGED");
            // The same exported flag and arguments go to both helpers, which are chosen by whether
            // the API level is 33 or higher. Any failure is only logged.
            final int RECEIVER_EXPORTED = 0x2;
            if (Build.VERSION.SDK_INT >= 33) {
                ReceiverApi33.registerReceiver(mContext, mReceiver, intentFilter, null, null,
                        RECEIVER_EXPORTED);
            } else {
                ReceiverCompat.registerReceiver(mContext, mReceiver, intentFilter, null, null,
                        RECEIVER_EXPORTED);
            }
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "registerReceiver", throwable);
        }
    }

    /**
     * The debounce is global: lastClickTime is static and the lock is CommonUtils.class, so it
     * spans every WidgetRoot. Example: a click at 1000 ms is accepted and stored. A click at 1300
     * ms differs by 300, so it is ignored and 1000 stays stored. A click at 1600 ms differs by 600
     * and is accepted. Taking the absolute value means a clock moved back by more than 500 ms
     * still counts as a new click.
     */
    @Override
    public void onClick(View v) {
        boolean isDoubleClick;
        synchronized (CommonUtils.class) {
            long currentTimeMillis = System.currentTimeMillis();
            if (Math.abs(currentTimeMillis - CommonUtils.lastClickTime) > 500) {
                CommonUtils.lastClickTime = currentTimeMillis;
                isDoubleClick = false;
            } else {
                isDoubleClick = true;
            }
            LogUtils.i("CommonUtils", "isDoubleClick:" + isDoubleClick);
        }
        if(isDoubleClick) {
            VLog.w(LogUtils.formatTag(TAG), "wechatScan onClick double click!");
            return;
        }
        // Helper 1 serves the wechat views and helper 2 the alipay views. Each launches when
        // available and otherwise shows a toast. A click on any other view does nothing, but it
        // has already updated lastClickTime.
        if(v.getId() == R.id.wechat_container || v.getId() == R.id.wechat_scan_border) {
            LogUtils.i(TAG, "wechatScan onClick!");
            ScanLauncher launcher = ResponsiveViewUtils.getSharedHelper(1);
            if(launcher.isAvailable(mContext)) {
                launcher.launch(mContext);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.wechat_is_not_installed), Toast.LENGTH_SHORT).show();
            }
        } else if(v.getId() == R.id.alipay_container || v.getId() == R.id.alipay_scan_border){
            LogUtils.i(TAG, "alipayScan onClick!");
            ScanLauncher launcher = ResponsiveViewUtils.getSharedHelper(2);
            if(launcher.isAvailable(mContext)) {
                launcher.launch(mContext);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.ali_pay_is_not_installed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Night mode is read from mContext. Configuration changes that leave the night bits unchanged,
     * such as a rotation, skip updateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mode = CommonUtils.getNightMode(mContext);
        if(nightMode != mode){
            nightMode = mode;
            updateView();
        }
    }

    /**
     * Unregistering must come before the reference is cleared, because it reads
     * mCustomIconColorListenerRef. unregisterReceiver throws if the receiver was never registered,
     * for example after a failed registration, and that is caught and only logged.
     */
    @Override
    public void onDetachedFromWindow() {
        unregisterIconColorChangeListener();
        mCustomIconColorListenerRef = null;
        LogUtils.i(TAG, "onDetachedFromWindow...");
        super.onDetachedFromWindow();
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "unregisterReceiver", throwable);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onWidgetColorChange(String s, Bundle bundle) {

    }

    @Override
    public void onWidgetStateChange(int state, Bundle bundle) {
        LogUtils.i(TAG, "onWidgetStateChange:"+state);
    }

    @Override
    public void updateWidgetId(int widgetId) {

    }

    /**
     * Synchronised with unregister on this view. A new listener wrapping this view is made and
     * registered; a false result gets exactly one retry. If both attempts fail, register stays
     * false, so the next attach tries again.
     */
    public synchronized void registerIconColorChangeListener() {
        try{
            if(!register) {
                mCustomIconColorListenerRef = new WeakReference<>(new CustomIconColorListener(this));
                register = ThemeIconManager.getInstance().registerIconColorChangeListener(mCustomIconColorListenerRef.get());
                if(!register){
                    register = ThemeIconManager.getInstance().registerIconColorChangeListener(mCustomIconColorListenerRef.get());
                }
                LogUtils.i(TAG, "registerIconColorChangeListener register:"+register);
            }
        }catch (Throwable throwable){
            VLog.e(LogUtils.formatTag(TAG),"registerIconColorChangeListener error:"+throwable.getMessage());
        }

    }

    /**
     * The flag is cleared before the call, so even if unregistering throws, the next attach
     * registers a fresh listener.
     */
    public synchronized void unregisterIconColorChangeListener() {
        try{
            if(register){
                register = false;
                ThemeIconManager.getInstance().unregisterIconColorChangeListener(mCustomIconColorListenerRef.get());
                LogUtils.i(TAG, "unregisterIconColorChangeListener register:"+register);
            }
        }catch (Throwable throwable){
            VLog.e(LogUtils.formatTag(TAG),"unregisterIconColorChangeListener error:"+throwable.getMessage());
        }
    }

    /**
     * Drawables are reset on every call before tinting. Modes 1 and 2 apply theme colours: the
     * back colour to the background, the main colour to the divider and both icons, and the fore
     * colour to both button backgrounds. Any other mode clears all tints. A Throwable, for example
     * from a view that was not found, is logged and leaves the views partly updated.
     */
    public void updateView() {
        LogUtils.i(TAG,"updateView!");
        try {
            int mode = mThemeIconManager.getIconColorMode();
            ivBackGround.setImageResource(R.drawable.wcard_health_code_panel_bg);
            lineImageView.setImageResource(R.drawable.line_health_code_bg);
            wechatScanBorder.setBackgroundResource(R.drawable.shape_health_code_weixinscan_bg);
            wechatScanIcon.setImageResource(R.drawable.health_code_weixinscan);
            alipayScanBorder.setBackgroundResource(R.drawable.shape_health_code_alipayscan_bg);
            alipayScanIcon.setImageResource(R.drawable.health_code_alipayscan);

            if(mode == 1 || mode == 2) {
                int foreColor = mThemeIconManager.getIconForeColor();
                int mainColor = mThemeIconManager.getIconMainColor();
                int background = mThemeIconManager.getIconBackColor();
                ivBackGround.setImageTintList(ColorStateList.valueOf(background));
                lineImageView.setImageTintList(ColorStateList.valueOf(mainColor));
                wechatScanBorder.setBackgroundTintList(ColorStateList.valueOf(foreColor));
                wechatScanIcon.setImageTintList(ColorStateList.valueOf(mainColor));
                alipayScanBorder.setBackgroundTintList(ColorStateList.valueOf(foreColor));
                alipayScanIcon.setImageTintList(ColorStateList.valueOf(mainColor));
            } else {
                ivBackGround.setImageTintList(null);
                lineImageView.setImageTintList(null);
                wechatScanBorder.setBackgroundTintList(null);
                wechatScanIcon.setImageTintList(null);
                alipayScanBorder.setBackgroundTintList(null);
                alipayScanIcon.setImageTintList(null);
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, "updateView", e);
        }

    }
}
