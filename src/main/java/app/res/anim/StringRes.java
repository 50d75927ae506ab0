/*
 * Holds a table of named int constants and nothing else. Each field is public static final with a
 * literal initializer, so every one is a compile-time constant that the compiler copies into the
 * code that uses it. The values rise strictly from top to bottom, so no two names share a value.
 * Within runs the values step by one, and between some runs they jump.
 */
package app.res.anim;

/**
 * The class is final and holds no instance state, so fields are read through the class name and
 * never through an object.
 */
public final class StringRes {
    /**
     * Because these are compile-time constants, code that uses a field keeps the old number until
     * it is recompiled, and the fields can also serve as switch case labels.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_font_family_body_1_material = 2131623944;
    public static final int abc_font_family_body_2_material = 2131623945;
    public static final int abc_font_family_button_material = 2131623946;
    public static final int abc_font_family_caption_material = 2131623947;
    public static final int abc_font_family_display_1_material = 2131623948;
    public static final int abc_font_family_display_2_material = 2131623949;
    public static final int abc_font_family_display_3_material = 2131623950;
    public static final int abc_font_family_display_4_material = 2131623951;
    public static final int abc_font_family_headline_material = 2131623952;
    public static final int abc_font_family_menu_material = 2131623953;
    public static final int abc_font_family_subhead_material = 2131623954;
    public static final int abc_font_family_title_material = 2131623955;
    public static final int abc_menu_alt_shortcut_label = 2131623956;
    public static final int abc_menu_ctrl_shortcut_label = 2131623957;
    public static final int abc_menu_delete_shortcut_label = 2131623958;
    public static final int abc_menu_enter_shortcut_label = 2131623959;
    public static final int abc_menu_function_shortcut_label = 2131623960;
    public static final int abc_menu_meta_shortcut_label = 2131623961;
    public static final int abc_menu_shift_shortcut_label = 2131623962;
    public static final int abc_menu_space_shortcut_label = 2131623963;
    public static final int abc_menu_sym_shortcut_label = 2131623964;
    public static final int abc_prepend_shortcut_label = 2131623965;
    public static final int abc_search_hint = 2131623966;
    public static final int abc_searchview_description_clear = 2131623967;
    public static final int abc_searchview_description_query = 2131623968;
    public static final int abc_searchview_description_search = 2131623969;
    public static final int abc_searchview_description_submit = 2131623970;
    public static final int abc_searchview_description_voice = 2131623971;
    public static final int abc_shareactionprovider_share_with = 2131623972;
    public static final int abc_shareactionprovider_share_with_application = 2131623973;
    public static final int abc_toolbar_collapse_description = 2131623974;
    /**
     * The values jump here from 2131623974 to 2131623991, a step of 17, so a constant cannot be
     * derived from its neighbour by adding one across a break.
     */
    public static final int appConfigVersionName = 2131623991;


    public static final int app_name = 2131623992;
    public static final int appbar_scrolling_view_behavior = 2131623993;
    /**
     * The step from the line above is 2, from 2131623993 to 2131623995.
     */
    public static final int barcode_header = 2131623995;
    public static final int bind_title = 2131624009;
    public static final int bottom_sheet_behavior = 2131624010;
    public static final int character_counter_content_description = 2131624012;
    public static final int character_counter_pattern = 2131624013;
    public static final int client = 2131624018;
    /**
     * The eleven exo_controls names run consecutively from 2131624030 to 2131624040.
     */
    public static final int exo_controls_fastforward_description = 2131624030;
    public static final int exo_controls_next_description = 2131624031;
    public static final int exo_controls_pause_description = 2131624032;
    public static final int exo_controls_play_description = 2131624033;
    public static final int exo_controls_previous_description = 2131624034;
    public static final int exo_controls_repeat_all_description = 2131624035;
    public static final int exo_controls_repeat_off_description = 2131624036;
    public static final int exo_controls_repeat_one_description = 2131624037;
    public static final int exo_controls_rewind_description = 2131624038;
    public static final int exo_controls_shuffle_description = 2131624039;
    public static final int exo_controls_stop_description = 2131624040;
    public static final int fab_transformation_scrim_behavior = 2131624041;
    public static final int fab_transformation_sheet_behavior = 2131624042;
    public static final int get_verify_code = 2131624043;


