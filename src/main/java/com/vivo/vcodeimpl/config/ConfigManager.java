/*
 * Keeps each module's configuration in memory and decides when to fetch it again from the server.
 * It also builds the report, config and upload URLs once, at class load, from the device region
 * and any ConfigProperties overrides. initConfig sets a module up from stored configs and falls
 * back to trySyncConfig when none are stored. trySyncConfig applies a retry backoff and a
 * randomized expiry before calling ConfigRequest. Results come back through onConfigReceived or
 * increaseRetryCount, and updateConfig stores each config and hands some on to ConfigDispatcher.
 */
package com.vivo.vcodeimpl.config;

import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.dispatch.ConfigDispatcher;
import com.vivo.vcodeimpl.config.store.ConfigStore;
import com.vivo.vcodeimpl.constants.AppConstants;
import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.debug.DebugLog;
import com.vivo.vcodeimpl.util.MapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置管理器
 *
 */
public class ConfigManager {

    private static final String logTag = RuleUtil.genTag(ConfigManager.class.getSimpleName());
    /**
     * Configs keyed by module id. They are written by updateConfig and by getModuleConfig's
     * default entries, and read by the rule, strategy and snapshot queries.
     */
    private Map<String, ModuleConfig> moduleConfigs = new ConcurrentHashMap<>();
    /**
     * Cache of each module's last update time in milliseconds, loaded lazily from ConfigStore and
     * set by refreshTime; 0 means no update was ever recorded.
     */
    private Map<String, Long> lastUpdateTimes = new ConcurrentHashMap<>();
    /**
     * Start time of each module's last server request, used by trySyncConfig to throttle; a module
     * with no entry is measured from 0, so its gap always exceeds the backoff.
     */
    private Map<String, Long> lastSyncTimes = new ConcurrentHashMap<>();
    /**
     * Failed requests per module since the last received response; increaseRetryCount raises it,
     * onConfigReceived resets it to 0, and computeRetryInterval uses it to index retryIntervals.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<>();
    /**
     * Time of the last real memory query; memoryAvailable keeps that query's result until the next
     * hourly check.
     */
    private long lastMemoryCheckTime = 0;
    private boolean memoryAvailable = true;

    /**
     * Trace text for the current trySyncConfig call. While it is non-null, the helpers append to
     * it instead of logging on their own, and trySyncConfig sets it to null only after a request
     * is sent.
     */
    private StringBuilder logBuilder = new StringBuilder();

    private static String configGetUrl;
    private static String traceDelayReportUrl;
    private static String traceImdReportUrl;
    private static String singleDelayReportUrl;
    private static String singleImdReportUrl;
    private static String fileUploadUrl;

    /**
     * Backoff steps in minutes, indexed by retry count; counts past the end stay on the last step,
     * 360.
     */
    private static final int[] retryIntervals = {3, 5, 10, 30, 60, 120, 240, 360};

    static {
        // Runs once when the class loads, so the hosts are fixed from then on; on oversea devices
        // this reads TrackerConfigImpl's context at that moment.
        initUrls();
    }

    private ConfigManager() {
    }


    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and only once.
     */
    static class SingletonHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Returns the wait in milliseconds before another request is allowed. For example, 2 failures
     * give 10 minutes = 600,000 ms, and 20 failures are clamped to index 7, giving 360 minutes =
     * 21,600,000 ms.
     */
    private long computeRetryInterval(int times) {
        int index = -1;
        try {
            if (times >= retryIntervals.length) {
                times = retryIntervals.length - 1;
            }
            index = times;
            times = retryIntervals[times];
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.e(logTag, "index is " + index, e);
            times = retryIntervals[retryIntervals.length - 1];
        }

        // Minutes to milliseconds; the long literal keeps the product from overflowing int.
        long retryTimes = times * 60 * 1000L;
        if (logBuilder != null) {
            logBuilder.append("retryTimes is ").append(retryTimes).append("; ");
        } else {
            LogUtil.i(logTag, "retryTimes is " + retryTimes);
        }
        return retryTimes;
    }

