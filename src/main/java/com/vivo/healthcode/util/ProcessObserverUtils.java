/*
 * Holds the listener list and the registration state in a single shared instance. The first
 * addListener call registers vivoProcessObserver, or after any failure processObserver, with the
 * activity manager proxy from getActivityManager; later calls only add listeners.
 * Foreground-activity callbacks from either observer reach notifyListeners, while other callbacks
 * only log. addListener, notifyListeners and removeListener share the instance lock.
 */
package com.vivo.healthcode.util;

import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.healthcode.HealthCodeApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vivo.util.VLog;

/**
 * 通过反射注册vivo的进程观察者，失败时回退到系统的IProcessObserver，
 * 并把前台应用的变化通知给监听者
 */

public class ProcessObserverUtils {

    public interface ForegroundListener {
        void onForegroundChanged(String packageName, boolean isForeground);
    }

    private static volatile ProcessObserverUtils instance = null;

    /**
     * Set only after vendor registration succeeds; stays null on every failure path.
     */
    public Method unregisterMethod;
    /**
     * Cached proxy from ActivityManagerNative.getDefault(), used as the receiver for the
     * reflective register calls.
     */
    public Object activityManager = null;

    private Method registerMethod;

    /**
     * Set before the first attempt and never cleared, so registration is tried only once even when
     * it fails.
     */
    public boolean registering = false;
    /**
     * True only when vendor registration and the unregister lookup both finished; the fallback
     * path sets it false.
     */
    public boolean vivoRegistered = false;

    //处理三个回调
    public IProcessObserver processObserver = new IProcessObserver.Stub() {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            // This observer gets only a uid, so the package name is looked up through
            // PackageManager and may stay null.
            String packageName = null;
            // context is set in the constructor, which finishes before any registration can hand
            // this observer out.
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    packageName = pm.getNameForUid(uid);
                }
            }
            VLog.d("ProcessObserverUtils", "onForegroundActivitiesChanged" +
                    " packageName " + packageName + "," + foregroundActivities + ",pid " + pid);
            // Runs on a binder thread and holds the instance lock while listeners run.
            notifyListeners(packageName, foregroundActivities);
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
            VLog.d("ProcessObserverUtils", "onForegroundServicesChanged");
            //We don't care this
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            String packageName = null;
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    packageName = pm.getNameForUid(uid);
                }
            }
            VLog.d("ProcessObserverUtils", "onProcessDied" +
                    " pid " + pid + ",uid " + uid + ",packageName " + packageName);
        }

        // Empty: only foreground-activity changes are forwarded.
        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                String processName) {
        }

    };

    public IVivoProcessObserver vivoProcessObserver = new IVivoProcessObserver.Stub() {
        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName, String processName) {
            VLog.d("ProcessObserverUtils", "onForegroundServicesChanged" +
                    " pid=" + pid + ",uid=" + uid + ",serviceTypes=" + serviceTypes +
                    ",packageName=" + packageName + ",processName=" + processName);
        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packageName, String processName, ComponentName cpn) {
            VLog.d("ProcessObserverUtils", "onForegroundActivitiesChanged" +
                    " pid=" + pid + ",uid=" + uid + ",foregroundActivities=" + foregroundActivities +
                    ",packageName=" + packageName + ",processName=" + processName + ",cpn=" + cpn);
            // This observer gets the package name directly, with no uid lookup.
            notifyListeners(packageName, foregroundActivities);
        }

        @Override
        public void onProcessDied(int pid, int uid, String packageName, String processName) {
            VLog.d("ProcessObserverUtils", "onProcessDied" +
                    " pid=" + pid + ",uid=" + uid + ",packageName=" + packageName + ",processName=" + processName);
        }

        @Override
        public void onProcessCreated(int pid, int uid, String packageName, String processName) {
            VLog.d("ProcessObserverUtils", "onProcessCreated" +
                    " pid=" + pid + ",uid=" + uid + ",packageName=" + packageName + ",processName=" + processName);
            //We don't care this
        }

    };

    /**
     * Guarded by the instance lock; addListener keeps entries distinct and notifyListeners prunes
     * null entries.
     */
    List<ForegroundListener> listeners = new ArrayList<>();

    private Context context;

    private ProcessObserverUtils() {
        context = HealthCodeApplication.getAppContext();
    }

    public static ProcessObserverUtils getInstance() {
        if (instance == null) {
            synchronized (ProcessObserverUtils.class) {
                if (instance == null) {
                    instance = new ProcessObserverUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Registration runs on the first call only, before the listener is stored; the listener is
     * stored whether or not registration worked.
     */
    public synchronized void addListener(ForegroundListener listener) {
        try {
            if (!registering) {
                registering = true;
                getActivityManager();
                Class activityManagerClass = Class.forName("android.app.IActivityManager");
                // If IActivityManager lacks registerVivoProcessObserver(IVivoProcessObserver,
                // int), the lookup throws and control moves to the fallback.
                Class params[] = new Class[2];
                params[0] = IVivoProcessObserver.class;
                params[1] = int.class;
                registerMethod = activityManagerClass.getDeclaredMethod("registerVivoProcessObserver", params);
                registerMethod.setAccessible(true);
                registerMethod.invoke(activityManager, vivoProcessObserver, 13);
                params = new Class[1];
                params[0] = IVivoProcessObserver.class;
                unregisterMethod = activityManagerClass.getDeclaredMethod("unregisterVivoProcessObserver", params);
                VLog.d("ProcessObserverUtils", " register vivoProcessObserver ");
                vivoRegistered = true;
            }
        } catch (Exception e) {
            VLog.e("ProcessObserverUtils", " register vivoProcessObserver failed", e);
            try {
                // With a null proxy, invoke throws for this instance method and the failure is
                // only logged.
                getActivityManager();
                Class activityManagerClass = Class.forName("android.app.IActivityManager");
                Class params[] = new Class[1];
                params[0] = IProcessObserver.class;
                Method method = activityManagerClass.getDeclaredMethod("registerProcessObserver", params);
                method.setAccessible(true);
                method.invoke(activityManager, processObserver);
                VLog.d("ProcessObserverUtils", " register ProcessObserver ");
            } catch (Exception ex) {
                VLog.e("ProcessObserverUtils", "registerProcessObserver failed", ex);
            }
            // Set on both fallback outcomes, so false does not show whether the fallback observer
            // is registered.
            vivoRegistered = false;
        }
        // contains uses equals, so a listener added twice is stored once; a null listener is
        // stored and later pruned.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners must not add or remove listeners from onForegroundChanged: the lock is reentrant,
     * so the change goes through and the next iterator step throws
     * ConcurrentModificationException.
     */
    public synchronized void notifyListeners(String packageName, boolean isForeground) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        Iterator<ForegroundListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ForegroundListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
            } else {
                listener.onForegroundChanged(packageName, isForeground);
            }
        }
    }

    /**
     * Reads the hidden ActivityManagerNative.getDefault() by reflection and caches it; on failure
     * null is returned and the cache stays null, so the next call tries again.
     */
    public Object getActivityManager() {
        try {
            if (activityManager == null) {
                Class cls = Class.forName("android.app.ActivityManagerNative");
                Method method = cls.getMethod("getDefault");
                method.setAccessible(true);
                activityManager = method.invoke(null);
            }
            return activityManager;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Removal does not unregister any observer, even when the list becomes empty.
     */
    public synchronized void removeListener(ForegroundListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
