/*
 * Shows a mixed search list in a RecyclerView with three row kinds: zone results or history
 * entries, one row of popular-area tags, and countries grouped under first-letter headers. Each
 * MultiTypeSearchBean has one filled field, and getItemViewType picks the row kind from it.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the bean to that
 * holder's bind. The static create methods wrap raw lists into these beans, and setItems stores
 * them and records where the countries begin. Row taps and deletes go to the ItemActionListener
 * set through setSearchClickListener, while expand icons open ActivityGetLocation.
 */
package com.zenvitor.android.adapters.tpAdapter.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.PopularSearchAreaAdapter;
import com.zenvitor.android.bean.CountryListBean;
import com.zenvitor.android.bean.PopularSearch;
import com.zenvitor.android.entities.tpdata.bean.MultiTypeSearchBean;
import com.zenvitor.android.entities.tpdata.bean.ZoneSearchBean;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.ui.activities.ActivityGetLocation;
import com.zenvitor.android.ui.activities.ActivitySearch;
import com.zenvitor.android.ui.widgets.flowlayout.FlowLayout;
import com.zenvitor.android.ui.widgets.flowlayout.TagFlowLayout;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeSearchAdapter extends BaseListAdapter<MultiTypeSearchBean> {

    private ItemActionListener clickListener;
    /**
     * Index of the first row holding a country. CountryViewHolder.bind always shows a letter
     * header there, because the row above it is not a country. Set by setItems.
     */
    private int firstCountryPosition = 0;
    /**
     * Compared with ZoneSearchBean.isBottom and CountryBean.isbottom; a match shows the expand
     * icon on that row.
     */
    private final String defaultKey = "0";

    public MultiTypeSearchAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps a reference to the passed list and scans it for the first bean with countryBean set.
     * Example: two zone beans and one popular bean before the countries give firstCountryPosition
     * 3. If no bean has a country, the earlier value stays, which is 0 at first. The list must not
     * be null.
     */
    public void setItems(List<MultiTypeSearchBean> items) {
        this.items = items;
        for (int i=0; i<this.items.size();i++){
            MultiTypeSearchBean bean = this.items.get(i);
            if (bean.countryBean != null){
                firstCountryPosition = i;
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // These type numbers match the values getItemViewType returns, and each holder extends
        // BaseViewHolder so that onBindViewHolder can cast it and call bind.
        if (viewType == 0) {
            //做为一种视图显示
            View view = inflater.inflate(R.layout.item_search_zone, parent, false);
            holder = new ZoneViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_search_popular_area, parent, false);
            holder = new PopularAreaViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_index_country, parent, false);
            holder = new CountryViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The cast holds because onCreateViewHolder only creates BaseViewHolder subclasses for the
        // three types that getItemViewType returns.
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        MultiTypeSearchBean bean = items.get(position);
        viewHolder.bind(bean);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in order: a zone bean wins, then a non-empty popular list, and anything else is
        // treated as a country row. Example: a bean with only countryBean set gives 2, and so does
        // one with an empty popularSearchAreaList and no zone.
        MultiTypeSearchBean bean = items.get(position);
        if (bean.zoneSearchBean != null) {
            return 0;
        } else if (bean.popularSearchAreaList != null && bean.popularSearchAreaList.size() >= 1) {
            return 1;
        }else{
            return 2;
        }
    }

    class ZoneViewHolder extends BaseViewHolder<MultiTypeSearchBean> {
        private TextView dividerLine;
        private ImageView expandIcon;
        private TextView nameText;
        private ImageView deleteIcon;
        private LinearLayout historyTip;
        public ZoneViewHolder(View view) {
            super(view);
            dividerLine = (TextView) view.findViewById(R.id.tv_divide_line);
            expandIcon = (ImageView) view.findViewById(R.id.iv_zone_expand);
            nameText = (TextView) view.findViewById(R.id.tv_zone_name);
            deleteIcon = (ImageView) view.findViewById(R.id.iv_zone_delete);
            historyTip = (LinearLayout) view.findViewById(R.id.search_history_tip);
        }

        @Override
        public void bind(final MultiTypeSearchBean bean) {
            // Visibilities are reset on every bind because a recycled holder keeps the state of
            // the row it showed before.
            nameText.setText(bean.zoneSearchBean.showZoneName);
            historyTip.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            // The top row has no divider above it.
            if (getAdapterPosition() == 0) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
            // Search results get an optional expand icon and a tap handler. History entries get a
            // delete icon instead, and only the first row shows the history header.
            if (bean.zoneSearchBean.dataSource == ZoneSearchBean.SOURCE_SEARCH){
                if (defaultKey.equals(bean.zoneSearchBean.isBottom)) {
                    expandIcon.setVisibility(View.VISIBLE);
                    expandIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens ActivityGetLocation with this zone's location data. The
                            // context must be an ActivitySearch, which receives the result under
                            // request code 1.
                            Intent intent = new Intent(context, ActivityGetLocation.class);
                            intent.putExtra("activity_search_from", "activity_search_from");
                            intent.putExtra("DATA", bean.zoneSearchBean.locationData);
                            ((ActivitySearch)context).startActivityForResult(intent, 1);
                        }
                    });
                } else {
                    expandIcon.setVisibility(View.GONE);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time, so the reported position
                        // follows the row if items move after binding. The zone bean is passed as
                        // the data.
                        clickListener.onItemClick(itemView, getAdapterPosition(), bean.zoneSearchBean);
                    }
                });
            } else if (bean.zoneSearchBean.dataSource == ZoneSearchBean.SOURCE_HISTORY){
                //历史查询记录
                if (getAdapterPosition() == 0)
                    historyTip.setVisibility(View.VISIBLE);
                else
                    historyTip.setVisibility(View.GONE);
                expandIcon.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);

                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only reports the delete with the current position; removing the entry
                        // and refreshing the list are left to the listener.
                        clickListener.onItemDelete(itemView, getAdapterPosition());
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(itemView, getAdapterPosition(), bean.zoneSearchBean);
                    }
                });
            }
        }
    }

    class PopularAreaViewHolder extends BaseViewHolder<MultiTypeSearchBean> {
        private TagFlowLayout tagLayout;
        private LinearLayout tipLayout;
        public PopularAreaViewHolder(View view) {
            super(view);
            tagLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout_popular_area);
            tipLayout = (LinearLayout) view.findViewById(R.id.popular_search_area_tip);
        }

        @Override
        public void bind(final MultiTypeSearchBean bean) {
            // Views are filled only when the area list is non-empty, matching the check that
            // getItemViewType uses for type 1.
            if (bean != null && bean.popularSearchAreaList.size() > 0){
                tagLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.VISIBLE);
                // A new tag adapter is built on each bind from this bean's area list.
                PopularSearchAreaAdapter popularAdapter = new PopularSearchAreaAdapter(context, bean.popularSearchAreaList);
                tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        // The tag position indexes popularSearchAreaList directly, so the listener
                        // receives the tapped PopularSearchArea rather than the row bean.
                        PopularSearch.PopularSearchArea model = bean.popularSearchAreaList.get(position);
                        clickListener.onItemClick(view, position, model);
                        return true;
                    }
                });
                tagLayout.setAdapter(popularAdapter);
            }
        }
    }

    class CountryViewHolder extends BaseViewHolder<MultiTypeSearchBean> {
        private TextView indexText;
        private TextView nameEnText;
        private TextView nameLocalText;
        private ImageView expandIcon;
        private TextView dividerText;
        private RelativeLayout areaLayout;
        public CountryViewHolder(View view) {
            super(view);
            indexText = (TextView) view.findViewById(R.id.tv_index);
            nameEnText = (TextView) view.findViewById(R.id.tv_name_en);
            nameLocalText = (TextView) view.findViewById(R.id.tv_name_local);
            expandIcon = (ImageView) view.findViewById(R.id.iv_zone_expand);
            dividerText = (TextView) view.findViewById(R.id.tv_item_divide);
            areaLayout = (RelativeLayout) view.findViewById(R.id.area_layout);
        }

        @Override
        public void bind(final MultiTypeSearchBean bean) {
            if (bean != null) {
                // The letter header is the first character of name_en, dropped when the previous
                // row starts with the same character. Example: Austria after Argentina shows no
                // header but a divider, while Belgium after Austria shows B. Countries must run
                // contiguously from firstCountryPosition so the row above is also a country, and
                // name_en needs at least one character.
                String sectionFirst = "";
                sectionFirst += bean.countryBean.name_en.charAt(0);
                if (getAdapterPosition() != firstCountryPosition && sectionFirst.equals("" + items.get(getAdapterPosition() -1).countryBean.name_en.charAt(0))) {
                    sectionFirst = null;
                }
                if (sectionFirst != null) {
                    indexText.setVisibility(View.VISIBLE);
                    indexText.setText(sectionFirst);
                    dividerText.setVisibility(View.GONE);
                } else {
                    indexText.setVisibility(View.GONE);
                    dividerText.setVisibility(View.VISIBLE);
                }

                // Each name view is hidden when its text is null or empty.
                if (!TextUtils.isEmpty(bean.countryBean.name_en)) {
                    nameEnText.setVisibility(View.VISIBLE);
                    nameEnText.setText(bean.countryBean.name_en);
                } else {
                    nameEnText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(bean.countryBean.name)) {
                    nameLocalText.setVisibility(View.VISIBLE);
                    nameLocalText.setText(bean.countryBean.name);
                } else {
                    nameLocalText.setVisibility(View.GONE);
                }

                if (defaultKey.equals(bean.countryBean.isbottom)) {
                    expandIcon.setVisibility(View.VISIBLE);
                    expandIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Packs the country into location data for ActivityGetLocation: code
                            // becomes the address, name_en the address line, name the city, id the
                            // source, and level the int type. The result returns to ActivitySearch
                            // under request code 1.
                            ActivityGetLocationData locationData = new ActivityGetLocationData();
                            locationData.setAddress(bean.countryBean.code);
                            locationData.setAddressLine(bean.countryBean.name_en);
                            locationData.setCity(bean.countryBean.name);
                            locationData.setSource(bean.countryBean.id);
                            locationData.setType(Integer.valueOf(bean.countryBean.level).intValue());
                            Intent intent = new Intent(context, ActivityGetLocation.class);
                            intent.putExtra("activity_search_from", "activity_search_from");
                            intent.putExtra("DATA", locationData);
                            ((ActivitySearch)context).startActivityForResult(intent, 1);
                        }
                    });
                } else {
                    expandIcon.setVisibility(View.GONE);
                }
                // Only the area layout handles taps here, but the whole itemView is reported along
                // with the country bean.
                areaLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(itemView, getAdapterPosition(), bean.countryBean);
                    }
                });
            }
        }
    }

    /**
     * Must be set before any row is tapped, because the click handlers call clickListener without
     * a null check.
     */
    public void setSearchClickListener(ItemActionListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both callbacks are empty by default, so a caller overrides only the ones it needs.
     */
    public static abstract class ItemActionListener{
        public void onItemClick(View view, int position, Object data){};
        public void onItemDelete(View view, int position){};
    }

    /**
     * Wraps each zone in its own bean so that getItemViewType returns 0 for it, keeping the list
     * order.
     */
    public static List<MultiTypeSearchBean> createZoneBeans(List<ZoneSearchBean> list) {
        List<MultiTypeSearchBean> result = new ArrayList<>();
        for (int i=0;i<list.size();i++) {
            MultiTypeSearchBean searchBean = new MultiTypeSearchBean();
            searchBean.zoneSearchBean = list.get(i);
            result.add(searchBean);
        }
        return result;
    }

    /**
     * One bean carries the whole area list, which gives a single tag row of type 1 when the list
     * is non-empty.
     */
    public static MultiTypeSearchBean createPopularBean(List<PopularSearch.PopularSearchArea> list) {
        MultiTypeSearchBean searchBean = new MultiTypeSearchBean();
        searchBean.popularSearchAreaList = list;
        return searchBean;
    }

    /**
     * Wraps each country in its own bean of type 2, keeping the order. Headers appear only where
     * consecutive countries change first letter, so an unsorted list repeats letters.
     */
    public static List<MultiTypeSearchBean> createCountryBeans(List<CountryListBean.CountryBean> list) {
        List<MultiTypeSearchBean> result = new ArrayList<>();
        for (int i=0;i<list.size();i++) {
            MultiTypeSearchBean countryBean = new MultiTypeSearchBean();
            countryBean.countryBean = list.get(i);
            result.add(countryBean);
        }
        return result;
    }
}
