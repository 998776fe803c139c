package com.lanrato.riversdk.common.utils;

/**
 * The network helpers under the name the gm99 layer uses.
 */
public class NetworkUtils extends NetworkUtil {
}
