/*
 * Immutable pair of flags with two shared presets: DEFAULT with both flags off and FULL with both
 * on. isFullScreen returns the first constructor flag, and isPinned returns the second.
 */
package com.zenvitor.android.servers.mode;

public class PhraseBookMode{
    public static PhraseBookMode DEFAULT = new PhraseBookMode(false, false);
    public static PhraseBookMode FULL = new PhraseBookMode(true, true);

	private final boolean showPhrases;
	private final boolean showHeaders;

	public PhraseBookMode(boolean showPhrases, boolean showHeaders){
		this.showPhrases = showPhrases;
		this.showHeaders = showHeaders;
	}
	
	public boolean isFullScreen(){
		return showPhrases;
	}
	
	public boolean isPinned(){
		return showHeaders;
	}
}
