/*
 * Mutable search result with id, text and place, printed as its text. Equality and hash use only
 * text and place, so items with different ids but the same text and place are equal.
 */
package com.zenvitor.android.common.entities;

public class SearchItem implements ISearchItem {

	private int id;
	private String text;
	private int place;
	
	public SearchItem() {
		// new String() makes the default text empty rather than null.
		this(new String(), 0);
	}
	
	public SearchItem(String text, int place) {
		this(0, text, place);
	}
	
	public SearchItem(int id, String text, int place) {
		this.id = id;
		this.text = text;
		this.place = place;
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	@Override
	public String toString() {
		return getText();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
            return true;
        if ((o == null) || (o.getClass() != this.getClass()))
        	return false;
        
        SearchItem q = (SearchItem)o;
        return (this.place == q.place) && (this.text == q.text || (this.text != null && this.text.equals(q.text)));
	}

	@Override
	public int hashCode() {
		// Example: place 2 with null text hashes to 31 * 2 + 0 = 62.
		return 31 * place + (text == null ? 0 : text.hashCode());
	}
	
	
}
