/*
 * Generic cache of web resources keyed by url: load delivers a value of type T through a
 * ResultCallback, and getEntry, remove and clear work by url.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;

public interface ResourceCache<T> {

    void load(Context context, CacheEntry entry, ResultCallback<T> callback);

    CacheEntry getEntry(String url);

    boolean remove(String url);

    void clear();
}
