package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's list view: androidx RecyclerView under the name the layouts and screens use.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
