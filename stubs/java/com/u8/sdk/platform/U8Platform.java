/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: the game's entry. Each call is handed to the loaded plug-in on the main thread; a
 * call made before a plug-in is loaded is dropped with a log line.
 */
package com.u8.sdk.platform;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IPay;
import com.u8.sdk.IUser;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;

public class U8Platform {

    private static final String TAG = "U8Platform";
    private static U8Platform instance;

    public static U8Platform getInstance() {
        if (instance == null) {
            instance = new U8Platform();
        }
        return instance;
    }

    private interface UserCall {
        void call(IUser user);
    }

    private void user(final String name, final UserCall call) {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IUser user = U8SDK.getInstance().getUserPlugin();
                if (user == null) {
                    Log.w(TAG, name + ": no user plugin");
                    return;
                }
                call.call(user);
            }
        });
    }

    public void init(Activity activity, U8InitListener listener) {
        U8SDK.getInstance().init(activity, listener);
    }

    public void login(Activity activity) {
        user("login", new UserCall() {
            @Override
            public void call(IUser user) {
                user.login();
            }
        });
    }

    public void logout() {
        user("logout", new UserCall() {
            @Override
            public void call(IUser user) {
                user.logout();
            }
        });
    }

    public void switchAccount() {
        user("switchAccount", new UserCall() {
            @Override
            public void call(IUser user) {
                user.switchLogin();
            }
        });
    }

    public void submitExtraData(final UserExtraData data) {
        user("submitExtraData", new UserCall() {
            @Override
            public void call(IUser user) {
                user.submitExtraData(data);
            }
        });
    }

    public void queryAntiAddiction() {
        user("queryAntiAddiction", new UserCall() {
            @Override
            public void call(IUser user) {
                user.queryAntiAddiction();
            }
        });
    }

    public void ShowUserCenter(Activity activity) {
        user("ShowUserCenter", new UserCall() {
            @Override
            public void call(IUser user) {
                user.ShowUserCenter();
            }
        });
    }

    public void openLink(Activity activity, final String url) {
        user("openLink", new UserCall() {
            @Override
            public void call(IUser user) {
                user.openLink(url);
            }
        });
    }

    public void faq(Activity activity) {
        user("faq", new UserCall() {
            @Override
            public void call(IUser user) {
                user.faq();
            }
        });
    }

    public void showBbs(Activity activity) {
        user("showBbs", new UserCall() {
            @Override
            public void call(IUser user) {
                user.showBbs();
            }
        });
    }

    public void showGift(Activity activity) {
        user("showGift", new UserCall() {
            @Override
            public void call(IUser user) {
                user.showGift();
            }
        });
    }

    public void bindPhone(Activity activity) {
        user("bindPhone", new UserCall() {
            @Override
            public void call(IUser user) {
                user.bindPhone();
            }
        });
    }

    /**
     * The plug-in asks for the exit when it supports it; else the game exits at once.
     */
    public void exitSDK(final U8ExitListener listener) {
        final IUser user = U8SDK.getInstance().getUserPlugin();
        if (user == null || !user.isSupportMethod("exit")) {
            listener.onGameExit();
            return;
        }
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                user.exit();
            }
        });
    }

    /**
     * With no U8 order server, the game's own order id (sent as the extension) is the order id.
     */
    public void pay(Activity activity, final PayParams params) {
        params.setOrderID(params.getExtension());
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IPay pay = U8SDK.getInstance().getPayPlugin();
                if (pay == null) {
                    Log.w(TAG, "pay: no pay plugin");
                    return;
                }
                pay.pay(params);
            }
        });
    }
}
