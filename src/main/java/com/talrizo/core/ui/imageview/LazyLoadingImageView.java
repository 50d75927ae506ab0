/*
 * An ImageView that picks an image source in loadImage (a cached file, an app asset, a URI or a
 * local file), loads it with Picasso and reports the outcome through a weakly held callback that
 * sets loaded and calls the optional listener. The size setters turn screen density, and a
 * high-quality flag for large and medium, into a size string that loadImage passes with the image
 * id to ImageUrlUtils.buildImageUrl. When radius is above zero, onDraw masks the drawn image to a
 * rounded rectangle with a DST_IN paint.
 */
package com.talrizo.core.ui.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talrizo.core.Styleables;
import app.config.AppConfig;
import com.talrizo.core.ui.transformation.RoundTransformation;
import com.talrizo.core.util.CacheUtils;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.ImageUrlUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Extends the platform ImageView directly rather than an AppCompat widget, so the lint check for
 * that is suppressed.
 */
@SuppressLint(value={"AppCompatCustomView"})
public class LazyLoadingImageView extends ImageView {
    private OnImageLoadListener loadListener;
    // Reset to false at the start of every loadImage; only the callback's onSuccess sets it to
    // true.
    private boolean loaded;
    // Built lazily in onDraw and reused on later frames, so drawing allocates no new Path after
    // the first pass.
    Path clipPath;
    Paint paint;
    // Corner radius in pixels; zero turns off both the onDraw clipping and the hardware layer set
    // in loadImage.
    private float radius = 0.0f;
    // Holds the URL built by the last loadImage call; null or empty means that call cleared the
    // image.
    private String url;

