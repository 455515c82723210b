/*
 * Declares the calls a component process makes to the launcher side over Binder, and a client-side
 * Proxy that turns each call into a Parcel sent to a remote IBinder. Every Proxy method follows
 * the same sequence: obtain a request and a reply Parcel, write the interface token, write the
 * arguments, call transact with its own code and flags 0, then let readException rethrow any
 * failure reported by the far side. A nullable Parcelable argument is written as a 1 followed by
 * its fields, or as a single 0 when it is null. Both Parcels are recycled in a finally block, so
 * they go back to the pool whether transact succeeds or throws. Stub only holds the nested Proxy
 * and a constant.
 */
package app.event.ipc;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for component events. The Proxy below writes each call into a Parcel under a
 * fixed interface descriptor and a numeric transaction code. The receiving side must read the
 * fields in exactly the order written here. Codes: 1 registerCallback, 2 checkComponentState, 3 to
 * 10 the activity lifecycle calls (start, show widget, new intent, resume, pause, stop, destroy,
 * create), 11 commandToLauncher.
 */
public interface IComponentEventProcess extends IInterface {

    /**
     * Either ComponentName may be null; the Proxy then writes a 0 flag in its place instead of its
     * fields, so the receiver has to check each flag before reading the next value.
     */
    void onActivityStart(ComponentName component, int id, ComponentName targetComponent) throws RemoteException;

    /**
     * Only the callback's binder is written, so across processes the receiver sees the name and a
     * binder reference, not the Java object passed here.
     */
    void registerCallback(String name, IInterface callback) throws RemoteException;

    /**
     * Sent as code 11: a command for the launcher about one widget (32 allow entering
     * picture-in-picture, 34 expand it), its component and extras.
     */
    void commandToLauncher(int command, int widgetId, ComponentName component, Bundle extras) throws RemoteException;

    /**
     * Blocks until the remote answers; the result is the int the remote writes after its exception
     * header, and any nonzero value counts as true.
     */
    boolean checkComponentState(int state, ComponentName component, int id, ComponentName targetComponent) throws RemoteException;

    abstract class Stub extends Binder implements IComponentEventProcess {

        public static final int defaultCode = 0;

        public Stub() {
        }

        /**
         * Forwards every call to mRemote and holds no other state; each call obtains its own pair
         * of Parcels, so calls do not share buffers.
         */
        public static final class Proxy implements app.event.ipc.IComponentEventProcess {

