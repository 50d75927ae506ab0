package lib.ui.res;

import com.pelvadex.tv.common.R;

/** Dimension ids, taken from the generated R. */
public final class DimenIds {
    public static final int _160dp = R.dimen._160dp;
    public static final int _268dp = R.dimen._268dp;
}
