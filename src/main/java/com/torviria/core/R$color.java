/*
 * Colour resource IDs; VBlurLinearLayout reads the rom13_0 one as its default divider colour.
 */
package com.torviria.core;

public final class R$color {
    public static final int torviria_vblur_linearlayout_divider_color_rom13_0 = 2131034869;
    public static final int torviria_vblur_linearlayout_divider_color_rom15_0 = 2131034870;

    private R$color() {}
}
