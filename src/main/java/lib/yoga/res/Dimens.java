package lib.yoga.res;

import com.pelvadex.tv.common.R;

/** Dimension ids, taken from the generated R. */
public final class Dimens {
    public static final int _22dp = R.dimen._22dp;
}
