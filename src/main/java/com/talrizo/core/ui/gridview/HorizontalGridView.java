package com.talrizo.core.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's one-row (or n-row) focus grid: leanback's HorizontalGridView under the name the
 * layouts and screens use.
 */
public class HorizontalGridView extends androidx.leanback.widget.HorizontalGridView {

    public HorizontalGridView(Context context) {
        super(context);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
