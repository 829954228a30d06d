/*
 * Builds a fresh tag view for each popular search area in a FlowLayout, with separate labels for
 * the English name and the local name.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.bean.PopularSearch;
import com.zenvitor.android.ui.widgets.flowlayout.FlowLayout;
import com.zenvitor.android.ui.widgets.flowlayout.FlowLayoutAdapter;
import com.zenvitor.travel.android.R;

import java.util.List;

public class PopularSearchAreaAdapter extends FlowLayoutAdapter<PopularSearch.PopularSearchArea> {
    private Context context;
    private LayoutInflater inflater;

    public PopularSearchAreaAdapter(Context context, List<PopularSearch.PopularSearchArea> items) {
        super(items);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(FlowLayout parent, int position, PopularSearch.PopularSearchArea popularSearchArea) {
        View view = inflater.inflate(R.layout.item_popular_search_area, parent, false);
        TextView nameEnText = (TextView) view.findViewById(R.id.tv_area_en);
        TextView nameText = (TextView) view.findViewById(R.id.tv_area);
        if (!TextUtils.isEmpty(popularSearchArea.getNameEn())) {
            nameEnText.setText(popularSearchArea.getNameEn());
        } else {
            nameEnText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(popularSearchArea.getName())) {
            nameText.setText(popularSearchArea.getName());
        } else {
            nameText.setVisibility(View.GONE);
        }
        return view;
    }
}
