/*
 * Shows a paged, pull-to-refresh list of the travel plans of the user whose id arrives in the
 * "user_id" extra. loadPlans is the only network path: the pageNum field holds the last page
 * requested, and isLoading blocks overlapping requests. Its callback either replaces or extends
 * the shared plans list, then notifies the adapter. The adapter builds each row through
 * PlanViewHolder, which loads the country flag asynchronously and uses the view tag to keep
 * recycled rows from showing the wrong flag. Tapping a row opens a management screen when the
 * listed user is the signed-in user, and a read-only detail screen otherwise.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.bean.MoreTravelPlanBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityMoreTravelPlans extends HPActivityBase {

	/**
	 * Backing list for the adapter; loadPlans may replace this reference on page 1, and the
	 * adapter always reads the field rather than a copy.
	 */
	private ArrayList<MoreTravelPlanBean.MoreTravelPlan> plans = new ArrayList<MoreTravelPlanBean.MoreTravelPlan>();
	private DialogContainer dialogContainer;
	/**
	 * Used to post flag updates back onto the thread that created the activity.
	 */
	private Handler handler = new Handler();
	/**
	 * Number of the last page requested; loadPlans increments it before sending and decrements it
	 * again when a request yields nothing.
	 */
	private int pageNum = 0;
	private MoreTravelPlansAdapter adapter;
	private ImageView noTravelImage;
	private ImageView backButton;
	private TextView titleView;
	private PullToRefreshListView listView;
	private String userId;
	private String tag;

	boolean refreshFromTop = true;
    /**
     * True from the moment a request is sent until its callback runs, whatever the outcome.
     */
    private boolean isLoading = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// The progress dialog stays open until the first callback dismisses it on any outcome.
		this.dialogContainer = AppUtils.showProgressDialog(this);

		Intent intent = getIntent();
		this.userId = intent.getStringExtra("user_id");
		this.tag = intent.getStringExtra("tag");

		loadPlans(this.pageNum);
		initViews();
		this.adapter = new MoreTravelPlansAdapter();
		this.listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the pull-to-refresh header
				int i = position - 1;
				if (i >= plans.size())
					return;
                MoreTravelPlanBean.MoreTravelPlan plan = plans.get(i);
                // Owner check: own plans go to the management screen with every field it needs,
                // while other users' plans only pass ids to the detail screen.
                if ((!userId.equals(SessionManager.getApi().getUser().getUserId()))) {
					Intent intent = new Intent(ActivityMoreTravelPlans.this, ActivityHostToTravelerDetail.class);
					intent.putExtra("travel_id", plan.id);
					intent.putExtra("user_id", userId);
					startActivity(intent);
				} else {
                    Intent intent = new Intent(ActivityMoreTravelPlans.this, ActivityManageTravelBook.class);
                    intent.putExtra("travel_id", plan.id);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("service", plan.services);
                    intent.putExtra("city", plan.going_to_city);
                    intent.putExtra("country", plan.going_to_country);
                    intent.putExtra("arrive_date", plan.arrival_date);
                    intent.putExtra("departure_date", plan.departure_date);
                    intent.putExtra("status", plan.status);
                    startActivity(intent);
                }
			}
		});

		this.listView.setMode(PullToRefreshBase.Mode.BOTH);
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
				// Passing 0 makes loadPlans request page 1, which replaces the whole list.
				loadPage(0);
				refreshFromTop = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
				// pageNum still holds the last loaded page, and loadPlans adds one to it. For
				// example, after the first load pageNum is 1, so pulling up requests travelPageNum
				// 2.
				loadPage(pageNum);
				refreshFromTop = false;
			}
		});

		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityMoreTravelPlans.this.finish();
			}
		});

		// Clears any refresh indicator state before the first load completes.
		listView.onRefreshComplete();
	}

	private void loadPage(int pageNum) {
		loadPlans(pageNum);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, not only on first creation, so returning from a plan screen
		// counts again.
		AnalyticsTracker.logEvent("Personal Travel Profile List");
	}

	private void initViews() {
		noTravelImage = (ImageView) findViewById(R.id.iv_no_find_travel);
		backButton = (ImageView) findViewById(R.id.iv_controler_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		listView = (PullToRefreshListView) findViewById(R.id.lv_list);

		titleView.setText(ProgramHelper.getString(R.string.profile_trip_plan));

	}

	private void setTextOrDefault(TextView textView, String content) {
		// Null and empty content both show the "not sure" placeholder; the "".equals form avoids
		// dereferencing a null content.
		if ("".equals(content) || content == null) {
			textView.setText(ProgramHelper.getString(R.string.no_sure));
		}else{
			textView.setText(content);
		}
	}

	/**
	 * Row adapter over the activity's plans field; item ids are simply list positions.
	 */
	public class MoreTravelPlansAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return plans.size();
		}

		@Override
		public Object getItem(int position) {
			return plans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlanViewHolder holder;
			if (convertView == null) {
				// A new row is inflated only when there is no recycled view; the holder is stored
				// in the tag so later calls skip the findViewById lookups.
				convertView = View.inflate(getApplicationContext(), R.layout.item_more_travelplan, null);
				holder = new PlanViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PlanViewHolder) convertView.getTag();
			}

			String modifyDate = DateFormatter.formatDate(plans.get(position).modify_date);
			holder.loadFlag(plans.get(position).going_to_country);

			// The empty string is passed as the third argument between country and city.
			String stayInText = DisplayFormatter.formatCityLabel(ActivityMoreTravelPlans.this.getProfile(), plans.get(position).going_to_country, "", plans.get(position).going_to_city);
			holder.areaView.setText(stayInText);

			DisplayFormatter.setDateNightsText(plans.get(position).arrival_date, plans.get(position).departure_date, holder.arriveTimeView, holder.stayDayView);
			setTextOrDefault(holder.publishedDateView, modifyDate);

			DisplayFormatter.showGrayRoleIcons(holder.contentLayout, plans.get(position).services);
			return convertView;
		}

	}

	private void loadPlans(final int pageNum) {
		// A second pull while a request is in flight is dropped here; no request is sent and
		// pageNum is left unchanged.
		if (isLoading)
			return;
        this.isLoading = true;
		// The argument is the previous page number, so pageNum becomes one more than it: 0 gives
		// page 1, and 2 gives page 3.
		this.pageNum = pageNum;
		this.pageNum++;
		String signature = DisplayFormatter.buildSignature(getProfile(), "ManageTravelPlans");

		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session parameter is added only when a non-empty session id exists.
		if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this)))
			params.put("session", AppUtils.getSessionId(this));

		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
				.tag(this)
				.params("signature", signature)
				.params("action", "ManageTravelPlans")
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.params("UserId", DisplayFormatter.getUserId(getProfile()))
				.params("travelPageNum", String.valueOf(this.pageNum))
				.params("OthersUserId", userId)
				.cacheMode(RequestMode.DEFAULT)
				.cacheKey("UserInfoProfileReviewList")
				.execute(new JsonCallback<MoreTravelPlanBean>(MoreTravelPlanBean.class) {
					@Override
					public void onResult(boolean isSuccess, MoreTravelPlanBean moreTravelPlanBean, Request request, Response response) {
						// Cleared first so that every outcome, success or failure, allows the next
						// pull.
						ActivityMoreTravelPlans.this.isLoading = false;
						if (response != null) {
							if (response.isSuccessful()) {
								if (moreTravelPlanBean != null && moreTravelPlanBean.list != null) {
									noTravelImage.setVisibility(View.GONE);
									if (dialogContainer != null)
										dialogContainer.dismiss();

									// the first page replaces the list, later pages are appended
									if (ActivityMoreTravelPlans.this.pageNum == 1) {
										plans.clear();
										// The adapter reads the plans field on each call, so it
										// picks up this new list object.
										plans = moreTravelPlanBean.list;
									} else {
										plans.addAll(moreTravelPlanBean.list);
									}
									adapter.notifyDataSetChanged();
                                    listView.onRefreshComplete();
                                } else {
									// Only an empty first page means the user has no plans; an
									// empty later page just ends paging.
									if (ActivityMoreTravelPlans.this.pageNum == 1)
										noTravelImage.setVisibility(View.VISIBLE);
									if (dialogContainer != null)
										dialogContainer.dismiss();
									// Rolls back the increment so that the next pull-up asks for
									// the same page again. For example, if page 3 comes back
									// empty, pageNum returns to 2, and the next pull requests 3
									// once more.
									ActivityMoreTravelPlans.this.pageNum--;
                                    listView.onRefreshComplete();
                                }
							} else {
							    listView.onRefreshComplete();
								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
								if (dialogContainer != null)
									dialogContainer.dismiss();
								// A non-2xx reply also rolls back the page so the same page is
								// retried.
								ActivityMoreTravelPlans.this.pageNum--;
							}
						} else {
							// A null response is treated like a failed one: the indicator is
							// stopped, a connectivity toast is shown, and the page is rolled back.
							listView.onRefreshComplete();
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
							if (dialogContainer != null)
								dialogContainer.dismiss();
							ActivityMoreTravelPlans.this.pageNum--;
						}
					}
				});
	}




	/**
	 * Caches the views of one row; flagView's tag holds the country code that the row currently
	 * expects.
	 */
	class PlanViewHolder{
		private final TextView areaView;
		private LinearLayout contentLayout;
		private TextView arriveTimeView;
		private TextView stayDayView;
		private TextView publishedDateView;
		private final ImageView flagView;

		public PlanViewHolder(View view) {
			areaView = (TextView) view.findViewById(R.id.tv_travelplan_area);
			contentLayout = (LinearLayout) view.findViewById(R.id.ll_request_content);
			arriveTimeView = (TextView) view.findViewById(R.id.tv_arrivetime_travelplan);
			stayDayView = (TextView) view.findViewById(R.id.tv_stay_day_travelplan);
			publishedDateView = (TextView) view.findViewById(R.id.tv_publisheddate_travelplan);
			flagView = (ImageView) view.findViewById(R.id.iv_flag_trip);
		}

		public void loadFlag(String code) {
			// An unknown country code clears the flag view and its tag.
			final CountryEntry countryEntry = SessionManager.getCurrentAccount().getCountries().getLanguageItem(code);
			if (countryEntry == null) {
				flagView.setTag(null);
				flagView.setImageDrawable(null);
				return;
			}
			final CountryItem countryItem = new CountryItem(SessionManager.getCurrentAccount(), countryEntry);
			AvatarIconListener listener = new AvatarIconListener() {
				@Override
				public void onIconLoaded(final BitmapDrawable drawable) {
					// The icon may arrive on another thread, so the bitmap is applied through the
					// handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// skip if the view was recycled for another country
							if (flagView.getTag() == null || !countryItem.getCode().equals(flagView.getTag()))
								return;
							flagView.setImageBitmap(drawable.getBitmap());
						}
					});
				}
			};
			// The tag is set before the listener is registered and before any post, so every
			// pending update is checked against this row's latest country.
			flagView.setTag(countryItem.getCode());
			countryItem.addListener(listener);
			// If getFlag already returns a bitmap, it is posted at once; a flag that arrives later
			// reaches the row through the listener instead.
			final BitmapDrawable bitmap = countryItem.getFlag();
			if (bitmap != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The same tag check as the listener's, since the row may have been
						// rebound to another country before this runnable runs.
						if (flagView.getTag() == null || !countryItem.getCode().equals(flagView.getTag()))
							return;
						flagView.setImageBitmap(bitmap.getBitmap());
					}
				});
			}
		}
	}
}
