/*
 * Keeps one started HandlerThread per name, so repeated requests for the same name share a thread
 * instead of starting duplicates. makeHandlerThread returns the live registered thread, or
 * replaces a dead one with a newly started thread. quitSafely stops a thread and unregisters it.
 * Both methods lock the same map, so lookup, replacement and insertion happen as one step.
 */
package com.vivo.healthcode.threading;

import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

import vivo.util.VLog;

/**
 * 解决创建多个HandlerThread时，线程名相同，创建多个线程的问题
 *
 */
public final class HandlerThreadFactory {
  private static final String TAG = "HandlerThreadFactory";

  /**
   * Keyed by thread name and guarded by synchronizing on the map itself.
   */
  private static HashMap<String, HandlerThread> threadsByTag = new HashMap<>();

  /**
   * 传入的key保存一个HandlerThread，如果存在直接返回，如果不存在new一个
   *
   * @return HandlerThread
   */
  public static HandlerThread makeHandlerThread(String key) {
    HandlerThread handlerThread;
    // All null or empty keys share the single thread named after TAG.
    if (TextUtils.isEmpty(key)) {
      VLog.i(TAG, "makeHandlerThread: invalid tag , make default");
      key = TAG;
    }
    synchronized (threadsByTag) {
      HandlerThread threadHandler = threadsByTag.get(key);
      if (threadHandler != null) {
        VLog.d(TAG, "makeHandlerThread: already exist thread for tag:" + key
          + " id:" + threadHandler.getId() + " isAlive:" + threadHandler.isAlive());
        if (threadHandler.isAlive()) {
          return threadHandler;
        }
        VLog.e(TAG, "makeHandlerThread: already exist not alived thread for tag:" + key
          + " id:" + threadHandler.getId());
        // quitSafely locks the same map again, which Java's reentrant monitors allow; it removes
        // the dead entry before the new thread is put in its place.
        quitSafely(key);
      }
      // The key doubles as the thread's name.
      handlerThread = new HandlerThread(key);
      handlerThread.start();
      threadsByTag.put(key, handlerThread);
      VLog.d(TAG, "makeHandlerThread for new Thread tag :" + key
        + " id:" + handlerThread.getId() + " size :" + threadsByTag.size());
    }
    return handlerThread;
  }

  /**
   * quitSafely on the thread lets messages already queued run before its looper stops.
   */
  private static void quitSafely(String key) {
    if (TextUtils.isEmpty(key)) {
      VLog.e(TAG, "quitSafely: invalid tag");
      return;
    }
    synchronized (threadsByTag) {
      HandlerThread handlerThread = threadsByTag.get(key);
      String message;
      if (handlerThread != null) {
        handlerThread.quitSafely();
        VLog.d(TAG, "quitSafely for tag :" + key + " id:" + handlerThread.getId());
        threadsByTag.remove(key);
        message = "quitSafely: current HandlerThread size" + threadsByTag.size();
      } else {
        message = "quitSafely: this HandlerThread is not exist, tag :" + key;
      }
      VLog.d(TAG, message);
    }
  }
}
