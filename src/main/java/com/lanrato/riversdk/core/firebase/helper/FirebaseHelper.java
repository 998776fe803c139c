/*
 * A singleton wrapper over Firebase calls: app initialization, instance token fetch, topic
 * subscribe and unsubscribe, and remote config fetch. Results come back asynchronously through
 * ResultCallback or RemoteConfigCallback, with user-facing messages read from string resources by
 * name. The token and remote-config calls first pass through ensureFirebaseReady, which
 * initializes FirebaseApp when needed. The topic calls skip that check and report synchronous
 * exceptions through onFailed instead.
 */
package com.lanrato.riversdk.core.firebase.helper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseHelper {

    private static final String TAG = FirebaseHelper.class.getSimpleName();
    /**
     * Status codes for ResultCallback.onFailed. Every failure path in this class passes
     * CODE_EXCEPTION.
     */
    public static final Integer CODE_SUCCESS = 1;
    public static final Integer CODE_UNKNOWN = -1;
    public static final Integer CODE_EXCEPTION = 0;
    /**
     * Volatile so double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile FirebaseHelper instance;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, normally on
     * the first call.
     */
    public static FirebaseHelper getInstance() {
        if (instance == null) {
            synchronized (FirebaseHelper.class) {
                if (instance == null) {
                    instance = new FirebaseHelper();
                }
            }
        }
        return instance;
    }

    private FirebaseHelper() {
    }

    /**
     * FirebaseApp.initializeApp returns null when default options cannot be loaded from resources,
     * so callers may receive null.
     */
    public FirebaseApp initializeFirebase(Context context) {
        return FirebaseApp.initializeApp(context);
    }

    /**
     * Returns true once the default FirebaseApp exists. If getInstance throws
     * IllegalStateException because the app is not initialized, it initializes and checks again.
     * Any exception during that second try gives false, and a null context gives false straight
     * away.
     */
    private boolean ensureFirebaseReady(final Context context) {
        if (context == null) {
            return false;
        }
        try {
            FirebaseApp.getInstance();
            return true;
        } catch (IllegalStateException e) {
            // 未初始化时尝试初始化后再次确认
            try {
                initializeFirebase(context);
                FirebaseApp.getInstance();
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    /**
     * 获取Firebase推送token
     *
     * @param context  上下文
     * @param resultCallback 结果回调
     */
    public void fetchInstanceToken(final Context context,final ResultCallback<String> resultCallback) {
        // If Firebase cannot be made ready, nothing happens and resultCallback is never called, so
        // callers must not wait on it.
        if (ensureFirebaseReady(context)) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // A failed task reports the r1_firebase_get_token_failed string with
                            // CODE_EXCEPTION.
                            if (!task.isSuccessful()) {
                                String message = ResourceUtils
                                        .getString(context, "r1_firebase_get_token_failed");

                                resultCallback.onFailed(CODE_EXCEPTION,message);
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            // The Analytics user id is set to the instance id from getId(), while
                            // the callback receives the separate token from getToken().
                            FirebaseAnalytics.getInstance(context).setUserId(task.getResult().getId());
                            resultCallback.onSuccess(token);
                        }
                    });

        }
    }

    /**
     * 订阅指定主题
     * @param context 上下文
     * @param topicName 主题名称
     * @param resultCallback 结果回调
     */
    public void subscribeTopic(final Context context,final String topicName,final ResultCallback<String> resultCallback) {
        // No readiness check is made here. An exception thrown synchronously by getInstance or
        // subscribeToTopic is caught below and reported through onFailed with the exception's
        // message.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The success message is read first and replaced by the failure
                            // message if the task failed. resultCallback is used without a null
                            // check, so it must be non-null.
                            String message = ResourceUtils
                                    .getString(context, "r1_firebase_subscribe_topic_success");
                            if (task.isSuccessful()) {
                                resultCallback.onSuccess(message);
                                return;
                            }

                            message = ResourceUtils
                                    .getString(context, "r1_firebase_subscribe_topic_failed");
                            resultCallback.onFailed(CODE_EXCEPTION,message);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onFailed(CODE_EXCEPTION,e.getMessage().toString());
        }
    }

    /**
     * 取消订阅指定主题
     * @param context 上下文
     * @param topicName 主题名称
     * @param resultCallback 执行结果回调
     */
    public void unsubscribeTopic(final Context context,final String topicName,final ResultCallback<String> resultCallback) {
        // Mirrors subscribeTopic, using the unsubscribe message resources.
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    String message = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_success");
                    if (task.isSuccessful()) {
                        resultCallback.onSuccess(message);
                        return;
                    }

                    message = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_failed");
                    resultCallback.onFailed(CODE_EXCEPTION,message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onFailed(CODE_EXCEPTION,e.getMessage().toString());
        }
    }

    /**
     * 获取远程配置
     *
     * @param activity       上下文
     * @param remoteConfigCallback 配置获取成功回调
     */
    public void fetchRemoteConfig(final Activity activity,final RemoteConfigCallback remoteConfigCallback) {
        // Settings are applied before the readiness check. With a 3600 second minimum interval, a
        // fetch within an hour of the last successful one is served from cached values.
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .setMinimumFetchIntervalInSeconds(3600L)
                        .build();

        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);
        if (ensureFirebaseReady(activity)) {
            final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

            // The listener is scoped to the activity, so the Tasks API drops it when the activity
            // stops.
            config.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {

                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    // The callback runs only on success and only when it is non-null; a failed
                    // fetch gives no callback.
                    if (remoteConfigCallback != null) {
                        if (task.isSuccessful()) {
                            remoteConfigCallback.onComplete(config);
                        }
                    }
                }
            });
        }
    }

    /**
     * Generic result callback. On failure, code is one of the CODE_ constants above.
     */
    public interface ResultCallback<T>{
        void onSuccess(T result);

        void onFailed(int code, String message);
    }

    public interface RemoteConfigCallback {
        void onComplete(FirebaseRemoteConfig config);
    }
}
