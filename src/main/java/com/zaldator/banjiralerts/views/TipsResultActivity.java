package com.zaldator.banjiralerts.views;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.database.DatabaseTipsAdapter;
import zaldator.banjiralerts.global.Fonts;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one tips card: the question title followed by every result stored for the given answer id.
 */
public class TipsResultActivity extends ActionBarActivity {

    private Fonts fonts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_result_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fonts = new Fonts(this);
        ScrollView itemContainer = (ScrollView) findViewById(R.id.result_container);

        // Expects the launching intent to carry AnswerId and Title extras.
        Bundle bundle = getIntent().getExtras();
        String answerId = bundle.getString("AnswerId");
        String title = bundle.getString("Title");

        DatabaseTipsAdapter dbTips = new DatabaseTipsAdapter(this);
        // The database is closed after the try below, so a JSONException still lets it close.
        dbTips.open();
        JSONArray result;
        try {
            result = dbTips.getResultByAnswerId(answerId);
            getCard(itemContainer, result, title);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        dbTips.close();
    }

    /**
     * Adds one answer view per array element, in array order. An element without a Result key
     * throws before the card is attached, and an empty array yields a card with only the title.
     */
    private void getCard(ScrollView itemContainer, JSONArray jsonArray, String title) throws JSONException {

        // Inflated without attaching, so the card is added once, after its answers are filled in.
        View cardView = getLayoutInflater().inflate(R.layout.tips_fragment_item, itemContainer, false);

        TextView txtQuestion = (TextView) cardView.findViewById(R.id.txt_question);
        txtQuestion.setTypeface(fonts.getRobotoLight());
        txtQuestion.setText(title);

        LinearLayout linearLayoutAnswer = (LinearLayout) cardView.findViewById(R.id.inner_card_container);
        for (int i = 0; i < jsonArray.length(); i++) {
            View answerView = getAnswer(linearLayoutAnswer, jsonArray.getJSONObject(i).getString("Result"));
            linearLayoutAnswer.addView(answerView);
        }
        itemContainer.addView(cardView);
    }

    private View getAnswer(View linearLayoutAnswer, String answer) {
        View answerView = getLayoutInflater().inflate(R.layout.tips_fragment_answer, (ViewGroup) linearLayoutAnswer, false);
        TextView txtAnswer = (TextView) answerView.findViewById(R.id.txt_answer);
        txtAnswer.setText(answer);
        return answerView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue;

        switch (item.getItemId()) {

            // The up arrow closes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                finish();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

}
