/*
 * Receives calls from the launcher side in this widget process and routes each one to a matching
 * activity. onTransact answers the descriptor query, then for each code checks the interface
 * token, reads the arguments in the sender's order and finds the activity through LauncherApp,
 * either by widget id or by component and id. Work that touches views is posted with
 * runOnUiThread, because incoming transactions run on a binder thread. Stub casts itself to
 * LauncherServiceClient.LauncherStub to reach its processMarker and componentMarker fields, so
 * those codes throw ClassCastException for any other subclass.
 */
package app.event.ipc;

import app.widget.client.ActivityRunnableFullScreenKey;
import app.widget.client.ActivityRunnableKeyEvent;
import app.widget.client.ActivityRunnableMotion;
import app.widget.client.ActivityRunnableMotionEvent;
import app.widget.client.ActivityRunnableWidgetActive;
import app.widget.client.ActivityRunnableWidgetColor;
import app.widget.client.LauncherApp;
import app.widget.client.ShortcutHost;
import a.a.b.a.process.ProcessMarker;
import a.a.b.a.service.LauncherServiceClient;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evmerel.state.WidgetState;
import com.evmerel.widget.common.FullScreenActivity;
import com.evmerel.widget.common.VivoComponentActivity;
import com.evmerel.widget.common.VivoWidgetApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Declares no methods of its own; all handling lives in Stub.onTransact, chosen by transaction
 * code.
 */
