/*
 * Shows an adapter either in a sticky-header list with a side index column or in a plain list,
 * with only one of the two visible. setAdapter calls updateMode, which picks the list from
 * hasSectionHeaders. In sectioned mode it hooks the adapter's change listener and a global layout
 * listener to updateSections. The adapter's updateSectionEntries turns its items into (label,
 * first position) pairs, and updateSections reads that same list to fill the letter column and
 * size the vertical seek bar. Dragging the seek bar maps its progress back to a pair and scrolls
 * the sticky list to that pair's position.
 */
package com.zenvitor.android.ui.custom;

import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SectionalListView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /** Choice mode for setChoiceMode, passed on to both inner lists. */
    public static final int CHOICE_MODE_SINGLE = ListView.CHOICE_MODE_SINGLE;

    private LinearLayout sectionsLayout;
    private FrameLayout innerContainer;
    private VerticalSeekBar seekBar;
    private ListView plainList;
    private StickyListHeadersListView listHeaders;

    /**
     * The adapter's live section list, shared by reference after updateSections; each entry's
     * second value is the first item position with that label.
     */
    private List<Pair<CharSequence, Integer>> sectionEntries;
    private boolean sectioned;
    private SectionalListAdapter adapter;
    public int lastSectionsHeight = 0;
    public AnimatorSet animator = null;
    private Handler handler = new Handler();


    private Runnable updateSectionsRunnable = new Runnable() {
        @Override
        public void run() {
            updateSections();
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // Reacts only to height changes while the column is shown. The rebuild is posted with
            // a 10 ms delay after any pending one is removed, so a burst of layout passes yields a
            // single updateSections.
            if (sectionsLayout.getHeight() != lastSectionsHeight && sectionsLayout.isShown()) {
                lastSectionsHeight = sectionsLayout.getHeight();
                try {
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }
                sectionsLayout.removeAllViews();
                handler.removeCallbacks(updateSectionsRunnable);
                handler.postDelayed(updateSectionsRunnable, 10);
            }
        }
    };

    public SectionalListView(Context context) {
        super(context);
        initViews();
    }

    public SectionalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SectionalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SectionalListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private static TextView createLetterView(LayoutInflater layoutInflater, CharSequence label) {
        TextView listView = (TextView) layoutInflater.inflate(R.layout.layout_sectional_letter, null);
        listView.setText(label);
        return listView;
    }

    private void initViews() {
        listHeaders = new StickyListHeadersListView(getContext());
        listHeaders.setVerticalScrollBarEnabled(false);
        listHeaders.setFastScrollEnabled(false);
        listHeaders.setFastScrollAlwaysVisible(false);
        listHeaders.setVisibility(GONE);
        // Zero width with weight 1 lets the list take all the width left beside the fixed-width
        // side column; the same params object serves both lists.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(listHeaders, params);

        plainList = new ListView(getContext());
        plainList.setVerticalScrollBarEnabled(false);
        plainList.setFastScrollEnabled(false);
        plainList.setFastScrollAlwaysVisible(false);
        plainList.setVisibility(GONE);
        addView(plainList, params);

        innerContainer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.sectional_list_inner_container, null);
        LayoutParams innerParams = new LayoutParams(ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_30), LayoutParams.MATCH_PARENT);
        addView(innerContainer, innerParams);
        seekBar = (VerticalSeekBar) innerContainer.findViewById(R.id.innerSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        sectionsLayout = (LinearLayout) innerContainer.findViewById(R.id.innerSectionsLayout);
    }

    /**
     * Orientation is pinned to HORIZONTAL: any value from XML or callers is ignored, so the list
     * and side column stay side by side.
     */
    @Override
    public int getOrientation() {
        return HORIZONTAL;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(HORIZONTAL);
    }

    @SuppressWarnings("deprecation")
    public void setDivider(Drawable divider) {
        listHeaders.setDivider(divider);
        plainList.setDivider(divider);
    }

    public void setChoiceMode(int choiceMode) {
        listHeaders.setChoiceMode(choiceMode);
        plainList.setChoiceMode(choiceMode);
    }

    /**
     * Both lists are bound, so clicks reach the handler in either mode, even if the mode changes
     * later.
     */
    public void setOnItemClickListener(final ItemClickHandler onItemClickHandler) {
        onItemClickHandler.bindStickyListView(listHeaders);
        onItemClickHandler.bindListView(plainList);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags scroll. Progress is an index into sectionEntries; e.g. with entries
        // (A,0), (B,4), (C,9), progress 1 selects position 4. The size check skips progress left
        // over after the entries shrink.
        if (fromUser && sectioned && sectionEntries != null && sectionEntries.size() > progress) {
            listHeaders.setSelection(sectionEntries.get(progress).second);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Switching adapters re-runs mode selection; a null adapter is stored but leaves both lists as
     * they were.
     */
    public void setAdapter(SectionalListAdapter adapter) {
        this.adapter = adapter;
        updateMode();
    }

    private void updateSections() {
        // Plain-list adapters get no index column, so nothing is built.
        if (adapter.isPlainList()) {
            return;
        }
        sectionsLayout.removeAllViews();
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        sectionEntries = adapter.getSectionEntries();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (sectionEntries.isEmpty()) {
            seekBar.setMax(0);
        } else {
            TextView listView = createLetterView(layoutInflater, sectionEntries.get(0).first);
            // Measured unconstrained from the first label, so every slot is taken to be as tall as
            // that one view.
            listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int itemHeight = listView.getMeasuredHeight();
            // A zero item height always takes this branch, so the division below never sees zero.
            if (sectionEntries.size() * itemHeight <= sectionsLayout.getHeight()) {
                for (int i = 0; i < sectionEntries.size(); ++i) {
                    listView = createLetterView(layoutInflater, sectionEntries.get(i).first);
                    sectionsLayout.addView(listView, params);
                }
            } else {
                // Not enough room for every letter: an odd number of slots,
                // sampled letters on even slots and bullets in between
                int totalCount = sectionsLayout.getHeight() / itemHeight;
                // An even slot count is made odd so that letters sit at both ends; e.g. a 320 px
                // column with 40 px items gives 8, cut to 7. A column shorter than one item gives
                // 0, then -1, and shows nothing.
                if (totalCount % 2 == 0) {
                    totalCount--;
                }

                if (totalCount > 0) {
                    // A single slot shows a marker rather than one letter.
                    if (totalCount == 1) {
                        listView = createLetterView(layoutInflater, "*");
                        sectionsLayout.addView(listView, params);
                    } else {
                        for (int i = 0; i < totalCount; ++i) {
                            if (i + 1 >= sectionEntries.size()) {
                                listView = createLetterView(layoutInflater, sectionEntries.get(sectionEntries.size() - 1).first);
                                sectionsLayout.addView(listView, params);
                            } else {
                                if (i % 2 == 0) {
                                    // Even slots sample the entries evenly; with 26 entries and 7
                                    // slots, slots 0, 2, 4 and 6 show entries 0, 7, 14 and 22.
                                    int index = (int) ((float) sectionEntries.size() / (float) totalCount * i);
                                    listView = createLetterView(layoutInflater, sectionEntries.get(index).first);
                                    sectionsLayout.addView(listView, params);
                                } else {
                                    listView = createLetterView(layoutInflater, "•");
                                    sectionsLayout.addView(listView, params);
                                }
                            }
                        }
                    }
                }
            }
            // The seek bar spans every entry, not just the letters shown, so progress maps one to
            // one to sectionEntries even when the column is sampled; no entries gives max 0.
            seekBar.setMax(sectionEntries.size() - 1);
        }
        // Kept so the layout listener can cancel it before clearing the column.
        animator = AnimationHelper.animateIn(sectionsLayout, null);
    }

    private void updateMode() {
        if (adapter != null) {
            // Sectioned mode uses the sticky list, and isPlainList then decides whether the side
            // column shows; subclasses may override either check.
            sectioned = adapter.hasSectionHeaders();
            if (sectioned) {
                listHeaders.setAdapter(adapter);
                this.listHeaders.setVisibility(VISIBLE);
                this.plainList.setVisibility(GONE);
                if (adapter.isPlainList()) {
                    innerContainer.setVisibility(GONE);
                } else {
                    innerContainer.setVisibility(VISIBLE);
                    sectionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
                // Every later updateSectionEntries on this adapter rebuilds the column through
                // this listener.
                adapter.setChangeListener(new DataChangeListener() {
                    @Override
                    public void onDataChanged() {
                        updateSections();
                    }
                });
            } else {
                // Plain mode stops height-driven rebuilds and hides the column.
                sectionsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                plainList.setAdapter(adapter);
                this.plainList.setVisibility(VISIBLE);
                this.listHeaders.setVisibility(GONE);
                innerContainer.setVisibility(GONE);
            }
        }
    }

    public void setSelection(int position) {
        if (sectioned) {
            listHeaders.setSelection(position);
        } else {
            plainList.setSelection(position);
        }
    }

    /**
     * getTitle must return a String when it is non-empty, since it is cast for headers and labels.
     * isSpecial items get no letter heading, and getSearchText is the text that filter matches.
     */
    public interface SectionItem {
        CharSequence getTitle();

        String getSearchText();

        String getLabel();

        boolean isSpecial();
    }

    /**
     * Holds the full list passed to setItems and the shown list derived from it.
     * updateSectionEntries is the one place that replaces the shown list, recomputes the section
     * pairs and notifies both the owning view and the list.
     */
    public abstract static class SectionalListAdapter<T extends SectionItem> extends BaseAdapter implements StickyListHeadersAdapter {
        private static final CharSequence EMPTY_LABEL = "";
        private final ProfileContext environment;

        private DataChangeListener changeListener;
        /**
         * The list currently shown; getCount, getItem and the headers read from it.
         */
        private List<T> items = new ArrayList<>();
        /**
         * Holds the full list from setItems, not a filter result; filter always starts from it.
         */
        private List<T> filteredItems = new ArrayList<>();
        protected final List<Pair<CharSequence, Integer>> sectionEntries = new ArrayList<>();
        /**
         * Labels that already have an entry, cleared on each recompute and compared with equals
         * and hashCode.
         */
        protected final Set<CharSequence> seenLabels = new HashSet<>();

        public SectionalListAdapter(ProfileContext environment) {
            this.environment = environment;
        }

        protected ProfileContext getEnvironment() {
            return environment;
        }

        public void filter(String filteringText) {
            // Matching is a case-insensitive substring test over the full list, so filters do not
            // narrow one another and an empty string keeps every item.
            filteringText = filteringText.toLowerCase();
            List<T> newFilteredItems = new ArrayList<>();
            for (T item : filteredItems) {
                String searchText = item.getSearchText();
                if (searchText.toLowerCase().contains(filteringText))
                    newFilteredItems.add(item);
            }
            updateSectionEntries(newFilteredItems);
            notifyDataSetChanged();
        }

        protected boolean hasSectionHeaders() {
            // Headers need the user's language to be known and enabled; an unknown language gives
            // a plain list.
            AppLanguageHelper.LanguageInfo info = AppLanguageHelper.getLanguageInfo(AppLanguageHelper.getUserLanguage(environment));
            return info != null && info.isEnabled();
        }

        protected boolean isPlainList() {
            return !hasSectionHeaders();
        }

        protected boolean isHeaderVisible() {
            AppLanguageHelper.LanguageInfo info = AppLanguageHelper.getLanguageInfo(AppLanguageHelper.getUserLanguage(environment));
            return info != null && info.isEnabled();
        }

        /**
         * Private, so only SectionalListView can register, and a new listener replaces the old
         * one.
         */
        private void setChangeListener(DataChangeListener changeListener) {
            this.changeListener = changeListener;
        }

        protected final List<Pair<CharSequence, Integer>> getSectionEntries() {
            // Returns the live list, not a copy, so callers see later recomputes.
            return sectionEntries;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            // The holder rides on the view's tag, so recycled headers skip findViewById.
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sectional_list_header, parent, false);
                holder.headerText = (TextView) convertView.findViewById(R.id.innerHeaderText);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            // The header shows the item's label, while headers are grouped by getHeaderId, which
            // is based on the first title letter. Without a label (special items) it takes no room.
            CharSequence headerText = labelFor(getItems().get(position));
            holder.headerText.setText(headerText);
            holder.headerText.setVisibility(TextUtils.isEmpty(headerText) ? View.GONE : View.VISIBLE);
            convertView.setVisibility(isHeaderVisible() ? View.VISIBLE : View.GONE);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            return headerIdFor(getItems().get(position));
        }

        protected List<T> getFilteredItems() {
            return filteredItems;
        }

        protected List<T> getItems() {
            return items;
        }

        public void setItems(List<T> items) {
            // A null list becomes an empty one; a given list is kept by reference.
            filteredItems = items == null ? new ArrayList<T>() : items;
            updateSectionEntries(filteredItems);
        }

        public void reloadItems() {
            // Re-applies the full list, which also drops any active filter.
            setItems(filteredItems);
        }

        @Override
        public int getCount() {
            return getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public T getItemAt(int position) {
            List<T> items = getItems();
            // Positions past the end return null instead of throwing.
            return items.size() > position ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        protected void updateSectionEntries(List<T> filteredItems) {
            items = filteredItems;
            seenLabels.clear();
            sectionEntries.clear();
            // Each label gets one entry at its first position; e.g. titles "Apple", "Avocado",
            // "Banana" without labels give (A,0) and (B,2). A label that reappears later adds
            // nothing.
            for (int i = 0; i < filteredItems.size(); i++) {
                T item = filteredItems.get(i);
                CharSequence label = labelFor(item);
                if (this.seenLabels.add(label)) {
                    sectionEntries.add(new Pair<CharSequence, Integer>(label, i));
                }
            }
            // The owning view rebuilds its column first, then the list is told the data changed.
            if (changeListener != null)
                changeListener.onDataChanged();
            notifyDataSetChanged();
        }

        private long headerIdFor(T item) {
            CharSequence title = item.getTitle();
            // The upper-cased first title character is the id, so "apple" and "Avocado" share a
            // header; special items and empty titles share id 0.
            return !TextUtils.isEmpty(title) && !item.isSpecial()
                    ? ((String) title).toUpperCase().charAt(0) : 0;
        }

        private CharSequence labelFor(T item) {
            // A non-empty getLabel wins. Otherwise a non-special item uses the first letter of its
            // title upper-cased, and a special item or empty title uses the empty label.
            return !TextUtils.isEmpty(item.getLabel())
                    ? item.getLabel()
                    : !item.isSpecial() && !TextUtils.isEmpty(item.getTitle())
                    ? ((String) item.getTitle()).toUpperCase().substring(0, 1) : EMPTY_LABEL;
        }

        public class HeaderHolder {
            public TextView headerText;
        }

    }

    public interface DataChangeListener {
        void onDataChanged();
    }

    /**
     * Gives one callback for both list types; the adapter passed is the one set on the list that
     * was clicked.
     */
    public static abstract class ItemClickHandler {
        public abstract void onItemSelected(android.widget.Adapter adapter, View view, int position, long id);

        private void bindListView(ListView listView) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    android.widget.Adapter adapter = parent.getAdapter();
                    onItemSelected(adapter, view, position, id);
                }
            });
        }

        private void bindStickyListView(final StickyListHeadersListView stickyListView) {
            stickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    StickyListHeadersAdapter adapter = stickyListView.getAdapter();
                    onItemSelected(adapter, view, position, id);
                }
            });
        }
    }
}
