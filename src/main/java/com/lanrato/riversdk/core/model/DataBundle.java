/*
 * Wraps an Android Bundle so it can pass through Java serialization, with typed getters that
 * return a default instead of failing on an empty key, a missing key or a null value. The
 * serializable and parcelable setters skip empty keys and null values, while the string, boolean
 * and int put methods go straight to the Bundle. Because Bundle is not Serializable, the field is
 * transient and writeObject and readObject carry it as a Parcel byte array.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * @类描述:bundle放数据载体
 */
public class DataBundle implements Serializable {

    /**
     * 序列化id
     */
    private static final long serialVersionUID = 328173821738921798L;

    /**
     * bundle 参数对象
     */
    private transient Bundle data = new Bundle();

    public DataBundle() {
    }

    /**
     * Entries are copied with putAll into this object's own Bundle, so adding or removing keys in
     * the argument afterwards does not change it; null or empty input leaves the data empty.
     */
    public DataBundle(Bundle bundle) {
        if (null != bundle && bundle.size() > 0) {
            data.putAll(bundle);
        }
    }

    /**
     * 获取bundle参数对象
     *
     * @return bundle参数对象
     */
    public Bundle getData() {
        // Returns the live Bundle rather than a copy, so writes through it skip the key and null
        // checks of the setters.
        return data;
    }

    /**
     * 通过key获取序列化对象数据
     *
     * @param keyString key值
     * @return 返回的数据
     */
    public Serializable getSerializableData(String keyString) {
        // An empty key or an absent key both give null, the same as a key mapped to null.
        if (StringUtils.isEmpty(keyString)) {
            return null;
        }
        if (!data.containsKey(keyString)) {
            return null;
        }
        return data.getSerializable(keyString);
    }

    /**
     * 设置序列化对象
     *
     * @param keyString key值
     * @param s         值
     */
    public void setSerializableData(String keyString, Serializable s) {
        // An empty key or a null value is silently ignored, so no entry is created or overwritten.
        if (StringUtils.isEmpty(keyString) || null == s) {
            return;
        }
        data.putSerializable(keyString, s);
    }

    /**
     * 通过key获取接口对象数据
     *
     * @param keyString key值
     * @return 返回的数据
     */
    public Parcelable getParcelableData(String keyString) {
        if (StringUtils.isEmpty(keyString)) {
            return null;
        }
        if (!data.containsKey(keyString)) {
            return null;
        }
        return data.getParcelable(keyString);
    }

    /**
     * 设置接口对象
     *
     * @param keyString key值
     * @param s         值
     */
    public void setParcelableData(String keyString, Parcelable s) {
        // Same rule as the serializable setter: empty key or null value leaves the data unchanged.
        if (StringUtils.isEmpty(keyString) || null == s) {
            return;
        }
        data.putParcelable(keyString, s);
    }

    /**
     * 通过key获取数据
     *
     * @param keyString key值
     * @return 返回字符串, 如果key不存在那么统一返回空字符串
     */
    public String getStringData(String keyString) {
        // Uses "" as the default, so a missing key never yields null.
        return getStringData(keyString, "");
    }


    /**
     * 通过key获取数据
     *
     * @param keyString key值
     * @return 返回字符串, 如果key不存在那么统一返回默认字符串
     */
    public String getStringData(String keyString, String defaultString) {
        // Any stored type is read through toString, so an int 5 stored under a key comes back as
        // "5".
        if (StringUtils.isEmpty(keyString)) {
            return defaultString;
        }

        if (!data.containsKey(keyString)) {
            return defaultString;
        }

        // key的值内部如果为null那么还是返回defaultValue
        return data.get(keyString) != null ? data.get(keyString).toString() : defaultString;
    }

    /**
     * 设置目标key-value对
     *
     * @param key   key值
     * @param value key值对应的值
     */
    public void putStringData(String key, String value) {
        // No key or null check here; a null value is stored, and getStringData then returns the
        // default for it.
        data.putString(key, value);
    }


    /**
     * 设置boolean型 key-value对
     *
     * @param key   key值
     * @param value key值对应的值
     */
    public void putBoolData(String key, boolean value) {
        data.putBoolean(key, value);
    }

    /**
     * 通过key获取data中对应的boolean型的数据
     *
     * @param keyString key值
     * @return key对应的value
     */
    public boolean getBoolData(String keyString) {
        // A missing key reads as false.
        return getBoolData(keyString, false);
    }

    /**
     * 通过key获取data中对应的boolean型的数据
     *
     * @param keyString    key值
     * @param defaultValue 默认值
     * @return key对应的value
     */
    public boolean getBoolData(String keyString, boolean defaultValue) {
        if (StringUtils.isEmpty(keyString)) {
            return defaultValue;
        }

        if (!data.containsKey(keyString)) {
            return defaultValue;
        }

        // Bundle.getBoolean also returns defaultValue when the key holds a non-boolean value, such
        // as the string "true".
        return data.getBoolean(keyString, defaultValue);
    }

    /**
     * 获取int型数据
     *
     * @param keyString key值
     * @return key对应的value
     */
    public int getIntData(String keyString) {
        // A missing key reads as -1, which a caller cannot tell apart from a stored -1.
        return getIntData(keyString, -1);
    }

    /**
     * 获取int型数据
     *
     * @param keyString    key值
     * @param defaultValue key对应的默认值
     * @return key对应的value
     */
    public int getIntData(String keyString, int defaultValue) {
        if (StringUtils.isEmpty(keyString)) {
            return defaultValue;
        }

        // key不存在找不到键那么返回默认值defaultValue
        if (!data.containsKey(keyString)) {
            return defaultValue;
        }

        // A key holding a non-int value, such as a long, also yields defaultValue.
        return data.getInt(keyString, defaultValue);
    }


    /**
     * 设置int型 key-value对数据
     *
     * @param key   int型数据属性名称 例如 REQUEST_CODE
     * @param value int数据的值 例如 requestCode的值:正整数等
     */
    public void putIntData(String key, int value) {
        data.putInt(key, value);
    }

    /**
     * 批量填充bundle
     *
     * @param bundle 目标bundle
     */
    public void putBundle(Bundle bundle) {
        // Null or empty input changes nothing; otherwise keys present in both take the argument's
        // values.
        if (null == bundle) {
            return;
        }

        if (bundle.size() == 0) {
            return;
        }

        data.putAll(bundle);
    }


    /**
     * 清空数据
     */
    public void clear() {
        data.clear();
    }

    /**
     * 获取数据的size
     *
     * @return size大小
     */
    public int size() {
        return data.size();
    }

    /**
     * defaultWriteObject writes no fields here because the only instance field is transient; the
     * Bundle follows as one marshalled byte array, which readObject must read back in the same
     * order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(data);
            out.writeObject(parcel.marshall());
        } finally {
            // Recycling in finally returns the Parcel to its pool even when marshalling throws.
            parcel.recycle();
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the single byte array that writeObject wrote after the default fields.
        byte[] bytes = (byte[]) in.readObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before
            // readBundle reads from the start.
            parcel.setDataPosition(0);
            // This class's loader is used to resolve custom Parcelable and Serializable values
            // inside the bundle.
            Bundle bundle = parcel.readBundle(DataBundle.class.getClassLoader());
            // A null result becomes an empty Bundle, so data is never null after deserialization.
            data = null != bundle ? bundle : new Bundle();
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
