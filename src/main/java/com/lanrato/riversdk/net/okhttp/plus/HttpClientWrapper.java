/*
 * Wraps one OkHttpClient with 30-second timeouts for fluent GET, form POST and multipart requests,
 * plus streamed file downloads. Every request first passes an interceptor that can move it to the
 * server named by the app.server property, then an optional logging interceptor. Callers collect
 * url, params, file and tag in a RequestBuilder, whose build turns them into an okhttp Request.
 * The synchronous execute runs that request; the other execute enqueues it. Async results and
 * upload or download progress are posted to the main thread through ThreadHelper, and tags let
 * cancel stop matching calls.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.net.okhttp.plus.callback.HttpCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.progress.FileDownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.progress.UploadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The SDK's HTTP client on okhttp: form GET/POST, multipart upload and file download, with the
 * async callbacks delivered on the main thread. Every request (also from clients derived with
 * getOkHttpClient().newBuilder()) passes the app.server redirect.
 */
public class HttpClientWrapper {
    private static final String TAG = "HttpClientWrapper";
    private static final int TIMEOUT_SECONDS = 30;

    /**
     * Every request of this wrapper goes through this one client, so a single dispatcher holds all
     * its calls and cancel can see them.
     */
    private final OkHttpClient client;

    public HttpClientWrapper(HttpConfig config) {
        // The redirect interceptor is added first, so the logging interceptor added after it sees
        // and logs the rewritten URL.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(redirect(chain.request())));
        if (config.isLogEnabled()) {
            // Logs the method, final URL and status of each call that gets a response. A call that
            // fails with an IOException throws out of proceed and is not logged.
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                Response response = chain.proceed(request);
                LogHelper.net(LogHelper.I, TAG, request.method() + " " + request.url() + " -> " + response.code());
                return response;
            });
        }
        client = builder.build();
    }

    /**
     * When the system property app.server (e.g. http://127.0.0.1:PORT) is set, the request goes
     * to that server with the same path and query; X-Forwarded-Host names the host it was for.
     */
    static Request redirect(Request request) {
        String server = System.getProperty("app.server");
        if (server == null || server.isEmpty()) {
            return request;
        }
        // A value that is not a valid http or https URL makes HttpUrl.get throw, and the call then
        // fails inside the interceptor.
        HttpUrl target = HttpUrl.get(server);
        HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        // The host is read from the unchanged request, since the Host header okhttp sends will
        // name the new target.
        return request.newBuilder().url(url).header("X-Forwarded-Host", request.url().host()).build();
    }

    /**
     * Clients derived from this one with newBuilder keep its interceptors, so their requests are
     * redirected too.
     */
    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * GET: params become query parameters and any file is ignored.
     */
    public RequestBuilder get() {
        return new RequestBuilder(true);
    }

    /**
     * POST: params become a url-encoded form body unless a file is added.
     */
    public RequestBuilder post() {
        return new RequestBuilder(false);
    }

    /** A POST that becomes multipart once a file is given. */
    public RequestBuilder upload() {
        // Builds the same kind of builder as post(), so without file() the request goes out as a
        // plain form.
        return new RequestBuilder(false);
    }

    /**
     * All callbacks pass through here, so user code never runs on okhttp's dispatcher threads.
     */
    private static void onMain(Runnable r) {
        ThreadHelper.getInstance().runOnMainThread(r);
    }

    /**
     * Streams the body into callback.getFile() in reads of up to 8192 bytes. The request is tagged
     * with its url string, so cancel(url) stops it.
     */
    public void download(String url, final FileDownloadCallback callback) {
        client.newCall(new Request.Builder().url(url).tag(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final File file = callback.getFile();
                try (ResponseBody body = response.body()) {
                    // An error status is turned into an IOException so it reaches onFailure like a
                    // network error. The file is not opened in that case.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    // contentLength is -1 when the server sends no length, and that value becomes
                    // the total of every Progress.
                    long total = body.contentLength();
                    long done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // A new Progress is made per read because the posted lambda runs
                            // later. For example, reads of 8192, 8192 and 3616 bytes report 8192,
                            // 16384 and 20000.
                            final Progress progress = new Progress(done, total);
                            onMain(() -> callback.onUIProgress(progress));
                        }
                    }
                    // Success is posted only after the inner try has closed both streams, so the
                    // file is fully written when onSuccess sees it.
                    onMain(() -> callback.onSuccess(file));
                } catch (IOException e) {
                    // A failure part-way leaves the bytes written so far in the file.
                    onMain(() -> callback.onFailure(e));
                }
            }
        });
    }

    /** Cancels every queued or running call whose tag equals this one. */
    public void cancel(Object tag) {
        // Queued calls are checked too, so a request cancelled before it starts never runs. Tags
        // are compared with equals, so an equal string matches the url tag set by download.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Collects the parts of one request; each setter returns the builder for chaining, and nothing
     * is sent until execute. build chooses GET, form POST or multipart from isGet and whether file
     * was set.
     */
    public class RequestBuilder {
        private final boolean isGet;
        private String url;
        /**
         * Put on the okhttp Request as its tag and matched by cancel.
         */
        private Object tag;
        /**
         * Read only when build runs, so entries changed before execute are the ones sent.
         */
        private Map<String, String> params;
        private Pair<String, File> file;

        RequestBuilder(boolean isGet) {
            this.isGet = isGet;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** The file part: first is the form field name, second the file. */
        public RequestBuilder file(Pair<String, File> file) {
            this.file = file;
            return this;
        }

        private Request build(HttpCallback<?> callback) {
            Request.Builder builder = new Request.Builder().tag(tag);
            if (isGet) {
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        urlBuilder.addQueryParameter(e.getKey(), e.getValue());
                    }
                }
                return builder.url(urlBuilder.build()).build();
            }
            RequestBody body;
            if (file != null) {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // A null value is sent as an empty field, as in the form branch below.
                        multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                    }
                }
                // The part is named by the pair's first element and carries the file's own name
                // and a generic binary type. The file is read only when the request body is
                // written.
                multipart.addFormDataPart(file.first, file.second.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.second));
                body = multipart.build();
                // Progress is reported only when the async execute is given an UploadRequest; the
                // synchronous execute passes null and gets none.
                if (callback instanceof UploadRequest) {
                    body = withProgress(body, (UploadRequest<?>) callback);
                }
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                    }
                }
                body = form.build();
            }
            // POST sends the url as given; params never go into its query.
            return builder.url(url).post(body).build();
        }

        /** Synchronous call; the caller closes the response. */
        public Response execute() throws IOException {
            return client.newCall(build(null)).execute();
        }

        /**
         * The parser runs on okhttp's worker thread, and only onSuccess or onFailure is posted to
         * the main thread.
         */
        public <T> void execute(final HttpCallback<T> callback) {
            client.newCall(build(callback)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onMain(() -> callback.onFailure(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        // The parser reads the body here, before the close in finally. An
                        // IOException it throws is reported as a failure like any other.
                        final T result = callback.getParser().parse(response);
                        final int status = response.code();
                        onMain(() -> callback.onSuccess(status, result));
                    } catch (IOException e) {
                        onMain(() -> callback.onFailure(e));
                    } finally {
                        // Closes the response on every path, including after the parser has
                        // consumed the body.
                        response.close();
                    }
                }
            });
        }
    }

    /** Wraps an upload body so that the bytes written are reported to the callback. */
    private static RequestBody withProgress(final RequestBody body, final UploadRequest<?> callback) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Read once before writing, so every Progress carries the same total, or -1 when
                // the wrapped body cannot tell its length.
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long sent;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        // sent accumulates across writes, and each write gets its own Progress so
                        // the posted callback keeps that moment's count.
                        sent += byteCount;
                        final Progress progress = new Progress(sent, total);
                        onMain(() -> callback.onUIProgress(progress));
                    }
                });
                body.writeTo(counting);
                // Okio.buffer holds bytes until flushed. Without this flush, the tail of the body
                // and its last progress report would not reach okhttp's sink.
                counting.flush();
            }
        };
    }
}
