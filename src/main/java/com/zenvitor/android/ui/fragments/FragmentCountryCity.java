/*
 * Lets the user pick an area inside the country and province held by a host-supplied
 * ActivityGetLocationData, either from a full list or by name search. onCreateView requests the
 * list with the GetArea action and shows it through AreaIndexAdapter with first-letter group
 * headings. Typing two or more characters schedules a debounced SearchArea request; its city and
 * county results are ranked by classifyMatches into exact, prefix, partial and fuzzy buckets,
 * which mergeMatchBuckets joins into resultList for SearchResultAdapter. Header and row clicks
 * write the chosen area into the same locationData instance and hand it to LocationCallback,
 * either to choose it or to open the district level. The keyword field is shared by the text
 * watcher, the search button and the search callback, which uses it to drop replies for an
 * outdated keyword.
 */
package com.zenvitor.android.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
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
import com.zenvitor.android.bean.AreaSearchListBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.ui.activities.ActivityGetLocation;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.Request;

/**
 * The host must call setLocationData before the view is created, because onCreateView reads the
 * country and province from it at once, and setListener before the user can click, because the
 * header and row handlers call listener directly.
 */
public class FragmentCountryCity extends HPFragment implements View.OnClickListener {

    /**
     * Trimmed text of the search box, rewritten on every edit; the debounced search, the search
     * button and the search reply all read this field rather than a captured copy, so they always
     * see the latest input.
     */
    private String keyword = "";
    private TextView titleText;
    private ImageView backButton;
    private EditText searchInput;
    private ImageView searchButton;
    private ImageView clearButton;
    private FrameLayout contentLayout;
    private ListView listView;
    private TextView nameEnText;
    private TextView nameLocalText;
    private View headView;
    private View progressView;
    private AreaIndexAdapter areaAdapter;
    private ActivityGetLocationData locationData;

    /**
     * Country and province values sent with GetArea; filled from locationData in onCreateView and
     * left null when its address is empty.
     */
    private String countryId;
    private String provinceId;
    /**
     * Spinner animation returned by AppUtils.startRotation; the GetArea reply cancels it and
     * switches the loading views only while it is non-null.
     */
    private RotateAnimation loadingAnimation;
    private ImageView loadingIcon;
    private ImageView noFindImage;
    /**
     * Full area list from the last GetArea reply; AreaIndexAdapter reads this field directly, so
     * replacing the reference and calling notifyDataSetChanged is enough to refresh it.
     */
    private List<AreaListBean.AreaBean> areaList = new ArrayList<AreaListBean.AreaBean>();
    private List<AreaListBean.AreaBean> filteredAreas = new ArrayList<AreaListBean.AreaBean>();
    private SearchResultAdapter searchAdapter;

    /**
     * Raw city and county results of the latest SearchArea reply, replaced by reference on each
     * successful reply and read by classifyMatches.
     */
    private List<AreaSearchListBean.CityListBean> searchCities = new ArrayList<AreaSearchListBean.CityListBean>();
    private List<AreaSearchListBean.CountyListBean> searchCounties = new ArrayList<AreaSearchListBean.CountyListBean>();
    /**
     * Ranked search rows shown by SearchResultAdapter; rebuilt from scratch by mergeMatchBuckets
     * for every search.
     */
    private List<AreaListBean.AreaBean> resultList = new ArrayList<AreaListBean.AreaBean>();

    /**
     * Scratch buckets filled by classifyMatches and emptied again by mergeMatchBuckets after
     * copying, so each search starts with all four empty.
     */
    private List<AreaListBean.AreaBean> exactMatches = new ArrayList<AreaListBean.AreaBean>();
    private List<AreaListBean.AreaBean> wordPrefixMatches = new ArrayList<AreaListBean.AreaBean>();
    private List<AreaListBean.AreaBean> partialWordMatches = new ArrayList<AreaListBean.AreaBean>();
    private List<AreaListBean.AreaBean> fuzzyMatches = new ArrayList<AreaListBean.AreaBean>();
    private final String levelProvince = "1";
    /**
     * Compared with an area's isbottom value: a row whose isbottom equals this has a deeper level,
     * shows the expand icon and drills down on click.
     */
    private final String notBottomFlag = "0";
    /**
     * Compared with an area's level value in SearchResultAdapter to choose city or county layout
     * and click handling.
     */
    private final String levelCity = "2";
    private final String levelCounty = "3";
    /**
     * Match ranks returned by matchCity and matchCounty; -1 means no match and sends the item to
     * the fuzzy bucket. Lower numbers are listed first.
     */
    private final int matchExact = 1;
    private final int matchPrefix = 2;
    private final int matchPartial = 4;
    private Handler uiHandler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so layout parameters of the root come from the container the
        // fragment manager adds it to.
        View rootView = View.inflate(getActivity(), R.layout.fragment_province, null);
        bindViews(rootView);
        // Starts the loading state: spinner running, list and not-found image hidden, until the
        // GetArea reply switches them.
        loadingAnimation = AppUtils.startRotation(loadingIcon);
        listView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        noFindImage.setVisibility(View.GONE);

        // Only a non-empty address is taken over; the address value becomes the country and the
        // region value the province for the GetArea request.
        if (locationData != null) {
            if (locationData.getAddress() != null && !"".equals(locationData.getAddress())) {
                countryId = locationData.getAddress();
                provinceId = locationData.getRegion();
            }
        }
        // The request is asynchronous; its reply fills areaList and refreshes areaAdapter, which
        // is created and attached just below.
        requestAreaList();

