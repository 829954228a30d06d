/*
 * Extends PhrasebookContext with a tag, a tag list, display flags and a backing file.
 */
package com.zenvitor.android.servers.mode;

import com.zenvitor.android.entities.phrasebook.PhrasebookContext;

import java.io.File;
import java.util.List;

public interface PhraseBookSource extends PhrasebookContext {
	String getTag();
	List<String> getTags();
	PhraseBookMode getFlags();
	File getFile();
}
