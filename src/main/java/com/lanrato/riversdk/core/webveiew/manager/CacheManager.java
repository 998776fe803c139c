/*
 * Abstract store for cached web resources. Each method takes a Context: one applies a server
 * resource list, one stores or updates a single CacheEntry and reports success, one looks an entry
 * up by url, and one clears everything.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

public abstract class CacheManager {

    public abstract void applyCacheData(Context context, CacheEntryData cacheData);

    public abstract boolean updateResource(Context context, CacheEntry cacheEntry);

    public abstract CacheEntry getResource(Context context, String url);

    public abstract void clearAll(Context context);
}
