/*
 * Keeps one map of named objects per Configuration, created on first request and held in a weak
 * map, so it can go once the Configuration is no longer referenced elsewhere.
 */
package io.aime.aimemisc.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.hadoop.conf.Configuration;

/**
 * Objects shared by everything that uses the same Configuration; a cache lives as long as its
 * Configuration does.
 */
public class ObjectCache {

    private static final Map<Configuration, ObjectCache> CACHES = new WeakHashMap<Configuration, ObjectCache>();
    private final Map<String, Object> objects = new HashMap<String, Object>();

    /**
     * Static synchronization means two threads never create two caches for one Configuration.
     */
    public static synchronized ObjectCache get(Configuration conf) {
        ObjectCache cache = CACHES.get(conf);
        if (cache == null) {
            cache = new ObjectCache();
            CACHES.put(conf, cache);
        }
        return cache;
    }

    /**
     * Null for a key never set.
     */
    public synchronized Object getObject(String key) {
        return objects.get(key);
    }

    public synchronized void setObject(String key, Object value) {
        objects.put(key, value);
    }
}
