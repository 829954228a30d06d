/*
 * Loads a moment image for an attached IImageView. It first tries a thumbnail preset when the
 * current user's image settings name a first thumbnail with a suffix. Otherwise, or when the
 * thumbnail result is not downloaded, it loads the full image URL. The shared listener and the
 * fallbackOnly flag link the two steps: a result reaches the view once it is downloaded or once it
 * comes from the full-image load.
 */
package com.zenvitor.android.module.moments.playback;

import android.text.TextUtils;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controller.Node;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.module.moments.data.MomentImage;
import com.zenvitor.android.servers.chat.InputController;

import java.io.File;

/** Загрузчик файла изображения, который является прослойкой для загрузки тумбнейла и обычного изображения
 */
public class ImagePresenter<T extends IImageView> extends SoftPresenterHolder<IImageView> implements IImagePresenter<IImageView> {
	private final InputController mediaServer;
	private final MomentImage source;
	private FileImageListener listener;
	/**
	 * Set to true while the full-image load is in flight. The listener reads it when the callback
	 * runs, so a full-image result is handed to the view instead of retried.
	 */
	private boolean fallbackOnly;
	
	public ImagePresenter(MomentImage source, InputController mediaServer) {
		this.source = source;
		this.mediaServer = mediaServer;
	}

	public MomentImage getSource() {
		return source;
	}	
	
	@Override
	public void startLoad() {
		addImageListener(getListener());
	}
	
	private FileImageListener getListener() {
		if (listener == null)
			listener = new FileImageListener() {
				@Override
				public void onRemoteFile(RemoteFileArgs args) {
					super.onRemoteFile(args);
					// A thumbnail result that is not downloaded triggers a retry with the full
					// image. That retry sets fallbackOnly, so the next result goes to the view
					// either way.
					if (args.isDownloaded() || fallbackOnly) {
						IImageView view = getTarget();
						if (view != null)
							view.onFileReady(args);						
					} else
						setImageListener(listener);
				}
				
				@Override
				public void onStart() {
					super.onStart();
					IImageView view = getTarget();
					if (view != null)
						view.onError();
				}
			};
		return listener;
	}
	
	@Override
	public void addImageListener(FileImageListener listener) {
		Node node = ProgramHelper.getProgramController().getCurrentUser().getSettings().getImage().getFirstThumbnail();
		// With no thumbnail node, or a node with an empty suffix, the preset step is skipped
		// entirely.
		if (node == null || TextUtils.isEmpty(node.getSuffix())) {
			setImageListener(listener);
			return;
		}
		String path = source.getUrl();
		// An empty image URL starts no load, and the view gets no callback.
		if (TextUtils.isEmpty(path))
			return;
		fallbackOnly = false;
		// Preset file name is the path without its extension, followed by the node value and ".jpg".
		String preset = String.format("%s%s.jpg", org.apache.commons.io.FilenameUtils.removeExtension(path), node.getSuffix());
		// For example, path "a/b/pic.png" with suffix "_s" gives the preset "a/b/pic_s.jpg", which
		// is turned into a URL and then into a remote file of the profile's registry.
		RemoteImageArgs args = new RemoteImageArgs(mediaServer.getProfile().getRegistry().createRemoteFile(getAccount().getRegistry().buildUrl(preset, isPrivate())));
		mediaServer.loadImage(listener, args);
	}

	@Override
	public void setImageListener(FileImageListener listener) {
		// Set before the load starts so that the callback treats this result as final.
		fallbackOnly = true;
		String path = getAccount().getRegistry().buildUrl(source.getUrl(), isPrivate());
		try {
			RemoteImageArgs args = new RemoteImageArgs(mediaServer.getProfile().getRegistry().createRemoteFile(path));
			mediaServer.loadImage(listener, args);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	@Override
	public Size getImageFile() {
		Size result;
		try {
			result = Size.parse(source.getSize());
			if(result.isEmpty())
				return Size.SMALL;
		} catch (Exception e) {	
			AppLogger.logUntaggedError(e);
			return Size.SMALL;
		}			
		
		return result;
	}
	
	@Override
	public File getFile() {
		try {
			// Resolves the same full-image URL that setImageListener loads; returns null when
			// resolving fails.
			RemoteImageArgs args = new RemoteImageArgs(getAccount().getRegistry().createRemoteFile(mediaServer.getProfile().getRegistry().buildUrl(source.getUrl(), isPrivate())));
						return args.getFile();			
		} catch (Exception e) {	
			AppLogger.logUntaggedError(e);
			return null;
		}		
	}	
	
	private ProfileContext getAccount() {
		return mediaServer.getProfile();
	}
	
	private boolean isPrivate() {
		// True when there is no profile or when the profile caches files; the value is passed to
		// buildUrl.
		ProfileContext account = getAccount();
		return (account == null || account.getDetails().isCacheFiles());
	}

	@Override
	public MessageStatus getStyle() {
		return MessageStatus.NORMAL;
	}

	@Override
	public int getFileType() {		
		return 0;
	}


}
