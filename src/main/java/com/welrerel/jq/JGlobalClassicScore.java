/*
 * Shows a paged global leaderboard fetched over HTTP. The spinner picks one of two endpoints,
 * Classic Mode or Action Mode, and the previous and next buttons move the shared page index and
 * fetch that page. Each fetch runs in an AsyncTask. On the UI thread it then refills the one list
 * backing the adapter, parses the response into ResultItem rows and enables or disables the next
 * button from how many records came back. Selecting a mode returns to page 1.
 */
package com.welrerel.jq;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is for the Global Classic Mode High Score List.
 * It can be used to get the Mode list from server, and display the list on the screen. 
 * It provides previous page and next page button for the list 
 * 
 */
public class JGlobalClassicScore extends Activity {
    
	final public String JQ_GCRANK_URL = "http://rank.example/jq/gcrank?index=";
    final public String JQ_GCTRANK_URL = "http://rank.example/jq/gctrank?index=";
	
    /**
     * A full page holds this many records; fewer returned marks the last page.
     */
    public static final int PAGE_RECORD_NUMBER = 20;
    /**
     * Set by each completed fetch and read by the previous button to decide whether next may be
     * enabled again.
     */
    boolean endOfPage = false;
    
    private Button prePage;
    private Button nextPage;
    
    public static String[] GAMEMODE = {"Classic Mode", "Action Mode"};
    
    Spinner modespinner;
    
	List<ResultItem> resultItems = new ArrayList<ResultItem>();
	private ResultItemAdapter resultItemAdapter;
    
