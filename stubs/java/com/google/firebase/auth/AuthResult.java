/*
 * Stand-in for the Firebase Authentication SDK, which can't be had here: the result of a
 * sign-in. The app never reads it, and signInAnonymously() never succeeds, so it has no members.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