    public LazyLoadingImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init(context, attributeSet);
    }

    public LazyLoadingImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attributeSet, Styleables.app, 0, 0);
            try {
                // Unless the XML sets scaleTypeUseXml to true, CENTER_CROP replaces any scaleType
                // given in XML. Errors while reading are swallowed, so the typed array below is
                // still recycled.
                if (!typedArray.getBoolean(Styleables.app_scaleTypeUseXml, false)) {
                    this.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
            catch (Exception ignored) {
                // empty catch block
            }
            typedArray.recycle();
        }
        if (this.isInEditMode()) {
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void loadImage(String image, String size, OnImageLoadListener onImageLoadListener) {
        this.url = ImageUrlUtils.buildImageUrl(image, size);
        this.loadListener = onImageLoadListener;
        this.loaded = false;
        Picasso picasso = Picasso.with(this.getContext());
        // Cancelling first stops a request still in flight for this view from landing over the new
        // image.
        picasso.cancelRequest(this);
        if (this.url != null && this.url.length() != 0) {
            // The cache lookup uses the key from the raw image id, not the built URL, so a cached
            // copy wins whatever size is asked for.
            image = CacheUtils.toCacheKey(image);
            // For these two size keys the round transform is applied and the radius branch is
            // skipped, so no hardware layer is set even if radius is above zero.
            boolean round = "small2".equals(size) || "medium2".equals(size);
            // Order of choice: a cached file, then an asset URL loaded as a string, then any URL
            // not starting with "/" or "file" parsed as a Uri (such as http), and otherwise the
            // URL used as a File path, e.g. "/sdcard/a.jpg".
            RequestCreator creator = CacheUtils.isCached(this.getContext(), image) ? picasso.load(new File(CacheUtils.getCachePath(this.getContext(), image))) : (this.url.startsWith("file:///android_asset/") ? picasso.load(this.url) : (!this.url.startsWith("/") && !this.url.startsWith("file") ? picasso.load(Uri.parse(this.url)) : picasso.load(new File(this.url))));
            if (round) {
                creator.transform(new RoundTransformation());
            } else if (this.radius > 0.0f) {
                // A hardware layer gives DST_IN in onDraw the view's own pixels to
                // composite against. It is set only here, so setRadius must come before loadImage.
                this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            // The callback holds the view only through a weak reference, so a pending request does
            // not keep this view reachable through it.
            creator.into(this, new WeakImageCallback(this));
            return;
        }
        // With no URL the image is cleared; the listener is not called and loaded stays false.
        this.setImageBitmap(null);
    }

    public void loadImageWithSize(String image, String size) {
        // Keeps whatever listener the last loadImage or setImageGotListener stored.
        this.loadImage(image, size, this.loadListener);
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first; the path drawn over it afterwards with DST_IN keeps only the
        // pixels inside the rounded rectangle and leaves the corners transparent.
        super.onDraw(canvas);
        try {
            if (this.radius > 0.0f) {
                canvas.save();
                int width = this.getWidth();
                int height = this.getHeight();
                // Skips clipping when the view is too small. Width uses >= but height uses >, so
                // with radius 20 a 20x40 view is clipped while a 40x20 view is not.
                if ((float) width >= this.radius && (float) height > this.radius) {
                    Path path = this.clipPath;
                    if (path == null) {
                        path = new Path();
                        this.clipPath = path;
                    } else {
                        path.reset();
                    }
                    float w = width;
                    float h = height;
                    // Traces the outline clockwise from (r, 0), with each corner a quadratic curve
                    // whose control point is the corner itself; with w = 100 and r = 10 the top
                    // edge runs to (90, 0) and curves through (100, 0) to (100, 10).
                    path.moveTo(this.radius, 0.0f);
                    path.lineTo(w - this.radius, 0.0f);
                    path.quadTo(w, 0.0f, w, this.radius);
                    path.lineTo(w, h - this.radius);
                    path.quadTo(w, h, w - this.radius, h);
                    path.lineTo(this.radius, h);
                    path.quadTo(0.0f, h, 0.0f, h - this.radius);
                    path.lineTo(0.0f, this.radius);
                    path.quadTo(0.0f, 0.0f, this.radius, 0.0f);
                    Paint paint = this.paint == null ? (this.paint = new Paint()) : this.paint;
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    paint.setAntiAlias(true);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawPath(path, paint);
                    // Clearing the xfermode stops the reused paint from carrying DST_IN into any
                    // other use.
                    paint.setXfermode(null);
                }
                canvas.restore();
            }
        }
        catch (Exception e) {
            // A drawing failure is logged instead of thrown, so the frame still finishes.
            ErrorHandler.logError("Lazy onDraw:", e);
        }
    }

    public void setImage(String image) {
        this.loadImage(image, null, this.loadListener);
    }

    public void setImageAssets(String image) {
        // Assets load at the original size, since setImageOrig passes an empty size string.
        this.setImageOrig("file:///android_asset/" + image);
    }

    public void setImageGotListener(OnImageLoadListener onImageLoadListener) {
        this.loadListener = onImageLoadListener;
    }

    public void setImageId(String image) {
        this.setImage(image);
    }

    public void setImageIdAssets(String image) {
        this.setImageAssets(image);
    }

    public void setImageIdLarge(String image) {
        this.setImageLarge(image);
    }

    public void setImageIdMedium(String image) {
        this.setImageMedium(image);
    }

    public void setImageIdMediumRound(String image) {
        this.setImageMediumRound(image);
    }

    public void setImageIdOrig(String image) {
        this.setImageOrig(image);
    }

    public void setImageIdSmall(String image) {
        this.setImageSmall(image);
    }

    public void setImageIdSmallRound(String image) {
        this.setImageSmallRound(image);
    }

    // Density below 1.5 selects the smallest size, below 2.5 the middle one, and anything else the
    // largest. For example, density 2.0 gives "640" with high quality and "480" without.
    public void setImageLarge(String image) {
        float density = this.getResources().getDisplayMetrics().density;
        if (AppConfig.getInstance().isHighQuality()) {
            if ((double)density < 1.5) {
                this.loadImageWithSize(image, "480");
            } else if ((double)density < 2.5) {
                this.loadImageWithSize(image, "640");
            } else {
                this.loadImageWithSize(image, "720");
            }
        } else if ((double)density < 1.5) {
            this.loadImageWithSize(image, "320");
        } else if ((double)density < 2.5) {
            this.loadImageWithSize(image, "480");
        } else {
            this.loadImageWithSize(image, "640");
        }
    }

    // Uses the same density bands as setImageLarge with smaller sizes; density 3.0 gives "480"
    // with high quality and "320" without.
    public void setImageMedium(String image) {
        float density = this.getResources().getDisplayMetrics().density;
        if (AppConfig.getInstance().isHighQuality()) {
            if ((double)density < 1.5) {
                this.loadImageWithSize(image, "240");
            } else if ((double)density < 2.5) {
                this.loadImageWithSize(image, "320");
            } else {
                this.loadImageWithSize(image, "480");
            }
        } else if ((double)density < 1.5) {
            this.loadImageWithSize(image, "160");
        } else if ((double)density < 2.5) {
            this.loadImageWithSize(image, "240");
        } else {
            this.loadImageWithSize(image, "320");
        }
    }

    public void setImageMediumRound(String image) {
        this.loadImageWithSize(image, "medium2");
    }

    public void setImageOrig(String image) {
        this.loadImageWithSize(image, "");
    }

    public void setImageSmall(String image) {
        // Ignores the high-quality flag; density 1.0 gives "40" and density 3.0 gives "120".
        double density = this.getResources().getDisplayMetrics().density;
        if (density < 1.5) {
            this.loadImageWithSize(image, "40");
            return;
        }
        if (density < 2.5) {
            this.loadImageWithSize(image, "80");
            return;
        }
        this.loadImageWithSize(image, "120");
    }

    public void setImageSmallRound(String image) {
        this.loadImageWithSize(image, "small2");
    }

    public void setImageWithSize(String image, String size) {
        this.loadImageWithSize(image, size);
    }

    public void setRadius(float radius) {
        // Only stores the value; onDraw reads it on every frame.
        this.radius = radius;
    }

    public static interface OnImageLoadListener {
        /**
         * success is true from onSuccess and false from onError.
         */
        public void onImageLoaded(LazyLoadingImageView view, boolean success);
    }

    // Lets Picasso's callback update the view's loaded flag and listener without holding the view
    // strongly. Each method does nothing to the view if it has been collected and swallows any
    // exception, including one thrown by the listener.
    static class WeakImageCallback
    implements Callback {
        WeakReference<LazyLoadingImageView> viewRef;

        WeakImageCallback(LazyLoadingImageView lazyLoadingImageView) {
            this.viewRef = new WeakReference<LazyLoadingImageView>(lazyLoadingImageView);
        }

        @Override
        public void onError() {
            LazyLoadingImageView lazyLoadingImageView;
            try {
                lazyLoadingImageView = this.viewRef != null ? this.viewRef.get() : null;
                if (lazyLoadingImageView != null) {
                    lazyLoadingImageView.loaded = false;
                    if (lazyLoadingImageView.loadListener != null) {
                        lazyLoadingImageView.loadListener.onImageLoaded(lazyLoadingImageView, false);
                    }
                }
                // The error is logged even when the view has already been collected.
                ErrorHandler.logError("LazyLoadingImageView", null);
            }
            catch (Exception ignored) {
                // empty catch block
            }
        }

        @Override
        public void onSuccess() {
            LazyLoadingImageView lazyLoadingImageView;
            try {
                lazyLoadingImageView = this.viewRef != null ? this.viewRef.get() : null;
                if (lazyLoadingImageView != null) {
                    lazyLoadingImageView.loaded = true;
                    if (lazyLoadingImageView.loadListener != null) {
                        lazyLoadingImageView.loadListener.onImageLoaded(lazyLoadingImageView, true);
                    }
                }
            }
            catch (Exception ignored) {
                // empty catch block
            }
        }
    }

}
