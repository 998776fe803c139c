package com.google.firebase.database;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database (com.google.firebase.database): a path in the in-memory
 * database; every stored value is kept under its full path.
 */
public class DatabaseReference {

    private static final Map<String, Object> DATA = new TreeMap<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Accepts any path text; Firebase throws for paths holding '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    public void setValue(Object value) {
        synchronized (DATA) {
            removeTree();
            if (value != null) {
                DATA.put(path, value);
            }
        }
        Log.i("FirebaseDatabase", "set " + path + " = " + value);
    }

    public void removeValue() {
        synchronized (DATA) {
            removeTree();
        }
        Log.i("FirebaseDatabase", "removed " + path);
    }

    private void removeTree() {
        Iterator<String> keys = DATA.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals(path) || key.startsWith(path + "/")) {
                keys.remove();
            }
        }
    }
}
