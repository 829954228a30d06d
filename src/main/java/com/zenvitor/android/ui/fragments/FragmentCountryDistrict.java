/*
 * Lets the user pick a district from a list the server returns for the place held in an
 * ActivityGetLocationData. Creating the view shows a spinner and sends a GetArea request. Its
 * callback fills areas, the full list, and filteredAreas, the list AreaAdapter shows. Each edit in
 * the search box rebuilds filteredAreas by prefix matching that ignores case and accents. Choices
 * are written back into the same location object and reported through AreaSelectionListener. For
 * that reason setLocationData must be called before the view is created, and setListener before
 * any row is tapped.
 */
package com.zenvitor.android.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.AreaListBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.Request;

public class FragmentCountryDistrict extends HPFragment implements View.OnClickListener{

    private ImageView titleImageView;
    private EditText searchView;
    private ImageView searchIcon;
    private ImageView clearIcon;
    private FrameLayout contentLayout;
    private ListView listView;

    private AreaAdapter adapter;
    private ActivityGetLocationData locationData;
    private TextView nameTextView;
    private TextView localTextView;
    /**
     * The last trimmed search text, updated after every edit.
     */
    private String query = "";
    private View headView;
    private View progressView;
    private ImageView travelView;
    private RotateAnimation progressAnimation;
    private AreaSelectionListener listener;
    private String countryCode;
    private String provinceCode;
    private String cityCode;

