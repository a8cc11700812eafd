/*
 * Robolectric tests of the start screen and the screens it reaches: each button's target activity
 * or link, the linked game images, resuming the last game at start, the settings keys, and the
 * hall-of-fame page with its error and link handling.
 */
package biz.valdelix.shot.fourth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static Intent next(Main main) {
		// Robolectric's queue of started intents is consumed here, so each call sees only intents
		// not read before.
		return shadowOf(main).getNextStartedActivity();
	}

	static String click(Main main, int id) {
		main.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		Intent i = next(main);
		// Gives the started activity's class name, a link's data string when the intent names no
		// component, or null when the click started nothing.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
	}

	@Test
	public void theMenuButtonsOpenTheirScreensAndLinks() {
		Main main = Robolectric.setupActivity(Main.class);
		assertEquals("More games", ((Button) main.findViewById(R.id.more_games)).getText().toString());

		assertEquals(Levels.class.getName(), click(main, R.id.play_button));
		assertEquals(Pref.class.getName(), click(main, R.id.settings_button));
		assertEquals("market://search?q=pub:Example Studio", click(main, R.id.more_games));
		assertEquals("http://www.games.example/shot/third/halloffame.jsp", click(main, R.id.hall_of_fame_button));

		// The profile button starts nothing and only signs the user in.
		assertNull(click(main, R.id.profile_button));
		assertTrue(OpenFeint.isUserLoggedIn());

		assertNull(click(main, R.id.how_to_play));
		AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fling", shadowOf(rules).getTitle());
		// The negative button of the rules dialog opens the rules video.
		rules.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://www.youtube.com/watch?v=YwdUZS2D3Ws", next(main).getDataString());
	}

	@Test
	public void theGameImagesLinkToTheMarket() {
		Main main = Robolectric.setupActivity(Main.class);
		int[] images = {R.id.pac_snake_img, R.id.phit_img, R.id.hit_ball_img};
		String[] ids = {"com.example.puzzleattack", "com.example.phitdroid.fifth", "com.example.coloris3"};
		for (int i = 0; i < 3; i++) {
			long now = SystemClock.uptimeMillis();
			// A touch down near a corner of each image is enough to open that game's store page.
			main.findViewById(images[i]).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertEquals("market://details?id=" + ids[i], next(main).getDataString());
		}
	}

	@Test
	public void theLastGameContinuesAtStartOnlyWhenSet() {
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putInt("diff", 2).putInt("level", 5).commit();
		// A saved last game is not reopened while the continue setting is off.
		assertNull(next(Robolectric.setupActivity(Main.class)));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("continue_last_game_at_startup", true).commit();
		// With the setting on, Main starts Game at once with the saved difficulty and level.
		Intent game = next(Robolectric.setupActivity(Main.class));
		assertEquals(Game.class.getName(), game.getComponent().getClassName());
		assertEquals(2, game.getIntExtra("diff", -1));
		assertEquals(5, game.getIntExtra("levelIndex", -1));
	}

	@Test
	public void settingsHoldTheirThreeKeys() {
		Pref pref = Robolectric.setupActivity(Pref.class);
		assertNotNull(pref.findPreference("vibra"));
		assertNotNull(pref.findPreference("continue_last_game_at_startup"));
		ListPreference theme = (ListPreference) pref.findPreference("theme");
		assertArrayEquals(new CharSequence[] {"dark", "light"}, theme.getEntryValues());
		assertEquals("dark", theme.getValue());
	}

	@Test
	public void theHallOfFameShowsItsPage() {
		HallOfFame hof = Robolectric.setupActivity(HallOfFame.class);
		WebView view = (WebView) hof.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(view);
		// The page is loaded from the game server's address, not from the one the hall-of-fame
		// button opens.
		assertEquals("http://www.game-server.example/shot/third/halloffame.jsp", web.getLastLoadedUrl());

		WebViewClient client = web.getWebViewClient();
		// A load error comes back as a toast with its description. A followed link is handed to
		// another activity instead of loading inside the view.
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", web.getLastLoadedUrl());
		assertEquals("Oh no! net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		assertTrue(client.shouldOverrideUrlLoading(view, "http://www.example.com/player"));
		assertEquals("http://www.example.com/player", shadowOf(hof).getNextStartedActivity().getDataString());
	}
}
