/*
 * Stand-in server routes for the web pages' services: review (appScore/*), float-view functions (stats.example/river_sdk/execute), complaints.
 * Each server starts with the default review prompt; the float menu's red points are cleared per user.
 */
package com.gm99.dzg.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebRoutes {

    /** The review prompt (appScore/basic "data"); badType "1" asks in the SDK, else opens badUrl. */
    public static Map<String, Object> review;
    /** loginAccount → the menu config ids whose red point it has cleared. */
    static Map<String, Set<String>> read;

    static void register(StandInServer server) {
        review = new ConcurrentHashMap<>(JSON.parseObject("{\"eventName\":\"level_up\","
            + "\"eventValue\":\"10\",\"badType\":\"1\",\"badUrl\":\"https://events.platform.example/complain\","
            + "\"badWord\":[\"卡顿\",\"太难\"],\"showInfo\":{\"how_to_evaluate\":\"喜欢这个游戏吗？\",\"encourage\":\"去评分\","
            + "\"need_bad\":\"去吐槽\",\"input_suggest\":\"请输入建议\",\"smbmit\":\"提交\",\"suggest_grow\":\"您的建议\","
            + "\"not_yet\":\"请先填写内容\",\"thanks\":\"感谢反馈\"}}"));
        read = new ConcurrentHashMap<>();
        server.route("eventsapi.sdk.example/appScore/basic", call -> empty(call.param("gameId"))
                ? StandInServer.fail("missing gameId") : StandInServer.ok("ok", JSON.toJSONString(review)));
        server.route("eventsapi.sdk.example/appScore/collectData", call -> empty(call.param("eventName"))
                ? StandInServer.fail("missing eventName") : StandInServer.ok("recorded " + call.param("eventName"), null));
        server.route("eventsapi.sdk.example/appScore/complain", call -> empty(call.param("content"))
                ? StandInServer.fail("empty complaint") : StandInServer.ok("complaint recorded", null));
        server.route("stats.example/river_sdk/execute", WebRoutes::execute);
    }

    /** One service, the action names the job; params is the JSON of the user and role. */
    private static Object execute(StandInServer.Call call) {
        JSONObject params = JSON.parseObject(call.param("params"));
        String user = params == null ? null : params.getString("user");
        if (empty(user)) {
            return StandInServer.fail("not logged in");
        }
        Set<String> cleared = read.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
        switch (String.valueOf(call.param("action"))) {
            case "get_sdk_param":
                List<Object> items = new ArrayList<>();
                for (String[] f : new String[][]{{"11", "用户中心", "user_center", "webview", "https://passport.platform.example/center/mobile"},
                        {"12", "礼包", "gift", "browser", "https://events.platform.example/gift"},
                        {"13", "分享", "fb_share", "", "https://fbapps.sdk.example/share"},
                        {"14", "社区", "fb_social", "", ""}}) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("FUNCTION_CONFIG_ID", f[0]);
                    item.put("FUNCTION_NAME", f[1]);
                    item.put("FUNCTION_TYPE", f[2]);
                    item.put("FUNCTION_OPEN", f[3]);
                    item.put("FORWARD_LINK", f[4]);
                    item.put("FUNCTION_ICON", "");
                    item.put("HAS_RED_POINT", Arrays.asList("11", "12").contains(f[0]) && !cleared.contains(f[0]) ? "1" : "0");
                    items.add(item);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("sdk_state", "1");
                data.put("sdk_url", "https://events.platform.example/float");
                data.put("sdk_icon", "");
                data.put("function_lists", items);
                return StandInServer.ok("ok", data);
            case "clear_red_point":
                cleared.add(params.getString("config_id"));
                return StandInServer.ok("cleared", null);
            case "statistic_click":
                return StandInServer.ok("counted " + params.getString("function_name"), null);
            case "fb_share":
                return StandInServer.ok("reward sent to role " + params.getString("role_id"), null);
            default:
                return StandInServer.fail("unknown action " + call.param("action"));
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
