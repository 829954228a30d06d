/*
 * Extends MediaPlayer to load sound from app assets and track its own EPlayerState, which gates
 * seeks and starts. load resets to Idle, opens the asset descriptor and prepares, either blocking
 * or through the prepared callback, then marks Prepared and tells the IPlayerListener.
 * startPlayback moves to Started and begins progress reporting, which re-arms a one-shot Timer
 * every 250 ms while the state stays Started. clearPlayback returns everything to Idle.
 */
package com.zenvitor.android.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.zenvitor.android.common.media.EPlayerState;
import com.zenvitor.android.common.media.IPlayer;
import com.zenvitor.android.common.media.IPlayerListener;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer extends MediaPlayer implements IPlayer
{
	
	/**
	 * A soft reference, so the listener can be collected under memory pressure; get then returns
	 * null and reporting stops.
	 */
	private SoftReference<IProgressListener> progressListener = new SoftReference<IProgressListener>(null);
	private final int progressIntervalMs = 250;
	private final int tickMs = 100;
	private EPlayerState state;
	
	private String dataSource;
	private FileInputStream assetStream;
	private Timer progressTimer;
	private IPlayerListener listener;
	
	/**
	 * Each call reports position and duration once. In Started it replaces the timer with a new
	 * one whose single task calls back here after progressIntervalMs; in any other state the timer
	 * is cancelled, ending the chain. With no listener held, only the cancel happens.
	 */
	private void notifyProgress() {
		IProgressListener listener = progressListener.get();
		if (listener != null) {				
			if (getState() == EPlayerState.Started) {
				listener.a(getCurrentPosition(), getDuration());
				try {
					if (progressTimer != null) {
						progressTimer.cancel();
						progressTimer = null;
					}
					progressTimer = new Timer();
					progressTimer.schedule(createProgressTask(), progressIntervalMs);						
				} catch (Exception ex) {	
					progressTimer = null;
					notifyProgress();
					AppLogger.logUntaggedError(ex);
				}

			} else {
				listener.a(getCurrentPosition(), getDuration());
				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer = null;
				}
			}
		} else {
			try {
				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer = null;
				}				
			} catch (Exception ex) {
				progressTimer = null;
				AppLogger.logUntaggedError(ex);
			}			
		}
	}
	
	private TimerTask createProgressTask() {
		return new TimerTask() {				
			@Override
			public void run() {
				notifyProgress();
			}
		};
	}

	public EPlayerState getState() {
		return state;
	}
	
	private void closeStream() {
		if (assetStream != null) {
			try { 
				assetStream.close();
			} catch (IOException e) {
				AppLogger.logUntaggedError(e);
			}
			assetStream = null;
		}
	}
	
	/**
	 * Exceptions from the platform call are logged instead of thrown.
	 */
	@Override
	public void setAudioStreamType(int streamtype) {
		try {			
			super.setAudioStreamType(streamtype);
		}catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}	

	/**
	 * Clears any previous playback first, so loading always begins from Idle. With async, onLoaded
	 * runs from the prepared callback; otherwise prepare() blocks. A null name reports failure to
	 * the listener. Load errors are logged and reported to the listener as failure, and the state stays Idle.
	 */
	public void load(final String assetName, boolean async) {
		clearPlayback();
		if (assetName != null) {
			if (state == EPlayerState.Idle) {
				AssetFileDescriptor afd = null;
				try {									
					afd = ProgramHelper.getProgramController().getAssets().openFd(assetName);
					setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					seekToPosition(0);							
					if (async) {
						setOnPreparedListener(new OnPreparedListener() {												
							@Override
							public void onPrepared(MediaPlayer mp) {
								onLoaded(assetName);
							}
						});
						prepareAsync();
					} else {						
						prepare();
						onLoaded(assetName);
					}					
				} catch (Exception ex) {
					// Failures are logged at info level; the finally block still closes the
					// descriptor whether or not loading succeeded.
					AppLogger.logInfo(ex);
					if (listener != null)
						listener.a(this, false);
				} finally {
					if (afd != null) {
						try {
							afd.close();
						} catch (IOException e) {
							AppLogger.logUntaggedError(e);
						}
					}
				}
			}				
		} else {			
			if (listener != null)
				listener.a(this, false);
		}
	}	
	
	/**
	 * Runs on the calling thread for a blocking load, and from the prepared callback for an async
	 * one.
	 */
	private void onLoaded(String source) {
		dataSource = source;
		state = EPlayerState.Prepared;
		if (listener != null)
			listener.a(this, true);
	}
	
	/**
	 * Calls outside Prepared, Started or Paused are ignored without error.
	 */
	public void seekToPosition(int msec) {
		if ((state == EPlayerState.Prepared || state == EPlayerState.Started || state == EPlayerState.Paused)) {
			seekTo(msec);
		}
	}

	/**
	 * Looping errors are logged rather than thrown.
	 */
	public void setLoop(boolean loop) {
		try {
			setLooping(loop);
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}

	/**
	 * Stop has its own try, so an exception from stop does not skip reset and stream close.
	 * The state still ends Idle with no data source.
	 */
	public void clearPlayback() {
		try {
			stop();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		try {
			reset();
			closeStream();
		} catch (Exception ex) {			
			AppLogger.logUntaggedError(ex);
		}
		dataSource = null;
		state = EPlayerState.Idle;			
	}

	/**
	 * Idle is the only state left out, so a player that was never loaded, or was cleared, does not
	 * start. notifyProgress runs after the state change so the timer chain sees Started.
	 */
	public void startPlayback() {
		if ((state == EPlayerState.Prepared || state == EPlayerState.Started || state == EPlayerState.Paused || state == EPlayerState.Stopped)) {
			start();
			state = EPlayerState.Started;
			notifyProgress();
		}	
	}

}
