package com.talrizo.tv.huan;

import com.pelvadex.tv.common.R;

/** Layout ids of the Huan payment page, taken from the generated R. */
public final class HuanPayLayoutIds {
    public static final int activity_huan_pay = R.layout.activity_huan_pay;
}
