/*
 * Stand-in for GoogleAuthProvider of Firebase Authentication (not served).
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
