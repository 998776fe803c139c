package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): one push message.
 */
public class RemoteMessage {
}
