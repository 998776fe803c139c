/*
 * Key names for device information; AdChannelManager passes the ad unique id to Adjust under APPS.
 */
package com.lanrato.riversdk.core.adplatform;

public class DeviceInfoKeys {

    public static final String APPS = "apps";
    public static final String GP_ID = "gpId";
    public static final String ANDROID_ID = "androidId";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String BRAND = "brand";

}
