/*
 * Stand-in for the Twitter sign-in kit (a sign-in service that cannot be had here). Only the members
 * the app calls: there is never an active session, and the login button reports failure.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    /** No sign-in service, so no one is signed in. */
    public T getActiveSession() {
        return null;
    }
}
