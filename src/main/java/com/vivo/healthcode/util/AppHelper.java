package com.vivo.healthcode.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.activity.RequestPermissionLikeDialog;
import com.vivo.healthcode.manager.ConfigManager;

import vivo.util.VLog;

/**
 * The app's face to its screens and services: the feature switch, the privacy and location
 * consents, the location-permission reminder schedule and the lock-screen state, all kept in the
 * default preferences that CommonUtils writes.
 */
public final class AppHelper {
    private static final String TAG = "AppHelper";
    private static final String KEY_DESCRIBE_SHOWN = "describe_shown";
    private static final String KEY_NOT_ASK = "position_permission_notask";
    private static boolean lockScreen;

    private AppHelper() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(HealthCodeApplication.getContext());
    }

    /** The legal pages are white: dark bar icons on light bars. */
    public static void init(Activity activity) {
        CommonUtils.setLightSystemBars(activity);
    }

    /** Paired with the window going away, as every close path of the window manager does. */
    public static void onWindowHidden() {
        CommonUtils.updateSuperCardStatus(0);
    }

    public static void setLock(boolean lock) {
        lockScreen = lock;
    }

    public static void setLockScreen(boolean lock) {
        lockScreen = lock;
    }

    /** The stored lock state says locked, but the phone is no longer locked. */
    public static boolean isLockStateStale() {
        KeyguardManager keyguard = HealthCodeApplication.getContext().getSystemService(KeyguardManager.class);
        return lockScreen && keyguard != null && !keyguard.isKeyguardLocked();
    }

    public static void resetLockState() {
        lockScreen = false;
    }

    /** The window is already on screen. */
    public static boolean isBusy() {
        return ConfigManager.getInstance().isRunning();
    }

    public static boolean canLaunch() {
        return isHealthCodeEnabled();
    }

    /** Opens the window of this type (1 health code, 2 scan) behind the permission gate. */
    public static void launch(int windowType, String source) {
        Intent intent = new Intent(HealthCodeApplication.getContext(), RequestPermissionLikeDialog.class);
        intent.putExtra("source", source);
        intent.putExtra("lock", lockScreen);
        intent.putExtra("windowType", windowType);
        CommonUtils.openActivity(intent);
    }

    public static boolean isHealthCodeEnabled() {
        return HealthCodeApplication.isEnabled();
    }

    public static void enableHealthCode() {
        prefs().edit().putBoolean(HealthCodeApplication.KEY_HEALTH_CODE_ENABLED, true).commit();
    }

    /** Switched off, the window closes and the gate lets nothing through. */
    public static void disableHealthCode() {
        prefs().edit().putBoolean(HealthCodeApplication.KEY_HEALTH_CODE_ENABLED, false).commit();
        ConfigManager.getInstance().setState(10);
    }

    public static boolean isAppInstalled(String packageName) {
        return CommonUtils.isAppInstalled(packageName);
    }

    public static int getScheduleCount() {
        return CommonUtils.getPermissionRemindTimes();
    }

    public static void setScheduleCount(int count) {
        CommonUtils.setPermissionRemindTimes(count);
    }

    public static long getScheduleTime() {
        return CommonUtils.getLastRemindTime();
    }

    public static void setScheduleTime(long time) {
        CommonUtils.setLastRemindTime(time);
    }

    public static boolean isFirstPrivacyNeeded() {
        return !CommonUtils.isPrivacyTermsAgreed();
    }

    /** The location notice of an earlier agreement: shown once, until accepted or seen. */
    public static boolean isSecondPrivacyNeeded() {
        return !CommonUtils.isUserAgreementAccepted() && !prefs().getBoolean(KEY_DESCRIBE_SHOWN, false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        CommonUtils.setAgreePrivacyTerms(agreed);
    }

    public static void setLocationAgreed(boolean agreed) {
        if (agreed) {
            CommonUtils.setUserAgreementAccepted();
        }
    }

    public static void recordDescribeShown() {
        prefs().edit().putBoolean(KEY_DESCRIBE_SHOWN, true).commit();
    }

    /** Location is wanted for the health code and not granted yet. */
    public static boolean isScheduleEnabled() {
        return CommonUtils.needRequestLocationPermission() && !CommonUtils.hasLocationPermission();
    }

    /** The user chose not to be asked again. */
    public static boolean isScheduleCompleted() {
        return prefs().getBoolean(KEY_NOT_ASK, false);
    }

    public static void setPermissionDenied(boolean denied) {
        prefs().edit().putBoolean(KEY_NOT_ASK, denied).commit();
    }

    public static boolean isPermissionAskedOnce() {
        return CommonUtils.getPermissionAlwaysRemindTimes() > 0;
    }

    /** Keeps the schedule reached so far as the "asked once" record and starts over. */
    public static void resetSchedule() {
        prefs().edit().putInt("permission_always_remind_times", getScheduleCount())
                .putLong("last_always_remind_time", getScheduleTime()).commit();
        setScheduleCount(0);
        setScheduleTime(0L);
    }

    /** The wallpaper drawn behind the dialogs on the lock screen; null when it can't be read. */
    public static Bitmap getWallpaperBitmap() {
        try {
            Drawable drawable = WallpaperManager.getInstance(HealthCodeApplication.getContext()).getDrawable();
            return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        } catch (Throwable e) {
            VLog.e(TAG, "getWallpaperBitmap error", e);
            return null;
        }
    }

    /** The system font with these variation settings, e.g. "'wght' 700"; the default one if it can't be built. */
    public static Typeface createTypeface(String variationSettings) {
        try {
            return new Typeface.Builder("/system/fonts/Roboto-Regular.ttf")
                    .setFontVariationSettings(variationSettings).setFallback("sans-serif").build();
        } catch (Throwable e) {
            VLog.e(TAG, "createTypeface error", e);
            return Typeface.DEFAULT;
        }
    }

    public static Context wrapContext(Context context) {
        return context;
    }
}
