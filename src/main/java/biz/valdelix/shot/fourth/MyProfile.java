/*
 * Links the device to a profile whose uid comes from the launching URI, then syncs level progress
 * and lets the user edit the profile text. onCreate acts only when the URI has action=profile and
 * a non-empty uid. In that case it shows a blocking progress dialog and runs synchronizeProgress
 * on a background task. On the UI thread the result may replace local progress, stores the uid and
 * fills the three text fields. The save button leads to onSubmit, which writes the fields to the
 * shot_profile preferences, posts them with submitProfile on a new thread and closes the screen.
 * Both network calls send a serialized map, keyed by an action entry, to the same endpoint.
 */
package biz.valdelix.shot.fourth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.openfeint.api.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class MyProfile extends Activity {

	/**
	 * Assigned only after a successful sync in onPostExecute; onSubmit reads them, and the save
	 * button that calls it is wired at that same point.
	 */
	private EditText nickET;
	private EditText commentET;
	private EditText websiteET;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // Both values come from the query of the intent's data URI; getQueryParameter returns null
        // for an absent key, which the check below covers for both.
        final String action = getIntent().getData().getQueryParameter("action");
        
        final String uid = getIntent().getData().getQueryParameter("uid");
        
        
        // Any other action, or a missing or empty uid, leaves the activity with no content view
        // and starts no sync.
        if(!"profile".equals(action) || uid == null || !(uid.length() > 0)) {
        	
        	
        	
        } else {
	        
	        Game.removeLastGame(this);
        	
	        setContentView(R.layout.profile);
	
	        
	        this.getWindow().getDecorView().setBackgroundColor(Color.rgb(50, 80, 80));
	        
	        
	        
	        // Read before the sync, so it tells whether an earlier link stored a uid; an empty
	        // string means none was stored.
	        final String oldUid = MyProfile.getUID(MyProfile.this);
    		// Not cancelable, so the user waits until onPostExecute dismisses it.
    		final ProgressDialog pd = 
    			ProgressDialog.show(MyProfile.this, getString(R.string.please_wait), getString(R.string.loading));
    		pd.setCancelable(false);
    		pd.show();
	        
			AsyncTask<Void, Void, ProfileRetrievedFromServer> task =
				new AsyncTask<Void, Void, ProfileRetrievedFromServer>() {
					@Override
					protected ProfileRetrievedFromServer doInBackground(Void... params) {
						// On a first link (no stored uid) the local unlocked values of the nine
						// level sets, indices 0 to 8, are uploaded. Otherwise every value is -1,
						// which synchronizeProgress shifts to 0 on the wire.
						ProfileRetrievedFromServer progress =
							oldUid.equals("") ?
	            				synchronizeProgress(
				            			uid,
					            		LevelProvider.getLocked(MyProfile.this,0),
					            		LevelProvider.getLocked(MyProfile.this,1),
					            		LevelProvider.getLocked(MyProfile.this,2),
					            		LevelProvider.getLocked(MyProfile.this,3),
					            		LevelProvider.getLocked(MyProfile.this,4),
					            		LevelProvider.getLocked(MyProfile.this,5),
					            		LevelProvider.getLocked(MyProfile.this,6),
					            		LevelProvider.getLocked(MyProfile.this,7),
					            		LevelProvider.getLocked(MyProfile.this,8)
					            	) :
		            			synchronizeProgress(uid,-1,-1,-1,-1,-1,-1,-1,-1,-1)
	            		;
						return progress;
					}
					
					@Override
					protected void onPostExecute(final ProfileRetrievedFromServer progress) {
						super.onPostExecute(progress);
		
						// Dismissed before either branch runs, so it closes on success and on
						// network error alike.
						pd.dismiss();
		
		            	if(progress != null) {
		            		
		            		// getUID still returns the pre-sync value here, because setUID comes
		            		// later. Local progress is replaced when a uid was already stored, or,
		            		// on a first link, when any of the nine server values is higher than
		            		// the local one. All nine server values are then taken: local easy 5,
		            		// server easy 3, local medium 2, server medium 4 gives easy 3 and
		            		// medium 4.
		            		if(
		            				!getUID(MyProfile.this).equals("") || 
		            				
		            				(
					            		LevelProvider.getLocked(MyProfile.this,0)<progress.easy ||
					            		LevelProvider.getLocked(MyProfile.this,1)<progress.medium ||
					            		LevelProvider.getLocked(MyProfile.this,2)<progress.hard ||
					            		LevelProvider.getLocked(MyProfile.this,3)<progress.hard3 ||
					            		LevelProvider.getLocked(MyProfile.this,4)<progress.hard4 ||
					            		LevelProvider.getLocked(MyProfile.this,5)<progress.hard5 ||
					            		LevelProvider.getLocked(MyProfile.this,6)<progress.hard6 ||
					            		LevelProvider.getLocked(MyProfile.this,7)<progress.hard7 ||
					            		LevelProvider.getLocked(MyProfile.this,8)<progress.hard8
		            				)
		            		)
		            			{
		            			LevelProvider.setProgress(
		            					MyProfile.this,
			            				progress.easy,
			            				progress.medium,
			            				progress.hard,
			            				progress.hard3,
			            				progress.hard4,
			            				progress.hard5,
			            				progress.hard6,
			            				progress.hard7,
			            				progress.hard8
			            			);
		            			LevelProvider.clear();
		            			}
		            		
		            		// Stored only after a successful sync, so a failed request leaves the
		            		// previous uid, or none, in place.
		            		MyProfile.setUID(MyProfile.this, uid);
		            		
		            		final String nick = progress.nickName;
		            		final String comment = progress.comment;
		            		final String website = progress.website;
		            		
		            		final Button submit = (Button) findViewById(R.id.saveAndSubmitButton);
		            		
		            		nickET = (EditText) findViewById(R.id.nick);
		            		websiteET = (EditText) findViewById(R.id.website);
		            		commentET = (EditText) findViewById(R.id.comment);
		            		
		            		// These strings come from readUTF, so they are never null here.
		            		nickET.setText(nick);
		            		
		            		commentET.setText(comment);
		            		
		            		websiteET.setText(website);
		            		
		            		View.OnClickListener ocl = new View.OnClickListener() {			
		            			@Override
		            			public void onClick(View v) {
		            				
		            				// ocl is attached only to the save button, so this check
		            				// always holds; onSubmit then runs on the UI thread.
		            				if(v == submit) {
		    	                        onSubmit();
		    	                	}
		            				
		            			}
		            		};
		            		
		            		submit.setOnClickListener(ocl);
		            		
		            		
		            		
		            	} else {
			            	// A null result means the request failed. OK closes the activity
			            	// without storing a uid or changing progress.
			            	AlertDialog.Builder b = 
								new AlertDialog.Builder(MyProfile.this)
		    						.setTitle(MyProfile.this.getString(R.string.network_error))
									.setMessage(MyProfile.this.getString(R.string.please_try_again));
			            	b.setIcon(R.drawable.icon);
			            	b.setPositiveButton(
			            			MyProfile.this.getString(R.string.ok),
			            			new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
			            			}
			            	);
			            	
			            	b.show();
		            	}
					}
					
				};
			// Started after the dialog is shown; the task's callbacks capture uid, oldUid and pd.
			task.execute();
	        
        }
		
    }
    
    
    
    /**
     * Writes the edited text to preferences first, with a synchronous commit, so the values are
     * kept locally even if the upload fails. Failures in submitProfile are only logged.
     */
    private void onSubmit() {
    	
    	SharedPreferences shotProfilePref = getSharedPreferences("shot_profile", MODE_PRIVATE);
    	
    	SharedPreferences.Editor spe = shotProfilePref.edit();
    	spe.putString("nick", nickET.getText().toString());
    	spe.putString("comment", commentET.getText().toString());
    	spe.putString("website", websiteET.getText().toString());
    	spe.commit();
    	
    	// Keeps the network call off the UI thread; the thread rereads the fields and the uid
    	// stored by the earlier sync.
    	Thread t = new Thread() {
    		public void run() {
		    	String nick = nickET.getText().toString();
		    	String comment = commentET.getText().toString();
		    	String website = websiteET.getText().toString();
		    	
		    	String uid = getUID(MyProfile.this);
		    	
		    	submitProfile(nick, comment, website, uid);
    		}
		};
	    t.start();
    	
	    // Closes the screen at once, without waiting for the upload thread.
	    finish();
    	
    }
   
    
    /* sends the local progress (each value shifted by one) and reads back the server's progress and profile; null on network error */
	public static ProfileRetrievedFromServer synchronizeProgress(
			String uid,
			int easy,
			int medium,
			int hard,
			int hard3,
			int hard4,
			int hard5,
			int hard6,
			int hard7,
			int hard8
	) {
		// Declared outside the try so the finally block can close whatever was opened before a
		// failure.
		HttpURLConnection conn = null;
        OutputStream os = null;
        ObjectOutputStream oos = null;
        InputStream is = null;
        DataInputStream dis = null;

        try {

            URL url = new URL("https://game-server.example/shot/third/SS");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            os = conn.getOutputStream();
            oos = new ObjectOutputStream(os);


            // The request body is one Java-serialized HashMap. Every level value is sent plus one,
            // so a local -1 goes out as 0 and a local 4 as 5.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("action", "synchronizeProgress");
            map.put("uid", uid);
            map.put("easy", easy+1);
            map.put("medium", medium+1);
            map.put("hard", hard+1);
            map.put("hard3", hard3+1);
            map.put("hard4", hard4+1);
            map.put("hard5", hard5+1);
            map.put("hard6", hard6+1);
            map.put("hard7", hard7+1);
            map.put("hard8", hard8+1);
            
            oos.writeObject(map);
            oos.flush();

            // Reading the status code completes the request. An error status makes getInputStream
            // throw an IOException, and the method then returns null.
            int code = conn.getResponseCode();
            Log.e("", "EXTREME "+hard);
            Log.d("PROFILE", "response code " + code + " " + conn.getResponseMessage());

            is = conn.getInputStream();
            dis = new DataInputStream(is);

            // The reply is read in a fixed order that must match the server: six ints, then nick,
            // comment and website as modified-UTF-8 strings, then three more ints. Each int is
            // shifted back by one, so a server 0 becomes -1. A reply cut short throws
            // EOFException, an IOException, so the result is null.
            int easyFromServer = dis.readInt() -1;
            int mediumFromServer = dis.readInt() -1;
            int hardFromServer = dis.readInt() -1;
            int hard3FromServer = dis.readInt() -1;
            int hard4FromServer = dis.readInt() -1;
            int hard5FromServer = dis.readInt() -1;
            String nick = dis.readUTF();
            String comment = dis.readUTF();
            String website = dis.readUTF();
            int hard6FromServer = dis.readInt() -1;
            int hard7FromServer = dis.readInt() -1;
            int hard8FromServer = dis.readInt() -1;
            
            ProfileRetrievedFromServer result = new ProfileRetrievedFromServer();
            result.easy = easyFromServer;
            result.medium = mediumFromServer;
            result.hard = hardFromServer;
            result.hard3 = hard3FromServer;
            result.hard4 = hard4FromServer;
            result.hard5 = hard5FromServer;
            result.hard6 = hard6FromServer;
            result.hard7 = hard7FromServer;
            result.hard8 = hard8FromServer;
            result.nickName = nick;
            result.comment = comment;
            result.website = website;
            
            // The finally block still runs before this value reaches the caller.
            return result;
            

        } catch (IOException ee) {
            Log.e("LL", "", ee);
        }
		finally {
            // Each close has its own try, so one failure does not skip the rest; close errors are
            // ignored.
            if (conn != null) conn.disconnect();
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignore) {
                }
            }

            if (oos != null) {
                try {
                    oos.close();
                } catch  (Exception ignore) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }

            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ignore) {
                }
            }
		}

		
		// Reached only after an IOException was caught and logged.
		return null;
	}
	
	
	/**
	 * Sends the profile text and uid with action profile to the same endpoint as
	 * synchronizeProgress. Only the status code is logged and the response body is not read. An
	 * IOException is logged and swallowed, so callers cannot tell whether the upload succeeded.
	 */
	public static void submitProfile(
			String nick,
			String comment,
			String website,
			String uid
	) {
		HttpURLConnection conn = null;
        OutputStream os = null;
        ObjectOutputStream oos = null;

        try {

            URL url = new URL("https://game-server.example/shot/third/SS");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            os = conn.getOutputStream();
            oos = new ObjectOutputStream(os);


            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("action", "profile");
            map.put("nick", nick);
            map.put("comment", comment);
            map.put("website", website);
            map.put("uid", uid);
            

            oos.writeObject(map);
            oos.flush();

            int code = conn.getResponseCode();
            Log.d("PROFILE", "response code " + code + " " + conn.getResponseMessage());

        } catch (IOException ee) {
            Log.e("LL", "", ee);
        }
		finally {
            if (conn != null) conn.disconnect();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignore) {
                }
            }

            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ignore) {
                }
            }
		}
	}


	/**
	 * Returns an empty string when no uid is stored; onCreate tests for that to tell a first link
	 * from a later one.
	 */
	public static String getUID(Context c) {
		SharedPreferences shotProfilePref = c.getSharedPreferences("shot_profile", MODE_PRIVATE);
		return shotProfilePref.getString("uid", "");
	}
	
	/**
	 * commit writes synchronously; its boolean result is not checked.
	 */
	public static void setUID(Context c, String uid) {
		SharedPreferences shotProfilePref = c.getSharedPreferences("shot_profile", MODE_PRIVATE);
		shotProfilePref.edit().putString("uid", uid).commit();
	}
	
	/**
	 * Plain holder for one sync reply. Its level values are already shifted back by one, and its
	 * three strings are never null.
	 */
	public static class ProfileRetrievedFromServer
	{
		public int easy;
		public int medium;
		public int hard;
		public String nickName;
		public String comment;
		public String website;
		public int hard3;
		public int hard4;
		public int hard5;
		public int hard6;
		public int hard7;
		public int hard8;
		
	}
	

}
