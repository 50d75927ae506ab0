package com.talrizo.core.ui.recyclerview;

import android.view.View;

/**
 * A view holder that only holds its item view; adapters find the child views themselves.
 */
public class SimpleViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
