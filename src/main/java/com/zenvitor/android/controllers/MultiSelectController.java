/*
 * Hosts a multi-select list with an optional search bar, a hint giving the maximum number of
 * choices, a selection summary and a reset link. The list is filled only once the root view has a
 * non-zero size and is shown. At that point showList binds the adapter, registers this controller
 * for count changes and scrolls to the first selected row. setAdapter must be called before then,
 * since showList, the search callback and onClick all use the adapter field. Each count change
 * updates the summary and switches between the hint and the reset link.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenvitor.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.android.adapters.multiselect.Selectable;
import com.zenvitor.android.adapters.multiselect.SelectionChangeListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

public class MultiSelectController implements View.OnClickListener, SelectionChangeListener<Selectable> {

    private final ProfileContext profile;
    private Context context;
    /**
     * -1 hides the search panel; any other value is passed on to SearchInputController.
     */
    private int searchMode;
    private AdapterMultiSelect adapter;
    private View rootView;
    private SectionalListView itemList;
    private TextView suggestionText;
    private TextView resetText;
    private TextView selectionText;
    private View loadingView;
    private SearchInputController searchController;

    // The list is filled only once the root view has been laid out and is shown
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Layout passes with zero size are ignored. Once a real size appears, the listener
            // removes itself and the list is filled in a post 1 ms later.
            if (rootView.getWidth() > 0 && rootView.getHeight() > 0) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the root is not shown when the post runs, the layout listener is
                        // registered again so the list is filled on a later layout pass.
                        if (rootView.isShown()) {
                            showList();
                            loadingView.setVisibility(View.GONE);
                        } else {
                            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                        }
                    }
                }, 1);
            }
        }
    };

    public MultiSelectController(ProfileContext profile, Context context, int searchMode) {
        this.context = context;
        this.searchMode = searchMode;
        this.profile = profile;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.control_multiselect, null);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        bindViews();
        bindListeners();
    }

    public View getView() {
        return rootView;
    }

    private void bindViews() {
        loadingView = rootView.findViewById(R.id.txtLoading);
        suggestionText = (TextView)rootView.findViewById(R.id.txtSuggestion);
        resetText = (TextView)rootView.findViewById(R.id.txtReset);
        selectionText = (TextView)rootView.findViewById(R.id.txtSelection);

        itemList = (SectionalListView)rootView.findViewById(R.id.lvItems);

        // Query changes go straight to the adapter's filter, so they need an adapter to have been
        // set.
        if (searchMode != -1) {
            searchController = new SearchInputController(profile, context, rootView.findViewById(R.id.pnlSearchRoot), searchMode);
            searchController.setContainerVisibility(View.VISIBLE);
            searchController.setQueryListener(new SearchInputController.QueryListener() {
                @Override
                public void onQueryChanged(String query) {
                    adapter.filter(query);
                }
            });
        } else {
            rootView.findViewById(R.id.pnlSearchRoot).setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        resetText.setOnClickListener(this);
    }

    /**
     * Puts the adapter's maximum count into the hint (a maximum of 3 formats the mask with "3")
     * and refreshes the summary from the current counter. The list is bound later, in showList.
     */
    public void setAdapter(AdapterMultiSelect adapter) {
        this.adapter = adapter;
        suggestionText.setText(String.format(ProgramHelper.getString(R.string.mask_choose_up), String.valueOf(adapter.getMaxSelectionCount())));
        onSelectionCountChanged(this.adapter.getSelectionCounter());
    }

    private void showList() {
        itemList.setAdapter(adapter);
        adapter.bindListView(itemList);
        adapter.setSelectionListener(this);
        // Scrolls to the first selected row, so an existing selection is visible when the list
        // first appears.
        itemList.setSelection(adapter.getFirstSelectedPosition());
    }

    @Override
    public void onClick(View v) {
        // After clearing, the summary is refreshed here directly rather than waiting for a
        // callback.
        if (v.getId() == resetText.getId()) {
            adapter.clearSelection();
            onSelectionCountChanged(adapter.getSelectionCounter());
        }
    }

    @Override
    public void onSelectionCountChanged(Pair<Integer, Integer> selectionPair) {
        String selectionMask;
        if (selectionPair.first == 0) {
            suggestionText.setVisibility(View.VISIBLE);
            resetText.setVisibility(View.GONE);
            selectionMask = ProgramHelper.getString(R.string.any);
        } else {
            resetText.setVisibility(View.VISIBLE);
            suggestionText.setVisibility(View.GONE);
            selectionMask = String.format(ProgramHelper.getString(R.string.nf_mask_sekected), String.valueOf(selectionPair.first), String.valueOf(selectionPair.second));

            // With a search bar present, a non-zero count resubmits the current query.
            if (searchMode != -1 && searchController != null)
                searchController.submitQuery();
        }

        // A failure while setting the summary text is logged, not thrown.
        try {
            selectionText.setText(selectionMask);
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
    }
}
