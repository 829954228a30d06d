/*
 * Lets the user pick a place from a list of all countries, or from a ranked search over countries,
 * provinces, cities and counties, and reports the pick through LocationCallback. onResume shows
 * countries from a GetArea reply cached in preferences when its stored language matches the user's
 * language. Otherwise it calls loadCountries, which fetches the list and caches it again. Edits of
 * two or more characters start a debounced SearchArea request; searchArea keeps only the reply for
 * the text still in the box, groupResults orders it by match rank, and SearchResultAdapter shows
 * it. Row clicks write into the shared locationData and call the callback, so setLocationData and
 * setCallback are needed before any row is clicked.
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
import com.zenvitor.android.bean.CountryListBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.ui.activities.ActivityGetLocation;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The fragment is its own click listener for the back, search and clear icons in the header;
 * onClick tells them apart by view id. It holds all state shared by the two adapters: the country
 * list, the four raw search lists, the ranked displayList and the locationData that row clicks
 * fill in.
 */
public class FragmentCountry extends HPFragment implements android.view.View.OnClickListener{

    private TextView titleView;
    private ImageView backButton;
    private EditText searchEdit;
    private ImageView searchIcon;
    private ImageView clearButton;
    private FrameLayout contentFrame;
    private ListView listView;
    /**
     * countryAdapter is created in onCreateView and is shown whenever no search result is on
     * screen. searchAdapter is created on the first search that returns at least one item and is
     * reused afterwards; each switch between the two goes through listView.setAdapter.
     */
    private CountryAdapter countryAdapter;
    private SearchResultAdapter searchAdapter;
    /**
     * Replaced as a whole by the cached or fetched GetArea list. It stays null until then, and
     * CountryAdapter.getCount treats null as zero rows, so the list starts out empty.
     */
    private ArrayList<CountryListBean.CountryBean> countries; //所有国家信息
    /**
     * The one output object for this screen, supplied by setLocationData. Row clicks write the
     * chosen area into it and pass that same instance to the callback; while it is null, row
     * clicks do nothing.
     */
    private ActivityGetLocationData locationData;
    private LocationCallback callback;
    /**
     * Trimmed text of the search box, rewritten on every edit. The delayed search task and the
     * search reply both read this field when they run, so they see the newest text and not the
     * text from when they were created.
     */
    private String searchText = "";
    //搜索到的国家信息
    private ArrayList<AreaSearchListBean.CountryListBean> searchCountries = new ArrayList<>();
    //搜索到的省级信息
    private ArrayList<AreaSearchListBean.ProvinceListBean> searchProvinces = new ArrayList<>();
    //搜索到的城市信息
    private List<AreaSearchListBean.CityListBean> searchCities = new ArrayList<>();
    //搜索到的区县信息
    private List<AreaSearchListBean.CountyListBean> searchCounties = new ArrayList<>();

    /**
     * Compared with isbottom in both adapters: the value "0" shows the expand arrow and makes a
     * click call onLevelSelected to open the next level down, while any other value, null
     * included, finishes the pick with onLocationChosen.
     */
    private final String levelZeroCode = "0";
    private final String levelOneCode = "1";
    private View progressView;
    /**
     * Shown in place of the list when the country request ends without a usable list.
     */
    private ImageView noResultImage;

    /**
     * Target of loadingAnimation while the country list is loading.
     */
    private ImageView travelImage;

    /**
     * Started in onCreateView. Each path that ends loading cancels it and switches visibility
     * among listView, progressView and noResultImage, but those switches happen only while this
     * field is non-null.
     */
    private RotateAnimation loadingAnimation;
    //排序所用的集合
    private List<AreaListBean.AreaBean> displayList = new ArrayList<AreaListBean.AreaBean>();
    //搜索国家完全匹配
    private List<AreaListBean.AreaBean> exactMatches = new ArrayList<>();
    //结果以搜索关键词开头
    private List<AreaListBean.AreaBean> prefixMatches = new ArrayList<>();
    //匹配按空格分离的单词
    private List<AreaListBean.AreaBean> wordMatches = new ArrayList<>();
    //没有进行条件匹配结果
    private List<AreaListBean.AreaBean> otherMatches = new ArrayList<>();

    private boolean isLoading = false;
    private boolean isSearching = false;
    private boolean isVisible = false;
    private boolean isDirty = false;
    private final String flagZero = "0";
    /**
     * flagOne, flagTwo and flagThree are the level strings SearchResultAdapter tests to choose the
     * province, city or county display and click action. Any other level, null included, is
     * handled as a country row.
     */
    private final String flagOne = "1";
    private final String flagTwo = "2";
    private final String flagThree = "3";

    Handler handler = new Handler();

    /**
     * Ranks returned by the four match methods, with -1 meaning no match. collectMatches tests the
     * returned values as the literals 1, 2 and 4, so changing these constants means changing those
     * tests too.
     */
    private final int matchExact =  1;
    private final int matchWordStart = 2;
    private final int matchPartial = 4;

    /**
     * Builds the views and the empty country list. No data is loaded here: countries is still
     * null, so the list shows no rows until onResume fills it from the cache or the network.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_country, null);
        bindViews(view);
        setListeners();
        // The spinner runs from here until a country load succeeds or fails, either in onResume
        // from the cache or in the loadCountries reply.
        loadingAnimation = AppUtils.startRotation(travelImage);

        countryAdapter = new CountryAdapter();
        listView.setAdapter(countryAdapter);

        return view;
    }

    /**
     * Needed before the user clicks a row; both adapters skip their click work while locationData
     * is null.
     */
    public void setLocationData(ActivityGetLocationData data) {
        locationData = data;
    }

