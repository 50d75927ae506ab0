/*
 * Holds a flat table of named int values, one public static final field per entry, with no methods
 * and no logic of its own. Callers read a field to get its number, and nothing here looks values
 * up, validates them or maps them back to names. Most fields are constant expressions that the
 * Java compiler copies into each class that reads them. Seven are blank finals that the static
 * block at the end fills in, so readers fetch those seven from this class at run time, after it
 * has been initialized. The values rise strictly in declaration order, so no two fields share a
 * number.
 */
package app.res.anim;

/**
 * Final, so it can't be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one, though every member is static and an instance would hold no state. Changing any
 * value that is initialized inline means recompiling every class that reads it, because the old
 * number is already copied into those classes.
 */
public final class DrawableResources {

  /**
   * Values follow the alphabetical order of the names. This first name gets 2131165190, and each
   * later name gets a larger number, usually exactly one more;
   * abc_action_bar_item_background_material, next in spelling, holds 2131165191.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;

  public static final int abc_action_bar_item_background_material = 2131165191;

  public static final int abc_btn_borderless_material = 2131165192;

  public static final int abc_btn_check_material = 2131165193;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;

  public static final int abc_btn_colored_material = 2131165196;

  public static final int abc_btn_default_mtrl_shape = 2131165197;

  public static final int abc_btn_radio_material = 2131165198;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;

  public static final int abc_cab_background_internal_bg = 2131165203;

  public static final int abc_cab_background_top_material = 2131165204;

  public static final int abc_cab_background_top_mtrl_alpha = 2131165205;

  public static final int abc_control_background_material = 2131165206;

  public static final int abc_dialog_material_background = 2131165207;

  public static final int abc_edit_text_material = 2131165208;

  public static final int abc_ic_ab_back_material = 2131165209;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;

  public static final int abc_ic_clear_material = 2131165211;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165212;

  public static final int abc_ic_go_search_api_material = 2131165213;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165214;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165215;

  public static final int abc_ic_menu_overflow_material = 2131165216;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165217;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165218;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131165219;

  public static final int abc_ic_search_api_material = 2131165220;

  public static final int abc_ic_star_black_16dp = 2131165221;

  public static final int abc_ic_star_black_36dp = 2131165222;

  public static final int abc_ic_star_black_48dp = 2131165223;

  public static final int abc_ic_star_half_black_16dp = 2131165224;

  public static final int abc_ic_star_half_black_36dp = 2131165225;

  public static final int abc_ic_star_half_black_48dp = 2131165226;

  public static final int abc_ic_voice_search_api_material = 2131165227;

  public static final int abc_item_background_holo_dark = 2131165228;

  public static final int abc_item_background_holo_light = 2131165229;

  public static final int abc_list_divider_material = 2131165230;

  public static final int abc_list_divider_mtrl_alpha = 2131165231;

  public static final int abc_list_focused_holo = 2131165232;

  public static final int abc_list_longpressed_holo = 2131165233;

  public static final int abc_list_pressed_holo_dark = 2131165234;

  public static final int abc_list_pressed_holo_light = 2131165235;

  public static final int abc_list_selector_background_transition_holo_dark = 2131165236;

  public static final int abc_list_selector_background_transition_holo_light = 2131165237;

  public static final int abc_list_selector_disabled_holo_dark = 2131165238;

  public static final int abc_list_selector_disabled_holo_light = 2131165239;

  public static final int abc_list_selector_holo_dark = 2131165240;

  public static final int abc_list_selector_holo_light = 2131165241;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165242;

  public static final int abc_popup_background_mtrl_mult = 2131165243;

  public static final int abc_ratingbar_indicator_material = 2131165244;

  public static final int abc_ratingbar_material = 2131165245;

  public static final int abc_ratingbar_small_material = 2131165246;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165247;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165248;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165249;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131165250;

  public static final int abc_scrubber_track_mtrl_alpha = 2131165251;

  public static final int abc_seekbar_thumb_material = 2131165252;

  public static final int abc_seekbar_tick_mark_material = 2131165253;

  public static final int abc_seekbar_track_material = 2131165254;

  public static final int abc_spinner_mtrl_am_alpha = 2131165255;

  public static final int abc_spinner_textfield_background_material = 2131165256;

  public static final int abc_switch_thumb_material = 2131165257;

  public static final int abc_switch_track_mtrl_alpha = 2131165258;

  public static final int abc_tab_indicator_material = 2131165259;

  public static final int abc_tab_indicator_mtrl_alpha = 2131165260;

  public static final int abc_text_cursor_material = 2131165261;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131165262;

  public static final int abc_text_select_handle_left_mtrl_light = 2131165263;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131165264;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131165265;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131165266;

  public static final int abc_text_select_handle_right_mtrl_light = 2131165267;

  public static final int abc_textfield_activated_mtrl_alpha = 2131165268;

  public static final int abc_textfield_default_mtrl_alpha = 2131165269;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165270;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131165271;

  public static final int abc_textfield_search_material = 2131165272;

  /**
   * abc_vector_test holds 2131165273 and the next field, actionbar_back_dark, holds 2131165276, so
   * 2131165274 and 2131165275 belong to no field here. Adding an offset to one field's value
   * therefore does not reliably give the value of its neighbour.
   */
  public static final int abc_vector_test = 2131165273;

