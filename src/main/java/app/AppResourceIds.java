package app;

import com.pelvadex.tv.common.R;

/** String ids read by the app configuration, taken from the generated R. */
public final class AppResourceIds {
    public static final int appConfigVersionName = R.string.appConfigVersionName;
}
