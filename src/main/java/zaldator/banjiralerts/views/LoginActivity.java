package zaldator.banjiralerts.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.global.Fonts;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

/**
 * Twitter sign-in screen; the session details are only written to the log.
 */
public class LoginActivity extends Activity {

    TwitterLoginButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        Fonts fonts = new Fonts(this);

        // Any session left from an earlier sign-in is logged, and the login screen is shown either
        // way.
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        if (session != null) {
            String username = session.getUserName();
            long userid = session.getUserId();
            Log.d("BANJIR_ALERTS", "Username : " + username + " ; userId: " + userid);
        } else {
            Log.d("BANJIR_ALERTS", "Session is null");
        }
        Log.d("BANJIR_ALERTS", "LLOGIN ACITIVTY");

        loginButton = (TwitterLoginButton) findViewById(R.id.btn_login);
        // On success the session's name and id are logged; on failure the exception is printed and
        // logged.
        loginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                TwitterAuthToken authToken = session.getAuthToken();
                String username = session.getUserName();
                long userid = session.getUserId();
                Log.d("BANJIR_ALERTS", "Username : " + username + " ; userId: " + userid);
            }

            @Override
            public void failure(TwitterException e) {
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
