/*
 * Registry of ad platform SDKs and their configs, keyed by provider class and reached through a
 * lazily created singleton. registerPlatform must run first: it sets the current SDK and unlocks
 * addPlatform. init stores the application context and initializes each enabled SDK. The dispatch
 * methods and updateUninstallToken loop over enabled entries only, while trackEvent targets a
 * single platform. Conversion results from the registered platform's config are relayed to the
 * ResultCallback as string maps.
 */
package com.lanrato.riversdk.core.adplatform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.ad.AdConversionListener;
import com.lanrato.riversdk.ad.AdPlatformConfig;
import com.lanrato.riversdk.ad.AdSdk;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 该类用来管理广告信息的添加，以及分发相应的周期方法给广告平台
 */
public class AdChannelManager {

    public static final String TAG = "ADPlatformManager";

    /**
     * Set in init; getUniqueId and updateUninstallToken pass it on, so it is null before init.
     */
    private Context context;

    /**
     * Both maps are filled together under the same provider class; an entry is acted on only when
     * its config exists and isEnabled is true.
     */
    private Map<Class<? extends AdPlatformProvider>, AdSdk> sdkByClass = new HashMap<>();
    private Map<Class<? extends AdPlatformProvider>, AdPlatformConfig> configByClass = new HashMap<>();

    /**
     * The SDK from the latest registerPlatform; it alone supplies getUniqueId.
     */
    private AdSdk currentSdk;
    /**
     * Set only by registerPlatform; until then addPlatform drops every request.
     */
    private boolean initialized;
    private ResultCallback<Map<String, String>> callback;

    private AdChannelManager() {

    }

    @RiverLogger
    public void init(Context context) {
        LogHelper.d(TAG, "initADSDK context=" + context);
        this.context = context.getApplicationContext();
        Set<Class<? extends AdPlatformProvider>> keys = sdkByClass.keySet();
        for (Class<? extends AdPlatformProvider> key : keys) {
            AdPlatformConfig config = configByClass.get(key);
            AdSdk sdk = sdkByClass.get(key);
            if (config == null || !config.isEnabled()) {
                continue;
            }
            // Public data is injected before sdk.init so the SDK has it when it initializes;
            // sdk.init receives the context parameter, not the stored application context.
            injectPublicData(key, config, sdk);
            sdk.init(context, config);
        }
    }

    /**
     * Unlike addPlatform, this does no token or null check, always creates the config as enabled,
     * and replaces currentSdk; a second call with the same provider class overwrites its entries.
     */
    public void registerPlatform(String token, AdPlatformProvider provider) {

        AdSdk sdk = provider.createSdk();
        AdPlatformConfig config = provider.createConfig(token, true);
        // The listener is wrapped before the config is stored, so the platform reports through the
        // wrapper.
        bindConversionListener(config);
        currentSdk = sdk;
        sdkByClass.put(provider.getClass(), sdk);
        configByClass.put(provider.getClass(), config);

        initialized = true;

    }

    /**
     * 添加Adjust等广告平台，依赖token的方式，
     * 该方式类似于添加渠道，没有token的就无法初始化渠道sdk
     *
     * @param token
     * @param isEnabled
     * @param provider
     */
    public void addPlatform(String token, boolean isEnabled, AdPlatformProvider provider) {

        // Order matters: AdSdkManager.initAdSdk registers AppsFlyer before adding Adjust, because
        // an earlier call would be ignored here.
        if (!initialized) {
            return;
        }

        // An empty token or null provider adds nothing, so a platform without a token is never
        // initialized.
        if (TextUtils.isEmpty(token) || provider == null) {
            return;
        }

        AdSdk sdk = provider.createSdk();
        // A disabled config is still stored and replaces any earlier entry for that class, but
        // every loop and trackEvent skip it.
        AdPlatformConfig config = provider.createConfig(token, isEnabled);
        if (sdk == null || config == null) {
            LogHelper.w("add ADPlatftorm failed!");
            return;
        }
        configByClass.put(provider.getClass(), config);
        sdkByClass.put(provider.getClass(), sdk);
    }

    /**
     * 向具体广告平台传入参数
     *
     * @param platformClass
     * @param config
     * @param sdk
     */
    private void injectPublicData(Class<? extends AdPlatformProvider> platformClass, AdPlatformConfig config, AdSdk sdk) {
        // Only AdjustChannel receives extra data: the current SDK's unique id under the "apps"
        // key, read with the context stored at the start of init.
        if (platformClass == AdjustChannel.class) {
            sdk.addPublicData(DeviceInfoKeys.APPS, getUniqueId());
        }
    }

    public void setCallback(ResultCallback<Map<String, String>> callback) {
        this.callback = callback;
    }

