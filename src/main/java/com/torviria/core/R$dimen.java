/*
 * Dimension resource IDs; VBlurLinearLayout's constructor reads the rom13_0 one as its initial
 * divider height.
 */
package com.torviria.core;

public final class R$dimen {
    public static final int torviria_vblur_linearlayout_divider_height_rom13_0 = 2131100443;
    public static final int torviria_vblur_linearlayout_divider_height_rom15_0 = 2131100444;

    private R$dimen() {}
}
