/*
 * Copies every static String field of SDKConfig into a DataMap, with the field name as the key and
 * the field's current value as the value.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.config.SDKConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 读取 SDKConfig 的配置项（字段名 → 值）
 */
public class ConfigLoader {

    public static void load(DataMap map) {
        for (Field field : SDKConfig.class.getDeclaredFields()) {
            // Instance fields and fields of any other type are skipped. A field that cannot be
            // read is logged and the loop moves on to the next one.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    // get(null) is valid because only static fields reach this line; the value is
                    // stored as read, even when it is null.
                    map.put(field.getName(), field.get(null));
                } catch (IllegalAccessException e) {
                    LogHelper.e("ConfigLoader", "load " + field.getName() + " error:" + e);
                }
            }
        }
    }
}