    private int getRetryCount(String moduleId) {
        return MapUtil.getOrDefault(retryCounts, moduleId, 0);
    }

    /**
     * Expiry window in milliseconds: the configured interval in hours plus 0–59 random whole
     * minutes. For example, an interval of 24 gives 86,400,000 ms plus up to 3,540,000 ms. Modules
     * with no config use AppConstants.RANDOM_OFFSET as the hour count.
     */
    private long getSyncInterval(String moduleId) {
        ModuleConfig config = moduleConfigs.get(moduleId);
        // A fresh random offset on each call spreads requests from many devices over the hour, so
        // the expiry boundary moves from call to call.
        int random = new Random().nextInt(60) * 60 * 1000;
        return (config != null ? config.getSettings().getConfigInterval() : AppConstants.RANDOM_OFFSET)
                * 3600000L + random;
    }

    /**
     * Chooses one config host and four report hosts by region, lets ConfigProperties replace each
     * one, and then stores the six full URLs in the static fields.
     */
    static void initUrls() {
        String configHost;
        String traceDelayHost;
        String traceImdHost;
        String singleDelayHost;
        String singleImdHost;
        boolean isOversea = SystemUtil.isOversea();
        if (isOversea) {
            String countryName =
                    SystemUtil.getCountryCode(TrackerConfigImpl.getInstance().getContext());
            int countryIndex = -1;
            // Maps the country code to an index; any code not listed gives -1.
            switch (countryName) {
                case "IN":
                    countryIndex = 0;
                    break;
                case "RU":
                    countryIndex = 1;
                    break;
                case "MA":
                    countryIndex = 2;
                    break;
                case "KZ":
                    countryIndex = 3;
                    break;
                case "UK":
                    countryIndex = 4;
                    break;
                case "CL":
                    countryIndex = 5;
                    break;
                case "TR":
                    countryIndex = 6;
                    break;
                case "CO":
                    countryIndex = 7;
                    break;
                case "AU":
                    countryIndex = 8;
                    break;
                case "PL":
                    countryIndex = 9;
                    break;
                case "DE":
                    countryIndex = 10;
                    break;
                case "CZ":
                    countryIndex = 11;
                    break;
                case "CY":
                    countryIndex = 12;
                    break;
                case "FR":
                    countryIndex = 13;
                    break;
                case "LT":
                    countryIndex = 14;
                    break;
                case "PT":
                    countryIndex = 15;
                    break;
                case "RO":
                    countryIndex = 16;
                    break;
                case "FI":
                    countryIndex = 17;
                    break;
                case "EE":
                    countryIndex = 18;
                    break;
                case "LV":
                    countryIndex = 19;
                    break;
                case "IE":
                    countryIndex = 20;
                    break;
                case "IT":
                    countryIndex = 21;
                    break;
                case "AT":
                    countryIndex = 22;
                    break;
                case "HU":
                    countryIndex = 23;
                    break;
                case "SK":
                    countryIndex = 24;
                    break;
                case "SI":
                    countryIndex = 25;
                    break;
                case "GR":
                    countryIndex = 26;
                    break;
                case "HR":
                    countryIndex = 27;
                    break;
                case "BG":
                    countryIndex = 28;
                    break;
                case "MT":
                    countryIndex = 29;
                    break;
                case "NL":
                    countryIndex = 30;
                    break;
                case "BE":
                    countryIndex = 31;
                    break;
                case "LU":
                    countryIndex = 32;
                    break;
                case "DK":
                    countryIndex = 33;
                    break;
                case "SE":
                    countryIndex = 34;
                    break;
                case "ES":
                    countryIndex = 35;
                    break;
                case "IS":
                    countryIndex = 36;
                    break;
                case "AD":
                    countryIndex = 37;
                    break;
                case "LI":
                    countryIndex = 38;
                    break;
                case "NO":
                    countryIndex = 39;
                    break;
                case "CH":
                    countryIndex = 40;
                    break;
                case "AL":
                    countryIndex = 41;
                    break;
                case "BA":
                    countryIndex = 42;
                    break;
                case "MK":
                    countryIndex = 43;
                    break;
                case "MC":
                    countryIndex = 44;
                    break;
                case "ME":
                    countryIndex = 45;
                    break;
                case "RS":
                    countryIndex = 46;
                    break;
                case "EEA":
                    countryIndex = 47;
                    break;
                default:
                    countryIndex = -1;
            }
            // Indexes 0–8 get their own host set, with MA (index 2) using the de hosts. Indexes
            // 9–47 share the eu hosts, and -1 falls through to the asia hosts.
            switch (countryIndex) {
                case 0:
                    traceDelayHost = "in-od.telemetry-global.example";
                    traceImdHost = "in-or.telemetry-global.example";
                    singleDelayHost = "in-od.telemetry-global.example";
                    singleImdHost = "in-or.telemetry-global.example";
                    configHost = "in-api.telemetry-global.example";
                    break;
                case 1:
                    traceDelayHost = "ru-od.telemetry-global.example";
                    traceImdHost = "ru-or.telemetry-global.example";
                    singleDelayHost = "ru-od.telemetry-global.example";
                    singleImdHost = "ru-or.telemetry-global.example";
                    configHost = "ru-api.telemetry-global.example";
                    break;
                case 2:
                    traceDelayHost = "de-od.telemetry-global.example";
                    traceImdHost = "de-or.telemetry-global.example";
                    singleDelayHost = "de-od.telemetry-global.example";
                    singleImdHost = "de-or.telemetry-global.example";
                    configHost = "de-api.telemetry-global.example";
                    break;
                case 3:
                    traceDelayHost = "kz-od.telemetry-global.example";
                    traceImdHost = "kz-or.telemetry-global.example";
                    singleDelayHost = "kz-od.telemetry-global.example";
                    singleImdHost = "kz-or.telemetry-global.example";
                    configHost = "kz-api.telemetry-global.example";
                    break;
                case 4:
                    traceDelayHost = "uk-od.telemetry-global.example";
                    traceImdHost = "uk-or.telemetry-global.example";
                    singleDelayHost = "uk-od.telemetry-global.example";
                    singleImdHost = "uk-or.telemetry-global.example";
                    configHost = "uk-api.telemetry-global.example";
                    break;
                case 5:
                    traceDelayHost = "cl-od.telemetry-global.example";
                    traceImdHost = "cl-or.telemetry-global.example";
                    singleDelayHost = "cl-od.telemetry-global.example";
                    singleImdHost = "cl-or.telemetry-global.example";
                    configHost = "cl-api.telemetry-global.example";
                    break;
                case 6:
                    traceDelayHost = "tr-od.telemetry-global.example";
                    traceImdHost = "tr-or.telemetry-global.example";
                    singleDelayHost = "tr-od.telemetry-global.example";
                    singleImdHost = "tr-or.telemetry-global.example";
                    configHost = "tr-api.telemetry-global.example";
                    break;
                case 7:
                    traceDelayHost = "co-od.telemetry-global.example";
                    traceImdHost = "co-or.telemetry-global.example";
                    singleDelayHost = "co-od.telemetry-global.example";
                    singleImdHost = "co-or.telemetry-global.example";
                    configHost = "co-api.telemetry-global.example";
                    break;
                case 8:
                    traceDelayHost = "au-od.telemetry-global.example";
                    traceImdHost = "au-or.telemetry-global.example";
                    singleDelayHost = "au-od.telemetry-global.example";
                    singleImdHost = "au-or.telemetry-global.example";
                    configHost = "au-api.telemetry-global.example";
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                    traceDelayHost = "eu-od.telemetry-global.example";
                    traceImdHost = "eu-or.telemetry-global.example";
                    singleDelayHost = "eu-od.telemetry-global.example";
                    singleImdHost = "eu-or.telemetry-global.example";
                    configHost = "eu-api.telemetry-global.example";
                    break;
                default:
                    traceDelayHost = "asia-od.telemetry-global.example";
                    traceImdHost = "asia-or.telemetry-global.example";
                    singleDelayHost = "asia-od.telemetry-global.example";
                    singleImdHost = "asia-or.telemetry-global.example";
                    configHost = "asia-api.telemetry-global.example";
                    break;
            }
        } else {
            // Devices that are not oversea use the cn hosts, and the country code is not read.
            configHost = "api.telemetry-cn.example";
            traceDelayHost = "od.telemetry-cn.example";
            traceImdHost = "or.telemetry-cn.example";
            singleDelayHost = "od.telemetry-cn.example";
            singleImdHost = "or.telemetry-cn.example";
        }
        // Each host can be overridden through ConfigProperties. The hosts picked above are
        // only the default values; an override may be a base URL with its scheme.
        traceDelayHost =
                ConfigProperties.getInstance().getString("com.vivo.vcode_trace_delay_key", traceDelayHost,
                        "com.vivo.vcodeimpl");
        traceImdHost =
                ConfigProperties.getInstance().getString("com.vivo.vcode_trace_imd_key", traceImdHost,
                        "com.vivo.vcodeimpl");
        singleDelayHost =
                ConfigProperties.getInstance().getString("com.vivo.vcode_single_delay_key", singleDelayHost,
                        "com.vivo.vcodeimpl");
        singleImdHost =
                ConfigProperties.getInstance().getString("com.vivo.vcode_single_imd_key", singleImdHost,
                        "com.vivo.vcodeimpl");
        configHost =
                ConfigProperties.getInstance().getString("com.vivo.vcode_config_key", configHost,
                        "com.vivo.vcodeimpl");

        traceDelayReportUrl = StringUtil.concat(withScheme(traceDelayHost), "/api/v1/data/reportpd");
        traceImdReportUrl = StringUtil.concat(withScheme(traceImdHost), "/api/v1/data/reportpr");
        singleDelayReportUrl = StringUtil.concat(withScheme(singleDelayHost), "/api/v1/data/reportod");
        singleImdReportUrl = StringUtil.concat(withScheme(singleImdHost), "/api/v1/data/reportor");

        configGetUrl = StringUtil.concat(withScheme(configHost), "/api/v1/rule/get.do");

        // The upload URL is built on the config host, not on a report host.
        fileUploadUrl = StringUtil.concat(withScheme(configHost), "/api/v1/file/upload");
    }

