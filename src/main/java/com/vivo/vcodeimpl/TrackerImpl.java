/*
 * Implements the public tracker interface by checking each incoming event against the module
 * registry and that module's config, counting it for quality statistics and any trigger listener,
 * and copying it to the PC test connection when one is open. It then either forwards the event
 * across the binder through EventTransfer or hands it to the local EventDispatcher. Lifecycle and
 * account calls are mostly gated on the tracker-enabled switch in TrackerConfigImpl and pass on to
 * duration timing, the kill-process registry and account recording. All three event methods follow
 * one order: module lookup, quality trigger, listener, PC copy, rate check, then routing.
 */
package com.vivo.vcodeimpl;

import android.content.ComponentName;
import android.content.Context;
import android.webkit.WebView;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventDispatcher;
import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.debug.DebugLog;
import com.vivo.vcodeimpl.event.EventTriggerListener;
import com.vivo.vcodeimpl.event.account.AccountEventRecorder;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.event.session.duration.DurationEvent;
import com.vivo.vcodeimpl.event.trigger.EventTriggerFactory;
import com.vivo.vcodeimpl.frequency.FrequencyLimiter;
import com.vivo.vcodeimpl.killprocess.KillProcessRegistry;
import com.vivo.vcodeimpl.pctest.DataEventWrapper;
import com.vivo.vcodeimpl.pctest.SingleEventWrapper;
import com.vivo.vcodeimpl.pctest.TraceEventWrapper;
import com.vivo.vcodeimpl.webview.WebViewTracker;
import com.vivo.vcodetransfer.EventTransfer;

public final class TrackerImpl implements ITracker {
    /**
     * Set by the constructor, so getInstance returns null until a TrackerImpl has been created,
     * and after that it returns the most recently created one.
     */
    private static TrackerImpl sInstance;
    private static final String TAG = RuleUtil.genTag(TrackerImpl.class);
    /**
     * Fetched once at construction and may be null, which each event method checks before
     * notifying it.
     */
    private final EventTriggerListener mEventTriggerListener;

    public TrackerImpl() {
        sInstance = this;
        mEventTriggerListener = EventTriggerFactory.getListener();
    }

    public static TrackerImpl getInstance() {
        return sInstance;
    }

    // Events go through the binder unless the host is the AI engine itself.
    private static boolean isByBinder(final ModuleInfo module) {
        final String hostPkgName = TrackerConfigImpl.getInstance().getContext().getPackageName();
        if ("com.vivo.aiengine".equals(hostPkgName)) {
            return false;
        }
        // This check runs only after the host check, so module type 2 goes through the binder in
        // every host except the AI engine.
        if (module.getType() == 2) {
            return true;
        }
        // Any mode other than 1, 2 or 3 keeps the event in-process with EventDispatcher.
        final int apemPid = ModuleManager.getModuleMode(module.getModuleId());
        return apemPid == 1 || apemPid == 2 || apemPid == 3;
    }

    /**
     * This gate runs after the event has already been counted and copied. It rejects mode 0 and
     * modules with no loaded config, lets quality events through with no rate limit, and charges
     * every other call against the module's configured call limit.
     */
    private static boolean isOk2Call(final String moduleId, final String eventId) {
        final int modulePid = ModuleManager.getModuleMode(moduleId);
        if (modulePid == 0) {
            LogUtil.e(TAG, "illegal moduleId, plz check your meta-data!");
            return false;
        }

        final ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (moduleConfig == null) {
            LogUtil.e(TAG, "isOk2Call config is NULL!");
            return false;
        }

        if (CommonEventUtil.isQualityEvent(eventId)) {
            return true;
        }
        // A negative result from the frequency check drops the event, and the drop is reported
        // through QualityManager.onDiscard with code 7 and the event id.
        if (FrequencyLimiter.getInstance().checkFrequency(moduleId, moduleConfig.getBaseConfig().getCallLimit()) < 0) {
            LogUtil.e(TAG, "apiCall, " + moduleId + " too frequently, return");
            QualityManager.getInstance().onDiscard(moduleId,
                                                   7,
                                                   eventId);
            return false;
        }
        return true;
    }

    @Override
    public void manualReport() {
        // Not gated by isTrackerEnabled, unlike the account and lifecycle calls.
        EventDispatcher.getInstance().manualReport();
    }