  public static final int actionbar_back_dark = 2131165276;

  public static final int activity_focus_border = 2131165277;

  /**
   * Declared without an initializer; the static block gives it 2131165278, which still sits
   * between activity_focus_border (2131165277) and audio1 (2131165279). Because it is not a
   * constant expression, it can't be used as a switch case label, and readers get its value from
   * this class at run time instead of a copy.
   */
  public static final int anim_audio;

  /**
   * audio1 through audio6 run contiguously from 2131165279 to 2131165284, one apart, so the digit
   * suffix and the value step together for this short series.
   */
  public static final int audio1 = 2131165279;

  public static final int audio2 = 2131165280;

  public static final int audio3 = 2131165281;

  public static final int audio4 = 2131165282;

  public static final int audio5 = 2131165283;

  public static final int audio6 = 2131165284;

  /**
   * The avd_hide_password and avd_show_password pair sits one apart, at 2131165285 and 2131165286.
   * background_gradient_shadow then skips 2131165287.
   */
  public static final int avd_hide_password = 2131165285;

  public static final int avd_show_password = 2131165286;

  public static final int background_gradient_shadow = 2131165288;

  public static final int badge_bg = 2131165289;

  /**
   * After badge_bg at 2131165289 the numbers jump to 2131165303, so this btn_bg_ run of ten
   * fields, ending at 2131165312, starts well past its alphabetical predecessor.
   */
  public static final int btn_bg_cancel = 2131165303;

  public static final int btn_bg_dark = 2131165304;

  public static final int btn_bg_download = 2131165305;

  public static final int btn_bg_round_yellow = 2131165306;

  public static final int btn_bg_solid_white = 2131165307;

  public static final int btn_bg_solid_yellow = 2131165308;

  public static final int btn_bg_solid_yellow2 = 2131165309;

  public static final int btn_bg_yellow_transparent = 2131165310;

  public static final int btn_bg_yellow_with_border = 2131165311;

  public static final int btn_bg_yellow_without_border = 2131165312;

  public static final int btn_big_default = 2131165313;

  public static final int btn_big_focus = 2131165314;

  public static final int btn_small_default = 2131165317;

  public static final int btn_small_focus = 2131165318;

  public static final int button_bg_focus_yellow = 2131165319;

  public static final int cancel_button_img = 2131165322;

  public static final int cancel_button_img_focus = 2131165323;

  public static final int card_bottom_shadow = 2131165324;

  /**
   * chart_bg0 through chart_bg4 are five consecutive values, 2131165325 to 2131165329. The other
   * chart_ fields continue the count without a break up to 2131165336.
   */
  public static final int chart_bg0 = 2131165325;

  public static final int chart_bg1 = 2131165326;

  public static final int chart_bg2 = 2131165327;

  public static final int chart_bg3 = 2131165328;

  public static final int chart_bg4 = 2131165329;

