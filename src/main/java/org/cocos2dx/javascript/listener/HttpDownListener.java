/*
 * Callbacks for an OkHttp download: progress with current and total sizes plus a down flag, or a
 * failure.
 */
package org.cocos2dx.javascript.listener;

import okhttp3.Call;
import okhttp3.Response;

public interface HttpDownListener {
        void onResponse(Call call, Response response, long currentSize, long totalSize, boolean down);
        void onFailure(Call call, Exception e);
    }
