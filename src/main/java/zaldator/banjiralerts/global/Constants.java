package zaldator.banjiralerts.global;

/**
 * Shared compile-time constants: Parse cloud function names, preference file and key names,
 * database and table names, SQL clause fragments, field-name strings, status labels, location
 * request intervals and an activity request code. As static final strings and ints, they are
 * inlined into every class that uses them.
 */
public class Constants {
    public static final String TAG = "BANJIR_ALERTS";
    public static final String GOOGLE_API_MAPS_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
    public static final String PARSE_APPLICATION_KEY = "YOUR_PARSE_APPLICATION_KEY";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    public static final String TWITTER_API_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_API_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * CommonFunctions passes these names to ParseFunctions.performParseTransaction to choose the
     * cloud function to run.
     */
    public static final String PARSE_LOGIN = "Login";
    public static final String PARSE_GET_FORECAST_BY_LOCATION = "MainGet";
    public static final String PARSE_GET_ADDRESS_LAT_LONG = "GeoGet";
    public static final String PARSE_SAVE_FAVOURITE_LOCATION = "FavouriteSave";
    public static final String PARSE_DELETE_FAVOURITE_LOCATION = "FavouriteDelete";
    public static final String PARSE_GET_FAVOURITE_LOCATION = "FavouriteGet";
    public static final String PARSE_GET_FAVOURITE_DETAILS = "FavouriteDetailGet";
    public static final String PARSE_GET_RECENT_ALERT = "AlertsGet";

    /**
     * Name of the SharedPreferences file and its keys. CommonFunctions reads the Parse user id
     * from this file under PREF_KEY_PARSE_USER_ID.
     */
    public static final String PREF_FILE_APP = "APP_PARAMETERS";
    public static final String PREF_KEY_INSTALLATION_ID = "installation_id";
    public static final String PREF_KEY_PARSE_USER_ID = "parse_user_id";
    public static final String PREF_KEY_APP_MASTER_ACTIONBAR = "master_actionbar";
    public static final String PREF_APP_LANGUAGE = "app_language";
    public static final String PREF_CURRENT_LATITUDE = "current_latitude";
    public static final String PREF_CURRENT_LONGITUDE = "current_longitude";
    public static final String PREF_IS_LOGIN = "is_login";

    public static final String DEFAULT_APP_LANGUAGE = "EN";

    public static final String DATABASE_NAME = "T23.db";
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_TABLE_QUESTION = "TIPS_QUESTION";
    public static final String DATABASE_TABLE_ANSWER = "TIPS_ANSWER";
    public static final String DATABASE_TABLE_RESULT = "TIPS_RESULT";

    /**
     * SQL fragments meant for string concatenation. The leading and trailing spaces in
     * OPERATOR_AND and the ORDER_ values let them join clauses without extra spacing.
     */
    public static final String EQUALS = "=";
    public static final String OPERATOR_AND = " AND ";
    public static final String ORDER_DESC = " DESC";
    public static final String ORDER_ASC = " ASC";

    public static final String KEY_ANSWER = "Answer";
    public static final String KEY_ANSWERID = "AnswerId";
    public static final String KEY_FOLLOWUPID = "FollowupId";
    public static final String KEY_ISFIRSTQUESTION = "IsFirstQuestion";
    public static final String KEY_QUESTION = "Question";
    public static final String KEY_QUESTIONID = "QuestionId";
    public static final String KEY_RESULT = "Result";
    public static final String KEY_RESULTID = "ResultId";

    /**
     * Status labels, kept as plain strings so they can be compared with text values.
     */
    public static final String STATUS_NORMAL = "NORMAL";
    public static final String STATUS_WARNING = "WARNING";
    public static final String STATUS_DANGER = "DANGER";

    /**
     * Both values are in milliseconds. GooglePlayServices uses them as the location request
     * interval and fastest interval, so updates are asked for about once a second and accepted no
     * faster.
     */
    public static final int LOCATION_UTILITIES_UPDATE_INTERVAL = 1000;
    public static final int FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000;

    /**
     * Activity-result request code; the result is matched back to its request by this value.
     */
    public static final int REQUEST_CODE_SEARCH_ACTIVITY = 69;
}
