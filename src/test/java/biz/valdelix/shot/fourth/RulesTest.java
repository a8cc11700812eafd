/*
 * Tests LevelProvider's unlock, pause and load rules and Level's undo directly, without an
 * activity.
 */
package biz.valdelix.shot.fourth;

import static org.junit.Assert.*;

import android.app.Application;

import biz.valdelix.shot.fourth.model.Level;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void fresh() {
		LevelProvider.clear();
	}

	@Test
	public void solvingALevelUnlocksTheNextOneOnly() {
		LevelProvider lp = LevelProvider.getInstance(app, 3);
		assertTrue(lp.canPlay(0));
		assertFalse(lp.canPlay(1));

		// Solving level 2 opens level 3 even though 0 and 1 stay unsolved. Solving a lower level
		// later leaves getLocked at 2, and a reloaded provider still opens 3.
		lp.levelComplete(2, app);
		assertTrue(lp.canPlay(3));
		assertFalse(lp.canPlay(4));
		assertEquals(2, LevelProvider.getLocked(app, 3));

		lp.levelComplete(0, app);
		assertEquals(2, LevelProvider.getLocked(app, 3));
		LevelProvider.clear();
		assertTrue(LevelProvider.getInstance(app, 3).canPlay(3));
	}

	@Test
	public void aLevelIsKeptOnPauseOnlyWhileUnsolved() {
		LevelProvider lp = LevelProvider.getInstance(app, 0);
		lp.levelComplete(0, app);
		// A solved level isn't saved on pause, so loadLevel finds nothing.
		lp.pause(lp.getLevel(0), app);
		assertNull(lp.loadLevel(app));

		Level l = lp.getLevel(1);
		l.store();
		l.setAsInt(1);
		lp.pause(l, app);
		Level back = lp.loadLevel(app);
		assertEquals(1, back.index);
		assertEquals(1L, back.getAsInt());
		// The saved level keeps its index, its board, and the board stored before the change as
		// its first undo step.
		assertEquals(lp.getLevel(1).getAsInt(), (long) back.history.getFirst());
	}

	@Test
	public void undoStepsBackThenResetsToTheStart() {
		LevelProvider lp = LevelProvider.getInstance(app, 1);
		Level l = lp.getLevel(0);
		l.lp = lp;
		long start = l.getAsInt();
		l.store();
		l.move(l.get(5, 1), 0, 1);
		l.store();
		l.move(l.get(5, 2), 0, 1);
		// With two stored steps, each undo returns false and steps back one move.
		assertFalse(l.undo());
		assertNotNull(l.get(5, 2));
		assertFalse(l.undo());
		assertEquals(start, l.getAsInt());
		l.move(l.get(1, 2), -1, 0);
		// With nothing stored, undo returns true and resets the board to the start.
		assertTrue(l.undo());
		assertEquals(start, l.getAsInt());
	}
}
