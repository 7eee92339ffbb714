package com.albedor.android.girders.core.cache;

import com.google.common.cache.AbstractCache;

/** Cache implementation that does not implement the put and invalidate methods. */
public abstract class ReadOnlyCache<K, V>
        extends AbstractCache<K, V> {

    /**
     * Subclasses that must accept these calls override them with no-ops, as LocalBundleCache does.
     */
    @Override
    public void put(K k, V v) {
        throw new UnsupportedOperationException("Should not call put() on this Cache");
    }

    @Override
    public void invalidate(Object k) {
        throw new UnsupportedOperationException("Should not call invalidate() on this Cache");
    }
}
