package app.res.anim;

import com.pelvadex.tv.common.R;

/** Dimension ids, taken from the generated R. */
public final class DimenIds {
    public static final int _216dp = R.dimen._216dp;
}
