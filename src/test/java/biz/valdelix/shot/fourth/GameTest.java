/*
 * Robolectric tests that play the Game activity as a player would, through its launch extras,
 * touches on the panel, back-key events and menu items, then check the board, toasts, dialogs,
 * score text and stored progress. start() launches a game for a difficulty and level index.
 * flick() drags one ball a cell and keeps drawing the panel until it waits again, so an animated
 * move has finished before any assertion runs. LevelProvider.clear() runs before each test, and
 * Robolectric gives every test fresh preferences.
 */
package biz.valdelix.shot.fourth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import biz.valdelix.shot.fourth.model.Coordinate;

import com.adwhirl.AdWhirlLayout;
import com.openfeint.api.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Before
	public void fresh() {
		LevelProvider.clear();
	}

	/**
	 * Main is set up first only to serve as the intent's context. setup() takes the game through
	 * create, start and resume, and the controller is returned so a test can later pause, stop or
	 * destroy it.
	 */
	static ActivityController<Game> start(int diff, int level) {
		Intent i = new Intent(Robolectric.setupActivity(Main.class), Game.class);
		i.putExtra("diff", diff);
		i.putExtra("levelIndex", level);
		return Robolectric.buildActivity(Game.class, i).setup();
	}

	/* drags the ball at cell (x, y) one cell towards (kx, ky), then lets the move play out */
	static void flick(Game game, int x, int y, int kx, int ky) {
		Panel panel = game.findViewById(R.id.panel);
		int w = App.instance.ballWidth;
		touch(panel, MotionEvent.ACTION_DOWN, x, y);
		touch(panel, MotionEvent.ACTION_MOVE, x + kx, y + ky);
		touch(panel, MotionEvent.ACTION_UP, x + kx, y + ky);
		Canvas c = new Canvas(Bitmap.createBitmap(7 * w + 10, 7 * w, Bitmap.Config.ARGB_8888));
		// This loops at most 50 rounds of 80 ms, about 4 s, and ends early once the panel waits
		// for input. If it never waits, the assertions that follow see an unfinished move.
		for (int i = 0; i < 50 && !panel.isStateWait(); i++) {
			LockSupport.parkNanos(80_000_000); // the panel animates by the wall clock
			panel.draw(c);
		}
		// Runs the toasts, dialogs and other work the move posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	static void touch(Panel panel, int action, int x, int y) {
		int w = App.instance.ballWidth;
		long now = SystemClock.uptimeMillis();
		// Aims at the centre of cell (x, y): with, say, w = 40 and shiftX = 10, cell (5, 2) is hit
		// at 10 + 200 + 20 = 230 and 80 + 20 = 100.
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, panel.shiftX + x * w + w / 2, y * w + w / 2, 0));
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(Game game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	static Panel panel(Game game) {
		return game.findViewById(R.id.panel);
	}

	@Test
	public void aFlickedBallKnocksTheLastBallOffAndSolvesTheLevel() {
		// level 1 of novice: balls at (0, 2) and (5, 2)
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("vibra", true).commit();
		// The ball at (0, 2) rolls right until it meets (5, 2), stops at (4, 2) and knocks (5, 2)
		// off the board, leaving one ball.
		Game game = start(0, 0).get();
		assertEquals("#1", text(game, R.id.msg));
		assertEquals("Total score: 0", text(game, R.id.total_score_msg));

		flick(game, 0, 2, 1, 0);

		Coordinate left = panel(game).model.level.balls.iterator().next();
		assertEquals(1, panel(game).model.level.balls.size());
		assertEquals(4, left.x);
		assertEquals(2, left.y);
		assertEquals(16, shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds());
		assertEquals("Level 1 completed!", ShadowToast.getTextOfLatestToast());
		// One solved novice level gives getLocked 0 and a total score of 1, while -1 is what
		// setProgress uses for a difficulty with nothing solved.
		assertEquals(0, LevelProvider.getLocked(game, 0));
		assertEquals("Total score: 1", text(game, R.id.total_score_msg));

		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Go to the next level?", shadowOf(next).getMessage());
		press(next, AlertDialog.BUTTON_POSITIVE);
		assertEquals("#2", text(game, R.id.msg));
		assertEquals(1, game.levelIndex);
	}

	@Test
	public void aFlickThatHitsNothingIsUndone() {
		Game game = start(0, 0).get();
		// Nothing lies below (0, 2), so the move is refused, the board is back as it was and no
		// undo step is kept.
		flick(game, 0, 2, 0, 1);
		assertEquals("Illegal move: the ball must hit another one", ShadowToast.getTextOfLatestToast());
		assertEquals(540672L, panel(game).model.level.getAsInt());
		assertTrue(panel(game).model.level.history.isEmpty());
	}

	@Test
	public void thePushPassesThroughTouchingBalls() {
		Game game = start(0, 0).get();
		panel(game).model.level.setAsInt(1 | 8 | 16); // (0, 0), (3, 0), (4, 0)
		flick(game, 3, 0, 1, 0); // touches (4, 0): not a flick
		assertTrue(panel(game).model.level.history.isEmpty());

		// The mover stops at (2, 0) against (3, 0). The push goes through the touching (3, 0) to
		// (4, 0), which has nothing ahead of it and leaves the board.
		flick(game, 0, 0, 1, 0);
		assertEquals(4 | 8, panel(game).model.level.getAsInt()); // (2, 0), (3, 0)
	}

	@Test
	public void theTotalScoreWeighsEachDifficulty() {
		// Arguments run in difficulty order and -1 means nothing solved, so only difficulties 0, 2
		// and 8 add to the weighted total.
		LevelProvider.setProgress(RuntimeEnvironment.getApplication(), 4, -1, 2, -1, -1, -1, -1, -1, 0);
		assertEquals("Total score: 273", text(start(0, 0).get(), R.id.total_score_msg));
	}

	@Test
	public void backUndoesTheLastMoveThenAsksToLeave() {
		// level 1 of normal: balls at (5, 1), (1, 2), (5, 4), (4, 5)
		Game game = start(1, 0).get();
		long begin = panel(game).model.level.getAsInt();
		// The ball at (5, 1) rolls down to (5, 3) and knocks (5, 4) off, since (4, 5) lies outside
		// its column.
		flick(game, 5, 1, 0, 1);
		assertEquals(3, panel(game).model.level.balls.size());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(begin, panel(game).model.level.getAsInt());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the history now empty, back asks to leave instead. No keeps the game running and
		// Yes finishes it.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave this level?", shadowOf(leave).getMessage());
		press(leave, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void theMenuResetsUndoesOpensSettingsAndExits() {
		Game game = start(1, 0).get();
		long begin = panel(game).model.level.getAsInt();
		flick(game, 5, 1, 0, 1);
		// Item 1 takes the board back to its start, 6 tells how to undo and 5 opens the settings.
		// Item 3 asks for the next level, which is still locked here, and 2 finishes the game.
		shadowOf(game).clickMenuItem(1);
		assertEquals(begin, panel(game).model.level.getAsInt());

		shadowOf(game).clickMenuItem(6);
		assertEquals("Press back to undo a move", ShadowToast.getTextOfLatestToast());

		shadowOf(game).clickMenuItem(5);
		assertEquals(Pref.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		shadowOf(game).clickMenuItem(3);
		assertEquals("Level locked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, game.levelIndex);

		shadowOf(game).clickMenuItem(2);
		assertTrue(game.isFinishing());
	}

	@Test
	public void theLastLevelHasNoNextLevel() {
		int last = LevelProvider.getInstance(RuntimeEnvironment.getApplication(), 2).getNumberOfLevels() - 1;
		Game game = start(2, last).get();
		RoboMenu menu = new RoboMenu(game);
		// Filling a RoboMenu shows which items the last level gets: no next-level item 3, but
		// still item 1.
		game.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(3));
		assertNotNull(menu.findItem(1));

		game.nextLevel();
		assertEquals("No more levels", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(last, game.levelIndex);
	}

	@Test
	public void anUnsolvedLevelComesBackAsItWasLeft() {
		ActivityController<Game> c = start(1, 0);
		flick(c.get(), 5, 1, 0, 1);
		long left = panel(c.get()).model.level.getAsInt();
		// Pausing the unsolved game stores its difficulty and level index in "pref". A new Game
		// for the same difficulty and level gets back its board and one undo step.
		c.pause().stop().destroy();

		assertEquals(1, c.get().getSharedPreferences("pref", 0).getInt("diff", -1));
		assertEquals(0, c.get().getSharedPreferences("pref", 0).getInt("level", -1));
		Game again = start(1, 0).get();
		assertEquals(left, panel(again).model.level.getAsInt());
		assertEquals(1, panel(again).model.level.history.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theThemeSetsTheGameBackground() {
		// The theme is stored before the game starts, and native graphics mode makes the
		// background draw real pixels for the colour check.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("theme", "light").commit();
		Game game = start(0, 0).get();
		Bg bg = game.findViewById(R.id.bg);
		Bitmap b = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
		bg.draw(new Canvas(b));
		assertEquals(0xFF404C5A, b.getPixel(5, 5));
	}

	@Test
	public void theAdLayoutIsSetUpAndShowsNothing() {
		Game game = start(0, 0).get();
		AdWhirlLayout ad = game.findViewById(R.id.adwhirl_layout);
		// The layout is given the game as its callback and a 320-pixel maximum width, and holds no
		// child view.
		assertSame(game, ad.adWhirlInterface);
		assertEquals(320, ad.maxWidth);
		assertEquals(0, ad.getChildCount());
	}
}
