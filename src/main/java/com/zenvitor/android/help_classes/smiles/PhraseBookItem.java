/*
 * Holds a phrase-book text and its content order, plus a caption set through the chainable
 * withCaption. No member of the class changes the colour, so it always stays at the shared
 * default.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class PhraseBookItem
{
	/**
	 * Looked up once through ProgramHelper when the class loads, and shared by every instance.
	 */
	private final static int DEFAULT_COLOR = ProgramHelper.getColor(R.color.lrp_red2);
	private int color = DEFAULT_COLOR;
	private String caption = "";
	private final String text;
	private final EPhraseBookContentOrder order;
	
	public PhraseBookItem(String text, EPhraseBookContentOrder order)
	{
		this.text = text;
		this.order = order;
	}
	
	public String getText() {
		return text;
	}

	public int getColor() {
		return color;
	}
	
	public String getCaption()
	{
		return caption;
	}

	/**
	 * Returns this so it can be chained after the constructor; it is the only member that changes
	 * caption.
	 */
	public PhraseBookItem withCaption(String caption) {
		this.caption = caption;
		return this;
	}
	
	public EPhraseBookContentOrder getOrder() {
		return order;
	}
}
