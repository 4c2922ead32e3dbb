/*
 * Reads a tree of tips, made of questions, answers and results, from a local SQLite database and
 * returns each step as org.json objects. createDatabase asks DatabaseHelper to create and open the
 * database. open must then be called, because every query method uses db and only open assigns it.
 * A question comes with its answers, each answer's FollowupId can be passed to
 * getQuestionByFollowupId to reach the next question, and getResultByAnswerId gives the results
 * for an answer. Every text column holds a JSON object keyed by language, and the app_language
 * preference picks which entry is returned.
 */
package zaldator.banjiralerts.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldator.banjiralerts.database.DatabaseHelper;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseTipsAdapter {

	private final Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
    /**
     * This is the same APP_PARAMETERS store where the rest of the app keeps app_language.
     */
    private SharedPreferences prefs;

	public DatabaseTipsAdapter(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
        prefs = context.getSharedPreferences("APP_PARAMETERS", Context.MODE_PRIVATE);
	}

	/**
	 * IOException and SQLException are printed and swallowed, so this returns the adapter even
	 * when setup failed, and the caller gets no signal.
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
                "QuestionId", "Question"
        };

        JSONObject result = new JSONObject();
        // Question starts as an empty object, so when no row is flagged the caller gets
        // {"Question":{}} with no Answer key.
        result.put("Question", new JSONObject());

        Cursor cursor = db.query(true, "TIPS_QUESTION",
                columns,
                "IsFirstQuestion=1",
                null,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            String questionId = null;
            // Every matching row writes into the same Question object. If several rows match, the
            // last one wins, and its id alone selects the answers.
            do {
                JSONObject questionObj = result.getJSONObject("Question");
                questionId = cursor.getString(0);
                questionObj.put("QuestionId", questionId);
                questionObj.put("Question", getTextByLanguage(cursor.getString(1)));
            } while (cursor.moveToNext());

            result.put("Answer", getAnswerByQuestionId(questionId));
        }
        // Closed whether or not a row matched.
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Same result shape as getFirstQuestion, but the row is chosen by QuestionId. An answer's
     * FollowupId is the value passed in here.
     */
    public JSONObject getQuestionByFollowupId(String followupId) throws JSONException {
        String[] columns = new String[] {
                "QuestionId", "Question"
        };

        JSONObject result = new JSONObject();
        result.put("Question", new JSONObject());

        Cursor cursor = db.query(true, "TIPS_QUESTION",
                columns,
                "QuestionId=?",
                new String[] { followupId },
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            String questionId = null;
            do {
                JSONObject questionObj = result.getJSONObject("Question");
                questionId = cursor.getString(0);
                questionObj.put("QuestionId", questionId);
                questionObj.put("Question", getTextByLanguage(cursor.getString(1)));
            } while (cursor.moveToNext());

            result.put("Answer", getAnswerByQuestionId(questionId));
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns an empty array when the question has no answers or the cursor is null.
     */
    public JSONArray getAnswerByQuestionId(String questionId) throws JSONException {
        String[] columns = new String[] {
                "AnswerId", "QuestionId", "Answer", "FollowupId"
        };

        JSONArray result = new JSONArray();

        Cursor cursor = db.query(true, "TIPS_ANSWER",
                columns,
                "QuestionId=?",
                new String[] { questionId },
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                JSONObject object = new JSONObject();
                object.put("AnswerId", cursor.getString(0));
                object.put("QuestionId", cursor.getString(1));
                object.put("Answer", getTextByLanguage(cursor.getString(2)));

                // A null FollowupId becomes an empty string, so every answer object carries the
                // key. A caller can test it for emptiness instead of checking whether it exists.
                if (cursor.getString(3) == null) {
                    object.put("FollowupId", "");
                } else {
                    object.put("FollowupId", cursor.getString(3));
                }

                result.put(object);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Same cursor-to-array pattern as getAnswerByQuestionId, over TIPS_RESULT rows that match the
     * answer id.
     */
    public JSONArray getResultByAnswerId(String answerId) throws JSONException {
        String[] columns = new String[] {
                "ResultId", "AnswerId", "Result"
        };

        JSONArray result = new JSONArray();

        Cursor cursor = db.query(true, "TIPS_RESULT",
                columns,
                "AnswerId=?",
                new String[] { answerId },
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                JSONObject object = new JSONObject();
                object.put("ResultId", cursor.getString(0));
                object.put("AnswerId", cursor.getString(1));
                object.put("Result", getTextByLanguage(cursor.getString(2)));
                result.put(object);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * For example, with app_language unset and the text {"EN":"Stay indoors"}, this returns "Stay
     * indoors". Text that is not JSON, or that lacks the chosen language key, throws JSONException
     * up to the public method that called it.
     */
    private String getTextByLanguage(String text) throws JSONException {
        JSONObject object = new JSONObject(text);
        return object.getString(prefs.getString("app_language", "EN"));
    }
}
