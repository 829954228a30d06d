/*
 * An abstract mapping from text to CharSequence, with a shared IDENTITY instance that returns its
 * input unchanged.
 */
package com.zenvitor.android.help_classes.smiles;

public abstract class TextMapper 
{
	public abstract CharSequence map(String text);
	
	public static final TextMapper IDENTITY = new TextMapper() {
		
		@Override
		public CharSequence map(String text) {
			return text;
		}
	};
}
