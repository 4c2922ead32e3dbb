/*
 * Reads a decision tree of flood tips from SQLite and returns it as JSON. A question leads to its
 * answer rows, an answer's FollowupId names the next question, and an answer id leads to result
 * rows. Each text column holds a JSON object keyed by language code, resolved through the
 * "app_language" preference, which defaults to "EN". Only open assigns db, so callers must call it
 * before any query method.
 */
package com.zaldator.banjiralerts.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseTipsAdapter {

    private final Context context;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private SharedPreferences prefs;

    public DatabaseTipsAdapter(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        prefs = context.getSharedPreferences("APP_PARAMETERS", Context.MODE_PRIVATE);
    }

    /**
     * IO and SQL errors are printed and swallowed, so this returns the adapter even when creation
     * or opening failed.
     */
    public DatabaseTipsAdapter createDatabase() {
        try {
            dbHelper.createDatabase();
            dbHelper.openDatabase();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return this;
    }

    public DatabaseTipsAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public JSONObject getFirstQuestion() throws JSONException {
        String[] columns = new String[] {
                "QuestionId",
                "Question"
        };

        JSONObject result = new JSONObject();
        // Question starts empty, so when no row matches, the result is {"Question":{}} with no
        // "Answer" key.
        result.put("Question", new JSONObject());

        // A distinct query over rows flagged IsFirstQuestion=1. If several match, each row
        // overwrites the same Question object, so the last one read wins.
        Cursor cursor = db.query(true, "TIPS_QUESTION", columns, "IsFirstQuestion=1", null, null, null, null, null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                String questionId;
                do {
                    JSONObject questionObj = result.getJSONObject("Question");
                    questionId = cursor.getString(0);
                    questionObj.put("QuestionId", questionId);
                    questionObj.put("Question", getTextByLanguage(cursor.getString(1)));
                } while(cursor.moveToNext());

                // Answers come from the last row's id.
                result.put("Answer", getAnswerByQuestionId(questionId));
            }
            // Closed whether or not a row matched.
            cursor.close();
        }

        return result;
    }

    public JSONObject getQuestionByFollowupId(String followupId) throws JSONException {
        String[] columns = new String[] {
                "QuestionId",
                "Question"
        };

        JSONObject result = new JSONObject();
        result.put("Question", new JSONObject());

        // The id is bound as a selection argument rather than concatenated. The result has the
        // same shape as getFirstQuestion's: {"Question":{...},"Answer":[...]}.
        Cursor cursor = db.query(true, "TIPS_QUESTION", columns, "QuestionId=?", new String[] {followupId}, null, null, null, null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                String questionId;
                do {
                    JSONObject questionObj = result.getJSONObject("Question");
                    questionId = cursor.getString(0);
                    questionObj.put("QuestionId", questionId);
                    questionObj.put("Question", getTextByLanguage(cursor.getString(1)));
                } while(cursor.moveToNext());

                result.put("Answer", getAnswerByQuestionId(questionId));
            }
            cursor.close();
        }

        return result;
    }

    public JSONArray getAnswerByQuestionId(String questionId) throws JSONException {
        String[] columns = new String[] {
                "AnswerId",
                "QuestionId",
                "Answer",
                "FollowupId"
        };

        JSONArray result = new JSONArray();

        // Returns an empty array when the question has no answers.
        Cursor cursor = db.query(true, "TIPS_ANSWER", columns, "QuestionId=?", new String[] {questionId}, null, null, null, null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("AnswerId", cursor.getString(0));
                    object.put("QuestionId", cursor.getString(1));
                    object.put("Answer", getTextByLanguage(cursor.getString(2)));

                    // A NULL FollowupId is stored as "", so every answer object carries a string
                    // in that key.
                    if (cursor.getString(3) == null) object.put("FollowupId", "");
                    else object.put("FollowupId", cursor.getString(3));

                    result.put(object);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }

        return result;
    }

    public JSONArray getResultByAnswerId(String answerId) throws JSONException {
        String[] columns = new String[] {
                "ResultId",
                "AnswerId",
                "Result"
        };

        JSONArray result = new JSONArray();

        // Returns an empty array when the answer has no results; each entry's Result text is
        // resolved to the current language.
        Cursor cursor = db.query(true, "TIPS_RESULT", columns, "AnswerId=?", new String[] {answerId}, null, null, null, null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("ResultId", cursor.getString(0));
                    object.put("AnswerId", cursor.getString(1));
                    object.put("Result", getTextByLanguage(cursor.getString(2)));
                    result.put(object);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }

        return result;
    }

    private String getTextByLanguage(String text) throws JSONException {
        // Example: with app_language unset, {"EN":"Stay indoors"} returns "Stay indoors". It
        // throws JSONException if the column is not a JSON object or lacks the selected language
        // key.
        JSONObject object = new JSONObject(text);
        return object.getString(prefs.getString("app_language", "EN"));
    }
}
