package com.talrizo.core;

/** Drawable ids used by the core views, taken from the generated R. */
public final class Drawables {
    public static final int loading = R.drawable.loading;
}
