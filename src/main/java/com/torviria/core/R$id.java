/*
 * View ID resource constants, used by the blur layouts as keys for tags they set on child views.
 * Some are literal compile-time constants; the rest are declared without a value and assigned in
 * the static initializer.
 */
package com.torviria.core;

public final class R$id {
    public static final int keep_background = 2131230938;
    /**
     * Declared without a value, so this is not a compile-time constant: callers read it at run
     * time rather than having it inlined, and it cannot serve as a switch case label.
     */
    public static final int torviria_vcore_animatedvectordrawable_listener_rom14;
    public static final int torviria_vcore_badge_drawable_attach_animator_rom14 = 2131231043;
    public static final int torviria_vcore_badge_drawable_detach_animator_rom14 = 2131231044;
    public static final int torviria_vcore_viewtouchlistener_alpha_rom14;
    public static final int torviria_vcore_viewtouchlistener_animType_rom14;
    public static final int torviria_vcore_viewtouchlistener_customtouchlistener_rom14;
    public static final int torviria_vcore_viewtouchlistener_down_animator_animatorlistener_rom14 = 2131231048;
    public static final int torviria_vcore_viewtouchlistener_down_animator_rom14;
    public static final int torviria_vcore_viewtouchlistener_scale_rom14;
    public static final int torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14;
    public static final int torviria_vcore_viewtouchlistener_up_animator_rom14;
    /**
     * VBlurLinearLayout and VBlurRelativeLayout set Boolean.TRUE under this key on each child they
     * clear.
     */
    public static final int tag_child_view_clear_material;
    /**
     * Both blur layouts store their current blurAlpha as a Float under this key on their children.
     */
    public static final int tag_child_view_material_blur_alpha;
    public static final int tag_child_view_show_divider = 2131231165;
    public static final int tag_last_set_fontlevel_curfontlimit;
    public static final int tag_last_set_fontlevel_curtextsize;
    public static final int tag_last_set_fontlevel_curtotextsize;

    static {
        // Each blank final must be assigned exactly once in this block, or the class does not
        // compile.
        torviria_vcore_animatedvectordrawable_listener_rom14 = 2131231042;
        torviria_vcore_viewtouchlistener_customtouchlistener_rom14 = 2131231047;
        torviria_vcore_viewtouchlistener_scale_rom14 = 2131231050;
        torviria_vcore_viewtouchlistener_alpha_rom14 = 2131231045;
        torviria_vcore_viewtouchlistener_animType_rom14 = 2131231046;
        torviria_vcore_viewtouchlistener_down_animator_rom14 = 2131231049;
        torviria_vcore_viewtouchlistener_up_animator_rom14 = 2131231052;
        torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14 = 2131231051;
        tag_child_view_clear_material = 2131231163;
        tag_child_view_material_blur_alpha = 2131231164;
        tag_last_set_fontlevel_curfontlimit = 2131231166;
        tag_last_set_fontlevel_curtextsize = 2131231167;
        tag_last_set_fontlevel_curtotextsize = 2131231168;
    }

    private R$id() {
        super();
    }
}
