/*
 * Routes incoming data, single and trace events to storage, reporting or AI-engine forwarding
 * according to each module's synced event config, and sets modules up at start. Each onXxxEvent
 * method first asks getReportType for a decision: discard, delayed, immediate or AIE-only. It then
 * adds the event to the shared EventStore's delay or immediate queue or forwards it through
 * EventTransfer, and every delayed store restarts the module's report timer. Trace events are
 * first turned into TraceRecord objects carrying a randomised send delay. Lifecycle calls go to
 * one ReportScheduler and one EventStore, both created inside the lazily built singleton.
 */
package com.vivo.vcodeimpl.core;

import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.cache.CacheManager;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.NetworkChecker;
import com.vivo.vcodeimpl.config.aie.AieConfigSyncer;
import com.vivo.vcodeimpl.db.trace.TraceRecord;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.fileupload.FileReportManager;
import com.vivo.vcodeimpl.storage.StorageManager;
import com.vivo.vcodeimpl.util.EventUtil;
import com.vivo.vcodeimpl.util.MapUtil;
import com.vivo.vcodeimpl.util.ModuleUtil;
import com.vivo.vcodetransfer.EventTransfer;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 事件分发
 */
public final class EventDispatcher {
    private static final String TAG = RuleUtil.genTag(EventDispatcher.class);

    /**
     * Shared store from EventStore.getInstance(); every queue add and every immediate report from
     * this class goes through it.
     */
    private EventStore eventStore;

    /**
     * Created once in the constructor, so every caller of this singleton shares the same worker
     * handler and per-module timers.
     */
    private ReportScheduler reportScheduler;

    /**
     * True only when the host package name equals the fixed AI-engine package; in that process
     * single events are never sent through EventTransfer, and initModules starts the AIE config
     * syncer.
     */
    private final boolean aiEngineFlag;

