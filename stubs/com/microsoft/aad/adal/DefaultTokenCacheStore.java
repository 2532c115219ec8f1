/*
 * Stand-in for the sign-in library (ADAL): the token cache, kept in memory for the process.
 */
package com.microsoft.aad.adal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultTokenCacheStore {
    /**
     * Memory only and shared; ADAL keeps it in SharedPreferences.
     */
    static final Map<String, TokenCacheItem> ITEMS = new ConcurrentHashMap<>();

    public TokenCacheItem getItem(String key) {
        return ITEMS.get(key);
    }

    public void setItem(String key, TokenCacheItem item) {
        ITEMS.put(key, item);
    }

    public void removeItem(String key) {
        ITEMS.remove(key);
    }
}
