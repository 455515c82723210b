/*
 * Uploads file-backed tracking events, either at once or later from a local event database, and
 * reports each uploaded file as a single event carrying its server uri. reportFileImmediately
 * tries FileUploader first and falls back to reportFileDelayed, which writes the bytes to disk and
 * inserts a CachedEvent. reportFileDataFromDb later reads a module's records, filters them by
 * config and network, and passes them to uploadBatch. uploadBatch uploads one file at a time and
 * blocks on uploadLock until that file's DelayUploadCallback signals or a timeout passes; the
 * callback then updates or deletes the record. Two static per-module maps hold a busy flag, which
 * keeps a module to one batch at a time, and a pending flag that onNetworkChanged clears.
 */
package com.vivo.vcodeimpl.fileupload;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.NetworkChecker;
import com.vivo.vcodeimpl.db.file.CachedEvent;
import com.vivo.vcodeimpl.db.file.EventDatabase;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.network.ListenerRegistry;
import com.vivo.vcodeimpl.network.NetworkChangeListener;
import com.vivo.vcodeimpl.utils.FilePathUtil;
import com.vivo.vcodeimpl.util.MapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class FileReportManager implements NetworkChangeListener {

    private static final String TAG = RuleUtil.genTag(FileReportManager.class);
    private final Context context;
    /**
     * Monitor shared by uploadBatch, which waits on it, and DelayUploadCallback, which sets done
     * and notifies under it.
     */
    private final Object uploadLock;
    private static FileReportManager instance;
    // moduleId -> 是否正在上报文件事件
    private static final Map<String, Boolean> uploadingModules = new ConcurrentHashMap<>();
    // moduleId -> 是否等待网络切换后再上报数据
    private static final Map<String, Boolean> pendingNetworkModules = new ConcurrentHashMap<>();

    private FileReportManager() {
        uploadLock = new Object();
        // The tracker config must already hold a context when getInstance is first called.
        context = TrackerConfigImpl.getInstance().getContext();
        // Registering here lets onNetworkChanged receive network changes for as long as the
        // singleton lives.
        ListenerRegistry.register(this);
    }

    public static FileReportManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads from both creating one.
        if (instance == null) {
            synchronized (FileReportManager.class) {
                if (instance == null) {
                    instance = new FileReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Immediately report file data. If data event report failed, switch to Delay report mode
     *
     * @param dataEvent data event with data
     */
    public final void reportFileImmediately(final DataEvent dataEvent) {
        final String moduleId = dataEvent.getModuleId();
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(dataEvent.getModuleId(),
                dataEvent.getEventId());
        // Without an event config, the event is not uploaded now but cached with retry count 0.
        if (eventConfig == null) {
            LogUtil.e(TAG, "data event config null. immediate -> delay");
            FileReportManager.getInstance().reportFileDelayed(dataEvent, false);
            return;
        } else {
            LogUtil.d(TAG, "onFileImmediateEvent moduleId:" + moduleId + "eventID : " + dataEvent.getEventId() + " eventType: "
                    + eventConfig.getEventType());
        }
        // Event conditional judgment
        if (!NetworkChecker.isNetworkAllowed(context, moduleId, dataEvent.getEventId())) {
            LogUtil.e(TAG, "data event immediate network not ok. immediate -> delay");
            // 网络错误
            QualityManager.getInstance().onUploadFailed(moduleId, 2);
            // switch Delay report mode
            FileReportManager.getInstance().reportFileDelayed(dataEvent, false);
            return;
        }
        // Each callback path either ends in uploadImmediateFallback or caches the event. Neither
        // path touches the busy flag, which only a cached batch sets.
        FileUploader.upload(moduleId, dataEvent.getData(), dataEvent.getFileName(), new UploadCallback() {
            @Override
            public void onFailure(int error) {
                LogUtil.e(TAG, "imme file upload fail. immediate -> delay");
                // switch Delay report mode
                FileReportManager.getInstance().reportFileDelayed(dataEvent, true);
                QualityManager.getInstance().onUploadFailed(moduleId, 1);
            }

            @Override
            public void onSuccess(String uri) {
                LogUtil.i(TAG, "imme file upload success ");
                // FileUploader only calls onSuccess with a uri that passed this same check, so
                // this is a second guard. A failing uri is cached as a fallback.
                if (!RuleUtil.isLegalFileUri(uri)) {
                    LogUtil.e(TAG, "onUpload response uri invalid ".concat(String.valueOf(uri)));
                    // switch Delay report mode
                    FileReportManager.getInstance().reportFileDelayed(dataEvent, true);
                    return;
                }
                // A successful immediate upload never creates a database record; it only emits the
                // single event and a success count.
                uploadImmediateFallback(moduleId, dataEvent, uri);
            }
        });
    }

    /**
     * Save the event data in the database (the event data has been saved to the file at this time)
     *
     * @param dataEvent  data event to cache
     * @param isFallback Is it Immediate == > Delay Backoff
     */
    public final void reportFileDelayed(DataEvent dataEvent, boolean isFallback) {
        // When config reports too little storage, the event is dropped and counted as discarded
        // with code 1, and nothing is written.
        if (!ConfigManager.getInstance().isMemoryAvailable()) {
            LogUtil.e(TAG, "sdcard no enough space");
            QualityManager.getInstance().onDiscard(dataEvent.getModuleId(), 1, dataEvent.getEventId());
            return;
        }
        String filePath = FilePathUtil.buildFilePath(dataEvent.getModuleId(), dataEvent.getFileName());
        // saveData writes the data under filePath. Its return value is used only to detect
        // failure, while the record keeps filePath itself.
        String copyFilePath = FilePathUtil.saveData(dataEvent.getModuleId(), dataEvent.getData(), filePath, dataEvent.getEventId());
        if (TextUtils.isEmpty(copyFilePath)) {
            LogUtil.e(TAG, "onFileDelayEvent copy file fail.");
            return;
        }
        // The retry count doubles as the fallback marker: 1 when the immediate upload already
        // failed, 0 otherwise. The uri stays null, so uploadBatch will upload the file.
        CachedEvent cachedEvent = buildDbEvent(dataEvent, null, isFallback ? 1 : 0,
                filePath);
        EventDatabase.getInstance().insert(cachedEvent);
    }

    /**
     * 构建Event model
     */
    private CachedEvent buildDbEvent(DataEvent dataEvent, String uri, int reported, String filePath) {
        CachedEvent cachedEvent = new CachedEvent();
        cachedEvent.setModuleId(dataEvent.getModuleId());
        cachedEvent.setFilePath(filePath);
        cachedEvent.setEventId(dataEvent.getEventId());
        cachedEvent.setStartTime(dataEvent.getStartTime());
        cachedEvent.setUri(uri);
        cachedEvent.setRetryCount(reported);
        Map<String, String> params = dataEvent.getParams();
        cachedEvent.setParams(params);
        // The hour count comes from the event config, but a parsable _vcode_regular_report param
        // overrides it. An unparsable value keeps the config value.
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(dataEvent.getModuleId(), dataEvent.getEventId());
        int delaySeconds = 0;
        if (eventConfig != null) {
            // 取出来的单位为小时
            delaySeconds = eventConfig.getDelayHours();
        }
        // sdk支持在param中下发延迟上报的时间(单位小时),和book延迟上报会做冲突，只取一个生效
        if (params != null && params.containsKey("_vcode_regular_report")) {
            try {
                delaySeconds = Integer.parseInt(params.get("_vcode_regular_report"));
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "parse delay time error!");
            }
        }
        // Clamps the hours to 0..12, so 20 becomes 12 and -3 becomes 0.
        if (delaySeconds < 0) {
            delaySeconds = 0;
        } else if (delaySeconds > 12) {
            delaySeconds = 12;
        }
        // A positive hour count is replaced by a random value in [0, hours × 3,600,000), the
        // number of milliseconds in that many hours. For example, 2 gives a value below 7,200,000.
        // Zero is left as is, since nextInt needs a positive bound.
        if (delaySeconds > 0) {
            // 支持延迟上报
            Random random = new Random();
            delaySeconds = random.nextInt(delaySeconds * 3600000);
        }
        LogUtil.d(TAG, "set " + dataEvent.getEventId() + " delay " + delaySeconds);
        cachedEvent.setDelayTime(delaySeconds);
        return cachedEvent;
    }

    public final void deleteByModuleId(String moduleId) {
        EventDatabase.getInstance().deleteByModuleId(moduleId);
    }

    /**
     * Uploads a module's cached events in one batch. With isTrigger true, the pending-network skip
     * and the 30% size threshold are both bypassed.
     */
    public final void reportFileDataFromDb(final String moduleId, final boolean isTrigger) {
        LogUtil.i(TAG, "reportFileDataFromDB moduleId: ".concat(String.valueOf(moduleId)));
        if (!isTrigger) {
            // An existing pending flag set to true makes the next non-triggered call reset it to
            // false and return, so exactly one call is skipped.
            Boolean needReport = MapUtil.getOrDefault(pendingNetworkModules, moduleId, false);
            if (needReport) {
                pendingNetworkModules.put(moduleId, false);
                return;
            }
        }
        // While a batch runs for this module, further calls return here. Every return after the
        // put below calls markModuleIdle, or leaves that to uploadBatch.
        Boolean isBusy = MapUtil.getOrDefault(uploadingModules, moduleId, false);
        if (isBusy) {
            LogUtil.i(TAG, "reportFileDataFromDB db is busy");
            return;
        }
        ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        // A module that NetworkChecker refuses returns before the busy flag is set.
        if (!NetworkChecker.isModuleAllowed(moduleConfig)) {
            return;
        }
        uploadingModules.put(moduleId, true);
        List<CachedEvent> dbEventList = EventDatabase.getInstance().queryByModuleId(moduleId);
        if (null == dbEventList || dbEventList.isEmpty()) {
            LogUtil.d(TAG, "doReportFileDataFromDB db is empty");
            if (!isTrigger) {
                // An empty database on a non-triggered call sets the pending flag only for modules
                // already in the map. The lock keeps this get and put from interleaving with
                // onNetworkChanged's clear.
                synchronized (pendingNetworkModules) {
                    // 只有存在module的时候，才会执行更新操作
                    if (pendingNetworkModules.get(moduleId) != null) {
                        pendingNetworkModules.put(moduleId, true);
                    }
                }
            }
            markModuleIdle(moduleId);
            return;
        }
        LogUtil.d(TAG, "doReportFileDataFromDB list size: " + dbEventList.size());
        List<CachedEvent> reportList = new ArrayList<>();
        for (CachedEvent cachedEvent : dbEventList) {
            String eventId = cachedEvent.getEventId();
            ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
            // Events with a missing or disabled config, or whose network is refused, stay in the
            // database for a later call. A network refusal also counts a quality failure.
            if (eventConfig != null && eventConfig.isEnabled()) {
                if (!NetworkChecker.isNetworkAllowed(context, moduleId, eventId)) {
                    QualityManager.getInstance().onUploadFailed(moduleId, 2);
                    continue;
                }
                reportList.add(cachedEvent);
            } else {
                LogUtil.i(TAG, "event config is null or no enabled, eventId: ".concat(String.valueOf(eventId)));
            }
        }
        if (reportList.size() == 0) {
            markModuleIdle(moduleId);
            return;
        }
        LogUtil.d(TAG, "forceUpload: ".concat(String.valueOf(isTrigger)));
        // Non-triggered calls wait until the list reaches 30% of the trigger size, truncated. A
        // trigger size of 10 needs 3 events, while a trigger size of 3 gives 0, so any non-empty
        // list is uploaded.
        if (!isTrigger && reportList.size() < (int) (moduleConfig.getTriggerConfig().getTriggerSize() * 0.3)) {
            LogUtil.i(TAG, "get db list size smaller than 0.30 of trigger size!");
            markModuleIdle(moduleId);
            return;
        }
        // The busy flag stays set here; uploadBatch clears it when it ends.
        uploadBatch(moduleId, reportList, moduleConfig.getTriggerConfig().getMaxRetryTimes());
    }

    @Override
    public final void onNetworkChanged(Bundle bundle) {
        // A network_type of 1 clears every pending flag, so the following non-triggered calls are
        // no longer skipped.
        if (bundle.getInt("network_type") == 1) {
            synchronized (pendingNetworkModules) {
                pendingNetworkModules.clear();
            }
        }
    }

    /**
     * Reports the single event of an immediately uploaded file
     */
    private void uploadImmediateFallback(String moduleId, DataEvent data, String uri) {
        // This record lives only in memory, with retry count 0 and the uri, and is never inserted
        // into the database.
        CachedEvent cachedEvent = buildDbEvent(data, uri, 0,
                FilePathUtil.buildFilePath(data.getModuleId(), data.getFileName()));
        reportSingleEvent(cachedEvent);
        QualityManager.getInstance().onUploadSuccess(moduleId, 1, new String[]{data.getEventId()});
    }

    /**
     * 当文件上传成功时候 删除本地文件
     */
    private void onDelayUploadSuccess(String moduleId, CachedEvent cachedEvent) {
        // The local file is removed first, then success is counted and the single event is sent
        // with the uri and record id, and only then is the record deleted.
        deleteLocalFile(cachedEvent);
        QualityManager.getInstance().onUploadSuccess(moduleId, 1, new String[]{cachedEvent.getEventId()});
        reportSingleEvent(cachedEvent);
        EventDatabase.getInstance().delete(cachedEvent);
    }

    /*
     * 顺利上传后删除本地沙盒存储的文件
     */
    private void deleteLocalFile(CachedEvent cachedEvent) {
        String dataFilePath = cachedEvent.getFilePath();
        // The stored path is relative and is resolved against the root path.
        String filePath = FilePathUtil.getRootPath() + "/" + dataFilePath;
        LogUtil.d(TAG, "deleteFile filePath = ".concat(String.valueOf(filePath)));
        File file = new File(filePath);
        FileUtil.deleteFile(file);
    }

    /**
     * 触发文件上报，在线程中直接上报
     */
    private void uploadBatch(String moduleId, List<CachedEvent> cachedList, int maxTimes) {
        DelayUploadCallback callback = null;
        for (CachedEvent cachedEvent : cachedList) {
            String dataFileName = cachedEvent.getFilePath();
            String filePath = FilePathUtil.getRootPath() + "/" + dataFileName;
            LogUtil.d(TAG, "upload filePath = ".concat(String.valueOf(filePath)));
            File file = new File(filePath);
            // A record that already has a uri was uploaded before, so its leftover file and its
            // record are removed without another upload.
            if (!TextUtils.isEmpty(cachedEvent.getUri())) {
                LogUtil.d(TAG, "has upload before, delete file! ".concat(String.valueOf(filePath)));
                FileUtil.deleteFile(file);
            } else {
                // A missing or unreadable file is counted as discarded, and its record is deleted
                // at the end of the loop body, since the file can no longer be sent.
                if (!file.exists()) {
                    LogUtil.d(TAG, "file no exists, filePath = ".concat(String.valueOf(filePath)));
                    QualityManager.getInstance().onDiscard(moduleId, 51);
                    QualityManager.getInstance().onDiscard(moduleId, 5, cachedEvent.getEventId());
                } else if (!file.canRead()) {
                    LogUtil.d(TAG, "file can no read filePath = ".concat(String.valueOf(filePath)));
                    QualityManager.getInstance().onDiscard(moduleId, 52);
                    QualityManager.getInstance().onDiscard(moduleId, 5, cachedEvent.getEventId());
                } else if (cachedEvent.getRetryCount() > maxTimes) {
                    LogUtil.i(TAG, "file upload too many retries = " + cachedEvent.getRetryCount());
                    QualityManager.getInstance().onDiscard(moduleId, 6,
                            cachedEvent.getEventId());
                    FileUtil.deleteFile(file);
                } else {
                    byte[] readData = FileUtil.readFileData(file);
                    // Unreadable content leaves both the record and the file in place for the next
                    // batch.
                    if (readData == null) {
                        LogUtil.i(TAG, "readFileData null, skip!");
                        continue;
                    }
                    // Each file gets its own callback, so a late result still applies to its own
                    // record.
                    callback = new DelayUploadCallback(cachedEvent);
                    // For invalid input, FileUploader fails synchronously; done is then already
                    // true, and the wait below returns at once.
                    FileUploader.upload(moduleId, readData, FilePathUtil.getFileName(cachedEvent.getFilePath()),
                            callback);
                    try {
                        synchronized (uploadLock) {
                            // Waits at most 16 seconds. The loop re-checks done and the time
                            // remaining, so spurious wakeups do not end the wait early. If the
                            // deadline passes, the batch moves on, and a late callback still
                            // updates its own record.
                            long deadline = System.currentTimeMillis() + 10 * 1000 + 6 * 1000L;
                            long remaining = deadline - System.currentTimeMillis();
                            while (!callback.done && remaining > 0) {
                                uploadLock.wait(remaining);
                                remaining = deadline - System.currentTimeMillis();
                            }
                        }
                    } catch (InterruptedException e) {
                        LogUtil.w(TAG, "wait error ".concat(String.valueOf(e.getMessage())));
                        // Restores the interrupt status and stops the batch. The remaining records
                        // stay for a later call, and the module is still marked idle below.
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        LogUtil.w(TAG, "wait error ".concat(String.valueOf(e.getMessage())));
                    }
                    // the callback updates or removes the db record
                    continue;
                }
            }
            // Reached only for records already uploaded, with a missing or unreadable file, or
            // over the retry limit.
            EventDatabase.getInstance().delete(cachedEvent);
        }
        // Clears the busy flag once every record is handled or the loop breaks on an interrupt.
        markModuleIdle(moduleId);
    }

    /**
     * 上报单事件
     */
    private void reportSingleEvent(CachedEvent cachedEvent) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(TAG, "report single id = " + cachedEvent.getId()
                    + ", uri = " + cachedEvent.getUri());
        }
        // A non-null params map from the record is changed in place. The record id goes under
        // __vcode_fid and the uri under uriId.
        Map<String, String> params = cachedEvent.getParams();
        if (null == params) {
            params = new HashMap<>();
        }
        params.put("__vcode_fid", String.valueOf(cachedEvent.getId()));
        params.put("uriId", cachedEvent.getUri());
        SingleEvent singleEvent = new SingleEvent(cachedEvent.getModuleId(), cachedEvent.getEventId(),
                cachedEvent.getStartTime(), 0L, params);
        TrackerImpl.getInstance().onSingleEvent(singleEvent);
    }

    private void markModuleIdle(String moduleId) {
        uploadingModules.put(moduleId, false);
    }

    /**
     * 用于上报数据之后的后续处理
     */
    class DelayUploadCallback implements UploadCallback {

        /**
         * On failure this record's retry count is raised and saved; on success the record is
         * removed through onDelayUploadSuccess.
         */
        private CachedEvent cachedEvent;

        // Guarded by uploadLock; set once this callback has delivered its result.
        private boolean done;

        private DelayUploadCallback(CachedEvent cachedEvent) {
            this.cachedEvent = cachedEvent;
        }

        private void setCachedEvent(CachedEvent cachedEvent) {
            this.cachedEvent = cachedEvent;
        }

        @Override
        public void onFailure(int error) {
            LogUtil.i(TAG, "delay file upload fail error code = ".concat(String.valueOf(error)));
            try {
                // The finally block sets done and notifies even if the update throws, so
                // uploadBatch does not sit out the full timeout.
                cachedEvent.setRetryCount(cachedEvent.getRetryCount() + 1);
                EventDatabase.getInstance().update(cachedEvent);
                QualityManager.getInstance().onUploadFailed(cachedEvent.getModuleId(), 1);
            } finally {
                try {
                    synchronized (uploadLock) {
                        done = true;
                        uploadLock.notifyAll();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "notify error ".concat(String.valueOf(e.getMessage())));
                }
            }
        }

        @Override
        public void onSuccess(String uri) {
            LogUtil.i(TAG, "delay file upload success ");
            try {
                // An invalid uri is handled like a failure: the retry count goes up by one. The
                // return still runs the finally block and wakes uploadBatch.
                if (!RuleUtil.isLegalFileUri(uri)) {
                    LogUtil.e(TAG, "onUpload response uri invalid ".concat(String.valueOf(uri)));
                    cachedEvent.setRetryCount(cachedEvent.getRetryCount() + 1);
                    EventDatabase.getInstance().update(cachedEvent);
                    QualityManager.getInstance().onUploadFailed(cachedEvent.getModuleId(), 1);
                    return;
                }
                // The uri is set first so that the single event sent by onDelayUploadSuccess
                // carries it.
                cachedEvent.setUri(uri);
                onDelayUploadSuccess(cachedEvent.getModuleId(), cachedEvent);
            } finally {
                try {
                    synchronized (uploadLock) {
                        done = true;
                        uploadLock.notifyAll();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "notify error ".concat(String.valueOf(e.getMessage())));
                }
            }
        }
    }
}
