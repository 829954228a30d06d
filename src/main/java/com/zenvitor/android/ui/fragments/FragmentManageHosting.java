/*
 * Shows the signed-in user's hosting entries in a pull-to-refresh list that pages through rows.
 * When online the rows come from the ManageHostPlans API, and when offline they come from
 * LocalDataStore. onResume first shows the stored first page and then asks the server for page 0;
 * pulling down restarts from page 0, while pulling up or scrolling near the end asks for the next
 * page. Server rows build up in hostInfos, are copied into items for the adapter, and each
 * successful page is also written back to LocalDataStore. Swiping a row shows a trash action that
 * starts the archive flow: a server check, then one or two confirmation dialogs, then archiveHost,
 * which removes the row and updates the store. pageIndex, requesting and noMorePages are shared by
 * every load path.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.bean.ManageHostingBean;
import com.zenvitor.android.bean.PigeonholeBeen;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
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
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityEditHost;
import com.zenvitor.android.ui.activities.ActivityHost;
import com.zenvitor.android.ui.activities.ActivityManageHost;
import com.zenvitor.android.ui.activities.ActivityManageHostingBook;
import com.zenvitor.android.ui.activities.ActivityWebView;
import com.zenvitor.android.ui.custom.travel_view.SwipeLayout;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose adapter rows live in items, a list of T that is filled by unchecked casts with
 * either ManageHostingBean.ManageHostingInfo rows from the server or HostPlanContainer rows from
 * LocalDataStore; getView and openHostDetail branch on the runtime type of each element.
 */
public class FragmentManageHosting<T> extends HPFragment {

	/**
	 * Row count last returned by getCount: items.size() + 1 when there are items, else 0. getView
	 * treats position itemCount - 1 as the footer, so 5 items give 6 rows with the footer at
	 * position 5.
	 */
	int itemCount;
	private PullToRefreshListView listView;
	private HostListAdapter adapter;
 	/**
 	 * Server rows accumulated across pages. openHostDetail, showIncompleteHostDialog, archiveHost
 	 * and checkBookingBeforeArchive index it with adapter positions, which relies on items being
 	 * rebuilt from it in the same order.
 	 */
 	private ArrayList<ManageHostingBean.ManageHostingInfo> hostInfos;
	private List<T> items;
	private ActivityManageHost hostActivity;
	private String selectedHostId;
	private ImageView travelImage;
	/**
	 * Spinner started on travelImage in onCreateView; it is cancelled once a load decides between
	 * the list and the empty-plan view.
	 */
	private RotateAnimation rotateAnimation;
	/**
	 * Empty-state view, shown when the first page has no rows or the last row has been archived.
	 */
	private View travelPlanView;
	private View showView;
	private LinearLayout lookCourseLayout;
    private Context context;
    private OnCountChangeListener countListener;
    private ImageView noDataImage;
    /**
     * Swipe rows that reported onOpen. onStartOpen closes and clears them so at most one row stays
     * open, and onResume starts a fresh list.
     */
    private ArrayList<SwipeLayout> openSwipeLayouts;
    /**
     * First visible row saved by onPause while offline and restored by onResume while offline.
     */
    private int savedScrollPosition;
    /**
     * Used by onScroll, which only triggers paging once the list reports at least minItemsPerPage
     * + 2 rows.
     */
    private final int minItemsPerPage = 3;
    private final int maxItemsPerPage = 4;
    /**
     * Main-thread handler that runs the posted runnables of this fragment. A message with arg1 1
     * shows the list, arg1 2 shows the empty-plan view and stops the spinner, and any other value
     * does nothing.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                listView.setVisibility(View.VISIBLE);
                showView.setVisibility(View.GONE);
                travelPlanView.setVisibility(View.GONE);
                noDataImage.setVisibility(View.GONE);
            } else if (msg.arg1 == 2) {
                listView.setVisibility(View.GONE);
                showView.setVisibility(View.GONE);
                travelPlanView.setVisibility(View.VISIBLE);
                noDataImage.setVisibility(View.GONE);
                rotateAnimation.cancel();
            }
        }
    };
    /**
     * Pages already loaded. Online, loadHostPage(page) sets it to page + 1 and sends that as the
     * 1-based hostPageNum, so loadHostPage(0) sends 1 and leaves 1, and the next
     * loadHostPage(pageIndex) sends 2. Offline, it is the 0-based store page index for the next
     * pull-up.
     */
    private int pageIndex = 0;
    boolean refreshing = true;
	/**
	 * Request code passed to startActivityForResult when the incomplete-host dialog opens
	 * ActivityEditHost.
	 */
	private int editRequestCode = 1;
    /**
     * Set when the first server page has fewer than 15 rows or a later page comes back empty. It
     * stops onScroll from loading, and pull-down clears it.
     */
    private boolean noMorePages = false;
    /**
     * Guards loadHostPage against overlapping requests. It is cleared at the start of onSuccess
     * and in onFailure.
     */
    private boolean requesting = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment returns this view as its root.
		View view = View.inflate(getActivity(), R.layout.fragment_manager_host,
				null);

		listView = (PullToRefreshListView) view.findViewById(R.id.lv_manage_list);
        // BOTH turns on pull-down, which reloads page 0, and pull-up, which loads the next page;
        // the refresh listener below handles both.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
		showView = view.findViewById(R.id.ft_show);
		lookCourseLayout = (LinearLayout) view.findViewById(R.id.look_course);
        noDataImage = (ImageView) view.findViewById(R.id.no_data_find);
        // Application context from ProgramHelper, used for the preference check below and not tied
        // to the activity.
        context = ProgramHelper.getContext();
        // When this stored flag is set, the tutorial link above the list is hidden for good.
        if (DateFormatter.isFlagSet(context, "flag1")) {
            lookCourseLayout.setVisibility(View.GONE);
        }

		travelImage = (ImageView) view.findViewById(R.id.travel);
		// startRotation returns the running animation so later load results can cancel it.
		rotateAnimation = AppUtils.startRotation(travelImage);

		travelPlanView = view.findViewById(R.id.lt_travel_plan);

		TextView travelPlanTextView = (TextView) view.findViewById(R.id.travel_plan_course);
		travelPlanTextView.setText(ProgramHelper.getString(R.string.host_plan));

