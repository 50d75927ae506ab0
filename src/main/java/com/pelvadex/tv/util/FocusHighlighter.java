/*
 * Draws a focus highlight over a view by copying the view's pixels into the snapshot image and
 * then scaling an overlay up around it. The overlay (target) takes the view's on-screen position
 * and measured size. The shadow is placed behind it, grown by fixed density-based padding.
 * animateSelect does all the work, and the public start methods differ only in whether the shadow
 * is shown and which bitmap format is used. The fields scale and enabled are shared state between
 * calls, and reset hides everything.
 */
package com.pelvadex.tv.util;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.res.anim.ViewIds;

public class FocusHighlighter {
	/**
	 * Chosen anew on each selection and read later by the animation listener, so the shadow scales
	 * by the same factor as the overlay.
	 */
	private float scale;
	private float focusScale = 1.15f;
	private boolean enabled = true;

	public FocusHighlighter(Context context, View target, View shadow, ImageView snapshot) {
		this.target = target;
		this.shadow = shadow;
		this.snapshot = snapshot;

		float density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// Padding is converted from dp to pixels; at density 2.0 this gives 56 px horizontally and
		// 60 px vertically.
		this.horizontalPadding = (int) (28.0f * density);
		this.verticalPadding = (int) (30.0f * density);
	}

	private int horizontalPadding;
	private int verticalPadding;

	private View target;
	private View shadow;

	private ImageView snapshot;

	/**
	 * Always snapshots with RGB_565, so any transparent areas of the view come out opaque.
	 */
	private void selectView(final View view, final boolean withShadow) {
		animateSelect(view, withShadow, false);
	}


	private void animateSelect(final View view, final boolean withShadow, boolean usePNG) {
		if (!enabled){
			return;
		}
		if (view == null){
			return;
		}
		// a Float tag on the view overrides the default focus scale
		scale = focusScale;
		Object scaleTag = view.getTag();
		if (scaleTag!=null && scaleTag instanceof Float) {
			scale = (Float) scaleTag;
		}

		target.setSelected(true);

		// A view that has not been measured yet reports 0 here, so the overlay is reset rather
		// than asking Bitmap.createBitmap for a zero-sized bitmap, which it rejects.
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();

		if (width<=0 || height<=0) {
			reset();
			return;
		}

		int x, y;
		int[] location = new int[2];
		// The screen coordinates are applied directly as the overlay's X/Y translation.
		view.getLocationOnScreen(location);
		x = location[0];
		y = location[1];
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) target
				.getLayoutParams();
		param.width = width;
		param.height = height;
		target.setX(x);
		target.setY(y);
		// A centre pivot makes the scale grow evenly outward; for a 200x100 view the pivot is
		// (100, 50).
		target.setPivotX(param.width / 2);
		target.setPivotY(param.height / 2);

		FrameLayout.LayoutParams shadowParam = (FrameLayout.LayoutParams) shadow
				.getLayoutParams();
		// For a 200x100 view at density 2.0, the shadow is 312x220, placed 56 px left of and 60 px
		// above the overlay, so the two stay concentric.
		shadowParam.width = param.width + horizontalPadding * 2;
		shadowParam.height = param.height + verticalPadding * 2;

		shadow.setX(target.getX() - horizontalPadding);
		shadow.setY(target.getY() - verticalPadding);

		shadow.setPivotX(shadowParam.width / 2);
		shadow.setPivotY(shadowParam.height / 2);

		// hidden text views are shown only while the snapshot is drawn
		View hideTextView = view.findViewById(ViewIds.hide_textview);
		View hide2TextView = view.findViewById(ViewIds.hide2_textview);

		if (hideTextView != null) {
			hideTextView.setVisibility(View.VISIBLE);
		}
		if (hide2TextView != null) {
			hide2TextView.setVisibility(View.VISIBLE);
		}

		// ARGB_8888 keeps the view's transparency; RGB_565 has no alpha channel but uses half the
		// memory per pixel.
		Bitmap bitmap = Bitmap.createBitmap(
				width,
				height,
				usePNG ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		snapshot.setImageBitmap(bitmap);

		// Set back to INVISIBLE right after drawing, so these texts appear only in the snapshot
		// and not on the live view.
		if (hideTextView != null) {
			hideTextView.setVisibility(View.INVISIBLE);
		}
		if (hide2TextView != null) {
			hide2TextView.setVisibility(View.INVISIBLE);
		}

		ViewPropertyAnimator viewPropertyAnimator = target.animate()
				.scaleX(scale)
				.scaleY(scale)
				.setDuration(100)
				.setInterpolator(new DecelerateInterpolator());

		viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The shadow is hidden first and shown again only when requested, so a shadow left
				// from an earlier shadowed selection does not remain.
				target.setVisibility(View.VISIBLE);
				shadow.setVisibility(View.GONE);

				if (withShadow) {
					shadow.setVisibility(View.VISIBLE);
					shadow.animate()
							.scaleX(scale)
							.scaleY(scale)
							.setDuration(100)
							.setInterpolator(new DecelerateInterpolator())
							.start();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		viewPropertyAnimator.start();
	}

	/**
	 * Selection is cleared and animations are stopped only when the overlay is currently marked
	 * selected, which animateSelect sets before it measures the view.
	 */
	public void reset() {
		target.setVisibility(View.GONE);
		shadow.setVisibility(View.GONE);
		if (target != null && target.isSelected()) {
			target.setSelected(false);
			target.clearAnimation();
			shadow.clearAnimation();
		}
	}

	/**
	 * Disabling hides the overlay at once, and later selection calls return early until it is
	 * enabled again.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) reset();
	}

	/**
	 * Takes effect on the next selection; a Float tag on the selected view still overrides it.
	 */
	public void setFocusScale(float focusScale) {
		this.focusScale = focusScale;
	}

	/**
	 * No shadow; the caller chooses whether the snapshot keeps an alpha channel.
	 */
	public void startSelectViewFocusWithAlpha(final View view, boolean usePNG) {
		animateSelect(view, false, usePNG);
	}

	public void startSelectViewFocus(View view) {
		selectView(view, true);
	}

	public void startSelectViewFocusNoShadow(View view) {
		selectView(view, false);
	}
}
