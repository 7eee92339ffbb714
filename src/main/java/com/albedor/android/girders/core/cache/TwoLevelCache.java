/*
 * Combines a required first-level cache with an optional second-level one. Each operation is
 * wrapped in a CacheTask and submitted to a SerialExecutor, which hands the task the shared
 * CacheLevels pair, and the caller blocks on the returned future until the task finishes. Writes
 * go to both levels and invalidation removes from both. A lookup that misses level 1 falls back to
 * level 2 and copies a hit upward.
 */
package com.albedor.android.girders.core.cache;

import android.util.Log;

import com.google.common.cache.AbstractCache;
import com.google.common.cache.Cache;
import com.albedor.android.girders.core.concurrent.serial.CacheTask;
import com.albedor.android.girders.core.concurrent.serial.SerialExecutor;
import com.google.common.base.Preconditions;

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
        // Only level 1 is checked; a null level 2 is allowed, and every task skips it.
        Preconditions.checkNotNull(level1Cache);
        final CacheLevels protectedCaches = new CacheLevels(level1Cache, level2Cache);

        // getResource always returns the same pair, so every task works on the caches given here.
        executor = new SerialExecutor<CacheLevels>() {
            @Override
            protected final CacheLevels getResource()
            {
                return protectedCaches;
            }
        };

    }

    // Looks in level 1 first; on a miss reads level 2 and copies a hit into level 1
    @Override
    public final V getIfPresent(final Object key)
    {
        Object value = null;

        try {
            value = executor.submit(new CacheTask() {
                @Override
                public final Object run(Object resource)
                    throws Exception
                {
                    CacheLevels levels = (CacheLevels) resource;
                    Object found = levels.level1.getIfPresent(key);
                    if(found == null && levels.level2 != null) {
                        found = levels.level2.getIfPresent(key);
                        // Copying the hit into level 1 makes the next lookup for this key stop at
                        // level 1.
                        if(found != null)
                            levels.level1.put((K)key, (V)found);
                    }
                    return found;
                }
            }).get();
        }
        catch(Exception exception) {
            // Any failure, including one thrown inside the task, is logged, and the method returns
            // null as for a miss.
            Log.w(null, "Problem executing getIfPresent", exception);
        }

        return (V)value;
    }

    @Override
    public final void put(final K key, final V value) {
        try {
            executor.submit(new CacheTask() {

                @Override
                public final Object run(Object resource)
                    throws Exception
                {
                    CacheLevels levels = (CacheLevels) resource;
                    // Level 1 is written first; if it throws, level 2 is not written and the
                    // failure is only logged.
                    levels.level1.put(key, value);
                    if(levels.level2 != null)
                        levels.level2.put(key, value);
                    return null;
                }
            }).get();
        }
        catch(Exception exception) {
            Log.w(null, "Problem executing put", exception);
        }
    }

    @Override
    public final void invalidate(final Object key) {

        try {
            executor.submit(new CacheTask() {

                @Override
                public final Object run(Object resource)
                    throws Exception
                {
                    CacheLevels levels = (CacheLevels) resource;
                    // Level 2 is cleared before level 1; a failure in level 2 leaves level 1
                    // untouched.
                    if(levels.level2 != null)
                        levels.level2.invalidate(key);
                    levels.level1.invalidate(key);

                    return null;
                }
            }).get();
        }
        catch(Exception exception) {
            Log.w(null, "Problem executing invalidate", exception);
        }
    }

    private SerialExecutor<CacheLevels> executor;
}
