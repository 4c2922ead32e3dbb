package zaldator.banjiralerts.views;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.database.DatabaseTipsAdapter;
import zaldator.banjiralerts.global.Fonts;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the stored answers for one tips question as a single card.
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
        LinearLayout itemContainer = (LinearLayout) findViewById(R.id.tips_container);

        // The launching intent must carry extras with AnswerId and Title.
        Bundle bundle = getIntent().getExtras();
        String answerId = bundle.getString("AnswerId");
        String questionTitle = bundle.getString("Title");

        DatabaseTipsAdapter db = new DatabaseTipsAdapter(this);
        db.open();
        // JSONException is caught here, so db.close() below still runs after a parse failure.
        try {
            JSONArray result = db.getResultByAnswerId(answerId);
            getCard(itemContainer, result, questionTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Builds one card titled with the question, with one answer view per array entry; an empty
     * array gives a card with only the title.
     */
    private void getCard(LinearLayout parent, JSONArray result, String title) throws JSONException {
        View view = getLayoutInflater().inflate(R.layout.tips_fragment_item, parent, false);

        TextView txtQuestion = (TextView) view.findViewById(R.id.txt_question);
        txtQuestion.setTypeface(fonts.getRobotoLight());
        txtQuestion.setText(title);

        LinearLayout innerCardContainer = (LinearLayout) view.findViewById(R.id.inner_card_container);

        for (int i = 0; i < result.length(); i++) {
            // Every entry must hold a Result string. Otherwise the JSONException skips the
            // remaining answers and the card is never added.
            innerCardContainer.addView(getAnswer(innerCardContainer, result.getJSONObject(i).getString("Result")));
        }

        parent.addView(view);
    }

    private View getAnswer(View parent, String result) {
        // The parent is passed for layout params but not attached, because the caller adds the
        // view itself.
        View view = getLayoutInflater().inflate(R.layout.tips_fragment_answer, (ViewGroup) parent, false);
        TextView txtAnswer = (TextView) view.findViewById(R.id.txt_answer);
        txtAnswer.setTypeface(fonts.getRobotoCondensed());
        txtAnswer.setText(result);
        return view;
    }
}
