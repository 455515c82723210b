/*
 * Lets components in this process answer exception notifications that arrive by broadcast,
 * replying over a binder. initialize registers a receiver for NOTIFY_ACTION on a dedicated
 * HandlerThread. Each broadcast carrying a type, id and callback binder goes to handleException,
 * which adopts the first callback as the reply target. It then offers the event to registered
 * Receivers until one returns true, and otherwise replies RESULT_UNHANDLED. Every reply variant
 * writes a one-way transaction to that target, and binderDied clears it so a later broadcast's
 * binder is adopted.
 */
package vivo.app.epm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import vivo.util.VLog;

public class ExceptionReceiver implements IBinder.DeathRecipient {
    private static final String TAG = "ExceptionReceiver";
    public static final int RESULT_NONE = 0;
    public static final int RESULT_HANDLED = 1;
    public static final int RESULT_UNHANDLED = 2;
    public static final int RESULT_DEFERRED = 4;
    public static final String KEY_EX_TYPE = "exType";
    public static final String KEY_EX_ID = "exId";
    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_DEFERRED_MILLIS = "deferredMillis";
    public static final String KEY_EXTRA = "extra";
    /**
     * Built once at class load from the process name, so each process listens on its own action.
     * If the name cannot be read, string concatenation gives the suffix "null".
     */
    public static final String NOTIFY_ACTION = "EPM.EXCEPTION_NOTIFY." +
            getProcName();
    public static final String KEY_REASON = "reason";
    /**
     * Static list guarded by the instance monitor; the private constructor and holder keep one
     * instance, so that lock covers every access.
     */
    private static final ArrayList<Receiver> CALLBACKS = new ArrayList();
    private static final int TRANSACTION_EXCEPTION_REPLY = 1;
    private static final int MIN_DEFERRED_MILLIS = 1000;
    private Handler mHandler;
    private boolean mInitialised;
    private IBinder mRemote;
    private BroadcastReceiver mReceiver;