    private final String flagYes = "1";
    private final String flagNo = "0";
    /**
     * The rows the adapter shows. A load replaces this list with the response list, and every
     * filter rebuilds it from areas.
     */
    private List<AreaListBean.AreaBean> filteredAreas = new ArrayList<>();
    /**
     * The full list from the last load with results. Filtering reads it but never changes it.
     */
    private List<AreaListBean.AreaBean> areas = new ArrayList<>();
    private ImageView noResultView;
    private TextView titleTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_province, null);
        bindViews(view);

        // The spinner runs until the callback cancels it, and the list and no-result image stay
        // hidden until then.
        progressAnimation = AppUtils.startRotation(travelView);
        listView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);

        // The codes are filled only when the address is non-empty, taken from getAddress,
        // getRegion and getCountryCode in that order. Otherwise all three go to the request as
        // null.
        if(locationData != null && locationData.getAddress() != null && !"".equals(locationData.getAddress())){
            countryCode = locationData.getAddress();
            provinceCode = locationData.getRegion();
            cityCode = locationData.getCountryCode();
        }
        loadAreas();

        adapter = new AreaAdapter();
        listView.setAdapter(adapter);

        headView.setVisibility(View.VISIBLE);

        bindHeader();
        bindListeners();
        return view;
    }

    private void bindViews(View view) {
        titleImageView = (ImageView) view.findViewById(R.id.iv_back);
        searchView = (EditText) view.findViewById(R.id.et_search_context);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);
        clearIcon = (ImageView) view.findViewById(R.id.iv_search_clear);
        contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);
        listView = (ListView) view.findViewById(R.id.lv_list);
        nameTextView = (TextView) view.findViewById(R.id.tv_name_en);
        localTextView = (TextView) view.findViewById(R.id.tv_name_local);
        headView = view.findViewById(R.id.view_head);
        progressView = view.findViewById(R.id.viewProgress);
        travelView = (ImageView) view.findViewById(R.id.travel);
        titleTextView = (TextView) view.findViewById(R.id.tv_title);
        noResultView = (ImageView) view.findViewById(R.id.iv_no_find);
    }

    /**
     * Fills the header only when an address line exists; otherwise the layout's text stays. With a
     * country code, a second line shows city, country and postal code, unless the postal code
     * equals the country code. In that case only the name line shows, just as when the country
     * code is empty.
     */
    private void bindHeader() {
        if(locationData != null && !TextUtils.isEmpty(locationData.getAddressLine()))
        {
            if(!TextUtils.isEmpty(locationData.getCountryCode()))
            {
                titleTextView.setText(locationData.getCountryCode());

                if(locationData.getPostalCode().equals(locationData.getCountryCode()))
                {
                    DisplayFormatter.setAddressLine(locationData.getAddressLine(),locationData.getRegion(),locationData.getCountryCode(), nameTextView);
                    localTextView.setVisibility(View.GONE);
                }
                else
                {
                    DisplayFormatter.setAddressLine(locationData.getAddressLine(), locationData.getRegion(), locationData.getCountryCode(), nameTextView);
                    DisplayFormatter.setAddressLine(locationData.getCity(),locationData.getCountry(),locationData.getPostalCode(), localTextView);
                }
            }
            else
            {
                titleTextView.setText(locationData.getCountryCode());
                DisplayFormatter.setAddressLine(locationData.getAddressLine(), locationData.getRegion(), locationData.getCountryCode(), nameTextView);
                localTextView.setVisibility(View.GONE);
            }
        }
    }

    private void filterAreas(String searchContent) {
        // Null or empty text restores the full list and shows the header row. Any other text hides
        // the header and keeps only the areas that match.
        if(searchContent == null || "".equals(searchContent)){
            headView.setVisibility(View.VISIBLE);
            filteredAreas.clear();
            filteredAreas.addAll(areas);
            adapter.notifyDataSetChanged();
        }else {
            filteredAreas.clear();
            // An English collator at PRIMARY strength ignores case and accents. For example,
            // comparing "zür" with "zur" gives 0, so the query "zur" matches the name "Zürich"
            // once it is lowercased and cut to three characters.
            Collator collator = Collator.getInstance(Locale.ENGLISH);
            collator.setStrength(Collator.PRIMARY);
            for (int i=0; i<areas.size(); i++)
            {
                if (matchesArea(searchContent, areas.get(i), collator))
                    filteredAreas.add(areas.get(i));
            }
            headView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Tests run in order: the query as a prefix of name, then of name_en, then of any
     * space-separated word of city, then of city_en. Each test first checks that the query is no
     * longer than the text, so substring stays in range. For example, city_en "Old Town" with the
     * query "tow" matches on the word "Town". All four fields are read without null checks.
     */
    private boolean matchesArea(String searchContent, AreaListBean.AreaBean area, Collator collator) {

        if (searchContent.length() <= area.name.length() && (collator.compare(area.name.toLowerCase().substring(0,searchContent.length()), searchContent) == 0))
            return true;
        else if (searchContent.length() <= area.name_en.length() && (collator.compare(area.name_en.toLowerCase().substring(0,searchContent.length()), searchContent) == 0))
            return true;
        else
        {
            // split(" ") yields empty words where spaces are doubled. These match only an empty
            // query, which filterAreas never passes here.
            String tags[] = area.city.split(" ");
            String tags_en[] = area.city_en.split(" ");

            // Trimming here affects only the word tests; text from the TextWatcher is already
            // trimmed.
            searchContent = searchContent.trim();

            for(String tag:tags)
            {
                tag = tag.trim();
                if (searchContent.length() <= tag.length() && (collator.compare(tag.toLowerCase().substring(0,searchContent.length()), searchContent) == 0))
                    return true;
            }
            for(String tag:tags_en)
            {
                tag = tag.trim();
                if (searchContent.length() <= tag.length() && (collator.compare(tag.toLowerCase().substring(0,searchContent.length()), searchContent) == 0))
                    return true;
            }
            return false;
        }
    }

    private void bindListeners() {
        titleImageView.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        headView.setOnClickListener(this);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters at once. Clearing the box with setText("") also lands here
                // and restores the full list.
                query = searchView.getText().toString().trim();
                filterAreas(query);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // Passes locationData back unchanged, and it may be null.
                if (listener != null)
                    listener.onAreaSelected(locationData);
                break;
            case R.id.iv_search:
                // The icons swap only for a non-empty query; the list is refiltered either way.
                if(!"".equals(query)) {
                    searchIcon.setVisibility(View.GONE);
                    clearIcon.setVisibility(View.VISIBLE);
                }
                filterAreas(query);
                break;
            case R.id.iv_search_clear:
                // setText fires the TextWatcher, which resets query and restores the full list.
                searchView.setText("");
                clearIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.view_head:
                if(listener != null)
                {
                    // A header tap confirms the location itself with type 2, so locationData must
                    // be set before this tap.
                    locationData.setType(2);
                    listener.onAreaConfirmed(locationData);
                }
                break;
            default:
                break;
        }
    }

    private void loadAreas() {
        String signature = DisplayFormatter.buildSignature(getProfile(), "GetArea");

        RequestParams requestParams = new RequestParams();
        requestParams.put("BundleID", My.Application.getBundleId());
        if(AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext())))
            requestParams.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
        HttpClientManager.getInstance().addCommonHeaders(requestParams);

        // The request carries this fragment as its tag, along with the profile's signature,
        // account name, user id and language. The country, province and city codes may be null
        // when no address was set.
        UploadRequest req = HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this).params("signature", signature)
                .params("action", "GetArea")
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("country", countryCode)
                .params("province", provinceCode)
                .params("city", cityCode)
                .params("flag", 8)
                .params("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
                .mode(RequestMode.DEFAULT);

        req.execute(new JsonCallback<AreaListBean>(AreaListBean.class) {
            @Override
            public void onResponse(boolean isFromCache, AreaListBean areasBean, Request request, Response response) {
                // A null response changes nothing, so the spinner keeps turning. The views switch
                // only when progressAnimation is non-null.
                if (response != null) {
                    if (response.isSuccessful()) {
                        if (areasBean != null && areasBean.list != null && areasBean.list.size() > 0) {
                            if(progressAnimation != null)
                            {
                                progressAnimation.cancel();
                                listView.setVisibility(View.VISIBLE);
                                progressView.setVisibility(View.GONE);
                                noResultView.setVisibility(View.GONE);
                            }
                            // filteredAreas now points at the response's own list, while areas
                            // gets a copy of its items. Later filtering clears and refills that
                            // response list but never touches areas.
                            filteredAreas = areasBean.list;
                            areas.clear();
                            areas.addAll(filteredAreas);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty or missing list shows the no-result image and the no_city
                            // toast.
                            if(progressAnimation != null)
                            {
                                progressAnimation.cancel();
                                listView.setVisibility(View.GONE);
                                progressView.setVisibility(View.GONE);
                                noResultView.setVisibility(View.VISIBLE);
                            }
                            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getContextString(R.string.no_city), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // A failed status shows the no-result image and the connection toast.
                        if(progressAnimation != null)
                        {
                            progressAnimation.cancel();
                            listView.setVisibility(View.GONE);
                            progressView.setVisibility(View.GONE);
                            noResultView.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getContextString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Must be called before onCreateView, which reads this location to choose the area codes and
     * fill the header.
     */
    public void setLocationData(ActivityGetLocationData data)
    {
        locationData = data;
    }

    /**
     * A row tap calls this listener directly, so it must be set before any row is tapped.
     */
    public void setListener(AreaSelectionListener listener)
    {
        this.listener = listener;
    }

    /**
     * onAreaSelected receives the back action. onAreaConfirmed receives the header tap with type
     * 2, or a row whose isbottom is not "0" with type 3.
     */
    public interface AreaSelectionListener
    {
        void onAreaSelected(ActivityGetLocationData location);
        void onAreaConfirmed(ActivityGetLocationData location);
    }

    /**
     * Reads filteredAreas directly, so callers change that list and then call
     * notifyDataSetChanged. getItem returns null, and item ids are the row positions.
     */
    class AreaAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return filteredAreas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            AreaItemHolder holder = null;
            View result = convertView;
            // A reused row keeps its holder in the view tag, so findViewById runs once per
            // inflated row.
            if (result == null){
                result = View.inflate(getActivity(), R.layout.item_index_country, null);
                holder = new AreaItemHolder(result);
                result.setTag(holder);
            }else {
                holder = (AreaItemHolder) result.getTag();
            }

            final AreaListBean.AreaBean area = filteredAreas.get(i);
            // A row shows the first letter of name_en only when it differs from the previous
            // row's. For example, "Aba", "Abu", "Bac" show "A", nothing, "B". So the response
            // order decides the grouping, and a row with an empty name_en shows no letter.
            String sortLetters = TextUtils.isEmpty(area.name_en) ? null : area.name_en.charAt(0)+"";
            if (i != 0 && sortLetters != null) {
                AreaListBean.AreaBean pre_area = filteredAreas.get(i-1);
                String preLetters = TextUtils.isEmpty(pre_area.name_en) ? null : pre_area.name_en.charAt(0)+"";
                if (sortLetters.equals(preLetters)){
                    sortLetters = null;
                }
            }
            holder.indexText.setText(sortLetters);
            holder.indexText.setVisibility(sortLetters != null?View.VISIBLE:View.GONE);
            // Rows whose isbottom is "0" get the expand icon. On tap these rows update the
            // location but do not confirm it.
            if("0".equals(area.isbottom))
                holder.expandIcon.setVisibility(View.VISIBLE);
            else
                holder.expandIcon.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(area.name_en)) {
                holder.nameEnText.setVisibility(View.VISIBLE);
                holder.nameEnText.setText(area.name_en);
            }else{
                holder.nameEnText.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(area.name)) {
                holder.nameLocalText.setVisibility(View.VISIBLE);
                holder.nameLocalText.setText(area.name);
            }else{
                holder.nameLocalText.setVisibility(View.GONE);
            }

            //index字类表显示，位置设置
            if (sortLetters != null) {
                holder.indexText.setVisibility(View.VISIBLE);
                holder.indexText.setText(sortLetters);
                holder.divideText.setVisibility(View.GONE);
            } else {
                holder.indexText.setVisibility(View.GONE);
                holder.divideText.setVisibility(View.VISIBLE);
            }
            holder.areaLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Each tap first writes name_en and name into locationData, so even a row that
                    // is not confirmed changes the shared object.
                    if(locationData != null && area != null) {
                        locationData.setDistrict(area.name_en);
                        locationData.setFormattedAddress(area.name);
                        // Only rows whose isbottom is not "0" set type 3 and use the area id as
                        // source before confirming.
                        if(!"0".equals(area.isbottom)) {
                            locationData.setType(3);
                            locationData.setSource(area.id);
                            listener.onAreaConfirmed(locationData);
                        }
                    }
                }
            });
            return result;
        }
    }

    /**
     * Holds a row's child views: indexText starts a letter group, and divideText separates rows
     * within one group.
     */
    private class AreaItemHolder {
        TextView nameEnText;
        TextView nameLocalText;
        TextView indexText;
        ImageView expandIcon;
        RelativeLayout areaLayout;
        private TextView divideText;
        public AreaItemHolder(View view){
            this.indexText = (TextView) view.findViewById(R.id.tv_index);
            this.nameEnText = (TextView) view.findViewById(R.id.tv_name_en);
            this.nameLocalText = (TextView) view.findViewById(R.id.tv_name_local);
            this.areaLayout = (RelativeLayout) view.findViewById(R.id.area_layout);
            this.expandIcon = (ImageView) view.findViewById(R.id.iv_zone_expand);
            this.divideText = (TextView) view.findViewById(R.id.tv_item_divide);
        }
    }
}
