/*
 * Fetches the area list for the value in locationData.getAddress() and lets the user search it by
 * name. onCreateView sends a GetArea request and shows the rows through AreaListAdapter. Typing
 * two or more characters sends a debounced SearchArea request. collectMatches sorts the province,
 * city and county results into four buckets, and mergeResults joins them into displayList for
 * SearchResultAdapter. Row clicks and the header click write the chosen area into the shared
 * locationData and pass it to the AreaLevelListener, either to open a deeper level or to confirm.
 * setLocationData and setListener must be called before the view is created and clicked.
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

import okhttp3.Request;
import okhttp3.Response;

/**
 *  国家-省页面
 *
 */
public class FragmentCountryProvince extends HPFragment implements View.OnClickListener {
	//地区列表
	private List<AreaListBean.AreaBean> areaList = new ArrayList<>();
	/**
	 * Results of the latest SearchArea response that passed the stale-keyword check; searchAreas
	 * replaces all three lists together and collectMatches reads them to build ranked rows.
	 */
	private ArrayList<AreaSearchListBean.ProvinceListBean> provinceList = new ArrayList<>();
	private List<AreaSearchListBean.CityListBean> cityList = new ArrayList<>();
	private List<AreaSearchListBean.CountyListBean> countyList = new ArrayList<>();
	/**
	 * Rows shown by SearchResultAdapter, rebuilt from scratch by mergeResults on each accepted
	 * search; the adapter reads this field on every call, so refilling it and notifying is enough
	 * to refresh.
	 */
	private List<AreaListBean.AreaBean> displayList = new ArrayList<>();
	/**
	 * Match buckets filled by collectMatches and emptied by mergeResults right after they are
	 * copied into displayList, so they are empty between searches; without that clearing, old rows
	 * would carry into the next search.
	 */
	private List<AreaListBean.AreaBean> exactMatches = new ArrayList<>();
	private List<AreaListBean.AreaBean> prefixMatches = new ArrayList<>();
	private List<AreaListBean.AreaBean> partialMatches = new ArrayList<>();
	private List<AreaListBean.AreaBean> looseMatches = new ArrayList<>();

	/**
	 * Rotation of travelImage started in onCreateView; the GetArea callback cancels it, and swaps
	 * the progress, list and no-result views only while it is non-null.
	 */
	private RotateAnimation loadingAnimation;

	private final String levelOneText = "1";

	/**
	 * Both hold "0", the isbottom value SearchResultAdapter treats as having a further level: such
	 * rows show the expand icon, and for levels 1 and 2 they open the next level instead of
	 * confirming.
	 */
	private final String zeroTextA = "0";
	private final String zeroTextB = "0";

	/**
	 * Compared with AreaBean.getLevel() in SearchResultAdapter to pick which names a search row
	 * shows and which listener call its click makes.
	 */
	private final String oneText = "1";
	private final String twoText = "2";
	private final String threeText = "3";

	/**
	 * Codes returned by matchProvince, matchCity and matchCounty, which return -1 for no match;
	 * collectMatches puts rows with these codes into exactMatches, prefixMatches and
	 * partialMatches, and every other row into looseMatches.
	 */
	private final int exactMatchCode = 1;
	private final int prefixMatchCode = 2;
	private final int partialMatchCode = 4;

	/**
	 * Shared selection record: row clicks and the header click write into it and pass it to
	 * listener. Set it through setLocationData before onCreateView; searchAreas, reached from the
	 * text watcher, reads getAddress() from it without a null check.
	 */
	private ActivityGetLocationData locationData;
	/**
	 * Dereferenced without a null check by onClick and by every row click, so setListener must be
	 * called before the user can click.
	 */
	private FragmentCountryProvince.AreaLevelListener listener;
	private String countryCode;
	// UI
	private TextView titleView;

	private ImageView backButton;//返回
	private EditText searchInput;//搜索输入框
	private ImageView searchIcon;//搜索按钮
	private ImageView clearButton;//清除按钮
	private FrameLayout contentLayout;//内容布局

	private ListView listView;
	/**
	 * listView shows defaultAdapter (areaList) while the search box is empty or a search finds
	 * nothing, and searchAdapter (displayList) after a search with results; searchAdapter is
	 * created on the first such search.
	 */
	private FragmentCountryProvince.AreaListAdapter defaultAdapter;
	private SearchResultAdapter searchAdapter;

	private TextView nameEnView;
	private TextView nameLocalView;
	private View headView;
	private View progressView;
	private ImageView travelImage;
	private ImageView noResultView;

	/**
	 * Trimmed text of searchInput, rewritten on every edit. The search callback compares it with
	 * the keyword the request was sent for and drops responses for older text.
	 */
	private String keyword = ""; // 搜索关键词

	/**
	 * Builds the view, shows the loading state, starts the GetArea request and attaches
	 * defaultAdapter. When locationData or its getAddress() is null, no request is made and the
	 * progress view stays shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_province, null);
		initViews(view);

		// The animation handle is kept so the GetArea callback can stop it; the list stays hidden
		// until that callback has rows to show.
		loadingAnimation = AppUtils.startRotation(travelImage);
		listView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);

		// The list loads only when setLocationData ran first with getAddress() present; the same
		// value goes into the request's country param.
		if (locationData != null && locationData.getAddress() != null) {
			countryCode = locationData.getAddress();
			loadAreas();
		}

		// defaultAdapter reads areaList on every call, so when the callback later replaces
		// areaList and notifies, the new rows appear without re-attaching the adapter.
		defaultAdapter = new AreaListAdapter();
		listView.setAdapter(defaultAdapter);

		// The header stays visible while the fetched list is shown; clicking it confirms the
		// current locationData with type 0.
		headView.setVisibility(View.VISIBLE);
		showLocationTitle();

		bindListeners();
		return view;
	}

	/**
	 * Looks up every view from fragment_province by id; the other methods use these fields, so
	 * this must run before anything touches the UI.
	 */
	private void initViews(View view){
		backButton = (ImageView) view.findViewById(R.id.iv_back);
		searchInput = (EditText) view.findViewById(R.id.et_search_context);
		searchIcon = (ImageView) view.findViewById(R.id.iv_search);
		clearButton = (ImageView) view.findViewById(R.id.iv_search_clear);
		contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);

