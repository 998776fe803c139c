/*
 * Keeps downloaded web resources as files in one cache directory, naming each file by the last
 * path segment of its URL. load reuses a file only when the entry's hash matches the file on disk,
 * and otherwise hands the entry to ResourceDownloader. getEntry, remove and clear scan the same
 * directory, so setCacheDir redirects all of them. A single shared instance is built on first use.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.utils.ResourceDownloader;

import java.io.File;

public class UrlFileCache implements ResourceCache<File> {

    private static final String TAG = "SDUrlCache";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UrlFileCache instance;

    /**
     * Defaults to the application's cache directory, read when the instance is created.
     */
    private String cacheDir = RiverSDKApplicationProxy.getApplication().getApplicationContext().getCacheDir().getAbsolutePath();
    private UrlFileCache() {

    }

    public static UrlFileCache getInstance() {
        if (null == instance) {
            synchronized (UrlFileCache.class) {
                if (null == instance) {
                    instance = new UrlFileCache();
                }
            }
        }
        return instance;
    }

    public UrlFileCache setCacheDir(String cacheDir) {
        if (!TextUtils.isEmpty(cacheDir)) {
            this.cacheDir = cacheDir;
        }
        return this;
    }

    @Override
    public void load(final Context context, CacheEntry entry, final ResultCallback<File> callback) {

        // A null entry returns without calling back, and so does an HTML entry whose file already
        // exists; in both cases the callback gets no answer.
        if (entry == null) return;
        String filePath = entry.getFilePath() + File.separator + entry.getFileName();
        File file = new File(filePath);

        if (entry.isHtml() && file.exists()) {
            LogHelper.i(TAG, "html file exists， url=" + entry.getUrl());
            return;
        }
        // A null hash never matches, so such entries are always downloaded; a hash equal to the
        // file's current hash reports the file with code 1 and makes no network call.
        if (entry.getHash() != null && entry.getHash().equals(EncryptUtil.getFileHash(file))) {
            callback.onSuccess(1, file);
            LogHelper.i(TAG, "resource file exists， url=" + entry.getUrl());
        } else {
            ResourceDownloader.downloadResource(context, entry, callback);
        }

    }

    @Override
    public CacheEntry getEntry(String url) {

        if (TextUtils.isEmpty(url)) return null;
        // For a URL such as a/b/app.js this yields app.js; a URL ending in a slash yields an empty
        // name and no entry.
        String lastUrlPath = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(lastUrlPath)) return null;

        File dir = new File(cacheDir);
        if (null == dir || !dir.exists()) return null;

        File[] files = dir.listFiles();
        for (File f : files) {
            String fileName = f.getAbsolutePath();
            // Matching is by substring of the absolute path, so app.js also matches a file named
            // old_app.js; the first match in listFiles order wins.
            if (fileName.contains(lastUrlPath)) {
                String fileMd5 = EncryptUtil.getFileHash(f);
                // The hash is computed from the matched file on disk, not supplied from elsewhere.
                CacheEntry entry = new CacheEntry(url, fileMd5);
                entry.setFilePath(cacheDir);
                entry.setFileName(lastUrlPath);
                return entry;
            }
        }
        return null;

    }

    @Override
    public boolean remove(String url) {

        if (TextUtils.isEmpty(url)) return false;
        String lastUrlPath = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(lastUrlPath)) return false;

        File dir = new File(cacheDir);
        if (null == dir || !dir.exists()) return false;

        File[] files = dir.listFiles();
        for (File f : files) {
            String fileName = f.getAbsolutePath();
            if (fileName.contains(lastUrlPath)) {
                f.delete();
                return true;
            }
        }
        return false;

    }

    @Override
    public void clear() {

        File dir = new File(cacheDir);
        if (null == dir || !dir.exists()) return;

        File[] files = dir.listFiles();
        for (File f : files) {
            f.delete();
        }

    }

    public String getCacheDir() {
        return cacheDir;
    }

}
