/*
 * Keeps login state and account settings in two SharedPreferences files, reached through
 * SharedPrefUtils. The session file (SESSION_SP_NAME) holds the current login: user id, tokens,
 * timestamp, user type, bind flag and the chosen server and role. clearSession wipes it as a
 * whole. The settings file (SP_NAME) outlives sessions and holds saved credentials, auto-logon,
 * first-logon and deeplink flags, language, orientation and a short list of recent accounts packed
 * into one string. updateUserProfile and saveServerRole fill the in-memory UserInformation
 * singleton and write the same values to the session file as one bundle, and the getters read them
 * back with empty or fixed defaults.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharedPrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.AccountCredentials;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.PreferenceStorage;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *  账号登录数据存储
 */
public class LoginDao implements PreferenceStorage {
    /**
     * Tag passed to LogHelper by updateUserProfile.
     */
    public static final String TAG = "LoginDao";
    public static final int VERSION = 3;

    /**
     * 当前用户登录会话数据存储
     */
    protected static String SESSION_SP_NAME = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";
    /**
     * 账号与设置数据存储
     */
    protected static String SP_NAME = "RIVERSDK_LOGIN_SP_STORAGE";

    /**
     * Updates the UserInformation singleton first, then writes all four values with one putBundle
     * call. The bundle keys must stay equal to those read by getServerCode, getRoleId, getRoleName
     * and getRoleLevel, or those getters fall back to "".
     */
    public void saveServerRole(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        UserInformation.getInstance().setServerCode(serverCode);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        UserInformation.getInstance().setRoleLevel(roleLevel);
        Bundle bundle = new Bundle();
        bundle.putString("PREF_SERVER_CODE", serverCode);
        bundle.putString("PREF_ROLE_ID", roleId);
        bundle.putString("PREF_ROLE_NAME", roleName);
        bundle.putString("PREF_ROLE_LEVEL", roleLevel);
        SharedPrefUtils.putBundle(context, SESSION_SP_NAME, bundle);
    }

    public void setUserId(Context context, String userId) {
        SharedPrefUtils.putString(context, SESSION_SP_NAME, "PREF_USERID", userId);
    }

    public String getUserId(Context context) {
        return SharedPrefUtils.getString(context, SESSION_SP_NAME, "PREF_USERID", "");
    }

    /**
     * When no type was stored, the default passed in is NULL_TYPE's string, so UserType.toUserType
     * always receives a non-null string.
     */
    public UserType getSessionUserType(Context context) {
        return UserType.toUserType(SharedPrefUtils.getString(context, SESSION_SP_NAME, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString()));
    }

    /**
     * A null type is ignored, so the previously stored session type remains.
     */
    public void setSessionUserType(Context context, UserType type) {
        if (type != null) {
            SharedPrefUtils.putString(context, SESSION_SP_NAME, "PREF_CUR_USERTYPE", type.toString());
        }
    }

    /**
     * Writes to the session file, while setUsername writes the same key name to the settings file;
     * the two values are separate and only this one is cleared by clearSession.
     */
    public void setSessionUsername(Context context, String username) {
        SharedPrefUtils.putString(context, SESSION_SP_NAME, "PREF_USERNAME", username);
    }

    public String getSessionUsername(Context context) {
        return SharedPrefUtils.getString(context, SESSION_SP_NAME, "PREF_USERNAME", "");
    }

    /**
     * PREF_ISBIND is also written by updateUserProfile with its computed auth flag, so after a
     * login this reports that flag rather than a value passed to setBind.
     */
    public boolean isBind(Context context) {
        return SharedPrefUtils.getBoolean(context, SESSION_SP_NAME, "PREF_ISBIND", false);
    }

    public void setBind(Context context, boolean flag) {
        SharedPrefUtils.putBoolean(context, SESSION_SP_NAME, "PREF_ISBIND", flag);
    }

    public boolean isLogonStatus(Context context) {
        return SharedPrefUtils.getBoolean(context, SESSION_SP_NAME, "PREF_LOGON_STATUS", false);
    }

    public void setLogonStatus(Context context, boolean status) {
        SharedPrefUtils.putBoolean(context, SESSION_SP_NAME, "PREF_LOGON_STATUS", status);
    }

    /**
     * The login token, timestamp and game token have no setters here; updateUserProfile writes
     * them, as can setSessionValue or setSessionBundle with the same keys.
     */
    public String getLoginToken(Context context) {
        return SharedPrefUtils.getString(context, SESSION_SP_NAME, "PREF_LOGIN_TOKEN", "");
    }

