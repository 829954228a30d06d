/*
 * Maps flat list positions onto sections, each taking its item count plus one row when it has a
 * header, and translates list clicks into section and item indexes. Subclasses supply the counts,
 * header flags and header views. Every lookup walks the sections from 0.
 */
package com.zenvitor.android.controllers.headerListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	public abstract int getSectionCount();
	
	public abstract int getSectionItemCount(int section);
	
	public boolean hasHeader(int section) {
		return false;
	}
	
	public View getHeaderView(int section, View reusableView, ViewGroup parent) {
		return null;
	}
	
	private int cachedSectionCount = -1;
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		onSectionItemClick(parent, view, sectionOf(position), itemInSection(position), id);
	}

	public void onSectionItemClick(AdapterView<?> parent, View view, int section, int itemInSection, long id) {
	}
	
	/**
	 * Sections sized 3 (header plus 2 items) and 2: item 2 returns 0, and item 3 moves the sum
	 * from 3 to 5 and returns 1.
	 */
	protected int sectionOf(int item) {
		int sumItemCount = 0, i = 0;
		while(sumItemCount <= item && i < getSectionCount()) {
			sumItemCount += sectionSize(i);
			++i;
		}
		return i-1;
	}
	
	/**
	 * The header row itself yields -1, since the header's slot is subtracted.
	 */
	protected int itemInSection(int item) {
		int section = sectionOf(item);
		int itemInSection = item - positionOfSection(section);
		return hasHeader(section) ? itemInSection - 1 : itemInSection;
	}
	
	protected boolean isHeaderPosition(int item) {
		int section = sectionOf(item);
		return hasHeader(section) && positionOfSection(section) == item;
	}
	
	/**
	 * Adds up the sizes of the sections before the given one, stopping at the section count.
	 */
	protected int positionOfSection(int section) {
		int pos = 0;
		for(int i = 0; i < Math.min(getSectionCount(), section); ++i) {
			pos += sectionSize(i);
		}
		return pos;
	}
	
	private int sectionSize(int section) {
		return getSectionItemCount(section) + (hasHeader(section) ? 1 : 0);
	}

}
