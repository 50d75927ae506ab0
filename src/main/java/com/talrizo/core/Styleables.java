/*
 * Exposes the generated R's styleable array and two of its attribute indexes under fixed names for
 * the core views.
 */
package com.talrizo.core;

/**
 * The core views' styleable attributes (res/values/attrs.xml).
 */
public final class Styleables {
    public static final int[] app = R.styleable.app;
    public static final int app_scaleTypeUseXml = R.styleable.app_scaleTypeUseXml;
    public static final int app_maskImageResource = R.styleable.app_maskImageResource;
}
