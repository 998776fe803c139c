/*
 * Reads the whole body into a String on the worker thread, decoded by the content type's charset
 * or UTF-8, and gives null when there is no body.
 */
package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * The response body as text.
 */
public class StringResponseParser implements ResponseParser<String> {
    @Override
    public String parse(Response response) throws IOException {
        return response.body() == null ? null : response.body().string();
    }
}
