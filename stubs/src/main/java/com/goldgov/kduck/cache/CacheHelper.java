/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named in-memory caches whose entries expire.
 */
public class CacheHelper {

    private static final Map<String, Map<Object, Object[]>> CACHES = new ConcurrentHashMap<>();

    /**
     * Keeps the value for the given number of seconds.
     */
    public static void put(String cacheName, Object key, Object value, long seconds) {
        CACHES.computeIfAbsent(cacheName, name -> new ConcurrentHashMap<>())
                .put(key, new Object[]{value, System.currentTimeMillis() + seconds * 1000});
    }

    public static Object getByCacheName(String cacheName, Object key) {
        Map<Object, Object[]> cache = CACHES.get(cacheName);
        Object[] entry = cache == null || key == null ? null : cache.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] < System.currentTimeMillis()) {
            cache.remove(key);
            return null;
        }
        return entry[0];
    }

    public static <T> T getByCacheName(String cacheName, Object key, Class<T> type) {
        return type.cast(getByCacheName(cacheName, key));
    }

    public static void evict(String cacheName, Object key) {
        Map<Object, Object[]> cache = CACHES.get(cacheName);
        if (cache != null && key != null) {
            cache.remove(key);
        }
    }
}
