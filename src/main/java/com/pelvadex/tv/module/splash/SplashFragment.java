/*
 * Plays the fallback splash animation. The icon animates in from a resource, then the saying view
 * widens from zero to its parent's width, and the host activity is told through
 * SplashFinishListener when that ends. The second animation starts from the first one's end
 * callback, so the two run in sequence.
 */
package com.pelvadex.tv.module.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import androidx.fragment.app.FragmentActivity;

import app.res.anim.AnimRes;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.pelvadex.tv.app.BaseFragmentTV;

public class SplashFragment extends BaseFragmentTV {

    public interface SplashFinishListener {
        void onIconAnimationEnd();
    }

    private void startAnimations(View contentView) {
        startIconAnimation(contentView);
    }

    /**
     * 图标动画
     */
    private void startIconAnimation(final View contentView) {
        // The icon is made visible before its animation, which is loaded from the animation
        // resources.
        View icon = contentView.findViewById(ViewIds.icon);
        icon.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), AnimRes.splash_icon);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                SplashFragment.this.startSayingAnimation(contentView);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationStart(Animation anim) {
            }
        });
        icon.startAnimation(animation);
    }

    private void startSayingAnimation(View contentView) {
        final View saying = contentView.findViewById(ViewIds.saying);
        // Resizes the layout instead of transforming the drawing. Each frame sets the width to the
        // parent width times the progress, so an 800 px parent at 0.5 gives 400 px, and
        // requestLayout applies it.
        Animation tvAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams lp = saying.getLayoutParams();
                lp.width = (int) (((ViewGroup) saying.getParent()).getWidth() * interpolatedTime);
                saying.requestLayout();
            }
        };
        // Waits 200 ms, then runs for 1000 ms, slowing toward the end through the decelerate
        // interpolator.
        tvAnimation.setStartOffset(200);
        tvAnimation.setDuration(1000);
        tvAnimation.setInterpolator(new DecelerateInterpolator());
        tvAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                FragmentActivity activity = SplashFragment.this.getActivity();
                // Only an activity that implements SplashFinishListener is notified; otherwise the
                // animation ends with no further action.
                if (activity instanceof SplashFinishListener) {
                    ((SplashFinishListener) activity).onIconAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationStart(Animation anim) {
            }
        });
        saying.startAnimation(tvAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.splash, container, false);
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Needs the view from onCreateView, because both animations look up their views inside it.
        startAnimations(getView());
    }

    @Override
    protected void reloadUi(UiEvent event) {

    }
}
