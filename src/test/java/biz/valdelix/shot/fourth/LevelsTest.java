/*
 * Robolectric tests of the Levels screen as Main's play button opens it: paging the level grid a
 * hundred cells at a time, starting a Game for an open level or showing a locked dialog for a
 * closed one, and the theme's shading of cells. open() builds Levels from the very intent Main
 * started, so it gets Main's extras.
 */
package biz.valdelix.shot.fourth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.openfeint.api.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	@Before
	public void fresh() {
		LevelProvider.clear();
	}

	static Levels open() {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.play_button).performClick();
		return Robolectric.buildActivity(Levels.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theGridPagesAHundredLevelsAtATime() {
		Levels levels = open();
		GridView grid = levels.findViewById(R.id.gridview);
		TextView text = levels.findViewById(R.id.TextView01);
		assertEquals("1 - 100", text.getText().toString());
		assertEquals(100, grid.getAdapter().getCount());

		Button next = levels.findViewById(R.id.next);
		next.performClick();
		next.performClick();
		// After two next clicks the grid holds only the last 30 levels, and prev goes back to the
		// first page.
		assertEquals("101 - 130", text.getText().toString());
		assertEquals(30, grid.getAdapter().getCount());

		levels.findViewById(R.id.prev).performClick();
		assertEquals("1 - 100", text.getText().toString());
	}

	@Test
	public void aPlayableLevelOpensTheGameAndALockedOneSaysSo() {
		Levels levels = open();
		GridView grid = levels.findViewById(R.id.gridview);
		// With fresh preferences only the first level is open, and its cell starts Game with level
		// index 0 and difficulty 0.
		grid.performItemClick(null, 0, 0);
		Intent game = shadowOf(levels).getNextStartedActivity();
		assertEquals(Game.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra("levelIndex", -1));
		assertEquals(0, game.getIntExtra("diff", -1));

		grid.performItemClick(null, 1, 0);
		assertNull(shadowOf(levels).getNextStartedActivity());
		AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Level locked", shadowOf(locked).getTitle());
	}

	static int shade(Levels levels, int position) {
		GridView grid = levels.findViewById(R.id.gridview);
		View cell = grid.getAdapter().getView(position, null, grid);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(b));
		// The cell is drawn by the adapter itself, and one corner pixel is read as its shade.
		return b.getPixel(1, 1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lockedLevelsAreShadedByTheTheme() {
		Levels levels = open();
		// In the dark theme an open cell reads 0x80FFFFFF and a locked one 0x20FFFFFF. After the
		// theme turns light, a new Levels shades the locked cell 0x80000000.
		assertEquals(0x80FFFFFF, shade(levels, 0));
		assertEquals(0x20FFFFFF, shade(levels, 1));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("theme", "light").commit();
		levels = open();
		assertEquals(0x80000000, shade(levels, 1));
	}
}
