/*
 * Stand-in server routes for the account service (account-service.example: login, register,
 * guest, Facebook) and the login service (login.example: check_bind, enter_server). Accounts are
 * kept in memory; guests are keyed by the device's gpid, Facebook users by their business token.
 */
package com.gm99.dzg.server;

import com.lanrato.riversdk.gm99.config.GM99Config;
import com.lanrato.riversdk.gm99.constant.RiverURLConstant;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes {

    /** One account; USER_TYPE 0 is a registered account, 1 a guest, 2 a Facebook user. */
    public static class Account {
        public final String id;
        public final String name;
        public final String password;
        public final int userType;
        /** The account a guest was bound to, or null. */
        public volatile String bindingUser;
        /** The ban's start date, or null while not banned. */
        public volatile String banStartDate;
        public volatile String banReason;
        /** The last role reported by enter_server: server, role id, name, level. */
        public volatile String[] role;

        Account(String name, String password, int userType) {
            this.id = String.valueOf(1000 + accounts.size());
            this.name = name;
            this.password = password;
            this.userType = userType;
        }
    }

    /** By login account. */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** When set, the next Facebook login is refused with ERROR_CODE "190" (expired token). */
    public static volatile boolean expireFacebookToken;

    static void register(StandInServer server) {
        server.route("account-service.example/register", call -> {
            String name = call.param("loginName");
            if (accounts.containsKey(name)) {
                return StandInServer.fail("账号已存在");
            }
            return answer(add(name, call.param("loginPwd"), 0), call);
        });
        server.route("account-service.example/login", call -> {
            Account account = accounts.get(String.valueOf(call.param("loginName")));
            if (account == null || account.userType != 0 || !account.password.equals(call.param("loginPwd"))) {
                return StandInServer.fail("账号或密码错误");
            }
            return answer(account, call);
        });
        server.route("account-service.example/" + GM99Config.Visitor_Url, call ->
                answer(find("g" + Integer.toHexString(String.valueOf(call.param("gpid")).hashCode()), 1), call));
        server.route("account-service.example/facebook", call -> {
            if (expireFacebookToken) {
                expireFacebookToken = false;
                Map<String, Object> answer = StandInServer.fail("Facebook token expired");
                answer.put("data", Map.of("ERROR_CODE", "190"));
                return answer;
            }
            return answer(find("fb" + call.param("businessToken"), 2), call);
        });
        server.route("login.example/check_bind", call -> {
            Account account = accounts.get(String.valueOf(call.param("loginName")));
            if (account == null) {
                return StandInServer.fail("账号不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("IS_BINDING", account.bindingUser != null ? 1 : 0);
            data.put("BINDING_USER", account.bindingUser != null ? account.bindingUser : "");
            return StandInServer.ok(account.bindingUser != null ? "已绑定" : "未绑定", data);
        });
        server.route("login.example/" + RiverURLConstant.URL_AFTER_ENTERSERVER, call -> {
            Account account = accounts.get(String.valueOf(call.param("loginName")));
            if (account == null) {
                return StandInServer.fail("账号不存在");
            }
            account.role = new String[]{call.param("gameServerId"), call.param("roleId"), call.param("roleName"), call.param("roleLevel")};
            return StandInServer.ok("进服成功", null);
        });
    }

    /** Adds a registered account (USER_TYPE 0). */
    public static Account add(String name, String password) {
        return add(name, password, 0);
    }

    private static Account add(String name, String password, int userType) {
        Account account = new Account(name, password, userType);
        accounts.put(name, account);
        return account;
    }

    private static Account find(String name, int userType) {
        Account account = accounts.get(name);
        return account != null ? account : add(name, "", userType);
    }

    private static Map<String, Object> answer(Account account, StandInServer.Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ID", account.id);
        data.put("LOGIN_ACCOUNT", account.name);
        data.put("USER_TYPE", account.userType);
        data.put("IS_BINDING", account.bindingUser != null ? 1 : 0);
        data.put("BINDING_USER", account.bindingUser != null ? account.bindingUser : "");
        data.put("TIMESTAMP", call.param("timeStamp"));
        data.put("GAME_TOKEN", Integer.toHexString((account.id + call.param("timeStamp")).hashCode()));
        data.put("LOGIN_TOKEN", Integer.toHexString((account.name + call.param("sign")).hashCode()));
        if (account.banStartDate == null) {
            return StandInServer.ok("登录成功", data);
        }
        data.put("ACCOUNT_BAN", "1");
        data.put("BAN_START_DATE", account.banStartDate);
        data.put("BAN_REASON", account.banReason);
        Map<String, Object> answer = StandInServer.fail("账号已被封禁");
        answer.put("data", data);
        return answer;
    }
}