    /**
     * 初始化数据库
     * @param moduleId
     */
    public void initModuleDb(String moduleId) {
        // Illegal ids and modules already marked inited are skipped, so a repeated call does not
        // set up storage and cache again or delete the module's file-report records again.
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "is invalid moduleId, not init db");
            return;
        }
        if (ModuleManager.isModuleInited(moduleId)) {
            LogUtil.w(TAG, "is init module, do not create db " + moduleId);
            return;
        }
        LogUtil.d(TAG, "init Db " + moduleId);

        StorageManager.getInstance().initModule(moduleId);
        CacheManager.getInstance().initModule(moduleId);
        FileReportManager.getInstance().deleteByModuleId(moduleId);

    }

    /**
     * Holder idiom: the dispatcher is built on the first getInstance call, and JVM class
     * initialisation runs that construction once.
     */
    private static class SingletonHolder {
        private static final EventDispatcher INSTANCE = new EventDispatcher();
    }

    public static EventDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private EventDispatcher() {
        eventStore = EventStore.getInstance();
        reportScheduler = new ReportScheduler();
        // Read once at construction, so the flag stays the same for the life of the singleton.
        aiEngineFlag = "com.vivo.aiengine".equals(TrackerConfigImpl.getInstance().getContext()
                .getPackageName());

    }

    /**
     * Removes the module from cache and then from storage; a pending report timer for it is not
     * cancelled here.
     */
    public void deleteModuleData(String moduleId) {
        CacheManager.getInstance().deleteModule(moduleId);
        StorageManager.getInstance().deleteModule(moduleId);
    }

    public void onDataEvent(ModuleInfo moduleInfo, DataEvent dataEvent) {
        String moduleId = dataEvent.getModuleId();
        String eventId = dataEvent.getEventId();
        // Code 3 (AIE-only) has no branch here, so for data events it reaches default and is only
        // logged.
        int reportType = getReportType(moduleInfo, moduleId, eventId);
        switch (reportType) {
            case 1:
                saveDelayedEvent(dataEvent);
                break;
            case 2:
                saveImmediateEvent(dataEvent);
                break;
            case -1:
                break;
            default:
                LogUtil.w(TAG, "onDataEvent not support reportType " + reportType);
                break;
        }
    }

    /**
     * 保存延时上报事件
     * @param dataEvent
     */
    private void saveDelayedEvent(DataEvent dataEvent) {
        eventStore.addDelayEvent(dataEvent);
        // replaceOld is true, so each new delayed event restarts the module's countdown; with a
        // 30-minute config delay and an event every 10 minutes, the report keeps being pushed
        // back.
        reportScheduler.scheduleDelayedReport(dataEvent.getModuleId(), true);
    }

    /**
     * 保存即时上报事件
     * @param dataEvent
     */
    private void saveImmediateEvent(DataEvent dataEvent) {
        // Unlike saveDelayedEvent, no delayed report is scheduled here.
        eventStore.addImmediateEvent(dataEvent);

    }

    public void onSingleEvent(ModuleInfo moduleInfo, SingleEvent event) {
        String moduleId = event.getModuleId();
        String eventId = event.getEventId();
        int reportType = getReportType(moduleInfo, moduleId, eventId);

        switch (reportType) {
            // Post switch is off but the event must still reach the AI engine, so it is forwarded
            // only and never stored.
            case 3:
                transferSingleEvent(event);
                break;
            case 1:
                // Serialized params over NetworkChecker's size limit are dropped and recorded as
                // discard reason 2; nothing is stored or forwarded.
                if (NetworkChecker.isOversize(MapUtil.serialize(event.getParams()))) {
                    LogUtil.e(TAG, "params length is oversize, event id:" + event.getEventId());
                    QualityManager.getInstance().onDiscard(event.getModuleId(), 2, event.getEventId());
                } else {
                    EventUtil.prepare(event);
                    eventStore.addDelayEvent(event);
                    reportScheduler.scheduleDelayedReport(event.getModuleId(), true);
                    ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(
                            event.getModuleId(), event.getEventId());
                    // Stored events configured for AIE sync are also forwarded; the config is
                    // fetched again because getReportType returns only a code.
                    if (eventConfig != null && eventConfig.needSync2Aie()) {
                        transferSingleEvent(event);
                    }
                }
                break;
            case 2:
                if (NetworkChecker.isOversize(MapUtil.serialize(event.getParams()))) {
                    LogUtil.e(TAG, "params length is oversize, event id:" + event.getEventId());
                    QualityManager.getInstance().onDiscard(event.getModuleId(), 2, event.getEventId());
                } else {
                    EventUtil.prepare(event);
                    // Same as the delayed branch except that the immediate queue is used and no
                    // timer is set.
                    eventStore.addImmediateEvent(event);
                    ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(
                            event.getModuleId(), event.getEventId());
                    if (eventConfig != null && eventConfig.needSync2Aie()) {
                        transferSingleEvent(event);
                    }
                }
                break;
            case -1:
                break;
            default:
                LogUtil.w(TAG, "onSingleEvent not support reportType " + reportType);
                break;
        }
    }

    private void transferSingleEvent(SingleEvent singleEvent) {
        // Reset first so that afterwards the flag is true only if the event was actually sent
        // through EventTransfer; inside the AI-engine process it stays false.
        singleEvent.setNeedSync2AIE(false);
        if (!isAiEngine()) {
            singleEvent.setNeedSync2AIE(true);
            EventTransfer.getInstance().singleEvent(singleEvent.getModuleId(), singleEvent.getEventId(),
                    singleEvent.getStartTime(), singleEvent.getDuration(), singleEvent.getAllParams());
        }
    }

    public void onTraceEvent(ModuleInfo moduleInfo, TraceEvent event) {
        String moduleId = event.getModuleId();
        String eventId = event.getEventId();
        int reportType = getReportType(moduleInfo, moduleId, eventId);

        switch (reportType) {
            case 1:
                // Trace events get no params size check, unlike single events.
                EventUtil.prepare(event);
                TraceRecord traceBean = convertTraceEvent(event);
                eventStore.addDelayEvent(traceBean);
                // The timer is keyed by the record's report module id rather than the event's own
                // module id.
                reportScheduler.scheduleDelayedReport(traceBean.getReportModuleId(), true);
                break;
            case 2:
                EventUtil.prepare(event);
                TraceRecord bean = convertTraceEvent(event);
                eventStore.addImmediateEvent(bean);
                break;
            case -1:
                break;
            default:
                LogUtil.w(TAG, "onTraceEvent not support reportType " + reportType);
                break;
        }
    }

    /**
     * 获取事件的上报方式
     * @param moduleInfo
     * @param moduleId
     * @param eventId
     * @return -1 丢弃  1 延时上报  2 即时上报  3 只同步给AIE
     */
    private int getReportType(ModuleInfo moduleInfo, String moduleId, String eventId) {
        // A sync attempt is made on every call, before any config is read.
        ConfigManager.getInstance().trySyncConfig(moduleInfo, 1);
        // Until a config has been synced for the module, events are kept as delayed instead of
        // being dropped.
        if (!ConfigManager.getInstance().isConfigSynced(moduleId)) {
            LogUtil.i(TAG, "never updated config before, do save event as delay");
            return 1;
        }

        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(TAG, "getReportType config is null, abandon!");
            return -1;
        }

        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        if (eventConfig == null) {
            LogUtil.w(TAG, "eventConfig is null. eventId = " + eventId);
            String moduleConfigVersion = moduleConfig.getVersionCode();
            String appVersionCode = moduleInfo.getVersionCode();
            // With no entry for this event, a config built for the same app version means the
            // event is unknown and it is discarded with reason 11. With differing versions, for
            // example config version 10 and app version 11, it may be a new event and is kept as
            // delayed.
            if (TextUtils.equals(moduleConfigVersion, appVersionCode)) {
                QualityManager.getInstance().onDiscard(moduleId, 11, eventId);
                return -1;
            } else {
                LogUtil.i(TAG, "may be new event, do save event as delay");
                return 1;
            }
        } else {
            // A closed post switch always records discard reason 12, even when the result is 3 and
            // the event is still forwarded.
            if (!eventConfig.isPostSwitchOn()) {
                LogUtil.i(TAG, "event postSwitch close. eventId = " + eventId);
                QualityManager.getInstance().onDiscard(moduleId, 12, eventId);
                if(eventConfig.needSync2Aie()) {
                    return 3;
                }
                return -1;
            } else if (eventConfig.isDelayReport()) {
                return 1;
            } else {
                return 2;

            }
        }
    }

    private static TraceRecord convertTraceEvent(TraceEvent traceEvent) {
        // Copies ids, start time and both param maps, then derives a random delay in milliseconds
        // from an hour setting.
        TraceRecord bean = new TraceRecord();
        bean.setModuleId(traceEvent.getModuleId());
        bean.setEventId(traceEvent.getEventId());
        bean.setStartTime(traceEvent.getStartTime());
        bean.setParams(traceEvent.getParams());
        bean.setPierceParams(traceEvent.getPierceParams());

        Map<String, String> params = traceEvent.getParams();
        // Holds hours until the clamp and milliseconds after it; it stays 0 if neither the config
        // nor the params give a usable value.
        int delay = 0;
        bean.setReportModuleId(ModuleUtil.getReportModuleId(traceEvent.getModuleId()));
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(traceEvent.getModuleId(),
                traceEvent.getEventId());
        // 获取event事件的配置参数
        if (eventConfig != null) {
            try {
                delay = eventConfig.getDelayHours();
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "parse config delay time error!");
            }
        }

        // 优先使用事件参数中附带的定时上报参数
        if (params != null && params.containsKey("_vcode_regular_report")) {
            try {
                String delayStr = params.get("_vcode_regular_report");
                delay = Integer.parseInt(delayStr);
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "parse delay time error!");
            }
        }

        // 校正上报参数，最多延时12小时
        if (delay < 0) {
            delay = 0;
        } else if (delay > 12) {
            delay = 12;
        }

        if (delay > 0) {
            // Picks a uniform delay below the hour limit in ms: 3 hours gives nextInt(10,800,000),
            // and the 12-hour bound of 43,200,000 still fits in an int.
            delay = new Random().nextInt(delay * 60 * 60 * 1000);
        }

        LogUtil.d(TAG, "set " + traceEvent.getEventId() + " delay " + delay);
        bean.setDelay(delay);
        return bean;
    }

    public void initialize() {
        initModules();
        LogUtil.i(TAG, "init: complete");
    }

    /**
     * 初始化模块内容，为所有模块初始化DB、内存存储器
     */
    private void initModules() {
        List<String> aliveIdList = ModuleManager.getAliveModuleIds();
        // With no alive module this returns early, so neither the AIE syncer nor the 20-second
        // init report is started.
        if (aliveIdList.size() == 0) {
            return;
        }
        for (String moduleId : aliveIdList) {
            ModuleInfo aliveModule = ModuleManager.getModuleInfo(moduleId);
            if (aliveModule != null) {
                initModule(aliveModule);
            }
        }
        // Second pass: initConfig runs for every inited module whose info is known, including any
        // already handled in the loop above.
        List<String> initedModuleIds = ModuleManager.getInitedModuleIds();
        if (initedModuleIds != null && initedModuleIds.size() != 0) {
            for (String moduleId : initedModuleIds) {
                ModuleInfo aliveModule = ModuleManager.getModuleInfo(moduleId);
                if (aliveModule != null) {
                    ConfigManager.getInstance().initConfig(aliveModule);
                }
            }
        }
        if (isAiEngine()) {
            AieConfigSyncer.getInstance().start();
        }
        // The first report of all alive, non-forbidden modules runs 20 s later on the worker
        // thread.
        reportScheduler.scheduleInitReport();
    }




    /**
     * 初始化单个模块
     * @param moduleInfo
     */
    public void initModule(ModuleInfo moduleInfo) {
        String moduleId = moduleInfo.getModuleId();
        LogUtil.d(TAG, "initModule: " + moduleId);
        // Registered with ModuleManager before initModuleDb, which then consults
        // ModuleManager.isModuleInited.
        ModuleManager.addModule(moduleInfo);
        ConfigManager.getInstance().initConfig(moduleInfo);
        initModuleDb(moduleId);
    }

    public boolean isAiEngine() {
        return aiEngineFlag;
    }

    public void stop() {
        // Stops the store, then removes every pending callback on the worker handler, including
        // the per-module timers.
        eventStore.stop();
        reportScheduler.stopAll();
    }

    public void scheduleReport(String moduleId) {
        // replaceOld is false: a module's pending timer keeps running unchanged, and only a module
        // without one gets a new timer.
        reportScheduler.scheduleDelayedReport(moduleId, false);
    }

    public void scheduleAllTasks() {
        List<String> moduleIds = ModuleManager.getAliveModuleIds();
        for (String moduleId : moduleIds) {
            LogUtil.d(TAG, "schedule " + moduleId + " task！");
            // The pending timer is cancelled before reporting now, so the module's delayed report
            // does not also fire later.
            reportScheduler.cancelDelayedReport(moduleId);
            eventStore.report(moduleId);
        }
    }

    public void startBackgroundReport() {
        reportScheduler.scheduleBackgroundReport();
    }

    public void cancelBackgroundReport() {
        reportScheduler.cancelBackgroundReport();
    }

    public void manualReport() {
        scheduleAllTasks();
    }

    public void onExit() {
        stop();
    }

    /** In the background, stored events are reported after 30 s; back in front, that waits. */
    public void onPause() {
        startBackgroundReport();
    }

    public void onResume() {
        // Removes the background report posted by onPause if it has not run yet.
        cancelBackgroundReport();
    }

    public void setUserTag(String userTag) {
        eventStore.setUserTag(userTag);
    }
}
