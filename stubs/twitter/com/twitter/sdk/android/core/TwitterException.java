/*
 * Stand-in for the Twitter sign-in kit (a sign-in service that cannot be had here). Only the members
 * the app calls: there is never an active session, and the login button reports failure.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
