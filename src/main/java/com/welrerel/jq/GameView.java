/*
 * Runs an 8-by-8 gem-matching game inside one Android view. run is a periodic tick: it calls logic
 * to advance the swap, clear and fall animations, applies the classic-mode timer or the no-move
 * check, then invalidates the view and reposts itself. onTouchEvent turns a first tap into a
 * selection and a second tap into a one-step swap toward it, writing slide directions into
 * tempMove and swapping grid and special in place. checkClear removes runs of three or more and
 * scores them, doDown drops each column one cell per call and refills the top, and onDraw paints
 * the same arrays at offsets taken from the frame counters.
 */
package com.welrerel.jq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * View that draws the stage, manages user input and implements loops.
 */
public class GameView extends View implements Runnable {
	
    /**
     * Upper cap of timeRemaining and the denominator of the timer bar; timeRemaining starts at
     * half of it, 4500, and is reset to it when time runs out.
     */
    public static final int CLASSIC_TIME_T = 9000;
	//constant of layouts
	public static int SCREEN_W = 320;
	/**
	 * SCREEN_W and SCREEN_H are fixed layout sizes used to place the 320-pixel board, while
	 * screenW and screenH are overwritten with the real canvas size on every draw. With 320 by 455
	 * and titleAdj 20 the board starts at x = 0, y = (135>>1)-20 = 47.
	 */
	public static int SCREEN_H = 455;
	public static int screenW;
	public static int screenH;
	public static int titleAdj = 20;
	

	
	//constants
	public static int SPECIAL_0 = 0;
	/**
	 * Values stored in special[][]: SPECIAL_0 is a plain block, SPECIAL_4 clears its 3x3
	 * neighbourhood when removed, and SPECIAL_5 clears every block of its type.
	 */
	public static int SPECIAL_4 = 4;
	public static int SPECIAL_5 = 5;
	public static int SPECIAL_HINT = 9;
	/**
	 * Classic mode adds this many time units per removed block, so clearing 3 adds 300.
	 */
	public static int CLEARTIME = 100;
	/**
	 * Each tick in classic mode subtracts TIMESTEP*level from timeRemaining, so the clock runs
	 * faster at higher levels.
	 */
	public static int TIMESTEP = 2;
	
	//gameState
		static final int ST_PLAYING = 2;
		static final int ST_PAUSE = 3;
		static final int ST_OVER = 4;
		/**
		 * Static, so it is shared by every GameView; onDraw paints only ST_PLAYING and ST_OVER.
		 */
		static int gameState; 
		
		//Game Mode
		static final int MODE_INFI = 0;
		static final int MODE_CLASSIC = 1;
		static final int MODE_BLZ = 2;
	    /**
	     * Read by run, checkClear and the painters. MODE_BLZ matches none of the mode branches in
	     * run, so it has neither the timer nor the no-move check.
	     */
	    static int gameMode;
	    	
	/**
	 * Milliseconds between ticks, passed to postDelayed in run.
	 */
	int delay = 50;
	private Bitmap bgnomove;
	// normal backgrounds, brush, some objects
	private Bitmap gridbg;
	private Bitmap cursor1;
	private Bitmap cursor2;
	int gameScore; //the score of game
	int highScore; //the highest score
	/**
	 * Displayed score, which climbs toward gameScore in logic rather than jumping to it.
	 */
	int iDisScore; //the showed score
	boolean isSoundOn;
	/**
	 * Runs from 1 to 11, the value getLevel can return, and indexes both bg and levelArray.
	 */
	int level; // How many levels, determines the game difficulty
    /**
     * Score thresholds: level n covers scores from levelArray[n-1] up to, but not including,
     * levelArray[n]. Scores of 6000000 or more stay at level 11.
     */
    public static int[] levelArray = {
		0,300, 900, 3000, 10000, 30000, 100000, 200000, 500000, 1000000, 3000000, 6000000
	};
	int scoreSpace;
	int levelSpace;
	int levelWidth;
	private Bitmap imgScore;
	private Bitmap imgLevel;
	private Bitmap imgNum01;
	private Bitmap imgNum02;
	Paint paint = new Paint();
	Paint fillPaint = new Paint();

	
	/**
	 * doDown draws block types 1..blockCount, and paintBlock maps type t to block[t-1].
	 */
	int blockCount = 8;	//the block type count, 0 is none
	int currentX = -1, currentY = -1;	//the current block used by move method, start at 0
	int selectedX, selectedY;
	int speedfactor = 2;
	/**
	 * With speedfactor 2, both speeds are 10 px per frame and both frame limits are 8/2 = 4, so a
	 * swap slides 4*10 = 40 px, exactly one caseWidth.
	 */
	int moveSpeed = speedfactor*5;
	final int downSpeed = speedfactor*5,  changeSpeed = speedfactor*5;
	final int clearFrameMax = 8/speedfactor, moveFrameMax = 8/speedfactor;
	/**
	 * clearFrame times the pause after a clear; moveFrame times the current slide and must be 0
	 * before a tap is accepted.
	 */
	int clearFrame, moveFrame;
	/**
	 * isSelected means a first tap is waiting for a second. isExchange is a forward swap in
	 * motion, isReExchange is the swap being undone because nothing cleared, and isClear is the
	 * pause after cells were removed.
	 */
	boolean isSelected; 
	boolean isExchange;
	boolean isClear;
	boolean isReExchange;
	private int pbWidth; //ProcessBar width
	private int pbHeight; //ProcessBar height
	private int tlbWidth; //Timerlimitbar width
	private int tlbHeight; //Timerlimitbar height
	int scoreStartH = 10;
	
	//blocks
	int bgcount = 13;
	private Bitmap[] block = new Bitmap[blockCount];
	/**
	 * bg[1..11] are drawn behind the board by level; bg[0] is the classic game-over background.
	 */
	private Bitmap[] bg = new Bitmap[bgcount];
	
	//ProcessBar
	private int pbCount = 2; 
	/**
	 * Index 0 is the bar frame and index 1 is the fill drawn over it; timelimitbar uses the same
	 * layout.
	 */
	private Bitmap[] processbar = new Bitmap[pbCount];
	private Bitmap[] timelimitbar = new Bitmap[pbCount];
	
	//explode block
	private int explodeCount = 4;
	/**
	 * Handed to Bomb together with block in the constructor.
	 */
	private Bitmap[] explodebp = new Bitmap[explodeCount]; 
		
