/*
 * Keeps one process-wide record of device, app and SDK facts, gathered in a single pass by init
 * and then returned by plain getters. The config map is filled by ConfigLoader when the class
 * loads, again when it is found empty, and again on an initOnce that runs init. The data bundle is
 * filled under bundleLock by init and also by getDataBundle when it is still empty. The custom
 * user id and the GPID are mirrored between memory and LoginDao: init loads the custom user id or
 * creates one, and starts a background fetch of the GPID only when none is stored. The device
 * fields stay empty strings until init runs.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.AppInfoUtils;
import com.lanrato.riversdk.common.utils.CarrierUtil;
import com.lanrato.riversdk.common.utils.DataBundleUtil;
import com.lanrato.riversdk.common.utils.DeviceIdBuilder;
import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginDao;

import java.util.Locale;

/**
 * @brief 解决应用内针对sdk的全局进行变量（方便存取）
 * 1.设备id
 * 2.渠道名
 * 3.渠道号
 * 4.系统版本，版本号
 * 5.SDK 版本号
 */
public class SdkInformation {

    public static final String TAG = "SDKInformation";

    // 单例类
    private volatile static SdkInformation instance = null;
    /**
     * Environment string passed to init; static, so it is shared through the class rather than the
     * instance.
     */
    private static String mode = "";

    // 初始化数据
    private boolean initialized = false;
    /**
     * Application context, static and set by init or, failing that, lazily by getContext from the
     * current activity.
     */
    private static Context appContext = null;

    /**
     * Filled by the static initializer below, so PTCODE and other config entries are available
     * before the singleton is even created.
     */
    private static final DataMap configMap = new SDKConfigDataMap(32);

    private static final DataBundle dataBundle = new DataBundle();
    /**
     * Lock object for filling dataBundle, so getDataBundle's empty check and its fill happen
     * together and cannot interleave with the fill in init.
     */
    private static final Object bundleLock = new Object();

    // 数据管理对象
    private LoginDao loginStore;

    // 基础数据信息
    /**
     * 设备Id
     */
    private String deviceId = "";
    /**
     * 设备唯一标识
     */
    private String serialNumber = "";
    /**
     * 加密的androidId
     */
    private String encryptedAndroidId = "";
    /**
     * 明文的androidId
     */
    private String androidId = "";
    /**
     * 包名
     */
    private String packageName = "";
    /**
     * sessionId即GPID
     */
    private String sessionId = "";
    /**
     * 网络状态
     */
    private String networkType = "";
    /**
     * 运营商
     */
    private String carrierName = "";

    /**
     * 系统版本号
     */
    private String osVersion = "";
    /**
     * 屏幕分辨率
     */
    private String screenResolution = "";
    /**
     * 设备MAC
     */
    private String macAddress = "";
    /**
     * 设备制造厂商
     */
    private String manufacturer = "";
    /**
     * 设备型号
     */
    private String deviceModel = "";

    private String brand = "";

    /**
     * 用户的token。
     */
    private String cachedToken = "";
    /**
     * 渠道
     */
    private String platformCode = "";

    /**
     * 时区
     */
    private String timeZone = "";

    /**
     * 地址-国家吗
     */
    private String countryCode = "";

    /**
     * sdk version name
     */
    private String platformVersionName = "1.0";

    /**
     * sdk version code
     */
    private String platformVersionCode = "1";

    // 构造函数
    private SdkInformation() {
        // Created eagerly, so getSessionId and getToken can fall back to storage even before init
        // has run.
        loginStore = new LoginDao();
    }

    static {
        //添加配置文件信息
        ConfigLoader.load(configMap);
    }

    /**
     * Lazy double-checked singleton; instance is volatile, so a thread that sees it non-null also
     * sees the LoginDao set in the constructor.
     */
    public static SdkInformation getInstance() {
        if (instance == null) {
            synchronized (SdkInformation.class) {
                if (instance == null) {
                    instance = new SdkInformation();
                }
            }
        }
        return instance;
    }