  public static final int chart_center_tint0 = 2131165330;

  public static final int chart_center_tint_color0 = 2131165331;

  public static final int chart_circle = 2131165332;

  public static final int chart_circle_2 = 2131165333;

  public static final int chart_fade_red = 2131165334;

  public static final int chart_indicator_text_bg = 2131165335;

  public static final int chart_indicator_text_bg_bottom_arrow = 2131165336;

  public static final int circle_point = 2131165346;

  public static final int common_btn_bg = 2131165356;

  public static final int common_button_bg = 2131165357;

  public static final int common_card_item_bg = 2131165358;

  public static final int common_edit_bg = 2131165359;

  public static final int common_focus_bg = 2131165360;

  public static final int common_focus_round_bg = 2131165361;

  public static final int common_highlight_mask_light = 2131165362;

  public static final int common_indicator = 2131165363;

  public static final int common_indicator_default = 2131165364;

  public static final int common_indicator_focus = 2131165365;

  public static final int common_loading_bg = 2131165366;

  public static final int common_round_bg_dark100 = 2131165367;

  public static final int common_round_bg_dark70 = 2131165368;

  public static final int common_round_stroke_yellow = 2131165369;

  public static final int common_shadow_bg = 2131165370;

  public static final int common_text_bg = 2131165371;

  public static final int common_toast_bg = 2131165372;

  public static final int crop_nav_bar_highlight_mask = 2131165374;

  public static final int customer_service_btn_bg = 2131165375;

  public static final int design_bottom_navigation_item_background = 2131165376;

  public static final int design_fab_background = 2131165377;

  public static final int design_ic_visibility = 2131165378;

  public static final int design_ic_visibility_off = 2131165379;

  public static final int design_password_eye = 2131165380;

  public static final int design_snackbar_background = 2131165381;

  public static final int detail_select_item_bg = 2131165382;

  public static final int dialog_button_bg = 2131165383;

  /**
   * The bare name sorts before its suffixed forms, so diff_1 is 2131165384, diff_1_checked is
   * 2131165385 and diff_1_default is 2131165386.
   */
  public static final int diff_1 = 2131165384;

  public static final int diff_1_checked = 2131165385;

  public static final int diff_1_default = 2131165386;

  public static final int download_button_img = 2131165388;

  public static final int download_button_img_focus = 2131165389;

  public static final int edit_bg_focus_gray = 2131165390;

  public static final int edit_bg_gray = 2131165391;

  public static final int edit_cursor_yellow = 2131165392;

  /**
   * error holds 2131165400 while edit_cursor_yellow just before it holds 2131165392; the seven
   * numbers between them are unused here.
   */
  public static final int error = 2131165400;

  public static final int exo_controls_fastforward = 2131165401;

  public static final int exo_controls_fullscreen_enter = 2131165402;

  public static final int exo_controls_fullscreen_exit = 2131165403;

  public static final int exo_controls_next = 2131165404;

  public static final int exo_controls_pause = 2131165405;

  public static final int exo_controls_play = 2131165406;

  public static final int exo_controls_previous = 2131165407;

  public static final int exo_controls_repeat_all = 2131165408;

  public static final int exo_controls_repeat_off = 2131165409;

  public static final int exo_controls_repeat_one = 2131165410;

  public static final int exo_controls_rewind = 2131165411;

  public static final int exo_controls_shuffle = 2131165412;

  public static final int exo_edit_mode_logo = 2131165413;

  public static final int fittimeqr = 2131165414;

  public static final int focus_blue_round_bottom_left = 2131165415;

  public static final int focus_blue_round_bottom_right = 2131165416;

  public static final int focus_yellow_round_bottom = 2131165417;

  public static final int focus_yellow_round_bottom_left = 2131165418;

  public static final int focus_yellow_round_bottom_right = 2131165419;

  public static final int focus_yellow_round_middle = 2131165420;

  public static final int focus_yellow_round_top = 2131165421;

  public static final int history_circle_pointer = 2131165423;

  public static final int ic_mtrl_chip_checked_black = 2131165427;