		listView = (ListView) view.findViewById(R.id.lv_list);
		nameEnView = (TextView) view.findViewById(R.id.tv_name_en);
		nameLocalView = (TextView) view.findViewById(R.id.tv_name_local);
		headView = view.findViewById(R.id.view_head);
		progressView = view.findViewById(R.id.viewProgress);
		travelImage = (ImageView) view.findViewById(R.id.travel);
		noResultView = (ImageView) view.findViewById(R.id.iv_no_find);
		titleView = (TextView) view.findViewById(R.id.tv_title);
	}

	/**
	 * When city is set, the title shows city, the English line shows addressLine, and the local
	 * line shows city only if it differs from addressLine; otherwise the local line is hidden.
	 * With no city, both the title and the English line show addressLine. Nothing changes when
	 * locationData is null or addressLine is empty.
	 */
	private void showLocationTitle() {
		if (locationData == null || TextUtils.isEmpty(locationData.getAddressLine()))
			return;
		if (!TextUtils.isEmpty(locationData.getCity())) {
			titleView.setText(locationData.getCity());
			if (locationData.getCity().equals(locationData.getAddressLine())) {
				DisplayFormatter.setAddressLine(locationData.getAddressLine(), "", "", nameEnView);
				nameLocalView.setVisibility(View.GONE);
			} else {
				DisplayFormatter.setAddressLine(locationData.getAddressLine(), "", "", nameEnView);
				DisplayFormatter.setAddressLine(locationData.getCity(), "", "", nameLocalView);
			}
		} else{
			titleView.setText(locationData.getAddressLine());
			DisplayFormatter.setAddressLine(locationData.getAddressLine(), "", "", nameEnView);
			nameLocalView.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes the back, search, clear and header clicks to onClick, then installs the debounced
	 * search on text edits.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		headView.setOnClickListener(this);

		searchInput.addTextChangedListener(new TextWatcher() {
			// flag counts delayed runs still pending, and only the run that finds it at 1
			// searches. handler is created on the thread running onCreateView, so the runnables
			// run on that thread's looper.
			private int flag = 0;
			private Handler handler = new Handler();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Reads the whole box rather than s and trims it, so surrounding spaces neither
				// count toward the two-character minimum nor reach the request.
				keyword = searchInput.getText().toString().trim();
				// Clearing the box switches straight back to the fetched list and its header
				// without a request; one-character text matches neither branch and leaves the
				// current list shown.
				if(keyword == null || "".equals(keyword)){
					//搜索词变为空
					listView.setAdapter(defaultAdapter);
					defaultAdapter.notifyDataSetChanged();
					headView.setVisibility(View.VISIBLE);
				} else if (keyword.length() >= 2) {
					// Debounce: each qualifying edit adds one pending run. Typing "ba" then "bav"
					// within 200 ms gives flag 2; the first runnable sees 2 and lowers it to 1,
					// the second sees 1, resets it to 0 and searches "bav". A burst of edits thus
					// sends one request, for the last text.
					++flag;
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							if (flag > 1) {
								--flag;
							} else if (flag == 1) {
								flag = 0;
								// keyword is read when the runnable fires, not when it was posted.
								// This recheck skips the search if the text has since dropped
								// below two characters, for example "ba" shortened to "b" within
								// 200 ms.
								if (keyword.length() >= 2)
									searchAreas(keyword);
							}
						}
					};
					// Every edit posts its own runnable and none is removed, which is why flag
					// counts them instead.
					handler.postDelayed(runnable, 200);
				}
			}
		});
	}

	/**
	 * Handles the fixed buttons and the header; row clicks are handled by listeners set in the
	 * adapters.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				listener.onBack(locationData);
				break;

			case R.id.iv_search://搜索
				// With a non-empty keyword, the search icon is swapped for the clear button;
				// unlike the text watcher, this click sends the request whatever the keyword's
				// length.
				if(!"".equals(keyword)){
					searchIcon.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
				}
				
				//发送网络请求，搜索
				if(locationData != null && locationData.getAddress() != null){
					// Requires getAddress() because searchAreas sends it as the country param.
					searchAreas(keyword);
				}
			
				break;

			case R.id.iv_search_clear://清除搜索
				// Setting empty text fires afterTextChanged, which restores defaultAdapter and the
				// header, so this case only has to swap the icons back.
				searchInput.setText("");
				clearButton.setVisibility(View.GONE);
				searchIcon.setVisibility(View.VISIBLE);
				break;

			case R.id.view_head:
				// Clicking the header confirms the area already held in locationData, marked with
				// type 0, without choosing a row.
				if (locationData != null) {
					locationData.setType(0);
				}
				listener.onConfirm(locationData);
				break;

			default:
				break;
		}
	}

	/**
	 * 加载本级别的地区列表
	 */
	private void loadAreas() {
		// The signature is built by DisplayFormatter from the profile and the action name, so it
		// must match the action param below; searchAreas builds its own for "SearchArea".
		final String signature = DisplayFormatter.buildSignature(getProfile(), "GetArea");

		RequestParams headers = new RequestParams();
		headers.put("BundleID", My.Application.getBundleId());

		// The session header is added only when the stored session id is non-null and non-empty.
		if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
			headers.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
		}
		// These headers are handed to HttpClientManager as common headers, not attached to the
		// request builder below.
		HttpClientManager.getInstance().addCommonHeaders(headers);

		// Requests the area list for locationData.getAddress() in the user's language, with the
		// account name, user id and signature as params.
		HttpClientManager.url(AppUtils.getApiBaseUrl())
				.tag(this)
				.param("signature", signature)
				.param("action", "GetArea")
				.param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.param("UserId", DisplayFormatter.getUserId(getProfile()))
				.param("country", locationData.getAddress())
				.param("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
				.param("flag", 2)
				.mode(RequestMode.DEFAULT)
				.execute(new JsonCallback<AreaListBean>(AreaListBean.class) {

					@Override
					public void onResult(boolean isCache, AreaListBean body, Request request, Response response) {
						// A null response is ignored, leaving the progress view and animation
						// running.
						if (response == null)
							return;
						if (response.isSuccessful()) {
							// Only a non-empty list counts as success. An empty or missing list
							// shows the no-result image and a no_province toast, and a failed
							// response does the same with a connectivity toast.
							if (body != null && body.list != null && body.list.size() > 0) {
								if(loadingAnimation != null){
									loadingAnimation.cancel();
									listView.setVisibility(View.VISIBLE);
									progressView.setVisibility(View.GONE);
									noResultView.setVisibility(View.GONE);
								}
								// areaList is replaced rather than filled, so the adapter must
								// read the field itself, as AreaListAdapter does.
								areaList = body.list;
								defaultAdapter.notifyDataSetChanged();
							} else {
								if (loadingAnimation != null) {
									loadingAnimation.cancel();
									listView.setVisibility(View.GONE);
									progressView.setVisibility(View.GONE);
									noResultView.setVisibility(View.VISIBLE);
								}
								Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.no_province), Toast.LENGTH_SHORT).show();
							}
						} else {
							if (loadingAnimation != null) {
								loadingAnimation.cancel();
								listView.setVisibility(View.GONE);
								progressView.setVisibility(View.GONE);
								noResultView.setVisibility(View.VISIBLE);
							}
							Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 根据关键词，搜索列表
	 * @param keyword 搜索关键词
	 */
	private void searchAreas(final String keyword) {
		// Same header setup as loadAreas, but with the SearchArea action and a keywords param; the
		// keyword is captured as final so the callback can tell whether the response still matches
		// the box.
		final String signature = DisplayFormatter.buildSignature(getProfile(), "SearchArea");

		RequestParams headers = new RequestParams();
		headers.put("BundleID", My.Application.getBundleId());

		if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
			headers.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
		}
		HttpClientManager.getInstance().addCommonHeaders(headers);
		
		HttpClientManager.url(AppUtils.getApiBaseUrl())
				.tag(this)
				.param("signature", signature)
				.param("action", "SearchArea")
				.param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.param("UserId", DisplayFormatter.getUserId(getProfile()))
				.param("keywords", keyword)
				.param("country", locationData.getAddress())
				.param("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
				.mode(RequestMode.DEFAULT)
				.execute(new JsonCallback<AreaSearchListBean>(AreaSearchListBean.class) {


					@Override
					public void onResult(boolean isCache, AreaSearchListBean body, Request request, Response response) {
                        // Stale-response guard: if the user edited the box after this request went
                        // out, the newer text's search owns the list, so this result is dropped
                        // before it can overwrite anything.
                        if (!FragmentCountryProvince.this.keyword.equals(keyword))
                            return;
                        if (response == null)
                            return;
                        if (response.isSuccessful()) {
                            if (body != null) {
                                // All three lists are replaced together, so collectMatches never
                                // mixes the results of two searches.
                                provinceList = body.provinces;
                                cityList = body.cities;
                                countyList = body.county;

                                // A response with at least one province, city or county is ranked
                                // and shown in place of the fetched list, with the header hidden.
                                // Otherwise a not_good_plan toast appears and the fetched list
                                // returns with its header.
                                if (provinceList.size() > 0
                                        || cityList.size() > 0
                                        || countyList.size() > 0) {

                                    mergeResults(keyword);

                                    // Created lazily on the first search with results and reused
                                    // afterwards.
                                    if (searchAdapter == null) {
                                        searchAdapter = new SearchResultAdapter();
                                    }
                                    listView.setAdapter(searchAdapter);
                                    searchAdapter.notifyDataSetChanged();
                                    headView.setVisibility(View.GONE);

                                } else {
                                    try {
                                        if (!"".equals(keyword)) {
                                            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.not_good_plan), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Throwable e) {
                                    }

                                    listView.setAdapter(defaultAdapter);
                                    defaultAdapter.notifyDataSetChanged();

                                    headView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.not_good_plan), Toast.LENGTH_SHORT).show();
                                listView.setAdapter(defaultAdapter);
                                defaultAdapter.notifyDataSetChanged();
                                headView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A failed response only shows a toast and leaves whichever adapter
                            // and header are showing.
                            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
	}
	
	/**
	 * Rebuilds displayList as exact, then prefix, then partial, then loose matches. Within each
	 * bucket, provinces come before cities and cities before counties, because collectMatches
	 * scans the lists in that order; each list keeps the server's order. A null or empty keyword
	 * skips matching and leaves displayList empty.
	 */
	private void mergeResults(String keyword){
		if(displayList != null && displayList.size() > 0){
			displayList.clear();
		}
		
		if(keyword == null || "".equals(keyword)){
			//啥也不干
		} else {
			collectMatches(keyword);
		}
		
		// Each bucket is cleared right after it is copied; collectMatches only appends, so without
		// this the next search would show old rows.
		if(exactMatches != null && exactMatches.size() > 0){
			displayList.addAll(exactMatches);
			exactMatches.clear();
		}
		
		if(prefixMatches != null && prefixMatches.size() > 0){
			displayList.addAll(prefixMatches);
			prefixMatches.clear();
		}
		
		if(partialMatches != null && partialMatches.size() > 0){
			displayList.addAll(partialMatches);
			partialMatches.clear();
		}
		
		if(looseMatches != null && looseMatches.size() > 0){
			displayList.addAll(looseMatches);
			looseMatches.clear();
		}
	}

	/**
	 * 创建匹配列表
	 * @param keyword 输入的关键词
	 */
	private void collectMatches(String keyword) {
		// Turns every province, city and county into an AreaBean and puts it in one bucket; no row
		// is dropped, since anything that does not match lands in looseMatches. Province rows
		// leave the city and county names empty, city rows leave the county empty, and county rows
		// fill every name pair, so each row carries its parent chain.
		if(provinceList != null && provinceList.size() > 0){
			int provinceSize = provinceList.size();
			// PRIMARY strength on an English collator ignores case and accent differences, so "sao
			// paulo" compares equal to "São Paulo". The indexOf checks in the match methods are
			// plain string searches and still need exact letters after lowercasing.
			Collator comparator = Collator.getInstance(Locale.ENGLISH);
			comparator.setStrength(Collator.PRIMARY);//只比较基本字母

			for (int i = 0; i < provinceSize; i++) {
				AreaSearchListBean.ProvinceListBean e = provinceList.get(i);
				
				//精确匹配
				if(matchProvince(keyword, e, comparator) == exactMatchCode){
					// AreaBean is an inner class of AreaListBean, so a new AreaListBean instance
					// is created only to construct it.
					AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.name);
	        		a.setProvinceEn(e.name_en);
	        		a.setCity("");
	        		a.setCityEn("");
	        		a.setCounty("");
	        		a.setCountyEn("");
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		exactMatches.add(a);
				} else if(matchProvince(keyword, e, comparator) == prefixMatchCode){
					//前缀匹配
					AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.name);
	        		a.setProvinceEn(e.name_en);
	        		a.setCity("");
	        		a.setCityEn("");
	        		a.setCounty("");
	        		a.setCountyEn("");
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		prefixMatches.add(a);
				} else if(matchProvince(keyword, e, comparator) == partialMatchCode){
					//部分匹配
					AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.name);
	        		a.setProvinceEn(e.name_en);
	        		a.setCity("");
	        		a.setCityEn("");
	        		a.setCounty("");
	        		a.setCountyEn("");
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		partialMatches.add(a);
				} else {
					//模糊匹配
					AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.name);
	        		a.setProvinceEn(e.name_en);
	        		a.setCity("");
	        		a.setCityEn("");
	        		a.setCounty("");
	        		a.setCountyEn("");
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		looseMatches.add(a);
				}
			}
		}
		
		// City rows take the country and province pairs from the city record and use its own names
		// as the city pair.
		if(cityList != null && cityList.size() > 0){
			int citySize = cityList.size();
			Collator comparator = Collator.getInstance(Locale.ENGLISH);
			comparator.setStrength(Collator.PRIMARY);//只比较基本字母
			
			for (int i = 0; i < citySize; i++) {
        		AreaSearchListBean.CityListBean e = cityList.get(i);
        		
        		if(matchCity(keyword, e, comparator) == exactMatchCode){
        			//精确匹配
        			AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.province);
	        		a.setProvinceEn(e.province_en);
	        		a.setCity(e.name);
	        		a.setCityEn(e.name_en);
	        		a.setCounty("");
	        		a.setCountyEn("");
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		exactMatches.add(a);
				} else if(matchCity(keyword, e, comparator) == prefixMatchCode){
					//前缀匹配
					AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.province);
	        		a.setProvinceEn(e.province_en);
	        		a.setCity(e.name);
	        		a.setCityEn(e.name_en);
	        		a.setCounty("");
	        		a.setCountyEn("");
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		prefixMatches.add(a);
				} else if(matchCity(keyword, e, comparator) == partialMatchCode){
					//部分匹配
					AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.province);
	        		a.setProvinceEn(e.province_en);
	        		a.setCity(e.name);
	        		a.setCityEn(e.name_en);
	        		a.setCounty("");
	        		a.setCountyEn("");
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		partialMatches.add(a);
				} else {
					//模糊匹配
					AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.province);
	        		a.setProvinceEn(e.province_en);
	        		a.setCity(e.name);
	        		a.setCityEn(e.name_en);
	        		a.setCounty("");
	        		a.setCountyEn("");
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		looseMatches.add(a);
				}
        	}
		}
		
		// County rows take the country, province and city pairs from the county record and use its
		// own names as the county pair.
		if(countyList != null && countyList.size() > 0){
			int countySize = countyList.size();
			Collator comparator = Collator.getInstance(Locale.ENGLISH);
			comparator.setStrength(Collator.PRIMARY);//只比较基本字母
			
			for (int i = 0; i < countySize; i++) {
        		AreaSearchListBean.CountyListBean e = countyList.get(i);
        		if(matchCounty(keyword, e, comparator) == exactMatchCode){
        			//精确匹配
        			AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.province);
	        		a.setProvinceEn(e.province_en);
	        		a.setCity(e.city);
	        		a.setCityEn(e.city_en);
	        		a.setCounty(e.name);
	        		a.setCountyEn(e.name_en);
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		exactMatches.add(a);
				} else if(matchCounty(keyword, e, comparator) == prefixMatchCode){
					//前缀匹配
					AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.province);
	        		a.setProvinceEn(e.province_en);
	        		a.setCity(e.city);
	        		a.setCityEn(e.city_en);
	        		a.setCounty(e.name);
	        		a.setCountyEn(e.name_en);
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		prefixMatches.add(a);
				} else if(matchCounty(keyword, e, comparator) == partialMatchCode){
					//部分匹配
					AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.province);
	        		a.setProvinceEn(e.province_en);
	        		a.setCity(e.city);
	        		a.setCityEn(e.city_en);
	        		a.setCounty(e.name);
	        		a.setCountyEn(e.name_en);
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		partialMatches.add(a);
				} else {
					//模糊匹配
					AreaListBean.AreaBean a = new AreaListBean().new AreaBean();
	        		a.setCode(e.code);
	        		a.setCountry(e.country);
	        		a.setCountryEn(e.country_en);
	        		a.setProvince(e.province);
	        		a.setProvinceEn(e.province_en);
	        		a.setCity(e.city);
	        		a.setCityEn(e.city_en);
	        		a.setCounty(e.name);
	        		a.setCountyEn(e.name_en);
	        		a.setId(e.id);
	        		a.setIsbottom(e.isbottom);
	        		a.setLevel(e.level);
	        		looseMatches.add(a);
				}
        	}
		}
	}
	
	/**
	 * Scores a province against the keyword: 1 exact, 2 prefix, 4 partial, -1 none. name_en is
	 * scored first, then name. A match on name overwrites the name_en code, even a higher-ranked
	 * one, while a miss on name keeps it. Example: name_en "Bavaria" with keyword "bav" gives 2,
	 * and stays 2 if name does not start with "bav".
	 */
	private int matchProvince(String keyword, AreaSearchListBean.ProvinceListBean a, Collator collator){
		int result = -1;
		
		if(a == null) return -1;
		
		// The keyword is trimmed and lowercased once here; the names are lowercased at each
		// comparison.
		keyword = keyword.trim().toLowerCase();
		
		if(a.name_en != null){
			//精确匹配
			if(keyword.length() == a.name_en.trim().length()){
				// Exact needs equal lengths, then a collator match, so the keyword "bavaria" gives
				// 1 for "Bavaria". A keyword longer than the trimmed name reaches neither branch
				// and leaves the code unchanged.
				if(collator.compare(a.name_en.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0){
	        		result = exactMatchCode;
	        	} else {
	        		result = -1;
	        	}
			// 前缀匹配
			} else if(keyword.length() < a.name_en.trim().length()){
				//获取单词
				String nameWords[] = null;
				// Names are split on the first separator kind present, so a name with both spaces
				// and hyphens is split only on spaces; name_en here is not split on commas, while
				// name below is.
				if (a.name_en.contains(" ")) {
					nameWords = a.name_en.split(" ");
				} else if (a.name_en.contains("-")) {
					nameWords = a.name_en.split("-");
				}
				
				if (nameWords != null && nameWords.length > 0) {
					String one = nameWords[0];
					// A keyword no longer than the first name word is matched against that word's
					// start: "ne" against "New South Wales" gives prefix.
					if (keyword.length() <= one.length()) {
						// 前缀匹配
						if (collator.compare(one.toLowerCase().substring(0, keyword.length()), keyword) == 0) {
							result = prefixMatchCode;
						} else {
							result = -1;
						}
					} else {
						// 前缀匹配
						String[] keywordWords = splitKeywords(keyword);
						if (keywordWords != null && keywordWords.length > 0) {
							List<Object> booleans = new ArrayList<Object>();
							// More keyword words than name words skips the loop, so the score is
							// -1.
							if (keywordWords.length <= nameWords.length) {
								for (int j = 0; j < keywordWords.length; j++) {
									// Empty words from doubled separators are skipped without
									// counting. A pair whose keyword word is longer than the name
									// word adds nothing but does not stop the loop.
									if (nameWords[j] != null && !"".equals(nameWords[j])
											&& keywordWords[j] != null && !"".equals(keywordWords[j])) {
										// Equal-length words match by collator, and a longer name
										// word must start with the keyword word. The first
										// mismatch stops the loop, so only the leading matching
										// words count.
										if (nameWords[j].toLowerCase().length() == keywordWords[j].trim().toLowerCase().length()) {
											if (collator.compare(nameWords[j].toLowerCase(), keywordWords[j].trim().toLowerCase()) == 0) {
												booleans.add(true);
											} else {
												break;
											}
										} else if (nameWords[j].toLowerCase().length() > keywordWords[j].trim().toLowerCase().length()) {
											if (nameWords[j].toLowerCase().indexOf(keywordWords[j].trim().toLowerCase()) == 0) {
												booleans.add(true);
											} else {
												break;
											}
										}
									}
								}
							}

							// Trace against "New South Wales": "new so" matches both words, 2 of
							// 2, prefix; "new york" matches "new" then breaks on "south", 1 of 2,
							// partial; "old so" breaks at once, 0 of 2, -1.
							if (booleans.size() > 0) {
								if (booleans.size() == keywordWords.length) {
									result = prefixMatchCode;
								} else if (booleans.size() < keywordWords.length) {
									result = partialMatchCode;
								} else {
									result = -1;
								}
							} else {
								result = -1;
							}
						} else {
							result = -1;
						}
					}

				} else {
					// A single-word name longer than the keyword matches when its first
					// keyword-length characters equal the keyword, as "bav" does against
					// "Bavaria".
					if (collator.compare(a.name_en.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0) {
						result = prefixMatchCode;
					} else {
						result = -1;
					}
				}
			}
		}
		
		// name goes through the same steps as name_en, but also splits on commas, and only assigns
		// a code when it finds a match, never -1.
		if(a.name != null){
			//精确匹配
			if(keyword.length() == a.name.trim().length()){
				if(collator.compare(a.name.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0){
	        		result = exactMatchCode;
	        	}
			// 前缀匹配
			} else if(keyword.length() < a.name.trim().length()){
				//获取单词
				String nameWords[] = null;
				if (a.name.contains(" ")) {
					nameWords = a.name.split(" ");
				} else if (a.name.contains("-")) {
					nameWords = a.name.split("-");
				} else if (a.name.contains(",")) {
					nameWords = a.name.split(",");
				}
				
				if (nameWords != null && nameWords.length > 0) {
					String one = nameWords[0];
					if (keyword.length() <= one.length()) {
						// 前缀匹配
						if (collator.compare(one.toLowerCase().substring(0, keyword.length()), keyword) == 0) {
							result = prefixMatchCode;
						}
					} else {

						// 前缀匹配
						String[] keywordWords = splitKeywords(keyword);
						if (keywordWords != null && keywordWords.length > 0) {
							List<Object> booleans = new ArrayList<Object>();
							if (keywordWords.length <= nameWords.length) {
								for (int j = 0; j < keywordWords.length; j++) {
									if (nameWords[j] != null && !"".equals(nameWords[j])
											&& keywordWords[j] != null && !"".equals(keywordWords[j])) {
										if (nameWords[j].toLowerCase().length() == keywordWords[j].trim().toLowerCase().length()) {
											if (collator.compare(nameWords[j].toLowerCase(), keywordWords[j].trim().toLowerCase()) == 0) {
												booleans.add(true);
											} else {
												break;
											}
										} else if (nameWords[j].toLowerCase().length() > keywordWords[j].trim().toLowerCase().length()) {
											if (nameWords[j].toLowerCase().indexOf(keywordWords[j].trim().toLowerCase()) == 0) {
												booleans.add(true);
											} else {
												break;
											}
										}
									}
								}
							}

							if (booleans.size() > 0) {
								if (booleans.size() == keywordWords.length) {
									result = prefixMatchCode;
								} else if (booleans.size() < keywordWords.length) {
									result = partialMatchCode;
								}
							}

						}
					}

				} else {
					if (collator.compare(a.name.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0) {
						result = prefixMatchCode;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Scores a city with the same steps and codes as matchProvince; here name_en may split on
	 * commas and name may not.
	 */
	private int matchCity(String keyword, AreaSearchListBean.CityListBean a, Collator collator) {
		int result = -1;

		if(a == null) return -1;
		
		keyword = keyword.trim().toLowerCase();

		if (a.name_en != null) {
			//精确匹配
			if(keyword.length() == a.name_en.trim().length()){
				if(collator.compare(a.name_en.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0){
	        		result = exactMatchCode;
	        	} else {
	        		result = -1;
	        	}
			//前缀匹配
			} else if(keyword.length() < a.name_en.trim().length()){
				//获取单词
				String nameWords[] = null;
				if(a.name_en.contains(" ")){
					nameWords = a.name_en.split(" ");
				} else if(a.name_en.contains("-")){
					nameWords = a.name_en.split("-");
				} else if(a.name_en.contains(",")){
					nameWords = a.name_en.split(",");
				}
				
				if(nameWords != null && nameWords.length > 0){
					String one = nameWords[0];
					if(keyword.length() <= one.length()){
						//前缀匹配
						if(collator.compare(one.toLowerCase().substring(0, keyword.length()), keyword) == 0){
							result = prefixMatchCode;
						} else {
							result = -1;
						}
					} else {
						//前缀匹配
						String [] keywordWords = splitKeywords(keyword);
	        			if(keywordWords != null && keywordWords.length > 0){
	        				List<Object> booleans = new ArrayList<Object>();
	        				if(keywordWords.length <= nameWords.length){
	        					for(int j = 0 ;j < keywordWords.length; j++){
	        						if(nameWords[j] != null && !"".equals(nameWords[j]) && keywordWords[j] != null && !"".equals(keywordWords[j])){
	        							if(nameWords[j].toLowerCase().length() == keywordWords[j].trim().toLowerCase().length()){
			        						if(collator.compare(nameWords[j].toLowerCase(), keywordWords[j].trim().toLowerCase()) == 0 ){
			        							booleans.add(true);
			        						} else {
			        							break;
			        						}
			        					} else if(nameWords[j].toLowerCase().length() > keywordWords[j].trim().toLowerCase().length()){
			        						if(nameWords[j].toLowerCase().indexOf(keywordWords[j].trim().toLowerCase()) == 0){
			        							booleans.add(true);
			        						} else {
			        							break;
			        						}
			        					}	
	        						}
	        					}
	        				}
	        				
		        			if(booleans.size() > 0){
		        				if(booleans.size() == keywordWords.length){
		        					result = prefixMatchCode;
		        				} else if(booleans.size() < keywordWords.length){
		        					result = partialMatchCode;
		        				} else {
		        					result = -1;
		        				}
		        			} else {
		        				result = -1;
		        			}
	        			} else {
	        				result = -1;
	        			}
					}
					
				} else {
					if(collator.compare(a.name_en.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0){
		        		result = prefixMatchCode;
		        	} else {
		        		result = -1;
		        	}
				}
			}
		}

		// As in matchProvince, a match on name overrides the name_en code, and a miss leaves that
		// code in place.
		if (a.name != null) {
			//精确匹配
			if(keyword.length() == a.name.trim().length()){
				if(collator.compare(a.name.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0){
	        		result = exactMatchCode;
	        	}
			//前缀匹配
			} else if(keyword.length() < a.name.trim().length()){
				//获取单词
				String nameWords[] = null;
				if(a.name.contains(" ")){
					nameWords = a.name.split(" ");
				} else if(a.name.contains("-")){
					nameWords = a.name.split("-");
				}
				
				if(nameWords != null && nameWords.length > 0){
					String one = nameWords[0];
					if(keyword.length() <= one.length()){
						//前缀匹配
						if(collator.compare(one.toLowerCase().substring(0, keyword.length()), keyword) == 0){
							result = prefixMatchCode;
						}
					} else {
						//前缀匹配
						String [] keywordWords = splitKeywords(keyword);
	        			if(keywordWords != null && keywordWords.length > 0){
	        				List<Object> booleans = new ArrayList<Object>();
	        				if(keywordWords.length <= nameWords.length){
	        					for(int j = 0 ;j < keywordWords.length; j++){
	        						if(nameWords[j] != null && !"".equals(nameWords[j]) && keywordWords[j] != null && !"".equals(keywordWords[j])){
	        							if(nameWords[j].toLowerCase().length() == keywordWords[j].trim().toLowerCase().length()){
			        						if(collator.compare(nameWords[j].toLowerCase(), keywordWords[j].trim().toLowerCase()) == 0 ){
			        							booleans.add(true);
			        						} else {
			        							break;
			        						}
			        					} else if(nameWords[j].toLowerCase().length() > keywordWords[j].trim().toLowerCase().length()){
			        						if(nameWords[j].toLowerCase().indexOf(keywordWords[j].trim().toLowerCase()) == 0){
			        							booleans.add(true);
			        						} else {
			        							break;
			        						}
			        					}	
	        						}
	        					}
	        				}
	        				
		        			if(booleans.size() > 0){
		        				if(booleans.size() == keywordWords.length){
		        					result = prefixMatchCode;
		        				} else if(booleans.size() < keywordWords.length){
		        					result = partialMatchCode;
		        				}
		        			}
	        			}
					}
					
				} else {
					if(collator.compare(a.name.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0){
		        		result = prefixMatchCode;
		        	} 
				}
			}
		}

		return result;
	}
	
	/**
	 * Scores a county with the same codes. Unlike the province and city methods, a multi-word
	 * name_en skips the first-word check and always pairs words, so a keyword without a separator
	 * scores -1 against it: "kings" against "Kings County" gives -1 from name_en.
	 */
	private int matchCounty(String keyword, AreaSearchListBean.CountyListBean a, Collator collator) {
		int result = -1;

		if(a == null) return -1;
		
		keyword = keyword.trim().toLowerCase();

		if (a.name_en != null) {
			//精确匹配
			if(keyword.length() == a.name_en.trim().length()){
				if(collator.compare(a.name_en.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0){
	        		result = exactMatchCode;
	        	} else {
	        		result = -1;
	        	}
			//前缀匹配
			} else if(keyword.length() < a.name_en.trim().length()){
				//获取单词
				String nameWords[] = null;
				if(a.name_en.contains(" ")){
					nameWords = a.name_en.split(" ");
				} else if(a.name_en.contains("-")){
					nameWords = a.name_en.split("-");
				}
				
				if(nameWords != null && nameWords.length > 0){
					//前缀匹配
					String [] keywordWords = splitKeywords(keyword);
        			if(keywordWords != null && keywordWords.length > 0){
        				List<Object> booleans = new ArrayList<Object>();
        				if(keywordWords.length <= nameWords.length){
        					for(int j = 0 ;j < keywordWords.length; j++){
        						if(nameWords[j] != null && !"".equals(nameWords[j]) && keywordWords[j] != null && !"".equals(keywordWords[j])){
        							if(nameWords[j].toLowerCase().length() == keywordWords[j].trim().toLowerCase().length()){
		        						if(collator.compare(nameWords[j].toLowerCase(), keywordWords[j].trim().toLowerCase()) == 0 ){
		        							booleans.add(true);
		        						} else {
		        							break;
		        						}
		        					} else if(nameWords[j].toLowerCase().length() > keywordWords[j].trim().toLowerCase().length()){
		        						if(nameWords[j].toLowerCase().indexOf(keywordWords[j].trim().toLowerCase()) == 0){
		        							booleans.add(true);
		        						} else {
		        							break;
		        						}
		        					}	
        						}
        					}
        				}
        				
	        			if(booleans.size() > 0){
	        				if(booleans.size() == keywordWords.length){
	        					result = prefixMatchCode;
	        				} else if(booleans.size() < keywordWords.length){
	        					result = partialMatchCode;
	        				} else {
	        					result = -1;
	        				}
	        			} else {
	        				result = -1;
	        			}
        			} else {
        				result = -1;
        			}
					
				} else {
					if(collator.compare(a.name_en.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0){
		        		result = prefixMatchCode;
		        	} else {
		        		result = -1;
		        	}
				}
			} else {
        		// A keyword longer than the trimmed name_en scores -1.
        		result = -1;
        	}
		}

		// name is scored with the first-word check that the name_en branch above lacks; a match
		// here overrides the name_en code.
		if (a.name != null) {
			//精确匹配
			if(keyword.length() == a.name.trim().length()){
				if(collator.compare(a.name.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0){
	        		result = exactMatchCode;
	        	}
			//前缀匹配
			} else if(keyword.length() < a.name.trim().length()){
				//获取单词
				String nameWords[] = null;
				if(a.name.contains(" ")){
					nameWords = a.name.split(" ");
				} else if(a.name.contains("-")){
					nameWords = a.name.split("-");
				}
				
				if(nameWords != null && nameWords.length > 0){
					String one = nameWords[0];
					if(keyword.length() <= one.length()){
						//前缀匹配
						if(collator.compare(one.toLowerCase().substring(0, keyword.length()), keyword) == 0){
							result = prefixMatchCode;
						}
					} else {
						//前缀匹配
						String [] keywordWords = splitKeywords(keyword);
	        			if(keywordWords != null && keywordWords.length > 0){
	        				List<Object> booleans = new ArrayList<Object>();
	        				if(keywordWords.length <= nameWords.length){
	        					for(int j = 0 ;j < keywordWords.length; j++){
	        						if(nameWords[j] != null && !"".equals(nameWords[j]) && keywordWords[j] != null && !"".equals(keywordWords[j])){
	        							if(nameWords[j].toLowerCase().length() == keywordWords[j].trim().toLowerCase().length()){
			        						if(collator.compare(nameWords[j].toLowerCase(), keywordWords[j].trim().toLowerCase()) == 0 ){
			        							booleans.add(true);
			        						} else {
			        							break;
			        						}
			        					} else if(nameWords[j].toLowerCase().length() > keywordWords[j].trim().toLowerCase().length()){
			        						if(nameWords[j].toLowerCase().indexOf(keywordWords[j].trim().toLowerCase()) == 0){
			        							booleans.add(true);
			        						} else {
			        							break;
			        						}
			        					}	
	        						}
	        					}
	        				}
	        				
		        			if(booleans.size() > 0){
		        				if(booleans.size() == keywordWords.length){
		        					result = prefixMatchCode;
		        				} else if(booleans.size() < keywordWords.length){
		        					result = partialMatchCode;
		        				}
		        			}
	        			}
					}
					
				} else {
					if(collator.compare(a.name_en.toLowerCase().substring(0, keyword.length()), keyword.trim().toLowerCase()) == 0){
		        		result = prefixMatchCode;
		        	}
				}
			}
		}

		return result;
	}

	/**
	 * Splits on the first separator kind present, space before hyphen before comma, and returns
	 * null when the text is null, empty or has no separator; callers treat null as no match. "new
	 * york" gives ["new", "york"], while "new-york city" splits only on the space, into
	 * ["new-york", "city"].
	 */
	private String[] splitKeywords(String keywords) {
		String result[] = null;

		if (keywords != null && !"".equals(keywords)) {
			if (keywords.contains(" ")) {
				result = keywords.split(" ");
			} else if (keywords.contains("-")) {
				result = keywords.split("-");
			} else if (keywords.contains(",")) {
				result = keywords.split(",");
			}
		}

		return result;
	}

	/**
	 * Lists areaList, the GetArea result, with a letter header for each new initial; clicking a
	 * row writes it into locationData and either opens the city level or confirms.
	 */
	class AreaListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field on each call, so the callback's replacement of areaList shows up
			// after notifyDataSetChanged.
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the holder kept in the view tag, so each view's state is
			// set on both sides of every condition below.
			AreaViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_index_country, null);
				viewHolder = new AreaViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AreaViewHolder) convertView.getTag();
			}

			final AreaListBean.AreaBean area = areaList.get(position);

			// A row with an empty name_en shows no letter. A letter header is shown only when the
			// initial differs from the previous row's, so the list must arrive grouped by that
			// initial. For example, Alberta, Arizona, Bavaria show "A" on row 0, nothing on row 1
			// and "B" on row 2.
			String alpha = TextUtils.isEmpty(area.name_en) ? null : "" + area.name_en.charAt(0);
			if (position != 0 && alpha != null) {
				String preAlpha = TextUtils.isEmpty(areaList.get(position - 1).name_en) ? null : "" + areaList.get(position - 1).name_en.charAt(0);
				if (alpha.equals(preAlpha)) {
					alpha = null;
				}
			}

			viewHolder.indexText.setText(alpha);
			viewHolder.indexText.setVisibility(alpha != null ? View.VISIBLE : View.GONE);

			// isbottom "0" marks an area with a further level; it gets the expand icon here and
			// opens CITY on click.
			if ("0".equals(area.isbottom)) {
				viewHolder.expandIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.expandIcon.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(area.name_en)) {
				viewHolder.nameEnText.setVisibility(View.VISIBLE);
				viewHolder.nameEnText.setText(area.name_en);
			} else {
				viewHolder.nameEnText.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(area.name)) {
				viewHolder.nameLocalText.setVisibility(View.VISIBLE);
				viewHolder.nameLocalText.setText(area.name);
			} else
				viewHolder.nameLocalText.setVisibility(View.GONE);
			// A header row hides the divider and every other row shows it, so dividers appear only
			// between rows that share a letter.
			if (alpha != null) {
				viewHolder.indexText.setVisibility(View.VISIBLE);
				viewHolder.indexText.setText(alpha);
				viewHolder.divideText.setVisibility(View.GONE);
			} else {
				viewHolder.indexText.setVisibility(View.GONE);
				viewHolder.divideText.setVisibility(View.VISIBLE);
			}

			// A new listener on each bind captures this row's area, so a recycled view acts on the
			// row it currently shows.
			viewHolder.areaLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (locationData == null || area == null) {
						return;
					}
					// Copies name, name_en and id into the country, region and source fields of
					// locationData before handing it on.
					locationData.setCountry(area.name);
					locationData.setRegion(area.name_en);
					locationData.setSource(area.id);
					if ("0".equals(area.isbottom)) {// 可以进入下一级
						listener.openLevel(locationData, ActivityGetLocation.LocationLevel.CITY);
					} else {
						// Any isbottom other than "0" makes this a final choice: type 1 is
						// recorded and onConfirm receives the record.
						locationData.setType(1);
						listener.onConfirm(locationData);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Shows displayList, the ranked search rows, as address chains; a row's level picks which name
	 * pairs it shows and what its click does.
	 */
	class SearchResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while displayList is null.
			return displayList == null ? 0 : (displayList != null ? displayList.size() : 0);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			AreaViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_index_country, null);
				viewHolder = new AreaViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AreaViewHolder) convertView.getTag();
			}

			// Search rows never show a letter header.
			viewHolder.indexText.setVisibility(View.GONE);
			
			// Only the first row hides the divider.
			if (position == 0) {
				viewHolder.divideText.setVisibility(View.GONE);
			} else {
				viewHolder.divideText.setVisibility(View.VISIBLE);
			}
			
			if (displayList != null && displayList.size() > 0) {
				final AreaListBean.AreaBean area = displayList.get(position);
				if (area != null) {
					// Level "3" rows show country through county, "2" rows country through city,
					// and "1" rows country and province. A null or other level sets neither the
					// names nor the click listener here.
					String level = area.getLevel();
					if (level != null) {
						if (level.equals(threeText)) {// 第三级
							if (zeroTextA.equals(area.getIsbottom())) {
								viewHolder.expandIcon.setVisibility(View.VISIBLE);
							} else {
								viewHolder.expandIcon.setVisibility(View.GONE);
							}

							// The local chain is shown only when the level's English and local
							// names are both present and differ; otherwise only the English chain
							// is set. When the level's English name is empty, neither text is set.
							if (area.getCountyEn() != null
									&& !"".equals(area.getCountyEn())) {

								if (area.getCounty() != null
										&& !"".equals(area.getCounty())) {
									if (!area.getCountyEn().equals(area.getCounty())) {
										viewHolder.nameLocalText.setVisibility(View.VISIBLE);
										DisplayFormatter.setFullAddressText(area.getCountry(), area.getProvince(),area.getCity(), area.getCounty(), viewHolder.nameLocalText);
										DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(),area.getCityEn(), area.getCountyEn(), viewHolder.nameEnText);

									} else {
										viewHolder.nameLocalText.setVisibility(View.GONE);
										DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(), area.getCountyEn(), viewHolder.nameEnText);
									}
								} else {
									viewHolder.nameLocalText.setVisibility(View.GONE);
									DisplayFormatter.setFullAddressText(area.getCountryEn(), area.getProvinceEn(), area.getCityEn(), area.getCountyEn(), viewHolder.nameEnText);
								}
							}

							viewHolder.areaLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (locationData == null || area == null)
										return;
									// Copies the row's code, id and every name pair into
									// locationData through the setters below, then confirms with
									// type 3 only when isbottom is not "0".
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

									if (!zeroTextB.equals(area.getIsbottom())) {
										locationData.setType(3);
										listener.onConfirm(locationData);
									}
								}
							});

						} else if (level.equals(twoText)) {
							if (zeroTextA.equals(area.getIsbottom())) {
								viewHolder.expandIcon.setVisibility(View.VISIBLE);
							} else {
								viewHolder.expandIcon.setVisibility(View.GONE);
							}

							if (area.getCityEn() != null
									&& !"".equals(area.getCityEn())) {
								if (area.getCity() != null
										&& !"".equals(area.getCity())) {
									if (!area.getCityEn().equals(area.getCity())) {
										viewHolder.nameLocalText.setVisibility(View.VISIBLE);
										DisplayFormatter.setFullAddressText(area.getCountry(),area.getProvince(), area.getCity(), "", viewHolder.nameLocalText);
										DisplayFormatter.setFullAddressText(area.getCountryEn(),area.getProvinceEn(), area.getCityEn(), "", viewHolder.nameEnText);
									} else {
										viewHolder.nameLocalText.setVisibility(View.GONE);
										DisplayFormatter.setFullAddressText(area.getCountryEn(),area.getProvinceEn(), area.getCityEn(), "", viewHolder.nameEnText);
									}
								} else {
									viewHolder.nameLocalText.setVisibility(View.GONE);
									DisplayFormatter.setFullAddressText(area.getCountryEn(),area.getProvinceEn(), area.getCityEn(), "", viewHolder.nameEnText);
								}
							}

							viewHolder.areaLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (locationData == null || area == null) {
										return;
									}
									// Copies the same fields as level 3 except the county pair;
									// isbottom "0" opens DISTRICT, and anything else confirms with
									// type 2.
									locationData.setAddress(area.getCode());
									locationData.setAddressLine(area.getCountryEn());
									locationData.setCity(area.getCountry());
									locationData.setRegion(area.getProvinceEn());
									locationData.setCountry(area.getProvince());
									locationData.setCountryCode(area.getCityEn());
									locationData.setPostalCode(area.getCity());
									locationData.setSource(area.getId());

									if (zeroTextB.equals(area.getIsbottom())) {// 可以进入下一级
										listener.openLevel(locationData,ActivityGetLocation.LocationLevel.DISTRICT);
									} else {
										locationData.setType(2);
										listener.onConfirm(locationData);
									}
								}
							});
						} else if (level.equals(oneText)) {
							if (zeroTextA.equals(area.getIsbottom())) {
								viewHolder.expandIcon.setVisibility(View.VISIBLE);
							} else {
								viewHolder.expandIcon.setVisibility(View.GONE);
							}

							if (area.getProvinceEn() != null
									&& !"".equals(area.getProvinceEn())) {
								if (area.getProvince() != null
										&& !"".equals(area.getProvince())) {
									if (!area.getProvinceEn().equals(area.getProvince())) {
										viewHolder.nameLocalText.setVisibility(View.VISIBLE);
										DisplayFormatter.setFullAddressText(area.getCountry(),area.getProvince(), "", "", viewHolder.nameLocalText);
										DisplayFormatter.setFullAddressText(area.getCountryEn(),area.getProvinceEn(), "", "", viewHolder.nameEnText);
									} else {
										viewHolder.nameLocalText.setVisibility(View.GONE);
										DisplayFormatter.setFullAddressText(area.getCountryEn(),area.getProvinceEn(), "", "", viewHolder.nameEnText);
									}

								} else {
									viewHolder.nameLocalText.setVisibility(View.GONE);
									DisplayFormatter.setFullAddressText(area.getCountryEn(),area.getProvinceEn(), "", "", viewHolder.nameEnText);
								}
							}

							viewHolder.areaLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (locationData == null || area == null) {
										return;
									}
									// Copies the code, id, country pair and province pair;
									// isbottom "0" opens CITY, and anything else confirms with
									// type 1.
									locationData.setAddress(area.getCode());
									locationData.setAddressLine(area.getCountryEn());
									locationData.setCity(area.getCountry());
									locationData.setRegion(area.getProvinceEn());
									locationData.setCountry(area.getProvince());

									locationData.setSource(area.getId());

									if (zeroTextB.equals(area.getIsbottom())) {// 可以进入下一级
										listener.openLevel(locationData,ActivityGetLocation.LocationLevel.CITY);
									} else {
										locationData.setType(1);
										listener.onConfirm(locationData);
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
	 * Caches the views of one item_index_country row; both adapters inflate that layout and use
	 * this holder.
	 */
	private class AreaViewHolder {


		RelativeLayout areaLayout;
		TextView indexText;
		TextView nameLocalText;
		TextView nameEnText;
		ImageView expandIcon;
		private TextView divideText;

		public AreaViewHolder(View view) {
			indexText = (TextView) view.findViewById(R.id.tv_index);
			nameEnText = (TextView) view.findViewById(R.id.tv_name_en);
			nameLocalText = (TextView) view.findViewById(R.id.tv_name_local);
			areaLayout = (RelativeLayout) view.findViewById(R.id.area_layout);
			expandIcon = (ImageView) view.findViewById(R.id.iv_zone_expand);

			divideText = (TextView) view.findViewById(R.id.tv_item_divide);
		}
	}

	/**
	 * Stores the record this fragment reads and writes; call it before onCreateView so the list
	 * loads and the title is filled.
	 */
	public void setLocationData(ActivityGetLocationData locationData) {
		this.locationData = locationData;
	}

	/**
	 * Stores the callback used for back, openLevel and onConfirm; call it before the user can
	 * click.
	 */
	public void setListener(FragmentCountryProvince.AreaLevelListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the host: onBack for the back button, openLevel to move to the given deeper
	 * level with the updated record, and onConfirm when an area is chosen. Before onConfirm, the
	 * row handlers have set type 1, 2 or 3, and the header click sets 0 when locationData is
	 * present.
	 */
	public interface AreaLevelListener {
		void onBack(ActivityGetLocationData locationData);

		void openLevel(ActivityGetLocationData locationData, ActivityGetLocation.LocationLevel newLevel);

		void onConfirm(ActivityGetLocationData locationData);
	}
}
