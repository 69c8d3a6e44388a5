/*
 * Plays MIDI music through one Player and short WAV effects through one prefetched Player per
 * Game.soundIds entry, tracking a single current effect. playSound lets a new effect cut the
 * current one only when its priority is equal or higher. playerUpdate receives events from all
 * these players: it clears an effect's playing flag at end of media and raises the music volume in
 * steps of 2. muteAll and unmuteAll stop and restart the music without closing it, while stopMidi
 * closes it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener{
	/**
	 * Set when the device is lost while music exists; the next deviceAvailable event clears it.
	 */
	private boolean deviceLost = false;
	//MIDI
	public Player player;
	/**
	 * Stored as a byte; playMidi compares each requested index with it to decide whether to
	 * restart.
	 */
	private byte midiIndex;
	/**
	 * Music level ramping from 0 up to volume.
	 */
	private int fadeVolume;
	//SFX
	private Player players[];
	private boolean playing[];
	private int currentIndex = 0;
	private int volume = 100;
	
	/**
	 * Control of the music player, reused by setVolume, muteAll, unmuteAll and playerUpdate.
	 */
	private VolumeControl volumeControl;
	
	public SoundPlayer () {
		players = new Player[Game.soundIds.length];
		playing = new boolean[players.length];
		for(int i = 0; i < players.length; i++) {
			try {
				// A sound that fails to load is skipped silently, and the later setup steps for
				// that slot are not done.
				InputStream is = this.getClass().getResourceAsStream(Game.soundIds[i] + ".wav");
				players[i] = Manager.createPlayer(is, "audio/x-wav");
				players[i].addPlayerListener(this);
				players[i].setLoopCount(1);
				players[i].prefetch();
				players[i].realize();
				VolumeControl volumeControl = (VolumeControl)((Controllable)players[i]).getControl("VolumeControl");
				// The effect level is the master volume scaled by the effect's percentage: 100 and
				// 60 give 60.
				volumeControl.setLevel(volume * Game.sfxVolumes[i] / 100);
			} catch (Exception e) {
			}
		}
		deviceLost = false;
	}
	
	//=============================================================================
	
	public final boolean isCurrentPlaying () {
		try {
			// Any exception, such as a bad index, reports false.
			return playing[currentIndex];
		} catch(Exception ex) {
			return false;
		}		
	}
	
	private boolean isMidiPlaying() {
		try {
			if(player != null && player.getState() == Player.STARTED)
				return true;
			else
				return false;
		} catch(Exception ex) {
			return false;
		}
	}
	
	public final void playMidi(int index, int loops) {
		if (!Game.soundOn)
			return;
		
		// The same song already playing is left running; a different index or stopped music starts
		// over.
		if(!isMidiPlaying() || index != midiIndex) { //loop the same song w/o restarting
			midiIndex = (byte)index;
			Game.currentMusic = midiIndex;
			if(isMidiPlaying()) {
				stopMidi();
			}
			try {
				if(player != null && player.getState() != Player.CLOSED)
					player.close();
			} catch(Exception ex) {
			}
			
			// Music starts silent and fades in through playerUpdate; at volume 100 this takes 50
			// events.
			fadeVolume = 0;
			
			try {
				this.player = Manager.createPlayer(this.getClass().getResourceAsStream(Game.musicTracks[index]), "audio/midi");
				player.addPlayerListener(this);
				player.setLoopCount(loops);
				player.prefetch();
				player.realize();
				
				volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
				if (volumeControl != null) {
					volumeControl.setLevel(fadeVolume);
					try {
						volumeControl.setMute(false);
					} catch(Exception ex) {
					}
				}
				
				this.player.start();
				Game.pausedFlag = false;
			} catch (Exception e) {
				// On failure, pausedFlag is set and the player is closed and dropped.
				Game.pausedFlag = true;
				if(player != null && player.getState() != Player.CLOSED) {
					player.deallocate();
					player.close();
					player = null;
				}
			}
		}
	}
	
	public final void playMidi(int index){
		// A loop count of -1 repeats the song indefinitely.
		this.playMidi(index, -1);
	}
	
	public final void playSound (int index) {
		if (!Game.soundOn)
			return;

		if(players == null)
			return;

		// With an effect of priority 3 playing, one of priority 2 is dropped and one of priority 3
		// replaces it.
		if(playing[currentIndex] == false || Game.sfxPriorities[index] >= Game.sfxPriorities[currentIndex]) {
			try {
				if (playing[currentIndex])
					players[currentIndex].stop();
				currentIndex = index;
				players[currentIndex].start();
				
				VolumeControl volumeControl = (VolumeControl)((Controllable)players[currentIndex]).getControl("VolumeControl");
				if (volumeControl != null) {
					volumeControl.setLevel(volume * Game.sfxVolumes[currentIndex] / 100);
				}
				playing[index] = true;
			} catch (Exception e) {
				// A failed start closes that player and builds a fresh one in its slot, so later
				// calls can play it again.
				try {
					if(players[currentIndex].getState() != Player.CLOSED)
						players[currentIndex].deallocate();
					players[currentIndex].close();
					playing[currentIndex] = false;
				} catch(Exception ex) {
				}
				
				try {
					InputStream is = this.getClass().getResourceAsStream(Game.soundIds[currentIndex] + ".wav");
					players[currentIndex] = Manager.createPlayer(is, "audio/x-wav");
					players[currentIndex].addPlayerListener(this);
					players[currentIndex].setLoopCount(1);
					players[currentIndex].prefetch();
					players[currentIndex].setMediaTime(0L);
				} catch(Exception ex) {
				}
			}
		}
	}

	
	//=============================================================================
	public final void setVolume(int vol) {
		// Music gets the raw level and effects get it scaled by their percentage: 80 with 50 gives
		// 40.
		volume = vol;
		try {
			if(player != null && volumeControl != null) {
				volumeControl.setLevel(volume);
			}
		} catch(Exception ex) {
		}
		
		if(players == null)
			return;
		try {
			for(int i = 0; i < players.length; i ++) {
				VolumeControl volumeControl = (VolumeControl)((Controllable)players[i]).getControl("VolumeControl");
				if (volumeControl != null)
					volumeControl.setLevel(volume * Game.sfxVolumes[i] / 100);
			}
		} catch (Exception e) {
		}
	}
	
	public final void muteAll() {
		try {
			if(players == null);
			else if (playing[currentIndex]) {
				VolumeControl volumeControl = (VolumeControl)((Controllable)players[currentIndex]).getControl("VolumeControl");
				if (volumeControl != null)
					volumeControl.setMute(true);
				stopSound();
			}
		} catch(Exception ex) {
		}
		try {
			try {
				if(volumeControl != null)
					volumeControl.setMute(true);
			} catch(Exception ex) {
			}
			// stop keeps the music player open so that unmuteAll can start it again.
			if(player != null && player.getState() != Player.CLOSED)
				player.stop();
		} catch(Exception ex) {
		}
	}
	
	public final void unmuteAll() {
		try {
			if(!Game.soundOn);
			else {
				try {
					if(players == null);
					else {
						VolumeControl volumeControl = (VolumeControl)((Controllable)players[currentIndex]).getControl("VolumeControl");
						if (volumeControl != null)
							volumeControl.setMute(false);
					}
				} catch(Exception ex) {
				}
				
				if(player == null);
				else {
					if(volumeControl != null)
						volumeControl.setMute(false);
					if(player.getState() != Player.CLOSED)
						player.start();
				}
			}
			Game.pausedFlag = false;
		} catch(Exception ex) {
			Game.pausedFlag = true;
			if(player != null && player.getState() != Player.CLOSED) {
				player.deallocate();
				player.close();
				player = null;
			}
		}
	}
	
	public final void stopAll () {
		stopMidi();
		stopSound();
	}
	
	public final void stopMidi () {
		if (player == null)
				return;
		try {
			// Only a started player is stopped and closed; in any other state it stays as it is.
			if(player.getState() == Player.STARTED) {
				player.stop();
				player.deallocate();
				player.close();
			}
		} catch (Exception e) {
		}
	}
	
	public final void stopSound () {
		if(players == null)
			return;
		try {
			if(players[currentIndex] != null) {
				if(playing[currentIndex]) {
					players[currentIndex].stop();
					playing[currentIndex] = false;
				}
			}
		} catch (Exception e) {
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		// Any event from any player raises the fade, so effect events also speed up the music
		// fade-in.
		if(fadeVolume < volume) {
			fadeVolume += 2;
			if(fadeVolume > volume)
				fadeVolume = volume;
			if(volumeControl != null)
				volumeControl.setLevel(fadeVolume);
		}
		if(event.compareTo("deviceUnavailable") == 0 && this.player != null) {
			this.deviceLost = true;
		}
		if(event.compareTo("deviceAvailable") == 0 && deviceLost) {
			deviceLost = false;
			// When the device returns outside an active level, the game is flagged as paused.
			if(!Game.level.active)
				Game.pausedFlag = true;
		}
		if(players == null);
		else {
			boolean found = false;
			int index = 0;
			// Finds which effect sent the event; an endOfMedia from it clears its playing flag, so
			// any later effect can replace it.
			for(int i = 0; i < this.playing.length; i++) {
				if(players[i] == player) {
					found = true;
					index = i;
				}
			}
			
			if(found && event.compareTo("endOfMedia") == 0)
				playing[index] = false;
		}
	}
}
