/*
 * Drives the card engine from one background HandlerThread. Public CardClient calls either record
 * a setting or post a message, and the handler in CardTaskThread runs the matching do* step in
 * FIFO order. State lives in static fields shared across threads: sInitState records that init
 * ran, sClientState records whether the loaded CardService is bound, and sCardService holds the
 * engine that loadCardService loads lazily. init must run first; resume loads and binds the
 * service, createCard and install then use it, and pause, destroy and destroyForUpdate unbind or
 * drop it. Each call that posts card, lifecycle or install work first replaces a dead or missing
 * thread under sLock.
 */
package org.brivirel.card.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.api.CardService;
import org.brivirel.card.api.EngineStatusListener;
import org.brivirel.card.api.InstallListener;
import org.brivirel.card.api.KeyguardListener;
import org.brivirel.card.api.StatisticsListener;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.api.debug.CardDebugHost;
import org.brivirel.card.sdk.utils.CardConfig;
import org.brivirel.card.sdk.utils.CardServiceLoader;
import org.brivirel.card.sdk.utils.CardUtils;
import org.brivirel.card.sdk.utils.LogUtils;

/**
 * 卡片 SDK 的客户端入口，在后台任务线程中管理卡片服务的加载、创建、安装与销毁。
 */
public class CardClient {
    private static final String TAG = "CardClient";
    /**
     * Bundle keys written by install and uninstall on the caller's thread and read back by
     * doInstall and doUninstall on the task thread.
     */
    private static final String KEY_PKG = "pkg";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_URI = "uri";
    private static final String KEY_PATH = "path";
    /**
     * Delay before a queued MSG_UPDATE runs; postUpdate restarts this wait on every
     * destroyForUpdate call.
     */
    private static final int UPDATE_TIMEOUT_MS = 3 * 1000;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CardClient sInstance;
    /**
     * Goes from NONE to SUCCESS in init once the init message is queued; isInitialized checks it
     * before any install, uninstall, create or resume work.
     */
    private static volatile ClientState sInitState = ClientState.NONE;
    /**
     * Whether the loaded service is bound. doResume sets SUCCESS after bindService or FAIL on
     * error, and doPause, doDestroy and doUpdate reset it to NONE so that the next resume binds
     * again.
     */
    private static volatile ClientState sClientState = ClientState.NONE;
    /**
     * Context exactly as passed to init; the task thread uses it later to load the service and to
     * set cloud control flags.
     */
    private static Context sContext;
    private static String sHostAppId;
    /**
     * Host version from init, passed to the service when loadCardService creates it; it is -1
     * until init runs, and sHostAppId is also part of the task thread's name.
     */
    private static int sHostVersion = -1;
    /**
     * Engine from CardServiceLoader; null until first loaded and null again after doDestroy or
     * doUpdate. It is written on the task thread, but setStatisticsListenerOrThrow reads it on the
     * caller's thread.
     */
    private static CardService sCardService;
    /**
     * Fallback theme that createCard uses when a call passes a null or empty theme.
     */
    private static String sTheme;
    /**
     * Guards creating, replacing and nulling sThread together with the post that follows, so a
     * call never posts to a thread that another call is swapping out.
     */
    private static final Object sLock = new Object();
    /**
     * Current task thread; doUpdate sets it to null when it quits, and destroy replaces it.
     */
    private static CardTaskThread sThread;
    /**
     * Passed to the service by doResume just before bindService.
     */
    private static boolean sUseProxyV8 = true;
    /**
     * Source of createCard request ids, starting at 1; the id appears only in the create log.
     */
    private static AtomicInteger sRequestCounter = new AtomicInteger(1);
    /**
     * Written and read only on the task thread, inside runnables posted by setKeyguardListener and
     * transferKeyguardListener.
     */
    private KeyguardListener mKeyguardListener;
    // Cleared once the loaded service turns out not to support setStatisticsListener.
    private boolean statisticsListenerSupported = true;
    private CardClient() {
    }

