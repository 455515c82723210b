package com.vivo.vcodeimpl.config;

import java.util.Map;

/**
 * A module's config as the server sends it (JSON, read and written with Gson). Parts the server
 * leaves out keep the defaults below.
 */
public class ModuleConfig {
    private String moduleId;
    private String versionCode;
    private boolean forbidden;
    private Settings settings;
    private BaseConfig baseConfig = new BaseConfig();
    private CommonConfig commonConfig = new CommonConfig();
    private UploadConfig uploadConfig = new UploadConfig();
    private TriggerConfig triggerConfig = new TriggerConfig();
    private Map<String, EventConfig> events;

    private ModuleConfig() {
    }

    public ModuleConfig(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public Settings getSettings() {
        return settings == null ? ModuleSettingsFactory.create(moduleId) : settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public TriggerConfig getTriggerConfig() {
        return triggerConfig;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public EventConfig getEventConfig(String eventId) {
        return events == null ? null : events.get(eventId);
    }

    /** How often the config is fetched again (hours) and the module's rule. */
    public static class Settings {
        int configInterval;
        String rule;

        public int getConfigInterval() {
            return configInterval;
        }

        public String getRule() {
            return rule;
        }
    }

    /** Most calls a module may make in a minute. */
    public static class BaseConfig {
        int callLimit = 1000;

        public int getCallLimit() {
            return callLimit;
        }
    }

    /** Minutes a delayed event waits before its module's rows are uploaded. */
    public static class CommonConfig {
        int reportDelayMinutes = 30;

        public int getReportDelayMinutes() {
            return reportDelayMinutes;
        }
    }

    /** Rows sent in one upload; a module holding that many is uploaded at once. */
    public static class UploadConfig {
        int uploadCount = 50;

        public int getUploadCount() {
            return uploadCount;
        }
    }

    /** Cached file events: batch size and how often a file may fail before it is dropped. */
    public static class TriggerConfig {
        int triggerSize = 10;
        int maxRetryTimes = 3;

        public int getTriggerSize() {
            return triggerSize;
        }

        public int getMaxRetryTimes() {
            return maxRetryTimes;
        }
    }

    /**
     * One event: whether it is sent at all (postSwitch), later (delayReport) or at once, the
     * hours its timed report may be spread over, a copy to the AI engine, and for file events
     * whether they are enabled.
     */
    public static class EventConfig {
        boolean postSwitch = true;
        boolean delayReport = true;
        int delayHours;
        boolean sync2Aie;
        boolean enabled = true;
        int eventType;

        public int getDelayHours() {
            return delayHours;
        }

        public boolean isPostSwitchOn() {
            return postSwitch;
        }

        public boolean isDelayReport() {
            return delayReport;
        }

        public boolean needSync2Aie() {
            return sync2Aie;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getEventType() {
            return eventType;
        }
    }
}
