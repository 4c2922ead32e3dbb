/*
 * Builds a tips screen from questions kept in a local database: the first question, then one extra
 * question looked up by a fixed followup id. Each question becomes an inflated card holding one
 * clickable row per answer, and each answer row carries its answer id and followup id as view
 * tags. onClick reads those tags to decide what a tap does. The database is opened before both
 * reads and closed after them.
 */
package com.zaldator.banjiralerts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldator.banjiralerts.R;
import com.zaldator.banjiralerts.database.DatabaseTipsAdapter;
import zaldator.banjiralerts.global.Fonts;
import com.zaldator.banjiralerts.views.TipsResultActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsFragment extends Fragment implements View.OnClickListener {

    private Fonts fonts;
    /**
     * Followup id under which the extra tips question is stored; it is passed to
     * getQuestionByFollowupId.
     */
    private static final String tipsId = "77ce3d88-acc2-4983-8b90-a4c45e4d66e0";
    private DatabaseTipsAdapter db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tips_fragment, container, false);
        LinearLayout itemContainer = (LinearLayout) rootView.findViewById(R.id.tips_container);
        fonts = new Fonts(getActivity());
        db = new DatabaseTipsAdapter(getActivity());
        db.open();
        // Both questions share one try, so if the first fails to parse, the extra tips are not
        // added either.
        try {
            JSONObject firstQuestion = db.getFirstQuestion();
            populateQuestion(firstQuestion, itemContainer);

            JSONObject extraTips = db.getQuestionByFollowupId(tipsId);
            populateQuestion(extraTips, itemContainer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.close();

        return rootView;
    }

    /**
     * Expects a Question object with QuestionId and Question keys and an Answer array whose items
     * have AnswerId, Answer and FollowupId; any missing key throws a JSONException up to
     * onCreateView.
     */
    private void populateQuestion(JSONObject object, LinearLayout container) throws JSONException {
        JSONObject questionObj = object.getJSONObject("Question");
        JSONArray answerArr = object.getJSONArray("Answer");

        View v = getActivity().getLayoutInflater().inflate(R.layout.tips_fragment_item, container, false);
        // The question id is kept on the card view as a tag.
        v.setTag(R.id.KEY_QUESTION_ID, questionObj.getString("QuestionId"));

        TextView txtQuestion = (TextView) v.findViewById(R.id.txt_question);
        txtQuestion.setTypeface(fonts.getRobotoLight());
        txtQuestion.setText(questionObj.getString("Question"));

        LinearLayout optionContainer = (LinearLayout) v.findViewById(R.id.inner_card_container);

        // Answers are added in array order, so the first item in the array becomes the top row.
        for (int j = 0; j < answerArr.length(); j++) {
            JSONObject answerObj = answerArr.getJSONObject(j);
            optionContainer.addView(getAnswer(optionContainer,
                    answerObj.getString("AnswerId"),
                    answerObj.getString("Answer"),
                    answerObj.getString("FollowupId")));
        }
        container.addView(v);
    }

    private View getAnswer(View parent, String answerId, String answer, String followupId) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.tips_fragment_answer, (ViewGroup) parent, false);
        v.setTag(R.id.KEY_ANSWER_ID, answerId);
        v.setTag(R.id.KEY_FOLLOWUP_ID, followupId);

        TextView txtAnswer = (TextView) v.findViewById(R.id.txt_answer);
        txtAnswer.setText(answer);

        Log.d("BANJIR_ALERTS", "a: " + answer);

        LinearLayout answerContainer = (LinearLayout) v.findViewById(R.id.answer_container);
        // Every answer row shares this fragment as its click listener, and the tags tell the rows
        // apart.
        answerContainer.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        String followupId = v.getTag(R.id.KEY_FOLLOWUP_ID).toString();
        String answerId = v.getTag(R.id.KEY_ANSWER_ID).toString();

        // An empty followup id marks a final answer: the result screen opens with the answer id
        // and the row's shown text as its title. Any other id except N only shows a coming-soon
        // toast.
        if (followupId.isEmpty()) {
            TextView txtAnswer = (TextView) v.findViewById(R.id.txt_answer);
            Intent intent = new Intent(getActivity(), TipsResultActivity.class);
            Bundle b = new Bundle();
            b.putString("AnswerId", answerId);
            b.putString("Title", txtAnswer.getText().toString());
            intent.putExtras(b);
            startActivity(intent);
        }
        else if (!followupId.equals("N")) { //ignore if follow up id is N, means none
            Toast.makeText(getActivity(), "Feature is coming soon..", Toast.LENGTH_LONG).show();
        }
    }
}
