/*
 * Mirrors purchase records into the Firebase Realtime Database under a per-app path. One lazily
 * created instance offers save and remove calls. Each call builds the reference root/<package
 * name>/Android/<event key> (saveBundleAt goes one level deeper) and then overwrites or deletes
 * that node. Every key segment passes through sanitizeKey first, and the calls return early on an
 * empty key or a null value. initialize sets up the default FirebaseApp that
 * FirebaseDatabase.getInstance() resolves to.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class DBHelper {

    public final static String TAG = "DBHelper";
    public final static String PLATFORM_NODE = "Android";

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private volatile static DBHelper instance;

    public static DBHelper getInstance() {
        if (null == instance) {
            synchronized (DBHelper.class) {
                if (null == instance) {
                    instance = new DBHelper();
                }
            }
        }
        return instance;
    }

    private DBHelper() {
    }

    public void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }

    public void saveString(Context context, String eventKey, String value) {
        // Logging happens before the guard, so rejected calls still appear in the log.
        LogHelper.i(TAG, "saveData key=" + eventKey + " string value=" + value);
        if (!StringUtils.isNotEmpty(eventKey) || value == null) {
            return;
        }

        DatabaseReference pushValue = FirebaseDatabase.getInstance().getReference()
                .child(sanitizeKey(context.getPackageName()))
                .child(PLATFORM_NODE)
                .child(sanitizeKey(eventKey));
        // setValue replaces whatever is stored at this node rather than merging, so a second save
        // with the same key overwrites the first.
        pushValue.setValue(value);
    }

    public void saveMap(Context context, String eventKey, Map<String, String> map) {
        LogHelper.i(TAG, "saveData key=" + eventKey + " map value=" + ActivityUtils.mapToString(map));
        if (!StringUtils.isNotEmpty(eventKey) || map == null) {
            return;
        }

        DatabaseReference pushValue = FirebaseDatabase.getInstance().getReference()
                .child(sanitizeKey(context.getPackageName()))
                .child(PLATFORM_NODE)
                .child(sanitizeKey(eventKey));
        pushValue.setValue(map);
    }


    public void saveBundle(Context context, String eventKey, Bundle bundle) {
        LogHelper.i(TAG, "saveData key=" + eventKey + " bundle value=" + ActivityUtils.bundleToString(bundle));
        if (!StringUtils.isNotEmpty(eventKey) || bundle == null) {
            return;
        }

        // Copies the bundle into a plain map and turns null values, or values whose text form is
        // empty, into "" so that every bundle key is written; for example {a=null, b="", c=5}
        // becomes {a="", b="", c=5}.
        Map<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj == null || String.valueOf(obj).isEmpty()) {
                map.put(key, "");
            } else {
                map.put(key, bundle.get(key));
            }
        }

        DatabaseReference pushValue = FirebaseDatabase.getInstance().getReference()
                .child(sanitizeKey(context.getPackageName()))
                .child(PLATFORM_NODE)
                .child(sanitizeKey(eventKey));
        pushValue.setValue(map);
    }

    public void saveBundleAt(Context context, String eventKey, String nodeKey, Bundle bundle) {
        LogHelper.i(TAG, "saveData key=" + nodeKey + " bundle value=" + ActivityUtils.bundleToString(bundle));
        // Here the guard looks at nodeKey, and the record lands at
        // root/<package>/Android/<eventKey>/<nodeKey>, so several bundles can sit side by side
        // under one event key.
        if (!StringUtils.isNotEmpty(nodeKey) || bundle == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj == null || String.valueOf(obj).isEmpty()) {
                map.put(key, "");
            } else {
                map.put(key, bundle.get(key));
            }
        }

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child(sanitizeKey(context.getPackageName()))
                .child(PLATFORM_NODE)
                .child(sanitizeKey(eventKey))
                .child(sanitizeKey(nodeKey))
                .setValue(map);
    }


    public void removeData(Context context, String eventKey) {
        LogHelper.i(TAG, "removeData key=" + eventKey);
        if (!StringUtils.isNotEmpty(eventKey)) {
            return;
        }
        DatabaseReference pushValue = FirebaseDatabase.getInstance().getReference()
                .child(sanitizeKey(context.getPackageName()))
                .child(PLATFORM_NODE)
                .child(sanitizeKey(eventKey));
        // Deletes the whole node for this event key, including any children written there by
        // saveBundleAt.
        pushValue.removeValue();
    }


    private String sanitizeKey(String key) {
        // Strips ".", "#", "$", "[" and "]", which Realtime Database keys may not contain; for
        // example "a.b#c" becomes "abc". A null key throws NullPointerException here.
        return key.replace(".", "").replace("#", "").replace("$", "").replace("[", "").replace("]", "");
    }

}
