package com.albedor.android.girders.core.cache;

import com.a.a.b.a_2;

/** Cache implementation that does not implement the put and invalidate methods. */
public abstract class ReadOnlyCache<K, V>
        implements a_2<K, V> {

    /**
     * Subclasses that must accept these calls override them with no-ops, as LocalBundleCache does.
     */
    @Override
    public void a(K k, V v) {
        throw new UnsupportedOperationException("Should not call put() on this Cache");
    }

    @Override
    public void b(Object k) {
        throw new UnsupportedOperationException("Should not call invalidate() on this Cache");
    }
}
