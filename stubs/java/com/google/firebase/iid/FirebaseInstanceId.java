// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid). The real one needs the app's generated
// Firebase configuration and Google's servers, neither of which can be had here, so no token can be had: the
// task fails, and the app takes its own failure path.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new java.io.IOException("No Firebase configuration: no instance id token"));
    }
}
