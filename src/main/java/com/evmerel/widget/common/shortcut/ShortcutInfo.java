/*
 * Holds one shortcut's fields, which are set once in the private constructor from a Builder, and
 * serializes them with toJson. The Builder needs a title and can also take a component and an
 * action. Its id and type start at 1, and uri and value start null. ShortcutJsonUtils collects the
 * toJson results into an array.
 */
package com.evmerel.widget.common.shortcut;

import android.content.ComponentName;
import android.text.TextUtils;

import org.json.JSONObject;

public final class ShortcutInfo {

    private int id;
    private int type = 1;
    private String title;
    private String action;
    private ComponentName component;
    private String uri;
    private String value;

    private ShortcutInfo(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.type = builder.type;
        this.action = builder.action;
        this.component = builder.component;
        this.uri = builder.uri;
        this.value = builder.value;
    }

    /**
     * Builder for {@link ShortcutInfo}.
     */
    public static final class Builder {
        /**
         * The constructor copies these defaults as they are; only title, component and action can
         * be set here.
         */
        int id = 1;
        String title;
        int type = 1;
        String action;
        ComponentName component;
        String uri;
        String value;

        public Builder(String title) {
            this.title = title;
        }

        public Builder setComponent(ComponentName component) {
            this.component = component;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public ShortcutInfo build() {
            final ShortcutInfo shortcutInfo = new ShortcutInfo(this);
            return shortcutInfo;
        }
    }

    /**
     * convert to Json
     *
     * @return the JSON form of this shortcut, or null on failure
     */
    public final JSONObject toJson() {
        // Any exception while building returns null instead of a partly filled object.
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("type", type);
            object.put("title", title);
            object.put("action", action);
            // A null component becomes an empty string, so the component key is always present;
            // otherwise it holds the flattened package/class form.
            object.put("component", component != null ? component.flattenToString() : "");

            // uri is written only when it is non-empty, so readers must treat that key as
            // optional.
            if (!TextUtils.isEmpty(uri)) {
                object.put("uri", uri);
            }
            object.put("value", value);

            return object;
        } catch (Exception e) {
            new StringBuilder("convert to Json error ").append(e.getMessage());
        }

        return null;
    }

}
