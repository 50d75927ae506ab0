package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's grid view: androidx's RecyclerView under the name its layouts and screens use.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
