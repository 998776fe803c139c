/*
 * Singleton extension of the core LoginDao that keeps GM99 login state in the preference file
 * named by PREF_FILE_NAME. That state covers whether credentials may be remembered, privacy
 * consent flags, the float-view URL and function info (as Gson JSON), and a comma-joined list of
 * accounts already seen. The four overridden get/set helpers send every call of them, including
 * calls from the base class, to that file. saveLoginCredentials stores a name and password only
 * for normal users whose recording is allowed. It then always writes the user type and logged-in
 * status, which canAutoLogin reads back later.
 */
package com.lanrato.riversdk.gm99.login.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.model.UserType;

public class LoginDao extends com.lanrato.riversdk.core.login.dao.LoginDao {

    /**
     * Every getBool, setBool, getString and setString call in this class reads or writes this
     * file.
     */
    public static final String PREF_FILE_NAME = "RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME";
    public static final String LOG_TAG = "GM99LoginDao";


    /**
     * volatile is needed by the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private volatile static LoginDao instance = null;
    private LoginDao() {
    }

    public static LoginDao getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that raced past the first check from both creating one.
        if (instance == null) {
            synchronized (LoginDao.class) {
                if (instance == null) {
                    instance = new LoginDao();
                }
            }
        }
        return instance;
    }

    /**
     * 是否允许记录用户信息
     *
     * @param context
     * @return
     */
    public boolean isRecordUserInfo(Context context) {
        // The default is true, so credentials are remembered until setRecordUserInfo(false) is
        // called.
        return getBool(context, "RECORD_RECORD_USER_INFO", true);
    }

    public void setRecordUserInfo(Context context, boolean recordUserInfo) {
        setBool(context, "RECORD_RECORD_USER_INFO", recordUserInfo);
    }

    /**
     * 获取是否同意隐私保护协议
     *
     * @param context
     * @return
     */
    public boolean isAgreePrivacy(Context context) {
        // Both privacy flags default to false, which means not agreed and not yet shown.
        return getBool(context, "PREF_IS_AGREE_PRIVACY", false);
    }

    /**
     * 更新同意隐私保护协议
     *
     * @param context
     * @param isAgree
     */
    public void setAgreePrivacy(Context context, boolean isAgree) {
        setBool(context, "PREF_IS_AGREE_PRIVACY", isAgree);
    }

    /**
     * 是否已经显示过隐私协议弹窗,
     *
     * @param context
     * @return
     */
    public boolean isShowPrivacy(Context context) {
        return getBool(context, "PREF_IS_SHOW_PRIVACY", false);
    }

    /**
     * 设置是否已显示过隐私协议弹窗
     *
     * @param context
     * @param isShow
     */
    public void setShowPrivacy(Context context, boolean isShow) {
        setBool(context, "PREF_IS_SHOW_PRIVACY", isShow);
    }

    /**
     * 保存浮动按钮Url
     *
     * @param context
     * @param url
     */
    public void setFloatViewUrl(Context context, String url) {
        setString(context, "PREF_FLOAT_VIEW_URL", url);
    }

    /**
     * 获取浮动按钮Url
     *
     * @param context
     * @return
     */
    public String getFloatViewUrl(Context context) {
        // Returns an empty string when no URL has been saved.
        return getString(context, "PREF_FLOAT_VIEW_URL", "");
    }

    /**
     * 保存浮动按钮信息
     *
     * @param context
     * @param floatViewInfo
     */
    public void saveFloatViewFunInfo(Context context, FunctionInfo floatViewInfo) {
        // A null info is stored as an empty string, and getFloatViewFunInfo turns that back into
        // null without parsing.
        if (null != floatViewInfo) {
            setString(context, "PREF_FLOAT_VIEW_FUN_INFO", GsonUtils.getGson().toJson(floatViewInfo));
        } else {
            setString(context, "PREF_FLOAT_VIEW_FUN_INFO", "");
        }
    }

