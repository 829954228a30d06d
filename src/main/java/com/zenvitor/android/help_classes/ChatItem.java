package com.zenvitor.android.help_classes;

/**
 * One translation as the translate panels hand it on: the language codes, the text typed, its
 * translation and the transcription of the translation.
 */
public class ChatItem {
	private final String sourceLanguage;
	private final String targetLanguage;
	private final String inputText;
	private final String outputText;
	private final String transcription;

	public ChatItem(String sourceLanguage, String targetLanguage, String inputText, String outputText, String transcription) {
		this.sourceLanguage = sourceLanguage;
		this.targetLanguage = targetLanguage;
		this.inputText = inputText;
		this.outputText = outputText;
		this.transcription = transcription;
	}

	public String getSourceLanguage() {
		return sourceLanguage;
	}

	public String getTargetLanguage() {
		return targetLanguage;
	}

	public String getInputText() {
		return inputText;
	}

	public String getOutputText() {
		return outputText;
	}

	public String getTranscription() {
		return transcription;
	}
}
