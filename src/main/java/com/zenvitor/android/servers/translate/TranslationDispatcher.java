/*
 * Dispatches three kinds of translation work through AsyncTasks on ThreadPools.executor: source
 * translation of a TranslatorSettings, pair translation into a TranslationResult, and plain text
 * into a Translation. Each flow starts with the web translator, or with the remote chat-server
 * translator when that is forced. An empty web result is retried once on the remote translator.
 * The translator that produced the final result is recorded, and an overridable on...Translated
 * hook is called. Only the translator call runs in the background; fallback decisions, toasts and
 * hooks run in onPostExecute on the main thread.
 */
package com.zenvitor.android.servers.translate;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.travel.android.R;

public abstract class TranslationDispatcher extends ProfileHolder {

	private final Translator primaryTranslator;
	private final Translator fallbackTranslator;

	/**
	 * When true, every flow skips the web translator and goes straight to the remote one.
	 */
	private boolean chatServerOnly;

	public TranslationDispatcher(ProfileContext profile) {
		// The cache flag is read from AppConfig once at construction; chat-server-only is off.
		this(profile, AppConfig.instance.isDisTransCch(), false);
	}

	public TranslationDispatcher(ProfileContext profile, boolean cacheEnabled, boolean chatServerOnly) {
		super(profile);
		this.chatServerOnly = chatServerOnly;
		primaryTranslator = new WebTranslator(profile);
		fallbackTranslator = new RemoteTranslator(profile, cacheEnabled);
	}

	private boolean shouldUseChatServer() {
		// Either this instance's flag or version flag 4 forces the remote translator, and in that
		// case no retry happens.
		return chatServerOnly || VersionInfoHandler.instance.hasFlag(4);
	}

	public void translateSource(TranslatorSettings request, String from, String to) {
		// If the settings are available and validateLanguage reports true, its string is delivered
		// directly with no network task and no usage record.
		if (request.isAvailable()) {
			Pair<Boolean, String> pair = request.validateLanguage(to);
			if (pair.first) {
				onSourceTranslated(request, from, to, pair.second);
				return;
			}
		}
		boolean useChatServer = shouldUseChatServer();
		// The kind travels with the task, so the fallback step knows whether a retry is still
		// allowed.
		executeSourceTask(request, from, to, useChatServer ? fallbackTranslator : primaryTranslator,
				useChatServer ? KIND_CHAT_SERVER : KIND_GOOGLE);
	}

	public void translateSourceWithFallback(TranslatorSettings request, String from, String to, String source, int kind) {
		// Empty means null or ""; only a web attempt is retried, so this flow makes at most two
		// requests.
		if (kind == KIND_GOOGLE && TextUtils.isEmpty(source)) {
			executeSourceTask(request, from, to, fallbackTranslator, KIND_CHAT_SERVER);
			return;
		}

		// After a failed remote attempt the toast is shown, but usage is still recorded and the
		// hook still receives the empty source.
		if (TextUtils.isEmpty(source)) {
			ProgramHelper.showToast(R.string.translation_limit_exceeded, Toast.LENGTH_LONG);
		}
		recordTranslatorUsage(kind);
		onSourceTranslated(request, from, to, source);
	}

	public void onSourceTranslated(TranslatorSettings request, String from, String to, String source) {
	}

	/**
	 * A mutable holder passed into the background thread and back; each flow uses a subset of it:
	 * source uses request, lang, target and source; pair uses text, lang and translation; text
	 * uses text, lang, target and result.
	 */
	public static class TranslationParams {
		private TranslatorSettings request;
		private String lang;
		private String target;
		private String text;
		private String source;

		private TranslationResult translation;
		private Translation result;

		public TranslatorSettings getRequest() {
			return request;
		}

		public TranslationParams setRequest(TranslatorSettings request) {
			this.request = request;
			return this;
		}

		public TranslationParams setText(final String text) {
			this.text = text;
			return this;
		}

		public String getText() {
			return text;
		}

		public String getLang() {
			return lang;
		}

		public TranslationParams setLang(String lang) {
			this.lang = lang;
			return this;
		}

		public String getTarget() {
			return target;
		}

		public TranslationParams setTarget(String target) {
			this.target = target;
			return this;
		}

		public String getSource() {
			return source;
		}

		public TranslationParams setSource(String source) {
			this.source = source;
			return this;
		}

		public TranslationParams setTranslation(TranslationResult translation) {
			this.translation = translation;
			return this;
		}

		public TranslationResult getTranslation() {
			return translation;
		}

		public Translation getResult() {
			return result;
		}

		public void setResult(Translation result) {
			this.result = result;
		}
	}

