/*
 * Plays audio files through one static SmartPlayer shared by every instance and reports start,
 * stop and completion to softly held listeners. play stops whatever is running, selects the music
 * stream and hands the path to startPlayback. When a subclass enables the proximity sensor,
 * proximity changes move playback between streams. Near the ear, the last opened file restarts on
 * the voice-call stream. Away from it, voice-call playback stops and the stream listener is told
 * to use music.
 */
package com.zenvitor.android.common.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.zenvitor.android.common.log.LogWriter;

import java.lang.ref.SoftReference;

public class MediaServerV2 implements IMediaServer, ProximityWorker.IProximityListener {
    public interface IMediaServerListener {
        void onStarted(int duration);
        void onStopped(int position);
    }
    public interface IMediaServerListenerDetail extends IMediaServerListener{
        void onCompletionPosition(int position);
    }
    public interface IStreamTypeChangeListener {
        /**
         * audio stream type was changed
         * @param streamType - {@link android.media.AudioManager}.STREAM_MUSIC or {@link AudioManager}.STREAM_VOICE_CALL
         */
        void onStreamTypeChanged(int streamType);
    }

    /**
     * Static, so play or stop on one instance also ends playback started by another.
     */
    private static final SmartPlayer player = new SmartPlayer();
    private static int streamType = AudioManager.STREAM_MUSIC;
    /**
     * Set on natural completion and zeroed by stop, so only a track that has just finished can be
     * replayed when the device comes near.
     */
    private long lastStopTime;
	private SoftReference<IMediaServerListener> listenerRef = new SoftReference<>(null);
    private SoftReference<IProgressListener> progressRef = new SoftReference<>(null);
    private int duration;
    private String currentPath;
    private String pendingPath;
	private Handler handler;
	private Runnable resumeTask = new Runnable() {
		@Override
		public void run() {
			resumeIfAllowed();
		}
	};
	private boolean blocked;
	private IStreamTypeChangeListener streamTypeListener;
    /**
     * Stable forwarder handed to the player, so the softly held progress listener can be swapped
     * on each play call.
     */
    private final IProgressListener progressForwarder = new IProgressListener() {
        @Override
        public void onProgress(int nPos, int nMax) {
            IProgressListener listener = progressRef.get();
            if (listener != null)
                listener.onProgress(nPos, nMax);
        }
    };
	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
            try {
                setProximityEnabled(false);
                lastStopTime = System.currentTimeMillis();
                IMediaServerListener listener = listenerRef.get();
                if (listener != null) {
                    // Detail listeners get onCompletionPosition instead of onStopped.
                    if (listener instanceof IMediaServerListenerDetail)
                        ((IMediaServerListenerDetail) listener).onCompletionPosition(player.getCurrentPosition());
                    else
                        listener.onStopped(player.getCurrentPosition());
                }
                player.close();
            } catch (Exception ex) {
                LogWriter.logException(ex);
            }
		}
	};

    @Override
	public void setStreamTypeListener(IStreamTypeChangeListener streamTypeListener) {
		this.streamTypeListener = streamTypeListener;
	}

    public MediaServerV2(){
		// register listener
		ProximityWorker.instance.addListener(this);
	}

    /**
     * Created lazily and bound to the Looper of the first thread that asks.
     */
    public Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}
	/**
	 * Restarts the current file only while the device is near and no other file has been opened
	 * since. stop clears the listener references, so they are saved and restored around it.
	 */
	private void resumeIfAllowed() {
		if (!isBlocked() && !TextUtils.isEmpty(currentPath) && (TextUtils.isEmpty(pendingPath) || pendingPath.equals(currentPath))) {
			SoftReference<IMediaServerListener> savedListener = listenerRef;
			SoftReference<IProgressListener> savedProgress = progressRef;
			stop();
			listenerRef = savedListener;
			progressRef = savedProgress;
			playDelayed(currentPath);
		}
	}
	private boolean isBlocked() {
		// True keeps playback on the music path: no sensor in use, a sensor reporting zero range,
		// or a distance above 10% of the range. With a 5.0 range, 0.4 counts as near and 1.0 as
		// far. This class never uses the sensor, so here it is always true.
		return !usesProximitySensor() || ProximityWorker.instance.getMaximumRange() == 0 || ProximityWorker.instance.getDistance() > ProximityWorker.instance.getMaximumRange() * .1f;
	}
    @Override
	public void onProximityChanged(float nNewVal, float nAvgVal, float nMaxVal) {
		// Moving away cancels any pending resume and stops only playback on the voice-call stream.
		if (blocked || isBlocked()) {
			getHandler().removeCallbacks(resumeTask);
			if (streamType == AudioManager.STREAM_VOICE_CALL)
				stop();
			if (streamTypeListener != null)
				streamTypeListener.onStreamTypeChanged(AudioManager.STREAM_MUSIC);
			return;
		}

        // Try to resume audio.
        currentPath = pendingPath;
        if(!TextUtils.isEmpty(currentPath)) {
        	// A playing track restarts on the voice-call stream after one second plus
        	// playDelayed's 100 ms. A track that completed no more than one second ago is replayed
        	// after 100 ms.
        	if (player.getState() == EPlayerState.Started)
				getHandler().postDelayed(resumeTask, 1000);
			else if(System.currentTimeMillis() - lastStopTime <= 1000 && !TextUtils.isEmpty(currentPath))
        		playDelayed(currentPath);
        }
	}
	/**
	 * The check is repeated after the delay, so a proximity or path change in between cancels the
	 * restart.
	 */
	private void playDelayed(final String path) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isBlocked() && !TextUtils.isEmpty(currentPath) && path.equals(currentPath)) {
					player.setAudioStreamType(streamType = AudioManager.STREAM_VOICE_CALL);
					if (streamTypeListener != null)
						streamTypeListener.onStreamTypeChanged(streamType);
					startPlayback(path);
				}
			}
		}, 100);
	}
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
    @Override
    public void play(String path, IMediaServerListener serverListener, IProgressListener progressListener) {
        stop();
        listenerRef = new SoftReference<>(serverListener);
        progressRef = new SoftReference<>(progressListener);
        player.setAudioStreamType(streamType = AudioManager.STREAM_MUSIC);
        if(streamTypeListener != null)
            streamTypeListener.onStreamTypeChanged(streamType);
        startPlayback(path);
    }
	/**
	 * While setBlocked(true) is in effect, nothing is opened and onStarted is not called.
	 */
	private void startPlayback(String path) {
		if(!blocked){
			setProximityEnabled(true);
            pendingPath = path;

            player.setOnCompletionListener(completionListener);
            player.setProgressListener(progressForwarder);
            player.open(path, false);
            duration = player.getPreparedDuration();

            IMediaServerListener listener = listenerRef.get();
            if(listener != null)
                listener.onStarted(duration);

            player.play();
        }
	}
    protected boolean usesProximitySensor() {
        return false;
    }
    private void setProximityEnabled(boolean enabled) {
        if (enabled) {
            if (usesProximitySensor()) {
                ProximityWorker.instance.setEnabled(true);
            }
        } else {
            ProximityWorker.instance.setEnabled(false);
        }
    }
	@Override
    public void stop() {
        setProximityEnabled(false);
        // Zeroing lastStopTime keeps a later proximity change from replaying a track that was
        // stopped on purpose.
        lastStopTime = 0;
		if(player.getState() == EPlayerState.Started || player.getState() == EPlayerState.Paused){
			player.stopPlaying();
			if(listenerRef != null){
				IMediaServerListener listener = listenerRef.get();
				if(listener != null)
					listener.onStopped(player.getCurrentPosition());
			}
		}
		player.close();
		duration = -1;
		// Fresh empty references keep callbacks from a finished playback away from the previous
		// listeners.
		listenerRef = new SoftReference<>(null);
		progressRef = new SoftReference<>(null);
	}
	@Override
    public void reset() {
	}
}
