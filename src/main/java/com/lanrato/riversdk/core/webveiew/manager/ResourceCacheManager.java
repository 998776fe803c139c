/*
 * Feeds server cache data into preloading and answers cached-resource lookups from the URL file
 * cache. applyCacheData adds each listed HTML page as an HTML entry to the resource list, preloads
 * the combined list, then saves the data's version. The interceptor uses getResource to look up
 * static files.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.model.UrlFileCache;
import com.lanrato.riversdk.core.webveiew.version.CacheVersionUpdater;

import java.util.List;

public class ResourceCacheManager extends CacheManager {
    private static final String TAG = ResourceCacheManager.class.getSimpleName();
    private static volatile ResourceCacheManager instance;

    private ResourceCacheManager() {
    }

    public static ResourceCacheManager getInstance() {
        if (instance == null) {
            synchronized (ResourceCacheManager.class) {
                if (instance == null) {
                    instance = new ResourceCacheManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void applyCacheData(Context context, CacheEntryData cacheData) {
        // Null data changes nothing: there is no preload and no version save.
        if (cacheData == null) {
            return;
        }
        List<String> htmls = cacheData.getHtmls();
        List<CacheEntry> cacheEntries = cacheData.getLists();
        int version = cacheData.getVersion();
        // 将html 文件一起放入预加载
        for (String html : htmls) {
            CacheEntry cacheEntry = new CacheEntry(html);
            cacheEntry.setHtml(true);
            cacheEntries.add(cacheEntry);
        }
        // 批量放入预加载队列
        PreloadManager.getInstance().preload(context, cacheEntries);
        // 缓存静态资源对应的版本号
        new CacheVersionUpdater().saveVersion(context, version);
    }

    @Override
    public boolean updateResource(Context context, CacheEntry cacheEntry) {
        LogHelper.i(TAG, "updateResource cacheEntry=" + cacheEntry.toString());
        // Only logs, and always reports that nothing was updated.
        return false;
    }

    @Override
    public CacheEntry getResource(Context context, String url) {
        LogHelper.i(TAG, "getResource url=" + url);
        // Delegates to the URL file cache; the interceptor passes the result straight to
        // CacheFileReader.
        CacheEntry cacheEntry = UrlFileCache.getInstance().getEntry(url);
        return cacheEntry;
    }

    @Override
    public void clearAll(Context context) {
        LogHelper.i(TAG, "clearAll Cache");
        UrlFileCache.getInstance().clear();
    }
}
