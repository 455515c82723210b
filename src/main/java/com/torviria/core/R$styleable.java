/*
 * Styleable arrays for obtainStyledAttributes, each holding one attribute ID equal to a value in
 * R$attr. Both index constants are 0 because each attribute is the only entry in its array.
 */
package com.torviria.core;

public final class R$styleable {
    public static final int[] VBlurRelativeLayout;
    public static final int[] VBlurRelativeLayout_Layout;
    public static final int VBlurRelativeLayout_Layout_layout_os50_blur_effect = 0;
    public static final int VBlurRelativeLayout_blurShareGroupId = 0;

    static {
        VBlurRelativeLayout = new int[]{2130903151};
        VBlurRelativeLayout_Layout = new int[]{2130903703};
    }

    private R$styleable() {
        super();
    }
}
