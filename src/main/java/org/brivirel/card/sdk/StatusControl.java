/*
 * Decides whether the card SDK may run on this device and reacts when that decision changes.
 * setCloudControlFlag stores the broadcast action suffix and code and keeps the application
 * context. It then sets isSupportCard by checking that an engine service resolves and that the
 * platform package is new enough. isUseNewEngine, read throughout, picks which service action and
 * which broadcast action apply, so it must be set before these calls. registerStatusChangeReceiver
 * then listens for enable/disable broadcasts and platform package replacement, passing the outcome
 * to the stored EngineStatusListener and to CardClient; all of this state is static and shared by
 * every caller.
 */
package org.brivirel.card.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.brivirel.card.api.EngineStatusListener;
import org.brivirel.card.sdk.utils.CardConfig;
import org.brivirel.card.sdk.utils.CardUtils;
import org.brivirel.card.sdk.utils.LogUtils;

public class StatusControl {
    private static final String TAG = "StatusControl";

    /**
     * Lowest platform versionCode accepted: a versionCode of 10320185 makes
     * isPlatformVersionSupported return false, while 10320186 or higher returns true.
     */
    private static final int MIN_PLATFORM_VERSION_CODE = 10320186;
    private static final String OLD_ENGINE_SERVICE_CLASS = "org.brivirel.render.jsruntime.multiprocess.CardV8Service";
    private static final String NEW_ENGINE_SERVICE_CLASS = "org.brivirel.vcard.render.jsruntime.multiprocess.NewCardV8Service";

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    private static final String DISABLED_FLAG = "disabled";
    private static final String ENABLED_FLAG = "enabled";

    private static Uri cardProviderUri = Uri.parse("content://brivirel.card.provider/");
    private static Uri vivoCardProviderUri = Uri.parse("content://brivirel.vivo.card.provider/");

    private static String cloudControlAction = "com.vivo.hybrid.cloudcontrol.change";
    private static String vivoCloudControlAction = "com.vivo.card.hybrid.cloudcontrol.change";

    /**
     * Code last passed to setCloudControlFlag, replayed when an enabled broadcast re-runs the
     * support check.
     */
    private static int cloudControlCode = 0;

    public static boolean isSupportCard = false;
    public static boolean isUseNewEngine = false;
    private static Context appContext;

    /**
     * Suffix appended to both cloud control action names; the receiver's filter and onReceive
     * match against the suffixed string, so setCloudControlFlag must set it before registering.
     */
    private static String actionSuffix;

    private static EngineStatusListener engineStatusListener;

    private static StatusReceiver statusReceiver;


    /**
     * Probes by reflection whether CardService, loaded through the SDK class loader, declares
     * destroyForUpdate; a null loader, a missing class or a missing method all yield false.
     */
    static boolean isSupportUpdate() {
        ClassLoader localClassLoader = CardUtils.getClassLoader();
        if (localClassLoader != null) {
            try {
                Class<?> localClass = localClassLoader.loadClass("org.brivirel.card.api.CardService");
                localClass.getDeclaredMethod("destroyForUpdate");
                return true;
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                LogUtils.e(TAG, "isSupportUpdate: NoSuchMethodException, return false");
            }
        }

        return false;
    }


    private static boolean hasEngineService(Context context) {
        PackageManager pm = context.getPackageManager();
        // The class name is used as an intent action, so the check passes only if some installed
        // service declares an intent filter with that action.
        Intent intent = new Intent(isUseNewEngine ? NEW_ENGINE_SERVICE_CLASS : OLD_ENGINE_SERVICE_CLASS);
        return pm.queryIntentServices(intent, PackageManager.MATCH_ALL).size() > 0;
    }

    private static boolean isHybridInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.vivo.card.hybrid", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }



