/*
 * Exposes a Messenger to bound clients, whose Messages ask for a health-code launch (what 1), a
 * scan launch (what 2) or a refresh (what 3). Each message's data Bundle updates the static source
 * and lock fields, and lock is passed to AppHelper before the what code is acted on. Launches go
 * through AppHelper only when it is neither busy nor refusing to launch. While ConfigManager
 * reports a pending config change, a message only triggers handleConfigChanged and is otherwise
 * dropped.
 */
package com.vivo.healthcode.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.vivo.healthcode.util.AppHelper;
import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.manager.ConfigManager;

public class LaunchService extends Service {
    /**
     * Static, so it carries over between messages. A message without a "lock" key and with a
     * non-empty source other than the fingerprint UI leaves the earlier value in place.
     */
    public static boolean lock;
    //来源
    public static String source = "";

    final Messenger messenger;
    final MessageHandler handler;

    public LaunchService() {
        handler = new MessageHandler();
        // The handler is made in the constructor, which runs on the main thread, so every message
        // is handled there in arrival order.
        messenger = new Messenger(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d("LaunchService", "onBind");
        // Every bound client gets the same Messenger, so all of them feed the one handler and its
        // shared static state.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        LogUtils.d("LaunchService", "onCreate");
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.d("LaunchService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.d("LaunchService", "onDestroy");
        super.onDestroy();
    }

    static final class MessageHandler extends Handler {

        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (ConfigManager.getInstance().getConfigChanged()) {
                LogUtils.d("LaunchService", "getConfigChanged() is true!");
                ConfigManager.getInstance().handleConfigChanged();
                return;
            }
            String message;
            Bundle data = msg.getData();
            if (data == null) {
                message = "msg data is null";
            } else {
                // source is replaced on every message and becomes "" when the key is missing.
                source = data.getString("source", "");
                // Examples: {source:""} sets lock to true; {source:"com.vivo.fingerprintui"} sets
                // it to true; {source:"a.b"} leaves it unchanged; {lock:false} sets it to false
                // whatever the source.
                if (!data.containsKey("lock")) {
                    if (TextUtils.isEmpty(source)
                        || TextUtils.equals(source, "com.vivo.fingerprintui")) {
                        lock = true;
                    }
                } else {
                    lock = data.getBoolean("lock", false);
                }
                message = "from source:" + source + ",lock:" + lock;
            }
            LogUtils.d("LaunchService", message);
            // Every message that reaches this point pushes the lock state, including refresh and
            // unknown what codes.
            AppHelper.setLock(lock);
            switch (msg.what) {
                case 1:
                    LogUtils.d("LaunchService", "msg type is healthCode");
                    // A busy AppHelper drops the request rather than queueing it.
                    if (AppHelper.isBusy()) {
                        return;
                    }
                    if (!AppHelper.canLaunch()) {
                        return;
                    }
                    AppHelper.launch(1, source);
                    break;
                case 2:
                    LogUtils.d("LaunchService", "msg type is scan");
                    if (AppHelper.isBusy()) {
                        return;
                    }
                    if (!AppHelper.canLaunch()) {
                        return;
                    }
                    AppHelper.launch(2, source);
                    break;
                // Refresh only updates source and lock above and starts nothing.
                case 3:
                    // refresh
                    LogUtils.d("LaunchService", "msg type  is refresh");
                    break;
                default:
                    break;
            }
        }

    }


}
