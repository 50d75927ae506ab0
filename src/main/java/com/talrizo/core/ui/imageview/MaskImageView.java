/*
 * A LazyLoadingImageView that cuts the image to the shape of a mask bitmap. After the parent draws
 * the image, including any radius clipping, the mask is stretched over the padded content area and
 * drawn with DST_IN, so each kept pixel is scaled by the mask's alpha. The mask comes from the
 * maskImageResource attribute or from the setters, and a null mask leaves drawing unchanged.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.Styleables;

public class MaskImageView extends LazyLoadingImageView {
    private Bitmap maskBitmap;
    private PorterDuffXfermode maskXfermode;
    private Paint maskPaint;
    /**
     * Reused on every frame so onDraw allocates no Rect.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public MaskImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        this.loadMaskAttributes(attributeSet);
    }

    public MaskImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        this.loadMaskAttributes(attributeSet);
    }

    private void loadMaskAttributes(AttributeSet attributeSet) {
        // A hardware layer lets DST_IN composite against this view's pixels. It is set
        // for every instance, whether or not a mask is given.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if(attributeSet != null) {
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attributeSet, Styleables.app, 0, 0);
            try {
                // When the attribute is missing the resource id is 0; any exception from this call
                // is swallowed, leaving the mask unset.
                this.setMaskImageResource(typedArray.getResourceId(Styleables.app_maskImageResource, 0));
            }
            catch(Exception ignore) {
            }
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(this.maskBitmap != null) {
            canvas.drawColor(0);
        }
        super.onDraw(canvas);
        if(this.maskBitmap != null) {
            // The source covers the whole mask and the destination is the view minus its padding;
            // a 100x100 view with padding 10 maps the mask onto (10, 10, 90, 90).
            this.srcRect.set(0, 0, this.maskBitmap.getWidth(), this.maskBitmap.getHeight());
            this.dstRect.set(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());
            this.maskPaint.reset();
            this.maskPaint.setAntiAlias(true);
            this.maskPaint.setFilterBitmap(true);
            this.maskPaint.setDither(true);
            this.maskPaint.setXfermode(this.maskXfermode);
            canvas.drawBitmap(this.maskBitmap, this.srcRect, this.dstRect, this.maskPaint);
            // Clearing the xfermode keeps the shared paint from holding DST_IN between frames.
            this.maskPaint.setXfermode(null);
        }
    }

    public void setMaskImageBitmap(Bitmap bitmap) {
        // No redraw is requested here; the new mask appears on the next draw.
        this.maskBitmap = bitmap;
    }

    public void setMaskImageResource(int resId) {
        try {
            // If decoding throws, the previous mask is kept.
            this.setMaskImageBitmap(BitmapFactory.decodeResource(this.getResources(), resId));
        }
        catch(Exception ignore) {}
    }
}
