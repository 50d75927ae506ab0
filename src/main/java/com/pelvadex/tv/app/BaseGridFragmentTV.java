/*
 * Base for TV grid fragments. It turns the touch events the hosting activity passes on into
 * gesture callbacks, and it offers an error prompt with retry and exit. setupTouch wraps a
 * GestureDetector in a listener registered with the activity, which must implement TouchEventHost;
 * onDestroy unregisters it. The inner GestureListener updates the shared flags pressed, tapping
 * and scrolled, and calls the onDownIntercept and onTap hooks that subclasses override.
 * showErrorPrompt hands off to ErrorPromptRunnable, which stores its dialog in errorDialog.
 */
package com.pelvadex.tv.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.core.base.util.ThreadUtils;
import app.res.anim.AnimRes;
import app.res.anim.ViewIds;

import com.talrizo.core.ui.recyclerview.RecyclerView;

public abstract class BaseGridFragmentTV extends BaseFragmentTV {

    /**
     * Each event the host passes in goes to the detector, and the detector's result is returned as
     * the handled flag. The activity cast throws ClassCastException if the host is not a
     * TouchEventHost.
     */
    public void setupTouch() {
        gestureDetector = new GestureDetector(getActivity(), new GestureListener());

        touchListener = new TouchEventListener() {
            @Override
            public boolean handleTouchEvent(MotionEvent ev) {
                return gestureDetector.onTouchEvent(ev);
            }
        };

        ((TouchEventHost)getActivity()).addTouchEventListener(touchListener);
    }

    protected GestureDetector gestureDetector;
    protected TouchEventListener touchListener;
    protected boolean enabled = true;
    protected float downX, downY;
    protected boolean scrolled;
    protected boolean pressed;
    protected Animation shakeAnimation;
    protected View focusedView;
    protected boolean tapping = false;

    /**
     * Returns true when nothing is focused, or when the focused view's tag is the Integer 0, 1 or
     * 2. Any other tag, including a missing or non-Integer one, gives false.
     */
    public boolean hasValidTag() {
        if(focusedView != null) {
            Object tag = focusedView.getTag();

            if(tag instanceof Integer) {
                int t = (Integer)tag;

                if(t == 0 || t == 1 || t == 2) {
                    return true;
                }
            }
        }
        else {
            return true;
        }

        return false;
    }

    /**
     * Set by resetFocus; no code in this class clears it.
     */
    protected boolean resetPending  = false;
    protected long lastKeyTime = 0;
    protected long lastEventTime = 0;

    @Override
    protected void initView(Bundle savedInstanceState) {
        shakeAnimation = AnimationUtils.loadAnimation(getContext(), AnimRes.shake);
    }

    public boolean onDownIntercept(MotionEvent e) {
        return false;
    }

    public boolean onTap(MotionEvent e) {
        return false;
    }

    /**
     * Unregisters only if setupTouch ran. The detector, the listener and the dialog reference are
     * then dropped.
     */
    @Override
    public void onDestroy() {
        if(touchListener != null) {
            ((TouchEventHost)getActivity()).removeTouchEventListener(touchListener);
        }

        super.onDestroy();

        gestureDetector = null;
        touchListener = null;
        errorDialog = null;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Per-gesture state is reset at each down. If onDownIntercept claims the event,
            // pressed and tapping keep their old values, and true is returned so the detector
            // keeps tracking the gesture.
            downX = 0;
            downY = 0;
            scrolled = false;

            if(onDownIntercept(e)) {
                return true;
            }

            pressed = true;
            tapping = true;

            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling marks the gesture as moved, which subclasses can read through scrolled.
            scrolled = true;
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any scroll distance also marks the gesture as moved.
            scrolled = true;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // onTap's return value is ignored; the detector gets the default result.
            onTap(e);
            return super.onSingleTapUp(e);
        }
    }

    protected Dialog errorDialog;

    /**
     * With focusedView cleared, hasValidTag returns true until focus is recorded again. The view
     * with id gridView must be this RecyclerView type or the cast throws.
     */
    public void resetFocus() {
        resetPending = true;

        focusedView = null;

        RecyclerView recyclerView = (RecyclerView) findView(ViewIds.gridView);
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * The dialog is built in a posted runnable. retry runs only if the user presses confirm.
     */
    public void showErrorPrompt(Runnable retry) {
        ThreadUtils.post(new ErrorPromptRunnable(this, retry));
    }
}
