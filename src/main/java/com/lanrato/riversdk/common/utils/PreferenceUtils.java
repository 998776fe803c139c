package com.lanrato.riversdk.common.utils;

/**
 * The same preference helpers under the name the gm99 layer uses.
 */
public class PreferenceUtils extends SharedPrefUtils {
}