    public String getLoginTimestamp(Context context) {
        return SharedPrefUtils.getString(context, SESSION_SP_NAME, "PREF_LOGIN_TIMESTAMP", "");
    }

    public String getGameToken(Context context) {
        return SharedPrefUtils.getString(context, SESSION_SP_NAME, "PREF_GAME_TOKEN", "");
    }


    public String getServerCode(Context context) {
        return SharedPrefUtils.getString(context, SESSION_SP_NAME, "PREF_SERVER_CODE", "");
    }

    public String getRoleLevel(Context context) {
        return SharedPrefUtils.getString(context, SESSION_SP_NAME, "PREF_ROLE_LEVEL", "");
    }

    public String getRoleId(Context context) {
        return SharedPrefUtils.getString(context, SESSION_SP_NAME, "PREF_ROLE_ID", "");
    }

    public String getRoleName(Context context) {
        return SharedPrefUtils.getString(context, SESSION_SP_NAME, "PREF_ROLE_NAME", "");
    }

    /**
     * 解析登录返回数据，更新用户信息并保存到会话存储
     *
     * @param context
     * @param userType    当前userType
     * @param dataObject 包含 ID、BINDING_USER、LOGIN_ACCOUNT、GAME_TOKEN、LOGIN_TOKEN、TIMESTAMP 等字段
     */
    public void updateUserProfile(Context context, UserType userType, JSONObject dataObject) {
        // A null response leaves both the singleton and the session file untouched.
        if (dataObject == null) {
            return;
        }
        if (
                (dataObject.optString("ID")) == null ||
                        (dataObject.optString("LOGIN_ACCOUNT")) == null
        ) {
            LogHelper.e(TAG, "updateUserProfile:important params is null");
            return;
        }
        // The full response, tokens included, is written to the info log.
        LogHelper.i(TAG, "updateUserProfile dataObject:" + dataObject);

        // JSONObject.optString returns "" for a missing key, so absent fields are stored as empty
        // strings rather than skipped.
        String userId = dataObject.optString("ID");
        // The same id becomes both the current and the first user id on the singleton; the
        // settings-file PREF_FIRST_USERID is not written here.
        UserInformation.getInstance().setUserId(userId);
        UserInformation.getInstance().setFirstUserId(userId);

        String bindingUser = dataObject.optString("BINDING_USER");
        UserInformation.getInstance().setAccountName(bindingUser);

        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        UserInformation.getInstance().setLoginAccount(loginAccount);
        // The first login account is taken from LOGIN_ACCOUNT before the binding check below, so
        // it keeps that value even when the current account is replaced by BINDING_USER.
        UserInformation.getInstance().setFirstLoginAccount(loginAccount);

        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");

        // On the singleton, GAME_TOKEN goes through setUserName and LOGIN_TOKEN through
        // setNickName, while the bundle below stores them under PREF_GAME_TOKEN and
        // PREF_LOGIN_TOKEN.
        UserInformation.getInstance().setUserName(gameToken);
        UserInformation.getInstance().setNickName(loginToken);

        String timestamp = dataObject.optString("TIMESTAMP");
        UserInformation.getInstance().setLoginTimestamp(timestamp);

        //登录状态
        UserInformation.getInstance().setLoggedIn(true);
        // A null userType keeps whatever user type the singleton already had.
        if (userType != null) {
            UserInformation.getInstance().setUserType(userType);
        }
        boolean isAuth;
        // When IS_BINDING is 1, the binding account replaces the login account both on the
        // singleton and in the PREF_LOGINACCOUNT value saved below, and the user counts as
        // authenticated. Otherwise authentication depends on USER_TYPE being 0. optInt returns 0
        // for a missing key, so a response without IS_BINDING and without USER_TYPE counts as
        // authenticated. For example, {IS_BINDING:0, USER_TYPE:2} gives false.
        if (dataObject.optInt("IS_BINDING") == 1) {
            UserInformation.getInstance().setLoginAccount(bindingUser);//使用bindingUser
            isAuth = true;
            loginAccount = bindingUser;
        } else {
            isAuth = dataObject.optInt("USER_TYPE") == 0;

        }
        UserInformation.getInstance().setAuthFlag(isAuth);//设置认证标志

        // All session values go in one putBundle call. PREF_LOGON_STATUS is set to true, and
        // PREF_ISBIND receives isAuth, which isBind later returns.
        Bundle bundle = new Bundle();
        bundle.putString("PREF_USERID", userId);
        bundle.putString("PREF_BINDINGUSER", bindingUser);
        bundle.putString("PREF_LOGINACCOUNT", loginAccount);
        bundle.putBoolean("PREF_LOGON_STATUS", true);
        bundle.putString("PREF_LOGIN_TOKEN", loginToken);
        bundle.putString("PREF_GAME_TOKEN", gameToken);
        bundle.putString("PREF_LOGIN_TIMESTAMP", timestamp);
        bundle.putString("PREF_CUR_USERTYPE", userType.toString());
        bundle.putBoolean("PREF_ISBIND", isAuth);
        SharedPrefUtils.putBundle(context, SESSION_SP_NAME, bundle);
    }

