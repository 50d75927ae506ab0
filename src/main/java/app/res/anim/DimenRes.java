package app.res.anim;

import com.pelvadex.tv.common.R;

/** Dimension ids, taken from the generated R. */
public final class DimenRes {
    public static final int _117dp = R.dimen._117dp;
    public static final int _148dp = R.dimen._148dp;
    public static final int _37dp = R.dimen._37dp;
    public static final int _44dp = R.dimen._44dp;
}
