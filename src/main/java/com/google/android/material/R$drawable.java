/*
 * Holds named integer identifiers for drawables as public static final constants in a holder class
 * that cannot be instantiated. No method reads or changes them, and code elsewhere refers to each
 * one by its field name instead of a raw number. Each field is a compile-time constant, so the
 * Java compiler copies its value into any class that references it. A changed value here only
 * reaches those classes once they are recompiled. The values rise strictly with the alphabetical
 * order of the field names, but some numbers are skipped, so an identifier cannot be worked out
 * from a neighbour by adding one.
 */
package com.google.android.material;

/**
 * The class is final and has only a private constructor, so it serves purely as a namespace for
 * static constants. It is declared here as a top-level class, and the dollar sign in its name is
 * an ordinary identifier character in Java, not nested-class syntax.
 */
public final class R$drawable {
  /**
   * This starts a consecutive run of values. From 2131165224 up to abc_vector_test at 2131165302
   * there are 79 fields, and 2131165302 - 2131165224 + 1 = 79, so no number in that range is
   * skipped.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165224;
  
  /**
   * Every value here falls within the positive int range, so it can be stored, compared and passed
   * wherever an int is expected without widening or sign issues.
   */
  public static final int abc_action_bar_item_background_material = 2131165225;
  
  public static final int abc_btn_borderless_material = 2131165226;
  
  public static final int abc_btn_check_material = 2131165227;
  
  /**
   * This field and abc_btn_check_material sit next to each other but are separate constants with
   * their own values. Code must name the one it means rather than reach it by offsetting from the
   * other, because the spacing between related names is not guaranteed across the class.
   */
  public static final int abc_btn_check_material_anim = 2131165228;
  
  /**
   * Because these fields are constant variables, they are allowed as case labels in a switch
   * statement. Duplicate labels would fail to compile, and that cannot happen among these fields
   * because the values strictly increase from top to bottom, so no two are equal.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165229;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165230;
  
  public static final int abc_btn_colored_material = 2131165231;
  
  public static final int abc_btn_default_mtrl_shape = 2131165232;
  
  public static final int abc_btn_radio_material = 2131165233;
  
  public static final int abc_btn_radio_material_anim = 2131165234;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165235;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165236;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165237;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165238;
  
  public static final int abc_cab_background_internal_bg = 2131165239;
  
  public static final int abc_cab_background_top_material = 2131165240;
  
  public static final int abc_cab_background_top_mtrl_alpha = 2131165241;
  
  public static final int abc_control_background_material = 2131165242;
  
  public static final int abc_dialog_material_background = 2131165243;
  
  public static final int abc_edit_text_material = 2131165244;
  
  public static final int abc_ic_ab_back_material = 2131165245;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165246;
  
  public static final int abc_ic_clear_material = 2131165247;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165248;
  
  public static final int abc_ic_go_search_api_material = 2131165249;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165250;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165251;
  
  public static final int abc_ic_menu_overflow_material = 2131165252;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165253;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165254;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 2131165255;
  
  public static final int abc_ic_search_api_material = 2131165256;
  
  public static final int abc_ic_voice_search_api_material = 2131165257;
  
  public static final int abc_item_background_holo_dark = 2131165258;
  
  public static final int abc_item_background_holo_light = 2131165259;
  
  public static final int abc_list_divider_material = 2131165260;
  
  public static final int abc_list_divider_mtrl_alpha = 2131165261;
  
  public static final int abc_list_focused_holo = 2131165262;
  
  public static final int abc_list_longpressed_holo = 2131165263;
  
  public static final int abc_list_pressed_holo_dark = 2131165264;
  
  public static final int abc_list_pressed_holo_light = 2131165265;
  
  public static final int abc_list_selector_background_transition_holo_dark = 2131165266;
  
  public static final int abc_list_selector_background_transition_holo_light = 2131165267;
  
  public static final int abc_list_selector_disabled_holo_dark = 2131165268;
  
  public static final int abc_list_selector_disabled_holo_light = 2131165269;
  
  public static final int abc_list_selector_holo_dark = 2131165270;
  
  public static final int abc_list_selector_holo_light = 2131165271;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165272;
  
  public static final int abc_popup_background_mtrl_mult = 2131165273;
  
  public static final int abc_ratingbar_indicator_material = 2131165274;
  
  public static final int abc_ratingbar_material = 2131165275;
  
  public static final int abc_ratingbar_small_material = 2131165276;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165277;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165278;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165279;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 2131165280;
  
  public static final int abc_scrubber_track_mtrl_alpha = 2131165281;
  
  public static final int abc_seekbar_thumb_material = 2131165282;
  
  public static final int abc_seekbar_tick_mark_material = 2131165283;
  
  public static final int abc_seekbar_track_material = 2131165284;
  
  public static final int abc_spinner_mtrl_am_alpha = 2131165285;
  
  public static final int abc_spinner_textfield_background_material = 2131165286;
  
  public static final int abc_star_black_48dp = 2131165287;
  
  public static final int abc_star_half_black_48dp = 2131165288;
  
  public static final int abc_switch_thumb_material = 2131165289;
  
  public static final int abc_switch_track_mtrl_alpha = 2131165290;
  
  public static final int abc_tab_indicator_material = 2131165291;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131165292;
  
  public static final int abc_text_cursor_material = 2131165293;
  
  public static final int abc_text_select_handle_left_mtrl = 2131165294;
  
  public static final int abc_text_select_handle_middle_mtrl = 2131165295;
  
  public static final int abc_text_select_handle_right_mtrl = 2131165296;
  
  public static final int abc_textfield_activated_mtrl_alpha = 2131165297;
  
  public static final int abc_textfield_default_mtrl_alpha = 2131165298;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165299;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 2131165300;
  
  public static final int abc_textfield_search_material = 2131165301;
  
  public static final int abc_vector_test = 2131165302;
  
  /**
   * The sequence jumps here. abc_vector_test is 2131165302 and this field is 2131165306, a step of
   * 4, so the three numbers in between match no field in this class. A lookup by number has to use
   * the exact values shown.
   */
  public static final int avd_hide_password = 2131165306;
  