    /**
     * Every view field is assigned here and later code uses them without null checks, so this has
     * to run before setListeners and before any adapter binds a row. The title text is set here
     * once.
     */
    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.traveling));
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        searchEdit = (EditText) view.findViewById(R.id.et_search_context);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);
        clearButton = (ImageView) view.findViewById(R.id.iv_search_clear);
        contentFrame = (FrameLayout) view.findViewById(R.id.fl_content);
        listView = (ListView) view.findViewById(R.id.lv_list);

        progressView = view.findViewById(R.id.viewProgress);
        travelImage = (ImageView)view.findViewById(R.id.travel);
        noResultImage = (ImageView)view.findViewById(R.id.iv_no_find);
    }

    /**
     * Wires the three header icons to onClick and adds a text watcher that restores the country
     * list on empty text and delays searches for text of two or more characters.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            // A Handler made with no arguments binds to the looper of the thread that creates it,
            // here the main thread in onCreateView, so the delayed tasks below run where the views
            // may be changed.
            private Handler handler = new Handler();
            // Count of posted search tasks that have not run yet. Example: typing "l", "o", "n"
            // quickly posts nothing for "l" because it is too short, then pending becomes 1 after
            // "lo" and 2 after "lon"; the first task lowers it to 1 and the second resets it to 0
            // and searches "lon".
            private int pending = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The shared field is updated before anything else, so pending tasks and the
                // stale-reply check in searchArea compare against the newest text.
                searchText = searchEdit.getText().toString().trim();
                // An emptied box brings back the full country list at once, without the delay. A
                // one-character text matches neither branch, so the list on screen stays as it is
                // and no task is posted.
                if (searchText == null || "".equals(searchText)) {
                    listView.setAdapter(countryAdapter);
                    countryAdapter.notifyDataSetChanged();
                } else if (searchText.length() >= 2) {
                    pending++;
                    // only the last change within the delay triggers a search
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            // Runs 200 ms after its own edit. While newer tasks are still pending
                            // it only counts itself down; the task that finds pending at exactly 1
                            // is the newest one, and it runs the search.
                            if (pending > 1)
                                pending--;
                            else if (pending == 1) {
                                pending = 0;
                                // Checks the length again because the box may have been cut to one
                                // character after this task was posted. A one-character edit posts
                                // no task of its own but does not cancel earlier ones either.
                                if (searchText.length() >= 2)
                                    searchArea(searchText);
                            }
                        }
                    };
                    // Each qualifying edit posts its own task and none are removed; the pending
                    // counter alone decides which task searches. If edits come more than 200 ms
                    // apart, each one searches.
                    handler.postDelayed(task, 200);
                }
            }
        });

    }

    /**
     * Dispatches by view id. The search icon searches at once, with no delay and no two-character
     * minimum, unlike typing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back is reported with whatever locationData holds, which is null if
                // setLocationData was never called.
                if (callback != null) {
                    callback.onBack(locationData);
                }
                break;
            case R.id.iv_search:
                // A non-empty trimmed text is searched immediately and the search icon is swapped
                // for the clear icon. An empty text only puts the country list back.
                String context = searchEdit.getText().toString().trim();
                if (context != null && !"".equals(context)) {
                    searchIcon.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                    searchArea(context);
                } else {
                    listView.setAdapter(countryAdapter);
                    countryAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_search_clear:
                // Setting the text to empty fires afterTextChanged, and that is what restores the
                // country list; this branch only swaps the icons back.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on every resume, so the country list is refreshed each time from the cache, or from the
     * network when the cache cannot be used.
     */
    @Override
    public void onResume(){
        super.onResume();

        // Both values are saved together by loadCountries after a successful fetch; the stored
        // language tells whether the cached JSON belongs to the user's current language.
        String result = UiHelper.loadPreference(getActivity(),"countryList");
        String preStoreLanguage = UiHelper.loadPreference(getActivity(),"preStoreLanguage");

        // A missing, empty or different stored language makes the cache unusable; for example,
        // after the user switches language, the list cached under the old language is fetched
        // again instead of being shown.
        if(preStoreLanguage== null || "".equals(preStoreLanguage) || !preStoreLanguage.equals(AppLanguageHelper.getUserLanguage(getProfile())))
        {
            loadCountries();
        }
        else {
            // The cached string is the raw GetArea reply and is parsed like a fresh one. A parse
            // result of null, an unsuccessful reply or an empty list falls back to loadCountries.
            CountryListBean countryListBean = ResponseHelpter.getObject(result, CountryListBean.class);
            if(countryListBean!=null && countryListBean.isSuccess())
            {
                CountryListBean.CountryInfo countryInfo = countryListBean.data;
                if (countryInfo != null && countryInfo.list != null && countryInfo.list.size() > 0) {
                    if (loadingAnimation != null) {
                        loadingAnimation.cancel();
                        listView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        noResultImage.setVisibility(View.GONE);
                    }
                    // Replacing the field and notifying is enough because CountryAdapter reads
                    // countries directly on every call.
                    countries = countryInfo.list;
                    countryAdapter.notifyDataSetChanged();
                }
                else
                {
                    loadCountries();
                }
            }
            else
            {
                loadCountries();
            }

        }
    }

    //获取世界所有国家信息
    private void loadCountries() {
        // The signature is built for the action name "GetArea", the same action the request sends
        // below; searchArea does the same for "SearchArea".
        String accountName = DisplayFormatter.getAccountName(getProfile());
        String userID = DisplayFormatter.getUserId(getProfile());
        String signature = DisplayFormatter.buildSignature(getProfile(), "GetArea");

        // params gets BundleID, plus the session only when a non-empty session id exists, and is
        // then handed to addCommonParams. The request chain below sets its own fields through put
        // and param.
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId ());
        if(AppUtils.getSessionId(ProgramHelper.getAppContext())!=null && !"".equals(AppUtils.getSessionId(ProgramHelper.getAppContext())))
        {
            params.put("session", AppUtils.getSessionId(ProgramHelper.getAppContext()));
        }

        HttpClientManager.getInstance().addCommonParams(params);
        // Asks for the country list in the user's current language, the same language that is
        // stored with the cached reply on success.
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .put("signature", signature)
                .put("action", "GetArea")
                .put("AuthToken", accountName)
                .put("UserId", userID)
                .param("flag", 1)
                .put("LocalLanguage",  AppLanguageHelper.getUserLanguage(getProfile()))
                .mode(RequestMode.DEFAULT)
                .execute(new BodyResultCallback() {

                    // Takes the reply body as a string so the same text can be parsed now and
                    // cached as-is for onResume.
                    @Override
                    public void onSuccess(String value, Call call, Response response) {
                        // Only a parsed, successful reply with a non-empty list is shown and
                        // cached. Every other outcome hides the list, shows noResultImage and the
                        // connection toast.
                        CountryListBean countryListBean = ResponseHelpter.getObject(value,CountryListBean.class);
                        if(countryListBean!=null && countryListBean.isSuccess())
                        {
                            CountryListBean.CountryInfo countryInfo =countryListBean.data;
                            if(countryInfo!=null && countryInfo.list!=null && countryInfo.list.size()>0)
                            {
                                if(loadingAnimation!=null)
                                {
                                    loadingAnimation.cancel();
                                    listView.setVisibility(View.VISIBLE);
                                    progressView.setVisibility(View.GONE);
                                    noResultImage.setVisibility(View.GONE);

                                }
                                // The raw reply is stored, not the parsed list, and the language
                                // used for the request is stored with it; onResume checks exactly
                                // this pair next time.
                                UiHelper.savePreference(getActivity(),value,"countryList");
                                UiHelper.savePreference(getActivity(), AppLanguageHelper.getUserLanguage(getProfile()),"preStoreLanguage");

                                countries = countryInfo.list;
                                countryAdapter.notifyDataSetChanged();
                            }
                            else{
                                // A successful reply whose list is missing or empty is handled
                                // like a failure: the list is hidden and noResultImage is shown.
                                if(loadingAnimation!=null)
                                {
                                    loadingAnimation.cancel();
                                    listView.setVisibility(View.GONE);
                                    progressView.setVisibility(View.GONE);
                                    noResultImage.setVisibility(View.VISIBLE);

                                }
                                Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString( R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            // An unparseable or unsuccessful reply ends the same way, with the
                            // connection toast.
                            if(loadingAnimation!=null)
                            {
                                loadingAnimation.cancel();
                                listView.setVisibility(View.GONE);
                                progressView.setVisibility(View.GONE);
                                noResultImage.setVisibility(View.VISIBLE);

                            }
                            Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString( R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    //搜素项中(国家、省、市、区县)的字段
    public void searchArea(final String searchText) {
            // Public, and callable with any keyword the callers pass. The parameter shadows the
            // searchText field, so the reply handler names the field explicitly to compare the
            // keyword this request sent with the text now in the box.
            String signature = DisplayFormatter.buildSignature(getProfile(), "SearchArea");

        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId ());
        if(AppUtils.getSessionId(ProgramHelper.getAppContext())!=null && !"".equals(AppUtils.getSessionId(ProgramHelper.getAppContext())))
        {
            params.put("session", AppUtils.getSessionId(ProgramHelper.getAppContext()));
        }
        HttpClientManager.getInstance().addCommonParams(params);
            // The keyword is sent as the callers trimmed it, with the user's language; the
            // server's results are ranked here afterwards by groupResults, not by the request.
            HttpClientManager.url(AppUtils.getApiBaseUrl())
                    .tag(this)
                    .put("signature", signature)
                    .put("action", "SearchArea")
                    .put("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .put("UserId", DisplayFormatter.getUserId(getProfile()))
                    .put("keywords", searchText)
                    .put("LocalLanguage",  AppLanguageHelper.getUserLanguage(getProfile()))
                    .mode(RequestMode.DEFAULT)
                    .execute(new JsonCallback<AreaSearchListBean>(AreaSearchListBean.class) {

                        @Override
                        public void onSuccess(boolean cached, AreaSearchListBean result, Request request, Response response2) {
                            // ignore results of outdated keywords
                            if (FragmentCountry.this.searchText.equals(searchText) && response2 != null) {
                                // A null response does nothing at all. An unsuccessful HTTP status
                                // shows the connection toast and leaves whatever list is on
                                // screen.
                                if (response2.isSuccessful()) {
                                    // A null result, or one whose four lists are all null, counts
                                    // as nothing found: the toast appears and the full country
                                    // list comes back.
                                    if (result == null || (result.countries == null && result.provinces == null && result.cities == null && result.county == null)) {
                                        Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.not_good_plan), Toast.LENGTH_SHORT).show();
                                        listView.setAdapter(countryAdapter);
                                        countryAdapter.notifyDataSetChanged();
                                        return;
                                    } else {
                                        // The four lists replace those of the previous search
                                        // outright, and any of them may be null; collectMatches
                                        // checks each one for null and emptiness.
                                        searchCountries = result.countries;
                                        searchProvinces = result.provinces;
                                        searchCities = result.cities;
                                        searchCounties = result.county;
                                    }
                                    // Lists that are present but all empty are handled like no
                                    // result.
                                    if ((searchCountries == null || searchCountries.size() <= 0) && (searchProvinces == null || searchProvinces.size() <= 0)
                                            && (searchCities == null || searchCities.size() <= 0) && (searchCounties == null || searchCounties.size() <= 0)) {
                                        Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.not_good_plan), Toast.LENGTH_SHORT).show();
                                        listView.setAdapter(countryAdapter);
                                        countryAdapter.notifyDataSetChanged();
                                    } else {
                                        // displayList is rebuilt before the adapter is set or
                                        // notified, because SearchResultAdapter reads displayList
                                        // directly.
                                        groupResults(searchText);
                                        // setAdapter is called in both branches because the list
                                        // may be showing countryAdapter at this point.
                                        if (searchAdapter == null) {
                                            searchAdapter = new SearchResultAdapter();
                                            listView.setAdapter(searchAdapter);
                                            searchAdapter.notifyDataSetChanged();
                                        } else {
                                            listView.setAdapter(searchAdapter);
                                            searchAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
    }
    //搜索结果分组
    private void groupResults(String keyword){
        // The list object is cleared and refilled rather than replaced, so it always stays the
        // same instance.
        if(displayList!=null &&displayList.size()>0)
        {
            displayList.clear();
        }

        // With an empty keyword nothing is collected and displayList stays empty.
        if(keyword!=null && !"".equals(keyword)) {
            collectMatches(keyword);
        }

        // Buckets are appended by rank: exact matches, then the matchWordStart results, then the
        // matchPartial results, then everything else. Each bucket is cleared after it is copied,
        // so the next search starts with empty buckets. Within a bucket, countries come before
        // provinces, cities and counties, each in server order; so a city that matches exactly
        // sits above a country that only matches by word start.
        if(exactMatches!=null && exactMatches.size()>0)
        {
            displayList.addAll(exactMatches);
            exactMatches.clear();
        }
        if(prefixMatches!=null && prefixMatches.size()>0)
        {
            displayList.addAll(prefixMatches);
            prefixMatches.clear();
        }
        if(wordMatches!=null && wordMatches.size()>0)
        {
            displayList.addAll(wordMatches);
            wordMatches.clear();
        }
        if(otherMatches!=null && otherMatches.size()>0)
        {
            displayList.addAll(otherMatches);
            otherMatches.clear();
        }

    }
    /**
     * Turns every search result into an AreaListBean.AreaBean and files it by the rank its match
     * method returns: 1 into exactMatches, 2 into prefixMatches, 4 into wordMatches, and anything
     * else, -1 included, into otherMatches. Nothing is dropped, so the server's results are only
     * reordered, never filtered.
     */
    private void collectMatches(String keyword){
        if(searchCountries !=null && searchCountries.size()>0)
        {
            // PRIMARY strength makes the collator ignore case and accents, so "peru" compares
            // equal to "Perú". One collator is made per level and passed to every match call for
            // that level.
            Collator accentComparator = Collator.getInstance(Locale.ENGLISH);
            accentComparator.setStrength(Collator.PRIMARY);
            int count = searchCountries.size();
            for(int i = 0; i< count; i++)
            {
                AreaSearchListBean.CountryListBean countryBean = searchCountries.get(i);
                // The match method is evaluated again for each else-if test, up to three times per
                // item. It only reads its arguments, so every call gives the same rank.
                if(matchCountry(keyword,countryBean,accentComparator) ==1)
                {
                    // AreaBean is a non-static inner class, so each bean needs an enclosing
                    // AreaListBean instance, created here only for that purpose.
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(countryBean.code);
                    areaBean.setCountry(countryBean.name);
                    areaBean.setCountryEn(countryBean.name_en);
                    // A country entry fills only the country names; province, city and county are
                    // set to empty strings, which SearchResultAdapter passes on to
                    // setFullAddressText unchanged.
                    areaBean.setProvince("");
                    areaBean.setProvinceEn("");
                    areaBean.setCity("");
                    areaBean.setCityEn("");
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(countryBean.id);
                    // isbottom and level are copied as the server sent them. SearchResultAdapter
                    // uses level to choose the row's display and click action, and isbottom to
                    // decide between opening a lower level and finishing.
                    areaBean.setIsbottom(countryBean.isbottom);
                    areaBean.setLevel(countryBean.level);
                    exactMatches.add(areaBean);
                }
                else if(matchCountry(keyword,countryBean,accentComparator) ==2)
                {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(countryBean.code);
                    areaBean.setCountry(countryBean.name);
                    areaBean.setCountryEn(countryBean.name_en);
                    areaBean.setProvince("");
                    areaBean.setProvinceEn("");
                    areaBean.setCity("");
                    areaBean.setCityEn("");
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(countryBean.id);
                    areaBean.setIsbottom(countryBean.isbottom);
                    areaBean.setLevel(countryBean.level);
                    prefixMatches.add(areaBean);
                }
                else if(matchCountry(keyword,countryBean,accentComparator) ==4)
                {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(countryBean.code);
                    areaBean.setCountry(countryBean.name);
                    areaBean.setCountryEn(countryBean.name_en);
                    areaBean.setProvince("");
                    areaBean.setProvinceEn("");
                    areaBean.setCity("");
                    areaBean.setCityEn("");
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(countryBean.id);
                    areaBean.setIsbottom(countryBean.isbottom);
                    areaBean.setLevel(countryBean.level);
                    wordMatches.add(areaBean);
                }else{
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(countryBean.code);
                    areaBean.setCountry(countryBean.name);
                    areaBean.setCountryEn(countryBean.name_en);
                    areaBean.setProvince("");
                    areaBean.setProvinceEn("");
                    areaBean.setCity("");
                    areaBean.setCityEn("");
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(countryBean.id);
                    areaBean.setIsbottom(countryBean.isbottom);
                    areaBean.setLevel(countryBean.level);
                    otherMatches.add(areaBean);
                }

            }
        }

        // Province records carry their country's names as well as their own, so the bean holds the
        // path from country to province.
        if(searchProvinces !=null && searchProvinces.size()>0)
        {
            int count = searchProvinces.size();
            Collator accentComparator = Collator.getInstance(Locale.ENGLISH);
            accentComparator.setStrength(Collator.PRIMARY);
            for(int i = 0; i< count; i++)
            {
                AreaSearchListBean.ProvinceListBean provinceBean = searchProvinces.get(i);
                if(matchProvince(keyword,provinceBean,accentComparator)==1)
                {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(provinceBean.code);
                    areaBean.setCountry(provinceBean.country);
                    areaBean.setCountryEn(provinceBean.country_en);
                    areaBean.setProvince(provinceBean.name);
                    areaBean.setProvinceEn(provinceBean.name_en);
                    areaBean.setCity("");
                    areaBean.setCityEn("");
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(provinceBean.id);
                    areaBean.setIsbottom(provinceBean.isbottom);
                    areaBean.setLevel(provinceBean.level);
                    exactMatches.add(areaBean);
                }else if(matchProvince(keyword,provinceBean,accentComparator)==2){
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(provinceBean.code);
                    areaBean.setCountry(provinceBean.country);
                    areaBean.setCountryEn(provinceBean.country_en);
                    areaBean.setProvince(provinceBean.name);
                    areaBean.setProvinceEn(provinceBean.name_en);
                    areaBean.setCity("");
                    areaBean.setCityEn("");
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(provinceBean.id);
                    areaBean.setIsbottom(provinceBean.isbottom);
                    areaBean.setLevel(provinceBean.level);
                    prefixMatches.add(areaBean);
                }else if(matchProvince(keyword,provinceBean,accentComparator)==4) {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(provinceBean.code);
                    areaBean.setCountry(provinceBean.country);
                    areaBean.setCountryEn(provinceBean.country_en);
                    areaBean.setProvince(provinceBean.name);
                    areaBean.setProvinceEn(provinceBean.name_en);
                    areaBean.setCity("");
                    areaBean.setCityEn("");
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(provinceBean.id);
                    areaBean.setIsbottom(provinceBean.isbottom);
                    areaBean.setLevel(provinceBean.level);
                    wordMatches.add(areaBean);
                }else{
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(provinceBean.code);
                    areaBean.setCountry(provinceBean.country);
                    areaBean.setCountryEn(provinceBean.country_en);
                    areaBean.setProvince(provinceBean.name);
                    areaBean.setProvinceEn(provinceBean.name_en);
                    areaBean.setCity("");
                    areaBean.setCityEn("");
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(provinceBean.id);
                    areaBean.setIsbottom(provinceBean.isbottom);
                    areaBean.setLevel(provinceBean.level);
                    otherMatches.add(areaBean);
                }
            }

        }

        // City records carry country and province names, so the bean holds the path down to the
        // city.
        if(searchCities!=null && searchCities.size()>0)
        {

            int count = searchCities.size();
            Collator accentComparator = Collator.getInstance(Locale.ENGLISH);
            accentComparator.setStrength(Collator.PRIMARY);
            for(int i = 0; i< count; i++) {
                AreaSearchListBean.CityListBean cityBean = searchCities.get(i);

                if (matchCity(keyword, cityBean, accentComparator) == 1) {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(cityBean.code);
                    areaBean.setCountry(cityBean.country);
                    areaBean.setCountryEn(cityBean.country_en);
                    areaBean.setProvince(cityBean.province);
                    areaBean.setProvinceEn(cityBean.province_en);
                    areaBean.setCity(cityBean.name);
                    areaBean.setCityEn(cityBean.name_en);
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(cityBean.id);
                    areaBean.setIsbottom(cityBean.isbottom);
                    areaBean.setLevel(cityBean.level);
                    exactMatches.add(areaBean);
                } else if (matchCity(keyword, cityBean, accentComparator) == 2) {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(cityBean.code);
                    areaBean.setCountry(cityBean.country);
                    areaBean.setCountryEn(cityBean.country_en);
                    areaBean.setProvince(cityBean.province);
                    areaBean.setProvinceEn(cityBean.province_en);
                    areaBean.setCity(cityBean.name);
                    areaBean.setCityEn(cityBean.name_en);
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(cityBean.id);
                    areaBean.setIsbottom(cityBean.isbottom);
                    areaBean.setLevel(cityBean.level);
                    prefixMatches.add(areaBean);
                } else if (matchCity(keyword, cityBean, accentComparator) == 4) {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(cityBean.code);
                    areaBean.setCountry(cityBean.country);
                    areaBean.setCountryEn(cityBean.country_en);
                    areaBean.setProvince(cityBean.province);
                    areaBean.setProvinceEn(cityBean.province_en);
                    areaBean.setCity(cityBean.name);
                    areaBean.setCityEn(cityBean.name_en);
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(cityBean.id);
                    areaBean.setIsbottom(cityBean.isbottom);
                    areaBean.setLevel(cityBean.level);
                    wordMatches.add(areaBean);
                } else {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(cityBean.code);
                    areaBean.setCountry(cityBean.country);
                    areaBean.setCountryEn(cityBean.country_en);
                    areaBean.setProvince(cityBean.province);
                    areaBean.setProvinceEn(cityBean.province_en);
                    areaBean.setCity(cityBean.name);
                    areaBean.setCityEn(cityBean.name_en);
                    areaBean.setCounty("");
                    areaBean.setCountyEn("");
                    areaBean.setId(cityBean.id);
                    areaBean.setIsbottom(cityBean.isbottom);
                    areaBean.setLevel(cityBean.level);
                    otherMatches.add(areaBean);
                }
            }
        }

        // County records fill all four name levels, so county rows show the longest path.
        if(searchCounties!=null && searchCounties.size()>0)
        {
            int count = searchCounties.size();

            Collator accentComparator = Collator.getInstance(Locale.ENGLISH);
                accentComparator.setStrength(Collator.PRIMARY);
            for(int i=0; i< count; i++) {
                AreaSearchListBean.CountyListBean countyBean = searchCounties.get(i);
                if (matchCounty(keyword, countyBean, accentComparator) == 1) {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(countyBean.code);
                    areaBean.setCountry(countyBean.country);
                    areaBean.setCountryEn(countyBean.country_en);
                    areaBean.setProvince(countyBean.province);
                    areaBean.setProvinceEn(countyBean.province_en);
                    areaBean.setCity(countyBean.city);
                    areaBean.setCityEn(countyBean.city_en);
                    areaBean.setCounty(countyBean.name);
                    areaBean.setCountyEn(countyBean.name_en);
                    areaBean.setId(countyBean.id);
                    areaBean.setIsbottom(countyBean.isbottom);
                    areaBean.setLevel(countyBean.level);
                    exactMatches.add(areaBean);
                } else if (matchCounty(keyword, countyBean, accentComparator) == 2) {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(countyBean.code);
                    areaBean.setCountry(countyBean.country);
                    areaBean.setCountryEn(countyBean.country_en);
                    areaBean.setProvince(countyBean.province);
                    areaBean.setProvinceEn(countyBean.province_en);
                    areaBean.setCity(countyBean.city);
                    areaBean.setCityEn(countyBean.city_en);
                    areaBean.setCounty(countyBean.name);
                    areaBean.setCountyEn(countyBean.name_en);
                    areaBean.setId(countyBean.id);
                    areaBean.setIsbottom(countyBean.isbottom);
                    areaBean.setLevel(countyBean.level);
                    prefixMatches.add(areaBean);
                } else if (matchCounty(keyword, countyBean, accentComparator) == 4) {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(countyBean.code);
                    areaBean.setCountry(countyBean.country);
                    areaBean.setCountryEn(countyBean.country_en);
                    areaBean.setProvince(countyBean.province);
                    areaBean.setProvinceEn(countyBean.province_en);
                    areaBean.setCity(countyBean.city);
                    areaBean.setCityEn(countyBean.city_en);
                    areaBean.setCounty(countyBean.name);
                    areaBean.setCountyEn(countyBean.name_en);
                    areaBean.setId(countyBean.id);
                    areaBean.setIsbottom(countyBean.isbottom);
                    areaBean.setLevel(countyBean.level);
                    wordMatches.add(areaBean);
                } else {
                    AreaListBean areaList = new AreaListBean();
                    AreaListBean.AreaBean areaBean = areaList.new AreaBean();
                    areaBean.setCode(countyBean.code);
                    areaBean.setCountry(countyBean.country);
                    areaBean.setCountryEn(countyBean.country_en);
                    areaBean.setProvince(countyBean.province);
                    areaBean.setProvinceEn(countyBean.province_en);
                    areaBean.setCity(countyBean.city);
                    areaBean.setCityEn(countyBean.city_en);
                    areaBean.setCounty(countyBean.name);
                    areaBean.setCountyEn(countyBean.name_en);
                    areaBean.setId(countyBean.id);
                    areaBean.setIsbottom(countyBean.isbottom);
                    areaBean.setLevel(countyBean.level);
                    otherMatches.add(areaBean);
                }
            }

        }
    }
    //国家完全匹配规则
    private int matchCountry(String keyword, AreaSearchListBean.CountryListBean countryBean, Collator accentComparator){
        // tag holds the rank. It is first set from name_en; after that, a successful test on the
        // local name overwrites it, even with a lower rank, while a failed local-name test leaves
        // the name_en result in place. So if name_en matches exactly (1) and the local name only
        // matches by word start, the result is 2.
        int tag;
        if(countryBean!=null)
        {
            // The keyword is trimmed and lowercased once; the name is lowercased piece by piece
            // below, and the collator ignores case as well.
            String modify_keyword = keyword.trim().toLowerCase();

            if(countryBean.name_en!=null )
            {
                // Equal lengths can only give an exact match, since the whole name is compared
                // with the keyword: "chad" against "Chad" gives 1, while "chat" gives -1.
                if(modify_keyword.length() == countryBean.name_en.trim().length())
                {
                    String en_name = countryBean.name_en.toLowerCase().substring(0,modify_keyword.length() );
                    if(accentComparator.compare(en_name, modify_keyword.trim().toLowerCase())== 0)
                    {
                        tag = matchExact;
                    }
                    else{
                        tag = -1;
                    }
                }
                else if(modify_keyword.length()<countryBean.name_en.trim().length())
                {
                    // A keyword shorter than the name is tested word by word. splitWords breaks
                    // the name at spaces, or else at hyphens, or else at commas, and returns null
                    // when none of them occurs.
                    String[] eles = splitWords(countryBean.name_en);
                    if(eles!=null && eles.length >0)
                    {
                        // A keyword no longer than the first name word must be a prefix of that
                        // word: "new" against "New York" gives 2, while "york" gives -1 because
                        // later words are not tried here.
                        if(modify_keyword.length()<=eles[0].length())
                        {
                                if (accentComparator.compare(eles[0].toLowerCase().substring(0, modify_keyword.length()), modify_keyword) == 0) {
                                    tag = matchWordStart;
                                } else {
                                    tag = -1;
                                }
                        }
                        else
                        {
                            // A longer keyword needs a separator of its own: splitWords returns
                            // null for "newyo", and that ends as -1. Otherwise each keyword word
                            // is compared only with the name word at the same position.
                            String[] keywords = splitWords(modify_keyword);
                            if(keywords!=null && keywords.length>0)
                            {
                                List<Boolean> mathResults = new ArrayList<>();
                                // More keyword words than name words skips the loop, so
                                // mathResults stays empty and the result is -1.
                                if(keywords.length<=eles.length)
                                {
                                    for(int index = 0; index< keywords.length; index++){

                                        // Empty pieces from repeated separators are skipped
                                        // without being counted and without stopping the loop. So
                                        // is a name word that is shorter than its keyword word.
                                        if(eles[index]!=null && !"".equals(eles[index])
                                                && keywords[index]!=null && !"".equals(keywords[index]))
                                        {
                                            // A name word of equal length needs a collator match,
                                            // ignoring case and accents. A longer name word needs
                                            // the keyword word as a plain character prefix, where
                                            // accents are not folded. The first pair that fails
                                            // stops the loop.
                                            if(eles[index].toLowerCase().length()==keywords[index].trim().toLowerCase().length())
                                            {
                                                if(accentComparator.compare(eles[index].toLowerCase(),keywords[index].trim().toLowerCase())==0)
                                                {
                                                    mathResults.add(true);
                                                }
                                                else
                                                    break;
                                            }
                                            else if(eles[index].toLowerCase().length() > keywords[index].trim().toLowerCase().length())
                                            {
                                                if(eles[index].toLowerCase().indexOf(keywords[index].trim().toLowerCase())==0)
                                                {
                                                    mathResults.add(true);
                                                }
                                                else
                                                    break;
                                            }
                                        }
                                    }

                                }

                                // Every keyword word matched gives 2, fewer gives 4. Example: for
                                // "new yo" against "New York", "new" equals "new" and "york"
                                // starts with "yo", so 2 of 2 words match and the result is 2;
                                // "new je" stops at "york", so 1 of 2 gives 4.
                                if(mathResults.size()>0){
                                    if(mathResults.size() == keywords.length)
                                    {
                                        tag = matchWordStart;
                                    }else if(mathResults.size()<keywords.length)
                                    {
                                        tag = matchPartial;
                                    }else{
                                        tag = -1;
                                    }
                                }else {
                                    tag = -1;
                                }
                            }
                            else{
                                tag = -1;
                            }
                        }

                    }
                    else
                    {
                        // A name with no separator is compared by plain prefix over the whole
                        // name: "fra" against "France" gives 2.
                        if (accentComparator.compare(countryBean.name_en.toLowerCase().substring(0,modify_keyword.length()), modify_keyword.trim().toLowerCase()) == 0) {
                            tag = matchWordStart;
                        } else {
                            tag = -1;
                        }
                    }
                }
                else{
                    //不参加搜索
                    tag = -1;
                }
                }
                else{
                //不参与搜索
                tag = -1;
                }


            // The local name goes through the same tests, split inline at a space, hyphen or
            // comma, but tag is assigned only on success. This can turn a -1 from name_en into a
            // rank, or replace a rank name_en already gave.
            if(countryBean.name!=null )
            {

                // Exact test on the local name; a mismatch keeps the name_en result.
                if(modify_keyword.length()==countryBean.name.trim().length())
                {
                    String province = countryBean.name.toLowerCase().substring(0,modify_keyword.length() );
                    if(accentComparator.compare(province, modify_keyword.trim().toLowerCase())== 0)
                    {
                        tag = matchExact;
                    }

                }
                else if(modify_keyword.length()<countryBean.name.trim().length())
                {
                    String[] eles = null;
                    if(countryBean.name.contains(" "))
                    {
                        eles = countryBean.name.split(" ");
                    }
                    else if( countryBean.name.contains("-")){
                        eles = countryBean.name.split("-");
                    }
                    else if(countryBean.name.contains(",")){
                        eles = countryBean.name.split(",");
                    }
                    if(eles!=null && eles.length >0)
                    {
                        // First-word prefix test on the local name; a failure keeps the earlier
                        // tag instead of setting -1.
                        if(modify_keyword.length()<= eles[0].length())
                        {
                            if (accentComparator.compare(eles[0].toLowerCase().substring(0, modify_keyword.length()), modify_keyword) == 0) {
                                tag = matchWordStart;
                            }
                        }else{
                            // Same positional word matching as for name_en; neither an empty
                            // result nor a failure changes tag.
                            String[] keywords = splitWords(modify_keyword);
                            if(keywords!=null && keywords.length>0)
                            {
                                List<Boolean> mathResults = new ArrayList<>();
                                if(keywords.length<=eles.length)
                                {
                                    for(int index = 0; index< keywords.length; index++){

                                        if(eles[index]!=null && !"".equals(eles[index])
                                                && keywords[index]!=null && !"".equals(keywords[index]))
                                        {
                                            if(eles[index].toLowerCase().length()==keywords[index].trim().toLowerCase().length())
                                            {
                                                if(accentComparator.compare(eles[index].toLowerCase(),keywords[index].trim().toLowerCase())==0)
                                                {
                                                    mathResults.add(true);
                                                }
                                                else
                                                    break;
                                            }
                                            else if(eles[index].toLowerCase().length() > keywords[index].trim().toLowerCase().length())
                                            {
                                                if(eles[index].toLowerCase().indexOf(keywords[index].trim().toLowerCase())==0)
                                                {
                                                    mathResults.add(true);
                                                }
                                                else
                                                    break;
                                            }
                                        }
                                    }

                                }

                                if(mathResults.size()>0){
                                    if(mathResults.size() == keywords.length)
                                    {
                                        tag = matchWordStart;
                                    }else if(mathResults.size()<keywords.length)
                                    {
                                        tag = matchPartial;
                                    }
                                }
                            }
                        }
                    }
                    else{
                        // A local name without separators gets a plain prefix test over the whole
                        // name.
                        if (accentComparator.compare(countryBean.name.toLowerCase().substring(0,modify_keyword.length()), modify_keyword.trim().toLowerCase()) == 0 ) {
                            tag = matchWordStart;
                        }
                    }
                }

            }

        }
        else
        {
            tag = -1;
        }
        return tag;
    }
    //省级完全匹配规则
    private int matchProvince(String keyword, AreaSearchListBean.ProvinceListBean provinceBean, Collator accentComparator){
        // Ranks a province the same way matchCountry ranks a country, but here name_en splits only
        // at spaces or hyphens, while the local name also splits at commas. Example: "bad" against
        // "Baden-Württemberg" splits the name into "Baden" and "Württemberg", and "bad" is a
        // prefix of "Baden", giving 2.
        int tag;
        if(provinceBean!=null)
        {
            String modify_keyword = keyword.trim().toLowerCase();
            if(provinceBean.name_en!=null )
            {
                // Equal length gives 1 or -1, just as for countries.
                if(modify_keyword.length()==provinceBean.name_en.trim().length())
                {
                    String province = provinceBean.name_en.toLowerCase().substring(0,modify_keyword.length() );
                    if(accentComparator.compare(province, modify_keyword.trim().toLowerCase())== 0)
                    {
                        tag =matchExact;
                    }
                    else{
                        tag = -1;
                    }
                }
                else if(modify_keyword.length()<provinceBean.name_en.trim().length())
                {
                    // A comma-separated name_en without spaces or hyphens is not split, so it
                    // falls through to the whole-name prefix test further down.
                    String[] eles = null;
                    if(provinceBean.name_en.contains(" "))
                    {
                        eles = provinceBean.name_en.split(" ");
                    }
                    else if( provinceBean.name_en.contains("-")){
                        eles = provinceBean.name_en.split("-");
                    }

                    if(eles!=null && eles.length >0)
                    {
                        // A keyword that fits in the first word must be its prefix; later words
                        // are not tried.
                        if(modify_keyword.length()<= eles[0].length())
                        {
                            if (accentComparator.compare(eles[0].toLowerCase().substring(0, modify_keyword.length()), modify_keyword) == 0){
                                tag = matchWordStart;
                            }
                            else{
                                tag = -1;
                            }

                        }else{
                            // A longer keyword is split and matched word by word at the same
                            // positions, as in matchCountry.
                            String[] keywords = splitWords(modify_keyword);
                            if(keywords!=null && keywords.length>0)
                            {
                                List<Boolean> mathResults = new ArrayList<>();
                                if(keywords.length<=eles.length)
                                {
                                    for(int index = 0; index< keywords.length; index++){

                                        if(eles[index]!=null && !"".equals(eles[index])
                                                && keywords[index]!=null && !"".equals(keywords[index]))
                                        {
                                            if(eles[index].toLowerCase().length()==keywords[index].trim().toLowerCase().length())
                                            {
                                                if(accentComparator.compare(eles[index].toLowerCase(),keywords[index].trim().toLowerCase())==0)
                                                {
                                                mathResults.add(true);
                                                }
                                            else
                                                    break;
                                            }
                                            else if(eles[index].toLowerCase().length() > keywords[index].trim().toLowerCase().length())
                                            {
                                                if(eles[index].toLowerCase().indexOf(keywords[index].trim().toLowerCase())==0)
                                                {
                                                    mathResults.add(true);
                                                }
                                                else
                                                    break;
                                            }
                                        }
                                    }

                                }

                                if(mathResults.size()>0){
                                    if(mathResults.size() == keywords.length)
                                    {
                                        tag = matchWordStart;
                                    }else if(mathResults.size()<keywords.length)
                                    {
                                        tag = matchPartial;
                                    }else{
                                        tag = -1;
                                    }
                                }else {
                                    tag = -1;
                                }
                            }
                            else{
                                tag = -1;
                            }
                        }

                    }
                    else{
                        // A name_en without separators is matched by plain prefix over the whole
                        // name.
                        if (accentComparator.compare(provinceBean.name_en.toLowerCase().substring(0,modify_keyword.length()), modify_keyword.trim().toLowerCase()) == 0 ) {
                            tag = matchWordStart;
                        }
                        else
                        {
                            tag = -1;
                        }

                    }

                }
                else{
                    tag = -1;
                }

            }
            else{
                tag = -1;
            }

            // The local name can only raise or replace tag, never reset it to -1; it splits at a
            // space, hyphen or comma.
            if(provinceBean.name!=null )
            {

                if(modify_keyword.length()==provinceBean.name.trim().length())
                {
                    String province = provinceBean.name.toLowerCase().substring(0,modify_keyword.length() );
                    if( accentComparator.compare(province, modify_keyword.trim().toLowerCase())== 0)
                    {
                        tag = matchExact;
                    }

                }
                else if(modify_keyword.length()<provinceBean.name.trim().length()){
                    String[] eles = null;
                    if(provinceBean.name.contains(" "))
                    {
                        eles = provinceBean.name.split(" ");
                    }
                    else if( provinceBean.name.contains("-")){
                        eles = provinceBean.name.split("-");
                    }
                    else if( provinceBean.name.contains(",")){
                        eles = provinceBean.name.split(",");
                    }

                    if(eles!=null && eles.length >0)
                    {
                        // Local first-word prefix test; a failure keeps the name_en result.
                        if(modify_keyword.length()<= eles[0].length())
                        {
                            if (accentComparator.compare(eles[0].toLowerCase().substring(0, modify_keyword.length()), modify_keyword) == 0) {
                                tag = matchWordStart;
                            }
                        }else{
                                String[] keywords = splitWords(modify_keyword);
                                if(keywords!=null && keywords.length>0)
                                {
                                    List<Boolean> mathResults = new ArrayList<>();
                                    if(keywords.length<=eles.length)
                                    {
                                        for(int index = 0; index< keywords.length; index++){

                                            if(eles[index]!=null && !"".equals(eles[index])
                                                    && keywords[index]!=null && !"".equals(keywords[index]))
                                            {
                                                if(eles[index].toLowerCase().length()==keywords[index].trim().toLowerCase().length())
                                                {
                                                    if(accentComparator.compare(eles[index].toLowerCase(),keywords[index].trim().toLowerCase())==0)
                                                    {
                                                        mathResults.add(true);
                                                    }
                                                    else
                                                        break;
                                                    }
                                                else if(eles[index].toLowerCase().length() > keywords[index].trim().toLowerCase().length())
                                                {
                                                    if(eles[index].toLowerCase().indexOf(keywords[index].trim().toLowerCase())==0)
                                                    {
                                                        mathResults.add(true);
                                                    }
                                                    else
                                                        break;
                                                }
                                            }
                                        }

                                    }

                                    if(mathResults.size()>0){
                                        if(mathResults.size() == keywords.length)
                                        {
                                            tag = matchWordStart;
                                        }else if(mathResults.size()<keywords.length)
                                        {
                                            tag = matchPartial;
                                        }
                                    }
                            }
                        }
                    }
                    else{
                        // A local name without separators gets a plain prefix test.
                        if ( accentComparator.compare(provinceBean.name.toLowerCase().substring(0,modify_keyword.length()), modify_keyword.trim().toLowerCase()) == 0) {
                            tag = matchWordStart;
                        }
                    }

                }


            }

        }
        else {
            tag = -1;
        }
       return tag;
    }
    //市级完全匹配规则
    private int matchCity(String keyword,AreaSearchListBean.CityListBean cityBean, Collator accentComparator){
        // Ranks a city with the same rules, but the split sets are reversed from matchProvince:
        // name_en splits at a space, hyphen or comma, and the local name only at a space or
        // hyphen. Example: "rio de" against "Rio de Janeiro" is longer than "Rio", so it splits
        // into "rio" and "de", which match the first two words exactly and give 2.
        int tag;
        if(cityBean!=null)
        {
            String modify_keyword = keyword.trim().toLowerCase();
            if(cityBean.name_en!=null )
            {
                    if(modify_keyword.length() ==cityBean.name_en.trim().length())
                    {
                        // Equal length means a whole-name comparison, so 1 or -1.
                        String city = cityBean.name_en.toLowerCase().substring(0,modify_keyword.length());
                        if( accentComparator.compare(city, modify_keyword.trim().toLowerCase())== 0)
                        {
                            tag = matchExact;
                        }
                        else{
                            tag = -1;
                        }

                    }
                else if(modify_keyword.length() <cityBean.name_en.trim().length())
                {
                    String[] eles = null;
                    if(cityBean.name_en.contains(" "))
                    {
                        eles = cityBean.name_en.split(" ");
                    }
                    else if(cityBean.name_en.contains("-"))
                    {
                        eles = cityBean.name_en.split("-");
                    }
                    else if(cityBean.name_en.contains(","))
                    {
                        eles = cityBean.name_en.split(",");
                    }

                    if(eles!=null && eles.length>0)
                    {
                        // A keyword no longer than the first word must be its prefix.
                        if(modify_keyword.length()<=eles[0].length())
                        {
                            if (accentComparator.compare(eles[0].toLowerCase().substring(0, modify_keyword.length()), modify_keyword) == 0) {
                                tag = matchWordStart;
                            }
                            else{
                                tag = -1;
                            }
                        }
                        else{
                            // A longer keyword must contain a separator and is matched word by
                            // word at the same positions.
                            String[] keywords = splitWords(modify_keyword);
                            if(keywords!=null && keywords.length>0)
                            {
                                List<Boolean> mathResults = new ArrayList<>();
                                if(keywords.length<=eles.length)
                                {
                                    for(int index = 0; index< keywords.length; index++){

                                        if(eles[index]!=null && !"".equals(eles[index])
                                                && keywords[index]!=null && !"".equals(keywords[index]))
                                        {
                                            if(eles[index].toLowerCase().length()==keywords[index].trim().toLowerCase().length())
                                            {
                                                if(accentComparator.compare(eles[index].toLowerCase(),keywords[index].trim().toLowerCase())==0)
                                                {
                                                    mathResults.add(true);
                                                }
                                                else
                                                    break;
                                            }
                                            else if(eles[index].toLowerCase().length() > keywords[index].trim().toLowerCase().length())
                                            {
                                                if(eles[index].toLowerCase().indexOf(keywords[index].trim().toLowerCase())==0)
                                                {
                                                    mathResults.add(true);
                                                }
                                                else
                                                    break;
                                            }
                                        }
                                    }

                                }

                                if(mathResults.size()>0){
                                    if(mathResults.size() == keywords.length)
                                    {
                                        tag = matchWordStart;
                                    }else if(mathResults.size()<keywords.length)
                                    {
                                        tag = matchPartial;
                                    }else{
                                        tag = -1;
                                    }
                                }else {
                                    tag = -1;
                                }
                            }
                            else{
                                tag = -1;
                            }
                        }

                    }
                    else{
                        // A name_en without separators gets a plain prefix test.
                        if ( accentComparator.compare(cityBean.name_en.toLowerCase().substring(0,modify_keyword.length()), modify_keyword.trim().toLowerCase()) == 0) {
                            tag = matchWordStart;
                        }
                        else{
                            tag = -1;
                        }
                    }

                }
                    else{
                    //不参与搜索
                    tag = -1;
                    }


            }
            else{
                tag = -1;
            }

            if(cityBean.name!=null )
            {

                // Exact test on the local name; only success changes tag.
                if(modify_keyword.length()==cityBean.name.trim().length())
                {

                    String city = cityBean.name.toLowerCase().substring(0,modify_keyword.length() );
                    if( accentComparator.compare(city, modify_keyword.trim().toLowerCase())== 0)
                    {
                        tag = matchExact;
                    }

                }
                else if( modify_keyword.length() <cityBean.name.trim().length())
                {
                    // The local name splits only at a space or hyphen, so a comma-separated local
                    // name gets the whole-name prefix test below.
                    String[] eles = null;
                    if(cityBean.name.contains(" "))
                    {
                        eles = cityBean.name.split(" ");
                    }
                    else if(cityBean.name.contains("-"))
                    {
                        eles = cityBean.name.split("-");
                    }

                    if(eles!=null && eles.length>0)
                    {
                        if(modify_keyword.length() <= eles[0].length())
                        {
                            if ( accentComparator.compare(eles[0].toLowerCase().substring(0, modify_keyword.length()), modify_keyword) == 0) {
                                tag = matchWordStart;
                            }
                        }else{
                            String[] keywords = splitWords(modify_keyword);
                            if(keywords!=null && keywords.length>0)
                            {
                                List<Boolean> mathResults = new ArrayList<>();
                                if(keywords.length<=eles.length)
                                {
                                    for(int index = 0; index< keywords.length; index++){

                                        if(eles[index]!=null && !"".equals(eles[index])
                                                && keywords[index]!=null && !"".equals(keywords[index]))
                                        {
                                            if(eles[index].toLowerCase().length()==keywords[index].trim().toLowerCase().length())
                                            {
                                                if(accentComparator.compare(eles[index].toLowerCase(),keywords[index].trim().toLowerCase())==0)
                                                {
                                                    mathResults.add(true);
                                                }
                                                else
                                                    break;
                                            }
                                            else if(eles[index].toLowerCase().length() > keywords[index].trim().toLowerCase().length())
                                            {
                                                if(eles[index].toLowerCase().indexOf(keywords[index].trim().toLowerCase())==0)
                                                {
                                                    mathResults.add(true);
                                                }
                                                else
                                                    break;
                                            }
                                        }
                                    }

                                }

                                if(mathResults.size()>0){
                                    if(mathResults.size() == keywords.length)
                                    {
                                        tag = matchWordStart;
                                    }else if(mathResults.size()<keywords.length)
                                    {
                                        tag = matchPartial;
                                    }
                                }
                            }
                        }

                    }
                    else{
                        // A local name without separators gets a plain prefix test; a failure
                        // leaves tag as it was.
                        if ( accentComparator.compare(cityBean.name.toLowerCase().substring(0,modify_keyword.length()), modify_keyword.trim().toLowerCase()) == 0) {
                            tag = matchWordStart;
                        }

                    }

                }

            }
        }
        else{
            tag = -1;
        }
        return tag;
    }
    //县级匹配规则
    private int matchCounty(String keyword, AreaSearchListBean.CountyListBean countyBean, Collator accentComparator){
        // Ranks a county like the others, with one difference: a split name_en skips the
        // first-word prefix test and always splits the keyword. So "west" against "West End" gets
        // -1 from name_en, because "west" has no separator; the local-name part still has the
        // first-word test.
        int tag;
        if(countyBean!=null )
        {
            String modify_keyword = keyword.trim().toLowerCase();
            if(countyBean.name_en!=null )
            {
                // Equal length gives 1 or -1 from the whole name.
                if(modify_keyword.length() ==countyBean.name_en.trim().length())
                {
                    String county = countyBean.name_en.toLowerCase().substring(0,modify_keyword.length());
                    if(accentComparator.compare(county,modify_keyword.trim().toLowerCase())==0)
                        tag = matchExact;
                    else{
                        tag = -1;
                    }
                }
                else if(modify_keyword.length() <countyBean.name_en.trim().length())
                {
                    String[] eles = null;
                    if(countyBean.name_en.contains(" "))
                    {
                        eles = countyBean.name_en.split(" ");
                    }
                    else if(countyBean.name_en.contains("-"))
                    {
                        eles = countyBean.name_en.split("-");
                    }

                    // Here the keyword is split straight away, so a single-word keyword cannot
                    // match a multi-word name_en by prefix.
                    if(eles!=null && eles.length>0)
                    {
                        String[] keywords = splitWords(modify_keyword);
                        if(keywords!=null && keywords.length>0)
                        {
                            List<Boolean> mathResults = new ArrayList<>();
                            if(keywords.length<=eles.length)
                            {
                                for(int index = 0; index< keywords.length; index++){

                                    if(eles[index]!=null && !"".equals(eles[index])
                                            && keywords[index]!=null && !"".equals(keywords[index]))
                                    {
                                        if(eles[index].toLowerCase().length()==keywords[index].trim().toLowerCase().length())
                                        {
                                            if(accentComparator.compare(eles[index].toLowerCase(),keywords[index].trim().toLowerCase())==0)
                                            {
                                                mathResults.add(true);
                                            }
                                            else
                                                break;
                                        }
                                        else if(eles[index].toLowerCase().length() > keywords[index].trim().toLowerCase().length())
                                        {
                                            if(eles[index].toLowerCase().indexOf(keywords[index].trim().toLowerCase())==0)
                                            {
                                                mathResults.add(true);
                                            }
                                            else
                                                break;
                                        }
                                    }
                                }

                            }

                            // All keyword words matched gives 2, fewer gives 4, none gives -1.
                            if(mathResults.size()>0){
                                if(mathResults.size() == keywords.length)
                                {
                                    tag = matchWordStart;
                                }else if(mathResults.size()<keywords.length)
                                {
                                    tag = matchPartial;
                                }else{
                                    tag = -1;
                                }
                            }
                            else{
                                tag = -1;
                            }
                        }
                        else{
                            tag = -1;
                        }

                    }
                    else{
                        // A name_en without a space or hyphen is matched by plain prefix over the
                        // whole name.
                        if (accentComparator.compare(countyBean.name_en.toLowerCase().substring(0,modify_keyword.length()), modify_keyword.trim().toLowerCase()) == 0) {
                            tag = matchWordStart;
                        }
                        else
                        {
                            tag = -1;
                        }
                    }

                }
                else
                {
                 //不参加搜索
                    tag = -1;
                }
            }
            else{
                tag = -1;
            }

            if(countyBean.name!=null )
            {

                //region == keyword
                if(modify_keyword.length()==countyBean.name.trim().length())
                {
                    // Exact test on the local county name; only success changes tag.
                    String county = countyBean.name.toLowerCase().substring(0,modify_keyword.length());
                    if(accentComparator.compare(county, modify_keyword.trim().toLowerCase())==0 )
                        tag = matchExact;

                }
                else if(modify_keyword.length() <countyBean.name.trim().length())

                {
                    String[] eles = null;
                    if(countyBean.name.contains(" "))
                    {
                        eles = countyBean.name.split(" ");
                    }
                    else if(countyBean.name.contains("-"))
                    {
                        eles = countyBean.name.split("-");
                    }

                    if(eles!=null && eles.length>0)
                    {
                        // Unlike name_en above, the local name keeps the first-word prefix test.
                        if(modify_keyword.length()<= eles[0].length())
                        {
                            if (accentComparator.compare(eles[0].toLowerCase().substring(0, modify_keyword.length()), modify_keyword) == 0) {
                                tag = matchWordStart;
                            }
                        }else{
                        String[] keywords = splitWords(modify_keyword);
                        if(keywords!=null && keywords.length>0)
                        {
                            List<Boolean> mathResults = new ArrayList<>();
                            if(keywords.length<=eles.length)
                            {
                                for(int index = 0; index< keywords.length; index++){

                                    if(eles[index]!=null && !"".equals(eles[index])
                                            && keywords[index]!=null && !"".equals(keywords[index]))
                                    {
                                        if(eles[index].toLowerCase().length()==keywords[index].trim().toLowerCase().length())
                                        {
                                            if(accentComparator.compare(eles[index].toLowerCase(),keywords[index].trim().toLowerCase())==0)
                                            {
                                                mathResults.add(true);
                                            }
                                            else
                                                break;
                                        }
                                        else if(eles[index].toLowerCase().length() > keywords[index].trim().toLowerCase().length())
                                        {
                                            if(eles[index].toLowerCase().indexOf(keywords[index].trim().toLowerCase())==0)
                                            {
                                                mathResults.add(true);
                                            }
                                            else
                                                break;
                                        }
                                    }
                                }

                            }

                            if(mathResults.size()>0){
                                if(mathResults.size() == keywords.length)
                                {
                                    tag = matchWordStart;
                                }else if(mathResults.size()<keywords.length)
                                {
                                    tag = matchPartial;
                                }
                            }
                        }
                        }
                    }
                    else{
                        // A local name without separators gets a plain prefix test.
                        if (accentComparator.compare(countyBean.name.toLowerCase().substring(0,modify_keyword.length()), modify_keyword.trim().toLowerCase()) == 0) {
                            tag = matchWordStart;
                        }

                    }

                }


            }

        }
        else{
            tag = -1;
        }
        return tag;
        }
    //分割关键字和多字段字符串
    private String[] splitWords(String source){
        // Splits at one kind of separator only, the first found in the order space, hyphen, comma.
        // "Guinea-Bissau" gives "Guinea" and "Bissau", while "Stratford-upon-Avon Town" splits
        // only at the space. Null or empty input, or text with none of the three separators,
        // returns null, which callers read as a one-word name or a failed multi-word keyword.
        String[] result = null;
        if(source!=null && !"".equals(source)){
            if(source.contains(" "))
            {
                result = source.split(" ");
            }
            else if(source.contains("-")){
                result = source.split("-");
            }
            else if(source.contains(",")){
                result =source.split(",");
            }
        }
        return result;
    }
    /**
     * Rows of the full country list, read straight from the countries field, so replacing that
     * field needs only notifyDataSetChanged.
     */
    class CountryAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return countries != null ? countries.size():0;
        }

        @Override
        public Object getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,  ViewGroup parent) {
            // Rows are recycled through the ViewHolder kept in the view's tag. For a non-null
            // country, every property below is set on each call, so a recycled row shows nothing
            // left over from its previous country.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.item_index_country, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CountryListBean.CountryBean country = countries.get(position);
            if(country!=null)
            {
                // the index letter is shown only for the first country of each letter
                String index = TextUtils.isEmpty(country.name_en) ? null : country.name_en.charAt(0)+"";
                // Row 0 always shows its letter. Example: "Albania", "Algeria", "Belgium" give a
                // header "A" on row 0 only and "B" on row 2. The letter is the raw first
                // character, so "a" and "A" count as different letters.
                if(index!=null && position!=0)
                {
                    // A letter is compared only with the row directly above it, so a letter that
                    // comes back after a different one gets a second header. A row with an empty
                    // name_en gets no header and gives no letter to the row below.
                    String preIndex = TextUtils.isEmpty(countries.get(position-1).name_en) ? null : countries.get(position-1).name_en.charAt(0)+"";
                    if(index.equals(preIndex))
                    {
                        index=null;
                    }
                }
                // isbottom "0" shows the expand arrow, matching the click below, which then opens
                // the province level instead of finishing.
                if(levelZeroCode.equals(country.isbottom))
                {
                    holder.expandIcon.setVisibility(View.VISIBLE);
                }
                else{
                    holder.expandIcon.setVisibility(View.GONE);
                }
                // Each name line hides itself when its name is empty, so a country with only one
                // name shows a single line.
                if(!TextUtils.isEmpty(country.name_en)) {
                    holder.nameEnView.setVisibility(View.VISIBLE);
                    holder.nameEnView.setText(country.name_en);
                }
                else{
                    holder.nameEnView.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(country.name)) {
                    holder.nameLocalView.setVisibility(View.VISIBLE);
                    holder.nameLocalView.setText(country.name);
                }
                else
                {
                    holder.nameLocalView.setVisibility(View.GONE);
                }

                // A header letter replaces the divider line; rows without a header show the
                // divider.
                if(index!=null)
                {
                    holder.indexView.setVisibility(View.VISIBLE);
                    holder.indexView.setText(index);
                    holder.divideView.setVisibility(View.GONE);
                }
                else{
                    holder.indexView.setVisibility(View.GONE);
                    holder.divideView.setVisibility(View.VISIBLE);
                }
                // A new listener is attached on every bind so it captures this row's country and
                // not the country the recycled view showed before.
                holder.areaLayout.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(locationData!=null )
                        {
                            // The setter names do not follow the values they get here: the code
                            // goes to setAddress, the English name to setAddressLine, the local
                            // name to setCity and the id to setSource. Code that reads
                            // locationData relies on this mapping.
                            locationData.setAddress(country.code);
                            locationData.setAddressLine(country.name_en);
                            locationData.setCity(country.name);
                            locationData.setSource(country.id);

                            // When isbottom is "0", no type is set and the callback is asked to
                            // open the province level; otherwise type 0 marks a country-level
                            // pick.
                            if(levelZeroCode.equals(country.isbottom))
                            {
                                callback.onLevelSelected(locationData, ActivityGetLocation.LocationLevel.PROVINCE);
                            }
                            else{
                                locationData.setType(0);
                                callback.onLocationChosen(locationData);
                            }
                        }
                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Shows displayList as built by groupResults. getItem returns null and getItemId returns 0 for
     * every position, so row data can only be reached through getView.
     */
    class SearchResultAdapter extends BaseAdapter {


        @Override
        public int getCount() {

            return displayList !=null ? displayList.size():0;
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
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.item_index_country, null);
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView
                        .getTag();
            }

            // Search rows never show a letter header, and every row but the first shows the
            // divider.
            holder.indexView.setVisibility(View.GONE);
            if(position ==0)
            {
                holder.divideView.setVisibility(View.GONE);
            }else{
                holder.divideView.setVisibility(View.VISIBLE);
            }

            if(displayList!=null && displayList.size()>0)
            {
                final AreaListBean.AreaBean area = displayList.get(position);
              if(area!=null)
              {
                  // level chooses the branch: "3" county, "2" city, "1" province, and anything
                  // else, null included, country. The expand arrow is updated only when level is
                  // non-null.
                  String region = area.getLevel();
                  if(region!=null)
                  {
                  if(levelZeroCode.equals(area.getIsbottom()))
                  {
                      holder.expandIcon.setVisibility(View.VISIBLE);
                  }
                  else{
                      holder.expandIcon.setVisibility(View.GONE);
                  }
                  }

                  if(flagThree.equals(region))
                  {
                      // Display rule, the same at every level: when the name at this level exists
                      // in both English and local form and the two differ, both lines show the
                      // full path from country down; when only the English exists, or both are
                      // equal, only the English line shows.
                      if(area.getCountyEn()!=null && !"".equals(area.getCountyEn()))
                      {
                          if(area.getCounty()!=null && !"".equals(area.getCounty()))
                          {
                              if(!area.getCountyEn().equals(area.getCounty()))
                              {
                                  holder.nameLocalView.setVisibility(View.VISIBLE);
                                  // setFullAddressText takes the names from country down to
                                  // county. The city, province and country branches pass empty
                                  // strings for the levels below their own.
                                  DisplayFormatter.setFullAddressText(area.getCountry(), area.getProvince(),area.getCity(),area.getCounty(),holder.nameLocalView);

                                  DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(),area.getCountyEn() , holder.nameEnView);
                              }
                              else
                              {
                                  holder.nameLocalView.setVisibility(View.GONE);
                                  DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(),area.getCountyEn() , holder.nameEnView);
                              }
                          }else{
                              holder.nameLocalView.setVisibility(View.GONE);
                              DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(),area.getCountyEn() , holder.nameEnView);
                          }

                      }


                      holder.areaLayout.setOnClickListener(new android.view.View.OnClickListener() {

                          @Override
                          public void onClick(View view) {
                              if(locationData!=null && area!=null)
                              {

                                  // A county fills every location field, with setter names again
                                  // not following the values: for example, the province's local
                                  // name goes to setCountry and the county's local name to
                                  // setFormattedAddress.
                                  locationData.setAddress(area.getCode());
                                  locationData.setAddressLine(area.getCountryEn());
                                  locationData.setCity(area.getCountry());
                                  locationData.setRegion(area.getProvinceEn());
                                  locationData.setCountry(area.getProvince());
                                  locationData.setCountryCode(area.getCityEn());

                                  locationData.setPostalCode(area.getCity());
                                  locationData.setDistrict(area.getCountyEn());
                                  locationData.setFormattedAddress(area.getCounty());
                                  locationData.setSource(area.getId());

                                  // The pick is reported with type 3 only when isbottom is not
                                  // "0"; with "0" the click fills locationData and reports
                                  // nothing.
                                  if(!levelZeroCode.equals(area.getIsbottom()))
                                  {
                                      locationData.setType(3);
                                      callback.onLocationChosen(locationData);
                                  }
                              }
                          }
                      });

                  }else if(flagTwo.equals(region))
                  {
                      // Same display rule as the county branch, using the city names and a path
                      // that stops at the city.
                      if(area.getCityEn()!=null && !"".equals(area.getCityEn()))
                      {
                          if(area.getCity()!=null && !"".equals(area.getCity()))
                          {
                              if(!area.getCityEn().equals(area.getCity()))
                              {
                                  holder.nameLocalView.setVisibility(View.VISIBLE);
                                  DisplayFormatter.setFullAddressText(area.getCountry(), area.getProvince(),area.getCity(),"",holder.nameLocalView);
                                  DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(),"" , holder.nameEnView);
                              }else{
                                  holder.nameLocalView.setVisibility(View.GONE);
                                  DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(),"" , holder.nameEnView);
                              }
                          }else{
                              holder.nameLocalView.setVisibility(View.GONE);
                              DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(),"" , holder.nameEnView);
                          }

                      }
                      holder.areaLayout.setOnClickListener(new android.view.View.OnClickListener() {

                          @Override
                          public void onClick(View view) {
                              if(locationData!=null && area!=null)
                              {
                                  // Fills the fields from country down to city; the district and
                                  // formatted-address fields are left as they were.
                                  locationData.setAddress(area.getCode());
                                  locationData.setAddressLine(area.getCountryEn());
                                  locationData.setCity(area.getCountry());
                                  locationData.setRegion(area.getProvinceEn());
                                  locationData.setCountry(area.getProvince());
                                  locationData.setCountryCode(area.getCityEn());
                                  locationData.setPostalCode(area.getCity());
                                  locationData.setSource(area.getId());
                                  // isbottom "0" asks the callback to open the district level
                                  // under this city; otherwise the city is the final pick, with
                                  // type 2.
                                  if(levelZeroCode.equals(area.getIsbottom()))
                                  {
                                      callback.onLevelSelected(locationData, ActivityGetLocation.LocationLevel.DISTRICT);
                                  }
                                  else{
                                      locationData.setType(2);
                                      callback.onLocationChosen(locationData);
                                  }
                              }
                          }
                      });
                  }else if(flagOne.equals(region)){
                      // Province rows show the path from country to province, by the same display
                      // rule.
                      if(area.getProvinceEn()!=null && !"".equals(area.getProvinceEn()))
                      {
                          if(area.getProvince()!=null && !"".equals(area.getProvince()))
                          {
                              if(!area.getProvinceEn().equals(area.getProvince()))
                              {
                                  holder.nameLocalView.setVisibility(View.VISIBLE);
                                  DisplayFormatter.setFullAddressText(area.getCountry(), area.getProvince(),"","",holder.nameLocalView);
                                  DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), "","" , holder.nameEnView);
                              }else{
                                  holder.nameLocalView.setVisibility(View.GONE);
                                  DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), "","" , holder.nameEnView);
                              }
                          }else{

                              holder.nameLocalView.setVisibility(View.GONE);
                              DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), "","" , holder.nameEnView);
                          }
                      }
                      holder.areaLayout.setOnClickListener(new android.view.View.OnClickListener() {

                          @Override
                          public void onClick(View view) {
                              if(locationData!=null && area!=null)
                              {
                                  locationData.setAddress(area.getCode());
                                  locationData.setAddressLine(area.getCountryEn());
                                  locationData.setCity(area.getCountry());
                                  locationData.setRegion(area.getProvinceEn());
                                  locationData.setCountry(area.getProvince());
                                  locationData.setSource(area.getId());

                                  // isbottom "0" opens the city level under this province;
                                  // otherwise the province is reported with type 1.
                                  if(levelZeroCode.equals(area.getIsbottom()))
                                  {
                                      callback.onLevelSelected(locationData, ActivityGetLocation.LocationLevel.CITY);
                                  }
                                  else{
                                      locationData.setType(1);
                                      callback.onLocationChosen(locationData);
                                  }
                              }
                          }

                      });

                  }else{
                      // Country rows, and rows whose level is none of "1", "2" or "3", show only
                      // the country name.
                      if(area.getCountryEn()!=null && !"".equals(area.getCountryEn()))
                      {
                          if(area.getCountry()!=null && !"".equals(area.getCountry()))
                          {
                              if(!area.getCountryEn().equals(area.getCountry()))
                              {
                                  holder.nameLocalView.setVisibility(View.VISIBLE);
                                  DisplayFormatter.setFullAddressText(area.getCountry(), "", "","",holder.nameLocalView);
                                  DisplayFormatter.setFullAddressText(area.getCountryEn(), "", "","" , holder.nameEnView);
                              }else{
                                  holder.nameLocalView.setVisibility(View.GONE);
                                  DisplayFormatter.setFullAddressText(area.getCountryEn(), "", "","" , holder.nameEnView);
                              }
                          }else{
                              holder.nameLocalView.setVisibility(View.GONE);
                              DisplayFormatter.setFullAddressText(area.getCountryEn(), "", "","" , holder.nameEnView);

                          }

                      }
                      holder.areaLayout.setOnClickListener(new android.view.View.OnClickListener() {

                          @Override
                          public void onClick(View view) {
                              if(locationData!=null && area!=null)
                              {
                                  locationData.setAddress(area.getCode());
                                  locationData.setAddressLine(area.getCountryEn());
                                  locationData.setCity(area.getCountry());
                                  locationData.setSource(area.getId());

                                  // Same rule as in CountryAdapter: "0" opens the province level,
                                  // otherwise type 0 is reported.
                                  if(levelZeroCode.equals(area.getIsbottom()))
                                  {
                                      callback.onLevelSelected(locationData, ActivityGetLocation.LocationLevel.PROVINCE);
                                  }
                                  else{
                                      locationData.setType(0);
                                      callback.onLocationChosen(locationData);
                                  }
                              }
                          }
                      });


                  }
              }
            }
            return convertView;
        }
    }

    /**
     * Holds the child views of one row, looked up once when the row is inflated. Both adapters use
     * it because they inflate the same item layout.
     */
    private class ViewHolder  {

        TextView indexView;
        TextView nameEnView;
        TextView nameLocalView;
        RelativeLayout areaLayout;
        ImageView expandIcon;
        private TextView divideView;
        public ViewHolder(View view){
            indexView = (TextView) view.findViewById(R.id.tv_index);
            nameEnView = (TextView) view.findViewById(R.id.tv_name_en);
            nameLocalView = (TextView) view.findViewById(R.id.tv_name_local);
            areaLayout = (RelativeLayout) view.findViewById(R.id.area_layout);
            expandIcon = (ImageView) view.findViewById(R.id.iv_zone_expand);
            divideView = (TextView) view.findViewById(R.id.tv_item_divide);
        }

    }

    /**
     * onLevelSelected asks to go on to the given lower level with the partly filled data;
     * onLocationChosen reports a final pick whose type gives its level, 0 for a country up to 3
     * for a county; onBack comes from the back icon.
     */
    public interface LocationCallback {
        void onLevelSelected(ActivityGetLocationData data, ActivityGetLocation.LocationLevel level );
        void onLocationChosen(ActivityGetLocationData data);
        void onBack(ActivityGetLocationData data);
    }

    /**
     * Needed before any row is clicked, since row clicks call it whenever locationData is
     * non-null; only the back icon checks it for null.
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

}
