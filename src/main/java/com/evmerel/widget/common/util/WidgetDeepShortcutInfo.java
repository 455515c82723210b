package com.evmerel.widget.common.util;

import android.content.ComponentName;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One launcher deep-shortcut entry, built through Builder and serialized by convertJson.
 */
public final class WidgetDeepShortcutInfo
{
    public static final String TAG = "WidgetDeepShortcutInfo";

    public String mAction;

    public ComponentName mComponent;

    public int mId;

    /**
     * No setter exists for type, so it stays 1 unless a caller assigns the field directly.
     */
    public int mType = 1;

    public String mTitle;

    public String mUri;

    public String mValue;

    public static class Builder
    {
        public String mAction;

        public ComponentName mComponent;

        public int mId;

        public int mType = 1;

        public String mTitle;

        public String mUri;

        public String mValue;

        public Builder(int id, String title)
        {
            mId = id;
            mTitle = title;
        }

        public WidgetDeepShortcutInfo build()
        {
            return new WidgetDeepShortcutInfo(this);
        }

        public Builder setAction(String action)
        {
            mAction = action;
            return this;
        }

        public Builder setComponentName(ComponentName componentName)
        {
            mComponent = componentName;
            return this;
        }

        public Builder setData(String data)
        {
            mUri = data;
            return this;
        }

        public Builder setValue(String value)
        {
            mValue = value;
            return this;
        }
    }

    public WidgetDeepShortcutInfo(Builder builder)
    {
        mId = builder.mId;
        mTitle = builder.mTitle;
        mType = builder.mType;

        mAction = builder.mAction;
        mComponent = builder.mComponent;
        mUri = builder.mUri;
        mValue = builder.mValue;
    }

    /**
     * Returns null if serialization fails. JSONObject.put drops a key whose value is null, so a
     * null action or value is omitted. A missing component is written as "", and uri only when it
     * is non-empty.
     */
    public JSONObject convertJson()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", mId);
            jsonObject.put("type", mType);
            jsonObject.put("title", mTitle);
            jsonObject.put("action", mAction);
            jsonObject.put("component", mComponent != null ? mComponent.flattenToString() : "");

            if (!TextUtils.isEmpty(mUri))
            {
                jsonObject.put("uri", mUri);
            }

            jsonObject.put("value", mValue);
            return jsonObject;
        } catch (Exception e)
        {
            Logit.d(TAG, "convert to Json error " + e.getMessage(), e);
        }
        return null;
    }
}
