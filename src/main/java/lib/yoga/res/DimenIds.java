package lib.yoga.res;

import com.pelvadex.tv.common.R;

/** Dimension ids, taken from the generated R. */
public final class DimenIds {
    public static final int _250dp = R.dimen._250dp;
}
