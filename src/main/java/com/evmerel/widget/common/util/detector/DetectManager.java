/*
 * Keeps one process-wide detection state that gates view-draw, run-time and frame jank detection
 * for widget views. initDetector stores the base parameters once, creates the collect manager and
 * registers a memory broadcast receiver, and every call adds the decor view's tag to a set.
 * removeDetector drops tags and tears everything down when the set empties, so initDetector must
 * run again after that. Host commands and state notifications set the visible, loading, skip,
 * debug and support flags that the detect entry points check before starting a detector. Init,
 * remove, view-draw and frame calls return early unless they run on the main looper's thread.
 */
package com.evmerel.widget.common.util.detector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.view.View;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.common.util.thread.HeavyWorkerThread;
import com.evmerel.widget.common.util.thread.LightWorkerThread;
import com.evmerel.widget.common.util.thread.WidgetThreadPool;

import java.util.HashSet;
import java.util.Set;

/**
 * 系统检测接口类
 *
 */
public class DetectManager {
    public static final String TAG = "DetectManager";
    /**
     * Guards the one-time setup in initDetector; destroyDetector clears it so the next
     * initDetector rebuilds the collect manager and receiver.
     */
    public volatile boolean mHasInitDetector;
    public volatile boolean mDebugDetect;
    /**
     * While false, view-draw and frame requests are sent to background collection instead of being
     * measured, and turning it false force-stops running detectors.
     */
    public volatile boolean mHostVisible;
    /**
     * Either this flag or mSkipDetect being true makes view-draw and frame detection return early
     * while the host is visible.
     */
    public volatile boolean mHostLoading;
    public volatile boolean mSkipDetect;
    public String mBasePackage;
    public FFPMCollectManager mFFPMCollectManager;
    public DetectParam mDetectParam;
    public ViewDrawDetector mViewDrawDetector;
    public RunTimeDetector mRunTimeDetector;
    /**
     * -1 means unset; DetectReporter then falls back to the host id and then to a fixed default.
     */
    public int mBaseDetectorId = -1;
    public int mHostDetectorId = -1;
    // 是否初始化过线程池
    public static boolean sHasInitThreadPool;
    /**
     * Set from outside through the setters; destroyDetector destroys a worker thread only when its
     * flag is true, then clears both flags.
     */
    public volatile boolean mHasInitHeavy;
    public volatile boolean mHasInitLight;
    /**
     * Tags of registered decor views; as a set, registering the same tag twice counts once and a
     * single removeDetector drops it.
     */
    public final Set<String> mDetectorsSet = new HashSet<String>();
    public boolean mForceEnableDetector = false;
    public boolean mHostDetectSupport = false;

    private DetectManager() {
    }

    /**
     * Holder class; the JVM initializes it on the first getInstance call, so the singleton is
     * created lazily and exactly once.
     */
    public static final class Instance {
        public static final DetectManager sInstance = new DetectManager();
    }

    public static DetectManager getInstance() {
        return Instance.sInstance;
    }

