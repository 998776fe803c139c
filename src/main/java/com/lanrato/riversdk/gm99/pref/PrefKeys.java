/*
 * Defines the string keys under which this module's flags and saved values are stored, adding them
 * to the keys it inherits from PreferenceKeys. Only the key strings live here; nothing is read or
 * written.
 */
package com.lanrato.riversdk.gm99.pref;

import com.lanrato.riversdk.core.model.PreferenceKeys;

public class PrefKeys  extends PreferenceKeys {

    /** 是否记录用户信息 */
    public static final String RECORD_USER_INFO = "RECORD_RECORD_USER_INFO";
    /** 是否同意协议 */
    public static final String IS_AGREE_PRIVACY = "PREF_IS_AGREE_PRIVACY";
    /** 是否弹过自定义的协议信息 */
    public static final String IS_SHOW_PRIVACY = "PREF_IS_SHOW_PRIVACY";

    public static final String FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL";
    /** 保存功能图标展示信息 */
    public static final String FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO";

    /** 是否首次进行游戏 */
    public static final String FIRST_PLAY = "PREF_FIRST_PLAY";

}