    public static final int hide_bottom_view_on_scroll_behavior = 2131624048;
    public static final int just_now = 2131624055;
    /**
     * The values rise even where the names are not in alphabetical order. login_talrizo is
     * 2131624071 and the login_header below it is 2131624072.
     */
    public static final int login_talrizo = 2131624071;
    public static final int login_header = 2131624072;
    public static final int mobile_partake = 2131624075;
    public static final int mtrl_chip_close_icon_content_description = 2131624076;
    public static final int my_daka_feed = 2131624077;
    public static final int network_error = 2131624078;
    public static final int network_unavailable = 2131624079;
    /**
     * The fifteen num_ names run consecutively from 2131624081 to 2131624095 in the string order
     * of their suffixes. So num_10 sits between num_1 and num_100, and num_2 (2131624088) comes
     * after num_100000000 (2131624087), so a value's position does not follow the numeric order of
     * its suffix.
     */
    public static final int num_0 = 2131624081;
    public static final int num_1 = 2131624082;
    public static final int num_10 = 2131624083;
    public static final int num_100 = 2131624084;
    public static final int num_1000 = 2131624085;
    public static final int num_10000 = 2131624086;
    public static final int num_100000000 = 2131624087;
    public static final int num_2 = 2131624088;
    public static final int num_3 = 2131624089;
    public static final int num_4 = 2131624090;
    public static final int num_5 = 2131624091;
    public static final int num_6 = 2131624092;
    public static final int num_7 = 2131624093;
    public static final int num_8 = 2131624094;
    public static final int num_9 = 2131624095;
    /**
     * The four partake_ names are consecutive, from 2131624096 to 2131624099.
     */
    public static final int partake_duplicated = 2131624096;
    public static final int partake_expired = 2131624097;
    public static final int partake_subtitle = 2131624098;
    public static final int partake_success = 2131624099;
    public static final int password_toggle_content_description = 2131624102;
    public static final int path_password_eye = 2131624103;
    public static final int path_password_eye_mask_strike_through = 2131624104;
    public static final int path_password_eye_mask_visible = 2131624105;
    public static final int path_password_strike_through = 2131624106;
    public static final int person_center = 2131624111;
    public static final int pull_refresh_info_loading = 2131624119;


    /**
     * The same pattern as the login pair holds here: register_talrizo is 2131624126, one below
     * register_header.
     */
    public static final int register_talrizo = 2131624126;
    public static final int register_header = 2131624127;
    public static final int register_protocol_tips = 2131624128;
    public static final int register_title = 2131624129;


    public static final int sdcard_not_exist = 2131624131;
    public static final int search_menu_title = 2131624132;


    /**
     * The four select_ names run from 2131624133 to 2131624136, one after sdcard_not_exist and
     * search_menu_title.
     */
    public static final int select_default_player = 2131624133;
    public static final int select_hd_default = 2131624134;
    public static final int select_hd_not_default = 2131624135;
    public static final int select_ijk_player = 2131624136;
    public static final int share_training_data = 2131624139;
    public static final int splash_privacy = 2131624140;
    public static final int status_bar_notification_info_overflow = 2131624141;
    public static final int unknown_time = 2131624167;
    public static final int view_daka_feed = 2131624168;
    public static final int view_training_history = 2131624169;
    public static final int vip_rights = 2131624170;
    /**
     * vip_rights_1 to vip_rights_4 follow vip_rights directly, stepping by one from 2131624171 to
     * 2131624174.
     */
    public static final int vip_rights_1 = 2131624171;
    public static final int vip_rights_2 = 2131624172;
    public static final int vip_rights_3 = 2131624173;
    public static final int vip_rights_4 = 2131624174;
    /**
     * The five x_..._ago_suffix names are consecutive, from 2131624195 to 2131624199.
     */
    public static final int x_day_ago_suffix = 2131624195;
    public static final int x_hour_ago_suffix = 2131624196;
    public static final int x_minute_ago_suffix = 2131624197;
    public static final int x_month_ago_suffix = 2131624198;
    public static final int x_year_ago_suffix = 2131624199;
    /**
     * This is the last and largest value in the table.
     */
    public static final int yoga_fit_name = 2131624200;
}
