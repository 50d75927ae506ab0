package com.talrizo.weex;

import com.pelvadex.tv.common.R;

/** Layout ids of the Weex host, taken from the generated R. */
public final class WeexLayoutIds {
    public static final int weex_root = R.layout.weex_root;
}
