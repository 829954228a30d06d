/*
 * Drives playback of one moment's audio clip for an attached IAudioView. play claims the shared
 * media server for this moment's URL and asks the input controller to load the file. The load
 * callback, playFile, starts playback only if the server is still claimed for the same URL.
 * Playback callbacks update the state and forward it to the view, which may be gone at any time.
 */
package com.zenvitor.android.module.moments.playback;

import android.text.TextUtils;

import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.common.media.MediaServerV2;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.module.moments.data.MomentAudio;
import com.zenvitor.android.servers.chat.InputController;

import java.io.File;

public class AudioPlayerPresenter<T extends IAudioView> extends SoftPresenterHolder<IAudioView> implements IProgressListener, MediaServerV2.IMediaServerListenerDetail, AudioPlayer<IAudioView> {
	private final InputController mediaServer;
	private final MomentAudio moment;
	private EAudioState state = EAudioState.STOPPED;
	private String durationText;
	private FileListener listener;
	
	public AudioPlayerPresenter(MomentAudio moment, InputController mediaController) {
		this.moment = moment;
		this.mediaServer = mediaController;
	}

	@Override
	public String getFileName() {
		// Returns the clip duration formatted by formatDuration, computed on first use and then
		// cached.
		if (durationText == null)
			durationText = formatDuration(moment.getDuration());
		return durationText;
	}

	public MomentAudio getMoment() {
		return moment;
	}
	
	@Override
	public MessageStatus getStyle() {
		return MessageStatus.NORMAL;
	}

	/**
	 * Partial seconds round up, and the result is split into minutes and two-digit seconds joined
	 * by a dot. For example, 61500 ms becomes 62 s, which gives "1.02"; 59000 ms gives "0.59"; 0
	 * gives "0.00".
	 */
	public static String formatDuration(int millis) {
		int secundgroup = millis / 1000; 
		if (millis % 1000 > 0)
			++secundgroup;
		int minutesPart = 0, 
			secondsPart = secundgroup;
		if (secundgroup>=60) { 			
			minutesPart = secundgroup/60;
			secondsPart = secundgroup%60;
		}
		return String.format("%d.%02d", minutesPart, secondsPart);
	}
	
	@Override
	public EAudioState getState() {
		return state;
	}
	
	private boolean hasAudioPath() {
		return !TextUtils.isEmpty(moment.getUrl());
	}

	@Override
	public void play() {		
		if(!hasAudioPath()) 
			return;

		// NONE covers the wait for the file to load, before playback reaches PLAYING.
		state = EAudioState.NONE;
		notifyState(state);
		
		MediaSourceServer mediaServer = (MediaSourceServer) this.mediaServer.getMediaServer();
		// The media server is shared, so type and path record which source claimed it; playFile
		// checks both before playing.
		mediaServer.reset();
		mediaServer.type = MediaSourceServer.MediaSource.MOMENT;
		mediaServer.mediaPath = moment.getUrl();
		
		this.mediaServer.loadFile(moment.getUrl(), getFileListener());
	}

	private void playFile(File fileAudio) {	
		MediaSourceServer mediaServer = (MediaSourceServer) this.mediaServer.getMediaServer();
		// A missing file, or a server that another source or URL has claimed in the meantime, ends
		// in STOPPED instead of playback.
		if(fileAudio == null || !fileAudio.exists() || mediaServer.type != MediaSourceServer.MediaSource.MOMENT || !mediaServer.mediaPath.equals(moment.getUrl())) {
			state = EAudioState.STOPPED;
			notifyState(state);
			return;
		}

		mediaServer.play(fileAudio.getAbsolutePath(), this, this);
		state = EAudioState.PLAYING;
		notifyState(state);
	}
		
	private FileListener getFileListener() {
		if (listener == null)
			listener = new FileListener() {
				@Override
				public void onRemoteFile(RemoteFileArgs args) {
					playFile(args.getFile());
				}
			};
		return listener;
	}
	
	@Override
	public void stop() {
		// Only sets the state; the view is not notified here.
		state = EAudioState.STOPPED;
		mediaServer.getMediaServer().stop();
	}
	

	@Override
	public void onStarted(int totalSecs) {
		notifyState(state);
	}

	@Override
	public void onCompletionPosition(int percentage) {
		onStopped(percentage);
	}

	@Override
	public void onStopped(int percentage) {
		state = EAudioState.STOPPED;
		notifyState(state);
	}

	protected void notifyState(final EAudioState state) {		
		IAudioView view = getTarget();
		if(view != null)
			view.onStateChanged(state);		
	}
	
	@Override
	public void onProgress(int elapsed, int total) {
		IAudioView view = getTarget();
		// The arguments are swapped to match IAudioView's order of duration first, then playback
		// position.
		if(view != null)
			view.onProgress(total, elapsed);	
	}

}
