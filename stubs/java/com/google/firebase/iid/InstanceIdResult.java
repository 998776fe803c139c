package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID (com.google.firebase.iid).
 */
public class InstanceIdResult {

    private final String id;
    private final String token;

    /**
     * The SDK declares InstanceIdResult as an interface, not a class.
     */
    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
