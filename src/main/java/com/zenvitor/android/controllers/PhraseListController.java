/*
 * Runs the phrase book list panel in three modes (plain category list, search bar, favorites) and
 * hands item selection to one PhraseSelectionListener. Each show method sets the book and session
 * on incoming items, hands them to an AdapterPhrases, and rebuilds the flat phrases list by
 * walking categories recursively. That list is shared state: it goes to the listener with every
 * selection and is cleared whenever the adapter is emptied. The inner SearchBarController runs the
 * search field, resizes the panel through applyListHeight as the keyboard shows or hides, and
 * starts searches when the IME done action arrives.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterPhrases;
import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.ControlSearchCompleteTextView;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.ResourceCategory;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.messages.SearchController;
import com.zenvitor.android.servers.mode.PhraseBookResult;
import com.zenvitor.android.servers.mode.PhraseBookSource;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhraseListController {
	
	public interface PhraseSelectionListener {
		void onVisibilityChanged(boolean isVisible);
		void onPhraseSelected(SpannedPhrase phrase, List<SpannedPhrase> phrases);
		void onSearchStarted(String query);
		void onBusyChanged(boolean isBusy);
	}
	
	 private AdapterPhrases phraseAdapter;
	 private ListView subItemsList;
	 private TextView infoText;
	 private RelativeLayout placeHolder;
	 private HudRootView rootView;
	 private SearchBarController searchBar;
	 private IKeyboardHolder keyboardHolder;
	 private ControlSpriteAnimator progressAnimator;
	 private int collapsedHeight;
	 private final View view;
	 private final Context context;
	 private PhraseSelectionListener listener;
	 private View actionHeader;
	 private View favoriteView;
	 /**
	  * Flat list of every phrase reachable from the adapter's current items, including those
	  * nested in categories; it is rebuilt by the show methods and cleared with the adapter.
	  */
	 private List<SpannedPhrase> phrases;
	 private PhraseBookSource session;
	 /**
	  * Orders items by display text with compareTo, used to sort grouped and leftover favorite
	  * phrases.
	  */
	 private final Comparator<CategoryItemBase> phraseComparator = new Comparator<CategoryItemBase>() {
			   public int compare(CategoryItemBase c1, CategoryItemBase c2) {
			        return compareItems(c1, c2);
			   }
			   public int compareItems(CategoryItemBase c1, CategoryItemBase c2) {
				    return c1.getDisplayText().compareTo(c2.getDisplayText());
			   }
	};

	public PhraseListController(Context context, View view, HudRootView sideMenuRoot, IKeyboardHolder keyboardHolder, PhraseBookSource session, int collapsedHeight) {
		this.context = context;
		this.view = view;
		this.rootView = sideMenuRoot;
		this.keyboardHolder = keyboardHolder;
		// session must be assigned before findViews, because the SearchBarController built there
		// reads session.getProfile2().
		this.session = session;
		this.collapsedHeight = collapsedHeight;
		this.phrases = new ArrayList<SpannedPhrase>();
		findViews();
		setupAdapter();
	}
	
	public View getView() {
		return view;
	}
	
	public void setListener(PhraseSelectionListener listener) {
		this.listener = listener;
	}
	
	private void findViews() {
		subItemsList = (ListView) view.findViewById(R.id.lvCategorySubItems);
		placeHolder = (RelativeLayout) view.findViewById(R.id.placeHolder);
		infoText = (TextView) view.findViewById(R.id.txtListInfo);
		searchBar = new SearchBarController(view.findViewById(R.id.searchView));
		actionHeader = view.findViewById(R.id.pnlActionHeader);
		favoriteView = view.findViewById(R.id.favoriteView);
		progressAnimator = (ControlSpriteAnimator) view.findViewById(R.id.prgrsLvCategorySubItems);
	}
	

	private void setupAdapter() {
		actionHeader.setVisibility(View.GONE);
		favoriteView.setVisibility(View.GONE);
		progressAnimator.setProgressStyle(LoadingStyle.createDefault());
		// The panel starts collapsed at the fixed height given to the constructor.
		view.getLayoutParams().height = collapsedHeight;
		view.requestLayout();
		phraseAdapter = new AdapterPhrases(context, rootView, new AdapterPhrases.PhraseListener(){

			@Override
			public void onSelectionChanged(boolean isVisible) {
				if (listener != null) 
					listener.onVisibilityChanged(isVisible);
			}

			@Override
			public void onPhraseSelected(SpannedPhrase ci) {
				if (listener != null) 
					listener.onPhraseSelected(ci, phrases);
			}
			
			
		}, session, placeHolder, subItemsList);
	  	
	  	subItemsList.setHorizontalScrollBarEnabled(false);
	  	subItemsList.setAdapter(phraseAdapter);
	}
	
	// state 0: plain list, 1: search bar shown, 2: favorites shown
	public void setState(int state, Object param) {
		if (state == 0) {
			hideInfo();
			actionHeader.setVisibility(View.GONE);
			searchBar.setSearchVisibility(View.GONE);
			favoriteView.setVisibility(View.GONE);
			subItemsList.setVisibility(View.VISIBLE);
			if(param != null){
				setViewVisible(true);
			}
			else{
				// Under a pinned session this hide request is ignored by setViewVisible.
				setViewVisible(false);
			}
			phrases.clear();
			phraseAdapter.setItems(new ArrayList<CategoryItemBase>());
			
		}
		else if(state == 1) {
			hideInfo();
			progressAnimator.setVisibility(View.GONE);
			favoriteView.setVisibility(View.GONE);
			actionHeader.setVisibility(View.VISIBLE);
			searchBar.setSearchVisibility(View.VISIBLE);
			setViewVisible(true);
			phrases.clear();
			phraseAdapter.setItems(new ArrayList<CategoryItemBase>());
			
		}
		else if(state == 2) {
			hideInfo();
			progressAnimator.setVisibility(View.GONE);
			setViewVisible(true);
			actionHeader.setVisibility(View.VISIBLE);
			searchBar.setSearchVisibility(View.GONE);
			phrases.clear();
			// The extra true argument is only used on the favorites path, matching showFavorites.
			phraseAdapter.setItems(new ArrayList<CategoryItemBase>(), true);
			subItemsList.setVisibility(View.VISIBLE);
			favoriteView.setVisibility(View.VISIBLE);
		}
	}
	
	public void clearPhrases() {
		phrases.clear();
		phraseAdapter.setItems(new ArrayList<CategoryItemBase>());
	}
	
	public void showInfo(String text) {
		infoText.setText(text);
		infoText.setVisibility(View.VISIBLE);
	}
	
	private void applyListHeight(boolean isUp) {
		if (isUp) {
			hideInfo();
			// A pinned session keeps the list visible at full parent height while the keyboard is
			// up; otherwise the list is hidden and the panel wraps its header.
			if (session.getFlags().isPinned()) {
				subItemsList.setVisibility(View.VISIBLE);
				view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			} else {
				subItemsList.setVisibility(View.GONE);
				view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			}
			view.requestLayout();
		} else {
			subItemsList.setVisibility(View.VISIBLE);
			view.getLayoutParams().height = collapsedHeight;
			view.requestLayout();
		}
	}
	
	public void hideInfo() {
		infoText.setVisibility(View.GONE);
	}
	
	public void setViewVisible(boolean visible) {
		// A pinned session never hides the panel; only show requests pass this check.
		if (session.getFlags().isPinned() && !visible)
			return;
		
		int flag = visible ? View.VISIBLE : View.GONE;
		if (view.getVisibility() != flag) {
			// The listener is told busy true before and false after the view is shown, and is not
			// told anything when hiding.
			if (visible && listener != null)
				listener.onBusyChanged(true);
			view.setVisibility(flag);
			if (visible && listener != null)
				listener.onBusyChanged(false);
		}
	}
	
	public void setProgressVisible(boolean visible) {
		if (visible) {
			progressAnimator.setVisibility(View.VISIBLE);
			progressAnimator.startAnimation();
		} else {
			progressAnimator.setVisibility(View.GONE);
		}
	}
	
	public void onResume() {
		if (progressAnimator.getVisibility() == View.VISIBLE)
			progressAnimator.startAnimation();
	}

	public void onPause() {
		progressAnimator.stopAnimation();
	}
	
	public boolean hasContent() {
		return phraseAdapter != null ? phraseAdapter.hasExpandedCategory() : false;
	}
	
	public void resetList() {
		applyListHeight(false);
		if (phraseAdapter != null) {
			phraseAdapter.releaseViews();
		}
	}

	public void refreshFocus() {
		ControlKeyboardDetector.EKeyboardState keyboardState = keyboardHolder.getKeyboardState();
		if (keyboardState == ControlKeyboardDetector.EKeyboardState.HIDDEN) {
			applyListHeight(false);
		} else {
			applyListHeight(true);
		}
		subItemsList.requestFocus();
	}

	public void expandList() {
		applyListHeight(true);
	}

	public void collapseList() {
		applyListHeight(false);
	}
	
	private void addAllPhrases(List<CategoryItemBase> items) {
		for (CategoryItemBase ci : items)
			collectPhrases(ci);
	}
	
	public void refreshAdapter() {
		phraseAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Recurses through categories at any depth, so nested phrases also reach the phrases list;
	 * other item types add nothing.
	 */
	private void collectPhrases(CategoryItemBase ci) {
		if (ci.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE)
			phrases.add((SpannedPhrase) ci);
		else if (ci.getItemType() == CategoryItemBase.ECategoryItemType.CATEGORY) {
			addAllPhrases(((PhraseCategory) ci).getSubItems());
		}
	}
	
	public void showCategory(PhraseBookResult categoryResult, PhraseBook book) {
		phrases.clear();
		List<CategoryItemBase> items = new ArrayList<CategoryItemBase>();
		for (CategoryItemBase ci : categoryResult.categories) {
			ci.setBook(book);
			ci.setContext(session);
			
			// The category whose id equals categoryResult.count is replaced by its sub-items at
			// the front of the list; everything else, categories included, is kept in order.
			if (ci.getItemType() == CategoryItemBase.ECategoryItemType.CATEGORY && ci.getId() == categoryResult.count)
				items.addAll(0, ((PhraseCategory) ci).getSubItems());
			else
				items.add(ci);
		}		
		
		// Collecting after the list is built makes the phrases order match the adapter's order,
		// flattened sub-items first.
		addAllPhrases(items);
		phraseAdapter.setItems(items);
		progressAnimator.setVisibility(View.GONE);
	}
	
	public void showFavorites(PhraseBookResult categoryResult, PhraseBook book, List<PhraseCategory> features) {
		Map<Integer, List<CategoryItemBase>> phraseMap = new HashMap<Integer, List<CategoryItemBase>>();
		// Recent phrases are grouped by target language id; non-phrase items are not grouped but
		// still get their book and session.
		for (CategoryItemBase ci : categoryResult.recentCategories) {
			if (ci.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE) {
				SpannedPhrase phrase = (SpannedPhrase)ci;
				phrase.needsRebuild = false;
				if (!phraseMap.containsKey(phrase.getTargetLang())) {
					phraseMap.put(phrase.getTargetLang(), new ArrayList<CategoryItemBase>());
				}
				phraseMap.get(phrase.getTargetLang()).add(phrase);
			}
			
			ci.setBook(book);
			ci.setContext(session);
		}		
		
		List<CategoryItemBase> items = new ArrayList<CategoryItemBase>();
		List<CategoryItemBase> gPhrases = new ArrayList<CategoryItemBase>();
		List<CategoryItemBase> favorites = categoryResult.categories;
		for (CategoryItemBase ci : favorites) {
			if (ci.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE)
				((SpannedPhrase)ci).needsRebuild = false;
			ci.setBook(book);
			ci.setContext(session);
		}
		
		// groups of five or more phrases get their own category, smaller ones go to "other"
		for (PhraseCategory fc : features) {
			// Stops early once every group has been used up.
			if (phraseMap.size() == 0)
				break;
			List<CategoryItemBase> phrs = phraseMap.remove(fc.getId());
			if (phrs != null) {
				if (phrs.size() >= 5) {
					Collections.sort(phrs, phraseComparator);
					items.add(new ResourceCategory(fc.getText(), phrs));
				} else {
					gPhrases.addAll(phrs);
				}
			}
		}
		
		// The favorites from categoryResult.categories form one recent-phrases category, added
		// after the per-language categories.
		if (favorites.size() > 0) {
			items.add(new ResourceCategory(ProgramHelper.getString(R.string.recent_phrases), R.drawable.ic_chat_recent_phrase, favorites));
		}
				
		// Groups with no matching feature category also join the leftovers.
		for(Map.Entry<Integer, List<CategoryItemBase>> entry : phraseMap.entrySet()) {
			gPhrases.addAll(entry.getValue());
		}
		
		if (gPhrases.size() > 0) {
			// Leftovers get a sorted "other" category when other categories exist; otherwise they
			// are shown flat as the whole list.
			if (items.size() > 0) {
				 Collections.sort(gPhrases, phraseComparator);
				items.add(new ResourceCategory(ProgramHelper.getString(R.string.other), gPhrases));
			} else {
				Collections.sort(gPhrases, phraseComparator);
				items.addAll(gPhrases);
			}
		}
		
		addAllPhrases(items);
		phraseAdapter.setItems(items, true);
		// An empty result shows the no-favorites message instead of a blank list.
		if (items.size() == 0)
			showInfo(ProgramHelper.getString(R.string.no_favorite_items));
		else
			hideInfo();
		setProgressVisible(false);
	}
	
	public void showSearchResults(PhraseBookResult categoryResult, PhraseBook book) {
		for (CategoryItemBase ci : categoryResult.categories) {
			ci.setBook(book);
			ci.setContext(session);
		}
		
		// Search results are shown without reordering, and their phrases are collected first so a
		// selection can be made right after setItems.
		addAllPhrases(categoryResult.categories);		
		phraseAdapter.setItems(categoryResult.categories);
		if (categoryResult.categories.size() == 0)
			showInfo(ProgramHelper.getString(R.string.no_search_items));
		else
			hideInfo();
		setProgressVisible(false);
	}
	
	public void updatePhrase(SpannedPhrase phrase) {
		phraseAdapter.notifyDataSetChanged();
		phraseAdapter.scrollToPhrase(phrase);
	}
	
	/**
	 * Its listeners for click, focus and editor actions are attached only while the search bar is
	 * visible, so a hidden bar does not react to input.
	 */
	private class SearchBarController implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
		
		private View container;
		private ControlSearchCompleteTextView searchText;
		private View clearButton;
		private SearchController suggestions;
		
		private SearchBarController(View container) {
			// Suggestions come from a SearchController built with the session profile; its adapter
			// feeds the field's autocomplete drop-down.
			suggestions = new SearchController(1, session.getProfile2());
			this.container = container;
			this.container.setVisibility(View.GONE);
			bindViews();
			setupSearch();
		}
		
		private void bindViews(){
			searchText = (ControlSearchCompleteTextView) container.findViewById(R.id.txt);
			clearButton = container.findViewById(R.id.imgCancel);
		}
		
		private void setupSearch() {
			searchText.addTextChangedListener(this);
			clearButton.setVisibility(View.GONE);
			searchText.setAdapter(suggestions.getAdapter(context));			
			suggestions.reload();
		}
		
		@Override
		public void onClick(View v) {
			// Clearing the text also hides the clear button, since it is shown only while text
			// exists.
			if (clearButton.getId() == v.getId()) {
				searchText.setText("");
				clearButton.setVisibility(View.GONE);
			} else if (searchText.getId() == v.getId()) {
				searchText.requestFocus();
				keyboardHolder.show();
				// Tapping or focusing the field raises the keyboard and switches the panel to its
				// up layout.
				applyListHeight(true);
			}
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (searchText.getText().length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
		}
		
		public void setSearchVisibility(int visibility) {
			
			container.setVisibility(visibility);
			
			if (visibility == View.VISIBLE) {
				clearButton.setOnClickListener(this);
				searchText.setOnEditorActionListener(this);
				searchText.setOnClickListener(this);
				searchText.setOnFocusChangeListener(this);
				searchText.requestFocus();
				keyboardHolder.show();
				applyListHeight(true);
			} else {	
				// Hiding drops the keyboard and returns the panel to its collapsed height before
				// the listeners are removed.
				keyboardHolder.hide();
				applyListHeight(false);
				clearButton.setOnClickListener(null);
				searchText.setOnEditorActionListener(null);
				searchText.setOnClickListener(null);
				searchText.setOnFocusChangeListener(null);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the done action starts a search, and a query that is empty after trimming is
			// ignored.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				String query = searchText.getText().toString().trim();
				if (!StringHelper.isEmpty((CharSequence) query)) {
					hideInfo();
					// Collapsing the list is tied to the keyboard holder being present, even
					// though other methods here call it without a null check.
					if (keyboardHolder != null)	{
						keyboardHolder.hide();
						applyListHeight(false);
					}
					phrases.clear();
					phraseAdapter.setItems(new ArrayList<CategoryItemBase>());
					// The spinner stays visible until showSearchResults turns it off when results
					// arrive.
					progressAnimator.setVisibility(View.VISIBLE);
					progressAnimator.startAnimation();
					if (listener != null)
						listener.onSearchStarted(query);
					searchText.dismissDropDown();
					// Forwarding the query to the suggestion controller happens after the listener
					// is told the search started.
					suggestions.search(query);
				}
			}
			// Returning false leaves the action unconsumed, so the default handling of the done
			// action still runs.
			return false;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.getId() == searchText.getId()) {
				if (hasFocus) {
					searchText.requestFocus();
					keyboardHolder.show();
					applyListHeight(true);
				}
			} 	
		}
		
	}
}