    /**
     * 数据已即时写入 SharedPreferences，无缓存待写
     */
    public void flush(Context context) {
    }

    /**
     * Only the session file is cleared; saved credentials, the account list and all settings in
     * SP_NAME remain.
     */
    public void clearSession(Context context) {
        SharedPrefUtils.clear(context, SESSION_SP_NAME);
    }

    public void setFirstUserId(Context context, String userId) {
        SharedPrefUtils.putString(context, SP_NAME, "PREF_FIRST_USERID", userId);
    }

    public String getFirstUserId(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_FIRST_USERID", "");
    }

    public void setFirstLoginAccount(Context context, String loginAccount) {
        SharedPrefUtils.putString(context, SP_NAME, "PREF_FIRST_LOGINACCOUNT", loginAccount);
    }

    public String getFirstLoginAccount(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_FIRST_LOGINACCOUNT", "");
    }

    public void setUsername(Context context, String username) {
        SharedPrefUtils.putString(context, SP_NAME, "PREF_USERNAME", username);
    }

    public String getUsername(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_USERNAME", "");
    }

    public void setPwd(Context context, String pwd) {
        SharedPrefUtils.putString(context, SP_NAME, "PREF_PWD", pwd);
    }

    public String getPwd(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_PWD", "");
    }

    public String getStoredUserType(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_USERTYPE", "");
    }

    public void setStoredUserType(Context context, UserType userType) {
        if (userType != null) {
            SharedPrefUtils.putString(context, SP_NAME, "PREF_USERTYPE", userType.toString());
        }
    }

    public void setAutoLogon(Context context, boolean autoLogon) {
        SharedPrefUtils.putBoolean(context, SP_NAME, "PREF_AUTO_LOGON_FLAG", autoLogon);
    }

    public boolean isAutoLogon(Context context) {
        return SharedPrefUtils.getBoolean(context, SP_NAME, "PREF_AUTO_LOGON_FLAG", false);
    }

    /**
     * Defaults to 1 when never set, unlike the other int flags here, which default to 0.
     */
    public int getFirstLogonFlag(Context context) {
        return SharedPrefUtils.getInt(context, SP_NAME, "PREF_FIRST_LOGON_FLAG", 1);
    }

    public void setFirstLogonFlag(Context context, int flag) {
        SharedPrefUtils.putInt(context, SP_NAME, "PREF_FIRST_LOGON_FLAG", flag);
    }

    public int getDeeplinkFlag(Context context) {
        return SharedPrefUtils.getInt(context, SP_NAME, "PREF_DEEPLINK_FLAG", 0);
    }

    public void setDeeplinkFlag(Context context, int flag) {
        SharedPrefUtils.putInt(context, SP_NAME, "PREF_DEEPLINK_FLAG", flag);
    }

    public String getDeeplinkUrl(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_DEEPLINK_URL", "");
    }

    public void setDeeplinkUrl(Context context, String url) {
        SharedPrefUtils.putString(context, SP_NAME, "PREF_DEEPLINK_URL", url);
    }

    public String getThirdPlatform(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_THRID_PLATFORM", "");
    }

    public void setThirdPlatform(Context context, String platform) {
        SharedPrefUtils.putString(context, SP_NAME, "PREF_THRID_PLATFORM", platform);
    }

    public void setGpid(Context context, String gpid) {
        SharedPrefUtils.putString(context, SP_NAME, "PREF_GPID", gpid);
    }

    public String getGpid(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_GPID", "");
    }

