/*
 * Process-wide in-memory map whose values each expire a given number of seconds after they are
 * put. A read treats an expired entry as absent but leaves it in the map; it is dropped only by
 * clearExpired or by a later put or remove of the same key.
 */
package com.telrifen.ms.authentication.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带过期时间的本地缓存
 */
public class CacheHolder {

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    public static Object get(String key) {
        Entry entry = CACHE.get(key);
        if (entry == null || entry.expired()) {
            return null;
        }
        return entry.value;
    }

    /**
     * @param seconds 有效时间（秒）
     */
    public static void put(String key, Object value, long seconds) {
        // Seconds become milliseconds: 86400 gives a deadline 86,400,000 ms from now. Putting the
        // same key again replaces the entry and restarts its clock.
        CACHE.put(key, new Entry(value, System.currentTimeMillis() + seconds * 1000));
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }

    public static void clearExpired() {
        CACHE.values().removeIf(Entry::expired);
    }

    private static class Entry {
        private final Object value;
        private final long expireTime;

        Entry(Object value, long expireTime) {
            this.value = value;
            this.expireTime = expireTime;
        }

        boolean expired() {
            // Strictly less than, so an entry still counts as live at exactly its deadline
            // millisecond.
            return expireTime < System.currentTimeMillis();
        }
    }
}
