package com.vivo.vipc.internal.common.nuwa;

/** One argument of a card function: its primitive type and value, as text. */
public class FunctionArg {
    public String primitive;
    public String value;

    public static FunctionArg of(String primitive, String value) {
        FunctionArg arg = new FunctionArg();
        arg.primitive = primitive;
        arg.value = value;
        return arg;
    }

    @Override
    public String toString() {
        return primitive + ":" + value;
    }
}
