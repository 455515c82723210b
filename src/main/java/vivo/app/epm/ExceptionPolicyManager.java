/*
 * Lazily creates one shared instance through a synchronized getter. Every switch query returns
 * null and callback registration returns false, while the unregister, report and record methods do
 * nothing.
 */
package vivo.app.epm;

import android.content.ContentValues;

public class ExceptionPolicyManager {
    private static final String TAG = "FFPM";

    public static final String LOG_KEYS_STRINGLIST_NAME = "epm-keys";

    public static final String LOG_VALUES_STRINGLIST_NAME = "epm-values";

    private static ExceptionPolicyManager sInstance = null;

    private ExceptionPolicyManager() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ExceptionPolicyManager getInstance() {
        if (sInstance == null)
            sInstance = new ExceptionPolicyManager();
        return sInstance;
    }

    /**
     * Both lookups return null for any name, so callers receive no Switch object.
     */
    public Switch getSwitchState(String name) {
        return null;
    }

    public Switch getSwitchState(String switchName, String fileName) {
        return null;
    }

    public boolean registerSwitchChangeCallback(Switch w, IConfigChangeCallback callback) {
        return false;
    }

    public void unregisterSwitchChangeCallback(Switch w, IConfigChangeCallback callback) {
    }

    public void reportEvent(int eventType, long timestamp, String message) {}

    public void reportEvent(int eventType, long timestamp, ContentValues content) {}

    public void recordEvent(int eventType, long timestamp, ContentValues content) {

    }
}