    /**
     * Unlike isRunOnUIThread, which logs and returns false, this throws when called off the main
     * thread.
     */
    public void assertUIThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("DetectManager must run on UI Thread");
        }
    }

    public String getBasePackage() {
        return mBasePackage;
    }

    public int getBaseDetectorId() {
        return mBaseDetectorId;
    }

    public int getHostDetectorId() {
        return mHostDetectorId;
    }

    /**
     * dtParam is dereferenced in the first log line, so it must be non-null even on repeat calls.
     */
    public void initDetector(Context context, DetectParam dtParam, View decorView) {
        if (!isRunOnUIThread()) {
            return;
        }
        VivoLog.d(TAG, "initDetector dtParam-" + dtParam.toString() + ",mHasInitDetector:" + mHasInitDetector
                + ",decorView:" + decorView);
        if (!mHasInitDetector) {
            this.mDetectParam = dtParam;
            mBasePackage = dtParam.getBasePackage();
            mBaseDetectorId = dtParam.getBaseDetectorId();
            // 设置自己的基础包名标签
            VivoLog.setBasePackage(mBasePackage);
            mFFPMCollectManager = new FFPMCollectManager(dtParam);
            mHasInitDetector = true;
            // Runs after mFFPMCollectManager is assigned because registerMemoryInfoReceiver checks
            // that manager for FFPM and memory support.
            registerMemoryInfoReceiver(context);
        }
        // Example: views A and B init gives {A, B}; removeDetector(A) leaves {B} with no teardown,
        // and removeDetector(B) empties the set and calls destroyDetector.
        mDetectorsSet.add(DetectorHelper.getDetectViewTag(decorView));
    }

    public void removeDetector(Context context, View decorView) {
        if (!isRunOnUIThread()) {
            return;
        }
        String viewTag = DetectorHelper.getDetectViewTag(decorView);
        VivoLog.d(TAG, "removeDetector view_tag:" + viewTag + ",mDetectorSize:" + mDetectorsSet.size()
                + ",decorView:" + decorView);
        mDetectorsSet.remove(viewTag);
        if (mDetectorsSet.isEmpty()) {
            destroyDetector(context);
        }
    }

    public void resetFrameState(String reason) {
        FrameDetector.getInstance().resetState(reason);
    }

    /**
     * Only one ViewDrawDetector runs at a time: a new one starts only when none exists or the last
     * one completed, otherwise the request is dropped. With the host invisible, the request goes
     * to background collection instead.
     */
    public void viewDrawDetect(String detectTag, View detectedView,
                               boolean canDetect, Bundle extraArgs) {
        if (!isRunOnUIThread()) {
            return;
        }
        if (!supportDetector(false)) {
            VivoLog.w(TAG, "viewDrawDetect unSupportDetector");
            return;
        }
        if (mHostVisible) {
            VivoLog.d(TAG, "viewDrawDetect detectTag:" + detectTag + ",needDetect:" + canDetect
                    + ",detectedView:" + detectedView);
            if (mHostLoading || mSkipDetect) {
                VivoLog.w(TAG, "viewDrawDetect skipped for loading:" + mHostLoading + ",skip:" + mSkipDetect);
                return;
            }
            // With the host visible but canDetect false, nothing happens at all.
            if (canDetect) {
                if (mViewDrawDetector == null) {
                    mViewDrawDetector = new ViewDrawDetector(detectTag, 1, 1);
                    mViewDrawDetector.attachTo(detectedView, null);
                } else if (mViewDrawDetector.isCompleted()) {
                    mViewDrawDetector = new ViewDrawDetector(detectTag, 1, 1);
                    mViewDrawDetector.attachTo(detectedView, null);
                } else {
                    VivoLog.d(TAG, "viewDrawDetect last detect <" + mViewDrawDetector.getDetectTag() + ">not complete,skip");
                }
            }
        } else {
            // 上报后台更新detect数据
            VivoLog.e(TAG, "viewDrawDetect illegal view-draw detectTag:" + detectTag);
            if (mFFPMCollectManager != null) {
                mFFPMCollectManager.collectBackgroundViewUpdate(detectTag, detectedView, mDetectParam);
            }
        }
    }

    /**
     * Same single-instance rule as viewDrawDetect, but with no main-thread or visibility check; a
     * begin while the last one is unfinished is dropped.
     */
    public void runTimeDetectorBegin(String detectTag, Bundle extraArgs) {
        if (!supportDetector(false)) {
            VivoLog.w(TAG, "runTimeDetectorBegin unSupportDetector");
            return;
        }
        if (mRunTimeDetector == null) {
            mRunTimeDetector = new RunTimeDetector();
            mRunTimeDetector.beginDetect(detectTag, 1);
        } else if (mRunTimeDetector.isCompleted()) {
            mRunTimeDetector = new RunTimeDetector();
            mRunTimeDetector.beginDetect(detectTag, 1);
        } else {
            VivoLog.d(TAG, "runTimeDetectorBegin last detect <" + mRunTimeDetector.getDetectTag() + ">not complete,skip");
        }
    }

    /**
     * Does nothing if no begin ever created a detector; the debug flag is passed through to the
     * detector.
     */
    public void runTimeDetectorEnd(String detectTag) {
        if (!supportDetector(false)) {
            VivoLog.w(TAG, "runTimeDetectorEnd unSupportDetector");
            return;
        }
        if (mRunTimeDetector != null) {
            mRunTimeDetector.endDetect(detectTag,mDebugDetect);
        }
    }

    public void frameDetectBegin(String detectTag, boolean needDetect) {
        if (!isRunOnUIThread()) {
            return;
        }
        // Passes true so the reason for lacking support is logged here, while the other entry
        // points log their own shorter warning.
        if (!supportDetector(true)) {
            return;
        }
        if (mHostVisible) {
            if (mHostLoading || mSkipDetect) {
                VivoLog.w(TAG, "frameDetectBegin skipped for loading:" + mHostLoading + ",skip:" + mSkipDetect);
                return;
            }
            if (needDetect) {
                // frameDetectEnd builds the tag the same way, so a begin and end with the same
                // detectTag pair up as long as mBaseDetectorId does not change between them.
                FrameDetector.getInstance().beginDetect(DetectorHelper.makeEventTag(
                        2, detectTag, mBaseDetectorId));
            }
        } else {
            VivoLog.e(TAG, "frameDetectBegin illegal frame-detect detectTag:" + detectTag);
            if (mFFPMCollectManager != null) {
                mFFPMCollectManager.collectBackgroundAnimation(detectTag, mDetectParam);
            }
        }
    }

    public void frameDetectEnd(String detectTag) {
        if (!isRunOnUIThread()) {
            return;
        }
        if (!supportDetector(false)) {
            VivoLog.w(TAG, "frameDetectEnd unSupportDetector");
            return;
        }
        FrameDetector.getInstance().endDetect(DetectorHelper.makeEventTag(
                2, detectTag, mBaseDetectorId), mDebugDetect);
    }

    /**
     * Resets frame state and force-completes an unfinished view-draw detector so a later
     * viewDrawDetect can start a fresh one; the run-time detector is left as is.
     */
    private void forceStopDetectOnHostInvisible() {
        this.resetFrameState("forceStopDetectOnHostInvisible");
        if (mViewDrawDetector != null && !mViewDrawDetector.isCompleted()) {
            mViewDrawDetector.forceComplete();
        }
    }

    /**
     * Registers only when FFPM and memory collection are enabled. Registration is posted to
     * LightWorkerThread, and broadcasts are delivered on that thread's handler. The action comes
     * from mBasePackage as read when the task runs, not when it is scheduled.
     */
    private void registerMemoryInfoReceiver(Context context) {
        if (mFFPMCollectManager != null && mFFPMCollectManager.isSupportFFPM() && mFFPMCollectManager.isMemoryEnable()) {
            LightWorkerThread.getInstance().runOnTaskThread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        Context appCtx = context.getApplicationContext();
                        String action = DetectorHelper.makeNotifyAction(mBasePackage);
                        IntentFilter flt = new IntentFilter(action);
                        VivoLog.d(TAG, "registerMemoryInfoReceiver appCtx:" + appCtx + ",action:" + action);
                        appCtx.registerReceiver(mMemoryInfoReceiver, flt, null,
                                LightWorkerThread.getInstance().getHandler(),
                                DetectorHelper.getReceiverExportedFlag());
                    }
                }
            });
        } else {
            VivoLog.w(TAG, "registerMemoryInfoReceiver memory-detect unsupported");
        }
    }

    /**
     * Uses the same support check as registration, so it depends on mFFPMCollectManager still
     * being set when it is called.
     */
    private void unRegisterMemoryInfoReceiver(final Context context) {
        if (mFFPMCollectManager != null && mFFPMCollectManager.isSupportFFPM() && mFFPMCollectManager.isMemoryEnable()) {
            LightWorkerThread.getInstance().runOnTaskThread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        Context appCtx = context.getApplicationContext();
                        VivoLog.d(TAG, "unRegisterMemoryInfoReceiver appCtx:" + appCtx);
                        try {
                            // Unregistering a receiver that is not registered throws
                            // IllegalArgumentException, so the exception is caught and only
                            // logged.
                            appCtx.unregisterReceiver(mMemoryInfoReceiver);
                        } catch (Exception ex) {
                            VivoLog.e(TAG, "unRegisterMemoryInfoReceiver exception:", ex);
                        }
                    }
                }
            });
        } else {
            VivoLog.w(TAG, "unRegisterMemoryInfoReceiver memory-detect unsupported");
        }
    }

    private boolean isRunOnUIThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            VivoLog.e(TAG, "detect must run on UIThread");
            return false;
        }
        return true;
    }

    // 注意：在destroy之后需要重新initDetector
    private void destroyDetector(Context context) {
        VivoLog.d(TAG, "destroyDetector sHasInitThreadPool:" + sHasInitThreadPool + ",mHasInitHeavy:"
                + mHasInitHeavy + ",mHasInitLight:" + mHasInitLight);
        mBasePackage = null;
        mBaseDetectorId = -1;
        // Must run before mFFPMCollectManager is nulled below, otherwise the support check fails
        // and the receiver stays registered.
        unRegisterMemoryInfoReceiver(context);
        if (sHasInitThreadPool) {
            WidgetThreadPool.destroy();
        }
        if (mHasInitHeavy) {
            HeavyWorkerThread.getInstance().destroy();
        }
        if (mHasInitLight) {
            LightWorkerThread.getInstance().destroy();
        }
        // Every flag and detector is cleared here, so until initDetector runs again,
        // supportDetector may still pass but the base id is -1 and no collect manager exists.
        mHasInitHeavy = false;
        mHasInitLight = false;
        mHasInitDetector = false;
        mViewDrawDetector = null;
        mRunTimeDetector = null;
        mDetectParam = null;
        mFFPMCollectManager = null;
        mHostVisible = false;
        mHostLoading = false;
        mSkipDetect = false;
        mDebugDetect = false;
    }

    public void notifyCommandToWidgetExtra(int commandType, Bundle bundle) {

    }

    /**
     * The command code selects which bundle keys are read. Missing keys default to false or -1, so
     * a command that omits a key clears that flag. 1000 also sets the force flag, 720 leaves
     * loading alone, 20 and 21 set only visibility and logging, and 710, 730 and 740 set one flag
     * each. A null bundle or any other code changes nothing.
     */
    public void notifyCommandLauncherToWidget(int commandType, Bundle bundle) {
        VivoLog.d(TAG, "notifyCommandLauncherToWidget statusCode:" + commandType + ",bundle:" + bundle);
        if (commandType == 700) {
            if (bundle != null) {
                // 宿主显示状态
                setHostVisible(bundle.getBoolean("hostVisible", false));
                // 日志开关状态
                setLogEnable(bundle.getBoolean("logEnable", false));
                // 宿主Loading状态
                setHostLoading(bundle.getBoolean("hostLoading", false));
                // 宿主卡片是否支持测试
                mHostDetectSupport = bundle.getBoolean("hostDetectSupport", false);
                // 宿主卡片DetectId
                mHostDetectorId = bundle.getInt("hostDetectId", -1);
            }
        } else if (commandType == 710) {
            if (bundle != null) {
                setHostLoading(bundle.getBoolean("hostLoading", false));
            }
        } else if (commandType == 720) {
            if (bundle != null) {
                // 宿主显示状态
                setHostVisible(bundle.getBoolean("hostVisible", false));
                // 日志开关状态
                setLogEnable(bundle.getBoolean("logEnable", false));
                // 宿主卡片是否支持测试
                mHostDetectSupport = bundle.getBoolean("hostDetectSupport", false);
                // 宿主卡片DetectId
                mHostDetectorId = bundle.getInt("hostDetectId", -1);
            }
        } else if (commandType == 20
                || commandType == 21) {
            if (bundle != null) {
                // 宿主显示状态
                setHostVisible(bundle.getBoolean("hostVisible", false));
                // 日志开关状态
                setLogEnable(bundle.getBoolean("logEnable", false));
            }
        } else if (commandType == 1000) {
            if (bundle != null) {
                // 宿主显示状态
                setHostVisible(bundle.getBoolean("hostVisible", false));
                // 日志开关状态
                setLogEnable(bundle.getBoolean("logEnable", false));
                // 宿主Loading状态
                setHostLoading(bundle.getBoolean("hostLoading", false));
                // 强制支持开关状态
                mForceEnableDetector = bundle.getBoolean("forceEnableDetector", false);
                // 宿主卡片是否支持测试
                mHostDetectSupport = bundle.getBoolean("hostDetectSupport", false);
                // 宿主卡片DetectId
                mHostDetectorId = bundle.getInt("hostDetectId", -1);
            }
        } else if (commandType == 730) {
            if (bundle != null) {
                // 跳过detect测试
                mSkipDetect = bundle.getBoolean("skipDetect", false);
            }
        } else if (commandType == 740) {
            if (bundle != null) {
                // 调试detect测试
                mDebugDetect = bundle.getBoolean("debugDetect", false);
            }
        }
    }

    public boolean isDebugDetect() {
        return mDebugDetect;
    }

    public boolean isForceEnableDetector() {
        return mForceEnableDetector;
    }

    public boolean isHostDetectSupport() {
        return mHostDetectSupport;
    }

    /**
     * Support requires host support and then either the force flag or a ROM version at least
     * ROM_VERSION_14_1. With host support true and force false, the result rests only on the ROM
     * comparison.
     */
    public boolean isDetectorSupport() {
        return mHostDetectSupport &&
                (mForceEnableDetector || DetectorHelper.getRomVersionFloat() >= DetectorConstant.ROM_VERSION_14_1);
    }

    public boolean isSkipDetect() {
        return mSkipDetect;
    }

    /**
     * The printLog flag only decides whether the reason is logged; the result always equals
     * isDetectorSupport.
     */
    private boolean supportDetector(boolean printLog) {
        if (isDetectorSupport()) {
            return true;
        }
        if (printLog) {
            VivoLog.w(TAG, "supportDetector hostDetectSupport:" + mHostDetectSupport +
                    ",forceEnable:" + mForceEnableDetector + ",romVersion:" +
                    DetectorHelper.getRomVersionFloat());
        }
        return false;
    }

    private void setLogEnable(boolean logEnable) {
        VivoLog.sHostLogEnable = logEnable;
        // VivoLog recomputes its effective log switch from this flag and sDebugOn.
        VivoLog.checkLogEnable();
    }

    public void setHostLoading(boolean hostLoading) {
        mHostLoading = hostLoading;
    }

    /**
     * Calling with false when already invisible still resets frame state and force-completes
     * again, which is harmless because completed detectors are skipped.
     */
    private void setHostVisible(boolean visible) {
        mHostVisible = visible;
        if (!mHostVisible) {
            // 宿主不可见时，强制关闭正在执行的Detect检测
            forceStopDetectOnHostInvisible();
        }
    }

    /**
     * 接收报告内存数据广播
     */
    public final BroadcastReceiver mMemoryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // Runs on LightWorkerThread's handler given at registration, not on the main thread.
            VivoLog.d(TAG, "onReceive<--->memoryInfo");
            reportWidgetProcessMemoryInfo(data);
        }
    };

    private void reportWidgetProcessMemoryInfo(Intent intent) {
        if (intent == null) {
            return;
        }
        Debug.MemoryInfo memoryInfo = intent.getParcelableExtra("key_memory_info");
        if (memoryInfo != null) {
            VivoLog.d(TAG, "reportWidgetProcessMemoryInfo totalPss:" + memoryInfo.getTotalPss() +
                    ",nativePss:" + memoryInfo.nativePss + ",dalvikPss:" + memoryInfo.dalvikPss
                    + ",otherPss:" + memoryInfo.otherPss);
            intent.getBundleExtra("key_memory_bundle");
            // Fields are copied into locals because destroyDetector on the main thread may null
            // them between the check and the use on this worker thread.
            FFPMCollectManager collectManager = mFFPMCollectManager;
            DetectParam detectParam = mDetectParam;
            if (collectManager != null && detectParam != null) {
                collectManager.collectWidgetProcessMemory(memoryInfo, detectParam);
            }
        }
    }

    /**
     * Runs three passes in order: the motion key, then the plain logEnable and hostLoading keys,
     * then the state code, so later passes overwrite earlier ones. Example: motion 4 with state
     * 720 and no hostVisible key sets visible true, then the 720 branch reads the default false
     * and force-stops detection.
     */
    public void notifyWidgetStateChange(int state, Bundle params) {
        VivoLog.d(TAG, "notifyWidgetStateChange statusCode:" + state + ",bundle:" + params);
        if (params == null) {
            return;
        }
        if (params.containsKey("motion")) {
            int motion = params.getInt("motion", -1);
            if (motion == 4) {
                setHostVisible(true);
            } else if (motion == 8) {
                setHostVisible(false);
            } else if (motion == 0) {
                // Motion 0 carries the full host state; a missing key falls back to false or -1.
                setHostVisible(params.getBoolean("hostVisible", false));
                setHostLoading(params.getBoolean("hostLoading", false));
                mHostDetectSupport = params.getBoolean("hostDetectSupport", false);
                mHostDetectorId = params.getInt("hostDetectId", -1);
            } else if (motion == 20
                    || motion == 21) {
                boolean visible = params.getBoolean("hostVisible", false);
                setHostVisible(visible);
            }
        }
        if (params.containsKey("logEnable")) {
            // 日志开关状态
            setLogEnable(params.getBoolean("logEnable", false));
        }
        if (params.containsKey("hostLoading")) {
            // 宿主Loading状态
            setHostLoading(params.getBoolean("hostLoading", false));
        }
        if (state == 720) {
            setHostVisible(params.getBoolean("hostVisible", false));
            setLogEnable(params.getBoolean("logEnable", false));
            mHostDetectSupport = params.getBoolean("hostDetectSupport", false);
            mHostDetectorId = params.getInt("hostDetectId", -1);
        } else if (state == 1000) {
            // 宿主显示状态
            setHostVisible(params.getBoolean("hostVisible", false));
            // 日志开关状态
            setLogEnable(params.getBoolean("logEnable", false));
            // 宿主Loading状态
            setHostLoading(params.getBoolean("hostLoading", false));
            // 强制支持开关状态
            mForceEnableDetector = params.getBoolean("forceEnableDetector", false);
            // 宿主卡片是否支持测试
            mHostDetectSupport = params.getBoolean("hostDetectSupport", false);
            // 宿主卡片DetectId
            mHostDetectorId = params.getInt("hostDetectId", -1);
        } else if (state == 730) {
            // 跳过detect测试
            mSkipDetect = params.getBoolean("skipDetect", false);
        } else if (state == 740) {
            // 调试detect测试
            mDebugDetect= params.getBoolean("debugDetect", false);
        }
    }

    /**
     * Only state 4 marks the host visible; other states are ignored.
     */
    public void notifyActive(int state, int flag) {
        if (state == 4) {
            VivoLog.d(TAG, "notifyActive host visible");
            setHostVisible(true);
        }
    }

    /**
     * Only state 8 marks the host invisible and force-stops running detectors.
     */
    public void notifyInactive(int state) {
        if (state == 8) {
            VivoLog.d(TAG, "notifyInactive host invisible");
            setHostVisible(false);
        }
    }

    public void notifyWidgetColorChange(String action, Bundle bundle) {

    }

    public void setHasInitHeavy(boolean hasInitHeavy) {
        this.mHasInitHeavy = hasInitHeavy;
    }

    public void setHasInitLight(boolean hasInitLight) {
        this.mHasInitLight = hasInitLight;
    }

    /**
     * VivoLog recomputes its effective switch from this flag together with the host log flag set
     * in setLogEnable.
     */
    public void setDebugOn(boolean debugOn) {
        VivoLog.sDebugOn = debugOn;
        VivoLog.checkLogEnable();
    }

    public boolean isHostLoading() {
        return mHostLoading;
    }

    public boolean isHostVisible() {
        return mHostVisible;
    }
}
