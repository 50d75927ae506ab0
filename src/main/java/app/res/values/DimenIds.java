package app.res.values;

import com.pelvadex.tv.common.R;

/** Dimension ids, taken from the generated R. */
public final class DimenIds {
    public static final int _22dp = R.dimen._22dp;
}
