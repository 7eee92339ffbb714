package com.albedor.android.girders.core.cache;

/**
 * Wraps bundled bytes in a CacheEntry with lastModified 0 and empty headers. put does nothing,
 * while invalidate is inherited and throws.
 */
public final class BundleCacheAdapter<K> extends ReadOnlyCache
{
    @Override
    public final Object getIfPresent(Object obj)
    {
        byte abyte0[] = localCache.load(obj);
        CacheEntry cacheentry;
        // A missing asset gives null, not an empty entry.
        if(abyte0 != null)
            cacheentry = new CacheEntry(abyte0, 0L, null);
        else
            cacheentry = null;
        return cacheentry;
    }

    @Override
    public final void put(Object obj, Object obj1)
    {
    }

    private LocalBundleCache<K> localCache;

    public BundleCacheAdapter(LocalBundleCache<K> localbundlecache)
    {
        localCache = localbundlecache;
    }
}
