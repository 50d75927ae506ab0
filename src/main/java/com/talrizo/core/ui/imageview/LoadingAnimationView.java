/*
 * An ImageView that shows the Drawables.loading image and runs it as a frame animation while
 * attached: it starts in onAttachedToWindow and stops in onDetachedFromWindow, so a detached view
 * leaves no animation running.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrizo.core.Drawables;

/**
 * 自动播放的加载动画图片
 */
public class LoadingAnimationView extends ImageView {

    public LoadingAnimationView(Context context,
                                AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LoadingAnimationView(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        // Adjusting view bounds keeps the view's size in proportion to the loading drawable.
        setAdjustViewBounds(true);
        setImageResource(Drawables.loading);
    }

    public void startAnimation(){
        // Does nothing if the drawable is not an AnimationDrawable, for example after another
        // image has been set on the view.
        Drawable d = getDrawable();
        if(d instanceof AnimationDrawable){
            ((AnimationDrawable)d).start();
        }
    }

    public void stopAnimation(){
        Drawable d = getDrawable();
        if(d instanceof AnimationDrawable){
            ((AnimationDrawable)d).stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }
}
