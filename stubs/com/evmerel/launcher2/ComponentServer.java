/*
 * Imitates the launcher's event service over a binder: onBind hands out the one EventProcess,
 * whose onTransact decodes the app's calls by transaction code and appends a line per call to
 * calls. Code 1 stores the callback binder the app registers, and touch, key and the other senders
 * write their parcels to that binder. The senders therefore need that registration first, because
 * callback starts out null.
 */
package com.evmerel.launcher2;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.event.ipc.IComponentEventProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's launcher (package com.evmerel.launcher2), which is another app: its
 * component-event service (action vivo.intent.component.server.action). It starts
 * VivoComponentActivity for a widget, answers checkComponentState, records what the app reports
 * (lifecycle calls, commands) and calls back through the binder the app registered.
 */
public class ComponentServer extends Service {
    public static final String ACTION = "vivo.intent.component.server.action";
    private static final String DESCRIPTOR = "com.evmerel.launcher2.event.IComponentEventProcess";
    private static final String CALLBACK = "com.evmerel.launcher2.event.IComponentEventProcessCallback";
    private static final String[] LIFECYCLE = {"start", "showWidget", "newIntent", "resume", "pause", "stop", "destroy", "create"};

    public final EventProcess process = new EventProcess();

    @Override
    public IBinder onBind(Intent intent) {
        return process;
    }

    /** The launcher's side of the binder; transaction codes as IComponentEventProcess.Proxy writes them. */
    public static final class EventProcess extends IComponentEventProcess.Stub {
        public final List<String> calls = new ArrayList<>();
        public IBinder callback;
        private final Map<Integer, ComponentName> started = new HashMap<>();
        private final List<DeathRecipient> recipients = new ArrayList<>();

        /** Starts the app's full-screen widget host, as the launcher does for one of its widgets. */
        public void startComponent(Context context, int widgetId, ComponentName provider, int requestCode) {
            started.put(requestCode, provider);
            context.startActivity(new Intent().setClassName(provider.getPackageName(), "com.evmerel.widget.common.VivoComponentActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("widgetId", widgetId)
                    .putExtra("requestCode", requestCode).putExtra("provider", provider));
        }

        /** The launcher process dies: every linked death recipient hears of it. */
        public void die() {
            for (DeathRecipient recipient : new ArrayList<>(recipients)) {
                recipient.binderDied();
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Unlike android.os.Binder, whose linkToDeath does nothing for a local object, this keeps
         * each recipient so that die() can call it.
         */
        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            recipients.add(recipient);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == 1) {
                String name = data.readString();
                callback = data.readStrongBinder();
                calls.add("registerCallback " + name);
            } else if (code == 2) {
                int state = data.readInt();
                boolean same = checkComponentState(state, readName(data), data.readInt(), readName(data));
                reply.writeNoException();
                reply.writeInt(same ? 1 : 0);
                return true;
            } else if (code <= 10) {
                ComponentName component = readName(data);
                int widgetId = data.readInt();
                calls.add(LIFECYCLE[code - 3] + " " + component.getShortClassName() + " widget " + widgetId + " " + readName(data).getShortClassName());
            } else if (code == 11) {
                int command = data.readInt();
                int widgetId = data.readInt();
                ComponentName component = readName(data);
                Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
                extras.size();
                calls.add("command " + command + " widget " + widgetId + " from " + (component == null ? null : component.getShortClassName()) + " " + extras);
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static ComponentName readName(Parcel data) {
            return data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
        }

        /** True when this launcher started that request for that widget provider. */
        @Override
        public boolean checkComponentState(int requestCode, ComponentName component, int widgetId, ComponentName provider) {
            boolean same = provider != null && provider.equals(started.get(requestCode));
            calls.add("checkComponentState request " + requestCode + " widget " + widgetId + ": " + same);
            return same;
        }

        @Override
        public void registerCallback(String name, IInterface callback) {
            this.callback = callback.asBinder();
        }

        // The app's own calls arrive through onTransact above; these are its local forms.
        @Override public void onActivityStart(ComponentName c, int id, ComponentName p) { }
        @Override public void onActivityShowWidget(ComponentName c, int id, ComponentName p) { }
        @Override public void onActivityNewIntent(ComponentName c, int id, ComponentName p) { }
        @Override public void onActivityResume(ComponentName c, int id, ComponentName p) { }
        @Override public void onActivityPause(ComponentName c, int id, ComponentName p) { }
        @Override public void onActivityStop(ComponentName c, int id, ComponentName p) { }
        @Override public void onActivityDestroy(ComponentName c, int id, ComponentName p) { }
        @Override public void onActivityCreate(ComponentName c, int id, ComponentName p) { }
        @Override public void commandToLauncher(int command, int widgetId, ComponentName c, Bundle extras) { }

        /** Injects a touch into the app's window for that widget; true when the app took it. */
        public boolean touch(ComponentName component, int widgetId, MotionEvent event) throws RemoteException {
            Parcel data = start();
            writeName(data, component);
            data.writeInt(widgetId);
            data.writeInt(1);
            event.writeToParcel(data, 0);
            return call(1, data).readInt() != 0;
        }

        public boolean key(ComponentName component, int widgetId, KeyEvent event) throws RemoteException {
            Parcel data = start();
            writeName(data, component);
            data.writeInt(widgetId);
            data.writeInt(1);
            event.writeToParcel(data, 0);
            return call(2, data).readInt() != 0;
        }

        public void widgetActive(int[] widgetIds, boolean active, int motion, int direction) throws RemoteException {
            Parcel data = start();
            writeName(data, null);
            data.writeIntArray(widgetIds);
            data.writeInt(active ? 1 : 0);
            data.writeInt(motion);
            data.writeInt(direction);
            call(3, data);
        }

        /** Suggests a colour per widget id (WidgetColorParams on the wire: the map, then the extras). */
        public void colorChange(HashMap<Integer, String> colors, Bundle extras) throws RemoteException {
            Parcel data = start();
            data.writeInt(1);
            data.writeMap(colors);
            data.writeBundle(extras);
            call(4, data);
        }

        public List<String> deepShortcuts(ComponentName component, int widgetId, ComponentName provider) throws RemoteException {
            Parcel data = start();
            writeName(data, component);
            data.writeInt(widgetId);
            writeName(data, provider);
            return call(5, data).createStringArrayList();
        }

        public void extraData(Bundle extras) throws RemoteException {
            Parcel data = start();
            data.writeInt(1);
            extras.writeToParcel(data, 0);
            call(6, data);
        }

        public void command(int[] widgetIds, Bundle extras) throws RemoteException {
            Parcel data = start();
            writeName(data, null);
            data.writeIntArray(widgetIds);
            data.writeInt(1);
            extras.writeToParcel(data, 0);
            call(7, data);
        }

        public void commandToWidget(int what, int[] widgetIds, Bundle extras) throws RemoteException {
            Parcel data = start();
            data.writeInt(what);
            writeName(data, null);
            data.writeIntArray(widgetIds);
            data.writeInt(1);
            extras.writeToParcel(data, 0);
            call(8, data);
        }

        private static Parcel start() {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(CALLBACK);
            return data;
        }

        private static void writeName(Parcel data, ComponentName name) {
            data.writeInt(name != null ? 1 : 0);
            if (name != null) {
                name.writeToParcel(data, 0);
            }
        }

        private Parcel call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            callback.transact(code, data, reply, 0);
            data.recycle();
            reply.setDataPosition(0);
            if (code != 3 && code != 4) {
                reply.readException();
            }
            return reply;
        }
    }
}
