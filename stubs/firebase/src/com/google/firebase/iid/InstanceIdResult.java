package com.google.firebase.iid;

/**
 * Stand-in for the push-messaging service: no Google project or messaging server can be had
 * here. It carries the token that FirebaseInstanceId hands out.
 */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