  public static final int ic_mtrl_chip_checked_circle = 2131165428;

  public static final int ic_mtrl_chip_close_circle = 2131165429;

  public static final int icon_alipay = 2131165431;

  public static final int icon_arrows_up = 2131165432;

  public static final int icon_arrows_up_dark = 2131165433;

  public static final int icon_arrows_up_white = 2131165434;

  /**
   * Blank final, assigned 2131165435 in the static block. Together with icon_audio_play
   * (2131165436) and icon_avatar (2131165437) it fills the run between icon_arrows_up_white
   * (2131165434) and icon_badge (2131165438). All three behave as run-time reads, not inlined
   * constants.
   */
  public static final int icon_audio_pause;

  public static final int icon_audio_play;

  public static final int icon_avatar;

  public static final int icon_badge = 2131165438;

  /**
   * Blank final set to 2131165439 in the static block, one below icon_check_dark_focused at
   * 2131165440, so it keeps the ascending order even though its value does not appear on this
   * line.
   */
  public static final int icon_check;

  public static final int icon_check_dark_focused = 2131165440;

  public static final int icon_check_dark_unfocused = 2131165441;

  public static final int icon_customer_service = 2131165442;

  public static final int icon_play_video_button = 2131165444;

  public static final int icon_success = 2131165445;

  /**
   * Blank final set to 2131165446 in the static block, between icon_success (2131165445) and
   * icon_uncheck_dark_focused (2131165447).
   */
  public static final int icon_uncheck;

  public static final int icon_uncheck_dark_focused = 2131165447;

  public static final int icon_uncheck_dark_unfocused = 2131165448;

  public static final int icon_wechat_logo = 2131165449;

  public static final int icon_wechat_payment_logo = 2131165450;

  public static final int item_bg_round_focus = 2131165452;

  public static final int item_bg_round_yellow = 2131165453;

  public static final int item_focus_border = 2131165454;

  public static final int item_focus_border_lr = 2131165455;

  public static final int item_focus_border_no_shadow = 2131165456;

  public static final int item_focus_border_shadow = 2131165457;

  /**
   * The bare loading entry, 2131165459, sorts ahead of all its numbered forms, which begin at
   * 2131165460.
   */
  public static final int loading = 2131165459;

  /**
   * Suffixes sort as text, not as numbers. loading_0 is 2131165460, loading_1 is 2131165461 and
   * loading_10 is 2131165462, so the ten-plus entries come before loading_2.
   */
  public static final int loading_0 = 2131165460;

  public static final int loading_1 = 2131165461;

  public static final int loading_10 = 2131165462;

  public static final int loading_11 = 2131165463;

  public static final int loading_12 = 2131165464;

  public static final int loading_13 = 2131165465;

  public static final int loading_14 = 2131165466;

  public static final int loading_15 = 2131165467;

  public static final int loading_16 = 2131165468;

  public static final int loading_17 = 2131165469;

  public static final int loading_18 = 2131165470;

  public static final int loading_19 = 2131165471;

  /**
   * Traced through the text ordering, loading_2 gets 2131165472, one above loading_19 at
   * 2131165471. Stepping from loading_1 to loading_2 in value therefore jumps eleven, not one.
   */
  public static final int loading_2 = 2131165472;

  public static final int loading_20 = 2131165473;

  public static final int loading_21 = 2131165474;

  public static final int loading_22 = 2131165475;

  public static final int loading_23 = 2131165476;

  public static final int loading_24 = 2131165477;

  public static final int loading_25 = 2131165478;

  public static final int loading_26 = 2131165479;

  public static final int loading_27 = 2131165480;

  public static final int loading_28 = 2131165481;

  public static final int loading_29 = 2131165482;

  public static final int loading_3 = 2131165483;

  public static final int loading_30 = 2131165484;

  public static final int loading_31 = 2131165485;

  public static final int loading_32 = 2131165486;

  public static final int loading_33 = 2131165487;

  public static final int loading_34 = 2131165488;

  public static final int loading_35 = 2131165489;

  public static final int loading_36 = 2131165490;

  public static final int loading_37 = 2131165491;

