/*
 * Keeps a process-wide list of kill-process listeners. When the process is killed, it flushes
 * stored identifiers and then notifies each listener in registration order, all inside trace
 * sections. Access to the list is synchronized on the list itself.
 */
package com.vivo.vcodeimpl.killprocess;

import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.storage.prefs.IdentifierStore;

import java.util.ArrayList;

public class KillProcessRegistry implements IKillProcess {
    private static final String TAG = RuleUtil.genTag(KillProcessRegistry.class);

    private final static ArrayList<IKillProcess> processListeners = new ArrayList<>();

    private KillProcessRegistry() {
    }

    public static KillProcessRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null listeners are rejected, and a listener that is already present (by equals) is not added
     * a second time.
     */
    public void register(final IKillProcess listener) {
        if (listener == null) {
            LogUtil.e(TAG, "registerKillProcess invalid params");
            return;
        }
        synchronized (processListeners) {
            if (!processListeners.contains(listener)) {
                processListeners.add(listener);
            }
        }
    }

    @Override
    public void onKillProcess() {
        TraceUtil.begin(TAG, "onKillProcess");
        TraceUtil.begin(TAG, "onKillProcess PrefsManager");
        // Identifiers are flushed before any listener runs.
        IdentifierStore.flush();
        TraceUtil.end(TAG, "onKillProcess PrefsManager");

        synchronized (processListeners) {
            // Listeners run on the calling thread while the list lock is held, so register calls
            // from other threads wait until all listeners have finished.
            for (final IKillProcess process : processListeners) {
                if (process != null) {
                    TraceUtil.begin(TAG, "onKillProcess " + process);
                    process.onKillProcess();
                    TraceUtil.end(TAG, "onKillProcess " + process);
                }
            }
        }

        TraceUtil.end(TAG, "onKillProcess");
    }

    static class SingletonHolder {

        /**
         * Created on the first getInstance call, through initialization of the holder class.
         */
        private static final KillProcessRegistry INSTANCE = new KillProcessRegistry();
    }

}
