/*
 * Packs a list of shortcuts into the deep-shortcut string: each toJson result goes into an array,
 * and the array text is stored under the key shortcut.
 */
package com.evmerel.widget.common.shortcut;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShortcutJsonUtils {

    public static String buildDeepShortcut(List<ShortcutInfo> infos) {
        try {
            JSONArray shortcutArray = new JSONArray();
            // A null list throws inside the try, so it also ends in null.
            for (ShortcutInfo shortcut : infos) {
                shortcutArray.put(shortcut.toJson());
            }
            // An empty list returns null rather than an object with an empty array.
            if (shortcutArray.length() > 0) {
                JSONObject jsonObject = new JSONObject();
                // The array is stored as its string form, so the result nests JSON text inside a
                // string value, such as {"shortcut":"[{...}]"}.
                jsonObject.put("shortcut", shortcutArray.toString());
                return jsonObject.toString();
            }
        } catch (Exception e) {
            new StringBuilder("buildDeepShortcut error ").append(e.getMessage());
        }
        return null;
    }

}
