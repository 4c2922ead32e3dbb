/*
 * Drives MyActivity's navigation drawer through its entries and checks each screen against the
 * backend's data. The screens covered are the recent alerts list with its share button and
 * pull-to-refresh, the river and road camera lists, the tips questions, contacts, the tweet dialog
 * and sign-in. Before every test a user id is stored in preferences and the activity is built and
 * resumed. Several tests run the same checks twice: once on the screen the drawer opens, and once
 * on a zaldator.banjiralerts.fragment class placed in the same frame with showInFrame.
 */
package com.zaldator.banjiralerts;

import static com.zaldator.banjiralerts.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldator.banjiralerts.fragment.MyContactFragment;
import com.zaldator.banjiralerts.views.LoginActivity;
import com.zaldator.banjiralerts.views.TipsResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import zaldator.banjiralerts.MyActivity;

/** The drawer's entries 2 to 8, each started from MyActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends AppTestSupport {

    /**
     * The toast text the screens show when a request or a share fails.
     */
    private static final String ERROR = "An error has occcured. Please try again.";

    private ActivityController<MyActivity> controller;
    private MyActivity activity;

    @Before
    public void launch() {
        // Stored before setup, so the id is already there when the activity starts.
        context().getSharedPreferences("APP_PARAMETERS", 0).edit().putString("parse_user_id", "U-tester").commit();
        // setup takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Clicks the drawer row directly, with the position as both position and id. It then runs the
     * main thread briefly so the fragment transaction and any request it starts can proceed.
     */
    private void open(int position) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        idleFor(100);
    }

    /**
     * getChildCount counts only rows laid out on screen, not the adapter's items, so this waits
     * until the list exists and shows at least one row.
     */
    private ListView listWithRows() {
        waitUntil(() -> activity.findViewById(R.id.listview) != null
                && ((ListView) activity.findViewById(R.id.listview)).getChildCount() > 0);
        return (ListView) activity.findViewById(R.id.listview);
    }

    @Test
    public void recentAlertsListRefreshesAndSharesTheTappedRow() {
        open(2);
        alertsShareTheTappedRowAndRefresh();
        // The second pass repeats every check on
        // zaldator.banjiralerts.fragment.RecentAlertFragment, placed in the same frame.
        showInFrame(activity, new zaldator.banjiralerts.fragment.RecentAlertFragment());
        alertsShareTheTappedRowAndRefresh();
    }

    private void alertsShareTheTappedRowAndRefresh() {
        ListView list = listWithRows();
        // More than one alert is needed, because position 1 is taken from the adapter below.
        assertTrue(list.getChildCount() > 1);
        View row = list.getChildAt(0);
        assertEquals("Tanah Merah", ((TextView) row.findViewById(R.id.textLocation)).getText().toString());
        TextView severity = (TextView) row.findViewById(R.id.textSeverity);
        assertEquals("DANGER", severity.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.danger), severity.getCurrentTextColor());
        assertEquals("1 hour ago", ((TextView) row.findViewById(R.id.textTime)).getText().toString());

        // A click on a drawn row must enable that row's drawing cache and start an ACTION_SEND
        // intent that carries a stream extra.
        row.findViewById(R.id.btnShare).performClick();
        assertTrue(row.isDrawingCacheEnabled());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A row never drawn gives no image to save: the user is told and nothing is shared.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnShare).performClick();
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The DANGER row, recycled for the NORMAL alert, takes the normal colour.
        View recycled = list.getAdapter().getView(4, row, list);
        assertEquals(activity.getResources().getColor(R.color.normal), ((TextView) recycled.findViewById(R.id.textSeverity)).getCurrentTextColor());

        pullToRefresh(list);
    }

    /** Pulls the list down, scrolls it before the reply, and waits until the reply has replaced its rows. */
    private void pullToRefresh(ListView list) {
        // Kept so the reply can be detected: a refresh installs a new adapter rather than updating
        // this one, so a change of identity shows that the reply arrived.
        Object adapter = list.getAdapter();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)).onRefresh();
        assertTrue(swipe.isRefreshing());
        // Scrolling a full page while the request is pending runs the list's scroll handling
        // before the new adapter arrives.
        list.scrollListBy(list.getHeight());
        // The spinner could stop before the adapter changes or after it, so both conditions are
        // awaited.
        waitUntil(() -> list.getAdapter() != adapter && !swipe.isRefreshing());
    }

    @Test
    public void aFailedAlertsRequestStopsTheSpinnersAndSaysSo() {
        // With the backend stopped, nothing answers on the server port, so the alerts request
        // fails.
        backend.stop();
        open(2);
        spinnersStopWithAToast();
        showInFrame(activity, new zaldator.banjiralerts.fragment.RecentAlertFragment());
        spinnersStopWithAToast();
    }

    private void spinnersStopWithAToast() {
        // Counted before waiting, so the check below proves exactly one new toast for this failure
        // and not one left over from the first pass.
        int toasts = ShadowToast.shownToastCount();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        waitUntil(() -> !swipe.isRefreshing());
        // progress_bar is looked up in the whole activity, so whichever fragment is showing must
        // hide it when the request fails.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertsThatArriveAfterTheUserLeftAreDropped() throws Exception {
        // Every call is answered with an empty result after one second, so each reply arrives only
        // after the screen below has been destroyed.
        answerEveryCall("{\"result\":[]}", 1000);
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        // One pass of the main looper lets the screen start its request, while the one-second
        // delay keeps the reply from arriving yet.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is paused, stopped and destroyed, in Android's order, while the request is
        // still in flight.
        controller.pause().stop().destroy();

        // launch builds a new activity and replaces both controller and activity for the second
        // pass.
        launch();
        showInFrame(activity, new zaldator.banjiralerts.fragment.RecentAlertFragment());
        controller.pause().stop().destroy();
        // Two seconds covers both delayed replies. The test has no assertions, so it passes when
        // handling those replies on destroyed screens throws nothing.
        idleFor(2000);
    }

    @Test
    public void riverCamerasListTheChosenStatesCameras() {
        // Position 3 first asks for a state in a dialog that lists R.array.states_array.
        open(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] states = activity.getResources().getStringArray(R.array.states_array);
        // The index is looked up in the resource rather than written as a number, so the click
        // still picks Selangor if the list's order changes.
        int selangor = java.util.Arrays.asList(states).indexOf("Selangor");
        dialog.getListView().performItemClick(null, selangor, selangor);

        ListView list = listWithRows();
        assertEquals(2, list.getAdapter().getCount());
        // One line per row, so each camera row shows only its address as visible text.
        assertEquals("Sungai Klang, Jambatan Sri Muda, Shah Alam\nSungai Klang, Jambatan Kota, Klang\n", textOf(list));
        ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.imageViewMap);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void roadCamerasListAndRefresh() {
        // No dialog is answered here: the road camera list loads straight away.
        open(4);
        ListView list = listWithRows();
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(textOf(list).startsWith("Federal Highway, Subang\n"));

        // The same refresh check as the alerts screen, so this screen's fragment must also be the
        // frame's refresh listener.
        pullToRefresh(list);
    }

    @Test
    public void tipsFollowTheirAnswersFollowUps() {
        open(5);
        // Each question is a card whose inner_card_container holds that question's answers in
        // order.
        LinearLayout tips = (LinearLayout) activity.findViewById(R.id.tips_container);
        assertEquals("When do you need advice?\nBefore a flood\nDuring a flood\nAfter a flood\n"
                + "Is your home in a flood-prone area?\nYes\nNo\n", textOf(tips));
        ViewGroup first = (ViewGroup) tips.getChildAt(0).findViewById(R.id.inner_card_container);
        ViewGroup extra = (ViewGroup) tips.getChildAt(1).findViewById(R.id.inner_card_container);

        extra.getChildAt(1).performClick(); // "N": nothing
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A null latest toast means no toast at all has been shown in this test so far.
        assertNull(ShadowToast.getLatestToast());

        first.getChildAt(2).performClick(); // another question: not there yet
        assertEquals("Feature is coming soon..", ShadowToast.getTextOfLatestToast());

        first.getChildAt(0).performClick(); // no follow-up: the results
        Intent results = shadowOf(activity).getNextStartedActivity();
        // Built from the intent the tap started, as the system would start it.
        TipsResultActivity resultActivity = Robolectric.buildActivity(TipsResultActivity.class, results).setup().get();
        assertEquals("Before a flood\nKeep an emergency bag with documents, medicine, water and a torch.\n"
                + "Know the way to the nearest evacuation centre.\n", textOf(resultActivity.findViewById(R.id.result_container)));
        // The up arrow arrives as the android.R.id.home item and must finish the results screen.
        resultActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(resultActivity.isFinishing());
    }

    @Test
    public void myContactsOpens() {
        open(6);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MyContactFragment);
        assertEquals("My contacts", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void tweetNeedsTextThenSendsItAndCloses() {
        open(7);
        // The tweet screen is a framework DialogFragment, so it is found by its "tweet" tag
        // through getFragmentManager, not the support manager.
        DialogFragment tweet = (DialogFragment) activity.getFragmentManager().findFragmentByTag("tweet");
        Dialog dialog = tweet.getDialog();
        View send = dialog.findViewById(R.id.btnTweet);

        // With the text field empty, sending only shows a toast, and the same dialog stays usable
        // for the next try.
        send.performClick();
        assertEquals("Please write something", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.tweetText)).setText("Water rising at Sri Muda");
        send.performClick();
        // Waiting for the dialog to close gives the send time to reach the backend, which must
        // then hold exactly this one text.
        waitUntil(() -> !dialog.isShowing());
        assertEquals("Sending tweet to BanjirAlert successful!", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Collections.singletonList("Water rising at Sri Muda"), backend.tweets);
    }

    @Test
    public void signInReportsThatNoServiceAnswers() {
        open(8);
        // Position 8 starts LoginActivity as a separate activity rather than showing a fragment.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();

        loginActivity.findViewById(R.id.btn_login).performClick();
        // The tag and the message must match the app's log call exactly.
        assertTrue(ShadowLog.getLogsForTag("BANJIR_ALERTS").stream().anyMatch(log -> log.msg.equals("twtitter fail")));

        // A sign-in flow that returns its result reaches the button's callback too.
        ShadowLog.clear();
        // Request code 1 with RESULT_OK and no data is delivered to the activity, which must route
        // it to the login button's callback.
        shadowOf(loginActivity).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("BANJIR_ALERTS").stream().anyMatch(log -> log.msg.equals("twtitter fail")));
    }
}
