/*
 * Runs one translation off the main thread with the web translator, and retries once with the
 * backup translator when that attempt returns null. The final result, possibly null, goes to
 * onTranslated, which subclasses override. The blocking translator call runs on
 * ThreadPools.executor, while the fallback decision and the callback run in onPostExecute on the
 * main thread. The type number carried through each task marks the attempt: 0 for the primary
 * translator, 1 for the fallback.
 */
package com.zenvitor.android.servers.translate;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.travel.android.R;

public abstract class TextTranslator {

	private final Translator primaryTranslator;
	private final Translator fallbackTranslator;
	/**
	 * Passed to the backup translator only at construction, so it fixes that translator's cache
	 * behaviour for this instance's lifetime.
	 */
	private boolean cacheEnabled;
	private boolean useOffline;
	
	public TextTranslator(ProfileContext profile) {
		// By default both caching and the offline flag are off.
		this(profile, false, false);
	}
	
	public TextTranslator(ProfileContext profile, boolean cacheEnabled, boolean useOffline) {
		this.cacheEnabled = cacheEnabled;
		this.useOffline = useOffline;
		primaryTranslator = new WebTranslator(profile);
		fallbackTranslator = new RemoteTranslatorBackup(profile, this.cacheEnabled);
	}
	
	public void translate(String text, String from, String to) {
		// Type 0 marks this as the primary attempt, which translateWithFallback may retry.
		executeTask(text, from, to, primaryTranslator, 0);
	}
	
	public void translateWithFallback(String text, String from, String to, Translation translation, int type) {
		// Only a null result from the primary attempt triggers a retry; a null from the fallback
		// (type 1) ends the chain, so each translate call makes at most two requests.
		if (type == 0 && translation == null) {
			executeTask(text, from, to, fallbackTranslator, 1);
			return;
		}
		
		// After a failed fallback the limit toast is shown, but onTranslated is still called with
		// null, so overrides must accept a null translation.
		if (translation == null)
			ProgramHelper.showToast(R.string.translation_limit_exceeded, Toast.LENGTH_LONG);
		onTranslated(text, from, to, translation);
	}
	
	public void onTranslated(String text, String from, String to, Translation translation) {}
	
	/**
	 * Carries the inputs into the background thread and the result back to onPostExecute.
	 */
	public static class TaskParams {
		private String text;
		private String sourceLang;
		private String targetLang;

		private Translation result;
	
		public TaskParams setText(final String text) {
			this.text = text;
			return this;
		}

		public String getText() {
			return text;
		}

		public String getSourceLang() {
			return sourceLang;
		}

		public TaskParams setSourceLang(final String sourceLang) {
			this.sourceLang = sourceLang;
			return this;
		}

		public String getTargetLang() {
			return targetLang;
		}

		public TaskParams setTargetLang(final String targetLang) {
			this.targetLang = targetLang;
			return this;
		}

		public Translation getResult() {
			return result;
		}

		public void setResult(Translation result) {
			this.result = result;
		}
	}
	
	public void executeTask(final String text, final String from, final String to, final Translator translator, final int type) {
		new AsyncTask<TaskParams, Void, TaskParams>() {
			@Override
			protected TaskParams doInBackground(TaskParams... params) {
				return runTask(params);
			}
			
			@Override
			protected void onPostExecute(TaskParams params) {
				finishTask(params);
			}
			
			protected TaskParams runTask(TaskParams ... params) {
				// Only the first element is read; executeTask always passes exactly one.
				TaskParams param = params[0];
				// Runs on the executor thread, so a blocking network call here does not stall the
				// UI.
				param.setResult(translator.requestTranslation(param.getText(), param.getSourceLang(), param.getTargetLang()));
				return param;
			}

			protected void finishTask(TaskParams param) {
				super.onPostExecute(param);
				// Back on the main thread; the same type is passed on, so the fallback step knows
				// which attempt just finished.
				translateWithFallback(param.getText(), param.getSourceLang(), param.getTargetLang(), param.getResult(), type);
			}
		}.executeOnExecutor(ThreadPools.executor, new TaskParams().setText(text).setSourceLang(from).setTargetLang(to));
	}

}