    private static boolean isPlatformVersionSupported() {
        if (appContext == null) {
            LogUtils.d(TAG, "isEngineAvailable context is null");
            return false;
        }
        // Checked before the version lookup, so a platform lacking the engine service is rejected
        // even when its versionCode is high enough.
        if (!hasEngineService(appContext)) {
            LogUtils.d(TAG, "Platform does not support");
            return false;
        }
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(CardUtils.getPlatformName(), 0);
            if (packageInfo == null) {
                LogUtils.w(TAG, "Get package information fail");
                return false;
            }

            int curVersion = packageInfo.versionCode;
            LogUtils.d(TAG, "Platform versionCode is :" + curVersion);
            // Any lookup failure, including a missing platform package, lands in the catch below
            // and reports unsupported.
            return MIN_PLATFORM_VERSION_CODE <= curVersion;
        } catch (Exception e) {
            LogUtils.e(TAG, "Get package information error", e);
            return false;
        }
    }

    /**
     * Needs setCloudControlFlag to have run with a non-null context; otherwise it logs and
     * returns. Once a receiver exists, later calls do nothing until unRegisterStatusChangeReceiver
     * clears it.
     */
    public static synchronized void registerStatusChangeReceiver() {
        if (appContext == null) {
            LogUtils.w(TAG, "registerStatusChangeReceiver context is null");
            return;
        }
        if (statusReceiver == null) {
            statusReceiver = new StatusReceiver();
            IntentFilter filter = new IntentFilter();
            if (isUseNewEngine) {
                filter.addAction(vivoCloudControlAction + actionSuffix);
            } else {
                filter.addAction(cloudControlAction + actionSuffix);
            }

            appContext.registerReceiver(statusReceiver, filter);

            // The filter is widened after the first registration and registered again. It now also
            // matches package-replaced broadcasts, which only match when the package data scheme
            // is declared.
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            appContext.registerReceiver(statusReceiver, filter);
        }
    }

    static class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either suffixed action is accepted here, whichever one the filter was built with.
            if ((cloudControlAction + actionSuffix).equals(action) || (vivoCloudControlAction + actionSuffix).equals(action)) {
                if (ENABLED_FLAG.equals(intent.getStringExtra("flag"))) {
                    // Re-running the support check with the stored suffix and code refreshes
                    // isSupportCard before the listener hears that the SDK is enabled.
                    setCloudControlFlag(actionSuffix, cloudControlCode, appContext);
                    if (engineStatusListener != null) {
                        engineStatusListener.onSdkEnabled();
                    }
                } else if (DISABLED_FLAG.equals(intent.getStringExtra("flag"))) {
                    // Cleared before notifying and destroying the client, so code that reads
                    // isSupportCard in the meantime sees the SDK as off.
                    isSupportCard = false;
                    if (engineStatusListener != null) {
                        engineStatusListener.onSdkDisabled();
                    }
                    CardClient.getInstance().destroy();
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                if (intent.getData() != null) {
                    // For package data URIs the scheme-specific part is the package name, which is
                    // compared against the configured platform package.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    if (CardConfig.getPlatform().equals(packageName)) {
                        LogUtils.d(TAG, "onReceive: ACTION_PACKAGE_REPLACED: " + packageName);
                        EngineStatusListener listener =  StatusControl.engineStatusListener;
                        CardClient.getInstance().destroyForUpdate(listener);
                    }
                }
            }

        }
    }

    /**
     * A null context forces isSupportCard to false but leaves the previous appContext in place. A
     * non-null one is reduced to its application context, so the static field holds that rather
     * than the caller's context.
     */
    public static void setCloudControlFlag(String action, int code, Context context) {
        actionSuffix = action;
        cloudControlCode = code;
        LogUtils.d(TAG, "setCloudControlFlag  : " +context);
        if (context == null) {
            LogUtils.w(TAG, "setCloudControlFlag context is null");
            isSupportCard = false;
        } else {
            appContext = context.getApplicationContext();
            isSupportCard = isPlatformVersionSupported();
        }
    }

    public static void setEngineStatusListener(EngineStatusListener listener) {
        engineStatusListener = listener;
    }

    /**
     * Clearing statusReceiver lets a later registerStatusChangeReceiver build a fresh receiver;
     * with no context or no receiver it returns quietly.
     */
    public static synchronized void unRegisterStatusChangeReceiver() {
        if (appContext == null || statusReceiver == null) {
            return;
        }
        appContext.unregisterReceiver(statusReceiver);
        statusReceiver = null;
    }

}