public interface IComponentEventProcessCallback extends IInterface {
    public static abstract class Stub extends Binder implements IComponentEventProcessCallback {
	    public Stub() {
            // Registers this object under the descriptor, so a caller in the same process that
            // queries the binder gets this object back.
            attachInterface(this, "com.evmerel.launcher2.event.IComponentEventProcessCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data,
                Parcel reply, int flags) throws RemoteException {
            // interface descriptor query (INTERFACE_TRANSACTION)
            if (code == 1598968902) {
                reply.writeString("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                return true;
            }
            // Codes 1 to 7 are handled below; any other code goes to Binder's default handling at
            // the end.
            switch (code) {
                case 7: {
                    data.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    // The component is parsed only to advance the read position; without this read
                    // createIntArray would start inside the component's fields.
                    if (data.readInt() != 0) {
                        ComponentName.CREATOR.createFromParcel(data);
                    }
                    // A null or empty array touches no widget, but the success reply is still
                    // written.
                    int[] widgetIds = data.createIntArray();
                    Bundle command = null;
                    if (data.readInt() != 0) {
                        command = Bundle.CREATOR.createFromParcel(data);
                    }
                    LauncherServiceClient.LauncherStub stub = (LauncherServiceClient.LauncherStub) this;
                    if ((widgetIds != null) && (widgetIds.length > 0)) {
                        for (int index = 0; index < widgetIds.length; index++) {
                            ProcessMarker marker = stub.processMarker;
                            int widgetId = widgetIds[index];
                            marker.getClass();
                            // Ids with no matching activity are skipped without any reply to the
                            // sender.
                            VivoComponentActivity activity = LauncherApp.getInstance().findActivityById(widgetId);
                            if (activity != null) {
                                new StringBuilder().append("onCommand ").append(activity.widgetHostView);
                                if (activity.widgetHostView != null && command != null) {
                                    // A Bundle without the frozen key counts as false, meaning
                                    // unfreeze.
                                    boolean frozen = command.getBoolean("frozen", false);
                                    ShortcutHost host = activity.widgetHostView;
                                    host.getClass();
                                    // This runs on a binder thread; the view's state and redraw
                                    // belong to the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new StringBuilder().append("enableFrozen ").append(frozen).append(";old frozen state ").append(host.frozen);
                                            // Example: host frozen true, command frozen false
                                            // gives changed true, so the flag is cleared and
                                            // invalidate runs; a second false command changes
                                            // nothing and skips the redraw.
                                            boolean changed = frozen != host.frozen;
                                            host.frozen = frozen;
                                            // redraw only when the view has just been unfrozen
                                            if (!frozen && changed) {
                                                host.invalidate();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                case 6 : {
                    data.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    // The optional Bundle is read so the request is fully consumed before the
                    // empty success reply.
                    if (data.readInt() != 0) {
                        Bundle.CREATOR.createFromParcel(data);
                    }
                    LauncherApp.getInstance().getClass();
                    if (VivoWidgetApplication.getInstance() != null) {
                        VivoWidgetApplication.getInstance();
                    }
                    reply.writeNoException();
                    return true;
                }
                case 5:
                    {
                    data.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    if (data.readInt() != 0) {
                        ComponentName.CREATOR.createFromParcel(data);
                    }
                    // The widget id sits between two components; only the first must be skipped
                    // before reading it, and the second is read after.
                    int widgetId = data.readInt();
                    if (data.readInt() != 0) {
                        ComponentName.CREATOR.createFromParcel(data);
                    }
                    // Stays null when no activity or host view is found; writeStringList then
                    // writes a -1 length and the caller reads a null list.
                    List<String> shortcutData = null;
                    ((LauncherServiceClient.LauncherStub) this).processMarker.getClass();
                    VivoComponentActivity activity = LauncherApp.getInstance().findActivityById(widgetId);
                    if (activity != null) {
                        new StringBuilder().append("onGetDeepShortcutData ").append(activity.widgetHostView);
                        ShortcutHost host = activity.widgetHostView;
                        if (host != null) {
                            shortcutData = host.getDeepShortcutData();
                        }
                    }
                    // The exception header must precede the list, since the caller reads them in
                    // that order.
                    reply.writeNoException();
                    reply.writeStringList(shortcutData);
                    return true;
                }
                case 4:
                    {
                    data.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    // The state carries a map from widget id to color string plus one Bundle
                    // shared by every entry.
                    WidgetState state = null;
                    if (data.readInt() != 0) {
                        state = WidgetState.CREATOR.createFromParcel(data);
                    }
                    LauncherServiceClient.LauncherStub stub = (LauncherServiceClient.LauncherStub) this;
                    if (state != null) {
                        HashMap<Integer, String> colors = state.states;
                        Bundle extras = state.bundle;
                        if (colors != null) {
                            // Each entry posts its own runnable to its own activity, in the map's
                            // iteration order, which HashMap does not define.
                            Iterator<Map.Entry<Integer, String>> iterator = colors.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<Integer, String> entry = iterator.next();
                                ProcessMarker marker = stub.processMarker;
                                int widgetId = entry.getKey().intValue();
                                String color = entry.getValue();
                                marker.getClass();
                                VivoComponentActivity activity = LauncherApp.getInstance().findActivityById(widgetId);
                                if (activity != null) {
                                    new StringBuilder().append("onWidgetColorChanged ").append(activity.widgetHostView);
                                    activity.runOnUiThread(new ActivityRunnableWidgetColor(activity, color, extras));
                                }
                            }
                        }
                    }
                    return true;
                }
                case 3:
                    {
                    data.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    if (data.readInt() != 0) {
                        ComponentName.CREATOR.createFromParcel(data);
                    }
                    int[] widgetIds = data.createIntArray();
                    // The flag and the two ints are read in this fixed order after the id array
                    // and passed unchanged to each matching activity.
                    boolean active = data.readInt() != 0;
                    int firstArg = data.readInt();
                    int secondArg = data.readInt();
                    LauncherServiceClient.LauncherStub stub = (LauncherServiceClient.LauncherStub) this;
                    if ((widgetIds != null) && (widgetIds.length > 0)) {
                        for (int index = 0; index < widgetIds.length; index++) {
                            ProcessMarker marker = stub.processMarker;
                            int widgetId = widgetIds[index];
                            marker.getClass();
                            VivoComponentActivity activity = LauncherApp.getInstance().findActivityById(widgetId);
                            if (activity != null) {
                                new StringBuilder().append("onWidgetActive ").append(activity.widgetHostView);
                                activity.runOnUiThread(new ActivityRunnableWidgetActive(activity, active, firstArg, secondArg));
                            }
                        }
                    }
                    return true;
                }
                case 2:
					{
						data.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
						ComponentName component = null;
                        if (data.readInt() != 0) {
							component = ComponentName.CREATOR.createFromParcel(data);
                        }
						int id = data.readInt();
						KeyEvent keyEvent = null;
                    if (data.readInt() != 0) {
						keyEvent = KeyEvent.CREATOR.createFromParcel(data);
                    }
                    ((LauncherServiceClient.LauncherStub) this).componentMarker.getClass();
					// The component activity is tried first, then a full-screen activity with the
					// same component and id; if neither exists the key event is dropped.
					VivoComponentActivity activity = LauncherApp.getInstance().findActivity(component, id);
                    if (activity != null) {
						activity.runOnUiThread(new ActivityRunnableKeyEvent(activity, keyEvent));
                    } else {
                        FullScreenActivity fullScreenActivity = LauncherApp.getInstance().findFullScreenActivity(component, id);
                        if (fullScreenActivity != null) {
							fullScreenActivity.runOnUiThread(new ActivityRunnableFullScreenKey(fullScreenActivity, keyEvent));
                        }
                    }
					reply.writeNoException();
                    // The reply holds 1 after the exception header even when the event was
                    // dropped, so the sender cannot tell from it whether the event was delivered.
                    reply.writeInt(1);
                    return true;
                }
                case 1:
					{
                    data.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    ComponentName component = null;
                    if (data.readInt() != 0) {
						component = ComponentName.CREATOR.createFromParcel(data);
                    }
					int id = data.readInt();
					MotionEvent motionEvent = null;
                    if (data.readInt() != 0) {
						motionEvent = MotionEvent.CREATOR.createFromParcel(data);
                    }
                    ((LauncherServiceClient.LauncherStub) this).componentMarker.getClass();
					// Same two-step lookup as the key case, applied to motion events.
					VivoComponentActivity activity = LauncherApp.getInstance().findActivity(component, id);
                    if (activity != null) {
						activity.runOnUiThread(new ActivityRunnableMotionEvent(activity, motionEvent));
					} else {
						FullScreenActivity fullScreenActivity = LauncherApp.getInstance().findFullScreenActivity(component, id);
                        if (fullScreenActivity != null) {
							fullScreenActivity.runOnUiThread(new ActivityRunnableMotion(fullScreenActivity, motionEvent));
                        }
                    }
					reply.writeNoException();
                    // Always 1, as in the key case, regardless of whether an activity was found.
                    reply.writeInt(1);
                    return true;
                }
            }
            // Lets Binder handle the codes it knows itself and report the rest as unhandled.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
