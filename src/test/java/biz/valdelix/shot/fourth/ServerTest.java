/*
 * Robolectric tests of the features that talk to the game server, each run against a GameServer
 * started on a loopback port before the test and stopped after it. They cover the hint menu item
 * and the Tips2 boards it opens, the hint's network-error and advertisement answers, profile links
 * that sync progress and submit the form, and progress sent when a game is left. await() lets
 * background requests finish while the main looper runs what they post.
 */
package biz.valdelix.shot.fourth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.EditText;

import com.openfeint.api.R;

import gameserver.GameServer;

import org.junit.After;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	Application app = RuntimeEnvironment.getApplication();
	GameServer server;

	@Before
	public void startServer() throws Exception {
		LevelProvider.clear();
		// Starting it also sets the port property and routes the JVM's https requests for the game
		// server to it.
		server = GameServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/* lets the background work and the main looper run until done */
	static void await(BooleanSupplier done) {
		// This loops up to 500 rounds of 10 ms, about 5 s. Idling the main looper each round runs
		// callbacks posted by background work, and the final assertion fails if the condition
		// never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(10_000_000);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	static Intent hint(Game game) {
		shadowOf(game).clickMenuItem(4);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		await(() -> !progress.isShowing());
		// Null when the hint ended in a toast or dialog instead of starting an activity.
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void theHintShowsTheBoardsTheServerSends() {
		RoboMenu menu = new RoboMenu(app);
		GameTest.start(0, 0).get().onCreateOptionsMenu(menu);
		// The first level offers no hint, since its item 4 is disabled.
		assertFalse(menu.findItem(4).isEnabled());

		Game game = GameTest.start(0, 1).get();
		Intent tips = hint(game);
		assertEquals(Tips2.class.getName(), tips.getComponent().getClassName());
		long board = LevelProvider.getInstance(app, 0).getLevel(1).getAsInt();
		// The server answers with the board it got in the request, so the hint holds the level's
		// own board.
		assertArrayEquals(new long[] {board}, tips.getLongArrayExtra("data"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tipsButtonsSwitchBoardsAndCloseFinishes() {
		Intent i = new Intent(app, Tips2.class).putExtra("data", new long[] {1, 2, 4});
		Tips2 tips = Robolectric.buildActivity(Tips2.class, i).setup().get();
		TipsView view = tips.findViewById(R.id.tips_view);
		Bitmap b = Bitmap.createBitmap(7 * App.instance.ballWidth, 7 * App.instance.ballWidth, Bitmap.Config.ARGB_8888);
		int mid = App.instance.ballWidth / 2;
		view.draw(new Canvas(b));
		// The first board has a ball in the top-left cell. After button_2, the second board shows
		// its ball in the next cell along and none in the first.
		assertNotEquals(0, b.getPixel(mid, mid));

		tips.findViewById(R.id.button_2).performClick();
		b.eraseColor(0);
		view.draw(new Canvas(b));
		assertEquals(0, b.getPixel(mid, mid));
		assertNotEquals(0, b.getPixel(3 * mid, mid));

		tips.findViewById(R.id.close_button).performClick();
		assertTrue(tips.isFinishing());
	}

	@Test
	public void theHintSaysWhenTheServerIsDownOrAsksToGetTheAdvertisedApp() throws Exception {
		server.stop();
		assertNull(hint(GameTest.start(0, 1).get()));
		// With no server, the hint ends in a network-error toast and starts nothing.
		assertEquals("Network error", ShadowToast.getTextOfLatestToast());

		server = GameServer.start();
		server.advName = "Coloris";
		server.advUrl = "com.example.coloris3";
		Game game = GameTest.start(0, 10).get();
		// An answer that names an app turns the hint into a dialog asking to get it, and Yes opens
		// its store page.
		assertNull(hint(game));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Get Coloris to see the hint.", shadowOf(ask).getMessage());
		GameTest.press(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.example.coloris3", shadowOf(game).getNextStartedActivity().getDataString());
	}

	static ActivityController<MyProfile> link(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.setClassName(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name);
		return Robolectric.buildActivity(MyProfile.class, i).setup();
	}

	@Test
	public void theProfileLinkSyncsProgressAndSubmitsTheForm() {
		GameServer.Player p = new GameServer.Player();
		p.progress[0] = 5;
		p.nick = "Ann";
		p.website = "ann.example";
		server.players.put("u1", p);
		// The server holds 5 for difficulty 0 and the phone holds 2 for difficulty 1. After
		// syncing, difficulty 0 is unlocked to 4 and difficulty 1 keeps 2.
		LevelProvider.setProgress(app, -1, 2, -1, -1, -1, -1, -1, -1, -1);

		MyProfile profile = link("shot-third://profile?action=profile&uid=u1").get();
		await(() -> profile.findViewById(R.id.nick) != null && "Ann".equals(((EditText) profile.findViewById(R.id.nick)).getText().toString()));
		assertEquals(4, LevelProvider.getLocked(app, 0));
		assertEquals(2, LevelProvider.getLocked(app, 1));
		assertEquals("ann.example", ((EditText) profile.findViewById(R.id.website)).getText().toString());
		assertEquals("u1", MyProfile.getUID(app));

		((EditText) profile.findViewById(R.id.comment)).setText("hello");
		profile.findViewById(R.id.saveAndSubmitButton).performClick();
		assertTrue(profile.isFinishing());
		assertEquals("hello", app.getSharedPreferences("shot_profile", 0).getString("comment", null));
		// Submitting finishes the screen and keeps the comment locally at once, while the server
		// receives the form in the background.
		await(() -> "hello".equals(p.comment));
		assertEquals("Ann", p.nick);
	}

	@Test
	public void aLinkWithoutTheProfileActionDoesNothing() {
		MyProfile profile = link("shot-third://profile?uid=u1").get();
		// Without action=profile, no form is shown and no request reaches the server.
		assertNull(profile.findViewById(R.id.nick));
		assertTrue(server.players.isEmpty());
	}

	@Test
	public void leavingAGameSendsTheProgressOfAStoredProfile() {
		MyProfile.setUID(app, "u2");
		LevelProvider.setProgress(app, 3, -1, -1, -1, -1, -1, -1, -1, 7);
		GameTest.start(0, 0).pause();
		// Pausing sends each difficulty's value plus one, so 3 arrives as 4 and 7 as 8.
		await(() -> server.players.containsKey("u2") && server.players.get("u2").progress[8] == 8);
		assertEquals(4, server.players.get("u2").progress[0]);
	}
}
