package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (com.google.firebase.iid): the id and the push token are made
 * on the device once and kept in SharedPreferences, where a token that Play services hands the
 * messaging service replaces it.
 */
public class FirebaseInstanceId {

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        // A new object on every call, while Firebase hands out one per app.
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences sp = context.getSharedPreferences("firebase-iid", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            sp.edit().putString("id", id)
                    .putString("token", sp.getString("token", id + ":" + UUID.randomUUID().toString().replace("-", ""))).apply();
        }
        return Tasks.forResult(new InstanceIdResult(id, sp.getString("token", null)));
    }
}
