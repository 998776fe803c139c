/*
 * Stand-in server routes for the tracking, push and log-upload services: push tokens and
 * notification opens (stats.example/game_message/*), and the chunked log upload (createUpload,
 * upload-service.example/sdkLog/uploadPart and resumeUpload), whose parts are kept per upload.
 */
package com.gm99.dzg.server;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StatsRoutes {

    /** One log upload: its current token and the parts received (number → bytes). */
    public static class Upload {
        public volatile String token = UUID.randomUUID().toString();
        public final Map<Integer, byte[]> parts = new TreeMap<>();

        /** The parts joined in order: the uploaded file. */
        public synchronized byte[] file() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            parts.values().forEach(out::writeBytes);
            return out.toByteArray();
        }
    }

    public static Map<String, Upload> uploads;
    /** userId → the push token last sent; SEND_ID → the times its notification was opened. */
    public static Map<String, String> pushTokens;
    public static Map<String, Integer> opens;

    static void register(StandInServer server) {
        uploads = new ConcurrentHashMap<>();
        pushTokens = new ConcurrentHashMap<>();
        opens = new ConcurrentHashMap<>();
        server.route("stats.example/game_message/collect_token", call -> {
            if (empty(call.param("firebaseToken"))) {
                return StandInServer.fail("missing firebaseToken");
            }
            pushTokens.put(String.valueOf(call.param("userId")), call.param("firebaseToken"));
            return StandInServer.ok("token saved", null);
        });
        server.route("stats.example/game_message/open_times", call -> empty(call.param("SEND_ID"))
                ? StandInServer.fail("missing SEND_ID")
                : StandInServer.ok("opened " + opens.merge(call.param("SEND_ID"), 1, Integer::sum), null));
        server.route("eventsapi.sdk.example/createUpload", StatsRoutes::createUpload);
        server.route("upload-service.example/sdkLog/uploadPart", StatsRoutes::uploadPart);
        server.route("upload-service.example/sdkLog/resumeUpload", call -> {
            Upload upload = uploads.get(String.valueOf(call.param("uploadId")));
            if (upload == null) {
                return answer(0, "no such upload", null);
            }
            synchronized (upload) {
                return answer(1, "ok", Map.of("parts", String.join(",", upload.parts.keySet().stream().map(String::valueOf).toList())));
            }
        });
    }

    /** Test use only: every upload gets a new token, so the app's current one has expired. */
    public static void expireTokens() {
        uploads.values().forEach(upload -> upload.token = UUID.randomUUID().toString());
    }

    /** A new upload (empty uploadId), or a new token for a known one; only a known game may upload. */
    private static Object createUpload(StandInServer.Call call) {
        if (empty(call.param("gameId")) || empty(call.param("deviceId"))) {
            return answer(1, "not allowed", Map.of("isAllowed", 0));
        }
        String id = call.param("uploadId");
        Upload upload = empty(id) ? new Upload() : uploads.get(id);
        if (upload == null) {
            return answer(0, "no such upload", null);
        }
        if (empty(id)) {
            id = UUID.randomUUID().toString();
            uploads.put(id, upload);
        } else {
            upload.token = UUID.randomUUID().toString();
        }
        return answer(1, "ok", Map.of("isAllowed", 1, "token", upload.token, "uploadId", id));
    }

    /** One part, sent as multipart form data: the file bytes in "body" and the upload's fields. */
    private static Object uploadPart(StandInServer.Call call) {
        byte[] body = call.file;
        Upload upload = uploads.get(String.valueOf(call.param("uploadId")));
        if (upload == null || body == null || empty(call.param("partNumber"))) {
            return answer(0, "bad part", null);
        }
        int part = Integer.parseInt(call.param("partNumber"));
        if (!upload.token.equals(call.param("token"))) {
            return answer(2, "token expired", Map.of("part", part));
        }
        synchronized (upload) {
            upload.parts.put(part, body);
        }
        return answer(1, "ok", Map.of("part", part));
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = code == 1 && data != null ? StandInServer.ok(msg, data) : StandInServer.fail(msg);
        answer.put("code", code);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