  public static final int loading_38 = 2131165492;

  public static final int loading_39 = 2131165493;

  public static final int loading_4 = 2131165494;

  public static final int loading_40 = 2131165495;

  public static final int loading_41 = 2131165496;

  public static final int loading_42 = 2131165497;

  public static final int loading_43 = 2131165498;

  public static final int loading_44 = 2131165499;

  public static final int loading_45 = 2131165500;

  public static final int loading_46 = 2131165501;

  public static final int loading_47 = 2131165502;

  public static final int loading_48 = 2131165503;

  public static final int loading_49 = 2131165504;

  public static final int loading_5 = 2131165505;

  public static final int loading_50 = 2131165506;

  public static final int loading_51 = 2131165507;

  public static final int loading_52 = 2131165508;

  public static final int loading_53 = 2131165509;

  public static final int loading_54 = 2131165510;

  public static final int loading_55 = 2131165511;

  public static final int loading_56 = 2131165512;

  public static final int loading_57 = 2131165513;

  public static final int loading_58 = 2131165514;

  public static final int loading_59 = 2131165515;

  public static final int loading_6 = 2131165516;

  public static final int loading_7 = 2131165517;

  public static final int loading_8 = 2131165518;

  /**
   * loading_9 closes the numbered series at 2131165519. The sixty fields loading_0 through
   * loading_59 occupy every value from 2131165460 to 2131165519, with no gaps and no repeats.
   */
  public static final int loading_9 = 2131165519;

  /**
   * loading_tick is 2131165521, so 2131165520 is unused. Its twenty numbered forms, loading_tick_0
   * to loading_tick_19, fill 2131165522 to 2131165541 in the same text order, with loading_tick_2
   * at 2131165534 after loading_tick_19.
   */
  public static final int loading_tick = 2131165521;

  public static final int loading_tick_0 = 2131165522;

  public static final int loading_tick_1 = 2131165523;

  public static final int loading_tick_10 = 2131165524;

  public static final int loading_tick_11 = 2131165525;

  public static final int loading_tick_12 = 2131165526;

  public static final int loading_tick_13 = 2131165527;

  public static final int loading_tick_14 = 2131165528;

  public static final int loading_tick_15 = 2131165529;

  public static final int loading_tick_16 = 2131165530;

  public static final int loading_tick_17 = 2131165531;

  public static final int loading_tick_18 = 2131165532;

  public static final int loading_tick_19 = 2131165533;

  public static final int loading_tick_2 = 2131165534;

  public static final int loading_tick_3 = 2131165535;

  public static final int loading_tick_4 = 2131165536;

  public static final int loading_tick_5 = 2131165537;

  public static final int loading_tick_6 = 2131165538;

  public static final int loading_tick_7 = 2131165539;

  public static final int loading_tick_8 = 2131165540;

  public static final int loading_tick_9 = 2131165541;

  /**
   * loading_tick_white follows loading_tick_9 directly at 2131165542. Its twenty numbered forms
   * take 2131165543 through 2131165562, ordered by spelling, so loading_tick_white_10 (2131165545)
   * precedes loading_tick_white_2 (2131165555).
   */
  public static final int loading_tick_white = 2131165542;

  public static final int loading_tick_white_0 = 2131165543;

  public static final int loading_tick_white_1 = 2131165544;

  public static final int loading_tick_white_10 = 2131165545;

  public static final int loading_tick_white_11 = 2131165546;

  public static final int loading_tick_white_12 = 2131165547;

  public static final int loading_tick_white_13 = 2131165548;

  public static final int loading_tick_white_14 = 2131165549;

  public static final int loading_tick_white_15 = 2131165550;

  public static final int loading_tick_white_16 = 2131165551;

  public static final int loading_tick_white_17 = 2131165552;

  public static final int loading_tick_white_18 = 2131165553;

  public static final int loading_tick_white_19 = 2131165554;

  public static final int loading_tick_white_2 = 2131165555;

  public static final int loading_tick_white_3 = 2131165556;

  public static final int loading_tick_white_4 = 2131165557;

  public static final int loading_tick_white_5 = 2131165558;