    private static String withScheme(String host) {
        return host.contains("://") ? host : "https://" + host;
    }

    public static String getTraceDelayReportUrl() {
        return traceDelayReportUrl;
    }

    public static String getSingleDelayReportUrl() {
        return singleDelayReportUrl;
    }

    public static String getSingleImdReportUrl() {
        return singleImdReportUrl;
    }

    public static String getConfigGetUrl() {
        return configGetUrl;
    }

    /**
     * Reads ConfigStore only on the first call for a module and caches the result; later calls use
     * the cache that refreshTime updates. Synchronized, so concurrent first calls load one at a
     * time.
     */
    private synchronized long getLastUpdateTime(String moduleId) {
        long time;
        if (lastUpdateTimes.containsKey(moduleId)) {
            time = lastUpdateTimes.get(moduleId);
        } else {
            time = ConfigStore.loadUpdateTime(moduleId);
            lastUpdateTimes.put(moduleId, time);
        }
        if (logBuilder != null) {
            logBuilder.append(" lastTime is ").append(time).append("; ");
        } else {
            DebugLog.debug(logTag, moduleId + "lastTime is " + time);
        }
        return time;
    }

    /**
     * Records the start time before sending, so trySyncConfig's throttle counts from this attempt
     * whether it later succeeds or fails.
     */
    private void syncFromServer(ModuleInfo info) {
        long currentTime = System.currentTimeMillis();
        if (logBuilder != null) {
            logBuilder.append("sync from server !!!!").append(info.getModuleId())
                    .append(" time = ").append(currentTime).append("; ");
        }
        lastSyncTimes.put(info.getModuleId(), currentTime);
        ConfigRequest.requestConfig(info);
    }

