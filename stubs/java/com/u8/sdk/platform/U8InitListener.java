/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: the game's listener for every result of the channel.
 */
package com.u8.sdk.platform;

import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.U8Order;
import com.u8.sdk.verify.URealNameInfo;
import com.u8.sdk.verify.UToken;

import java.util.List;

public interface U8InitListener {
    void onDestroy();
    void onInitResult(int code, String msg);
    void onLoginResult(int code, UToken token);
    void onProductQueryResult(List<ProductQueryResult> result);
    void onSinglePayResult(int status, U8Order order);
    void onPayResult(int code, String msg);
    void onLogout();
    void onSwitchAccount(UToken token);
    void onResult(int code, String msg);
    void onRealnameResult(URealNameInfo realNameInfo);
}
