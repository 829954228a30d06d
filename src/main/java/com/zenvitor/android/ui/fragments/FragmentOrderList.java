/*
 * Shows one paged list of bookings for a single user role and order category, both passed in
 * through newInstance. onCreateView builds the list, the empty view and a swipe layout that
 * refreshes from both edges, then calls refresh to fetch page 1. loadBills sends a signed request
 * whose action depends on the role and whose parameters carry the category and page. Its callback
 * replaces the list on page 1, appends later pages, or shows the empty view. The fields pageNumber
 * and loading coordinate paging between the scroll listener, onRefresh and that callback.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.ManageHostingBookedAdapter;
import com.zenvitor.android.bean.ManageHostingBookedBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class FragmentOrderList extends HPFragment implements SwipyRefreshLayout.OnRefreshListener {
    private int category = 0;// 1-待确认，2-已预订，3-已取消，4-已完成
    private int roleCategory = 0;//1-旅行者，2-房东
    private Context context;

    /**
     * Puts the role and category into the arguments bundle under the keys onCreate reads back, so
     * the key names must stay in step; for example, newInstance(1, 2) gives a traveler list of
     * BOOKED orders.
     */
    public static Fragment newInstance(int userRole, int orderCategory) {
        Fragment f = new FragmentOrderList();
        Bundle args = new Bundle();
        args.putInt("category", orderCategory);
        args.putInt("role_category", userRole);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Requires the fragment to have been built through newInstance, since the arguments bundle
        // is read without a check; the 0 defaults above are replaced here.
        category = getArguments().getInt("category");
        roleCategory = getArguments().getInt("role_category");
    }

    private RecyclerView orderList;
    private SwipyRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private ManageHostingBookedAdapter adapter;
    private ArrayList<ManageHostingBookedBean.HostingBookedInfo> bookings;

    private RotateAnimation loadingAnimation;
    private FrameLayout listLayout;
    private View emptyLayout;
    private TextView emptyTipText;
    private TextView exploreText;

    private ImageView travelImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_orders_list, container, false);

        listLayout = (FrameLayout) layout.findViewById(R.id.list_layout);
        emptyLayout = layout.findViewById(R.id.empty_layout);
        emptyTipText = (TextView) layout.findViewById(R.id.tv_empty_tip2);
        exploreText = (TextView) layout.findViewById(R.id.tv_explore);

        // Role 1 gets the traveler tip; every other role value gets the host tip.
        if (roleCategory == FragmentOrders.UserRole.TRAVEL.roleValue) {
            emptyTipText.setText(R.string.empty_order_text_tip2_traveler);
        } else {
            emptyTipText.setText(R.string.empty_order_text_tip2_host);
        }

        // Only the BOOKED category (status 2) shows the tip and the explore link inside its empty
        // view; the other tabs show the empty layout without them.
        if (category == FragmentOrders.OrderStatus.BOOKED.statusValue) {
            exploreText.setVisibility(View.VISIBLE);
            emptyTipText.setVisibility(View.VISIBLE);
            exploreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped role in the static field of FragmentOrders, then finishes
                    // the activity with RESULT_OK so its caller can act on that role.
                    FragmentOrders.selectedRoleCategory = roleCategory;
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        } else {
            exploreText.setVisibility(View.GONE);
            emptyTipText.setVisibility(View.GONE);
        }

        orderList = (RecyclerView) layout.findViewById(R.id.order_list);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderList.setLayoutManager(layoutManager);
        refreshLayout = (SwipyRefreshLayout) layout.findViewById(R.id.swipyrefreshlayout);
        // BOTH lets a pull from the top call onRefresh with TOP, which reloads page 1, and a pull
        // from the bottom call it with BOTTOM, which asks for the next page.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(this);

        orderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls prefetch. With the last visible position 18, a threshold
                // of 3 and 20 items, 21 > 20, so the next page is requested; the loading check
                // stops a second request while one is still in flight.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    if (!loading && !reachedEnd && (visibleItemCount + prefetchThreshold) > totalItemCount) {
                        pageNumber += 1;
                        loadBills(pageNumber);
                    }
                }
            }
        });

        adapter = new ManageHostingBookedAdapter(context);
        orderList.setAdapter(adapter);

        travelImage = (ImageView) layout.findViewById(R.id.travel);
        // Must run after refreshLayout and adapter are assigned, because refresh uses the first
        // and the response callback uses the second.
        refresh();

        return layout;
    }

    /**
     * Shows the spinner and restarts at page 1, so the response replaces the bookings list instead
     * of appending to it.
     */
    private void refresh() {
        refreshLayout.setRefreshing(true);
        pageNumber = 1;
        loadBills(pageNumber);
    }

    /**
     * Paging state shared by the scroll listener, onRefresh and the loadBills callback; pageNumber
     * is the last page requested and prefetchThreshold is how many rows from the end the next page
     * is fetched.
     */
    private int pageNumber = 1;
    private boolean reachedEnd = false;
    private boolean loading = false;
    private int prefetchThreshold = 3;
    private boolean firstLoad = true;

    private void loadBills(final int page) {
        // Marks a request as in flight; every exit path below, including the busy early return,
        // resets it to false.
        loading = true;

        // While the program controller is busy, no request is sent and pageNumber is rolled back,
        // so a skipped page 3 leaves it at 2 and the next scroll or pull asks for page 3 again.
        if (ProgramHelper.getProgramController().isBusy()) {
            loading = false;
            if (page > 1) {
                pageNumber = page - 1;
            }
            refreshLayout.setRefreshing(false);
            return;
        }

        String action = null;
        if (roleCategory == FragmentOrders.UserRole.TRAVEL.roleValue) {
            action = "GetTravelBill";
        } else {
            action = "GetHostBill";
        }

        final RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());

        // The session is added only when it is non-null and non-empty.
        if (AppUtils.getSessionId(context) != null && !"".equals(AppUtils.getSessionId(context))) {
            params.put("session", AppUtils.getSessionId(context));
        }

        HttpClientManager.getInstance().addCommonHeaders(params);

        // The same map passed to buildSignedQuery is also attached to the request through
        // params(param).
        Map<String, String> param = new HashMap();
        param.put("category", String.valueOf(category));
        param.put("pageNum", String.valueOf(page));

        String signature = DisplayFormatter.buildSignedQuery(action, param);

        HttpClientManager.url(AppUtils.getV2BaseUrl()).cancel(this)
                .params("signature", signature)
                .params("action", action)
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params(param).mode(RequestMode.DEFAULT).execute(new JsonCallback<ManageHostingBookedBean>(ManageHostingBookedBean.class) {
            @Override
            public void onResult(boolean isCache, ManageHostingBookedBean object, Request request, Response response) {
                // A null response or a failed status only clears loading and the spinner; the list
                // on screen stays unchanged.
                if (response != null) {
                    if (response.isSuccessful()) {

                        // An empty first page, or an empty result when nothing has been loaded
                        // yet, shows the empty view. An empty later page keeps the current list on screen.
                        if (object == null || object.list == null || object.list.size() <= 0) {
                            if (page == 1 || bookings == null || bookings.isEmpty()) {
                                listLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                refreshLayout.setRefreshing(false);
                            }

                        } else {
                            listLayout.setVisibility(View.VISIBLE);
                            orderList.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);

                            // Page 1 adopts the response list itself as bookings, and later pages
                            // append to that list, so bookings is null until the first non-empty
                            // page arrives.
                            if (page == 1) {
                                bookings = object.list;
                                if (firstLoad && loadingAnimation != null) {
                                    loadingAnimation.cancel();
                                    firstLoad = false;
                                }
                            } else {
                                bookings.addAll(object.list);
                            }

                            // The adapter receives the whole accumulated list each time and
                            // redraws it in full.
                            adapter.setBills(bookings, roleCategory);
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        }
                        // Reached on both branches, so an empty later page also clears loading and
                        // allows further paging.
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

        // BOTTOM asks for the next page directly, without the scroll threshold check.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            refresh();
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            pageNumber += 1;
            loadBills(pageNumber);
        }
    }
}
