/*
 * Translation built from the JSON array returned by the web translation endpoint. The byte-body
 * constructor parses at once through the nested ResponseParser. That parser first patches empty
 * array slots so org.json can read them, then picks out the detected language, the translated text
 * and the transliteration. The error and audio constructors skip parsing, which leaves text and
 * transliteration empty and the language null.
 */
package com.zenvitor.android.servers.translate;

import android.text.TextUtils;

import com.zenvitor.android.common.rest.response.Response;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.smiles.SmileTagUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class TranslateResponse extends Response implements Translation {

	private String text = "";

	private String transliteration = "";

	private String detectedLanguage;

	private File audioFile;

	private String audioUrl;

	public TranslateResponse(int statusCode, byte[] body) {
		super(statusCode, body);
		parseBody();
	}

	protected TranslateResponse(int statusCode, String error) {
		super(statusCode, error);
	}

	public TranslateResponse(int statusCode, byte[] body, File audioFile, String audioUrl) {
		super(statusCode, body);
		this.audioFile = audioFile;
		this.audioUrl = audioUrl;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getLanguage() {
		return detectedLanguage;
	}

	@Override
	public String getTransliteration() {
		return transliteration;
	}

	public File getAudioFile() {
		return audioFile;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	private void parseBody() {
		try {
			ResponseParser reponseParser = new ResponseParser(bodyAsString());
			reponseParser.parse();

			// Fields are copied only after parse completes, so a JSONException leaves all three at
			// their defaults.
			detectedLanguage = reponseParser.detectedLanguage;
			text = SmileTagUtils.addSmileMarker(reponseParser.text);
			transliteration = SmileTagUtils.addSmileMarker(reponseParser.transliteration);
		} catch (JSONException e) {
			AppLogger.logUntaggedError(e);
		}
	}

	private static class ResponseParser {
		private final JSONArray array;
		private String text = "";
		private String transliteration = "";

		private String detectedLanguage;

		private ResponseParser(String body) throws JSONException {
			// Example: [[["hola","hello"]],,"en"] becomes [[["hola","hello"]],"","en"].
			String response = body.replace(",,", ",\"\",");
			// A second pass is needed because replace does not match overlapping runs: ,,, becomes
			// ,"",, after the first pass and ,"","", after the second.
			response = response.replace(",,", ",\"\",");
			// Removes an empty slot right after an opening bracket, which the passes above do not
			// cover.
			response = response.replace("[,", "[");
			array = new JSONArray(response);
		}

		public void parse() throws JSONException {
			// The detected language is the first top-level string that is neither empty nor
			// "null"; nested arrays are skipped.
			for (int i = 0; i < array.length(); i++) {
				Object item = array.opt(i);
				if (!(item instanceof String))
					continue;

				String stringItem = (String) item;
				if (isEmptyValue(stringItem))
					continue;
				detectedLanguage = stringItem;
				break;
			}

			// The translated text is the first string of the first entry of the first element.
			JSONArray translationsArray = array.getJSONArray(0);
			String text = translationsArray.getJSONArray(0).optString(0);
			if (!isEmptyValue(text))
				this.text = text;

			// Transliteration: fourth value of the second entry in the translations array
			if (translationsArray.length() > 1) {
				String transliteration = translationsArray.getJSONArray(1).optString(3);
				if (!isEmptyValue(transliteration))
					this.transliteration = transliteration;
			}
		}

		private boolean isEmptyValue(String item) {
			// The literal text null also counts as empty.
			return TextUtils.isEmpty(item) || item.equals("null");
		}
	}
}
