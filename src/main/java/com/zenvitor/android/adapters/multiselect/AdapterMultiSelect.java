/*
 * Keeps a key-based multi-selection, capped at maxSelectionCount, over the rows of a sectional
 * list. Each row's SelectionHolder reports check changes through requestSelection, which grows or
 * shrinks the live key set and tells the holder whether the change stands. Row clicks toggle
 * holders unless the cap is reached. A second, committed key set holds a snapshot: commitSelection
 * copies the live keys into it, and reloadItems restores the live set from it. Selection counts go
 * to an optional SelectionChangeListener as (selected, max) pairs.
 */
package com.zenvitor.android.adapters.multiselect;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract  class AdapterMultiSelect<T extends Selectable & SectionalListView.SectionItem> extends SectionalListView.SectionalListAdapter<T> implements SelectionRequestListener {
    protected final Context context;
    /**
     * Snapshot that reloadItems restores; only commitSelection and setSelectedKeys write it.
     */
    private Set<String> committedKeys = new HashSet<String>();
    /**
     * Live selection read by getView and the click handler; requestSelection adds to it only while
     * it is below the cap.
     */
    private Set<String> selectedKeys = new HashSet<String>();
    private final int maxSelectionCount;
    private SelectionChangeListener<T> selectionListener;

    public AdapterMultiSelect(Context context, ProfileContext profileContext, int maxSelectionCount) {
        super(profileContext);
        this.context = context;
        this.maxSelectionCount = maxSelectionCount;
    }

    public int getMaxSelectionCount() {
        return maxSelectionCount;
    }

    public AdapterMultiSelect setSelectionListener(SelectionChangeListener<T> selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    public AdapterMultiSelect bindListView(SectionalListView listView) {
        listView.setOnItemClickListener(itemClickListener);
        return this;
    }

    public void commitSelection() {
        committedKeys = new HashSet<String>(selectedKeys);
    }

    @Override
    public void reloadItems() {
        // Uncommitted changes are dropped before the items reload.
        selectedKeys = new HashSet<String>(committedKeys);
        super.reloadItems();
    }

    /**
     * Keys with no matching filtered item are left out, and the loop stops once every key has been
     * found.
     */
    public List<T> getSelectedItems() {
        List<T> result = new ArrayList<T>();
        if (selectedKeys.size() > 0){
            for (T item : getFilteredItems()){
                if (selectedKeys.contains(item.getKey())) {
                    result.add(item);
                    if (selectedKeys.size() == result.size())
                        break;
                }
            }
        }
        return result;
    }

    public void setSelectedKeys(Set<String> selectedKeys) {
        // An oversized set is cut to the first max keys in its iteration order, and a max of 0 or
        // less gives an empty set.
        if (selectedKeys.size() > getMaxSelectionCount()){
            Set<String> newSelection = new HashSet<String>();
            if (getMaxSelectionCount() > 0) {
                int cnt = 0;
                for (String item : selectedKeys) {
                    newSelection.add(item);
                    if (++cnt == getMaxSelectionCount())
                        break;
                }
            }
            selectedKeys = newSelection;
        }
        // When not cut, the passed set itself becomes the live selection, so later selection calls
        // change it.
        this.selectedKeys = selectedKeys;
        // The new selection is committed at once.
        commitSelection();
        notifyDataSetChanged();
    }

    public void clearSelection(){
        // Not committed, so reloadItems brings the committed keys back.
        selectedKeys.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItemAt(position);
        SelectionHolder holder;
        // New rows get a holder from their item, wired back to this adapter and kept in the view's
        // tag for reuse.
        if (convertView == null){
            holder = item.createViewHolder(context);
            holder.setListener(this);
            holder.getItemView().setTag(holder);
        }else{
            holder = (SelectionHolder) convertView.getTag();
        }
        // The last flag tells the holder whether the selection has reached the cap.
        holder.bind(item, position, selectedKeys.contains(item.getKey()),  selectedKeys.size() == maxSelectionCount);
        return holder.getItemView();
    }

    /**
     * Searches getItems rather than the filtered list, and returns 0 both when nothing is selected
     * and when the first row is selected.
     */
    public int getFirstSelectedPosition() {
        if (selectedKeys.size() > 0) {
            List<T> items = getItems();
            for (int i = 0; i < items.size(); ++i)
                if (selectedKeys.contains(items.get(i).getKey()))
                    return i;
        }
        return 0;
    }

    public Pair<Integer, Integer> getSelectionCounter() {
        return new Pair<Integer, Integer>(selectedKeys.size(), maxSelectionCount);
    }

    @Override
    public boolean requestSelection(int position, boolean checked) {
        T item = getItemAt(position);
        if (checked) {
            // At the cap a check adds nothing, and reaching the cap refreshes all rows so that
            // they rebind with the limit flag.
            if (selectedKeys.size() < maxSelectionCount) {
                selectedKeys.add(item.getKey());
                if(selectedKeys.size() == maxSelectionCount)
                    notifyDataSetChanged();
            }
        } else {
            selectedKeys.remove(item.getKey());
            // Once below the cap again, rows rebind with the limit flag cleared.
            if (selectedKeys.size() < maxSelectionCount)
                notifyDataSetChanged();
        }

        if(selectionListener != null)
            selectionListener.onSelectionCountChanged(getSelectionCounter());

        // Returns false only for a check that was not added, such as a fourth check with max 3,
        // and that makes the holder undo it.
        return selectedKeys.size() <= maxSelectionCount && (!checked || selectedKeys.contains(item.getKey()));
    }

    private SectionalListView.ItemClickHandler itemClickListener  = new SectionalListView.ItemClickHandler() {
        @Override
        public void onItemSelected(Adapter adapter, View view, int position, long id) {
            // Clicks on unselected rows are ignored at the cap, while selected rows can still be
            // toggled off.
            if (selectedKeys.size() >= maxSelectionCount && !selectedKeys.contains(getItemAt(position).getKey()))
                return;
            Object holder = view.getTag();
            if (holder instanceof SelectionHolder)
                ((SelectionHolder) holder).toggle();
        }
    };
}
