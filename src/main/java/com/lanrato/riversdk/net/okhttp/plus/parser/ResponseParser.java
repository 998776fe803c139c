/*
 * Called on okhttp's worker thread while the response is open; an IOException becomes the
 * callback's failure.
 */
package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns a successful response into the callback's result type.
 */
public interface ResponseParser<T> {
    T parse(Response response) throws IOException;
}
