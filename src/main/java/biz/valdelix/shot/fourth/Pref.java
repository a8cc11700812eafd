/*
 * Shows the settings screen built from the pre XML resource and offers static readers for three of
 * its values in the default shared preferences. Each reader falls back to a default when its key
 * is unset: vibration off, theme dark, and no resume of the last game at startup.
 */
package biz.valdelix.shot.fourth;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.openfeint.api.R;

public class Pref extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pre);
	}

    public static boolean isVibraOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibra", false);
    }
    
    public static String getTheme(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("theme", "dark") ; 
    }
    
    public static boolean isContinueLastGameAtStartup(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("continue_last_game_at_startup", false);
    }
}
