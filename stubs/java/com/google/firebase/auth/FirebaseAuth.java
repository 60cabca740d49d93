/*
 * Stand-in for FirebaseAuth of Firebase Authentication (com.google.firebase:firebase-auth), which
 * is not served and needs Google's sign-in servers. It signs in the identity that a Google ID
 * token carries (the e-mail and name claims of the token's payload) without verifying it, and
 * keeps that user as the current one.
 */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] parts = credential.getIdToken() == null ? new String[0] : credential.getIdToken().split("\\.");
        if (parts.length < 2) {
            return Tasks.forException(new IllegalArgumentException("The credential carries no ID token"));
        }
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            currentUser = new FirebaseUser(claims.optString("name", null), claims.getString("email"));
            return Tasks.forResult(new AuthResult());
        } catch (JSONException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return Tasks.forException(e);
        }
    }
}