    public static String getTraceImdReportUrl() {
        return traceImdReportUrl;
    }

    public static String getFileUploadUrl() {
        return fileUploadUrl;
    }


    /**
     * Reports whether the available memory exceeds 104,857,600 (100 × 1024 × 1024), querying the
     * system at most once per hour. The absolute difference also forces a new query when the clock
     * has moved backwards.
     */
    public boolean isMemoryAvailable() {
        long nowTime = System.currentTimeMillis();
        // re-check the available memory at most once an hour
        if (Math.abs(nowTime - lastMemoryCheckTime) > 3600000L) {
            long memorySize = SystemUtil.getAvailableMemorySize();
            // A zero reading returns true without setting lastMemoryCheckTime, so the next call
            // queries again.
            if (memorySize == 0) {
                return true;
            }
            lastMemoryCheckTime = nowTime;
            memoryAvailable = memorySize > 104857600L;
        }
        return memoryAvailable;
    }

    /**
     * Collects the non-empty rule strings of all configs. It returns null, never an empty list,
     * when there are no configs or no rules.
     */
    List<String> getAllRules() {
        if (moduleConfigs.size() == 0) {
            return null;
        }
        List<String> rules = new ArrayList<>(moduleConfigs.size());
        for (String id : moduleConfigs.keySet()) {
            ModuleConfig config = moduleConfigs.get(id);
            if (config != null) {
                String rule = config.getSettings().getRule();
                if (!TextUtils.isEmpty(rule)) {
                    rules.add(rule);
                }
            }
        }

        return rules.size() == 0 ? null : rules;
    }

