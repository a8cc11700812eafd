/*
 * Main menu activity: it builds the menu, tints its buttons and sends each tap to a small method
 * that starts another activity, shows a dialog or opens a web or store page. Three promo images
 * open store pages on touch-down. At startup it can jump straight into the Game activity, using
 * the difficulty and level stored under "diff" and "level" in the "pref" shared preferences. The
 * "more games" button gets its label from App.instance.adv, and onResume reloads that label each
 * time the menu comes back to the front.
 */
package biz.valdelix.shot.fourth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.R;
import com.openfeint.api.ui.Dashboard;

public class Main extends Activity {
    private String[] diffText;
    /**
     * These views are compared by reference in the touch listener in onCreate, so they must be
     * assigned before that listener can fire.
     */
    private ImageView pacSnake, phit, hit_ball;
    /**
     * Held as a field, unlike the other buttons, so onResume can rewrite its label; onResume
     * checks it for null before using it.
     */
    private Button moreGames;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs before the button label is read from App.instance.adv further down, so the label
        // reflects whatever this call updates.
        App.instance.updateAdvConditionaly();
        
        diffText = getResources().getStringArray(R.array.diff);

        getWindow().getDecorView().setBackgroundColor(Color.rgb(50, 80, 80));
        
        setContentView(R.layout.main);
        Button play = (Button) findViewById(R.id.play_button);
        Button howToPlay = (Button) findViewById(R.id.how_to_play);
        moreGames = (Button) findViewById(R.id.more_games);
        Button myProfile = (Button) findViewById(R.id.profile_button);
        Button hallOfFame = (Button) findViewById(R.id.hall_of_fame_button);
        Button settings = (Button) findViewById(R.id.settings_button);

        pacSnake = (ImageView) findViewById(R.id.pac_snake_img);
        phit = (ImageView) findViewById(R.id.phit_img);
        hit_ball = (ImageView) findViewById(R.id.hit_ball_img);
        

