/*
 * Fills a caller's click map. injectClickInfo finds the hosting Activity through
 * getActivityFromContext, then adds class names, the id's resource name and the visible text,
 * writing each key only when a value exists.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * 点击打点所需的界面信息
 */
public class AopUtil {

    /**
     * Fills screen_name, view_container, view_type, view_id and view_content (all Strings) of a
     * click on view inside source.
     */
    public static boolean injectClickInfo(Object source, View view, Map<String, Object> info, boolean isPressed) {
        // Only a missing view or map returns false; partial info still returns true.
        if (view == null || info == null) {
            return false;
        }
        // With no Activity in the context chain, screen_name is left out.
        Activity activity = getActivityFromContext(view.getContext(), view);
        if (activity != null) {
            info.put("screen_name", activity.getClass().getSimpleName());
        }
        if (source != null) {
            info.put("view_container", source.getClass().getSimpleName());
        }
        info.put("view_type", view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                info.put("view_id", view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                // a generated id has no name
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null or empty text adds no view_content.
            if (!TextUtils.isEmpty(text)) {
                info.put("view_content", text.toString());
            }
        }
        return true;
    }

    public static Activity getActivityFromContext(Context context, View view) {
        if (context == null && view != null) {
            context = view.getContext();
        }
        // Unwraps ContextWrapper layers until one is an Activity; a chain that ends in a plain
        // Context returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
