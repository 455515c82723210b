package com.vivo.vipc.consumer.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.vipc.databus.views.Nuwa;
import com.vivo.vipc.internal.log.VipcLogger;
import com.vivo.vipc.internal.nuwa.model.NuwaTag;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.producer.api.NuwaJsonContent;

import org.json.JSONException;
import org.json.JSONObject;

/** The consumer side's process-wide entry: it turns live data into a bound Nuwa card. */
public class ConsumerManager {
    private static volatile ConsumerManager sInstance;

    /** The one manager; a null context only finds the one an earlier call made. */
    public static ConsumerManager getInstance(Context context) {
        if (sInstance == null && context != null) {
            synchronized (ConsumerManager.class) {
                if (sInstance == null) {
                    sInstance = new ConsumerManager();
                }
            }
        }
        return sInstance;
    }

    /** Builds the card for the data's schema with its content, in place of what the container held. */
    public NuwaView createAndBindCard(Context context, ViewGroup container, LiveData liveData) {
        NuwaJsonContent content;
        try {
            content = NuwaJsonContent.staticFrom(new JSONObject(liveData.getContent()));
        } catch (JSONException e) {
            VipcLogger.error("ConsumerManager", "createAndBindCard: " + e.getMessage());
            return null;
        }
        View view = new Nuwa(liveData.getSchema(), content).createAndBindCard(context, container);
        if (container != null) {
            container.removeAllViews();
            container.addView(view);
        }
        NuwaTag tag = new NuwaTag();
        tag.jsonContent = liveData.getContent();
        tag.pageName = liveData.getPkgName();
        tag.moduleName = liveData.getSchema();
        tag.viewName = liveData.getSchema();
        return new NuwaView(view, tag);
    }
}
