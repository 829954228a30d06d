/*
 * Describes a pronunciation audio download for a word, language and tag. The file getter comes
 * from the profile's registry, and the URL is built lazily from the profile's remote media cache.
 * The download counts as done when the getter resolved a local recording, or when the fetched file
 * is present and still fresh in that cache.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.cache.media.RemoteMediaCache;
import com.zenvitor.android.common.entities.phrasebook.AudioTag;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.config.AppConfig;

public class AudioFileArgs extends RemoteFileArgs {
	private String word;
	private String language;
	private AudioTag tag;
	private ProfileContext profile;
	
	public AudioFileArgs(final String word, final String aTransLang, final AudioTag aTag, final ProfileContext profile)  {
		super(profile.getRegistry().getAudioGetter(aTransLang, word, aTag, profile));
		this.word = word;
		this.language = aTransLang;
		// An empty language falls back to the dispatcher's default here, but the getter passed to
		// super was created with the raw value.
		this.language = StringHelper.isEmpty(language) ? profile.getDispatcher().getDefaultLanguage() : language;
		this.tag = aTag;
		this.profile = profile;
		// The configured total size is later passed into the pronunciation URL builder.
		setTotalSize(AppConfig.instance.getCdnRevPhrF());
	}
	
	public String getWord() {
		return word;
	}

	public String getLanguage() {
		return language;
	}
	
	public AudioTag getTag() {
		return tag;
	}

	@Override
	public String getUrl() {
		// The URL is built on the first call and stored, so later calls return the same value.
		if (super.getUrl() == null)
			setUrl(getDictionary().buildPronunciationUrl(getLanguage(), getWord(), getTag(), getTotalSize()));
		return super.getUrl();
	}

	protected RemoteMediaCache getDictionary(){
		return profile.getSettings().getRemoteMediaCache();
	}

	private boolean isFileResolved() {
		// The cast requires the registry to have returned an AudioFileGetter.
		return ((AudioFileGetter)getFileGetter()).isResolved();
	}

	@Override
	public boolean isDownloaded() {
		// Because && binds tighter than ||, a resolved getter alone is enough; otherwise the
		// parent must report the file downloaded and the cache must consider it fresh.
		return (isFileResolved() || (super.isDownloaded()) && getDictionary().isFresh(getFile()));
	}
}