	//special block
	private int specialCount = 16;
	/**
	 * There are 16 slots, but loadFP fills only 0..3. The per-cell counters run 0..15 and are
	 * divided by 4, so only those four frames are used.
	 */
	private Bitmap[] special4 = new Bitmap[specialCount];
	private Bitmap[] special5 = new Bitmap[specialCount];
	private Bitmap[] specialHint = new Bitmap[specialCount];
	
	//block bg positions: may change
	int beginDrawX, beginDrawY;
	/**
	 * 8 cells of 40 px give the 320-pixel board that the literal 320 stands for throughout drawing
	 * and hit-testing.
	 */
	final int caseWidth = 40;
	final int caseHeight = 40;
	/**
	 * GRID_R bounds the first index of the arrays, a column drawn at x = i*caseWidth; GRID_C
	 * bounds the second, a row drawn at y = j*caseHeight.
	 */
	final int GRID_R = 8;
	final int GRID_C = 8;
	/**
	 * Points from the last clear and the cell where the popup showing them is drawn.
	 */
	int newScore;
	int newScoreR;
	int newScoreC;
	/**
	 * Passed to bomb.paint; it is set to CLEAR_BIGBOMB when a clear removes more than 3 blocks.
	 */
	private int clearType = Bomb.CLEAR_BOMB;
	Random random = new Random();
	
	/**
	 * 0 is an empty cell and 1..8 are block types. Every cell starts at 0, so the board fills
	 * through doDown.
	 */
	int[][] grid = new int[GRID_R][GRID_C];
	/**
	 * A keypad-style direction code per cell naming the neighbour the block is drawn sliding in
	 * from. It is replaced with a zeroed array to stop all slides.
	 */
	int[][] tempMove = new int[GRID_R][GRID_C];
	/**
	 * 1 marks a cell for removal. checkClear resets every mark before it returns.
	 */
	int[][] clear = new int[GRID_R][GRID_C];
	int[][] special = new int[GRID_R][GRID_C];
	/**
	 * Per-cell animation counter for special overlays, advanced once per frame and kept in 0..15.
	 */
	int[][] specialindex = new int[GRID_R][GRID_C];
	/**
	 * -1 means no hint is shown; checkHint sets the first cell of a possible match.
	 */
	int hintI = -1, hintJ = -1;
	int hintIndex = 0;
	/**
	 * 16/2 = 8, so hintIndex runs 0..8 and a hint is drawn for 9 frames before being cleared.
	 */
	int hintFrameMax = 16/speedfactor;
	/**
	 * Starts true so the first ticks fill the empty grid before any tap is accepted.
	 */
	boolean isDown= true;
	
	//constants for tempMove array
	private final int RIGHT_DOWN = 9;
	/**
	 * Codes follow a keypad: 1 2 3 on top, 4 5 6 in the middle, 7 8 9 at the bottom. 0 and CENTER
	 * draw a block in place.
	 */
	private final int RIGHT = 6;
	private final int RIGHT_UP = 3;
	private final int UP = 2;
	private final int CENTER = 5;
	private final int DOWN = 8;
	private final int LEFT_UP = 1;
	private final int LEFT = 4;
	private final int LEFT_DOWN = 7;
	
	int timeRemaining = CLASSIC_TIME_T/2;
	/**
	 * time_last_tap detects a double tap on the game-over screen. time_last_check throttles the
	 * no-move check to once per 6 s, and its initial 0 makes the first idle check run at once.
	 */
	private long time_last_tap = 0;
	private long time_last_check = 0;

	
	/**
	 * Cast to JGameActivity to finish the game.
	 */
	private Context context;
	private Bomb bomb;
	private SoundEffect sf;
	
