/*
 * Collects key-value pairs into a single Bundle through chained put calls, each returning the same
 * builder, and hands that Bundle out from build; a repeated key replaces the earlier value.
 */
package com.talrizo.core.util;

import android.os.Bundle;

/**
 * Builds fragment arguments and intent extras in one chain.
 */
public class BundleBuilder {

    private final Bundle bundle = new Bundle();

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder put(String key, String value) {
        return putString(key, value);
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    /**
     * Returns the builder's own Bundle, not a copy, so later puts on this builder still change a
     * Bundle already handed out.
     */
    public Bundle build() {
        return bundle;
    }
}
