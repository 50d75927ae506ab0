/*
 * Image view that, when the blurHeight attribute is positive, shows the picture cropped into the
 * top part and fills the bottom blurHeight pixels with a blurred, vertically mirrored copy of that
 * part's bottom edge. The composing runs on ComputeExecutor; the finished bitmap is posted back to
 * the UI thread through the parent's applyBlur and also saved under a "gauss_blur_" file name.
 * setImageUrl looks for that file before going to the network, and images passed in as cached go
 * straight to the parent.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrizo.core.R;
import com.talrizo.core.app.ContextHolder;
import com.talrizo.core.thread.ComputeExecutor;
import com.talrizo.core.util.BitmapFileUtil;
import com.talrizo.core.util.BlurUtil;
import com.talrizo.core.util.DisplayUtil;
import com.talrizo.core.util.UrlUtil;

import java.lang.ref.WeakReference;

public class BlurBottomImageView extends LazyLoadingImageView {

	private int blurHeight = 0;

	public BlurBottomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public BlurBottomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.blurImageView);

			try {
				// The dimension comes back in pixels and is truncated; 0, the default, turns the
				// effect off.
				this.blurHeight = (int) a.getDimension(R.styleable.blurImageView_blurHeight, 0);
			} catch (Exception e) {
			}

			a.recycle();
		}

	}

	@Override
	protected void applyBlur(final Bitmap bitmap, final String url, final boolean fromCache){

        // A fixed size wins over the laid-out size, so a view not yet laid out still composes when
        // fixed sizes are set.
        float _width = fixedWidth>0?fixedWidth:getWidth();
        float _height = fixedHeight>0?fixedHeight:getHeight();

        // Cached images are shown as they are; a missing bitmap, zero blur height or unknown size
        // also falls back to the plain parent behaviour.
        if( fromCache || blurHeight <= 0  ||  bitmap==null || _width<=0 || _height<=0 ){
            super.applyBlur(bitmap, url, fromCache);
            return;
        }

        if (bitmap != null && url != null && url.equals(currentUrl)) {
        }

        // The result is posted only if this reference still yields the view.
        final WeakReference<BlurBottomImageView> reference = new WeakReference<BlurBottomImageView>(this);

		final float width = _width;
		final float height = _height;

        ComputeExecutor.execute(new Runnable() {
            @Override
            public void run() {
				try {
					ImageView view = new ImageView(getContext());
					view.setImageBitmap(bitmap);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The offscreen ImageView crops the bitmap into width by (height -
					// blurHeight); e.g. a 360x240 view with blurHeight 60 renders a 360x180 top
					// part. If blurHeight is not below the height, the bitmap sizes are invalid
					// and the catch below shows the plain image.
					view.measure(MeasureSpec.makeMeasureSpec((int)width,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec((int)height - blurHeight,MeasureSpec.EXACTLY));
					view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

					int w = view.getMeasuredWidth();
					int h = view.getMeasuredHeight();
					Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(bmp);
					view.draw(c);

					int blurH = blurHeight;

					// mirror the bottom strip vertically before blurring it
					Matrix mt = new Matrix();
					// The matrix scales y by -1, so the strip cut from the bottom of the render
					// comes out upside down; in the example it takes rows 120 to 180.
					float[] mt_values = { 1, 0, 0, 0, -1, 0, 0, 0, 1 };
					mt.setValues(mt_values);
					Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, bmp.getHeight() - blurH, bmp.getWidth(), blurH, mt, true);

					Bitmap blurred = BlurUtil.blur(bmp2, DisplayUtil.dipToPx(getContext(), 55));
					bmp2.recycle();

					final Bitmap bmp3 = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
					Canvas c3 = new Canvas(bmp3);
					// The render is copied unscaled to the top left, then the blurred strip is
					// stretched into the rect from y = h to the full height, rows 180 to 240 in
					// the example.
					c3.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
							new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), null);

					c3.drawBitmap(blurred, new Rect(0, 0, blurred.getWidth(), blurred.getHeight()), new Rect(0, h, w, (int)height), null);

					final BlurBottomImageView that = reference.get();
					if (that != null) {
						// Posting keeps the final image update on the UI thread.
						that.post(new Runnable() {
							@Override
							public void run() {
								BlurBottomImageView.super.applyBlur(bmp3, url, fromCache);
							}
						});
					}

					try {
						// The cache name strips every slash from the URL path and cuts at the
						// first "@", so a path "/img/a.jpg@200w" becomes "imga.jpg"; a failed save
						// is ignored and does not affect the image already posted.
						String fileNameFromUrl = Uri.parse(url).getPath().replace("/", "");
						if (fileNameFromUrl.contains("@")) {
							fileNameFromUrl = fileNameFromUrl.substring(0, fileNameFromUrl.indexOf("@"));
						}
						BitmapFileUtil.saveBitmap(ContextHolder.getInstance().getContext(), "gauss_blur_" + fileNameFromUrl, bmp3);

					} catch (Exception e) {
					}
				} catch (Exception e) {
					// On any failure the original bitmap is shown without the strip.
					final BlurBottomImageView that = reference.get();
					if (that != null) {
						that.post(new Runnable() {
							@Override
							public void run() {
								BlurBottomImageView.super.applyBlur(bitmap, url, fromCache);
							}
						});
					}
				}catch(OutOfMemoryError e){
					// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
					// reach the same fallback.
					final BlurBottomImageView that = reference.get();
					if (that != null) {
						that.post(new Runnable() {
							@Override
							public void run() {
								BlurBottomImageView.super.applyBlur(bitmap, url, fromCache);
							}
						});
					}
				}
			}
		});

	}
	
	@Override
	public void setImageUrl(String relativeUrl, String optionUrl) {
		setIsRoundImageView(false);

        // A null or empty URL clears the image and marks it not loaded.
        if(relativeUrl==null||relativeUrl.length()==0){
            super.setImageBitmap(null);
            setLoadedState(false);
            return;
        }

		String fullUrl = buildFullUrl(relativeUrl, optionUrl);

		this.currentUrl = fullUrl;

		Bitmap bitmap = this.loadBitmap(currentUrl);

		// A bitmap already returned by loadBitmap is run through the optional processor and shown
		// at once, with no blur pass here.
		if(bitmap!=null) {
			if (imageProcessor != null)
				bitmap = imageProcessor.process(bitmap);

			setImageBitmap(bitmap);
			this.setLoadedState(true);
		} else {
            // The lookup name comes from UrlUtil.getFileName of the relative URL, while the saver
            // derives it from the full URL's path, so a hit needs both to give the same string; on
            // a hit the saved composite is loaded and no download starts.
            String fileName = "gauss_blur_" + UrlUtil.getFileName(relativeUrl);
            if(BitmapFileUtil.exists(getContext(), fileName)){
                loadFromCache(fileName, fixedWidth, fixedHeight, false);
                return;
            }
			this.setUrl(fullUrl);
		}
	}

}