            /**
             * The binder every transaction is sent to, and what asBinder hands out; it is public
             * and not final, so assigning it sends all later calls to the new binder.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final void onActivityStart(ComponentName component, int id, ComponentName targetComponent) throws RemoteException {
                // Both Parcels come from the platform pool; the finally block returns them even if
                // a write or transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first so a receiver that enforces the interface can
                    // check it before reading arguments; every method here writes the same
                    // descriptor, so changing it in one place alone would break only those calls.
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    // Example: component null, id 5, target present writes token, 0, 5, 1, then
                    // the target's package and class names; the receiver reads a flag and reads no
                    // component fields when it is 0.
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(id);
                    if (targetComponent != null) {
                        data.writeInt(1);
                        targetComponent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call: the calling thread waits for the remote
                    // reply instead of returning at once as a oneway call would.
                    mRemote.transact(3, data, reply, 0);
                    // Rethrows an exception the remote side recorded at the start of the reply, so
                    // a failure there surfaces here instead of the call returning normally.
                    reply.readException();
                    return;
                } finally {
                    // Reply is recycled before data; neither Parcel may be touched after this
                    // point.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void registerCallback(String name, IInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    // A null name is written as a null string, which reads back as null on the
                    // other side.
                    data.writeString(name);
                    // A null callback goes out as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean checkComponentState(int state, ComponentName component, int id, ComponentName targetComponent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    // state comes first; after it the layout matches onActivityStart.
                    data.writeInt(state);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(id);
                    if (targetComponent != null) {
                        data.writeInt(1);
                        targetComponent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // The answer is read only after readException because the remote writes its
                    // exception header first; a reply of 0 gives false, 1 or any other value gives
                    // true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void commandToLauncher(int command, int widgetId, ComponentName component, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    // command and widgetId are plain ints and are always present; only component
                    // and extras carry presence flags, in that order.
                    data.writeInt(command);
                    data.writeInt(widgetId);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (extras != null) {
                        data.writeInt(1);
                        // The Bundle is flattened into this same Parcel, so every value it holds
                        // must be a type a Parcel can write.
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(11, data, reply, 0);
                    // Nothing is returned, so the reply is consulted only for an exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                // Returns the remote binder itself, not this Proxy, so two Proxies built on the
                // same binder report the same object here.
                return this.mRemote;
            }

            @Override
            public final void onActivityShowWidget(ComponentName component, int id, ComponentName targetComponent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    // Same layout as onActivityStart; only the transaction code differs, so the
                    // receiver tells these lifecycle calls apart by code alone.
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(id);
                    if (targetComponent != null) {
                        data.writeInt(1);
                       targetComponent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The call blocks until the remote has handled it, so a slow receiver delays
                    // the caller's thread.
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onActivityNewIntent(ComponentName component, int id, ComponentName targetComponent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    // The layout is repeated verbatim in each lifecycle method; a change to it
                    // must be made in all of them and in the receiver, or the fields will be read
                    // at the wrong positions.
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(id);
                    if (targetComponent != null) {
                        data.writeInt(1);
                        targetComponent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onActivityResume(ComponentName component, int id, ComponentName targetComponent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(id);
                    if (targetComponent != null) {
                        data.writeInt(1);
                        targetComponent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // As with the other lifecycle calls, a RemoteException here reaches the caller
                    // only after both Parcels have been recycled.
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onActivityPause(ComponentName component, int id, ComponentName targetComponent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(id);
                    if (targetComponent != null) {
                        data.writeInt(1);
                        targetComponent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null target is written as a single 0 after the id, so the request is one
                    // int shorter than with a target present.
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onActivityStop(ComponentName component, int id, ComponentName targetComponent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(id);
                    if (targetComponent != null) {
                        data.writeInt(1);
                        targetComponent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Like every lifecycle call, the reply carries nothing but the exception
                    // header.
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onActivityDestroy(ComponentName component, int id, ComponentName targetComponent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(id);
                    if (targetComponent != null) {
                        data.writeInt(1);
                        targetComponent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Any failure the receiver reports while handling destroy is rethrown here to
                    // the caller.
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onActivityCreate(ComponentName component, int id, ComponentName targetComponent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evmerel.launcher2.event.IComponentEventProcess");
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(id);
                    if (targetComponent != null) {
                        data.writeInt(1);
                        targetComponent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Create uses the highest lifecycle code even though it begins an activity's
                    // life; codes are fixed in each Proxy method, not by call order.
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    /**
     * Lifecycle notifications, sent as codes 4 (show widget) through 10 (create) in declaration order,
     * all blocking until the remote replies.
     */
    void onActivityShowWidget(ComponentName component, int id, ComponentName targetComponent) throws RemoteException;

    void onActivityNewIntent(ComponentName component, int id, ComponentName targetComponent) throws RemoteException;

    void onActivityResume(ComponentName component, int id, ComponentName targetComponent) throws RemoteException;

    void onActivityPause(ComponentName component, int id, ComponentName targetComponent) throws RemoteException;

    void onActivityStop(ComponentName component, int id, ComponentName targetComponent) throws RemoteException;

    void onActivityDestroy(ComponentName component, int id, ComponentName targetComponent) throws RemoteException;

    void onActivityCreate(ComponentName component, int id, ComponentName targetComponent) throws RemoteException;
}
