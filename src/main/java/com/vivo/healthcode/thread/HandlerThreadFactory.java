/*
 * Hands out one started HandlerThread per tag from a static map, so callers asking for the same
 * tag share one looper thread. Both makeHandlerThread overloads look the tag up under the map's
 * lock and return the thread if it is alive. If it is not alive, they quit and drop it and start a
 * replacement. quitSafely stops a thread and removes its entry, so the next request for that tag
 * creates a new thread. A null or empty tag falls back to the class's TAG as the key.
 */
package com.vivo.healthcode.thread;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.healthcode.Utils.LogUtils;

import java.util.HashMap;

public class HandlerThreadFactory {
    public static final String HANDLERTHREAD_TAG_LOCATIONTHREAD = "LocationThread";
    public static final String HANDLERTHREAD_TAG_CONFIGUTILS = "ConfigUtils";
    public static final String HANDLERTHREAD_TAG_DATAREPORTUTILS = "DataReportUtils";
    private static final String TAG = "HandlerThreadFactory";
    /**
     * Tag-to-thread registry. Every read and write happens inside synchronized(sHandlerThreadMap),
     * which also keeps two callers with the same tag from both starting a thread.
     */
    private static HashMap<String, HandlerThread> sHandlerThreadMap = new HashMap<>();

    public static HandlerThread makeHandlerThread(final String tag) {
        if (TextUtils.isEmpty(tag)) {
            LogUtils.i(TAG, "makeHandlerThread: invalid tag , make default");
        }
        HandlerThread handlerThread = null;
        synchronized (sHandlerThreadMap) {
            // The empty-tag check above only logs; the fallback is chosen here, so all untagged
            // callers share one thread named after this class.
            final String checkTag = TextUtils.isEmpty(tag) ? TAG : tag;
            handlerThread = sHandlerThreadMap.get(checkTag);
            if (handlerThread != null) {
                LogUtils.d(TAG, "makeHandlerThread: already exist thread for tag:" + checkTag + " id:"
                    + handlerThread.getId() + " isAlive:" + handlerThread.isAlive());
                if (handlerThread.isAlive()) {
                    return handlerThread;
                } else {
                    LogUtils.e(TAG, "makeHandlerThread: already exist not alived thread for tag:" + checkTag + " id:"
                        + handlerThread.getId());
                    // Java monitors are reentrant, so quitSafely can take the same lock here; it
                    // removes the dead entry before the replacement is put.
                    quitSafely(checkTag);
                }
            }
            handlerThread = new HandlerThread(checkTag);
            handlerThread.start();
            sHandlerThreadMap.put(checkTag, handlerThread);
            LogUtils.d(TAG,
                "makeHandlerThread for new Thread tag :" + checkTag + " id:" + handlerThread.getId() + " size :"
                    + sHandlerThreadMap.size());
        }
        return handlerThread;
    }

    /**
     * The priority is applied only when a new thread is created. A live thread already registered
     * under the tag is returned with the priority it already has.
     */
    public static HandlerThread makeHandlerThread(final String tag, int priority) {
        if (TextUtils.isEmpty(tag)) {
            LogUtils.i(TAG, "makeHandlerThread priority: invalid tag , make default");
        }
        HandlerThread handlerThread = null;
        synchronized (sHandlerThreadMap) {
            final String checkTag = TextUtils.isEmpty(tag) ? TAG : tag;
            handlerThread = sHandlerThreadMap.get(checkTag);
            if (handlerThread != null) {
                LogUtils.d(TAG, "makeHandlerThread: already exist thread for tag:" + checkTag + " id:"
                    + handlerThread.getId() + " isAlive:" + handlerThread.isAlive());
                if (handlerThread.isAlive()) {
                    return handlerThread;
                } else {
                    LogUtils.e(TAG, "makeHandlerThread: already exist not alived thread for tag:" + checkTag + " id:"
                        + handlerThread.getId());
                    quitSafely(checkTag);
                }
            }
            handlerThread = new HandlerThread(checkTag);
            handlerThread.setPriority(priority);
            handlerThread.start();
            LogUtils.d(TAG, "makeHandlerThread for new Thread tag :" + checkTag + " id:" + handlerThread.getId());
            sHandlerThreadMap.put(checkTag, handlerThread);
            LogUtils.d(TAG, "makeHandlerThread: current HandlerThread size:" + sHandlerThreadMap.size());
        }
        return handlerThread;
    }

    /**
     * Lets the looper finish messages already due, then ends it and forgets the tag. An empty tag
     * returns at once rather than being mapped to the default key, and an unknown tag only logs.
     */
    public static void quitSafely(final String tag) {
        if (TextUtils.isEmpty(tag)) {
            LogUtils.e(TAG, "quitSafely: invalid tag");
            return;
        }
        synchronized (sHandlerThreadMap) {
            HandlerThread handlerThread = sHandlerThreadMap.get(tag);
            if (handlerThread != null) {
                handlerThread.quitSafely();
                LogUtils.d(TAG, "quitSafely for tag :" + tag + " id:" + handlerThread.getId());
                sHandlerThreadMap.remove(tag);
                LogUtils.d(TAG, "quitSafely: current HandlerThread size" + sHandlerThreadMap.size());
            } else {
                LogUtils.d(TAG, "quitSafely: this HandlerThread is not exist, tag :" + tag);
            }
        }
    }
}