    public ModuleConfig.EventConfig getEventConfig(String moduleId, String eventId) {
        ModuleConfig config = getModuleConfig(moduleId);
        if (config != null) {
            return config.getEventConfig(eventId);
        }
        return null;
    }

    /**
     * Returns null for a module that ModuleManager doesn't know. For a known module with no config
     * yet, it creates one from ModuleSettingsFactory and the module's version code and caches it,
     * so the entry persists for later calls.
     */
    public ModuleConfig getModuleConfig(String moduleId) {
        ModuleInfo info = ModuleManager.getModuleInfo(moduleId);
        if (info == null) {
            return null;
        }
        ModuleConfig config = moduleConfigs.get(moduleId);
        if (config == null) {
            config = new ModuleConfig(moduleId);
            config.setVersionCode(info.getVersionCode());
            config.setSettings(ModuleSettingsFactory.create(moduleId));
            moduleConfigs.put(moduleId, config);
        }

        return config;
    }

    /**
     * 初始化模块配置
     */
    public void initConfig(ModuleInfo moduleInfo) {
        // Setup runs only for modules with no entry yet; a default entry already made by
        // getModuleConfig also ends setup here.
        if (moduleConfigs.containsKey(moduleInfo.getModuleId())) {
            return;
        }

        String moduleId = moduleInfo.getModuleId();
        long updateTime = getLastUpdateTime(moduleId);
        int reason = -1;
        LogUtil.d(logTag, "initConfig: " + " updateTime= " + updateTime);
        // A zero update time means none was ever recorded, so stored configs are not tried and a
        // sync follows with reason 2.
        if (updateTime == 0) {
            reason = 2;
        } else if (ModuleManager.isCreatorModule(moduleId)) {
            // For a creator module, each stored config is registered as its own module with the
            // creator's version, package and type, then applied as local config. A sync follows,
            // with reason 3, only if the store holds none. Stored configs are applied here without
            // any age check.
            List<ModuleConfig> configs = ConfigStore.loadConfigs(moduleId);
            if (configs == null || configs.size() == 0) {
                reason = 3;
            } else {
                for (ModuleConfig config : configs) {
                    if (config != null) {
                        ModuleInfo registerInfo =
                                new ModuleInfo(config.getModuleId(), moduleInfo.getVersionCode(),
                                        moduleInfo.getVersionName(),
                                        moduleInfo.getPkgName(),
                                        moduleInfo.getType());
                        ModuleManager.registerModule(registerInfo);
                        updateConfig(config, true);
                    }
                }
                return;
            }
        } else {
            // Other modules apply their single stored config, or sync with reason 4 when none is
            // stored.
            ModuleConfig config = ConfigStore.loadConfig(moduleId);
            if (config != null) {
                updateConfig(config, true);
                return;
            }
            reason = 4;
        }
        trySyncConfig(moduleInfo, reason);
    }

