/*
 * Picture chat message whose image loads in two stages. First the thumbnail comes from a registry
 * URL; then the full image is fetched through ProfileFileArgs into the profile's file store.
 * reloadImage clears downloadStarted and starts the load with downloadListener. When that load
 * completes and no full download has begun, downloadListener calls setImageListener with the
 * lazily built imageListener. That listener then requests a preview of the thumbnail once the full
 * file arrives. The ImageInfo used is the entry for getProfileName, or the default entry. Progress
 * callbacks are stored and forwarded to the current controller.
 */
package com.zenvitor.android.messages;

import android.text.TextUtils;
import android.view.View;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.android.servers.central.files.ProfileFileArgs;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.model.FileMap;
import com.zenvitor.chat.model.ImageInfo;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;

import java.io.File;

public class PictureMessage extends ChatMessageBase<ImageRemoteController> implements IProgressListener, ImageFileSource<ImageRemoteController> {
    PictureMessage(boolean _outgoing, InputController _inputController) {
        super(_outgoing, _inputController);
    }

    @Override
    public void bindMessage(MessageItem chatItem) {
        super.bindMessage(chatItem);
        // Subscribes this message to the bound item's progress callbacks, which arrive in
        // onProgress.
        chatItem.attachListener((IProgressListener) this);
    }

    @Override
    public int getPriority() {
        return MessageFlags.FLAG_4;
    }

    @Override
    public
    ChatCellLayout getContent() {
        // Pinned messages use the left picture layout; all others use the right one.
        return isPinned() ? ChatCellLayout.PICTURE_LEFT : ChatCellLayout.PICTURE_RIGHT;
    }

    private FileImageListener imageListener;
    /**
     * Created once. After the full image downloads, it reloads the thumbnail as a preview reported
     * to downloadListener. With no thumbnail, nothing more is loaded.
     */
    private FileImageListener getImageListener() {
        if (imageListener == null)
            imageListener = new FileImageListener() {
                @Override
                public void onRemoteFile(RemoteFileArgs args) {
                    super.onRemoteFile(args);
                    if (args.isDownloaded()) {
                        String imageThumbnail = getImageInfo().getImageThumbnail();
                        if (!TextUtils.isEmpty(imageThumbnail))
                            getChatServer().loadFile((FileListener) downloadListener, (RemoteFileArgs) new RemoteImageArgs(
                                            getChatServer().getProfile2().getRegistry().getImageUrl(imageThumbnail))
                                            .setPreview(true));
                    }
                }
            };
        return imageListener;
    }

    /**
     * Passes every load result to the current controller, if any. The first completed download
     * seen while downloadStarted is false starts the full-image load. setImageListener then sets
     * the flag, so later results are only forwarded.
     */
    private FileImageListener downloadListener = new FileImageListener() {
        @Override
        public void onRemoteFile(RemoteFileArgs args) {
            super.onRemoteFile(args);

            ImageRemoteController controller = getCurrentItem();
            if(controller != null)
                controller.onImageLoaded(args);

            if (args.isDownloaded() && !downloadStarted)
                setImageListener(getImageListener());
        }
    };

    /**
     * Clears downloadStarted so the next completed thumbnail load triggers the full-image load
     * again.
     */
    public void reloadImage() {
        downloadStarted = false;
        addImageListener(downloadListener);
    }

    @Override
    public void addImageListener(FileImageListener listener) {
        // Refreshes the visibility handler first. It then loads the thumbnail through the given
        // listener, or goes straight to the full image when there is no thumbnail.
        updateVisibility();
        String imageThumbnail = getImageInfo().getImageThumbnail();
        if (!TextUtils.isEmpty(imageThumbnail))
            getChatServer().loadFile((FileListener) listener, (RemoteFileArgs) new RemoteImageArgs(
                    getChatServer().getProfile2().getRegistry().getImageUrl(getProfile().getFileStore().resolvePath(imageThumbnail, false))));
        else
            setImageListener(listener);
    }

