/*
 * Shows the user's hosting entries in a pull-to-refresh list, filled either from a paged server
 * request with the action "ArchiveHostList" or, when the program controller is in local mode, from
 * LocalDataStore. onCreateView wires the list, its adapter, item clicks, pull-down and pull-up
 * handlers and a scroll listener that fetches the next page near the bottom, while onResume resets
 * to page 0 and loads again. loadPage allows one request at a time, advances pageIndex before
 * sending and steps it back when nothing new arrives. In server mode each successful page is
 * merged into hostList, copied into pigeonholeItems for the adapter and written to the local
 * store. The adapter adds one extra last row for the search and tutorial entries.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.bean.ManageHostingBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.HostPlanContainer;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.TutorialUrls;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityHost;
import com.zenvitor.android.ui.activities.ActivityManageHostingBook;
import com.zenvitor.android.ui.activities.ActivityWebView;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * T is filled through unchecked casts with either server ManageHostingInfo rows or local
 * HostPlanContainer rows, and getView tells the two apart with instanceof.
 */
public class FragmentHostingPigeonhole<T> extends HPFragment {
	private PullToRefreshListView listView;
	private HostAdapter hostAdapter;
	/**
	 * The list the adapter renders; in server mode it is rebuilt from hostList after every page
	 * that returns rows.
	 */
	private List<T> pigeonholeItems;
	/**
	 * Server rows gathered across pages; item clicks read this list, so in local mode, where it
	 * stays empty, taps on data rows open nothing.
	 */
	private ArrayList<ManageHostingBean.ManageHostingInfo> hostList;
	private View loadingView;
	private View emptyView;
	private ImageView flagImage;
	private RotateAnimation flagAnimation;
	private final int initialPageSize = 3;
	private final int maxVisibleItems = 4;
	int itemCount; // 列表条数，包含searchHostLayout
	private int pageIndex = 0; // 当前最新的一个数据的在服务器端的页数索引
	boolean isRefreshing = true; // 是否刷新数据
	private String selectedHostId; // 选中的服务的id
	/**
	 * onActivityResult reloads only when the returned result code equals this value.
	 */
	private int resultRefresh = 1;
	/**
	 * Stops the scroll listener from prefetching; set when the first page is short or a later page
	 * is empty, and cleared only when page 0 returns rows.
	 */
	private boolean noMoreData = false;
	/**
	 * Used in local mode to finish the pull gesture after a delay.
	 */
	private Handler handler = new Handler();