		// The same multiply filter is applied to each button's existing background drawable, so
		// the drawable's own colors are scaled rather than replaced.
		play.getBackground().setColorFilter(0x9999FFFF, PorterDuff.Mode.MULTIPLY);
		howToPlay.getBackground().setColorFilter(0x9999FFFF, PorterDuff.Mode.MULTIPLY);
		moreGames.getBackground().setColorFilter(0x9999FFFF, PorterDuff.Mode.MULTIPLY);
		myProfile.getBackground().setColorFilter(0x9999FFFF, PorterDuff.Mode.MULTIPLY);
		hallOfFame.getBackground().setColorFilter(0x9999FFFF, PorterDuff.Mode.MULTIPLY);
		settings.getBackground().setColorFilter(0x9999FFFF, PorterDuff.Mode.MULTIPLY);

        
        // One listener serves all three images, told apart by identity. It acts only on
        // ACTION_DOWN, starting an ACTION_VIEW intent for a store page, and returns true so the
        // gesture is consumed. Every other action returns false.
        View.OnTouchListener otl = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (v == pacSnake) {
			            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.puzzleattack"));
			            startActivity(myIntent);
					} else if (v == phit) {
			            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.phitdroid.fifth"));
			            startActivity(myIntent);
					} else if (v == hit_ball) {
			            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.coloris3"));
			            startActivity(myIntent);
					}
					return true;
				}
				return false;
			}
		};
        pacSnake.setOnTouchListener(otl);
        phit.setOnTouchListener(otl);
        hit_ball.setOnTouchListener(otl);
        
        
    	// Initial label from the shared ad data; onResume sets it again each time the menu is
    	// shown.
    	moreGames.setText(App.instance.adv.advText);
    	
        // Dispatches by comparing the clicked view with the local button references; each branch
        // delegates to a private method of the same name.
        View.OnClickListener ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == play) {
					play();
				} else if (v == howToPlay) {
					howToPlay();
				} else if (v == moreGames) {
					moreGames();
				} else if (v == myProfile) {
					myProfile();
				} else if (v == hallOfFame) {
					hallOfFame();
				} else if (v == settings) {
					settings();
				}
			}
		};
		play.setOnClickListener(ocl);
		howToPlay.setOnClickListener(ocl);
		moreGames.setOnClickListener(ocl);
		myProfile.setOnClickListener(ocl);
		hallOfFame.setOnClickListener(ocl);
		settings.setOnClickListener(ocl);
		
		
		// resume the last played game at startup if enabled and one exists
		final int lastPlayedDiff = getSharedPreferences("pref", MODE_PRIVATE).getInt("diff", -1);
		final int lastPlayedLevel = getSharedPreferences("pref", MODE_PRIVATE).getInt("level", -1);
	    
		
		// Both stored values must be non-negative and the preference must be enabled; otherwise
		// the menu simply stays shown. Game is started over this activity, so Main stays
		// underneath it in the task.
		if (Pref.isContinueLastGameAtStartup(this) && lastPlayedDiff >= 0 && lastPlayedLevel >= 0) {
			Intent i = new Intent(this, Game.class);
			i.putExtra("levelIndex", lastPlayedLevel);
			i.putExtra("diff", lastPlayedDiff);
			startActivity(i);
		}
		
    	korea();
    }
    
    private void korea() {
    }
    
    /**
     * Opens the Pref activity; the continue-at-startup check in onCreate is read through the same
     * Pref class.
     */
    private void settings() {
    	Intent i = new Intent(Main.this, Pref.class);
    	startActivity(i);
    }
    
    
    /**
     * Always passes difficulty 0 to the Levels screen; the level index is not set here.
     */
    private void play() {
    	
    	Intent i = new Intent(Main.this, Levels.class);
    	i.putExtra("diff", 0);
    	startActivity(i);
		
    	
    }
    

    private void playOLD() {
    	final int lastPlayedDiff = getSharedPreferences("pref", MODE_PRIVATE).getInt("diff", -1);
    	final int lastPlayedLevel = getSharedPreferences("pref", MODE_PRIVATE).getInt("level", -1);
    
    	if (lastPlayedDiff < 0 || lastPlayedLevel < 0) {
    		
    		showDiffSelectDialog();
    		
    		return;
    		
		}
    	
		AlertDialog.Builder b = 
			new AlertDialog.Builder(Main.this)
				.setTitle(getString(R.string.continue_last_game))
				.setMessage(getString(R.string.level)+(lastPlayedLevel+1)+" "+diffText[lastPlayedDiff]);
		b.setIcon(R.drawable.icon);
		
		b.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Main.this, Game.class);
				i.putExtra("levelIndex", lastPlayedLevel);
				i.putExtra("diff", lastPlayedDiff);
				startActivity(i);
				
			}
		});
		b.setNegativeButton(getString(R.string.change_difficulty), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDiffSelectDialog();
			}
		});
		b.show();
	}
    
    
    private void showDiffSelectDialog() {    	
    	
    	final Dialog d = new Dialog(Main.this);
    	d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	d.setContentView(R.layout.dif);
    	
    	Button easyButton = (Button) d.findViewById(R.id.easy_button);
    	Button mediumButton = (Button) d.findViewById(R.id.medium_button);
    	Button hardButton = (Button) d.findViewById(R.id.hard_button);
    	Button masterButton = (Button) d.findViewById(R.id.master_button);
    	Button insaneButton = (Button) d.findViewById(R.id.insane_button);
    	Button impossibleButton = (Button) d.findViewById(R.id.impossible_button);
    	Button amazingButton = (Button) d.findViewById(R.id.amazing_button);
    	Button legendaryButton = (Button) d.findViewById(R.id.legendary_button);
    	Button armageddonButton = (Button) d.findViewById(R.id.armageddon_button);

    	
    	
    	
    	
		View.OnClickListener ocl = new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				int diff = 0; // 0, 1, 2 means easy, medium, hard
				
				if (v == easyButton) {
					diff = 0;
				} else if (v == mediumButton) {
					diff = 1;
				} else if (v == hardButton) {
					diff = 2;
				} else if (v == masterButton) {
					diff = 3;
				} else if (v == insaneButton) {
					diff = 4;
				} else if (v == impossibleButton) {
					diff = 5;
				} else if (v == amazingButton) {
					diff = 6;
				} else if (v == legendaryButton) {
					diff = 7;
				} else if (v == armageddonButton) {
					diff = 8;
				}
				
				d.dismiss();

		    	Intent i = new Intent(Main.this, Levels.class);
		    	i.putExtra("diff", diff);
		    	startActivity(i);
			}
		};
		
		easyButton.setOnClickListener(ocl);
		mediumButton.setOnClickListener(ocl);
		hardButton.setOnClickListener(ocl);
		masterButton.setOnClickListener(ocl);
		
		insaneButton.setOnClickListener(ocl);
		impossibleButton.setOnClickListener(ocl);
		amazingButton.setOnClickListener(ocl);
		legendaryButton.setOnClickListener(ocl);
		armageddonButton.setOnClickListener(ocl);
		
		d.show();
		
	}
    

	/**
	 * The Close button has a null listener, so it only dismisses the dialog. The other button
	 * sends an ACTION_VIEW intent for a video page.
	 */
	private void howToPlay() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getString(R.string.app_name));
		b.setMessage(R.string.how_to_play_msg);
		b.setPositiveButton(getString(R.string.close), null);
		b.setNegativeButton(getString(R.string.see_video), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
	            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=YwdUZS2D3Ws"));
	            startActivity(myIntent);
			}
		});
		b.show();
	}



	/**
	 * The target address comes from the same App.instance.adv object that supplies the button's
	 * label, so label and destination change together.
	 */
	private void moreGames() {
		String s = App.instance.adv.advUrl;
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
        startActivity(myIntent);
	}

	/**
	 * Dashboard.open is called in both branches; when no user is logged in, OpenFeint.login is
	 * called first in the same click.
	 */
	private void myProfile() {
        if (OpenFeint.isUserLoggedIn()) {
        	Dashboard.open();
		} else {
			OpenFeint.login();
			Dashboard.open();
		}
	}
	
	
	private void myProfileOLD() {

		final String uid = MyProfile.getUID(this);
		if (!uid.equals("")) {
			
			
			
			final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();

			AsyncTask<Void, Void, MyProfile.ProfileRetrievedFromServer> t = 
					new AsyncTask<Void, Void, MyProfile.ProfileRetrievedFromServer>() {

				@Override
				protected MyProfile.ProfileRetrievedFromServer doInBackground(
						Void... params) {
					
					MyProfile.ProfileRetrievedFromServer progress = MyProfile.synchronizeProgress(uid,
							LevelProvider.getLocked(Main.this, 0),
							LevelProvider.getLocked(Main.this, 1),
							LevelProvider.getLocked(Main.this, 2),
							LevelProvider.getLocked(Main.this, 3),
							LevelProvider.getLocked(Main.this, 4),
							LevelProvider.getLocked(Main.this, 5),
							LevelProvider.getLocked(Main.this, 6),
							LevelProvider.getLocked(Main.this, 7),
							LevelProvider.getLocked(Main.this, 8));
					
					return progress;
				}
				
				
				@Override
				protected void onPostExecute(MyProfile.ProfileRetrievedFromServer progress) {
					super.onPostExecute(progress);
					pd.dismiss();

					if (progress != null) {
				        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.games.example/profile/profile.jsp?app=shot-third"));
				        startActivity(myIntent);	

					} else {
						AlertDialog.Builder b =
							new AlertDialog.Builder(Main.this)
								.setTitle(getString(R.string.network_error))
								.setMessage(getString(R.string.please_try_again));
						b.setIcon(R.drawable.icon);
						b.setPositiveButton(getString(R.string.ok), null);
						b.show();
						
					}
				};
				
				
			};
			
			t.execute();
			

			
		} else {
	        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.games.example/profile/profile.jsp?app=shot-third"));
	        startActivity(myIntent);
		}
    }

	/**
	 * Opens the hall of fame web page with an ACTION_VIEW intent.
	 */
	private void hallOfFame() {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.games.example/shot/third/halloffame.jsp"));
		startActivity(myIntent);
	}

	/**
	 * Runs on first display and every time the user returns from Game, Levels or an external page.
	 * It syncs the score through App, reloads the ad label in case App.instance.adv changed
	 * meanwhile, and calls initBg on the App instance.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		App.syncScore(this);
		if (moreGames != null) {
			moreGames.setText(App.instance.adv.advText);
		}
		App.instance.initBg();
	}
	
}