	/**
	 * Constructor.
	 * 
	 * @param context the context the view is created in
	 * @param attrs attributes
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
		gameState=ST_PLAYING;
		paint.setColor(Color.BLACK);
		paint.setTextSize(22);	
		// screenW must be set before loadFP, which uses it to compute levelSpace.
		screenW = SCREEN_W;
		screenH = SCREEN_H;
		// (320-320)>>1 = 0, so the board fills the layout width.
		beginDrawX = (SCREEN_W - 320) >> 1;
		beginDrawY = ((SCREEN_H - 320) >> 1) - titleAdj;
		loadFP();
		// loadFP has already filled the block and explodebp arrays handed to Bomb.
		bomb = new Bomb(block, explodebp, SCREEN_W, SCREEN_H);
		sf = new SoundEffect(context);
		
		for (int i = 0;i< GRID_R;i++)
			for (int j=0; j<GRID_C; j++)
				special[i][j] = SPECIAL_0;
		
		// Matches getLevel(0), which is 1.
		level = 1;

	}
	
	//set level according to gameScore
	static int getLevel(int gameScore) {
		// If no band matches, the result is the highest level. Examples: 0 gives 1, 300 gives 2,
		// 899 gives 2, and 7000000 gives 11.
		int mlevel = levelArray.length-1;
		for(int i=0; i<levelArray.length-1; i++){
			if(gameScore >= levelArray[i] && gameScore<levelArray[i+1]){
				mlevel = i+1;
				break;
			}
		}
		return mlevel;
	}
		
	//set sound effect
	public void setSound(boolean isSoundOn) {

		sf.setSound(isSoundOn);
		
	}
	//loading resources
	private void loadFP(){
		// Decodes every bitmap once; bar sizes and label spacing are taken from the image
		// dimensions.
		Resources r = getResources();
		bg[0]=BitmapFactory.decodeResource(r,R.drawable.bg00);
		bg[1]=BitmapFactory.decodeResource(r,R.drawable.bg01);
		bg[2]=BitmapFactory.decodeResource(r,R.drawable.bg02);
		bg[3]=BitmapFactory.decodeResource(r,R.drawable.bg03);
		bg[4]=BitmapFactory.decodeResource(r,R.drawable.bg04);
		bg[5]=BitmapFactory.decodeResource(r,R.drawable.bg05);
		bg[6]=BitmapFactory.decodeResource(r,R.drawable.bg06);
		bg[7]=BitmapFactory.decodeResource(r,R.drawable.bg07);
		bg[8]=BitmapFactory.decodeResource(r,R.drawable.bg08);
		bg[9]=BitmapFactory.decodeResource(r,R.drawable.bg09);
		bg[10]=BitmapFactory.decodeResource(r,R.drawable.bg10);
		bg[11]=BitmapFactory.decodeResource(r,R.drawable.bg11);
		bg[12]=BitmapFactory.decodeResource(r,R.drawable.bg12);
		bgnomove=BitmapFactory.decodeResource(r,R.drawable.bgnomove00);
		gridbg=BitmapFactory.decodeResource(r,R.drawable.bg_000);
		cursor1=BitmapFactory.decodeResource(r,R.drawable.cursor1);
		cursor2=BitmapFactory.decodeResource(r,R.drawable.cursor2);
		imgNum01=BitmapFactory.decodeResource(r,R.drawable.num01);
		imgNum02=BitmapFactory.decodeResource(r,R.drawable.num02);
		imgScore=BitmapFactory.decodeResource(r,R.drawable.imgscore);
		imgLevel=BitmapFactory.decodeResource(r,R.drawable.imglevel);
		scoreSpace = imgScore.getWidth();
		// The level label sits at the right, leaving the score label's width plus 30 px at the
		// left.
		levelSpace = screenW-scoreSpace-30;
		levelWidth = imgLevel.getWidth();
		
		
		block[0]=BitmapFactory.decodeResource(r,R.drawable.gem00);
		block[1]=BitmapFactory.decodeResource(r,R.drawable.gem01);
		block[2]=BitmapFactory.decodeResource(r,R.drawable.gem02);
		block[3]=BitmapFactory.decodeResource(r,R.drawable.gem03);
		block[4]=BitmapFactory.decodeResource(r,R.drawable.gem04);
		block[5]=BitmapFactory.decodeResource(r,R.drawable.gem05);
		block[6]=BitmapFactory.decodeResource(r,R.drawable.gem06);
		block[7]=BitmapFactory.decodeResource(r,R.drawable.gem07);
		
		//both classic and casual
		explodebp[0]=BitmapFactory.decodeResource(r,R.drawable.act_jewel_s0c);
		explodebp[1]=BitmapFactory.decodeResource(r,R.drawable.act_jewel_s0d);
		explodebp[2]=BitmapFactory.decodeResource(r,R.drawable.act_jewel_s0e);
		explodebp[3]=BitmapFactory.decodeResource(r,R.drawable.act_jewel_s0f);

    	special4[0] = BitmapFactory.decodeResource(r,R.drawable.gemlight00);
		special4[1] = BitmapFactory.decodeResource(r,R.drawable.gemlight01);
		special4[2] = BitmapFactory.decodeResource(r,R.drawable.gemlight02);
		special4[3] = BitmapFactory.decodeResource(r,R.drawable.gemlight03);
		
		//both casual and classic
		specialHint[0] = BitmapFactory.decodeResource(r,R.drawable.hintlight00);
		specialHint[1] = BitmapFactory.decodeResource(r,R.drawable.hintlight01);
		specialHint[2] = BitmapFactory.decodeResource(r,R.drawable.hintlight02);
		specialHint[3] = BitmapFactory.decodeResource(r,R.drawable.hintlight03);
		
		special5[0] = BitmapFactory.decodeResource(r,R.drawable.act_jewel_t01);
		special5[1] = BitmapFactory.decodeResource(r,R.drawable.act_jewel_t02);
		special5[2] = BitmapFactory.decodeResource(r,R.drawable.act_jewel_t03);
		special5[3] = BitmapFactory.decodeResource(r,R.drawable.act_jewel_t04);
		
		//both classic and casual
		processbar[0]=BitmapFactory.decodeResource(r, R.drawable.bonusbar);
		processbar[1]=BitmapFactory.decodeResource(r, R.drawable.bonusbar_fill);
		
		//bottom timerlimitbar for classic mode
		timelimitbar[0] = BitmapFactory.decodeResource(r,R.drawable.pbbottom);
		timelimitbar[1] = BitmapFactory.decodeResource(r,R.drawable.pbfront);
		
		//size of the processbar;
		pbWidth = processbar[0].getWidth();
		pbHeight = processbar[0].getHeight();
		
		//size of the timerlimitbar
		tlbWidth = timelimitbar[0].getWidth();
		tlbHeight = timelimitbar[0].getHeight();
	}
	
	public void toState(int state) {
		gameState = state;
	}
	/**
	 * Advances one tick of a state machine. A clear pause ends in a fall, a finished swap either
	 * clears or is reversed, and a finished fall step either starts another step or, once the grid
	 * is full, checks for cascading clears.
	 */
	public void logic() {
		bomb.move();
		
		// The step is half the gap plus 1, which never overshoots. For a gap of 100 the display
		// rises by 51, then 25, 13, 6, 3 and 2.
		if (iDisScore<gameScore) iDisScore+=(gameScore-iDisScore)/2+1;
		
		// After clearFrameMax ticks (4) of pause, the removed cells start falling.
		if (isClear){
			clearFrame++;
			if (clearFrame>=clearFrameMax){
				clearFrame = 0;
				isClear = false;				
				isDown = doDown();				
			}
		}
		
		if (isExchange || isReExchange ) moveFrame++;
		// Falling advances 2 per tick, so each one-cell drop takes 2 ticks; a swap advances 1 and
		// takes 4.
		if (isDown) moveFrame+=2;
		
		// tempMove is zeroed before checkClear so the swapped blocks draw in place. If nothing
		// clears, doExchange runs again with the same two cells, swapping them back and setting
		// the reverse slide.
		if (isExchange && moveFrame>=moveFrameMax) {
			moveFrame = 0;
			isExchange = false;
			tempMove = new int[GRID_R][GRID_C];
			isClear=checkClear();
			if (!isClear) {
				isReExchange = true;
				doExchange();
				
			}
				
		}
		if (isReExchange && moveFrame>=moveFrameMax) {
			tempMove = new int[GRID_R][GRID_C];
			moveFrame = 0;
			isReExchange = false;
			
		}
		
		// doDown returns false only when no column had an empty cell, so checkClear runs on a full
		// grid to find cascades.
		if (isDown && moveFrame>=moveFrameMax) {
			moveFrame = 0;
			isDown = doDown();
			if(!isDown){
				isClear=checkClear();
			}
		}
	}
	
