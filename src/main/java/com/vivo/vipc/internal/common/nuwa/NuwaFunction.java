/*
 * Describes one method call to make on a card's view: the view id, the method name and typed text
 * arguments. It serializes the call to JSON as part of the card content.
 */
package com.vivo.vipc.internal.common.nuwa;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A call on a card's view, such as setVisibility, with its arguments. */
public class NuwaFunction {
    public String id;
    public String function;
    /**
     * Never null; create appends the given arguments in order.
     */
    public List<FunctionArg> args = new ArrayList<FunctionArg>();

    public static NuwaFunction create(String id, String function, FunctionArg... args) {
        NuwaFunction nuwaFunction = new NuwaFunction();
        nuwaFunction.id = id;
        nuwaFunction.function = function;
        // With no varargs, the list stays empty and toJsonObj writes an empty args array.
        nuwaFunction.args.addAll(Arrays.asList(args));
        return nuwaFunction;
    }

    public JSONObject toJsonObj() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so a missing id or function leaves the key out instead of
        // writing null.
        json.putOpt("id", id);
        json.putOpt("function", function);
        JSONArray array = new JSONArray();
        for (FunctionArg arg : args) {
            // Example: FunctionArg.of("int", "8") becomes {"primitive":"int","value":"8"}; a null
            // value drops the value key.
            array.put(new JSONObject().putOpt("primitive", arg.primitive).putOpt("value", arg.value));
        }
        json.putOpt("args", array);
        return json;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", function=" + function + ", args=" + args + "}";
    }
}
