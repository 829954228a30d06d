/*
 * Shows a paged, pull-to-refresh list of hosting entries for the user whose id arrives in the
 * intent. The first page is loaded at startup, and later pages are loaded through pull gestures.
 * loadHosts is the only entry point for network requests. It shares the pageNum and loading fields
 * with the response callback, which replaces or extends the hosts list and then notifies
 * MoreHostsAdapter. Tapping a row opens a host detail screen for another user's profile, or a
 * management screen for the user's own profile. HostingViewHolder binds each row and loads country
 * flags asynchronously.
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
import com.zenvitor.android.bean.MoreHostingBean;
import com.zenvitor.android.bean.MoreHostingBean.MoreHostingInfo;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Request;

public class ActivityMoreHosts extends HPActivityBase {
	private ImageView backButton = null;
	private TextView titleView = null;
	private PullToRefreshListView hostsList = null;
	private MoreHostsAdapter hostsAdapter = null;
	private ImageView emptyView;
	/**
	 * Backing list for MoreHostsAdapter. A page-1 response replaces this reference outright, so
	 * code must read the field each time rather than keep a copy of the list.
	 */
	private ArrayList<MoreHostingInfo> hosts = new ArrayList<MoreHostingInfo>();
	private DialogContainer dialog;
	private Handler handler = new Handler();
	/**
	 * Page number of the last request. After a failed or empty response it is decremented, so it
	 * falls back to the last page that loaded.
	 */
	private int pageNum = 0;
	private String userId;
	/**
	 * True while a request is outstanding; loadHosts ignores calls while it is set. The callback
	 * clears it first, whatever the outcome.
	 */
	private boolean loading = false;
	private String tag;
	private boolean refreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// Whichever branch the first response takes, the callback dismisses this progress dialog.
		dialog = AppUtils.showProgressDialog(this);
		Intent intent = getIntent();
		userId = intent.getStringExtra("user_id");
		tag = intent.getStringExtra("tag");
		// Only looks up the views and sets the title, so it must run before anything below touches
		// hostsList or backButton.
		redirectToSplashIfNeeded();
		// With pageNum still 0, loadHosts requests page 1.
		loadHosts(pageNum);
		hostsAdapter = new MoreHostsAdapter();
		hostsList.setAdapter(hostsAdapter);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		hostsList.setMode(PullToRefreshBase.Mode.BOTH);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		hostsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list's first position is taken by the pull-to-refresh header
				int pos = position - 1;
				// Positions past the data, such as the pull-up footer row, fall outside hosts and
				// are ignored.
				if (pos < hosts.size()) {
					MoreHostingInfo host = hosts.get(pos);

					// Compares the profile owner from the intent with the signed-in user. Another
					// user's host opens the detail screen; the user's own host opens the
					// management screen with location and status extras.
					if (!userId.equals(DisplayFormatter
							.getUserId(getProfile()))) {
						Intent intent = new Intent(ActivityMoreHosts.this,
								ActivityHostDetail.class);
						intent.putExtra("host_id", host.id);
						intent.putExtra("user_id", userId);
						intent.putExtra("service", host.services);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ActivityMoreHosts.this,
								ActivityManageHostingBook.class);
						intent.putExtra("host_id", host.id);
						intent.putExtra("user_id", userId);
						intent.putExtra("service", host.services);
						intent.putExtra("city", host.host_city);
						intent.putExtra("country", host.host_country);
						intent.putExtra("province", host.host_province);
						intent.putExtra("status", host.status);
						startActivity(intent);
					}
				}
			}
		});

		hostsList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Passing 0 makes the request ask for page 1, and that response
						// replaces the list instead of extending it.
						reloadPage(0);
						refreshing = true;
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// pageNum holds the last loaded page. If it is 2, loadHosts sets it to 3
						// and requests page 3.
						reloadPage(pageNum);
						refreshing = false;
					}
				});
		hostsList.onRefreshComplete();
	}

	private void reloadPage(int pageNum) {
		loadHosts(pageNum);
	}

	@Override
	protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Personal Host Profile List");
	}

	private void redirectToSplashIfNeeded() {

		backButton = (ImageView) findViewById(R.id.iv_controler_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		hostsList = (PullToRefreshListView) findViewById(R.id.lv_list);
		emptyView = (ImageView) findViewById(R.id.iv_no_find_travel);

		titleView.setText(ProgramHelper.getString(R.string.manage_hosting));

	}

	/**
	 * Stores the argument plus one as the page to request. For example, 0 becomes page 1 and 2
	 * becomes page 3.
	 */
	private void loadHosts(int pageNum) {
		// Calls made during an outstanding request are dropped, not queued.
		if (loading)
			return;

		loading = true;
		this.pageNum = pageNum;
		this.pageNum += 1;

		String signature = DisplayFormatter.buildSignature(getProfile(),
				"ManageHostPlans");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session parameter is sent only when a non-empty session id exists.
		if (AppUtils.getSessionId(this) != null
				&& !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);

		// The request identifies the signed-in user through signature, AuthToken and UserId, and
		// the profile being viewed through OthersUserId. It is tagged with this activity.
		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
				.addParam("signature", signature)
				.addParam("action", "ManageHostPlans")
				.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
				.addParam("hostPageNum", String.valueOf(this.pageNum))
				.addParam("OthersUserId", userId)
				.mode(RequestMode.DEFAULT)
				.cacheKey("UserInfoProfileReviewList")
				.execute(new JsonCallback<MoreHostingBean>(MoreHostingBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, MoreHostingBean moreHostBean, Request request, Response response) {
                        // Cleared before any branching, so every outcome allows the next pull to
                        // issue a request.
                        loading = false;
                        if (response != null) {
                            if(response.isSuccessful()){
                                if(moreHostBean != null && moreHostBean.list != null ){
                                    emptyView.setVisibility(View.GONE);
                                    if(dialog != null)
                                        dialog.dismiss();
                                    // Page 1 replaces the whole list, covering both startup and
                                    // pull-down; any other page appends.
                                    if (ActivityMoreHosts.this.pageNum == 1){
                                        hosts.clear();
                                        hosts = moreHostBean.list;
                                    } else {
                                        hosts.addAll(moreHostBean.list);
                                    }

                                    hostsList.onRefreshComplete();
                                    // The adapter reads the hosts field live, so this notification
                                    // is enough to show both replaced and appended data.
                                    hostsAdapter.notifyDataSetChanged();
                                }else{
                                    // An empty result shows the placeholder image only on page 1.
                                    // On later pages the rows already shown stay.
                                    if(ActivityMoreHosts.this.pageNum == 1){
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    hostsList.onRefreshComplete();
                                    if(dialog != null)
                                        dialog.dismiss();
                                    // Undoes the increment from loadHosts. If page 3 comes back
                                    // empty, pageNum returns to 2, and the next pull-up asks for
                                    // page 3 again.
                                    ActivityMoreHosts.this.pageNum--;
                                }
                            }else{
                                if(dialog != null)
                                    dialog.dismiss();
                                // An HTTP error rolls back the page number the same way and shows
                                // the network message.
                                ActivityMoreHosts.this.pageNum--;
                                hostsList.onRefreshComplete();
                                Toast.makeText(
                                        getApplicationContext(),
                                        ProgramHelper.getContext().getString(R.string.check_network),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A missing response is handled exactly like an HTTP error.
                            if(dialog != null)
                                dialog.dismiss();
                            ActivityMoreHosts.this.pageNum--;
                            hostsList.onRefreshComplete();
                            Toast.makeText(getApplicationContext(), ProgramHelper.getContext().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

	}

	/**
	 * Null or empty text leaves the view's current text unchanged.
	 */
	private void setTextIfNotEmpty(TextView targetView, String celltext) {
		if (!"".equals(celltext) && celltext != null) {
			targetView.setText(celltext);
		}
	}

	/**
	 * Caches one row's child views and is stored as the row view's tag, so recycled rows skip the
	 * lookups.
	 */
	class HostingViewHolder {
		private final TextView areaView;
		private final TextView publishedDate;
		private final ImageView flagView;
		private final LinearLayout serviceContent;

		public HostingViewHolder(View itemView) {
			areaView = (TextView) itemView.findViewById(R.id.tv_hosting_area);
			serviceContent = (LinearLayout) itemView.findViewById(R.id.ll_service_content);
			publishedDate = (TextView) itemView.findViewById(R.id.iv_published_date);
			flagView = (ImageView)itemView.findViewById(R.id.iv_flag);
		}

		/**
		 * The country code is looked up in the current account's data; an unknown code returns
		 * early and leaves the flag view untouched. A cached flag is applied at once, and a flag
		 * loaded later arrives through the listener. Both paths post to the handler, which runs on
		 * the thread that created the activity.
		 */
		public void bindFlag(String countryCode) {
			CountryEntry country = SessionManager.getCurrentAccount().getCities().getLanguageItem(countryCode);
			if(country == null)
				return;
			final CountryItem countryItem = new CountryItem(SessionManager.getCurrentAccount(), country);
			AvatarIconListener avatarIconListener = new AvatarIconListener() {
				@Override
				public void onIconLoaded(final BitmapDrawable drawable) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A recycled row may have been rebound to another country by now, so
							// the image is applied only if the view's tag still holds this code.
							if (flagView.getTag() != null && countryItem.getCode().equals(flagView.getTag())) {
								flagView.setImageBitmap(drawable.getBitmap());
							}
						}
					});
				}
			};
			// The tag is set before the listener is registered and the cached flag is read, so
			// both checks compare against the latest binding.
			flagView.setTag(countryItem.getCode());
			countryItem.addListener(avatarIconListener);
			final BitmapDrawable flag = countryItem.getFlag();
			if(flag != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (flagView.getTag() != null && countryItem.getCode().equals(flagView.getTag())) {
							flagView.setImageBitmap(flag.getBitmap());
						}
					}
				});
			}
		}
	}

	public class MoreHostsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return hosts.size();
		}

		@Override
		public Object getItem(int position) {
			return hosts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HostingViewHolder hvHolder;
			// A new row is inflated only when there is no view to recycle; otherwise the holder
			// comes from the view's tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_hosting_profile, null);
				hvHolder = new HostingViewHolder(convertView);
				convertView.setTag(hvHolder);
			} else{
				hvHolder = (HostingViewHolder) convertView.getTag();
			}
			// The modification date is formatted here and set only if the result is non-empty.
			String publishedDate = DateFormatter.formatDate(hosts.get(position).modify_date);
			hvHolder.bindFlag(hosts.get(position).host_country);
			DisplayFormatter.setCityText(hosts.get(position).host_country, hosts.get(position).host_city, hvHolder.areaView);
			DisplayFormatter.showRoleIcons(hvHolder.serviceContent, hosts.get(position).services);
			setTextIfNotEmpty(hvHolder.publishedDate, publishedDate);
			return convertView;
		}
	}
}