	//judges whether a move is still possible, and marks it as hint
	private boolean checkHint() {
		// Looks for one swap, in any of the 8 directions, that would make three in a line, and
		// stops at the first cell found. Each branch fixes a pair or a gap and tests the cells
		// that a single orthogonal or diagonal step could bring in.
		for (int i=0; i<grid.length; i++)
			for (int j=0; j<grid[i].length;j++) {
				
				//current block and following
				if (isInGrid(i+1, j) && grid[i][j]==grid[i+1][j]) // check whether the block can consist of 3 blocks after right move
				{
					// For the pair at i and i+1, a matching block can reach i-1 from columns
					// i-2..i of the neighbouring lines, or reach i+2 from i+1..i+3, so k covers
					// i-2..i+3.
					for (int k=i-2;k<i+4;k++){
						if (isInGrid(k, j-1) && grid[k][j-1]==grid[i][j]){
							Log.d("checkHint","i is:" +i +"j is:"+j);
							hintI = i; hintJ=j;
							return true;
						}
						if (isInGrid(k, j+1) && grid[k][j+1] == grid[i][j]){
							Log.d("checkHint","i is:" +i +"j is:"+j);
							hintI = i; hintJ=j;
							return true;
						}
					}
					// The same line two cells beyond either end of the pair can also step in.
					if (isInGrid(i-2, j) && grid[i-2][j]==grid[i][j]) {
						Log.d("checkHint","i is:" +i +"j is:"+j);
						hintI = i; hintJ=j;
						return true;
					}
					if (isInGrid(i+3, j) && grid[i+3][j]==grid[i][j]) {
						Log.d("checkHint","i is:" +i +"j is:"+j);
						hintI = i; hintJ=j;
						return true;
					}
				}
				// For the pattern X ? X, a matching block in either neighbouring line at i..i+2
				// can step into the gap at i+1.
				if (isInGrid(i+2, j) && grid[i][j]==grid[i+2][j]) {//current block is in the middle of the consist
					for (int k = i;k<i+3;k++) {
						if (isInGrid(k, j-1) && grid[k][j-1]==grid[i][j]) {
							Log.d("checkHint","i is:" +i +"j is:"+j);
							hintI = i; hintJ=j;
							return true;
						}
						if (isInGrid(k, j+1) && grid[k][j+1]==grid[i][j]) {
							Log.d("checkHint","i is:" +i +"j is:"+j);
							hintI = i; hintJ=j;
							return true;
						}
					}
				}
				// The same gap test along the second index.
				if (isInGrid(i, j+2) && grid[i][j]==grid[i][j+2]) {//check whether it can consist of 3 blocks after down move
					for (int k=j;k<j+3;k++){
						if (isInGrid(i-1, k) && grid[i-1][k] == grid[i][j]) {
							Log.d("checkHint","i is:" +i +"j is:"+j);
							hintI = i; hintJ=j;
							return true;
						}
						if (isInGrid(i+1, k) && grid[i+1][k] == grid[i][j]) {
							Log.d("checkHint","i is:" +i +"j is:"+j);
							hintI = i; hintJ=j;
							return true;
						}
					}
				}
				//down block and following
				if (isInGrid(i, j+1) && grid[i][j]==grid[i][j+1]) // can consist of 3 blocks after down move
				{
					// Mirror of the pair test along the second index: the pair at j and j+1 can be
					// completed from j-2..j+3 in the neighbouring lines.
					for (int k=j-2; k<j+4;k++){
											
						if (isInGrid(i-1, k) && grid[i-1][k]==grid[i][j]){
							Log.d("checkHint","i is:" +i +"j is:"+j);
							hintI = i; hintJ=j;
							return true;
						}
						if (isInGrid(i+1, k) && grid[i+1][k]==grid[i][j]) {
							Log.d("checkHint","i is:" +i +"j is:"+j);
							hintI = i; hintJ=j;
							return true;
						}
							
					}
					if (isInGrid(i, j-2) && grid[i][j-2]==grid[i][j]) {
						Log.d("checkHint","i is:" +i +"j is:"+j);
						hintI = i; hintJ=j;
						return true;
					}
					if (isInGrid(i, j+3) && grid[i][j+3]==grid[i][j]){
						Log.d("checkHint","i is:" +i +"j is:"+j);
						hintI = i; hintJ=j;
						return true;
					}
					
				}
				
			}
		// No move found; run treats this as game over in MODE_INFI.
		return false;
	}
	
	//check whether the blocks should be cleared, and get the clear type;
	private boolean checkClear() {
				
		// The first pass marks every cell that is the middle of three equal cells along either
		// axis, and marks both neighbours too, so runs of any length are fully marked.
		for (int i=0; i<grid.length; i++)
			for (int j=0; j<grid[i].length;j++) {
				if (j>0 && j<grid[i].length-1) {
					if (grid[i][j]==grid[i][j-1] && grid[i][j]==grid[i][j+1]){
						clear[i][j+1] = clear[i][j-1] = clear[i][j] = 1;
					}
				}
				if (i>0 && i<grid.length-1) {					
					if (grid[i][j]==grid[i-1][j] && grid[i][j]==grid[i+1][j]){
						clear[i+1][j] = clear[i-1][j] = clear[i][j] =1;
					}						
				}
			}
		
		for (int i=0; i<GRID_R; i++){
			for(int j=0; j<GRID_C; j++) {
				if (clear[i][j]==1){//a cleared special block also clears its neighbours or its whole type
					if (special[i][j]==SPECIAL_4){
						// Marks the 3x3 block around the special, clipped to the grid.
						for (int si = -1; si<2; si++){
							for (int sj=-1; sj<2; sj++){
								if (isInGrid(i+si, j+sj))
									clear[i+si][j+sj] = 1;
									
							}
						}
					}
					else if (special[i][j]==SPECIAL_5){
						// Marks every cell holding the special's type.
						for (int ni = 0; ni< GRID_R; ni++){
							for (int nj = 0; nj<GRID_C; nj++) {
								if (grid[i][j] == grid[ni][nj]) {
									clear[ni][nj] = 1;
								}
							}
						}
					}
					
					
				}
			}
		}
		
		
		// The check runs before any removal, so checkSpecial sees the full runs. A cleared cell
		// that qualifies becomes a special and stays; the others have special reset.
		for (int i=0;i<GRID_R;i++) {
			for (int j=0; j<GRID_C; j++){ 
				if (clear[i][j]==1){
					special[i][j] = checkSpecial(i,j); // check whether it is a special block
					Log.d("checkClear", ".......i is : " + i + " j is: " + j + " sp is: " +special[i][j]);
					if (special[i][j] == SPECIAL_4 || special[i][j]==SPECIAL_5 ) { //a new special block stays on the grid
						clear[i][j] = 0;
					}
				}
			}
		}
		
		// Removes the marked cells, counts them and starts an explosion for each.
		boolean clearBlock = false;
		int itemnumber = 0;
		for (int i=0;i<GRID_R;i++){
			for (int j=0; j<GRID_C; j++){
				if(clear[i][j]==1){
					clearBlock =true;
					itemnumber++;
					// Bomb receives the pixel position and the bitmap index, type-1.
					if (grid[i][j]>0)
						bomb.add(beginDrawX+caseWidth*i, beginDrawY+caseHeight*j, grid[i][j]-1);
					grid[i][j]=0;
					clear[i][j]=0;
					// The popup is placed at the last removed cell in scan order.
					newScoreR=i;
					newScoreC=j;
				}
			}
		}
		
		if (itemnumber>=3) {
			// Points are level*(n-2)*n. For example, 3 blocks at level 1 give 3, and 5 blocks at
			// level 2 give 2*3*5 = 30.
			newScore = level*(itemnumber-2)*itemnumber;
			gameScore += newScore;
			if (itemnumber==3) {
				sf.bomb();
				clearType = Bomb.CLEAR_BOMB;
			}
			else {
				sf.bigbomb();
				clearType = Bomb.CLEAR_BIGBOMB;
			}
			if (gameMode == MODE_CLASSIC ){
				// Each removed block adds CLEARTIME, capped at CLASSIC_TIME_T; 4 blocks add 400.
				timeRemaining += (CLEARTIME)*itemnumber;	
				if (timeRemaining > CLASSIC_TIME_T) timeRemaining = CLASSIC_TIME_T;
			}
			if (getLevel(gameScore) != level) {
				level = getLevel(gameScore);
				if (gameMode == MODE_INFI) 	sf.levelup();
				else
					 sf.voicelevelup();
			}
		}
		
		return clearBlock;
    }
	
