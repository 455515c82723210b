package com.vivo.vipc.internal.common.nuwa;

/** A value a card's view shows: view id, type ("text" or "image"), value and value id. */
public class NuwaCommonValue {
    public String id;
    public String type;
    public String value;
    public String valueId;

    public static NuwaCommonValue create(String id, String type, String value, String valueId) {
        NuwaCommonValue commonValue = new NuwaCommonValue();
        commonValue.id = id;
        commonValue.type = type;
        commonValue.value = value;
        commonValue.valueId = valueId;
        return commonValue;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", type=" + type + ", value=" + value + ", valueId=" + valueId + "}";
    }
}
