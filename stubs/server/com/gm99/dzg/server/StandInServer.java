/*
 * Stand-in for the game's servers (JDK HttpServer on 127.0.0.1). The app reaches it when the
 * system property app.server holds url(): its HTTP clients then send every request here, same
 * path and query. Each answer is computed from the request.
 */
package com.gm99.dzg.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInServer {

    private final HttpServer http;
    private final File obbDir;

    /**
     * Serves /obb/<channel>/<version>/<file> from obbDir (the file name alone is looked up).
     */
    public StandInServer(File obbDir) throws IOException {
        this.obbDir = obbDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/obb/", this::obb);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void obb(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(obbDir, path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            send(exchange, 404, ("no such file " + path).getBytes());
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