    /**
     * Synchronized, so one sync attempt runs at a time and logBuilder isn't shared between
     * attempts. The caller's reason is raised by 100 for a version change and by 200 for an
     * expired config before it is reported.
     */
    public synchronized void trySyncConfig(ModuleInfo moduleInfo, int reason) {
        if (moduleInfo == null || !RuleUtil.isLegalModuleId(moduleInfo.getModuleId())) {
            logBuilder = new StringBuilder("moduleId is not legal; ");
            DebugLog.debug(logTag, logBuilder.toString());
            return;
        }
        // A new trace starts with each call. Early returns leave it set, so later helper calls
        // keep appending to it until a request is sent.
        logBuilder = new StringBuilder(moduleInfo.getModuleId()).append(": ");
        if (!NetworkChecker.canRequest(moduleInfo.getModuleId())) {
            return;
        }
        String moduleId = moduleInfo.getModuleId();
        long currentTime = System.currentTimeMillis();
        // Gap since the last request started; abs covers clock changes. With 0 retries the wait is
        // 3 minutes = 180,000 ms, so a request 120,000 ms ago blocks this one.
        long spilt = currentTime - (lastSyncTimes.get(moduleId) == null ? 0 : lastSyncTimes.get(
                moduleId));
        spilt = Math.abs(spilt);
        long retryTime = computeRetryInterval(this.getRetryCount(moduleId));
        if (spilt <= retryTime) {
            logBuilder.append("spilt time is").append(spilt).append(" and retry time is")
                    .append(retryTime).append("; ");
            DebugLog.debug(logTag, logBuilder.toString());
            return;
        }
        logBuilder.append("syncConfigFromServer; ");
        long updateTime = getLastUpdateTime(moduleId);
        // getModuleConfig creates a default config when one is missing, so null here means the
        // module is not registered.
        ModuleConfig moduleConfig = getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            logBuilder.append("module config id null! do not request!; ");
            DebugLog.debug(logTag, logBuilder.toString());
            return;
        }
        // 上次更新时间与当前时间相差的时间
        long diffTime = Math.abs(currentTime - updateTime);
        // 判断配置是否达到最大有效时长
        long configInterval = getSyncInterval(moduleId);
        logBuilder.append("configInterval: " + configInterval + "; ");
        // No request while the registered version matches the config's version and the last update
        // is still inside the randomized expiry window.
        if (TextUtils.equals(moduleInfo.getVersionCode(), moduleConfig.getVersionCode()) &&
                diffTime <= configInterval) {
            logBuilder.append("versioncode is ").append(moduleInfo.getVersionCode())
                    .append(" modulever is ").append(moduleConfig.getVersionCode())
                    .append(" configInterval is ").append(configInterval)
                    .append("s pTime is").append(diffTime).append("; ");
            DebugLog.debug(logTag, logBuilder.toString());
            return;
        }
        // For example, reason 2 with a changed version and an expired config becomes 2 + 100 + 200
        // = 302.
        if (!TextUtils.equals(moduleInfo.getVersionCode(), moduleConfig.getVersionCode())) {
            reason += 100;
        }
        if (diffTime > configInterval) {
            reason += 200;
        }
        // The reason is reported before the request is sent, so it is counted even if the request
        // fails.
        QualityManager.getInstance().onConfigReason(moduleId, reason);
        logBuilder.append("reason:" + reason + "; ");
        syncFromServer(moduleInfo);
        DebugLog.info(logTag, logBuilder.toString());
        // Cleared so that helpers called outside a sync attempt log directly instead of feeding a
        // stale trace.
        logBuilder = null;
    }

    /**
     * Drops configs of unregistered modules and of creator modules themselves. Otherwise it
     * replaces the in-memory config and dispatches only for strategy 1, 2 or 3 or module type 2.
     * isFromLocal is true for store loads and false for server responses, and nothing is persisted
     * here.
     */
    void updateConfig(ModuleConfig config, boolean isFromLocal) {
        ModuleInfo info = ModuleManager.getModuleInfo(config.getModuleId());
        if (info == null) {
            return;
        }
        if (ModuleManager.isCreatorModule(config.getModuleId())) {
            return;
        }
        LogUtil.i(logTag, "updateConfig " + config.getModuleId());
        int strategy = ModuleManager.getStrategy(config.getModuleId());
        moduleConfigs.put(config.getModuleId(), config);
        if (strategy == 3 || strategy == 2 || strategy == 1 || info.getType() == 2) {
            ConfigDispatcher.getInstance().dispatch(config, isFromLocal);
        }
    }

    void onConfigReceived(String moduleId, ModuleConfig config) {
        // Retry count and update time are reset even when config is null, meaning the server had
        // nothing new. The expiry window restarts, so the next request waits a full interval.
        retryCounts.put(moduleId, 0);
        refreshTime(moduleId);
        if (config != null) {
            updateConfig(config, false);
            // Applied in memory before saving, so the saved copy carries the version code already
            // set by ConfigRequest.
            ConfigStore.saveConfig(moduleId, config);
        }
    }

    /**
     * Returns the configs whose modules share employType's strategy, possibly including its own.
     * It returns null when there are no configs or the strategy is 0 or 4, and otherwise a
     * possibly empty list.
     */
    public List<ModuleConfig> getConfigsByType(String employType) {
        if (moduleConfigs.size() == 0) {
            return null;
        }
        int strategy = ModuleManager.getStrategy(employType);
        if (strategy == 4 || strategy == 0) {
            return null;
        }
        List<ModuleConfig> configs = new ArrayList<>();
        Iterator<String> iter = moduleConfigs.keySet().iterator();
        String moduleId;
        while (iter.hasNext()) {
            moduleId = iter.next();
            if (moduleId == null) {
                continue;
            }
            if (strategy == ModuleManager.getStrategy(moduleId)) {
                configs.add(moduleConfigs.get(moduleId));
            }
        }

        return configs;
    }

    /**
     * Sets the cached update time to now; the store call receives only the module id.
     */
    void refreshTime(String moduleId) {
        long updateTime = System.currentTimeMillis();
        LogUtil.i(logTag, "refreshTime is " + updateTime);
        lastUpdateTimes.put(moduleId, updateTime);
        ConfigStore.saveUpdateTime(moduleId);
    }

    /**
     * Each failure moves the module one step along retryIntervals, for example from 3 to 5 minutes
     * after the first failure.
     */
    void increaseRetryCount(String moduleId) {
        retryCounts
                .put(moduleId, MapUtil.getOrDefault(retryCounts, moduleId, 0) + 1);
    }

    /**
     * True once an update time above 0 is cached or stored. It goes through getLastUpdateTime, so
     * it may load from ConfigStore and append to a pending trace.
     */
    public boolean isConfigSynced(String employType) {
        return getLastUpdateTime(employType) > 0;
    }

    /**
     * A snapshot copy: later map changes don't appear in it, and the list itself rejects changes.
     */
    public List<ModuleConfig> getAllConfigs() {
        return Collections.unmodifiableList(new ArrayList<>(moduleConfigs.values()));
    }
}
