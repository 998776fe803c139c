/*
 * Reflection helpers that reach classes by full name. Static fields and methods are named as
 * "pkg.Class.member"; a name that resolves to a class is instantiated instead. Failures are
 * printed and returned as null, so callers must check for null.
 */
package com.lanrato.riversdk.common.utils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers over classes and members named by their full names.
 */
public class ClassLoaderUtils {

    /** Text of a static field; null when the class or field is missing. */
    public static String getFieldValue(String className, String fieldName) {
        try {
            // getDeclaredField finds fields declared on that class, private ones included, but not
            // inherited ones.
            Field field = Class.forName(className).getDeclaredField(fieldName);
            makeAccessible(field);
            // get(null) works only for static fields; an instance field throws here, and the
            // method returns null.
            Object value = field.get(null);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getConfigValue(String className, String fieldName) {
        return getFieldValue(className, fieldName);
    }

    /**
     * Value of the static field "pkg.Class.FIELD". A name that is itself a class gives a new
     * instance of it (the callers name their JS bridge classes this way).
     */
    public static Object getStaticValue(String name) {
        try {
            // If the class is found but has no public no-argument constructor, the second catch
            // runs and returns null without trying the field path.
            return Class.forName(name).newInstance();
        } catch (ClassNotFoundException e) {
            // Example: "a.b.C.KEY" is not a class, so class "a.b.C" with field "KEY" is tried. A
            // name without a dot fails here and gives null.
            int dot = name.lastIndexOf('.');
            try {
                Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
                makeAccessible(field);
                return field.get(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls the static method "pkg.Class.method"; a name that is itself a class calls its
     * constructor with these parameter types. Null on failure.
     */
    public static Object invokeMethod(String name, Class<?>[] paramTypes, Object[] values) {
        try {
            // getConstructor finds public constructors only, and values must match paramTypes in
            // order and count.
            return Class.forName(name).getConstructor(paramTypes).newInstance(values);
        } catch (ClassNotFoundException e) {
            int dot = name.lastIndexOf('.');
            try {
                // getDeclaredMethod sees private methods of that class but not inherited ones, and
                // invoke(null) works only for static methods.
                Method method = Class.forName(name.substring(0, dot)).getDeclaredMethod(name.substring(dot + 1), paramTypes);
                makeAccessible(method);
                return method.invoke(null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object newInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void makeAccessible(AccessibleObject member) {
        // Lets private members be read or called; the flag changes only on this member object.
        if (!member.isAccessible()) {
            member.setAccessible(true);
        }
    }
}
