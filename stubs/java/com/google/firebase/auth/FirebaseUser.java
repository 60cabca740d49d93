/*
 * Stand-in for FirebaseUser of Firebase Authentication (not served): the signed-in identity that
 * FirebaseAuth (stubs/) read from the Google ID token.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String displayName;
    private final String email;

    FirebaseUser(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
