/*
 * Stand-in for the Twitter sign-in kit (a sign-in service that cannot be had here). Only the members
 * the app calls: there is never an active session, and the login button reports failure.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {
    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
