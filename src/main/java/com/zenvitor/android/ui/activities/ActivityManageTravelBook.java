/*
 * Shows the bookings attached to one travel plan in a pull-to-refresh list and lets the user
 * change that plan's dates, services and on/off switch. When online, pages come from the
 * ManageTravelPlansDetailBookingsNew action and build up in bookingList, which is copied into
 * dataList for the adapter. When offline, pages of TravelPending rows come from LocalDataStore
 * into the same dataList. A row tap opens one of two booking screens, chosen by who made the row's
 * first bill operation. Edits go through saveTravelServices, which reads the four service icons
 * and the arriveDate and departureDate fields and posts UpdateTravelProfile. A non-empty "tag"
 * extra puts the screen in a read-only mode where most edits open a limit dialog instead.
 */
package com.zenvitor.android.ui.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.bean.ManageTravelBookingsBean;
import com.zenvitor.android.bean.SwitchStateBean;
import com.zenvitor.android.bean.UpdateBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.BillOperation;
import com.zenvitor.android.entities.profile.TravelPending;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.custom.travel_view.CalendarDialog;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;
import okhttp3.Request;

/**
 * T is only the element type of dataList. Online rows are ManageTravelBookingInfo and offline rows
 * are TravelPending, both added through unchecked casts. The adapter and the item click handler
 * therefore test each item with instanceof rather than relying on T.
 */
public class ActivityManageTravelBook<T> extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener {

    private TextView titleText;
    private TextView noticeText;
    private TextView arriveText;
    private TextView departureText;
    private TextView editPlanText;
    private ImageView backIcon;
    private ImageView switchImage;
    private ImageView bedIcon;
    private ImageView coffeeIcon;
    private ImageView guideIcon;
    private ImageView consultIcon;

    private FrameLayout containFrame;
    private LinearLayout toggleLayout;
    private LinearLayout searchHostsLayout;

    private PullToRefreshListView listView;
    private View emptyView;

    private ControlConnectionState connectionState;

    private BookingListAdapter adapter;
    private DialogContainer loadingDialog, updateDialog;
    private DialogContainer switchDialog;

    /**
     * A non-empty tag selects read-only mode. setupList then forces status to "1" and greys the
     * edit text, most click cases show showLimitDialog, and online row taps pass
     * "manage_tag_pigeonhole" instead of "manage_tag_book".
     */
    private String tag;
    /**
     * These are filled from intent extras by readIntentExtras. Later, arriveDate and departureDate
     * are overwritten by updateDateViews and are the values saveTravelServices sends, and status
     * decides the initial switch position in setupList.
     */
    private String service, city, countryCode, province, status, arriveDate, departureDate, travelId;
    /**
     * These are scratch values recomputed on every row tap. The first three are reset to null
     * first, so a row without usable bill operations cannot reuse the previous row's users.
     */
    private String firstBillUserId, lastBillUserId, lastBillRead, billId, isReview;
    private UpdateBean.UpdateStatus updateStatus;
    /**
     * getView reassigns these for each row it draws, so between draws they hold only the row drawn
     * last. Nothing else reads them for a specific position.
     */
    private ManageTravelBookingsBean.ManageTravelBookingInfo bookingInfo;
    private ManageTravelBookingsBean.BillOpInfo billOp;
    /**
     * This builds up the online pages: page 1 replaces it and later pages append to it. dataList
     * is rebuilt from it after each page, so online row taps can index both lists with the same
     * position.
     */
    private ArrayList<ManageTravelBookingsBean.ManageTravelBookingInfo> bookingList;
    private ArrayList<ManageTravelBookingsBean.BillOpInfo> billOpList;

    /**
     * This is the adapter's only data source. It is filled from bookingList when online or from
     * LocalDataStore TravelPending pages when offline, and is never a mix of both within one fill.
     */
    private List<T> dataList;
    private Boolean[] serviceStates = new Boolean[4];
    /**
     * This mirrors the visibility switch. setupList sets it false only when status is "0". Each
     * fl_contain tap passes the current value to animateSlideSwitch and then flips it.
     */
    private boolean switchOn = false;

    /**
     * This is the last page shown. Online it changes only in the loadBookings callback once a page
     * with rows arrives. Offline it is advanced before the local query and stepped back when that
     * page is empty.
     */
    private int pageNum = 1;

    boolean isRefresh = true;

    /**
     * The same value serves as the request code for ActivityEditTrip and as the result code
     * onActivityResult waits for.
     */
    private int requestCode = 1;

    /**
     * This holds the arrival and departure entries handed to CalendarDialog, with "" for an unset
     * date. redirectToSplashIfNeeded rebuilds it, and the dialog's selection replaces it.
     */
    private ArrayList<String> dateSelection = new ArrayList<String>();

