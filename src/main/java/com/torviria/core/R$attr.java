/*
 * Attribute resource ID constants; R$styleable's arrays hold these same two values.
 */
package com.torviria.core;

public final class R$attr {
    public static final int blurShareGroupId = 2130903151;
    public static final int layout_os50_blur_effect = 2130903703;

    private R$attr() {}
}
