/*
 * Models the update payload for a card: a list of common values to assign and a list of function
 * calls to run on views by id. fromJsonObj reads the updateCommonValues and functions arrays into
 * these lists, and toJsonObj writes them back out. The Builder gathers the same two lists through
 * text, image and visibility shortcuts. build hands the builder's own lists to the new object
 * rather than copies, so later builder calls also change content already built.
 */
package com.vivo.vipc.producer.api;

import com.vivo.vipc.internal.common.nuwa.FunctionArg;
import com.vivo.vipc.internal.common.nuwa.NuwaCommonValue;
import com.vivo.vipc.internal.common.nuwa.NuwaFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuwaJsonContent {

    /**
     * Public and mutable; toJsonObj writes whatever these lists hold at the time of the call.
     */
    public List<NuwaCommonValue> updateCommonValues;

    public List<NuwaFunction> functions;

    public NuwaJsonContent() {
        updateCommonValues = new ArrayList<NuwaCommonValue>();
        functions = new ArrayList<NuwaFunction>();
    }

    public static NuwaJsonContent staticFrom(JSONObject json) {
        NuwaJsonContent content = new NuwaJsonContent();
        content.fromJsonObj(json);
        return content;
    }

    /**
     * Entries are appended to the existing lists rather than replacing them, so parsing twice into
     * one object doubles its content; a null argument leaves it unchanged.
     */
    public void fromJsonObj(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONArray jsonArray = json.optJSONArray("updateCommonValues");
        if (jsonArray != null) {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    // A non-object array element still adds an empty value, keeping the list as
                    // long as the array; fields missing from an object read as empty strings
                    // through optString.
                    NuwaCommonValue cv = new NuwaCommonValue();
                    if (item != null) {
                        cv.id = item.optString("id");
                        cv.type = item.optString("type");
                        cv.value = item.optString("value");
                        cv.valueId = item.optString("valueId");
                    }
                    updateCommonValues.add(cv);
                }
            }
        }

        jsonArray = json.optJSONArray("functions");
        if (jsonArray != null) {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    NuwaFunction func = new NuwaFunction();
                    if (item != null) {
                        func.id = item.optString("id");
                        func.function = item.optString("function");
                        // A function with no args array, or an empty one, keeps an empty args
                        // list.
                        JSONArray argArray = item.optJSONArray("args");
                        if (argArray != null && argArray.length() > 0) {
                            for (int j = 0; j < argArray.length(); j++) {
                                JSONObject argObj = argArray.optJSONObject(j);
                                FunctionArg arg = new FunctionArg();
                                if (argObj != null) {
                                    arg.primitive = argObj.optString("primitive");
                                    arg.value = argObj.optString("value");
                                }
                                func.args.add(arg);
                            }
                        }
                    }
                    functions.add(func);
                }
            }
        }
    }

    public JSONObject toJsonObj() throws JSONException {
        JSONObject json = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj;
        for (NuwaCommonValue cv : updateCommonValues) {
            jsonObj = new JSONObject();
            // putOpt skips null values, so a null field, such as the valueId from the two-argument
            // setImg or setText, is left out of the JSON rather than written as null.
            jsonObj.putOpt("id", cv.id);
            jsonObj.putOpt("type", cv.type);
            jsonObj.putOpt("value", cv.value);
            jsonObj.putOpt("valueId", cv.valueId);
            jsonArray.put(jsonObj);
        }

        // Both arrays are written even when empty, so the output always carries the two keys that
        // fromJsonObj reads.
        json.putOpt("updateCommonValues", jsonArray);

        jsonArray = new JSONArray();
        for (NuwaFunction func : functions) {
            // Each function supplies its own JSON, including its args, through
            // NuwaFunction.toJsonObj.
            jsonArray.put(func.toJsonObj());
        }

        json.putOpt("functions", jsonArray);

        return json;
    }

    @Override
    public String toString() {
        return "NuwaJsonContent{" +
                "updateCommonValues=" + updateCommonValues +
                ", functions=" + functions +
                '}';
    }


    public static Builder newBuilder() {
        return new Builder();
    }

    private NuwaJsonContent(Builder builder) {
        updateCommonValues = builder.updateCommonValues;
        functions = builder.functions;
    }

    public static final class Builder {
        private List<NuwaCommonValue> updateCommonValues;
        private List<NuwaFunction> functions;

        private Builder() {
            updateCommonValues = new ArrayList<NuwaCommonValue>();
            functions = new ArrayList<NuwaFunction>();
        }

        public final NuwaJsonContent build() {
            return new NuwaJsonContent(this);
        }

        /**
         * Adds a setVisibility call on viewId whose arguments are the caller's list, copied in
         * order.
         */
        public final Builder setArgs(String viewId, List<FunctionArg> args) {
            NuwaFunction nuwaFunction = new NuwaFunction();
            nuwaFunction.id = viewId;
            nuwaFunction.function = "setVisibility";
            nuwaFunction.args.addAll(args);
            functions.add(nuwaFunction);
            return this;
        }

        public final Builder setGone(String id) {
            // The Integer values 8, 4 and 0 used by setGone, setInvisible and setVisible match
            // Android's View.GONE, View.INVISIBLE and View.VISIBLE.
            functions.add(NuwaFunction.create(id, "setVisibility", FunctionArg.of("Integer", "8")));
            return this;
        }

        public final Builder setImg(String id, String value) {
            // A null valueId here means toJsonObj leaves that key out for this entry.
            updateCommonValues.add(NuwaCommonValue.create(id, "image", value, null));
            return this;
        }

        public final Builder setImg(String id, String value, String valueId) {
            updateCommonValues.add(NuwaCommonValue.create(id, "image", value, valueId));
            return this;
        }

        public final Builder setInvisible(String id) {
            functions.add(NuwaFunction.create(id, "setVisibility", FunctionArg.of("Integer", "4")));
            return this;
        }

        public final Builder setText(String id, String value) {
            updateCommonValues.add(NuwaCommonValue.create(id, "text", value, null));
            return this;
        }

        public final Builder setText(String id, String value, String valueId) {
            updateCommonValues.add(NuwaCommonValue.create(id, "text", value, valueId));
            return this;
        }

        public final Builder setVisible(String id) {
            functions.add(NuwaFunction.create(id, "setVisibility", FunctionArg.of("Integer", "0")));
            return this;
        }
    }
}
