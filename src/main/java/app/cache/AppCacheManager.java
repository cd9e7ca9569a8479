/*
 * Keeps the service and context passed at construction and builds a new PageCache for each
 * instance. Its map from string keys to lists of strings starts empty.
 */
package app.cache;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the service, the context and an in-memory page cache
 */
public class AppCacheManager {
    Context context;
    SpccServiceInterface service;
    PageCache cache;

    public AppCacheManager(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
        this.cache = new PageCache();
    }

    /**
     * In-memory cache
     */
    private class PageCache {
        private Map<String, List<String>> pages = new HashMap<>();
    }
}
