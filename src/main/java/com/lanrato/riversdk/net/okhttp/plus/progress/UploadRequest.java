/*
 * HttpCallback that RequestBuilder detects with instanceof. When it is passed to execute with a
 * file set, the multipart body is wrapped so that each write produces an onUIProgress.
 */
package com.lanrato.riversdk.net.okhttp.plus.progress;

import com.lanrato.riversdk.net.okhttp.plus.callback.HttpCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.ResponseParser;

/**
 * Callback of a multipart upload; onUIProgress reports the bytes sent, on the main thread.
 */
public abstract class UploadRequest<T> extends HttpCallback<T> {

    public UploadRequest(ResponseParser<T> parser) {
        super(parser);
    }

    public abstract void onUIProgress(Progress progress);
}
