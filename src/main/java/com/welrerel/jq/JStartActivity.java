/*
 * Reads a game mode from the launching intent, falling back to GameView.MODE_INFI when the extra
 * is absent. Each of the two buttons then launches JGameActivity with that mode and a resume flag:
 * false for the start button and true for the resume button.
 */
package com.welrerel.jq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 
 * Start screen of a game mode: start a new game or resume the saved one.
 */
public class JStartActivity extends Activity {

    private int gameMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        // The mode is read once here, and both click listeners reuse it through startGame.
        gameMode = getIntent().getIntExtra(JGameActivity.GAMEMODE_FLAG, GameView.MODE_INFI);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		startGame(false);
        	}
        });
        findViewById(R.id.resume).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		startGame(true);
        	}
        });
    }

    private void startGame(boolean isResume) {
        Intent i = new Intent(this, JGameActivity.class);
        i.putExtra(JGameActivity.GAMEMODE_FLAG, gameMode);
        i.putExtra(JGameActivity.RESUME_FLAG, isResume);
        startActivity(i);
    }
}