    /**
     * 获取浮动按钮的信息定义
     *
     * @param context
     * @return
     */
    public FunctionInfo getFloatViewFunInfo(Context context) {
        String functionInfoStr = getString(context, "PREF_FLOAT_VIEW_FUN_INFO", "");
        if (StringUtils.isEmpty(functionInfoStr)) {
            return null;
        }
        FunctionInfo functionInfo = null;
        // Malformed JSON is caught and logged, and the method returns null, the same result as
        // when nothing is stored.
        try {
            functionInfo = GsonUtils.getGson().fromJson(functionInfoStr, FunctionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(LOG_TAG, "getFloatViewFunInfo error:" + e.toString());
        }
        return functionInfo;
    }

    /**
     * 保存用户名和密码
     *
     * @param context
     * @param account
     * @param password
     */
    @Override
    public void saveLoginCredentials(Context context, String account, String password, UserType userType) {
        // Only NORMAL_TYPE stores a name and password; guest and Facebook logins update just the
        // type and the status.
        if (UserType.NORMAL_TYPE == userType) {
            // All three conditions must hold. If the account or password is empty, or recording is
            // off, the credentials are silently skipped, but the user is still marked as logged
            // on.
            if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password) && isRecordUserInfo(context)) {
                setUsername(context, account);
                setPwd(context, password);
                saveAccount(context, account, password);
            }
        }
        // These two writes always happen, whatever the user type; autoLogin depends on the stored
        // type.
        setStoredUserType(context, userType);
        setLogonStatus(context, true);
    }

    /**
     * 是否保存过可自动登录的用户类型（登出后为 NULL_TYPE）
     *
     * @param context
     * @return
     */
    public boolean canAutoLogin(Context context) {
        // False once logout has stored NULL_TYPE.
        return UserType.toUserType(getStoredUserType(context)) != UserType.NULL_TYPE;
    }

    /**
     * 保存首次登陆的用户
     *
     * @param context
     * @param loginAccount
     */
    public void addFirstPlayAccount(Context context, String loginAccount) {
        // Empty accounts are never recorded.
        if (StringUtils.isEmpty(loginAccount)) {
            return;
        }
        // The list is read and written under the base class's SP_NAME, not PREF_FILE_NAME.
        String firstPlayAco = PreferenceUtils.getString(context, SP_NAME, "PREF_FIRST_PLAY",
                "");
        if (StringUtils.isNotEmpty(firstPlayAco)) {
            // Duplicates are skipped by comparing each element exactly. For example, stored
            // ",alice" splits into "" and "alice", so adding "alice" returns without writing.
            String[] firstPlayAccounts = firstPlayAco.split(",");
            if (firstPlayAccounts == null || firstPlayAccounts.length == 0) {
                return;
            }
            for (int i = 0; i < firstPlayAccounts.length; i++) {
                if (loginAccount.equals(firstPlayAccounts[i])) {
                    return;
                }
            }
            // For example, ",alice" plus "bob" becomes ",alice,bob".
            firstPlayAco = firstPlayAco + "," + loginAccount;
        } else {
            // The first entry gets a leading comma, so "alice" is stored as ",alice".
            firstPlayAco = "," + loginAccount;
        }
        PreferenceUtils.putString(context, SP_NAME, "PREF_FIRST_PLAY",
                firstPlayAco);
    }

    /**
     * 判断该账号是否已被记录过.
     *
     * @param context
     * @param loginAccount
     * @return
     */
    public boolean isFirstPlayAccount(Context context, String loginAccount) {
        // Returns true when the account is already in the list. For example, ",alice,bob" with
        // "bob" gives true, but with "bo" gives false, because only whole elements match.
        if (StringUtils.isEmpty(loginAccount)) {
            return false;
        }
        String firstPlayAco = PreferenceUtils.getString(context, SP_NAME, "PREF_FIRST_PLAY",
                "");
        if (StringUtils.isEmpty(firstPlayAco)) {
            return false;
        }
        String[] firstPlayAccounts = firstPlayAco.split(",");
        if (firstPlayAccounts == null || firstPlayAccounts.length == 0) {
            return false;
        }
        for (int i = 0; i < firstPlayAccounts.length; i++) {
            if (loginAccount.equals(firstPlayAccounts[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 工具方法
     */

    @Override
    public void setBool(Context c, String spName, boolean value) {
        // These overrides point the base-class helpers at PREF_FILE_NAME, so every key used in
        // this class lands in one file.
        PreferenceUtils.putBoolean(c, PREF_FILE_NAME, spName, value);
    }

    @Override
    public boolean getBool(Context c, String spName, boolean defaultValue) {
        return PreferenceUtils.getBoolean(c, PREF_FILE_NAME, spName, defaultValue);
    }

    @Override
    public String getString(Context c, String spName, String defaultValue) {
        return PreferenceUtils.getString(c, PREF_FILE_NAME, spName, defaultValue);
    }

    @Override
    public void setString(Context c, String spName, String value) {
        PreferenceUtils.putString(c, PREF_FILE_NAME, spName, value);
    }

}