    /**
     * 绑定Appsflyer转化数据监听，返回转化数据至应用层
     *
     * @param config
     */
    private void bindConversionListener(AdPlatformConfig config) {
        final AdConversionListener original = config.getConversionListener();
        config.setConversionListener(new AdConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                // The original listener is called before the app callback.
                original.onConversionDataSuccess(map);
                // Values become strings, with null turned into ""; for example
                // {af_status=Non-organic, is_first_launch=true} becomes
                // {"af_status":"Non-organic","is_first_launch":"true"}.
                Map<String, String> copy = new HashMap<>();
                for (String k : map.keySet()) {
                    Object v = map.get(k);
                    copy.put(k, v != null ? v.toString() : "");
                }
                if (callback != null) {
                    // Success reports code 1 and failure code 0; nothing is delivered if
                    // setCallback was not called.
                    callback.onSuccess(1, copy);
                    // This compares the raw values with the strings "Non-organic" and "true", and
                    // only writes a log line.
                    if ("Non-organic".equals(map.get("af_status")) && "true".equals(map.get("is_first_launch"))) {
                        LogHelper.d(TAG, "Appsflyer: 非自然安装，首次启动app");
                    }
                }
            }

            @Override
            public void onConversionDataFail(String errorMsg) {
                original.onConversionDataFail(errorMsg);
                if (callback != null) {
                    callback.onFailure(0, errorMsg);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                // Attribution events go only to the original listener, never to the app callback.
                original.onAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String errorMsg) {
                original.onAttributionFailure(errorMsg);
            }
        });
    }

    /**
     * 分发activity的生命周期方法，需要给广告平台SDK计入时间
     *
     * @param activity
     */
    public void dispatchCreate(Activity activity) {
        // Same loop as in init: each enabled SDK receives the activity's creation.
        Set<Class<? extends AdPlatformProvider>> keys = sdkByClass.keySet();
        for (Class<? extends AdPlatformProvider> key : keys) {
            AdPlatformConfig config = configByClass.get(key);
            AdSdk sdk = sdkByClass.get(key);
            if (config == null || !config.isEnabled()) {
                continue;
            }
            sdk.onCreate(activity);
        }
    }

    public void dispatchResume(Activity activity) {
        Set<Class<? extends AdPlatformProvider>> keys = sdkByClass.keySet();
        for (Class<? extends AdPlatformProvider> key : keys) {
            AdPlatformConfig config = configByClass.get(key);
            AdSdk sdk = sdkByClass.get(key);
            if (config == null || !config.isEnabled()) {
                continue;
            }
            sdk.onResume(activity);
        }
    }

    public void dispatchPause(Activity activity) {
        Set<Class<? extends AdPlatformProvider>> keys = sdkByClass.keySet();
        for (Class<? extends AdPlatformProvider> key : keys) {
            AdPlatformConfig config = configByClass.get(key);
            AdSdk sdk = sdkByClass.get(key);
            if (config == null || !config.isEnabled()) {
                continue;
            }
            sdk.onPause(activity);
        }
    }

    /**
     * 获取当前广告平台SDK的唯一id
     *
     * @return
     */
    public String getUniqueId() {
        // Returns "" when no platform has been registered.
        if (currentSdk != null) {
            return currentSdk.getUniqueId(context);
        }
        return "";
    }

    /**
     * 更新每个渠道获取到的firebase推送消息的id
     *
     * @param token
     */
    public void updateUninstallToken(String token) {
        Set<Class<? extends AdPlatformProvider>> keys = sdkByClass.keySet();
        for (Class<? extends AdPlatformProvider> key : keys) {
            AdPlatformConfig config = configByClass.get(key);
            AdSdk sdk = sdkByClass.get(key);
            if (config == null || !config.isEnabled()) {
                continue;
            }
            // Each enabled SDK gets the token together with the application context stored by
            // init.
            sdk.updateServerUninstallToken(context, token);
        }
    }

    /**
     * 统计广告事件，没有回调
     * @param platformClass
     * @param eventName
     * @param dataMap
     */
    public void trackEvent(Class<? extends AdPlatformProvider> platformClass, String eventName, Map<String, Object> dataMap) {
        trackEvent(platformClass, eventName, dataMap, null);
    }

    /**
     * An unknown class or disabled config is dropped silently; adCallback may be null, as the
     * overload above passes.
     */
    public void trackEvent(Class<? extends AdPlatformProvider> platformClass, String eventName, Map<String, Object> dataMap, AdCallback adCallback) {
        AdSdk sdk = sdkByClass.get(platformClass);
        AdPlatformConfig config = configByClass.get(platformClass);
        if (sdk == null || config == null || !config.isEnabled()) {
            return;
        }
        LogHelper.i(TAG, sdk.getClass().getSimpleName() + " eventName=" + eventName + " data=" + (dataMap == null ? "" : dataMap.toString()));
        sdk.trackEvent(eventName, dataMap, adCallback);
    }


    /**
     * The holder class is loaded on first call, giving a lazy, thread-safe single instance.
     */
    public static final AdChannelManager getInstance() {
        return AdChannelManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AdChannelManager INSTANCE = new AdChannelManager();
    }

}
