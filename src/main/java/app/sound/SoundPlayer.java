/*
 * Plays one looping background track at a time through a single MediaPlayer, chosen by index into
 * soundFiles; errors are printed and never thrown to callers.
 */
package app.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import iptv.core.GameConfig;
import iptv.main.MainMIDlet;

public class SoundPlayer {

	public MediaPlayer player;
	
	public static final String[] soundFiles = new String[]
			{
		"sound/fengmian.ogg",
		"sound/xuanguan.ogg",
		"sound/zhandou.mp3",
			};
	
	/**
	 * -1 means no track has been chosen yet.
	 */
	private int currentIndex=-1;
	
	public SoundPlayer() {
		this.createPlayer();		
	}
	
	public void createPlayer() {
		this.player = new MediaPlayer();
	}
	
	public void setVolume(float volume){
		try{
			this.player.setVolume(volume, volume);	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void play(int index) {
		// Plays only when GameConfig.soundOn is set.
		if(GameConfig.soundOn){
			// A repeated index is ignored. The index is stored before loading, so neither a failed
			// load nor stopPlayback lets the same index restart.
			if(this.getCurrentIndex()!=index){
				try{
					this.setCurrentIndex(index);
					// reset returns the player to its idle state, so a new data source can be set
					// even while another track was playing.
					this.player.reset();
					AssetFileDescriptor afd = MainMIDlet.context.getAssets().openFd(soundFiles[index]);
					this.player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());	
					// The player keeps its own copy of the descriptor.
					afd.close();
					this.player.setLooping(true);
					this.startPlayback();
					this.setVolume(5);
				}catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}				
	}
	
	public void startPlayback() {
		try{
			this.player.prepare();
			this.player.start();
		}catch (Exception e) {
			e.printStackTrace();
		}			
	}

	public void setCurrentIndex(int index) {
		currentIndex=index;
	}
	
	public void stopPlayback() {
		try{
			this.player.stop();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
}
