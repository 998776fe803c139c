/*
 * Resolves resource ids at run time from a name and a type string against the app's package, and
 * pins the font scale of a Resources object.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Finds resources by name in the app's package; a missing name gives id 0 (and "" for strings).
 */
public class ResourceUtils {

    public static int getIdentifier(Context context, String name, String type) {
        // The lookup is by name under this package, so the typed getters below only fill in the
        // type string.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // Checking for 0 first keeps getString from being called with an invalid id, which would
        // throw.
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Keeps the SDK's texts at their designed size whatever the system font scale is.
     */
    public static Resources forbidFontChange(Context context, Resources res) {
        Configuration config = res.getConfiguration();
        // Only a non-default scale is rewritten, e.g. 1.3 becomes 1.0 and the configuration is
        // applied again with the current display metrics; the same Resources object is returned.
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }
}
