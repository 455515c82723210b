/*
 * Sends one config request for a module through ConfigRequestTask and turns the response into
 * ConfigManager state. A failure raises the module's retry count, which lengthens trySyncConfig's
 * backoff, and reports a code to QualityManager. A success reports 0, registers any returned
 * module not yet known, and hands each config to onConfigReceived to be applied and persisted.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.request.ConfigRequestTask;
import com.vivo.vcodeimpl.core.EventDispatcher;
import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.ResponseCallback;

import java.util.List;

/**
 * 配置请求
 *
 */
class ConfigRequest {

    private static final String logTag = RuleUtil.genTag(ConfigRequest.class.getSimpleName());

    /**
     * Called from ConfigManager.syncFromServer after the request start time has been recorded.
     */
    static void requestConfig(final ModuleInfo info) {
        final String moduleId = info.getModuleId();
        ConfigRequestTask requestTask = new ConfigRequestTask(moduleId,
                new ResponseCallback<List<ModuleConfig>>() {
                    @Override
                    public void onFailure(int httpCode, String error) {
                        LogUtil.w(logTag, "get config fail " + httpCode + ", " + error);
                        ConfigManager.getInstance().increaseRetryCount(moduleId);
                        // Maps the HTTP code to a quality code: 400 to 2, 500 to 1, 501 to 7, code
                        // 1 to 5, and any other to 6.
                        switch (httpCode) {
                            case 400:
                                QualityManager.getInstance().onConfigFinish(moduleId, 2);
                                break;
                            case 500:
                                QualityManager.getInstance().onConfigFinish(moduleId, 1);
                                break;
                            case 501:
                                QualityManager.getInstance().onConfigFinish(moduleId, 7);
                                break;
                            case 1:
                                QualityManager.getInstance().onConfigFinish(moduleId, 5);
                                break;
                            default:
                                QualityManager.getInstance().onConfigFinish(moduleId, 6);
                        }
                    }

                    @Override
                    public void onSuccess(List<ModuleConfig> moduleConfigs) {
                        LogUtil.i(logTag, "get config success.");
                        QualityManager.getInstance().onConfigFinish(moduleId, 0);
                        // An empty answer still counts as received for the requesting module: its
                        // retry count is cleared and its update time refreshed, but nothing is
                        // stored.
                        if (moduleConfigs == null || moduleConfigs.size() == 0) {
                            LogUtil.i(logTag, "config not update!");
                            ConfigManager.getInstance().onConfigReceived(moduleId, null);
                            return;
                        }

                        List<String> registeredModules = ModuleManager.getModuleIds();

                        for (ModuleConfig config : moduleConfigs) {
                            if (config != null) {
                                // Stamps the requester's version code so that trySyncConfig's
                                // version check matches on the next attempt.
                                config.setVersionCode(info.getVersionCode());
                                //未注册的模块, 创建器并注册
                                if (!registeredModules.contains(config.getModuleId())) {
                                    // An unknown module id is registered with the version, package
                                    // and type of the module registered for the requester's type,
                                    // and its event database is set up. If no such module exists,
                                    // the config is still passed on, but updateConfig drops it
                                    // because it is unregistered.
                                    ModuleInfo creatorInfo =
                                            ModuleManager.getModuleInfoByType(info.getType());
                                    if (creatorInfo != null) {
                                        ModuleInfo registerInfo =
                                                new ModuleInfo(config.getModuleId(),
                                                        creatorInfo.getVersionCode(),
                                                        creatorInfo.getVersionName(),
                                                        creatorInfo.getPkgName(),
                                                        creatorInfo.getType());
                                        ModuleManager.registerModule(registerInfo);
                                        EventDispatcher.getInstance().initModuleDb(
                                                config.getModuleId());
                                    }
                                }

                                // Reset and refresh are keyed by each config's own module id, so
                                // the requester's retry count and update time change only when its
                                // id appears in the list.
                                ConfigManager.getInstance()
                                        .onConfigReceived(config.getModuleId(), config);
                            }
                        }
                    }
                });
        requestTask.execute();
    }

}
