package com.albedor.android.girders.core.cache;

import android.util.Log;

import com.google.common.cache.AbstractCache;
import com.google.common.cache.Cache;
import com.albedor.android.girders.core.concurrent.serial.CacheTask;
import com.albedor.android.girders.core.concurrent.serial.SerialExecutor;
import com.google.common.base.Preconditions;

/**
 * All operations run one at a time on a SerialExecutor that owns both levels. Each call blocks on
 * get() until its task ends, so the levels never see interleaved operations from this cache. Level
 * 2 is optional, and every task checks it for null.
 */
public final class TwoLevelCache<K, V>
    extends AbstractCache<K, V>
{
    private final class CacheLevels
    {

        Cache<K, V> level1;
        Cache<K, V> level2;

        public CacheLevels(Cache<K, V> level1, Cache<K, V> level2)
        {
            this.level1 = level1;
            this.level2 = level2;
        }
    }


    public TwoLevelCache(Cache<K, V> level1Cache, Cache<K, V> level2Cache)
    {
        Preconditions.checkNotNull(level1Cache);
        final com.albedor.android.girders.core.cache.TwoLevelCache<K, V>.CacheLevels protectedCaches = new CacheLevels(level1Cache, level2Cache);

        executor = new SerialExecutor<com.albedor.android.girders.core.cache.TwoLevelCache<K, V>.CacheLevels>() {
            @Override
            protected final com.albedor.android.girders.core.cache.TwoLevelCache<K, V>.CacheLevels getResource()
            {
                return protectedCaches;
            }
        };

    }

    // Looks in level 1 first; on a miss reads level 2 and copies a hit into level 1
    @Override
    public final V getIfPresent(Object obj)
    {
        final Object key = obj;
        Object obj1 = null;

        try {
            obj1= executor.submit(new CacheTask() {
                @Override
                public final Object run(Object resource)
                    throws Exception
                {
                    com.albedor.android.girders.core.cache.TwoLevelCache<K, V>.CacheLevels iprotectedcache =
                            (com.albedor.android.girders.core.cache.TwoLevelCache<K, V>.CacheLevels) resource;
                    // On a level-2 hit the value is copied into level 1, so the next lookup is
                    // served from level 1.
                    Object obj2 = iprotectedcache.level1.getIfPresent(key);
                    if(obj2 == null && iprotectedcache.level2 != null) {
                        obj2 = iprotectedcache.level2.getIfPresent(key);
                        if(obj2 != null)
                            iprotectedcache.level1.put((K)key, (V)obj2);
                    }
                    return obj2;
                }
            }).get();
        }
        catch(Exception exception) {
            Log.w(null, "Problem executing getIfPresent", exception);
        }

        return (V)obj1;
    }

    @Override
    public final void put(K obj, V obj1) {
        final K key = obj;
        final V value = obj1;

        try {
            executor.submit(new CacheTask() {

                @Override
                public final Object run(Object resource)
                    throws Exception
                {
                    com.albedor.android.girders.core.cache.TwoLevelCache<K, V>.CacheLevels iprotectedcache =
                            (com.albedor.android.girders.core.cache.TwoLevelCache<K, V>.CacheLevels) resource;
                    // Writes go to both levels, level 1 first.
                    iprotectedcache.level1.put(key, value);
                    if(iprotectedcache.level2 != null)
                        iprotectedcache.level2.put(key, value);
                    return null;
                }
            }).get();
        }
        catch(Exception exception) {
            Log.w(null, "Problem executing put", exception);
        }
    }

    @Override
    public final void invalidate(Object obj) {

        final Object key = obj;

        try {
            executor.submit(new CacheTask() {

                @Override
                public final Object run(Object resource)
                    throws Exception
                {
                    com.albedor.android.girders.core.cache.TwoLevelCache<K, V>.CacheLevels iprotectedcache =
                            (com.albedor.android.girders.core.cache.TwoLevelCache<K, V>.CacheLevels) resource;
                    // Level 2 is cleared before level 1.
                    if(iprotectedcache.level2 != null)
                        iprotectedcache.level2.invalidate(key);
                    iprotectedcache.level1.invalidate(key);

                    return null;
                }
            }).get();
        }
        catch(Exception exception) {
            // Failures are only logged, so the key may remain in either level.
            Log.w(null, "Problem executing invalidate", exception);
        }
    }

    private SerialExecutor<com.albedor.android.girders.core.cache.TwoLevelCache<K, V>.CacheLevels> executor;
}
