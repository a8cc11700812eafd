/*
 * Runs one puzzle level as an activity. It reads a difficulty and a level index from the launching
 * intent and takes the provider's level, or a saved in-progress copy with the same index. It wraps
 * that level in a Model and hands it to the Panel view, which calls back into this activity. Menu
 * items and the back key drive reset, undo, next level, settings and a hint that is fetched in the
 * background from a web server. onPause saves the level, syncs the score and records the last
 * level and difficulty in preferences; onResume rereads the vibration setting and refreshes the
 * level number and the total score.
 */
package biz.valdelix.shot.fourth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.valdelix.shot.fourth.model.Level;
import biz.valdelix.shot.fourth.model.Model;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.adapters.AdWhirlAdapter;
import com.openfeint.api.R;

import java.io.ObjectInputStream;
import java.net.URL;

public class Game extends Activity implements
		AdWhirlLayout.AdWhirlInterface {

	/**
	 * Set to the most recently created instance in onCreate and not cleared in this class.
	 */
	public static Game game;
	private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";
	private static final String CHANNEL_ID_TOP = "YOUR_ADSENSE_CHANNEL_ID";
	private static final String COMPANY_NAME = "Example Studio";
	private static final String APP_NAME = "Fling";

	private TextView msg;

	/**
	 * Difficulty index from the intent extra "diff"; it selects the LevelProvider instance used
	 * throughout.
	 */
	public int diff;

	/**
	 * Zero-based index of the current level; refreshMSG shows it as levelIndex + 1.
	 */
	public int levelIndex;
	private Model model;

	private MenuItem hintMenuItem;

	private TextView totalScore;

	private Vibrator vibrator;
	private boolean vibraOn;

	private ProgressDialog progressDialog;

	/**
	 * Kept so that cancelling the progress dialog can cancel the running hint request.
	 */
	private AsyncTask<Long, Void, HintResult> task;

	private Display d;
	private Panel panel;
	private Bg bg;
	/**
	 * The level being played; onPause passes this object to the provider's pause.
	 */
	private Level l;
	private String[] diffText;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		diffText=getResources().getStringArray(R.array.diff);
		d = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();

		game = this;
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibraOn = Pref.isVibraOn(this);

		// Must come after d is set, because it reads d to choose the layout, and before any
		// findViewById, because it sets the content view.
		adwhirl();

		getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		// The launching intent must carry extras; getInt returns 0 for a missing key.
		diff=this.getIntent().getExtras().getInt("diff");
		LevelProvider lp=LevelProvider.getInstance(getApplicationContext(),diff);

		levelIndex = getIntent().getExtras().getInt("levelIndex");
		l = lp.getLevel(levelIndex);			
		// The saved level replaces the fresh copy only when its index matches, so progress from a
		// different level is not applied here.
		Level saved=lp.loadLevel(this);
		if (saved!=null && saved.index==levelIndex)
			l=saved;
		
		
		model = new Model(l);
		panel = (Panel) findViewById(R.id.panel);
		panel.init();
		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) panel
				.getLayoutParams();

		panel.setKeepScreenOn(true);
		panel.model = model;
		panel.game = this;
		// The board is seven ball widths tall; the shiftX line below centres the seven-ball-wide
		// board horizontally, e.g. width 480 and ballWidth 60 give (480 - 420) / 2 = 30.
		lp1.height = App.instance.ballWidth * 7;
		// The tip is shown only on the first three levels (indices 0 to 2).
		if (levelIndex < 3) {
			Toast t = Toast.makeText(this, getString(R.string.press_menu_button_and_see_options), Toast.LENGTH_LONG);
			t.show();
		}
		panel.shiftX = (d.getWidth() - App.instance.ballWidth * 7.0f) / 2.0f;
		l.lp=lp;
		msg = (TextView) findViewById(R.id.msg);
		totalScore = (TextView) findViewById(R.id.total_score_msg);
	
	}

	private void adwhirl() {
		// Screens with at least 480 * 320 = 153600 pixels get the full layout; a 320x240 screen
		// (76800 pixels) gets game_small.
		if (this.d.getWidth() * this.d.getHeight() >= 480 * 320) {
			setContentView(R.layout.game);
		}
		else
			setContentView(R.layout.game_small);

		// Ad configuration expires after 1000 * 60 * 5 = 300000 ms, five minutes.
		AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
		AdWhirlTargeting.setKeywords(App.instance.adv.keywords);
		AdWhirlTargeting.setTestMode(false);
		AdWhirlAdapter.setGoogleAdSenseAppName(APP_NAME);
		AdWhirlAdapter.setGoogleAdSenseChannel(CHANNEL_ID_TOP);
		AdWhirlAdapter.setGoogleAdSenseCompanyName(COMPANY_NAME);

		AdWhirlAdapter.setGoogleAdSenseExpandDirection("TOP");
		AdWhirlLayout adWhirlLayout = (AdWhirlLayout) findViewById(R.id.adwhirl_layout);
		int diWidth = 320;
		int diHeight = 48;

		adWhirlLayout.setAdWhirlInterface(this);
		// The ad area is capped at 320x48 scaled by the density factor, e.g. a factor of 1.5 gives
		// 480x72.
		adWhirlLayout.setMaxWidth((int) (diWidth * App.instance.densityFactor));
		adWhirlLayout.setMaxHeight((int) (diHeight * App.instance.densityFactor));

	}

	/**
	 * Item ids 1 to 6 here must match the cases in onOptionsItemSelected; "next level" is added
	 * only if levelIndex is below the last index when the menu is built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 1, 0, getString(R.string.reset)).setIcon(
				android.R.drawable.ic_menu_delete);
		menu.add(0, 6, 0, getString(R.string.undo)).setIcon(
				android.R.drawable.ic_menu_revert);
		menu.add(0, 2, 0, getString(R.string.exit)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, 5, 0, getString(R.string.settings)).setIcon(
				android.R.drawable.ic_menu_preferences);
		hintMenuItem = menu.add(0, 4, 0, getString(R.string.hint)).setIcon(
				android.R.drawable.ic_menu_help);
		// The item is stored so that refreshHintMenuItem can toggle it later; that method checks
		// for null because onResume can run before the menu exists.
		refreshHintMenuItem();
		
		LevelProvider lp=LevelProvider.getInstance(this, this.diff);
		
		if (levelIndex < lp.getNumberOfLevels() - 1)
			menu.add(0, 3, 0, getString(R.string.next_level)).setIcon(
					android.R.drawable.ic_menu_more);

		return true;
	}

	private void refreshHintMenuItem() {
		if (hintMenuItem != null) {
			// Hints are disabled only on the first level of difficulty 0.
			if (diff==0 && levelIndex==0)
				hintMenuItem.setEnabled(false);
			else
				hintMenuItem.setEnabled(true);
		}
	}

	/**
	 * Advances only when a next level exists and canPlay allows it; otherwise shows a dialog. With
	 * five levels and levelIndex 4, 5 >= 5, so the "no more levels" text replaces the locked
	 * message.
	 */
	public void nextLevel() {
		LevelProvider lp=LevelProvider.getInstance(this, diff);
		if (levelIndex + 1 < lp.getNumberOfLevels() && lp.canPlay(levelIndex+1)) {
			levelIndex++;
			l = lp.getLevel(levelIndex);
			Level saved=lp.loadLevel(this);
			if (saved!=null && saved.index==levelIndex)
				l=saved;			
			model = new Model(l);
			// The panel holds its own model reference, so it must be replaced here or the panel
			// would keep drawing the old level.
			panel.model = model;
			l.lp=lp;
			panel.invalidate();

		} else {
			String s1=getString(R.string.level_locked);
			String s2=String.format(getString(R.string.complete_level_first), (levelIndex+1));
			if (levelIndex+1>=lp.getNumberOfLevels()){
				s1=getString(R.string.no_more_levels);
				s2=s1;
			}
			AlertDialog.Builder b = new AlertDialog.Builder(this)
				.setTitle(s1)
				.setMessage(s2);
					
			
			b.setIcon(R.drawable.icon);
			b.setPositiveButton(getString(R.string.ok), null);
			b.show();
		}
		refreshMSG();
		
		

		refreshHintMenuItem();
	}

	/**
	 * Sums getLocked + 1 over difficulties 0 to 8, weighted by 2 to the power of the difficulty.
	 * For example, getLocked 4 on difficulty 0 adds 5, and getLocked 2 on difficulty 1 adds (2 +
	 * 1) * 2 = 6.
	 */
	private int getTotalScore() {
		int totalScore = 0;
		totalScore += LevelProvider.getLocked(this, 0) + 1;
		totalScore += (LevelProvider.getLocked(this, 1) + 1)*2;
		totalScore += (LevelProvider.getLocked(this, 2) + 1)*4;
		totalScore += (LevelProvider.getLocked(this, 3) + 1)*8;
		totalScore += (LevelProvider.getLocked(this, 4) + 1)*16;
		totalScore += (LevelProvider.getLocked(this, 5) + 1)*32;
		totalScore += (LevelProvider.getLocked(this, 6) + 1)*64;
		totalScore += (LevelProvider.getLocked(this, 7) + 1)*128;
		totalScore += (LevelProvider.getLocked(this, 8) + 1)*256;		
		return totalScore;
	}

	private void hint() {
		 LevelProvider lp=LevelProvider.getInstance(getApplicationContext(), diff);
		// The request identifies the level by the provider's copy and its getAsInt value, not by
		// the in-progress level.
		final Level lev = lp.getLevel(l.index);
		progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null)
					task.cancel(true);
			}
		});

		// Network work runs in doInBackground; onPostExecute handles the result on the UI thread.
		task = new AsyncTask<Long, Void, HintResult>() {

			@Override
			protected HintResult doInBackground(Long... params) {
				ObjectInputStream in = null;
				try {
					// The response must be, in this order, a serialized Long[] and then two UTF
					// strings: a display name and an app package id.
					URL url = new URL(
							"https://www.game-server.example/shot/third/levelSS?l="
									+ lev.getAsInt()+"&v=2");

					in = new ObjectInputStream(url.openStream());
					Long[] d = (Long[]) in.readObject();
					String advName=in.readUTF();
					String advUrl=in.readUTF();
					return new HintResult(d,advName,advUrl);

				} catch (Exception e) {
					Log.e("", "", e);
					return null;
				} finally {
					if (in != null)
						try {
							in.close();
						} catch (Exception e) {
						}
				}

			}

			protected void onPostExecute(HintResult data) {
				if (progressDialog != null) {
					try {
						// Errors from dismissing are swallowed so that the result is still
						// handled.
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				if (data==null) {
					Toast.makeText(Game.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				} else {
					// The download offer appears only from level index 10 on, with a non-empty
					// name and the app not installed; otherwise the hint data opens Tips2.
					// Answering "no" to the offer shows no hint.
					if (levelIndex>9 && data.advName.length()>0 && !App.instance.isAppInstalled(data.app)){ 
						AlertDialog.Builder b = new AlertDialog.Builder(Game.this);
						b.setTitle(getString(R.string.app_name)).setIcon(R.drawable.icon);
						b.setMessage(String.format(getString(R.string.download_please), data.advName));
						b.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								 Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="  + data.app));
								 startActivity(myIntent);
								
							}
							
						});
						b.setNegativeButton(getString(R.string.no_need_help),null);
						b.show();
					}
					else{
					Intent i = new Intent(Game.this, Tips2.class);
					// The boxed Long[] is copied element by element into a long[] for the intent
					// extra.
					long[] data2 = new long[data.data.length];
					for (int k = 0; k < data2.length; k++)
						data2[k] = data.data[k];
					i.putExtra("data", data2);
					startActivity(i);
					}
				}
			};

		}.execute(Long.valueOf(lev.getAsInt()));

	}

	/**
	 * The third string read from the server is stored as app and used as the package id in the
	 * market URI and in the install check.
	 */
	private class HintResult {
		private final String app;
		final Long[] data;
		private final String advName;

		public HintResult(Long[] d, String advName, String advUrl) {
			this.data=d;
			this.advName=advName;
			this.app=advUrl;
		}
		
	}

	public void confirmExit() {
		AlertDialog.Builder b = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.exit_question));
		b.setIcon(R.drawable.icon);
		b.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		b.setNegativeButton(getString(R.string.no), null);
		b.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every choice returns false; item 6 only shows a toast that points to the back key, which
		// performs the undo.
		switch (item.getItemId()) {
		case 1:
			model.level.reset();
			panel.invalidate();
			break;
		case 2:
			finish();
			break;
		case 3:
			nextLevel();

			break;
		case 4:
			this.hint();
			break;
		case 5:
			Intent i=new Intent(this, Pref.class);
			startActivity(i);
			break;
		case 6:
			Toast t = Toast.makeText(this, getString(R.string.back_button_to_undo), Toast.LENGTH_LONG);
			t.show();
			break;
		} 
		return false;
	}

	@Override
	protected void onPause() {
		// The level is saved, the score synced and the last game stored before super.onPause.
		LevelProvider lp=LevelProvider.getInstance(getApplicationContext(), diff);
		
		lp.pause(l,getApplicationContext());
		App.syncScore(this);
		
		storeLastGame();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent k) {
		switch (keyCode) {
		// Back never leaves the activity directly; it is consumed as an undo step.
		case KeyEvent.KEYCODE_BACK:

			undo();

			return true;
		}
		return super.onKeyDown(keyCode, k);
	}

	private void undo() {
		// Because of short-circuiting, level.undo() runs only while the panel is in its wait
		// state; the exit prompt appears only when undo returns true.
		if (panel.isStateWait() && model.level.undo()){
			this.confirmExit();
		}
		panel.invalidate();
	}

	@Override
	public void adWhirlGeneric() {

	}

	/**
	 * Removes the same "level" and "diff" keys that storeLastGame writes; both removals share one
	 * editor, so one commit applies them.
	 */
	public static void removeLastGame(Context c) {
		SharedPreferences p = c.getSharedPreferences("pref", MODE_PRIVATE);

		SharedPreferences.Editor p2 = p.edit();
		p2.remove("level");
		p2.remove("diff").commit();

	}

	private void storeLastGame() {

		Log.e("", "STORE "+this.levelIndex+" "+this.diff);
		
		SharedPreferences p = getSharedPreferences("pref", MODE_PRIVATE);

		SharedPreferences.Editor p2 = p.edit();
		p2.putInt("level", levelIndex);
		p2.putInt("diff", diff).commit();

	}
	
	/**
	 * Vibrates for 16 ms when enabled; vibraOn is reread in onResume, so a change made in Pref
	 * applies on return.
	 */
	public void vibra() {
		if (this.vibraOn)
			vibrator.vibrate(16);
	}

	@Override
	protected void onResume() {
		super.onResume();
		vibraOn = Pref.isVibraOn(this);
		refreshMSG();
		refreshHintMenuItem();

		App.instance.initBg();

	}

	public void refreshMSG() {
		// For example, levelIndex 0 shows "#1".
		String s = "#" + (levelIndex + 1);
		msg.setText(s);
		totalScore.setText(String.format(this.getString(R.string.total_score), getTotalScore()));
	}

}