		// Opens the host-plan tutorial in ActivityWebView in the user's language, only while
		// online; when offline the tap does nothing.
		lookCourseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!ProgramHelper.getProgramController().isOffline()) {
                    String language = AppLanguageHelper.getUserLanguage(getProfile());
                    TutorialUrls.addTravelPlanUrl(language);
                    String addTravelPlanUrl = TutorialUrls.addHostPlanUrl(language);
                    Intent intent = new Intent();
                    intent.putExtra("url", addTravelPlanUrl);
                    intent.setClass(getActivity(), ActivityWebView.class);
                    startActivity(intent);
                }
            }

		});

		// Both lists are created here, before onResume and the refresh callbacks use them, and the
		// adapter holds no copy, so notifyDataSetChanged is enough after items changes.
		items = new ArrayList<T>();
		hostInfos = new ArrayList<ManageHostingBean.ManageHostingInfo>();

		adapter = new HostListAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging: page 0, the end marker cleared.
                pageIndex = 0;
                noMorePages = false;
                refreshing = true;

                // With an incomplete profile nothing loads and the pull indicator is just
                // dismissed.
                if (DisplayFormatter.isProfileComplete()) {
                    if (!ProgramHelper.getProgramController().isOffline()) {
                        loadHostPage(pageIndex);
                    } else {
                        // Offline, reads store page 0 (pageIndex was just reset) and replaces
                        // items with it, so pull-down shows only the first stored page.
                        List<HostPlanContainer> hostPlanContainers = LocalDataStore.getHostList(ProgramHelper.getContext(), "0", pageIndex + "");
                        if (hostPlanContainers != null && hostPlanContainers.size() > 0) {
                            items.clear();
                            items.addAll((Collection<T>) hostPlanContainers);
                            listView.setVisibility(View.VISIBLE);
                            showView.setVisibility(View.GONE);
                            travelPlanView.setVisibility(View.GONE);
                            noDataImage.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            if (countListener != null)
                                countListener.onCountChanged(true);

                            // Leaves pageIndex at 1 so the next offline pull-up asks the store for
                            // page 1.
                            pageIndex++;
                        }

                        // The offline path ends the pull indicator 500 ms later through uiHandler
                        // instead of at once; it stays on the main thread either way.
                        Runnable stopRefreshTask = new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                            }
                        };
                        uiHandler.postDelayed(stopRefreshTask, 500);
                        ListView refreshableView = listView.getRefreshableView();
                        // Jumps back to the top after an offline reload.
                        refreshableView.setSelection(0);
                    }
                } else {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The online pull-up calls loadHostPage(pageIndex) without checking noMorePages;
                // the requesting guard inside loadHostPage still drops it if a request is running.
                if (DisplayFormatter.isProfileComplete()) {
                    if (!ProgramHelper.getProgramController().isOffline()) {
                        loadHostPage(pageIndex);
                    } else {
                        // Offline pull-up asks the store for the page after the last one shown.
                        // pageIndex advances only when rows were found.
                        List<HostPlanContainer> hostPlanContainers = LocalDataStore.getHostList(ProgramHelper.getContext(), "0", pageIndex + "");
                        if (hostPlanContainers != null && hostPlanContainers.size() > 0) {
                            items.addAll((Collection<T>) hostPlanContainers);
                            pageIndex++;
                            listView.setVisibility(View.VISIBLE);
                            showView.setVisibility(View.GONE);
                            travelPlanView.setVisibility(View.GONE);
                            noDataImage.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            if (countListener != null)
                                countListener.onCountChanged(true);
                        }

                        Runnable stopRefreshTask = new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                            }
                        };
                        uiHandler.postDelayed(stopRefreshTask, 500);
                    }
                } else {
                    listView.onRefreshComplete();
                }
            }
        });

        // Loads more rows while scrolling, only online and with a complete profile.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Index just past the last visible row; for example first 3 plus 4 visible gives
                // 7.
                int dbCount = firstVisibleItem + visibleItemCount;

                // load the next page when the end of the list is near
                if (totalItemCount >= minItemsPerPage + 2) {
                    if (!noMorePages) {
                        dbCount += 2;
                        if (dbCount >= totalItemCount) {
                            if (DisplayFormatter.isProfileComplete()) {
                                if (!ProgramHelper.getProgramController().isOffline()) {
                                    // onScroll fires many times while the end is visible; the
                                    // requesting guard in loadHostPage keeps this to one request
                                    // at a time.
                                    loadHostPage(pageIndex);
                                }
                            }
                        }
                    }
                }
            }
        });

		return view;
	}

	/**
	 * Records in the "incompleteHost" preference that the incomplete-host dialog was shown for
	 * this host, as JSON of the form {userId, data:[{HostId, hasShow:true}]}. Nothing is stored
	 * without a session, and a JSONException is printed and leaves the preference unchanged.
	 */
	private void saveIncompleteHostShown(ManageHostingBean.ManageHostingInfo hostInfo) {
		if (hostInfo == null || getSession() == null) {
			return;
		}

		try {
			String incompleteHost = UiHelper.loadPreference(getActivity(), "incompleteHost");
			// A stored record exists: it is extended, replaced or written back as read, depending
			// on its userId.
			if (incompleteHost != null && !"".equals(incompleteHost)) {
				JSONObject hosts = new JSONObject(incompleteHost);
				if (hosts != null) {
					String userId = hosts.optString("userId");
					if (userId != null && !"".equals(userId)) {
						// A record owned by another user is replaced by one owned by the current
						// user with this single entry.
						if (userId.equals(DisplayFormatter.getUserId(getProfile()))) {
							// Same user: the new entry is appended to the existing data array
							// without checking for an earlier entry with the same HostId.
							JSONArray datas = hosts.optJSONArray("data");
							JSONObject hostId = new JSONObject();
							hostId.put("HostId", hostInfo.id);
							hostId.put("hasShow", true);
							datas.put(hostId);
							hosts.put("data", datas);
						} else {
							JSONObject hostId = new JSONObject();
							hostId.put("HostId", hostInfo.id);
							hostId.put("hasShow", true);
							hosts = new JSONObject();
							hosts.put("userId", DisplayFormatter.getUserId(getProfile()));
							hosts.put("data", new JSONArray().put(hostId));
						}
					}
				}
				// Also reached when the stored userId is empty, in which case the record is saved
				// back unchanged and this host is not added.
				UiHelper.savePreference(getActivity(), hosts.toString(), "incompleteHost");
			} else {
				// No stored record yet: a new one is created with the current user's id and this
				// single host entry.
				JSONObject hostId = new JSONObject();
				hostId.put("HostId", hostInfo.id);
				hostId.put("hasShow", true);
				JSONArray datas = new JSONArray();
				datas.put(hostId);

				JSONObject userId = new JSONObject();
				userId.put("userId", DisplayFormatter.getUserId(getProfile()));
				userId.put("data", datas);

				UiHelper.savePreference(getActivity(), userId.toString(), "incompleteHost");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the stored record belongs to the current user and holds an entry
	 * whose HostId equals hostInfo.id with hasShow true. A missing session, null input, an empty
	 * preference, another user's record or bad JSON all give false.
	 */
	private boolean isHostShown(ManageHostingBean.ManageHostingInfo hostInfo) {
		if (hostInfo == null || getSession() == null) {
			return false;
		}

		String incompleteHost = UiHelper.loadPreference(getActivity(), "incompleteHost");
		if (incompleteHost != null && !"".equals(incompleteHost)) {
			try {
				JSONObject hosts = new JSONObject(incompleteHost);
				if (hosts != null) {
					String userId = hosts.optString("userId");
					if (userId != null && !"".equals(userId)) {
						if (userId.equals(DisplayFormatter.getUserId(getProfile()))) {
							JSONArray datas = hosts.optJSONArray("data");
							if (datas != null && datas.length() > 0) {
								for (int i = 0; i < datas.length(); i++) {
									// Each element of data is cast to JSONObject, matching the
									// objects saveIncompleteHostShown writes.
									JSONObject hostId = (JSONObject)datas.get(i);
									if (hostId != null) {
										String str = hostId.optString("HostId");
										if (str != null && !"".equals(str)) {
											if (str.equals(hostInfo.id)) {
												boolean hasShow = hostId.optBoolean("hasShow", false);
												if (hasShow) {
													return true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Dialog shown the first time an incomplete host is opened. OK opens ActivityEditHost for that
	 * host; Cancel opens the booking screen with the same extras openHostDetail sends, except
	 * province. Both read hostInfos at position when the button is tapped.
	 */
	private void showIncompleteHostDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(ProgramHelper.getString(R.string.incomplete_host_information));
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), ActivityEditHost.class);
                        intent.putExtra("host_id", hostInfos.get(position).id);
                        startActivityForResult(intent, editRequestCode);
                        dialog.dismiss();
                    }
                });

		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), ActivityManageHostingBook.class);
                        intent.putExtra("host_id", hostInfos.get(position).id);
                        intent.putExtra("country", hostInfos.get(position).host_country);
                        intent.putExtra("service", hostInfos.get(position).services);
                        intent.putExtra("city", hostInfos.get(position).host_city);
                        intent.putExtra("status", hostInfos.get(position).status);
                        intent.putExtra("position", position + "");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be ActivityManageHost; attaching to any other
		// activity throws ClassCastException.
		hostActivity = (ActivityManageHost) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Every resume restarts paging from the first page and forgets open swipe rows.
        pageIndex = 0;
        openSwipeLayouts = new ArrayList<SwipeLayout>();
        // Because pageIndex was just reset, this block runs on every resume.
        if (pageIndex == 0) {
            // Shows store page 0 straight away so the list is not empty while the server request
            // runs. A later successful server page clears items and replaces these rows.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    List<HostPlanContainer> hostPlanContainers = LocalDataStore.getHostList(ProgramHelper.getContext(), "0", 0 + "");
                    if (hostPlanContainers != null && hostPlanContainers.size() > 0) {
                        items.clear();
                        items.addAll((Collection<T>) hostPlanContainers);
                        // Offline, the next pull-up must read store page 1. Online,
                        // loadHostPage(0) sets pageIndex itself.
                        if (ProgramHelper.getProgramController().isOffline())
                            pageIndex = 1;
                        listView.setVisibility(View.VISIBLE);
                        showView.setVisibility(View.GONE);
                        travelPlanView.setVisibility(View.GONE);
                        noDataImage.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        if (countListener != null)
                            countListener.onCountChanged(true);
                    } else if (ProgramHelper.getProgramController().isOffline()) {
                        listView.setVisibility(View.GONE);
                        showView.setVisibility(View.GONE);
                        travelPlanView.setVisibility(View.VISIBLE);
                        noDataImage.setVisibility(View.GONE);
                        rotateAnimation.cancel();
                    }
                }
            };
            // The thread only posts the runnable to uiHandler, so the store query and all view
            // changes in it run on the main thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    uiHandler.post(runnable);
                }
            };
            thread.start();
            // Offline, any pull indicator left over is dismissed because no request will complete
            // it.
            if (ProgramHelper.getProgramController().isOffline())
                listView.onRefreshComplete();

            // With an incomplete profile neither a server load nor a scroll restore happens.
            if (DisplayFormatter.isProfileComplete()) {
                if (!ProgramHelper.getProgramController().isOffline())
                    loadHostPage(0);
                else
                    listView.getRefreshableView().setSelection(savedScrollPosition);
            }
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        // Only the offline state is saved. The decrement stops at 0, and onResume resets pageIndex
        // to 0 before using it.
        if (ProgramHelper.getProgramController().isOffline()) {
            savedScrollPosition = listView.getRefreshableView().getFirstVisiblePosition();
            if (pageIndex > 0)
                pageIndex--;
        }
    }



	/**
	 * Adapter over items that adds one footer row with search and tutorial links after the data
	 * rows. With no items it shows no rows at all, footer included.
	 */
	class HostListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
            // one extra row for the footer
            if (items != null && items.size() > 0) {
                itemCount = 0;
                itemCount = items.size() + 1;
            } else {
                itemCount = 0;
            }
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change when rows are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// View-holder pattern: the holder is created once per inflated row view and stored in
			// its tag, so recycled views skip the findViewById calls.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_manage_hosting, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

            // Rebound on every getView because recycled rows keep the listener and the open offset
            // of their previous position: each row is bound closed.
            holder.swipeLayout.reset();
            holder.swipeLayout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                @Override
                public void onClose(SwipeLayout layout) {
                    // A row that finished closing is reset to its closed layout.
                    layout.reset();
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    // Opened rows are tracked so the next row that starts opening can close them.
                    openSwipeLayouts.add(layout);
                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Closes every row recorded as open before this one opens, then clears the
                    // record; the new row is added again when its onOpen fires.
                    for (int i = 0; i < openSwipeLayouts.size(); i++) {
                        openSwipeLayouts.get(i).close(true);
                    }
                    openSwipeLayouts.clear();
                }
            });

            // The click listeners read hostInfo through the holder when tapped, so they see
            // whatever entry the recycled view was last bound to.
            final ViewHolder finalHolder = holder;
            holder.trashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Proceeds only when checkOffline(true) returns false.
                    if (!ProgramHelper.getProgramController().checkOffline(true)) {
                        // A host with bookings (count_booked above 0) cannot be archived and gets
                        // the not-allowed dialog. A zero, null or empty count shows a progress
                        // dialog and asks the server through checkBookingBeforeArchive.
                        String countBooked = finalHolder.hostInfo.count_booked;
                        if (countBooked != null && !"".equals(countBooked)) {
                            if (Integer.valueOf(countBooked).intValue() > 0)
                                showArchiveNotAllowedDialog();
                            else {
                                DialogContainer dialogContainer = AppUtils.showProgressDialog(getActivity());
                                checkBookingBeforeArchive(position, dialogContainer);
                            }
                        } else {
                            DialogContainer dialogContainer = AppUtils.showProgressDialog(getActivity());
                            checkBookingBeforeArchive(position, dialogContainer);
                        }

                    }
                }
            });

            // Positions below itemCount - 1 are data rows and the last is the footer: with 3
            // items, positions 0 to 2 are rows and 3 is the footer.
            if (position < itemCount - 1) {
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);
                // Server rows from loadHostPage.
                if (items.get(position) instanceof ManageHostingBean.ManageHostingInfo) {
                    holder.hostInfo = (ManageHostingBean.ManageHostingInfo) items.get(position);
                    // Fills the flag and the "city (country)" label from the row's country code
                    // and city.
                    holder.loadFlag(holder.hostInfo.host_country, holder.hostInfo.host_city, holder.flagView);

                    DisplayFormatter.showRoleIcons(holder.serviceLayout, holder.hostInfo.services);

                    // The unread badge is hidden (INVISIBLE, so it keeps its space) for a null,
                    // empty or "0" count; any other value is shown as-is.
                    if (holder.hostInfo.count_op_read != null && !"".equals(holder.hostInfo.count_op_read)) {
                        if ("0".equals(holder.hostInfo.count_op_read)) {
                            holder.unreadView.setVisibility(View.INVISIBLE);
                        } else {
                            holder.unreadView.setVisibility(View.VISIBLE);
                            holder.unreadView.setText(holder.hostInfo.count_op_read);
                        }
                    } else {
                        holder.unreadView.setVisibility(View.INVISIBLE);
                    }

                    // A non-zero booked count gets the spanned text from setBookedText. A zero,
                    // empty or null count is written as plain text, where a null prints as "null".
                    if (holder.hostInfo.count_booked != null && !holder.hostInfo.count_booked.equals("0") && !holder.hostInfo.count_booked.equals("")) {
                        holder.bookedView.setTextColor(Color.parseColor("#26A65B"));
                        setBookedText(holder.hostInfo.count_booked, holder.hostInfo.count_all_booked, holder.bookedView);
                    } else {
                        holder.bookedView.setText(ProgramHelper.getString(R.string.manage_booked) + " (" + holder.hostInfo.count_booked + "/" + holder.hostInfo.count_all_booked + ")");
                        holder.bookedView.setTextColor(Color.parseColor("#26A65B"));
                    }
                    // Status "0" hides the closed label and shows the incomplete label unless
                    // incomplete is "0". Any other status shows the closed label and hides the
                    // incomplete one. A null or empty incomplete leaves that label as the recycled
                    // view had it.
                    if ("0".equals(holder.hostInfo.status)) {
                        if (holder.hostInfo.incomplete != null && !"".equals(holder.hostInfo.incomplete)) {
                            if ("0".equals(holder.hostInfo.incomplete))
                                holder.incompleteView.setVisibility(View.GONE);
                            else
                                holder.incompleteView.setVisibility(View.VISIBLE);
                        }
                        holder.closeView.setVisibility(View.GONE);
                    } else {
                        holder.incompleteView.setVisibility(View.GONE);
                        holder.closeView.setVisibility(View.VISIBLE);
                    }

                    // Online only: opens ActivityHost preset to this row's country, province and
                    // city, with the localized country name and from = "item".
                    holder.searchRightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public
                        void onClick(View v) {
                            if (!ProgramHelper.getProgramController().isOffline()) {
                                Intent intent = new Intent();
                                intent.putExtra("country", finalHolder.hostInfo.host_country);
                                intent.putExtra("city", finalHolder.hostInfo.host_city);
                                CountryAndCityBean.County county = new CountryAndCityBean.County();
                                county.city_en = finalHolder.hostInfo.host_city;
                                county.province_en = finalHolder.hostInfo.host_province;
                                county.code = finalHolder.hostInfo.host_country;
                                county.country = getProfile().getGeoData().getLanguageItem(finalHolder.hostInfo.host_country).getName();
                                intent.putExtra("search_location", county);
                                intent.putExtra("from", "item");
                                intent.setClass(getActivity(), ActivityHost.class);
                                startActivity(intent);
                            }
                        }
                    });

                    // Tapping the row body opens it through openHostDetail at this position.
                    holder.verParentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public
                        void onClick(View view) {
                            openHostDetail(position, items);
                        }
                    });
				} else if (items.get(position) instanceof HostPlanContainer) {
                    holder.bookingInfo = (HostPlanContainer) items.get(position);
                    holder.loadFlag(holder.bookingInfo.getPlanUserId(), holder.bookingInfo.getPlanHostProvince(), holder.flagView);
                    DisplayFormatter.showRoleIcons(holder.serviceLayout, holder.bookingInfo.getPlanEndDate());
                    if (holder.bookingInfo.getPlanCountOpRead() != null && !"".equals(holder.bookingInfo.getPlanCountOpRead())) {
                        if ("0".equals(holder.bookingInfo.getPlanCountOpRead())) {
                            holder.unreadView.setVisibility(View.INVISIBLE);
                        } else {
                            holder.unreadView.setVisibility(View.VISIBLE);
                            holder.unreadView.setText(holder.bookingInfo.getPlanCountOpRead());
                        }
                    } else {
                        holder.unreadView.setVisibility(View.INVISIBLE);
                    }

                    if (holder.bookingInfo.getPlanCountBooked() != null && !holder.bookingInfo.getPlanCountBooked().equals("0") && !holder.bookingInfo.getPlanCountBooked().equals("")) {
                        holder.bookedView.setTextColor(Color.parseColor("#26A65B"));
                        setBookedText(holder.bookingInfo.getPlanCountBooked(), holder.bookingInfo.getPlanCountAllBooked(), holder.bookedView);
                    } else {
                        holder.bookedView.setText(ProgramHelper.getString(R.string.manage_booked) + " (" + holder.bookingInfo.getPlanCountBooked() + "/" + holder.bookingInfo.getPlanCountAllBooked() + ")");
                        holder.bookedView.setTextColor(Color.parseColor("#26A65B"));
                    }
                    if ("0".equals(holder.bookingInfo.getPlanHostCity())) {
                        holder.closeView.setVisibility(View.GONE);
                        if (holder.bookingInfo.getPlanIncomplete() != null && !"".equals(holder.bookingInfo.getPlanIncomplete())) {
                            if ("0".equals(holder.bookingInfo.getPlanIncomplete()))
                                holder.incompleteView.setVisibility(View.GONE);
                            else
                                holder.incompleteView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.incompleteView.setVisibility(View.GONE);
                        holder.closeView.setVisibility(View.VISIBLE);
                    }

                    holder.searchRightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public
                        void onClick(View v) {
                            if (!ProgramHelper.getProgramController().isOffline()) {
                                Intent intent = new Intent();
                                intent.putExtra("country", finalHolder.bookingInfo.getPlanUserId());
                                intent.putExtra("city", finalHolder.bookingInfo.getPlanHostProvince());
                                CountryAndCityBean.County county = new CountryAndCityBean.County();
                                county.city_en = finalHolder.bookingInfo.getPlanHostProvince();
                                county.province_en = finalHolder.bookingInfo.getPlanHostCountry();
                                county.code = finalHolder.bookingInfo.getPlanUserId();
                                county.country = getProfile().getGeoData().getLanguageItem(finalHolder.bookingInfo.getPlanUserId()).getName();
                                intent.putExtra("search_location", county);
                                intent.setClass(getActivity(), ActivityHost.class);
                                startActivity(intent);
                            }
                        }
                    });

                    holder.verParentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public
                        void onClick(View view) {
                            openHostDetail(position, items);
                        }
                    });
                }
			} else {
                // Footer row: the data part is hidden and the search and tutorial links are shown.
                holder.topLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);

                holder.searchHostsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ProgramHelper.getProgramController().isOffline()) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ActivityHost.class);
                            // An empty County opens the host search with no preset location.
                            intent.putExtra("search_location", new CountryAndCityBean.County());
                            startActivity(intent);
                        }
                    }
                });

                holder.tutorialLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same tutorial link as the header one, again online only.
                        if (!ProgramHelper.getProgramController().isOffline()) {
                            String language = AppLanguageHelper.getUserLanguage(getProfile());
                            TutorialUrls.addTravelPlanUrl(language);
                            String hostPlanTutorialUrl = TutorialUrls.addHostPlanUrl(language);
                            Intent intent = new Intent();
                            intent.putExtra("url", hostPlanTutorialUrl);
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
	 * Per-row cache of child views, plus the entry last bound to the row (hostInfo for server
	 * rows, bookingInfo for stored rows).
	 */
	private class ViewHolder {
        SwipeLayout swipeLayout;
		TextView areaView;
		public ManageHostingBean.ManageHostingInfo hostInfo;
        public HostPlanContainer bookingInfo;
		TextView bookedView;
		ImageView flagView;
		TextView unreadView;
		TextView trashView;
		LinearLayout serviceLayout;
		TextView incompleteView;
		/**
		 * Replaced on each loadFlag call and registered on that call's CountryItem.
		 */
		AvatarIconListener imageLoader;
        ImageView rightView;
		RelativeLayout searchRightLayout;
		TextView closeView;
		/**
		 * Created when getView builds the holder, so on the main thread; flag bitmaps are set
		 * through it.
		 */
		Handler handler = new Handler();
        LinearLayout verParentLayout;
        LinearLayout topLayout;
        LinearLayout bottomLayout;
        LinearLayout searchHostsLayout;
        LinearLayout tutorialLayout;

        public ViewHolder(View view) {
            flagView = (ImageView) view.findViewById(R.id.iv_flag);
            rightView = (ImageView) view.findViewById(R.id.iv_right);
            areaView = (TextView) view.findViewById(R.id.tv_area);
            unreadView = (TextView) view.findViewById(R.id.tv_unread_num);
            bookedView = (TextView) view.findViewById(R.id.tv_booked);
            serviceLayout = (LinearLayout) view.findViewById(R.id.ll_service_content);
            closeView = (TextView) view.findViewById(R.id.tv_close);
            searchRightLayout = (RelativeLayout) view.findViewById(R.id.search_right);
            incompleteView = (TextView) view.findViewById(R.id.incomplite);
            topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
            bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
            searchHostsLayout = (LinearLayout) view.findViewById(R.id.ll_search_hosts);
            tutorialLayout = (LinearLayout) view.findViewById(R.id.ll_see_tutorial);
            verParentLayout = (LinearLayout) view.findViewById(R.id.ver_parent_lt);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipelayout);
            trashView = (TextView) view.findViewById(R.id.trash);
        }

		/**
		 * Sets the area label and flag for a country code. The ImageView is tagged with the code
		 * and every bitmap update checks the tag, so a recycled view that was bound to another
		 * country ignores a late icon callback. An unknown code clears the label and shows the
		 * default flag.
		 */
		public void loadFlag(String countryCode, final String cityName, final ImageView imageView) {
			CountryEntry cn = getProfile().getGeoData().getLanguageItem(countryCode);
			if (cn != null) {
				final CountryItem item = new CountryItem(getProfile(), cn);
				imageLoader = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable drawable) {
						handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageView.getTag() != null
                                        && item.getCode()
                                        .equals(imageView.getTag())) {
                                    imageView.setImageBitmap(drawable.getBitmap());
                                }
                            }
                        });
					}
				};
				// Listener for icons that load after this call; it posts to the main thread before
				// touching the view.
				item.addListener(imageLoader);
				imageView.setTag(item.getCode());

                // City present: "city (country)"; otherwise just the country name.
                if (cityName != null && !"".equals(cityName))
                    areaView.setText(cityName + " (" + cn.getName() + ")");
                else
                    areaView.setText(cn.getName());

				// A flag already available is also posted and tag-checked; otherwise the default
				// flag stays until the listener delivers one.
				final BitmapDrawable flag = item.getFlag();
				if (flag != null) {
					handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageView.getTag() != null
                                    && item.getCode().equals(imageView.getTag())) {
                                imageView.setImageBitmap(flag.getBitmap());
                            }
                        }
                    });
				} else {
					imageView.setImageResource(R.drawable.ic_flag_default);
				}
			} else {
				// Clears text left by the view's previous row.
				areaView.setText("");
				imageView.setImageResource(R.drawable.ic_flag_default);
			}
		}
	}

	/**
	 * Requests one server page. page is the caller's 0-based count and the request sends page + 1.
	 * pageIndex moves forward before the call, and every failure path moves it back by one, so
	 * loadHostPage(1) sets 2, sends hostPageNum 2, and on failure leaves 1.
	 */
	public void loadHostPage(final int page) {

        // Offline calls return without touching any state, and the pull indicator is not dismissed
        // here.
        if (ProgramHelper.getProgramController().isOffline())
            return;

		if (requesting)
			return;
		requesting = true;
		pageIndex = page;
		pageIndex++;
		Map<String, String> m = new HashMap<String, String>();
		m.put("hostPageNum", String.valueOf(pageIndex));

		// Signature built from the profile and the action name; the same action is sent as a
		// parameter.
		final String signString = DisplayFormatter.buildSignature(
				getProfile(), "ManageHostPlans");
		// BundleID and the session id, when there is one, go to HttpClientManager.addCommonHeaders
		// rather than to this request builder.
		RequestParams headers = new RequestParams();
        headers.put("BundleID", My.Application.getBundleId());
        String sessionId = AppUtils.getSessionId(ProgramHelper.getContext());
        if (sessionId != null && !"".equals(sessionId))
            headers.put("session", sessionId);
        HttpClientManager.getInstance().addCommonHeaders(headers);
		// Ten-second connect, read and write timeouts, with DEFAULT cache mode under this
		// fragment's cache key.
		HttpClientManager.url(AppUtils.getApiBaseUrl()).cancel(this)
                        .setConnectTimeout(10000L).setReadTimeout(10000L).setWriteTimeout(10000L)
                        .param("signature", signString).param("action", "ManageHostPlans")
                        .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                        .param("UserId", DisplayFormatter.getUserId(getProfile()))
                        .params(m).cacheMode(RequestMode.DEFAULT).cacheKey("FragmentManageHosting")
                        .execute(new BodyResultCallback() {
                            @Override
                            public void onSuccess(String response, Call call, Response response2) {
                                requesting = false;
                                // A null bean or a non-success response goes to the error branch
                                // below.
                                ManageHostingBean bean = ResponseHelpter.getObject(response, ManageHostingBean.class);
                                if (bean != null && bean.responseIsSuccess()) {
                                    ManageHostingBean.ManageHostLeft left = bean.data;
                                    // A page that has rows shows the list and stops the spinner.
                                    if (left != null && left.list != null && left.list.size() > 0) {
                                        if (rotateAnimation != null)
                                            rotateAnimation.cancel();
                                        listView.setVisibility(View.VISIBLE);
                                        showView.setVisibility(View.GONE);
                                        travelPlanView.setVisibility(View.GONE);
                                        noDataImage.setVisibility(View.GONE);
                                        // The first page replaces all held rows, and fewer than 15
                                        // rows marks the end. Its whole response is also saved as
                                        // a string under "ManageHosting".
                                        if (page == 0) {
                                            hostInfos = left.list;
                                            noMorePages = hostInfos.size() < 15;
                                            UiHelper.saveString(ProgramHelper.getContext(), ResponseHelpter.optObject(bean), "ManageHosting");
                                        } else {
                                            // Later pages are appended to the held rows.
                                            hostInfos.addAll(left.list);
                                        }
                                        // items is rebuilt from hostInfos so both keep the same
                                        // order and positions, which openHostDetail and
                                        // archiveHost depend on.
                                        items.clear();
                                        items.addAll((Collection<T>) hostInfos);
                                        adapter.notifyDataSetChanged();
                                        listView.onRefreshComplete();
                                        if (countListener != null)
                                            countListener.onCountChanged(true);
                                        // Writes this page's data object to LocalDataStore in the
                                        // background so later offline views can show it.
                                        updateLocalHost(ResponseHelpter.optObject(left));
                                    } else {
                                        // An empty first page means the user has no hosts and the
                                        // listener is told false. An empty later page marks the
                                        // end and undoes the page advance: loadHostPage(2) left
                                        // pageIndex at 3, and it goes back to 2.
                                        if (page == 0) {
                                            rotateAnimation.cancel();
                                            travelPlanView.setVisibility(View.VISIBLE);
                                            listView.setVisibility(View.GONE);
                                            showView.setVisibility(View.GONE);
                                            noDataImage.setVisibility(View.GONE);
                                            if (countListener != null)
                                                countListener.onCountChanged(false);
                                        } else {
                                            noMorePages = true;
                                            pageIndex--;
                                        }
                                        listView.onRefreshComplete();
                                    }
                                } else {
                                    // Unparseable or unsuccessful response: the error image
                                    // replaces the list, the listener is told true, and the page
                                    // advance is undone.
                                    listView.onRefreshComplete();
                                    rotateAnimation.cancel();
                                    travelPlanView.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    showView.setVisibility(View.GONE);
                                    noDataImage.setVisibility(View.VISIBLE);
                                    if (countListener != null)
                                        countListener.onCountChanged(true);
                                    pageIndex--;
                                }
                            }

                            @Override
                            public void onFailure(Call call, Response response, Exception e) {
                                super.onFailure(call, response, e);
                                requesting = false;
                                pageIndex--;
                                listView.onRefreshComplete();
                            }
                        });
	}

    /**
     * Imports a page's JSON into LocalDataStore for the current profile on ThreadPools.executor,
     * off the main thread.
     */
    private void updateLocalHost(final String json) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LocalDataStore.importHosts(ProgramHelper.getContext(), json, getProfileId(), "0");
            }
        };
        ThreadPools.executor.execute(runnable);
    }

    /**
     * Called with true when rows or the error image are shown and false when the first page is
     * empty.
     */
    public interface OnCountChangeListener {
        void onCountChanged(Boolean count);
    }

    /**
     * Every call site checks the listener for null, so passing null turns callbacks off.
     */
    public void setOnCountChangeListener(OnCountChangeListener countChangeListener) {
        this.countListener = countChangeListener;
    }

    /**
     * Writes "label (start/end)" and styles only start with tv_color_red. For start "2" and end
     * "5" the span runs from just after "(" up to "/", covering "2". Assumes the localized label
     * has no "(" or "/", since the first of each sets the span.
     */
    public void setBookedText(String start, String end, TextView bookedView) {
        String string =  ProgramHelper.getString(R.string.manage_booked) + " (" + start + "/" + end + ")";

        SpannableStringBuilder ssb = new SpannableStringBuilder(string);
        int startPosition = string.indexOf("(") + 1;
        int endPosition = string.indexOf("/");

        TextAppearanceSpan ts = new TextAppearanceSpan(ProgramHelper.getContext(), R.style.tv_color_red);
        ssb.setSpan(ts, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bookedView.setText(ssb);
    }

    /**
     * Opens the booking screen for the row at position. A server row whose incomplete is not "0"
     * (null included) first shows the incomplete-host dialog once and records that it was shown;
     * later taps go straight to the booking screen. A stored row always goes straight there, using
     * its getters for the extras.
     */
    private void openHostDetail(int position, List<T> items) {
        Intent intent;
        if (items != null && items.size() > 0) {
            if (items.get(position) != null) {
                if (items.get(position) instanceof ManageHostingBean.ManageHostingInfo) {
                    // Server rows are read from hostInfos at the same position, relying on items
                    // mirroring it.
                    selectedHostId = hostInfos.get(position).id;
                    if ("0".equals(hostInfos.get(position).incomplete)) {
                        intent = new Intent(getActivity(), ActivityManageHostingBook.class);
                        intent.putExtra("host_id", hostInfos.get(position).id);
                        intent.putExtra("country", hostInfos.get(position).host_country);
                        intent.putExtra("province", hostInfos.get(position).host_province);
                        intent.putExtra("service", hostInfos.get(position).services);
                        intent.putExtra("city", hostInfos.get(position).host_city);
                        intent.putExtra("status", hostInfos.get(position).status);
                        intent.putExtra("position", position + "");
                        startActivity(intent);
                    } else {
                        // The dialog opens first and the shown flag is saved afterwards; the
                        // dialog reads hostInfos again when its buttons are tapped.
                        if (!isHostShown(hostInfos.get(position))) {
                            showIncompleteHostDialog(position);
                            saveIncompleteHostShown(hostInfos.get(position));
                        } else {
                            intent = new Intent(getActivity(), ActivityManageHostingBook.class);
                            intent.putExtra("host_id", hostInfos.get(position).id);
                            intent.putExtra("country", hostInfos.get(position).host_country);
                            intent.putExtra("province", hostInfos.get(position).host_province);
                            intent.putExtra("service", hostInfos.get(position).services);
                            intent.putExtra("city", hostInfos.get(position).host_city);
                            intent.putExtra("status", hostInfos.get(position).status);
                            intent.putExtra("position", position + "");
                            startActivity(intent);
                        }
                    }
                } else if (items.get(position) instanceof HostPlanContainer) {
                    HostPlanContainer hostPlanContainer = (HostPlanContainer) items.get(position);
                    intent = new Intent(getActivity(), ActivityManageHostingBook.class);
                    intent.putExtra("host_id", hostPlanContainer.getPlanId());
                    intent.putExtra("country", hostPlanContainer.getPlanUserId());
                    intent.putExtra("province", hostPlanContainer.getPlanHostCountry());
                    intent.putExtra("service", hostPlanContainer.getPlanEndDate());
                    intent.putExtra("city", hostPlanContainer.getPlanHostProvince());
                    intent.putExtra("status", hostPlanContainer.getPlanHostCity());
                    intent.putExtra("position", position + "");
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Final confirmation before archiving, titled with message and sized to the screen width minus
     * 80 px. OK closes it and calls archiveHost with the container, which archiveHost closes once
     * the server answers. Cancel just closes it.
     */
    public void showPigeonholeSettingDialog(final int position, String message) {
        final DialogExtended dialog = new DialogExtended(getActivity(), R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.request_pigeonhole_seting, null);
        dialog.setContentView(view);

        TextView okView = (TextView) view.findViewById(R.id.ok);
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        // The title id comes from the Android support design library's R class.
        TextView titleView = (TextView) view.findViewById(android.support.design.R.id.title);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth() - 80;
        dialog.getWindow().setAttributes(params);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        titleView.setText(message);

        final DialogContainer container = new DialogContainer(dialog);
        container.show();

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                archiveHost(position, container);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.dismiss();
            }
        });
    }

    /**
     * Sends SetArchiveHost with archive 1 and flag 0 for the host at position, only when online.
     * UserId and HostId are sent as ints parsed with Integer.valueOf.
     */
    public void archiveHost(final int position, final DialogContainer container) {
        if (!ProgramHelper.getProgramController().isOffline()) {
            final String signString = DisplayFormatter.buildSignature(getProfile(), "SetArchiveHost");
            RequestParams headers = new RequestParams();
            headers.put("BundleID", My.Application.getBundleId());
            String sessionId = AppUtils.getSessionId(ProgramHelper.getContext());
            if (sessionId != null && !"".equals(sessionId))
                headers.put("session", sessionId);
            HttpClientManager.getInstance().addCommonHeaders(headers);
            HttpClientManager.url(AppUtils.getApiBaseUrl()).cancel(this)
                    .param("action", "SetArchiveHost").param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .param("signature", signString)
                    .param("UserId", Integer.valueOf(DisplayFormatter.getUserId(getProfile())).intValue())
                    .param("HostId", Integer.valueOf(hostInfos.get(position).id).intValue())
                    .param("archive", 1).param("flag", 0)
                    .cacheMode(RequestMode.DEFAULT)
                    .execute(new JsonCallback<PigeonholeBeen>(PigeonholeBeen.class) {
                        @Override
                        public void onResponse(boolean fromCache, PigeonholeBeen been, Request request, Response response2) {
                            // Nothing happens unless there is a response and the reply list has at
                            // least one entry; the first entry's archive field decides the result.
                            if (response2 != null) {
                                if (been.list != null && been.list.size() > 0) {
                                    String archive = been.list.get(0).archive;
                                    if (archive != null && !"".equals(archive)) {
                                        if (archive.equals("1")) {
                                            Toast.makeText(getActivity(), ProgramHelper.getString(R.string.archive_successful), Toast.LENGTH_LONG).show();
                                            // Updates the local store before the row is removed,
                                            // because both values are read from hostInfos at
                                            // position.
                                            syncBookingStatus(hostInfos.get(position).id, ResponseHelpter.optObject(hostInfos.get(position)));
                                            // Removed from both lists at the same index so later
                                            // positions still line up.
                                            hostInfos.remove(position);
                                            items.remove(position);
                                            // The last host is gone: the empty-plan view replaces
                                            // the list.
                                            if (hostInfos == null || hostInfos.size() == 0) {
                                                travelPlanView.setVisibility(View.VISIBLE);
                                                listView.setVisibility(View.GONE);
                                                showView.setVisibility(View.GONE);
                                                noDataImage.setVisibility(View.GONE);
                                            }
                                            adapter.notifyDataSetChanged();
                                            container.dismiss();
                                        } else if (archive.equals("2")) {
                                        }
                                    } else {
                                        // An empty archive field counts as failure: a toast is
                                        // shown and the dialog closed.
                                        Toast.makeText(getActivity(), ProgramHelper.getString(R.string.archive_failed), Toast.LENGTH_LONG).show();
                                        container.dismiss();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * If LocalDataStore already has a plan for hostId its status is set to "1"; otherwise the
     * second argument, which archiveHost fills with the row's JSON, is imported for the current
     * profile under hostId.
     */
    private void syncBookingStatus(final String hostId, final String bookingId) {
        if (LocalDataStore.hasHostPlan(ProgramHelper.getContext(), hostId))
            LocalDataStore.saveHostStatus(ProgramHelper.getContext(), hostId, "1");
        else
            LocalDataStore.importHost(ProgramHelper.getContext(), bookingId, getProfileId(), hostId);
    }

    /**
     * Same SetArchiveHost request as archiveHost but with flag 1; its reply is read for count_num
     * instead of archive. A count above 0 leads to the booking-warning dialog, 0 goes straight to
     * the final confirmation, and an empty count or a null response only closes the progress
     * dialog.
     */
    public void checkBookingBeforeArchive(final int position, final DialogContainer container) {
        final String signString = DisplayFormatter.buildSignature(getProfile(), "SetArchiveHost");
        RequestParams headers = new RequestParams();
        headers.put("BundleID", My.Application.getBundleId());
        String sessionId = AppUtils.getSessionId(ProgramHelper.getContext());
        if (sessionId != null && !"".equals(sessionId))
            headers.put("session", sessionId);
        HttpClientManager.getInstance().addCommonHeaders(headers);
        HttpClientManager.url(AppUtils.getApiBaseUrl()).cancel(this)
                .param("action", "SetArchiveHost").param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .param("signature", signString)
                .param("UserId", Integer.valueOf(DisplayFormatter.getUserId(getProfile())).intValue())
                .param("HostId", Integer.valueOf(hostInfos.get(position).id).intValue())
                .param("archive", Integer.valueOf("1").intValue())
                .param("flag", Integer.valueOf("1").intValue())
                .cacheMode(RequestMode.DEFAULT)
                .execute(new JsonCallback<PigeonholeBeen>(PigeonholeBeen.class) {
                    @Override
                    public void onResponse(boolean fromCache, PigeonholeBeen been, Request request, Response response2) {
                        if (response2 != null) {
                            // A response with an empty list leaves the progress dialog open.
                            if (been.list != null && been.list.size() > 0) {
                                String count_num = been.list.get(0).count_num;
                                if (count_num != null && !"".equals(count_num)) {
                                    if (Integer.valueOf(count_num) > 0) {
                                        container.dismiss();
                                        showHaveYouBookingDialog(position);
                                    } else {
                                        container.dismiss();
                                        showPigeonholeSettingDialog(position, ProgramHelper.getString(R.string.have_you_booking));
                                    }
                                } else {
                                    container.dismiss();
                                }
                            }
                        } else
                            container.dismiss();
                    }
                });
    }

    /**
     * One-button dialog shown when a host with bookings is trashed; OK only closes it.
     */
    private void showArchiveNotAllowedDialog() {
        final DialogExtended dialog = new DialogExtended(getActivity(), R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.hp_no_guidang, null);
        dialog.setContentView(view);

        TextView okView = (TextView) view.findViewById(R.id.ok);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth() - 80;
        dialog.getWindow().setAttributes(params);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final DialogContainer container = new DialogContainer(dialog);
        container.show();

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.dismiss();
            }
        });
    }

    /**
     * Warning shown when the server reports a count above 0. OK leads to a second confirmation
     * with the have_you_booking_peding text before archiving, so the user confirms twice; Cancel
     * stops the flow.
     */
    private void showHaveYouBookingDialog(final int position) {
        final DialogExtended dialog = new DialogExtended(getActivity(), R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.request_pigeonhole_seting, null);
        dialog.setContentView(view);

        TextView okView = (TextView) view.findViewById(R.id.ok);
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        TextView titleView = (TextView) view.findViewById(android.support.design.R.id.title);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth() - 80;
        titleView.setText(ProgramHelper.getString(R.string.have_you_booking));
        dialog.getWindow().setAttributes(params);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final DialogContainer container = new DialogContainer(dialog);
        container.show();

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.dismiss();
                showPigeonholeSettingDialog(position, ProgramHelper.getString(R.string.have_you_booking_peding));
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container.dismiss();
            }
        });
    }




}