	//judge whether a i,j is in the grid or not.
	private boolean isInGrid(int i, int j) {
		return i>=0 && i < GRID_R && j >=0 && j<GRID_C; 
	}
	
	//check special of grid[i][j];
	private int checkSpecial(int i, int j) {
		// Checks the unchanged grid for runs through (i,j) and returns the special that cell
		// becomes. Later checks override earlier ones, so SPECIAL_5 takes precedence over
		// SPECIAL_4.
		int sp = SPECIAL_0;
		if (i>GRID_R || i<0|| j>GRID_C|| j<0) return -1;
		// A run of exactly four with (i,j) second. For a run at rows 2..5, row 3 matches rows 2, 4
		// and 5 and row 6 differs, so it becomes SPECIAL_4; row 4 fails because row 6 differs.
		if (j>0 && j<6){
			if (grid[i][j]==grid[i][j-1] && grid[i][j]==grid[i][j+1] && grid[i][j]==grid[i][j+2]){
				// The j<5 guard keeps j+3 in range, so a four-run ending on the last row earns no
				// special.
				if (j<5 && grid[i][j]!=grid[i][j+3])
					sp = SPECIAL_4;
			}
		}
		if (i>0 && i<6){
			if (grid[i][j]==grid[i-1][j] && grid[i][j]==grid[i+1][j] && grid[i][j]==grid[i+2][j]){
				if (i<5 && grid[i][j]!=grid[i+3][j])
					sp = SPECIAL_4;
			}
		}
		// (i,j) is the centre of five in a row.
		if (j>1 && j<6){
			if (grid[i][j]==grid[i][j-2] && grid[i][j]==grid[i][j-1] && grid[i][j]==grid[i][j+1]&&grid[i][j]==grid[i][j+2]){
				sp = SPECIAL_5;			
			}			
		}
		if (i>1 && i<6){
			if (grid[i][j]==grid[i-2][j] && grid[i][j]==grid[i-1][j] && grid[i][j]==grid[i+1][j]&&grid[i][j]==grid[i+2][j]){
				sp = SPECIAL_5;			
			}			
		}
		// These four checks cover L shapes whose corner is (i,j), with two more equal cells along
		// each axis.
		if (i+2<GRID_R && j+2<GRID_C){
			if (grid[i][j]==grid[i][j+1] && grid[i][j]==grid[i][j+2] && grid[i][j]==grid[i+1][j]&&grid[i][j]==grid[i+2][j])
				sp = SPECIAL_5;
		}
		if (i-2>=0 && j+2<GRID_C){
			if (grid[i][j]==grid[i][j+1] && grid[i][j]==grid[i][j+2] && grid[i][j]==grid[i-1][j]&&grid[i][j]==grid[i-2][j])
				sp = SPECIAL_5;
		}
		if (i+2<GRID_R && j-2>=0){
			if (grid[i][j]==grid[i][j-1] && grid[i][j]==grid[i][j-2] && grid[i][j]==grid[i+1][j]&&grid[i][j]==grid[i+2][j])
				sp = SPECIAL_5;
		}
		if (i-2>=0 && j-2>=0){
			if (grid[i][j]==grid[i][j-1] && grid[i][j]==grid[i][j-2] && grid[i][j]==grid[i-1][j]&&grid[i][j]==grid[i-2][j])
				sp = SPECIAL_5;
		}
		return sp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// ST_PAUSE has no case, so nothing is drawn while paused.
		switch (gameState) {
		case ST_PLAYING:
			paintPlaying(canvas);
			break;
		
		case ST_OVER:
			paintScore(canvas);
			break;
		
		}
	}

	private void paintScore(Canvas canvas) {
		
		// Game-over screen: the mode background and the displayed score at (130,165).
		screenW = canvas.getWidth();
  		screenH = canvas.getHeight();
		canvas.clipRect(0, 0, screenW, screenH);
		if (gameMode == MODE_CLASSIC) {
			canvas.drawBitmap(bg[0], 0, 0, paint); //classic & casual mode background is the same
		}
		else if (gameMode == MODE_INFI){
			canvas.drawBitmap(bgnomove, 0, 0, paint); //no move mode background
		}
		paintNumber(canvas,iDisScore, 130, 165, 20, 35);
	}