  public static final int loading_tick_white_6 = 2131165559;

  public static final int loading_tick_white_7 = 2131165560;

  public static final int loading_tick_white_8 = 2131165561;

  public static final int loading_tick_white_9 = 2131165562;

  public static final int login_button_bg = 2131165563;

  public static final int main_bg_video_mask_color = 2131165566;

  public static final int main_video_bg = 2131165567;

  public static final int mtrl_snackbar_background = 2131165568;

  public static final int mtrl_tabs_default_indicator = 2131165569;

  public static final int navigation_empty_icon = 2131165570;

  public static final int notification_action_background = 2131165572;

  public static final int notification_bg = 2131165573;

  public static final int notification_bg_low = 2131165574;

  public static final int notification_bg_low_normal = 2131165575;

  public static final int notification_bg_low_pressed = 2131165576;

  public static final int notification_bg_normal = 2131165577;

  public static final int notification_bg_normal_pressed = 2131165578;

  public static final int notification_icon_background = 2131165579;

  public static final int notification_template_icon_bg = 2131165580;

  public static final int notification_template_icon_low_bg = 2131165581;

  public static final int notification_tile_bg = 2131165582;

  public static final int notify_panel_notification_icon_bg = 2131165583;

  /**
   * The page_indicator names run in one contiguous block from 2131165585 to 2131165596. Suffixes
   * sort alphabetically, which puts _dark, _dark_default and _dark_hl before the plain _default
   * entry.
   */
  public static final int page_indicator = 2131165585;

  public static final int page_indicator_dark = 2131165586;

  public static final int page_indicator_dark_default = 2131165587;

  public static final int page_indicator_dark_hl = 2131165588;

  public static final int page_indicator_default = 2131165589;

  public static final int page_indicator_green = 2131165590;

  public static final int page_indicator_green_default = 2131165591;

  public static final int page_indicator_green_hl = 2131165592;

  public static final int page_indicator_hl = 2131165593;

  public static final int page_indicator_white = 2131165594;

  public static final int page_indicator_white_default = 2131165595;

  public static final int page_indicator_white_hl = 2131165596;

  public static final int payment_round_bg = 2131165604;

  public static final int placeholder_talrizo_logo = 2131165605;

  public static final int privacy_terms_bg = 2131165607;

  public static final int program_detail_item_shadow = 2131165609;

  public static final int program_hd_shadow = 2131165610;

  public static final int progress_bar_blue_light = 2131165611;

  public static final int progress_horizontal = 2131165612;

  public static final int qr_background = 2131165615;

  public static final int round_bg_gray = 2131165621;

  public static final int shafa_desc = 2131165630;

  public static final int shafa_icon = 2131165631;

  public static final int splash = 2131165632;

  public static final int success_mark_img = 2131165633;

  public static final int syllabus_indicator_new = 2131165634;

  public static final int text_shadow_bg = 2131165635;

  public static final int tooltip_frame_dark = 2131165637;

  public static final int tooltip_frame_light = 2131165638;

  public static final int top_navbar_bg = 2131165639;

  public static final int train_locked_toast_bg = 2131165640;

  public static final int training_banner_bg = 2131165641;

  public static final int training_img_bg = 2131165642;

  public static final int training_img_bg2 = 2131165643;

  public static final int training_img_bg_color = 2131165644;

  public static final int training_img_black_round_bg = 2131165645;

  public static final int training_img_round_bg = 2131165646;

  public static final int training_img_round_bg2 = 2131165647;

  public static final int training_img_white_round_bg = 2131165648;

  public static final int training_new_icon = 2131165649;

  /**
   * Blank final, assigned 2131165650 in the static block. The next field,
   * tv_program_preview_payment, holds 2131165652, leaving 2131165651 unused.
   */
  public static final int transparent;

  public static final int tv_program_preview_payment = 2131165652;

  public static final int video_adv_skip_bg_default = 2131165657;

  public static final int video_adv_vip = 2131165658;

