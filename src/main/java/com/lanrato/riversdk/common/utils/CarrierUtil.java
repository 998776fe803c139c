/*
 * Reads the mobile network operator's name and returns an empty string, not null, when the device
 * has no telephony service.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CarrierUtil {

    /** Name of the mobile network operator; "" when there is none. */
    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
