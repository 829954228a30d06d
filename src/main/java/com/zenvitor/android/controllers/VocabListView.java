/*
 * Hosts a vocabulary ListView with a minimum height. setVocabs installs a new AdapterVocabs and
 * registers a global layout listener, and the next layout pass then fixes the list's height and
 * refreshes the adapter. Item selections from the adapter are passed on to VocabListListener.
 * getView must run before setVocabs, since it looks up the list and placeholder.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvitor.android.adapters.AdapterVocabs;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.messages.VocabItem;
import com.zenvitor.travel.android.R;

import java.util.List;

public class VocabListView implements ViewTreeObserver.OnGlobalLayoutListener, AdapterVocabs.OnVocabClickListener {
	/**
	 * Computed once when the class loads, as screen height divided by 2.25; a 1800 px screen gives
	 * 800 px.
	 */
	private static final int MIN_HEIGHT = (int) (My.Device.getScreenHeight() / 2.25f);
	private final Context context;
	private final LayoutInflater inflater;
	private View rootView;
	private ListView listView;
	private AdapterVocabs adapter;
	private RelativeLayout placeHolder;
	private final VocabListListener listener;
	
	public VocabListView(Context context, VocabListListener listener){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.listener = listener;
	}
	
	public View getView(){
		if (rootView == null){
			rootView = inflater.inflate(R.layout.layout_vocabslist, null);
			rootView.setMinimumHeight(MIN_HEIGHT);
			findViews();
		}

		return rootView;
	}
	
	public void setVocabs(List<VocabItem> vocabs){
		listView.setAdapter(adapter = new AdapterVocabs(context, this, placeHolder, listView).setItems(vocabs));
		listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	private void findViews(){
		listView = (ListView) rootView.findViewById(R.id.lvVocabs);
		placeHolder = (RelativeLayout) rootView.findViewById(R.id.placeHolder);
	}
	
	//region ..:: events ::..
	@Override
	public void onItemSelected(VocabItem vocab) {
		if (listener != null)
			listener.onVocabSelected(vocab);
	}	
	
	
	@Override
	public void onGlobalLayout() {
		// The height check runs 50 ms after the layout callback rather than inside it.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				final ViewGroup.LayoutParams lp =listView.getLayoutParams();
				// A list shorter than MIN_HEIGHT is raised to it; otherwise the measured height is
				// written into the layout params so it stays fixed. For example, a 900 px list
				// with wrap-content params gets a height of 900.
				if (listView.getHeight() < MIN_HEIGHT)
				{
					lp.height = MIN_HEIGHT;
					listView.requestLayout();
				}
				else if (lp.height != listView.getHeight())
				{
					lp.height = listView.getHeight();
					listView.requestLayout();
				}
				adapter.notifyDataSetChanged();
				// Removing the listener limits the adjustment to once per setVocabs call.
				listView.getViewTreeObserver().removeOnGlobalLayoutListener(VocabListView.this);
			}
		}, 50);
	}
	//endregion
	
	public static interface VocabListListener{
		void onVocabSelected(VocabItem vocab);
	}
}