    private ExceptionReceiver() {
        this.mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ExceptionReceiver.NOTIFY_ACTION.equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // A missing type or id reads as -1 and a missing callback as null. Such
                        // broadcasts are dropped without any reply.
                        final int type = extras.getInt(ExceptionReceiver.KEY_EX_TYPE, -1);
                        final int id = extras.getInt(ExceptionReceiver.KEY_EX_ID, -1);
                        final IBinder callback = extras.getBinder(ExceptionReceiver.KEY_CALLBACK);
                        final Bundle extra = extras.getBundle(ExceptionReceiver.KEY_EXTRA);
                        if (type != -1 && id != -1 && callback != null) {
                            ExceptionReceiver.this.handleException(type, id, callback, extra);
                        }

                    }
                }
            }
        };
    }

    public static ExceptionReceiver getInstance() {
        return ExceptionReceiver.Instance.INSTANCE;
    }

    public void initialize(Context ctx) {
        synchronized(this) {
            // Only the first call registers; later calls, even with another context, return
            // without change. Broadcasts are delivered on mHandler's thread, so handleException
            // and every Receiver.onReceive run there.
            if (!this.mInitialised) {
                HandlerThread thread = new HandlerThread("ExceptionReceiver");
                thread.start();
                this.mHandler = new Handler(thread.getLooper());
                IntentFilter filter = new IntentFilter(NOTIFY_ACTION);
                // The not-exported flag exists from API 33; older releases take the plain call.
                if (Build.VERSION.SDK_INT >= 33) {
                    ctx.registerReceiver(this.mReceiver, filter, null, this.mHandler,
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    ctx.registerReceiver(this.mReceiver, filter, null, this.mHandler);
                }
                this.mInitialised = true;
                VLog.d("ExceptionReceiver", "initialize "+NOTIFY_ACTION);
            }

        }
    }

    /**
     * Null and already-registered receivers are ignored, so each receiver is held at most once.
     */
    public void register(Receiver receiver) {
        if (receiver == null) {
            return;
        }

        synchronized(this) {
            if (!CALLBACKS.contains(receiver)) {
                CALLBACKS.add(receiver);
            }

        }
    }

    public void unregister(Receiver receiver) {
        if (receiver == null) {
            return;
        }

        synchronized(this) {
            CALLBACKS.remove(receiver);
        }
    }

    public void reply(int type, int id, int result) {
        this.reply(type, id, result, (Bundle)null);
    }

    public void replyDefferred(int type, int id, long millis) {
        Bundle extra = null;
        // The delay is attached only when it exceeds MIN_DEFERRED_MILLIS. A value of 1500 is sent,
        // while 1000 or less sends RESULT_DEFERRED with no extra.
        if (millis > MIN_DEFERRED_MILLIS) {
            extra = new Bundle();
            extra.putLong(KEY_DEFERRED_MILLIS, millis);
        }

        this.reply(type, id, RESULT_DEFERRED, extra);
    }

    public void replyWithReason(int type, int id, int result, String reason) {
        Bundle extra = null;
        // An empty or null reason sends no extra bundle.
        if (!TextUtils.isEmpty(reason)) {
            extra = new Bundle();
            extra.putString(KEY_REASON, reason);
        }

        this.reply(type, id, result, extra);
    }

    public void reply(int type, int id, int result, Bundle extra) {
        // Nothing is sent until checkRemote has adopted a callback binder. The transaction layout
        // is type, id and result as ints, followed by the bundle; a null extra is written as a
        // null bundle.
        synchronized(this) {
            IBinder remote = mRemote;
            if (remote != null) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInt(type);
                    data.writeInt(id);
                    data.writeInt(result);
                    data.writeBundle(extra);
                    remote.transact(TRANSACTION_EXCEPTION_REPLY, data, reply, IBinder.FLAG_ONEWAY);
                    reply.readException();
                } catch (Exception e) {
                    // a failed reply is ignored
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }

    private void handleException(int type, int id, IBinder callback, Bundle extra) {
        if (this.checkRemote(callback)) {
            ArrayList receivers;
            synchronized(this) {
                // Dispatch works on a copy, so receivers can register or unregister during
                // onReceive without disturbing the iteration.
                receivers = new ArrayList(CALLBACKS);
            }

            boolean handled = false;
            Iterator iterator = receivers.iterator();

            while(iterator.hasNext()) {
                Receiver receiver = (Receiver)iterator.next();
                // isRemoved skips receivers unregistered after the copy was taken. The first
                // receiver returning true stops dispatch, and no reply is sent here.
                if (!this.isRemoved(receiver) && receiver.onReceive(type, id, extra)) {
                    handled = true;
                    break;
                }
            }

            if (!handled) {
                this.reply(type, id, RESULT_UNHANDLED, (Bundle)null);
            }

        }
    }

    private boolean isRemoved(Receiver receiver) {
        synchronized(this) {
            return !CALLBACKS.contains(receiver);
        }
    }

    @Override
    public void binderDied() {
        synchronized(this) {
            this.mRemote = null;
        }
    }

    /**
     * Keeps the first callback binder and links to its death. Later callbacks are accepted, but
     * replies still go to the stored one. If linkToDeath throws, the binder is dropped and the
     * event is not dispatched.
     */
    private boolean checkRemote(IBinder binder) {
        synchronized(this) {
            if (this.mRemote == null) {
                try {
                    this.mRemote = binder;
                    binder.linkToDeath(this, 0);
                } catch (RemoteException e) {
                    this.mRemote = null;
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, and the JVM runs
     * that initialization once.
     */
    private static class Instance {
        private static final ExceptionReceiver INSTANCE = new ExceptionReceiver();

        private Instance() {
        }
    }

    // Reads the current process name from /proc/<pid>/cmdline
    private static String getProcName() {
        // Reads at most 128 bytes and keeps those before the first NUL, which is the first
        // argument, so a longer name is cut at 128 bytes. An empty read, a missing file or an I/O
        // error yields null.
        File cmdline = new File(String.format("/proc/%d/cmdline", android.os.Process.myPid()));
        if (!cmdline.exists()) {
            return null;
        }
        FileInputStream is = null;

        try {
            byte[] bytes = new byte[128];
            is = new FileInputStream(cmdline);
            int r = is.read(bytes);
            if (r > 0) {
                int i = 0;

                for(; i < r && bytes[i] != 0; ++i) {
                    ;
                }

                return new String(bytes, 0, i);
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return null;
    }

    public interface Receiver {
        boolean onReceive(int exType, int exId, Bundle extra);
    }
}
