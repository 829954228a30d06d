/*
 * Shows a paged, filterable list of other users' profiles in a RecyclerView and opens a chat when
 * a row is picked. Views are inflated once and reused, and the list is driven by a
 * PrototypeAdapter whose rows are typed models. startSearch clears the list and lays out a header,
 * a progress placeholder and a footer; fetchPals then runs a TravelHostCountTask and, on the main
 * thread, swaps the placeholder for results or a message. Scrolling near the end asks for the next
 * page using resultOffset and the server cursor. A shared loading flag keeps at most one request
 * handled at a time, and a repeating task re-binds rows while the fragment is resumed.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.PrototypeAdapter;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.models.AdvancedModelBorder;
import com.zenvitor.android.common.models.AdvancedModelInfo;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.servers.chat.ToolTipType;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.BorderController;
import com.zenvitor.android.controllers.FindPalsFilterController;
import com.zenvitor.android.controllers.HeaderController;
import com.zenvitor.android.controllers.InfoListController;
import com.zenvitor.android.controllers.ProfileController;
import com.zenvitor.android.controllers.ProgressController;
import com.zenvitor.android.controllers.CellActionListener;
import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.messages.ProfileSource;
import com.zenvitor.android.messages.NamedCountModel;
import com.zenvitor.android.messages.RemoteFileModel;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.SearchCriteria;
import com.zenvitor.android.help_classes.loading.ListCallback;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.central.TravelHostCountTask;
import com.zenvitor.android.servers.central.UserStatus;
import com.zenvitor.android.servers.receivers.ReceiverProfile;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentFindPalsV2 extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {

	/**
	 * Read and cleared by refreshOnResume, which clicks the filter button once when it is set.
	 */
	public static boolean autoOpenFilter = false;
	/**
	 * Read only in onResume, where 0 and 2 pick the "From" analytics value and any other value
	 * logs the event without one.
	 */
	public static int entrySource;
	/**
	 * Consumed by getFilterDialog: a non-empty value replaces the saved filters with this text,
	 * then is set to null so it applies to one dialog only.
	 */
	public static String pendingSearchText = "";

	/**
	 * Does nothing when promptCompleteProfile returns true. Otherwise the chat opens only if the
	 * profile details exist, their access state is 1 and showNavigationDialog reports that no
	 * restriction dialog was needed. Mode 4 makes it a chat of type 1; onItemSelected passes 0.
	 */
	private void openPalChat(ProfileSource profileSource, int mode) {
		if (!ProfileCompletionDialogs.promptCompleteProfile(ProgramHelper.getInstance().getCurrentActivity(), getProfile(), 1))
		{
			ProfileDetails profileDetails = getProfile().getDetails();
			if (profileDetails != null && profileDetails.getAccessState() == 1 && showNavigationDialog(profileSource.getProfileInfo(), mode)) {
				ChatRoomIntent chatIntent = new ChatRoomIntent(getActivity());
				if (mode == 4)
					chatIntent.setChatType(1);
				chatIntent.setUser(profileSource.getProfileInfo());
				startActivity(chatIntent.getIntent());
			}
		}
	}

	private int mode;
	/**
	 * Mode 1 makes fetchPals send findPalGameModel as the row template and true as the pal-mode
	 * flag; any other mode uses findPalModel.
	 */
	private boolean isPalMode() {
		return mode == 1;
	}

	/**
	 * Returns this so it can be chained when the fragment is built; set it before the first fetch,
	 * since fetchPals reads it on every request.
	 */
	public FragmentFindPalsV2 setMode(int mode) {
		this.mode = mode;
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater must be stored before getView, which inflates with it.
		this.inflater = inflater;
		this.context = inflater.getContext();
		return getView();
	}
	
	@Override
	public View getView() {
		// rootView is assigned before bindViews and setupViews run, and both call getView again,
		// so the assignment must come first. firstLoad is set here so that the first
		// refreshOnResume starts a search.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_findpal, null);
			firstLoad = true;
			bindViews();
			setupViews();
		}
		return rootView;

	}
	
	/**
	 * Finds the first row of type 3, the type given to findPalModel, whose entry description
	 * equals minPalId, attaches the status to it and stops. minPalId must not be null because
	 * equals is called on it. The whole list is re-bound even when no row matched.
	 */
	public void applyPalUpdate(String minPalId, UserStatus userStatus){
		
		for (int i = 0; i < adapter.getModels().size(); i++) {
			IModelPrototype iModelPrototype = adapter.getModels().get(i);
			if (iModelPrototype.getType() == 3) {
				RemoteFileModel remoteFileModel = (RemoteFileModel) iModelPrototype;
				if (minPalId.equals(remoteFileModel.getEntryDescription())) {
					remoteFileModel.attachListener(userStatus);
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning false leaves every key to the host.
		return false;
	}
	
	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Page size, used as take and also as the step resultOffset grows by after each handled
	 * response.
	 */
	private static final int FETCH_COUNT = 20;
	/**
	 * 1000 × 60 = 60,000; used both as the request timestamp setting and as the interval of
	 * refreshTask.
	 */
	private static final long TIMESTAMP_UPDATE_EVERY  = 1000L * 60L;
	private LayoutInflater inflater;
	private View rootView;
	private Context context;
	private IEventListener listener;
	private ImageView filterButton;
	private ImageView refreshButton;
	private View backButton;
	private FindPalsFilterController filterForm;
	private DialogView filterDialog;
	private RecyclerView profileList;
	/**
	 * Rebuilt only by setupRecycler, which runs once per inflated view.
	 */
	private volatile PrototypeAdapter adapter;
	/**
	 * Both ids stay -1 until getFilterDialog adds its buttons; onClick compares view ids against
	 * them.
	 */
	private int okButtonId = -1;
	private int resetButtonId = -1;

	/**
	 * Templates: each one is registered with a controller in setupRecycler, and rows are copies
	 * made from them. The numbers passed in are the row types, so type 3 belongs to findPalModel.
	 */
	private final ModelCopy progressModel = new ModelCopy(0);
	/**
	 * Placeholder row for the request in flight; results replace it at its index and it is nulled
	 * once a response is handled.
	 */
	private ModelCopy progressItem;
	private final AdvancedModelBorder borderModel = new AdvancedModelBorder(1);
	private final AdvancedModelInfo infoModel = new AdvancedModelInfo(2);
	private final RemoteFileModel findPalModel = new RemoteFileModel(3, EntityTypes.HomeSection.FindPal);
	private final RemoteFileModel findPalGameModel = new RemoteFileModel(4, EntityTypes.HomeSection.FindPalGame);
	private final NamedCountModel headerModel = new NamedCountModel(5);
	/**
	 * Last row of the list. Its state, read as a Boolean, is true while more pages may exist and
	 * gates the scroll-triggered fetch.
	 */
	private AdvancedModelBorder footerItem;
	/**
	 * True from the start of a fetch until its response is handled; startSearch, reloadResults,
	 * refreshOnResume and the scroll listener all do nothing while it is set.
	 */
	private boolean loading;
	private boolean firstLoad;
	/**
	 * Paging token taken from each response and sent with the next request; it is reset to an
	 * empty string whenever a search starts over.
	 */
	private String cursor = "";
	/**
	 * Number of rows already requested; 0 means the first page, which is what isFirstPage tests.
	 */
	private int resultOffset;
	private DialogContainer obsoleteDialog;
	/**
	 * Set in onPause; refreshTask stops rescheduling itself while it is true.
	 */
	private boolean paused;
	private TrustTipHolder trustTipHolder; 
	private DialogContainer navDialog;
	private ViewStub progressStub;

	private void bindViews() {
		
		// getView returns the already assigned rootView here.
		progressStub = (ViewStub) getView().findViewById(R.id.viewStubProgressInProcess);
		filterButton = (ImageView) getView().findViewById(R.id.btnFilter);
		backButton = getView().findViewById(R.id.btnBack);
		refreshButton = (ImageView) getView().findViewById(R.id.btnRefresh);
		profileList = (RecyclerView)getView().findViewById(R.id.listProfiles);
		// The trust tip stub is inflated lazily by TrustTipHolder.showTip.
		ViewStub trustTipStub = (ViewStub) getView().findViewById(R.id.viewStubTsFindPal);
		trustTipHolder = new TrustTipHolder(trustTipStub);
	}

	private void setupViews() {
				
		TextView headerTextView = (TextView) getView().findViewById(R.id.txtHeader);
		headerTextView.setText(ProgramHelper.getString(R.string.find_a_pal));

		filterButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		
		setupRecycler();
	}

	private void setupRecycler() {
		
		//Create and set adapter
		adapter = new PrototypeAdapter(context);
		// Every model type the adapter will meet must have a controller registered here before
		// rows of that type are added.
		adapter.registerController(borderModel, new BorderController(context));
		adapter.registerController(progressModel, new ProgressController(context, R.layout.layout_transparency_progress));
		adapter.registerController(headerModel, new HeaderController(context));
		adapter.registerController(infoModel, new InfoListController(context));
		
		// Both profile row types share itemListener, so tapping a row in either mode goes through
		// openPalChat.
		adapter.registerController(findPalGameModel,
				new ProfileController(context, getProfile()).setListener(itemListener));
		adapter.registerController(
				findPalModel,
				new ProfileController(context, getProfile()).setListener(itemListener));
		
		profileList.setLayoutManager(new LinearLayoutManager(context));
		profileList.addOnScrollListener(new ScrollDirectionListener() {

			@Override
			protected void onScrollChanged(RecyclerView recyclerView, int dx, int dy) {
				
				// With 23 rows, totalItem is 22, so a fetch starts once the last visible position
				// reaches 21 while scrolling down. totalItem must be non-zero, no fetch may be
				// running, and the footer must say more pages exist.
				int itemCount = recyclerView.getLayoutManager().getItemCount();
				int totalItem = itemCount - 1;
				
				// Near the end of the list: request the next page
				if (!isScrollingUp() && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= totalItem - 1 && totalItem != 0 && !loading && footerItem != null && (Boolean) footerItem.getState()) {
					
					SearchCriteria filterCriteria = getProfile().getTaskRunner().getSettings();
					
					Map<String, String> trackParams = new HashMap<String, String>();
					trackParams.put("Action", "Request More by Scroll");
					AnalyticsTracker.logEventWithParams("Optional Find Pals", trackParams);
					trackSearch(filterCriteria, "From Scroll");
					// loading is set before the placeholder is inserted so that further scroll
					// events cannot start a second request.
					loading = true;
					onLoading(false);
					// The new placeholder goes at the footer's position, just above the footer,
					// and fetchPals later replaces it at that index.
					adapter.insertModel(footerItem.getPosition(), progressItem = progressModel.copy());
					// Uses the saved settings, not the filter form, so the form's unsaved edits do
					// not affect paging.
					fetchPals(filterCriteria, FETCH_COUNT, resultOffset, true);
				}
			}
		});
		profileList.setAdapter(adapter);
	}
	
	/**
	 * Shared by both profile row controllers; a plain tap on the row view is ignored.
	 */
	private final CellActionListener itemListener = new CellActionListener() {

		@Override
		public void onItemViewClick(ProfileSource source, View view) {

		}

		@Override
		public void onItemLongClick(ProfileSource source) {

			// A long press sends event 1 to the host with the profile and its key. A row without
			// profile info shows a toast instead.
			ProfileView profileInfo = source.getProfileInfo();
			if (profileInfo != null) {
				if (listener != null) {
					listener.onEvent(FragmentFindPalsV2.this,
							1,
							new Pair<>(profileInfo, profileInfo.getKey()));
				}
			} else {
				Toast.makeText(context, ProgramHelper.getString(R.string.no_pal_accoun_yet), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onItemSelected(ProfileSource source) {

			openPalChat(source, 0);
		}
	};

	/**
	 * Returns true only when no navigation dialog is already held, an activity exists and
	 * createRestrictionDialog returns null, meaning nothing blocks the chat. When a dialog is
	 * returned it is kept until it is dismissed, so a second tap cannot stack another one, and the
	 * method returns false.
	 */
	private boolean showNavigationDialog(final ProfileView profileInfo, final int mode) {

		boolean open = false;
		if (navDialog == null) {

			FragmentActivity activity = getActivity();
			if (activity != null) {
				navDialog = ActivityNavigationChat.createRestrictionDialog(activity, getProfile(), profileInfo, mode);
				if (navDialog != null) {
					navDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Clearing the field lets the next tap ask for a new dialog.
							navDialog = null;
						}
					});
				} else
					open = true;
			}

		}

		return open;
	}

	@Override
	public int getFragmentType() {
		// The host identifies this fragment by the ordinal of FIND_PALS.
		return ActivityNavigationChat.ChatSection.FIND_PALS.ordinal();
	}

	@Override
	public void setData(Object value) {
		
	}
	
	@Override
	public void onClick(View view) {
		// Also serves the OK and Reset buttons of the filter dialog, whose ids are only known once
		// getFilterDialog has run.
		if (view.getId() == filterButton.getId()) {
			// The filter dialog opens only when checkRestricted returns false.
			if (!ProgramHelper.getInstance().checkRestricted(true))
				showFilterDialog();
		} else if (view.getId() == backButton.getId()) {
				closeFragment();
		} else if (view.getId() == okButtonId) {
			if (filterForm != null)
			{
				// Every OK press is tracked, and the search text may be saved to history even if
				// nothing changed.
				SearchCriteria newFilters = filterForm.buildFilters();
				trackSearch(newFilters, "From Form");

				if (getAppStates().getUserSettings().isSaveSearchText()) {
					filterForm.getSearchHistory().search(newFilters.getText());
				}

				SearchCriteria currentFilters = getProfile().getTaskRunner().getSettings();
				// A new search starts only when the filters differ from the saved ones. Offset and
				// cursor are reset first so paging starts from the beginning.
				if (!currentFilters.equalsCriteria(newFilters))
				{
					//Filters was changed.
					resultOffset = 0;
					getProfile().getTaskRunner().setSettings(newFilters);
					cursor = "";
					updateFilterIcon(newFilters);
					startSearch(newFilters, FETCH_COUNT, resultOffset, true);
				}
			}
		} else if (view.getId() == resetButtonId) {
			if (filterForm != null)
			{
				// Reset only changes the form and the icon; the saved settings and the list stay
				// the same until OK is pressed.
				filterForm.resetFilters();
				SearchCriteria defaultFilters = filterForm.buildFilters();
				updateFilterIcon(defaultFilters);
			}
		} else if (view.getId() == refreshButton.getId()) {
			Map<String, String> trackAction = new HashMap<String, String>();
			trackAction.put("Action", "Reload manual");
			AnalyticsTracker.logEventWithParams("Action Find Pals", trackAction);
			// Ignored while a request is in flight, since reloadResults checks loading.
			reloadResults();
		}
	}

	private void closeFragment() {
		// Event code 0 asks the host to close this fragment; with no listener nothing happens.
		if (listener != null)
			listener.onEvent(FragmentFindPalsV2.this, 0, null);
	}

	/**
	 * Restarts paging from the first page with the saved criteria and asks for a forced refresh.
	 * Nothing happens while loading is set.
	 */
	private void reloadResults() {
		if (!loading) {
			resultOffset = 0;
			cursor = "";

			SearchCriteria currentSearch = getProfile().getTaskRunner().getSettings();
			startSearch(currentSearch, FETCH_COUNT, resultOffset, true);
			getProfile().getTaskRunner().setSettings(currentSearch);
		}
	}

	/**
	 * Records a filter for analytics: a non-empty value is stored under key and its code is
	 * appended to usageMask, joined by "_"; a null or empty value is stored as "empty" and leaves
	 * the mask alone.
	 */
	private void appendParam(Map<String, String> params, String key, String value, StringBuilder usageMask, String code)
	{
		if (!StringHelper.isNullOrEmpty(value))
		{
			if (usageMask.length() > 0)
				usageMask.append("_");
			usageMask.append(code);
			params.put(key, value);
		}
		else
			params.put(key, "empty");
	}

	/**
	 * Same as appendParam for arrays: for ["en", "fr"] the value is "en, fr"; a null or empty
	 * array is stored as "empty".
	 */
	private void appendArrayParam(Map<String, String> params, String key, String[] array, StringBuilder usageMask, String code)
	{
		if (array != null && array.length > 0)
		{
			if (usageMask.length() > 0)
				usageMask.append("_");
			usageMask.append(code);

			StringBuilder text = new StringBuilder();
			for(int i = 0; i < array.length; i++)
			{
				text.append(array[i]);
				if (i + 1 < array.length) {
					text.append(", ");
				}
			}

			params.put(key, text.toString());
		}
		else
			params.put(key, "empty");
	}

	/**
	 * Logs one event describing which filters are in use. For example, text "abc", gender NONE and
	 * speak languages ["en", "fr"] give the mask "txt_spk", Gender "empty" and Language Speak "en,
	 * fr". With no filter set, the mask is "empty".
	 */
	private void trackSearch(SearchCriteria criteria, String eventSource)
	{
		StringBuilder usageMask = new StringBuilder();
		Map<String, String> trackAction = new HashMap<String, String>();

		trackAction.put("Source", eventSource);
		appendParam(trackAction, "Text", criteria.getText(), usageMask, "txt");
		// Gender NONE becomes an empty string, so appendParam reports it as "empty".
		appendParam(trackAction, "Gender", criteria.getGender() == EntityTypes.Gender.NONE ? "" : criteria.getGender().toString(), usageMask, "sex");
		appendArrayParam(trackAction, "Language Speak", criteria.getFluentLanguages(), usageMask, "spk");
		appendArrayParam(trackAction, "Language Learning", criteria.getLearningLanguages(), usageMask, "lrn");
		appendArrayParam(trackAction, "Location", criteria.getCurrentLocations(), usageMask, "loc");
		appendArrayParam(trackAction, "Nationality", criteria.getNationalities(), usageMask, "nat");
		appendParam(trackAction, "Last Seen", criteria.getTag(), usageMask, "see");
		appendParam(trackAction, "Age", formatAgeRange(new Pair<Integer, Integer>(criteria.getAgeFrom(), criteria.getAgeTo())), usageMask, "age");

		if (usageMask.length() == 0)
			usageMask.append("empty");

		trackAction.put("Usage Mask", usageMask.toString());
		AnalyticsTracker.logEventWithParams("Action Find Pals", trackAction);
	}

	/**
	 * (18, 30) gives "18 - 30", (18, -1) gives "> 18", (-1, 30) gives "< 30", and two negatives
	 * give an empty string, which trackSearch reports as "empty".
	 */
	private String formatAgeRange(Pair<Integer, Integer> ageRange)
	{
		if (ageRange.first >= 0 && ageRange.second >= 0)
			return String.format("%s - %s", String.valueOf(ageRange.first), String.valueOf(ageRange.second));
		else if (ageRange.first >= 0)
			return String.format("> %s", String.valueOf(ageRange.first));
		else if (ageRange.second >= 0)
			return String.format("< %s", String.valueOf(ageRange.second));
		else
			return "";
	}

	public void updateFilterIcon(SearchCriteria filters)
	{
		// The icon is tinted whenever the filters differ from a default SearchCriteria, and plain
		// otherwise.
		if (!filters.equalsCriteria(new SearchCriteria())) {
			filterButton.setImageBitmap(ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_yellow1), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter)));
		} else {
			filterButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter));
		}
	}

	/**
	 * Clears the list and lays out header, progress placeholder and footer, then fetches. The
	 * footer starts with state true so that scrolling can page after this first response.
	 */
	private void startSearch(SearchCriteria criteria, int take, int skip, boolean force) {
		if (!loading) {

			loading = true;
			// A one-shot user setting forces the refresh and is cleared here, so only the next
			// search is forced by it.
			if (getAppStates().getUserSettings().isForceFindPals()) {
				getAppStates().getUserSettings().setForceFindPals(false);
				force = true;
			}

			adapter.clearModels();

			List<IModelPrototype> items = new ArrayList<IModelPrototype>();
			items.add(headerModel.withValues(ProgramHelper.getString(R.string.search_results), ProgramHelper.getColor(R.color.lrp_white1)));
			items.add(progressItem = progressModel.copy());
			items.add(footerItem = borderModel.duplicate());
			adapter.addModels(items);

			footerItem.setState(true);
			onLoading(false);
			fetchPals(criteria, take, skip, force);
		}
	}

	/**
	 * Updates the footer's loaded flag and re-binds only that row; footerItem must already exist,
	 * so startSearch has to run first.
	 */
	private void onLoading(boolean found) {

		footerItem.setLoaded(found);
		adapter.notifyItemChanged(footerItem.getPosition());
	}

	private void fetchPals(final SearchCriteria criteria, int take, int skip, boolean force) {

		// Set again here because the scroll path reaches fetchPals without going through
		// startSearch.
		loading = true;
		refreshButton.setAlpha(0.5f);
		TravelHostCountTask task = new TravelHostCountTask(getProfile()) {

			@Override
			protected void onPostExecute(TravelHostCountResult result) {

				super.onPostExecute(result);

				// A response that arrives after loading was cleared elsewhere is dropped.
				if (!loading)
					return;

				// The filters changed while this request was running: start over.
				SearchCriteria currentCriteria = getProfile().getTaskRunner().getSettings();
				// criteria is the object this request was sent with; if the saved settings no
				// longer match, loading is cleared so that reloadResults can start again with the
				// new ones.
				if (!currentCriteria.equalsCriteria(criteria)) {
					loading = false;
					reloadResults();
				} else {

					//If request is obsolete - show dialog
					if (result.isOk()) {
						
						FragmentActivity activity = getActivity();
						if (obsoleteDialog == null && activity != null) {
							
							String title = null;
							String message = ProgramHelper.getString(R.string.search_result_is_obsolete);
							String buttonText = getResources().getString(R.string.ok);
							obsoleteDialog = Dialogs.createMessageDialog(activity, title, message, buttonText, null, null, null, null, null);
							obsoleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									
									obsoleteDialog = null;
									loading = false;
									cursor = "";
									Map<String, String> trackAction = new HashMap<String, String>();
									trackAction.put("Action", "Reload by timer");
									AnalyticsTracker.logEventWithParams("Action Find Pals", trackAction);
									reloadResults();
								}
							});
						}
					} else if (progressItem != null && progressItem.getIndex() < adapter.getItemCount()) {

						cursor = result.getCursor();

						if (result.getItems().size() > 0) {

							// A non-empty page that is not marked as success sets the footer state
							// to false, so scrolling stops asking for more.
							if (!result.isSuccess())
								footerItem.setState(false);

							onLoading(true);
							// The placeholder row is replaced by the page of results starting at
							// its index.
							adapter.replaceModels(progressItem.getIndex(), result.getItems());
						} else if (isFirstPage()) {

							// An empty first page shows a message in place of the placeholder,
							// worded by whether any filter is set; paging stops.
							if (getProfile().getTaskRunner().getSettings().equalsCriteria(new SearchCriteria())) {
								footerItem.setState(false);
								onLoading(true);
								adapter.setModel(progressItem.getIndex(), infoModel.withText(ProgramHelper.getString(R.string.there_no_found_pals)));
							} else {
								footerItem.setState(false);
								onLoading(true);
								adapter.setModel(progressItem.getIndex(), infoModel.withText(ProgramHelper.getString(R.string.there_are_no_pals_who_match_your_filter)));
							}

						} else
						{
							// An empty later page just removes the placeholder and stops paging.
							footerItem.setState(false);
							onLoading(true);
							adapter.removeModel(progressItem.getIndex());
						}

						progressItem = null;
						// Adds the fixed page size rather than the number of rows received: after
						// the first page the next request skips 20.
						resultOffset += FETCH_COUNT;

					}
					// Every response whose criteria match ends here, which restores the refresh
					// button and allows the next request.
					refreshButton.setAlpha(1.0f);
					loading = false;
				}
			}
		};

		// Trust is turned on in the outgoing criteria when the profile's computed score reaches
		// the session's good threshold; this changes the criteria object the response is later
		// compared against.
		criteria.setTrustEnabled(ProfileHelper.computeScore(getProfile().getDetails()) >= ProgramHelper.getProgramController().getSession().getValues().getTsGood());

		TravelHostCountTask.TravelHostCountParams params = new TravelHostCountTask.TravelHostCountParams(cursor, criteria, take, skip,
				isPalMode() ? findPalGameModel : findPalModel, isPalMode())
				.setForceRefresh(isFirstPage() && force).setTimestamp(TIMESTAMP_UPDATE_EVERY);
		task.executeOnExecutor(ThreadPools.executor, params);
	}

	/**
	 * Builds the dialog once per opening; showFilterDialog releases it and sets it back to null on
	 * dismiss. The form itself is cached longer by getFilterForm.
	 */
	private DialogView getFilterDialog() {
		if (filterDialog == null) {
		
			filterDialog = new DialogView(context);
			filterDialog.setTitle(context.getResources().getString(R.string.show_users));

			FindPalsFilterController paletteController = getFilterForm();
			// Without pending text the form shows the saved settings; otherwise the filters are
			// cleared and only the text is put in.
			if (TextUtils.isEmpty(pendingSearchText)) {
				paletteController.setFilters(getProfile().getTaskRunner().getSettings());
			} else {
				paletteController.setFilters((SearchCriteria) null);
				paletteController.setSearchText(pendingSearchText);
				pendingSearchText = null;
			}
			paletteController.refreshFilterPanels();

			filterDialog.setContent(paletteController.getRootView());
			filterDialog.setColorScheme(DialogView.EColorScheme.Light);
			
			// The returned ids let onClick tell the Reset and OK buttons apart from the fragment's
			// own buttons.
			resetButtonId = filterDialog.addButton(5, ProgramHelper.getString(R.string.reset), this).getId();

			okButtonId = filterDialog.addButton(2, ProgramHelper.getString(R.string.ok), this).getId();
		}
		return filterDialog;
	}

	/**
	 * Created once and kept across dialog openings, filled with the cached lists, then set to the
	 * saved filters.
	 */
	private FindPalsFilterController getFilterForm() {

		if (filterForm == null) {
			ProfileContext profile = getProfile();
			filterForm = new FindPalsFilterController(context, profile);
			
			bindFilterForm(profile, filterForm);
			filterForm.setFilters(getProfile().getTaskRunner().getSettings());
		}
		return filterForm;
	}

	@Override
	public void onEvent(Object sender, int eventCode, Object value) {

	}

	private void showFilterDialog() {
		// Does nothing while a filter dialog already exists.
		if (filterDialog == null) {
			Activity activity = ProgramHelper.getInstance().getCurrentActivity();
			if (activity != null) {
				DialogContainer dialogContainer = Dialogs.createDialog(activity, getFilterDialog());
				dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						
						// On dismiss the dialog is dropped so the next opening builds it fresh,
						// and the icon shows the saved settings, not what was left in the form.
						filterDialog.release();
						filterDialog = null;
						updateFilterIcon(getProfile().getTaskRunner().getSettings());
					}
				});
				dialogContainer.show(true);
			}
		}
	}

	private void bindFilterForm(ProfileContext profile,
			FindPalsFilterController controller) {
		if (controller != null) {
			// The cached lists must already be loaded; onResume loads the categories before any
			// search runs.
			ListManager listManager = profile.getCacheHelper();
			controller.setLanguages(listManager.getPrimaryList());
			controller.setNationalities(listManager.getLanguageList());
			controller.setInterests(listManager.getCategoryList());
			controller.reapplyFilters();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops list updates and the periodic refresh while the fragment is not visible; onResume
		// registers and schedules them again.
		LocalBroadcastManager.getInstance(ProgramHelper.getContext()).unregisterReceiver(profileReceiver);
		cancelRefresh();
		paused = true;
	}
	
	/**
	 * Any profile change re-binds every row so that the visible rows show current data.
	 */
	private ReceiverProfile profileReceiver = new ReceiverProfile() {
		@Override
		public void onProfilesChanged(List<ProfileView> profiles) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		LocalBroadcastManager.getInstance(ProgramHelper.getContext()).registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());

		Map<String, String> from = new HashMap<String, String>();
		if (entrySource == 0)
			from.put("From", "Top Right +");
		else if (entrySource == 2)
			from.put("From", "Add Chat Button");
		AnalyticsTracker.logEventWithParams("Show Find Pals", from);

		trustTipHolder.refresh();

		// When categories are not cached yet, a progress indicator is shown while they load.
		// Failing to load them closes the fragment; success runs refreshOnResume.
		ListManager listManager = getProfile().getCacheHelper();
		if (!listManager.hasCategories()) {
			setProgressVisible(true);
			listManager.requestCategories((ListCallback) new MultiListCallback(4) {

				@Override
				public void onComplete(boolean success) {

					setProgressVisible(false);
					if (success) {
						refreshOnResume();
					} else {
						closeFragment();
					}
				}
			});
		} else {
			setProgressVisible(false);
			refreshOnResume();
		}
		
		// The periodic refresh starts only when the list already has rows. If categories are still
		// loading on the first resume, the list may still be empty here and no refresh is
		// scheduled until the next resume.
		if (adapter != null && adapter.getItemCount() > 0) {
			paused = false;
			scheduleRefresh();
		}
	}

	/**
	 * Starts the first search only once per inflated view, because firstLoad is cleared below. The
	 * request is forced only when filters are set. On later resumes it just re-syncs the filter
	 * icon and re-binds the rows.
	 */
	private void refreshOnResume() {
		SearchCriteria currentFilters = getProfile().getTaskRunner().getSettings();
		boolean emptyFilters = currentFilters.equalsCriteria(new SearchCriteria());
		
		if (!loading && firstLoad) {
			resultOffset = 0;
			cursor = "";
			getProfile().getTaskRunner().setSettings(currentFilters);
			startSearch(currentFilters, FETCH_COUNT, resultOffset, !emptyFilters);
		}

		if (!emptyFilters)
			filterButton.setImageBitmap(ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_yellow1), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter)));
		else
			filterButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter));

		firstLoad = false;

		if (autoOpenFilter)
		{
			// The click goes through onClick, so the restriction check still applies.
			filterButton.performClick();
			autoOpenFilter = false;
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * True only before the first response of a search has been handled, since resultOffset is set
	 * back to 0 whenever a search starts over.
	 */
	private boolean isFirstPage() {
		return resultOffset == 0;
	}
	
	private void setProgressVisible(boolean visible) {
		if (visible)
			showProgressDialog();
		else
			hideProgressDialog();
	}

	private void showProgressDialog() {
		showProgress();
	}
	
	private void hideProgressDialog() {
		dismissProgress();
	}
	
	/**
	 * Shows at most one trust tip above the list. Which tip shows depends on version flags, the
	 * profile's tooltip flags and its score. Closing a tip stores a tooltip flag so it is not
	 * shown again.
	 */
	private class TrustTipHolder implements View.OnClickListener, VersionInfoHandler.VersionCallback {

		private ViewStub stub;
		private View tipView;
		private View closeView;
		private TextView tipText;
		private int tipType = 0;

		TrustTipHolder(ViewStub stub) {
			this.stub = stub;
		}

		private void refresh() {
			updateVisibility();
		}

		private void updateVisibility() {

			// Goes on only when addListener returns true; otherwise onReady calls this again
			// later.
			if (VersionInfoHandler.instance.addListener(this)) {
				int tipType = 0;
				// Without flag 64, tip 2 shows only when the chatroom tooltip flag is unset,
				// hasMask(16) holds and the profile is not above the threshold. With it, tip 1
				// shows only when the find-pals tooltip flag is unset and hasCounter is false.
				if (!VersionInfoHandler.instance.hasFlag(64)) {
					tipType = (getProfileRef().getTooltipFlags() & ToolTipType.FLAG_TRUST_HANG_CHATROOMS) == 0 ? 2 : 0;
					if (tipType == 2 && !VersionInfoHandler.instance.hasMask(16))
						tipType = 0;
					if (tipType == 2 && !ProfileHelper.isAboveThreshold(getProfileRef()))
						tipType = 2;
					else
						tipType = 0;
				} else {
					tipType = (getProfileRef().getTooltipFlags() & ToolTipType.FLAG_TRUST_FIND_PALS) == 0 ? 1 : 0;
					if (tipType == 1) {
						if (!ProfileHelper.hasCounter(getProfileRef()))
							tipType = 1;
						else
							tipType = 0;
					}
				}
				showTip(tipType);
			}
		}

		/**
		 * The stub can be inflated only once, so the view and its text are created by whichever
		 * tip type shows first and are reused afterwards. Type 0 hides the view.
		 */
		private void showTip(int tipType) {
			this.tipType = tipType;

			if (tipType == 2) {
				if (tipView == null) {
					tipView = stub.inflate();
					tipText = (TextView) tipView.findViewById(R.id.txt);
					closeView = tipView.findViewById(R.id.btnClose);
					tipText.setText(ProgramHelper.getString(R.string.your_results_doesn_t_include_low_users));
					tipView.setOnClickListener(this);
					closeView.setOnClickListener(this);
				}
				tipView.setVisibility(View.VISIBLE);
			} else if (tipType == 1) {
				// Tip 1 appears only while the profile is not above the threshold; otherwise the
				// view is left as it was.
				if (!ProfileHelper.isAboveThreshold(getProfileRef())) {
					if (tipView == null) {
						tipView = stub.inflate();
						tipView.setOnClickListener(this);
						tipText = (TextView) tipView.findViewById(R.id.txt);
						closeView = tipView.findViewById(R.id.btnClose);
						tipText.setText(ProgramHelper.getString(R.string.trust_score_than_more_users_can_find_increase));
						closeView.setOnClickListener(this);
					}
					tipView.setVisibility(View.VISIBLE);
				}
			} else if (tipView != null) {
				tipView.setVisibility(View.GONE);
			}
		}

		private void openTrustSettings() {
			Activity activity = ProgramHelper.getInstance().getCurrentActivity();
			if (activity != null) {
				Intent i = new Intent(activity, ActivityNavigationSettings.class);
				i.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.TRUST_AND_CONFIRMATION.getValue());
				activity.startActivity(i);
			}
		}

		@Override
		public void onReady() {
			updateVisibility();
		}

		@Override
		public void onClick(View v) {
			// Closing sets the flag bit for the current tip on the cached record, sends it and
			// hides the view. A tap on the tip body opens the trust settings page.
			if (v.getId() == closeView.getId()) {
				if (tipType == 2) {
					ProfileUpdate profile = getCachedRecord();
					profile.setTooltipFlags(profile.getTooltipFlags() | ToolTipType.FLAG_TRUST_HANG_CHATROOMS);
					SessionManager.sendItem(profile);
					showTip(0);
				} else if (tipType == 1) {
					ProfileUpdate profile = getCachedRecord();
					profile.setTooltipFlags(profile.getTooltipFlags() | ToolTipType.FLAG_TRUST_FIND_PALS);
					SessionManager.sendItem(profile);
					showTip(0);
				}
			} else if (v.getId() == tipView.getId()) {
				openTrustSettings();
			}
		}

	}

	/**
	 * When it fires, it cancels itself, re-binds the rows and reschedules one interval later,
	 * unless the fragment is paused. In that case the chain stops until scheduleRefresh is called
	 * again.
	 */
	private ValueTask refreshTask = new ValueTask(getProfile()) {

		@Override
		public void onValue(Object value) {
			getProfile().getPreferences().cancel(refreshTask);
			if (!paused) {
				
				if (adapter != null)
					adapter.notifyDataSetChanged();
				getProfile().getPreferences().schedule(refreshTask, TIMESTAMP_UPDATE_EVERY);
			}
		}
	};

	private void scheduleRefresh() {
		// Cancelling first keeps only one pending refresh when onResume runs again.
		cancelRefresh();
		getProfile().getPreferences().schedule(refreshTask, TIMESTAMP_UPDATE_EVERY);
	}

	private void cancelRefresh() {
		getProfile().getPreferences().cancel(refreshTask);
	}

}
