/*
 * Fills a ListView with section rows that each show a city title over a background image. getView
 * reuses a DetailHolder kept in the row's tag, shows the background only on the first row and
 * binds the item together with the adapter's country field. Items may be
 * PopularCountryDetailHostBase or PopularCountryDetailBean.HostBaseBean, and for both the
 * background comes from the country's image rather than from the item.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.bean.PopularCountryDetailBean;
import com.zenvitor.android.controllers.HorizontalListHelper;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryBean;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryDetailHostBase;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.List;

public class AdapterPopularCountryDetail<T> extends BaseAdapter {
    /**
     * items, inflater and country are package-private and are read by getView and the holder; the
     * inflater must be set before the first row is created.
     */
    List<T> items;
    LayoutInflater inflater;
    PopularCountryBean country;

    @Override
    public int getCount() {
        // A null list counts as empty, so an unset adapter shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = items.get(position);

        if (item != null) {
            DetailHolder holder;
            if (convertView == null) {
                holder = new DetailHolder();
                convertView = holder.createView();
                convertView.setTag(holder);
            } else {
                holder = (DetailHolder) convertView.getTag();
            }

            // Only position 0 shows the background; later rows, recycled ones included, hide it
            // again.
            if (position == 0){
                holder.setBackgroundVisible(true);
            } else {
                holder.setBackgroundVisible(false);
            }

            holder.bind(item, country);
            return convertView;

        }
        return null;
    }

    public class DetailHolder {
        View rootView;
        /**
         * Wraps parentLayout for horizontal content and is created once per inflated row.
         */
        HorizontalListHelper layoutHelper;
        TextView titleText;
        LinearLayout parentLayout;
        ImageView background;

        public View createView() {
            if (rootView == null) {
                // Inflating with a null parent ignores the layout root's own layout parameters.
                rootView = inflater.inflate(R.layout.item_popular_city_new, null);
                bindViews(rootView);
            }
            return rootView;
        }

        private void bindViews(final View view) {

            this.titleText = (TextView) view.findViewById(R.id.tv_title);
            this.parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
            layoutHelper = new HorizontalListHelper(parentLayout);
            this.background = (ImageView) view.findViewById(R.id.iv_background);
        }

        private void setBackgroundVisible(boolean isVisible){
            this.background.setVisibility(isVisible == true? View.VISIBLE: View.GONE);
        }

        private void bind(T item, PopularCountryBean country){
            bindCity(item, country);
        }

        private void bindCity(T item, PopularCountryBean country){
            // The title is set only when a city is present, so a reused row can keep the previous
            // city name. The background is loaded in both branches, and the error drawable is
            // shown if the load fails.
            if (item instanceof PopularCountryDetailHostBase){
                PopularCountryDetailHostBase host = (PopularCountryDetailHostBase) item;
                if (host != null && host.getCity() != null){
                    this.titleText.setText(host.getCity().getName());
                }
                // This branch center-crops the image; the HostBaseBean branch below loads it
                // without a crop.
                com.bumptech.glide.Glide.with(ProgramHelper.getContext()).load(country.getImage()).centerCrop().error(R.drawable.default_male).into(background);
            } else if (item instanceof PopularCountryDetailBean.HostBaseBean){
                PopularCountryDetailBean.HostBaseBean hostBaseBean = (PopularCountryDetailBean.HostBaseBean) item;
                if (hostBaseBean != null && hostBaseBean.city != null){
                    this.titleText.setText(hostBaseBean.city.name);
                }
                com.bumptech.glide.Glide.with(ProgramHelper.getContext()).load(country.getImage()).error(R.drawable.default_male).into(background);
            }
        }
    }
}
