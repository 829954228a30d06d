package com.zenvitor.android.controller;

import android.net.Uri;
import android.text.TextUtils;

import com.zenvitor.android.common.entities.phrasebook.AudioTag;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileStorage;
import com.zenvitor.android.help_classes.config.MediaUrls;
import com.zenvitor.android.servers.central.files.AudioFileGetter;
import com.zenvitor.android.servers.central.files.DefaultFileGetter;
import com.zenvitor.android.servers.central.files.EncodedAudioFileGetter;
import com.zenvitor.android.servers.central.files.PlainAudioFileGetter;
import com.zenvitor.android.servers.central.files.ProfileAvatarFileGetter;

/**
 * Builds file getters. Their URLs come from the profile's storage URLs, and their local target is
 * a directory of the ProfileStorage.
 */
public class ServerUrlBuilder extends ProfileHolder {

    /**
     * Local file storage, separate from the ProfileContext held by the base class.
     */
    private ProfileStorage profile;

	public ServerUrlBuilder(ProfileStorage profile, ProfileContext profileContext) {
        super(profileContext);

		this.profile = profile;
	}

    /**
     * Downloads made through this helper land in the avatars directory.
     */
    private DefaultFileGetter createDefaultGetter(String url){
        return new DefaultFileGetter(url, profile.getAvatars());
    }

    private boolean isPrivateFlagB(){
        return getProfile2().getDetails().isCacheFiles();
    }

	public DefaultFileGetter getAvatar200Getter(String image) {
		return createDefaultGetter(getMediaUrls().getAvatar200Url(image));
	}

	public DefaultFileGetter getOriginalGetter(String image) {
        return createDefaultGetter(getMediaUrls().getOriginalUrl(image));
	}

	/**
	 * The ByName methods take a file name and build the URL; the other getters take a ready URL.
	 */
	public DefaultFileGetter getChatMediaDirGetter(String image) {
		return new DefaultFileGetter(buildUrl(image), profile.getChatMediaDir());
	}

	public DefaultFileGetter getUserMediaByName(String image) {
		return new DefaultFileGetter(buildUrl(image), profile.getUserMedia());
	}

	public DefaultFileGetter getTempGetter(String url) {
		return new DefaultFileGetter(url, profile.getTemp());
	}

	public DefaultFileGetter getChatMediaGetter(String url) {
		return new DefaultFileGetter(url, profile.getChatMedia());
	}

	public DefaultFileGetter getUserMediaGetter(String url) {
		return new DefaultFileGetter(url, profile.getUserMedia());
	}

	public DefaultFileGetter getChatMediaByName(String image) {
		return new DefaultFileGetter(buildUrl(image), profile.getChatMedia());
	}

	public ProfileAvatarFileGetter getProfileAvatarGetter(String value) {
		return new ProfileAvatarFileGetter(value, profile);
	}

	public DefaultFileGetter getPayloadGetter(int index, String guid){
		// Payloads always use the non-host storage URLs, whatever the profile flag, and land in
		// the temp directory.
		return new DefaultFileGetter(getMediaUrls(false).payloadUrl(index, guid), profile.getTempDir());
	}

	/**
	 * The audio getters use the profileContext passed in, not the one held here.
	 */
	public EncodedAudioFileGetter getEncodedAudioGetter(ProfileContext profileContext, String url, String lang){
		return new EncodedAudioFileGetter(profileContext, url, lang);
	}

	public PlainAudioFileGetter getPlainAudioGetter(ProfileContext profileContext, String url, String lang, String text){
		return new PlainAudioFileGetter(profileContext, url, lang, text);
	}

	public AudioFileGetter getAudioGetter(String lang, String url, AudioTag tag, ProfileContext profileContext){
		return new AudioFileGetter(url, lang, tag, profileContext);
	}

	public String buildUrl(String filename) {
		return getMediaUrls().buildUrl(filename);
	}

