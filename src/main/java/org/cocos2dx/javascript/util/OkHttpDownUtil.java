/*
 * Uses one static OkHttpClient for every instance and streams the body in reads of up to 64 KB
 * into saveFile, creating its parent folders first. Listener calls arrive on okhttp's worker
 * thread, so a listener that touches views must switch threads itself.
 */
package org.cocos2dx.javascript.util;

import org.cocos2dx.javascript.listener.HttpDownListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file in the background with okhttp, reporting progress to the listener after each
 * block and once more with down=true at the end. With the system property app.server set
 * (e.g. http://127.0.0.1:8080), the request goes to that server instead, same path and query.
 */
public class OkHttpDownUtil {

    /**
     * Shared by all instances, so downloads from several OkHttpDownUtil objects use one connection
     * pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public OkHttpDownUtil() {
    }

    public static String serverUrl(String url) {
        String server = System.getProperty("app.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl original = HttpUrl.get(url);
        HttpUrl target = HttpUrl.get(server);
        return original.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    public void getDownRequest(String url, final File saveFile, final HttpDownListener listener) {
        Request request = new Request.Builder().url(serverUrl(url)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // An error status becomes an exception caught below, so the listener gets
                    // onFailure and the file is left untouched.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // -1 when the server sends no length; the listener receives it unchanged as
                    // totalSize.
                    long totalSize = response.body().contentLength();
                    long currentSize = 0;
                    File parent = saveFile.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    byte[] buffer = new byte[64 * 1024];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(saveFile)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            currentSize += len;
                            // The response is handed over while its body is still being read, so a
                            // listener must not consume it.
                            listener.onResponse(call, response, currentSize, totalSize, false);
                        }
                    }
                    // Sent after both streams are closed, so the file is complete when down is
                    // true. For example, full reads of a 150000-byte body report 65536, 131072 and
                    // 150000 with down=false, then 150000 with down=true.
                    listener.onResponse(call, response, currentSize, totalSize, true);
                } catch (Exception e) {
                    listener.onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
