/*
 * Config map whose one-argument string lookup tries again after a reload: an empty or missing
 * value makes ConfigLoader.load fill this map, then the key is read once more, so a value still
 * absent comes back as "". The two-argument getStringData is not overridden and does not reload.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * @类描述:对应的config项目
 */
public class SDKConfigDataMap extends DataMap {
    /**
     * 序列化id
     */
    private static final long serialVersionUID = 1L;

    public SDKConfigDataMap(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public String getStringData(String keyString) {
        String value = super.getStringData(keyString);
        // 如果key的值为空，重新获取下配置项
        if(StringUtils.isEmpty(value)){
            // 重新加载
            ConfigLoader.load(this);
            value = super.getStringData(keyString);
        }

        return value;
    }
}
