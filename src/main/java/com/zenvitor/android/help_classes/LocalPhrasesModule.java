/*
 * Serves phrasebook content for one profile. It loads vocab lists through the profile's web server
 * and fetches audio, files and images through the profile's file loader and server client. It also
 * exposes a media server and a PhrasebookModule. The useRemote flag is fixed at construction; it
 * chooses both the directory that getFile returns and whether loadFile builds remote or local
 * getters. Each loaded vocab item is linked back to this instance as its server, so it can request
 * media through it.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.entities.phrasebook.AudioTag;
import com.zenvitor.android.common.entities.phrasebook.IPhrasesModule;
import com.zenvitor.android.common.entities.vocabs.IVocab;
import com.zenvitor.android.common.entities.vocabs.IVocabList;
import com.zenvitor.android.common.media.IMediaServer;
import com.zenvitor.android.common.models.IModelDecorator;
import com.zenvitor.android.common.models.vocabs.IModelVocab;
import com.zenvitor.android.common.serialization.models.IVocabLoadListener;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.IRemoteFileGetter;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.phrasebook.PhrasebookModule;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.VocabItem;
import com.zenvitor.android.servers.central.files.AudioFileArgs;
import com.zenvitor.android.servers.central.files.DefaultFileGetter;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.mode.PhraseBookMode;
import com.zenvitor.android.servers.mode.PhraseBookSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPhrasesModule extends ProfileHolder implements InputController, PhraseBookSource {

	private final MediaSourceServer mediaServer;
	private final PhrasebookModule phrasesModule;
	private final File dataDir;
	private final String language;
	private final boolean useRemote;
	
	/**
	 * getProfile2 can be used here because super(context) has already stored the context, so the
	 * profile's media cache has to exist at construction time.
	 */
	public LocalPhrasesModule(ProfileContext context, boolean useRemote, String language) {
		super(context);
		this.useRemote = useRemote;
		if (this.useRemote)
			this.dataDir = getProfile2().getMediaCache().getRemoteDirectory();
		else
			this.dataDir = getProfile2().getMediaCache().getLocalDirectory();
		this.language = language;
		this.mediaServer = new MediaSourceServer();
		this.phrasesModule = new PhrasebookModule(context);
	}
	
	/**
	 * Only clears the blocked flag on the media server; playback that is already running is not
	 * stopped.
	 */
	public void pauseMedia() {
		mediaServer.setBlocked(false);
	}
	
	/**
	 * Stops any current playback first, then sets the media server blocked.
	 */
	public void restartMedia() {
		mediaServer.stop();
		mediaServer.setBlocked(true);
	}
	
	@Override
	public IMediaServer getMediaServer() {
		return mediaServer;
	}
	
	/**
	 * Reports not ready, whatever the state.
	 */
	@Override
	public boolean isReady() {
		return false;
	}
	
	@Override
	public void loadVocab(final String url, final IVocabLoadListener callback) {
		// The decorator turns the downloaded list into model items before the callback receives
		// them. A null list, or a list with no vocabs, gives an empty list rather than null.
		getProfile2().getWebServer().loadVocab(url, new IModelDecorator<IVocabList, List<IModelVocab>>() {
			@Override
			public List<IModelVocab> decorate(IVocabList item) {
				if (item != null){
					List<IVocab> vocabs = item.getVocabs();
					if (vocabs != null && vocabs.size() != 0){
						// lastNormal holds the most recent disabled item. Items that come before
						// any disabled item stay top-level. Example: for [A, D1, B, C, D2, E] with
						// D1 and D2 disabled, the top level is A, D1 with children B and C, and D2
						// with child E.
						VocabItem lastNormal = null;
						List<IModelVocab> lstResult = new ArrayList<IModelVocab>(vocabs.size());
						for (IVocab vocab : vocabs){
							// Each item gets this module as its server and the source list as its
							// parent list.
							VocabItem lastVocab = new VocabItem(vocab)
								.setServer(LocalPhrasesModule.this)
								.setVocabList(item);
							// Such items are top-level and collect the following items as children
							if (lastVocab.isDisabled()){
								lstResult.add(lastVocab);
								lastNormal = lastVocab;
							}
							else if (lastNormal == null)
								lstResult.add(lastVocab);
							else
								lastNormal.addChild(lastVocab);
						}
						return lstResult;
					}
				}
				return new ArrayList<IModelVocab>();
			}
		}, callback);
	}
	
	@Override
	public void downloadAudio(final String locale, final String phrase, final AudioTag tag, FileListener audioFileListener) {
		// Audio goes through the settings file loader, while the other loads go through the server
		// client's listener registries.
		getProfile2().getSettings().getFileLoader().loadFile(new AudioFileArgs(locale, phrase, tag, getProfile2()), audioFileListener);
	}
	
	@Override
	public IPhrasesModule getPhrasesModule() {
		return phrasesModule;
	}
	
	@Override
	public String getLocale() {
		// Falls back to "en" when the profile has no details or when the details have no moment
		// filter.
		ProfileView profileView = this.getProfile2().getDetails();
		if (profileView != null){
			MomentFilter momentFilter = profileView.getMomentFilter();
			if (momentFilter != null)
				return momentFilter.getLocale();			
		}
		return "en";
	}	
	
	@Override
	public ProfileContext getProfile2() {
		return super.getProfile2();
	}
	
	@Override
	public void loadFile(String url, FileListener fileListener) {
		DefaultFileGetter getter;
		// If creating the getter throws, the error is logged and the method returns, so
		// fileListener is never called for this url.
		try {
			if (useRemote)
				getter = getProfile2().getRegistry().createRemoteGetter(url);
			else
				getter = getProfile2().getRegistry().createLocalGetter(url);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			return;
		}		
		loadFileFromGetter(fileListener, getter);
	}

	public void loadFileFromGetter(FileListener fileListener, final IRemoteFileGetter getter) {
		// Wraps the getter in plain RemoteFileArgs and queues the request in the server client's
		// file-listener registry.
		getProfile2().getServerClient()
			.getFileListeners()
			.request(new RemoteFileArgs(getter), fileListener);
	}

	@Override
	public <T extends RemoteFileArgs> void loadFile(FileListener responseEvent, T args) {
		// Callers that already hold typed args skip getter creation and queue their request
		// directly in the file registry.
		getProfile2().getServerClient()
			.getFileListeners()
			.request(args, responseEvent);
	}

	@Override
	public <T extends RemoteImageArgs> void loadImage(FileImageListener fileListener,T args) {
		// Image requests use the separate image-listener registry so that they reach
		// FileImageListener callbacks.
		getProfile2().getServerClient()
			.getImageListeners()
			.request(args, fileListener);
	}
	
	@Override
	public void onChatEvent(ImageFileSource imageSource) {
		// Image chat events are ignored by this source.
		return;
	}
	
	@Override
	public String getTag() {
		// Returns the language passed to the constructor, not the locale from the profile.
		return language;
	}
	
	@Override
	public List<String> getTags() {
		// The list always has two entries, "en" first and then the current locale, so "en" appears
		// twice when the locale falls back to "en".
		List<String> tags = new ArrayList<String>(1);
		tags.add("en");
		tags.add(getLocale());
		return tags;
	}
	
	@Override
	public PhraseBookMode getFlags() {
		// Always reports the FULL mode.
		return PhraseBookMode.FULL;
	}
	
	@Override
	public File getFile() {
		// Returns the remote or local media-cache directory chosen in the constructor.
		return dataDir;
	}
}
