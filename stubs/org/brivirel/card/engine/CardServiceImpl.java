/*
 * Keeps one flag that bindService sets and that unbindService, destroy and destroyForUpdate clear.
 * createCard checks that flag only when its posted task runs on the main thread, so a bindService
 * call made after createCard but before the task runs still lets the card be built. A source that
 * is not JSON, or that lacks a cardUrl string, fails with the plain install failure. The debug
 * service's messenger passes each message's params string to the debug host set last, and the
 * callback returns false while no host is set.
 */
package org.brivirel.card.engine;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardMessageCallback;
import org.brivirel.card.api.CardService;
import org.brivirel.card.api.Inset;
import org.brivirel.card.api.InstallListener;
import org.brivirel.card.api.StatisticsListener;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.api.debug.CardDebugController;
import org.brivirel.card.api.debug.CardDebugHost;
import org.brivirel.card.api.debug.CardDebugService;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the card engine, the other app on the phone (package CardConfig.getPlatform())
 * that runs quick-app cards; its copy of the card api is this project's org.brivirel.card.api.
 * The SDK loads this class through the engine package's context (CardUtils, CardServiceLoader).
 * A card is a text view of the card's address on the main thread; a tap on it sends the enlarge
 * message (10000) to the card's message callback. It runs no quick app and installs nothing.
 */
public class CardServiceImpl implements CardService {
    static final int MESSAGE_ENLARGE = 10000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean bound;

    @Override
    public void init(Context context, String localPath) {
        this.context = context;
    }

    @Override
    public void createCard(String source, String appId, String theme, VirtualCardListener cardListener) {
        mainHandler.post(() -> {
            if (!bound) {
                cardListener.onFailed(InstallListener.INSTALL_RESULT_BIND_FAILED);
                return;
            }
            try {
                String address = new JSONObject(source).getString("cardUrl");
                cardListener.onCreated(new EngineCard(new TextView(context), address));
            } catch (JSONException e) {
                cardListener.onFailed(InstallListener.INSTALL_RESULT_FAILED);
            }
        });
    }

    @Override
    public boolean bindService() {
        bound = true;
        return true;
    }

    @Override
    public boolean unbindService() {
        bound = false;
        return true;
    }

    @Override
    public boolean destroy() {
        return unbindService();
    }

    @Override
    public void destroyForUpdate() {
        destroy();
    }

    @Override
    public CardDebugService getCardDebugService() {
        return new DebugService();
    }

    @Override
    public void install(String packageName, int versionCode, String hash, InstallListener listener) {
        listener.onInstallResult(packageName, InstallListener.INSTALL_RESULT_FAILED);
    }

    @Override
    public void uninstall(String packageName, String tag) {
    }

    @Override
    public void setHostAppId(String appId) {
    }

    @Override
    public void setHostVersion(int hostVersion) {
    }

    @Override
    public Inset createInset(Activity activity) {
        return null;
    }

    @Override
    public Inset createInset(Activity activity, String theme) {
        return null;
    }

    @Override
    public CardDebugController getCardDebugController() {
        return null;
    }

    @Override
    public void setStatisticsListener(StatisticsListener statisticsListener) {
    }

    @Override
    public void setTheme(String theme) {
    }

    @Override
    public void useProxyV8(boolean use) {
    }

    @Override
    public void setKeyguardListener(Object keyguardListener) {
    }

    @Override
    public void notifyKeyguardResult(int resultCode) {
    }

    /** A card: its view shows the address; a tap asks the host to enlarge it. */
    static class EngineCard implements Card {
        private final TextView view;
        private CardMessageCallback callback;

        EngineCard(TextView view, String address) {
            this.view = view;
            view.setText(address);
            view.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onMessage(MESSAGE_ENLARGE, address);
                }
            });
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void sendMessage(int messageType, String message) {
        }

        @Override
        public void setMessageCallback(CardMessageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void destroy() {
            callback = null;
        }

        @Override
        public void fold(boolean fold) {
            view.setVisibility(fold ? View.GONE : View.VISIBLE);
        }
    }

    /** The debug service: a debugger's message with "params" launches them through the host. */
    class DebugService implements CardDebugService {
        private CardDebugHost host;

        @Override
        public IBinder onBind(Intent intent) {
            return new Messenger(new Handler(Looper.getMainLooper(), message ->
                    host != null && host.launch(context, message.getData().getString("params")))).getBinder();
        }

        @Override
        public int onStartCommand(Intent intent, int flag, int startId) {
            return Service.START_NOT_STICKY;
        }

        @Override
        public boolean onUnbind(Intent intent) {
            return false;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void setCardDebugHost(CardDebugHost cardDebugHost) {
            host = cardDebugHost;
        }
    }
}
