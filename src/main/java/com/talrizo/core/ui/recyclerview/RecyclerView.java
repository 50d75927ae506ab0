package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid view of the app's layouts: androidx RecyclerView, given the layout's attributes (such as
 * its layout manager).
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
