/*
 * Shows the first question of a tips question-and-answer set read from a local database, with one
 * tappable row for each answer. onCreateView opens the database, reads the first question as a
 * JSON object with a "Question" object and an "Answer" array, builds the views from it, and then
 * closes the database. Each answer row stores its answer id and follow-up id as view tags. onClick
 * reads these tags back: an empty follow-up id opens TipsResultActivity for that answer, and any
 * other id shows a toast.
 */
package zaldator.banjiralerts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.database.DatabaseTipsAdapter;
import zaldator.banjiralerts.global.Fonts;
import zaldator.banjiralerts.views.TipsResultActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsFragment extends Fragment implements View.OnClickListener {

    private DatabaseTipsAdapter db;
    private Fonts fonts;

    public TipsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tips_fragment, container, false);

        fonts = new Fonts(getActivity());

        db = new DatabaseTipsAdapter(getActivity());
        // Must be opened before getFirstQuestion is called; the JSONException catch below lets
        // close still run when the data is malformed.
        db.open();

        try
        {
            JSONObject firstQuestion = db.getFirstQuestion();
            populateFirstQuestion(firstQuestion, rootView);
        }
        catch (JSONException ex)
        {
            // The question view is added to tips_container only at the end of
            // populateFirstQuestion, so a parse error leaves that container without a partly built
            // question.
            ex.printStackTrace();
        }

        db.close();

        return rootView;
    }

    private void populateFirstQuestion(JSONObject obj, View rootView) throws JSONException
    {
        JSONObject questionObj = obj.getJSONObject("Question");
        JSONArray answerArr = obj.getJSONArray("Answer");

        // Inflated with the root as parent only for layout parameters and not attached; it is
        // added to tips_container explicitly at the end.
        View view = getActivity().getLayoutInflater().inflate(R.layout.tips_fragment_item, (ViewGroup) rootView, false);
        // Tagged with the question's id under KEY_QUESTION_ID.
        view.setTag(R.id.KEY_QUESTION_ID, questionObj.getString("QuestionId"));

        TextView question = (TextView)view.findViewById(R.id.txt_question);
        question.setTypeface(fonts.getRobotoLight());
        question.setText(questionObj.getString("Question"));

        LinearLayout answerContainer = (LinearLayout)view.findViewById(R.id.inner_card_container);

        for (int i = 0; i < answerArr.length(); i++)
        {
            JSONObject answerObj = answerArr.getJSONObject(i);

            // Every answer needs string values for AnswerId, Answer and FollowupId; if one is
            // missing, getString throws and no part of the question is shown.
            View childView = getAnswer(answerContainer, answerObj.getString("AnswerId"), answerObj.getString("Answer"),
                    answerObj.getString("FollowupId"));
            answerContainer.addView(childView);
        }

        LinearLayout itemContainer = (LinearLayout)rootView.findViewById(R.id.tips_container);
        itemContainer.addView(view);
    }

    private View getAnswer(View rootView, String answerId, String answer, String followUpId)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.tips_fragment_answer, (ViewGroup) rootView, false);
        view.setTag(R.id.KEY_ANSWER_ID, answerId);
        view.setTag(R.id.KEY_FOLLOWUP_ID, followUpId);

        TextView txtAnswer = (TextView)view.findViewById(R.id.txt_answer);
        txtAnswer.setTypeface(fonts.getRobotoCondensed());
        txtAnswer.setText(answer);

        LinearLayout answerContainer = (LinearLayout)view.findViewById(R.id.answer_container);
        // Taps on an answer's answer_container are handled by this fragment's onClick.
        answerContainer.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Calls toString on the tags, so the clicked view must carry both tags; an empty follow-up
        // id means the answer leads straight to a result.
        String followUpId = view.getTag(R.id.KEY_FOLLOWUP_ID).toString();
        String answerId = view.getTag(R.id.KEY_ANSWER_ID).toString();

        if (followUpId.isEmpty())
        {
            TextView txtAnswer = (TextView)view.findViewById(R.id.txt_answer);

            Intent i = new Intent(getActivity(), TipsResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("AnswerId", answerId);
            // The result screen's title is the text of the answer that was tapped.
            bundle.putString("Title", txtAnswer.getText().toString());
            i.putExtras(bundle);
            startActivity(i);
        }
        else
        {
            Toast.makeText(getActivity(), "Feature is coming soon..", Toast.LENGTH_LONG).show();
        }
    }


}
