/*
 * Stand-in server routes for the award-share and social hosts (fbapps.sdk.example, social.example):
 * common/time, then ingame/get_<platform>_content hands out a share token, then
 * ingame/get_<platform>_reward pays the award once per platform, account, role and award id.
 * Each call must carry the sign that the SDK makes with the game's secret key.
 */
package com.gm99.dzg.server;

import com.lanrato.riversdk.core.config.SDKConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class SocialRoutes {

    /** Share token → the award it was handed out for. */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** platform|account|role|award paid. */
    public static final Set<String> PAID = ConcurrentHashMap.newKeySet();

    static void register(StandInServer server) {
        for (String host : new String[]{"fbapps.sdk.example/", "social.example/"}) {
            server.route(host + "common/time", call -> {
                if (!signed(call)) {
                    return StandInServer.fail("sign error");
                }
                Map<String, Object> answer = StandInServer.ok("ok", null);
                answer.put("time", System.currentTimeMillis() / 1000);
                return answer;
            });
            for (String platform : new String[]{"facebook", "kakao", "twitter"}) {
                server.route(host + "ingame/get_" + platform + "_content", call -> content(call, platform));
                server.route(host + "ingame/get_" + platform + "_reward", SocialRoutes::reward);
            }
        }
    }

    /**
     * MD5 of the fields but sign and postId (added after signing) as sorted "k=v" joined by "&",
     * followed by the secret key.
     */
    private static boolean signed(StandInServer.Call call) throws Exception {
        StringBuilder source = new StringBuilder();
        new TreeMap<>(call.params).forEach((key, value) -> {
            if (!key.equals("sign") && !key.equals("postId")) {
                source.append(source.length() > 0 ? "&" : "").append(key).append('=').append(value);
            }
        });
        byte[] md5 = MessageDigest.getInstance("MD5").digest((source + SDKConfig.SECRETKEY).getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(md5).equals(call.param("sign"));
    }

    private static Object content(StandInServer.Call call, String platform) throws Exception {
        if (call.param("achievementId") == null) {
            return StandInServer.fail("missing params");
        }
        if (!signed(call)) {
            return StandInServer.fail("sign error");
        }
        String award = platform + "|" + call.param("loginAccount") + "|" + call.param("roleId") + "|" + call.param("achievementId");
        if (PAID.contains(award)) {
            return StandInServer.fail("奖励已领取");
        }
        String token = Integer.toHexString((award + call.param("timestamp")).hashCode());
        TOKENS.put(token, award);
        return StandInServer.ok("ok", Map.of("TITLE", call.param("roleName") + " 的分享", "DESCRIPTION", "服务器 " + call.param("serverId"),
                "LINK", "https://" + call.host + "/share/" + platform + "/" + token, "THUMB", "https://" + call.host + "/thumb.png", "TOKEN", token));
    }

    private static Object reward(StandInServer.Call call) throws Exception {
        if (!signed(call)) {
            return StandInServer.fail("sign error");
        }
        String award = TOKENS.remove(String.valueOf(call.param("token")));
        if (award == null) {
            return StandInServer.fail("无效的分享");
        }
        PAID.add(award);
        return StandInServer.ok("奖励已发放", null);
    }
}
