/*
 * Tracks which app is in the foreground by registering a binder observer with the system activity
 * manager through reflection. It first tries the extended vivo observer and falls back to the
 * standard IProcessObserver if any step fails. Whichever observer is active turns each
 * foreground-activity change into a package name and active flag and passes it to every registered
 * listener through dispatchListeners. Adding a listener triggers registration. initObserver and
 * isVivoObserver record which observer destoryProcessObserver must unregister.
 */
package com.vivo.healthcode.Utils;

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

public class ProcessObserverUtils {
    private static final String TAG = "ProcessObserverUtils";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile ProcessObserverUtils sInstance;

    /**
     * Cached result of ActivityManagerNative.getDefault(), filled lazily by getActivityManager and
     * used as the receiver of every reflective register and unregister call.
     */
    Object mActivityManagerNative;
    private Method registerVivoProcessObserverMethod;
    /**
     * Looked up only on the vivo path and used by destoryProcessObserver while isVivoObserver is
     * true.
     */
    private Method unregisterVivoProcessObserverMethod;

    public interface  OnForegroundActivitiesChangedListener {
        /**
         * packageName topActivity
         * active -> true  前台  false 后台
         **/
        void onForegroundActivityChanged(String packageName, boolean active);
    }

    private Context mContext;
    /**
     * Fallback observer, registered only when the vivo registration throws. Its callbacks carry
     * just a uid, so the package name must be resolved through PackageManager.
     */
    private IProcessObserver mProcessObserver = new IProcessObserver.Stub() {

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            String packageName;
            // Null when the context or PackageManager is missing, in which case listeners receive
            // a null package name.
            packageName = getTopPkgNameByUid(mContext,uid);
            LogUtils.d(TAG,"onForegroundActivitiesChanged packageName "+packageName + ","+foregroundActivities + ",pid "+pid);
            dispatchListeners(packageName, foregroundActivities);
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            String packageName = getTopPkgNameByUid(mContext,uid);
            LogUtils.d(TAG,"onProcessDied"+" pid "+pid + ",uid "+uid +",packageName "+packageName);
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
            LogUtils.d(TAG,"onForegroundServicesChanged");
        }
    };

    /**
     * Preferred observer, which delivers the package name directly so no uid lookup is needed.
     * Only foreground-activity changes reach listeners; the other callbacks only log.
     */
    private IVivoProcessObserver mVivoProcessObserver = new IVivoProcessObserver.Stub() {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean active, String packageName,
                                                  String processName,
                                                  ComponentName componentName) {
            LogUtils.d(TAG,"onForegroundActivitiesChanged pid="+pid
                    + ",uid="+uid
                    + ",foregroundActivities="+active
                    + ",packageName="+packageName
                    + ",processName="+processName
                    + ",cpn="+componentName);
            dispatchListeners(packageName, active);
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName,
                                                String processName) {
            LogUtils.d(TAG,"onForegroundServicesChanged pid="+pid
                    + ",uid="+uid
                    + ",serviceTypes="+serviceTypes
                    + ",packageName="+packageName
                    + ",processName="+processName);
        }

        @Override
        public void onProcessDied(int pid, int uid, String packageName, String processName) {
            LogUtils.d(TAG,"onProcessDied pid="+pid
                    + ",uid="+uid
                    + ",packageName="+packageName
                    + ",processName="+processName);
        }

        /**
         * 监听新创建的进程
         */
        @Override
        public void onProcessCreated(int pid, int uid, String packageName, String processName) {
            LogUtils.d(TAG,"onProcessCreated pid="+pid
                    + ",uid="+uid
                    + ",packageName="+packageName
                    + ",processName="+processName);
        }
    };

    public static ProcessObserverUtils getInstance(){
        if(sInstance == null){
            synchronized (ProcessObserverUtils.class) {
                if(sInstance ==  null){
                    sInstance = new ProcessObserverUtils();
                }
            }
        }
        return sInstance;
    }

    private ProcessObserverUtils(){
        // The application context is held for the singleton's lifetime. If it is null, every uid
        // lookup in the fallback observer yields null.
        mContext = HealthCodeApplication.getAppContext();
    }

    /**
     * Set at the start of initProcessObserver and cleared by destoryProcessObserver, so one
     * init/destroy pair registers and unregisters exactly once.
     */
    boolean initObserver = false;
    /**
     * True only after the vivo registration call returned without throwing; it selects the
     * unregister path.
     */
    boolean isVivoObserver = false;
    /**
     * OnForegroundActivitiesChanged listener.
     */
    List<OnForegroundActivitiesChangedListener> activitiesChangedListeners = new ArrayList<>();

    public void initProcessObserver(){
        try {
            if (initObserver) {// 已经初始化过，无需重新初始化
                return;
            }
            // Set before any registration is attempted, so even if both the vivo and the standard
            // registration fail, later calls return early rather than retrying.
            initObserver = true;
            getActivityManager();
            Class<?> iActivityManager = Class.forName("android.app.IActivityManager");
            registerVivoProcessObserverMethod = iActivityManager.getDeclaredMethod("registerVivoProcessObserver", IVivoProcessObserver.class, int.class);
            registerVivoProcessObserverMethod.setAccessible(true);
            // The observer and the int argument are passed to the system call unchanged.
            registerVivoProcessObserverMethod.invoke(mActivityManagerNative,mVivoProcessObserver,13);
            unregisterVivoProcessObserverMethod = iActivityManager.getDeclaredMethod("unregisterVivoProcessObserver", IVivoProcessObserver.class);

            LogUtils.d(TAG," register vivoProcessObserver ");
            isVivoObserver = true;
        }catch (Exception e){
            LogUtils.e(TAG," register vivoProcessObserver failed",e);
            // Any exception in the vivo path, including a missing class or method, falls through
            // to the standard observer.
            registerProcessObserver();
            isVivoObserver = false;
        }
    }

    /**
     * Returns null when reflection fails; callers ignore the return value and read the field, so
     * the later invoke then throws and is caught there.
     */
    private Object getActivityManager() {
        try {
            if (mActivityManagerNative == null) {
                // 反射的过程
                Class<?> aClass = Class.forName("android.app.ActivityManagerNative");
                Method method = aClass.getMethod("getDefault");
                method.setAccessible(true);
                mActivityManagerNative = method.invoke(null);
            }
            return mActivityManagerNative;
        }catch (Exception e){
            return null;
        }
    }

    private void registerProcessObserver(){
        try {
            getActivityManager();
            @SuppressWarnings("rawtypes")
			Class iActivityManager = Class.forName("android.app.IActivityManager");
            @SuppressWarnings("unchecked")
			Method registerProcessObserverMethod = iActivityManager.getDeclaredMethod("registerProcessObserver", IProcessObserver.class);
            registerProcessObserverMethod.setAccessible(true);
            registerProcessObserverMethod.invoke(mActivityManagerNative,mProcessObserver);
            LogUtils.d(TAG," register ProcessObserver ");
        } catch (Exception e) {
            LogUtils.e(TAG, "registerProcessObserver failed", e);
        }
    }

    private void unRegisterProcessObserver(){
        try {
            getActivityManager();
            @SuppressWarnings("rawtypes")
			Class iActivityManager = Class.forName("android.app.IActivityManager");
            @SuppressWarnings("unchecked")
			Method registerProcessObserverMethod = iActivityManager.getDeclaredMethod("unregisterProcessObserver", IProcessObserver.class);
            registerProcessObserverMethod.setAccessible(true);
            // The same mProcessObserver instance that was registered has to be passed, because the
            // system matches the observer by its binder.
            registerProcessObserverMethod.invoke(mActivityManagerNative,mProcessObserver);
            LogUtils.d(TAG," unRegister ProcessObserver ");
        } catch (Exception e) {
            LogUtils.e(TAG, "registerProcessObserver failed", e);
        }
    }

    /**
     * Does nothing unless initialized. Clearing initObserver first lets a later
     * setOnForegroundActivitiesChanged register again.
     */
    public void destoryProcessObserver(){
        if(initObserver) {
            initObserver = false;
            if(isVivoObserver){
                try {
                    unregisterVivoProcessObserverMethod.invoke(mActivityManagerNative,mVivoProcessObserver);
                    LogUtils.d(TAG," unregister vivoProcessObserver ");
                } catch (Exception e) {
                    LogUtils.e(TAG, " unregister vivoProcessObserver failed", e);
                }
            }else {
                unRegisterProcessObserver();
            }
        }

    }

    private  String getTopPkgNameByUid(Context context,int uid) {
        if (context == null){
            return null;
        }
        PackageManager pkManager = context.getPackageManager();
        if (pkManager != null) {
            return pkManager.getNameForUid(uid);
        }
        return null;
    }

    /**
     * Set OnForegroundActivitiesChanged listener.
     */
    public synchronized void setOnForegroundActivitiesChanged(OnForegroundActivitiesChangedListener listener) {
    	initProcessObserver();
        if (listener != null) {
            if(!activitiesChangedListeners.contains(listener)) {
                activitiesChangedListeners.add(listener);
            }
        }
    }

    public synchronized void removeOnForegroundActivitiesChanged(OnForegroundActivitiesChangedListener listener) {
        if (listener != null) {
            if(activitiesChangedListeners.contains(listener)) {
                activitiesChangedListeners.remove(listener);
            }
        }
    }

    /**
     * Listeners are invoked while this object's lock is held, so a listener that blocks also
     * delays add and remove calls.
     */
    public synchronized void dispatchListeners(String packageName, boolean active) {
        if (activitiesChangedListeners == null || activitiesChangedListeners.size() == 0) {
            return;
        }

        Iterator<OnForegroundActivitiesChangedListener> iterator = activitiesChangedListeners.iterator();
        while (iterator.hasNext()) {
            OnForegroundActivitiesChangedListener listenerItem = iterator.next();
            // Null entries are dropped through the iterator, the only way to remove an element
            // during this loop without a ConcurrentModificationException.
            if (listenerItem == null) {
                iterator.remove();
                continue;
            }

            listenerItem.onForegroundActivityChanged(packageName,active);
        }
    }
}
