/*
 * Renders a voice message cell and drives its playback. Playback starts in play, which resets the
 * media server, tags it with this cell's source type and getCount value, and requests the file
 * through the chat server. The loaded file comes back through a cached FileListener to
 * onFileResolved, which starts playback only if the server is still tagged for this cell. Media
 * server callbacks then update audioState, and each change is pushed to the bound controller.
 * Duration text and audio path are built lazily from the message's media info and cached.
 */
package com.zenvitor.android.messages;

import android.text.TextUtils;

import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.common.media.MediaServerV2;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.entities.EntityTypes.MessageStatus;
import com.zenvitor.android.help_classes.MediaActionListener;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.chat.model.AudioMap;
import com.zenvitor.chat.model.MediaInfo;

import java.io.File;

/**
 * Отображение голосового сообщения
 */
public class AudioMessageCell<T extends AudioController> extends ChatMessageBase<T> implements IProgressListener, MediaServerV2.IMediaServerListenerDetail, AudioPlayable<T> {

    /**
     * Starts STOPPED; play sets NONE while the file loads, onFileResolved sets PLAYING or STOPPED,
     * and stop, onStopped and completion return it to STOPPED.
     */
    private EAudioState audioState;             // состояние
    /**
     * Computed on first request and kept across reset, because reset clears only the status
     * resolver.
     */
    private String durationText;
    /**
     * Lazily built status resolver for the bound session; reset drops it so the next
     * getStatusResolver call builds one for the current session.
     */
    private MessageStatusResolver audioController;
    private String audioPath;
    /**
     * Created once and reused for every loadFile call, so repeated plays pass the same listener
     * instance.
     */
    private FileListener fileListener;

    public AudioMessageCell(boolean isRight, InputController chatServer) {
        super(isRight, chatServer);
        audioState = EAudioState.STOPPED;
    }

    @Override
    public int getPriority() {
        return MessageFlags.AUDIO;
    }

    @Override
    public ChatCellLayout getContent() {
        // Pinned cells use the AUDIO_LEFT layout; all others use AUDIO_RIGHT.
        return isPinned() ? ChatCellLayout.AUDIO_LEFT : ChatCellLayout.AUDIO_RIGHT;
    }

    public String getDurationText() {
        if (durationText == null) {
            durationText = formatDuration(getMediaInfo().getDuration());
        }
        return durationText;
    }

    @Override
    public EAudioState getAudioState() {
        return audioState;
    }

    /**
     * Вернуть данные аудио файла для данного сообщения
     *
     * @return MediaInfo
     */
    private MediaInfo getMediaInfo() {
        return getMediaInfo(getSession().fetchMessage(false));
    }

    /**
     * Вернуть данные аудио файла по ключу профиля, иначе данные по умолчанию
     */
    protected MediaInfo getMediaInfo(PhrasebookEntry entries) {
        // A profile-specific entry wins, and the default entry is used only when the map has none
        // for the current profile code.
        AudioMap items = entries.getAudios();
        MediaInfo mediaInfo = items.getEntry(getProfileName());
        if (mediaInfo == null) {
            mediaInfo = items.getDefaultEntry();
        }
        return mediaInfo;
    }

    /**
     * Вернуть ссылку на аудио файл
     *
     * @return ссылка на файл
     */
    private String getAudioPath() {
        if(audioPath == null) {
            audioPath = getMediaInfo().getLink();
        }
        return audioPath;
    }

    public boolean hasAudio(){
        return !TextUtils.isEmpty(getAudioPath());
    }

    /**
     * Сигнал на воспроизведение звука
     */
    @Override
    public void play() {
        // Without a link nothing happens, not even a state change.
        if (hasAudio()) {
            MediaActionListener mal = getAudioController();
            if (mal != null) {
                // Only network chats supply this listener, so other chats skip the notification.
                mal.onMediaAction(getSession(), MediaActionListener.MediaAction.PLAY);
            }

            // NONE marks the loading phase between the file request and onFileResolved.
            audioState = EAudioState.NONE;
            notifyStateChanged(audioState);

            MediaSourceServer mc = (MediaSourceServer) getChatServer().getMediaServer();
            // The type and mediaId tags let onFileResolved detect that another play retagged the
            // shared server while this file was loading.
            mc.reset();
            mc.type = MediaSourceServer.MediaSource.CHAT_MESSAGE;
            mc.mediaId = this.getCount();

            // The result arrives later through onFileResolved, not as a return value.
            getChatServer().loadFile(getAudioPath(), this.getFileListener());
        }
    }

