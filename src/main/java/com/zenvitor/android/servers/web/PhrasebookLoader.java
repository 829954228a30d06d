/*
 * Starts phrasebook and vocabulary loads in the background for one profile. Each public method
 * builds one asynchronous task from the profile's settings components and runs it on the shared
 * ThreadPools.EXECUTOR. The caller's argument is passed on as the task's single parameter. Results
 * come back only through the supplied listener, never as a return value. The profile is held for
 * the loader's whole life, and its settings are read again on every call.
 */
package com.zenvitor.android.servers.web;

import com.zenvitor.android.common.entities.ILoadListener;
import com.zenvitor.android.common.entities.vocabs.IVocabList;
import com.zenvitor.android.common.models.IModelDecorator;
import com.zenvitor.android.common.models.vocabs.IModelVocab;
import com.zenvitor.android.common.serialization.models.IVocabLoadListener;
import com.zenvitor.android.common.servers.phrasebook.PhrasebookArgs;
import com.zenvitor.android.entities.profile.ProfileComponents;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.mode.PhraseBookListener;

import java.util.List;

public class PhrasebookLoader {
	public PhrasebookLoader(ProfileContext profile) {
		this.profile = profile;
	}

	/**
	 * Every load method goes through here, so each one uses whatever components the profile
	 * returns at the time of the call.
	 */
	private ProfileComponents getPhrasebookApi() {
		return profile.getSettings();
	}

	/**
	 * The message string itself is the task parameter, unlike the other methods, which pass
	 * PhrasebookArgs.
	 */
	public void loadPhraseBooks(String message, PhraseBookListener listener) {
		getPhrasebookApi().getAlerts().fetchLanguageBooks(listener).executeOnExecutor(ThreadPools.EXECUTOR, message);
	}

	/**
	 * Phrases are requested through the fetchCategories task, with args passed through unchanged.
	 */
	public void loadPhrases(PhrasebookArgs args, PhraseBookListener listener) {
		getPhrasebookApi().getAlerts().fetchCategories(listener).executeOnExecutor(ThreadPools.EXECUTOR, args);
	}

	/**
	 * Categories are requested through the fetchUsers task.
	 */
	public void loadCategories(PhrasebookArgs args, PhraseBookListener listener) {
		getPhrasebookApi().getAlerts().fetchUsers(listener).executeOnExecutor(ThreadPools.EXECUTOR, args);
	}

	public void search(PhrasebookArgs args, PhraseBookListener listener) {
		getPhrasebookApi().getAlerts().fetchTextPhrases(listener).executeOnExecutor(ThreadPools.EXECUTOR, args);
	}

	public void loadPhraseTranslations(PhrasebookArgs args, PhraseBookListener listener) {
		getPhrasebookApi().getAlerts().fetchRecentCategories(listener).executeOnExecutor(ThreadPools.EXECUTOR, args);
	}

	/**
	 * Adapts the generic ILoadListener callback to IVocabLoadListener. The language is the task
	 * parameter, and the decoration is handed to loadListAsync as is.
	 */
	public void loadVocab(String language, IModelDecorator<IVocabList, List<IModelVocab>> decoration, final IVocabLoadListener listener) {
		getPhrasebookApi().getPrefs().loadListAsync(decoration, new ILoadListener<List<IModelVocab>>() {
			@Override
			public void onLoad(List<IModelVocab> vocabs) {
				listener.onVocabsLoaded(vocabs);
			}
		}).executeOnExecutor(ThreadPools.EXECUTOR, language);
	}

	/**
	 * Packs the three filter arrays into one PhrasebookArgs, because the fetchHeaders task takes a
	 * single parameter.
	 */
	public void queryPhrases(String[] languages, String[] phrasebooks, String[] topics, PhraseBookListener listener) {
		PhrasebookArgs args = new PhrasebookArgs(languages, phrasebooks, topics);
		getPhrasebookApi().getAlerts().fetchHeaders(listener).executeOnExecutor(ThreadPools.EXECUTOR, args);
	}

	private final ProfileContext profile;
}
