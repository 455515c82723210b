/*
 * Sets up tracking for the host app in a fixed order. The config singleton is initialised first.
 * Next, the module id from the manifest meta-data is checked and registered with the package's
 * version code and name. Only after that is the tracker built and the event dispatcher started.
 * Any lookup failure or illegal id returns early, so neither the tracker nor the dispatcher is set
 * up.
 */
package com.vivo.vcode;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.core.EventDispatcher;
import com.vivo.vcodeimpl.core.ModuleManager;

/**
 * Starts the tracker: the host's module id comes from the manifest meta-data
 * {@value #META_MODULE_ID}, its versions from the package.
 */
public final class TrackerConfig {
    private static final String TAG = RuleUtil.genTag(TrackerConfig.class);
    public static final String META_MODULE_ID = "com.vivo.vcode.module_id";

    private TrackerConfig() {
    }

    public static void setTrackerEnable(boolean enable) {
        TrackerConfigImpl.getInstance().setTrackerEnabled(enable);
    }

    public static void init(Application application, boolean debug) {
        TrackerConfigImpl.getInstance().init(application, debug);
        try {
            PackageManager pm = application.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo pkgInfo = pm.getPackageInfo(application.getPackageName(), 0);
            // metaData is null when the manifest declares no meta-data, and the id is then null.
            // isLegalModuleId rejects null, so this case ends in the error log below.
            String moduleId = appInfo.metaData == null ? null : appInfo.metaData.getString(META_MODULE_ID);
            if (!RuleUtil.isLegalModuleId(moduleId)) {
                LogUtil.e(TAG, "no legal " + META_MODULE_ID + " meta-data: " + moduleId);
                return;
            }
            // The int version code is stored as a string, e.g. 42 becomes "42".
            ModuleManager.registerModule(new ModuleInfo(moduleId, String.valueOf(pkgInfo.versionCode),
                    pkgInfo.versionName, application.getPackageName(), ModuleInfo.TYPE_APP));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "init", e);
            return;
        }
        // Reached only once the module has been registered.
        new TrackerImpl();
        EventDispatcher.getInstance().initialize();
    }
}
