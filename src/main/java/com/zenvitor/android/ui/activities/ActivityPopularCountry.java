/*
 * Screen that lists popular countries in a two-column grid and loads them page by page from the
 * server. loadPage builds a signed GetPopularCountry request. When the server answers with status
 * 0, it replaces the list on page 1 or appends later pages, then hands the list to the adapter. A
 * loading flag blocks overlapping requests, and pageNum holds the last page requested, stepped
 * back when a request fails. Swiping down reloads from the first page and swiping up asks for the
 * next one, and tapping a country opens its detail screen.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.PopularCountryGridAdapter;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.entities.tpdata.bean.ManageTravelDataBase;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryBean;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.BaseResultCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.ui.custom.travel_view.DividerItemDecoration;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.android.util.ScreenUtils;
import com.zenvitor.travel.android.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONObject;

public class ActivityPopularCountry extends HPActivityBase {

	private ImageView backButton;
	private TextView titleView;
	private SwipyRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private PopularCountryGridAdapter adapter;
	private Handler handler = new Handler();
	private DialogContainer dialogContainer;
	/**
	 * Number of the last page requested. loadPage sets it to its argument plus one, and a failed
	 * request lowers it again.
	 */
	private int pageNum;
	/**
	 * True while a request is in flight; loadPage returns at once while it is set.
	 */
	private boolean loading;
	private final int pageSize = 10;
	List<PopularCountryBean> countries = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popular_country);
		dialogContainer = createProgressDialog();

		initViews();
		// Starting at 0 makes the first request ask for page 1.
		pageNum = 0;
		loadPage(pageNum);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.popular_country);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		GridLayoutManager linearLayoutManager = new GridLayoutManager(ProgramHelper.getContext(), 2);
		linearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

		DividerItemDecoration divider = new DividerItemDecoration(ProgramHelper.getContext(), R.color.white);
		divider.setDividerHeight(DisplayUtils.dpToPx(ProgramHelper.getContext(), 10.0F));
		recyclerView.addItemDecoration(divider);
		recyclerView.setLayoutManager(linearLayoutManager);
		// The item width is computed once, here, from the screen and the refresh layout's margins.
		adapter = new PopularCountryGridAdapter<>(ProgramHelper.getContext(), getProfile(), computeItemWidth());
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// A top swipe reloads from page 1 and a bottom swipe asks for the page after
				// pageNum, but only when checkAccess(true) returns false and the profile is
				// complete.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					if (!ProgramHelper.getProgramController().checkAccess(true)) {
						if (DisplayFormatter.isProfileComplete()) {
							loadPage(0);
						}
					} else {
						// When checkAccess(true) returns true, no request is made and the spinner
						// is stopped after a 500 ms delay.
						Runnable refreshRunnable = new Runnable() {
							public void run() {
								refreshLayout.setRefreshing(false);
							}
						};
						handler.postDelayed(refreshRunnable, 500);
					}
				}else if(direction == SwipyRefreshLayoutDirection.BOTTOM){
					if (!ProgramHelper.getProgramController().checkAccess(true)) {
						if (DisplayFormatter.isProfileComplete()) {
							loadPage(pageNum);
						}
					} else {
						Runnable refreshRunnable = new Runnable() {
							public void run() {
								refreshLayout.setRefreshing(false);
							}
						};
						handler.postDelayed(refreshRunnable, 500);
					}
				}
			}
		});
	}

	// width of one grid cell: screen width minus divider and margins, split over two columns
	private int computeItemWidth() {
		int screenWidth = ScreenUtils.getScreenWidth(ProgramHelper.getContext());
		// The cast needs the refresh layout's parent to be a LinearLayout; with any other parent
		// it throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)refreshLayout.getLayoutParams();
		int mSpacing = lp.leftMargin + lp.rightMargin;

		// Example: a 1080 px screen, a 10 dp divider converted to 30 px, and margins of 20 px each
		// give (1080 - 30 - 40) / 2 = 505 px per cell.
		return (screenWidth-DisplayUtils.dpToPx(ProgramHelper.getContext(), 10.0F) - mSpacing)/2;
	}

	private void loadPage(int page){
		// Guests never load, and a second call while a request is running is dropped.
		if (ProgramHelper.getProgramController().isGuest() || loading){
			return;
		}
		loading = true;
		// Example: after the first load pageNum is 1. A bottom swipe calls loadPage(1), which
		// requests page 2; if that request fails, pageNum drops back to 1.
		pageNum = page;
		pageNum++;
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session id is sent only when one is stored and is not empty.
		if(AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))){
			params.put("session", AppUtils.getSessionId(this));
		}

		HttpClientManager.getInstance().addCommonHeaders(params);
		Map<String, String> map = new HashMap<>();
		map.put("LocalLanguage", getProfile().getDetails().getLanguageCode());
		map.put("pageNum", String.valueOf(pageNum));
		// Only the language and page number go into the signed query; the same map is then sent as
		// request parameters.
		String signature = DisplayFormatter.buildSignedQuery("GetPopularCountry", map);

		HttpClientManager
				.url(AppUtils.getV2BaseUrl())
				.cancel(this)
				.setConnectTimeout(10000l)
				.setReadTimeout(10000l)
				.setWriteTimeout(10000l)
				.addParam("action","GetPopularCountry")
				.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.addParam("signature", signature)
				.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
				.params(map)
				.mode(RequestMode.NO_CACHE)
				.params(map)
				.execute(new BaseResultCallback() {
					@Override
					public void onResult(boolean isError, String httpHeaders, Request request, Response response, int statusCode) {
						// Cleared before anything else, on success and failure alike, so the next
						// swipe can load again.
						loading = false;
						// Only status 0 is handled. Other statuses step the page back, dismiss the
						// dialog and spinner, and return.
						if (statusCode != 0) {
							pageNum--;
							if (dialogContainer != null)
								dialogContainer.dismiss();
							refreshLayout.setRefreshing(false);
							return;
						}
						JSONObject jsonData = ResponseHelpter.getDataObject(httpHeaders);
						if (jsonData != null) {
							ManageTravelDataBase manageTravelDataBase = new ManageTravelDataBase(jsonData);
							if (manageTravelDataBase != null && manageTravelDataBase.getPopularCity() != null && manageTravelDataBase.getPopularCity().size() > 0) {
								// Page 1 replaces the whole list, so a top-swipe reload drops
								// earlier pages, while later pages append. A missing or empty city
								// list leaves the grid unchanged.
								if (pageNum == 1){
									countries = manageTravelDataBase.getPopularCity();
								} else {
									countries.addAll(manageTravelDataBase.getPopularCity());
								}
								adapter.setItems(countries);
								// The adapter and its click listener are set again after every
								// successful page.
								recyclerView.setAdapter(adapter);
								adapter.setOnItemClickListener(new PopularCountryGridAdapter.OnItemClickListener() {
									@Override
									public void onItemClick(Object item) {
										if (item instanceof PopularCountryBean) {
											PopularCountryBean popularCountry = (PopularCountryBean) item;
											Intent intent = new Intent(ActivityPopularCountry.this, ActivityPopularCountryDetail.class);
											Bundle mbundle = new Bundle();
											mbundle.putParcelable("popularCountry", popularCountry);
											intent.putExtras(mbundle);
											startActivity(intent);
										}
									}
								});
							}
						}
						if (dialogContainer != null)
							dialogContainer.dismiss();
						refreshLayout.setRefreshing(false);
				}

					@Override
					public void onFailure(okhttp3.Call call, Response response, Exception e) {
						super.onFailure(call, response, e);
						// Failures are passed on as status -1, which takes the error branch above
						// and steps the page back.
						onResult(false, null, call.request(), response, -1);
					}
				});
	}
}
