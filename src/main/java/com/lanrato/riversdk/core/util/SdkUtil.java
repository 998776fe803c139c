/*
 * Maps the SDK's integer language ids to Java locales and pushes a chosen locale into the app's
 * resources, and also posts the game's configuration values to a parameter-collection endpoint.
 * The stored app locale id from UserInformation goes through getSdkLocale, which falls back to the
 * device default for unknown ids. From there it goes to applyLocale or configureLocale, and both
 * of these also change the process-wide default Locale. configAppLanguage separately stores a
 * short language tag derived from a locale string.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

public class SdkUtil {

    public static final String TAG = "SDKUtil";

    /**
     * Ids 1 to 14 are the supported language ids; any other id, including 0, makes getSdkLocale
     * use the device default.
     */
    private static final SparseArray<Locale> LOCALES = new SparseArray<Locale>(16);

    static {
        LOCALES.put(1, Locale.SIMPLIFIED_CHINESE);
        LOCALES.put(2, Locale.US);
        LOCALES.put(3, Locale.TRADITIONAL_CHINESE);
        LOCALES.put(4, new Locale("vi", "VN"));
        LOCALES.put(5, new Locale("th", "TH"));
        LOCALES.put(6, Locale.KOREA);
        LOCALES.put(7, new Locale("tr", "TR"));
        LOCALES.put(8, Locale.JAPAN);
        LOCALES.put(9, Locale.FRANCE);
        LOCALES.put(10, Locale.GERMANY);
        LOCALES.put(11, new Locale("pt", "PT"));
        LOCALES.put(12, new Locale("es", "ES"));
        LOCALES.put(13, new Locale("ru", "RU"));
        LOCALES.put(14, new Locale("it", "IT"));
    }

    /**
     * Uses the stored app locale as the language id.
     */
    public static Context applySdkLocale(Context context) {
        int oldAppLocale = UserInformation.getInstance().getAppLocale();
        Locale locale = SdkUtil.getSdkLocale(oldAppLocale);
        return SdkUtil.applyLocale(context, locale);
    }

   public static boolean isLocaleSupported(int sdkLocale) {
        return LOCALES.indexOfKey(sdkLocale) >= 0;
    }

    /**
     * For example 6 gives Locale.KOREA, while 15 gives DeviceUtil.getDefaultLocale().
     */
    public static Locale getSdkLocale(int sdkLocale) {
        LogHelper.i(TAG, "getSysLocale sdkLocale:" + sdkLocale);
        Locale locale ;
        if(SdkUtil.isLocaleSupported(sdkLocale)){
            locale = LOCALES.get(sdkLocale);
        } else {
            LogHelper.i(TAG,"getSysLocale[" + sdkLocale + "] not found in prepared map!!");
            locale = DeviceUtil.getDefaultLocale();
        }

        return locale;
    }

    /**
     * Returns a context built from the new configuration on API 24 and above, and the same context
     * below that. In both cases the existing Resources are also updated in place and
     * Locale.setDefault is called, so the change reaches code outside the returned context.
     */
    public static Context applyLocale(Context context, Locale locale) {

        LogHelper.i(TAG, "configSDKLocale locale:" + locale.toString());

        Resources resources = context.getResources();
        Configuration configuration = new Configuration();
        // Copies the current configuration so that only the locale differs from it.
        configuration.setTo(resources.getConfiguration());
        Locale.setDefault(locale);

        Context newContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            // Sets the process-wide LocaleList default as well, matching the Locale.setDefault
            // call above.
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            newContext = context.createConfigurationContext(configuration);

            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }

            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return newContext;
    }

    /**
     * Same as applySdkLocale but discards the returned context, relying on the in-place resource
     * update.
     */
    public static void applySdkLocaleDefault(Context context) {
        SdkUtil.applyLocale(context, getSdkLocale(UserInformation.getInstance().getAppLocale()));
    }

    /**
     * Unlike applyLocale, the context built on API 24 and above is not kept; the change reaches
     * callers only through the in-place resource update and the returned configuration.
     */
    public static Configuration configureLocale(Context context, int sdkLocale) {
        LogHelper.i(TAG, "configSDKLocale sdkLocale:" + sdkLocale);
        Locale locale = SdkUtil.getSdkLocale(sdkLocale);


        Resources resources = context.getResources();
        Configuration configuration = new Configuration();
        configuration.setTo(resources.getConfiguration());
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context.createConfigurationContext(configuration);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return configuration;
    }

    /**
     * Checks run in order and match substrings, so the first hit wins: "zh_TW", "zh_HK" or "zh_MO"
     * gives "tw", "en_US" gives "en", "zh_CN" gives "zh" and "ja_JP" gives "jp". An unmatched
     * locale such as "ko_KR" stores the language argument as given, and a null or empty locale
     * leaves the stored language unchanged.
     */
    public static void configAppLanguage(String language, String locale) {
        LogHelper.i(TAG, "configAppLanguage language:" + language + " locale:" + locale);
        if (StringUtils.isNotEmpty(locale)) {
            if ((locale.contains("zh") && locale.contains("TW")) || (locale.contains("zh") && locale.contains("HK")) || (locale.contains("zh") && locale.contains("MO"))) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("en")) {
                UserInformation.getInstance().setAppLanguage("en");
            } else if (locale.contains("th")) {
                UserInformation.getInstance().setAppLanguage("th");
            } else if (locale.contains("vi")) {
                UserInformation.getInstance().setAppLanguage("vi");
            } else if (locale.contains("zh") && locale.contains("CN")) {
                UserInformation.getInstance().setAppLanguage("zh");
            } else if (locale.contains("ja") && locale.contains("JP")) {
                UserInformation.getInstance().setAppLanguage("jp");
            } else {
                UserInformation.getInstance().setAppLanguage(language);
            }
        }

    }

    /**
     * Sends one form with the readable SDKConfig fields plus fixed app identity values, then
     * reports the outcome with a toast on the given activity.
     */
    public static void uploadAdParams(final Activity activity, String platformId) {
        Field[] fields = SDKConfig.class.getDeclaredFields();
        int length = fields.length;
        Bundle params = new Bundle();
        // collect SDKConfig fields until the first one that cannot be read
        for (int i = 0; i < length; i++) {
            try {
                Field field = fields[i];
                String key = field.getName();
                String value;
                if (field.get(key) == null) {
                    value = "";
                } else {
                    value = field.get(field).toString();
                }
                // The form key is the text of the string resource named "PARAMS_" plus the field
                // name, so a field FOO is sent under the text of PARAMS_FOO; the fixed values
                // below are added even when the loop stopped early.
                params.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_" + key)), value);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        String packageName = activity.getPackageName();
        params.putString("platformId", platformId);
        params.putString("appType", "2");
        params.putString("curPlatformId", platformId);
        params.putString("appPackageName", packageName);
        params.putString("gameId", SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        // The package name is sent under both "appPackageName" and "APP_PACKAGE_NAME".
        params.putString("APP_PACKAGE_NAME", packageName);
        params.putString("APP_NAME", AppInfoUtils.getAppName(activity));
        params.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_FACEBOOK_KEYHASH")), AppInfoUtils.getKeyHash(activity));
        params.putString(activity.getString(ResourceUtils.getStringId(activity, "PARAMS_LAUNCHER_ACTIVITY")), AppInfoUtils.getLauncherActivity(activity));

        RequestEntity requestEntity = new RequestEntity(params);
        final String method = "http://params.example/index.php?c=gameParams-checkParams&a=receiveParams";
        // The request is asynchronous; both callbacks toast on the captured activity, the success
        // one with a fixed message.
        HttpRequestManager.getInstance().postAsync(activity, method, requestEntity
                , new ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        ToastUtil.toastByData(activity, "上报成功！");
                    }

                    @Override
                    public void callbackError(String msg) {
                        ToastUtil.toastByData(activity, msg);
                        LogHelper.e(TAG, "uploadADParams callbackError msg=" + msg);

                    }
                });
    }

}
