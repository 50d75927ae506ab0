/*
 * Shows messages to the user: text toasts handed to ThreadUtils.runOnUiThread, server errors that
 * fall back to a fixed network-error text, and any view laid centred over an activity's content
 * frame and removed after a delay. The other helpers log errors, turn dp and dimension resources
 * into pixels, detach drawables from a view tree and open the soft keyboard for a view. The view
 * form gets its activity from UiContext.getActivity, and it posts both the adding and the timed
 * removal through ThreadUtils.
 */
package com.talrizo.core.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.core.base.util.ThreadUtils;
import shared.core.base.model.response.ApiResponse;

import com.talrizo.core.app.UiContext;

/**
 * Messages for the user (toasts, views shown for a while over a screen, server errors) and small
 * view helpers.
 */
public class ErrorHandler {

    private static final String TAG = "ErrorHandler";
    /**
     * Fallback text for showError when the server gives no message.
     */
    static final String NETWORK_ERROR = "网络不给力，请稍后重试";
    private static final long TOAST_VIEW_MILLIS = 2000L;

    public static void showToast(final Context context, final String message) {
        // A null context or an empty message shows nothing; this check runs on the caller's
        // thread, before anything is posted.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The toast is created inside the posted Runnable, not on the calling thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the server's message, or a network error when there is no answer or no message. */
    public static void showError(Context context, ApiResponse response) {
        showError(context, response == null ? null : response.getMessage());
    }

    public static void showError(Context context, String message) {
        // A null or empty message becomes NETWORK_ERROR, and since that text is not empty, a
        // non-null context always gets a toast from this path.
        showToast(context, TextUtils.isEmpty(message) ? NETWORK_ERROR : message);
    }

    /** Shows the view centred over the screen's content for two seconds. */
    public static void showToast(UiContext ui, View view) {
        showToast(ui, view, TOAST_VIEW_MILLIS);
    }

    /** Shows the view centred over the screen's content and removes it after the given time. */
    public static void showToast(final UiContext ui, final View view, final long millis) {
        // A null UiContext, a null activity or a null view shows nothing.
        final Activity activity = ui == null ? null : ui.getActivity();
        if (activity == null || view == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The content frame is looked up inside the Runnable, at the time the posted work
                // runs.
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                // A view can have only one parent, so it is detached first; a view still shown by
                // an earlier call is moved instead of making addView throw IllegalStateException.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // The FrameLayout params keep the view at its own measured size, centred in the
                // content frame.
                content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // Each call schedules its own removal against the content frame captured here;
                // removeView on a view that is no longer in that frame does nothing.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        content.removeView(view);
                    }
                }, millis);
            }
        });
    }

    public static void logError(String message, Exception e) {
        Log.e(TAG, message, e);
    }

    public static int getDimensionPixelSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Lets go of the drawables of a view tree that is being left, so their bitmaps can be freed. */
    public static void clearViewMemory(View view) {
        if (view == null) {
            return;
        }
        // Clearing the background's callback stops the drawable from holding a reference back to
        // this view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // AdapterView subclasses are not descended into, so only their own background is cleared.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearViewMemory(group.getChildAt(i));
            }
        }
    }

    public static void showSoftInput(Activity activity, View view) {
        // Focus comes first because the input method attaches to the focused view; the view and
        // the activity must not be null.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When there is no input method service, only the focus changes.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
