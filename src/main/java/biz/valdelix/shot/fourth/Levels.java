/*
 * Shows the levels of one difficulty as a paged grid of thumbnails, one hundred per page, with
 * previous and next buttons. setCurrentPage sets firstItem and lastItem, which the adapter uses
 * for its count and to map a grid position to a level index. Each cell draws the level's board as
 * small balls and shades it by whether the shared LevelProvider allows it. Tapping a playable cell
 * starts the game activity with the level index and difficulty; tapping a locked one shows a
 * dialog instead.
 */
package biz.valdelix.shot.fourth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import biz.valdelix.shot.fourth.model.Level;

import com.openfeint.api.R;

public class Levels extends Activity {

	/**
	 * Level index shown at grid position 0 on the current page; lastItem is the last index shown,
	 * inclusive.
	 */
	private int firstItem;
	private int lastItem;
	private int currentPage;
	private TextView text;
	private int diff;
	private boolean dark;
	private GridView gridview;

	private Paint paint = new Paint();
	/**
	 * Side in pixels of one board cell in a thumbnail, scaled by screen density in onCreate; a
	 * thumbnail is seven cells square.
	 */
	private static int cellWidth = 12;
	private static int cellHeight = 12;

	private int itemsPerPage = 10 * 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cellWidth = (int) (12 * App.instance.densityFactor);
		cellHeight = cellWidth;

		// Starting at -1 makes the later setCurrentPage(0) differ from the current page, so the
		// first range is computed.
		currentPage = -1;
		diff = getIntent().getExtras().getInt("diff");
		final LevelProvider levelProvider = LevelProvider.getInstance(getApplicationContext(), diff);
		Log.e("", "LEVELS DIFF = " + diff);

		setContentView(R.layout.levels);

		text = (TextView) findViewById(R.id.TextView01);
		Button prev = (Button) findViewById(R.id.prev);
		Button next = (Button) findViewById(R.id.next);

		try {
			dark = Pref.getTheme(this).equals("dark");
		} catch (Exception e) {
		}

		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == next) {
					setCurrentPage(currentPage + 1);
				} else if (v == prev) {
					setCurrentPage(currentPage - 1);
				}
			}
		};
		prev.setOnClickListener(ocl);
		next.setOnClickListener(ocl);

		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setColumnWidth(cellWidth * 7);
		gridview.setAdapter(new LevelsAdapter(this));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (levelProvider.canPlay(firstItem+position)) {
					play(firstItem + position);
				} else {
					AlertDialog.Builder b = new AlertDialog.Builder(Levels.this);
					b.setTitle(getString(R.string.level_locked));
					// The number shown is the locked level's zero-based index, which equals the
					// one-based number of the level before it.
					b.setMessage(String.format(getString(R.string.complete_level_first), firstItem+position));
					b.setIcon(R.drawable.icon);
					b.setPositiveButton(getString(R.string.ok), null);
					b.show();
				}
			}
		});

		setCurrentPage(0);
		
		// canPlay(4) is false while locked is below 3, so players near the start get a hint to
		// pick a level.
		if(!levelProvider.canPlay(4)) {
			Toast t = Toast.makeText(this, getString(R.string.choose_level), Toast.LENGTH_SHORT);
			t.show();
		}
	}

	/**
	 * Clamps the requested page; e.g. with 250 levels the last page is 249 / 100 = 2, which shows
	 * indices 200 to 249 and the label "201 - 250".
	 */
	private void setCurrentPage(int i) {
		final LevelProvider levelProvider = LevelProvider.getInstance(getApplicationContext(), diff);
		int newCurrentPage = i;
		newCurrentPage = Math.max(0, newCurrentPage);
		newCurrentPage = Math.min(newCurrentPage, (levelProvider.getNumberOfLevels() - 1) / itemsPerPage);

		// Nothing changes when clamping leaves the page as it was, such as pressing next on the
		// last page.
		if (newCurrentPage != currentPage) {
			currentPage = newCurrentPage;
			firstItem = currentPage * itemsPerPage;
			lastItem = firstItem + itemsPerPage - 1;
			lastItem = Math.min(lastItem, levelProvider.getNumberOfLevels() - 1);
			gridview.invalidateViews();

			text.setText((firstItem + 1) + " - " + (lastItem + 1));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the thumbnails so levels completed in the game show as unlocked, and rereads the
		// theme in case it changed elsewhere.
		gridview.invalidateViews();
		try {
			dark = Pref.getTheme(this).equals("dark");
		} catch (Exception e) {
		}
	}

	/**
	 * Launches Game Activity for selected level.
	 */
	private void play(int levelIndex) {
		Intent i = new Intent(this, Game.class);
		i.putExtra("levelIndex", levelIndex);
		i.putExtra("diff", diff);
		startActivity(i);
	}

	private class LevelsAdapter extends BaseAdapter {
		private Context c;

		public LevelsAdapter(Context c) {
			this.c = c;
		}

		public int getCount() {
			// Depends on firstItem and lastItem, so the count is correct only after setCurrentPage
			// has run.
			return lastItem - firstItem + 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// returns a LevelView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelView levelView;
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				levelView = new LevelView(c);
				levelView.setLayoutParams(new AbsListView.LayoutParams(cellWidth * 7, cellHeight * 7));
			} else {
				// Recycled views get their level replaced below, so no thumbnail keeps a level
				// from a previous page.
				levelView = (LevelView) convertView;
			}
			final LevelProvider levelProvider = LevelProvider.getInstance(getApplicationContext(), diff);
			levelView.level = levelProvider.getLevel(firstItem + position);
			return levelView;
		}
	}

	private class LevelView extends View {
		public Level level;

		public LevelView(Context context) {
			super(context);
		}

		protected void onDraw(Canvas canvas) {
			paint.setColor(Color.CYAN);
			paint.setTextSize(18 * App.instance.densityFactor);

			final LevelProvider levelProvider = LevelProvider.getInstance(Levels.this, diff);
			// Playable levels get a light backdrop before the balls are drawn; locked ones instead
			// get an overlay drawn over the balls, lighter in the dark theme.
			if (levelProvider.canPlay(level.index)) {
				canvas.drawARGB(128, 255, 255, 255);
			}

			for (int y = 0; y < level.height; y++) {
				for (int x = 0; x < level.width; x++) {
					if (level.board[y][x] != null) {
						// Both coordinates use cellWidth, which equals cellHeight after onCreate.
						canvas.drawBitmap(App.instance.smallBall, x * cellWidth, y * cellWidth, null);
					}
				}
			}

			if (!levelProvider.canPlay(level.index)) {
				if (dark) {
					canvas.drawARGB(32, 255, 255, 255);
				} else {
					canvas.drawARGB(128, 0, 0, 0);
				}
			}

			paint.setAntiAlias(true);
			// Level numbers are shown one-based.
			canvas.drawText(Integer.toString(level.index + 1), 16 * App.instance.densityFactor, 16 * App.instance.densityFactor, paint);
			paint.setAntiAlias(false);
		}
	}
}
