/*
 * Stand-in for the Twitter sign-in kit (a sign-in service that cannot be had here). Only the members
 * the app calls: there is never an active session, and the login button reports failure.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