	private void paintPlaying(Canvas canvas) {
		
       		// Heights of 427 or less lift the board: beginDrawY becomes 67-32 = 35.
       		screenW = canvas.getWidth();
       		screenH = canvas.getHeight();
       		
       		if (screenH<=427) {
       			titleAdj = 32;
       			beginDrawX = (SCREEN_W - 320) >> 1;
       			beginDrawY =((SCREEN_H - 320) >> 1) - titleAdj;
       		}
       		
		
			canvas.clipRect(0,0, screenW, screenH);
			
			// level stays within 1..11, inside the 13 backgrounds.
			canvas.drawBitmap(bg[level], 0, 0, paint);
			canvas.drawBitmap(gridbg, beginDrawX, beginDrawY, paint);
			
			if (gameMode == MODE_CLASSIC) drawTimerPb(canvas); //draw classic mode timelimitbar
			else
			if (gameMode == MODE_INFI) drawLevelPb(canvas); //draw nomove mode processbar
			
			// Both speeds are 10, and the last value is kept when nothing moves.
			if (isDown) moveSpeed = downSpeed;
			else if (isExchange || isReExchange ) moveSpeed = changeSpeed;
			
			// specialindex.length is used for both bounds, which works because the grid is square.
			for (int i=0;i<specialindex.length; i++)
				for(int j=0;j<specialindex.length; j++){
					specialindex[i][j]++;
					specialindex[i][j] = specialindex[i][j] % specialCount;
				}
			
			// Each slide starts a full cell away and closes moveFrame*moveSpeed px. For RIGHT, x =
			// (i+1)*40 - moveFrame*10 gives 80, 70, 60, 50 for i = 1 across frames 0..3.
			for (int i=0;i<tempMove.length; i++) {
				for (int j=0; j<tempMove[i].length; j++) {
					//draw moves
					switch (tempMove[i][j]) {
					case LEFT_UP:
						paintBlock(canvas, grid[i][j], (i-1)*caseWidth+moveFrame*moveSpeed,(j-1)*caseHeight+moveFrame*moveSpeed, special[i][j], specialindex[i][j]);
						break;
					case UP:
						paintBlock(canvas, grid[i][j], i*caseWidth,(j-1)*caseHeight+moveFrame*moveSpeed, special[i][j], specialindex[i][j]);
						break;
					case RIGHT_UP:
						paintBlock(canvas, grid[i][j], (i+1)*caseWidth-moveFrame*moveSpeed,(j-1)*caseHeight+moveFrame*moveSpeed, special[i][j], specialindex[i][j]);
						break;
					case LEFT:
						paintBlock(canvas, grid[i][j], (i-1)*caseWidth+moveFrame*moveSpeed,j*caseHeight, special[i][j], specialindex[i][j]);
						break;
					case RIGHT:
						paintBlock(canvas, grid[i][j], (i+1)*caseWidth-moveFrame*moveSpeed,j*caseHeight, special[i][j], specialindex[i][j]);
						break;
					case LEFT_DOWN:
						paintBlock(canvas, grid[i][j], (i-1)*caseWidth+moveFrame*moveSpeed,(j+1)*caseHeight-moveFrame*moveSpeed, special[i][j], specialindex[i][j]);
						break;
					case DOWN:
						paintBlock(canvas, grid[i][j], i*caseWidth,(j+1)*caseHeight-moveFrame*moveSpeed, special[i][j], specialindex[i][j]);
						break;
					case RIGHT_DOWN:
						paintBlock(canvas, grid[i][j], (i+1)*caseWidth-moveFrame*moveSpeed,(j+1)*caseHeight-moveFrame*moveSpeed, special[i][j], specialindex[i][j]);
						break;
					case CENTER:
					default:
						// Cells marked for removal are skipped.
						if (clear[i][j] ==0) {
							paintBlock(canvas, grid[i][j], i*caseWidth, j*caseHeight, special[i][j], specialindex[i][j]);
						}
						
						break;
					}
					
					
					
					
				}				
			}
			//draw score and level
			canvas.drawBitmap(imgScore, 0, scoreStartH, paint);
			paintNumber(canvas, iDisScore, scoreSpace, scoreStartH/2, 20, 35);
			canvas.drawBitmap(imgLevel, levelSpace, scoreStartH, paint);
			paintNumber(canvas, level, levelSpace+levelWidth, scoreStartH/2, 20, 35);
			
			//draw selected cursor
			if (isSelected){
				// cursor1 marks a selected cell and cursor2 shows the last cursor position.
				canvas.drawBitmap(cursor1, beginDrawX+currentX*caseWidth, beginDrawY+currentY*caseHeight, paint);
			}
			else
				canvas.drawBitmap(cursor2, beginDrawX+currentX*caseWidth, beginDrawY+currentY*caseHeight, paint);
			paintHint(canvas);
			bomb.paint(canvas, paint, clearType);

			// The popup shows only during the clear pause; at other times newScore is zeroed.
			if (isClear) {
				paintNewScore(canvas, newScore, newScoreR*caseWidth, newScoreC*caseHeight,20, 35);
			}
			else newScore = 0;
			
			
	}
	
	//paint hint if it exists
	private void paintHint(Canvas canvas) {
		// Each call draws one hint frame and advances hintIndex, whose 0..8 range picks frames
		// 0..2.
		if (isInGrid(hintI, hintJ)){
			canvas.save();
			canvas.drawBitmap(specialHint[hintIndex/4], beginDrawX+hintI*caseWidth, beginDrawY+hintJ*caseHeight, paint);
			canvas.restore();
			hintIndex++;
			if (hintIndex>hintFrameMax) {
				hintIndex=0;
				hintI = -1;
				hintJ = -1;
			}
		}

		
	}

	//draw Level Processbar 
	private void drawLevelPb(Canvas canvas){
		fillPaint.setARGB(255, 255, 0, 0);
		int dTX = 0;
		int dTY = beginDrawY+320;
		// Fill fraction within the current level band. At level 2 (300..900) with a score of 600,
		// length = pbWidth*300/600, half the bar.
		int length = pbWidth*(gameScore - levelArray[level-1])/(levelArray[level]-levelArray[level-1]);
		
		canvas.save();
		canvas.clipRect(dTX, dTY, dTX+pbWidth, dTY+pbHeight);
		canvas.drawBitmap(processbar[0], null, new Rect(dTX, dTY, dTX+pbWidth, dTY+pbHeight), fillPaint);
		// dTX is 0, so length+1 is the absolute right edge of the fill.
		canvas.drawBitmap(processbar[1], null, new Rect(dTX+1, dTY, length+1, dTY+pbHeight), fillPaint);
		canvas.restore();
	}
	
