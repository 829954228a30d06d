/*
 * Reads a font as name, float size, int weight and int alignment.
 */
package com.zenvitor.android.entities.interfaces;

public interface FontSettings
{
	public void copyFrom(FontSettings foFontSettings);

	public String getFontName();
	public float getFontSize();

	public int getWeight();
	public int getAlign();
}