    @Override
    public void onAccountSignIn(final String accountType,
                                final int gender, final long birthday,
                                final long childBirthday, final long firstLoginTime) {
        // Account changes are dropped without notice while the tracker is disabled.
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            AccountEventRecorder.getInstance().onAccountSignIn(accountType, gender, birthday, childBirthday, firstLoginTime);
        }
    }

    @Override
    public void onAccountSignOut(final long birthday, final long childBirthday,
                                 final long firstLoginTime) {
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            AccountEventRecorder.getInstance().onAccountSignOut(birthday, childBirthday, firstLoginTime);
        }
    }

    @Override
    public void onDataEvent(final DataEvent event) {
        // A missing ModuleInfo is the only check that stops an event before it is counted. Every
        // step up to the PC copy still runs for events that isOk2Call rejects later.
        final ModuleInfo moduleInfo = ModuleManager.getModuleInfo(event.getModuleId());
        if (moduleInfo == null) {
            LogUtil.e(TAG,
                    "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }
        QualityManager.getInstance().onEventTrigger(event.getModuleId(), event.getEventId());
        if (mEventTriggerListener != null) {
            mEventTriggerListener.onEventTrigger(event.getEventId());
        }
        if (SystemUtil.getPcTestConnection()) {
            new DataEventWrapper(event).send();
        }
        if (!isOk2Call(event.getModuleId(), event.getEventId())) {
            return;
        }
        // The binder path sends the raw fields and the array length instead of the event object.
        // The local path passes the resolved ModuleInfo together with the event.
        if (isByBinder(moduleInfo)) {
            LogUtil.d(TAG, "use binder");
            EventTransfer.getInstance().dataEvent(event.getModuleId(),
                    event.getEventId(), event.getFileName(), event.getData(),
                    event.getData().length);
        } else {
            EventDispatcher.getInstance().onDataEvent(moduleInfo, event);
        }
    }

    @Override
    public void onExit() {
        EventDispatcher.getInstance().onExit();
    }

    @Override
    public void onKillProcess() {
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            LogUtil.d(TAG, "onKillProcess");
            // After identifiers are flushed, this calls every listener registered with
            // KillProcessRegistry.
            KillProcessRegistry.getInstance().onKillProcess();
        }
    }

    @Override
    public void onPause(final ComponentName name, final long time, final long idleTime) {
        // Both onPause overloads behave the same way, and the argument is only null-checked, never
        // read. The duration end here pairs with the begin in onResume, and both happen only when
        // activity auto-stat is enabled.
        if (TrackerConfigImpl.getInstance().isTrackerEnabled() && name != null) {
            EventDispatcher.getInstance().onPause();
            if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
                DurationEvent.getInstance().end(time, idleTime);
            }
        }
    }

    @Override
    public void onPause(final Context context, final long time,
                        final long idleTime) {
        if (TrackerConfigImpl.getInstance().isTrackerEnabled() && context != null) {
            EventDispatcher.getInstance().onPause();
            if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
                DurationEvent.getInstance().end(time, idleTime);
            }
        }
    }

    @Override
    public void onResume(final ComponentName name, final long time, final long idleTime) {
        // Mirrors onPause: it notifies the dispatcher, then starts duration timing with the given
        // time and idle time.
        if (TrackerConfigImpl.getInstance().isTrackerEnabled() && name != null) {
            EventDispatcher.getInstance().onResume();
            if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
                DurationEvent.getInstance().begin(time, idleTime);
            }
        }
    }

    @Override
    public void onResume(final Context context, final long time,
                         final long idleTime) {
        if (TrackerConfigImpl.getInstance().isTrackerEnabled() && context != null) {
            EventDispatcher.getInstance().onResume();
            if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
                DurationEvent.getInstance().begin(time, idleTime);
            }
        }
    }

    @Override
    public void onSingleEvent(final SingleEvent event) {
        // Logged before validation, so it appears even for unknown modules.
        DebugLog.log(TAG, "onSingleEvent in " + event.getEventId());

        final ModuleInfo moduleInfo = ModuleManager.getModuleInfo(event.getModuleId());
        if (moduleInfo == null) {
            LogUtil.e(TAG,
                    "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }
        QualityManager.getInstance().onEventTrigger(event.getModuleId(), event.getEventId());
        if (mEventTriggerListener != null) {
            mEventTriggerListener.onEventTrigger(event.getEventId());
        }
        if (SystemUtil.getPcTestConnection()) {
            new SingleEventWrapper(event).send();
        }
        if (!isOk2Call(event.getModuleId(), event.getEventId())) {
            return;
        }
        if (isByBinder(moduleInfo)) {
            LogUtil.d(TAG, "use binder");
            // The binder form carries the start time, the duration and the full parameter map.
            EventTransfer.getInstance().singleEvent(event.getModuleId(),
                    event.getEventId(), event.getStartTime(), event.getDuration(),
                    event.getAllParams());
        } else {
            EventDispatcher.getInstance().onSingleEvent(moduleInfo, event);
        }
    }

    @Override
    public void onTraceEvent(final TraceEvent traceEvent) {
        DebugLog.log(TAG, "onTraceEvent in " + traceEvent.getEventId());
        final ModuleInfo moduleInfo = ModuleManager.getModuleInfo(traceEvent.getModuleId());
        if (moduleInfo == null) {
            LogUtil.e(TAG,
                    "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }
        QualityManager.getInstance()
                .onEventTrigger(traceEvent.getModuleId(), traceEvent.getEventId());
        if (mEventTriggerListener != null) {
            mEventTriggerListener.onEventTrigger(traceEvent.getEventId());
        }
        if (SystemUtil.getPcTestConnection()) {
            new TraceEventWrapper(traceEvent).send();
        }
        if (!isOk2Call(traceEvent.getModuleId(), traceEvent.getEventId())) {
            return;
        }
        if (isByBinder(moduleInfo)) {
            LogUtil.d(TAG, "use binder");
            // Pierce params and regular params are passed as separate arguments across the binder.
            EventTransfer.getInstance()
                    .traceEvent(traceEvent.getModuleId(), traceEvent.getEventId(),
                            traceEvent.getPierceParams(),
                            traceEvent.getParams());
        } else {
            EventDispatcher.getInstance().onTraceEvent(moduleInfo, traceEvent);
        }
    }

    @Override
    public void registerWebview(final WebView webview) {
        // A new WebViewTracker is created on each call, and TrackerImpl keeps no reference to it.
        new WebViewTracker().register(webview);
    }

    @Override
    public void setUserTag(final String userTag) {
        // Passed straight to the dispatcher without the enabled check.
        EventDispatcher.getInstance().setUserTag(userTag);
    }
}
