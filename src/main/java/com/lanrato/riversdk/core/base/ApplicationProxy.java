/*
 * Hook that a channel implements to set itself up with the context when the Application is
 * created.
 */
package com.lanrato.riversdk.core.base;

import android.content.Context;

/**
 * 渠道在Application创建时的初始化入口，由platform.ApiFactory按PTCODE选出
 */
public interface ApplicationProxy {

    void onCreate(Context context);
}