        areaAdapter = new AreaIndexAdapter();
        // The header row shows the current location from bindLocationInfo and is visible whenever
        // the full list, not search results, is on screen.
        headView.setVisibility(View.VISIBLE);
        listView.setAdapter(areaAdapter);

        bindListeners();
        bindLocationInfo();

        return rootView;
    }

    /**
     * Looks up every view of the fragment layout once; all other methods use these fields and
     * assume they are non-null.
     */
    private void bindViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        searchInput = (EditText) rootView.findViewById(R.id.et_search_context);
        searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_search_clear);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        listView = (ListView) rootView.findViewById(R.id.lv_list);
        nameEnText = (TextView) rootView.findViewById(R.id.tv_name_en);
        nameLocalText = (TextView) rootView.findViewById(R.id.tv_name_local);
        headView = rootView.findViewById(R.id.view_head);
        progressView = rootView.findViewById(R.id.viewProgress);
        loadingIcon = (ImageView) rootView.findViewById(R.id.travel);
        noFindImage = (ImageView) rootView.findViewById(R.id.iv_no_find);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
    }

    /**
     * Fills the header only when locationData has a non-empty address line. With a country value,
     * the title shows the country and a second line is added unless country and region are equal;
     * without one, the title shows the region and only the first line is used.
     */
    private void bindLocationInfo() {
        if (locationData != null) {
            if (!TextUtils.isEmpty(locationData.getAddressLine())) {
                if (!TextUtils.isEmpty(locationData.getCountry())) {
                    titleText.setText(locationData.getCountry());
                    // Equal country and region would repeat the same name, so the local-name line
                    // is hidden and only the address line with region is shown.
                    if (locationData.getCountry().equals(locationData.getRegion())) {
                        DisplayFormatter.setAddressLine(locationData.getAddressLine(), locationData.getRegion(), "", nameEnText);
                        nameLocalText.setVisibility(View.GONE);
                    } else {
                        DisplayFormatter.setAddressLine(locationData.getAddressLine(), locationData.getRegion(), "", nameEnText);
                        DisplayFormatter.setAddressLine(locationData.getCity(), locationData.getCountry(), "", nameLocalText);
                    }
                } else {
                    titleText.setText(locationData.getRegion());
                    DisplayFormatter.setAddressLine(locationData.getAddressLine(), locationData.getRegion(), "", nameEnText);
                    nameLocalText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Routes the back, search, clear and header clicks to onClick, and attaches the debounced text
     * watcher that drives live search.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        headView.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            // Handler and counter belong to this one watcher; the counter tracks how many delayed
            // searches are still pending.
            private Handler handler = new Handler();
            private int pendingCount = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed text in the shared field; a one-character keyword changes
                // nothing on screen and sends no request.
                keyword = searchInput.getText().toString().trim();
                if (keyword != null && !"".equals(keyword)) {
                    if (keyword.length() >= 2) {
                        // Debounce: each qualifying edit adds one and posts a 200 ms task. Each
                        // task that finds more than one pending just counts down, so only the last
                        // one posted searches. Typing "ber" then "berl" within 200 ms raises the
                        // count to 2; the first task lowers it to 1, the second sets it to 0 and
                        // searches "berl".
                        pendingCount++;
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (pendingCount > 1) {
                                    pendingCount--;
                                } else if (pendingCount == 1) {
                                    pendingCount = 0;
                                    // The keyword is read again at run time, so a box cleared or
                                    // cut to one character during the delay sends no request.
                                    if (keyword.length() >= 2) {
                                        searchAreas(keyword);
                                    }
                                }
                            }
                        };
                        handler.postDelayed(runnable, 200);
                    }
                } else {
                    // Empty input puts the full list and header back without a request, reusing
                    // the already loaded areaList.
                    listView.setAdapter(areaAdapter);
                    areaAdapter.notifyDataSetChanged();
                    headView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Handles the four clickable views bound in bindListeners; the header case passes locationData
     * back unchanged apart from type 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (listener != null) {
                    listener.onLocationBack(locationData);
                }
                break;
            case R.id.iv_search:
                // The search button searches even for an empty keyword; the clear button is shown
                // only when there is text to clear.
                if (!"".equals(keyword)) {
                    searchButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                }
                searchAreas(keyword);
                break;
            case R.id.iv_search_clear:
                // Setting empty text triggers the text watcher, which restores the full list and
                // header; here only the two icons are swapped back.
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                break;
            case R.id.view_head:
                if (locationData != null) {
                    // Type 1 marks the current-location header as the chosen entry before it is
                    // handed to the host.
                    locationData.setType(1);
                    listener.onLocationChosen(locationData);
                }
                break;
        }
    }

    /**
     * 获取地址列表
     */
    private void requestAreaList() {
        String action = "GetArea";
        // The signature is computed from the user profile and the action name, so it must be
        // rebuilt with the action used in the request.
        final String signature = DisplayFormatter.buildSignature(getProfile(), action);

        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        // The session entry is added only when a non-empty session id exists.
        if (AppUtils.getSessionId(ProgramHelper.getAppContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getAppContext()))) {
            params.put("session", AppUtils.getSessionId(ProgramHelper.getAppContext()));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);

        // The request carries the signature, action, account name, user id, country, province, a
        // fixed flag and the user language; tag(this) attaches this fragment to the request.
        HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
                .params("signature", signature)
                .params("action", action)
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("country", countryId)
                .params("province", provinceId)
                .params("flag",4)
                .params("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
                .requestMode(RequestMode.DEFAULT)
                .execute(new JsonCallback<AreaListBean>(AreaListBean.class) {
                    @Override
                    public void onResponse(boolean isParsed, AreaListBean bean, Request request, Response response) {
                        // A null response changes nothing, so the spinner keeps running and no
                        // message is shown.
                        if (response != null) {
                            if(response.isSuccessful()){
                                // A successful reply with at least one area shows the list; a null
                                // bean, null list or empty list shows the not-found image and the
                                // no-city toast instead.
                                if(bean != null && bean.list != null && bean.list.size() > 0){
                                    if(loadingAnimation != null){
                                        loadingAnimation.cancel();
                                        listView.setVisibility(View.VISIBLE);
                                        progressView.setVisibility(View.GONE);
                                        noFindImage.setVisibility(View.GONE);
                                    }
                                    // The reply list replaces areaList by reference, and
                                    // filteredAreas gets a separate copy of its items.
                                    areaList = bean.list;
                                    filteredAreas.clear();
                                    filteredAreas.addAll(areaList);
                                    areaAdapter.notifyDataSetChanged();
                                } else {
                                    if(loadingAnimation != null){
                                        loadingAnimation.cancel();
                                        listView.setVisibility(View.GONE);
                                        progressView.setVisibility(View.GONE);
                                        noFindImage.setVisibility(View.VISIBLE);
                                    }
                                    Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.no_city), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // An unsuccessful HTTP status shows the not-found image and the
                                // connection message.
                                if(loadingAnimation != null){
                                    loadingAnimation.cancel();
                                    listView.setVisibility(View.GONE);
                                    progressView.setVisibility(View.GONE);
                                    noFindImage.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.check_internet_connection),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 搜索位置
     * @param keywords
     */
    private void searchAreas(final String keywords){
        String action = "SearchArea";
        final String signature = DisplayFormatter.buildSignature(getProfile(), action);

        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(ProgramHelper.getAppContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getAppContext()))) {
            params.put("session", AppUtils.getSessionId(ProgramHelper.getAppContext()));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);

        HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
                .params("signature", signature)
                .params("action", action)
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("keywords", keywords)
                .params("country", locationData.getAddress())
                .params("province", locationData.getRegion())
                .params("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
                .requestMode(RequestMode.DEFAULT)
                .execute(new JsonCallback<AreaSearchListBean>(AreaSearchListBean.class) {
                    @Override
                    public void onResponse(boolean isParsed, AreaSearchListBean bean, Request request, Response response) {
                        // Replies arrive out of order when the user keeps typing; any reply whose
                        // keywords differ from the current box text is ignored so an older search
                        // never replaces a newer one.
                        if(!keyword.equals(keywords)){
                            return;
                        }

                        if(response != null){
                            if(response.isSuccessful()){
                                if(bean != null){
                                    // Both lists are replaced by the reply's lists; at least one
                                    // of them must hold items for results to be shown.
                                    searchCities = bean.cities;
                                    searchCounties = bean.county;
                                    if(searchCities.size() > 0 || searchCounties.size() > 0){
                                        // Ranking runs before the adapter is refreshed, since
                                        // SearchResultAdapter reads resultList directly.
                                        mergeMatchBuckets(keywords);
                                        headView.setVisibility(View.GONE);
                                        // The search adapter is created once and reused; switching
                                        // adapters on the list toggles between search results and
                                        // the full list.
                                        if(searchAdapter == null){
                                            searchAdapter = new SearchResultAdapter();
                                        }
                                        listView.setAdapter(searchAdapter);
                                        searchAdapter.notifyDataSetChanged();
                                    } else {
                                        try {
                                            if(!"".equals(keywords)){
                                                Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.not_good_plan), Toast.LENGTH_SHORT).show();
                                            }
                                        }catch (Throwable e){}
                                        listView.setAdapter(areaAdapter);
                                        areaAdapter.notifyDataSetChanged();
                                        headView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.not_good_plan), Toast.LENGTH_SHORT).show();
                                    listView.setAdapter(areaAdapter);
                                    areaAdapter.notifyDataSetChanged();
                                    headView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An unsuccessful HTTP status only shows a toast and leaves
                                // whatever list is on screen.
                                Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.check_internet_connection),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 合并匹配结果
     * @param keywords
     */
    private void mergeMatchBuckets(String keywords) {
        if (resultList != null && resultList.size() > 0) {
            resultList.clear();
        }
        if (keywords != null && !"".equals(keywords)) {
            classifyMatches(keywords);
        }
        // Within each bucket, cities come before counties, because classifyMatches walks the
        // cities first.
        if (exactMatches != null && exactMatches.size() > 0) {
            resultList.addAll(exactMatches);
            exactMatches.clear();
        }
        if (wordPrefixMatches != null && wordPrefixMatches.size() > 0) {
            resultList.addAll(wordPrefixMatches);
            wordPrefixMatches.clear();
        }
        if (partialWordMatches != null && partialWordMatches.size() > 0) {
            resultList.addAll(partialWordMatches);
            partialWordMatches.clear();
        }
        if (fuzzyMatches != null && fuzzyMatches.size() > 0) {
            resultList.addAll(fuzzyMatches);
            fuzzyMatches.clear();
        }
    }

    /**
     * 匹配分类
     * @param keywords
     */
    private void classifyMatches(String keywords) {
        if (searchCities != null && searchCities.size() > 0) {
            int size = searchCities.size();
            // PRIMARY strength compares base letters only, ignoring case and accents, so "zurich"
            // equals "Zürich" when both have the same length.
            Collator collator = Collator.getInstance(Locale.ENGLISH);
            collator.setStrength(Collator.PRIMARY);
            for (int i = 0; i < size; i++) {
                AreaSearchListBean.CityListBean item = searchCities.get(i);
                // matchCity is evaluated again for each branch tested, up to three times per item,
                // and gives the same rank each time for the same inputs.
                if (matchCity(keywords, item, collator) == matchExact) {
                    // AreaBean is an inner class of AreaListBean, so a fresh outer instance is
                    // needed to create it; a city row gets empty county fields.
                    AreaListBean.AreaBean mBean = new AreaListBean().new AreaBean();
                    mBean.setCode(item.code);
                    mBean.setCountry(item.country);
                    mBean.setCountryEn(item.country_en);
                    mBean.setProvince(item.province);
                    mBean.setProvinceEn(item.province_en);
                    mBean.setCity(item.name);
                    mBean.setCityEn(item.name_en);
                    mBean.setCounty("");
                    mBean.setCountyEn("");
                    mBean.setId(item.id);
                    mBean.setIsbottom(item.isbottom);
                    mBean.setLevel(item.level);
                    exactMatches.add(mBean);
                } else if (matchCity(keywords, item, collator) == matchPrefix) {
                    AreaListBean.AreaBean mBean = new AreaListBean().new AreaBean();
                    mBean.setCode(item.code);
                    mBean.setCountry(item.country);
                    mBean.setCountryEn(item.country_en);
                    mBean.setProvince(item.province);
                    mBean.setProvinceEn(item.province_en);
                    mBean.setCity(item.name);
                    mBean.setCityEn(item.name_en);
                    mBean.setCounty("");
                    mBean.setCountyEn("");
                    mBean.setId(item.id);
                    mBean.setIsbottom(item.isbottom);
                    mBean.setLevel(item.level);
                    wordPrefixMatches.add(mBean);
                } else if (matchCity(keywords, item, collator) == matchPartial) {
                    AreaListBean.AreaBean mBean = new AreaListBean().new AreaBean();
                    mBean.setCode(item.code);
                    mBean.setCountry(item.country);
                    mBean.setCountryEn(item.country_en);
                    mBean.setProvince(item.province);
                    mBean.setProvinceEn(item.province_en);
                    mBean.setCity(item.name);
                    mBean.setCityEn(item.name_en);
                    mBean.setCounty("");
                    mBean.setCountyEn("");
                    mBean.setId(item.id);
                    mBean.setIsbottom(item.isbottom);
                    mBean.setLevel(item.level);
                    partialWordMatches.add(mBean);
                } else {
                    AreaListBean.AreaBean mBean = new AreaListBean().new AreaBean();
                    mBean.setCode(item.code);
                    mBean.setCountry(item.country);
                    mBean.setCountryEn(item.country_en);
                    mBean.setProvince(item.province);
                    mBean.setProvinceEn(item.province_en);
                    mBean.setCity(item.name);
                    mBean.setCityEn(item.name_en);
                    mBean.setCounty("");
                    mBean.setCountyEn("");
                    mBean.setId(item.id);
                    mBean.setIsbottom(item.isbottom);
                    mBean.setLevel(item.level);
                    fuzzyMatches.add(mBean);
                }
            }
        }

        if (searchCounties != null && searchCounties.size() > 0) {
            int size = searchCounties.size();
            Collator collator = Collator.getInstance(Locale.ENGLISH);
            collator.setStrength(Collator.PRIMARY);
            for (int i = 0; i < size; i++) {
                AreaSearchListBean.CountyListBean item = searchCounties.get(i);
                // County rows fill the city fields from the item's city values and the county
                // fields from its own names.
                if (matchCounty(keywords, item, collator) == matchExact) {
                    AreaListBean.AreaBean mBean = new AreaListBean().new AreaBean();
                    mBean.setCode(item.code);
                    mBean.setCountry(item.country);
                    mBean.setCountryEn(item.country_en);
                    mBean.setProvince(item.province);
                    mBean.setProvinceEn(item.province_en);
                    mBean.setCity(item.city);
                    mBean.setCityEn(item.city_en);
                    mBean.setCounty(item.name);
                    mBean.setCountyEn(item.name_en);
                    mBean.setId(item.id);
                    mBean.setIsbottom(item.isbottom);
                    mBean.setLevel(item.level);
                    exactMatches.add(mBean);
                } else if (matchCounty(keywords, item, collator) == matchPrefix) {
                    AreaListBean.AreaBean mBean = new AreaListBean().new AreaBean();
                    mBean.setCode(item.code);
                    mBean.setCountry(item.country);
                    mBean.setCountryEn(item.country_en);
                    mBean.setProvince(item.province);
                    mBean.setProvinceEn(item.province_en);
                    mBean.setCity(item.city);
                    mBean.setCityEn(item.city_en);
                    mBean.setCounty(item.name);
                    mBean.setCountyEn(item.name_en);
                    mBean.setId(item.id);
                    mBean.setIsbottom(item.isbottom);
                    mBean.setLevel(item.level);
                    wordPrefixMatches.add(mBean);
                } else if (matchCounty(keywords, item, collator) == matchPartial) {
                    AreaListBean.AreaBean mBean = new AreaListBean().new AreaBean();
                    mBean.setCode(item.code);
                    mBean.setCountry(item.country);
                    mBean.setCountryEn(item.country_en);
                    mBean.setProvince(item.province);
                    mBean.setProvinceEn(item.province_en);
                    mBean.setCity(item.city);
                    mBean.setCityEn(item.city_en);
                    mBean.setCounty(item.name);
                    mBean.setCountyEn(item.name_en);
                    mBean.setId(item.id);
                    mBean.setIsbottom(item.isbottom);
                    mBean.setLevel(item.level);
                    partialWordMatches.add(mBean);
                } else {
                    AreaListBean.AreaBean mBean = new AreaListBean().new AreaBean();
                    mBean.setCode(item.code);
                    mBean.setCountry(item.country);
                    mBean.setCountryEn(item.country_en);
                    mBean.setProvince(item.province);
                    mBean.setProvinceEn(item.province_en);
                    mBean.setCity(item.city);
                    mBean.setCityEn(item.city_en);
                    mBean.setCounty(item.name);
                    mBean.setCountyEn(item.name_en);
                    mBean.setId(item.id);
                    mBean.setIsbottom(item.isbottom);
                    mBean.setLevel(item.level);
                    fuzzyMatches.add(mBean);
                }
            }
        }
    }

    /**
     * 匹配城市
     * @param keywords
     * @param item
     * @param collator
     * @return
     */
    private int matchCity(String keywords, AreaSearchListBean.CityListBean item, Collator collator) {
        int level = -1;
        if (item != null) {
            // The keyword is trimmed and lower-cased once here; the name sides are lower-cased at
            // each comparison.
            String findMe = keywords.trim().toLowerCase();
            if (item.name_en != null) {
                // Same length as the keyword means only a full-name match is possible: "paris"
                // against "Paris" ranks exact.
                if (findMe.length() == item.name_en.trim().length()) {
                    String itemEn = item.name_en.toLowerCase().substring(0, findMe.length());
                    if (collator.compare(itemEn, findMe.trim().toLowerCase()) == 0) {
                        level = matchExact;
                    }
                } else if (findMe.length() < item.name_en.trim().length()) {
                    // A longer name is split on the first separator it contains, tested in the
                    // order space, hyphen, comma; names with none go to the plain prefix test
                    // below.
                    String[] words = null;
                    if (item.name_en.contains(" ")) {
                        words = item.name_en.split(" ");
                    } else if (item.name_en.contains("-")) {
                        words = item.name_en.split("-");
                    } else if (item.name_en.contains(",")) {
                        words = item.name_en.split(",");
                    }
                    if (words != null && words.length > 0) {
                        String word = words[0];
                        // A keyword no longer than the first word is compared with that word's
                        // start: "san" against "San Jose" ranks prefix.
                        if (findMe.length() <= word.length()) {
                            word = word.toLowerCase().substring(0, findMe.length());
                            if (collator.compare(word, findMe) == 0) {
                                level = matchPrefix;
                            }
                        } else {
                            // A keyword longer than the first word is compared word by word. For
                            // "New York City", "new y" hits both words and ranks prefix, while
                            // "new yx" hits "new", stops at "yx" and ranks partial. A keyword with
                            // no separator gives null from splitWords and no rank here.
                            String[] findMeWords = splitWords(findMe);
                            if (findMeWords != null && findMeWords.length > 0) {
                                List<Boolean> hitWords = new ArrayList<Boolean>();
                                // A keyword with more words than the name gives no hits, so this
                                // part leaves the rank unchanged.
                                if (findMeWords.length <= words.length) {
                                    for (int k = 0; k < findMeWords.length; k++) {
                                        // Empty words, which double separators produce, are
                                        // skipped without counting; a name word shorter than its
                                        // keyword word neither counts nor ends the loop.
                                        if (words[k] != null && !"".equals(words[k]) && findMeWords[k] != null && !"".equals(findMeWords[k])) {
                                            if (words[k].toLowerCase().length() == findMeWords[k].trim().toLowerCase().length()) {
                                                if (collator.compare(words[k].toLowerCase(), findMeWords[k].trim().toLowerCase()) == 0) {
                                                    hitWords.add(true);
                                                } else {
                                                    break;
                                                }
                                            } else if (words[k].toLowerCase().length() > findMeWords[k].trim().toLowerCase().length()) {
                                                int indexOf = words[k].toLowerCase().indexOf(findMeWords[k].trim().toLowerCase());
                                                if (indexOf == 0) {
                                                    hitWords.add(true);
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (hitWords.size() > 0) {
                                    if (hitWords.size() == findMeWords.length) {
                                        level = matchPrefix;
                                    } else if (hitWords.size() < findMeWords.length) {
                                        level = matchPartial;
                                    }
                                }
                            }
                        }
                    } else {
                        // With no separator in the name, the keyword is compared with the name's
                        // start: "ber" against "Berlin" ranks prefix.
                        String itemEn = item.name_en.toLowerCase().substring(0, findMe.length());
                        if (collator.compare(itemEn, findMe.trim().toLowerCase()) == 0) {
                            level = matchPrefix;
                        }
                    }
                }
            }
            if (item.name != null) {
                // The local name repeats the English tests, but is split only on spaces or
                // hyphens, not commas.
                if (findMe.length() == item.name.trim().length()) {
                    String itemLocal = item.name.toLowerCase().substring(0, findMe.length());
                    if (collator.compare(itemLocal, findMe.trim().toLowerCase()) == 0) {
                        level = matchExact;
                    }
                } else if (findMe.length() < item.name.trim().length()) {
                    String[] words = null;
                    if (item.name.contains(" ")) {
                        words = item.name.split(" ");
                    } else if (item.name.contains("-")) {
                        words = item.name.split("-");
                    }
                    if (words != null && words.length > 0) {
                        String word = words[0];
                        if (findMe.length() <= word.length()) {
                            word = word.toLowerCase().substring(0, findMe.length());
                            if (collator.compare(word, findMe) == 0) {
                                // Returning here skips any later test and keeps this rank over the
                                // English result.
                                return matchPrefix;
                            }
                        } else {
                            String[] findMeWords = splitWords(findMe);
                            if (findMeWords != null && findMeWords.length > 0) {
                                List<Boolean> hitWords = new ArrayList<Boolean>();
                                if (findMeWords.length <= words.length) {
                                    for (int k = 0; k < findMeWords.length; k++) {
                                        if (words[k] != null && !"".equals(words[k]) && findMeWords[k] != null && !"".equals(findMeWords[k])) {
                                            if (words[k].toLowerCase().length() == findMeWords[k].trim().toLowerCase().length()) {
                                                if (collator.compare(words[k].toLowerCase(), findMeWords[k].trim().toLowerCase()) == 0) {
                                                    hitWords.add(true);
                                                } else {
                                                    break;
                                                }
                                            } else if (words[k].toLowerCase().length() > findMeWords[k].trim().toLowerCase().length()) {
                                                int indexOf = words[k].toLowerCase().indexOf(findMeWords[k].trim().toLowerCase());
                                                if (indexOf == 0) {
                                                    hitWords.add(true);
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (hitWords.size() > 0) {
                                    if (hitWords.size() == findMeWords.length) {
                                        return matchPrefix;
                                    } else if (hitWords.size() < findMeWords.length) {
                                        return matchPartial;
                                    }
                                }
                            }
                        }
                    } else {
                        String itemLocal = item.name.toLowerCase().substring(0, findMe.length());
                        if (collator.compare(itemLocal, findMe.trim().toLowerCase()) == 0) {
                            level = matchPrefix;
                        }
                    }
                }
            }
        }
        return level;
    }

    /**
     * 匹配乡地区
     * @param keyword
     * @param item
     * @param collator
     * @return
     */
    private int matchCounty(String keyword, AreaSearchListBean.CountyListBean item, Collator collator) {
        int level = -1;
        if (item != null) {
            String findMe = keyword.trim().toLowerCase();
            if (item.name_en != null) {
                if (findMe.length() == item.name_en.trim().length()) {
                    String itemEn = item.name_en.toLowerCase().substring(0, findMe.length());
                    if (collator.compare(itemEn, findMe.trim().toLowerCase()) == 0) {
                        level = matchExact;
                    }
                } else if (findMe.length() < item.name_en.trim().length()) {
                    String[] words = null;
                    if (item.name_en.contains(" ")) {
                        words = item.name_en.split(" ");
                    } else if (item.name_en.contains("-")) {
                        words = item.name_en.split("-");
                    }
                    if (words != null && words.length > 0) {
                        // The keyword is always split here; when it has no separator, findMeWords
                        // is null and the English rank stays -1.
                        String[] findMeWords = splitWords(findMe);
                        if (findMeWords != null && findMeWords.length > 0) {
                            List<Boolean> hitWords = new ArrayList<Boolean>();
                            if (findMeWords.length <= words.length) {
                                for (int k = 0; k < findMeWords.length; k++) {
                                    if (words[k] != null && !"".equals(words[k]) && findMeWords[k] != null && !"".equals(findMeWords[k])) {
                                        if (words[k].toLowerCase().length() == findMeWords[k].trim().toLowerCase().length()) {
                                            if (collator.compare(words[k].toLowerCase(), findMeWords[k].trim().toLowerCase()) == 0) {
                                                hitWords.add(true);
                                            } else {
                                                break;
                                            }
                                        } else if (words[k].toLowerCase().length() > findMeWords[k].trim().toLowerCase().length()) {
                                            int indexOf = words[k].toLowerCase().indexOf(findMeWords[k].trim().toLowerCase());
                                            if (indexOf == 0) {
                                                hitWords.add(true);
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (hitWords.size() > 0) {
                                if (hitWords.size() == findMeWords.length) {
                                    level = matchPrefix;
                                } else if (hitWords.size() < findMeWords.length) {
                                    level = matchPartial;
                                }
                            }
                        }
                    } else {
                        // Single-word English names get the plain prefix test, so "oak" against
                        // "Oakland" ranks prefix.
                        String itemEn = item.name_en.toLowerCase().substring(0, findMe.length());
                        if (collator.compare(itemEn, findMe.trim().toLowerCase()) == 0) {
                            level = matchPrefix;
                        }
                    }
                }
            }
            // The local-name result overrides the English one, returning at once on a prefix or
            // partial hit.
            if (item.name != null) {
                if (findMe.length() == item.name.trim().length()) {
                    String itemLocal = item.name.toLowerCase().substring(0, findMe.length());
                    if (collator.compare(itemLocal, findMe.trim().toLowerCase()) == 0) {
                        level = matchExact;
                    }
                } else if (findMe.length() < item.name.trim().length()) {
                    String[] words = null;
                    if (item.name.contains(" ")) {
                        words = item.name.split(" ");
                    } else if (item.name.contains("-")) {
                        words = item.name.split("-");
                    }
                    if (words != null && words.length > 0) {
                        String word = words[0];
                        if (findMe.length() <= word.length()) {
                            word = word.toLowerCase().substring(0, findMe.length());
                            if (collator.compare(word, findMe) == 0) {
                                return matchPrefix;
                            }
                        } else {
                            String[] findMeWords = splitWords(findMe);
                            if (findMeWords != null && findMeWords.length > 0) {
                                List<Boolean> hitWords = new ArrayList<Boolean>();
                                if (findMeWords.length <= words.length) {
                                    for (int k = 0; k < findMeWords.length; k++) {
                                        if (words[k] != null && !"".equals(words[k]) && findMeWords[k] != null && !"".equals(findMeWords[k])) {
                                            if (words[k].toLowerCase().length() == findMeWords[k].trim().toLowerCase().length()) {
                                                if (collator.compare(words[k].toLowerCase(), findMeWords[k].trim().toLowerCase()) == 0) {
                                                    hitWords.add(true);
                                                } else {
                                                    break;
                                                }
                                            } else if (words[k].toLowerCase().length() > findMeWords[k].trim().toLowerCase().length()) {
                                                int indexOf = words[k].toLowerCase().indexOf(findMeWords[k].trim().toLowerCase());
                                                if (indexOf == 0) {
                                                    hitWords.add(true);
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (hitWords.size() > 0) {
                                    if (hitWords.size() == findMeWords.length) {
                                        return matchPrefix;
                                    } else if (hitWords.size() < findMeWords.length) {
                                        return matchPartial;
                                    }
                                }
                            }
                        }
                    } else {
                        String itemLocal = item.name.toLowerCase().substring(0, findMe.length());
                        if (collator.compare(itemLocal, findMe.trim().toLowerCase()) == 0) {
                            level = matchPrefix;
                        }
                    }
                }
            }
        }
        return level;
    }

    /**
     * Splits on the first separator found, in the order space, hyphen, comma; returns null for
     * null, empty or single-word input, and callers treat null as no word match.
     */
    private String[] splitWords(String target) {
        String[] words = null;
        if (target != null && !"".equals(target)) {
            if (target.contains(" ")) {
                words = target.split(" ");
            } else if (target.contains("-")) {
                words = target.split("-");
            } else if (target.contains(",")) {
                words = target.split(",");
            }
        }
        return words;
    }

    /**
     * Shows ranked search rows from resultList with the full country, province, city and optional
     * county path, and handles their clicks by level.
     */
    class SearchResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if(resultList != null){
                if(resultList != null){
                    return resultList.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder kept as the view's tag, so views are looked up
            // only once per inflated row.
            ViewHolder holder;
            if(convertView == null){
                convertView = View.inflate(getActivity(), R.layout.item_index_country, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Search rows never show letter headings; the divider is hidden only above the first
            // row.
            holder.indexText.setVisibility(View.GONE);
            if(position == 0){
                holder.dividerText.setVisibility(View.GONE);
            } else {
                holder.dividerText.setVisibility(View.VISIBLE);
            }

            if(resultList != null && resultList.size() > 0){
                final AreaListBean.AreaBean area = resultList.get(position);
                if(area != null){
                    String level = area.getLevel();
                    if(level != null){
                        // County rows show the full path down to the county; the local line
                        // appears only when the local county name differs from the English one,
                        // and nothing is set when the English county name is empty.
                        if(level.equals(levelCounty)){
                            if(notBottomFlag.equals(area.getIsbottom())){
                                holder.expandIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.expandIcon.setVisibility(View.GONE);
                            }
                            if(area.getCountyEn() != null && !"".equals(area.getCountyEn())){
                                if(area.getCounty() != null && !"".equals(area.getCounty())){
                                    if(area.getCountyEn().equals(area.getCounty())){
                                        holder.nameLocalText.setVisibility(View.GONE);
                                        DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(), area.getCountyEn(), holder.nameEnText);
                                    } else {
                                        holder.nameLocalText.setVisibility(View.VISIBLE);
                                        DisplayFormatter.setFullAddressText(area.getCountry(), area.getProvince(), area.getCity(), area.getCounty(), holder.nameLocalText);
                                        DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(), area.getCountyEn(), holder.nameEnText);
                                    }
                                } else {
                                    holder.nameLocalText.setVisibility(View.GONE);
                                    DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(), area.getCountyEn(), holder.nameEnText);
                                }
                            }
                            // A county click copies the row's code, id and each level's local and
                            // English names into locationData through the setters shown. Only a
                            // bottom county, one whose isbottom differs from the not-bottom flag,
                            // is handed back, with type 3; a county with deeper levels updates
                            // locationData but calls no callback.
                            holder.areaLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(locationData != null && area != null){
                                        locationData.setAddress(area.getCode());
                                        locationData.setAddressLine(area.getCountryEn());
                                        locationData.setCity(area.getCountry());
                                        locationData.setRegion(area.getProvinceEn());
                                        locationData.setCountry(area.getProvince());
                                        locationData.setCountryCode(area.getCityEn());
                                        locationData.setPostalCode(area.getCity());
                                        locationData.setDistrict(area.getCountyEn());
                                        locationData.setFormattedAddress(area.getCounty());
                                        locationData.setSource(area.id);
                                        if(!notBottomFlag.equals(area.getIsbottom())){
                                            locationData.setType(3);
                                            listener.onLocationChosen(locationData);
                                        }
                                    }
                                }
                            });
                        } else if(level.equals(levelCity)){
                            if(notBottomFlag.equals(area.getIsbottom())){
                                holder.expandIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.expandIcon.setVisibility(View.GONE);
                            }
                            if(area.getCityEn() != null && !"".equals(area.getCityEn())){
                                if(area.getCity() != null && !"".equals(area.getCity())){
                                    if(area.getCityEn().equals(area.getCity())){
                                        holder.nameLocalText.setVisibility(View.GONE);
                                        DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(), "", holder.nameEnText);
                                    } else {
                                        holder.nameLocalText.setVisibility(View.VISIBLE);
                                        DisplayFormatter.setFullAddressText(area.getCountry(), area.getProvince(), area.getCity(), "", holder.nameLocalText);
                                        DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(), "", holder.nameEnText);
                                    }
                                } else {
                                    holder.nameLocalText.setVisibility(View.GONE);
                                    DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(), "", holder.nameEnText);
                                }
                            }
                            // A city click copies code, id and names the same way; a city with
                            // deeper levels opens the district level, and a bottom city is chosen
                            // with type 2.
                            holder.areaLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(locationData != null && area != null){
                                        locationData.setAddress(area.getCode());
                                        locationData.setAddressLine(area.getCountryEn());
                                        locationData.setCity(area.getCountry());
                                        locationData.setRegion(area.getProvinceEn());
                                        locationData.setCountry(area.getProvince());
                                        locationData.setCountryCode(area.getCityEn());
                                        locationData.setPostalCode(area.getCity());
                                        locationData.setSource(area.id);
                                        if(notBottomFlag.equals(area.getIsbottom())){
                                            listener.onLevelSelected(locationData, ActivityGetLocation.LocationLevel.DISTRICT);
                                        } else {
                                            locationData.setType(2);
                                            listener.onLocationChosen(locationData);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Receives back, drill-down and choose events; replaced by each setListener call.
     */
    private LocationCallback listener;
    public void setListener(LocationCallback listener){
        this.listener = listener;
    }

    /**
     * Shows the full areaList with a first-letter heading at the start of each group of English
     * names and an expand icon on areas that have deeper levels.
     */
    class AreaIndexAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever areaList is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = View.inflate(getActivity(), R.layout.item_index_country, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AreaListBean.AreaBean area = areaList.get(position);
            // A row with an empty name_en shows no letter. The header relies on rows being ordered
            // by English name: "Aachen", "Augsburg", "Berlin" show A, nothing, B.
            String index = TextUtils.isEmpty(area.name_en) ? null : area.name_en.charAt(0) + "";
            if (position != 0 && index != null) {
                String pre = TextUtils.isEmpty(areaList.get(position - 1).name_en) ? null : areaList.get(position - 1).name_en.charAt(0) + "";
                if (index.equals(pre)) {
                    index = null;
                }
            }
            holder.indexText.setText(index);
            holder.indexText.setVisibility(index != null ? View.VISIBLE : View.GONE);
            if(notBottomFlag.equals(area.isbottom)){
                holder.expandIcon.setVisibility(View.VISIBLE);
            } else {
                holder.expandIcon.setVisibility(View.GONE);
            }
            // Empty English or local names hide their line instead of showing a blank row.
            if (!TextUtils.isEmpty(area.name_en)) {
                holder.nameEnText.setVisibility(View.VISIBLE);
                holder.nameEnText.setText(area.name_en);
            } else {
                holder.nameEnText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(area.name)) {
                holder.nameLocalText.setVisibility(View.VISIBLE);
                holder.nameLocalText.setText(area.name);
            } else {
                holder.nameLocalText.setVisibility(View.GONE);
            }
            // A heading replaces the divider, so a new letter group starts without an extra line
            // above it.
            if (index != null) {
                holder.indexText.setVisibility(View.VISIBLE);
                holder.indexText.setText(index);
                holder.dividerText.setVisibility(View.GONE);
            } else {
                holder.indexText.setVisibility(View.GONE);
                holder.dividerText.setVisibility(View.VISIBLE);
            }

            // A click stores the row's local name with setPostalCode, its English name with
            // setCountryCode, type 2 and its id in locationData, then opens the district level
            // when the area has deeper levels and chooses it otherwise.
            holder.areaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(locationData != null && area != null){
                        locationData.setPostalCode(area.name);
                        locationData.setCountryCode(area.name_en);
                        locationData.setType(2);
                        locationData.setSource(area.id);
                        if(notBottomFlag.equals(area.isbottom)){
                            listener.onLevelSelected(locationData, ActivityGetLocation.LocationLevel.DISTRICT);
                        } else {
                            listener.onLocationChosen(locationData);
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Must be called before onCreateView; the same instance is mutated by row clicks and handed
     * back through LocationCallback.
     */
    public void setLocationData(ActivityGetLocationData locationData){
        this.locationData = locationData;
    }

    /**
     * Callbacks the host implements; each passes the fragment's own locationData instance, already
     * updated by the click that triggered it.
     */
    public interface LocationCallback{
        //点击左上方返回按钮
        public void onLocationBack(ActivityGetLocationData locationData);
        //进入下一层级
        public void onLevelSelected(ActivityGetLocationData locationData, ActivityGetLocation.LocationLevel level);
        //选择位置
        public void onLocationChosen(ActivityGetLocationData locationData);
    }

    /**
     * Holds the views of one item_index_country row; both adapters use it and keep it as the row's
     * tag for recycling.
     */
    private class ViewHolder {
        TextView indexText;
        TextView nameEnText;
        TextView nameLocalText;
        RelativeLayout areaLayout;
        ImageView expandIcon;
        private TextView dividerText;

        public ViewHolder(View rootView) {
            indexText = (TextView) rootView.findViewById(R.id.tv_index);
            nameEnText = (TextView) rootView.findViewById(R.id.tv_name_en);
            nameLocalText = (TextView) rootView.findViewById(R.id.tv_name_local);
            areaLayout = (RelativeLayout) rootView.findViewById(R.id.area_layout);
            expandIcon = (ImageView) rootView.findViewById(R.id.iv_zone_expand);
            dividerText = (TextView) rootView.findViewById(R.id.tv_item_divide);
        }
    }
}