    public void setCustomUserId(Context context, String customUserId) {
        SharedPrefUtils.putString(context, SP_NAME, "PREF_CUSTOM_USERID", customUserId);
    }

    public String getCustomUserId(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_CUSTOM_USERID", "");
    }

    /**
     * 保存登录使用的账号和密码,1、设定为自动登录模式，2、设定登录的用户类型
     *
     * @param context
     * @param username
     * @param pwd
     * @param userType 普通账号登录保存账号和密码
     */
    public void saveLoginCredentials(Context context, String username, String pwd, UserType userType) {
        // Credentials and the recent-account entry are saved only for NORMAL_TYPE with a non-empty
        // username and password. The stored user type and auto-logon are still set for every type.
        // A null userType is ignored by setStoredUserType, but auto-logon is still turned on.
        if (UserType.NORMAL_TYPE == userType && StringUtils.isNotEmpty(username) &&
            StringUtils.isNotEmpty(pwd)) {
            setUsername(context, username);
            setPwd(context, pwd);
            saveAccount(context, username, pwd);
        }
        setStoredUserType(context, userType);
        setAutoLogon(context, true);
    }

    /**
     * The account list is one string of "name-password," entries, newest first, with at most three
     * entries. Names are split off at the first "-", so a name must contain no "-" and neither
     * part may contain ",". Empty input returns without writing.
     */
    public void saveAccount(Context context, String username, String pwd) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(pwd)) {
            return;
        }
        String accounts = SharedPrefUtils.getString(context, SP_NAME, "PREF_ACCOUNTS", "");
        String data = username + "-" + pwd;
        String newAccounts = null;
        if (StringUtils.isNotEmpty(accounts)) {
            // String.split drops trailing empty strings, so the trailing comma adds no empty
            // element; "b-2,c-3," becomes ["b-2","c-3"].
            String[] acountArray = accounts.split(",");
            if (acountArray == null || acountArray.length == 0) {
                newAccounts = data + ",";
                return;
            }
            boolean hadContained = false;
            for (int i = 0; i < acountArray.length; i++) {
                String tempNameAndPassword = acountArray[i];
                String[] items = tempNameAndPassword.split("-", 2);
                String tempName = items[0];
                String tempPassword = items[1];
                // A known name with a changed password has its entry rewritten where it stands; it
                // is not moved to the front. With the same password, newAccounts stays null.
                if (tempName.equals(username)) {
                    if (!tempPassword.equals(pwd)) {
                        newAccounts = accounts.replace(tempNameAndPassword, data);
                    }
                    hadContained = true;
                    break;
                }
            }
            if (!hadContained) {
                // A new name is put first. With "b-2,c-3," stored, saving a/1 gives
                // "a-1,b-2,c-3,".
                if (acountArray.length < 3) {
                    newAccounts = data + "," + accounts;
                } else {
                    // With three entries already stored, only the first two are kept after the new
                    // one, so the oldest is dropped. With "a-1,b-2,c-3," stored, saving d/4 gives
                    // "d-4,a-1,b-2,".
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(data);
                    buffer.append(",");
                    for (int i = 0; i < 2; i++) {
                        buffer.append(acountArray[i]);
                        buffer.append(",");
                    }
                    newAccounts = buffer.toString();
                }
            }
        } else {
            // The first saved account starts the list, and its trailing comma matches the format
            // of the other branches.
            newAccounts = data + ",";
        }
        // 账号已存在且密码未变时无需更新
        if (newAccounts != null) {
            SharedPrefUtils.putString(context, SP_NAME, "PREF_ACCOUNTS", newAccounts);
        }
    }

    /**
     * Removes every entry whose name matches, keeps the others in their order with trailing
     * commas, and rewrites the list even when nothing matched. Removing the last entry stores "",
     * which getAccounts treats as no accounts.
     */
    public void removeAccount(Context context, String username) {
        String accounts = SharedPrefUtils.getString(context, SP_NAME, "PREF_ACCOUNTS", "");
        if (StringUtils.isNotEmpty(accounts)) {
            String[] acountArray = accounts.split(",");
            if (acountArray == null || acountArray.length == 0) {
                return;
            }
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < acountArray.length; i++) {
                if (!acountArray[i].split("-")[0].equals(username)) {
                    buffer.append(acountArray[i]);
                    buffer.append(",");
                }
            }
            SharedPrefUtils.putString(context, SP_NAME, "PREF_ACCOUNTS", buffer.toString());

        }
    }

    /**
     * Returns the entries in stored order, newest first. Each entry is split at its first "-", so
     * a password containing "-" comes back whole. An empty store gives an empty list, never null.
     */
    public ArrayList<AccountCredentials> getAccounts(Context context) {
        String accounts = SharedPrefUtils.getString(context, SP_NAME, "PREF_ACCOUNTS", "");
        ArrayList<AccountCredentials> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(accounts)) {
            String[] acountArray = accounts.split(",");
            if (acountArray == null || acountArray.length == 0) {
                return list;
            }
            for (int i = 0; i < acountArray.length; i++) {
                String tempNameAndPassword = acountArray[i];
                String[] items = tempNameAndPassword.split("-", 2);
                AccountCredentials data = new AccountCredentials(items[0], items[1]);
                list.add(data);
            }
        }
        return list;
    }

    public String getAppLanguage(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_APPLANGUAGE", "");
    }

    public void setAppLanguage(Context context, String appLanguage) {
        SharedPrefUtils.putString(context, SP_NAME, "PREF_APPLANGUAGE", appLanguage);
    }

    public int getAppLocale(Context context) {
        return SharedPrefUtils.getInt(context, SP_NAME, "PREF_APP_LOCALE", 0);
    }

    public void setAppLocale(Context context, int locale) {
        SharedPrefUtils.putInt(context, SP_NAME, "PREF_APP_LOCALE", locale);
    }

    public void setLogStatus(Context context, boolean status) {
        SharedPrefUtils.putBoolean(context, SP_NAME, "PREF_LOG_STATUS", status);
    }

    public boolean isLogStatus(Context context) {
        return SharedPrefUtils.getBoolean(context, SP_NAME, "PREF_LOG_STATUS", false);
    }

    /**
     * Defaults to -1 when no orientation was saved, so callers can tell "never set" apart from any
     * saved value.
     */
    public int getScreenOrientation(Context context) {
        return SharedPrefUtils.getInt(context, SP_NAME, "PREF_SCREEN_ORIENTATION", -1);

    }

    public void setScreenOrientation(Context context, int orientation) {
        SharedPrefUtils.putInt(context, SP_NAME, "PREF_SCREEN_ORIENTATION", orientation);
    }

    public void setApps(Context context, String value) {
        SharedPrefUtils.putString(context, SP_NAME, "PREF_APPS", value);
    }

    public String getApps(Context context) {
        return SharedPrefUtils.getString(context, SP_NAME, "PREF_APPS", "");
    }

    /**
     * Writes any key into the session file, so it can overwrite keys used by the named getters,
     * such as PREF_USERID. Such keys should be given the type their getter reads.
     */
    public void setSessionValue(Context context, String key, Object value) {
        putValue(context, SESSION_SP_NAME, key, value);
    }

    public void setStoredValue(Context context, String key, Object value) {
        putValue(context, SP_NAME, key, value);
    }

    /**
     * Only String, Integer and Boolean values are written. A null value or any other type, such as
     * a Long, is silently ignored.
     */
    protected void putValue(Context context, String spName, String key, Object value) {
        if (value != null) {
            if (value instanceof String) {
                SharedPrefUtils.putString(context, spName, key, value.toString());
            } else if (value instanceof Integer) {
                SharedPrefUtils.putInt(context, spName, key, (Integer) value);
            } else if (value instanceof Boolean) {
                SharedPrefUtils.putBoolean(context, spName, key, (Boolean) value);
            }
        }
    }

    /**
     * 将bundle数据更新到session
     *
     * @param context
     * @param bundle
     */
    public void setSessionBundle(Context context, Bundle bundle) {
        // The bundle's keys land in the session file, so they are removed by clearSession along
        // with the rest of the login data.
        SharedPrefUtils.putBundle(context, SESSION_SP_NAME, bundle);
    }


    /**
     * 将bundle数据保存到账号与设置存储
     *
     * @param context
     * @param bundle
     */
    public void setStoredBundle(Context context, Bundle bundle) {
        // The bundle's keys land in the settings file and survive clearSession.
        SharedPrefUtils.putBundle(context, SP_NAME, bundle);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return 0;
    }

    @Override
    public void setLong(Context context, String key, long value) {
        return;
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        return;
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return false;
    }

    @Override
    public void setString(Context context, String key, String value) {
        return;
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return null;
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return 0;
    }

    @Override
    public void setInt(Context context, String key, int value) {
        return;
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        return;
    }
}
