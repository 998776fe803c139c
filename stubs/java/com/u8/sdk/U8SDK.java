/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: the core. init loads the channel's plug-ins named in assets/plugin_config.xml, the
 * plug-ins report their results here, and each result reaches the game's listener on the main
 * thread. There is no U8 server: the login token is made here from the channel's login data.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.verify.UToken;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class U8SDK {

    private static final String TAG = "U8SDK";
    private static final String PLUGIN_CONFIG = "plugin_config.xml";
    private static final int PLUGIN_TYPE_USER = 1;
    private static final int PLUGIN_TYPE_PAY = 2;

    private static U8SDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity context;
    private U8InitListener listener;
    private IActivityCallback activityCallback;
    private IUser userPlugin;
    private IPay payPlugin;

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /**
     * Creates each plug-in with its (Activity) constructor; creating the user plug-in starts the
     * channel's SDK init, which answers through onResult. A plug-in that can't be created is
     * reported to the listener as init failure (code 2).
     */
    public void init(Activity activity, U8InitListener initListener) {
        this.context = activity;
        this.listener = initListener;
        try (InputStream in = activity.getAssets().open(PLUGIN_CONFIG)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    loadPlugin(activity, parser.getAttributeValue(null, "name"),
                            Integer.parseInt(parser.getAttributeValue(null, "type")));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "plugin load failed", e);
            onResult(2, "plugin load failed: " + e);
        }
    }

    private void loadPlugin(Activity activity, String className, int type) throws Exception {
        Object plugin = Class.forName(className).getConstructor(Activity.class).newInstance(activity);
        if (type == PLUGIN_TYPE_USER) {
            userPlugin = (IUser) plugin;
        } else if (type == PLUGIN_TYPE_PAY) {
            payPlugin = (IPay) plugin;
        }
    }

    public IUser getUserPlugin() {
        return userPlugin;
    }

    public IPay getPayPlugin() {
        return payPlugin;
    }

    public Activity getContext() {
        return context;
    }

    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Results reach the listener later on the main thread, as a plug-in may answer before init
     * has finished loading it. Codes: 1 init ok, 2 init failed, 5 login failed, 10 pay ok, 11 pay failed, 33 pay cancelled,
     * 34 pay unknown; any other code (0 no network, 29 anti-addiction, 60/61 phone bind) goes to
     * onResult.
     */
    public void onResult(final int code, final String msg) {
        Log.d(TAG, "onResult " + code + " " + msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 1:
                    case 2:
                        listener.onInitResult(code, msg);
                        break;
                    case 5:
                        listener.onLoginResult(code, null);
                        break;
                    case 10:
                    case 11:
                    case 33:
                    case 34:
                        listener.onPayResult(code, msg);
                        break;
                    default:
                        listener.onResult(code, msg);
                        break;
                }
            }
        });
    }

    /**
     * Takes the channel's login data (uid, sign, timestamp, ...) and hands the game a token
     * (code 4). With no U8 server to exchange it, the channel's signed login stands as the token.
     */
    public void onLoginResult(String loginData) {
        try {
            JSONObject json = new JSONObject(loginData);
            String uid = json.getString("uid");
            final UToken token = new UToken(uid, json.getString("sign"), uid, uid);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginResult(4, token);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "bad login data " + loginData, e);
            onResult(5, "login data: " + e.getMessage());
        }
    }

    public void onLogout() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) {
            activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
