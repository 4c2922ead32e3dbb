/*
 * Stand-in for the Twitter sign-in kit (a sign-in service that cannot be had here). Only the members
 * the app calls: there is never an active session, and the login button reports failure, both
 * when tapped and when a sign-in flow returns its result.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reportFailure();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reportFailure();
    }

    private void reportFailure() {
        callback.failure(new TwitterException("No Twitter sign-in service is available"));
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }
}
