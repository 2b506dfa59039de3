/*
 * Drives JGameActivity and its GameView under Robolectric by ticking the paused main looper in 50
 * ms steps and tapping board cells, then reads the view's fields. Most tests first call
 * startSettled, which swaps in board(), a fixed-seed Random and an empty special grid, so clears,
 * refills and scores repeat exactly. Cells are grid[column][row] with row 0 at the top, and gems
 * fall toward higher rows.
 */
package com.welrerel.jq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private ActivityController<JGameActivity> controller;
    private GameView gv;

    private void start(int mode, boolean resume) {
        Intent intent = new Intent().putExtra(JGameActivity.GAMEMODE_FLAG, mode).putExtra(JGameActivity.RESUME_FLAG, resume);
        controller = Robolectric.buildActivity(JGameActivity.class, intent).setup();
        gv = controller.get().findViewById(R.id.jewelgv);
    }

    /** A new game, settled, at level 1 with no score, on a board of {@link #board()} with no special gem and fixed refills. */
    private void startSettled(int mode) {
        start(mode, false);
        tick(60);
        gv.grid = board();
        gv.special = new int[8][8];
        gv.random = new Random(7);
        // Score and level are reset only after these ticks, so nothing scored while the new board
        // settled leaks into a test.
        tick(6);
        gv.gameScore = 0;
        gv.level = 1;
    }

    private void tick(int n) {
        // One tick is 50 ms of the paused main looper's clock, so tick(60) runs 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L * n));
    }

    private void tap(int i, int j) {
        // A tap is a lone ACTION_DOWN 20 px right of and below the top-left corner of cell (i, j),
        // so i picks the column and j the row.
        long now = SystemClock.uptimeMillis();
        gv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                gv.beginDrawX + i * gv.caseWidth + 20, gv.beginDrawY + j * gv.caseHeight + 20, 0));
    }

    /** Ticks until the score changes; returns how many ticks that took. */
    private int ticksToScore() {
        int before = gv.gameScore, n = 0;
        while (gv.gameScore == before && n < 100) {
            tick(1);
            n++;
        }
        return n;
    }

    /** Gems 1..4 in 2x2 tiles: no line of three and no move. */
    private static int[][] board() {
        int[][] b = new int[8][8];
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++)
                b[i][j] = i % 2 + 2 * (j % 2) + 1;
        return b;
    }

    /** Plants 5s at (0,3), (1,3) and (2,4): swapping (2,3) and (2,4) lines up three. */
    private static int[][] boardWithMove() {
        int[][] b = board();
        b[0][3] = b[1][3] = b[2][4] = 5;
        return b;
    }

    private static boolean hasLine(int[][] g) {
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++)
                if (i < 6 && g[i][j] == g[i + 1][j] && g[i][j] == g[i + 2][j]
                        || j < 6 && g[i][j] == g[i][j + 1] && g[i][j] == g[i][j + 2])
                    return true;
        return false;
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(JGameActivity.JPREFS, Context.MODE_PRIVATE);
    }

    @Test
    public void playSwapsClearsLinesAndSwapsBackOtherwise() {
        start(0, false);
        // After 10 s of play from a random start, the board must hold only gems 1 to 8 and no
        // standing line of three.
        tick(200);
        for (int[] column : gv.grid)
            for (int gem : column)
                assertTrue(gem >= 1 && gem <= 8);
        assertFalse(hasLine(gv.grid));

        startSettled(0);
        gv.grid = boardWithMove();
        tap(5, 5);
        assertTrue(gv.isSelected);
        // The swap makes no line, yet it first goes through, putting the 2 from (5,6) into (5,5),
        // and is undone within ten ticks.
        tap(5, 6);
        assertEquals(board()[5][6], gv.grid[5][5]);
        tick(10);
        assertArrayEquals(boardWithMove(), gv.grid);

        tap(2, 3);
        tap(2, 4);
        ticksToScore();
        assertTrue(gv.isClear);
        tap(5, 5);
        assertFalse(gv.isSelected);
        tick(40);
        // Three cleared gems score 3. Columns 0 to 2 each drop one row, row 0 gets a new gem, and
        // the 3 swapped into (2,4) stays put.
        assertEquals(3, gv.gameScore);
        int[][] before = boardWithMove();
        for (int i = 0; i < 3; i++) {
            assertTrue(gv.grid[i][0] >= 1 && gv.grid[i][0] <= 8);
            for (int j = 1; j <= 3; j++)
                assertEquals(before[i][j - 1], gv.grid[i][j]);
        }
        assertEquals(before[2][3], gv.grid[2][4]);
        assertFalse(hasLine(gv.grid));
    }

    @Test
    public void classicTimeRunsDownGrowsWithClearsAndEndsTheGame() {
        startSettled(1);
        int t = gv.timeRemaining;
        tick(1);
        // In classic mode (mode 1), each tick takes TIMESTEP off the clock.
        assertEquals(t - GameView.TIMESTEP, gv.timeRemaining);

        gv.grid = boardWithMove();
        gv.timeRemaining = 1000;
        tap(2, 3);
        tap(2, 4);
        int ticks = ticksToScore();
        // Each of the three cleared gems adds CLEARTIME, less one TIMESTEP for every tick spent
        // waiting for the score.
        assertEquals(1000 + 3 * GameView.CLEARTIME - ticks * GameView.TIMESTEP, gv.timeRemaining);

        tick(40);
        gv.grid = boardWithMove();
        gv.timeRemaining = GameView.CLASSIC_TIME_T - 100;
        tap(2, 3);
        tap(2, 4);
        ticksToScore();
        // The bonus can't lift the clock past CLASSIC_TIME_T: on the scoring tick it sits one
        // TIMESTEP below that cap.
        assertEquals(GameView.CLASSIC_TIME_T - GameView.TIMESTEP, gv.timeRemaining);

        tick(40);
        gv.grid = boardWithMove();
        gv.timeRemaining = GameView.TIMESTEP;
        tick(1);
        // Once the last TIMESTEP runs out the game is over, and later swaps score nothing.
        assertEquals(GameView.ST_OVER, GameView.gameState);
        int score = gv.gameScore;
        tap(2, 3);
        tick(20);
        tap(2, 4);
        tick(40);
        assertEquals(score, gv.gameScore);
    }

    @Test
    public void infiniteEndsWhenNoMoveIsLeft() {
        startSettled(0);
        gv.grid = boardWithMove();
        // Over 121 ticks, just over 6 s, a board that has a move keeps playing and hints at (0,3),
        // one of the planted 5s.
        tick(121);
        assertEquals(GameView.ST_PLAYING, GameView.gameState);
        assertEquals(0, gv.hintI);
        assertEquals(3, gv.hintJ);

        gv.grid = board();
        // The same wait on board(), which has no move, ends the game.
        tick(121);
        assertEquals(GameView.ST_OVER, GameView.gameState);
    }

    @Test
    public void doubleTapOnScoreScreenEndsTheGame() {
        startSettled(0);
        gv.gameScore = 10;
        gv.toState(GameView.ST_OVER);
        tap(0, 0);
        // Taps 11 ticks (550 ms) apart aren't taken as a double tap, so the activity keeps
        // running.
        tick(11);
        tap(0, 0);
        assertFalse(controller.get().isFinishing());
        // An immediate next tap does make a double tap and opens a dialog, and only its positive
        // button finishes the activity.
        tap(0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(controller.get().isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());

        ShadowDialog.reset();
        startSettled(0);
        // With highScore above the game's score, a double tap finishes at once without a dialog;
        // ShadowDialog.reset keeps the earlier dialog from being found.
        gv.highScore = 20;
        gv.gameScore = 10;
        gv.toState(GameView.ST_OVER);
        tap(0, 0);
        tap(0, 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pauseSavesAndResumeRestoresEachMode() {
        startSettled(0);
        gv.special[1][1] = GameView.SPECIAL_4;
        gv.gameScore = 42;
        // Pausing in infinite mode records the score 42 in the "highscore" preference.
        controller.pause();
        assertEquals(42, prefs().getInt("highscore", 0));
        start(0, true);
        assertArrayEquals(board(), gv.grid);
        assertEquals(GameView.SPECIAL_4, gv.special[1][1]);
        assertEquals(42, gv.gameScore);

        startSettled(1);
        gv.gameScore = 7;
        gv.timeRemaining = 1234;
        controller.pause();
        start(1, true);
        assertArrayEquals(board(), gv.grid);
        assertEquals(7, gv.gameScore);
        assertEquals(1234 - GameView.TIMESTEP, gv.timeRemaining);

        gv.gameScore = 50;
        gv.toState(GameView.ST_OVER);
        controller.pause();
        // Pausing a finished game leaves the saved game score at the earlier 7 but records 50 as
        // "chighscore".
        assertEquals(7, prefs().getInt("cscore", 0));
        assertEquals(50, prefs().getInt("chighscore", 0));
    }

    @Test
    public void soundFollowsTheSoundOption() {
        for (boolean on : new boolean[] {false, true}) {
            prefs().edit().putBoolean("soundstate", on).commit();
            startSettled(0);
            gv.grid = boardWithMove();
            tap(2, 3);
            tap(2, 4);
            ticksToScore();
            SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(gv, "sf"), "soundPool");
            // The match sound plays on a clear only when "soundstate" was true as the game
            // started.
            assertEquals(on, shadowOf(pool).wasResourcePlayed(R.raw.match1));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gameScreenDrawsPlayingAndOverInBothModes() {
        for (int mode = 0; mode < 2; mode++) {
            startSettled(mode);
            View screen = controller.get().getWindow().getDecorView();
            // Native graphics mode makes draw render for real; the test passes if drawing both
            // states in both modes throws nothing.
            Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
            assertTrue(gv.getHeight() > 0);
            screen.draw(canvas);
            gv.toState(GameView.ST_OVER);
            screen.draw(canvas);
        }
    }

    @Test
    public void levelFollowsTheThresholds() {
        for (int i = 0; i < GameView.levelArray.length - 1; i++) {
            assertEquals(i + 1, GameView.getLevel(GameView.levelArray[i]));
            // Scores from levelArray[i] up to levelArray[i + 1] - 1 are level i + 1; for example,
            // a score of levelArray[0] is level 1.
            assertEquals(i + 1, GameView.getLevel(GameView.levelArray[i + 1] - 1));
        }
        // The last threshold still gives level levelArray.length - 1, so the top level has no
        // upper bound.
        assertEquals(GameView.levelArray.length - 1, GameView.getLevel(GameView.levelArray[GameView.levelArray.length - 1]));
    }

    /** Sets the board (and a special gem at (2,3)) and lets the game check it for lines. */
    private void check(int[][] b, int special) {
        gv.grid = b;
        gv.special = new int[8][8];
        gv.special[2][3] = special;
        gv.gameScore = 0;
        gv.isDown = true;
        ticksToScore();
    }

    @Test
    public void longLinesLeaveSpecialGems() {
        startSettled(0);
        int[][] b = board();
        for (int i = 0; i < 4; i++) b[i][3] = 5;
        check(b, GameView.SPECIAL_0);
        // A line of four 5s scores 3 and leaves its second gem, (1,3), in place as a SPECIAL_4.
        assertEquals(GameView.SPECIAL_4, gv.special[1][3]);
        assertEquals(5, gv.grid[1][3]);
        assertEquals(3, gv.gameScore);

        tick(40);
        b = board();
        for (int i = 0; i < 5; i++) b[i][3] = 5;
        check(b, GameView.SPECIAL_0);
        assertEquals(GameView.SPECIAL_5, gv.special[2][3]);
        // A line of five scores 8 and turns its middle gem, (2,3), into a SPECIAL_5.
        assertEquals(8, gv.gameScore);

        tick(40);
        b = board();
        b[0][0] = b[0][1] = b[0][2] = b[1][0] = b[2][0] = 5;
        check(b, GameView.SPECIAL_0);
        // Five gems in an L meeting at (0,0) also score 8, and the SPECIAL_5 is left at the
        // corner.
        assertEquals(GameView.SPECIAL_5, gv.special[0][0]);
        assertEquals(8, gv.gameScore);
    }

    @Test
    public void clearedSpecialGemsClearMore() {
        startSettled(0);
        int[][] b = board();
        b[1][3] = b[2][3] = b[3][3] = 5;
        check(b, GameView.SPECIAL_4);
        // Clearing a SPECIAL_4 empties the 3x3 block around (2,3) for 63 points; the cells are
        // read before any refill.
        assertEquals(7 * 9, gv.gameScore);
        for (int i = 1; i <= 3; i++)
            for (int j = 2; j <= 4; j++)
                assertEquals(0, gv.grid[i][j]);

        tick(40);
        b = board();
        b[1][3] = b[2][3] = b[3][3] = b[6][6] = b[7][0] = 5;
        check(b, GameView.SPECIAL_5);
        // A SPECIAL_5 also takes the two unaligned 5s at (6,6) and (7,0), five gems in all, for 15
        // points.
        assertEquals(3 * 5, gv.gameScore);
        assertEquals(0, gv.grid[6][6]);
        assertEquals(0, gv.grid[7][0]);
    }

    @Test
    public void savedEmptyCellsComeBackAsGems() {
        start(0, false);
        // There is one character per cell: the leading 1 becomes gem 1 at [0][0], and each 0 loads
        // as a random gem from 1 to 8.
        int[][] grid = controller.get().stringToGrid("10000000" + "0".repeat(56));
        assertEquals(1, grid[0][0]);
        for (int[] column : grid)
            for (int gem : column)
                assertTrue(gem >= 1 && gem <= 8);
    }
}
