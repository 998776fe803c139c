/*
 * Sets up ad platforms from a DataMap config and caches the ad unique id. initAdSdk registers
 * AppsFlyer, adds Adjust when its token is present, and initializes AdChannelManager. It also
 * stores the request bundle and config map that init and activateApp read later, so it must come
 * first. getApps resolves the id from memory, then storage, then the live SDK. onAppCreate finds
 * AppsFlyer's lifecycle callback by reflection and replays a resume for the current activity.
 */
package com.lanrato.riversdk.core.adplatform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.helper.FirebaseHelper;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdSdkManager {

    public static final String TAG = "ADPlugin";

    /**
     * Saved by initAdSdk and handed to AdInitHelper in init; null if init runs first.
     */
    private static Bundle requestBundle;

    public static final String FIRST_RUN_FLAG = "FirstRunFlag";

    public static final String KEY_INSTALL_TIME = "install_time";

    public static final String KEY_CURRENT_TIME = "current_time";
    public static final String KEY_IS_FIRST_LAUNCH = "is_first_launch";
    public static final String NON_ORGANIC = "Non-organic";
    public static final String KEY_AF_STATUS = "af_status";


    /**
     * In-memory cache of the unique id, refreshed by init, activateApp and saveApps, and read
     * first by getApps.
     */
    private static String apps;

    /**
     * Set by initAdSdk; activateApp reads FACEBOOK_APP_ID from it, so calling activateApp before
     * initAdSdk fails.
     */
    private DataMap sdkConfigMap;

    private LoginDao appStore = new LoginDao();

    /*单例*/
    private static volatile AdSdkManager instance = null;

    private AdSdkManager() {
    }

    /**
     * Double-checked locking on a volatile field creates one instance on first use.
     */
    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    @RiverLogger
    public void initAdSdk(Context context, DataMap map, Bundle bundle) {
        LogHelper.d(TAG, "initAdSdk context=" + context + " sdkConfigMap=" + map + " requestBundle=" + bundle);
        // Empty input is rejected before any state changes, so a failed call leaves the previous
        // bundle and map in place.
        if (map == null || map.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }
        if (bundle == null || bundle.size() == 0) {
            throw new IllegalArgumentException("the request bundle is null!");
        }

        requestBundle = bundle;
        sdkConfigMap = map;
        String appFlyKey = sdkConfigMap.getStringData("APPFLYER_KEY");
        // AppsFlyer is registered before Adjust because addPlatform ignores everything until
        // registerPlatform has run.
        AdChannelManager.getInstance().registerPlatform(appFlyKey, new AppsFlyerChannel());

        String adjustToken = sdkConfigMap.getStringData("ADJUST_APP_TOKEN");
        // The enabled flag follows the token, but an empty token already makes addPlatform return,
        // so no Adjust entry is added.
        AdChannelManager.getInstance().addPlatform(adjustToken, !TextUtils.isEmpty(adjustToken), new AdjustChannel());

        // Runs last so both platforms are in the maps when they are initialized.
        AdChannelManager.getInstance().init(context);
    }


    public void init(Context context) {

        Activity mActivity = null;

        // A null context falls back to the current activity; a non-null context must be an
        // Activity, or the cast throws ClassCastException.
        if (context == null) {
            mActivity = RiverSDKApplicationProxy.getCurrentActivity();
        } else {
            mActivity = (Activity) context;
        }

        // Creation is dispatched first; the unique id is cached only after that, and AdInitHelper
        // starts last with the saved bundle.
        AdChannelManager.getInstance().dispatchCreate(mActivity);

        apps = AdChannelManager.getInstance().getUniqueId();

        AdInitHelper.start(mActivity.getApplicationContext(), requestBundle);

    }


    public void onActivityCreated(Activity arg0) {
    }

    public void onActivityStarted(Activity arg0) {

    }

    /**
     * Lookup order is memory, then the value stored by LoginDao, then AdChannelManager; the last
     * step returns "" instead of null.
     */
    public String getApps() {

        if (StringUtils.isNotEmpty(apps)) {
            LogHelper.i(TAG, "getApps use memory mApps=" + apps);
            return apps;
        }

        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return apps;
        }

        if (appStore != null) {
            // The stored value replaces the memory copy even when it is empty.
            apps = appStore.getApps(context);
            if (StringUtils.isNotEmpty(apps)) {
                LogHelper.i(TAG, "getApps use sp mApps=" + apps);
                return apps;
            }
        }

        apps = AdChannelManager.getInstance().getUniqueId();
        LogHelper.i(TAG, "getApps use api mApps=" + apps);

        return apps == null ? "" : apps;
    }


    /**
     * Reads Application's private callback list by reflection, copies it to a
     * CopyOnWriteArrayList, and replays a resume on the first callback whose package name contains
     * "appsflyer"; any reflection failure is printed and ignored.
     */
    @SuppressWarnings("unchecked")
    private void registerAppsFlyerCallbacks(Application application) {

        if (Build.VERSION.SDK_INT < 14 || application == null) {
            return;
        }
        try {
            Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
            field.setAccessible(true);
            Object objGet = field.get(application);
            if (objGet == null) {
                return;
            }
            ArrayList<Application.ActivityLifecycleCallbacks> list = (ArrayList<Application.ActivityLifecycleCallbacks>) objGet;
            //Avoid ConcurrentModificationException
            CopyOnWriteArrayList newResult = new CopyOnWriteArrayList();
            newResult.addAll(list);
            if (newResult.isEmpty() == false) {
                for (Object callbackObj : newResult) {
                    Application.ActivityLifecycleCallbacks callbacks = (Application.ActivityLifecycleCallbacks) callbackObj;

                    Package mPackage = callbacks.getClass().getPackage();
                    // Classes with no Package are logged and skipped.
                    if (mPackage == null) {
                        LogHelper.d(TAG, "Current Package Class:" + callbacks.getClass());
                        continue;
                    }

                    String packageName = mPackage.getName();
                    LogHelper.d(TAG, "ActivityLifecycleCallbacks packageName:" + packageName);
                    if (packageName.contains("appsflyer")) {
                        resumeCallback(callbacks);
                        // Stops at the first match, so at most one callback is replayed.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Replayed on the main thread with the current activity, which can be null at that point.
     */
    private void resumeCallback(final Application.ActivityLifecycleCallbacks callback) {
        ThreadHelper.getInstance().runOnMainThread(
                new Runnable() {

                    @Override
                    public void run() {
                        callback.onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
                    }
                });
    }

    /**
     * 该方法用来调用onResume方法
     *
     */
    public void onAppCreate(Application application) {

        // The AppsFlyer replay is set up before resume is dispatched to every enabled platform on
        // the main thread.
        registerAppsFlyerCallbacks(application);

        ThreadHelper.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdChannelManager.getInstance().dispatchResume(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });

    }

    public void fetchFirebaseToken(Context context) {
        // On success the token goes to every enabled platform; failures are ignored.
        FirebaseHelper.getInstance().fetchInstanceToken(context, new FirebaseHelper.ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                LogHelper.d(TAG, "Firebase token=" + token);
                AdChannelManager.getInstance().updateUninstallToken(token);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }

    public void onActivityResumed(Activity arg0) {
    }

    public void activateApp(Context context) {

        // A null context falls back to the current activity.
        if (context == null) {
            context = RiverSDKApplicationProxy.getCurrentActivity();
        }
        // The cached id is refreshed before Facebook app events are activated with the configured
        // app id.
        apps = AdChannelManager.getInstance().getUniqueId();
        String facebookAppId = sdkConfigMap.getStringData("FACEBOOK_APP_ID");
        AppEventsLogger.activateApp(context.getApplicationContext(), facebookAppId);
    }

    public void onActivityPaused(Activity arg0) {
    }

    public void onActivityStopped(Activity arg0) {
    }

    public void onActivityDestroyed(Activity arg0) {
    }


    public void saveApps(Context context) {
        // The id is refreshed first, so getApps normally returns it from memory; if it is empty,
        // getApps falls back to storage, then AdChannelManager, before the result is persisted.
        apps = AdChannelManager.getInstance().getUniqueId();
        if (appStore != null) {
            appStore.setApps(context.getApplicationContext(), getApps());
        }
    }
}