	public void executeSourceTask(final TranslatorSettings request, final String from, final String to, final Translator translator, final int kind) {
		new AsyncTask<TranslationParams, Void, TranslationParams>() {
			@Override
			protected TranslationParams doInBackground(TranslationParams... params) {
				return runTask(params);
			}

			@Override
			protected void onPostExecute(TranslationParams result) {
				finishTask(result);
			}

			protected TranslationParams runTask(TranslationParams... params) {
				TranslationParams param = params[0];
				TranslatorSettings request = param.getRequest();
				// Availability is checked again on the background thread; when available the
				// server URL is passed as the first argument, otherwise the settings' language.
				if (request.isAvailable())
					param.setSource(translator.translateText(request.getServerUrl(), param.getLang(), param.getTarget()));
				else
					param.setSource(translator.translateText(request.getLanguage(), param.getLang(), param.getTarget()));
				return param;
			}

			protected void finishTask(TranslationParams result) {
				super.onPostExecute(result);
				translateSourceWithFallback(result.getRequest(), result.getLang(), result.getTarget(), result.getSource(), kind);
			}
		}.executeOnExecutor(ThreadPools.executor, new TranslationParams().setRequest(request).setLang(from).setTarget(to));
	}

	public void translatePair(String text, String lang) {
		boolean useChatServer = shouldUseChatServer();
		executePairTask(text, lang, useChatServer ? fallbackTranslator : primaryTranslator,
				useChatServer ? KIND_CHAT_SERVER : KIND_GOOGLE);
	}

	public void translatePairWithFallback(String text, String lang, TranslationResult translation, int kind) {
		// Null and TranslationResult.EMPTY both count as failure; equals is not overridden in
		// TranslationResult, so only the EMPTY instance itself matches.
		if (kind == KIND_GOOGLE && (translation == null || translation.equals(TranslationResult.EMPTY))) {
			executePairTask(text, lang, fallbackTranslator, KIND_CHAT_SERVER);
			return;
		}

		if (translation == null || translation.equals(TranslationResult.EMPTY)) {
			ProgramHelper.showToast(R.string.translation_limit_exceeded, Toast.LENGTH_LONG);
		}
		recordTranslatorUsage(kind);
		onPairTranslated(text, lang, translation);
	}

	public void onPairTranslated(String text, String lang, TranslationResult translation) {
	}

	public void executePairTask(final String text, final String lang, final Translator translator, final int kind) {
		new AsyncTask<TranslationParams, Void, TranslationParams>() {
			@Override
			protected TranslationParams doInBackground(TranslationParams... params) {
				return runTask(params);
			}

			@Override
			protected void onPostExecute(TranslationParams result) {
				finishTask(result);
			}

			protected TranslationParams runTask(TranslationParams... params) {
				TranslationParams param = params[0];
				// The holder itself is passed to translate as its request argument.
				param.setTranslation(translator.translate(param.getText(), param.getLang(), param));
				return param;
			}

			protected void finishTask(TranslationParams result) {
				super.onPostExecute(result);
				translatePairWithFallback(result.getText(), result.getLang(), result.getTranslation(), kind);
			}
		}.executeOnExecutor(ThreadPools.executor, new TranslationParams().setText(text).setLang(lang));
	}

	public void translate(final String text, final String from, final String to) {
		boolean useChatServer = shouldUseChatServer();
		executeTask(text, from, to, useChatServer ? fallbackTranslator : primaryTranslator,
				useChatServer ? KIND_CHAT_SERVER : KIND_GOOGLE);
	}

	public void translateWithFallback(final String text, final String from, final String to, final Translation translation, final int kind) {
		// For this flow only a null Translation counts as failure.
		if (kind == KIND_GOOGLE && translation == null) {
			executeTask(text, from, to, fallbackTranslator, KIND_CHAT_SERVER);
			return;
		}

		if (translation == null)
			ProgramHelper.showToast(R.string.translation_limit_exceeded, Toast.LENGTH_LONG);
		recordTranslatorUsage(kind);
		onTranslated(text, from, to, translation);
	}

	public void onTranslated(String text, String from, String to, Translation translation) {
	}

	public void executeTask(final String text, final String sourceLang, final String targetLang, final Translator translator, final int kind) {
		new AsyncTask<TranslationParams, Void, TranslationParams>() {
			@Override
			protected TranslationParams doInBackground(TranslationParams... params) {
				return runTask(params);
			}

			@Override
			protected void onPostExecute(TranslationParams result) {
				finishTask(result);
			}

			protected TranslationParams runTask(TranslationParams... params) {
				TranslationParams param = params[0];
				param.setResult(translator.requestTranslation(param.getText(), param.getLang(), param.getTarget()));
				return param;
			}

			protected void finishTask(TranslationParams result) {
				super.onPostExecute(result);
				translateWithFallback(result.getText(), result.getLang(), result.getTarget(), result.getResult(), kind);
			}
		}.executeOnExecutor(ThreadPools.executor,
				new TranslationParams().setText(text).setLang(sourceLang).setTarget(targetLang));
	}

	/**
	 * These kind values are also what recordTranslatorUsage stores as the last translator used.
	 */
	private static final int KIND_GOOGLE = 0;
	private static final int KIND_CHAT_SERVER = 1;

	private void recordTranslatorUsage(final int kind) {
		// In developer mode a short toast names the translator; the kind is saved to the network
		// config in every mode.
		if (AppConfig.instance.getNetworkConfig().isDeveloperMode())
			Toast.makeText(ProgramHelper.getContext(), kind == KIND_GOOGLE
					? "Google translator was used" : "Chat Server translator was used", Toast.LENGTH_SHORT).show();
		AppConfig.instance.getNetworkConfig().setLastTrans(kind);
	}
}
