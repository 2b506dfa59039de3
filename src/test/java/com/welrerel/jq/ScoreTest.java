/*
 * Checks the score screens and the launch report against the RankServer that WithRankServer starts
 * fresh for each test, seeding its players through the app's own getURLresult. Requests go out on
 * background tasks that run only inside runTasks, so each test calls it after a click. It then
 * reads the views, the saved preferences, toasts and server.requests, the path?query strings the
 * server received.
 */
package com.welrerel.jq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest extends WithRankServer {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(JGameActivity.JPREFS, Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sends a player's scores to the rank server as the app does. */
    private static void addPlayer(String name, int classicscore, int timescore) throws InterruptedException {
        // This runs off the main thread because WithRankServer fails a test that sends a request
        // from it; id=0 makes the server add a new player with the next id.
        offMainThread(() -> JGlobalClassicScore.getURLresult("http://rankserver.example/jq/myrank?id=0&name=" + name
                + "&classicscore=" + classicscore + "&timescore=" + timescore));
    }

    private JMyScore myScore() {
        return Robolectric.buildActivity(JMyScore.class).setup().get();
    }

    @Test
    public void myScoreShowsLocalHighscoresNameAndRanks() {
        prefs().edit().putInt("highscore", 120).putInt("chighscore", 300).putString("playername", "Ann")
                .putString("rank", "4").putString("crank", "9").commit();
        JMyScore activity = myScore();
        View root = activity.getWindow().getDecorView();
        // The "highscore" value fills the Classic line and "chighscore" the Action line.
        assertEquals("Local Classic Highscore is: 120\nLocal Action Highscore is: 300", text(root, R.id.localhighscore_number));
        assertEquals("Ann", text(root, R.id.username));
        assertEquals("4", text(root, R.id.myrank));
        assertEquals("9", text(root, R.id.mycrank));
    }

    @Test
    public void getRankAsksForANameThenSendsBothScores() throws InterruptedException {
        addPlayer("Bob", 500, 100);
        prefs().edit().putInt("highscore", 120).putInt("chighscore", 300).commit();
        JMyScore activity = myScore();
        activity.findViewById(R.id.getRank).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(20, ((InputFilter.LengthFilter) input.getFilters()[0]).getMax());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("name can not be empty", ShadowToast.getTextOfLatestToast());
        // An empty name only raises a toast; the server still holds just the one request from
        // adding Bob.
        assertEquals(1, server.requests.size());

        input.setText("Ann Lee");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        assertFalse(dialog.isShowing());
        // With no saved id, the app sends myrank with id=0, then mycrank with the id the server
        // gave back, 2. Both carry the name with its space encoded as +.
        assertEquals(Arrays.asList("/jq/myrank?id=0&name=Ann+Lee&classicscore=120&timescore=300",
                "/jq/mycrank?id=2&name=Ann+Lee&classicscore=120&timescore=300"), server.requests.subList(1, 3));
        View root = activity.getWindow().getDecorView();
        // myrank ranks by classic score, where Bob's 500 beats 120, so Ann is 2; mycrank ranks by
        // time score, where 300 beats 100, so she is 1.
        assertEquals("2", text(root, R.id.myrank));
        assertEquals("1", text(root, R.id.mycrank));
        assertEquals("Ann Lee", text(root, R.id.username));
        assertEquals("2", prefs().getString("id", ""));
        assertEquals("Ann Lee", prefs().getString("playername", ""));
        assertEquals("2", prefs().getString("rank", ""));
        assertEquals("1", prefs().getString("crank", ""));

        ShadowDialog.reset();
        addPlayer("Cy", 50, 900);
        myScore().findViewById(R.id.getRank).performClick();
        runTasks();
        // Once a name is saved, no dialog opens and the last request is mycrank under the saved
        // id; Cy's time score of 900 pushes the rank to 2.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("/jq/mycrank?id=2&name=Ann+Lee&classicscore=120&timescore=300", server.requests.get(server.requests.size() - 1));
        assertEquals("2", prefs().getString("crank", ""));
    }

    private JGlobalClassicScore globalRank() throws InterruptedException {
        JGlobalClassicScore activity = Robolectric.buildActivity(JGlobalClassicScore.class).setup().get();
        runTasks();
        return activity;
    }

    /** The rows that the list shows, as "rank name score". */
    private static String rows(JGlobalClassicScore activity) {
        ListView list = activity.findViewById(R.id.gcr_listview);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.append(text(row, R.id.rirank)).append(' ').append(text(row, R.id.riname)).append(' ')
                    .append(text(row, R.id.ricscore)).append('\n');
        }
        return shown.toString();
    }

    @Test
    public void globalRankPagesThroughBothModes() throws InterruptedException {
        for (int i = 1; i <= 25; i++)
            addPlayer("P" + i, i * 10, 1000 - i);
        JGlobalClassicScore activity = globalRank();
        View pre = activity.findViewById(R.id.pre_page), next = activity.findViewById(R.id.next_page);
        String page1 = rows(activity);
        assertTrue(page1.startsWith("1. P25 250\n2. P24 240\n"));
        // A page holds 20 records. Page 1 disables the previous button, and the last page, with
        // the remaining five, disables next.
        assertEquals(20, page1.split("\n").length);
        assertFalse(pre.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        runTasks();
        assertEquals("21. P5 50\n22. P4 40\n23. P3 30\n24. P2 20\n25. P1 10\n", rows(activity));
        assertTrue(pre.isEnabled());
        assertFalse(next.isEnabled());
        pre.performClick();
        runTasks();
        assertEquals(page1, rows(activity));
        assertFalse(pre.isEnabled());
        assertTrue(next.isEnabled());

        ((Spinner) activity.findViewById(R.id.modeSpinner)).setSelection(1);
        runTasks();
        // Choosing the second mode refetches page 1 ranked by time score through /jq/gctrank, with
        // P1's 999 first.
        assertTrue(rows(activity).startsWith("1. P1 999\n2. P2 998\n"));
        assertEquals("/jq/gctrank?index=1", server.requests.get(server.requests.size() - 1));
    }

    @Test
    public void mainMenuSendsTheLaunchReport() throws InterruptedException {
        Robolectric.buildActivity(JMainActivity.class).setup();
        runTasks();
        Robolectric.buildActivity(JMainActivity.class).setup();
        runTasks();
        // The first launch is reported as new with pun=1 and the second as old with pun=2; id
        // stays 0 because no id has been saved.
        assertEquals(Arrays.asList("/jq/stat?id=0&ou=new&pun=1", "/jq/stat?id=0&ou=old&pun=2"), server.requests);
    }

    @Test
    public void unreachableServerShowsNetworkError() throws IOException, InterruptedException {
        prefs().edit().putString("playername", "Ann").putString("rank", "4").putString("crank", "9").commit();
        // This points the proxy at a closed port, so every request fails to connect.
        cutOffRankServer();
        JMyScore activity = myScore();
        activity.findViewById(R.id.getRank).performClick();
        runTasks();
        String error = activity.getString(R.string.networkerror);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // A failed request shows the network error toast and leaves the shown and saved ranks as
        // they were.
        assertEquals("4", text(activity.getWindow().getDecorView(), R.id.myrank));
        assertEquals("9", prefs().getString("crank", ""));

        ShadowToast.reset();
        JGlobalClassicScore list = globalRank();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(list));
    }

    @Test
    public void listNamesKeepTheirAtSignsAndBadRecordsAreSkipped() throws InterruptedException {
        addPlayer("x@y", 30, 0);
        addPlayer("a:b", 20, 0);
        addPlayer("Cy", 10, 0);
        // The name sent as x@y is listed as x#y. The record for a:b, whose name holds the ':'
        // field separator, is left out, so rank 2 is missing and Cy stays 3.
        assertEquals("1. x#y 30\n3. Cy 10\n", rows(globalRank()));
    }
}
