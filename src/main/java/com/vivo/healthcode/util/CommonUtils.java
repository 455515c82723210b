/*
 * Static helpers for a health-code app, sharing no instance state. They choose which of three code
 * tabs to show from the installed state of strategies 1 to 3 and stored preferences, and keep
 * agreement, permission-reminder and tab flags in the default SharedPreferences. They also open,
 * watch and close a picture-in-picture window by sending service intents and by calling
 * ActivityTaskManager through reflection, using reflection elsewhere for hidden framework methods
 * too. startCountDownTimer and cancelCountDownTimer share mainHandler, pendingStart and
 * countDownTimer, and each start cancels the previous poll first. Version, version name and
 * language are looked up once and then cached in static fields.
 */
package com.vivo.healthcode.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.FtBuild;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.activity.RequestPermissionLikeDialog;
import com.vivo.healthcode.beans.CityBean;
import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.manager.ManagerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vivo.util.VLog;

public final class CommonUtils {

    private static final String TAG = "CommonUtils";
    /**
     * -1 means the version code is not yet known; getAppVersionCode tries the lookup again on each
     * call until it succeeds.
     */
    private static int versionCode = -1;
    /**
     * Empty means not yet cached; getAppVersionName looks it up again whenever this is empty or
     * null.
     */
    private static String versionName = "";
    private static String placeholder = "";
    /**
     * The timer currently polling the picture-in-picture state, or null; it is replaced or cleared
     * only by startCountDownTimer's posted runnable and cancelCountDownTimer.
     */
    static CountDownTimer countDownTimer = null;
    private static String backgroundLocationPermission =
            "android.permission.ACCESS_BACKGROUND_LOCATION";
    /**
     * Set once by getCurrentLanguage and never reset, so later locale changes are not picked up.
     */
    private static String currentLanguage;
    /**
     * Time in milliseconds of the previous isDoubleClick call; it starts at 0, so the first call
     * is never a double click.
     */
    private static long lastClickTime;
    /**
     * Maximum gap in milliseconds, inclusive, between two isDoubleClick calls that still counts as
     * a double click.
     */
    private static int doubleClickInterval = 500;

    /**
     * Bound to the main looper so the CountDownTimer built in startCountDownTimer is created on
     * the main thread and delivers its ticks there.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The posted runnable that builds the next timer, so cancelCountDownTimer can drop it before it runs.
     */
    private static Runnable pendingStart = null;

    /**
     * 获取选中的TAB
     */
    public static int getSelectTabId(CityBean cityBean, int lastSelectTabId,int scanMode) {
        // A null city keeps the previous tab. Strategies 1 and 2 count only if the city supports
        // them, and strategy 3 only when scanMode is 1. The last tab is kept if its strategy is
        // usable; otherwise the first usable alternative wins, and if none is usable the last tab
        // is returned unchanged.
        if (cityBean == null) {
            VLog.w(TAG, "getSelectTabId cityBean is null!");
            return lastSelectTabId;
        }
        boolean isWxInstall = cityBean.weChatSupport && ManagerFactory.getStrategy(1).isInstalled() ;
        boolean isAlipayInstall = cityBean.aliPaySupport && ManagerFactory.getStrategy(2).isInstalled() ;
        boolean isCardAddressInstall = scanMode == 1 && ManagerFactory.getStrategy(3).isInstalled();
        int selectTabId = lastSelectTabId;
        switch (selectTabId) {
            case 1:
                if (!isWxInstall) {
                    if (isAlipayInstall) {
                        selectTabId = 2;
                    } else if (isCardAddressInstall) {
                        selectTabId = 3;
                    }
                }
                break;
            case 2:
                if (!isAlipayInstall) {
                    if (isWxInstall) {
                        selectTabId = 1;
                    } else if (isCardAddressInstall) {
                        selectTabId = 3;
                    }
                }
                break;
            // Handles tab 3 and any other value. For example, last tab 5 with scanMode 0 and
            // strategy 1 usable gives 1, while last tab 0 with scanMode 1 and strategy 3 usable
            // stays 0.
            default:
                if (!isCardAddressInstall) {
                    if (isWxInstall) {
                        selectTabId = 1;
                    } else if (isAlipayInstall) {
                        selectTabId = 2;
                    }
                }
                break;
        }
        VLog.d(TAG, "getSelectTabId:" + selectTabId);
        return selectTabId;
    }

