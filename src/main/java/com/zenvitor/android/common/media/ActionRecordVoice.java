/*
 * Records a voice clip into a new m4a file, plays a short cue sound as recording starts and
 * schedules an automatic stop, then plays the clip back through the media server. The recording
 * flag is static, so all instances share it and only one recording can be active at a time.
 * stopped keeps the scheduled stop task from acting after a manual stop, and cancel clears both
 * flags and the task.
 */
package com.zenvitor.android.common.media;

import android.media.MediaPlayer;
import android.os.Handler;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.log.LogWriter;

import java.io.File;

public class ActionRecordVoice {
	public static boolean recording;
	private VoiceRecorder recorder;
	private boolean stopped;
	private String path;
	private MediaPlayer player;
	private int duration;
	private IMediaContext mediaContext;
	private IActionRecordVoiceListener listener;
	private IRecordVoicePaths paths;
	private Handler stopHandler;
	private Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			// Acts only on a recording that is still running and was not stopped by hand; it stops
			// without creating a new file and reports the timeout.
			if (!stopped && recording) {
				ActionRecordVoice.this.stop(false, false);
				if (listener != null) {
					listener.onTimeout();
				}
			}
		}
	};

	public ActionRecordVoice(IAmplitudeListener amplitudeListener, IActionRecordVoiceListener listener, IMediaContext mediaContext, IRecordVoicePaths pathsProvider) {
		this.listener = listener;
		this.mediaContext = mediaContext;
		this.paths = pathsProvider;
		this.recorder = new VoiceRecorder();
		this.recorder.setAmplitudeListener(amplitudeListener);
	}

	/**
	 * Returns -1 if a recording is already flagged or the recorder fails to start. Otherwise it
	 * returns the cue sound's length in milliseconds, which is also the delay before stopTask
	 * runs.
	 */
	public int startRecording() {
		if (recording)
			return -1;
		recording = true;
		duration = 0;

		IMediaServer mediaServer = mediaContext.getMediaServer();
		mediaServer.reset();
		mediaServer.stop();

		path = null;
		createOutputFile();
		try {
			recorder.start(path);
		} catch (Exception ex) {
			LogWriter.logException(ex);
			cancel();
			return -1;
		}

		// This local shadows the field and holds the cue clip's length, not the recording's.
		int duration = getPlayer().getDuration();
		getPlayer().seekTo(0);
		if (!stopped && recording) {
			getPlayer().start();
		}
		if (stopHandler != null)
			stopHandler.removeCallbacks(stopTask);
		// Any earlier pending stop is removed first, and the new Handler binds to the calling
		// thread's Looper.
		stopHandler = new Handler();
		stopHandler.postDelayed(stopTask, duration);

		return duration;
	}

	public int start() {
		return startRecording();
	}

	public int getDuration() {
		return loadDuration();
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Leaves recording set; only cancel clears it, so startRecording keeps returning -1 after a
	 * plain stop until cancel runs. resetFileName deletes the current file and creates a fresh
	 * one; callPrepare starts the recorder before stopping it.
	 */
	public void stop(boolean resetFileName, boolean callPrepare) {
		duration = 0;

		if (resetFileName) {
			path = null;
			createOutputFile();
		}
		try {
			if (callPrepare)
				recorder.start(path);
			recorder.stop();
			stopped = true;
		} catch (Exception ex) {
			LogWriter.logException(ex);
			cancel();
		}
	}

	public void cancel() {
		if (stopHandler != null)
			stopHandler.removeCallbacks(stopTask);
		recording = false;
		stopped = false;
		try {
			recorder.cancel();
		} catch (Exception ex) {
			LogWriter.logException(ex);
		}
	}

	/**
	 * 0 means unknown. The length is read once by opening the file in a temporary SmartPlayer,
	 * which is always closed, and is cached until startRecording, stop or playback replaces it.
	 * Failures are logged and leave 0.
	 */
	public int loadDuration()
	{
		if(duration == 0){
			try {
				if(path != null) {
					SmartPlayer player = new SmartPlayer();
					try {
						player.open(path, false);
						if(player.getState() != EPlayerState.Idle)
							duration = player.readDuration(path);
					} finally {
						player.close();
					}
				}
			} catch(Exception ex) {
				LogWriter.logException(ex);
			}
		}
		return duration;
	}

	public void play() {
		IMediaServer server = mediaContext.getMediaServer();
		server.play(path, new MediaServerV2.IMediaServerListener() {
			@Override
			public void onStarted(int duration) {
				ActionRecordVoice.this.duration = duration;
				if (listener != null)
					listener.onDurationKnown(duration);
			}

			@Override
			public void onStopped(int position) {
				if (listener != null)
					listener.onFinished(position);
			}
		}, null);
	}

	public void stopPlayback() {
		IMediaServer server = mediaContext.getMediaServer();
		server.stop();
	}

	public String getPath() {
		return path;
	}

	public MediaPlayer getPlayer() {
		if (player == null) {
			player = MediaPlayer.create(ContextHelper.getContext(), R.raw.sound_record_pic);
		}
		return player;
	}

	/**
	 * path stays null if the new file already exists or if creating it throws.
	 */
	private void createOutputFile() {
		if (path != null) {
			File fileToDelete = new File(path);
			if (fileToDelete.exists()) {
				fileToDelete.delete();
			}
		}
		path = null;
		try {
			File outputFile = new File(paths.getDirectory(), paths.createFileName("m4a"));
			if (outputFile.createNewFile()) {
				path = outputFile.getAbsolutePath();
			}
		} catch (Exception ex) {
			LogWriter.logException(ex);
		}
	}

	public interface IActionRecordVoiceListener {
		void onDurationKnown(int duration);

		void onFinished(int position);

		void onTimeout();
	}

	public interface IRecordVoicePaths {
		File getDirectory() throws Exception;

		String createFileName(String extension);
	}
}
