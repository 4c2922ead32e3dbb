package com.zaldator.banjiralerts.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaldator.banjiralerts.R;
import zaldator.banjiralerts.global.Fonts;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

/**
 * Twitter sign-in screen. Both the existing session and every login outcome are only logged here.
 */
public class LoginActivity extends Activity {

    TwitterLoginButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        Fonts fonts = new Fonts(this);


        // A null session means no user is signed in yet.
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        if (session != null) {
            String twitterUsername = session.getUserName();
            long twitterId = session.getUserId();
            Log.d("BANJIR_ALERTS", "Username : " + twitterUsername + " ; userId: " + twitterId);
        } else {
            Log.d("BANJIR_ALERTS", "Session is null");
        }

        Log.d("BANJIR_ALERTS", "LLOGIN ACITIVTY");
        loginButton = (TwitterLoginButton) findViewById(R.id.btn_login);
        // The button reports its outcome asynchronously, and success carries the new session.
        loginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                TwitterSession session = twitterSessionResult.data;
                TwitterAuthToken authToken = session.getAuthToken();
                String twitterUsername = session.getUserName();
                long twitterId = session.getUserId();
                Log.d("BANJIR_ALERTS", "Username : " + twitterUsername + " ; userId: " + twitterId);
            }

            @Override
            public void failure(TwitterException e) {
                // Failures are only logged, so this screen shows the user no message.
                e.printStackTrace();
                Log.d("BANJIR_ALERTS", "twtitter fail");
                Log.e("BANJIR_ALERTS", e.toString());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in flow returns here; the button finishes it and calls the callback.
        loginButton.onActivityResult(requestCode, resultCode, data);
    }

}
