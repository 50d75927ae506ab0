package lib.ui.res;

import com.pelvadex.tv.common.R;

/** Color ids, taken from the generated R. */
public final class ColorIds {
    public static final int transparent = R.color.transparent;
}
