/*
 * Stand-in for the game's servers (JDK HttpServer on 127.0.0.1). The app reaches it when the
 * system property app.server holds url(): its HTTP clients then send every request here, same
 * path and query, naming the original host in X-Forwarded-Host. Query, form and multipart
 * fields are read alike. Each answer is computed from the request; the routes of each service
 * are in the *Routes classes beside this one.
 */
package com.gm99.dzg.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** One request: the host it was meant for, its path, its query and form fields, its body. */
    public static class Call {
        public String host;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body;
        /** The file part of a multipart body. */
        public byte[] file;

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return host + path + " " + params;
        }
    }

    /** Answers a call; a Map or List becomes JSON, a String or byte[] is sent as it is. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    private final HttpServer http;
    private final File obbDir;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every call answered, in order (for tests). */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    /**
     * Serves /obb/<channel>/<version>/<file> from obbDir (the file name alone is looked up), and
     * the routes of each service.
     */
    public StandInServer(File obbDir) throws IOException {
        this.obbDir = obbDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/obb/", this::obb);
        http.createContext("/", this::route);
        InitRoutes.register(this);
        AccountRoutes.register(this);
        PayRoutes.register(this);
        WebRoutes.register(this);
        SocialRoutes.register(this);
        StatsRoutes.register(this);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Routes host + path, e.g. "passport.sdk.example/installInfo". */
    public void route(String hostAndPath, Route route) {
        routes.put(hostAndPath, route);
    }

    /** The calls made to one host + path. */
    public List<Call> callsTo(String hostAndPath) {
        List<Call> out = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if ((call.host + call.path).equals(hostAndPath)) {
                    out.add(call);
                }
            }
        }
        return out;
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

    private void route(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.host = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
        call.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), call.params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            call.body = body.toByteArray();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(call.body, StandardCharsets.UTF_8), call.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            call.file = readMultipart(call);
        }
        Route route = routes.get(call.host + call.path);
        if (route == null) {
            send(exchange, 404, ("no route " + call.host + call.path).getBytes());
            return;
        }
        calls.add(call);
        Object answer;
        try {
            answer = route.answer(call);
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes());
            return;
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, bytes);
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Puts a multipart body's form fields into call.params and returns the bytes of its file part. */
    private static byte[] readMultipart(Call call) {
        String text = new String(call.body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (!text.startsWith("--") || eol < 0) {
            return null;
        }
        String boundary = "\r\n" + text.substring(0, eol);
        byte[] file = null;
        for (int start = eol + 2, end; (end = text.indexOf(boundary, start)) > 0; start = end + boundary.length() + 2) {
            int head = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, head);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            String value = text.substring(head + 4, end);
            if (headers.contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                call.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** {"result":1,"msg":msg,"data":data}, the answer shape the SDK reads. */
    public static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 1);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    /** {"result":0,"msg":msg}. */
    public static Map<String, Object> fail(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 0);
        answer.put("msg", msg);
        return answer;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