	/**
	 * Blocks overlapping loadPage calls; both the success and failure callbacks clear it.
	 */
	private boolean isRequesting = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_host_pigeonhole, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_manage_list);
		// BOTH enables pull-down, which reloads from page 0, and pull-up, which loads the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		loadingView = view.findViewById(R.id.ft_show);
		emptyView = view.findViewById(R.id.no_data_find);
		pigeonholeItems = new ArrayList<T>();
		flagImage = (ImageView) view.findViewById(R.id.travel);
		// The returned animation is kept so it can be cancelled once rows or the empty view
		// appear.
		flagAnimation = AppUtils.startRotation(flagImage);
		hostList = new ArrayList<>();
		hostAdapter = new HostAdapter();
		listView.setAdapter(hostAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The reported position is one ahead of hostList, so it is shifted down first; a
				// tap reported at 3 opens hostList item 2. The trailing search row fails the size
				// check and opens nothing here.
				position -= 1;
				if (position < hostList.size() && hostList.get(position) != null) {
					selectedHostId = hostList.get(position).id;
					Intent intent = new Intent(getActivity(), ActivityManageHostingBook.class);
					intent.putExtra("tag", "tag");
					intent.putExtra("host_id", hostList.get(position).id);
					intent.putExtra("country", hostList.get(position).host_country);
					intent.putExtra("province", hostList.get(position).host_province);
					intent.putExtra("service", hostList.get(position).services);
					intent.putExtra("city", hostList.get(position).host_city);
					intent.putExtra("status", hostList.get(position).status);
					// Passed as a string, not an int extra.
					intent.putExtra("position", position + "");
					startActivity(intent);
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at the first page.
				pageIndex = 0;
				isRefreshing = true;

				// Both pull handlers do nothing unless the profile is complete.
				if (DisplayFormatter.isProfileComplete()) {
					if (!ProgramHelper.getProgramController().isLocalMode()) {
						loadPage(pageIndex);
					} else {
						// The local store is read with the fixed key "1" and the page number as a
						// string, the same "1" that saveHostId writes with.
						List<HostPlanContainer> planHostList = LocalDataStore.getHostList(ProgramHelper.getAppContext(), "1", pageIndex + "");

						if (planHostList != null && planHostList.size() > 0) {
							pigeonholeItems.clear();
							pigeonholeItems.addAll((Collection<? extends T>) planHostList);
							listView.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
							hostAdapter.notifyDataSetChanged();
							// Unlike pull-up, the page index advances only when the page held
							// rows.
							pageIndex++;
						}
						final Runnable r = new Runnable() {
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						};
						// The refresh indicator is finished 500 ms later on the fragment's handler
						// instead of at once.
						handler.postDelayed(r, 500);

					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = false;
				if (DisplayFormatter.isProfileComplete()) {
					if (!ProgramHelper.getProgramController().isLocalMode()) {
						loadPage(pageIndex);
					} else {
						// Local pull-up, like pull-down, reads and then advances. An empty page
						// still leaves pageIndex advanced.
						List<HostPlanContainer> planHostList = LocalDataStore.getHostList(ProgramHelper.getAppContext(), "1", pageIndex + "");
						pageIndex++;
						if (planHostList != null && planHostList.size() > 0) {
							// Appends rather than clearing, so local pages build up in the list.
							pigeonholeItems.addAll((Collection<? extends T>) planHostList);
							listView.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
							hostAdapter.notifyDataSetChanged();
						}
						final Runnable r = new Runnable() {
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						};
						handler.postDelayed(r, 500);
					}
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Index just past the last visible row.
				int lastIndex = firstVisibleItem + visibleItemCount;

				// With at least 5 rows and more data expected, loading starts two rows early:
				// first 2, visible 3, total 8 gives 7 and no load, first 3 gives 8 and loadPage
				// runs. Repeated scroll events are absorbed by the isRequesting guard.
				if (totalItemCount >= 5 && !noMoreData) {
					lastIndex += 2; // 距离底部两条时开始加载下一页
					if (lastIndex >= totalItemCount && DisplayFormatter.isProfileComplete()
							&& !ProgramHelper.getProgramController().isLocalMode()) {
						loadPage(pageIndex);
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Asks for the page after the current pageIndex, which may be page 1 again if the first
		// page was short.
		if (resultCode == resultRefresh) {
			loadPage(pageIndex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to this fragment reloads from the first page, replacing the shown rows.
		pageIndex = 0;
		if (!ProgramHelper.getProgramController().isLocalMode()) {
			loadPage(pageIndex);
		} else {
			List<HostPlanContainer> planHostList = LocalDataStore.getHostList(ProgramHelper.getAppContext(), "1", pageIndex + "");

			if (planHostList != null && planHostList.size() > 0) {
				pigeonholeItems.clear();
				pigeonholeItems.addAll((Collection<? extends T>) planHostList);
				listView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				hostAdapter.notifyDataSetChanged();
				pageIndex++;
			} else {
				listView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				hostAdapter.notifyDataSetChanged();
			}
			// The server path cancels the spinner in its callback instead.
			if (flagAnimation != null) {
				flagAnimation.cancel();
			}
		}
	}

	/**
	 * page is the zero-based count of pages already shown; the request asks the server for page +
	 * 1, so loadPage(0) sends pageNum 1.
	 */
	public void loadPage(final int page) {
		// Local mode never reaches the server; callers that ignore this still get no effect.
		if (ProgramHelper.getProgramController().isLocalMode()) {
			return;
		}

		// A second call while a request is pending is dropped, not queued.
		if (isRequesting) {
			return;
		}

		isRequesting = true;
		// After these two steps pageIndex is the server page number sent; callbacks decrement it
		// when the page adds nothing, so the next call asks for the same page again.
		pageIndex = page;
		pageIndex++;
		// The signature is built for the same action name that is sent as the action parameter.
		String signature = DisplayFormatter.buildSignature(getProfile(), "ArchiveHostList");

		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());

		// The session parameter is added only when a non-empty session id exists.
		if (AppUtils.getSessionId(ProgramHelper.getAppContext()) != null && !AppUtils.getSessionId(ProgramHelper.getAppContext()).equals("")) {
			params.put("session", AppUtils.getSessionId(ProgramHelper.getAppContext()));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);

		// Each of the connect, read and write timeouts is 10000 ms, and the request is tagged with
		// this fragment.
		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
				.readTimeout(10000)
				.writeTimeout(10000)
				.connectTimeout(10000)
				.param("signature", signature)
				.param("action", "ArchiveHostList")
				.param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.param("UserId", DisplayFormatter.getUserId(getProfile()))
				.param("pageNum", String.valueOf(pageIndex))
				.mode(RequestMode.DEFAULT)
				.cacheKey("FragmentManageHosting")
				.execute(new BodyResultCallback() {
					@Override
					public void onSuccess(String body, Call call, Response response) {
						// Cleared first so every branch below leaves the fragment free to request
						// again.
						isRequesting = false;
						final ManageHostingBean hostingBean = ResponseHelpter.getObject(body, ManageHostingBean.class);
						if (hostingBean != null && hostingBean.responseIsSuccess()) {
							ManageHostingBean.ManageHostLeft mhl = hostingBean.data;
							// A successful response with a null or empty list is handled by the
							// else branch below.
							if (mhl != null && mhl.list != null && mhl.list.size() > 0) {
								if (flagAnimation != null) {
									flagAnimation.cancel();
								}
								listView.setVisibility(View.VISIBLE);
								loadingView.setVisibility(View.GONE);
								emptyView.setVisibility(View.GONE);

								if (page == 0) { // 如果是第一请求数据那么就是把获得的数据赋值给hostList
									// The first page replaces hostList with the server list itself
									// instead of copying it.
									hostList = mhl.list;
									noMoreData = false;
									// A full page is 15 rows: if page 1 returns 9, pageIndex drops
									// from 1 back to 0, so the next pull or result asks for page 1
									// again and replaces the rows.
									int initalPageSize = 15;
									if (hostList.size() < initalPageSize) { // 当前几条数据不足一页
										pageIndex = pageIndex - 1;

										noMoreData = true; // 没有更多数据
									}
								} else {
									// Later pages append, but if fewer than 15 rows are held they
									// are dropped first, so a held list of 10 is replaced by the
									// new page while 15 or more are extended.
									if (hostList.size() < 15) {
										hostList.clear();
									}
									for (int i = 0; i < mhl.list.size(); i++) {
										hostList.add(mhl.list.get(i));
									}
								}
								// The adapter's list always mirrors hostList after a server page
								// with rows.
								pigeonholeItems.clear();
								pigeonholeItems.addAll((Collection<? extends T>) hostList);
								hostAdapter.notifyDataSetChanged();

								listView.onRefreshComplete();

								// The page data is serialized and stored under the current profile
								// id through saveHostId.
								String jsonString = ResponseHelpter.optObject(mhl);
								saveHostId(jsonString);

							} else {
								// An empty first page shows the empty view; an empty later page
								// marks the end and undoes the increment, for example loadPage(2)
								// sends 3 and then returns pageIndex to 2.
								if (page == 0) {
									flagAnimation.cancel();
									listView.setVisibility(View.GONE);
									loadingView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								} else {
									noMoreData = true;
									pageIndex--;
								}
								listView.onRefreshComplete();
							}
						} else {
							// An unsuccessful response shows the empty view whatever page was
							// asked for and undoes the increment.
							listView.onRefreshComplete();
							flagAnimation.cancel();
							listView.setVisibility(View.GONE);
							loadingView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							pageIndex--;
						}
					}

					@Override
					public void onFailure(Call call, Response response, Exception e) {
						// On failure the shown rows and views stay as they were; only the flag,
						// page index and refresh indicator are reset.
						super.onFailure(call, response, e);
						isRequesting = false;
						pageIndex--;
						listView.onRefreshComplete();
					}
				});
	}

	/**
	 * Writes the serialized page with the fixed key "1", the key the local-mode reads use.
	 */
	private void saveHostId(String jsonString) {
		LocalDataStore.importHosts(ProgramHelper.getAppContext(), jsonString, getProfileId(), "1");
	}

	/**
	 * Renders pigeonholeItems plus one trailing row for the search and tutorial entries.
	 */
	class HostAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// itemCount is kept in a field that getView reads: 4 items give 5 rows, and an empty
			// list gives 0, so even the search row is hidden.
			if (pigeonholeItems != null && pigeonholeItems.size() > 0) {
				itemCount = 0;
				itemCount = pigeonholeItems.size() + 1; // 因为有个searchHostLayout
			} else {
				itemCount = 0;
			}
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return pigeonholeItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Recycled rows reuse their ViewHolder through the view tag, so every visible widget
			// must be set on each bind.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.pigeonhole_item_host, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Rows before itemCount - 1 are data rows; with 4 items, positions 0 to 3 show data
			// and position 4 shows the search entries.
			if (position < itemCount - 1) {
				viewHolder.topLayout.setVisibility(View.VISIBLE);
				viewHolder.bottomLayout.setVisibility(View.GONE);

				if (pigeonholeItems != null && pigeonholeItems.size() > 0) {
					if (pigeonholeItems.get(position) instanceof ManageHostingBean.ManageHostingInfo) {
						viewHolder.hostInfo = (ManageHostingBean.ManageHostingInfo) pigeonholeItems.get(position);
						viewHolder.bindFlag(viewHolder.hostInfo.host_country, viewHolder.hostInfo.host_city, viewHolder.flagView);

						DisplayFormatter.showRoleIcons(viewHolder.serviceContainer, viewHolder.hostInfo.services);

						// The unread badge shows only for a non-empty value other than "0";
						// INVISIBLE keeps its space in the layout.
						if (viewHolder.hostInfo.count_op_read != null && !"".equals(viewHolder.hostInfo.count_op_read) && !"0".equals(viewHolder.hostInfo.count_op_read)) {
							viewHolder.unreadText.setVisibility(View.VISIBLE);
							viewHolder.unreadText.setText(viewHolder.hostInfo.count_op_read);
						} else {
							viewHolder.unreadText.setVisibility(View.INVISIBLE);
						}

						// Both branches use the same colour; a non-zero booked count gets the
						// styled span from setBookedCountText, while "0", empty or null get plain
						// text such as "(0/5)".
						if (viewHolder.hostInfo.count_booked != null && !viewHolder.hostInfo.count_booked.equals("0") && !viewHolder.hostInfo.count_booked.equals("")) {
							viewHolder.bookedText.setTextColor(Color.parseColor("#26A65B"));
							setBookedCountText(viewHolder.hostInfo.count_booked, viewHolder.hostInfo.count_all_booked, viewHolder.bookedText);
						} else {
							viewHolder.bookedText.setText(ProgramHelper.getString(R.string.manage_booked) + " (" + viewHolder.hostInfo.count_booked + "/" + viewHolder.hostInfo.count_all_booked + ")");
							viewHolder.bookedText.setTextColor(Color.parseColor("#26A65B"));
						}
						// Status "0" hides the closed label and shows the incomplete label when
						// incomplete is set and not "0"; any other status shows the closed label
						// instead.
						if ("0".equals(viewHolder.hostInfo.status)) {
							viewHolder.closeText.setVisibility(View.GONE);
							if (viewHolder.hostInfo.incomplete != null && !"".equals(viewHolder.hostInfo.incomplete)) {
								if ("0".equals(viewHolder.hostInfo.incomplete)) {
									viewHolder.incompleteText.setVisibility(View.GONE);
								} else {
									viewHolder.incompleteText.setVisibility(View.VISIBLE);
								}
							}
						} else {
							viewHolder.incompleteText.setVisibility(View.GONE);
							viewHolder.closeText.setVisibility(View.VISIBLE);
						}
						// A final copy is needed for the listener; because the listener is
						// replaced on each bind, a recycled row opens the item it currently shows.
						final ViewHolder itemHolder = viewHolder;
						viewHolder.searchRightLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("country", itemHolder.hostInfo.host_country);
								intent.putExtra("city", itemHolder.hostInfo.host_city);
								CountryAndCityBean.County c = new CountryAndCityBean.County();
								c.city_en = itemHolder.hostInfo.host_city;
								c.province_en = itemHolder.hostInfo.host_province;
								c.code = itemHolder.hostInfo.host_country;
								// The country name is looked up from the profile's country list by
								// the stored code.
								c.country = getProfile().getCountries().getLanguageItem(itemHolder.hostInfo.host_country).getName();
								intent.putExtra("search_location", c);
								intent.setClass(getActivity(), ActivityHost.class);
								startActivity(intent);
							}
						});
					} else if (pigeonholeItems.get(position) instanceof HostPlanContainer) {
						// Local rows reuse the same widgets, taking the country code from
						// getPlanUserId, the city from getPlanHostProvince and the service icons
						// from getPlanEndDate.
						viewHolder.hostProfile = (HostPlanContainer) pigeonholeItems.get(position);
						viewHolder.bindFlag(viewHolder.hostProfile.getPlanUserId(), viewHolder.hostProfile.getPlanHostProvince(), viewHolder.flagView);

						DisplayFormatter.showRoleIcons(viewHolder.serviceContainer, viewHolder.hostProfile.getPlanEndDate());

						if (viewHolder.hostProfile.getPlanCountOpRead() != null && !"".equals(viewHolder.hostProfile.getPlanCountOpRead()) && !"0".equals(viewHolder.hostProfile.getPlanCountOpRead())) {
							viewHolder.unreadText.setVisibility(View.VISIBLE);
							viewHolder.unreadText.setText(viewHolder.hostProfile.getPlanCountOpRead());
						} else {
							viewHolder.unreadText.setVisibility(View.INVISIBLE);
						}

						if (viewHolder.hostProfile.getPlanCountBooked() != null && !viewHolder.hostProfile.getPlanCountBooked().equals("0") && !viewHolder.hostProfile.getPlanCountBooked().equals("")) {
							viewHolder.bookedText.setTextColor(Color.parseColor("#26A65B"));
							setBookedCountText(viewHolder.hostProfile.getPlanCountBooked(), viewHolder.hostProfile.getPlanCountAllBooked(), viewHolder.bookedText);
						} else {
							viewHolder.bookedText.setText(ProgramHelper.getString(R.string.manage_booked) + " (" + viewHolder.hostProfile.getPlanCountBooked() + "/" + viewHolder.hostProfile.getPlanCountAllBooked() + ")");
							viewHolder.bookedText.setTextColor(Color.parseColor("#26A65B"));
						}

						// For local rows the open or closed state is read from getPlanHostCity.
						if ("0".equals(viewHolder.hostProfile.getPlanHostCity())) {
							viewHolder.closeText.setVisibility(View.GONE);
							if (viewHolder.hostProfile.getPlanIncomplete() != null && !"".equals(viewHolder.hostProfile.getPlanIncomplete())) {
								if ("0".equals(viewHolder.hostProfile.getPlanIncomplete())) {
									viewHolder.incompleteText.setVisibility(View.GONE);
								} else {
									viewHolder.incompleteText.setVisibility(View.VISIBLE);
								}
							}
						} else {
							viewHolder.incompleteText.setVisibility(View.GONE);
							viewHolder.closeText.setVisibility(View.VISIBLE);
						}

						final ViewHolder itemHolder = viewHolder;
						viewHolder.searchRightLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("country", itemHolder.hostProfile.getPlanUserId());
								intent.putExtra("city", itemHolder.hostProfile.getPlanHostProvince());
								CountryAndCityBean.County c = new CountryAndCityBean.County();
								c.city_en = itemHolder.hostProfile.getPlanHostProvince();
								// The province comes from getPlanHostCountry.
								c.province_en = itemHolder.hostProfile.getPlanHostCountry();
								c.code = itemHolder.hostProfile.getPlanUserId();
								c.country = getProfile().getCountries().getLanguageItem(itemHolder.hostProfile.getPlanUserId()).getName();
								intent.putExtra("search_location", c);
								intent.setClass(getActivity(), ActivityHost.class);
								startActivity(intent);
							}
						});
					}
				}
			} else {
				// The top half is hidden and the bottom half shows the search and tutorial entries.
				// Clicks on them do nothing in local mode.
				viewHolder.topLayout.setVisibility(View.GONE);
				viewHolder.bottomLayout.setVisibility(View.VISIBLE);

				viewHolder.searchHostsLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!ProgramHelper.getProgramController().isLocalMode()) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), ActivityHost.class);
							// An empty location is passed, unlike the row click, which passes the
							// row's country and city.
							intent.putExtra("search_location", new CountryAndCityBean.County());
							startActivity(intent);
						}
					}
				});

				viewHolder.tutorialLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!ProgramHelper.getProgramController().isLocalMode()) {
							String userLanguage = AppLanguageHelper.getUserLanguage(getProfile());
							// The travel-plan URL is set up first for the same language, then the
							// page opened is the one from inviteTravelersUrl.
							TutorialUrls.addTravelPlanUrl(userLanguage);
							String url = TutorialUrls.inviteTravelersUrl(userLanguage);

							Intent intent = new Intent();
							intent.putExtra("url", url);
							intent.setClass(getActivity(), ActivityWebView.class);
							startActivity(intent);
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Holds the widgets of one row and the item last bound to it; its own Handler posts flag
	 * images to the thread that made it.
	 */
	private class ViewHolder {
		public ManageHostingBean.ManageHostingInfo hostInfo;
		public HostPlanContainer hostProfile;
		ImageView flagView;
		ImageView arrowView;
		TextView areaText;
		TextView unreadText;
		TextView bookedText;
		LinearLayout serviceContainer;
		TextView closeText;
		RelativeLayout searchRightLayout;
		TextView incompleteText;
		LinearLayout bottomLayout;
		LinearLayout topLayout;
		LinearLayout searchHostsLayout;
		LinearLayout tutorialLayout;
		LinearLayout verticalParent;
		/**
		 * Replaced on each bindFlag call with a listener for the new country.
		 */
		AvatarIconListener flagCallback;
		Handler handler = new Handler();

		public ViewHolder(View view) {
			flagView = (ImageView) view.findViewById(R.id.iv_flag);
			arrowView = (ImageView) view.findViewById(R.id.iv_right);
			areaText = (TextView) view.findViewById(R.id.tv_area);
			unreadText = (TextView) view.findViewById(R.id.tv_unread_num);
			bookedText = (TextView) view.findViewById(R.id.tv_booked);
			serviceContainer = (LinearLayout) view.findViewById(R.id.ll_service_content);
			closeText = (TextView) view.findViewById(R.id.tv_close);
			searchRightLayout = (RelativeLayout) view.findViewById(R.id.search_right);
			incompleteText = (TextView) view.findViewById(R.id.incomplite);
			bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
			topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
			searchHostsLayout = (LinearLayout) view.findViewById(R.id.ll_search_hosts);
			tutorialLayout = (LinearLayout) view.findViewById(R.id.ll_see_tutorial);
			verticalParent = (LinearLayout) view.findViewById(R.id.ver_parent_lt);
		}

		/**
		 * Looks up the country by code, tags imageView with that code and sets a flag only while
		 * the tag still matches, so a row recycled from country A to B ignores A's late flag.
		 */
		public void bindFlag(String cityCode, String city, final ImageView imageView) {
			final CountryEntry country = getProfile().getCountries().getLanguageItem(cityCode);
			if (country != null) {
				final CountryItem item = new CountryItem(getProfile(), country);
				flagCallback = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable flag) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (imageView.getTag() != null && item.getCode().equals(imageView.getTag())) {
									imageView.setImageBitmap(flag.getBitmap());
								}
							}
						});
					}
				};
				item.addListener(flagCallback);
				imageView.setTag(item.getCode());
				// Shows "City (Country)" when a city is given, otherwise the country name alone.
				if (null != city && !"".equals(city)) {
					areaText.setText(city + " (" + country.getName() + ")");
				} else {
					areaText.setText(country.getName());
				}
				// A cached flag is posted at once; otherwise the default icon shows until the
				// listener delivers one.
				final BitmapDrawable flag = item.getFlag();
				if (flag != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (imageView.getTag() != null && item.getCode().equals(imageView.getTag())) {
								imageView.setImageBitmap(flag.getBitmap());
							}
						}
					});
				} else {
					imageView.setImageResource(R.drawable.ic_flag_default);
				}
			} else {
				// An unknown code clears the area text and shows the default flag.
				areaText.setText("");
				imageView.setImageResource(R.drawable.ic_flag_default);
			}
		}
	}

	/**
	 * Styles only the booked count: for a label L the text is "L (3/10)", startIndex falls just
	 * after "(" and endIndex at "/", so the tv_color_red style covers "3".
	 */
	public void setBookedCountText(String bookCount, String totalCount, TextView bookedTextView) {
		String bookTitle = ProgramHelper.getString(R.string.manage_booked) + " (" + bookCount + "/" + totalCount + ")";
		SpannableStringBuilder sb = new SpannableStringBuilder(bookTitle);
		int startIndex = bookTitle.indexOf("(") + 1;
		int endIndex = bookTitle.indexOf("/");

		sb.setSpan(new TextAppearanceSpan(ProgramHelper.getAppContext(), R.style.tv_color_red), startIndex, endIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bookedTextView.setText(sb);
	}
}
