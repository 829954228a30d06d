/*
 * Lists popular cities, each row with a city title, a horizontal strip of hosts built by
 * AdapterPopCountryList through HorizontalListHelper, and the selected country's image as a
 * background shown on the first row only. setItems copies the given list and stores a list mode,
 * setCountry supplies the country whose image each bind loads, and setListener supplies the
 * callback that each holder hands to its host adapter when the holder is created, so it must be
 * set before rows are created. The hosts of the city named "other" are kept in adapter-level
 * fields shared by all holders.
 */
package com.zenvitor.android.adapters.tpAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.bean.PopularCountryDetailBean;
import com.zenvitor.android.controllers.HorizontalListHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryBean;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.ScreenUtils;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class PopularCityAdapter<T> extends RecyclerView.Adapter {
    LayoutInflater inflater;
    List<T> items;
    /**
     * Set by each setItems call; mode 1 makes the "other" city's host strip replace its list
     * instead of appending to it.
     */
    private int listMode;
    /**
     * Only a non-null country replaces it, so passing null keeps the previous one.
     */
    PopularCountryBean selectedCountry;
    private final ProfileContext profileSource;
    private CityItemListener listener;
    /**
     * Host list of the "other" city, shared by every holder of this adapter instead of kept per
     * row.
     */
    private List<PopularCountryDetailBean.HostListBean> hostList;
    /**
     * The bean list last appended into hostList, compared by identity so binding the same bean
     * again does not add its hosts twice.
     */
    private List<PopularCountryDetailBean.HostListBean> appendedHosts;
    /**
     * Callback type passed on to the host adapter; this class never calls it itself.
     */
    public interface CityItemListener<T>{
        void onItemSelected(T obj);
        void onItemAction(T obj);
    }

    private final Context context;

    public PopularCityAdapter(Context context, ProfileContext profileSource) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.profileSource = profileSource;
        items = new ArrayList<>();
    }

    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list do not show
     * until the next call.
     */
    public void setItems(List<T> items, int listMode) {
        this.listMode = listMode;
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setCountry(PopularCountryBean country) {
        if (country != null) {
            this.selectedCountry = country;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root params are not resolved against the
        // RecyclerView.
        View view = inflater.inflate(R.layout.item_popular_city_new,null);
        CityViewHolder holder = new CityViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CityViewHolder baseHolder = (CityViewHolder)holder;
        T item = items.get(position);
        // Only position 0 shows the background image; every other row hides it.
        if(position== 0) {
            baseHolder.setBackgroundVisible(true);
        }else {
            baseHolder.setBackgroundVisible(false);
        }
        baseHolder.bindItem(item,selectedCountry);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they stay stable only while the list order does not change.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(CityItemListener listener) {
        this.listener = listener;
    }

    public class CityViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        LinearLayout titleLayout;
        LinearLayout parentLayout;
        ImageView backgroundImage;
        AdapterPopCountryList hostAdapter;
        HorizontalListHelper horizontalHelper;
        public CityViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view){
            titleText = (TextView) view.findViewById(R.id.tv_title);
            titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
            parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
            horizontalHelper = new HorizontalListHelper(parentLayout);
            backgroundImage = (ImageView) view.findViewById(R.id.iv_background);
            // The host adapter takes the listener at holder creation, so a later setListener call
            // does not reach holders that already exist.
            hostAdapter = new AdapterPopCountryList(profileSource,context, listener);
        }

        private void setBackgroundVisible(boolean visible){
            backgroundImage.setVisibility(visible?View.VISIBLE:View.GONE);
        }
        private void bindItem(T itemBean, PopularCountryBean selectItem) {
            // Items of any other type are skipped, and the row keeps what it showed before.
            if (itemBean instanceof PopularCountryDetailBean.HostBaseBean){
                bindCityItem(itemBean, selectItem);
            }
        }

        /**
         * The background load at the end runs for every bound item, even when cityItem is null,
         * and reads selectCity, so setCountry must have been called first.
         */
        private void bindCityItem(T itemBean, PopularCountryBean selectCity){
            PopularCountryDetailBean.HostBaseBean cityItem = (PopularCountryDetailBean.HostBaseBean) itemBean;
            if ( cityItem!= null){
                updateWidth();
                if (cityItem.city != null) {
                    // Falls back to the English name when the localized name is empty.
                    titleText.setText(TextUtils.isEmpty(cityItem.city.name)?cityItem.city.name_en:cityItem.city.name);
                }
                if (cityItem.city != null && !TextUtils.isEmpty(cityItem.city.name_en)){
                    // For the "other" city in mode 1, hostList is a copy of this bean's list. In
                    // other modes, each new bean's hosts are appended to that copy once.
                    if (cityItem.city.name_en.equals("other")){
                        if (listMode ==1 ){
                            if (cityItem.hostList != null && cityItem.hostList.size() > 0){
                                titleLayout.setVisibility(View.VISIBLE);
                                hostList = new ArrayList<>(cityItem.hostList);
                                appendedHosts = null;
                                hostAdapter.setItems(hostList);
                                horizontalHelper.setAdapter(hostAdapter);
                            } else{
                                titleLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (cityItem.hostList != null && cityItem.hostList.size() > 0){
                                if (hostList == null) {
                                    hostList = new ArrayList<>();
                                }
                                if (appendedHosts != cityItem.hostList) {
                                    hostList.addAll(cityItem.hostList);
                                    appendedHosts = cityItem.hostList;
                                }
                                hostAdapter.setItems(hostList);
                                horizontalHelper.setAdapter(hostAdapter);
                            }
                        }
                    } else{
                         if (cityItem.hostList != null && cityItem.hostList.size() > 0){
                            titleLayout.setVisibility(View.VISIBLE);
                            // A regular city shows its own host list directly and leaves the
                            // shared hostList untouched.
                            hostAdapter.setItems(cityItem.hostList);
                            horizontalHelper.setAdapter(hostAdapter);
                        } else{
                            titleLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            /** 背景图片下载*/
            com.bumptech.glide.Glide.with(ProgramHelper.getContext())
                    .load(selectCity.getImage())
                    .placeholder(R.drawable.ic_default_city_detail)
                    .error(R.drawable.ic_default_city_detail)
                    .into(backgroundImage);
        }


        /**
         * Stretches the title and background to at least the screen width.
         */
        private void updateWidth() {
            titleLayout.setMinimumWidth(ScreenUtils.getScreenWidth(ProgramHelper.getContext()));
            backgroundImage.setMinimumWidth(ScreenUtils.getScreenWidth(ProgramHelper.getContext()));
        }

    }
}
