package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): there is no server to
 * fetch from; only the start or a test publishes values (publish), which the next
 * fetchAndActivate makes active. A key without a value reads as "" or false.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> activeValues = new HashMap<>();
    private final Map<String, String> publishedValues = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // Kept but never read, so no minimum fetch interval applies, unlike Firebase.
        this.settings = settings;
    }

    /**
     * The start's or a test's own call: publishes a value, as the Firebase console would.
     */
    public synchronized void publish(String key, String value) {
        publishedValues.put(key, value);
    }

    /**
     * Makes the published values active; answers whether that changed the active config.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !activeValues.equals(publishedValues);
        activeValues.clear();
        activeValues.putAll(publishedValues);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        // Reads only "true" (any case) or "1" as true; Firebase also accepts t, yes, y and on.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
