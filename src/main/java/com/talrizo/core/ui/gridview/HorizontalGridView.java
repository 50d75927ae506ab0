package com.talrizo.core.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The horizontal strip of the app's layouts: androidx.leanback's HorizontalGridView, given the
 * layout's attributes.
 */
public class HorizontalGridView extends androidx.leanback.widget.HorizontalGridView {

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