    /**
     * Reads every device field afresh on each call, so running it again after reset refreshes
     * network type, carrier and the rest; the application context replaces any held one.
     */
    public void init(Context context, String environment) {
        appContext = context.getApplicationContext();
        mode = environment;
        deviceId = DeviceUtil.getDeviceId();
        serialNumber = DeviceUtil.getSerialNumber();
        androidId = DeviceUtil.getAndroidId(context);
        // Derived from the plaintext id read just above; no setter touches either value, so both
        // reflect the same device value from the last init.
        encryptedAndroidId = EncryptUtil.encrypt(androidId);
        packageName = DeviceUtil.getPackageName(context);
        networkType = NetworkUtil.getNetworkType(context);
        carrierName = CarrierUtil.getCarrierName(context);
        osVersion = DeviceUtil.getOsVersion();
        screenResolution = DisPlayUtil.getScreenResolution(context);
        macAddress = DeviceUtil.getMacAddress(context);
        manufacturer = DeviceUtil.getManufacturer();
        deviceModel = DeviceUtil.getDeviceModel();
        brand = DeviceUtil.getBrand();
        loadToken(context);
        timeZone = AppInfoUtils.getTimeZone(context);
        // 增加确保没有启动异步初始化的时候初始化bundle
        synchronized (bundleLock) {
            dataBundle.putBundle(DataBundleUtil.getBundle(context));
        }
        countryCode = AppInfoUtils.getCountryCode(context);
        // Works on the first init because the static initializer has already loaded configMap.
        platformCode = configMap.getStringData("PTCODE");
        // Converts the integer resource to its decimal string, e.g. 3 becomes "3"; the field
        // defaults "1" and "1.0" hold only until this and the next line run.
        platformVersionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        platformVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");
        // Runs before the flag is set but may return with sessionId still empty if the GPID fetch
        // was started on a worker thread.
        fetchSessionIdAsync(context);
        initialized = true;
    }

    public Context getContext() {
        // Falls back to the foreground activity when init has not run; returns null if there is
        // neither.
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }

        return appContext;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEncryptedAndroidId() {
        return encryptedAndroidId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * 从设备上读取最新的数据
     *
     * @return
     */
    public String getSessionId() {
        // Reads the store on each call while the value is empty, which covers the gap before the
        // background fetch stores its result.
        if (StringUtils.isEmpty(sessionId)) {
            sessionId = loginStore.getGpid(getContext());
        }
        return sessionId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getBrand() {
        return brand;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public DataMap getConfigMap() {
        // Reloads if the map is empty, for example when nothing was loaded at class load.
        if (configMap.size() == 0) {
            ConfigLoader.load(configMap);
        }
        return configMap;
    }

    public DataBundle getDataBundle() {
        // The unlocked size check avoids locking once the bundle is filled; the recheck under the
        // lock stops two first callers from both adding it.
        if (dataBundle.size() == 0) {
            synchronized (bundleLock) {
                if (dataBundle.size() == 0) {
                    dataBundle.putBundle(DataBundleUtil.getBundle(getContext()));
                }
            }
        }
        return dataBundle;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * 设备当前语言
     */
    public String getLanguage() {
        // Not cached, so a change to the default locale is visible on the next call.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 设备当前国家/地区
     */
    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * 加载用户的自定义唯一标识。如果不存在，则填充一个默认的自定义唯一标识。
     *
     * @param context
     */
    private void loadToken(Context context) {
        String customUserId = loginStore.getCustomUserId(context);
        // With no stored id, a new one is built from the device and persisted through setToken, so
        // later runs reuse it instead of building another.
        if (StringUtils.isEmpty(customUserId)) {
            //用户的自定义唯一标识被清空了，或者之前没有存在过，需要重新生成
            setToken(context, new DeviceIdBuilder(context).build().toString());
        } else {
            cachedToken = customUserId;
        }
    }

    /**
     * 保存用户的唯一标识。
     *
     * @param token
     */
    public void setToken(Context context, String token) {
        // Memory and store are updated together, so getToken's store fallback returns this same
        // value.
        cachedToken = token;
        loginStore.setCustomUserId(context, token);
    }

    /**
     * 获取用户的唯一标识。
     *
     * @return
     */
    public String getToken() {
        if (StringUtils.isEmpty(cachedToken)) {
            cachedToken = loginStore.getCustomUserId(getContext());
        }
        return cachedToken;
    }

    /**
     * 渠道
     *
     * @return
     */
    public String getPlatformCode() {
        return platformCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getPlatformVersionName() {
        return platformVersionName;
    }

    public String getPlatformVersionCode() {
        return platformVersionCode;
    }

    public void setSessionId(Context context, String sessionId) {
        this.sessionId = sessionId;
        loginStore.setGpid(context, sessionId);
    }

    private void fetchSessionIdAsync(final Context context) {
        // A stored GPID is used at once; otherwise ActivityUtils.getSessionId runs on a
        // ThreadHelper worker and setSessionId writes its result to memory and the store.
        String id = loginStore.getGpid(context);
        if (StringUtils.isEmpty(id)) {
            ThreadHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String newSessionId = ActivityUtils.getSessionId(context);
                    setSessionId(context, newSessionId);
                }
            });
        } else {
            sessionId = id;
        }
    }

    public void initOnce(Context context, String environment) {
        // Runs init and then loads the config map only on the first call, or the first after
        // reset; other calls do nothing.
        if (initialized == false) {
            init(context, environment);
            //添加配置文件信息
            ConfigLoader.load(configMap);
        }
    }

    //设置设备制造商
    public void setManufacturer(String manufacturer) {
        // Overrides the value read in init until the next init reads it again.
        this.manufacturer = manufacturer;
    }

    public void reset() {
        // Only clears the flag; cached fields keep their values until the next initOnce runs init
        // again.
        initialized = false;
    }
}
