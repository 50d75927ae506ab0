/*
 * Holds view resource ids as plain int literals for findViewById. WeexActivity uses weexRoot to
 * find the frame that receives the rendered Weex view. The values are fixed, so each must match
 * the built resources, and a stale one makes findViewById return null. Entries are ordered by
 * name, and their values rise in that same order, from 2131230730 to 2131231424.
 */
package com.talrizo.weex;

/**
 * A final class of static final fields, with nothing computed.
 */
public final class WeexViewIds {
    /**
     * This is the smallest value, 2131230730. The leading underscore sorts it before every action
     * name.
     */
    public static final int _weex_image_op = 2131230730;
    public static final int action0 = 2131230734;
    /**
     * Names shared with HuanPayViewIds, such as action_bar (2131230735) and wrap_content
     * (2131231424), have the same values in both classes, so the two tables agree on those views.
     */
    public static final int action_bar = 2131230735;
    public static final int action_bar_activity_content = 2131230736;
    public static final int action_bar_container = 2131230737;
    public static final int action_bar_root = 2131230738;
    public static final int action_bar_spinner = 2131230739;
    public static final int action_bar_subtitle = 2131230740;
    public static final int action_bar_title = 2131230741;
    public static final int action_container = 2131230742;
    public static final int action_context_bar = 2131230743;
    /**
     * As in HuanPayViewIds, action_context_bar (2131230743) and action_divider (2131230745) skip a
     * value, so ids cannot be derived by offset.
     */
    public static final int action_divider = 2131230745;
    public static final int action_image = 2131230746;
    public static final int action_menu_divider = 2131230747;
    public static final int action_menu_presenter = 2131230748;
    public static final int action_mode_bar = 2131230749;
    public static final int action_mode_bar_stub = 2131230750;
    public static final int action_mode_close_button = 2131230751;
    public static final int action_text = 2131230752;
    public static final int actions = 2131230753;
    public static final int activity_chooser_view_content = 2131230754;
    public static final int add = 2131230757;
    public static final int alertTitle = 2131230769;
    public static final int async = 2131230794;
    public static final int blocking = 2131230810;
    public static final int bottom = 2131230814;
    public static final int buttonPanel = 2131230829;
    /**
     * cancel_action, 2131230839, is one of the entries with no counterpart in HuanPayViewIds.
     * Others include action0, end_padder and media_actions.
     */
    public static final int cancel_action = 2131230839;
    public static final int checkbox = 2131230853;
    public static final int chronometer = 2131230859;
    public static final int content = 2131230870;
    public static final int contentPanel = 2131230871;
    public static final int custom = 2131230878;
    public static final int customPanel = 2131230880;
    public static final int decor_content_parent = 2131230885;
    public static final int default_activity_button = 2131230887;
    public static final int edit_query = 2131230928;
    public static final int end = 2131230939;
    /**
     * end_padder directly follows end, at 2131230940 after 2131230939.
     */
    public static final int end_padder = 2131230940;
    public static final int expand_activities_button = 2131230962;
    public static final int expanded_menu = 2131230963;
    public static final int forever = 2131230980;
    public static final int group_divider = 2131230987;
    public static final int home = 2131230998;
    public static final int icon = 2131231002;
    public static final int icon_group = 2131231003;
    public static final int image = 2131231007;
    public static final int info = 2131231013;
    public static final int italic = 2131231015;
    /**
     * item_touch_helper_previous_elevation, 2131231024, is another entry found only in this table.
     */
    public static final int item_touch_helper_previous_elevation = 2131231024;
    public static final int left = 2131231037;
    public static final int line1 = 2131231044;
    public static final int line3 = 2131231045;
    public static final int listMode = 2131231048;
    public static final int list_item = 2131231049;
    public static final int media_actions = 2131231081;
    public static final int message = 2131231089;
    public static final int multiply = 2131231099;
    public static final int none = 2131231110;
    public static final int normal = 2131231111;
    public static final int notification_background = 2131231115;
    public static final int notification_main_column = 2131231116;
    public static final int notification_main_column_container = 2131231117;
    public static final int parentPanel = 2131231131;
    public static final int progress_circular = 2131231175;
    public static final int progress_horizontal = 2131231176;
    public static final int radio = 2131231200;
    public static final int right = 2131231231;
    public static final int right_icon = 2131231232;
    public static final int right_side = 2131231235;
    public static final int screen = 2131231245;
    public static final int scrollIndicatorDown = 2131231247;
    public static final int scrollIndicatorUp = 2131231248;
    public static final int scrollView = 2131231249;
    /**
     * The ten search_ entries run without a gap from 2131231251 to 2131231260, matching the same
     * block in HuanPayViewIds.
     */
    public static final int search_badge = 2131231251;
    public static final int search_bar = 2131231252;
    public static final int search_button = 2131231253;
    public static final int search_close_btn = 2131231254;
    public static final int search_edit_frame = 2131231255;
    public static final int search_go_btn = 2131231256;
    public static final int search_mag_icon = 2131231257;
    public static final int search_plate = 2131231258;
    public static final int search_src_text = 2131231259;
    public static final int search_voice_btn = 2131231260;
    public static final int select_dialog_listview = 2131231262;
    public static final int shortcut = 2131231267;
    public static final int spacer = 2131231280;
    public static final int split_action_bar = 2131231281;
    public static final int src_atop = 2131231282;
    public static final int src_in = 2131231283;
    public static final int src_over = 2131231284;
    public static final int start = 2131231285;
    /**
     * status_bar_latest_event_content, 2131231286, sits right after start (2131231285).
     */
    public static final int status_bar_latest_event_content = 2131231286;
    public static final int submenuarrow = 2131231292;
    public static final int submit_area = 2131231293;
    public static final int tabMode = 2131231298;
    /**
     * The three tag_ entries are consecutive, from 2131231305 to 2131231307.
     */
    public static final int tag_transition_group = 2131231305;
    public static final int tag_unhandled_key_event_manager = 2131231306;
    public static final int tag_unhandled_key_listeners = 2131231307;
    public static final int text = 2131231311;
    public static final int text2 = 2131231312;
    public static final int textSpacerNoButtons = 2131231313;
    public static final int textSpacerNoTitle = 2131231314;
    public static final int time = 2131231322;
    public static final int title = 2131231328;
    public static final int titleDividerNoCustom = 2131231329;
    public static final int title_template = 2131231330;
    public static final int top = 2131231331;
    public static final int topPanel = 2131231335;
    public static final int uniform = 2131231373;
    public static final int up = 2131231376;
    /**
     * WeexActivity.onViewCreated looks up this id and casts the result to FrameLayout. The view
     * with id 2131231416 in the layout set in WeexActivity.onCreate must therefore be a
     * FrameLayout, or the cast throws. If the view is missing, removeAllViews fails on a null
     * reference.
     */
    public static final int weexRoot = 2131231416;
    /**
     * This is the largest value here, 2131231424. HuanPayViewIds ends with the same entry, with
     * webview (2131231413) before it instead of weexRoot.
     */
    public static final int wrap_content = 2131231424;
}
