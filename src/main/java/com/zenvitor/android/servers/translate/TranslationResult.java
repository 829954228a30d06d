/*
 * Holds either translated text or a file, tagged by kind; ofText and ofFile are the only public
 * ways to build one. The shared EMPTY instance has kind 0, so both isFile and isText return false
 * for it.
 */
package com.zenvitor.android.servers.translate;

import java.io.File;

public class TranslationResult {
	/**
	 * The dispatcher compares results against this exact instance, so a separately built result
	 * with null text is not treated as EMPTY.
	 */
	public static final TranslationResult EMPTY = new TranslationResult(null, null, 0);
	public final String text;
	public final String detail;
	/**
	 * Set only by the file constructor; it stays null for text results and for EMPTY.
	 */
	private File file;
	public final int kind;

	private TranslationResult(final String text, final String detail, final int kind) {
		this.text = text;
		this.detail = detail;
		this.kind = kind;
	}

	private TranslationResult(final File file, final int kind) {
		this.file = file;
		this.kind = kind;
		detail = null;
		text = null;
	}

	public boolean isFile() {
		return kind == KIND_FILE;
	}

	public boolean isText() {
		return kind == KIND_TEXT;
	}

	public static TranslationResult ofFile(final File file) {
		return new TranslationResult(file, KIND_FILE);
	}

	public static TranslationResult ofText(final String text) {
		// detail is always null for results built here; no public path sets it.
		return new TranslationResult(text, null, KIND_TEXT);
	}

	public File getFile() {
		return file;
	}
	
	public static final int KIND_FILE = 1;
	public static final int KIND_TEXT = 2;
}
