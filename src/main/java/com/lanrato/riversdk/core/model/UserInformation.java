/*
 * Caches the logged-in user's session, game role, app settings and first-purchase state for the
 * whole process, backed by LoginDao and PurchaseDao. Each cached field starts at a sentinel value
 * (an empty string, -1, 0, -99 or null), and its getter reads the store when it finds that
 * sentinel, so values are loaded only on demand. Some setters write through to the store while
 * others change only memory, so a memory-only value is not seen by the fresh instance that
 * getInstance builds after release. clearLoginInfo and logout drop the session fields and clear
 * the stored session. The first-user values are write-once except when checkOrderMatch adopts the
 * current login.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * @brief 解决应用内针对用户信息的全局变量（方便存取）
 * 1.session（供cp使用）
 * 2.UserId
 * 3.AccountName （账号 UniNumber）
 * 4.UserName
 * 5.ServerCode
 * 6.GameToken （供登录时验证使用）
 */

public class UserInformation {

    public static final String TAG = "UserInformation";

    /**
     * volatile for the double-checked getInstance; release can set it back to null.
     */
    private volatile static UserInformation instance;

    private boolean initialized = false;
    /**
     * Context for every store access through getContext; only the first init that finds it null
     * binds it, so later init or refresh calls keep the original.
     */
    private Context context;

    /**
     * null means not loaded; clearLoginInfo sets NULL_TYPE instead, which getUserType then returns
     * without reading the store.
     */
    private UserType userType = null; // 用户类型默认为空
    /**
     * Tri-state: -1 not loaded, 0 false, 1 true; authFlag and firstPurchase use the same encoding.
     */
    private int loginFlag = -1;
    private String userId = "";
    private String userName = "";
    private String nickName = "";
    private String loginTimestamp = "";
    private int authFlag = -1;
    private String accountName = "";
    private String loginAccount = "";
    private String serverCode = "";
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";
    private String appLanguage = "";
    /**
     * 0 also means not loaded, so a stored locale of 0 is read from the store again on every
     * getAppLocale call.
     */
    private int appLocale = 0;
    private String thirdPlatform = "";
    /**
     * -1 marks the first-logon and deeplink flags as not loaded.
     */
    private int firstLogonFlag = -1;
    private int deeplinkFlag = -1;
    private String deeplinkUrl = "";
    /**
     * -99 marks not loaded; any other value, including -1 and 0, counts as already loaded.
     */
    private int screenOrientation = -99;
    private int firstPurchase = -1;
    private String firstUserId = "";
    private String firstLoginAccount = "";

    private StorePurchaseData purchaseData;

    private LoginDao loginStore;
    private PurchaseDao purchaseStore;

    /**
     * Zero-length array used only as the lock for getInstance and release.
     */
    private static byte[] instanceLock = new byte[0];

