/*
 * Base of async request callbacks. It carries the parser that execute runs on the worker thread,
 * then receives either onSuccess with the HTTP status and parsed result, or onFailure.
 */
package com.lanrato.riversdk.net.okhttp.plus.callback;

import com.lanrato.riversdk.net.okhttp.plus.parser.ResponseParser;

/**
 * Result of an asynchronous request, delivered on the main thread. An HTTP error status is a
 * failure.
 */
public abstract class HttpCallback<T> {
    private final ResponseParser<T> parser;

    public HttpCallback(ResponseParser<T> parser) {
        this.parser = parser;
    }

    public ResponseParser<T> getParser() {
        return parser;
    }

    public abstract void onSuccess(int status, T result);

    public abstract void onFailure(Throwable t);
}