	//draw classic mode timelimitbar
	private void drawTimerPb(Canvas canvas){
		fillPaint.setARGB(255, 255, 0, 0);
		int dTX = 0;
		int dTY = beginDrawY+320;
		// At the starting 4500 of 9000 the fill is half of tlbWidth.
		int length = tlbWidth*timeRemaining/CLASSIC_TIME_T;
		
		canvas.save();
		canvas.clipRect(dTX, dTY, dTX+tlbWidth, dTY+tlbHeight);
		canvas.drawBitmap(timelimitbar[0], null, new Rect(dTX, dTY, dTX+tlbWidth, dTY+tlbHeight), fillPaint);
		canvas.drawBitmap(timelimitbar[1], null, new Rect(dTX, dTY, length, dTY+tlbHeight), fillPaint);
		canvas.restore();
		
	}

	//move blocks for one step, and fills in the new blocks. 
	//Note that if a block should be exploded, it also change to 0 in the grid.
	private boolean doDown() {
		// In each column, the lowest empty cell is filled by shifting everything above it down one
		// cell. The top cell gets a new random type, and every moved cell is marked UP so it
		// slides in from above.
		boolean isEmpty = false;
		
		for(int i=0;i<grid.length;i++){
			// Scans bottom-up and resets the slide code of each cell it passes.
			for(int j=grid[i].length-1;j>=0;j--){
				tempMove[i][j]=0;
				if (grid[i][j]==0) {
					isEmpty = true;
					
					for(int k=j;k>=0;k--){
						tempMove[i][k] = UP;
						if (k==0) {
							
							// nextInt()%8 lies in -7..7, abs gives 0..7, and +1 gives types 1..8.
							grid[i][k] = Math.abs(random.nextInt()%blockCount)+1;
							special[i][k] = SPECIAL_0;
						}
						else {
							grid[i][k]=grid[i][k-1];
							special[i][k]=special[i][k-1];
						}
							
					}
					
					// Only one empty cell per column is handled per call; logic keeps calling
					// until this returns false.
					break;
				}
			}
		}
			
		return isEmpty;
	}
	
	/** 
     * Paints the block.
	 * @param index the block type, starting at 1; other values draw nothing.
     */
	private void paintBlock(Canvas canvas, int index, int x, int y, int special, int specialindex){
		index--;
		if (index < 0 || index >= block.length) return;
		canvas.save();
		// Clipping to the board hides blocks sliding in from above row 0, which start at y = -40.
		canvas.clipRect(beginDrawX, beginDrawY, beginDrawX+320, beginDrawY+320);
		canvas.drawBitmap(block[index] , beginDrawX + x, beginDrawY + y, paint);
		// The special overlay is drawn over the block at the same position, with frame
		// specialindex/4.
		if (special == SPECIAL_4) 
			canvas.drawBitmap(special4[specialindex/4], beginDrawX + x, beginDrawY + y, paint);
		
		else if (special == SPECIAL_5){
			canvas.drawBitmap(special5[specialindex/4], beginDrawX + x, beginDrawY + y, paint);
		}
			
		canvas.restore();
	}
	
	
    @Override
	/** 
     * Touch event handler.
     *
     * On the score screen a double tap ends the game; while playing a tap
     * selects a block or swaps the selected block towards the tapped one.
     * 
     * @param event the motion event
     * @return the result of the default handling
     */
    
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only ACTION_DOWN is acted on; every path returns the default handling.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
						
