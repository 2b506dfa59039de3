/*
 * Hosts the board view for one play session. onCreate reads the mode and resume flag from the
 * launching intent and the stored sound setting. onPause writes score and board state to shared
 * preferences and stops the view's pending callbacks, and onResume restores that state when
 * resuming before restarting the view. Boards are stored as strings of one decimal digit per cell,
 * row by row, and are read back only when the length matches the grid size. Infinite and classic
 * modes keep separate keys.
 */
package com.welrerel.jq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.admob.android.ads.AdView;

/**
 * 
 * Main class to control the game. Start , resume game. 
 *
 */
public class JGameActivity extends Activity {
    
	public static final String JPREFS = "threesame";
	public static final String GAMEMODE_FLAG = "gamemode";
	public static final String RESUME_FLAG = "resume";
    
    public static final String SOUND_FLAG = "sound";
    
    Context appContext ;
    private GameView gameView;	
    
    private boolean isResume;
    private boolean isSoundOn;
    
    private int gameMode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {         
        super.onCreate(savedInstanceState);        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = this.getApplicationContext();
        
        Intent intent = getIntent(); // Retrieve the resume state
        isResume = intent.getBooleanExtra(RESUME_FLAG, false);
        // Without this extra the game starts in infinite mode.
        gameMode = intent.getIntExtra(GAMEMODE_FLAG, GameView.MODE_INFI); 
        isSoundOn = getSoundState();     
        
        setContentView(R.layout.gameview_layout);
        gameView  = (GameView)findViewById(R.id.jewelgv);  
        // The mode goes into a static field, so every board view sees the mode of the most
        // recently created game activity.
        GameView.gameMode = gameMode;
        // Add admob banner
        AdView ads=(AdView)findViewById(R.id.ad2); 
        ads.requestFreshAd(); 
    }

    //When the activity is paused, save the game status to user preference
    @Override
    protected void onPause() {
        super.onPause();   
        savePreferences();
        // Removes any pending posts of the view as a Runnable, so nothing queued runs while
        // paused; onResume starts it again by calling run directly.
        gameView.removeCallbacks(gameView);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// State is restored before sound and run so the first resumed frame already shows the
    	// saved board; a fresh game skips loading entirely.
    	if(isResume) {  // Resume the previous played game status
    		loadPreferences();
		}
    	gameView.setSound(isSoundOn);
        gameView.run();

    }

	private boolean getSoundState() {
		Context context = getApplicationContext();
  		SharedPreferences settings = context.getSharedPreferences(JPREFS, Context.MODE_PRIVATE);
  		// Defaults to sound on when the main menu has never stored a choice.
  		return settings.getBoolean("soundstate", true);
	}
    
