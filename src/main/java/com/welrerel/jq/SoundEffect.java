/*
 * Loads six sound clips into a SoundPool when constructed and plays them by code, either through
 * playSound or through the short named wrappers. Sound stays off until setSound(true) is called,
 * since isSoundOn starts false; while it is off, every play call does nothing.
 */
package com.welrerel.jq;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * plays short sound effects
 *
 */
public class SoundEffect {
	private SoundPool soundPool;
	/**
	 * Maps each SOUND_ constant to the sample id that load returned; only the six constants have
	 * entries.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	private Context context;
	
	public static final int SOUND_SELECTED=1;
	public static final int SOUND_BOMB=2;
	public static final int SOUND_BIGBOMB=3;
	public static final int SOUND_LEVELUP=4;
	public static final int SOUND_TIMEUP=5;
	public static final int SOUND_VOICELEVELUP=6;
	
	private boolean isSoundOn;
	
	public void setSound(boolean isSoundOn){
		this.isSoundOn=isSoundOn;
	}
	
	public SoundEffect(Context context){
		this.context=context;
		initSounds();
	}
	
	private void initSounds(){
		// At most four clips play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		
		 //Load the sounds
		soundPoolMap.put(SOUND_SELECTED, soundPool.load(context, R.raw.select, 1));
		soundPoolMap.put(SOUND_BOMB, soundPool.load(context, R.raw.match1, 1));
		soundPoolMap.put(SOUND_BIGBOMB, soundPool.load(context, R.raw.match2, 1));
		soundPoolMap.put(SOUND_LEVELUP, soundPool.load(context, R.raw.levelup, 1));
		soundPoolMap.put(SOUND_TIMEUP, soundPool.load(context, R.raw.voice_timeup, 1));
		soundPoolMap.put(SOUND_VOICELEVELUP, soundPool.load(context, R.raw.voice_levelcomplete, 1));
		
	}
	
	public void playSound(int sound){
		float volume=1f;
		if(isSoundOn){
			AudioManager  mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Plays at the music stream's current level as a fraction of its maximum: 5 of 15
			// gives about 0.33 for both channels.
			volume = streamVolumeCurrent/streamVolumeMax;
			// Priority 1, no loop, normal rate.
			soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
		}
	}
	
	public void selected(){
		playSound(SOUND_SELECTED);
	}
	
	public void bomb(){
		playSound(SOUND_BOMB);
	}
	
	public void bigbomb(){
		playSound(SOUND_BIGBOMB);
	}
	
	public void levelup(){
		playSound(SOUND_LEVELUP);
	}
	
	public void timeup(){
		playSound(SOUND_TIMEUP);
	}
	
	public void voicelevelup(){
		playSound(SOUND_VOICELEVELUP);
	}
	
	
	
}
