/*
 * Runs an expandable search box. The open button shows the container, hides some views, disables
 * others and shows the keyboard. The cancel button first clears the text, and a second tap
 * collapses the box. Each text change and the keyboard's search action report the trimmed,
 * lower-cased query to the SearchListener, while a SearchController feeds the field's suggestion
 * dropdown. searchActive guards open and collapse so that each applies its changes only once per
 * transition.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.ui.controls.ControlSearchCompleteTextView;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.SearchController;
import com.zenvitor.travel.android.R;

public class SearchBoxController implements View.OnClickListener {

	private final View container;
	private final Context context;
	private final View openButton;
	private final View[] hiddenViews;
	private final View[] toggledViews;
	private final SearchController suggestions;
	/**
	 * The longest query the field accepts, enforced by a LengthFilter in init.
	 */
	private final int maxLength = 30;
	private boolean searchActive;
	private View cancelButton;
	private ControlSearchCompleteTextView searchText;
	private SearchListener listener;

	public SearchBoxController(ProfileContext profileContext, Context context, View container, View openButton, View[] hiddenViews, View[] toggledViews, int suggestionType) {
		this.context = context;
		this.container = container;
		this.openButton = openButton;
		this.hiddenViews = hiddenViews;
		this.toggledViews = toggledViews;
		this.suggestions = new SearchController(suggestionType, profileContext);
		
		bindViews(this.container);
		init();
	}
	
	public boolean isActive(){
		return searchActive;
	}	

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}

	private void bindViews(View view) {
		searchText = (ControlSearchCompleteTextView) view.findViewById(R.id.txtSearch);
		cancelButton = view.findViewById(R.id.imgCancel);
	}

	private void init() {
		searchText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		cancelButton.setOnClickListener(this);
		openButton.setOnClickListener(this);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// "  Paris " becomes "paris". Returning true tells the editor that the action
					// was handled.
					String query = searchText.getText().toString().trim().toLowerCase();
					if (listener != null)
						listener.onQueryChanged(query);
					setKeyboardVisible(false);
					searchText.dismissDropDown();
					result = true;
				}
				return result;
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// This also fires for setText calls in code, so open, cancel and collapse with
				// applyDefault each report an empty query.
				String query = searchText.getText().toString().trim().toLowerCase();
				if (listener != null)
					listener.onQueryChanged(query);
				// Once something has been typed, the suggestion dropdown is closed.
				if (query.length()>0 && searchText.isPopupShowing())
					searchText.dismissDropDown();
			}
		});
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					searchText.requestFocus();
			}
		});
		searchText.setAdapter(suggestions.getAdapter(context));
		suggestions.reload();
		setKeyboardVisible(false);
	}
	
	public void submitQuery(){
		if (searchText != null) {
			// The query is trimmed but not lower-cased, unlike the queries sent to the listener,
			// and blank text is not searched.
			String query = searchText.getText().toString().trim();
			if (!TextUtils.isEmpty(query))
				suggestions.search(query);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cancelButton.getId()) {
			// A cancel tap while there is text clears it and keeps the keyboard up. A cancel tap
			// on an empty field collapses the box and calls onClose.
			if (!TextUtils.isEmpty(searchText.getText())) {
				searchText.setText("");
				searchText.requestFocus();
				setKeyboardVisible(true);
			} else
				collapse(true);
		} else if (v.getId() == openButton.getId()) {
			open();
		}
	}

	public void setQuery(String query) {
		// open clears the field, so it must run before the query is set or it would wipe the
		// query.
		if (searchActive == false)
			open();
		searchText.setText(query);
	}

	private void open() {
		if (searchActive == false) {
			searchText.setText("");
			searchText.requestFocus();
			container.setVisibility(View.VISIBLE);
			if (hiddenViews != null)
				for (View view : hiddenViews)
					view.setVisibility(View.GONE);
			if (toggledViews != null)
				for (View view : toggledViews)
					ViewHelper.setEnabled(view, false);
			setKeyboardVisible(true);
			searchActive = true;
		}
	}
	
	public void resetSearch() {
		closeSearch(true);
	}

	public void closeSearch(boolean applyDefault) {
		collapse(applyDefault);
	}

	private void collapse(boolean applyDefault) {
		if (searchActive == true) {
			if (applyDefault)
				searchText.setText("");
			// INVISIBLE, unlike GONE, keeps the container's layout space.
			container.setVisibility(View.INVISIBLE);
			if (hiddenViews != null)
				for (View view : hiddenViews)
					view.setVisibility(View.VISIBLE);
			if (toggledViews != null)
				for (View view : toggledViews)
					ViewHelper.setEnabled(view, true);
			setKeyboardVisible(false);
			// With applyDefault false, the text stays and onClose is not called, although the
			// other views are still restored.
			if (applyDefault && listener != null)
				listener.onClose();
			searchActive = false;
		}
	}

	public void setKeyboardVisible(boolean visible) {
		InputMethodManager imm;
		if (visible) {
			imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using the search field's window token.
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static interface SearchListener {
		void onQueryChanged(String query);

		void onClose();
	}
}
