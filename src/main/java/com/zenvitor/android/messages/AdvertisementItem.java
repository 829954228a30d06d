/*
 * Serves one advertisement chat message, reading its texts, visibility, position, images and
 * buttons from the session's fetched message. Each value is picked for the profile's language code
 * and falls back to the message default. Every getter caches its result in a field on first call,
 * so later calls do not reread the message. loadImages builds one loader per image and, in the
 * same pass, computes the header and footer sizes; the two range getters trigger it when needed.
 * loadFirstImage gives the shared imageListener to the first loader, and that listener passes
 * finished downloads to the current item.
 */
package com.zenvitor.android.messages;

import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.chat.model.ButtonsMap;
import com.zenvitor.chat.model.ImagesMap;
import com.zenvitor.chat.state.MessageFlags;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementItem extends ChatMessageBase<RemoteFileDownloader> implements KeyValueSource {
	/**
	 * Cached values; null means not loaded yet, so a value that resolves to null is looked up
	 * again on the next call.
	 */
	private String title;
	private String subtitle;
	private Integer position;
	private List<ImageListenerRegistrar> images;
	private List<ButtonsMap.ButtonItem> pairs;
	private Boolean visible;
	/**
	 * headerRange and footerRange are only assigned together, inside loadImages, when images is
	 * first built.
	 */
	private Size headerRange;
	private Size footerRange;
	private ProfileContext profile;
	/**
	 * Shared listener that loadFirstImage hands to the first image loader; it reports back through
	 * getCurrentItem, which may be null.
	 */
	private final FileImageListener imageListener = new FileImageListener() {
		@Override
		public void onStart() {
			// onStart shows the placeholder on the current item.
			super.onStart();
			RemoteFileDownloader likeItem = getCurrentItem();
			if (likeItem != null)
				likeItem.getIndent();
		}

		@Override
		public void onRemoteFile(RemoteFileArgs remoteFileArgs) {
			super.onRemoteFile(remoteFileArgs);
			// The download result goes to the current item only if one is present at callback
			// time.
			RemoteFileDownloader likeItem = getCurrentItem();
			if (likeItem != null)
				likeItem.onDownloaded(remoteFileArgs);
		}
	};

	/**
	 * With no controller, null goes to the base class and the profile must be supplied directly.
	 */
	public AdvertisementItem(boolean owner, ProfileContext profile) {
		super(owner, null);
		this.profile = profile;
	}

	/**
	 * The profile is taken from the controller, so controller must be non-null.
	 */
	AdvertisementItem(boolean owner, InputController controller) {
		super(owner, controller);
		profile = controller.getProfileContext();
	}

	/**
	 * Pairs are added in this order: localized text, default text, localized header, default
	 * header. Empty values are skipped, and default values use an empty key. Example: lang "de",
	 * text localized "Hallo" and default "Hello", header localized empty and default "Title" gives
	 * [("de","Hallo"), ("","Hello"), ("","Title")].
	 */
	@Override
	public List<Pair<String, String>> getEntries() {
		List<Pair<String, String>> entries = new ArrayList<Pair<String, String>>();

		String lang = profile.getDispatcher().getCode();
		EntriesText subtexts = getSession().fetchMessage(false).getTexts();
		String value = subtexts.getLocalized(lang);
		if(!TextUtils.isEmpty(value))
			entries.add(new Pair<String, String>(lang, value));

		value = subtexts.getDefault();
		if(!TextUtils.isEmpty(value))
			entries.add(new Pair<String, String>("", value));			

		EntriesText texts = getSession().fetchMessage(false).getHeaders();
		value = texts.getLocalized(lang);
		if(!TextUtils.isEmpty(value))
			entries.add(new Pair<String, String>(lang, value));

		value = texts.getDefault();
		if(!TextUtils.isEmpty(value))
			entries.add(new Pair<String, String>("", value));

		return entries;
	}

	/**
	 * Uses the localized text and falls back to the default only when the localized one is empty.
	 * The result is cached once it is non-null.
	 */
	public String getSubtitle() {
		if (subtitle == null){
			EntriesText subtexts = getSession().fetchMessage(false).getTexts();
			subtitle = subtexts.getLocalized(profile.getDispatcher().getCode());
			if(TextUtils.isEmpty(subtitle))
				subtitle = subtexts.getDefault();
		}
		return subtitle;
	}
	
	/**
	 * Same fallback as getSubtitle, but applied to the message headers.
	 */
	public String getLocalizedTitle() {
		if (title == null){
			EntriesText texts = getSession().fetchMessage(false).getHeaders();
			title = texts.getLocalized(profile.getDispatcher().getCode());
			if(TextUtils.isEmpty(title))
				title = texts.getDefault();
		}
		return title;
	}

	/**
	 * Only a visibility value of exactly 1 counts as visible; any other number caches false.
	 */
	public Boolean isVisible() {
		if (visible == null) {
			int visibility = getSession().fetchMessage(false).getVisibility();
			visible = visibility == 1;
		}
		return visible;
	}

	/**
	 * Cached as an Integer and unboxed on return.
	 */
	public int getPosition() {
		if (position == null)
			position = getSession().fetchMessage(false).getPosition();
		return position;
	}

	/**
	 * Calls loadImages if the range is unset, because loadImages is the only place that assigns
	 * it.
	 */
	public Size getFooterRange() {
		if (footerRange == null) {
			loadImages();
		}
		return footerRange;
	}

	public Size getHeaderRange() {
		if (headerRange == null)
			loadImages();
		return headerRange;
	}

	/**
	 * The language-specific list is replaced by the defaults only when it is null. An empty list
	 * is kept, which yields no loaders and 0x0 ranges.
	 */
	public List<ImageListenerRegistrar> loadImages() {
		if (images == null) {
			ImagesMap map = getSession().fetchMessage(false).getImgs();
			List<ImagesMap.ImageItem> imageItems = map.getImages(profile.getDispatcher().getCode());
			if (imageItems == null)
				imageItems = map.getDefaultImages();
			this.images = new ArrayList<ImageListenerRegistrar>();
			int headerHeight = 0;
			int headerWidth = 0;
			int footerHeight = 0;
			int footerWidth = 0;
			// For each shape, the tallest image sets the height, and its width is kept. On equal
			// heights, the later image's width wins. Example: portrait 100x300 then 200x300 gives
			// header 200x300. Landscape 300x100 and 400x50 give footer 300x100.
			for (ImagesMap.ImageItem item : imageItems) {
				AdImageLoader imageLoader = new AdImageLoader(item);
				imageLoader.registerImageListener(null);
				// images taller than wide size the header, the others the footer
				if (item.getHeight() > item.getWidth()) {
					headerHeight = Math.max(item.getHeight(), headerHeight);
					if (headerHeight == item.getHeight()) {
						headerWidth = item.getWidth();
					}

				} else {
					footerHeight = Math.max(item.getHeight(), footerHeight);
					if (footerHeight == item.getHeight()) {
						footerWidth = item.getWidth();
					}
				}
				images.add(imageLoader);
			}
			// A shape with no images gets a 0x0 size.
			headerRange = new Size(headerWidth, headerHeight);
			footerRange = new Size(footerWidth, footerHeight);
		}
		return images;
	}

	/**
	 * Only the first image is requested. With no images, onStart is still fired so the item leaves
	 * its loading state.
	 */
	public void loadFirstImage() {
		List<ImageListenerRegistrar> images = loadImages();
		if (images.size() > 0) {
			ImageListenerRegistrar imageLoader = images.get(0);
			imageLoader.registerImageListener(imageListener);
		} else {
			imageListener.onStart();
		}
	}

	/**
	 * Uses the language-specific buttons, or the defaults when that list is null. Only buttons
	 * marked desktop-visible are kept.
	 */
	public List<ButtonsMap.ButtonItem> getPairs() {
		if (pairs == null) {
			ButtonsMap map = getSession().fetchMessage(false).getLinkRefs();
			List<ButtonsMap.ButtonItem> list = map.getEntry(profile.getDispatcher().getCode());
			if (list == null)
				list = map.getDefaultButtons();
			this.pairs = new ArrayList<ButtonsMap.ButtonItem>();

			for (ButtonsMap.ButtonItem pair : list) {
				if (pair.isDesktopVisible())
					pairs.add(pair);
			}
		}
		return pairs;
	}

	/**
	 * Pinned messages use the left advertisement layout; all others use the right one.
	 */
	@Override
	public ChatCellLayout getContent() {
		return isPinned() ? ChatCellLayout.ADVERTISEMENT_LEFT : ChatCellLayout.ADVERTISEMENT_RIGHT;
	}

	@Override
	public int getPriority() {
		return MessageFlags.ADVERTISEMENT;
	}

	/**
	 * Resolves the image path once, at construction, through the profile registry.
	 */
	private class AdImageLoader implements ImageListenerRegistrar {
		private final String url;

		AdImageLoader(ImagesMap.ImageItem i) {
			this.url = getProfile().getRegistry().resolvePath(i.getUrl());
		}

		/**
		 * A null listener is ignored. An empty url fires onStart without a request. Request
		 * failures are logged and the listener is not notified.
		 */
		@Override
		public void registerImageListener(FileImageListener listener) {
			if (listener != null) {
				if (TextUtils.isEmpty(url)) {
					listener.onStart();
					return;
				}
				try {
					getProfile().getServerClient().getImageListeners().request(new RemoteImageArgs(profile.getRegistry().resolveUrl(url)), listener);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		}
	}
}
