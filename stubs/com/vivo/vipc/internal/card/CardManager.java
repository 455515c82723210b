package com.vivo.vipc.internal.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.vipc.internal.common.nuwa.NuwaCommonValue;
import com.vivo.vipc.internal.common.nuwa.NuwaFunction;
import com.vivo.vipc.producer.api.NuwaJsonContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Nuwa card engine, which renders a card layout file with its JSON content. This
 * plain one ignores the layout path: it shows each value as a text line tagged with its view id
 * (an image as its source) and applies setVisibility functions to those lines.
 */
public class CardManager {
    private static CardManager sInstance;
    private final Factory factory = new Factory();

    public static synchronized CardManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CardManager();
        }
        return sInstance;
    }

    public Factory getFactory() {
        return factory;
    }

    public static class Factory {
        public View createCard(Context context, ViewGroup parent, String path, String content) {
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            NuwaJsonContent json;
            try {
                json = NuwaJsonContent.staticFrom(new JSONObject(content));
            } catch (JSONException | NullPointerException e) {
                return card;
            }
            for (NuwaCommonValue value : json.updateCommonValues) {
                TextView line = new TextView(context);
                line.setTag(value.id);
                line.setText(value.value);
                card.addView(line);
            }
            for (NuwaFunction function : json.functions) {
                View view = card.findViewWithTag(function.id);
                if (view != null && "setVisibility".equals(function.function) && !function.args.isEmpty()) {
                    view.setVisibility(Integer.parseInt(function.args.get(0).value));
                }
            }
            return card;
        }
    }
}
