package com.talrizo.core.ui.gridview;

/**
 * Told which child of a HorizontalGridView is selected: leanback's listener under the app's name.
 */
public interface OnChildSelectedListener extends androidx.leanback.widget.OnChildSelectedListener {
}