  /**
   * Several video_ names come as a bare form followed by _default and _hl, each three
   * apart-by-one; video_back, video_back_default and video_back_hl hold 2131165659, 2131165660 and
   * 2131165661. video_pause, video_play, video_share and video_thumb follow the same pattern.
   */
  public static final int video_back = 2131165659;

  public static final int video_back_default = 2131165660;

  public static final int video_back_hl = 2131165661;

  /**
   * video_cdn_icon, video_hd_icon and video_player_icon each sit one below their _default form and
   * two below their _focus form, for example 2131165662, 2131165663 and 2131165664.
   */
  public static final int video_cdn_icon = 2131165662;

  public static final int video_cdn_icon_default = 2131165663;

  public static final int video_cdn_icon_focus = 2131165664;

  public static final int video_hd_icon = 2131165665;

  public static final int video_hd_icon_default = 2131165666;

  public static final int video_hd_icon_focus = 2131165667;

  public static final int video_locked = 2131165668;

  public static final int video_locked_white = 2131165669;

  public static final int video_mask_bottom = 2131165670;

  public static final int video_mask_top = 2131165671;

  public static final int video_menu_btn_bg = 2131165672;

  public static final int video_pause = 2131165673;

  public static final int video_pause_default = 2131165674;

  public static final int video_pause_hl = 2131165675;

  public static final int video_play = 2131165676;

  public static final int video_play_default = 2131165677;

  public static final int video_play_hl = 2131165678;

  public static final int video_player = 2131165679;

  public static final int video_player_icon = 2131165680;

  public static final int video_player_icon_default = 2131165681;

  public static final int video_player_icon_focus = 2131165682;

  public static final int video_preview_indicator = 2131165683;

  /**
   * The video_seek_bar names fill eight consecutive values, 2131165684 to 2131165691, with the
   * _thin variants after the plain ones because of text order.
   */
  public static final int video_seek_bar = 2131165684;

  public static final int video_seek_bar_bg = 2131165685;

  public static final int video_seek_bar_progress = 2131165686;

  public static final int video_seek_bar_second_progress = 2131165687;

  public static final int video_seek_bar_thin = 2131165688;

  public static final int video_seek_bar_thin_bg = 2131165689;

  public static final int video_seek_bar_thin_progress = 2131165690;

  public static final int video_seek_bar_thin_second_progress = 2131165691;

  public static final int video_setting_btn_bg = 2131165692;

  public static final int video_share = 2131165693;

  public static final int video_share_default = 2131165694;

  public static final int video_share_hl = 2131165695;

  public static final int video_thumb = 2131165696;

  public static final int video_thumb_default = 2131165697;

  public static final int video_thumb_hl = 2131165698;

  public static final int video_thumb_thin = 2131165699;

  public static final int video_thumb_thin_default = 2131165700;

  public static final int video_thumb_thin_hl = 2131165701;

  public static final int weex_focus_bg = 2131165702;

  public static final int xiaomiyysd_01 = 2131165704;

  public static final int yoga_banner_holder = 2131165705;

  public static final int yoga_holder = 2131165706;

  public static final int yoga_holder2 = 2131165707;

  public static final int yoga_launcher = 2131165708;

  public static final int yoga_logo = 2131165710;

  public static final int yoga_round_holder = 2131165711;

  /**
   * The last and largest value, 2131165712, closes the span that began at 2131165190. Every field
   * declared in between, including those set in the static block, falls strictly inside that
   * range.
   */
  public static final int yoga_saying = 2131165712;

  static {
    // Runs once, during class initialization, before any reader sees these seven fields. Each
    // blank final must be assigned exactly once here or the class fails to compile, so deleting a
    // line is a build error rather than a silent zero. None of these assignments reads another
    // field, so their order within the block does not affect the result.
    anim_audio = 2131165278;
    icon_audio_pause = 2131165435;
    icon_audio_play = 2131165436;
    icon_avatar = 2131165437;
    icon_check = 2131165439;
    icon_uncheck = 2131165446;
    // Last of the seven run-time assignments. Keeping 2131165650 here preserves the strict ascent
    // between training_new_icon (2131165649) and tv_program_preview_payment (2131165652).
    transparent = 2131165650;
  }
}