    private FileListener getFileListener(){
        if(fileListener == null){
            fileListener = new FileListener(){
                @Override
                public void onRemoteFile(RemoteFileArgs args) {
                    onFileResolved(args.getFile());
                }
            };
        }
        return fileListener;
    }

    private void onFileResolved(File file) {
        MediaSourceServer mc = (MediaSourceServer)getChatServer().getMediaServer();
        // Plays only when the file exists and the shared server still carries this cell's tags. If
        // another cell retagged it, or the file is missing, the state falls back to STOPPED.
        if(file != null && file.exists() && mc.type == MediaSourceServer.MediaSource.CHAT_MESSAGE && mc.mediaId == this.getCount()) {
            // This cell is passed as both listeners, so the progress, start, stop and completion
            // callbacks all return here.
            mc.play(file.getAbsolutePath(), this, this);
            audioState = EAudioState.PLAYING;
            notifyStateChanged(audioState);
        }
        else {
            audioState = EAudioState.STOPPED;
            notifyStateChanged(audioState);
        }
    }

    /**
     * Остановить воспроизведение
     */
    @Override
    public void stop() {
        // The state is set without calling notifyStateChanged before the media server is stopped.
        audioState = EAudioState.STOPPED;
        getChatServer().getMediaServer().stop();
    }

    /**
     * Контроллер вызвал воспроизведение
     *
     * @param position текущая позиция воспроизведения
     */
    @Override
    public void onStarted(int position) {
        notifyStateChanged(audioState);
    }

    /**
     * Воспроизведение завершено
     *
     * @param position позиция записи
     */
    @Override
    public void onCompletionPosition(int position) {
        // Only pinned cells whose status is still AUDIO_NEW are marked as played. The state is
        // then reset as on a normal stop.
        if (isPinned() && getEntityStatus() == MessageStatus.AUDIO_NEW) {
            markAudioPlayed();
        }

        onStopped(position);
    }

    /**
     * Контроллер остановлен
     *
     * @param position позиция записи
     */
    @Override
    public void onStopped(int position) {
        audioState = EAudioState.STOPPED;
        notifyStateChanged(audioState);
    }

    /**
     * Уведомить контроллер о смене состояния
     */
    protected void notifyStateChanged(EAudioState audioState) {
        // Skipped silently when no controller is bound.
        AudioController ac = getCurrentItem();
        if (ac != null)
            ac.setAudioState(audioState);
    }

    @Override
    public void onProgressUpdate(int currentPosition, int total) {
        AudioController ac = getCurrentItem();
        if (ac != null) {
            // The controller receives total first, then the current position.
            ac.setPosition(total, currentPosition);
        }
    }

    /**
     * Преобразовать значение продолжительности в текстовый формат.
     *
     * @param duration милисекунды
     * @return формат продолжительности
     */
    public static String formatDuration(int duration){
        // A partial second rounds up. For example, 61500 ms gives 61 + 1 = 62 s, which yields 1
        // minute and 2 seconds, formatted as "1.02". Likewise 999 ms gives "0.01".
        int seconds = duration / 1000 + (duration % 1000 > 0 ? 1 : 0);
        // Minutes are not capped, so 3600000 ms gives "60.00".
        int minutes = seconds >= 60 ? seconds / 60 : 0;
        seconds = seconds >= 60 ? seconds % 60 : seconds;
        return String.format("%d.%02d", minutes, seconds);
    }

    @Override
    protected MessageStatusResolver getStatusResolver(){
        if(audioController == null){
            audioController = new MessageStatusResolver(getSession());
        }
        return audioController;
    }

    @Override
    public void reset(){
        super.reset();
        audioController = null;
    }
}
