package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase Realtime Database (com.google.firebase.database): the database lives in
 * the memory of the process.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
