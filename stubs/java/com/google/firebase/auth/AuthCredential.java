/*
 * Stand-in for AuthCredential of Firebase Authentication (not served): the Google ID token that
 * GoogleAuthProvider wraps for FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public class AuthCredential {
    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    String getIdToken() {
        return idToken;
    }
}
