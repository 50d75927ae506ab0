/*
 * Holds animation identifiers as public int constants that other code reads by name. Most hold
 * literal numbers, but five (anim_meditation_train_img, fade_in, fade_out, shake, splash_icon)
 * copy their value from the same-named field of com.pelvadex.tv.common.R.anim.
 */
package app.res.anim;

/**
 * Only static fields are declared, so callers use the class name rather than an instance, and
 * final blocks subclassing.
 */
public final class AnimRes {
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * Aliased rather than literal, so this value follows whatever com.pelvadex.tv.common.R.anim
     * defines for the same name.
     */
    public static final int anim_meditation_train_img = com.pelvadex.tv.common.R.anim.anim_meditation_train_img;
    public static final int anim_round_rotate = 2130771981;
    public static final int app_cycle_3 = 2130771982;
    public static final int design_bottom_sheet_slide_in = 2130771987;
    public static final int design_bottom_sheet_slide_out = 2130771988;
    public static final int design_snackbar_in = 2130771989;
    public static final int design_snackbar_out = 2130771990;
    /**
     * fade_in and fade_out are aliases, while fade_in_500ms and fade_out_500ms are separate
     * literals, so each name selects a distinct identifier.
     */
    public static final int fade_in = com.pelvadex.tv.common.R.anim.fade_in;
    public static final int fade_in_500ms = 2130771992;
    public static final int fade_out = com.pelvadex.tv.common.R.anim.fade_out;
    public static final int fade_out_500ms = 2130771994;
    public static final int glint_step_1 = 2130771995;
    public static final int glint_step_2 = 2130771996;
    public static final int page_anim_fade_in = 2130771997;
    public static final int page_anim_fade_out = 2130771998;
    public static final int shake = com.pelvadex.tv.common.R.anim.shake;
    public static final int slide_down_in = 2130772000;
    public static final int slide_down_out = 2130772001;
    public static final int slide_in_ltr = 2130772002;
    public static final int slide_in_rtl = 2130772003;
    public static final int slide_out_ltr = 2130772004;
    public static final int slide_out_rtl = 2130772005;
    public static final int slide_up_in = 2130772006;
    public static final int slide_up_out = 2130772007;
    public static final int splash_finish = 2130772008;
    /**
     * The last of the five aliases; its value is set in the shared R.anim class.
     */
    public static final int splash_icon = com.pelvadex.tv.common.R.anim.splash_icon;
}
