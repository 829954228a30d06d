/*
 * A location search screen that lists saved search history, a row of popular searches and a
 * country list. A pick either opens a travel or host results screen or, when the screen was
 * started with a "from" extra, returns the place to the caller. onCreate reads that extra and
 * starts a background thread that loads history from shared preferences, loads countries from a
 * cached preference or the network, and requests popular searches. Each source posts a message to
 * uiHandler, which adds its rows to displayItems and refreshes the adapter once the history,
 * popular and country flags are all set. Typing runs CustomSearchView.search after 200 ms, and its
 * zone results replace the list. History is kept newest first in searchHistory and, in search mode
 * only, is saved in onDestroy cut to its first three entries.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvitor.android.adapters.tpAdapter.search.MultiTypeSearchAdapter;
import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.bean.CountryListBean;
import com.zenvitor.android.bean.PopularSearch;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.entities.tpdata.bean.MultiTypeSearchBean;
import com.zenvitor.android.entities.tpdata.bean.ZoneSearchBean;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.ui.custom.CustomSearchView;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ActivitySearch extends HPActivityBase implements TextWatcher, View.OnClickListener {

    /**
     * Application and Service contexts have no task of their own, so they need
     * FLAG_ACTIVITY_NEW_TASK. An Activity context starts the screen in its current task. No "from"
     * extra is set, so the screen opens in search mode.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivitySearch.class);

        if(context instanceof Application || context instanceof Service)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // must add this in Improper context to Activity
        context.startActivity(intent);
    }

    /**
     * A context that is not an Activity starts the screen without a result.
     * Any non-empty fromSource switches the screen into picker mode.
     */
    public static void startForResult(Context context, String fromSource, int requestCode) {
        Intent intent = new Intent(context, ActivitySearch.class);

        if(context instanceof Application || context instanceof Service)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // must add this in Improper context to Activity
        intent.putExtra("from", fromSource);
        if (!(context instanceof Activity)) { context.startActivity(intent); return; }
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_search);

        ActivityStack.register(this, "ActivitySearch");

        context = this;
        // This is null when the screen was opened through start(). TextUtils.isEmpty treats null
        // and "" alike, so both mean search mode everywhere below.
        fromSource = getIntent().getStringExtra("from");

        // isAddFlow only changes the exit animation in finish().
        if("ActivityAddTrip".equals(fromSource) || "ActivityAddHostingFirstNew".equals(fromSource))
            isAddFlow = true;
        userSession = getProfile();

        // All three loads run off the main thread and report through uiHandler. Its messages are
        // handled on the main thread only after onCreate returns, so adapter and the views set by
        // initViews exist by the time any message is processed.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(fromSource))
                    //只有搜索页面才读取搜索历史记录
                    loadSearchHistory();
                else
                    historyReady = true;

                loadCountriesFromCache();
                fetchPopularSearch();
            }
        }).start();

        initViews();
        bindListeners();
    }

    private void initViews() {
        searchView = (CustomSearchView) findViewById(R.id.et_search_context);
        searchView.requestFocus();
        searchView.setProfile(getProfile());
        clearButton = (ImageView) findViewById(R.id.iv_search_clear);

        historyList = (RecyclerView) findViewById(R.id.recycler_view_search_history);
        historyList.setLayoutManager(new LinearLayoutManager(context));
        historyList.setHasFixedSize(true);
        adapter = new MultiTypeSearchAdapter(this);
        cancelButton = ((TextView) findViewById(R.id.tv_cancel));

        historyList.setAdapter(adapter);
        // A null or "TRAVEL" role gives TRAVEL, and any other stored value gives HOST. This value
        // decides whether a selection opens ActivityTravel or ActivityHost.
        searchMode = DisplayFormatter.loadManageRole(getAccountKey());
        if (searchMode == null || "TRAVEL".equals(searchMode))
            searchMode = "TRAVEL";
        else
            searchMode = "HOST";
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        searchView.addTextChangedListener(this);

        searchView.setListener(new CustomSearchView.SearchListener() {

            // Zone results from a typed search overwrite historyItems. MSG_HISTORY_UPDATED then
            // shows only these rows, and popular and country rows stay hidden until the text is
            // cleared.
            @Override
            public void onZonesFound(List<ZoneSearchBean> zones) {
                historyItems = MultiTypeSearchAdapter.createZoneBeans(zones);
                uiHandler.sendEmptyMessage(MSG_HISTORY_UPDATED);
            }
        });


        // On enter, add the typed text to the history and open the results
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the release of ENTER acts. Returning false lets the view keep handling the
                // key. In picker mode ENTER does nothing here.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (TextUtils.isEmpty(fromSource)) {
                        ZoneSearchBean bean = new ZoneSearchBean();
                        bean.dataSource = ZoneSearchBean.SOURCE_HISTORY;
                        bean.showZoneName = searchView.getText().toString().trim();
                        bean.locationData.setAddressLine(searchView.getText().toString().trim());
                        // Any entry with the same trimmed name is dropped first, so each name
                        // appears once. Typing "Paris" twice moves it to the top instead of adding
                        // a second entry.
                        removeHistoryEntry(searchHistory, bean.showZoneName);

                        // Both branches put the new entry at index 0 and give the same result.
                        if (searchHistory.size() == 0) {
                            searchHistory.add(bean);
                        } else {
                            searchHistory.add(0, bean);
                        }

                        // Only addressLine is set on locationData, so the County built by toCounty
                        // carries just country_en, with the typed text.
                        if ("TRAVEL".equals(searchMode)) {
                            Intent intent = new Intent(ActivitySearch.this, ActivityTravel.class);
                            intent.putExtra("search_location", toCounty(bean));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ActivitySearch.this, ActivityHost.class);
                            intent.putExtra("search_location", toCounty(bean));
                            startActivity(intent);
                        }
                    }
                }

                return false;
            }
        });

        cancelButton.setOnClickListener(this);
        adapter.setSearchClickListener(new MultiTypeSearchAdapter.ItemActionListener() {
            @Override
            public void onItemClick(View view, int position, Object bean) {
                // Picker mode returns the clicked item to the caller. Search mode records it in
                // history and opens the results screen.
                if (!TextUtils.isEmpty(fromSource)) {
                    onItemPicked(bean);
                } else
                    recordSelection(bean);
            }

            @Override
            public void onItemDelete(View view, int position) {
                // position indexes displayItems, which is the same list object handed to
                // adapter.setItems, so the two must stay in step.
                MultiTypeSearchBean multiTypeSearchBean = displayItems.get(position);

                // A row with a zoneSearchBean is also removed from searchHistory, so the deletion
                // lasts once history is saved. Other rows leave only the visible list.
                if (multiTypeSearchBean.zoneSearchBean != null) {
                    searchHistory.remove(multiTypeSearchBean.zoneSearchBean);
                    historyItems.remove(multiTypeSearchBean);
                }

                displayItems.remove(multiTypeSearchBean);
                adapter.setItems(displayItems);
                adapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Builds an ActivityGetLocationData, returns it under "location" with RESULT_OK, and finishes.
     * The fields use a shifted mapping that toCounty and onActivityResult read back the same way:
     * country names go into addressLine/city, province names into region/country, and the area's
     * own name into countryCode/postalCode.
     */
    private void onItemPicked(Object bean) {

        // popular search picked
        if (bean instanceof PopularSearch.PopularSearchArea) {
            PopularSearch.PopularSearchArea area = (PopularSearch.PopularSearchArea)bean;
            ActivityGetLocationData itemBean = new ActivityGetLocationData();
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();

            // A non-numeric level string makes Integer.valueOf throw NumberFormatException. The
            // same value is parsed again just below for setType.
            int level = Integer.valueOf(area.getLevel());

            itemBean.setSource(area.getId());
            itemBean.setAddress(area.getCode());
            itemBean.setType(Integer.valueOf(area.getLevel()));

            itemBean.setAddressLine(area.getCountryEn());
            itemBean.setCity(area.getCountry());

            // Level 0 fills only the country pair, level 1 adds the province pair, and level 2 and
            // above also fill the area-name pair. A level 2 city therefore sets all six name
            // fields.
            if (level >= 1) {
                itemBean.setRegion(area.getProvinceEn());
                itemBean.setCountry(area.getProvince());
            }

            if (level >= 2) {
                itemBean.setCountryCode(area.getNameEn());
                itemBean.setPostalCode(area.getName());
            }

            mBundle.putParcelable("location", itemBean);
            intent.putExtras(mBundle);

            setResult(Activity.RESULT_OK, intent);
            ActivitySearch.this.finish();

            // country picked
        } else if (bean instanceof CountryListBean.CountryBean) {

            CountryListBean.CountryBean cBean = (CountryListBean.CountryBean)bean;

            ActivityGetLocationData itemBean = new ActivityGetLocationData();
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();

            itemBean.setSource(cBean.id);
            itemBean.setAddress(cBean.code);
            itemBean.setAddressLine(cBean.name_en);
            itemBean.setCity(cBean.name);
            itemBean.setType(Integer.valueOf(cBean.level));

            mBundle.putParcelable("location", itemBean);
            intent.putExtras(mBundle);

            setResult(Activity.RESULT_OK, intent);
            ActivitySearch.this.finish();

        } else {

            // Any other bean is cast to ZoneSearchBean, which throws ClassCastException for other
            // types. Its locationData is returned as is.
            ZoneSearchBean zoneSearchBean = (ZoneSearchBean)bean;
            ActivityGetLocationData itemBean = zoneSearchBean.locationData;

            Intent intent = new Intent();
            Bundle mBundle = new Bundle();

            mBundle.putParcelable("location", itemBean);
            intent.putExtras(mBundle);

            setResult(Activity.RESULT_OK, intent);
            ActivitySearch.this.finish();
        }
    }

    /**
     * Turns a clicked row into a history ZoneSearchBean, moves it to the top of searchHistory,
     * rebuilds the list through MSG_ALL_READY and opens the results screen. Bean types not handled
     * below return before anything changes.
     */
    private void recordSelection(Object bean) {

        if (searchHistory == null)
            searchHistory = new ArrayList<ZoneSearchBean>();

        ZoneSearchBean h = null;

        // row clicked
        if (bean instanceof ZoneSearchBean) {

            // already some matching, move it to top
            h = (ZoneSearchBean)bean;
            // The clicked bean itself is reused. After its old entry is removed it is re-added at
            // index 0, now marked as a history source.
            removeHistoryEntry(searchHistory, h.showZoneName);
            h.dataSource = ZoneSearchBean.SOURCE_HISTORY;

            // popular search picked
        } else if (bean instanceof PopularSearch.PopularSearchArea) {

            PopularSearch.PopularSearchArea area = (PopularSearch.PopularSearchArea)bean;

            int level = Integer.valueOf(area.getLevel());
            StringBuilder engName = new StringBuilder();
            StringBuilder localName = new StringBuilder();

            h = new ZoneSearchBean();

            // Names are joined most specific first. For example, level 1 with nameEn "Bavaria" and
            // countryEn "Germany" gives "Bavaria, Germany". A blank part drops only the separator
            // after it, so an empty nameEn gives just "Germany".
            if (level == 0) {

                engName.append(area.getNameEn());
                localName.append(area.getName());

            } else if (level == 1) {

                engName.append(area.getNameEn())
                        .append(("".equals(area.getNameEn().trim())) ? "" : ", ")
                        .append(area.getCountryEn());

                localName.append(area.getName())
                        .append(("".equals(area.getName().trim())) ? "" : ", ")
                        .append(area.getCountry());

                h.locationData.setCountry(area.getProvince());
                h.locationData.setRegion(area.getProvinceEn());

            } else if (level == 2) {

                // Level 2 example: "Munich", "Bavaria", "Germany" gives "Munich, Bavaria,
                // Germany". Levels other than 0 to 2 leave both builders empty, so the shown name
                // becomes "".
                engName.append(area.getNameEn())
                        .append(("".equals(area.getNameEn().trim())) ? "" : ", ")
                        .append(area.getProvinceEn())
                        .append(("".equals(area.getProvinceEn().trim())) ? "" : ", ")
                        .append(area.getCountryEn());

                localName.append(area.getName())
                        .append(("".equals(area.getName().trim())) ? "" : ", ")
                        .append(area.getProvince())
                        .append(("".equals(area.getProvince().trim())) ? "" : ", ")
                        .append(area.getCountry());

                h.locationData.setCountry(area.getProvince());
                h.locationData.setRegion(area.getProvinceEn());
                h.locationData.setPostalCode(area.getName());
                h.locationData.setCountryCode(area.getNameEn());
            }

            String name = engName.toString();
            String localname = localName.toString();

            // When the local name differs and is not empty, both are shown, as in "Munich,
            // Bavaria, Germany/ München, Bayern, Deutschland". The duplicate check uses this
            // combined name, so picking the same area again replaces its older entry.
            if(!name.equals(localname) && !"".equals(localname))
                name += "/ " + localname;

            removeHistoryEntry(searchHistory, name);

            h.dataSource = ZoneSearchBean.SOURCE_HISTORY;
            h.showZoneName = name;
            h.isBottom = area.getIsbottom();
            h.locationData.setSource(area.getId());
            h.locationData.setAddress(area.getCode());
            // These four fields are set at every level, which matches the country pair that
            // onItemPicked also always fills.
            h.locationData.setCity(area.getCountry());
            h.locationData.setAddressLine(area.getCountryEn());
            h.locationData.setType(Integer.valueOf(area.getLevel()));

            // country picked
        } else if (bean instanceof CountryListBean.CountryBean) {

            CountryListBean.CountryBean cBean = (CountryListBean.CountryBean)bean;
            String name = cBean.name_en;
            String localname = cBean.name;

            // The same "English/ local" rule as for popular areas applies. "Japan" with local "日本"
            // shows "Japan/ 日本", while equal names show once.
            if(!name.equals(localname) && !"".equals(localname))
                name += "/ " + localname;

            removeHistoryEntry(searchHistory, name);

            // create a new row history
            h = new ZoneSearchBean();

            h.dataSource = ZoneSearchBean.SOURCE_HISTORY;
            h.showZoneName = name;
            h.isBottom = cBean.isbottom;
            h.type = ZoneSearchBean.TYPE_COUNTRY;
            h.locationData.setType(Integer.valueOf(cBean.level));

            h.locationData.setAddressLine(cBean.name_en);
            h.locationData.setCity(cBean.name);
            h.locationData.setAddress(cBean.code);
            h.locationData.setSource(cBean.id);

        } else
            return;

        // add row history to to top
        if (searchHistory.size() == 0) {
            searchHistory.add(h);
        } else {
            searchHistory.add(0, h);
        }

        // MSG_ALL_READY rebuilds displayItems in the order history, popular row, countries, so the
        // moved entry shows at the top at once.
        historyItems = MultiTypeSearchAdapter.createZoneBeans(searchHistory);
        uiHandler.sendEmptyMessage(MSG_ALL_READY);

        //选择搜索后,把这次选择的存入搜索历史记录并且选择优先搜索的展示
        CountryAndCityBean.County county = toCounty(h);
        if ("TRAVEL".equals(searchMode)) {
            Intent intent = new Intent(this, ActivityTravel.class);
            intent.putExtra("search_location", county);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ActivityHost.class);
            intent.putExtra("search_location", county);
            startActivity(intent);
        }
    }

    /**
     * Reverses the shifted mapping into a County: address→code, addressLine→country_en,
     * city→country, region→province_en, country→province, countryCode→city_en, postalCode→city,
     * district→name_en, formattedAddress→name. Blank fields leave the County's own default. level
     * is not set here.
     */
    private CountryAndCityBean.County toCounty(ZoneSearchBean bean) {
        CountryAndCityBean.County county = new CountryAndCityBean.County();

        if (!TextUtils.isEmpty(bean.locationData.getAddress())) {
            county.code = bean.locationData.getAddress();
        }

        if (!TextUtils.isEmpty(bean.locationData.getAddressLine())) {
            county.country_en = bean.locationData.getAddressLine();
        }

        if (!TextUtils.isEmpty(bean.locationData.getCity())) {
            county.country = bean.locationData.getCity();
        }

        if (!TextUtils.isEmpty(bean.locationData.getRegion())) {
            county.province_en = bean.locationData.getRegion();
        }

        if (!TextUtils.isEmpty(bean.locationData.getCountry())) {
            county.province = bean.locationData.getCountry();
        }

        if (!TextUtils.isEmpty(bean.locationData.getCountryCode())) {
            county.city_en = bean.locationData.getCountryCode();
        }

        if (!TextUtils.isEmpty(bean.locationData.getPostalCode())) {
            county.city = bean.locationData.getPostalCode();
        }

        if (!TextUtils.isEmpty(bean.locationData.getDistrict())) {
            county.name_en = bean.locationData.getDistrict();
        }

        if (!TextUtils.isEmpty(bean.locationData.getFormattedAddress())) {
            county.name = bean.locationData.getFormattedAddress();
        }
        return county;
    }

    /**
     * Removes at most one entry, the first whose showZoneName equals the trimmed name, and returns
     * whether it found one. The callers here ignore the result.
     */
    private boolean removeHistoryEntry(List<ZoneSearchBean> history, String name) {
        for (Iterator iterator = history.iterator(); iterator.hasNext(); ) {
            ZoneSearchBean item = (ZoneSearchBean)iterator.next();
            if (item.showZoneName.equals(name.trim())) {
                iterator.remove();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clearing the text fires afterTextChanged. There the empty branch restores the history,
        // popular and country rows and hides this button.
        if (id == clearButton.getId()) {
            searchView.setText("");
        } else if (id == searchView.getId()) {
        } else if (id == cancelButton.getId()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // overridePendingTransition after super.finish() sets this screen's exit animation. In the
        // add flow it leaves with activity_open_down and no enter animation for the screen
        // beneath.
        if (isAddFlow) {
            overridePendingTransition(0, R.anim.activity_open_down);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (TextUtils.isEmpty(fromSource))
            //保存搜索历史
            saveSearchHistory();
    }

    /**
     * Reads a Base64 string stored under a per-account key, unmarshalls it into a Parcel and reads
     * a Bundle from it. A failure in any of these steps is caught and leaves bundle null, which
     * gives an empty history. Every path sends MSG_HISTORY_LOADED once.
     */
    public void loadSearchHistory() {
        Bundle bundle = null;
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ProgramHelper.getProgramController());
            // The key includes the account id, so each account keeps its own history. It must
            // match the key written in saveSearchHistory.
            String s = pref.getString("zone_search_his_" + SessionManager.getCurrentAccount().getAccountId(), "");
            byte[] bdata = Base64.decode(s, Base64.DEFAULT);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bdata, 0, bdata.length);
            parcel.setDataPosition(0);
            // The app's class loader is passed so the Parcelable ZoneSearchBean entries can be
            // rebuilt when the bundle is read.
            bundle = parcel.readBundle(ProgramHelper.getProgramController().getClass().getClassLoader());
            parcel.recycle();
        } catch (Throwable t) {

        }
        if (bundle == null) {
            searchHistory = new ArrayList<>();
            historyItems = MultiTypeSearchAdapter.createZoneBeans(searchHistory);
            uiHandler.sendEmptyMessage(MSG_HISTORY_LOADED);
        } else {
            try {
                // This bundle key must match the one used in saveSearchHistory. A bundle without
                // it yields null, which is replaced by an empty list below.
                searchHistory = bundle.getParcelableArrayList("key_zone_search_his_");

                if (searchHistory == null)
                    searchHistory = new ArrayList<>();

                historyItems = MultiTypeSearchAdapter.createZoneBeans(searchHistory);
                uiHandler.sendEmptyMessage(MSG_HISTORY_LOADED);
            } catch (Throwable e) {
                searchHistory = new ArrayList<>();
                historyItems = MultiTypeSearchAdapter.createZoneBeans(searchHistory);
                uiHandler.sendEmptyMessage(MSG_HISTORY_LOADED);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. Other results, and a null data intent,
        // change nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ActivityGetLocationData bean = data.getParcelableExtra("location");

                // In picker mode the returned location is passed straight back to this screen's
                // own caller.
                if (!TextUtils.isEmpty(fromSource)) {
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("location", bean);
                    intent.putExtras(mBundle);

                    setResult(Activity.RESULT_OK, intent);
                    finish();

                } else {

                    // Each null field becomes "", which addCountyToHistory needs because it calls
                    // trim() on the name fields. level is the numeric type as text, so
                    // Integer.valueOf can parse it back.
                    CountryAndCityBean.County county1 = new CountryAndCityBean.County();
                    county1.code = bean.getAddress() == null ? "" : bean.getAddress();
                    county1.country_en = bean.getAddressLine() == null ? "" : bean.getAddressLine();
                    county1.country = bean.getCity() == null ? "" : bean.getCity();
                    county1.province_en = bean.getRegion() == null ? "" : bean.getRegion();
                    county1.province = bean.getCountry() == null ? "" : bean.getCountry();
                    county1.city_en = bean.getCountryCode() == null ? "" : bean.getCountryCode();
                    county1.city = bean.getPostalCode() == null ? "" : bean.getPostalCode();
                    county1.name_en = bean.getDistrict() == null ? "" : bean.getDistrict();
                    county1.name = bean.getFormattedAddress() == null ? "" : bean.getFormattedAddress();
                    county1.level = String.valueOf(bean.getType());

                    searchView.setCounty(county1);
                    // The county goes to the end of searchHistory, not index 0 as in
                    // recordSelection. Only notifyDataSetChanged is called, so displayItems is not
                    // rebuilt here.
                    addCountyToHistory(county1);
                    if ("TRAVEL".equals(searchMode)) {
                        Intent intent = new Intent(this, ActivityTravel.class);
                        intent.putExtra("search_location", county1);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ActivityHost.class);
                        intent.putExtra("search_location", county1);
                        startActivity(intent);
                    }
                }

            }

        }
    }

    /**
     * Builds the display name from most to least specific, "name_en, city_en, province_en,
     * country_en", dropping the separator after a blank part. "Soho", "London", "England", "UK"
     * gives "Soho, London, England, UK". Every name field must be non-null because of trim().
     */
    private void addCountyToHistory(CountryAndCityBean.County c) {
        ZoneSearchBean h = new ZoneSearchBean();
        // With all parts but country_en blank, the name is just country_en, for example "UK".
        String engName = c.name_en + (("".equals(c.name_en.trim())) ? "" : ", ") + c.city_en + (("".equals(c.city_en.trim())) ? "" : ", ") + c.province_en + (("".equals(c.province_en.trim())) ? "" : ", ") + c.country_en;
        String localName = c.name + (("".equals(c.name.trim())) ? "" : ", ") + c.city + (("".equals(c.city.trim())) ? "" : ", ") + c.province + (("".equals(c.province.trim())) ? "" : ", ") + c.country;

        String matchName = "";

        if(!engName.equals(localName) && !"".equals(localName))
            matchName = engName + "/ " + localName;
        else
            matchName = engName;

        h.showZoneName = matchName;
        h.isBottom = c.isbottom;
        h.type = ZoneSearchBean.TYPE_COUNTY;
        h.dataSource = ZoneSearchBean.SOURCE_HISTORY;

        h.locationData.setSource(c.id);
        h.locationData.setAddress(c.code);
        h.locationData.setAddressLine(c.country_en);
        h.locationData.setCity(c.country);
        h.locationData.setRegion(c.province_en);
        h.locationData.setCountry(c.province);
        h.locationData.setCountryCode(c.city_en);
        h.locationData.setPostalCode(c.city);
        h.locationData.setDistrict(c.name_en);
        h.locationData.setFormattedAddress(c.name);
        h.locationData.setType(Integer.valueOf(c.level));

        searchHistory.add(h);
        adapter.notifyDataSetChanged();
    }


    // load cached countries before fetch remotely
    private void loadCountriesFromCache() {
        // The cache is used only when it was stored under the user's current language. A language
        // change, a missing language, a failed parse or an empty list all fall back to the
        // network.
        String countryList = UiHelper.loadPreference(ProgramHelper.getProgramController(), "countryList");
        String preLanguage = UiHelper.loadPreference(ProgramHelper.getProgramController(), "preStoreLanguage");
        boolean isLoad = false;

        if (preLanguage != null && !"".equals(preLanguage)) {
            String language = AppLanguageHelper.getUserLanguage(getProfile());
            if (preLanguage.equals(language))
                isLoad = true;
        }

        if (isLoad) {

            CountryListBean bean = ResponseHelpter.getObject(countryList, CountryListBean.class);
            if (bean != null && bean.isSuccess()) {
                CountryListBean.CountryInfo info = bean.data;
                if (info != null && info.list != null && info.list.size() > 0) {
                    countryItems = MultiTypeSearchAdapter.createCountryBeans(info.list);
                    uiHandler.sendEmptyMessage(MSG_COUNTRY_LOADED);

                } else
                    fetchCountries();
            } else
                fetchCountries();

        } else
            fetchCountries();
    }

    /**
     * Sends a signed GetArea request. The session is added only when present. On a successful
     * non-empty reply, the raw response and the current language are saved so the next open can
     * use the cache.
     */
    private void fetchCountries() {
        String action = "GetArea";
        String signName = DisplayFormatter.buildSignature(getProfile(), action);
        RequestParams param = new RequestParams();

        param.put("BundleID", My.Application.getBundleId());

        String sessionId = AppUtils.getSessionId(ProgramHelper.getAppContext());
        if (sessionId != null && !"".equals(sessionId))
            param.put("session", AppUtils.getSessionId(ProgramHelper.getAppContext()));

        HttpClientManager.getInstance().addCommonHeaders(param);

        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .params("signature", signName)
                .params("action", action)
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("flag", 1)
                .params("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
                .cacheMode(RequestMode.DEFAULT)
                .execute(new BodyResultCallback() {
                    @Override
                    public void onResponse(String s, Call call, Response response) {
                        CountryListBean bean = ResponseHelpter.getObject(s, CountryListBean.class);
                        if (bean != null && bean.isSuccess()) {
                            CountryListBean.CountryInfo info = bean.data;
                            if (info != null && info.list != null && info.list.size() > 0) {

                                UiHelper.savePreference(ActivitySearch.this, s, "countryList");
                                UiHelper.savePreference(ActivitySearch.this, AppLanguageHelper.getUserLanguage(getProfile()), "preStoreLanguage");
                                countryItems = MultiTypeSearchAdapter.createCountryBeans(info.list);
                                uiHandler.sendEmptyMessage(MSG_COUNTRY_LOADED);

                            } else {
                                // On a failed or empty reply a toast is shown, but
                                // MSG_COUNTRY_LOADED is still sent. That sets countryReady so the
                                // other rows can appear, while countryItems stays as it was.
                                Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                uiHandler.sendEmptyMessage(MSG_COUNTRY_LOADED);
                            }
                        } else {
                            Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                            uiHandler.sendEmptyMessage(MSG_COUNTRY_LOADED);
                        }
                    }
                });
    }

    /**
     * Calls the v2 endpoint with GetPopularSearch. The signature is computed over action and the
     * param map, and the same map is then sent as request parameters.
     */
    private void fetchPopularSearch() {
        // build sign name
        String action = "GetPopularSearch";

        Map<String, String> param = new HashMap<String, String>();
        param.put("LocalLanguage", getProfile().getDispatcher().getLanguageCode());

        String signature = DisplayFormatter.buildSignedQuery(action, param);

        HttpClientManager.url(AppUtils.getV2BaseUrl())
                .params("action", action) // action
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile())) // token
                .params("signature", signature) // signature
                .params("UserId", DisplayFormatter.getUserId(getProfile())) // user id
                .params(param) // parameters
                .execute(new BodyResultCallback() {

                    @Override
                    public void onResponse(String s, Call call, Response response) {
                        PopularSearch popularSearch = new Gson().fromJson(s, PopularSearch.class);
                        // The popular row is built only for a non-empty list. MSG_POPULAR_LOADED
                        // is always sent, so the popular flag is set.
                        if (popularSearch != null && popularSearch.getData() != null && popularSearch.getData().size() > 0) {
                            popularItem = MultiTypeSearchAdapter.createPopularBean(popularSearch.getData());
                        }
                        uiHandler.sendEmptyMessage(MSG_POPULAR_LOADED);
                    }
                });
    }

    /**
     * Keeps only the newest three entries. Five entries save the first three, and two save both.
     * subList is copied into a new ArrayList because putParcelableArrayList takes an ArrayList.
     */
    public void saveSearchHistory() {
        Parcel parcel = Parcel.obtain();
        Bundle bundle = new Bundle();

        // A null history writes an empty bundle. loadSearchHistory then finds no key and starts
        // with an empty list.
        if (searchHistory != null)
            bundle.putParcelableArrayList("key_zone_search_his_", searchHistory.size() >= 3 ? new ArrayList<>(searchHistory.subList(0, 3)) : searchHistory);

        parcel.writeBundle(bundle);

        byte[] bdata = parcel.marshall();
        parcel.recycle();
        String tmp = Base64.encodeToString(bdata, Base64.DEFAULT);
        // commit() writes synchronously, so the history is stored before onDestroy returns.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("zone_search_his_" + SessionManager.getCurrentAccount().getAccountId(), tmp).commit();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The lowercased text is only checked for emptiness. The search itself is run by
        // searchView.
        String search = searchView.getText().toString().trim().toLowerCase();
        if (!TextUtils.isEmpty(search)) {
            clearButton.setVisibility(View.VISIBLE);
            // Each text change posts its own runnable 200 ms later. Earlier ones are not removed,
            // so every change leads to a search call.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchView.search(userSession);
                }
            }, 200);
        } else {
            // Empty text brings back the stored history with the popular and country rows,
            // replacing any zone results.
            historyItems = MultiTypeSearchAdapter.createZoneBeans(searchHistory);
            uiHandler.sendEmptyMessage(MSG_ALL_READY);
            clearButton.setVisibility(View.GONE);
        }
    }

    private Context context;
    private CustomSearchView searchView;
    private ImageView clearButton;
    private TextView cancelButton;
    private RecyclerView historyList;
    private MultiTypeSearchAdapter adapter;

    /**
     * Adapter rows built from searchHistory, or from zone results while a search is shown.
     */
    private List<MultiTypeSearchBean> historyItems;
    /**
     * A single row that holds all popular search areas.
     */
    private MultiTypeSearchBean popularItem;
    private List<MultiTypeSearchBean> countryItems;

    private final int HISTORY_LIMIT = 3;
    /**
     * The message codes are distinct bit values, but the handler compares them with ==, not as
     * masks.
     */
    private final int MSG_HISTORY_LOADED = 0x0001;
    private final int MSG_POPULAR_LOADED = 0x0002;
    private final int MSG_COUNTRY_LOADED = 0x0004;
    private final int MSG_HISTORY_UPDATED = 0x0008;
    private final int MSG_ALL_READY = 0x0010;

    /**
     * Each flag is set once its source reports. Load messages refresh the adapter only when all
     * three are true, and until then rows build up in displayItems.
     */
    private boolean historyReady = false;
    private boolean popularReady = false;
    private boolean countryReady = false;
    private ProfileContext userSession;

    private String fromSource = "";
    /**
     * Newest entry first. loadSearchHistory replaces this list from the background thread.
     */
    private ArrayList<ZoneSearchBean> searchHistory = new ArrayList<>();
    private String searchMode = "";
    /**
     * The same list object is passed to adapter.setItems and indexed in onItemDelete.
     */
    private List<MultiTypeSearchBean> displayItems = new ArrayList<>();
    private boolean isAddFlow = false;

    /**
     * The no-arg Handler binds to the looper of the thread that builds the activity's fields, the
     * main thread, so list and adapter changes happen there. MSG_ALL_READY rebuilds the full list,
     * and MSG_HISTORY_UPDATED shows only historyItems.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_ALL_READY) {
                displayItems.clear();
                if (historyItems != null)
                    displayItems.addAll(historyItems);
                if (popularItem != null)
                    displayItems.add(popularItem);
                if (countryItems != null)
                    displayItems.addAll(countryItems);
                adapter.setItems(displayItems);
                adapter.notifyDataSetChanged();
            } else if (msg.what == MSG_HISTORY_UPDATED) {
                displayItems.clear();
                if (historyItems != null) {
                    displayItems.addAll(historyItems);
                    adapter.setItems(displayItems);
                    adapter.notifyDataSetChanged();
                }
            } else {
                switch (msg.what) {
                    case MSG_HISTORY_LOADED:
                        historyReady = true;

                        // History goes to the front whatever order the messages arrive in. If
                        // countries loaded first, history is placed before them.
                        if (historyItems != null) {
                            // add row history to to top
                            if (displayItems.size() == 0)
                                displayItems.addAll(historyItems);
                            else
                                displayItems.addAll(0, historyItems);
                        }
                        break;

                    case MSG_POPULAR_LOADED:
                        popularReady = true;
                        if (popularItem != null) {
                            // The popular row goes right after the history rows when history
                            // exists, before the countries when they loaded first, and otherwise
                            // at the end. With two history entries it is inserted at index 2.
                            if (historyReady && historyItems != null && historyItems.size() >= 1)
                                displayItems.add(searchHistory.size(), popularItem);
                            else if (countryReady && countryItems != null && countryItems.size() >= 1)
                                displayItems.add(0, popularItem);
                            else
                                displayItems.add(popularItem);
                        }
                        break;

                    case MSG_COUNTRY_LOADED:
                        countryReady = true;
                        if (countryItems != null)
                            displayItems.addAll(countryItems);
                        break;

                    default:
                        break;
                }

                // The first full refresh waits for all three sources. After that, each later load
                // message also refreshes, since the flags stay true.
                if (historyReady && popularReady && countryReady) {
                    adapter.setItems(displayItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
