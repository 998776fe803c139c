/*
 * A base class for notification handling and a rate-limited permission prompt. Notification
 * intents with action ACTION_OPEN_GAME are handled in one of two ways. handleNewIntent dispatches
 * them at once. handleIntent saves them as JSON in FirebaseConfigCache, and reportServerCode
 * replays that JSON later. dispatchBundle hands the bundle to the subclass, then clears the stored
 * data. checkPermissionStatus limits calls to showFloatLayer using a prompt count and a last
 * prompt time kept in the same cache.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.firebase.cache.FirebaseConfigCache;
import com.lanrato.riversdk.core.util.AppStateChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * firebase 消息业务抽象类
 */

public abstract class AbstractFirebaseManager {

    /**
     * A shared cache holding the pending notification JSON, the prompt count and the last prompt
     * time.
     */
    protected FirebaseConfigCache settingsStore = FirebaseConfigCache.getInstance();
    protected Gson gson;

    protected static final String TAG = "FirebaseManager";

    /**
     * The action an incoming intent must carry for handleIntent and handleNewIntent to process it.
     */
    public static final String  ACTION_OPEN_GAME = "ACTION_OPEN_GAME_ACTIVITY";
    public static final String  EXTRA_SEND_ID = "SEND_ID";
    public static final String TYPE_SHARE = "fb_share";
    public static final String TYPE_SOCIAL = "fb_social";
    public static final String TYPE_OPEN_WINDOW = "open_window";
    public static final String TYPE_HIDE_WINDOW = "hide_window";
    public static final String TYPE_HIDE_LAYER = "隐藏浮层";
    public static final String TYPE_SHOW_LAYER = "打开浮层";

    public static final String TYPE_WEBVIEW = "webview";
    public static final String TYPE_BROWSER = "browser";


    public AbstractFirebaseManager() {
        gson = GsonUtils.getGson();
    }

    protected abstract void onSendId(Context context, String sendId);

    protected abstract void onBundleReceived(Activity activity,Bundle bundle);

    /**
     * 显示浮层布局
     * @param activity 上下文
     */
    public abstract void showFloatLayer(final Activity activity);

    /**
     * 隐藏浮层布局
     * @param activity 上下文
     */
    public abstract void hideFloatLayer(final Activity activity);
    /**
     * 判断是否需要弹出权限开启提示
     * @param activity 上下文
     */
    public void checkPermissionStatus(Activity activity) {
        if (!ActivityUtils.isValid(activity)) {//防止传进来的activity为空
            LogHelper.e(TAG,"checkPermissionStatusInterGame activity["+activity+"] is invaild!!");
            return;
        }
        LogHelper.d(TAG, "checkPermissionStatusInterGame");
        // Once the permission is granted, the count is reset to 0. If it is later revoked, the
        // next check prompts at once through the count-zero path.
        if (AppStateChecker.isPermissionGranted(activity.getApplicationContext())) {
            settingsStore.setPromptCount(activity.getApplicationContext(),0);
            return;
        }

        long currentTimeMils = System.currentTimeMillis();
        long lastPromptTimeMils = settingsStore.getLastPromptTime(activity.getApplicationContext());
        int promptCount = settingsStore.getPromptCount(activity.getApplicationContext());
        // First prompt: shown immediately, with no interval check.
        if (promptCount == 0) {
            recordPrompt(activity);
            return;
        }

        // Counts 1 to 3 need more than 7 days since the last prompt; counts above 3 need more than
        // 30 days. Example: count 3, last prompt 8 days ago, so it prompts and the count becomes
        // 4, and the next prompt then needs 30 days. The L suffix keeps the arithmetic in long,
        // since 30 days is 2,592,000,000 ms, which is above the int maximum.
        if (promptCount > 3) {
            // 超过3次,间隔30天
            if (currentTimeMils - lastPromptTimeMils > 1000L * 60 * 60 * 24 * 30) {
                recordPrompt(activity);

            }  else {
                return;
            }
        } else {
            // 不超过3次,间隔7天
            if (currentTimeMils - lastPromptTimeMils > 1000L * 60 * 60 * 24 * 7) {
                recordPrompt(activity);
            } else {
                return;
            }
        }

    }