	public String buildUrl(String filename, boolean isHostProfile) {
		return getMediaUrls(isHostProfile).buildUrl(filename);
	}

	/**
	 * Picks the URL variant from private flag B of the profile details, read again on every call.
	 */
	private MediaUrls getMediaUrls(){
		return getMediaUrls(isPrivateFlagB());
	}

	private MediaUrls getMediaUrls(boolean isHostProfile){
		// The flag goes straight to getStorageUrls, so the same storage URLs serve both buildUrl
		// overloads.
		return getProfile2().getOption().getStorageUrls(isHostProfile);
	}

	/**
	 * Other names under which callers ask for the getters above.
	 */
	public DefaultFileGetter getAvatarFile(String image) {
		return getAvatar200Getter(image);
	}

	public DefaultFileGetter getPhotoFile(String image) {
		return getOriginalGetter(image);
	}

	public ProfileAvatarFileGetter buildImageUrl(String value) {
		return getProfileAvatarGetter(value);
	}

	public EncodedAudioFileGetter getAudioFileGetter(ProfileContext profileContext, String url, String lang) {
		return getEncodedAudioGetter(profileContext, url, lang);
	}

	/**
	 * Avatars shown in lists use the 200 pixel variant.
	 */
	public DefaultFileGetter resolve(String image) {
		return getAvatar200Getter(image);
	}

	public DefaultFileGetter getAvatarUrl(String image) {
		return getAvatar200Getter(image);
	}

	/**
	 * Images given by a ready URL, or by a storage path (no scheme) whose URL is built as
	 * getUserMediaByName does, land in the user media directory.
	 */
	public DefaultFileGetter resolveUrl(String url) {
		if (!TextUtils.isEmpty(url) && Uri.parse(url).getScheme() == null)
			return getUserMediaByName(url);
		return getUserMediaGetter(url);
	}

	public DefaultFileGetter createRemoteFile(String url) {
		return getUserMediaGetter(url);
	}

	public DefaultFileGetter getImageGetter(String url) {
		return getUserMediaGetter(url);
	}

	public String resolvePath(String filename) {
		return buildUrl(filename);
	}

	/**
	 * A chat file's path in the storage, not a URL: getImageUrl and getLocalPath build the URL from
	 * it, as from a file name.
	 */
	public String resolvePath(String filename, boolean isHostProfile) {
		return filename;
	}

	/**
	 * Chat images given by their storage path land in the chat media directory.
	 */
	public DefaultFileGetter getLocalPath(String path) {
		return getChatMediaByName(path);
	}

	/**
	 * Images given by a file name: the URL is built from the storage URLs.
	 */
	public DefaultFileGetter getFileInfo(String image) {
		return getUserMediaByName(image);
	}

	public DefaultFileGetter getFileUrl(String image) {
		return getUserMediaByName(image);
	}

	public DefaultFileGetter getFullUrl(String image) {
		return getUserMediaByName(image);
	}

	public DefaultFileGetter getFileGetter(String image) {
		return getUserMediaByName(image);
	}

	/**
	 * The two getter kinds of a phrasebook source; each lands in the directory that
	 * ProfileStorage names for that kind.
	 */
	public DefaultFileGetter createRemoteGetter(String image) {
		return new DefaultFileGetter(buildUrl(image), profile.getRemoteDirectory());
	}

	public DefaultFileGetter createLocalGetter(String image) {
		return new DefaultFileGetter(buildUrl(image), profile.getLocalDirectory());
	}

	/**
	 * Flag images: the URL is built from the flag's name, and the image lands in the flags
	 * directory.
	 */
	public String getFlagUrl(String name) {
		return buildUrl(name);
	}

	public DefaultFileGetter getImageLocation(String url) {
		return new DefaultFileGetter(url, profile.getFlags());
	}

	public DefaultFileGetter getImageUrl(String image) {
		return getChatMediaByName(image);
	}
}
