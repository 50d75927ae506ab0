package app.res.anim;

import com.pelvadex.tv.common.R;

/** Color ids, taken from the generated R. */
public final class ColorRes {
    public static final int transparent = R.color.transparent;
}
