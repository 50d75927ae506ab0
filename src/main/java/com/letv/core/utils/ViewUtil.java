/*
 * Static View helpers: unique ids that also work below API 17, a debug dump of a view's parent
 * chain with sizes, API-aware removal of a global layout listener, moving a view to index 0 of its
 * parent, and visibility setters that skip unchanged values. Apart from the id counter, the
 * helpers share no state.
 */
package com.letv.core.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.letv.core.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * view utils
 * 
 */
public class ViewUtil {

    /**
     * Shared across threads, so every update goes through compareAndSet.
     */
    private static final AtomicInteger sNextGeneratedId;
    
    static {
        sNextGeneratedId = new AtomicInteger(1);
    }

    /**
     * generate view id
     * 
     * @return view id
     */
    public static int generateViewId() {
        // View.generateViewId exists only from API 17, so older devices fall back to the local
        // counter.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            return generateViewIdSelf();
        }

        return View.generateViewId();
    }
    
    private static int generateViewIdSelf() {
        // Returns the current value and stores the next one atomically; if another thread changes
        // the counter between get and compareAndSet, the loop retries. Example: at 0x00FFFFFF it
        // returns 0x00FFFFFF and stores 1, so results stay within 1..0x00FFFFFF.
        while(true) {
            int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * print view ancestors
     * 
     * @param tag
     * @param view
     */
    public static void printViewAncestorsTree(final String tag, final View view) {
        StringBuilder appendMessage = new StringBuilder();
        appendMessage.append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        appendMessage.append("\n");
        appendMessage.append("ancestor tree of ");
        appendMessage.append(view);
        appendMessage.append("\n");
        if (view != null) {
            appendMessage.append("width = ");
            appendMessage.append(view.getWidth());
            appendMessage.append(", height = ");
            appendMessage.append(view.getHeight());
            appendMessage.append("\n");
        }
        View v = view;
        if (v != null) {
            // Climbs until a parent is not a View, such as the window root, logging each ancestor
            // with its size; a null view logs only the header and footer.
            while (v.getParent() instanceof View) {
                v = (View) (v.getParent());
                appendMessage.append("ancestor: " + v);
                appendMessage.append(", width = ");
                appendMessage.append(v.getWidth());
                appendMessage.append(", height = ");
                appendMessage.append(v.getHeight());
                appendMessage.append("\n");
            }
        }
        appendMessage.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Logger.debug(tag, appendMessage.toString());
    }
    
    /**
     * delete view onGlobalLayout listener
     * <p>
     * compatible with android api 16 or greater
     * 
     * @param view 
     * @param onGlobalLayoutListener OnGlobalLayoutListener
     */
    @SuppressLint("NewApi")
    public static void removeOnGlobalLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        // Null arguments are ignored, and any exception from the observer is printed rather than
        // thrown.
        if(view != null && onGlobalLayoutListener != null) {
            try {
                // removeOnGlobalLayoutListener exists from API 16; older releases only have
                // removeGlobalOnLayoutListener.
                if(Build.VERSION.SDK_INT >= 16) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
    }
    
    /**
     * send view to back
     * 
     * @param view view
     */
    public static void sendToBack(final View view) {
        if((view == null) || (view.getParent() == null)) {
            return;
        }
        if(! (view.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) (view.getParent());
        // get the index of view
        int index = viewGroup.indexOfChild(view);
        // count is the number of siblings after the view. bringChildToFront moves a child to the
        // end of the list, so the first loop leaves the view at index 0 and the second rotates the
        // later siblings to restore the original order. Example: [A,B,V,C,D] becomes [V,C,D,A,B],
        // then [V,A,B,C,D].
        int count = viewGroup.getChildCount() - 1 - index;
        while(index > 0) {
            viewGroup.bringChildToFront(viewGroup.getChildAt(0));
            index --;
        }
        while(count > 0) {
            viewGroup.bringChildToFront(viewGroup.getChildAt(1));
            count --;
        }
        // Child order sets drawing order, so layout and redraw are requested.
        viewGroup.requestLayout();
        viewGroup.invalidate();
    }
    
    /**
     * set view visibility int 
     * 
     * @param view 
     * @param visibility 
     */
    public static void setVisiblity(View view, int visibility) {
        // Skips null views and unchanged values, so repeated calls do not re-trigger a visibility
        // change.
        if (view == null || view.getVisibility() == visibility) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * set view visibility visible
     * 
     * @param view 
     */
    public static void setVisibilityVisible(View view) {
        setVisiblity(view, View.VISIBLE);
    }
    
    /**
     * set view visibility invisible
     * 
     * @param view 
     */
    public static void setVisibilityInVisible(View view) {
        setVisiblity(view, View.INVISIBLE);
    }
    
    /**
     * set view visibility gone
     * 
     * @param view 
     */
    public static void setVisibilityGone(View view) {
        setVisiblity(view, View.GONE);
    }
}
