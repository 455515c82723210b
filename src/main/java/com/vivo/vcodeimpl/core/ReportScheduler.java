/*
 * Schedules when stored events are sent, running every report on a Handler bound to a
 * ReportThread's looper. Each module has at most one entry in a static delayed-task map that is
 * shared with the runnables, and startDelayedReport and cancelDelayedReport change both map and
 * handler under a lock. Three fixed runners report every alive, non-forbidden module: one 30 s
 * after the background report is scheduled, one 20 s after init and one 3 min after a switch to
 * wifi. The constructor registers the scheduler as a network listener.
 */
package com.vivo.vcodeimpl.core;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.log.ReportLog;
import com.vivo.vcodeimpl.network.ListenerRegistry;
import com.vivo.vcodeimpl.network.NetworkChangeListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 上报调度器
 */
class ReportScheduler implements NetworkChangeListener {
    private static final String TAG = RuleUtil.genTag(ReportScheduler.class);

    /**
     * Makes the contains, remove and put steps in start and cancel one atomic sequence, which the
     * ConcurrentHashMap alone does not do.
     */
    private final ReentrantLock lock = new ReentrantLock();

    // 记录延时上报的runnable
    private static final Map<String, DelayRunnable> delayedTasks = new ConcurrentHashMap<>();

    /**
     * startDelayedReport may swap the handler for a rebuilt one when the worker thread says so;
     * the other methods post to whichever handler is current.
     */
    private ReportThread workerThread;

    // 上报线程的Handler
    private Handler handler;

    // 定点上报的runnable
    private final ReportRunner backgroundReportTask = new ReportRunner("backgroundReporter");
    private final ReportRunner initReportTask = new ReportRunner("initReporter");
    private final ReportRunner netAvailableReportTask = new ReportRunner("netAvailableRepoter");

    ReportScheduler() {
        // The handler uses the worker's looper, so every runnable posted below runs on that
        // thread.
        workerThread = new ReportThread();
        handler = new Handler(workerThread.getLooper());
        ListenerRegistry.register(this);
    }

    /**
     * 启动数据上报
     * @param moduleId 模块id
     * @param replaceOld 模块已有延时任务时是否重新开始计时
     */
    private void startDelayedReport(String moduleId, boolean replaceOld) {
        StringBuilder sb = new StringBuilder();
        lock.lock();
        try {
            // replaceOld false leaves an existing task untouched; true removes it from both
            // handler and map, so the countdown starts over.
            if (delayedTasks.containsKey(moduleId)) {
                // 模块上报任务已注册
                if (!replaceOld) {
                    return;
                } else {
                    sb.append("remove last delay runnable:").append(moduleId).append("; ");
                    handler.removeCallbacks(delayedTasks.get(moduleId));
                    delayedTasks.remove(moduleId);
                }
            }
            ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
            // A missing or forbidden config schedules nothing; if an old task was just removed,
            // the module is left with no timer.
            if (moduleConfig == null || moduleConfig.isForbidden()) {
                ReportLog.w(TAG, "module forbid or config empty " + moduleId);
                return;
            }
            sb.append("startDelay: ").append(moduleId).append("; ");
            DelayRunnable delayTask = new DelayRunnable(moduleId);

            long delay = moduleConfig.getCommonConfig().getReportDelayMinutes();
            sb.append(" report delay time = ").append(delay).append("; ");
            ReportLog.d(TAG, sb.toString());

            // Put in the map before posting, so that DelayRunnable can match itself against this
            // entry.
            delayedTasks.put(moduleId, delayTask);
            if (workerThread.needRebuild(handler)) {
                handler = workerThread.rebuild(handler);
            }
            // Minutes to ms: a 30-minute config delay posts for 1,800,000 ms, and the long literal
            // keeps the product in long arithmetic.
            handler.postDelayed(delayTask, delay * 60 * 1000L);
        } catch (Exception e) {
            LogUtil.e(TAG, "startDelay is error", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 取消申请延时上报
     * @param moduleId 模块id
     */
    public void cancelDelayedReport(String moduleId) {
        lock.lock();
        try {
            if (delayedTasks.containsKey(moduleId)) {
                // 取消延时上报任务
                handler.removeCallbacks(delayedTasks.get(moduleId));
                delayedTasks.remove(moduleId);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 延时上报
     */
    public void scheduleDelayedReport(String moduleId, boolean replaceOld) {
        startDelayedReport(moduleId, replaceOld);
    }

    /**
     * 安排业务上报
     */
    public void scheduleBackgroundReport() {
        handler.postDelayed(backgroundReportTask, 30000L);
    }

    /**
     * 初始化等待20秒上报
     */
    public void scheduleInitReport() {
        handler.postDelayed(initReportTask, 20000L);
    }

    /**
     * 取消业务上报
     */
    public void cancelBackgroundReport() {
        handler.removeCallbacks(backgroundReportTask);
    }

    public void stopAll() {
        // A null token removes every callback and message, including the init, wifi and background
        // runners.
        handler.removeCallbacksAndMessages(null);
        delayedTasks.clear();
    }


    @Override
    public void onNetworkChanged(Bundle changedValues) {
        int netType = changedValues.getInt("network_type");
        // 1 表示切换到wifi
        if (netType == 1) {
            // Removing first means that repeated wifi events keep only the latest 3-minute wait.
            handler.removeCallbacks(netAvailableReportTask);
            handler.postDelayed(netAvailableReportTask, 180000L);
            LogUtil.i(TAG, "on connectivity changed to wifi. 3 min later will report");
        }
    }

    /**
     * 上报任务
     */
    static class ReportRunner implements Runnable {
        private String name;

        private ReportRunner(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "ReportRunner start " + name);
            // Clearing the map makes any still-queued DelayRunnable find its entry gone and
            // return, since this pass reports the alive modules itself.
            delayedTasks.clear();
            List<String> aliveModuleIds = ModuleManager.getAliveModuleIds();
            if (aliveModuleIds == null) {
                return;
            }
            for (String moduleId : aliveModuleIds) {
                ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
                // Empty ids and modules whose config is missing or forbidden are skipped.
                if (TextUtils.isEmpty(moduleId) || moduleConfig == null || moduleConfig.isForbidden()) {
                    continue;
                }
                LogUtil.d(TAG, "schedule " + moduleId + " task！");
                EventStore.getInstance().report(moduleId);
            }
        }
    }

    /**
     * 延时上报任务
     */
    static class DelayRunnable implements Runnable {
        private String moduleId;

        private DelayRunnable(String moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "DelayRunnable running");
            // The two-argument remove succeeds only while this exact instance is mapped; a task
            // that was replaced, cancelled or cleared returns here without reporting.
            if (!delayedTasks.remove(moduleId, this)) {
                return;
            }
            EventStore.getInstance().report(moduleId);
        }
    }
}
