/*
 * Forwards static-value reads and method calls, addressed by canonical name strings, straight to
 * ClassLoaderUtils without adding logic of its own.
 */
package com.lanrato.riversdk.core.util;

import com.lanrato.riversdk.common.utils.ClassLoaderUtils;

public class ReflectHelper {
    public ReflectHelper() {
    }

    public static Object getStaticValue(String constCanonicalName) {
        return ClassLoaderUtils.getStaticValue(constCanonicalName);
    }

    public static Object invokeMethod(String methodCanonicalName, Class<?>[] paramTypes, Object[] values) {
        return ClassLoaderUtils.invokeMethod(methodCanonicalName, paramTypes, values);
    }
}