    private UserInformation() {
        loginStore = new LoginDao();
        purchaseStore = new PurchaseDao();
    }

    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Prefers the application context; the plain context is kept only when
        // getApplicationContext returns null.
        if (this.context == null) {
            // Before the Application is attached there is no application context yet.
            Context appContext = context.getApplicationContext();
            this.context = appContext != null ? appContext : context;
        }
        getLoginStore();
        getPurchaseStore();
        if (initialized) {
            return;
        }
    }

    /**
     * 恢复前台时重新绑定上下文
     */
    public void refresh(Context context) {
        // Delegates to init, which keeps an already bound context and only recreates missing DAOs.
        init(context);
    }

    /**
     * 释放内存中的用户数据，之后按需从存储重新读取
     */
    public void release(Context context) {
        // The next getInstance builds a fresh object that reloads from the stores; a caller still
        // holding the old reference keeps its cached values.
        synchronized (instanceLock) {
            instance = null;
        }
    }

    public Context getContext() {
        if (context == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return context;
    }

    public LoginDao getLoginStore() {
        if (loginStore == null) {
            loginStore = new LoginDao();
        }
        return loginStore;
    }

    public PurchaseDao getPurchaseStore() {
        if (purchaseStore == null) {
            purchaseStore = new PurchaseDao();
        }
        return purchaseStore;
    }

    public void clearLoginInfo(){
        // NULL_TYPE rather than null, so getUserType returns it directly instead of reading the
        // store.
        userType = UserType.NULL_TYPE;
        // -1 makes the next isLoggedIn and isAuthFlag calls consult the store again.
        loginFlag = -1;
        loginAccount = null;
        userId = null;
        accountName = null;
        authFlag = -1;
        userName = null;
        nickName = null;
        loginTimestamp = null;
        roleName = null;
        roleId = null;
        serverCode = null;
        roleLevel = null;

        // The store is cleared after memory; app settings in memory such as language, locale,
        // deeplink, orientation and the first-user values are not reset here.
        getLoginStore().clearSession(getContext());
    }

    /**
     * 从缓存里获取用户类型
     *
     * @return
     */
    public UserType getUserType() {
        if (userType == null) {
            userType = getLoginStore().getSessionUserType(getContext());
        }
        return userType;
    }

    /**
     * set the user type
     *
     * @param userType
     */
    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * 判断用户是否登录
     *
     * @return
     */
    public boolean isLoggedIn() {
        // Example: a fresh instance holds -1, so the first call maps the stored status to 1 or 0,
        // and later calls skip the store until setLoggedIn or clearLoginInfo changes it.
        if (loginFlag == -1) {
            loginFlag = getLoginStore().isLogonStatus(getContext()) ? 1 : 0;
        }
        return loginFlag == 1;
    }

    /**
     * set the user login flag
     *
     * @param isLogon
     */
    public void setLoggedIn(boolean isLogon) {
        // Memory only; the stored logon status is not written here.
        loginFlag = isLogon ? 1 : 0;
    }

    public String getUserId() {
        // Falls back to the store whenever empty; setUserId changes memory only.
        if (StringUtils.isEmpty(userId)) {
            userId = getLoginStore().getUserId(getContext());
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountName() {
        // Has no store fallback, so it stays empty until setAccountName.
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * 登录欢迎语
     */
    public String getWelcomeMessage() {
        // The string resource is a format whose single argument is the login account, which is
        // loaded from the store if not cached.
        return String.format(ResourceUtils.getString(getContext(), "a1_sdk_welcome_text"), getLoginAccount());
    }

    public String getLoginAccount() {
        if (StringUtils.isEmpty(loginAccount)) {
            loginAccount = getLoginStore().getSessionUsername(getContext());
        }
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }


    /**
     * 标记用户是否已经绑定第三方账号（第三方账号不是游客账号）
     *
     * @return
     */
    public boolean isAuthFlag() {
        // Same lazy tri-state load as isLoggedIn, but from the bind flag.
        if (authFlag == -1) {
            authFlag = getLoginStore().isBind(getContext()) ? 1 : 0;
        }
        return authFlag == 1;
    }

    public void setAuthFlag(boolean flag) {
        // Unlike setLoggedIn, also writes the flag to the store.
        authFlag = flag ? 1 : 0;
        getLoginStore().setBind(getContext(), flag);
    }

    public String getUserName() {
        if (StringUtils.isEmpty(userName)) {
            // Falls back to the stored login token, the same source getNickName uses, so both
            // return the same value until one is set.
            userName = getLoginStore().getLoginToken(getContext());
        }
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        if (StringUtils.isEmpty(nickName)) {
            nickName = getLoginStore().getLoginToken(getContext());
        }
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 登录时间戳
     *
     * @return
     */
    public String getLoginTimestamp() {
        if (StringUtils.isEmpty(loginTimestamp)) {
            loginTimestamp = getLoginStore().getLoginTimestamp(getContext());
        }
        return loginTimestamp;
    }

    public void setLoginTimestamp(String loginTimestamp) {
        this.loginTimestamp = loginTimestamp;
    }

    /**
     * 服务器code
     *
     * @return
     */
    public String getServerCode() {
        if (StringUtils.isEmpty(serverCode)) {
            serverCode = getLoginStore().getServerCode(getContext());
        }
        return serverCode;
    }


    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    /**
     * 获取角色名
     *
     * @return
     */
    public String getRoleName() {
        if (StringUtils.isEmpty(roleName)) {
            roleName = getLoginStore().getRoleName(getContext());
        }
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * 获取角色id
     *
     * @return
     */
    public String getRoleId() {
        if (StringUtils.isEmpty(roleId)) {
            roleId = getLoginStore().getRoleId(getContext());
        }
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * 获取角色等级
     *
     * @return
     */
    public String getRoleLevel() {
        if (StringUtils.isEmpty(roleLevel)) {
            roleLevel = getLoginStore().getRoleLevel(getContext());
        }
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getAppLanguage() {
        if (StringUtils.isEmpty(appLanguage)) {
            appLanguage = getLoginStore().getAppLanguage(getContext());
        }
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
        // Write-through: memory and store are updated together; the locale, third platform,
        // first-logon, deeplink and orientation setters below do the same.
        getLoginStore().setAppLanguage(getContext(), appLanguage);
    }

    /**
     * 获取语言类型
     *
     * @return
     */
    public int getAppLocale() {
        if (appLocale == 0) {
            appLocale = getLoginStore().getAppLocale(getContext());
        }
        return appLocale;
    }

    public void setAppLocale(int type) {
        this.appLocale = type;
        getLoginStore().setAppLocale(getContext(), type);
    }

    public String getThirdPlatform() {
        if (StringUtils.isEmpty(thirdPlatform)) {
            thirdPlatform = getLoginStore().getThirdPlatform(getContext());
        }
        return thirdPlatform;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        getLoginStore().setThirdPlatform(getContext(), thirdPlatform);
    }

    /**
     * 首次登录标记
     *
     * @return
     */
    public int getFirstLogonFlag() {
        if (firstLogonFlag == -1) {
            firstLogonFlag = getLoginStore().getFirstLogonFlag(getContext());
        }
        return firstLogonFlag;
    }

    public void setFirstLogonFlag(int flag) {
        firstLogonFlag = flag;
        getLoginStore().setFirstLogonFlag(getContext(), flag);
    }

    /**
     * 深度链接来源标记
     *
     * @return
     */
    public int getDeeplinkFlag() {
        if (deeplinkFlag == -1) {
            deeplinkFlag = getLoginStore().getDeeplinkFlag(getContext());
        }
        return deeplinkFlag;
    }

    public void setDeeplinkFlag(Context context, int deeplinkFlag) {
        this.deeplinkFlag = deeplinkFlag;
        getLoginStore().setDeeplinkFlag(getContext(), deeplinkFlag);
    }

    /**
     * 获取深度链接url
     *
     * @return
     */
    public String getDeeplinkUrl() {
        if (StringUtils.isEmpty(deeplinkUrl)) {
            deeplinkUrl = getLoginStore().getDeeplinkUrl(getContext());
        }
        return deeplinkUrl;
    }

    public void setDeeplinkUrl(Context context, String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
        getLoginStore().setDeeplinkUrl(getContext(), deeplinkUrl);
    }

    public int getScreenOrientation() {
        if (screenOrientation == -99) {
            screenOrientation = getLoginStore().getScreenOrientation(getContext());
        }
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        getLoginStore().setScreenOrientation(getContext(), screenOrientation);
    }

    /**
     * Clears the session, then resets the deeplink flag and url only when the cached deeplink url
     * is empty. The first-logon flag always becomes 0.
     */
    public void logout(Context context) {
        clearLoginInfo();
        // Checks the cached field rather than getDeeplinkUrl, so a stored URL not yet loaded by
        // this instance counts as empty and is overwritten with "".
        if (StringUtils.isEmpty(deeplinkUrl)) {
            setDeeplinkFlag(context, 0);
            setDeeplinkUrl(context, "");
        }
        setFirstLogonFlag(0);
    }

    // 支付流程相关

    /**
     * 首次支付
     *
     * @param isFromPreRegister
     */
    public void setFirstPurchase(boolean isFromPreRegister) {
        // Saved as the pre-register flag: true is stored as coming from pre-registration, and
        // isFirstPurchase reads it back as a first purchase.
        this.firstPurchase = isFromPreRegister ? 1 : 0;
        getPurchaseStore().setFromPreRegister(getContext(), isFromPreRegister);
    }

    /**
     * 首次支付 判断用户是否为第一次
     *
     * @return 是否为第一次支付 true-第一次支付 false-不是第一次支付
     */
    public boolean isFirstPurchase() {
        if (firstPurchase == -1) {
            firstPurchase = getPurchaseStore().isFromPreRegister(getContext()) ? 1 : 0;
        }
        return firstPurchase == 1;
    }

    /**
     * 第一次支付 是否允许进入支付页面
     *
     * @return
     */
    public boolean isPurchaseAllowed() {
        // Allowed only while the purchase store reports no stored pre-register flag.
        return !getPurchaseStore().isPreRegisterFlagStored(getContext());
    }

    /**
     * 第一次支付 判断该用户是否和之前通过前置登录的用户一致
     *
     * @param orderAccount 登录用户的账号
     * @return
     */
    public int checkOrderMatch(String orderAccount) {
        // Returns 1 on a match and 0 otherwise. With no stored first user id, the current login is
        // adopted as the match and the result is 1.
        if (isFirstPurchase()) {
            // Example: first purchase with stored first user id "u1": orderAccount "u1" gives 1
            // and "u2" gives 0; when isFirstPurchase is false the result is 0 whatever the
            // account.
            String firstUserId = getFirstUserId();
            if (TextUtils.isEmpty(firstUserId)) {
                restoreOrderFromLogin();
                return 1;
            } else if (firstUserId.equals(orderAccount)) {
                return 1;
            }
        }
        return 0;
    }

    public String getFirstUserId() {
        if (StringUtils.isEmpty(firstUserId)) {
            firstUserId = getLoginStore().getFirstUserId(getContext());
        }
        return firstUserId;
    }

    public void setFirstUserId(String firstUserId) {
        // getFirstUserId loads the stored value first, so a value saved in an earlier run also
        // blocks this write.
        if (StringUtils.isNotEmpty(getFirstUserId())) {
            return;
        }
        this.firstUserId = firstUserId;
        getLoginStore().setFirstUserId(getContext(), firstUserId);
    }

    public String getFirstLoginAccount() {
        if (StringUtils.isEmpty(firstLoginAccount)) {
            firstLoginAccount = getLoginStore().getFirstLoginAccount(getContext());
        }
        return firstLoginAccount;
    }

    public void setFirstLoginAccount(String firstLoginAccount) {
        // Write-once, with the same rule as setFirstUserId.
        if (StringUtils.isNotEmpty(getFirstLoginAccount())) {
            return;
        }
        this.firstLoginAccount = firstLoginAccount;
        getLoginStore().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    /**
     * Bypasses the write-once setters and overwrites both stored values with the current user id
     * and login account.
     */
    private void restoreOrderFromLogin() {
        firstUserId = getUserId();
        getLoginStore().setFirstUserId(getContext(), firstUserId);
        firstLoginAccount = getLoginAccount();
        getLoginStore().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    public void setPurchaseData(StorePurchaseData data) {
        // Write-through; the stored copy lets getPurchaseData recover it in a fresh instance.
        this.purchaseData = data;
        getPurchaseStore().savePrePurchaseData(getContext(), data);
    }

    public StorePurchaseData getPurchaseData() {
        // null means not loaded; after clearPurchaseData the next call reads the store again.
        if (purchaseData == null) {
            purchaseData = getPurchaseStore().getPrePurchaseData(getContext());
        }
        return purchaseData;
    }

    public void clearPurchaseData() {
        // Both copies are cleared, so getPurchaseData cannot reload the old data from the store.
        purchaseData = null;
        getPurchaseStore().clearPrePurchaseData(getContext());
    }
}
