/*
 * Mirrors these generated ids under one name for code outside the core package.
 */
package base.core.res;

import com.talrizo.core.R;

/**
 * LoopViewPager's styleable attributes (res/values/attrs.xml).
 */
public final class Styleable {
    public static final int[] app = R.styleable.app;
    /**
     * Index into the app array, used on a TypedArray obtained with that array.
     */
    public static final int app_autoLoopDuration = R.styleable.app_autoLoopDuration;
}
