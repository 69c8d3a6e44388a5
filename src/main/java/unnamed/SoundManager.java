/*
 * Plays one MIDI music track and a set of WAV effects through Mobile Media API players, with this
 * object listening to every player. Effects are created once in the constructor, in slots indexed
 * like Game.sfxPaths, and only the slot in currentSfx is tracked, stopped or muted. Music gets a
 * fresh player on each playMidi, starts at level 0 and is raised by playerUpdate events, which
 * also restart it while loops remain. After release, playSfx and stopSfx return at once.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {
    private Player player;
    /**
     * Set on deviceUnavailable while music exists; the next deviceAvailable clears it and sets
     * Game.musicFailed.
     */
    private boolean deviceLost = false;
    /**
     * -1 means repeat without end; any other value is counted down by playerUpdate each time the
     * track ends.
     */
    private int loopCount = -1;
    private Player[] sfxPlayers;
    private boolean[] sfxPlaying;
    private int currentSfx = 0;
    /**
     * Stored as a byte, so the int track index passed to playMidi is narrowed.
     */
    private byte currentMidi;
    private VolumeControl volumeControl;
    /**
     * Master level passed to VolumeControl, whose range is 0 to 100.
     */
    private int volume = 100;
    /**
     * Current music level during the fade-in; playerUpdate raises it toward volume.
     */
    private int fadeVolume;

    public SoundManager() {
        // One player per entry in Game.sfxPaths. The same index also selects sfxVolumes and
        // sfxPriorities.
        this.sfxPlayers = new Player[Game.sfxPaths.length];
        this.sfxPlaying = new boolean[this.sfxPlayers.length];
        
        int i = 0;
        // Each effect has its own try, so an effect that fails to load leaves only its slot null.
        for (; i < this.sfxPlayers.length; ++i) {
            try {
                InputStream is = this.getClass().getResourceAsStream(new StringBuffer().append(Game.sfxPaths[i]).append(".wav").toString());
                this.sfxPlayers[i] = Manager.createPlayer(is, "audio/x-wav");
                this.sfxPlayers[i].addPlayerListener(this);
                // Each effect plays once per start.
                this.sfxPlayers[i].setLoopCount(1);
                this.sfxPlayers[i].prefetch();
                this.sfxPlayers[i].realize();
                final VolumeControl control = (VolumeControl) this.sfxPlayers[i].getControl("VolumeControl");
                // The effect level is the master volume times the effect's percentage: volume 100
                // with an sfxVolumes entry of 60 gives 60.
                control.setLevel(this.volume * Game.sfxVolumes[i] / 100);
            } catch (Exception ex2) {}
        }
        
        this.deviceLost = false;
    }

    public final boolean isSfxPlaying() {
        // Only the current slot is reported; any exception gives false.
        try {
            return this.sfxPlaying[this.currentSfx];
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean isMidiStarted() {
        try {
            // An error while reading the state counts as not started.
            if (this.player != null && this.player.getState() == Player.STARTED) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void playMidi(final int midi, final int loopCount) {
        if (!Game.soundOn) {
            return;
        }
        
        // Asking for the track that is already playing does nothing.
        if (this.isMidiStarted() && midi == this.currentMidi) {
            return;
        }
        
        // The choice is recorded before loading, so Game.midiIndex names the track even if
        // creating its player fails.
        this.currentMidi = (byte) midi;
        Game.midiIndex = this.currentMidi;
        
        // A started player is stopped, released and closed, and one that is only open is closed,
        // before the new player replaces it.
        if (this.isMidiStarted()) {
            this.stopMidi();
        } else if (this.player != null && this.player.getState() != Player.CLOSED) {
            this.player.close();
        }
        
        // the music starts silent and is faded in by playerUpdate
        this.fadeVolume = 0;
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(Game.musicPaths[midi]), "audio/midi");
            this.player.addPlayerListener(this);
            // The count is kept so playerUpdate can restart the track; the one-argument overload
            // passes -1.
            this.player.setLoopCount(this.loopCount = loopCount);
            this.player.prefetch();
            this.player.realize();
            this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            if (this.volumeControl != null) {
                // At level 0 the track is silent until player events raise fadeVolume.
                this.volumeControl.setLevel(this.fadeVolume);
                try {
                    this.volumeControl.setMute(false);
                } catch (Exception ex2) {}
            }
            this.player.start();
            Game.musicFailed = false;
        } catch (Exception ex) {
            Game.musicFailed = true;
            // A closed player is left as it is.
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.deallocate();
                this.player.close();
                this.player = null;
            }
        }
    }

    public final void playMidi(final int n) {
        this.playMidi(n, -1);
    }

    public final void playSfx(final int n) {
        if (!Game.soundOn || !Game.sfxOn || this.sfxPlayers == null) {
            return;
        }
        // a playing effect is only interrupted by one of equal or higher priority
        if (this.sfxPlaying[this.currentSfx] && Game.sfxPitches[n] < Game.sfxPitches[this.currentSfx]) {
            return;
        }
        try {
            // The old effect is stopped before the new one starts, and sfxPlaying[n] is set only
            // if start and the level change succeed; n and currentSfx are equal by then.
            if (this.sfxPlaying[this.currentSfx]) {
                this.sfxPlayers[this.currentSfx].stop();
            }
            this.currentSfx = n;
            this.sfxPlayers[this.currentSfx].start();
            final VolumeControl control = (VolumeControl) this.sfxPlayers[this.currentSfx].getControl("VolumeControl");
            if (control != null) {
                // The same per-effect percentage of the master volume as in the constructor and in
                // setVolume.
                control.setLevel(this.volume * Game.sfxVolumes[this.currentSfx] / 100);
            }
            this.sfxPlaying[n] = true;
        } catch (Exception ex) {
            // the player is broken: close it and create a fresh one
            try {
                if (this.sfxPlayers[this.currentSfx].getState() != Player.CLOSED) {
                    this.sfxPlayers[this.currentSfx].deallocate();
                }
                this.sfxPlayers[this.currentSfx].close();
                this.sfxPlaying[this.currentSfx] = false;
            } catch (Exception ex2) {}
            try {
                // The new player is prefetched and rewound but not started, so nothing plays on
                // this call; the next playSfx for this effect uses it.
                final InputStream resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.sfxPaths[this.currentSfx]).append(".wav").toString());
                this.sfxPlayers[this.currentSfx] = Manager.createPlayer(resourceAsStream, "audio/x-wav");
                this.sfxPlayers[this.currentSfx].addPlayerListener(this);
                this.sfxPlayers[this.currentSfx].setLoopCount(1);
                this.sfxPlayers[this.currentSfx].prefetch();
                this.sfxPlayers[this.currentSfx].setMediaTime(0L);
            } catch (Exception ex3) {}
        }
    }

    public final void setVolume(final int volume) {
        this.volume = volume;
        try {
            if (this.player != null && this.volumeControl != null) {
                // Setting the music level directly while a fade is running lasts only until the
                // next player event, which sets the level back to fadeVolume.
                this.volumeControl.setLevel(volume);
            }
        } catch (Exception ex) {}
        if (this.sfxPlayers != null) {
            try {
                // One try covers the whole loop, so a slot that throws, such as a null one left by
                // a failed load, stops the update for every slot after it.
                for (int i = 0; i < this.sfxPlayers.length; ++i) {
                    final VolumeControl control = (VolumeControl) this.sfxPlayers[i].getControl("VolumeControl");
                    if (control != null) {
                        control.setLevel(this.volume * Game.sfxVolumes[i] / 100);
                    }
                }
            } catch (Exception ex2) {}
        }
    }

    public final void stopSound() {
        try {
            if (this.sfxPlayers != null) {
                boolean b = false;
                // Only the current effect is muted and stopped, and only if it is flagged as
                // playing.
                if (this.sfxPlaying[this.currentSfx]) {
                    b = true;
                }
                if (b) {
                    final VolumeControl control = (VolumeControl) this.sfxPlayers[this.currentSfx].getControl("VolumeControl");
                    if (control != null) {
                        control.setMute(true);
                    }
                    this.stopSfx();
                }
            }
        } catch (Exception ex) {}
        try {
            try {
                final VolumeControl musicControl = this.volumeControl;
                if (musicControl != null) {
                    musicControl.setMute(true);
                }
            } catch (Exception ex2) {}
            // The music player is stopped but kept, so resumeSound can unmute it and start it
            // again.
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.stop();
            }
        } catch (Exception ex3) {}
    }

    public final void resumeSound() {
        try {
            if (Game.soundOn) {
                try {
                    if (this.sfxPlayers != null) {
                        // The effect is unmuted but not restarted.
                        final VolumeControl control = (VolumeControl) this.sfxPlayers[this.currentSfx].getControl("VolumeControl");
                        if (control != null) {
                            control.setMute(false);
                        }
                    }
                } catch (Exception ex) {}
                if (this.player != null) {
                    final VolumeControl musicControl = this.volumeControl;
                    if (musicControl != null) {
                        musicControl.setMute(false);
                    }
                    if (this.player.getState() != Player.CLOSED) {
                        this.player.start();
                    }
                }
            }
            // This is reached even when sound is off, and it clears musicFailed.
            Game.musicFailed = false;
        } catch (Exception ex2) {
            // After a failed restart a closed player is left in the field, while any other player
            // is released and dropped.
            Game.musicFailed = true;
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.deallocate();
                this.player.close();
                this.player = null;
            }
        }
    }

    public final void stopAll() {
        this.stopMidi();
        this.stopSfx();
    }

    public final void stopMidi() {
        if (this.player == null) {
            return;
        }
        try {
            // Only a started player is stopped and closed, and the field keeps that closed player.
            // A player that was never started stays open.
            if (this.player.getState() == Player.STARTED) {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
            }
        } catch (Exception ex) {}
    }

    public final void stopSfx() {
        if (this.sfxPlayers == null) {
            return;
        }
        try {
            // Clears the flag for the current slot only.
            if (this.sfxPlayers[this.currentSfx] != null && this.sfxPlaying[this.currentSfx]) {
                this.sfxPlayers[this.currentSfx].stop();
                this.sfxPlaying[this.currentSfx] = false;
            }
        } catch (Exception ex) {}
    }

    /**
     * After this, sfxPlayers is null, so playSfx and stopSfx return at once. Players already
     * closed are only dropped, not closed again.
     */
    public final void release() {
        this.volumeControl = null;
        if (this.player != null) {
            if (this.player.getState() != Player.CLOSED) {
                this.player.deallocate();
                this.player.close();
            }
            this.player = null;
        }
        if (this.sfxPlayers != null) {
            for (int i = 0; i < this.sfxPlayers.length; ++i) {
                if (this.sfxPlayers[i] != null) {
                    // Each slot that is not null is set to null.
                    if (this.sfxPlayers[i].getState() != Player.CLOSED) {
                        this.sfxPlayers[i].deallocate();
                        this.sfxPlayers[i].close();
                    }
                    this.sfxPlayers[i] = null;
                }
            }
            this.sfxPlayers = null;
        }
    }

    public final void playerUpdate(final Player player, final String anObject, final Object o) {
        // every player event raises the music volume a little until it reaches the set volume
        if (this.fadeVolume < this.volume) {
            // With volume 100, 50 events lift fadeVolume from 0 to full; the cap below keeps an
            // odd target from being passed.
            this.fadeVolume += 2;
            if (this.fadeVolume > this.volume) {
                this.fadeVolume = this.volume;
            }
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(this.fadeVolume);
            }
        }
        if (anObject.compareTo("deviceUnavailable") == 0 && this.player != null) {
            this.deviceLost = true;
        }
        if (anObject.compareTo("deviceAvailable") == 0 && this.deviceLost) {
            this.deviceLost = false;
            Game.musicFailed = true;
        }
        // Only the music player's own endOfMedia restarts the track, through playMidi with the
        // reduced count. A count of 3 becomes 2 on the first end and 1 on the second, after which
        // the track is not restarted.
        if (this.player != null && anObject.compareTo("endOfMedia") == 0 && (this.loopCount == -1 || this.loopCount > 1) && player == this.player) {
            if (this.loopCount > 1) {
                --this.loopCount;
            }
            this.playMidi(this.currentMidi, this.loopCount);
        }
        if (this.sfxPlayers != null) {
            boolean b = false;
            int n = 0;
            // Scans every slot to find which effect player sent the event, and only endOfMedia
            // clears that slot's flag; events from the music player match no slot.
            for (int i = 0; i < this.sfxPlaying.length; ++i) {
                if (this.sfxPlayers[i] == player) {
                    n = i;
                    b = true;
                }
            }
            if (b && anObject.compareTo("endOfMedia") == 0) {
                this.sfxPlaying[n] = false;
            }
        }
    }
}
