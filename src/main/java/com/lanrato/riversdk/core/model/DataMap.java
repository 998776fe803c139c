/*
 * Extends a String-keyed HashMap with lookup helpers that return null, "" or a caller default
 * instead of failing when the key is empty, absent or mapped to null. String reads convert any
 * stored object with toString, so an Integer 42 reads as "42".
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

public class DataMap extends HashMap<String,Object> implements Serializable {

    private static final long serialVersionUID = 98899832910832190L;

    public DataMap() {
        super();
    }

    public DataMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * 通过key获取对象数据
     *
     * @param keyString key值
     * @return 返回的数据
     */
    public Object getObjectData(String keyString) {
        // An empty key, an absent key and a key mapped to null all return null.
        if (StringUtils.isEmpty(keyString)) {
            return null;
        }
        if (!containsKey(keyString)) {
            return null;
        }
        return get(keyString);
    }

    /**
     * 通过key获取数据
     *
     * @param keyString key值
     * @return 返回字符串, 如果key不存在那么统一返回空字符串
     */
    public String getStringData(String keyString) {
        // An empty or absent key returns "", so callers never receive null from this overload.
        if (StringUtils.isEmpty(keyString)) {
            return "";
        }

        if (!containsKey(keyString)) {
            return "";
        }

        // key的值内部如果为null那么返回空字符串
        return get(keyString) == null ? "" : get(keyString).toString();
    }

    /**
     * 通过key获取数据
     *
     * @param keyString key值
     * @return 返回字符串, 如果key不存在那么统一返回默认字符串
     */
    public String getStringData(String keyString, String defaultString) {
        if (StringUtils.isEmpty(keyString)) {
            return defaultString;
        }

        if (!containsKey(keyString)) {
            return defaultString;
        }

        // key的值内部如果为null那么还是返回defaultValue
        return get(keyString) != null ? get(keyString).toString() : defaultString;
    }

    /**
     * 设置目标key-value对
     *
     * @param key   key值
     * @param value key值对应的值
     */
    public void putData(String key, String value) {
        // Stores only String values through this helper, although put on the map itself accepts
        // any Object.
        put(key, value);
    }

    /**
     * 批量填充map
     *
     * @param map 目标map
     */
    public void putMap(HashMap<String,Object> map) {
        // Null or empty input is ignored; otherwise keys present in both maps take the argument's
        // values.
        if (null == map) {
            return;
        }

        if (map.size() == 0) {
            return;
        }

        putAll(map);
    }

}
