package com.talrizo.core.ui.gridview;

/**
 * The app's name for androidx.leanback's child-selected listener of HorizontalGridView.
 */
public interface OnChildSelectedListener extends androidx.leanback.widget.OnChildSelectedListener {
}
