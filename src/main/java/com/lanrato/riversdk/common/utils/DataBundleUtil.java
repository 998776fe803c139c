/*
 * Reads this app's manifest meta-data from the package manager.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class DataBundleUtil {

    /** The application's manifest meta-data (the RiverSDK.* settings); null when there is none. */
    public static Bundle getBundle(Context context) {
        try {
            // GET_META_DATA is required for metaData to be filled. The app's own package is looked
            // up, so the catch is not expected to run.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