  public static final int avd_show_password = 2131165307;
  
  /**
   * Another consecutive run begins here. It runs from 2131165308 through
   * design_snackbar_background at 2131165320: 13 fields for 13 values, with no gap.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165308;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165309;
  
  public static final int btn_checkbox_unchecked_mtrl = 2131165310;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165311;
  
  public static final int btn_radio_off_mtrl = 2131165312;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 2131165313;
  
  public static final int btn_radio_on_mtrl = 2131165314;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 2131165315;
  
  public static final int design_fab_background = 2131165316;
  
  public static final int design_ic_visibility = 2131165317;
  
  public static final int design_ic_visibility_off = 2131165318;
  
  public static final int design_password_eye = 2131165319;
  
  public static final int design_snackbar_background = 2131165320;
  
  /**
   * A one-step gap comes just before this field. design_snackbar_background is 2131165320 and this
   * field is 2131165322, so 2131165321 matches no constant here. From this field through
   * notify_panel_notification_icon_bg at 2131165412, the run is consecutive again: 91 fields for
   * 91 values.
   */
  public static final int ic_arrow_back_black_24 = 2131165322;
  
  public static final int ic_call_answer = 2131165323;
  
  public static final int ic_call_answer_low = 2131165324;
  
  public static final int ic_call_answer_video = 2131165325;
  
  public static final int ic_call_answer_video_low = 2131165326;
  
  public static final int ic_call_decline = 2131165327;
  
  public static final int ic_call_decline_low = 2131165328;
  
  public static final int ic_clear_black_24 = 2131165329;
  
  public static final int ic_clock_black_24dp = 2131165330;
  
  public static final int ic_keyboard_black_24dp = 2131165331;
  
  public static final int ic_m3_chip_check = 2131165332;
  
  public static final int ic_m3_chip_checked_circle = 2131165333;
  
  public static final int ic_m3_chip_close = 2131165334;
  
  public static final int ic_mtrl_checked_circle = 2131165335;
  
  public static final int ic_mtrl_chip_checked_black = 2131165336;
  
  public static final int ic_mtrl_chip_checked_circle = 2131165337;
  
  public static final int ic_mtrl_chip_close_circle = 2131165338;
  
  public static final int ic_search_black_24 = 2131165339;
  
  /**
   * The order follows the names character by character. indeterminate_static comes after
   * ic_search_black_24 because 'n' sorts after 'c' in the second character. Its value, 2131165340,
   * is exactly one above 2131165339.
   */
  public static final int indeterminate_static = 2131165340;
  
  /**
   * A digit sorts before any lowercase letter, so names beginning m3_ come before those beginning
   * material_. For example, m3_tabs_transparent_background at 2131165351 is followed directly by
   * material_cursor_drawable at 2131165352.
   */
  public static final int m3_avd_hide_password = 2131165341;
  
  public static final int m3_avd_show_password = 2131165342;
  
  public static final int m3_bottom_sheet_drag_handle = 2131165343;
  
  public static final int m3_password_eye = 2131165344;
  
  public static final int m3_popupmenu_background_overlay = 2131165345;
  
  public static final int m3_radiobutton_ripple = 2131165346;
  
  public static final int m3_selection_control_ripple = 2131165347;
  
  public static final int m3_tabs_background = 2131165348;
  
  public static final int m3_tabs_line_indicator = 2131165349;
  
  public static final int m3_tabs_rounded_line_indicator = 2131165350;
  
  public static final int m3_tabs_transparent_background = 2131165351;
  
  public static final int material_cursor_drawable = 2131165352;
  
  public static final int material_ic_calendar_black_24dp = 2131165353;
  
  public static final int material_ic_clear_black_24dp = 2131165354;
  
  public static final int material_ic_edit_black_24dp = 2131165355;
  
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165356;
  
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165357;
  
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165358;
  
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165359;
  
  public static final int material_ic_menu_arrow_down_black_24dp = 2131165360;
  
  public static final int material_ic_menu_arrow_up_black_24dp = 2131165361;
  
