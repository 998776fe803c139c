/*
 * Serves web resources from the app's bundled assets. After init supplies a context and an empty
 * pattern set, setAssetDir walks the asset directory recursively and records one end-anchored
 * regex per file, holding that file's path relative to the directory. openMatchingAsset then tests
 * a URL against those patterns and opens the first file that matches. init must run before
 * setAssetDir; until init runs, openMatchingAsset returns null.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

public class AssetCacheManager {
    private static final String TAG = AssetCacheManager.class.getSimpleName();

    private Context context;
    private HashSet<Pattern> assetPatterns;   // assets 路径列表
    /**
     * Empty means patterns hold paths from the asset root; otherwise this directory is prefixed
     * back on when a file is opened.
     */
    private String assetDir = "";
    private static volatile AssetCacheManager instance;

    private AssetCacheManager() {
    }

    public static AssetCacheManager getInstance() {
        if (instance == null) {
            synchronized (AssetCacheManager.class) {
                if (instance == null) {
                    instance = new AssetCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the pattern set with an empty one, so any earlier scan is discarded until
     * setAssetDir runs again.
     */
    public AssetCacheManager init(Context context) {
        this.context = context;
        this.assetPatterns = new HashSet<Pattern>();
        return this;
    }

    public InputStream openMatchingAsset(String list) {
        if (assetPatterns == null) {
            return null;
        }
        Iterator<Pattern> iterator = assetPatterns.iterator();
        while (iterator.hasNext()) {
            Pattern pattern = iterator.next();
            if (pattern.matcher(list).find()) {
                String temp;
                if (TextUtils.isEmpty(assetDir)) {
                    temp = pattern.pattern();
                } else {
                    temp = assetDir + File.separator + pattern.pattern();
                }
                // Drops the "$" added in scanAssetDir: with assetDir "web" and pattern
                // "js/app.js$", temp is "web/js/app.js$" and "web/js/app.js" is opened.
                return openAsset(temp.substring(0, temp.length() - 1));
            }
        }
        return null;
    }

    public AssetCacheManager setAssetDir(String dir) {
        this.assetDir = dir;
        // 扫描
        scanAssetDir(assetDir);
        return this;
    }

    private AssetCacheManager scanAssetDir(String dir) {
        try {
            String assetPath;
            for (String name : context.getAssets().list(dir)) {
                assetPath = dir + File.separator + name;
                // 如果是文件，加入白名单
                if (context.getAssets().list(assetPath).length == 0) {
                    if (!TextUtils.isEmpty(assetDir)) {
                        // Strips the root prefix, so "web/js/app.js" becomes "js/app.js" before it
                        // is anchored.
                        assetPath = assetPath.replace(assetDir + File.separator, "");
                        LogHelper.i(TAG, "sub Dir=" + assetPath);
                    }
                    assetPatterns.add(Pattern.compile(assetPath + "$"));
                } else {
                    // 递归扫描 assets 下所有的文件夹
                    scanAssetDir(assetPath);
                }
            }
        } catch (IOException e) {
            // A listing failure ends the scan of the current directory only; patterns already
            // added are kept.
            e.printStackTrace();
        }
        return this;
    }

    public InputStream openAsset(String name) {
        try {
            // Returns null when the asset cannot be opened, and the caller treats that as no asset
            // match.
            return context.getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