    /**
     * One-based page number appended to the endpoint URL; it is shared by both modes and reset
     * when the mode changes.
     */
    int index = 1;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.globalrank);   
            
    		ListView lv = (ListView) findViewById(R.id.gcr_listview);
    		resultItemAdapter = new ResultItemAdapter(JGlobalClassicScore.this, R.layout.row, resultItems);
    		lv.setAdapter(resultItemAdapter);    
            
            prePage = (Button)findViewById(R.id.pre_page);
            prePage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	// The fetch finishes later, so the endOfPage check below still reflects
                    	// the page shown before this click.
                    	index--;
                    	String select = modespinner.getSelectedItem().toString();
                    	if(select.equals("Classic Mode") ) {
                    		getRankList(index, resultItems);
                    	} else if(select.equals("Action Mode") ) {
                	        getCRankList(index, resultItems);
                    	}
                    	if(endOfPage == false)
                    		nextPage.setEnabled(true);
                    	// Page 1 is the lowest, so going back is disabled there.
                    	if(index <= 1)
                    		prePage.setEnabled(false);
                    }
            });
            
            nextPage = (Button)findViewById(R.id.next_page);
            nextPage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                      index++;
                      String select = modespinner.getSelectedItem().toString();
                      if(select.equals("Classic Mode")) {
                        getRankList(index, resultItems);
                      } else if(select.equals("Action Mode")) {
                        getCRankList(index, resultItems);
                      }
                      // Next is not disabled here; the fetch result decides that once it arrives.
                      if(index > 1)
                        prePage.setEnabled(true);
                    }
            });              
            // The list starts on page 1, so previous starts disabled.
            if(index == 1)
            	prePage.setEnabled(false);
            
            modespinner = (Spinner) findViewById(R.id.modeSpinner);
            ArrayAdapter<String> modeSpinnerAdapter = new ArrayAdapter<String>(this, 
                              android.R.layout.simple_spinner_item, GAMEMODE);
            modeSpinnerAdapter.setDropDownViewResource(R.layout.myspinner);
            modespinner.setAdapter(modeSpinnerAdapter);
            modespinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					String select = modespinner.getSelectedItem().toString();
					Log.d("modespinner", "....select is : " + select);
					index = 1; // each mode's list starts at its first page
					prePage.setEnabled(false);
					if(select.equals("Classic Mode")) {
						getRankList(index, resultItems);
					} else if(select.equals("Action Mode")) {
						getCRankList(index, resultItems);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					// With no selection the classic list is fetched for the current page.
					getRankList(index, resultItems);
				}
            });
    }
    
    
    
    /**
     * Fetches and shows one page of the Action Mode list, taking the score from the fourth field
     * of each record.
     */
    public void getCRankList(int index, List<ResultItem> rlist) {
        // fetch off the UI thread, which may not use the network, then show the page on it
        new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... url) {
            return getURLresult(url[0]);
        }
        @Override
        protected void onPostExecute(String resultj) {
        // The list is emptied first, so a failed fetch leaves the list blank apart from the toast.
        rlist.clear();
        // An empty body from getURLresult, any body not starting with gcrank, or one of at most 8
        // characters counts as a network error; both endpoints are checked against this same
        // prefix.
        if( resultj.startsWith("gcrank") ==false  || resultj.length()<=8) {
        	final String msg = getString(R.string.networkerror);
           	Handler h  = new Handler( Looper.getMainLooper() );
			h.post( new Runnable(){
				public void run(){
				   Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show(); 
				}
			});       		
           	rlist.clear();
        } else {
            // Keeps the text after the first '[' and drops the last two characters of the body.
            String tmp = resultj.substring( resultj.indexOf("[") +1 , resultj.length()-2 );
            String tmp2="";
            for(int i=0; i<tmp.length(); i++ ) {
            	// Only an '@' with a digit on both sides survives as a record separator; any other
            	// becomes '#', so "5@6" splits but "a@b" stays within one field. The first and
            	// last characters are copied without this check.
            	if(i>0 && i<tmp.length()-1 && tmp.charAt(i) =='@' )
            	{	
            		if(Character.isDigit(tmp.charAt(i-1)) && Character.isDigit(tmp.charAt(i+1))) {
            			tmp2 += tmp.charAt(i);
            		}  else {
            			tmp2 += '#';
            		}
            		
            	} else {
            		tmp2 +=  tmp.charAt(i);
            	}
               
            }

            String[] ranks =  tmp2.split("@");
            
            // Fewer than PAGE_RECORD_NUMBER records marks the last page and disables next, and
            // exactly that many enables it. More leave both unchanged. An empty remainder still
            // splits into one element.
            if(ranks.length < PAGE_RECORD_NUMBER) {
            	endOfPage = true;
            	nextPage.setEnabled(false);
            } else if(ranks.length == PAGE_RECORD_NUMBER) {
            	endOfPage = false;
            	nextPage.setEnabled(true);
            }
            for(int i=0; i<ranks.length;i++) {
                String[] fields = ranks[i].split(":");
                // Records without exactly five ':'-separated fields are skipped; the third field
                // is unused here, and the fourth ResultItem argument is always null.
                if(fields.length == 5) {
                	String emailid = fields[0];
                	String fullName = fields[1];                	
                	String highscore = fields[3];
                	String rankName = fields[4];                    
                	ResultItem ri = new ResultItem(emailid, fullName, highscore,null, rankName);
      				rlist.add(ri);                    
                }    
            }        
        }

		// The adapter wraps this same list object, so notifying it redraws the rows.
		resultItemAdapter.notifyDataSetChanged();
        }
        }.execute(JQ_GCTRANK_URL + index);
    }
    
    
    /**
     * Fetches and shows one page of the Classic Mode list; parsing matches getCRankList, except
     * that the score is the third field.
     */
    public void getRankList(int index, List<ResultItem> rlist) {
        // fetch off the UI thread, which may not use the network, then show the page on it
        new AsyncTask<String, Void, String>() {
        @Override
        protected String doInBackground(String... url) {
            return getURLresult(url[0]);
        }
        @Override
        protected void onPostExecute(String resultj) {
        rlist.clear();
        if( resultj.startsWith("gcrank") ==false  || resultj.length() <=8) {
            final String msg = getString(R.string.networkerror);
            Handler h  = new Handler( Looper.getMainLooper() );
			h.post( new Runnable(){
				public void run(){
				   Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show(); 
				}
			});                     
            rlist.clear();
        } else {
            String tmp = resultj.substring( resultj.indexOf("[") +1 , resultj.length()-2 );

            String tmp2="";
            for(int i=0; i<tmp.length(); i++ ) {
                 if(i>0 && i<tmp.length()-1 && tmp.charAt(i) =='@' )
                {   
                     if(Character.isDigit(tmp.charAt(i-1)) && Character.isDigit(tmp.charAt(i+1))) {
                         tmp2 += tmp.charAt(i);
                     }  else {
                         tmp2 += '#';
                     }
                    
                 } else {
                     tmp2 +=  tmp.charAt(i);
                 }                
            }

            String[] ranks =  tmp2.split("@");
            if(ranks.length < PAGE_RECORD_NUMBER) {
            	endOfPage = true;
            	nextPage.setEnabled(false);
            } else if(ranks.length == PAGE_RECORD_NUMBER) {
            	endOfPage = false;
            	nextPage.setEnabled(true);
            }
            for(int i=0; i<ranks.length;i++) {
                String[] fields = ranks[i].split(":");
                if(fields.length == 5) {
                    String emailid = fields[0];
                    String fullName = fields[1];                
                    // Here the third field is the score and the fourth is unused.
                    String highscore = fields[2];
                    String rankName = fields[4];  
                    ResultItem ri = new ResultItem(emailid, fullName, highscore, null, rankName);
                    rlist.add(ri);
                } 
            }      
        }

        resultItemAdapter.notifyDataSetChanged();
        }
        }.execute(JQ_GCRANK_URL + index);
    }
    
    
    /**
     * Returns the whole response body with its line breaks removed, because readLine strips them
     * and the lines are joined directly. Any exception yields an empty string, which the rank
     * parsers above treat as a network error. It blocks, so it must run off the UI thread.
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
            e.printStackTrace();  
            result="";
   	    } finally {
   	    	// The connection is released on both success and failure.
   	    	if(conn !=null)
   	    		conn.disconnect();
   	    }
        return result;
    
     }    
}
