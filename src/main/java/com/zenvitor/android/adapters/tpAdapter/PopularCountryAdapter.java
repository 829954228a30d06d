/*
 * Shows popular countries, each row loading the country's image with Glide, fitted and rounded at
 * all corners, and showing the country's name, or the English name when that is empty.
 * setCountries swaps the list reference without notifying, and a tap reports the row's view,
 * adapter position and bean to the base class's itemClickListener.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.entities.tpdata.bean.PopularCountryBean;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.widgets.CornerTransform;
import com.zenvitor.travel.android.R;

import java.util.List;

public class PopularCountryAdapter extends com.zenvitor.android.adapters.tpAdapter.search.BaseListAdapter<PopularCountryBean>{

    public PopularCountryAdapter(Context context) {
        super(context);
    }

    public void setCountries(List<PopularCountryBean> countries) {
        // Keeps the caller's reference directly; the caller must notify the adapter afterwards.
        this.items = countries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_hot_destination,parent,false);
        PopularCountryViewHolder mCountryHolder = new PopularCountryViewHolder(view);
        return mCountryHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);
        ((com.zenvitor.android.adapters.tpAdapter.search.BaseViewHolder)holder).bind(items.get(position));
    }

    class PopularCountryViewHolder extends com.zenvitor.android.adapters.tpAdapter.search.BaseViewHolder<PopularCountryBean >{
        private ImageView imageView;
        private TextView areaText;

        public PopularCountryViewHolder(View view) {
            super(view);
            imageView= (ImageView) view.findViewById(R.id.iv_image);
            areaText = (TextView) view.findViewById(R.id.tv_area);
        }

        @Override
        public void bind(final PopularCountryBean bean) {

            // The corner radius is 3 dp converted to pixels and rounded: at density 2.0 it is
            // (int)(6 + 0.5) = 6 px. FitCenter runs before the corners are cut.
            com.bumptech.glide.Glide.with(ProgramHelper.getContext())
                    .load(bean.getImage())
                    .crossFade()
                    .placeholder(R.drawable.ic_default_city_detail)
                    .error(R.drawable.ic_default_city_detail)
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{
                            new com.bumptech.glide.load.resource.bitmap.FitCenter(context),
                            new CornerTransform(context, (int)(3*context.getResources().getDisplayMetrics().density+0.5f),0, CornerTransform.CornerPosition.ALL)
                    }).into(imageView);
            areaText.setText(TextUtils.isEmpty(bean.getName())?bean.getNameEn():bean.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects where the row is now;
                    // itemClickListener must be set on the base adapter before a tap.
                    itemClickListener.onItemClick(itemView,getAdapterPosition(),bean);
                }
            });
        }
    }
}
