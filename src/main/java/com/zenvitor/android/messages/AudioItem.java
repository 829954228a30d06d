/*
 * Plays a chat message's audio attachment and mirrors its state to an AudioController view held
 * softly by the base class. The link and duration come from the attachment's AudioMap, preferring
 * the entry for the profile's country code. play() tags the media server with this message's flags
 * and fetches the file asynchronously. onFileReady starts playback only if that tag still matches.
 * Start, progress and stop events then come back through the listener methods, which update
 * audioState and push it to any attached view.
 */
package com.zenvitor.android.messages;

import android.text.TextUtils;

import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.common.media.MediaServerV2;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.servers.chat.ChatMessage;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.chat.model.AudioMap;
import com.zenvitor.chat.model.MediaInfo;
import com.zenvitor.chat.model.PhrasebookEntry;

import java.io.File;

public class AudioItem extends MediaItemHolder<AudioController> implements IProgressListener, MediaServerV2.IMediaServerListenerDetail {
    private String durationText;
    private String fileUrl;
    /**
     * Starts STOPPED; play() sets NONE while loading, then onFileReady sets PLAYING or STOPPED.
     */
    private EAudioState audioState = EAudioState.STOPPED;

    public AudioItem(ChatMessage mediaSource, InputController server) {
        super(mediaSource, server);
    }

    /**
     * Converts milliseconds to "m.ss": 61500 gives 61+1=62 s, so "1.02"; 1000 gives "0.01"; 0
     * gives "0.00". Minutes are not capped, so 3600000 gives "60.00".
     */
    public static String formatDuration(int duration) {
        int seconds = duration / 1000;
        seconds += 0 < (duration % 1000) ? 1 : 0; //if millisecond part of duration > 0, add one seconds to round up to break of seconds
        int minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }
        return String.format("%d.%02d", minutes, seconds);
    }

    public EAudioState getState() {
        return audioState;
    }

    public String getDurationText() {
        // Computed once from the resolved MediaInfo, so later changes to the attachment are not
        // reflected.
        if (durationText == null)
            durationText = formatDuration(getPlaybackInfo().getDuration());
        return durationText;
    }

    private MediaInfo getPlaybackInfo() {
        MediaInfo mediaInfo;
        PhrasebookEntry textContainer = getMediaSource().getAttachment(false);
        mediaInfo = resolveInfo(textContainer);
        return mediaInfo;
    }

    /**
     * Returns MediaInfo which contains audio for country code
     */
    protected MediaInfo resolveInfo(PhrasebookEntry textContainer) {
        MediaInfo mediaInfo;
        AudioMap audios = textContainer.getAudios();
        // Falls back to the map's default entry when there is no entry for the country code.
        mediaInfo = audios.getEntry(getCountryCode());
        if (mediaInfo == null) {
            mediaInfo = audios.getDefaultEntry();
        }
        return mediaInfo;
    }

    private String getFileUrl() {
        // Cached on first use, so the link is resolved against the country code in effect at that
        // moment.
        if (fileUrl == null) {
            PhrasebookEntry textContainer = getMediaSource().getAttachment(false);
            MediaInfo mediaInfo = resolveInfo(textContainer);
            fileUrl = mediaInfo.getLink();
        }
        return fileUrl;
    }

    public boolean hasFile() {
        return !TextUtils.isEmpty(getFileUrl());
    }

    public void play() {
        if (hasFile()) {
            // NONE is pushed to the view while the file loads, before it becomes PLAYING or
            // STOPPED.
            audioState = EAudioState.NONE;
            notifyState(audioState);
            MediaSourceServer server = (MediaSourceServer) getMediaServer();
            // Resetting the server and tagging it with this message's flags lets onFileReady
            // detect whether another play request retagged it while the file was loading.
            server.reset();
            server.type = MediaSourceServer.MediaSource.CHAT_MESSAGE;
            server.mediaId = getMediaSource().getFlags();

            getServer().loadFile(getFileUrl(), new FileListener() {
                @Override
                public void onRemoteFile(RemoteFileArgs fileArgs) {
                    onFileReady(fileArgs.getFile());
                }
            });
        }
    }

    private void onFileReady(File file) {
        //Try to play music
        MediaSourceServer server = (MediaSourceServer) getMediaServer();
        // Playback starts only when the download produced an existing file and the server still
        // carries this message's tag; otherwise the item drops back to STOPPED.
        if (file != null &&
                file.exists() &&
                server.type == MediaSourceServer.MediaSource.CHAT_MESSAGE &&
                server.mediaId == getMediaSource().getFlags()) {
            // This item is passed both as the progress listener and as the server listener.
            getMediaServer().play(file.getAbsolutePath(), this, this);
            audioState = EAudioState.PLAYING;
            notifyState(audioState);
        } else {
            audioState = EAudioState.STOPPED;
            notifyState(audioState);
        }
    }

    public void stop() {
        audioState = EAudioState.STOPPED;
        getMediaServer().stop();
    }

    @Override
    public void onStarted(int duration) {
        // Re-sends the current audioState to whichever view is attached now.
        notifyState(audioState);
    }

    @Override
    public void onCompletionPosition(int completionPosition) {
        onStopped(completionPosition);
    }

    @Override
    public void onStopped(int stopPosition) {
        audioState = EAudioState.STOPPED;
        notifyState(audioState);
    }

    protected void notifyState(EAudioState audioState) {
        // The view may be absent or already collected; the state is then kept only in audioState
        // and read through getState().
        AudioController cachedValue = getCachedValue();
        if (cachedValue != null)
            cachedValue.setAudioState(audioState);
    }

    @Override
    public void onProgressUpdate(int progress, int duration) {
        AudioController audioController = getCachedValue();
        // Forwards with duration first and progress second.
        if (audioController != null)
            audioController.setPosition(duration, progress);
    }
}