    private boolean downloadStarted;
    @Override
    public void setImageListener(FileImageListener listener) {
        // Set before loading so downloadListener does not start a second full-image load.
        downloadStarted = true;
        // resolvePath and then getLocalPath map the full image name to a local file path.
        // getImageLanguage supplies the size passed along with it.
        String rfi = getProfile().getFileStore().resolvePath(getImageInfo().getImageFull(), false);
        try {
            getChatServer().loadFile(listener, new ProfileFileArgs(
                    getProfile(), getProfile().getFileStore().getLocalPath(rfi), getImageLanguage()));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private PhrasebookEntry getChatEntry() {
        return getSession().fetchMessage(false);
    }

    private ImageInfo getImageInfo() {
        FileMap imageEntries = getChatEntry().getImages();
        // No image for this profile name falls back to the default entry.
        ImageInfo imageInfo = imageEntries.getEntry(getProfileName());
        if (imageInfo == null)
            imageInfo = imageEntries.getDefaultEntry();
        return imageInfo;
    }

    private
    Size cachedLanguage;
    /**
     * Uses the thumbnail size if given, else the full size, else Size.LARGE. The chosen size is
     * scaled by device density and cached for the life of this object.
     */
    public Size getImageLanguage() {
        if (cachedLanguage == null) {
            ImageInfo info = getImageInfo();
            Size size = Size.parse(info.getImageThumbnailSize());
            if (size.isEmpty()) {
                size = Size.parse(info.getImageFullSize());
                if (size.isEmpty())
                    size = Size.LARGE;
            }
            cachedLanguage = size.scale(My.Device.getDensity());
        }
        return cachedLanguage;
    }

    @Override
    public Size getImageFile() {
        Size size;
        try {
            size = Size.parse(getImageInfo().getImageFullSize());
            if (size.isEmpty())
                size = Size.SMALL;
        } catch (Exception e) {
            AppLogger.logException(e);
            size = Size.SMALL;
        }
        return size;
    }

    @Override
    public File getFile() {
        File file = null;
        try {
            ProfileFileArgs args = new ProfileFileArgs(
                    getProfile(), getProfile().getFileStore().getLocalPath(getProfile().getFileStore().resolvePath(
                    getImageInfo().getImageFull(), false)), getImageLanguage());
            file = args.getFile();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return file;
    }

    /**
     * True once the full image is stored locally, the same test as RemoteFileArgs.isLoaded.
     */
    public boolean isLoaded() {
        File file = getFile();
        return file != null && file.exists() && file.length() > 0;
    }

    @Override
    public int getFileType() {
        return 0;
    }

    /**
     * Both stay -1 until the first progress callback.
     */
    private int progress = -1;
    private int total = -1;

    @Override
    public void onProgress(int _progress, int _total) {
        progress = _progress;
        total = _total;
        ImageRemoteController item = getCurrentItem();
        // The controller and the entry timestamp are updated only when a controller is attached;
        // the values above are stored either way.
        if (item != null) {
            item.setDimensions(_progress, _total);
            getChatEntry().setTimestamp(System.nanoTime()); // update timestamp
        }
    }

    public int getProgress() {
        return progress;
    }

    public int getTotal() {
        return total;
    }

    public void registerListener() {
        getNetworkChat().onChatEvent((ImageFileSource) this);
    }

    private MessageStatusResolver cachedHelper;
    /**
     * Created on first use and dropped by reset, so the next call after a reset builds a new one
     * from the current session.
     */
    @Override
    protected MessageStatusResolver getStatusResolver() {
        if (cachedHelper == null)
            cachedHelper = new MessageStatusResolver(getSession());
        return cachedHelper;
    }

    @Override
    public void reset() {
        super.reset();
        cachedHelper = null;
    }

    /**
     * Acts only in a network chat when a handler is set and its getIndent returns true. It shows
     * the view when the chat contains the current user's id and hides it otherwise. Every other
     * case returns false without touching the handler.
     */
    private boolean updateVisibility() {
        boolean visible = false;
        if (isNetworkChat()) {
            ProfileView myProfile = getNetworkChat().getProfile2().getDetails();
            if (myProfile != null && visibilityHandler != null && visibilityHandler.getIndent()) {
                visible = getNetworkChat().containsUser(myProfile.getId());
                visibilityHandler.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

        }
        return visible;
    }

    private VisibilityHandler visibilityHandler;
    public void setVisibilityHandler(VisibilityHandler _visibilityHandler) {
        visibilityHandler = _visibilityHandler;
    }


    /**
     * Callback for showing or hiding the picture view. getIndent decides whether updateVisibility
     * acts, and setVisibility receives View.VISIBLE or View.GONE.
     */
    public interface VisibilityHandler {
        boolean getIndent();
        void setVisibility(int _visibility);
    }
}
