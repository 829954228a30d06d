/*
 * Builds the discover start page from five labelled rows and turns a tap on any of them into a
 * numeric event for the host's IEventListener. onViewCreated wraps each row in a ValueItemHolder
 * that uses this fragment as its click listener, and onClick maps the tapped view back to its
 * section. Taps before setEventListener is called are dropped.
 */
package com.zenvitor.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.ValueItemHolder;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

/**
 * Start page of the discover screen: one row per section. A tap reports the section to the host
 * as an event: 0 news, 3 audio phrase books, 4 tutorials, 5 language learning, 6 features.
 */
public class FragmentDiscoverFacade extends HPFragment implements View.OnClickListener, IFragmentBaseExtended {
	/**
	 * Set by the host through setEventListener; while it is null, taps are ignored.
	 */
	private IEventListener listener;
	private ValueItemHolder newsItem;
	private ValueItemHolder phrasebooksItem;
	private ValueItemHolder tutorialsItem;
	private ValueItemHolder learningItem;
	private ValueItemHolder featuresItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_discover_facade, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		newsItem = createItem(view, R.id.viewNews, R.string.news);
		phrasebooksItem = createItem(view, R.id.viewPhrasebooksAudio, R.string.phrase_books_audio);
		tutorialsItem = createItem(view, R.id.viewTutorials, R.string.tutorials);
		learningItem = createItem(view, R.id.viewLanguageLearning, R.string.learning_language);
		featuresItem = createItem(view, R.id.viewFeatures, R.string.features);
	}

	/**
	 * Wraps the row found by id, labels it with the string resource and routes its clicks to
	 * onClick; the holder is returned so onClick can compare ids later.
	 */
	private ValueItemHolder createItem(View root, int id, int title) {
		ValueItemHolder item = new ValueItemHolder(root.findViewById(id));
		item.setValueText(ProgramHelper.getString(title));
		item.setClickListener(this);
		return item;
	}

	@Override
	public void onClick(View v) {
		if (listener == null)
			return;
		// The tapped view's id is matched against each holder's item id in turn; the holders exist
		// only after onViewCreated, which runs before any row can be tapped. An id that matches no
		// holder sends nothing.
		int id = v.getId();
		if (id == newsItem.getItemId())
			listener.onEvent(this, 0, null);
		else if (id == phrasebooksItem.getItemId())
			listener.onEvent(this, 3, null);
		else if (id == tutorialsItem.getItemId())
			listener.onEvent(this, 4, null);
		else if (id == learningItem.getItemId())
			listener.onEvent(this, 5, null);
		else if (id == featuresItem.getItemId())
			listener.onEvent(this, 6, null);
	}

	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}

	@Override
	public int getFragmentType() {
		// Reports the facade navigation tab as this fragment's type.
		return EntityTypes.NavigationTab.FACADE.getValue();
	}
}
