/*
 * Groups reflective handler methods by lifecycle event and calls them on an observer. The
 * constructor takes a map from b_2 handler to Lifecycle$Event and keeps it as b. From it, the
 * constructor builds a, which holds one list of handlers per event in the map's iteration order.
 * The static a(...) then walks one such list against an observer.
 */
package androidx.lifecycle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class a_2 {
    public final HashMap a = new HashMap();
    public final HashMap b;

    public a_2(HashMap map) {
        this.b = map;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Lifecycle$Event event = (Lifecycle$Event) entry.getValue();
            List list = (List) this.a.get(event);
            if (list == null) {
                list = new ArrayList();
                this.a.put(event, list);
            }
            list.add((b_2) entry.getKey());
        }
    }

    // Invokes the handlers from last to first, passing zero, one or two arguments by call type.
    public static void a(List list, v_2 owner, Lifecycle$Event event, u_2 observer) {
        if (list != null) {
            // Going from the end calls handlers in reverse insertion order; a null list, meaning
            // an event with no handlers, does nothing.
            for (int size = list.size() - 1; size >= 0; size--) {
                b_2 reference = (b_2) list.get(size);
                try {
                    int callType = reference.a;
                    Method method = reference.b;
                    // A callType outside 0 to 2 invokes nothing for that entry and moves on.
                    if (callType == 0) {
                        method.invoke(observer, new Object[0]);
                    } else if (callType == 1) {
                        method.invoke(observer, owner);
                    } else if (callType == 2) {
                        method.invoke(observer, owner, event);
                    }
                } catch (InvocationTargetException e) {
                    // The handler's own exception is unwrapped and attached as the cause.
                    throw new RuntimeException("Failed to call observer method", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