  /**
   * Names beginning mtrl_ follow all the material_ names because 't' sorts after 'a' in the second
   * character. The last material_ field is 2131165361 and this field is 2131165362, with nothing
   * between them.
   */
  public static final int mtrl_bottomsheet_drag_handle = 2131165362;
  
  public static final int mtrl_checkbox_button = 2131165363;
  
  public static final int mtrl_checkbox_button_checked_unchecked = 2131165364;
  
  public static final int mtrl_checkbox_button_icon = 2131165365;
  
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131165366;
  
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131165367;
  
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131165368;
  
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165369;
  
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131165370;
  
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165371;
  
  public static final int mtrl_checkbox_button_unchecked_checked = 2131165372;
  
  public static final int mtrl_dialog_background = 2131165373;
  
  public static final int mtrl_dropdown_arrow = 2131165374;
  
  public static final int mtrl_ic_arrow_drop_down = 2131165375;
  
  public static final int mtrl_ic_arrow_drop_up = 2131165376;
  
  public static final int mtrl_ic_cancel = 2131165377;
  
  public static final int mtrl_ic_check_mark = 2131165378;
  
  public static final int mtrl_ic_checkbox_checked = 2131165379;
  
  public static final int mtrl_ic_checkbox_unchecked = 2131165380;
  
  public static final int mtrl_ic_error = 2131165381;
  
  public static final int mtrl_ic_indeterminate = 2131165382;
  
  public static final int mtrl_navigation_bar_item_background = 2131165383;
  
  public static final int mtrl_popupmenu_background = 2131165384;
  
  public static final int mtrl_popupmenu_background_overlay = 2131165385;
  
  /**
   * The ten mtrl_switch_thumb fields occupy 2131165386 through 2131165395, and 2131165395 -
   * 2131165386 + 1 = 10. A name that is a prefix of a longer name sorts first, which is why the
   * plain mtrl_switch_thumb takes the lowest value of the group.
   */
  public static final int mtrl_switch_thumb = 2131165386;
  
  public static final int mtrl_switch_thumb_checked = 2131165387;
  
  public static final int mtrl_switch_thumb_checked_pressed = 2131165388;
  
  public static final int mtrl_switch_thumb_checked_unchecked = 2131165389;
  
  public static final int mtrl_switch_thumb_pressed = 2131165390;
  
  public static final int mtrl_switch_thumb_pressed_checked = 2131165391;
  
  public static final int mtrl_switch_thumb_pressed_unchecked = 2131165392;
  
  public static final int mtrl_switch_thumb_unchecked = 2131165393;
  
  public static final int mtrl_switch_thumb_unchecked_checked = 2131165394;
  
  public static final int mtrl_switch_thumb_unchecked_pressed = 2131165395;
  
  /**
   * The track fields come after every thumb field because 'r' sorts after 'h' in "track" versus
   * "thumb". So this field takes the next number, 2131165396, right after
   * mtrl_switch_thumb_unchecked_pressed.
   */
  public static final int mtrl_switch_track = 2131165396;
  
  public static final int mtrl_switch_track_decoration = 2131165397;
  
  public static final int mtrl_tabs_default_indicator = 2131165398;
  
  public static final int navigation_empty_icon = 2131165399;
  
  /**
   * The notification fields keep the same rule of name order matching value order.
   * notification_action_background at 2131165400 is the lowest of that prefix because "action"
   * sorts before "bg", "icon", "oversize", "template" and "tile".
   */
  public static final int notification_action_background = 2131165400;
  
  public static final int notification_bg = 2131165401;
  
  public static final int notification_bg_low = 2131165402;
  
  public static final int notification_bg_low_normal = 2131165403;
  
  public static final int notification_bg_low_pressed = 2131165404;
  
  public static final int notification_bg_normal = 2131165405;
  
  public static final int notification_bg_normal_pressed = 2131165406;
  
  public static final int notification_icon_background = 2131165407;
  
  public static final int notification_oversize_large_icon_bg = 2131165408;
  
  public static final int notification_template_icon_bg = 2131165409;
  
  public static final int notification_template_icon_low_bg = 2131165410;
  
  public static final int notification_tile_bg = 2131165411;
  
  /**
   * This is the last field of the long consecutive run that began at ic_arrow_back_black_24.
   * notify_ sorts after every notification_ name because 'y' sorts after 'i' at the fifth
   * character.
   */
  public static final int notify_panel_notification_icon_bg = 2131165412;
  
  /**
   * This is the last jump in the class. notify_panel_notification_icon_bg is 2131165412 and this
   * field is 2131165468, a step of 56, so the 55 numbers in between match nothing here. The final
   * three fields then run consecutively up to 2131165470.
   */
  public static final int test_level_drawable = 2131165468;
  
  public static final int tooltip_frame_dark = 2131165469;
  
  /**
   * 2131165470 is the largest value in the class. Code that checks whether a number belongs to
   * this set must look for an exact match rather than test a range, because of the gaps above.
   */
  public static final int tooltip_frame_light = 2131165470;
  
  /**
   * Because this constructor is private, no other class can create an instance. The fields are all
   * static and never need one, so this constructor exists only to block instantiation and is never
   * called.
   */
  private R$drawable() {}
}
