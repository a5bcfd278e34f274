// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which needs Google's servers: the
// members the app calls. The token is a random id made once and kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        // Never null here; the real getToken gives null until registration completes.
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }
}
