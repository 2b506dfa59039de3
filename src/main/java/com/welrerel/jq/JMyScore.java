/*
 * Shows the player's local high scores, name and two server ranks, and on a button press sends the
 * stored scores to the rank server and saves what comes back. onCreate loads the saved values from
 * shared preferences into one MyRankResult. The views, the background task and the save methods
 * all read and change that object. If the stored name is empty, a dialog asks for one first. Off
 * the UI thread the task then calls updateMyRankResult, saveRankResult, updateMyCRankResult and
 * saveCRankResult in that order, and showMrrResult redraws the views on the UI thread afterwards.
 */
package com.welrerel.jq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

public class JMyScore extends Activity {
	
	SharedPreferences gamePreferences;
	TextView lhn,username,myranktitle,myrank,mycrank;
	
	/**
	 * Single mutable holder shared by the UI thread and the AsyncTask: the task changes it in the
	 * background, and onPostExecute reads it afterwards.
	 */
	MyRankResult mrr;
	/**
	 * The update methods append their query parameters directly after the '?'.
	 */
	public final String JQ_MYRANK_URL="http://rankserver.example/jq/myrank?";
	public final String JQ_MYCRANK_URL="http://rankserver.example/jq/mycrank?";
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myscore);
		
		Context appContext = this.getApplicationContext();
		gamePreferences=appContext.getSharedPreferences(JGameActivity.JPREFS, Context.MODE_PRIVATE);
		int highscore = gamePreferences.getInt("highscore", 0);
		
		// An id of "0" is sent when none was saved yet; the server's reply may replace it.
		String id = gamePreferences.getString("id", "0");
		String rank = gamePreferences.getString("rank","");
		String name = gamePreferences.getString("playername", "");
		int chighscore = gamePreferences.getInt("chighscore", 0);
		String crank=gamePreferences.getString("crank","");
		// The classic score comes from the "highscore" key and the time score from "chighscore",
		// matching what the save methods write back.
		mrr = new MyRankResult(id, name, rank,crank, highscore,chighscore);
		
		
		
		//-----------------------------------------------------
		
		username = (TextView)findViewById(R.id.username);
		lhn = (TextView)findViewById(R.id.localhighscore_number);
		myranktitle=(TextView)findViewById(R.id.myranktitle);
		myrank=(TextView)findViewById(R.id.myrank);
		mycrank=(TextView)findViewById(R.id.mycrank);
		
		showMrrResult();
		
		//-----------------------------------------------------
		Button getRank=(Button)findViewById(R.id.getRank);
		getRank.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
				// Only an empty stored name opens the dialog; a null name skips it and is sent as
				// the text "null" by encodeParam.
				if(mrr.getName()!=null&&mrr.getName().equals("")){
					final EditText input=new EditText(JMyScore.this);
					final InputFilter[] FilterArray=new InputFilter[1];
					// Caps the typed name at 20 characters.
					FilterArray[0]=new InputFilter.LengthFilter(20);
					input.setFilters(FilterArray);
				Dialog dialog=new AlertDialog.Builder(JMyScore.this)
			    .setIcon(R.drawable.ic_tab_myscore_grey)
			    .setTitle(R.string.alert_dialog_text_entry)
			    .setView(input)
			    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			           // keep the dialog open until a name is entered
			           try {
			        	   // Setting the dialog superclass's mShowing field to false before
			        	   // dismiss() is how this step keeps the dialog on screen, as the comment
			        	   // above says; any reflection failure is ignored.
			        	   Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			        	   field.setAccessible(true);
			        	   field.set(dialog, false);
			        	   dialog.dismiss();
			           }catch(Exception e) {}
			           
			           mrr.setName(input.getText().toString());
			           // An empty entry only shows a toast, and mrr now holds the empty name, so
			           // the next button press asks again.
			           if(mrr.getName().length()==0) {
			        	   Toast.makeText(getApplicationContext(), "name can not be empty", Toast.LENGTH_SHORT).show();
			           }else{
			        	   try {
			        		   // Sets mShowing back to true so that dismiss() closes the dialog
			        		   // before the upload starts.
			        		   Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				        	   field.setAccessible(true);
				        	   field.set(dialog, true);
				        	   dialog.dismiss();
			        	   }catch(Exception e) {}
			        	   // the network off the UI thread, the result on it
			        	   new AsyncTask<Void, Void, Void>() {
			        	   @Override
			        	   protected Void doInBackground(Void... none) {
			        	   //update remote
			        	   updateMyRankResult(mrr);
			        	   //update local
			        	   saveRankResult(mrr);
			        	   //similar for crank
			        	   updateMyCRankResult(mrr);
			        	   saveCRankResult(mrr);
			        	   return null;
			        	   }
			        	   @Override
			        	   protected void onPostExecute(Void none) {
			        	   // Runs on the UI thread, so the TextViews can be updated here.
			        	   showMrrResult();
			        	   }
			        	   }.execute();
			           }
			        }
			        
			    })
			    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	try {
			        		// Cancel also restores mShowing to true, so dismiss() closes the
			        		// dialog even after an empty entry had set it to false.
			        		Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				        	   field.setAccessible(true);
				        	   field.set(dialog, true);
				        	   dialog.dismiss();	
			        	}catch(Exception e) {}
			        	
			        }
			    })
			    .create();
				dialog.show();
				}else{
					// the network off the UI thread, the result on it
					new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... none) {
					updateMyRankResult(mrr);
					saveRankResult(mrr);
					
					// The crank request runs second because it sends the id that the first reply
					// may have replaced.
					updateMyCRankResult(mrr);
					saveCRankResult(mrr);
					return null;
					}
					@Override
					protected void onPostExecute(Void none) {
					showMrrResult();
					}
					}.execute();
				}
				
			}
			
		});
	}
	
	private void showMrrResult(){
		// Both local scores and the name are always rewritten.
		lhn.setText("Local Classic Highscore is: "+mrr.getClassicscore()+"\nLocal Action Highscore is: "+mrr.getTimescore());
		// A rank view keeps its layout text until a non-empty rank is known.
		if(mrr.getRank()!=null&&!mrr.getRank().equals("")){
			myrank.setText(mrr.getRank());
		}
		if(mrr.getCrank()!=null&&!mrr.getCrank().equals("")){
			mycrank.setText(mrr.getCrank());
		}
		username.setText(mrr.getName());
	}
	
	protected void saveRankResult(MyRankResult mrresult){
		SharedPreferences.Editor editor=gamePreferences.edit();
		editor.putString("id", mrresult.getId());
		editor.putString("playername", mrresult.getName());
		editor.putString("rank", mrresult.getRank());
		// The stored high score only goes up: with 120 saved and a classic score of 100,
		// "highscore" stays 120.
		int highscore=gamePreferences.getInt("highscore", 0);
		if(mrr.getClassicscore()>highscore){
			editor.putInt("highscore", mrr.getClassicscore());
		}
		// commit() blocks until the values are written; the callers run it from doInBackground,
		// off the UI thread.
		editor.commit();
	}
	
	protected void saveCRankResult(MyRankResult mrresult) {
		SharedPreferences.Editor editor=gamePreferences.edit();
		editor.putString("id", mrresult.getId());
		editor.putString("playername", mrresult.getName());
		editor.putString("crank", mrresult.getCrank());
		int chighscore=gamePreferences.getInt("chighscore", 0);
		if(mrr.getTimescore()>chighscore){
			editor.putInt("chighscore", mrr.getTimescore());
		}
		editor.commit();
	}
	
	// encodes a value for use as a URL query parameter
	private static String encodeParam(String value){
		// Null becomes the literal text "null", the same result string concatenation would give.
		if(value==null){
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException e){
			return value;
		}
	}
	
	private void updateMyRankResult(MyRankResult uMrr){
		
		// Only the name is URL-encoded; the id and the two integers are appended as they are.
		String urlString=JQ_MYRANK_URL+"id="+uMrr.getId()+"&name="+encodeParam(uMrr.getName())+"&classicscore="+uMrr.getClassicscore()+"&timescore="+uMrr.getTimescore();
		String s=JGlobalClassicScore.getURLresult(urlString);
		Log.d("updateMyRankResult","......result is: "+s);
		// A reply such as "myrank[7:bob:120:45:3]" is cut to the text between the first '[' and
		// the last character, "7:bob:120:45:3". It is then split on ':' into id, field 1, classic
		// score, time score and rank. Here id 7, classic score 120 and rank 3 are kept.
		if(s.startsWith("myrank")){
			String sp=s.substring(s.indexOf("[")+1, s.length()-1);
			String[] feilds=sp.split(":");
			// Any other field count, for example one caused by a name containing ':', leaves mrr
			// unchanged.
			if(feilds.length==5){
				uMrr.setId(feilds[0]);
				uMrr.setClassicscore(Integer.parseInt(feilds[2]));
				uMrr.setRank(feilds[4]);
			}
		}else{
			//show network error message
			final String msg=getString(R.string.networkerror);
			// This code runs on the background thread, so the toast is posted to the main looper.
			final Handler handler = new Handler(Looper.getMainLooper());
		    handler.post(new Runnable() {
		        @Override
		        public void run() {
		        	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		        }
		    });
		}
	}
	
	private void updateMyCRankResult(MyRankResult uMrr){
		
		String urlString=JQ_MYCRANK_URL+"id="+uMrr.getId()+"&name="+encodeParam(uMrr.getName())+"&classicscore="+uMrr.getClassicscore()+"&timescore="+uMrr.getTimescore();
		String s=JGlobalClassicScore.getURLresult(urlString);
		Log.d("updateMyCRankResult","......crank result is: "+s);
		if(s.startsWith("myrank")){
			String sp=s.substring(s.indexOf("[")+1, s.length()-1);
			String[] feilds=sp.split(":");
			if(feilds.length==5){
				uMrr.setId(feilds[0]);
				// Same reply format as updateMyRankResult, but this method keeps field 3 as the
				// time score and field 4 as the crank.
				uMrr.setTimescore(Integer.parseInt(feilds[3]));
				uMrr.setCrank(feilds[4]);
			}
		}else{
			//show network error message
			final String msg=getString(R.string.networkerror);
			final Handler handler = new Handler(Looper.getMainLooper());
		    handler.post(new Runnable() {
		        @Override
		        public void run() {
		        	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		        }
		    });
		}
	}
	
	/**
	 * Holds one player's id, name, both ranks and both scores as they pass between preferences,
	 * server replies and the views; its plain fields have no synchronisation.
	 */
	private class MyRankResult{
		String id, name, rank;
		int classicscore,timescore;
		private String crank;
		
		public MyRankResult(String id, String name, String rank,String crank,int classicscore,int timescore){
			this.id = id;
			this.name=name;
			this.rank=rank;
			setCrank(crank);
			this.classicscore=classicscore;
			this.timescore=timescore;
		}
		/**
		 * @return the classicscore
		 */
		public int getClassicscore() {
			return classicscore;
		}
		/**
		 * @param classicscore the classicscore to set
		 */
		public void setClassicscore(int classicscore) {
			this.classicscore = classicscore;
		}
		/**
		 * @return the timescore
		 */
		public int getTimescore() {
			return timescore;
		}
		/**
		 * @param timescore the timescore to set
		 */
		public void setTimescore(int timescore) {
			this.timescore = timescore;
		}
		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}
		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * @return the rank
		 */
		public String getRank() {
			return rank;
		}
		/**
		 * @param rank the rank to set
		 */
		public void setRank(String rank) {
			this.rank = rank;
		}
		public void setCrank(String crank) {
			this.crank = crank;
		}
		public String getCrank() {
			return crank;
		}
		
		
	}
}
