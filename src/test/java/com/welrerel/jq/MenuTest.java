/*
 * Starts the app from its launcher intent and checks, by clicking views under Robolectric, where
 * the main menu leads. Each mode opens JStartActivity, whose buttons start or resume
 * JGameActivity; the option dialog writes "soundstate", and the highscore button opens a two-tab
 * score screen. The class extends WithRankServer so that network requests the menu makes, such as
 * the launch report that ScoreTest checks, reach the local test server.
 */
package com.welrerel.jq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TabHost;

import com.admob.android.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends WithRankServer {

    /**
     * Resolving the package's launch intent shows that the manifest names JMainActivity as the
     * launcher; setup then takes it to resumed and visible.
     */
    private JMainActivity openMenu() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welrerel.jq");
        assertEquals(JMainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(JMainActivity.class, launch).setup().get();
    }

    /**
     * getNextStartedActivity hands back, and consumes, the oldest intent the activity started that
     * hasn't been fetched yet, or null if there is none.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainMenuOpensWithItsButtonsAndAd() {
        JMainActivity main = openMenu();
        for (int id : new int[] {R.id.classicgame, R.id.infinitegame, R.id.option, R.id.highscore}) {
            // getGlobalVisibleRect is true only when some part of the button is on screen.
            assertTrue(main.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        assertTrue(main.findViewById(R.id.ad1) instanceof AdView);
    }

    @Test
    public void modesOpenStartScreenWhoseButtonsStartOrResumeTheGame() {
        JMainActivity main = openMenu();
        int[] buttons = {R.id.infinitegame, R.id.classicgame};
        for (int mode = 0; mode < 2; mode++) {
            // The infinite button carries mode 0 and the classic button mode 1.
            Intent select = click(main, buttons[mode]);
            assertEquals(JStartActivity.class.getName(), select.getComponent().getClassName());
            assertEquals(mode, select.getIntExtra(JGameActivity.GAMEMODE_FLAG, -1));
            JStartActivity start = Robolectric.buildActivity(JStartActivity.class, select).setup().get();
            int[] startButtons = {R.id.start, R.id.resume};
            for (int resume = 0; resume < 2; resume++) {
                Intent game = click(start, startButtons[resume]);
                assertEquals(JGameActivity.class.getName(), game.getComponent().getClassName());
                assertEquals(mode, game.getIntExtra(JGameActivity.GAMEMODE_FLAG, -1));
                // Each default is the opposite of the expected value, so a missing extra fails the
                // check; the start button sends false and the resume button true.
                assertEquals(resume == 1, game.getBooleanExtra(JGameActivity.RESUME_FLAG, resume != 1));
            }
        }
    }

    @Test
    public void optionDialogStoresSoundState() {
        JMainActivity main = openMenu();
        SharedPreferences prefs = main.getSharedPreferences(JGameActivity.JPREFS, Context.MODE_PRIVATE);
        for (int answer : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            main.findViewById(R.id.option).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(answer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // As above, the default is the wrong answer, so the key must be written: false for the
            // negative button and true for the positive.
            assertEquals(answer == DialogInterface.BUTTON_POSITIVE, prefs.getBoolean("soundstate", answer != DialogInterface.BUTTON_POSITIVE));
        }
    }

    @Test
    public void highscoreOpensTabsForMyScoreAndGlobalRank() {
        Intent scores = click(openMenu(), R.id.highscore);
        assertEquals(JScoreActivity.class.getName(), scores.getComponent().getClassName());
        JScoreActivity activity = Robolectric.buildActivity(JScoreActivity.class, scores).setup().get();
        TabHost tabs = activity.getTabHost();
        // The tab tagged "myscore" must open JMyScore, and the one tagged "global"
        // JGlobalClassicScore.
        assertEquals(JMyScore.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("myscore")).getContentAsIntent().getComponent().getClassName());
        assertEquals(JGlobalClassicScore.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("global")).getContentAsIntent().getComponent().getClassName());
    }
}
