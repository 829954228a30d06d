/*
 * Drives a search text field with a clear button and a suggestion dropdown fed by a
 * SearchController. Every text change sends the trimmed, lower-cased query to the QueryListener.
 * With async updates on, non-empty changes are held back on a Handler and sent about a second
 * later, while empty text and the keyboard's search action go at once. The clear button empties
 * the field, which in turn sends an empty query, and submitQuery passes the trimmed text to the
 * suggestions controller.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenvitor.android.common.ui.controls.ControlSearchCompleteTextView;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.SearchController;
import com.zenvitor.travel.android.R;

/**
 * Wires a search field with its clear button and suggestion dropdown, and
 * dispatches queries either immediately or after a short delay.
 */
public class SearchInputController implements View.OnClickListener {

    public interface QueryListener {
        void onQueryChanged(String query);
    }

    private final SearchController suggestions;
    private final Context context;
    private final View anchorView;
    /**
     * Caps field input at 30 characters.
     */
    private final int maxLength = 30;
    private ControlSearchCompleteTextView searchField;
    private View clearButton;
    private QueryListener queryListener;
    private final boolean asyncEnabled;
    /**
     * handler and pendingSearch exist only when async updates are on, and dispatchQuery touches
     * them only in that case.
     */
    private Handler handler;
    private Runnable pendingSearch;

    public SearchInputController(ProfileContext profileContext, Context context, View container, int maxSuggestions) {
        this(profileContext, context, container, maxSuggestions, false);
    }

    public SearchInputController(ProfileContext profileContext, Context context, View container, int maxSuggestions,
                                 boolean enableAsyncUpdates) {
        this.context = context;
        this.anchorView = container;
        this.asyncEnabled = enableAsyncUpdates;
        if (asyncEnabled) {
            handler = new Handler();
            pendingSearch = new Runnable() {
                @Override
                public void run() {
                    // Removes any other copies still queued, so the first to fire wins. For
                    // example, changes at 0, 300 and 600 ms give one call at about 1000 ms with
                    // the text as it is then.
                    handler.removeCallbacks(pendingSearch);
                    // Skips the call if the container is no longer on screen.
                    if (anchorView.isShown() && queryListener != null)
                        queryListener.onQueryChanged(getNormalizedQuery());
                }
            };
        }

        suggestions = new SearchController(maxSuggestions, profileContext);
        // Views must be bound before initialize, which sets listeners on them.
        bindViews(anchorView);
        initialize();
    }

    public void setQueryListener(QueryListener listener) {
        queryListener = listener;
    }

    private void bindViews(View container) {
        searchField = (ControlSearchCompleteTextView) container.findViewById(R.id.txtSearch);
        clearButton = container.findViewById(R.id.imgCancel);
    }

    public String getQuery() {
        return searchField.getText().toString().trim();
    }

    public String getNormalizedQuery() {
        return getQuery().toLowerCase();
    }

    private void initialize() {
        searchField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        clearButton.setOnClickListener(this);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search action skips the delay, then hides the keyboard and the dropdown.
                    dispatchQuery(getNormalizedQuery(), true);
                    toggleKeyboard(false);
                    searchField.dismissDropDown();
                    handled = true;
                }
                return handled;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Intentionally left blank.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear button in step with whether the field has any text.
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = getNormalizedQuery();
                dispatchQuery(query, false);
                // Closes the suggestion list once the user has typed something.
                if (query.length() > 0 && searchField.isPopupShowing()) {
                    searchField.dismissDropDown();
                }
            }
        });

        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchField.requestFocus();
                }
            }
        });

        searchField.setAdapter(suggestions.getAdapter(context));
        suggestions.reload();
        updateClearButton();
        // Starts with the keyboard hidden.
        toggleKeyboard(false);
    }

    private void dispatchQuery(String query, boolean immediate) {
        if (asyncEnabled) {
            // Empty queries go at once and drop any pending delayed run, so a cleared field gets
            // no late result for older text.
            if (TextUtils.isEmpty(query) || immediate) {
                handler.removeCallbacks(pendingSearch);
                if (queryListener != null)
                    queryListener.onQueryChanged(query);
            } else {
                // Each call posts one more run; run() removes the others when the first one fires.
                handler.postDelayed(pendingSearch, 1000);
            }
        } else {
            if (queryListener != null)
                queryListener.onQueryChanged(query);
        }
    }

    private void updateClearButton() {
        if (searchField.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    public void submitQuery() {
        if (searchField == null)
            return;

        // Trimmed but not lower-cased, unlike the listener path; empty text sends nothing.
        String query = searchField.getText().toString().trim();
        if (!TextUtils.isEmpty(query))
            suggestions.search(query);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == clearButton.getId()) {
            if (!TextUtils.isEmpty(searchField.getText())) {
                // Emptying the field fires the text watcher, which sends an empty query at once.
                searchField.setText("");
                searchField.requestFocus();
                clearButton.setVisibility(View.GONE);
                // Reopens the keyboard so the user can type a new query.
                toggleKeyboard(true);
            }
        }
    }

    public void setQueryText(String value) {
        searchField.setText(value);
    }

    public void toggleKeyboard(boolean enable) {
        if (enable) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        } else {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS keeps a keyboard that was forced open.
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setContainerVisibility(int visibility) {
        anchorView.setVisibility(visibility);
    }
}
