/*
 * Binds to a launcher's component event service, wraps the returned binder in the event-process
 * interface, runs the tasks the application queued while unconnected, and registers a callback
 * stub under this package name. A death recipient linked to the binder schedules a rebind ten
 * seconds after the remote process dies, but only if no connection has come back by then. The
 * callback field must hold the LauncherApp instance, because both connection handlers cast it to
 * reach its pendingTasks stack.
 */
package a.a.b.a.service;

import app.event.ipc.IComponentEventProcess;
import app.event.ipc.IComponentEventProcessCallback;
import app.event.sdk.core.LauncherApp;
import a.a.b.a.component.ComponentMarker;
import a.a.b.a.process.ProcessMarker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 用来连接桌面实例化对象，然后注册回调桌面获取消息至本 Application
 */
public final class LauncherServiceClient {
    /**
     * 连接状态的回调对象
     */
    public ServiceCallback callback;

    /**
     * Launcher 一些事件绑定的 service
     */
    public IComponentEventProcess remoteService;

    public LauncherServiceClient() {
    }

    /**
     * On connect the steps run in this order: link the death watcher, resolve the service
     * interface, drain the pending tasks, then register the callback stub.
     */
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            new StringBuilder("onServiceConnected ").append(componentName);
            // Death watching is set up first so that a death from this point on triggers the
            // delayed rebind; the RemoteException thrown when the binder is already dead is
            // ignored.
            try {
                // 设置死亡监听器
                iBinder.linkToDeath(deathWatcher, 0);
            } catch (RemoteException e) {
            }

            // 获取 Launcher 服务的实例化对象
            if (iBinder == null) {
                remoteService = null;
            } else {
                // A binder living in this process returns its local implementation directly;
                // otherwise calls go through a proxy that marshals them across processes.
                IInterface local = iBinder.queryLocalInterface("com.evmerel.launcher2.event.IComponentEventProcess");
                remoteService = local instanceof IComponentEventProcess
                        ? (IComponentEventProcess) local
                        : new IComponentEventProcess.Stub.Proxy(iBinder);
            }

            // 执行 Application 中等待服务连接的任务
            if (callback != null) {
                // Tasks are popped from a stack, so the most recently queued one runs first;
                // entries whose referents were collected are skipped, and the stack is empty
                // afterwards.
                LauncherApp app = (LauncherApp) callback;
                if (app.pendingTasks != null) {
                    while (!app.pendingTasks.empty()) {
                        WeakReference<Runnable> reference = app.pendingTasks.pop();
                        if (reference != null) {
                            Runnable runnable = reference.get();
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    }
                }
            }

            try {
                // Registration follows the queued tasks and passes this application's package name
                // together with the stub.
                remoteService.registerCallback(LauncherApp.getInstance().context.getPackageName(), stub);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            new StringBuilder("onServiceDisconnected ").append(name);
            // Nulling the service lets the death watcher's delayed check see the lost connection
            // and rebind; queued tasks are dropped rather than kept for the next connection.
            remoteService = null;
            if (callback != null) {
                Stack<WeakReference<Runnable>> pendingTasks = ((LauncherApp) callback).pendingTasks;
                if (pendingTasks != null) {
                    pendingTasks.clear();
                }
            }
        }
    };

    public IComponentEventProcessCallback stub = new LauncherStub();

    /**
     * Stub handed to the launcher; it adds only two marker objects to the generated stub base.
     */
    public static final class LauncherStub extends IComponentEventProcessCallback.Stub {
        public final ComponentMarker componentMarker;

        public final ProcessMarker processMarker;

        public LauncherStub() {
            super();
            componentMarker = new ComponentMarker();
            processMarker = new ProcessMarker();
        }
    }

    /**
     * Holds its client weakly so a pending rebind does not keep a discarded client alive; the
     * delayed run does nothing if the client was collected or has already reconnected.
     */
    public static final class DeathWatcher implements IBinder.DeathRecipient {
        public WeakReference<LauncherServiceClient> owner;

        public DeathWatcher(final LauncherServiceClient client) {
            super();
            owner = new WeakReference<>(client);
        }

        @Override
        public void binderDied() {
            // 服务断开 10 秒后，若仍未重新连接则再次绑定
            LauncherApp.getInstance().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LauncherServiceClient client = owner.get();
                    if (client != null && client.remoteService == null) {
                        client.bindLauncher(LauncherApp.getInstance().context);
                    }
                }
            }, 10000);
        }
    }

    /**
     * Created by the field initializer, so it exists before any connection callback links it to a
     * binder.
     */
    public final DeathWatcher deathWatcher = new DeathWatcher(this);

    public interface ServiceCallback {
    }

    /**
     * 绑定
     *
     * @param context 上下文
     *
     * @return 绑定结果，true 表示绑定正常，false 表示绑定异常
     */
    public boolean bindLauncher(Context context) {
        // Returns false for a null context or on any exception, and otherwise returns
        // bindService's result, which tells whether the bind request was accepted, not whether the
        // connection is already up.
        boolean succ = false;
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            // The action plus an explicit package select the launcher's service, and the caller's
            // own package is sent as an extra.
            intent.setAction("vivo.intent.component.server.action");
            intent.setPackage("com.evmerel.launcher2");
            intent.putExtra("package", context.getPackageName());
            succ = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
        return succ;
    }
}
