package com.welrerel.jq;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Tab screen whose tabs each host their own activity: the player's own score and the global rank
 * list.
 */
public class JScoreActivity extends TabActivity{
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jscore_layout);
	
		Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab

	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, JMyScore.class);

	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("myscore").setIndicator("My Score",
	                      res.getDrawable(R.drawable.ic_tab_myscore))
	                  .setContent(intent);
	    tabHost.addTab(spec);

	    // Do the same for the other tabs
	    intent = new Intent().setClass(this, JGlobalClassicScore.class);
	    spec = tabHost.newTabSpec("global").setIndicator("Global Rank",
	                      res.getDrawable(R.drawable.ic_tab_scoreglobal))
	                  .setContent(intent);
	    tabHost.addTab(spec);
	    
	    tabHost.setCurrentTab(2);
	}
}
