/*
 * Wraps a PhraseBook for display, building its flag image URL and its language label once and
 * caching each. loadImage requests the image through the profile's server client. The shared
 * listener passes progress and finished downloads on to each registered view that has not been
 * garbage collected. Views are held through soft references, and addView reuses a cleared slot
 * before growing the list.
 */
package com.zenvitor.android.entities.phrasebook;

import android.text.TextUtils;

import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.help_classes.IConvert;
import com.zenvitor.android.common.help_classes.IViewPhrasebook;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LanguageResolver;
import com.zenvitor.android.servers.central.files.FlagFileGetter;
import com.zenvitor.android.servers.web.geo.LanguageEntry;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhrasebookViewModel extends ProfileHolder {

	private static Comparator<LanguageEntry> positionComparator = new Comparator<LanguageEntry>() {
		@Override
		public int compare(LanguageEntry left, LanguageEntry right) {
			// Sorts by ascending sort key. For example, keys 3 and 1 give 2, so the entry with key
			// 1 comes first.
			return left.getSortKey() - right.getSortKey();
		}
	};

	private static final IConvert<String, String> upperCaseConverter = new IConvert<String, String>() {
		@Override
		public String convert(String s) {
			// Null strings become empty so that the join never receives null.
			return s == null ? "" : s.toUpperCase();
		}
	};
	private PhraseBook phraseBook;
	private List<SoftReference<IViewPhrasebook>> views = new ArrayList<SoftReference<IViewPhrasebook>>();
	private String cachedImageUrl;
	private String cachedLabel;

	public PhrasebookViewModel(ProfileContext o, PhraseBook pb) {
		super(o);
		phraseBook = pb;
	}

	public PhraseBook getPhraseBook() {
		return phraseBook;
	}

	public boolean matchesSearch(String searchTerm) {
		return LanguageResolver.isLanguageAvailable(getProfile2(), searchTerm, getPhraseBook());
	}

	public void loadImage() {
		try {
			// Any exception here, including one thrown while building the URL, is logged and then
			// onStart is called, so the views still show progress.
			getProfile2().getServerClient().getImageListeners().request(new RemoteImageArgs(new FlagFileGetter(buildImageUrl())), imageListener);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			imageListener.onStart();
		}
	}

	private String buildImageUrl(){
		// The cache is set to "" before the URL is built, so a missing icon or missing profile
		// details caches an empty URL and is not retried on later calls.
		if (cachedImageUrl == null) {
			// The 2x icon is preferred, with the plain icon as the fallback when it is empty.
			String icon = phraseBook.getIcon2x();
			if (TextUtils.isEmpty(icon))
				icon = phraseBook.getIcon();
			cachedImageUrl = "";
			if (!TextUtils.isEmpty(icon)){
				ProfileDetails details = getProfile2().getDetails();
				if (details != null){
					cachedImageUrl = getProfile2().getOption().getUrlBuilder(details.getEndpointId()).buildUrl(icon);
				}
			}
		}

		return cachedImageUrl;
	}

	private FileImageListener imageListener = new FileImageListener() {

		@Override
		public void onRemoteFile(RemoteFileArgs args) {
			super.onRemoteFile(args);
			// Only completed downloads reach the views; for other results only the base handling
			// runs.
			if (!args.isDownloaded())
				return;
			for (SoftReference<IViewPhrasebook> view : views) {
				// References cleared by the garbage collector return null and are skipped.
				IViewPhrasebook iViewPhrasebook = view.get();
				if (iViewPhrasebook != null)
					iViewPhrasebook.showRemoteFile(args);
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			for (SoftReference<IViewPhrasebook> view : views) {
				IViewPhrasebook iViewPhrasebook = view.get();
				if (iViewPhrasebook != null)
					iViewPhrasebook.showProgress();
			}
		}
	};

	/**
	 * Replaces the first slot whose referent is identical to viewPhrasebook with a reference to
	 * newViewPhrasebook. A null target matches a cleared slot, and a null replacement empties the
	 * slot found. Returns whether a slot was replaced.
	 */
	private boolean replaceView(IViewPhrasebook viewPhrasebook,
								IViewPhrasebook newViewPhrasebook) {
		boolean hasReplaced = false;
		for (int index = 0; index < views.size(); index++) {
			SoftReference<IViewPhrasebook> reference = views.get(index);
			if (reference.get() == viewPhrasebook) {
				reference = new SoftReference<IViewPhrasebook>(newViewPhrasebook);
				views.set(index, reference);
				hasReplaced = true;
				break;
			}
		}

		return hasReplaced;
	}

	public void addView(IViewPhrasebook viewPhrasebook) {
		// Reuses a cleared slot when there is one. For example, a list holding one collected view
		// gets the new view in that slot instead of growing to two entries.
		if (replaceView(null, viewPhrasebook))
			return;
		views.add(new SoftReference<IViewPhrasebook>(viewPhrasebook));
	}

	public void removeView(IViewPhrasebook viewPhrasebook) {
		// The slot is kept with a null referent so that a later addView can reuse it.
		replaceView(viewPhrasebook, null);
	}

	/**
	 * Builds concatenated string of phrasebook languages
	 * @return concatenated string of phrasebook languages
	 */
	public String getDisplayText() {
		// The label is built once, so later changes to the current language or the language cache
		// do not update it.
		if (cachedLabel == null) {
			List<String> allLanguages = new ArrayList<String>();

			List<LanguageEntry> loadedLanguages = new ArrayList<LanguageEntry>();
			ProfileContext profile = getProfile2();
			for (String lang: phraseBook.getLanguages()) {
				LanguageEntry entry = profile.getCacheHelper().getPrimaryItem(lang);
				// Languages missing from the cache come first as uppercase codes. Cached ones
				// follow in sort-key order, each shown as its translation for the current
				// language.
				if (entry == null)
					allLanguages.add(lang.toUpperCase());
				else
					loadedLanguages.add(entry);
			}
			Collections.sort(loadedLanguages, positionComparator);

			for (LanguageEntry langEntry: loadedLanguages) {
				allLanguages.add(AppLanguageHelper.getTranslationOrDefault(langEntry, profile.getDispatcher().getCurrentLanguage()));
			}

			// Joins the parts with spaces, uppercasing each one, and trims the result.
			CharSequence label = StringHelper.join(allLanguages, upperCaseConverter, " ");
			cachedLabel = label.toString().trim();
		}
		return cachedLabel;
	}
}
