// Stand-in for OkGo 3's cache modes (com.lzy.okgo.cache.CacheMode), written for this app.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Network only; nothing is read from or written to the cache. */
    NO_CACHE,
    /** The cached body first (onCacheSuccess), then the network (onSuccess), which refreshes the cache. */
    FIRST_CACHE_THEN_REQUEST,
    /** The cached body when there is one; otherwise the network, which fills the cache. */
    IF_NONE_CACHE_REQUEST
}