    /**
     * Screen bounds of the view with the top pushed 32dp lower; right and bottom come from the
     * measured size, so an unmeasured view yields a zero-size rect.
     */
    public static Rect getViewScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1] + DimensionUtils.dpToPx(32);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        return new Rect(left, top, width + left, height + top);
    }


    /**
     * 获取类的私有静态变量
     **/
    @SuppressWarnings("unchecked")
    public static <T>  T getStaticField(Class<?> cls, String fieldName) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        // getDeclaredField searches only cls itself, not its superclasses; the null receiver reads
        // a static field, and a wrong T only fails with ClassCastException where the caller
        // assigns the result.
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    /**
     * 获取类实例的私有变量
     **/
    @SuppressWarnings("unchecked")
    public static <T>  T getField(Object object, String fieldName) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        // Looks the field up on the object's runtime class, so a field declared only in a
        // superclass throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    /**
     * 反射调用方法
     **/
    public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterTypes, Object... arguments) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Like getField, searches only the runtime class's own declared methods; an exception
        // thrown inside the target method arrives wrapped in InvocationTargetException.
        Method method = object.getClass().getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(object, arguments);
    }

    /**
     * 反射调用静态方法
     **/
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] classArgs, Object[] objects) {
        // getMethod finds only public methods, inherited ones included, and the class passed as
        // receiver is ignored for a static method. Every exception is swallowed, so a null return
        // can mean either failure or a null result.
        try {
            Class returnClass = Class.forName(className);
            Method method = returnClass.getMethod(methodName, classArgs);
            return  method.invoke(returnClass, objects);
        }catch (Exception ex){

        }
        return null;
    }

    /**
     * Polls the picture-in-picture state every 50ms for up to countDwonTime milliseconds. With
     * contralState true it reports true as soon as the window is open; with false it reports false
     * as soon as it is closed. A non-positive time only cancels. If the time runs out first,
     * onFinish only logs and the listener is never called.
     */
    public static void startCountDownTimer(final long countDwonTime,final  PictureStateListener listener,final boolean contralState) {
        if(countDwonTime <= 0){
            cancelCountDownTimer();
            return;
        }
        VLog.d(TAG,"startCountDownTimer countDownTime:" + countDwonTime);
        // Cancels before posting so only one poll can run; a second call removes the first call's
        // runnable if it has not run yet.
        cancelCountDownTimer();
        // Posting to mainHandler builds the timer on the main thread whatever thread calls this;
        // pendingStart keeps the runnable so cancelCountDownTimer can drop it.
        mainHandler.post(pendingStart = new Runnable() {
            @Override
            public void run() {
                // A 50ms interval over, say, 3000ms gives about 60 ticks, each making one
                // reflective isPictureInPictureOpen call.
                countDownTimer = new CountDownTimer(countDwonTime, 50) {
                    @Override
                    public void onTick(long l) {
                        try {
                            // Drops the tick when this timer is no longer the one held in the
                            // field.
                            if(countDownTimer != this){
                                return;
                            }
                            boolean isOpen = isPictureInPictureOpen();
                            VLog.d(TAG,"startCountDownTimer millisUntilFinished :" + l + ",pictureOpen:" +isOpen);
                            if(contralState && isOpen){
                                // Cancelling here sets countDownTimer to null, so any tick of this
                                // timer still queued fails the identity check above and the
                                // listener fires once.
                                cancelCountDownTimer();
                                if(listener != null){
                                    listener.onResult(true);
                                }
                            }else if(!contralState && !isOpen){
                                cancelCountDownTimer();
                                if(listener != null){
                                    listener.onResult(false);
                                }
                            }
                        } catch (Throwable e) {
                            VLog.e(TAG, "startCountDownTimer onTick error", e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        VLog.d(TAG, "onFinish");
                    }
                };
                countDownTimer.start();
            }
        });
    }

    /**
     * Makes status and navigation bar icons dark on a light theme and light on a dark one. Up to Q
     * this uses the systemUiVisibility light flags; above Q it uses WindowInsetsController through
     * reflection.
     */
    public static void setLightSystemBars(Activity activity) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int sysUiVis = window.getDecorView().getSystemUiVisibility();
            if (isDarkMode(activity)) {
                // Clears only the two light-bar bits, keeping all other visibility flags already
                // set on the decor view.
                window.getDecorView().setSystemUiVisibility(sysUiVis & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
            } else {
                window.getDecorView().setSystemUiVisibility(sysUiVis |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } else {
            // Above Q only light mode is handled, so in dark mode the bars keep whatever
            // appearance they already have.
            if (!isDarkMode(activity)) {
                try {
                    View decorView = activity.getWindow().getDecorView();
                    Method getWindowInsetsController = Class.forName("android.view.View").getMethod("getWindowInsetsController");
                    Class<?> clazzWindowInsetsController = Class.forName("android.view.WindowInsetsController");
                    Object windowInsetsController = getWindowInsetsController.invoke(decorView);
                    if (windowInsetsController != null) {
                        Method setSystemBarsAppearance = clazzWindowInsetsController.getMethod("setSystemBarsAppearance", int.class, int.class);
                        Field statusBarAppearance = clazzWindowInsetsController.getField("APPEARANCE_LIGHT_STATUS_BARS");
                        Field navigationBarAppearance = clazzWindowInsetsController.getField("APPEARANCE_LIGHT_NAVIGATION_BARS");
                        // setSystemBarsAppearance takes (appearance, mask); passing the same
                        // constant for both sets that one bit and leaves other appearance bits
                        // alone. Reading a static field ignores the object passed to get.
                        setSystemBarsAppearance.invoke(windowInsetsController, statusBarAppearance.get(clazzWindowInsetsController), statusBarAppearance.get(clazzWindowInsetsController));
                        setSystemBarsAppearance.invoke(windowInsetsController, navigationBarAppearance.get(clazzWindowInsetsController), navigationBarAppearance.get(clazzWindowInsetsController));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private static boolean isDarkMode(Context context) {
        // uiMode holds several fields, so only the night bits are masked out before comparing.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Starts the intent from the application context in a new task, clearing any task it would
     * join, with no transition animation and on the default display. setFlags replaces flags
     * already on the intent, and failures are only logged.
     */
    public static void openActivity(Intent intent) {
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Context context = HealthCodeApplication.getContext();
            ActivityOptions options = ActivityOptions.makeCustomAnimation(context, 0, 0);
            options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
            context.startActivity(intent, options.toBundle());
        } catch (Exception e) {
            VLog.e(TAG, "openActivity error", e);
        }
    }

    /**
     * Reads the OS name from FtBuild.getOsName through reflection, only on Q and later; before Q,
     * or when the lookup throws, the result is false. The comparison ignores case.
     */
    public static boolean isVosOs() {
        String osName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Class<?> c = Class.forName("android.os.FtBuild");
                Method get = c.getMethod("getOsName");
                osName = (String) get.invoke(null);
                VLog.d(TAG, "osName: " + osName);
            } catch (Exception e) {
                VLog.e(TAG, "getOsName error with " + e);
            }
        }
        return "vos".equalsIgnoreCase(osName);
    }

    /**
     * Paired with getPermissionRemindTimes; commit writes synchronously and its success is
     * returned.
     */
    public static boolean setPermissionRemindTimes(int times) {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putInt("permission_remind_times", times);
        return editor.commit();
    }

    /**
     * Paired with getLastRemindTime, which reads 0 when nothing has been stored.
     */
    public static boolean setLastRemindTime(long time) {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putLong("last_remind_time", time);
        return editor.commit();
    }

    /**
     * Asks the smart multi-window service to show the given intent of packageName in a floating
     * window. The rect's centre is sent as the icon position and its edges as the window bounds.
     * True means only that startService did not throw, not that the window opened;
     * startCountDownTimer with contralState true can poll for that.
     */
    public static boolean launchPictureInPicture(Intent intent, String packageName, Rect rect) {
        Intent newIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("source_package_name", HealthCodeApplication.getProcessName());
        bundle.putString("target_package_name", packageName);
        bundle.putParcelable("component_name", null);
        bundle.putParcelable("intent_name", intent);
        bundle.putInt("mirror_type", 0);
        bundle.putInt("icon_position_x", rect.centerX());
        bundle.putInt("icon_position_y", rect.centerY());
        bundle.putInt("left", rect.left);
        bundle.putInt("right", rect.right);
        bundle.putInt("top", rect.top);
        bundle.putInt("bottom", rect.bottom);
        VLog.d(TAG, "launcherPictureInPicture position:" + rect.toString());
        newIntent.putExtras(bundle);
        newIntent.setAction("com.vivo.smartmultiwindow.manager_smartmultiwindow_state");
        newIntent.setPackage("com.vivo.smartmultiwindow");
        try {
            HealthCodeApplication.getContext().startService(newIntent);

        } catch (Exception e) {
            VLog.i(TAG, "launcherPictureInPicture error :" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns false for a null or empty name. Otherwise getPackageInfo either succeeds, meaning
     * installed, or throws NameNotFoundException, meaning not installed.
     */
    public static boolean isAppInstalled(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            VLog.w(TAG, "isInstalled appName is null!");
            return false;
        }
        boolean isInstall = true;
        PackageManager am = HealthCodeApplication.getInstance().getPackageManager();
        try {
            am.getPackageInfo(pkgName, PackageManager.GET_GIDS);
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
            VLog.e(TAG, "isAppInstalled error", e);
        }
        VLog.w("CommonUtils", pkgName + " isInstall status is " + isInstall);
        return isInstall;
    }

    /**
     * Supports only Integer, Long and Float, the same types getPreference can read; any other
     * type, or null, returns false and writes nothing. The result shows only whether the type was
     * supported, since commit's own result is discarded.
     */
    public static boolean putPreferenceValue(String key, Object object) {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            return false;
        }
        editor.commit();
        return true;
    }

    public static boolean setAgreePrivacyTerms(boolean agree) {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putBoolean("agree_privacy_terms", agree);
        return editor.commit();
    }

    /**
     * The default prefers strategy 1, then 2, then 3 (only when scanMode is 1), else 1; a stored
     * tab under the scan-mode key overrides it. For example, scanMode 1 with strategy 1 missing, 2
     * present and nothing stored gives 2.
     */
    public static int getLastSelectTabId(int scanMode) {
        int defTabId = 1;
        boolean isWxInstall = ManagerFactory.getStrategy(1).isInstalled() ;
        boolean isAlipayInstall = ManagerFactory.getStrategy(2).isInstalled() ;
        boolean isCardAddressInstall = scanMode == 1 && ManagerFactory.getStrategy(3).isInstalled();
        if (!isWxInstall) {
            if (isAlipayInstall) {
                defTabId = 2;
            } else {
                if (isCardAddressInstall) {
                    defTabId = 3;
                } else {
                    defTabId = 1;
                }
            }
        }
        // Scan mode 1 and every other mode keep their last tab under separate keys.
        String key = scanMode == 1 ? "key_health_tab" : "key_scan_tab";
        int tabId = getPreference(key,defTabId);
        VLog.d(TAG, "getLastSelectTabId:" + tabId);
        return tabId;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreference(String key, T defaultValue) {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        T result = null;
        // A missing key returns defaultValue as is, even null, before any argument check runs.
        if (prefs.contains(key)) {
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("key should not be null!");
            }
            if (null == defaultValue) {
                throw new IllegalArgumentException("defaultValue should not be null!");
            }
            // The default's type chooses the getter, so a value stored under another type makes
            // SharedPreferences throw ClassCastException. A default of any other type, such as
            // Boolean or String, leaves the result null.
            if (defaultValue instanceof Integer) {
                //对Integer类型的数据存取处理
                result = (T) Integer.valueOf((prefs.getInt(key, (Integer) defaultValue)));
            } else if (defaultValue instanceof Long) {
                //对Long类型的数据存取处理
                result = (T) Long.valueOf((prefs.getLong(key, (Long) defaultValue)));
            } else if (defaultValue instanceof Float) {
                //对Float类型的数据存取处理
                result = (T) Float.valueOf((prefs.getFloat(key, (Float) defaultValue)));
            }
        } else {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Turns off forced dark for this view through reflection in two independent steps, so a
     * failure in the first does not skip the second.
     */
    public static void forbidForceDark(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Method setForceDarkAllowed = Class.forName("android.view.View").getMethod("setForceDarkAllowed", boolean.class);
                setForceDarkAllowed.invoke(view, false);
            } catch (Exception e) {
                VLog.d(TAG, "forbidForceDark error=" + e.toString());
            }
        }
        try {
            // On ROM version 10.0 or later setNightMode is looked up on View, and on older ROMs on
            // VivoBaseView; any failure is ignored.
            Class<?> clz = FtBuild.getRomVersion() >= 10.0f ? Class.forName("android.view.View") : Class.forName("android.view.VivoBaseView");
            Method mThaw = clz.getDeclaredMethod("setNightMode", int.class);
            mThaw.setAccessible(true);
            mThaw.invoke(view, 0);
        } catch (Exception ignored) {
        }
    }

    public static boolean hasLocationPermission() {
        // Both coarse and fine location must be granted; either one alone returns false.
        if (HealthCodeApplication.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && HealthCodeApplication.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            return true;
        }
        return false;
    }

    /**
     * Linear scan of the hidden-app list by package name. When loadAllHiddenApps cannot reach the
     * hidden method, the list is empty and the result is false.
     */
    public static boolean isPackageHidden(String pkgName) {
        boolean status = false;
        List<ApplicationInfo> apps = loadAllHiddenApps();
        int hideCount = apps.size();
        if (hideCount > 0) {
            for (int i = 0; i < hideCount; i++) {
                ApplicationInfo app = apps.get(i);
                if (TextUtils.equals(app.packageName, pkgName)) {
                    status = true;
                    break;
                }
            }
        }
        VLog.d(TAG, "isPackageHide:" + status);
        return status;
    }

    /**
     * 获取所有隐藏应用
     */
    @SuppressWarnings("unchecked")
    private static List<ApplicationInfo> loadAllHiddenApps() {
        // Starts with an empty list so a failed reflective call still returns a usable list.
        List<ApplicationInfo> hiddenApps = new ArrayList<ApplicationInfo>();
        PackageManager pm = HealthCodeApplication.getInstance().getPackageManager();
        try {
            Method method = pm.getClass().getDeclaredMethod("getAllHiddenApplications", int.class);
            method.setAccessible(true);
            // getAllHiddenApplications is not public PackageManager API, so it is looked up on the
            // runtime PackageManager class and made accessible before the call.
            hiddenApps = (List<ApplicationInfo>) method.invoke(pm, 14);
        } catch (Exception e) {
            VLog.e(TAG, "loadNormalApps exception", e);
        }
        return hiddenApps;
    }

    /**
     * Writes the value to a system-wide setting; Throwable is caught so a refused write is logged
     * and never reaches the caller.
     */
    public static void updateSuperCardStatus(int show) {
        try {
            Settings.System.putInt(HealthCodeApplication.getContext().getContentResolver(), "health_code_widget_mix_panel_show",
                    show);
            VLog.d(TAG, "updateSuperCardStatus:" + show);
        } catch (Throwable e) {
            VLog.e(TAG, "updateSuperCardStatus error :" + show, e);
        }
    }

    /**
     * Defaults to false until setAgreePrivacyTerms has stored a value.
     */
    public static boolean isPrivacyTermsAgreed() {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("agree_privacy_terms", false);
    }

    /**
     * Only ever stores true; there is no call here that resets the acceptance.
     */
    public static boolean setUserAgreementAccepted() {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putBoolean("user_agreement_model", true);
        return editor.commit();
    }

    public static boolean isUserAgreementAccepted() {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("user_agreement_model", false);
    }

    /**
     * Defaults to 0 when no count has been stored by setPermissionRemindTimes.
     */
    public static int getPermissionRemindTimes() {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("permission_remind_times", 0);
    }

    public static long getLastRemindTime() {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("last_remind_time", 0L);
    }

    /**
     * Defaults to 0 when nothing has been stored under this key.
     */
    public static int getPermissionAlwaysRemindTimes() {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("permission_always_remind_times", 0);
    }

    /**
     * Defaults to 0 when nothing has been stored under this key.
     */
    public static long getLastAlwaysRemindTime() {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("last_always_remind_time", 0L);
    }

    /**
     * isAllPermissionsReady accepts this flag in place of granted location permission.
     */
    public static boolean setPositionPermissionNotask() {
        Context context = HealthCodeApplication.getAppInstance().getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putBoolean("position_permission_notask", true);
        VLog.d(TAG, "setPositionPermissionNotask agree:" + true);
        return editor.commit();
    }

    /**
     * Does nothing and returns false when no picture-in-picture window is detected. Otherwise it
     * sends the same service action as launchPictureInPicture, with a source name that asks the
     * window to exit.
     */
    public static boolean exitPictureInPicture() {
        boolean status;
        if (!isPictureInPictureOpen()) {
            return false;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("source_package_name", "exitFreeFormMode");
        intent.putExtras(bundle);
        intent.setAction("com.vivo.smartmultiwindow.manager_smartmultiwindow_state");
        intent.setPackage("com.vivo.smartmultiwindow");
        try {
            // status is set before startService so that an exception from the call switches it
            // back to false.
            status = true;
            HealthCodeApplication.getContext().startService(intent);
            VLog.e(TAG, "exitPictureInPicture true!");
        } catch (Exception e) {
            status = false;
            VLog.e(TAG, "exitPictureInPicture error :" + e);
        }
        return status;
    }

    /**
     * Window bounds centred horizontally, 262dp wide, with the top 575dp and the bottom 116dp
     * above the screen bottom, so 459dp tall. For a 1080 x 2400 screen where dpToPx maps 262, 575
     * and 116 to 786, 1725 and 348, this gives left 147, right 933, top 675 and bottom 2052.
     */
    public static Rect getPictureInPictureRect() {
        Rect rect = new Rect();
        int screenWidth = DeviceUtils.getScreenWidth();
        int screenHeight = DeviceUtils.getScreenHeight();
        int width = DimensionUtils.dpToPx(262);
        int statusHeight = DimensionUtils.dpToPx(575);
        int marginBtm = DimensionUtils.dpToPx(116);// margin :116dp
        rect.left = (screenWidth - width) / 2;
        rect.right = rect.left + width;
        rect.top = screenHeight - statusHeight;
        rect.bottom = screenHeight - marginBtm;
        return rect;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Reads the framework dimen by name; getIdentifier returns 0 when it is missing, and the
        // height is then reported as 0.
        int resourceId = HealthCodeApplication.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = HealthCodeApplication.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getAppVersionName() {
        try {
            // Looks up the named package, not necessarily the running one. A failed lookup keeps
            // the cached value, so the lookup is retried on later calls.
            if (TextUtils.isEmpty(versionName)) {
                Context context = HealthCodeApplication.getAppInstance();
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo("com.vivo.healthcode", 0);
                if (packageInfo != null)
                    versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return versionName;
    }

    public static int getAppVersionCode() {
        // Returns -1 when there is no application context yet or when the lookup throws, and tries
        // again on the next call.
        if (versionCode == -1) {
            if (HealthCodeApplication.getContext() == null) {
                return versionCode;
            }
            try {
                versionCode = HealthCodeApplication.getContext().getPackageManager().getPackageInfo("com.vivo.healthcode", 0).versionCode;
            } catch (Exception e) {
            }
        }
        return versionCode;
    }

    /**
     * Both agreements are always required. When needRequestLocationPermission is true, location
     * permission or the stored position_permission_notask flag is also required.
     */
    public static boolean isAllPermissionsReady() {
        if (needRequestLocationPermission()) {
            return isPrivacyTermsAgreed() && isUserAgreementAccepted()
                    && (CommonUtils.hasLocationPermission() ||
                    PreferenceManager.getDefaultSharedPreferences(HealthCodeApplication.getAppInstance()
                            .getApplicationContext())
                            .getBoolean("position_permission_notask", false));
        } else {
            return isPrivacyTermsAgreed() && isUserAgreementAccepted();
        }
    }

    /**
     * True only when windowType is 1 and either strategy 1 is installed or strategies 2 and 3 are
     * both installed. For example, windowType 1 with only strategy 2 installed gives false.
     */
    public static boolean needRequestLocationPermission() {
        boolean needRequest = false;
        int scanMode = ConfigManager.getInstance().windowType;
        if (scanMode == 1 && (
                ManagerFactory.getStrategy(1).isInstalled() || (ManagerFactory.getStrategy(2).isInstalled() && ManagerFactory.getStrategy(3).isInstalled()))) {
            needRequest = true;
        }
        VLog.d(TAG, "needReuqestLocationPermission " + needRequest);
        return needRequest;
    }


    /**
     * Synchronized so two threads cannot both read and overwrite lastClickTime at the same moment.
     * Every call updates the time, so a third quick tap also counts; calls at 1000ms and 1400ms
     * give true, and 1000ms and 1600ms give false.
     */
    public synchronized static boolean isDoubleClick() {
        long curTime = System.currentTimeMillis();
        boolean isDoubleClick = false;
        if (curTime - lastClickTime > doubleClickInterval) {
            isDoubleClick = false;
        } else {
            isDoubleClick = true;
        }
        VLog.d(TAG, "isDoubleClick:" + isDoubleClick + "," + lastClickTime);
        lastClickTime = curTime;
        return isDoubleClick;
    }

    /**
     * The first call builds language_country from the default locale, such as zh_CN, and caches
     * it.
     */
    public static String getCurrentLanguage() {
        if (!TextUtils.isEmpty(currentLanguage)) {
            return currentLanguage;
        }

        Locale locale = Locale.getDefault();
        if (locale == null) {
            VLog.d(TAG, "getCurrentLauguage  locale is null");
        } else {
            String language = null;
            // 语言
            String localeLanguage = locale.getLanguage();
            // 国家/地区
            String currentRegion = locale.getCountry();
            language = localeLanguage + "_" + currentRegion;
            // An empty language or country leaves a leading or trailing underscore, so "en" with
            // no country gives "en_" and falls through to the en_US default.
            if (!language.startsWith("_") && !language.endsWith("_")) {
                currentLanguage = language;
                return language;
            } else {
                VLog.d(TAG, "getCurrentLauguage=currentLanguage or currentRegion is empty!");
            }
        }
        // The default is cached as well, so the locale is not read again on later calls.
        currentLanguage = "en_US";
        return currentLanguage;
    }


    public static void showRequestPermissionDialog() {
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TASK
        // also drops any task it would join.
        Intent intent = new Intent(HealthCodeApplication.getContext(), RequestPermissionLikeDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        HealthCodeApplication.getContext().startActivity(intent);
    }

    /**
     * Calls vivoToggleFreeformWindowingMode on the activity task service through reflection, since
     * it is not on the public interface; failures are only logged.
     */
    public static void toggleFreeformWindowing() {
        try {
            IActivityTaskManager am = ActivityTaskManager.getService();
            Method vivoToggleFreeformWindowingMode = IActivityTaskManager.class.getDeclaredMethod("vivoToggleFreeformWindowingMode");
            vivoToggleFreeformWindowingMode.invoke(am);
        } catch (Exception e) {
            VLog.e(TAG, "enLargePicture fail", e);
        }
    }

    /**
     * Both steps are needed: clearing only countDownTimer would let a runnable posted but not yet
     * run create a new timer later. Calling this with nothing pending is harmless.
     */
    public static void cancelCountDownTimer() {
        if (pendingStart != null) {
            mainHandler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Called at most once per startCountDownTimer: true when the window was seen open, false when
     * it was seen closed.
     */
    public interface PictureStateListener {
        public void onResult(boolean state);
    }

    /**
     * Calls getStackInfo with the arguments 5 and 0 through reflection and treats any non-null
     * result as open. Any reflection or remote failure is logged and reported as closed.
     */
    public static boolean isPictureInPictureOpen() {
        boolean isOpen = false;
        try {
            IActivityTaskManager am = ActivityTaskManager.getService();
            Method getStackInfo = IActivityTaskManager.class.getDeclaredMethod("getStackInfo", int.class, int.class);
            Object info = getStackInfo.invoke(am, 5, 0);
            isOpen = info != null;
        } catch (Exception e) {
            VLog.e(TAG, "isPictureOpen fail", e);
        }
        VLog.d(TAG,"isPictureOpen:" + isOpen);
        return isOpen;
    }

    /**
     * False when the connectivity service is missing or there is no active network; otherwise the
     * active network's isConnected decides.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) HealthCodeApplication.getAppInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        } else {
            VLog.e("NetworkUtils", "System service:CONNECTIVITY SERVICE is null");
        }
        boolean isConnected = false;
        if (activeNetwork != null) {
            isConnected = activeNetwork.isConnected();
        }
        return isConnected;
    }
}
