/*
 * Stand-in for AuthResult of Firebase Authentication (not served): the outcome of a sign-in, which
 * the app only waits for.
 */
package com.google.firebase.auth;

public class AuthResult {
}
