/*
 * A single compile-time constant; code that references it directly gets the value inlined when
 * compiled.
 */
package com.lanrato.riversdk.core.constant;

/**
 * AES key of the local purchase files, read by reflection when no activity is there to read the
 * riversdk_key resource; both hold the same value.
 */
public class KeyConstants {

    public static final String RIVER_KEY = "YOUR_RIVER_KEY";
}
