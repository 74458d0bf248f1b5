/*
 * Builds cache command URIs. Each static factory presets a cache command path, and since
 * appendToUri adds nothing, only the options common to all builders appear in the result.
 */
package com.e1c.fts.client.uri;

import com.e1c.core.net.UriBuilder;

public class FtsUriBuilderCache extends FtsUriBuilderAbstract<FtsUriBuilderCache> {

    /**
     * Protected, so instances come from the static factories below or from subclasses.
     */
    protected FtsUriBuilderCache(String cmdPath) {
        super(cmdPath);
    }

    /**
     * The factories differ only in the command path segment they preset.
     */
    public static FtsUriBuilderCache casValue() {
        return new FtsUriBuilderCache("cache/cas-value");
    }

    public static FtsUriBuilderCache casValues() {
        return new FtsUriBuilderCache("cache/cas-values");
    }

    public static FtsUriBuilderCache removeValues() {
        return new FtsUriBuilderCache("cache/remove-values");
    }

    public static FtsUriBuilderCache setValues() {
        return new FtsUriBuilderCache("cache/set-values");
    }

    public static FtsUriBuilderCache setValue() {
        return new FtsUriBuilderCache("cache/set-value");
    }

    public static FtsUriBuilderCache getValue() {
        return new FtsUriBuilderCache("cache/get-value");
    }

    public static FtsUriBuilderCache getValues() {
        return new FtsUriBuilderCache("cache/get-values");
    }

    public static FtsUriBuilderCache getAllValues() {
        return new FtsUriBuilderCache("cache/get-all-values");
    }

    public static FtsUriBuilderCache getAllKeys() {
        return new FtsUriBuilderCache("cache/get-all-keys");
    }

    /**
     * Overridden empty, so build emits only the base class functions.
     */
    @Override
    protected void appendToUri(UriBuilder builder) {
    }
}