			// Two taps within 500 ms on the game-over screen finish the activity. On a new high
			// score it waits for the dialog's OK.
			if( gameState==ST_OVER ) {
				long now = System.currentTimeMillis();
		        long lastTap = time_last_tap;
		        time_last_tap = now;
		        if (now - lastTap<500) {
		        	if (gameScore>=highScore) {
		        		Dialog dialog = new AlertDialog.Builder(context)
		    		    
						.setIcon(R.drawable.ic_tab_myscore_grey)
						.setTitle(R.string.congraturation_dialog)
						.setMessage("New Highscore: "+ gameScore)
						.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((JGameActivity)context).finish();
									}
								})
						.create();
		        		dialog.show();
		        	}
		        	else
		        		((JGameActivity)context).finish();
		        	
		        	
		        }
			}
			
			//ignore taps while blocks are moving or clearing, and when not playing
			if (gameState != ST_PLAYING || isClear || isDown || isExchange || isReExchange || moveFrame!= 0) return super.onTouchEvent(event);
						
			// Bounds are exclusive, so cell indices computed below stay in 0..7.
			if (event.getX()>beginDrawX && event.getX()<beginDrawX+320 && event.getY()>beginDrawY && event.getY()<beginDrawY+320){
				
				if (isSelected){ //check the current press should select another item, or move current item.									
					
					// Integer division picks the cell, so a tap at x = 95 gives column 2.
					int tempX = (int) ((event.getX()-beginDrawX)/caseWidth);
					int tempY = (int) ((event.getY()-beginDrawY)/caseHeight);
					// Only the sign of the offset counts: a tap anywhere to the right moves one
					// cell right, even when it is several cells away.
					if (tempX > selectedX) {
						if (tempY >selectedY) itemMove(RIGHT_DOWN);
						else if(tempY == selectedY) itemMove(RIGHT);
						else if(tempY < selectedY) itemMove(RIGHT_UP);
					}							
						
					else if (tempX == selectedX) {
						if (tempY > selectedY) itemMove(DOWN);
						else if (tempY == selectedY) {
							// Tapping the selected cell again cancels the selection.
							isSelected = false; 							
						}
						else if (tempY < selectedY) itemMove(UP);
					}						
						
					else if (tempX < selectedX) {
						if (tempY >selectedY) itemMove(LEFT_DOWN);
						else if(tempY == selectedY) itemMove(LEFT);
						else if(tempY < selectedY) itemMove(LEFT_UP);
					}						
				}
				else{
					// currentX/currentY and selectedX/selectedY are set equal here; itemMove then
					// moves current one step away from selected.
					isSelected = true;
					currentX = (int) ((event.getX()-beginDrawX)/caseWidth);
					currentY = (int) ((event.getY()-beginDrawY)/caseHeight);
					selectedX = currentX;
					selectedY = currentY;
					sf.selected();
				}
					
				
			}
			break;
		}
		
		return super.onTouchEvent(event);
	}

	//check whether switch should be allowed or not
	public void setExchange() {
		// Does nothing unless a first tap is pending.
		if (isSelected) {
			isExchange = true;
			isSelected = false;
			doExchange();
		}
			
				
	}
	
	//switch current selected blocks
	private void doExchange() {
		// Marks the two cells with opposite slide codes. If current is right of selected, current
		// gets LEFT because its new block comes from the left, and selected gets RIGHT.
		if (currentX - selectedX == 1) {
			if (currentY-selectedY==1){
				tempMove[currentX][currentY] = LEFT_UP;
				tempMove[selectedX][selectedY] = RIGHT_DOWN;
			}
			else if (currentY-selectedY==0){
				tempMove[currentX][currentY] = LEFT;
				tempMove[selectedX][selectedY] = RIGHT;					
			}
			else if (currentY-selectedY==-1){
				tempMove[currentX][currentY] = LEFT_DOWN;
				tempMove[selectedX][selectedY] = RIGHT_UP;				
			}
				
				
		}
			
		else if (currentX - selectedX == 0) {
			if (currentY-selectedY==-1){
				tempMove[currentX][currentY] = DOWN;
				tempMove[selectedX][selectedY] = UP;					
			}
			else if (currentY-selectedY==1){
				tempMove[currentX][currentY] = UP;
				tempMove[selectedX][selectedY] = DOWN;					
			}
		}
			
		else if (currentX - selectedX == -1) {
			if (currentY-selectedY==-1){
				tempMove[currentX][currentY] = RIGHT_DOWN;
				tempMove[selectedX][selectedY] = LEFT_UP;
			}
			else if (currentY-selectedY==0){
				tempMove[currentX][currentY] = RIGHT;
				tempMove[selectedX][selectedY] = LEFT;					
			}
			else if (currentY-selectedY==1){
				tempMove[currentX][currentY] = RIGHT_UP;
				tempMove[selectedX][selectedY] = LEFT_DOWN;					
			}
		}
		// grid and special are swapped together so a special travels with its block.
		int temp = grid[selectedX][selectedY];
		grid[selectedX][selectedY] = grid[currentX][currentY];
		grid[currentX][currentY] = temp;
		temp=special[selectedX][selectedY];
		special[selectedX][selectedY] = special[currentX][currentY];
		special[currentX][currentY] = temp;
	}
	
	/**
	 * move the current position, wrapping around the grid
	 * {1, 2, 3}
	 * {4, 5, 6}
	 * {7, 8, 9}
	 */
	private void itemMove(int direction) {
		// Moves the cursor one step, wrapping modulo the grid (0 moved LEFT becomes 7), then
		// starts the swap. From onTouchEvent the target is always inside the grid, so the wrap is
		// not reached.
		switch(direction) {
		case LEFT_UP:
			currentX--;
			currentX = (currentX+GRID_R)%GRID_R;
			currentY--;
			currentY = (currentY+GRID_C)%GRID_C;
			break;
			
		case UP:
			currentY--;
			currentY = (currentY+GRID_C)%GRID_C;
			break;
		case RIGHT_UP:
			currentX++;
			currentX = currentX%GRID_R;
			currentY--;
			currentY = (currentY+GRID_C)%GRID_C;
			break;
		case LEFT:
			currentX--;
			currentX = (currentX+GRID_R)%GRID_R;
			break;
		case RIGHT:
			currentX++;
			currentX = currentX%GRID_R;
			break;
		case LEFT_DOWN:
			currentX--;
			currentX = (currentX+GRID_R)%GRID_R;
			currentY++;
			currentY = currentY%GRID_C;
			break;
		case DOWN:
			currentY++;
			currentY = currentY%GRID_C;
			break;
		case RIGHT_DOWN:
			currentX++;
			currentX = currentX%GRID_R;
			currentY++;
			currentY = currentY%GRID_C;
			break;
		}
		setExchange();
	}

	
	//paint number
	private void paintNumber(Canvas canvas, int num, int x, int y, int w, int h) {
		// Each digit d is drawn by clipping a w-wide slot and shifting imgNum01 left by d*w. For
		// 42 with w 20, the first digit draws the image at x-80, so its 80..100 px slice shows.
		String tmpStr = Math.abs(num)+"";//change num to String
		
		for(int i = 0; i<tmpStr.length(); i++){
			canvas.save();
			canvas.clipRect(i*w + x, y, (i+1)*w + x, y+h);
			canvas.drawBitmap(imgNum01, x + (i - Integer.parseInt(""+tmpStr.charAt(i)))*w, y, paint);
			canvas.restore();
		}
	}
	
		//paint how much score added
		private void paintNewScore(Canvas canvas, int num, int x, int y, int w, int h){
			
			String tmpStr = Math.abs(num)+"";//change num to String
			// The popup rises by clearFrame*moveSpeed/2: 0, 5, 10, then 15 px over the 4 pause
			// frames.
			int py = y-clearFrame*moveSpeed/2;
			
			for(int i = 0; i<tmpStr.length(); i++){
				canvas.save();
				canvas.clipRect(i*w + x, py, (i+1)*w + x, py+h);
				canvas.drawBitmap(imgNum02, x + (i - Integer.parseInt(""+tmpStr.charAt(i)))*w, py, paint);
				canvas.restore();
			}
		}
	
	
	@Override
	public void run() {
		// logic runs first so timing and the hint check see this tick's state.
		logic();
		
		if (gameMode == MODE_CLASSIC && gameState == ST_PLAYING) {
			// At level 1 the starting 4500 lasts 2250 ticks, about 112 s at 50 ms, without clears.
			timeRemaining -= TIMESTEP*level;
			if ( timeRemaining<=0) {
				gameState = ST_OVER;
				timeRemaining = CLASSIC_TIME_T;
				sf.timeup();
			}
		}
		else if (gameMode == MODE_INFI){
			
			// The hint check runs only when no swap or fall is in motion.
			if (!isDown && !isExchange && !isReExchange && moveFrame == 0) {
				long now = System.currentTimeMillis();
		        if (now-time_last_check>6000){
		        	time_last_check = now;
		        	if (!checkHint()){
		        		
		        		gameState=ST_OVER;						
					}
		        }
			}
				
		}
		
		invalidate(); //redraw
		// Reschedules itself every delay ms, so one call keeps the loop running.
		postDelayed(this, delay);
		
		
	}
			

}
