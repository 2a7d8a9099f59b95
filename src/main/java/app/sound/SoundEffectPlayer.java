package app.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import iptv.core.GameConfig;
import iptv.debug.DebugLog;
import iptv.main.MainMIDlet;

import java.io.IOException;
import java.util.HashMap;

/**
 * Short effects loaded once into a SoundPool. A sound's index in effectFiles is its key in
 * soundIds.
 */
public class SoundEffectPlayer {
	public static final String[] effectFiles = new String[]
			{
		"sound/bubingheyingxiongjizhong.ogg",
		"sound/shejian.ogg",
		"sound/shejianjizhong.ogg",
		"sound/shushigongji.ogg",
		"sound/siwang.ogg",
		"sound/toushijizhong.ogg",
		"sound/jiaxie.ogg",
		"sound/shanghaijineng.ogg",
		"sound/anniu.ogg",
		"sound/frog.ogg",
		"sound/bird.ogg",
		"sound/shushijizhong.ogg",
		"sound/toushirengchu.ogg",
		"sound/shengli.ogg",
		"sound/shibai.mp3",
		"sound/chubingchenggong.ogg",
		"sound/chubingbuchenggong.ogg",
		"sound/157_Skill01.ogg",
		"sound/158_Skill02.ogg",
		"sound/159_Skill03.ogg",
		"sound/160_Skill04.ogg",
		"sound/161_Skill05.ogg",
		"sound/162_Skill06.ogg",
		"sound/163_Skill07.ogg",
		"sound/164_Skill08.ogg",
		"sound/165_Skill09.ogg",
		"sound/166_Skill10.ogg",
		"sound/167_Skill11.ogg",
		"sound/168_Skill12.ogg",
		"sound/169_Skill13.ogg",
		"sound/170_Skill14.ogg",
		"sound/171_Skill15.ogg",
		"sound/172_Skill16.ogg",
		"sound/173_Skill17.ogg",
		"sound/174_Skill18.ogg",
		"sound/175_Skill19.ogg",
		"sound/176_Skill20.ogg",
		"sound/177_Skill21.ogg",
		"sound/178_Skill22.ogg",
		"sound/179_Skill23.ogg",
		"sound/180_Skill24.ogg",
		"sound/01.mp3",
		"sound/02.mp3",
		"sound/03.mp3",
		"sound/04.mp3",
		"sound/05.mp3",
		"sound/skill31.mp3",
		"sound/skill32.mp3",
		"sound/bossdie.ogg"
			};
	
	 /**
	  * Minimum gap in ms between playIfReady plays for each effect. Unset entries stay 0, so those
	  * effects are not throttled. The length must match the 49 entries of effectFiles.
	  */
	 private static final int[] cooldowns = new int[49];
		  static
		  {
		    cooldowns[0] = 200;
		    
		    cooldowns[1] = 200;//射箭
		    
		    cooldowns[2] = 200;
		    cooldowns[3] = 200;
		    cooldowns[4] = 200;
		    cooldowns[5] = 200;
		    cooldowns[11] = 200;
		    cooldowns[12] = 200;
		  }
		  
	public SoundPool pool;
	public HashMap soundIds;
	
	/**
	 * Static, so all instances share these timestamps. 0 means the effect has never played.
	 */
	private static long[] lastPlayTimes = newTimestamps();
	
	public SoundEffectPlayer() {	
		// At most 11 effects sound at the same time.
		pool=new SoundPool(11, AudioManager.STREAM_MUSIC,100);
		soundIds=new HashMap();	
		for(int i=0;i<effectFiles.length;i++){
			try {
				// SoundPool loads asynchronously, so an early play may be silent. A file that
				// fails to open gets no id, so that index must not be played.
				// The pool keeps its own copy of the descriptor.
				AssetFileDescriptor afd = MainMIDlet.getInstance().getAssets().openFd(effectFiles[i]);
				soundIds.put(i,pool.load(afd, 0));
				afd.close();
			} catch (IOException e) {
				DebugLog.logException(e);
			}
		}	
	}
	
	private static long[] newTimestamps() {
		long[] timestamps = new long[cooldowns.length];
		for (int i = 0; i < timestamps.length; i++) {
			timestamps[i] = 0L;
		}
		return timestamps;
	}
	
	public void trigger(int index) {
			// The time is recorded even when soundOn blocks playback, so the cooldown still runs.
			play(index,0);
			lastPlayTimes[index] = System.currentTimeMillis();
		}
	
	public void play(int index,int loops) {
		if(GameConfig.soundOn){
			// loops is a loop count: 0 plays once and -1 loops forever. The priority is 1 and
			// the rate is 1.0.
			pool.play((Integer)this.soundIds.get(index), 5, 5, 1, loops, 1.0f);
		}
	}
	
	public void playIfReady(int index)  {
		// Example: with a cooldown of 200 and a last play at 1000 ms, the effect plays again only
		// after 1200 ms.
		if (System.currentTimeMillis() > cooldowns[index] + lastPlayTimes[index]) {
			trigger(index);
		}
	}
}
