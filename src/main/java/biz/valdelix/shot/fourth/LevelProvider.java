/*
 * Loads the packed level table for one of nine difficulties from a raw resource and tracks how far
 * the player has progressed in it. Instances are cached per difficulty key "0" to "8" in a static
 * map, so every screen asking for the same difficulty shares one object and its in-memory lock
 * state. Progress is kept as one int per difficulty in the "shot" shared preferences under
 * "locked" plus the key. A paused level goes to a private file named "level" plus the key.
 */
package biz.valdelix.shot.fourth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import biz.valdelix.shot.fourth.model.Level;

import com.openfeint.api.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class LevelProvider {
	/**
	 * Cache of providers keyed by the difficulty string from getDiffKey; it is filled lazily and
	 * emptied only by clear.
	 */
	private static HashMap<String, LevelProvider> providers = new HashMap<String, LevelProvider>();
	private String key;
	private long[] data;
	/**
	 * Index of the highest completed level, or -1 when nothing is stored; canPlay allows levels up
	 * to one past it.
	 */
	private int locked;

	/**
	 * Maps difficulty 0 to 8 to its resource; any other value returns null, so callers must pass a
	 * valid difficulty.
	 */
	public static synchronized LevelProvider getInstance(Context c, int diff) {
		switch(diff) {
		case 0:
			return getInstance(c, R.raw.shot_dat0, 1);
		case 1:
			return getInstance(c, R.raw.shot_dat1, 1);
		case 2:
			return getInstance(c, R.raw.shot_dat2, 1);
		case 3:
			return getInstance(c, R.raw.shot_dat3, 1);
		case 4:
			return getInstance(c, R.raw.shot_dat4, 1);
		case 5:
			return getInstance(c, R.raw.shot_dat5, 1);
		case 6:
			return getInstance(c, R.raw.shot_dat6, 1);
		case 7:
			return getInstance(c, R.raw.shot_dat7, 1);
		case 8:
			return getInstance(c, R.raw.shot_dat8, 1);
		default:
			return null;
		}
	}

	/**
	 * Drops all cached providers, so the next getInstance rereads both the resource and the stored
	 * progress.
	 */
	public static void clear() {
		providers.clear();
	}
	
	private static synchronized LevelProvider getInstance(Context c, int datId, int startMode) {
		String diffKey = getDiffKey(datId);
		LevelProvider instance = providers.get(diffKey);
		if (instance == null) {
			instance = new LevelProvider(c, datId);
			providers.put(instance.key, instance);
		}
		return instance;
	}

	/**
	 * Returns an empty string for a resource id that is not one of the nine level tables.
	 */
	private static String getDiffKey(int datId) {
		String diffKey = "";
		switch(datId) {
		case R.raw.shot_dat0:
			diffKey = "0";
			break;
		case R.raw.shot_dat1:
			diffKey = "1";
			break;			
		case R.raw.shot_dat2:
			diffKey = "2";
			break;
		case R.raw.shot_dat3:
			diffKey = "3";
			break;			
		case R.raw.shot_dat4:
			diffKey = "4";
			break;
		case R.raw.shot_dat5:
			diffKey = "5";
			break;			
		case R.raw.shot_dat6:
			diffKey = "6";
			break;
		case R.raw.shot_dat7:
			diffKey = "7";
			break;
		case R.raw.shot_dat8:
			diffKey = "8";
			break;
		}
		return diffKey;
	}	
	
	/**
	 * Reads the stored value directly, so it can differ from the lock held by a cached instance
	 * whose setLocked change has not been saved.
	 */
	static public int getLocked(final Context c, int diff) {
		final String diffKey = ""+diff;
		int locked = c.getSharedPreferences("shot", Context.MODE_PRIVATE).getInt("locked"+diffKey, -1);		
		return locked;
	}	

	public int getLocked() {
		return locked;
	}
	
	/**
	 * Overwrites the progress of all nine difficulties in one commit; cached instances keep their
	 * old lock until clear is called.
	 */
	static public void setProgress(Context c, int l0, int l1, int l2, int l3, int l4, int l5, int l6, int l7, int l8) {

		SharedPreferences.Editor se = c.getSharedPreferences("shot", Context.MODE_PRIVATE).edit();
		se.putInt("locked0", l0);
		se.putInt("locked1", l1);
		se.putInt("locked2", l2);
		se.putInt("locked3", l3);
		se.putInt("locked4", l4);
		se.putInt("locked5", l5);
		se.putInt("locked6", l6);
		se.putInt("locked7", l7);
		se.putInt("locked8", l8);
		se.commit();
	}			
	
	private LevelProvider(Context c, int datId) {
		key = getDiffKey(datId);
		// The preference is read with the same "locked" plus key name that saveLevelLocked writes.
		locked = c.getSharedPreferences("shot", Context.MODE_PRIVATE).getInt("locked"+key, -1);
		loadFromRes(c, datId);
	}

	public int getNumberOfLevels() {
		return data.length;
	}
	
	private void loadFromRes(Context c, int datId) {
		InputStream is = null;
		ObjectInputStream dis = null;
		try {
			is = c.getResources().openRawResource(datId);
			dis = new ObjectInputStream(is);
			data = loadData(dis);
			
			Log.e("LLL", "SIZE = "+data.length);
		} catch (IOException e) {
			Log.e("e", "", e);
			throw new RuntimeException();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Expects the resource to hold one serialized long array with one long per level; if the array
	 * class cannot be resolved the result is null.
	 */
	private static long[] loadData(ObjectInputStream dis) throws IOException {
		long ls[] = null;
		try {
			ls = (long[]) dis.readObject();
		} catch (ClassNotFoundException e) {
		}
		return ls;
	}

	public static synchronized void saveLevelLocked(Context c, LevelProvider lp) {
		c.getSharedPreferences("shot", Context.MODE_PRIVATE).edit().putInt("locked"+lp.key, lp.locked).commit();
	}
		
	public void setLocked(int i) {
		locked = i;
	}

	/**
	 * Only raises the lock, so replaying an earlier level never lowers progress, and a raise is
	 * saved at once.
	 */
	public void levelComplete(int index, Context c) {
		if(index>locked) {
			locked = index;
			saveLevelLocked(c, this);
		}
	}	
	
	/**
	 * With locked at -1 only index 0 is playable; with locked at 4, indices 0 to 5 are.
	 */
	public boolean canPlay(int index) {
		return locked+1>=index;
	}	

	/**
	 * Builds a new Level from the long at i on each call; an index outside the table throws.
	 */
	public Level getLevel(int i) {
		Level l = new Level();
		l.setAsInt(data[i]);
		l.index = i;
		return l;
	}
	
	/**
	 * Saves only levels not yet completed; the single file per difficulty is overwritten by each
	 * pause, and write errors are ignored.
	 */
	public void pause(Level l, Context c) {
		if(l.index>locked) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		try {
			fos = c.openFileOutput("level"+key, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(l);
			oos.flush();
			fos.flush();
		} catch (IOException e) {
		} finally {
			if(fos!=null) {
				try {
					fos.close();
				} catch (Exception ee) {
				}
			}
			if(oos!=null) {
				try {
					oos.close();
				} catch (Exception ee) {
				}
			}
		}
		}
	}
	
	/**
	 * Returns null when no paused level exists for this difficulty or it cannot be read back.
	 */
	public Level loadLevel(Context c) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;		
		try {
			fis = c.openFileInput("level"+key);
			ois = new ObjectInputStream(fis);
			Level l = (Level) ois.readObject();
			return l;
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		} finally {
			if(fis!=null) {
				try {
					fis.close();
				} catch (Exception ee) {
				}
			}
			if(ois!=null) {
				try {
					ois.close();
				} catch (Exception ee) {
				}
			}
		}
		return null;
	}
}
