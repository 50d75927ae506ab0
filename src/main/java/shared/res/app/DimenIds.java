package shared.res.app;

import com.pelvadex.tv.common.R;

/** Dimension ids, taken from the generated R. */
public final class DimenIds {
    public static final int _218dp = R.dimen._218dp;
    public static final int _386dp = R.dimen._386dp;
}
