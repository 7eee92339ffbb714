/*
 * Exposes a LocalBundleCache as a read-only cache of CacheEntry values: a found asset is wrapped
 * with lastModified 0 and no headers, a missing one gives null, and put is ignored.
 */
package com.albedor.android.girders.core.cache;

public final class BundleCacheAdapter<K> extends ReadOnlyCache
{
    @Override
    public final Object getIfPresent(Object key)
    {
        byte[] bytes = localCache.load(key);
        CacheEntry entry;
        if(bytes != null)
            entry = new CacheEntry(bytes, 0L, null);
        else
            entry = null;
        return entry;
    }

    @Override
    public final void put(Object key, Object value)
    {
    }

    private LocalBundleCache<K> localCache;

    public BundleCacheAdapter(LocalBundleCache<K> localCache)
    {
        this.localCache = localCache;
    }
}
