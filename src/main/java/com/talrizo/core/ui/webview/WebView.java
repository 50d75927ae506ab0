/*
 * Extends the platform WebView so a listener can claim drag gestures before the page sees them.
 * dispatchTouchEvent tracks each gesture from ACTION_DOWN, sums absolute movement and marks the
 * gesture horizontal once it passes the touch slop with little vertical travel. Moves that are not
 * horizontal are offered to the PreHandleEventListener, together with whether the content is at
 * its top or bottom. When the listener claims a move, the parent is told not to intercept, long
 * presses are suppressed, and the gesture's final event reaches the WebView as a cancel.
 */
package com.talrizo.core.ui.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class WebView extends android.webkit.WebView {

    public static interface  PreHandleEventListener {
        /**
         * 响应事件之前事件，用户可以先处理是否需要响应事件
         * @param event the current move event
         * @param dx horizontal distance since the last event
         * @param dy vertical distance since the last event
         * @param totalDx accumulated horizontal distance of this gesture
         * @param totalDy accumulated vertical distance of this gesture
         * @param atTop whether the content is scrolled to the top
         * @param atBottom whether the content is scrolled to the bottom
         * @return true if the event is consumed here
         */
        boolean onPreHandleTouch(MotionEvent event, float dx, float dy, float totalDx, float totalDy, boolean atTop, boolean atBottom);

        void onPreHandleTouchEnd(MotionEvent event);
    }

    ViewConfiguration viewConfig;

    private boolean horizontalScrolling;
    /**
     * True once the listener has claimed any move in the current gesture; ACTION_DOWN resets it,
     * and the long-click wrapper reads it.
     */
    private boolean consumedTouch;
    PreHandleEventListener preHandleListener;

    public WebView(Context context) {
        super(context);
        init(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        viewConfig = ViewConfiguration.get(context);

        // This call goes through the overridden setOnLongClickListener, so long clicks are
        // swallowed while a gesture is claimed.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return consumedTouch;
            }
        });
    }

    private float lastRawX, lastRawY, totalDx, totalDy;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                horizontalScrolling = false;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                totalDx = 0;
                totalDy = 0;
                consumedTouch = false;
                // Parent interception is allowed again at the start of each gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_MOVE:
                float newRawX = event.getRawX(), newRawY = event.getRawY();
                float dx = newRawX - lastRawX, dy = newRawY - lastRawY;

                totalDx += Math.abs(dx);
                totalDy += Math.abs(dy);

                lastRawX = newRawX;
                lastRawY = newRawY;

                // A gesture counts as horizontal only if vertical travel stays under a third of
                // the slop: with a slop of 24, totalDx must reach 24 while totalDy stays under 8.
                // The flag lasts until the next down, so later moves skip the listener and go to
                // the WebView.
                if (totalDx >= viewConfig.getScaledTouchSlop() && totalDy < viewConfig.getScaledTouchSlop()/3) {
                    horizontalScrolling = true;
                }

                if (!horizontalScrolling) {
                    if (preHandleListener != null && preHandleListener.onPreHandleTouch(event, dx, dy, totalDx, totalDy, getScrollY() == 0, getScrollY() + getHeight() == computeVerticalScrollRange())) {
                        consumedTouch = true;
                        cancelLongPress();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            cancelPendingInputEvents();
                        }
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // A claimed move is not passed to the WebView at all.
                        return true;
                    } else {
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:

                if (consumedTouch) {

                    if (preHandleListener != null) {
                        preHandleListener.onPreHandleTouchEnd(event);
                    }

                    // Turning the end event into a cancel keeps the WebView from treating the
                    // claimed drag as a tap.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(event);

    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Wraps every listener so a claimed gesture consumes the long click before the
                // caller's listener runs.
                return consumedTouch || (listener != null && listener.onLongClick(v));
            }
        });
    }

    public void setPreHandleEventListener(PreHandleEventListener listener) {
        preHandleListener = listener;
    }
}