    /**
     * Runs on the task thread from doResume and holds the CardClient.class monitor so two loads
     * cannot race. It returns early once sClientState is SUCCESS. A missing application context or
     * a failed load leaves the state at FAIL. Success does not set SUCCESS here; doResume does
     * that only after bindService.
     */
    private void initInternal(Context context) {
        if (context == null) {
            return;
        }
        synchronized (CardClient.class) {
            if (sClientState == ClientState.SUCCESS) {
                LogUtils.w(TAG, "client has init");
                return;
            }
            LogUtils.d(TAG, "Init client");

            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                sClientState = ClientState.FAIL;
                LogUtils.e(TAG, "InitInternal failed! context's applicationContext is null");
                return;
            }
            if (!loadCardService(appContext)) {
                LogUtils.e(TAG, "InitInternal failed! cardService loaded is null");
                return;
            }
            LogUtils.d(TAG, "InitInternal success!");
        }
    }

    /**
     * Hands the current listener to the given service on the task thread. The service is captured
     * at call time; a null service or a missing thread makes the call do nothing.
     */
    private void transferKeyguardListener(final CardService service) {

        CardTaskThread thread = sThread;
        if (thread == null || !thread.isAlive()) {
            LogUtils.e(TAG, "transferKeyguardListener  mThread null ");
            return;
        }
        thread.postRunnable(new Runnable() {
            @Override
            public void run() {

                LogUtils.w(TAG, "transferKeyguardListener  service:" + service
                               + " mKeyguardListener:" + mKeyguardListener);
                if (service != null) {
                    service.setKeyguardListener(mKeyguardListener);
                }
            }
        });
    }

    /**
     * Loads the engine once and reuses it afterwards. Host id and version are set before init so
     * the service has them as it starts. A failed load sets sClientState to FAIL and returns
     * false. install and uninstall call this directly, so they can load the service without any
     * resume.
     */
    private static boolean loadCardService(Context context) {
        if (sCardService == null) {
            sCardService = CardServiceLoader.load(context);
            if (sCardService != null) {
                sCardService.setHostAppId(sHostAppId);
                sCardService.setHostVersion(sHostVersion);
                sCardService.init(context, CardConfig.getPlatform());
            }
            // Queued, not run now: when this runs on the task thread, the listener reaches the
            // service after the current message finishes.
            CardClient.getInstance().transferKeyguardListener(sCardService);
        }

        if (sCardService == null) {
            sClientState = ClientState.FAIL;
            return false;
        }

        return true;
    }

    /**
     * Double-checked locking on the volatile field creates a single instance; every later call
     * only logs and returns it.
     */
    public static CardClient getInstance() {
        if (sInstance == null) {
            synchronized (CardClient.class) {
                if (sInstance == null) {
                    sInstance = new CardClient();
                } else {
                    LogUtils.d(TAG, "CardClient instance has been created by another thread");
                }
            }
        } else {
            LogUtils.d(TAG, "CardClient instance already exists");
        }

        return sInstance;
    }

    /**
     * Checks only that init succeeded, not that the service is loaded or bound.
     */
    private static boolean isInitialized() {
        if (sInitState != ClientState.SUCCESS) {
            LogUtils.e(TAG, "Initialization failed");
            return false;
        }
        return true;
    }

    /**
     * sdk 初始化接口，每一个 App 进行初始化的时候需要调用此接口。
     *
     * @param context 上下文
     * @param hostAppId App 的 id 信息
     * @param hostVersion App 的版本号
     */
    public static void init(Context context, String hostAppId, int hostVersion) {
        // After one success, later calls return at once, so new host ids, versions or contexts are
        // ignored. A null context returns before any state changes, so init can be retried.
        synchronized (sLock) {
            if (sInitState == ClientState.SUCCESS) {
                LogUtils.i(TAG, "Initialized !");
                return;
            }
            LogUtils.i(TAG, "hybrid card sdk version is: 2.1.4");
            LogUtils.i(TAG, "init context:" + context);
            if (context == null) {
                LogUtils.i(TAG, "Parameter context is null");
                return;
            }
            sContext = context;
            sHostAppId = hostAppId;
            sHostVersion = hostVersion;
            // Calls made later on this same thread queue behind MSG_INIT, so cloud control flags
            // are set before their resume or create runs, even though sInitState turns SUCCESS
            // below before that message is handled.
            if (sThread == null || !sThread.isAlive()) {
                sThread = new CardTaskThread();
            }
            sThread.postInit();
            sInitState = ClientState.SUCCESS;
        }
    }

    /**
     * 销毁并移除所有 Card
     */
    public static void removeAllCards() {
        // Holds the same CardManager.class monitor that addCard, removeCard and clear take, so no
        // card is added or removed while the cards are destroyed; the loop walks a snapshot of the
        // copy-on-write list.
        synchronized (CardManager.class) {
            for (Card card : CardManager.getAllCards()) {
                card.destroy();
            }
        }
        CardManager.clear();
    }

    /**
     * 引擎销毁并升级
     */
    void destroyForUpdate(EngineStatusListener listener) {
        // Cards are destroyed at once on the caller's thread, while the engine itself is torn down
        // by MSG_UPDATE only after UPDATE_TIMEOUT_MS.
        removeAllCards();
        synchronized (sLock) {
            if (sThread == null || !sThread.isAlive()) {
                LogUtils.w(TAG, "Thread does not exist or has died when destroyForUpdate, recreate it");
                sThread = new CardTaskThread();
            }
            sThread.postUpdate(listener);
        }
    }

    /**
     * A null or empty theme falls back to sTheme as it is at call time. For example, after
     * setTheme("dark"), createCard(p, path, "", cb) queues "dark", while createCard(p, path,
     * "light", cb) keeps "light". Failures are reported to the callback from the task thread.
     */
    public void createCard(String pkg, String path, String theme, CardListener callback) {
        synchronized (sLock) {
            if (sThread == null || !sThread.isAlive()) {
                LogUtils.w(TAG, "Thread does not exist or has died when createCard, recreate it");
                sThread = new CardTaskThread();
            }
            int requestId = sRequestCounter.getAndIncrement();
            CreateCardRequest request = new CreateCardRequest(
                    requestId, pkg, path, (TextUtils.isEmpty(theme)) ? sTheme : theme, callback);
            sThread.postCreateCard(request);
        }
    }


    /**
     * 销毁操作
     */
    public void destroy() {
        // doDestroy quits the looper, so later calls go to a new thread that first waits for the
        // old one to finish; a createCard made right after this is then not lost behind the quit.
        removeAllCards();
        synchronized (sLock) {
            if (sThread == null || !sThread.isAlive()) {
                LogUtils.w(TAG, "Thread does not exist or has died when destroy, recreate it");
                sThread = new CardTaskThread();
            }
            // The old thread quits after handling MSG_DESTROY; work already queued ahead of it
            // still runs first.
            final CardTaskThread dying = sThread;
            dying.postDestroy();
            sThread = new CardTaskThread();
            sThread.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt ends the wait early, and the new thread's queue then runs
                        // without waiting any longer.
                        dying.join();
                    } catch (InterruptedException e) {
                        LogUtils.w(TAG, "Interrupted while the destroyed thread finished");
                    }
                }
            });
        }
    }

    /**
     * card 安装接口，App 可以调用此接口进行卡片的安装操作
     *
     * @param pkg     卡片包名
     * @param uri     卡片 uri
     * @param version 卡片版本号
     * @param callback 卡片安装的回调
     */
    public void install(String pkg, String uri, int version, InstallListener callback) {
        synchronized (sLock) {
            if (sThread == null || !sThread.isAlive()) {
                LogUtils.i(TAG, "Thread does not exist or has died when install, recreate it");
                sThread = new CardTaskThread();
            }

            // The callback rides in msg.obj and the arguments in the Bundle; doInstall reports
            // each rejection to this callback.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PKG, pkg);
            bundle.putString(KEY_URI, uri);
            bundle.putInt(KEY_VERSION_CODE, version);
            message.setData(bundle);
            message.obj = callback;
            sThread.postInstall(message);
        }

    }

    /**
     * Reads the flag that StatusControl holds; it does not check whether init has run.
     */
    public boolean isSupportCard() {
        return StatusControl.isSupportCard;
    }

    /**
     * Unlike the lifecycle calls, this never starts a thread, so with no live thread the result is
     * dropped. On the task thread the result goes to whichever service is loaded at that moment,
     * and is ignored if none is.
     */
    public void notifyKeyguardResult(final int result) {
        CardTaskThread thread = sThread;
        if (thread == null || !thread.isAlive()) {
            LogUtils.e(TAG, "notifyKeyguardResult  mThread null ");
            return;
        }
        thread.postRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtils.w(TAG, "notifyKeyguardResult :" + result);
                if (sCardService != null) {
                    sCardService.notifyKeyguardResult(result);
                }
            }
        });
    }

    /**
     * 客户端 Pause 接口
     */
    public void pause() {
        // doPause unbinds but keeps the loaded service, so the next resume binds it again without
        // reloading it.
        synchronized (sLock) {
            if (sThread == null || !sThread.isAlive()) {
                LogUtils.w(TAG, "Thread does not exist or has died when pause, recreate it");
                sThread = new CardTaskThread();
            }
            sThread.postPause();
        }
    }

    /**
     * 客户端 Resume 接口
     */
    public void resume() {
        // doResume loads the service if needed and binds it, unless sClientState is already
        // SUCCESS or FAIL.
        synchronized (sLock) {
            if (sThread == null || !sThread.isAlive()) {
                LogUtils.w(TAG, "Thread does not exist or has died when resume, recreate it");
                sThread = new CardTaskThread();
            }
            sThread.postResume();
        }
    }

    /**
     * Stored statically and handed over when SdkCardDebugService is created; a host set after that
     * reaches the debug service only when the service is created again.
     */
    public void setCardDebugHost(CardDebugHost cardDebugHost) {
        SdkCardDebugService.setDebugHost(cardDebugHost);
    }

    /**
     * 监听引擎状态变化
     */
    public void setEngineStatusListener(EngineStatusListener engineStatusListener) {
        StatusControl.setEngineStatusListener(engineStatusListener);
    }

    /**
     * HybridCard键盘锁解锁方式监听
     */
    public void setKeyguardListener(final KeyguardListener keyguardListener) {
        // Storing and forwarding both happen on the task thread, so they keep their order with
        // loadCardService, which also forwards mKeyguardListener. With no live thread the listener
        // is dropped and not kept for later.
        CardTaskThread thread = sThread;
        if (thread == null || !thread.isAlive()) {
            LogUtils.e(TAG, "setKeyguardListener  mThread null ");
            return;
        }
        thread.postRunnable(new Runnable() {
            @Override
            public void run() {
                mKeyguardListener = keyguardListener;
                transferKeyguardListener(sCardService);
            }
        });
    }

    /**
     * 统计事件监听
     */
    public void setStatisticsListener(StatisticsListener statisticsListener) {
        // Same as setStatisticsListenerOrThrow, but an incompatible service is logged instead of
        // thrown.
        try {
            setStatisticsListenerOrThrow(statisticsListener);
        } catch (IncompatibleException e) {
            LogUtils.w(TAG, "setStatisticsListener: ", e);
        }
    }

    /**
     * 统计事件监听
     */
    public void setStatisticsListenerOrThrow(StatisticsListener statisticsListener) throws IncompatibleException {
        // With no service loaded the call returns quietly and the listener is not stored for
        // later. IncompatibleClassChangeError, the parent of NoSuchMethodError and
        // AbstractMethodError, means the loaded service lacks this method, and the flag then stays
        // false for this instance. The first such call throws with the error as its cause; later
        // calls skip the service and throw with a null cause.
        IncompatibleClassChangeError error = null;
        if (sCardService == null) {
            LogUtils.w(TAG, "setStatisticsListener: CardService is null");
            return;
        }
        if (statisticsListenerSupported) {
            try {
                sCardService.setStatisticsListener(statisticsListener);
                return;
            } catch (IncompatibleClassChangeError e) {
                statisticsListenerSupported = false;
                error = e;
            }
        }
        throw new IncompatibleException("setStatisticsListener not supported", error);
    }

    /**
     * 设置theme
     */
    public void setTheme(String theme) {
        // Requests already queued keep the theme they were given.
        sTheme = theme;
    }

    /**
     * 设置是否使用 proxy v8
     */
    public void setUseProxyV8(boolean useProxyV8) {
        LogUtils.i(TAG, "Set use proxy v8Service = " + useProxyV8);
        // Takes effect at the next bind in doResume, not on a service that is already bound.
        sUseProxyV8 = useProxyV8;
    }

    /**
     * card 卸载接口，App 可以调用此接口进行卡片的卸载操作
     *
     * @param pkg  卡片包名
     * @param path 卡片路径
     */
    public void uninstall(String pkg, String path) {
        // There is no callback: doUninstall only logs when a check fails or the service cannot
        // load.
        synchronized (sLock) {

            if (sThread == null || !sThread.isAlive()) {
                LogUtils.i(TAG, "Thread does not exist or has died when uninstall, recreate it");
                sThread = new CardTaskThread();
            }

            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PKG, pkg);
            bundle.putString(KEY_PATH, path);
            message.setData(bundle);

            sThread.postUninstall(message);
        }

    }

    /**
     * Shared by sInitState, which goes from NONE to SUCCESS, and sClientState, which moves among
     * NONE, SUCCESS and FAIL.
     */
    enum ClientState {
        NONE, PROCESSING, DONE, FAIL, SUCCESS
    }

    /**
     * Carries one createCard call through the handler as msg.obj. doCreateCard may queue the same
     * object again while a resume is pending, and its fields are not changed after construction.
     */
    class CreateCardRequest {
        int requestId;
        String pkg;
        String path;
        String theme;
        CardListener listener;

        public CreateCardRequest(int requestId, String pkg, String path, String theme, CardListener callback) {
            this.requestId = requestId;
            this.pkg = pkg;
            this.path = path;
            this.theme = theme;
            this.listener = callback;
        }
    }

    /**
     * 对于创建卡片的监听的适配器类
     */
    static class CardListenerAdapter implements VirtualCardListener {
        CardListener listener;

        public CardListenerAdapter(CardListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCreated(Card card) {
            CardManager.addCard(card);
            listener.onCreated(card);
        }

        @Override
        public void onFailed(int errorCode) {
            listener.onFailed(errorCode);
        }

        @Override
        public void onReloadEnd() {
            listener.onReloadEnd();
        }

        @Override
        public void onReloadStart() {
            listener.onReloadStart();
        }

        @Override
        public boolean onUpdate() {
            return listener.onUpdate();
        }
    }

    /**
     * start() runs in the constructor and getLooper() waits until the looper exists, so the
     * handler is ready before any post method can be called.
     */
    static class CardTaskThread extends HandlerThread {
        private TaskHandler handler;

        public CardTaskThread() {
            super("CardSdkTaskThread-" + sHostAppId);
            start();
            handler = new TaskHandler(getLooper());
        }

        /**
         * Maps message codes to the do* steps. Runnables from postRunnable are dispatched by
         * Handler itself and never reach handleMessage.
         */
        class TaskHandler extends Handler {

            private static final int MSG_NOOP = 0;
            private static final int MSG_CREATE_CARD = 1;
            private static final int MSG_RESUME = 2;
            private static final int MSG_PAUSE = 3;
            private static final int MSG_DESTROY = 4;
            private static final int MSG_INSTALL = 5;
            private static final int MSG_INIT = 6;
            private static final int MSG_UNINSTALL = 7;
            private static final int MSG_UPDATE = 8;

            public TaskHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TaskHandler.MSG_NOOP:
                        break;
                    case TaskHandler.MSG_CREATE_CARD:
                        doCreateCard((CreateCardRequest) msg.obj);
                        break;
                    case TaskHandler.MSG_RESUME:
                        doResume();
                        break;
                    case TaskHandler.MSG_PAUSE:
                        doPause();
                        break;
                    case TaskHandler.MSG_DESTROY:
                        doDestroy();
                        break;
                    case TaskHandler.MSG_INSTALL:
                        doInstall(msg.getData(), (InstallListener) msg.obj);
                        break;
                    case TaskHandler.MSG_INIT:
                        doSetCloudControl();
                        break;
                    case TaskHandler.MSG_UNINSTALL:
                        doUninstall(msg.getData());
                        break;
                    case TaskHandler.MSG_UPDATE:
                        doUpdate((EngineStatusListener) msg.obj);
                        break;
                    default:
                        LogUtils.w(TAG, "Undefined message");
                }
            }
        }

        /**
         * Tears the engine down like doDestroy, but calls destroyForUpdate when StatusControl
         * reports update support. It then sets cloud control flags again and notifies the listener
         * on the main thread.
         */
        private void doUpdate(EngineStatusListener listener) {
            if (sCardService != null) {
                boolean isSupportUpdate = StatusControl.isSupportUpdate();
                LogUtils.i(TAG, "doUpdate: isSupportUpdate: " + isSupportUpdate);
                if (isSupportUpdate) {
                    sCardService.destroyForUpdate();
                } else {
                    sCardService.destroy();
                }
                sCardService = null;
            } else {
                LogUtils.w(TAG, "doUpdate: Service is empty!");
            }
            CardUtils.clearClassLoader();
            CardServiceLoader.clearsService();
            sClientState = ClientState.NONE;

            // Runs before the thread quits; the next resume finds sClientState at NONE and loads
            // anew through CardServiceLoader.
            StatusControl.setCloudControlFlag(sHostAppId, sHostVersion, sContext);

            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "doUpdate: onEngineUpdated");
                        listener.onEngineUpdated();
                    }
                });
            }
            // quit() discards messages still queued here. sThread is set to null, unless it was
            // already replaced, so the next lifecycle or install call starts a fresh thread.
            quit();
            synchronized (sLock) {
                if (sThread == this) {
                    sThread = null;
                }
            }
        }

        /**
         * Checks run in order: bundle, init, card support, then non-empty pkg and path. Any
         * failure only logs.
         */
        private void doUninstall(Bundle bundle) {
            if (bundle == null) {
                LogUtils.i(TAG, "uninstall failed ! bundle is empty");
                return;
            }
            String pkg = bundle.getString(KEY_PKG);
            String path = bundle.getString(KEY_PATH);

            if (!isInitialized()) {
                LogUtils.i(TAG, "Check init failed when doUninstall");
                return;
            }
            if (!StatusControl.isSupportCard) {
                LogUtils.i(TAG, "Card not supported");
                return;
            }
            LogUtils.i(TAG, "uninstall for host request ! pkg = " + pkg + " path = " + path);
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(path)) {
                LogUtils.e(TAG, "uninstall failed ! param pkg and path must not be null.");
                return;
            }
            // Loads the service if no resume has done so already; it does not bind it.
            if (loadCardService(sContext)) {
                sCardService.uninstall(pkg, path);
            } else {
                LogUtils.w(TAG, "Service is empty!");
            }
        }

        /**
         * Each rejection reports INSTALL_RESULT_FAILED (997) to the callback. The package is empty
         * when there is no bundle, otherwise it is the requested pkg.
         */
        private void doInstall(Bundle bundle, InstallListener callback) {
            if (bundle == null) {
                LogUtils.i(TAG, "install failed ! bundle is empty");
                callback.onInstallResult("", InstallListener.INSTALL_RESULT_FAILED);
                return;
            }
            String pkg = bundle.getString(KEY_PKG);
            String uri = bundle.getString(KEY_URI);
            int versionCode = bundle.getInt(KEY_VERSION_CODE);
            if (!isInitialized()) {
                LogUtils.i(TAG, "Check init failed when doInstall");
                callback.onInstallResult(pkg, InstallListener.INSTALL_RESULT_FAILED);
                return;
            }
            if (!StatusControl.isSupportCard) {
                LogUtils.i(TAG, "Card not supported");
                callback.onInstallResult(pkg, InstallListener.INSTALL_RESULT_FAILED);
                return;
            }
            LogUtils.i(TAG, "install for host request ! pkg = " + pkg + " uri = " + uri);
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(uri)) {
                LogUtils.e(TAG, "install failed ! param pkg and fileUri must not be null.");
                callback.onInstallResult(pkg, InstallListener.INSTALL_RESULT_FAILED);
                return;
            }
            // Loads without binding, and the service is then given the callback to report the
            // outcome.
            if (loadCardService(sContext)) {
                sCardService.install(pkg, versionCode, uri, callback);
            } else {
                LogUtils.w(TAG, "Service is empty!");
                callback.onInstallResult(pkg, InstallListener.INSTALL_RESULT_FAILED);
            }
        }

        private void doCreateCard(CreateCardRequest request) {

            LogUtils.d(TAG, "doCreateCard  :" + StatusControl.isSupportCard);
            // Fails with code 3 when init has not run and with code 0 when cards are not
            // supported.
            if (!isInitialized()) {
                LogUtils.e(TAG, "Check init failed when createCard");
                request.listener.onFailed(3);
                return;
            }
            LogUtils.d(TAG, "Check init succeeded when createCard");
            if (!StatusControl.isSupportCard) {
                LogUtils.e(TAG, "Card not supported");
                request.listener.onFailed(0);
                return;
            }
            // When the service is not bound, a resume is queued and then this same request again.
            // The handler runs them in order, so the retry sees the state resume left behind.
            // After a failed resume the listener hears code 1.
            if (sClientState == ClientState.NONE) {
                postResume();
                postCreateCard(request);
            } else if (sClientState == ClientState.SUCCESS) {
                LogUtils.d(TAG, "Try to create No." + request.requestId + " card");
                sCardService.createCard(request.pkg, request.path, request.theme, new CardListenerAdapter(request.listener));
            } else {
                LogUtils.e(TAG, "Check resume failed when createCard");
                request.listener.onFailed(1);
            }
        }

        /**
         * Registers the status receiver on each resume that passes the checks. From NONE it loads
         * through initInternal, applies the proxy flag and binds, ending in SUCCESS, or in FAIL if
         * the service is missing or any step throws. From FAIL nothing is retried until pause,
         * destroy or update resets the state to NONE. Failing the init or support check sets NONE.
         */
        private void doResume() {
            LogUtils.d(TAG, "doResume  :" + StatusControl.isSupportCard);
            if (isInitialized() && StatusControl.isSupportCard) {
                StatusControl.registerStatusChangeReceiver();

                if (sClientState == ClientState.NONE) {
                    try {
                        CardClient.getInstance().initInternal(sContext);
                        if (sCardService != null) {
                            sCardService.useProxyV8(sUseProxyV8);
                            sCardService.bindService();
                            sClientState = ClientState.SUCCESS;
                        } else {
                            sClientState = ClientState.FAIL;
                            LogUtils.e(TAG, "CardService is null when resume");
                        }
                    } catch (Exception e) {
                        sClientState = ClientState.FAIL;
                        LogUtils.e(TAG, "An exception occurred while executing resume!" + e);
                    }
                } else if (sClientState == ClientState.SUCCESS) {
                    LogUtils.i(TAG, "Resume has been successfully executed");
                }
            } else {
                sClientState = ClientState.NONE;
                LogUtils.e(TAG, "Check init failed or not support card.");
            }
        }

        /**
         * The state becomes NONE even with no service, so the next resume tries again, and
         * loadCardService reuses the service that is still loaded.
         */
        private void doPause() {
            LogUtils.d(TAG, "doPause  :" + sCardService);
            if (sCardService != null) {
                sCardService.unbindService();
            } else {
                LogUtils.w(TAG, "CardService is null when pause");
            }
            sClientState = ClientState.NONE;
        }

        /**
         * Unlike doPause, this drops the service, the class loader and the loader's cache, so the
         * next resume loads everything anew.
         */
        private void doDestroy() {
            LogUtils.d(TAG, "doDestroy  :" + sCardService);
            if (sCardService != null) {
                sCardService.destroy();
                sCardService = null;
            } else {
                LogUtils.w(TAG, "Service is empty!");
            }
            CardUtils.clearClassLoader();
            CardServiceLoader.clearsService();
            sClientState = ClientState.NONE;
            // destroy() has already replaced sThread, so no later call is queued here to be dropped.
            quit();
        }

        /**
         * Handles MSG_INIT from init; doUpdate repeats the same flag refresh.
         */
        private void doSetCloudControl() {
            StatusControl.setCloudControlFlag(sHostAppId, sHostVersion, sContext);
            StatusControl.registerStatusChangeReceiver();
        }

        public void postInit() {
            Message.obtain(handler, TaskHandler.MSG_INIT)
                    .sendToTarget();
        }

        /**
         * Reuses the caller's Message, keeping its Bundle and callback and setting only its code.
         */
        public void postInstall(Message message) {
            message.what = TaskHandler.MSG_INSTALL;
            handler.sendMessage(message);
        }

        public void postRunnable(Runnable runnable) {
            if (null != runnable) {
                handler.post(runnable);
            }
        }

        public void postUpdate(EngineStatusListener engineStatusListener) {
            // drop any pending update so only the latest one runs after the delay
            handler.removeMessages(TaskHandler.MSG_UPDATE);
            Message msg = Message.obtain(handler, TaskHandler.MSG_UPDATE, engineStatusListener);
            // For example, destroyForUpdate at 0 s and again at 2 s: the first message is removed,
            // so a single update runs at about 5 s with the second listener, and the first
            // listener is never called.
            handler.sendMessageDelayed(msg, UPDATE_TIMEOUT_MS);
        }

        public void postCreateCard(CreateCardRequest request) {
            Message.obtain(handler, TaskHandler.MSG_CREATE_CARD, request)
                    .sendToTarget();
        }

        public void postResume() {
            Message.obtain(handler, TaskHandler.MSG_RESUME)
                    .sendToTarget();
        }

        public void postUninstall(Message message) {
            message.what = TaskHandler.MSG_UNINSTALL;
            handler.sendMessage(message);
        }

        public void postPause() {
            Message.obtain(handler, TaskHandler.MSG_PAUSE)
                    .sendToTarget();
        }

        public void postDestroy() {
            Message.obtain(handler, TaskHandler.MSG_DESTROY)
                    .sendToTarget();
        }
    }
}