    /**
     * This handler is created with the activity, so it posts to the main thread. It carries the
     * delayed onRefreshComplete calls of the offline refresh paths.
     */
    private Handler handler = new Handler();
    private ArrayList<UpdateBean.UpdateStatus> updateStatusList = new ArrayList<UpdateBean.UpdateStatus>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_book);

        // The progress dialog starts at once. Whichever load path finishes first dismisses it: the
        // online callback or the offline branches in onResume and the refresh listener.
        loadingDialog = AppUtils.showProgressDialog(this);
        // readIntentExtras also binds every view, so it must run before setupList and
        // bindClickListeners, which dereference those views.
        readIntentExtras();
        setupList();
        bindClickListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // PullToRefreshListView puts its refresh header at position 0 of the inner list,
                // so rows start at position 1. Tapping the first row gives position 1 and pos 0.
                int pos = position - 1;

                // Positions past the data, such as the footer frame after the last row, are
                // ignored here.
                if (pos >= dataList.size()) {
                    return;
                }

                // Online taps read the row from bookingList. Offline taps read it from dataList
                // and require a TravelPending.
                if (!ProgramHelper.getConnectivity().isOfflineMode()) {
                    if (pos < bookingList.size()) {
                        firstBillUserId = null;
                        lastBillUserId = null;
                        lastBillRead = null;
                        if (bookingList != null && bookingList.size() > 0
                                && bookingList.get(pos).bill_op != null && bookingList.get(pos).bill_op.size() > 0) {

                            ArrayList<ManageTravelBookingsBean.BillOpInfo> originBillOp = bookingList.get(pos).bill_op;
                            // filterCancelledBillOps removes entries from the row's own bill_op
                            // list in place and returns that same list. The dropped operations are
                            // therefore also gone from bookingList for later taps and redraws.
                            List<ManageTravelBookingsBean.BillOpInfo> newBillOp = filterCancelledBillOps(originBillOp);

                            // The first remaining operation decides the destination screen, and
                            // the last one supplies the user id passed on. If every operation was
                            // dropped, firstBillUserId stays null and the toast below runs.
                            if (newBillOp.size() > 0) {
                                firstBillUserId = newBillOp.get(0).billop_user_id;
                                lastBillUserId = newBillOp.get(newBillOp.size() - 1).billop_user_id;
                                lastBillRead = newBillOp.get(newBillOp.size() - 1).billop_read;
                            }

                            if ("0".equals(lastBillRead) && !lastBillUserId.equals(DisplayFormatter.getUserId(getProfile()))
                            && !ProgramHelper.getConnectivity().isOfflineMode()) {
                            }
                        }
                        // isReview and billId are taken even when the row has no operations. They
                        // are only used when one of the intents below is started.
                        isReview = bookingList.get(pos).is_review;
                        billId = bookingList.get(pos).id;

                        // Suppose the first operation was made by someone other than the signed-in
                        // user (compared with DisplayFormatter.getUserId). Then the row opens
                        // ActivityInvitationBooking; otherwise it opens ActivityMyRequestBooking.
                        // Both receive the last operation's user, the bill id and the review flag.
                        if (firstBillUserId != null && !"".equals(firstBillUserId)) {
                            if (!firstBillUserId.equals(DisplayFormatter.getUserId(getProfile()))) {
                                Intent intent = new Intent(ActivityManageTravelBook.this,
                                        ActivityInvitationBooking.class);
                                intent.putExtra("bill_user_id", lastBillUserId);
                                if (tag != null && !"".equals(tag)) {
                                    intent.putExtra("tag", "manage_tag_pigeonhole");
                                } else {
                                    intent.putExtra("tag", "manage_tag_book");
                                }
                                intent.putExtra("bill_id", billId);
                                intent.putExtra("is_review", isReview);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ActivityManageTravelBook.this,
                                        ActivityMyRequestBooking.class);
                                if (tag != null && !"".equals(tag)) {
                                    intent.putExtra("tag", "manage_tag_pigeonhole");
                                } else {
                                    intent.putExtra("tag", "manage_tag_book");
                                }
                                intent.putExtra("bill_user_id", lastBillUserId);
                                intent.putExtra("bill_id", billId);
                                intent.putExtra("is_review", isReview);
                                startActivity(intent);
                            }
                        } else {
                            // This covers a row whose operations were empty or all dropped by the
                            // filter, and a first operation with an empty user id.
                            Toast.makeText(getApplicationContext(), R.string.exception, Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Offline rows must be TravelPending. If dataList holds any other type at this
                    // position, the tap does nothing.
                    if (dataList != null && dataList.size() > 0 && dataList.get(pos) instanceof TravelPending) {
                        TravelPending travelPending = (TravelPending) dataList.get(pos);
                        firstBillUserId = null;
                        lastBillUserId = null;
                        lastBillRead = null;
                        if (travelPending != null && travelPending.getBillOps() != null && travelPending.getBillOps().size() > 0) {

                            List<BillOperation> originBillOp = travelPending.getBillOps();
                            // This is the same in-place filter, applied to the TravelPending
                            // object's operation list.
                            List<BillOperation> newBillOp = filterCancelledBillOps(originBillOp);

                            if (newBillOp.size() > 0) {
                                firstBillUserId = newBillOp.get(0).getUserId();
                                lastBillUserId = newBillOp.get(newBillOp.size() - 1).getUserId();
                                lastBillRead = newBillOp.get(newBillOp.size() - 1).getRead();
                            }

                            if ("0".equals(lastBillRead) && !lastBillUserId.equals(DisplayFormatter.getUserId(getProfile()))
                                    && !ProgramHelper.getConnectivity().isOfflineMode()) {
                            }
                        }
                        isReview = travelPending.getIsReview();
                        billId = travelPending.getRecordId();

                        // Offline navigation goes ahead only when LocalDataStore.deleteChatInfo
                        // returns true for this bill id. Otherwise the offline-unavailable toast
                        // is shown. Offline intents carry no "tag" extra, unlike the online ones.
                        boolean isDeleted = LocalDataStore.deleteChatInfo(ProgramHelper.getContext(), billId);
                        if (isDeleted) {
                            if (firstBillUserId != null && !"".equals(firstBillUserId)) {
                                if (!firstBillUserId.equals(DisplayFormatter.getUserId(getProfile()))) {
                                    Intent intent = new Intent(ActivityManageTravelBook.this,
                                            ActivityInvitationBooking.class);
                                    intent.putExtra("bill_user_id", lastBillUserId);
                                    intent.putExtra("bill_id", billId);
                                    intent.putExtra("is_review", isReview);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ActivityManageTravelBook.this,
                                            ActivityMyRequestBooking.class);
                                    intent.putExtra("bill_user_id", lastBillUserId);
                                    intent.putExtra("bill_id", billId);
                                    intent.putExtra("is_review", isReview);
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.exception, Toast
                                        .LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from page 1.
                pageNum = 1;
                isRefresh = true;
                if (!ProgramHelper.getConnectivity().isOfflineMode()) {
                    // Online, the callback replaces bookingList because the page is 1. It then
                    // rebuilds dataList and stops the refresh indicator.
                    loadBookings(pageNum);
                } else {

                    // The local query takes the page number as a string, together with travelId,
                    // and returns that page's rows for this plan.
                    List<TravelPending> travelPendingList = LocalDataStore.getTravelPlansByTag(ProgramHelper.getContext(), "" + pageNum, travelId);

                    if (travelPendingList != null && travelPendingList.size() > 0) {
                        dataList.clear();
                        // This is an unchecked cast: TravelPending rows go into the List<T>, and
                        // the adapter later sorts them out by instanceof.
                        dataList.addAll((Collection<? extends T>) travelPendingList);

                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        noticeText.setVisibility(View.GONE);
                    } else {
                        // With pageNum just reset to 1, an empty first page leaves it at 0. The
                        // next pull-up then increments it back to 1 and queries page 1 again.
                        pageNum--;

                        listView.setVisibility(View.GONE);
                        noticeText.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // The offline load completes synchronously. Ending the refresh animation is
                    // deferred by 500 ms through the handler rather than called directly.
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    };
                    handler.postDelayed(runnable, 500);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances one page and appends. Online, loadBookings advances pageNum once the new
                // rows arrive; offline, they are appended to dataList here.
                isRefresh = false;
                if (!ProgramHelper.getConnectivity().isOfflineMode()) {
                    // The field stays unchanged here. loadBookings sets it to the requested page
                    // only when that page has rows, so after an empty page the next pull-up asks
                    // for the same page again. For example, pageNum 2 requests page 3; if page 3
                    // is empty, pageNum stays 2.
                    loadBookings(pageNum + 1);
                } else {
                    // Offline advances first and steps back below on an empty result. For example,
                    // with pageNum 2 the query uses "3", and if it returns nothing pageNum returns
                    // to 2.
                    pageNum++;
                    List<TravelPending> travelPendingList = LocalDataStore.getTravelPlansByTag(ProgramHelper.getContext(), "" + pageNum, travelId);

                    if (travelPendingList != null && travelPendingList.size() > 0) {
                        // Rows are appended rather than replaced, so earlier offline pages stay in
                        // the list.
                        dataList.addAll((Collection<? extends T>) travelPendingList);
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        pageNum--;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    };
                    handler.postDelayed(runnable, 500);
                }
            }
        });


    }

    // Drops the bill operations whose op code is "7"
    private <T> List<T> filterCancelledBillOps(List<T> originBillOp) {

        if (originBillOp == null && originBillOp.size() <= 0) {
            return originBillOp;
        }

        // The size is read once, before anything is removed. The scan therefore covers exactly the
        // original entries.
        final int size = originBillOp.size();

        // Indexes are collected during the scan and removed afterwards, so removal does not shift
        // the elements still being scanned.
        List<Integer> removeIndex = new ArrayList<Integer>();

        for (int i = 0; i < size; i++) {
            T t = originBillOp.get(i);
            // Only BillOperation and BillOpInfo items are checked. Items of any other type are
            // always kept.
            if (t instanceof BillOperation) {
                if (((BillOperation) t).getBillOp().equals("7")) {
                    removeIndex.add(i);
                }
            } else if (t instanceof ManageTravelBookingsBean.BillOpInfo) {
                if (((ManageTravelBookingsBean.BillOpInfo) t).billop_bill_op.equals("7")) {
                    removeIndex.add(i);
                }
            }
        }

        if (removeIndex.size() > 0) {
            for (int i = 0; i < removeIndex.size(); i++) {
                // Each earlier removal shifts the later elements left by one, so the i-th stored
                // index is reduced by i. For example, stored indexes 1 and 3 in a five-item list
                // remove position 1 and then position 2, which held the original element at 3.
                // Integer minus int gives an int, so remove(int) deletes by position, not by
                // value.
                originBillOp.remove(removeIndex.get(i) - i);
            }
        }
        // The same list object that was passed in is returned, now shortened. Callers and anything
        // else holding that list see the change.
        return originBillOp;
    }

    /**
     * This fills the header views from the intent values and creates the list and adapter. It must
     * run after readIntentExtras has bound the views and before onResume loads any page.
     */
    private void setupList() {
        UiHelper.setLookupText(arriveDate, arriveText);
        UiHelper.setLookupText(departureDate, departureText);
        String cityName = "";
        if (city != null && !"".equals(city)) {
            // Everything from the first "(" onward is cut off the title name, including the
            // bracket. For example, "Lyon (Rhone)" becomes "Lyon " with its trailing space. The
            // search-hosts click still sends the full city string.
            if (city.contains("(")) {
                cityName = city.substring(0, city.indexOf("("));
            } else {
                cityName = city;
            }
        }

        DisplayFormatter.setNameWithId(countryCode, cityName, titleText);

        // Read-only mode forces status "1", so the switch always starts in the switchOn == true
        // position there.
        if (tag != null && !"".equals(tag)) {
            status = "1";
            editPlanText.setTextColor(Color.rgb(140, 140, 140));
        }
        // Only the exact string "0" gives switchOn false. Any other status, including null, gives
        // true.
        if ("0".equals(status)) {
            toggleLayout.setSelected(true);
            switchOn = false;
        } else {
            toggleLayout.setSelected(false);
            switchOn = true;
        }
        // animateSlide overwrites the selected state set just above. It leaves toggleLayout
        // selected exactly when switchOn is true and containFrame selected when it is false, and
        // slides the knob to match.
        animateSlide(containFrame, switchImage, switchOn);

        // The lists are created fresh here. The item click handler and the refresh paths
        // dereference both lists without null checks, so this must run before any data arrives.
        bookingList = new ArrayList<ManageTravelBookingsBean.ManageTravelBookingInfo>();
        dataList = new ArrayList<T>();
        adapter = new BookingListAdapter();
        listView.setAdapter(adapter);
        // Mode.BOTH enables both gestures: pull-down calls onPullDownToRefresh and pull-up calls
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is loaded without a stored user id. The analytics event, the connection panel
        // and the service icons below still run.
        if (UiHelper.hasUserId()) {
            if (!ProgramHelper.getConnectivity().isOfflineMode()) {
                // Every resume reloads page 1, so returning from a booking or edit screen shows
                // fresh data. It also drops any pages that were appended earlier.
                loadFirstPage();
            } else {
                pageNum = 1;
                List<TravelPending> travelPendingList = LocalDataStore.getTravelPlansByTag(ProgramHelper.getContext(), "" + pageNum, travelId);

                if (travelPendingList != null && travelPendingList.size() > 0) {
                    dataList.clear();
                    // The offline resume replaces dataList with local page 1 and resets pageNum to
                    // 1 to match.
                    dataList.addAll((Collection<? extends T>) travelPendingList);

                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.onRefreshComplete();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noticeText.setVisibility(View.GONE);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
            // Online, the rows are not here yet at this point. The loadBookings callback calls
            // notifyDataSetChanged again when they arrive.
            adapter.notifyDataSetChanged();
        }
        AnalyticsTracker.logEvent("Edit Travel Simple");
        // This is paired with connectionState.disconnect in onPause.
        connectionState.connect(getProfile());

        // The service icons are reapplied on every resume from the service string as received in
        // the intent. Selections made on this screen are not written back into that string.
        if (service != null && !"".equals(service)) {
            UiHelper.applyBitmaskToImages(service, bedIcon, coffeeIcon, guideIcon, consultIcon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes must both equal the requestCode field (1). When
        // ActivityEditTrip returns 1, the same result is passed to this screen's caller and this
        // screen closes.
        if (requestCode == this.requestCode && resultCode == this.requestCode) {
            setResult(this.requestCode);
            finish();
        }
    }

    /**
     * Besides reading the extras, this binds every view the activity uses. The other setup methods
     * depend on it running first.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        tag = intent.getStringExtra("tag");
        travelId = intent.getStringExtra("travel_id");
        service = intent.getStringExtra("service");
        city = intent.getStringExtra("city");
        province = intent.getStringExtra("province");
        countryCode = intent.getStringExtra("country");
        // Both dates pass through DateFormatter.normalizeDate before they are stored or shown.
        arriveDate = DateFormatter.normalizeDate(intent.getStringExtra("arrive_date"));
        departureDate = DateFormatter.normalizeDate(intent.getStringExtra("departure_date"));
        status = intent.getStringExtra("status");

        listView = (PullToRefreshListView) findViewById(R.id.lv_list_book);
        bedIcon = (ImageView) findViewById(R.id.iv_service_bed);
        coffeeIcon = (ImageView) findViewById(R.id.iv_service_coffee);
        guideIcon = (ImageView) findViewById(R.id.iv_service_guide);
        consultIcon = (ImageView) findViewById(R.id.iv_service_consult);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        containFrame = (FrameLayout) findViewById(R.id.fl_contain);
        toggleLayout = (LinearLayout) findViewById(R.id.ll_bg);
        switchImage = (ImageView) findViewById(R.id.iv_switch_open);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        arriveText = (TextView) findViewById(R.id.tv_arrive_time);
        departureText = (TextView) findViewById(R.id.tv_departure_time);
        emptyView = findViewById(R.id.lt_travel_plan);
        searchHostsLayout = (LinearLayout) findViewById(R.id.ll_search_hosts);

        // The service extra is applied to the four icons here. collectSelectedServices later reads
        // their selected state back to build the service value that is sent.
        UiHelper.applyBitmaskToImages(service, bedIcon, coffeeIcon, guideIcon, consultIcon);
        editPlanText = (TextView) findViewById(R.id.tv_edit_plan);
        // The connection panel is bound here. bindClickListeners registers this activity as its
        // listener, onResume connects it and onPause disconnects it.
        connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);
    }

    /**
     * All ten views share this activity's onClick, which dispatches on view id. The connection
     * panel gets the listener callbacks at the end of the class.
     */
    private void bindClickListeners() {
        arriveText.setOnClickListener(this);
        departureText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        bedIcon.setOnClickListener(this);
        coffeeIcon.setOnClickListener(this);
        guideIcon.setOnClickListener(this);
        consultIcon.setOnClickListener(this);
        editPlanText.setOnClickListener(this);
        containFrame.setOnClickListener(this);
        searchHostsLayout.setOnClickListener(this);
        connectionState.setListener(this);
    }

    /**
     * UNSPECIFIED specs let the view report the width it wants without a parent constraint. This
     * works during onCreate, before any layout pass has run.
     */
    private int measureWidth(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredWidth();
    }

    /**
     * The slide distance is the background width minus the knob width. For example, with a 120 px
     * background and a 50 px knob, to is 70, and forward animates translationX from 0 to -70 over
     * 100 ms. Backward animates from -70 to 0.
     */
    private void animateSlide(ViewGroup background, View button, boolean forward) {
        int buttonWidth = measureWidth(button);
        int to = measureWidth(background) - buttonWidth;
        ObjectAnimator object;
        if (forward) {
            toggleLayout.setSelected(true);
            object = ObjectAnimator.ofFloat(button, "translationX", 0, -to);
        } else {
            toggleLayout.setSelected(false);
            object = ObjectAnimator.ofFloat(button, "translationX", -to, 0);
        }
        // containFrame's selected state is the opposite of forward. It is the inverse of
        // toggleLayout's state set above.
        background.setSelected(!forward);

        object.setDuration(100);
        object.setRepeatCount(0);
        object.start();
    }

    /**
     * This is the tap version of animateSlide. backward == true moves the knob from -to back to 0
     * and sends SetTravelOnOff with status "0"; false moves it to -to and sends status "1". For
     * example, a switch that started with switchOn true is tapped with backward true, ends with
     * containFrame selected and toggleLayout unselected, and the caller then sets switchOn to
     * false.
     */
    private void animateSlideSwitch(ViewGroup background, View button, boolean backward) {
        int buttonWidth = measureWidth(button);
        int to = measureWidth(background) - buttonWidth;
        ObjectAnimator object;
        if (backward) {
            toggleLayout.setSelected(false);
            object = ObjectAnimator.ofFloat(button, "translationX", -to, 0);
            setTravelVisibilityOn();
        } else {
            toggleLayout.setSelected(true);
            object = ObjectAnimator.ofFloat(button, "translationX", 0, -to);
            setTravelVisibilityOff();
        }
        // Here containFrame's selected state equals backward, whereas animateSlide uses !forward.
        // The tap passes in the old switchOn, so both methods leave containFrame selected exactly
        // when the new switch state is false.
        background.setSelected(backward);

        object.setDuration(100);
        object.setRepeatCount(0);
        object.start();
    }

    // Builds a comma-separated list of the bit values of the selected services
    private String collectSelectedServices(ImageView bed, ImageView coffee, ImageView guide, ImageView consult) {
        HashMap<Integer, ImageView> services = new HashMap<Integer, ImageView>();
        ArrayList<Integer> selected = new ArrayList<Integer>();

        // The keys are 1, 2, 4 and 8, one bit per icon. The loop below finds them again as powers
        // of two.
        services.put(1, bed);
        services.put(2, coffee);
        services.put(4, guide);
        services.put(8, consult);

        // For i from 0 to 3, Math.pow gives 1.0, 2.0, 4.0 and 8.0, which cast exactly to the keys.
        // The values therefore come out in ascending order whatever order the taps happened in.
        for (int i = 0; i < services.size(); i++) {
            int key = (int) Math.pow(2, i);
            if (services.get(key).isSelected()) {
                selected.add(key);
            }
        }
        String serviceBit = "";
        // Each pass writes the same string, joined from all selected values, based only on the
        // list size. For example, bed and guide selected give [1, 4] and "1,4". No selection skips
        // the loop and returns "".
        for (int i = 0; i < selected.size(); i++) {
            if (selected.size() == 1) {
                serviceBit = selected.get(0) + "";
            } else if (selected.size() == 2) {
                serviceBit = selected.get(0) + "," + selected.get(1);
            } else if (selected.size() == 3) {
                serviceBit = selected.get(0) + "," + selected.get(1) + "," + selected.get(2);
            } else if (selected.size() == 4) {
                serviceBit = selected.get(0) + "," + selected.get(1) + "," + selected.get(2) + "," + selected.get(3);
            }
        }
        return serviceBit;
    }

    private void loadFirstPage() {
        loadBookings(1);
    }

    /**
     * Runs only online, and offline calls do nothing. The pageNum parameter shadows the field,
     * which this method sets once a page with rows arrives.
     */
    private void loadBookings(final int pageNum) {

        if (!ProgramHelper.getConnectivity().isOfflineMode()) {
            // The signature is built from the profile and the action name. The same action name is
            // also sent as the "action" parameter.
            String signature = DisplayFormatter.buildSignature(getProfile(),
                    "ManageTravelPlansDetailBookingsNew");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            // The session id is added only when AppUtils returns a non-empty one. The request
            // itself carries its values through the .param calls below.
            if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
            // AuthToken is the profile's account name and UserId is the profile's user id. pageNum
            // is the method parameter, not the field.
            HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
                    .param("signature", signature)
                    .param("action", "ManageTravelPlansDetailBookingsNew")
                    .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .param("UserId", DisplayFormatter.getUserId(getProfile()))
                    .param("TravelId", travelId)
                    .param("pageNum", String.valueOf(pageNum))
                    .cacheMode(RequestMode.DEFAULT)
                    .execute(new JsonCallback<ManageTravelBookingsBean>(ManageTravelBookingsBean
                            .class) {
                        @Override
                        public void onSuccess(boolean isFromCache, ManageTravelBookingsBean resultBody, Request request, Response
                                response) {
                            if (response != null) {
                                if (response.isSuccessful()) {
                                    // Only a page with at least one row changes the list. Empty or
                                    // missing lists go to the else branch.
                                    if (resultBody != null && resultBody.list != null
                                            && resultBody.list.size() > 0) {
                                        noticeText.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                        // Page 1 takes the response's own list object as
                                        // bookingList. Later pages append to it, so the next page
                                        // 1 discards everything appended before.
                                        if (pageNum == 1) {
                                            bookingList = resultBody.list;
                                        } else {
                                            bookingList.addAll(resultBody.list);
                                        }
                                        // The field advances only here, after rows have arrived.
                                        // Failed or empty requests leave it where it was.
                                        ActivityManageTravelBook.this.pageNum = pageNum;
                                        // dataList is rebuilt from the whole of bookingList rather
                                        // than appended. This keeps the two lists index-for-index
                                        // equal, which the online item click relies on.
                                        dataList.clear();
                                        dataList.addAll((List<T>) bookingList);
                                        adapter.notifyDataSetChanged();
                                        listView.onRefreshComplete();

                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }

                                        // The parsed response passes through
                                        // ResponseHelpter.optObject and is then handed to
                                        // LocalDataStore.importHostBills under getAccountKey().
                                        saveTravelTag(ResponseHelpter.optObject(resultBody));
                                    } else {
                                        // Only an empty first page switches to the empty view. An
                                        // empty later page keeps the rows already shown and just
                                        // stops the indicator.
                                        if (pageNum == 1) {
                                            listView.setVisibility(View.GONE);
                                            noticeText.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                        listView.onRefreshComplete();

                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }

                                    }
                                } else {
                                    // A non-successful HTTP response leaves the list unchanged. It
                                    // only stops the refresh indicator and closes the loading
                                    // dialog.
                                    listView.onRefreshComplete();

                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The parameter named tag shadows the field of the same name. The read-only tag field is not
     * involved here.
     */
    private void saveTravelTag(String tag) {
        LocalDataStore.importHostBills(ProgramHelper.getContext(), tag, getAccountKey());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_arrive_time:
                if (ProgramHelper.getConnectivity().checkNetwork(true)) {
                    return;
                }

                // In read-only mode the limit dialog opens. Otherwise redirectToSplashIfNeeded
                // builds the current date pair and opens the calendar. Both date fields behave the
                // same way.
                if (!TextUtils.isEmpty(tag)) {
                    showLimitDialog();
                } else {
                    redirectToSplashIfNeeded();
                }
                break;

            case R.id.tv_departure_time:
                if (ProgramHelper.getConnectivity().checkNetwork(true)) {
                    return;
                }
                if (!TextUtils.isEmpty(tag)) {
                    showLimitDialog();
                } else {
                    redirectToSplashIfNeeded();
                }
                break;

            case R.id.iv_service_bed:
                if (ProgramHelper.getConnectivity().checkNetwork(true)) {
                    return;
                }
                // The tap flips this icon's selected state and then saveTravelServices sends all
                // four states at once. Every tap therefore sends one UpdateTravelProfile with the
                // full service list.
                if (tag != null && !"".equals(tag)) {
                    showLimitDialog();
                } else {
                    if (bedIcon.isSelected()) {
                        bedIcon.setSelected(false);
                    } else {
                        bedIcon.setSelected(true);
                    }
                    saveTravelServices();
                }
                break;

            case R.id.iv_service_coffee:
                if (ProgramHelper.getConnectivity().checkNetwork(true)) {
                    return;
                }
                if (tag != null && !"".equals(tag)) {
                    showLimitDialog();
                } else {
                    if (coffeeIcon.isSelected()) {
                        coffeeIcon.setSelected(false);
                    } else {
                        coffeeIcon.setSelected(true);
                    }
                    saveTravelServices();
                }
                break;

            case R.id.iv_service_guide:
                if (ProgramHelper.getConnectivity().checkNetwork(true)) {
                    return;
                }
                if (tag != null && !"".equals(tag)) {
                    showLimitDialog();
                } else {
                    if (guideIcon.isSelected()) {
                        guideIcon.setSelected(false);
                    } else {
                        guideIcon.setSelected(true);
                    }
                    saveTravelServices();
                }
                break;

            case R.id.iv_service_consult:
                if (ProgramHelper.getConnectivity().checkNetwork(true)) {
                    return;
                }
                if (tag != null && !"".equals(tag)) {
                    showLimitDialog();
                } else {
                    if (consultIcon.isSelected()) {
                        consultIcon.setSelected(false);
                    } else {
                        consultIcon.setSelected(true);
                    }
                    saveTravelServices();
                }
                break;

            case R.id.fl_contain:
                if (ProgramHelper.getConnectivity().checkNetwork(true)) {
                    return;
                }
                // In read-only mode the tap is ignored without a dialog. Otherwise the animation
                // call also starts the SetTravelOnOff request, switchOn is flipped afterwards, and
                // the progress dialog shown last is closed by that request's callback.
                if (tag == null || "".equals(tag)) {
                    animateSlideSwitch(containFrame, switchImage, switchOn);
                    switchOn = !switchOn;
                    switchDialog = AppUtils.showProgressDialog(this);
                }
                break;

            case R.id.tv_edit_plan:
                if (ProgramHelper.getConnectivity().checkNetwork(true)) {
                    return;
                }
                if (!TextUtils.isEmpty(tag)) {
                    showLimitDialog();
                } else {
                    // The current services and dates are saved before ActivityEditTrip opens. With
                    // no country code, nothing happens. The edit screen's result reaches
                    // onActivityResult through requestCode.
                    if (!TextUtils.isEmpty(countryCode)) {
                        saveTravelServices();
                        ActivityEditTrip.start(this, travelId, requestCode);
                    }
                }
                break;

            // Host search is not blocked by read-only mode. It needs only the network check.
            case R.id.ll_search_hosts:
                if (ProgramHelper.getConnectivity().checkNetwork(true)) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("activity", "ActivityManageTravel");

                CountryAndCityBean.County county = new CountryAndCityBean.County();
                county.code = countryCode;
                // country_en is filled only when the profile's city list knows this code. city_en
                // gets the full city string, brackets included, unlike the title.
                CountryEntry countryEntry = getProfile().getCities().getLanguageItem(countryCode);
                if (countryEntry != null) {
                    county.country_en = countryEntry.getName();
                }
                county.city_en = city;
                county.province_en = province;
                intent.putExtra("search_location", county);

                intent.setClass(this, ActivityTravel.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press first dismisses the three progress dialogs, then default key handling
        // runs, such as back closing the screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        if (switchDialog != null) {
            switchDialog.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The arguments are passed in the order services, departure, arrival, matching
     * saveTravelServices. The country and full city come from the fields.
     */
    private void updateTravelProfile(String serviceValue, String departureValue, String
            arriveValue) {

        if (!ProgramHelper.getConnectivity().isOfflineMode()) {
            String signature = DisplayFormatter.buildSignature(getProfile(), "UpdateTravelProfile");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
            HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
                    .param("signature", signature)
                    .param("action", "UpdateTravelProfile")
                    .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .param("UserId", DisplayFormatter.getUserId(getProfile()))
                    .param("TravelId", travelId)
                    .param("going_to_country", countryCode)
                    .param("going_to_city", city)
                    .param("departure_date", departureValue)
                    .param("arrival_date", arriveValue)
                    .param("service", serviceValue)
                    .cacheMode(RequestMode.DEFAULT)
                    .execute(new JsonCallback<UpdateBean>(UpdateBean.class) {
                        @Override
                        public void onSuccess(boolean isFromCache, UpdateBean resultBody, Request request, Response
                                response) {

                            // Every response that arrives closes updateDialog, whatever
                            // update_status is. The parsed list and its first entry are kept in
                            // updateStatusList and updateStatus.
                            if (response != null) {
                                if (response.isSuccessful()) {
                                    if (resultBody != null && resultBody.list != null && resultBody
                                            .list
                                            .size() > 0) {
                                        updateStatusList = resultBody.list;
                                        updateStatus = updateStatusList.get(0);
                                        if ("1".equals(updateStatus.update_status)) {
                                            updateDialog.dismiss();
                                        } else {
                                            updateDialog.dismiss();
                                        }
                                    } else {
                                        updateDialog.dismiss();
                                    }
                                } else {
                                    updateDialog.dismiss();
                                }
                            }
                        }

                    }
            );
        }
    }

    /**
     * This sends status "0" for this travel id. The confirmation toast appears only when the first
     * returned entry also has status "0". Any other value, or an empty body, shows the connection
     * toast. Every arriving response closes switchDialog.
     */
    private void setTravelVisibilityOn() {
        if (!ProgramHelper.getConnectivity().isOfflineMode()) {
            String signature = DisplayFormatter.buildSignature(getProfile(), "SetTravelOnOff");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
            HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
                    .param("signature", signature)
                    .param("action", "SetTravelOnOff")
                    .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .param("UserId", DisplayFormatter.getUserId(getProfile()))
                    .param("TravelId", travelId)
                    .param("status", "0")
                    .cacheMode(RequestMode.DEFAULT)
                    .execute(new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {
                        @Override
                        public void onSuccess(boolean isFromCache, SwitchStateBean resultBody, Request request, Response
                                response) {
                            if (response != null) {
                                if (response.isSuccessful()) {
                                    if (resultBody != null && resultBody.list != null) {
                                        // "Show Travel" is logged for any non-null body, before
                                        // the returned status is checked.
                                        AnalyticsTracker.logEvent("Show Travel");
                                        if ("0".equals(resultBody.list.get(0).status)) {
                                            Toast.makeText(getApplicationContext(), ProgramHelper
                                                    .getString(R.string.toast_state_open_switch), Toast
                                                    .LENGTH_SHORT).show();
                                            switchDialog.dismiss();
                                        } else {
                                            Toast.makeText(getApplicationContext(), ProgramHelper
                                                    .getString(R.string.check_internet_connection), Toast
                                                    .LENGTH_SHORT)
                                                    .show();
                                            switchDialog.dismiss();
                                        }
                                    } else {
                                        switchDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), ProgramHelper
                                                .getString(R.string.check_internet_connection), Toast
                                                .LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    switchDialog.dismiss();
                                }
                            } else {
                                switchDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * This mirrors setTravelVisibilityOn with status "1". It logs "Hide Travel", and shows
     * closing_not_show only when the first returned entry's status is "1".
     */
    private void setTravelVisibilityOff() {
        if (!ProgramHelper.getConnectivity().isOfflineMode()) {
            String signature = DisplayFormatter.buildSignature(getProfile(), "SetTravelOnOff");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
            HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
                    .param("signature", signature)
                    .param("action", "SetTravelOnOff")
                    .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .param("UserId", DisplayFormatter.getUserId(getProfile()))
                    .param("TravelId", travelId)
                    .param("status", "1")
                    .cacheMode(RequestMode.DEFAULT)
                    .execute(new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {
                        @Override
                        public void onSuccess(boolean isFromCache, SwitchStateBean resultBody, Request request, Response
                                response) {
                            if (response != null) {
                                if (response.isSuccessful()) {
                                    if (resultBody != null && resultBody.list != null) {
                                        AnalyticsTracker.logEvent("Hide Travel");
                                        if ("1".equals(resultBody.list.get(0).status)) {
                                            Toast.makeText(getApplicationContext(), ProgramHelper
                                                    .getString(R.string.closing_not_show), Toast
                                                    .LENGTH_SHORT).show();
                                            switchDialog.dismiss();
                                        } else {
                                            Toast.makeText(getApplicationContext(), ProgramHelper
                                                    .getString(R.string.check_internet_connection), Toast
                                                    .LENGTH_SHORT)
                                                    .show();
                                            switchDialog.dismiss();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), ProgramHelper
                                                .getString(R.string.check_internet_connection), Toast
                                                .LENGTH_SHORT)
                                                .show();
                                        switchDialog.dismiss();
                                    }
                                } else {
                                    switchDialog.dismiss();
                                }
                            } else {
                                switchDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * This adapter reads the activity's dataList directly, so any change there needs
     * notifyDataSetChanged. getItemId returns 0 for every row.
     */
    class BookingListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TravelBookingViewHolder holder;
            // Row views are recycled. The holder is stored in the view's tag the first time and
            // reused afterwards, so every field the branches below leave unset keeps the recycled
            // row's value.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_manage_pending, null);
                holder = new TravelBookingViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TravelBookingViewHolder) convertView.getTag();
            }

            if (dataList != null && dataList.size() > 0) {
                // Each row is drawn according to its runtime type. The online and offline branches
                // set the same holder fields from different sources.
                if (dataList.get(position) instanceof ManageTravelBookingsBean
                        .ManageTravelBookingInfo) {
                    bookingInfo = (ManageTravelBookingsBean
                            .ManageTravelBookingInfo) dataList.get(position);
                    if (bookingInfo.bill_op != null && bookingInfo.bill_op.size() > 0) {
                        billOpList = bookingInfo.bill_op;
                        // The first operation decides the arrow and the role icons. If it was made
                        // by someone else, gotoIcon and coloured role icons show; if by the
                        // signed-in user, comingIcon and grey ones.
                        billOp = bookingInfo.bill_op.get(0);
                        if (!billOp.billop_user_id.equals(DisplayFormatter.getUserId(getProfile()))) {
                            holder.gotoIcon.setVisibility(View.VISIBLE);
                            holder.comingIcon.setVisibility(View.GONE);
                            DisplayFormatter.showRoleIcons(holder.labelLayout, bookingInfo
                                    .bill_services);
                        } else {
                            holder.gotoIcon.setVisibility(View.GONE);
                            holder.comingIcon.setVisibility(View.VISIBLE);
                            DisplayFormatter.showGrayRoleIcons(holder.labelLayout,
                                    bookingInfo.bill_services);
                        }
                        // A red point shows only when the last op is by someone else and its read
                        // flag is "0". Otherwise the time of the last op is shown, or "" when it
                        // has none.
                        if (!billOpList.get(billOpList.size() - 1).billop_user_id.equals(DisplayFormatter.getUserId(getProfile()))) {
                            if ("0".equals(billOpList.get(billOpList.size() - 1).billop_read)) {
                                holder.redPointIcon.setVisibility(View.VISIBLE);
                                holder.modifyTimeText.setVisibility(View.GONE);
                            } else {
                                holder.redPointIcon.setVisibility(View.GONE);
                                holder.modifyTimeText.setVisibility(View.VISIBLE);
                                if (billOpList.get(billOpList.size() - 1).billop_date_time != null && !"".equals(billOpList.get(billOpList.size() - 1)
                                        .billop_date_time)) {
                                    holder.modifyTimeText.setText(DateFormatter.formatModifyTime(billOpList.get(billOpList.size() - 1)
                                            .billop_date_time));
                                } else {
                                    holder.modifyTimeText.setText("");
                                }
                            }
                        } else {
                            holder.redPointIcon.setVisibility(View.GONE);
                            holder.modifyTimeText.setVisibility(View.VISIBLE);
                            if (billOpList.get(billOpList.size() - 1).billop_date_time != null && !"".equals(billOpList.get(billOpList.size() - 1)
                                    .billop_date_time)) {
                                holder.modifyTimeText.setText(DateFormatter.formatModifyTime(billOpList.get(billOpList.size() - 1)
                                        .billop_date_time));
                            } else {
                                holder.modifyTimeText.setText("");
                            }
                        }
                    }


                    // Dates are shown only when both are non-empty strings. Otherwise both texts
                    // are cleared.
                    if (!"".equals(bookingInfo.arrival_date) && !"".equals(bookingInfo
                            .departure_date)) {
                        holder.arriveTimeText
                                .setText(DateFormatter.formatArriveDate(bookingInfo.arrival_date));
                        // countNights takes the departure first and the arrival second. The result
                        // "0" or "1" uses the singular night string, and any other non-empty
                        // result uses nights. For example, "3" shows "3 " followed by the nights
                        // string. A null or empty result shows no_sure.
                        String stayTime = DateFormatter.countNights(bookingInfo
                                .departure_date, bookingInfo.arrival_date);

                        if (stayTime != null && !"".equals(stayTime)) {
                            if (stayTime.equals("1") || stayTime.equals("0")) {
                                holder.stayTimeText.setText(stayTime + " " +
                                        ProgramHelper.getString(R.string.night));
                            } else {
                                holder.stayTimeText.setText(stayTime + " " +
                                        ProgramHelper.getString(R.string.nights));
                            }
                        } else {
                            holder.stayTimeText.setText(ProgramHelper.getString(R.string.no_sure));
                        }
                    } else {
                        holder.arriveTimeText.setText("");
                        holder.stayTimeText.setText("");
                    }

                    // The level comes from five host fields. Only 8, 4, 2 and 1 have branches; any
                    // other value leaves the head and flag images as the recycled row had them.
                    int level = PermissionChecker.computeAccessLevel(bookingInfo.hoster_user_show_hide, bookingInfo.hoster_user_restrictions, bookingInfo.hoster_user_profiletype, bookingInfo.hoster_user_susp, bookingInfo.hoster_user_suspsrv);

                    // The tag is cleared before any image is chosen. Async loads started for this
                    // view's previous row then no longer match and cannot overwrite the new row.
                    holder.headImage.setTag(null);
                    if (level == 8) {
                        holder.headImage.setImageResource(R.drawable.ic_user_dele);
                        holder.flagImage.setImageResource(R.drawable.ic_flag_default);
                    } else if (level == 4) {
                        holder.headImage.setImageResource(R.drawable.ic_user_avatar_banned);
                        holder.flagImage.setImageResource(R.drawable.ic_flag_default);
                    } else if (level == 2) {
                        holder.loadFlagImage(bookingInfo.hoster_user_country);
                        holder.headImage.setImageResource(R.drawable.avatar_group);
                    } else if (level == 1) {
                        holder.loadFlagImage(bookingInfo.hoster_user_country);
                        String url = bookingInfo.hoster_avartar_url;
                        // The tag is set only for a non-empty url. With an empty url,
                        // loadHeadImage still runs, but its callbacks never match a null tag, so
                        // the row keeps default_male unless a drawable is already available.
                        if (url != null && !"".equals(url)) {
                            holder.headImage.setTag(url);
                            holder.loadHeadImage(url);
                        } else {
                            holder.loadHeadImage(url);
                        }
                    }

                    DisplayFormatter.setStarBadge(holder.trustIcon, bookingInfo.hoster_user_is_vip, bookingInfo.hoster_auth_flag);
                    DisplayFormatter.setCityText(bookingInfo.going_to_country, bookingInfo.going_to_city, holder.areaText);
                    holder.nameText.setText(DisplayFormatter.joinNames(bookingInfo.hoster_first_name, bookingInfo.hoster_last_name));
                    // The bill_status strings map to labels: "0" pending, "1" booked, "-1" and
                    // "-3" canceled, "-2" declined, "4" to be completed and "5" completed.
                    // Anything else, including null, shows the wrong-state label in pure red.
                    if ("0".equals(bookingInfo.bill_status)) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.manage_pending));
                        holder.stateText.setTextColor(Color.rgb(38, 122, 166));
                    } else if ("1".equals(bookingInfo.bill_status)) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.manage_booked));
                        holder.stateText.setTextColor(Color.rgb(38, 122, 166));
                    } else if ("-1".equals(bookingInfo.bill_status)) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.botton_canceled));
                        holder.stateText.setTextColor(Color.rgb(119, 121, 124));
                    } else if ("-2".equals(bookingInfo.bill_status)) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.botton_declined));
                        holder.stateText.setTextColor(Color.rgb(251, 82, 64));
                    } else if ("-3".equals(bookingInfo.bill_status)) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.botton_canceled));
                        holder.stateText.setTextColor(Color.rgb(119, 121, 124));
                    } else if ("4".equals(bookingInfo.bill_status)) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.bill_status_to_be_completed));
                        holder.stateText.setTextColor(Color.rgb(38, 122, 166));
                    } else if ("5".equals(bookingInfo.bill_status)) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.manage_state_completed));
                        holder.stateText.setTextColor(Color.rgb(119, 121, 124));
                    } else {
                        holder.stateText.setText(ProgramHelper.getString(R.string.manage_state_wrong_state));
                        holder.stateText.setTextColor(Color.rgb(250, 0, 0));
                    }
                    // The VIP icon is hidden for every row in both branches. The star badge is
                    // handled separately by setStarBadge.
                    holder.vipIcon.setVisibility(View.GONE);
                } else if (dataList.get(position) instanceof TravelPending) {
                    TravelPending travelPending = (TravelPending) dataList.get(position);
                    if (travelPending.getBillOps() != null && travelPending.getBillOps().size()
                            > 0) {
                        List<BillOperation> billOps = travelPending.getBillOps();
                        BillOperation billOp = billOps.get(0);
                        if (!billOp.getUserId().equals(DisplayFormatter.getUserId(getProfile()))) {
                            holder.gotoIcon.setVisibility(View.VISIBLE);
                            holder.comingIcon.setVisibility(View.GONE);
                            DisplayFormatter.showRoleIcons(holder.labelLayout, travelPending.getBillServices());
                        } else {
                            holder.gotoIcon.setVisibility(View.GONE);
                            holder.comingIcon.setVisibility(View.VISIBLE);
                            DisplayFormatter.showGrayRoleIcons(holder.labelLayout, travelPending.getBillServices());
                        }
                        // Unlike the online branch, setStarBadge runs here only when the row has
                        // operations. A row without operations keeps the recycled view's badge.
                        DisplayFormatter.setStarBadge(holder.trustIcon, travelPending.getHostIsVip(), travelPending.getHostAuthFlag());

                        // The red point depends on the last operation: it shows when someone else
                        // made it and its read flag is "0".
                        if (!billOps.get(billOps.size() - 1).getUserId().equals(DisplayFormatter.getUserId(getProfile()))) {
                            if ("0".equals(billOps.get(billOps.size() - 1).getRead())) {
                                holder.redPointIcon.setVisibility(View.VISIBLE);
                                holder.modifyTimeText.setVisibility(View.GONE);
                            } else {
                                holder.redPointIcon.setVisibility(View.GONE);
                                holder.modifyTimeText.setVisibility(View.VISIBLE);
                                // The time shown in this branch comes from billOp, the first
                                // operation, while the red-point test above uses the last one.
                                if (billOp.getDateTime() != null && !"".equals(billOp
                                        .getDateTime())) {
                                    holder.modifyTimeText.setText(DateFormatter.formatModifyTime(billOp
                                            .getDateTime()));
                                } else {
                                    holder.modifyTimeText.setText("");
                                }
                            }
                        } else {
                            holder.redPointIcon.setVisibility(View.GONE);
                            holder.modifyTimeText.setVisibility(View.VISIBLE);
                            if (billOp.getDateTime() != null && !"".equals(billOp
                                    .getDateTime())) {
                                holder.modifyTimeText.setText(DateFormatter.formatModifyTime(billOp
                                        .getDateTime()));
                            } else {
                                holder.modifyTimeText.setText("");
                            }
                        }
                    }

                    if (!"".equals(travelPending.getArrivalDate()) && !"".equals
                            (travelPending.getDepartureDate())) {
                        holder.arriveTimeText
                                .setText(DateFormatter.formatArriveDate(travelPending.getArrivalDate()));
                        String stayTime = DateFormatter.countNights(travelPending
                                .getDepartureDate(), travelPending.getArrivalDate());

                        if (stayTime != null && !"".equals(stayTime)) {
                            if (stayTime.equals("1") || stayTime.equals("0")) {
                                holder.stayTimeText.setText(stayTime + " " +
                                        ProgramHelper.getString(R.string.night));
                            } else {
                                holder.stayTimeText.setText(stayTime + " " +
                                        ProgramHelper.getString(R.string.nights));
                            }
                        } else {
                            holder.stayTimeText.setText(ProgramHelper.getString(R.string.no_sure));
                        }
                    } else {
                        holder.arriveTimeText.setText("");
                        holder.stayTimeText.setText("");
                    }

                    // The same five-field level calculation is used, here through the
                    // TravelPending getters, with the same four branches.
                    int level = PermissionChecker.computeAccessLevel(travelPending.getHostShowHide(), travelPending.getHostRestrictions(), travelPending.getHostProfileType(), travelPending.getHostSuspended(), travelPending.getHostSuspendedServer());

                    holder.headImage.setTag(null);
                    if (level == 8) {
                        holder.headImage.setImageResource(R.drawable.ic_user_dele);
                        holder.flagImage.setImageResource(R.drawable.ic_flag_default);
                    } else if (level == 4) {
                        holder.headImage.setImageResource(R.drawable.ic_user_avatar_banned);
                        holder.flagImage.setImageResource(R.drawable.ic_flag_default);
                    } else if (level == 2) {
                        holder.loadFlagImage(travelPending.getHostCountry());
                        holder.headImage.setImageResource(R.drawable.avatar_group);
                    } else if (level == 1) {
                        holder.loadFlagImage(travelPending.getHostCountry());
                        String url = travelPending.getHostAvatarUrl();
                        if (url != null && !"".equals(url)) {
                            holder.headImage.setTag(url);
                            holder.loadHeadImage(url);
                        } else {
                            holder.loadHeadImage(url);
                        }
                    }
                    DisplayFormatter.setCityText(travelPending.getGoingToCountry(), travelPending.getGoingToCity(), holder.areaText);

                    holder.nameText.setText(DisplayFormatter.joinNames(travelPending.getHostFirstName(), travelPending.getHostLastName()));
                    if ("0".equals(travelPending.getBillStatus())) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.manage_pending));
                        holder.stateText.setTextColor(Color.rgb(38, 122, 166));
                    } else if ("1".equals(travelPending.getBillStatus())) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.manage_booked));
                        holder.stateText.setTextColor(Color.rgb(38, 122, 166));
                    } else if ("-1".equals(travelPending.getBillStatus())) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.botton_canceled));
                        holder.stateText.setTextColor(Color.rgb(119, 121, 124));
                    } else if ("-2".equals(travelPending.getBillStatus())) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.botton_declined));
                        holder.stateText.setTextColor(Color.rgb(251, 82, 64));
                    } else if ("-3".equals(travelPending.getBillStatus())) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.botton_canceled));
                        holder.stateText.setTextColor(Color.rgb(119, 121, 124));
                    } else if ("4".equals(travelPending.getBillStatus())) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.bill_status_to_be_completed));
                        holder.stateText.setTextColor(Color.rgb(38, 122, 166));
                    } else if ("5".equals(travelPending.getBillStatus())) {
                        holder.stateText.setText(ProgramHelper.getString(R.string.manage_state_completed));
                        holder.stateText.setTextColor(Color.rgb(119, 121, 124));
                    } else {
                        holder.stateText.setText(ProgramHelper.getString(R.string.manage_state_wrong_state));
                        holder.stateText.setTextColor(Color.rgb(250, 0, 0));
                    }
                    holder.vipIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * There is one holder per recycled row view. Its handler is created while getView runs on the
     * main thread, so the image callbacks below post their view updates back to that thread.
     */
    class TravelBookingViewHolder {
        ImageView trustIcon;
        ImageView headImage;
        ImageView flagImage;
        ImageView gotoIcon;
        ImageView comingIcon;
        ImageView redPointIcon;
        ImageView vipIcon;
        TextView nameText;
        TextView areaText;
        TextView stateText;
        TextView modifyTimeText;
        TextView stayTimeText;
        TextView arriveTimeText;
        LinearLayout labelLayout;
        Handler handler = new Handler();
        /**
         * This is replaced on every loadFlagImage call. Earlier listeners stay registered on their
         * CountryItem, but their results are filtered by the flag's tag.
         */
        AvatarIconListener imageCallback;

        public TravelBookingViewHolder(View view) {
            trustIcon = (ImageView) view.findViewById(R.id.iv_trust);
            headImage = (ImageView) view.findViewById(R.id.iv_head);
            flagImage = (ImageView) view.findViewById(R.id.iv_flag);
            gotoIcon = (ImageView) view.findViewById(R.id.iv_manage_goto);
            comingIcon = (ImageView) view.findViewById(R.id.iv_manage_coming);
            redPointIcon = (ImageView) view.findViewById(R.id.iv_red_point);
            vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            areaText = (TextView) view.findViewById(R.id.tv_area);
            stateText = (TextView) view.findViewById(R.id.tv_travel_state);
            modifyTimeText = (TextView) view.findViewById(R.id.tv_modify_time);
            stayTimeText = (TextView) view.findViewById(R.id.tv_stay_time);
            arriveTimeText = (TextView) view.findViewById(R.id.tv_arrive_time);
            labelLayout = (LinearLayout) view.findViewById(R.id.ll_lable);
        }

        /**
         * This has two paths to the avatar. The listener handles a load that completes later, and
         * getDrawable handles one already available. Both apply the bitmap only while headImage's
         * tag still equals url, so a recycled view now showing another host ignores stale results.
         * Until then the default_male placeholder is shown.
         */
        public void loadHeadImage(final String url) {
            AvatarLoader loader = new AvatarLoader(url);
            loader.loadIcon(new IconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable drawable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (headImage.getTag() != null && url.equals(headImage.getTag())) {
                                headImage.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    });
                }
            });

            final BitmapDrawable drawable = loader.getDrawable();

            if (drawable != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (headImage.getTag() != null && url.equals(headImage.getTag())) {
                            headImage.setImageBitmap(drawable.getBitmap());
                        }
                    }
                });
            } else {
                headImage.setImageResource(R.drawable.default_male);
            }
        }

        /**
         * A country code that the profile's city list does not know gets the default flag.
         * Otherwise the flag is loaded through a CountryItem in the same way as the avatar.
         */
        public void loadFlagImage(String countryCode) {
            CountryEntry country = getProfile().getCities().getLanguageItem(countryCode);
            if (country != null) {
                final CountryItem item = new CountryItem(getProfile(), country);

                imageCallback = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable drawable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (flagImage.getTag() != null && item.getCode().equals(flagImage.getTag())) {
                                    flagImage.setImageBitmap(drawable.getBitmap());
                                }
                            }
                        });
                    }
                };

                // The tag is set before the listener is registered and the flag is fetched. Any
                // result from this load then passes the tag check, and earlier loads for other
                // codes fail it.
                flagImage.setTag(item.getCode());
                item.addListener(imageCallback);
                final BitmapDrawable drawable = item.getFlag();
                if (drawable != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (flagImage.getTag() != null && item.getCode().equals(flagImage
                                    .getTag())) {
                                flagImage.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    });
                } else {
                    flagImage.setImageResource(R.drawable.ic_flag_default);
                }
            } else {
                flagImage.setImageResource(R.drawable.ic_flag_default);
            }
        }
    }

    /**
     * The dialog opens with the current dateSelection. After a selection it replaces
     * dateSelection, updates the date fields and views, and sends the update straight away.
     */
    private void showDateRangeDialog() {
        CalendarDialog calendarDialog = new CalendarDialog(this, R.style.MyDialogTheme,
                dateSelection);
        calendarDialog.show();
        calendarDialog.setDateListener(new CalendarDialog.DateSelectListener() {
            @Override
            public void onDateSelected(ArrayList<String> dates) {
                dateSelection = dates;
                updateDateViews(dates);
                saveTravelServices();
            }
        });
    }

    /**
     * One entry sets only the arrival and shows departure as no_sure. Two entries set both. A null
     * or empty list shows no_sure for both, and more than two entries change nothing. An empty
     * entry changes only the text, except that a missing or empty second entry also clears
     * departureDate. arriveDate and departureDate are what saveTravelServices sends.
     */
    private void updateDateViews(ArrayList<String> dates) {
        if (dates != null && dates.size() > 0) {
            if (dates.size() == 1) {
                if (dates.get(0) != null && !"".equals(dates.get(0))) {
                    arriveDate = dates.get(0);
                    arriveText.setText(DateFormatter.formatDate(getProfile(), arriveDate));
                    arriveText.setSelected(true);
                } else {
                    arriveText.setText(ProgramHelper.getString(R.string.no_sure));
                    arriveText.setSelected(false);
                }
                departureDate = "";
                departureText.setText(ProgramHelper.getString(R.string.no_sure));
                departureText.setSelected(false);
            } else if (dates.size() == 2) {
                if (dates.get(0) != null && !"".equals(dates.get(0))) {
                    arriveDate = dates.get(0);
                    arriveText.setText(DateFormatter.formatDate(getProfile(), arriveDate));
                    arriveText.setSelected(true);
                } else {
                    arriveText.setText(ProgramHelper.getString(R.string.no_sure));
                    arriveText.setSelected(false);
                }
                if (dates.get(1) != null && !"".equals(dates.get(1))) {
                    departureDate = dates.get(1);
                    departureText.setText(DateFormatter.formatDate(getProfile(), departureDate));
                    departureText.setSelected(true);
                } else {
                    departureDate = "";
                    departureText.setText(ProgramHelper.getString(R.string.no_sure));
                    departureText.setSelected(false);
                }
            }
        } else {
            arriveText.setText(ProgramHelper.getString(R.string.no_sure));
            departureText.setText(ProgramHelper.getString(R.string.no_sure));
            arriveText.setSelected(false);
            departureText.setSelected(false);
        }
    }

    /**
     * This rebuilds dateSelection as exactly two entries, arrival then departure. A date that is
     * empty or equal to the no_sure text becomes "". For example, a set arrival with an empty
     * departure gives [arriveDate, ""]. The calendar then opens.
     */
    public void redirectToSplashIfNeeded() {
        String arriveTime = arriveDate;
        String departureTime = departureDate;
        dateSelection.clear();
        if (!TextUtils.isEmpty(arriveTime) && !ProgramHelper.getString(R.string.no_sure).equals(arriveDate)) {
            dateSelection.add(arriveTime);
        } else {
            dateSelection.add("");
        }

        if (!TextUtils.isEmpty(departureTime) && !ProgramHelper.getString(R.string.no_sure).equals(departureDate)) {
            dateSelection.add(departureTime);
        } else {
            dateSelection.add("");
        }

        showDateRangeDialog();
    }

    /**
     * Each call shows a new progress dialog and stores it in updateDialog, replacing the previous
     * reference. The update callback dismisses whichever dialog that field holds when the response
     * arrives.
     */
    public void saveTravelServices() {
        updateDialog = AppUtils.showProgressDialog(this);
        String services = collectSelectedServices(bedIcon, coffeeIcon, guideIcon, consultIcon);
        updateTravelProfile(services, departureDate, arriveDate);
    }

    /**
     * The dialog is 80 px narrower than the display. It closes on the ok button, on a touch
     * outside it or on back. It is shown through a DialogContainer wrapper, while ok dismisses the
     * dialog directly.
     */
    public void showLimitDialog() {
        final DialogExtended dialog = new DialogExtended(this, R.style.MyDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.hp_layout_archived_limting, null);
        dialog.setContentView(view);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
        param.width = d.getWidth() - 80;
        dialog.getWindow().setAttributes(param);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        DialogContainer container = new DialogContainer(dialog);
        container.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // Implement connection state event handlers
    @Override
    public void getServerClient() {

    }

    @Override
    public void initFacebook() {
    }

    @Override
    public void onLoading(boolean show) {
    }

    /**
     * This disconnects the panel that onResume connected, so each resume and pause pair connects
     * and disconnects once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        connectionState.disconnect();
    }

}
