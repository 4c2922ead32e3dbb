/*
 * Dialog that sends the typed text as a status to the remote function Twitter through
 * ParseFunctions. Tapping the floating button first checks that something was typed, then starts
 * the call; on success a toast confirms it and the dialog closes.
 */
package com.zaldator.banjiralerts.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.parse.ParseFunctions;
import com.melnykov.fab.FloatingActionButton;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

public class TweetDialogFragment extends DialogFragment{

    /**
     * Kept as fields so the click listener can read the text box.
     */
    FloatingActionButton btnTweet;
    EditText tweetText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A window feature has to be requested before any content is added, so the title bar is
        // removed here, before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.tweet_dialog, container, false);
        btnTweet = (FloatingActionButton) rootView.findViewById(R.id.btnTweet);
        tweetText = (EditText) rootView.findViewById(R.id.tweetText);

        btnTweet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a length of zero is refused; text made only of spaces passes and is sent.
                if (tweetText.getText().toString().length() == 0)
                {
                    Toast.makeText(getActivity(),"Please write something", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                    // The status parameter carries the text exactly as typed, untrimmed.
                    parameters.put("status", tweetText.getText().toString());
                    ParseFunctions parseFunctions = new ParseFunctions(getActivity());
                    // The dialog stays open until the call succeeds. On failure a toast says so,
                    // and the user can press send again.
                    parseFunctions.performParseTransaction("Twitter", parameters, new FunctionCallback<Object>()
                    {
                        public void done(Object response, ParseException e)
                        {
                            // The dialog was closed before the reply: there is no one to tell.
                            if (getActivity() == null) return;
                            if (e == null)
                            {
                                Toast.makeText(getActivity(),"Sending tweet to BanjirAlert successful!", Toast.LENGTH_SHORT).show();
                                dismiss();
                            }
                            else
                            {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "An error has occcured. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        return rootView;
    }
}
