/*
 * Shows cancel reasons as a RecyclerView list where at most one row is marked selected, and a
 * selected row of view type 2 opens a text box for extra detail. Rows come in through addItem,
 * which keeps items and viewTypes in step so getItemViewType can look up each position's type.
 * selectedPosition, selectedReasonType and the public selected flag are adapter state that only
 * the row click handler writes. After each tap the whole list is rebound, so every row redraws its
 * icon and detail box from selectedPosition. Each bind also puts a length watcher on the row's
 * text box and a tap handler on its translate area.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.search.BaseListAdapter;
import com.zenvitor.android.adapters.tpAdapter.search.BaseViewHolder;
import com.zenvitor.android.bean.CancelBean;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class CancelReasonAdapter extends BaseListAdapter<CancelBean> {
    /**
     * -1 means no row is selected; bind compares this with each holder's adapter position.
     */
    private int selectedPosition = -1;
    /**
     * Set from the tapped item's reasonType on every tap, including a tap that clears the
     * selection, so it keeps the last tapped reason and is not reset to -1.
     */
    private int selectedReasonType = -1;
    private List<Integer> viewTypes;
    /**
     * True while a row is selected and false after the selected row is tapped again; it changes
     * together with selectedPosition.
     */
    public boolean selected = false;

    public CancelReasonAdapter(Context context) {
        super(context);
    }

    /**
     * The first call creates viewTypes, and because viewTypes is still null then, it also clears
     * items, so anything placed in items beforehand is dropped. Later calls append to both lists,
     * so index i in items always matches index i in viewTypes. No change notification is sent
     * here.
     */
    public void addItem(CancelBean message, int viewType) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (viewTypes == null) {
            items.clear();
            viewTypes = new ArrayList<>();
        }

        items.add(message);
        viewTypes.add(viewType);
    }



    /**
     * Every view type uses the same layout; the type only changes what bind shows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewHolder, int i) {
        View view = inflater.inflate(R.layout.layout_radiobutton_item, viewHolder, false);

        return new CancelReasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        super.onBindViewHolder(viewHolder, i);
         BaseViewHolder holder = (BaseViewHolder) viewHolder;
        CancelBean item = items.get(i);
        holder.bind(item);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type stored by addItem for this position. For example, a row added with
        // viewType 2 shows its detail box when selected, and any other type keeps it hidden.
        return viewTypes.get(position);
    }

    class CancelReasonViewHolder extends BaseViewHolder<CancelBean> {
        private TextView divider;
        private TextView headerText;
        private ImageView rejectIcon;
        private LinearLayout detailLayout;
        private EditText requestEdit;
        private LinearLayout translateLayout;
        private TextView numText;
        private MaxLengthTextWatcher textWatcher;

        public CancelReasonViewHolder(View itemView) {
            super(itemView);
            divider = (TextView) itemView.findViewById(R.id.tv_zone_divide_line);
            headerText = (TextView) itemView.findViewById(R.id.tv_header);
            rejectIcon = (ImageView) itemView.findViewById(R.id.img_reject);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detail_message_layout);
            requestEdit = (EditText) itemView.findViewById(R.id.et_messagectx_request);
            translateLayout = (LinearLayout) itemView.findViewById(R.id.ll_translate);
            // The detail box starts hidden, and bind shows it again only for the selected type-2
            // row.
            detailLayout.setVisibility(View.GONE);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
        }

        @Override
        public void bind(final CancelBean item) {
            // Reset to hidden on every bind, because a recycled holder may still show the box from
            // the row it held before.
            detailLayout.setVisibility(View.GONE);
            // The first row has no divider above it; every later row shows one.
            if (getAdapterPosition() == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // For example, with selectedPosition 3, row 3 gets a selected icon and shows its box
            // only if its type is 2. Every other row gets an unselected icon and keeps its box
            // hidden.
            if (selectedPosition == getAdapterPosition()) {
                rejectIcon.setSelected(true);
                if (getItemViewType() == 2) {
                    detailLayout.setVisibility(View.VISIBLE);
                } else {
                    detailLayout.setVisibility(View.GONE);
                }

            } else {
                rejectIcon.setSelected(false);
            }
            headerText.setText(item.headerText);
            // The tap toggles the row based on its icon's current state. Tapping the selected row
            // clears the selection to -1; tapping any other row moves the selection there.
            // notifyDataSetChanged then rebinds all rows, so the previously selected row loses its
            // mark. The listener gets -1 as the position when a tap clears the selection.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rejectIcon.isSelected()) {
                        rejectIcon.setSelected(false);
                        selectedPosition = -1;
                        selected = false;
                    } else {
                        rejectIcon.setSelected(true);
                        selectedPosition = getAdapterPosition();
                        selected = true;
                    }
                    notifyDataSetChanged();
                    selectedReasonType = item.reasonType;
                    itemClickListener.onItemClick(itemView, selectedPosition, item);

                }
            });

            // Removing the watcher from the previous bind first keeps a recycled EditText to one
            // watcher instead of adding one more on each bind.
            if (textWatcher != null) {
                requestEdit.removeTextChangedListener(textWatcher);
            }
            // The watcher is given a limit of 1000 along with the edit field and the number label.
            MaxLengthTextWatcher tw = new MaxLengthTextWatcher(1000, requestEdit, numText);
            requestEdit.addTextChangedListener(tw);
            textWatcher = tw;
            // The adapter's context is cast to Activity here, so a tap on this area throws
            // ClassCastException unless the adapter was built with an Activity.
            translateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatStarter chatStarter = new ChatStarter((Activity) context, SessionManager.getApi().getCurrentProfile(), requestEdit);
                }
            });
        }
    }

}
