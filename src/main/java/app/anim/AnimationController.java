package app.anim;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.evmerel.widget.common.util.VivoLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

public final class AnimationController {
    // Role of this instance: 0 widget reflection, 1 font request, 2 adapter updates, 3 toolbar animation
    public final int kind;
    /**
     * Each constructor stores different objects in these untyped fields, so every cast must match
     * kind.
     */
    public Object owner;
    public Object pool;
    public Object pendingUpdates;
    public Object updates;
    public Object callback;
    public static volatile AnimationController instance;

    /**
     * A missing class or method stops the lookup at that step, leaving that field and the later
     * ones null. Callers test for null before use.
     */
    public AnimationController() {
        kind = 0;
        try {
            owner = Class.forName("com.vivo.common.widget.BBKAnimWidgetBase");
            pool = ((Class) owner).getMethod("onActive", int.class, int.class);
            pendingUpdates = ((Class) owner).getMethod("onInactive", int.class);
            updates = ((Class) owner).getMethod("getWidgetDeepShortcutsData");
            callback = ((Class) owner).getMethod("onCommandLauncherToWidget", int.class, Bundle.class);
            VivoLog.d(TAG, "init onActive success " + (pool == null)
                    + ";onInactive success " + (pendingUpdates == null)
                    + ";getWidgetDeepShortcutsData success " + (updates == null)
                    + ";mOnCommandLauncherToWidgetMethod success " + (callback == null));
        } catch (Exception e) {
            VivoLog.d(TAG, "instance BBKAnimWidgetBaseReflect error", e);
        }
    }

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static AnimationController getInstance() {
        if (instance == null) {
            synchronized (AnimationController.class) {
                if (instance == null) {
                    instance = new AnimationController();
                }
            }
        }
        return instance;
    }

    /**
     * True for instances of the reflected class or its subclasses. False when that class was not
     * found or view is null.
     */
    public boolean isBBKAnimWidgetBase(View view) {
        if (owner == null) {
            VivoLog.d(TAG, "isBBKAnimWidgetBase, BBkAnimWidgetBase not found");
            return false;
        }
        try {
            if (view != null) {
                return ((Class) owner).isAssignableFrom(view.getClass());
            } else {
                return false;
            }
        } catch (Exception e) {
            VivoLog.d(TAG, "isBBKAnimWidgetBase error", e);
            return false;
        }
    }

    /**
     * Does nothing when the method was not found. Errors from the call are logged, not thrown.
     */
    public void invokeOnActive(View BBKAnimWidgetBase, int hostCategory, int displayId) {
        if (pool == null) {
            VivoLog.d(TAG, "onActive method not found");
            return;
        }
        try {
            ((Method) pool).invoke(BBKAnimWidgetBase, hostCategory, displayId);
        } catch (Exception e) {
            VivoLog.d(TAG, "onActive error, " + BBKAnimWidgetBase, e);
        }
    }

    private static final String TAG = "BBKAnimWidgetBaseReflect";


    /**
     * Authority, package and certificates must be non-null or requireNonNull throws, while query
     * may be null. owner joins the three strings, so "a", "b", "q" give "a-b-q", and a null query
     * gives "a-b-null".
     */
    public AnimationController(String providerAuthority,String providerPackage,String query,List certificates) {
        this.kind = 1;
        this.pool = Objects.requireNonNull(providerAuthority);
        this.pendingUpdates = Objects.requireNonNull(providerPackage);
        this.updates = query;
        this.callback = Objects.requireNonNull(certificates);
        this.owner=providerAuthority+"-"+providerPackage+"-"+query;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1: {
                StringBuilder sb = new StringBuilder();
                sb.append("FontRequest {mProviderAuthority: " + (String) pool +
                        ", mProviderPackage: " + (String) pendingUpdates +
                        ", mQuery: " + (String) updates +
                        ", mCertificates:");

                // Each certificate entry must be a List of byte[]. The raw List taken by the
                // constructor is not checked until here.
                List<List<byte[]>> certificates = (List<List<byte[]>>) callback;
                for (int i = 0; i < certificates.size(); i++) {
                    sb.append(" [");
                    List<byte[]> set = certificates.get(i);
                    for (int j = 0; j < set.size(); j++) {
                        sb.append(" \"");
                        byte[] array = set.get(j);
                        // Base64.DEFAULT ends each encoding with a line break, so the output spans
                        // several lines.
                        String s = Base64.encodeToString(array, Base64.DEFAULT);
                        sb.append(s);
                        sb.append("\"");
                    }
                    sb.append(" ]");
                }
                sb.append("}");
                sb.append("mCertificatesArray: " + 0);
                return sb.toString();
            }
            // Other kinds use Object's default string.
            default:
                return super.toString();
        }
    }


}
