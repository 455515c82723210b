/*
 * Receives Binder calls from the launcher and routes each one to the widget activity it targets.
 * onTransact reads each call's arguments from the parcel, looks up the matching activity by widget
 * id through the LauncherManager singleton, and invokes the matching handler on it. Touch and key
 * events try a component activity first and then fall back to a full-screen activity. The other
 * widget calls go only to component activities, and calls that carry an array of widget ids fan
 * out to every id that resolves. Calls 1, 2 and 5 also send a result back to the caller.
 */
package app.connector;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evmerel.widget.common.FullScreenActivity;
import com.evmerel.widget.common.VivoComponentActivity;
import com.evmerel.widget.common.VivoWidgetApplication;
import com.evmerel.widget.common.util.VivoLog;

import a.a.b.a.component.ComponentMarker;
import a.a.b.a.process.ProcessMarker;
import com.evmerel.launcher2.event.WidgetColorParams;
import launcher.LauncherManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructor registers this object under the callback descriptor, so queryLocalInterface on
 * this binder returns this object within the same process.
 */
public final class EventProcessCallbackStub extends Binder implements IInterface {
    public final ComponentMarker eventCallbacks;
    public final ProcessMarker widgetCallbacks;

    public EventProcessCallbackStub() {
        // The same descriptor string is enforced at the head of every handled call and returned
        // for the descriptor query.
        attachInterface(this, "com.evmerel.launcher2.event.IComponentEventProcessCallback");
        this.eventCallbacks = new ComponentMarker();
        this.widgetCallbacks = new ProcessMarker();
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        ComponentName componentName;
        Bundle bundle;
        HashMap colorMap;
        // index is shared by the array loops of cases 3, 7 and 8, and only one case runs per call,
        // so it starts at zero each time. result defaults to 1, so a touch or key event that
        // matches no activity still reports 1.
        int index = 0;
        int result = 1;
        // Any other code goes through the switch; this one only answers with the interface
        // descriptor string.
        if (code != 1598968902) {
            ComponentName callerComponent = null;
            ComponentName widgetComponent = null;
            MotionEvent motionEvent = null;
            KeyEvent keyEvent = null;
            Bundle extras = null;
            List<String> shortcutData = null;
            switch (code) {
                case 1:
                    parcel.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    // Each nullable parcelable is preceded by an int flag. A nonzero flag means
                    // the object follows; zero means it was written as null and nothing follows.
                    if (parcel.readInt() != 0) {
                        widgetComponent = ComponentName.CREATOR.createFromParcel(parcel);
                    }
                    // Parcel reads are positional and must keep the sender's order: the component
                    // flag and component, then the widget id, then the event flag and event.
                    int touchWidgetId = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        motionEvent = MotionEvent.CREATOR.createFromParcel(parcel);
                    }
                    this.eventCallbacks.getClass();
                    // A component activity is preferred, and the full-screen lookup runs only when
                    // none matches this widget id and component.
                    VivoComponentActivity touchActivity = LauncherManager.getInstance().findComponentActivity(touchWidgetId, widgetComponent);
                    if (touchActivity != null) {
                        VivoLog.d("EventDispatcherImpl", "onDispatchTouchEvent find ComponentActivity, widgetId " + touchWidgetId);
                        // The activity's boolean is sent back as 1 or 0. For example, if widget 7
                        // has neither kind of activity, result stays 1 and 1 is written.
                        result = touchActivity.onInjectMotionEvent(widgetComponent, touchWidgetId, motionEvent) ? 1 : 0;
                    } else {
                        FullScreenActivity touchFullScreen = LauncherManager.getInstance().findFullScreenActivity(touchWidgetId, widgetComponent);
                        if (touchFullScreen != null) {
                            VivoLog.d("EventDispatcherImpl", "onDispatchTouchEvent find FullScreenActivity, widgetId " + touchWidgetId);
                            result = touchFullScreen.onInjectMotionEvent(widgetComponent, touchWidgetId, motionEvent) ? 1 : 0;
                        } else {
                            VivoLog.d("EventDispatcherImpl", "onDispatchTouchEvent find error, widgetId " + touchWidgetId);
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 2:
                    parcel.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    if (parcel.readInt() != 0) {
                        callerComponent = ComponentName.CREATOR.createFromParcel(parcel);
                    }
                    // Same layout and lookup order as the touch call, with a KeyEvent in place of
                    // the MotionEvent.
                    int keyWidgetId = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        keyEvent = KeyEvent.CREATOR.createFromParcel(parcel);
                    }
                    this.eventCallbacks.getClass();
                    VivoComponentActivity keyActivity = LauncherManager.getInstance().findComponentActivity(keyWidgetId, callerComponent);
                    if (keyActivity != null) {
                        VivoLog.d("EventDispatcherImpl", "onDispatchKeyEvent find ComponentActivity, widgetId " + keyWidgetId);
                        result = keyActivity.onInjectKeyEvent(callerComponent, keyWidgetId, keyEvent) ? 1 : 0;
                    } else {
                        FullScreenActivity keyFullScreen = LauncherManager.getInstance().findFullScreenActivity(keyWidgetId, callerComponent);
                        if (keyFullScreen != null) {
                            VivoLog.d("EventDispatcherImpl", "onDispatchKeyEvent find FullScreenActivity, widgetId " + keyWidgetId);
                            result = keyFullScreen.onInjectKeyEvent(callerComponent, keyWidgetId, keyEvent) ? 1 : 0;
                        } else {
                            VivoLog.d("EventDispatcherImpl", "onDispatchKeyEvent find error, widgetId " + keyWidgetId);
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 3:
                    parcel.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    if (parcel.readInt() != 0) {
                        componentName = ComponentName.CREATOR.createFromParcel(parcel);
                    } else {
                        componentName = null;
                    }
                    // createIntArray gives null when the sender wrote a null array, and the check
                    // below treats that like an empty array.
                    int[] activeWidgetIds = parcel.createIntArray();
                    boolean isActive = parcel.readInt() != 0;
                    int activeParam = parcel.readInt();
                    int extraParam = parcel.readInt();
                    // Each id is looked up on its own, and ids with no component activity are
                    // skipped silently. For ids [3, 9] with only widget 9 open, only widget 9
                    // receives the flag and the two ints.
                    if (!(activeWidgetIds == null || activeWidgetIds.length <= 0)) {
                        while (index < activeWidgetIds.length) {
                            int activeWidgetId = activeWidgetIds[index];
                            this.widgetCallbacks.getClass();
                            VivoComponentActivity activeActivity = LauncherManager.getInstance().getComponentActivity(activeWidgetId);
                            if (activeActivity != null) {
                                VivoLog.d("IWidgetActiveImpl", "onWidgetActive find success, widgetId " + activeWidgetId);
                                activeActivity.onWidgetActive(activeWidgetId, isActive, activeParam, extraParam);
                            }
                            index++;
                        }
                    }
                    return true;
                case 4:
                    parcel.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    WidgetColorParams widgetColorChange = parcel.readInt() != 0 ? WidgetColorParams.CREATOR.createFromParcel(parcel) : null;
                    // The color map is keyed by widget id and holds a color string for each. The
                    // single extras bundle from the parcel goes to every widget notified.
                    if (!(widgetColorChange == null || (colorMap = widgetColorChange.colorMap) == null)) {
                        for (Map.Entry entry : (Set<Map.Entry>) colorMap.entrySet()) {
                            int intValue = ((Integer) entry.getKey()).intValue();
                            String color = (String) entry.getValue();
                            this.widgetCallbacks.getClass();
                            VivoComponentActivity colorActivity = LauncherManager.getInstance().getComponentActivity(intValue);
                            if (colorActivity != null) {
                                VivoLog.d("IWidgetActiveImpl", "onWidgetColorChanged find success, widgetId " + intValue);
                                colorActivity.onWidgetColorChanged(intValue, color, widgetColorChange.extras);
                            }
                        }
                    }
                    return true;
                case 5:
                    parcel.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    if (parcel.readInt() != 0) {
                        callerComponent = ComponentName.CREATOR.createFromParcel(parcel);
                    }
                    // Two components are read: the first comes before the widget id, and the
                    // second comes after it and is the one passed to the activity.
                    int shortcutWidgetId = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        widgetComponent = ComponentName.CREATOR.createFromParcel(parcel);
                    }
                    this.widgetCallbacks.getClass();
                    VivoComponentActivity shortcutActivity = LauncherManager.getInstance().getComponentActivity(shortcutWidgetId);
                    if (shortcutActivity != null) {
                        VivoLog.d("IWidgetActiveImpl", "onGetDeepShortcutData find success, widgetId " + shortcutWidgetId);
                        shortcutData = shortcutActivity.onGetDeepShortcutData(shortcutWidgetId, widgetComponent);
                    }
                    reply.writeNoException();
                    // When no activity matches, shortcutData stays null and the caller receives a
                    // null list.
                    reply.writeStringList(shortcutData);
                    return true;
                case 6:
                    parcel.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    if (parcel.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(parcel);
                    } else {
                        bundle = null;
                    }
                    LauncherManager.getInstance().getClass();
                    // The update goes to the application singleton rather than to an activity, and
                    // it is skipped when that instance has not been set.
                    VivoWidgetApplication vivoWidgetApplication = VivoWidgetApplication.mInstance;
                    if (vivoWidgetApplication != null) {
                        vivoWidgetApplication.updateExtraData(bundle);
                    }
                    reply.writeNoException();
                    return true;
                case 7:
                    parcel.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    if (parcel.readInt() != 0) {
                        componentName = ComponentName.CREATOR.createFromParcel(parcel);
                    } else {
                        componentName = null;
                    }
                    // Same fan-out as the active call, forwarding the shared extras bundle,
                    // possibly null, to onCommand of each resolved widget.
                    int[] commandWidgetIds = parcel.createIntArray();
                    if (parcel.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(parcel);
                    }
                    if (!(commandWidgetIds == null || commandWidgetIds.length <= 0)) {
                        while (index < commandWidgetIds.length) {
                            int commandWidgetId = commandWidgetIds[index];
                            this.widgetCallbacks.getClass();
                            VivoComponentActivity commandActivity = LauncherManager.getInstance().getComponentActivity(commandWidgetId);
                            if (commandActivity != null) {
                                VivoLog.d("IWidgetActiveImpl", "onCommand find success, widgetId " + commandWidgetId);
                                commandActivity.onCommand(commandWidgetId, extras);
                            }
                            index++;
                        }
                    }
                    reply.writeNoException();
                    return true;
                case 8:
                    parcel.enforceInterface("com.evmerel.launcher2.event.IComponentEventProcessCallback");
                    // The sender id comes first in this call and is passed unchanged to each
                    // target widget along with the shared extras.
                    int senderId = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        callerComponent = ComponentName.CREATOR.createFromParcel(parcel);
                    }
                    int[] targetWidgetIds = parcel.createIntArray();
                    if (parcel.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(parcel);
                    }
                    if (!(targetWidgetIds == null || targetWidgetIds.length <= 0)) {
                        while (index < targetWidgetIds.length) {
                            int targetWidgetId = targetWidgetIds[index];
                            this.widgetCallbacks.getClass();
                            VivoComponentActivity targetActivity = LauncherManager.getInstance().getComponentActivity(targetWidgetId);
                            if (targetActivity != null) {
                                VivoLog.d("IWidgetActiveImpl", "onCommandToWidget find success, widgetId " + targetWidgetId);
                                targetActivity.onCommandToWidget(senderId, targetWidgetId, extras);
                            }
                            index++;
                        }
                    }
                    reply.writeNoException();
                    return true;
                default:
                    // Binder's own handling covers the standard system codes and returns false for
                    // the rest.
                    return super.onTransact(code, parcel, reply, flags);
            }
        } else {
            reply.writeString("com.evmerel.launcher2.event.IComponentEventProcessCallback");
            return true;
        }
    }
}
