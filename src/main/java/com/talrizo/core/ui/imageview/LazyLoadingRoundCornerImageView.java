package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.talrizo.core.util.ErrorHandler;

/**
 * A LazyLoadingImageView whose corners are rounded (the login screens' QR code image).
 */
public class LazyLoadingRoundCornerImageView extends LazyLoadingImageView {

    public LazyLoadingRoundCornerImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setRadius(ErrorHandler.dpToPx(context, 8));
    }
}
