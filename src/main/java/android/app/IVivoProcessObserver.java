/*
 * Declares a Binder callback for process events and a Stub that turns incoming transactions into
 * calls on it. The events are foreground activity changes, foreground service changes, process
 * creation and process death. A subclass of Stub implements the four methods, and the Binder
 * runtime delivers each call through onTransact. Codes 1 and 2 go to the foreground activity and
 * service callbacks, 3 to onProcessDied and 4 to onProcessCreated. For each of these it checks the
 * interface token and unmarshals the arguments in a fixed order. The interface query returns the
 * descriptor; any other code goes to Binder.
 */
package android.app;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVivoProcessObserver extends IInterface {
    /**
     * Interface token that enforceInterface checks before each callback; a parcel carrying a
     * different token makes that call throw instead of being read.
     */
    String DESCRIPTOR = "android.app.IVivoProcessObserver";
    /**
     * The four type values are distinct powers of two, so any set of them fits in one int as
     * separate bits.
     */
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_CREATED = 8;
    public static final int TYPE_DIE = 4;
    public static final int TYPE_SERVICE = 2;

    void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packageName, String currentPackageName, ComponentName componentName) throws RemoteException;

    void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String processName, String packageName) throws RemoteException;

    void onProcessCreated(int pid, int uid, String processName, String packageName) throws RemoteException;

    void onProcessDied(int pid, int uid, String processName, String packageName) throws RemoteException;

    public static abstract class Stub extends Binder implements IVivoProcessObserver {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            // INTERFACE_TRANSACTION
                            if (code != 1598968902) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        onProcessCreated(data.readInt(), data.readInt(), data.readString(), data.readString());
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    onProcessDied(data.readInt(), data.readInt(), data.readString(), data.readString());
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                onForegroundServicesChanged(data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readString());
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // Arguments are read in the exact order the caller wrote them. The boolean arrives as
            // an int where nonzero means true. The ComponentName is preceded by an int marker: 0
            // yields null, and anything else unparcels the object.
            onForegroundActivitiesChanged(data.readInt(), data.readInt(), data.readInt() != 0, data.readString(), data.readString(), data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null);
            return true;
        }
    }
}
