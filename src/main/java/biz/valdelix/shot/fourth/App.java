/*
 * Holds process-wide state, set up once when the process starts: a static handle to itself, a ball
 * size derived from the screen, two scaled ball bitmaps, a default promo record and the themed
 * background. Other classes, such as Bg, reach this state through the static instance. onCreate
 * does not load bg, so initBg must run before anything draws it. syncScore reads a stored uid and,
 * when it is non-empty, sends nine LevelProvider values for indices 0 to 8 from a new thread.
 */
package biz.valdelix.shot.fourth;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.openfeint.api.R;

public class App extends Application {
	public static App instance;

	public Adv adv;
	public int ballWidth;
	public float densityFactor;
	public Bitmap ball, smallBall;
	public Drawable bg;

	public static class Adv {
		public String advText;
		public String advUrl;
		public String keywords;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		densityFactor = dm.density;
		// One seventh of the shorter screen side, truncated. For example, 480x800 pixels gives
		// 480/7 = 68 px.
		ballWidth = Math.min(dm.widthPixels, dm.heightPixels) / 7;

		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ball);
		ball = Bitmap.createScaledBitmap(b, ballWidth, ballWidth, true);
		// 12 density units in pixels. At density 1.5 this is 18 px.
		int cell = (int) (12 * densityFactor);
		smallBall = Bitmap.createScaledBitmap(b, cell, cell, true);

		updateAdvConditionaly();
	}

	public void updateAdvConditionaly() {
		// Fills the record only while it is null, so repeated calls keep the existing record.
		if (adv == null) {
			adv = new Adv();
			adv.advText = getString(R.string.more_games);
			adv.advUrl = "market://search?q=pub:Example Studio";
			adv.keywords = getString(R.string.keywords);
		}
	}

	public void initBg() {
		bg = getResources().getDrawable(Pref.getTheme(this).equals("light") ? R.drawable.bg2 : R.drawable.bg);
	}

	/**
	 * True only when the package manager finds the package. NameNotFoundException becomes false.
	 */
	public boolean isAppInstalled(String pkg) {
		try {
			getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void syncScore(final Context c) {
		final String uid = MyProfile.getUID(c);
		// An empty uid means no profile, so no thread is started.
		if (uid.equals(""))
			return;
		new Thread() {
			public void run() {
				MyProfile.synchronizeProgress(uid,
						LevelProvider.getLocked(c, 0),
						LevelProvider.getLocked(c, 1),
						LevelProvider.getLocked(c, 2),
						LevelProvider.getLocked(c, 3),
						LevelProvider.getLocked(c, 4),
						LevelProvider.getLocked(c, 5),
						LevelProvider.getLocked(c, 6),
						LevelProvider.getLocked(c, 7),
						LevelProvider.getLocked(c, 8));
			}
		}.start();
	}
}
