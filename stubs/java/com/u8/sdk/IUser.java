/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: a channel's user plug-in, loaded by U8SDK from assets/plugin_config.xml.
 */
package com.u8.sdk;

public interface IUser {
    boolean isSupportMethod(String methodName);
    void login();
    void loginCustom(String customData);
    void switchLogin();
    boolean showAccountCenter();
    void faq();
    void showBbs();
    void showGift();
    void bindPhone();
    void openLink(String url);
    void ShowUserCenter();
    void logout();
    void submitExtraData(UserExtraData extraData);
    void exit();
    void postGiftCode(String code);
    void realNameRegister();
    void queryAntiAddiction();
    void queryProducts();
}