	/*
	 * Save the game status to user preferece file
	 */
    protected void savePreferences() {
        SharedPreferences gamePreferences = appContext.getSharedPreferences(JPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gamePreferences.edit();        
        if(gameMode == GameView.MODE_INFI) {  //save the current score and state for Infinite game.
        	editor.putInt("score", gameView.gameScore);
            editor.putString("infigrid", gridToString(gameView.grid));  
            editor.putString("infispecialgrid", gridToString(gameView.special)); 
	
			int highScore = gamePreferences.getInt("highscore", 0);
            if( gameView.gameScore > highScore) {
                editor.putInt("highscore", gameView.gameScore);     
            }
        //Save the current score and state for Classic game.
        } else if(gameMode == GameView.MODE_CLASSIC ) {
        	// A finished classic game leaves its last saved board and timer in place, but its
        	// score can still raise the high score below.
        	if( GameView.gameState != GameView.ST_OVER ) {
        	    editor.putInt("cscore", gameView.gameScore);
                editor.putString("cgrid", gridToString(gameView.grid));  
                editor.putString("cspecialgrid", gridToString(gameView.special)); 
                editor.putInt("gametime", gameView.timeRemaining);
        	}
            int chighScore = gamePreferences.getInt("chighscore", 0);
            if( gameView.gameScore >  chighScore) {
                editor.putInt("chighscore", gameView.gameScore);     
            }     
        }
        // commit writes synchronously, so the data is stored before the pause completes.
        editor.commit();  
    }
    
    //Load the game state from user preferences file, for resume the game.
    public void loadPreferences() {
        SharedPreferences gamePreferences = appContext.getSharedPreferences(JPREFS, Context.MODE_PRIVATE);        
        
        String gstring = null;        
        if(gameMode == GameView.MODE_INFI) {//load states for infinite game mode
            gameView.gameScore = gamePreferences.getInt("score", 0);
            gameView.highScore= gamePreferences.getInt("highscore", 0);
 
            gstring = gamePreferences.getString("infigrid", null);
            // A missing key or a string of the wrong length, for example one where a cell value of
            // 10 or more was written as two digits, leaves the view's current grid unchanged.
            if( gstring != null && gstring.length() == gameView.GRID_R * gameView.GRID_C) {
            	gameView.grid = stringToGrid(gstring);  
                gameView.isDown = false;  
            }  
            gstring = gamePreferences.getString("infispecialgrid", null);
            if( gstring != null && gstring.length() == gameView.GRID_R * gameView.GRID_C) {
                gameView.special = stringToSpecGrid(gstring);   
            }         
        } else if(gameMode == GameView.MODE_CLASSIC) { //load states for classic mode.
        	gameView.gameScore = gamePreferences.getInt("cscore", 0);
            gameView.highScore= gamePreferences.getInt("chighscore", 0);   
            // With no saved timer the classic clock starts from its full length.
            gameView.timeRemaining = gamePreferences.getInt("gametime", GameView.CLASSIC_TIME_T);           
            gstring = gamePreferences.getString("cgrid", null);
            if( gstring != null && gstring.length() == gameView.GRID_R * gameView.GRID_C) {
            	gameView.grid = stringToGrid(gstring); 
                gameView.isDown = false;  
            }  
            gstring = gamePreferences.getString("cspecialgrid", null);
            if( gstring != null && gstring.length() == gameView.GRID_R * gameView.GRID_C) {
            	gameView.special = stringToSpecGrid(gstring);  
            }
        }
        // The level is recomputed from whichever score was loaded, or from the view's existing
        // score when the mode matched neither branch.
        gameView.level = GameView.getLevel(gameView.gameScore);
    }
     
    //Utility function to convert int[][] grid to string
    public String gridToString(int[][] grid){
        String tmpString = "";
        for(int i=0; i<gameView.GRID_R; i++ )
        	for(int j=0; j<gameView.GRID_C; j++ ) {
        		// Each cell appends its decimal value, so a row of cells 3, 1, 2 contributes
        		// "312".
        		tmpString = tmpString + grid[i][j];
        	}
        return tmpString;    
    }
    
  //Utility function to convert String to int[][] grid
    public int[][] stringToGrid(String str) {    
        int[][] grid = new int[gameView.GRID_R][gameView.GRID_C];
        for(int i=0; i<gameView.GRID_R; i++ )
            for(int j=0; j<gameView.GRID_C; j++ ) {
                grid[i][j] = Integer.parseInt(""+ str.charAt(i*gameView.GRID_R + j)   );    
                // A stored 0 becomes a random value from 1 to blockCount. With blockCount 7,
                // nextInt() % 7 lies in -6..6, its absolute value in 0..6, and adding one gives
                // 1..7.
                if( grid[i][j] == 0 ) {
                	grid[i][j] = ( Math.abs (gameView.random.nextInt() %gameView.blockCount) + 1);         
                }
             }        
        return grid;
    }
    
    //Utility function to convert string to special grid 
    public int[][] stringToSpecGrid(String str) {    
        int[][] grid = new int[gameView.GRID_R][gameView.GRID_C];
        for(int i=0; i<gameView.GRID_R; i++ )
            for(int j=0; j<gameView.GRID_C; j++ ) {
                // Unlike the main grid, zeros are kept as they are.
                grid[i][j] = Integer.parseInt(""+ str.charAt(i*gameView.GRID_R + j)   );     
             }        
        return grid;
    }
    
}
