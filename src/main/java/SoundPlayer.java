/*
 * Wraps one MMAPI Player built from a classpath resource. The constructor stores the path and MIME
 * type, clamps the shared volume to 0–100, then realizes and prefetches the player and resets the
 * playback flags. play(true) starts playback, and on the first start also sets the loop count and
 * seeks to the saved position. pause() stops the player while keeping it open; stop() saves the
 * position, then closes and drops it. volume, mediaTime and failed are static, so every instance
 * shares them.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

    public SoundPlayer(String fileName, String fileType, int mediaCount, int volume) {
            mimeType = fileType;
            resourcePath = fileName;

            setLoops(mediaCount);

            SoundPlayer.volume = volume;
            if (SoundPlayer.volume < 0) SoundPlayer.volume = 0;
            if (SoundPlayer.volume > 100) SoundPlayer.volume = 100;

            createPlayer();

            reset(false);
    }

	/**
	 * force false also clears the shared saved position, so the next first start plays from the
	 * beginning; force true keeps a position saved by stop(). Both clear failed for every
	 * instance.
	 */
	public final void reset(boolean force) {
            this.playing = false;
            this.firstStart = true;
            SoundPlayer.failed = false;
            setLoops(loopCount);
            if (!force) {
                SoundPlayer.mediaTime = 0;
            }
	}

	/**
	 * A failure anywhere in creation leaves player null and sets the shared failed flag, which
	 * makes play() of any instance return early until something clears it. The resource stream is
	 * closed in every case. This runs only from the constructor, so a player closed by stop() is
	 * not rebuilt.
	 */
	private synchronized void createPlayer() {
            InputStream stream = null;
		try {
           
           stream = getClass().getResourceAsStream(resourcePath);

             this.player = Manager.createPlayer(stream, mimeType);
            this.player.addPlayerListener(this);
            this.player.realize();
            this.player.prefetch();
            this.volumeControl = (VolumeControl) (((Controllable) this.player).getControl("VolumeControl"));
            SoundPlayer.failed = false;
        } catch (Exception ex) {
            if (this.player != null) {
                this.player.removePlayerListener(this);
            }
            this.player = null;
            SoundPlayer.failed = true;

        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                
            }
        }
	}

    private void setLoops(int mediaCount) {

    this.loopCount = mediaCount;
    this.playing = false;
    }

		public final void play(boolean force) {

			// The force false argument makes this a no-op, and listener callbacks pass
			// `GameConfig.soundOn`, so playback follows that flag.
			if (SoundPlayer.failed) {
				return;
			}

			if (!force){
				return;
			}

			if (playing) {
				return;
			}

			if (this.firstStart) {

				this.firstStart = false;


				if (player != null) {
				  // MMAPI rejects a loop count of 0, so 0 is mapped to -1, which loops
				  // indefinitely.
				  player.setLoopCount(loopCount == 0 ? -1 : loopCount);
				}

				try {
					if (player != null) {
						// The saved position is applied only on the first start, and the finally
						// block zeroes it whether the seek worked or not.
						player.setMediaTime(SoundPlayer.mediaTime + 1);
					}
					
				} catch (Exception e) {
					SoundPlayer.mediaTime = -99999;

				} finally {
					SoundPlayer.mediaTime = 0;
				}
				
							try {
								if (this.volumeControl != null) {
									this.volumeControl.setLevel(SoundPlayer.volume);
									
								}

								if(player != null){player.start();}
							} catch (Exception ex) {
								return;
							}

			} else {
				try {
					if (this.volumeControl != null) {
						this.volumeControl.setLevel(SoundPlayer.volume);
					}
					if (player != null) {
					 player.start();
					}   
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}


	
	
	public final void pause() {
		shutdown(false);
	}

	
	public final void stop() {
		shutdown(true);
	}

	/**
	 * stopMedia false only stops playback, so a later start() can resume; true records the media
	 * time in the shared field, then closes and drops the player.
	 */
	private void shutdown(boolean stopMedia) {
		if (!stopMedia) {
			if (player != null) {
				try {
					player.stop();
				} catch (MediaException ex) {
					ex.printStackTrace();
				}
			}
		} else if (player != null) {
			try {
				SoundPlayer.mediaTime = player.getMediaTime();
			} catch (Exception ex) {
			}
			try {
				player.stop();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
			player.removePlayerListener(this);
			player.close();
			player = null;
			System.gc();
		}
	}

	public final void playerUpdate(final Player player, final String event, final Object object) {
		this.lastEvent = event;
        // DEVICE_AVAILABLE and ERROR call play(GameConfig.soundOn), which restarts only when sound
        // is on; DEVICE_UNAVAILABLE pauses without closing.
        if (event == PlayerListener.STOPPED) {
            playing = false;

        } else if (event == PlayerListener.STARTED) {
            playing = true;

        } else if (event == PlayerListener.DEVICE_AVAILABLE) {
            playing = false;
            play(GameConfig.soundOn);

        } else if (event == PlayerListener.DEVICE_UNAVAILABLE) {
            playing = false;
            shutdown(false);

        } else if (event == PlayerListener.ERROR) {
            playing = false;
            play(GameConfig.soundOn);
        } else if (event == PlayerListener.CLOSED) {
            playing = false;
        }
	}

	/**
	 * Drops references without stopping or closing the player, and resets loopCount to -1 and
	 * firstStart to true.
	 */
	public final void clearFields() {
		player = null;

		playing = false;
        resourcePath = null;
        mimeType = null;
        loopCount = -1;
        firstStart = true;
        volumeControl = null;
	}

	
	public final int getLoopCount() {
        return loopCount;

    }

    /**
     * Raises the shared volume by 20, capped at 100, and switches sound on: 55 becomes 75, then
     * 95, then 100. volumeDown lowers it by 20 with a floor of 0 and leaves the sound flag alone.
     */
    public final void volumeUp() {
		if (!GameConfig.soundOn) {
			GameConfig.soundOn = true;
		}

		final int step = 20;
		final VolumeControl volumeControl = this.volumeControl;
		if (step > 0) {
			volume += step;
			volume = Math.min(volume, 100);
			if (volumeControl != null) {
				volumeControl.setLevel(volume);
			}
		}
	}

	
    public final void volumeDown() {
        final int step = 20;
        final VolumeControl volumeControl = this.volumeControl;
        if (step > 0) {
                volume -= step;
                volume = Math.max(0, volume);
                if (volumeControl != null) {
                        volumeControl.setLevel(volume);
                }
        }
    }
	

	
	private Player player = null;
	
	private String resourcePath = null;
	
	private String mimeType = null;
	
	private int loopCount = -1;
	
	private boolean firstStart = true;
	
	public boolean playing = false;
	
	private VolumeControl volumeControl = null;
	
	/**
	 * Shared by every instance; each constructor overwrites it with its own clamped argument.
	 */
	public static int volume = 55;
	
	private String lastEvent = null;
	
	private static long mediaTime = 0; 
	
	public static boolean failed = false; 
	
}
