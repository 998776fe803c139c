/*
 * Turns view clicks and dialog button or list clicks into analytics events sent through the
 * RiverDataMonitor singleton. For a view click, a double-click filter runs first.
 * AopUtil.injectClickInfo then fills an info map, whose fields are joined into a "button" string
 * and reported as "custom_sdk_ui", with the container or screen name as the type. For a dialog
 * click, a view_info map is built from the view id, screen name, type and the clicked button or
 * list text, and reported as "custom_view_click". Exceptions are caught and printed, so a tracking
 * failure never reaches the caller.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanrato.riversdk.core.R;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class RiverAutoTrackHelper {

    /**
     * Joins view type, id and content into the "button" value; for example type "Button", id
     * "btn_ok" and content "OK" give "Button$$btn_ok$$OK", and an empty id is skipped together
     * with its separator.
     */
    private static final String SEPERATOR = "$$";

    /**
     * Reads the pressed state from targetView itself before delegating; a null targetView ends
     * without tracking.
     */
    public static void trackViewOnClick(Object view, View targetView) {
        if (null == targetView) {
            return;
        }
        boolean isPressed = targetView.isPressed();
        trackViewOnClick(view, targetView, isPressed);
    }

    public static void trackViewOnClick(Object view, View targetView, boolean isPressed) {
        if (null == targetView) {
            return;
        }
        try {
            // Repeated clicks that MonitorUtil.isDoubleClick reports are dropped before any map is
            // built.
            if (MonitorUtil.isDoubleClick(targetView)) {
                return;
            }
            Map<String, Object> trackParams = new HashMap<>();
            Map<String, Object> info = new HashMap<>();
            // injectClickInfo fills info and returns whether the click is reportable; on false
            // nothing is sent.
            boolean flag = AopUtil.injectClickInfo(view, targetView, info, isPressed);
            if (flag) {
                String screenName = (String) info.get("screen_name");
                String viewContainer = (String) info.get("view_container");
                String viewType = (String) info.get("view_type");
                String viewId = (String) info.get("view_id");
                String viewContent = (String) info.get("view_content");
                StringBuilder typeBuilder = new StringBuilder();
                StringBuilder eventBuilder = new StringBuilder();
                // The container name becomes the event type only when the click source is not
                // itself a View; otherwise the screen name is used.
                if (!TextUtils.isEmpty(viewContainer) && !(view instanceof View)) {
                    typeBuilder.append(viewContainer);
                } else if (!TextUtils.isEmpty(screenName)) {
                    typeBuilder.append(screenName);
                }
                // A null viewType is still appended, and StringBuilder then writes the text
                // "null".
                eventBuilder.append(viewType);
                if (!TextUtils.isEmpty(viewId)) {
                    eventBuilder.append(SEPERATOR);
                    eventBuilder.append(viewId);
                }
                if (!TextUtils.isEmpty(viewContent)) {
                    eventBuilder.append(SEPERATOR);
                    eventBuilder.append(viewContent);
                }
                // With neither a container nor a screen name the event has no type and is not
                // sent.
                if (TextUtils.isEmpty(typeBuilder.toString())) {
                    return;
                }
                trackParams.put("button", eventBuilder.toString());
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", typeBuilder.toString(), trackParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * which is the value handed to the dialog's click listener; it is tried first as a button
     * constant for getButton and then as a list position in the adapter.
     */
    public static void trackDialogClick(DialogInterface dialogInterface, int which) {
        try {
            boolean isSupport = dialogInterface instanceof Dialog;
            if (!isSupport) {
                return;
            }
            Dialog dialog = (Dialog) dialogInterface;
            // Prefers the Activity resolved from the dialog's context and falls back to the owner
            // Activity.
            Activity parentActivity = AopUtil.getActivityFromContext(dialog.getContext(), null);
            if (parentActivity == null) {
                parentActivity = dialog.getOwnerActivity();
            }
            Map<String, Object> properties = new HashMap<>();
            // Nested try so a failure while reading the tag, such as a non-String tag failing the
            // cast, only loses view_id rather than the whole event.
            try {
                if (dialog.getWindow() != null) {
                    String id = (String) dialog.getWindow().getDecorView()
                            .getTag(R.id.river_data_monitor_tag_view_id);
                    if (!TextUtils.isEmpty(id)) {
                        properties.put("view_id", id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (parentActivity != null) {
                properties.put("screen_name", parentActivity.getClass().getSimpleName());
            }
            properties.put("view_type", "Dialog");

            Class<?> compatDialogClass = null;

            try {
                // Looks the support-library AlertDialog up by name so no compile-time dependency
                // on it is needed; a missing class is ignored.
                compatDialogClass = Class.forName("android.support.v7.app.AlertDialog");
            } catch (Exception e) {
                // ignored
            }

            Class<?> dialogClass = null;
            try {
                dialogClass = Class.forName("androidx.appcompat.app.AlertDialog");
            } catch (Exception e) {
                // ignored
            }

            // If neither the support nor the AndroidX AlertDialog class is present, no event is
            // sent at all, even for a platform AlertDialog.
            if (null == compatDialogClass && null == dialogClass) {
                return;
            }

            // When both classes exist the support one is checked; the AndroidX class is used only
            // when the support class is absent.
            if (null == compatDialogClass) {
                compatDialogClass = dialogClass;
            }

            if (dialog instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                // getButton returns null when which is not a button constant, as with a list item
                // position, so the list adapter is consulted instead.
                Button button = alertDialog.getButton(which);
                if (button != null) {
                    if (!TextUtils.isEmpty(button.getText())) {
                        properties.put("view_content", button.getText());
                    }
                } else {
                    ListView listView = alertDialog.getListView();
                    if (listView != null) {
                        Object itemAtPosition = listView.getAdapter().getItem(which);
                        // Only String items are recorded as content; other adapter items leave
                        // view_content unset.
                        if (itemAtPosition != null && itemAtPosition instanceof String) {
                            properties.put("view_content", itemAtPosition);
                        }
                    }
                }
            } else if (compatDialogClass.isInstance(dialog)) {
                Button button = null;
                try {
                    // Reflection is used because the compat dialog type is only known at runtime;
                    // any reflection failure leaves button null and falls through to the list
                    // lookup.
                    Method mButton = dialog.getClass().getMethod("getButton", int.class);
                    if (mButton != null) {
                        button = (Button) mButton.invoke(dialog, which);
                    }
                } catch (Exception e) {
                    //ignored
                }
                if (null != button) {
                    if (!TextUtils.isEmpty(button.getText())) {
                        properties.put("view_content", button.getText());
                    }
                } else {

                    try {
                        Method mGetListView = dialog.getClass().getMethod("getListView");
                        if (mGetListView != null) {
                            ListView listView = (ListView) mGetListView.invoke(dialog);
                            if (listView != null) {
                                Object itemAtPosition = listView.getAdapter().getItem(which);
                                if (itemAtPosition != null && itemAtPosition instanceof String) {
                                    properties.put("view_content", itemAtPosition);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // ignored
                    }

                }
            }
            // The collected properties are nested under "view_info", and "custom_view_click" is
            // used as both event name and type.
            Map<String, Object> params = new HashMap<>();
            params.put("view_info", properties);
            RiverDataMonitor.getInstance().trackEvent("custom_view_click", "custom_view_click", params);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
