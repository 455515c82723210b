package com.evmerel.widget.common.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WidgetDeepShortcutsUtils
{
    /**
     * The array is stored as a string under "shortcut", so it is JSON-encoded twice. Returns null
     * for a null or empty list, or on error.
     */
    public static String buildDeepShortcut(List<WidgetDeepShortcutInfo> infoList)
    {
        if (infoList != null)
        {
            try
            {
                JSONArray jsonArray = new JSONArray();
                for (WidgetDeepShortcutInfo info : infoList)
                {
                    jsonArray.put(info.convertJson());
                }
                if (jsonArray.length() > 0)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("shortcut", jsonArray.toString());
                    return jsonObject.toString();
                }
            } catch (Exception e)
            {
                Logit.d("WidgetDeepShortcutsUtils", "buildDeepShortcut error " + e.getMessage(), e);
            }
        }
        return null;
    }
}