    /**
     * fcm intent处理
     * @param context 上下文
     * @param intent 消息内容
     */
    public void handleIntent(Context context,Intent intent) {
        LogHelper.d(TAG,"onCreate");
        if (intent == null || !ACTION_OPEN_GAME.equals(intent.getAction())) {
            return;
        }
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle data = intent.getExtras();
        Map<String, String> bundleData = new HashMap<>();
        Set<String> keys = data.keySet();
        // Only String-valued extras are kept, so the stored JSON is a flat string map that
        // reportServerCode can rebuild with putString.
        for (String key : keys) {
            Object value = data.get(key);
            LogHelper.d(TAG,"onCreate intent key:" + key + ",value:" + value);
            if (value instanceof  String) {
                bundleData.put(key, (String) value);
            }
        }
        String bundleDataJson = null;
        try {
            bundleDataJson = gson.toJson(bundleData);
            LogHelper.d(TAG,"onCreate notification data=" + bundleDataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If serialization threw, nothing is stored and onSendId is not called. An intent with no
        // String extras still serializes to "{}", which is non-empty, so it is stored.
        if (StringUtils.isNotEmpty(bundleDataJson)) {
            settingsStore.saveNotificationData(context,bundleDataJson);
            
            // sendId is null when the extra is absent, and it is passed on as is.
            String sendId = data.getString(EXTRA_SEND_ID);
            onSendId(context,sendId);
        }
    }

    public void reportServerCode(Activity activity) {
        // The activity must be non-null, since getApplicationContext is called on it. If parsing
        // throws, bundleData stays null, nothing is dispatched and the stored data stays in place.
        String data = settingsStore.getNotificationData(activity.getApplicationContext());
        LogHelper.d(TAG,"onReportServerCode:" + "data=" + data);
        if (!TextUtils.isEmpty(data)) {
            Map<String, String> bundleData = null;
            try {
                bundleData = gson.fromJson(data, new TypeToken<Map<String, Object>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bundleData != null) {
                Bundle bundle = new Bundle();
                Set<String> keys = bundleData.keySet();
                for (String key : keys) {
                    bundle.putString(key,bundleData.get(key));
                }
                // Dispatching also clears the stored JSON, so the same data is replayed at most
                // once.
                dispatchBundle(activity, bundle);
            }
        }
    }


    /**
     * The immediate path. The full extras bundle, including non-String values, goes to onSendId
     * and then to the subclass. It is not stored first.
     */
    public void handleNewIntent(Activity activity,Intent intent) {
        LogHelper.d(TAG,"onNewIntent action:" + (intent == null ? "null" : intent.getAction()));
        if (intent != null && ACTION_OPEN_GAME.equals(intent.getAction())) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                String sendId = bundle.getString(EXTRA_SEND_ID);
                onSendId(activity.getApplicationContext(), sendId);
                dispatchBundle(activity, bundle);
            }
        }
    }

    /**
     * onBundleReceived runs before the stored data is cleared. If it throws, the data remains for
     * a later reportServerCode. On the handleNewIntent path this also overwrites any data saved
     * earlier by handleIntent.
     */
    protected void dispatchBundle(Activity activity,Bundle bundle) {
        if (bundle == null) {
            return;
        }

        onBundleReceived(activity,bundle);
        // 清除已处理的消息数据
        settingsStore.saveNotificationData(activity.getApplicationContext(),"");
    }

    /**
     * The count is re-read from the cache, not taken from the caller. The layer is shown first,
     * then the time is recorded, then the count is incremented.
     */
    private void recordPrompt(Activity activity) {
        // 弹出提示并更新最后提示时间和次数
        showFloatLayer(activity);

        long currentTimeMils = System.currentTimeMillis();
        settingsStore.setLastPromptTime(activity.getApplicationContext(),currentTimeMils);

        int promptCount = settingsStore.getPromptCount(activity.getApplicationContext()) + 1;
        settingsStore.setPromptCount(activity.getApplicationContext(),promptCount);
    }
}
