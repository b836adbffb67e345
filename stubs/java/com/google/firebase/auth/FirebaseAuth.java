/*
 * Stand-in for the Firebase Authentication SDK, which can't be had here. Nobody is ever signed
 * in: getCurrentUser() returns null and signInAnonymously() gives a Task that has already failed
 * with an Exception "sign-in is not available here". No sign-in service is rebuilt.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Always null: no user is signed in. The app only compares the result with null. */
    public Object getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        result.setException(new Exception("sign-in is not available here"));
        return result.getTask();
    }
}
