/*
 * Reads build and settings values that describe the device. Nothing is cached, so each call reads
 * the current value.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Locale;

/**
 * Facts about the device.
 */
public class DeviceUtil {

    public static String getDeviceId() {
        // Build.DEVICE is the product's device name, which every unit of the same model shares.
        return Build.DEVICE;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        // Build.SERIAL is deprecated, and newer Android versions hide the real value.
        return Build.SERIAL;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may return null; it becomes "" so that string concatenation never writes
        // "null".
        return id == null ? "" : id;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** MAC of the Wi-Fi interface as "aa:bb:..."; "" when it cannot be read. */
    public static String getMacAddress(Context context) {
        try {
            // Only the wlan0 interface is read, so a device that names its Wi-Fi interface
            // differently gives "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // A colon goes before every byte except the first, so bytes 0x0a and -1 give
                // "0a:ff".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /** One line for log headers. */
    public static String getDeviceInfo() {
        // The format is manufacturer, model, then "Android", the release, and the API level in
        // brackets.
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** The first locale of the system settings. */
    public static Locale getDefaultLocale() {
        // LocaleList exists from API 24 and follows the user's language order; earlier versions
        // use the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleList.getDefault().get(0);
        }
        return Locale.getDefault();
    }
}
