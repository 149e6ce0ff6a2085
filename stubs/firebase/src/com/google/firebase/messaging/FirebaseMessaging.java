package com.google.firebase.messaging;

/**
 * Stand-in for the push-messaging service: no Google project or messaging server can be had
 * here. It holds only what the app calls and only remembers the auto-init flag.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private boolean autoInitEnabled;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
