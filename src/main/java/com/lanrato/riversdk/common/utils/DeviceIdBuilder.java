/*
 * Turns the Android id plus the brand, model and device name into a name-based UUID, so the same
 * inputs always give the same id.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Builds a stable id for this device from its Android id and hardware names.
 */
public class DeviceIdBuilder {
    private final Context context;

    public DeviceIdBuilder(Context context) {
        this.context = context;
    }

    public UUID build() {
        String source = DeviceUtil.getAndroidId(context) + Build.BRAND + Build.MODEL + Build.DEVICE;
        // nameUUIDFromBytes makes an MD5-based version 3 UUID, so a change in any input gives a
        // new id.
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8));
    }
}
