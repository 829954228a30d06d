/*
 * Shows one host's bookings as a pull-to-refresh list and lets the host change offered services,
 * toggle visibility and open a booking. Rows come page by page from the
 * ManageHostPlansDetailBookingsNew request when online, or as HostPending rows from LocalDataStore
 * when offline; both paths fill the shared items list that BookingListAdapter draws. onCreate
 * reads intent extras in bindViews before setupViews builds the list, adapter and switch state
 * from them. Service icon taps send UpdateHostProfile and roll the icons back unless the answer is
 * "1". The switch sends SetHostOnOff. A row tap opens one of two detail screens, chosen by who
 * made the first non-canceled bill operation.
 */
package com.zenvitor.android.ui.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.zenvitor.android.bean.ManageHostingBookedBean;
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
import com.zenvitor.android.entities.profile.HostPending;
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
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * T is only the element type of items. That list holds HostingBookedInfo rows after an online load
 * and HostPending rows after an offline load; the unchecked casts when filling it and the
 * instanceof checks in the adapter and the row click depend on that.
 */
public class ActivityManageHostingBook<T> extends HPActivityBase implements View.OnClickListener,
ControlConnectionState.ConnectionListener {

	/**
	 * pageNum is compared with this value to choose between replacing the list (first page) and
	 * appending to it, both in onResume and in the loadBookings callback.
	 */
	private final int firstPage = 1;
	private final int unselectedValue = 0;
	/**
	 * Posts the delayed onRefreshComplete calls used by the offline paging paths.
	 */
	private Handler handler = new Handler();
	/**
	 * Set true on pull-down and false on pull-up.
	 */
	boolean isRefresh = true;
	/**
	 * Holds "1".
	 */
	private final String enabledFlag = "1";
	/**
	 * Serves both as the request code for ActivityEditHost and as the result code that
	 * onActivityResult expects back; when both match, the same value 1 is passed on with
	 * setResult.
	 */
	private int requestCode = 1;
	private PullToRefreshListView listView;
    private ImageView bedIcon;
    private ImageView coffeeIcon;
    private ImageView guideIcon;
    private ImageView consultIcon;
    private ImageView backIcon;
    private TextView titleText;
    private TextView editPlanText;
    private FrameLayout containerLayout;
    private LinearLayout backgroundLayout;
    private ImageView switchIcon;
    private View emptyView;
    private TextView searchHintText;
	private LinearLayout searchHostsLayout;
	/**
	 * One flag each for the bed, coffee, guide and consult icons. buildServiceParam maps indexes 0
	 * to 3 to the ids "1", "2", "4" and "8", and parseServiceParam maps them back.
	 */
	private Boolean[] serviceSelected = new Boolean[] { false, false, false, false };
	/**
	 * Server rows gathered across all loaded pages. items is rebuilt from this list after each
	 * response, so the two stay index-aligned, and both getView and the row click read this list
	 * by the row's position.
	 */
	private ArrayList<ManageHostingBookedBean.HostingBookedInfo> hostingBookedList;
	private ArrayList<ManageHostingBookedBean.BillOpInfo> billOpList;
	private ArrayList<UpdateBean.UpdateStatus> updateStatusList;
	/**
	 * Created in setupViews and attached to listView; it always reads items directly, so
	 * notifyDataSetChanged is enough after items changes.
	 */
	private BookingListAdapter listAdapter;
	/**
	 * The progress dialog wrapper. The service, switch and list requests show and dismiss it from
	 * their callbacks.
	 */
	private DialogContainer dialogContainer;
	/**
	 * Scratch fields written by getView for the row it is drawing; they hold no meaning between
	 * calls.
	 */
	private ManageHostingBookedBean.HostingBookedInfo currentBooking;
	private ManageHostingBookedBean.BillOpInfo currentBillOp;
	/**
	 * First element of the latest UpdateHostProfile answer; its update_status decides whether the
	 * new services are kept.
	 */
	private UpdateBean.UpdateStatus updateStatus;
    /**
     * billId through lastBillRead are set by the row click just before the detail Intent is built.
     * lastBillRead is assigned there but not put into the Intent.
     */
    private String billId;
    private String firstBillUserId;
    private String isReview;
    private String lastBillUserId;
    private String lastBillRead;
	/**
	 * Connected in onResume and disconnected in onPause; this activity is its ConnectionListener.
	 */
	private ControlConnectionState connectionStateView;
	/**
	 * Derived from statusFilter in setupViews ("0" gives false, anything else true) and flipped
	 * after each switch tap. The flip comes right after the request is sent, before any answer.
	 */
	private boolean switchOn = false;
	/**
	 * 1-based page counter shared by the pull handlers, onResume and loadBookings.
	 */
	private int pageNum = 1;
	private String cityName;
	/**
	 * Backing list for BookingListAdapter.
	 */
	private List<T> items;
	private String countryCode;
    private TextView noticeText;
    private String hostId;
    /**
     * Comma-separated service ids last accepted by the server, first from the "service" extra.
     * restoreServices rolls back to this value, and it is replaced only when UpdateHostProfile
     * answers "1".
     */
    private String serviceType;
    /**
     * From the "status" extra, forced to "1" when a tag is present; only the value "0" is treated
     * specially.
     */
    private String statusFilter;
    private String provinceName;
    /**
     * From the "tag" extra. A non-empty tag locks the service icons, switch and edit link, and
     * makes row taps pass "manage_tag_pigeonhole" instead of "manage_tag_book".
     */
    private String sourceTag;
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        // Order matters below. bindViews fills the fields from extras and finds the views,
        // setupViews derives the switch and creates items and the adapter, and parseServiceParam
        // needs both serviceType and the icons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_book);
        
        // Created once here and reused by every request path below.
        dialogContainer = AppUtils.showProgressDialog(this);		
		bindViews();
		setupViews();		
		bindClickListeners();
		// Marks the service icons from the "service" extra, e.g. "1,8" selects bed and consult.
		parseServiceParam(serviceType);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The pull-to-refresh list puts its own loading header at position 0, so data rows
				// are shifted by one: tapping the first row gives position 1 and p 0.
				final int p = position -1;
				// Returns when p is past the last row or the row holds no item.
				if(p>=items.size()||items == null || items.size() <= 0 || items.get(p) == null) 
					return;
				// Online rows are HostingBookedInfo, read through hostingBookedList at the same
				// index as items.
				if(!ProgramHelper.getProgramController().isOffline()){
					
					// Cleared so a row without bill operations cannot reuse the previous tap's
					// values; it then ends in the toast below.
					firstBillUserId = null;
					lastBillUserId = null;
					lastBillRead = null;
					if(hostingBookedList != null && hostingBookedList.size() > 0 &&
							hostingBookedList.get(p).bill_op != null &&
							hostingBookedList.get(p).bill_op.size() > 0){
						ArrayList<ManageHostingBookedBean.BillOpInfo> bill_op = hostingBookedList.get(p).bill_op;
						
						// removeCanceledBills edits the row's own bill_op list in place, so the op
						// "7" entries are gone for good. getView later draws that row from the
						// shortened list.
						List<ManageHostingBookedBean.BillOpInfo> removeCanceledBills = removeCanceledBills(bill_op);
						
						// These three fields are cleared before each tap and set only when the row
						// still has bill operations after the canceled ones are dropped.
						if(removeCanceledBills.size() > 0){
							firstBillUserId = removeCanceledBills.get(0).billop_user_id;
							lastBillUserId = removeCanceledBills.get(removeCanceledBills.size()-1).billop_user_id;
							lastBillRead = removeCanceledBills.get(removeCanceledBills.size()-1).billop_read;
						}
					}
					// billId and isReview are read even when the row has no bill operations.
					billId = hostingBookedList.get(p).id;
					
					isReview = hostingBookedList.get(p).is_review;
					// With no remaining operation, or one with an empty user id, a generic error
					// toast is shown and nothing opens.
					if(firstBillUserId == null || "".equals(firstBillUserId) ){
						Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.exception), Toast.LENGTH_SHORT).show();
						return ;
					}
					// If the first remaining operation belongs to the signed-in user,
					// ActivityMyInvitationBooking opens; otherwise ActivityRequestBooking opens.
					// Both get the same extras, and bill_user_id carries the last operation's
					// user, not the first.
					if(firstBillUserId.equals(DisplayFormatter.getUserId(getProfile()))){
						Intent intent = new Intent(ActivityManageHostingBook.this, ActivityMyInvitationBooking.class);
						intent.putExtra("bill_id", billId);
					    intent.putExtra("bill_user_id",lastBillUserId);
					    intent.putExtra("is_review",isReview);
						// A non-empty sourceTag is passed on as "manage_tag_pigeonhole"; otherwise
						// "manage_tag_book" is sent.
						if(sourceTag!=null && !"".equals(sourceTag)){
							intent.putExtra("tag", "manage_tag_pigeonhole");
						}else{
							intent.putExtra("tag", "manage_tag_book");
						}
					    startActivity(intent);
					}else {
						Intent intent = new Intent(ActivityManageHostingBook.this, ActivityRequestBooking.class);
						intent.putExtra("bill_id", billId);
					    intent.putExtra("bill_user_id",lastBillUserId);
					    intent.putExtra("is_review",isReview);
					    if(sourceTag!=null && !"".equals(sourceTag)){
							intent.putExtra("tag", "manage_tag_pigeonhole");
						}else{
							intent.putExtra("tag", "manage_tag_book");
						}
					    startActivity(intent);
					}
				}else{
						// Offline rows come from the local store as HostPending and carry their
						// operations in getGalleries().
						if(items.get(p) instanceof HostPending){
							// Offline rows use the HostPending accessors for the same three
							// values, then the pending id and the auth flag as bill id and review
							// flag.
							final HostPending tmpItem = (HostPending) items.get(p);
							firstBillUserId = null;
							lastBillUserId = null;
							lastBillRead = null;
							if(tmpItem.getGalleries() != null &&
									tmpItem.getGalleries().size() > 0){
								// Filters the HostPending operation list in place, as in the
								// online branch.
								List<BillOperation> removeCanceledBills = removeCanceledBills(tmpItem.getGalleries());
								if(removeCanceledBills.size() > 0){
									firstBillUserId = removeCanceledBills.get(0).getUserId();
									lastBillUserId = removeCanceledBills.get(removeCanceledBills.size()-1).getUserId();
									lastBillRead = removeCanceledBills.get(removeCanceledBills.size()-1).getRead();
								}
							}
							billId = tmpItem.getPendingId();
							isReview = tmpItem.getUserAuthFlag();
						// Navigation depends on the boolean from LocalDataStore.deleteChatInfo for
						// this bill. That call runs before the user id check, so it happens even
						// when the tap ends in a toast. A false result shows the
						// offline-unavailable toast.
						if(LocalDataStore.deleteChatInfo(ProgramHelper.getContext(), billId)){
							// A missing first operation shows the offline-unavailable toast here,
							// not the generic error.
							if(firstBillUserId == null || "".equals(firstBillUserId) ){
								Toast.makeText(ProgramHelper.getContext(),ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
								return ;
							}
							if(firstBillUserId.equals(DisplayFormatter.getUserId(getProfile()))){
								Intent intent = new Intent(ActivityManageHostingBook.this, ActivityMyInvitationBooking.class);
								intent.putExtra("bill_id", billId);
							    intent.putExtra("bill_user_id",lastBillUserId);
							    intent.putExtra("is_review",isReview);
								if(sourceTag!=null && !"".equals(sourceTag)){
									intent.putExtra("tag", "manage_tag_pigeonhole");
								}else{
									intent.putExtra("tag", "manage_tag_book");
								}
							    startActivity(intent);
							}else {
								Intent intent = new Intent(ActivityManageHostingBook.this, ActivityRequestBooking.class);
								intent.putExtra("bill_id", billId);
							    intent.putExtra("bill_user_id",lastBillUserId);
							    intent.putExtra("is_review",isReview);
							    if(sourceTag!=null && !"".equals(sourceTag)){
									intent.putExtra("tag", "manage_tag_pigeonhole");
								}else{
									intent.putExtra("tag", "manage_tag_book");
								}
							    startActivity(intent);
							}
						}else{
							Toast.makeText(ProgramHelper.getContext(),ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
						}
					}
					
				}
			}
		});
		// Both directions branch on offline mode. Online, loadBookings handles the list and ends
		// the refresh in its callback; offline, the local store is read at once.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				pageNum = 1;
				isRefresh = true;
				if(!ProgramHelper.getProgramController().isOffline()){
					// The callback replaces the list because pageNum equals firstPage.
					loadBookings(pageNum);		
				}else{
					// The local store is paged with the page number passed as a string and
					// filtered by hostId.
					List<HostPending> requestsByUser = LocalDataStore.getRequestsByUser(ProgramHelper.getContext(), pageNum+"", hostId);
					if(requestsByUser != null && requestsByUser.size() > 0){
						// Cleared first, so page 1 replaces whatever pages were shown.
						items.clear();
						items.addAll((Collection<? extends T>) requestsByUser);
						listAdapter.notifyDataSetChanged();
						noticeText.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else{
						// An empty offline first page hides the list and shows the empty view.
						noticeText.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					final Runnable runnable = new Runnable(){
						@Override
						public void run() {
							listView.onRefreshComplete();
						}				
					};
					// The offline read finishes at once, so ending the refresh is posted 500 ms
					// later rather than called directly.
					handler.postDelayed(runnable,500);
				}
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				pageNum++;
				// Marks the load as an append.
				isRefresh = false;
				if(!ProgramHelper.getProgramController().isOffline()){
					loadBookings(pageNum);		
				}else{
					List<HostPending> requestsByUser = LocalDataStore.getRequestsByUser(ProgramHelper.getContext(), pageNum+"", hostId);
					if(requestsByUser != null && requestsByUser.size() > 0){
						// Offline pages append without clearing, e.g. page 2 rows follow page 1's.
						items.addAll((Collection<? extends T>) requestsByUser);
						listAdapter.notifyDataSetChanged();
						noticeText.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else{
						// Undoes the increment when the store has nothing more, so the next pull
						// asks for the same page again; e.g. an empty page 3 sets pageNum back to
						// 2, and the next pull tries 3 again.
						pageNum--;
					}
					
					final Runnable runnable = new Runnable(){
						@Override
						public void run() {
							listView.onRefreshComplete();
						}				
					};
					handler.postDelayed(runnable,500);
				}
			}
        });
	}
	// Drops the bill operations whose op code is "7" from the given list.
	private <T> List<T> removeCanceledBills(List<T> billOpList){
    	// Works in two passes over the same list: it first collects the indexes whose op is "7",
    	// then removes them. Elements of any other type are kept. The caller's list is changed and
    	// also returned.
    	List<Integer> cancelBills = new ArrayList<Integer>();
    	
    	if(billOpList == null && billOpList.size() <= 0) return billOpList;
    	final int size = billOpList.size();
    	// Both operation types are handled here: BillOperation from the local store and BillOpInfo
    	// from the server.
    	for(int i=0;i<size;i++){
    			if(billOpList.get(i) instanceof BillOperation){
						final BillOperation tmpItem = (BillOperation) billOpList.get(i);
						if(tmpItem.getBillOp().equals("7")){
							cancelBills.add(i);
						}
    			}else if(billOpList.get(i) instanceof ManageHostingBookedBean.BillOpInfo){
    				final ManageHostingBookedBean.BillOpInfo tmpItem = (ManageHostingBookedBean.BillOpInfo) billOpList.get(i);
	    			if(tmpItem.billop_bill_op.equals("7")){
						cancelBills.add(i);
					}
    			}
			}
			// Indexes are collected in ascending order, and each removal shifts later items left
			// by one, so each index is reduced by the count already removed. For [1, 3]:
			// remove(1), then remove(3 - 1 = 2), which is the old index 3.
			if(cancelBills.size() > 0){
				int minusIndex = 0;
				for(int i=0;i<cancelBills.size();i++){
					// Integer minus int unboxes to int, so List.remove(int) by index is chosen,
					// not remove(Object).
					billOpList.remove(cancelBills.get(i)-minusIndex);
					minusIndex++;
				}
			}
			return billOpList;
	}
	
	private void setupViews() { 
		// Cuts the city at its first "(", e.g. "Lyon (Rhone)" becomes "Lyon " with the trailing
		// space kept. A null or empty city gives "".
		final String modifiedCityName = (cityName != null && !"".equals(cityName)) ?
				cityName.contains("(")? cityName.substring(0,cityName.indexOf("(")) : cityName : "";
		DisplayFormatter.setNameWithId(countryCode, modifiedCityName, titleText);
		// A tagged screen always shows the switch in its on position.
		if(sourceTag!=null && !"".equals(sourceTag)){
			statusFilter = "1";
		}
		// Only "0" gives switchOn false; null or any other value gives true. The background
		// selection set here is overwritten by animateSwitch just below.
		if ("0".equals(statusFilter)){
			backgroundLayout.setSelected(true);
			switchOn = false;
		}else{
			backgroundLayout.setSelected(false);
			switchOn = true;
		}
        // Puts the knob where switchOn says, with no network request, unlike the tap path.
        animateSwitch(containerLayout, switchIcon, switchOn);
        
        // items, hostingBookedList and the adapter are created here, so onResume and the listeners
        // set in onCreate can use them.
        items = new ArrayList<T>();
		hostingBookedList = new ArrayList<ManageHostingBookedBean.HostingBookedInfo>();
		listAdapter  = new BookingListAdapter();
		listView.setAdapter(listAdapter);
		// BOTH turns on pull-down refresh and pull-up paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Without a user id, nothing is loaded or redrawn; only the analytics event and the
		// connection view run.
		if(UiHelper.hasUserId()){
			// Reloads only while on the first page. After paging further, returning to this screen
			// just redraws the loaded rows.
			if(pageNum == firstPage){
				if(!ProgramHelper.getProgramController().isOffline()){
					// Online, the dialog is dismissed in the request callback.
					loadFirstPage();		
				}else{
					pageNum=1;
					List<HostPending> requestsByUser = LocalDataStore.getRequestsByUser(ProgramHelper.getContext(), pageNum+"", hostId);
					if(requestsByUser != null && requestsByUser.size() > 0){
						items.clear();
						items.addAll((Collection<? extends T>) requestsByUser);
						noticeText.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
						noticeText.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
					}
					// The offline path ends here, so the progress dialog is dismissed at once.
					if(dialogContainer != null)
						dialogContainer.dismiss();
				}
			}
			// Redraws rows even when no reload happened, e.g. after a detail screen changed read
			// flags kept in the row objects.
			listAdapter.notifyDataSetChanged();
		}	
		AnalyticsTracker.logEvent("Edit Host Simple");
		// Paired with disconnect in onPause.
		connectionStateView.connect(getProfile());
	}
	
	private void bindViews() { 
		// Extras are read before any view work, because setupViews and parseServiceParam use them.
		final Intent preIntent = getIntent();
		hostId = preIntent.getStringExtra("host_id");
		sourceTag = preIntent.getStringExtra("tag");
		serviceType = preIntent.getStringExtra("service");
		cityName = preIntent.getStringExtra("city");
		provinceName = preIntent.getStringExtra("province");
		countryCode = preIntent.getStringExtra("country");
		statusFilter = preIntent.getStringExtra("status");
		listView = (PullToRefreshListView) findViewById(R.id.lv_list_book);
		bedIcon = (ImageView) findViewById(R.id.iv_service_bed);
		coffeeIcon = (ImageView) findViewById(R.id.iv_service_coffee);
		guideIcon = (ImageView) findViewById(R.id.iv_service_guide);
		consultIcon = (ImageView) findViewById(R.id.iv_service_consult);
		backIcon = (ImageView) findViewById(R.id.iv_back);
		editPlanText = (TextView) findViewById(R.id.tv_edit_plan);
		titleText = (TextView) findViewById(R.id.tv_title);
        containerLayout = (FrameLayout) findViewById(R.id.fl_contain);
        switchIcon = (ImageView) findViewById(R.id.iv_switch_open);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		backgroundLayout = (LinearLayout) findViewById(R.id.ll_bg);
		emptyView = findViewById(R.id.lt_travel_plan);
		searchHintText = (TextView) findViewById(R.id.tv_search);
		searchHostsLayout = (LinearLayout) findViewById(R.id.ll_search_hosts);
		
        connectionStateView = (ControlConnectionState) findViewById(R.id.pnlStates);
	}
	
	/**
	 * Each click comes back to onClick, which switches on the view id.
	 */
	private void bindClickListeners() {
		backIcon.setOnClickListener(this);
		bedIcon.setOnClickListener(this);
		coffeeIcon.setOnClickListener(this);
		guideIcon.setOnClickListener(this);
		consultIcon.setOnClickListener(this);
		editPlanText.setOnClickListener(this);
		containerLayout.setOnClickListener(this);
		searchHostsLayout.setOnClickListener(this);
		connectionStateView.setListener(this);
	}
	/**
	 * Measures with UNSPECIFIED specs, so it returns the view's natural width even before the
	 * first layout pass.
	 */
	private int measureWidth(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }
    /**
     * Places the knob without a request. The slide distance is parent width minus knob width: with
     * 120 and 50 it is 70, so on goes from 0 to -70 and off from -70 to 0. The parent's selection
     * is the opposite of switchState, and backgroundLayout's equals it.
     */
    private void animateSwitch(final ViewGroup parent, final View target, final boolean switchState){
        final int white = measureWidth(target);
        final int distance = measureWidth(parent) - white;
        ObjectAnimator animator;
        if (switchState) {
        	backgroundLayout.setSelected(true);
            animator = ObjectAnimator.ofFloat(target, "translationX", 0.0F, -distance);
        } else {
        	backgroundLayout.setSelected(false);
            animator = ObjectAnimator.ofFloat(target, "translationX", -distance, 0.0F);
        }
        parent.setSelected(!switchState);
        animator.setDuration(100L);
        animator.setRepeatCount(0);
        animator.start();
    }
    /**
     * Takes the state before the tap and moves the other way. When switchState is true, the knob
     * goes from -distance back to 0 and setHostOnline sends status "0", matching setupViews, where
     * status "0" gives switchOn false. The caller flips switchOn afterwards.
     */
    private void animateSwitchAndSync(final ViewGroup parent, final View target, final boolean switchState){
        final int white = measureWidth(target);
        final int distance = measureWidth(parent) - white;
        ObjectAnimator animator;
        if (switchState) {
        	backgroundLayout.setSelected(false);
        	animator = ObjectAnimator.ofFloat(target, "translationX", -distance, 0.0F);
        	// The dialog is dismissed by the SetHostOnOff callback. A failed answer shows a toast
        	// but leaves the knob and switchOn where the tap moved them.
        	dialogContainer.show();
			setHostOnline();
        } else {
        	backgroundLayout.setSelected(true);
        	animator = ObjectAnimator.ofFloat(target, "translationX", 0.0F, -distance);
        	dialogContainer.show();
			setHostOffline();
        }
        // After a tap from true, the parent is selected, the same as animateSwitch(false) leaves
        // it, so both methods agree on each final state.
        parent.setSelected(switchState);
        animator.setDuration(100L);
        animator.setRepeatCount(0);
        animator.start();
    }
    
    /**
     * Joins the ids of the selected icons with commas in icon order, e.g. bed and guide give
     * "1,4". No selection gives "".
     */
    private String buildServiceParam(){
    	final StringBuffer serviceIds = new StringBuffer();
    	final List<String> selectedService = new ArrayList<String>();
    	if(serviceSelected[0]) {
    		selectedService.add("1");
    	}
    	if(serviceSelected[1]) {
    		selectedService.add("2");
    	}
    	if(serviceSelected[2]) {
    		selectedService.add("4");
    	}
    	if(serviceSelected[3]) {
    		selectedService.add("8");
    	}
    	if (selectedService.size() > 0) {
    		for (int i = 0; i < selectedService.size(); i++) {
    			// A comma goes before every id but the first.
    			if(i > 0) {
    				serviceIds.append(",").append(selectedService.get(i));
    			}else{
	    			serviceIds.append(selectedService.get(i));
    			}
    		}
    	} else {
    		serviceIds.append("");
		}
		return serviceIds.toString();
    }
	/**
	 * Clears all four flags and then sets those whose exact id appears. Ids are split on commas
	 * after the outer trim only, so "1, 4" marks bed but not guide, because " 4" does not match.
	 */
	private void parseServiceParam(final String serviceStr) {
		serviceSelected[0] = false;
		serviceSelected[1] = false;
		serviceSelected[2] = false;
		serviceSelected[3] = false;
		// With a null or empty string, every flag ends false but the icons keep their previous
		// selection.
		if (!"".equals(serviceStr) && serviceStr != null) {
			final String[] services = serviceStr.trim().split(",");
			
			for (int i=0; i<services.length; i++) {
				if ("1".equals(services[i])) {
					serviceSelected[0] = true;
				}
				if ("2".equals(services[i])) {
					serviceSelected[1] = true;
				}
				if ("4".equals(services[i])) {
					serviceSelected[2] = true;
				}
				if ("8".equals(services[i])) {
					consultIcon.setSelected(true);
					serviceSelected[3] = true;
				}
				// Icons are synced inside the loop, so they match the flags once the last id is
				// read.
				bedIcon.setSelected(serviceSelected[0]);
				coffeeIcon.setSelected(serviceSelected[1]);
				guideIcon.setSelected(serviceSelected[2]);
				consultIcon.setSelected(serviceSelected[3]);
			}
		}
	}
	
	private void loadFirstPage() {
		loadBookings(firstPage);
	}
	
	/**
	 * Does nothing offline; every caller checks offline mode first.
	 */
	private void loadBookings(final int pageNum) {
        if(!ProgramHelper.getProgramController().isOffline()){
		// The signature is built from the profile and the action name, which is also sent as
		// "action".
		final String signature = DisplayFormatter.buildSignature(getProfile(), "ManageHostPlansDetailBookingsNew");
		final RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session is added only when it is not empty.
		if (AppUtils.getSessionId(ActivityManageHostingBook.this) != null && !"".equals(AppUtils.getSessionId(ActivityManageHostingBook.this))) {
			params.put("session", AppUtils.getSessionId(ActivityManageHostingBook.this));
		}
		
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
		.cancel(this)
		.addParam("signature", signature)
		.addParam("action", "ManageHostPlansDetailBookingsNew")
		.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
		.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
		.addParam("HostId", hostId)
		.addParam("pageNum", String.valueOf(pageNum))//Paging
		.setMode(RequestMode.DEFAULT)
		.execute(new JsonCallback<ManageHostingBookedBean>(ManageHostingBookedBean.class) {
			
			@Override
			public void onResponse(final boolean fromCache, final ManageHostingBookedBean result1, final Request request, final Response response) {
				// With a null response, neither the refresh indicator nor the progress dialog is
				// ended.
				if (response != null) {
					if (response.isSuccessful()) {
						if (result1 != null && result1.list != null && result1.list.size() > 0) {
							noticeText.setVisibility(View.GONE);
					        emptyView.setVisibility(View.GONE);
					        listView.setVisibility(View.VISIBLE);
							// Page 1 replaces hostingBookedList with the response list; later
							// pages append to it. items is then rebuilt from the whole list, e.g.
							// 20 + 20 rows give 40 items.
							if (pageNum == firstPage) {
								hostingBookedList = result1.list;
							} else {
								hostingBookedList.addAll(result1.list);
							}
							items.clear();
							items.addAll((Collection<? extends T>) hostingBookedList);
							listAdapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							if(dialogContainer != null)
								dialogContainer.dismiss();
							// The response, turned back into JSON, is also handed to
							// cacheHostInfo.
							cacheHostInfo(ResponseHelpter.optObject(result1));
						} else {
							// An empty first page shows the empty view with the travel-search
							// hint. An empty later page keeps the rows already shown, and pageNum
							// stays advanced.
							if (pageNum == firstPage) {
								emptyView.setVisibility(View.VISIBLE);
								noticeText.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
								searchHintText.setText(ProgramHelper.getString(R.string.search_for_travel));
							}
							listView.onRefreshComplete();
						}
						if(dialogContainer != null)
							dialogContainer.dismiss();
					}else {
						listView.onRefreshComplete();
						if(dialogContainer != null)
							dialogContainer.dismiss();
					}
				}
			}
		});
        }
	}
	private void cacheHostInfo(final String json){
		// Imports the JSON into LocalDataStore under the current account key.
		LocalDataStore.importTravelBills(ProgramHelper.getContext(), json, getAccountKey());
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			// The four service icons share one pattern. Offline, the tap does nothing; with a tag,
			// the info dialog opens. Otherwise the flag and icon flip at once, and the request is
			// sent only when a country code is known. Without one, the change stays local and
			// serviceType keeps its old value.
			case R.id.iv_service_bed:
				if(!ProgramHelper.getProgramController().isOffline()){
					if(sourceTag == null || "".equals(sourceTag)){
				serviceSelected[0] = !serviceSelected[0];
				bedIcon.setSelected(serviceSelected[0]);
				if(countryCode != null && !"".equals(countryCode)){
					updateServiceOptions();
					}
				}else{
					redirectToSplashIfNeeded();
					}
				}
				break;
			case R.id.iv_service_coffee:
				if(!ProgramHelper.getProgramController().isOffline()){
					if(sourceTag == null || "".equals(sourceTag)){
				serviceSelected[1] = !serviceSelected[1];
				coffeeIcon.setSelected(serviceSelected[1]);
				if(countryCode != null && !"".equals(countryCode)){
					updateServiceOptions();
					}
				}else{
					redirectToSplashIfNeeded();
				}
				}
				break;
			case R.id.iv_service_guide:
				if(!ProgramHelper.getProgramController().isOffline()){	
					if(sourceTag == null || "".equals(sourceTag)){
				serviceSelected[2] = !serviceSelected[2];
				guideIcon.setSelected(serviceSelected[2]);
				if(countryCode != null && !"".equals(countryCode)){
					updateServiceOptions();
					}
				}else{
					redirectToSplashIfNeeded();
				}
				}
				break;
			case R.id.iv_service_consult:
				if(!ProgramHelper.getProgramController().isOffline()){	
					if(sourceTag == null || "".equals(sourceTag)){
				serviceSelected[3] = !serviceSelected[3];
				consultIcon.setSelected(serviceSelected[3]);
				if(countryCode != null && !"".equals(countryCode)){
					updateServiceOptions();
					}
				}else{
					redirectToSplashIfNeeded();
				}
				}
				break;
			// Closes the screen with no result set.
			case R.id.iv_back:
				finish();
				break;
			// The switch is ignored offline and on tagged screens.
			case R.id.fl_contain:
				if(!ProgramHelper.getProgramController().isOffline()){	
					if(sourceTag == null || "".equals(sourceTag)){
				// Called with the old state before switchOn flips; see animateSwitchAndSync.
				animateSwitchAndSync(containerLayout, switchIcon, switchOn);
				switchOn = !switchOn;
					}
				}
				break;
			// Opens ActivityEditHost for a result under requestCode; on a tagged screen the info
			// dialog opens instead.
			case R.id.tv_edit_plan:
				if(!ProgramHelper.getProgramController().isOffline()){	
					if(sourceTag == null || "".equals(sourceTag)){
				final Intent intent = new Intent();
				intent.setClass(ActivityManageHostingBook.this, ActivityEditHost.class);
				intent.putExtra("host_id", hostId);
				startActivityForResult(intent, requestCode);	
					}else{
						redirectToSplashIfNeeded();
					}
				}
				break;
			// Passes a County built from this screen's city, province and country code to
			// ActivityHost. The country name is filled only when the profile's city data knows the
			// code.
			case R.id.ll_search_hosts:
				if(!ProgramHelper.getProgramController().isOffline()){
					final Intent searchLocation = new Intent();
					CountryAndCityBean.County county = new CountryAndCityBean.County();
					county.city_en = cityName;
					county.province_en = provinceName;
					county.code = countryCode;
					CountryEntry findCountry = getProfile().getCities().getLanguageItem(countryCode);
					if(findCountry != null)
						county.country = findCountry.getName();
					searchLocation.setClass(ActivityManageHostingBook.this, ActivityHost.class);
					searchLocation.putExtra("search_location", county);
					startActivity(searchLocation);
				}
				break;
			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only a result code of 1 from the edit screen counts. This activity then passes result 1
		// back to its caller and finishes; other results are ignored.
		if(requestCode==this.requestCode && resultCode==this.requestCode){
			setResult(this.requestCode);
			ActivityManageHostingBook.this.finish();
		}
	}	
	/**
	 * The dialog shown here is dismissed by the UpdateHostProfile callback. Every answer
	 * dismisses it, and an answer other than "1" sets the icons back to the last accepted
	 * services.
	 */
	private void updateServiceOptions() {
		dialogContainer.show();
		updateHostProfile();
	}
	/**
	 * Resets the flags and icons to serviceType, the last set the server accepted.
	 */
	private void restoreServices() {
		parseServiceParam(serviceType);
		// Set again here because parseServiceParam leaves the icons alone for a null or empty
		// string, e.g. when serviceType is "" all icons must be cleared.
		bedIcon.setSelected(serviceSelected[0]);
		coffeeIcon.setSelected(serviceSelected[1]);
		guideIcon.setSelected(serviceSelected[2]);
		consultIcon.setSelected(serviceSelected[3]);
	}
	private void updateHostProfile(){
        if(!ProgramHelper.getProgramController().isOffline()){
		final String signature = DisplayFormatter.buildSignature(getProfile(), "UpdateHostProfile");
		// The service string is built before the request and kept in the callback; on success it
		// becomes the new serviceType.
		final String service = buildServiceParam();
		final RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(ActivityManageHostingBook.this) != null && !"".equals(AppUtils.getSessionId(ActivityManageHostingBook.this))) {
			params.put("session", AppUtils.getSessionId(ActivityManageHostingBook.this));
		}
		
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
		.cancel(this)
		.addParam("signature", signature)
		.addParam("action", "UpdateHostProfile")
		.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
		.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
		.addParam("HostId", hostId)
		.addParam("host_country", countryCode)
		.addParam("host_city",cityName)
		.addParam("service", service)
		.setMode(RequestMode.NO_CACHE)
		.execute(new JsonCallback<UpdateBean>(UpdateBean.class) {
			
			@Override
			public void onResponse(final boolean fromCache, final UpdateBean result, final Request request, final Response response) {
				if (response != null) {
					if (response.isSuccessful()) {
						if (result != null && result.list != null && result.list.size() > 0) {
							updateStatusList = result.list;
							// Only the first status in the answer is checked.
							updateStatus = updateStatusList.get(0);
							// Only "1" keeps the change. Any other value, an empty list or an
							// unsuccessful HTTP answer calls restoreServices. Every one of these
							// dismisses the dialog, but a null response does not.
							if ("1".equals(updateStatus.update_status)) {
								serviceType = service;
								dialogContainer.dismiss();
							} else {
								restoreServices();
								dialogContainer.dismiss();
							}
						} else {
							restoreServices();
							dialogContainer.dismiss();
						}
					}else {
						restoreServices();
						dialogContainer.dismiss();
					}
				}
			}
		});
    }
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	// Any key press dismisses the progress dialog before the default key handling, such as
    	// back closing the screen.
    	if(dialogContainer != null) 
    		dialogContainer.dismiss();
    	if(dialogContainer != null) 
    		dialogContainer.dismiss();
		return super.onKeyDown(keyCode, event);
	};
	
	/**
	 * Sends status "0" for this host. The answer counts as success only when the first returned
	 * status is also "0", which shows the toast_info_open_host message; other answers show the
	 * connection toast. "Show Host" is logged whenever the list is not null.
	 */
	private void setHostOnline(){
        if(!ProgramHelper.getProgramController().isOffline()){
		final String signature = DisplayFormatter.buildSignature(getProfile(), "SetHostOnOff");
		final RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(ActivityManageHostingBook.this) != null && !"".equals(AppUtils.getSessionId(ActivityManageHostingBook.this))) {
			params.put("session", AppUtils.getSessionId(ActivityManageHostingBook.this));
		}
		
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
		.cancel(this)
		.addParam("signature", signature)
		.addParam("action", "SetHostOnOff")
		.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
		.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
		.addParam("HostId", hostId)
		.addParam("status", "0")
		.setMode(RequestMode.NO_CACHE)
		.tag("FragmentManageHosting")
		.execute(new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {
			
			@Override
			public void onResponse(final boolean fromCache, final SwitchStateBean result, final Request request, final Response response) {
				if (response != null) {
					if (response.isSuccessful()) {
						if (result != null && result.list != null) {
							AnalyticsTracker.logEvent("Show Host");
							if("0".equals(result.list.get(0).status)){
								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.toast_info_open_host), Toast.LENGTH_SHORT).show();
								dialogContainer.dismiss();
							}else{
								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
								dialogContainer.dismiss();
							}
						}else{
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
							dialogContainer.dismiss();
						}
					}else {
						// An unsuccessful HTTP answer only closes the dialog, with no toast.
						dialogContainer.dismiss();
					}
				}
			}
		});	
    }
	}
	
	/**
	 * Mirror of setHostOnline: it sends status "1", expects "1" back for the closing_not_show
	 * toast, and logs "Hide Host".
	 */
	private void setHostOffline(){
        if(!ProgramHelper.getProgramController().isOffline()){
		final String signature = DisplayFormatter.buildSignature(getProfile(), "SetHostOnOff");
		final RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(ActivityManageHostingBook.this) != null && !"".equals(AppUtils.getSessionId(ActivityManageHostingBook.this))) {
			params.put("session", AppUtils.getSessionId(ActivityManageHostingBook.this));
		}
		
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
		.cancel(this)
		.addParam("signature", signature)
		.addParam("action", "SetHostOnOff")
		.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
		.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
		.addParam("HostId", hostId)
		.addParam("status", "1")
		.setMode(RequestMode.DEFAULT)
		.tag("FragmentManageHosting")
		.execute(new JsonCallback<SwitchStateBean>(SwitchStateBean.class) {
			
			@Override
			public void onResponse(final boolean fromCache, final SwitchStateBean result, final Request request, final Response response) {
				if (response != null) {
					if (response.isSuccessful()) {
						if (result != null && result.list != null) {
									AnalyticsTracker.logEvent("Hide Host");
								if("1".equals(result.list.get(0).status)){
									Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.closing_not_show), Toast.LENGTH_SHORT).show();
									dialogContainer.dismiss();
								}else{
									Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
									dialogContainer.dismiss();
								}
						}else{
							dialogContainer.dismiss();
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
						}
					}else {
						dialogContainer.dismiss();
					}
				}
			}
		});
    }
	}

	/**
	 * Stops the connection view started in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		connectionStateView.disconnect();
	}

	/**
	 * Required by the base class; nothing is done here.
	 */
	@Override
	public void getServerClient() {
		
	}

	@Override
	public void initFacebook() {
		
	}

	@Override
	public void onLoading(final boolean state) {
		
	}
	
	/**
	 * Shows an information dialog; despite the name, nothing is redirected. The dialog is 80
	 * pixels narrower than the display, can be cancelled by back or by an outside tap, and is
	 * closed directly by its OK view.
	 */
	@SuppressLint("InflateParams")
	public void redirectToSplashIfNeeded(){
		final DialogExtended dialog = new DialogExtended(ActivityManageHostingBook.this, R.style.MyDialogTheme);
		final LayoutInflater inflater = LayoutInflater.from(ActivityManageHostingBook.this);
		final View contentView = inflater.inflate(R.layout.hp_layout_archived_limting, null);
		dialog.setContentView(contentView);
		final TextView buttonOk = (TextView) contentView.findViewById(R.id.ok);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = display.getWidth() - 80;
		dialog.getWindow().setAttributes(params);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		// Shown through a DialogContainer wrapper, while the OK listener dismisses the
		// DialogExtended itself.
		new DialogContainer(dialog).show();
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Looks each row's views up once and keeps them on the recycled view's tag. Its own Handler,
	 * created while getView runs on the main thread, posts image updates back to that thread.
	 */
	class HostingViewHolder {
		ImageView trustIcon;
        ImageView  avatarIcon;
        ImageView  flagIcon;
        TextView  nameText;
        TextView  areaText;
        TextView  stayTimeText;
        TextView  travelStateText;
        TextView arriveTimeText;
        TextView modifyTimeText;
        ImageView gotoIcon;
        ImageView comingIcon;
        LinearLayout labelLayout;
        ImageView redDotIcon;
        Handler handler = new Handler();
        ImageView vipIcon;
        /**
         * Replaced on every loadFlag call for a known country.
         */
        AvatarIconListener flagCallback;
		
		public HostingViewHolder(final View view) {
			this.trustIcon = (ImageView) view.findViewById(R.id.iv_trust);
			this.avatarIcon = (ImageView) view.findViewById(R.id.iv_head);
			this.flagIcon = (ImageView) view.findViewById(R.id.iv_flag);
			this.gotoIcon = (ImageView) view.findViewById(R.id.iv_manage_goto);
			this.comingIcon = (ImageView) view.findViewById(R.id.iv_manage_coming);
			this.redDotIcon = (ImageView) view.findViewById(R.id.iv_red_point);
			this.vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
			this.nameText = (TextView) view.findViewById(R.id.tv_name);
			this.areaText = (TextView) view.findViewById(R.id.tv_area);
			this.travelStateText = (TextView) view.findViewById(R.id.tv_travel_state);
			this.modifyTimeText = (TextView) view.findViewById(R.id.tv_modify_time);
			this.stayTimeText = (TextView) view.findViewById(R.id.tv_stay_time);
			this.arriveTimeText = (TextView) view.findViewById(R.id.tv_arrive_time);
			this.labelLayout = (LinearLayout) view.findViewById(R.id.ll_lable);
		}
		/**
		 * Sets the avatar from two paths: the async listener and an immediately available
		 * drawable. Each checks that the avatar's tag still equals url, so a recycled row that now
		 * shows another user keeps its image. The caller sets the tag first; with a null tag
		 * neither path applies.
		 */
		public void loadAvatar(final String url){
			final  AvatarLoader loader = new AvatarLoader(url);
			loader.loadIcon(new IconListener() {	
				@Override
				public void onIconLoaded(final BitmapDrawable bmd) {
					handler.post(new Runnable() {			
						@Override
						public void run() {
							if(avatarIcon.getTag() != null && url.equals(avatarIcon.getTag()))
								avatarIcon.setImageBitmap(bmd.getBitmap());							
						}
					});
				}
			});
			// A drawable already held by the loader is shown without waiting for the listener.
			final BitmapDrawable tmpBmd = loader.getDrawable();
			if(tmpBmd != null)
			handler.post(new Runnable() {		
				@Override
				public void run() {
					if(avatarIcon.getTag() != null && url.equals(avatarIcon.getTag()))
						avatarIcon.setImageBitmap(tmpBmd.getBitmap());						
				}
			});
		}
		/**
		 * Looks the code up in the profile's city data. Unknown codes, and known codes whose flag
		 * bitmap is not yet ready, show the default flag. A late bitmap replaces it only if the
		 * tag still holds the same code.
		 */
		public void loadFlag(final String flagCode) {
			final CountryEntry findCountry = getProfile().getCities().getLanguageItem(flagCode);
        	if(findCountry != null) {
				final CountryItem item = new CountryItem(getProfile(), findCountry);
				flagCallback = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable drawable) {
						handler.post(new Runnable() {			
							@Override
							public void run() {
								if(flagIcon.getTag() != null && item.getCode().equals(flagIcon.getTag()))
									flagIcon.setImageBitmap(drawable.getBitmap());
							}
						});
					}
				};
				// The tag is set before the listener is added, so a callback that fires at once
				// already finds the matching code.
				flagIcon.setTag(item.getCode());
				item.addListener(flagCallback);
				final BitmapDrawable tmpBmd = item.getFlag();
				if (tmpBmd != null) {
					handler.post(new Runnable() {		
						@Override
						public void run() {
							if(flagIcon.getTag() != null && item.getCode().equals(flagIcon.getTag()))
								flagIcon.setImageBitmap(tmpBmd.getBitmap());
						}
					});
				} else {
					flagIcon.setImageResource(R.drawable.ic_flag_default);
				}
			}else {
				flagIcon.setImageResource(R.drawable.ic_flag_default);
			}
		}
	}
	
	class BookingListAdapter extends BaseAdapter {

		/**
		 * The row count follows items; the pull-to-refresh header is not counted here.
		 */
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(final int position) {
			return items.get(position);
		}

		/**
		 * Every row reports id 0; the click handler uses the position only.
		 */
		@Override
		public long getItemId(final int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			HostingViewHolder holder = null;
			// Inflates and tags a new holder only when there is no recycled view; otherwise the
			// holder from the tag is reused.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_manage_pending, null);
				holder = new HostingViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HostingViewHolder) convertView.getTag();
			}
			// An empty items list returns a null view. getCount is then 0, so the list does not
			// normally ask for one.
			if(items != null && items.size() > 0){
				if(items.get(position) instanceof ManageHostingBookedBean.HostingBookedInfo){
					// Reads the booking from hostingBookedList, not from items, relying on the two
					// lists sharing indexes after each load.
					currentBooking = hostingBookedList.get(position);
					if(currentBooking != null){
						// Picks the avatar and flag from the level computed over the traveler's
						// five visibility fields: 8 shows ic_user_dele, 4 the banned avatar, 2 a
						// real flag with the group avatar, and 1 a real flag and avatar. Any other
						// level leaves whatever the recycled view showed.
						final int showHideLev = PermissionChecker.computeAccessLevel(currentBooking.traveler_user_show_hide,
									currentBooking.traveler_user_restrictions, 
									currentBooking.traveler_user_profiletype,
									currentBooking.traveler_user_susp,
									currentBooking.traveler_user_suspsrv);
						if(showHideLev == 8){
							holder.avatarIcon.setImageResource(R.drawable.ic_user_dele);
							holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
						}else if(showHideLev == 4){
							holder.avatarIcon.setImageResource(R.drawable.ic_user_avatar_banned);
							holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
						}else if(showHideLev == 2){
							holder.loadFlag(currentBooking.traveler_user_country);
							holder.avatarIcon.setImageResource(R.drawable.avatar_group);
						}else if(showHideLev == 1){
							holder.loadFlag(currentBooking.traveler_user_country);
							final String avatarUrl = currentBooking.traveler_avartar_url;
							 // The URL is stored as the tag before loading. An empty URL clears
							 // the tag and image, so loadAvatar's checks never apply an image.
							 if(avatarUrl != null && !"".equals(avatarUrl)){
							 holder.avatarIcon.setTag(avatarUrl);
							 holder.loadAvatar(avatarUrl);
							 }else{
							 holder.avatarIcon.setTag(null);
							 holder.avatarIcon.setImageDrawable(null);
							 holder.loadAvatar(avatarUrl);
							 }
						}
						DisplayFormatter.setStarBadge(holder.trustIcon, currentBooking.traveler_user_is_vip, currentBooking.traveler_auth_flag);
						DisplayFormatter.setCityText(currentBooking.going_to_country, currentBooking.going_to_city, holder.areaText);
						holder.nameText.setText(DisplayFormatter.joinNames(currentBooking.traveler_first_name, currentBooking.traveler_last_name));
						// bill_op may already be shorter than the server sent it, because a tap on
						// this row removes its op "7" entries in place.
						if(currentBooking.bill_op != null && currentBooking.bill_op.size() > 0){
							billOpList = currentBooking.bill_op;
							currentBillOp = billOpList.get(0);
								// The first operation's owner decides the arrow icon and the role
								// icon style: the coming icon with colored roles for the signed-in
								// user, the goto icon with gray roles for anyone else.
								if(currentBillOp.billop_user_id.equals(DisplayFormatter.getUserId(getProfile()))){
									holder.gotoIcon.setVisibility(View.GONE);
									holder.comingIcon.setVisibility(View.VISIBLE);
									DisplayFormatter.showRoleIcons(holder.labelLayout,
											currentBooking.bill_services);
								}else{
									holder.gotoIcon.setVisibility(View.VISIBLE);
									holder.comingIcon.setVisibility(View.GONE);
									DisplayFormatter.showGrayRoleIcons(holder.labelLayout,
											currentBooking.bill_services);
								}
								// A red dot replaces the time only when the last operation is by
								// someone else and its billop_read is "0". The time shown is
								// the last operation's, or blank when that date is missing.
								if(!billOpList.get(billOpList.size()-1).billop_user_id.equals(DisplayFormatter.getUserId(getProfile()))){
									if("0".equals(billOpList.get(billOpList.size()-1).billop_read)){
										holder.redDotIcon.setVisibility(View.VISIBLE);
										holder.modifyTimeText.setVisibility(View.GONE);
									}else{
										holder.redDotIcon.setVisibility(View.GONE);
										holder.modifyTimeText.setVisibility(View.VISIBLE);
										if(billOpList.get(billOpList.size()-1).billop_date_time != null && !"".equals(billOpList.get(billOpList.size()-1).billop_date_time))
											holder.modifyTimeText.setText(DateFormatter.formatDateTime(billOpList.get(billOpList.size()-1).billop_date_time));
										else
											holder.modifyTimeText.setText("");
									}
								}else{
									holder.redDotIcon.setVisibility(View.GONE);
									holder.modifyTimeText.setVisibility(View.VISIBLE);
									if(billOpList.get(billOpList.size()-1).billop_date_time != null && !"".equals(billOpList.get(billOpList.size()-1).billop_date_time))
										holder.modifyTimeText.setText(DateFormatter.formatDateTime(billOpList.get(billOpList.size()-1).billop_date_time));
									else
										holder.modifyTimeText.setText("");
								}
						}
						// DATE & TIME
						if (!"".equals(currentBooking.arrival_date) && !"".equals(currentBooking.departure_date)) {
							holder.arriveTimeText.setText(DateFormatter.formatDate(currentBooking.arrival_date));
							final String staysTime = DateFormatter.countNights(currentBooking.departure_date, currentBooking.arrival_date);
							if(staysTime!=null && !"".equals(staysTime)){
								if(staysTime.equals("1") || staysTime.equals("0"))
									holder.stayTimeText.setText(staysTime + " " + ProgramHelper.getString(R.string.night));
								else
									holder.stayTimeText.setText(staysTime + " " + ProgramHelper.getString(R.string.nights));
							}else{
								holder.stayTimeText.setText(ProgramHelper.getString(R.string.no_sure));
							}
						} else {
							holder.arriveTimeText.setText("");
							holder.stayTimeText.setText("");
						}
						// The VIP icon is hidden on every row.
						holder.vipIcon.setVisibility(View.GONE);
						// Each known bill status picks a text and a color. "-1" and "-3" both show
						// the canceled text in gray, and any unlisted value shows
						// manage_state_wrong_state in red.
						if("0".equals(currentBooking.bill_status)){
							 holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_pending));
							 holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
						}else if("1".equals(currentBooking.bill_status)){
							 holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_booked));
							 holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
						}else if("-1".equals(currentBooking.bill_status)){
							 holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_canceled));
							 holder.travelStateText.setTextColor(Color.rgb(119, 121, 124));
						}else if("-2".equals(currentBooking.bill_status)){
							 holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_declined));
							 holder.travelStateText.setTextColor(Color.rgb(251, 82, 64));
						}else if("-3".equals(currentBooking.bill_status)){
							 holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_canceled));
							 holder.travelStateText.setTextColor(Color.rgb(119, 121, 124));
						}else if("4".equals(currentBooking.bill_status)){
							holder.travelStateText.setText(ProgramHelper.getString(R.string.bill_status_to_be_completed));
							holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
						}else if("5".equals(currentBooking.bill_status)){
							holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_state_completed));
							holder.travelStateText.setTextColor(Color.rgb(119, 121, 124));
						}else {
							holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_state_wrong_state));
							holder.travelStateText.setTextColor(Color.rgb(250, 0, 0));
						}
					}
				}
				else if(items.get(position) instanceof HostPending){
					final HostPending tmpItem = (HostPending) items.get(position);
					if(tmpItem != null){
						// The same level branches as the online row, fed with the address, phone,
						// birthday, country and location getters.
						final int showHideLev = PermissionChecker.computeAccessLevel(tmpItem.getAddress(),
								tmpItem.getPhone(), 
								tmpItem.getUserBirthday(),
								tmpItem.getUserCountry(),
								tmpItem.getUserLocation());
							if(showHideLev == 8){
								holder.avatarIcon.setImageResource(R.drawable.ic_user_dele);
								holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
							}else if(showHideLev == 4){
								holder.avatarIcon.setImageResource(R.drawable.ic_user_avatar_banned);
								holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
							}else if(showHideLev == 2) {
								holder.loadFlag(tmpItem.getGender());
									holder.avatarIcon.setImageResource(R.drawable.avatar_group);
							}else if(showHideLev == 1){
								holder.loadFlag(tmpItem.getGender());
								final String avatarUrl = tmpItem.getModifyDate();
 								if(avatarUrl != null && !"".equals(avatarUrl)){
									holder.avatarIcon.setTag(avatarUrl);
									holder.loadAvatar(avatarUrl);
								}else{
									holder.avatarIcon.setTag(null);
									holder.avatarIcon.setImageDrawable(null);
									holder.loadAvatar(avatarUrl);
								}
							}
						DisplayFormatter.setCityText(tmpItem.getHostCountry(), tmpItem.getHostProvince(), holder.areaText);
						DisplayFormatter.setStarBadge(holder.trustIcon, tmpItem.getUserLastName(), tmpItem.getGuestCount());
						holder.nameText.setText(DisplayFormatter.joinNames(tmpItem.getStatus(), tmpItem.getMessage()));
						
						if(tmpItem.getGalleries() != null &&
								tmpItem.getGalleries().size() > 0){
							// This list is not filtered here; its op "7" entries are gone only if
							// the row was already tapped.
							List<BillOperation> removeCanceledBills = tmpItem.getGalleries();
							final BillOperation tmpBillOp = removeCanceledBills.get(0);
							if(tmpBillOp.getUserId().equals(DisplayFormatter.getUserId(getProfile()))){
								holder.gotoIcon.setVisibility(View.GONE);
								holder.comingIcon.setVisibility(View.VISIBLE);
								DisplayFormatter.showRoleIcons(holder.labelLayout,
										tmpItem.getPending().getBillServices());
								// The trust badge set above is set again: with getUserAvatarUrl()
								// and getEndDate() when the first operation is the user's own, and
								// with the earlier pair otherwise.
								DisplayFormatter.setStarBadge(holder.trustIcon, tmpItem.getUserAvatarUrl(),
										tmpItem.getEndDate());
							}else{
								holder.gotoIcon.setVisibility(View.VISIBLE);
								holder.comingIcon.setVisibility(View.GONE);
								DisplayFormatter.showGrayRoleIcons(holder.labelLayout,
										tmpItem.getPending().getBillServices());
								DisplayFormatter.setStarBadge(holder.trustIcon, tmpItem.getUserLastName(),
										tmpItem.getGuestCount());
							}
							// The red dot rule matches the online row and uses the last operation,
							// but the time shown is the first operation's date.
							if(!removeCanceledBills.get(removeCanceledBills.size()-1).getUserId().equals(DisplayFormatter.getUserId(getProfile()))){
								if("0".equals(removeCanceledBills.get(removeCanceledBills.size()-1).getRead())){
									holder.redDotIcon.setVisibility(View.VISIBLE);
									holder.modifyTimeText.setVisibility(View.GONE);
								}else{
									holder.redDotIcon.setVisibility(View.GONE);
									holder.modifyTimeText.setVisibility(View.VISIBLE);
									if(tmpBillOp.getDateTime() != null && !"".equals(tmpBillOp.getDateTime()))
										holder.modifyTimeText.setText(DateFormatter.formatDateTime(tmpBillOp.getDateTime()));
									else
										holder.modifyTimeText.setText("");
								}
							}else{
								holder.redDotIcon.setVisibility(View.GONE);
								holder.modifyTimeText.setVisibility(View.VISIBLE);
								if(tmpBillOp.getDateTime() != null && !"".equals(tmpBillOp.getDateTime()))
									holder.modifyTimeText.setText(DateFormatter.formatDateTime(tmpBillOp.getDateTime()));
								else
									holder.modifyTimeText.setText("");
							}
						}
						// DATE & TIME
						if (!"".equals(tmpItem.getStartDate()) && !"".equals(tmpItem.getHostCity())) {
							holder.arriveTimeText.setText(DateFormatter.formatDate(tmpItem.getStartDate()));
							final String staysTime = DateFormatter.countNights(tmpItem.getHostCity(), tmpItem.getStartDate());
							if(staysTime!=null && !"".equals(staysTime)){
								if(staysTime.equals("1") || staysTime.equals("0"))
									holder.stayTimeText.setText(staysTime + " " + ProgramHelper.getString(R.string.night));
								else
									holder.stayTimeText.setText(staysTime + " " + ProgramHelper.getString(R.string.nights));
							}else{
								holder.stayTimeText.setText(ProgramHelper.getString(R.string.no_sure));
							}
						} else {
							holder.arriveTimeText.setText("");
							holder.stayTimeText.setText("");
						}
							holder.vipIcon.setVisibility(View.GONE);
							if("0".equals(tmpItem.getBillStatus())){
								 holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_pending));
								 holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
							}else if("1".equals(tmpItem.getBillStatus())){
								 holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_booked));
								 holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
							}else if("-1".equals(tmpItem.getBillStatus())){
								 holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_canceled));
								 holder.travelStateText.setTextColor(Color.rgb(119, 121, 124));
							}else if("-2".equals(tmpItem.getBillStatus())){
								 holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_declined));
								 holder.travelStateText.setTextColor(Color.rgb(251, 82, 64));
							}else if("-3".equals(tmpItem.getBillStatus())){
								 holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_canceled));
								 holder.travelStateText.setTextColor(Color.rgb(119, 121, 124));
							}else if("4".equals(tmpItem.getBillStatus())){
								holder.travelStateText.setText(ProgramHelper.getString(R.string.bill_status_to_be_completed));
								holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
							}else if("5".equals(tmpItem.getBillStatus())){
								holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_state_completed));
								holder.travelStateText.setTextColor(Color.rgb(119, 121, 124));
								}else {
									holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_state_wrong_state));
									holder.travelStateText.setTextColor(Color.rgb(250, 0, 0));
								}
				}
			}
			}else
				convertView= null;
			// The filled view is returned for the list to show.
			return convertView;
		}
	}
}
