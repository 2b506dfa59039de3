/*
 * Runs the start menu. The two game buttons open JStartActivity with the chosen mode and the
 * current sound flag, and the option dialog stores the sound choice in the preferences file the
 * game activity reads. The high score button opens JScoreActivity. On creation, if any network
 * reports connected, it sends a usage request in the background that counts launches and marks the
 * first one.
 */
package com.welrerel.jq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.admob.android.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * Main Activity of the game
 * Provide Infinite Mode, Classic Mode, Option and Highscore.
 */
public class JMainActivity extends Activity {
	
    SharedPreferences gamePreferences;	
	
    Context context;
    
    /**
     * In-memory choice passed to new games. It starts true on each creation and changes only
     * through the dialog, not from the stored setting.
     */
    private boolean soundState = true;
    
  	public final String JQ_STAT_URL = "http://rank.example/jq/stat?";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.main);
        context = this;
        findViewById(R.id.classicgame).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {  
        		// Only the classic button swaps to its pressed background before starting.
        		findViewById(R.id.classicgame).setBackgroundDrawable(  getResources().getDrawable(R.drawable.buttonbackgrounddown)  );
        		startSelect(GameView.MODE_CLASSIC);        		
        	}
        });
        findViewById(R.id.infinitegame).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {             	
        		startSelect(GameView.MODE_INFI);
        	}
        });  

        findViewById(R.id.option).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		
        		new AlertDialog.Builder(JMainActivity.this)
                .setIcon(R.drawable.sound)
                .setMessage("Sound On?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	soundState = true;
                        setSoundState( soundState);
                     }
                 })
                 .setNegativeButton("No", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	soundState = false;
                    	setSoundState(soundState);
                    }
                 })
                 .show(); 
        		
    		}  
        });

        findViewById(R.id.highscore).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent i = new Intent( context , JScoreActivity.class);    	  	    
        		startActivity(i);      		
    		}  
        });
 
        //Add admob ads
        AdView ads=(AdView)findViewById(R.id.ad1);     
        ads.requestFreshAd();       
        // The request is skipped entirely without a connection, so those launches are not counted.
        if (isNetworkAvailable(this)) new AsyncTask<Void, Void, Void>() { // off the UI thread, which may not use the network
            @Override
            protected Void doInBackground(Void... none) {
                startStat();
                return null;
            }
        }.execute();
    }
    
    //Check if network is available
    private boolean isNetworkAvailable(Activity mActivity) {
        Context context = mActivity.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager)  
                                            context.getSystemService( Context.CONNECTIVITY_SERVICE );
        // Returns true as soon as any network reports CONNECTED; a missing manager or network list
        // gives false.
        if (connectivity == null) {
            return false;
        } else
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) 
                for (int i = 0; i < info.length; i++) 
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                {
                    return true;
                }

        }
        return false;
        }
    
    //Set sound state to be on or off
    private void setSoundState(boolean flag) {
        Context appContext = getApplicationContext();
        gamePreferences = appContext.getSharedPreferences(JGameActivity.JPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gamePreferences.edit();  
        // JGameActivity reads this key when a game starts, treating a missing key as sound on.
        editor.putBoolean("soundstate", flag);            
        editor.commit();  
    }
    
    private void startStat(){
        Context appContext = getApplicationContext();
        gamePreferences = appContext.getSharedPreferences(JGameActivity.JPREFS, Context.MODE_PRIVATE);
        // Until these keys exist the id is sent as 0 and ou as new.
        String android_id = gamePreferences.getString("id", "0");
        String ou  = gamePreferences.getString("ou", "new");
        int pun = gamePreferences.getInt("pun", 0);
        pun++;
        // On first launch this builds id=0&ou=new&pun=1. Afterwards ou is saved as old and pun
        // rises by one per counted launch, giving pun=2 on the second.
        String mQueryURL = JQ_STAT_URL+"id="+ android_id +"&ou=" + ou+"&pun="+pun;
        SharedPreferences.Editor editor = gamePreferences.edit();            
        // The response is ignored, so the counter is stored even when the request fails.
        JGlobalClassicScore.getURLresult(mQueryURL);
        if(ou.equals("new"))
            editor.putString("ou", "old");
        editor.putInt("pun", pun);
        editor.commit();              
    }
    

    private void startGame(boolean isResume) {    	
    	Intent i = new Intent(this , JStartActivity.class);
    	i.putExtra(JGameActivity.SOUND_FLAG, soundState);
    	startActivity(i);
    }
    
    private void startSelect(int mode) {    	
        Intent i = new Intent(this , JStartActivity.class);
        i.putExtra(JGameActivity.SOUND_FLAG, soundState);
        // No resume flag is put on this intent, only the mode and sound flag.
        i.putExtra(JGameActivity.GAMEMODE_FLAG, mode);
        startActivity(i);
    }
    
	/**
	 * Makes the same request as JGlobalClassicScore.getURLresult, but failures return an empty
	 * string without printing a trace.
	 */
	public static String getURLresult(String serverURL) {
		String result="";
		HttpURLConnection conn = null;
		try{   	
		        URL url=new URL(serverURL);
		        conn = (HttpURLConnection)url.openConnection();
		        conn.setDoOutput(true);
		        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		        String line;
		        while ((line = rd.readLine()) != null) {
		            result+=line;
		        }
		        rd.close();
  
		} catch(Exception e) {
		    result="";
		} finally {
			if(conn !=null)
				conn.disconnect();
		}
		return result;
	}     
}
