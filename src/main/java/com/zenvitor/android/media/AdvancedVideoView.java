/*
 * Inflates a layout holding an AdvancedVideoSurfaceView and drives playback onto its surface.
 * SurfaceHolder callbacks track whether the surface exists; start called before that only sets a
 * pending flag, and surfaceCreated replays it. Once started, a timer reports the player's position
 * to the PlaybackListener every refreshInterval milliseconds. A local PlayerState, which begins at
 * Idle, decides which calls take effect.
 */
package com.zenvitor.android.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import com.zenvitor.travel.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class AdvancedVideoView extends LinearLayout implements SurfaceHolder.Callback
{

	private AdvancedVideoSurfaceView surfaceView;
	private PlayerState state;
	private SurfaceHolder surfaceHolder;
	private AudioPlayer player;
	private Timer progressTimer;
	private PlaybackListener listener;
	private boolean surfaceReady;
	private boolean startPending;
	private int refreshInterval;
	
	public AdvancedVideoView(Context context) {
		super(context);
		initViews();
		initSurface();
	}
	
	public AdvancedVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initSurface();
	}
	
	public AdvancedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
		initSurface();
	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.control_advancedvideoview, this);
		surfaceView = (AdvancedVideoSurfaceView)findViewById(R.id.pnlHoldVideo_AdvancedVideoView);
	}
		
	/**
	 * Must run after initViews, since it takes the holder from the inflated surface view; before
	 * Honeycomb the holder is also set to the push-buffers type for media output.
	 */
	private void initSurface() {
		refreshInterval = 50;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setKeepScreenOn(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		state = PlayerState.Idle; 
	}
	
	/**
	 * Only Prepared, Paused, Started or Stopped lead to playback; from Idle the call does nothing
	 * even when the surface is ready. The display is attached after the timer has started.
	 */
	public void start() {
		if (surfaceReady) {			
			if(state == PlayerState.Prepared || state == PlayerState.Paused || state == PlayerState.Started || state == PlayerState.Stopped) {
				state = PlayerState.Started;
				player.start();
				if (listener != null) {
					listener.onStart();
				}					
				startProgressTimer();
				player.setDisplay(surfaceHolder);
			}
		} else {
			startPending = true;
		}
	}
	
	public void setListener(PlaybackListener listener) {
		this.listener = listener;		
	}
	
	private void startProgressTimer() {
        progressTimer = new Timer("Timer test");     
        scheduleProgressUpdate();        
	}
	
	/**
	 * Each task schedules the next one on the same timer, so updates repeat as a chain of one-shot
	 * delays; the chain stops only when progressTimer is null at scheduling time.
	 */
	private void scheduleProgressUpdate() {
		synchronized (this) {
			if (progressTimer != null) {				
				progressTimer.schedule(new TimerTask() {						
						@Override
						public void run() {
							if (listener != null)
								listener.onProgress(getArgs());
							scheduleProgressUpdate();
						}
				}, refreshInterval);
			}
		}
	}
	
	private PlaybackArgs getArgs() {
		PlaybackArgs args = new PlaybackArgs();
		args.setPosition(player.getCurrentPosition());
		return args; 
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (startPending) {
			startPending = false;
			start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
	
	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if(mp.getVideoWidth() != 0 && mp.getVideoHeight() != 0) {
				surfaceHolder.setFixedSize(player.getVideoWidth(), player.getVideoHeight());
				surfaceView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
			}
		}
	};	
	
	public class PlaybackArgs 
	{
		private int position;

		public void setPosition(int position) {
			this.position = position;
		}		
	}
	
	public interface PlaybackListener
	{
		public void onStart();
		public void onProgress(PlaybackArgs args);
	}
	
	private enum PlayerState
	{
		Idle,
		Prepared,
		Started,
		Paused,
		Stopped
	}

}
