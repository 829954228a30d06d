/*
 * Shows a paged list of one user's followers (itemsType 0) or followed users (itemsType 1) in a
 * RecyclerView with pull-to-refresh and endless scrolling. onResume starts the first load through
 * onLoading, which puts a progress row in the adapter and asks the feed's MomentsManager for ten
 * entries; dataListener passes each page to onItemsLoaded, which puts user rows or an empty-state
 * row where the progress row was. Scrolling to the last row appends a progress row and requests
 * the next page using getPagingRange. The isLoading flag, set through setLoadingState, keeps
 * requests from overlapping, and dialogContainer is shared so a listener only builds a dialog when
 * none is open.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.PrototypeAdapter;
import com.zenvitor.android.common.models.AdvancedModelInfo;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.controllers.FansFollowsController;
import com.zenvitor.android.controllers.InfoListController;
import com.zenvitor.android.controllers.ProgressController;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.android.messages.MomentsPostModel;
import com.zenvitor.android.help_classes.LocalPhrasesModule;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.DividerItemDecoration;
import com.zenvitor.android.module.moments.contracts.IdAndDate;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.MomentsManager;
import com.zenvitor.android.module.moments.BusyTracker;
import com.zenvitor.android.ui.activities.ActivityMomentsUser;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentFansFollows extends FragmentProfileRemote implements View.OnClickListener {

	/**
	 * Set by newInstance and restored from saved state in onViewCreated; itemsType 0 loads via
	 * loadEntries with the followers header, 1 via loadEntriesOldestFirst with the following
	 * header.
	 */
	private String userId;
	private int itemsType;

	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerList;
	private ViewStub progressStub;
	private View progressView;
	private ControlSpriteAnimator progressAnimator;
	private LocalPhrasesModule controller;

	/**
	 * Prototypes registered with the adapter under type ids 0, 1 and 2: progressModel is copied
	 * for each progress row, userModel.withPost builds user rows and emptyModelInfo.withText
	 * builds the empty-state row.
	 */
	private ModelCopy progressModel;
	private MomentsPostModel userModel;
	private AdvancedModelInfo emptyModelInfo;
	/**
	 * The progress row currently in the adapter, or null; onItemsLoaded uses its position to place
	 * the results and then clears it.
	 */
	private ModelCopy progressItem;

	private PrototypeAdapter adapter;
	/**
	 * hasMore comes from the last page; isRefreshing marks a pull-to-refresh load, whose old rows
	 * stay until results arrive; needsReload makes the next onResume do a full load.
	 */
	private boolean hasMore = false;
	private boolean isLoading = false;
	private boolean isRefreshing = false;
	private boolean needsReload = false;

	private DialogContainer dialogContainer;
	private View backButton;
	private FansFollowsListener backListener;
	private TextView headerText;
	
	/**
	 * Registered on the feed manager only between onResume and onPause; onStart redraws visible
	 * user rows and onEnd shows the follow-limit dialog unless a dialog is already open.
	 */
	private final BusyTracker.Listener momentsListener = new BusyTracker.Listener() {

		@Override
		public void onStart() {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerList.getLayoutManager();
			int firstIndex = layoutManager.findFirstVisibleItemPosition();
			int lastIndex = layoutManager.findLastVisibleItemPosition();
			if (firstIndex < 0 || lastIndex < 0)
				return;

			List<IModelPrototype> list = adapter.getModels();
			// The size check keeps get in range if the layout's visible positions run past the
			// adapter's list.
			while (firstIndex <= lastIndex && firstIndex < list.size()) {
				IModelPrototype model = list.get(firstIndex);
				// Type 1 marks user rows, the id userModel was registered with in setupViews.
				if (model.getType() == 1) {
					MomentsPostModel postModel = (MomentsPostModel) model;
					postModel.notifyUpdated();
				}
				++firstIndex;
			}
		}

		@Override
		public void onEnd() {
			FragmentActivity activity = FragmentFansFollows.this.getActivity();
			if (activity == null)
				return;

			// The dismiss listener clears the field so a later event can build a new dialog.
			if (dialogContainer == null) {
				dialogContainer = ActivityNavigationMoments.MomentsDialogs.followLimitDialog(activity);
				dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogContainer = null;
					}
				});
			}
		}
	};
	
	private FansFollowsController.FansFollowsListener userActionListener = new FansFollowsController.FansFollowsListener() {
		@Override
		public void onAvatarClicked(MomentsPostModel item) {
			if (item.isDeleted())
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
			else
				loadUserProfile(item.getKey());
		}
		
		@Override
		public boolean canToggleFollow() {
			Activity act = ProgramHelper.getProgram().getCurrentActivity();
			if (act == null)
				return false;
			
			// A dialog already open from either listener also makes this return false, since the
			// field stays non-null.
			if (dialogContainer == null) {
				dialogContainer = ActivityNavigationMoments.MomentsDialogs.getPostRestrictionDialog(act, getProfileRef());
				if (dialogContainer != null)
					dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogContainer = null;
						}
					});
			}
			
			// true only when no restriction dialog had to be shown
			return dialogContainer == null;
		}
		
		@Override
		public void onItemClicked(MomentsPostModel item) {}
	};

	private MomentLoadListener<IdAndDate> dataListener = new MomentLoadListener<IdAndDate>() {
		@Override
		public void onPageLoaded(List<IdAndDate> list, boolean hasMore) {
			// hasMore is stored before onItemsLoaded so the scroll listener sees the new value
			// once loading ends.
			FragmentFansFollows.this.hasMore = hasMore;
			FragmentFansFollows.this.onItemsLoaded(list);
		}
	};

	private ScrollDirectionListener endlessScrollListener = new ScrollDirectionListener() {
		@Override
		protected void onScrollChanged(RecyclerView view, int dx, int dy) {
			// Only a downward scroll with no load running and more pages left can trigger paging.
			if (isScrollingUp() || isLoading() || !hasMore)
				return;
			int totalCount = view.getLayoutManager().getItemCount();
			// Paging starts only when the last row is visible, e.g. with 25 rows the last visible
			// index must be 24.
			if (((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition() < totalCount - 1)
				return;

			if (hasMore) {
				setLoadingState(true);
				// The appended progress row does not shift the range, because getPagingRange only
				// reads type 1 rows.
				adapter.addModel(progressItem = progressModel.copy());
				requestItems(10, getPagingRange(), false);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fansfollows, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The cast requires the host to be ActivityMomentsUser; any other host throws
		// ClassCastException.
		ActivityMomentsUser activity = (ActivityMomentsUser)getActivity();
		backListener = activity.getFansListener();
		
		controller = activity.getPollHelper();
		// A recreated fragment loses the fields set by newInstance, so they are restored from the
		// keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("UserId"))
				userId = savedInstanceState.getString("UserId");
			if (savedInstanceState.containsKey("ItemsType"))
				itemsType = savedInstanceState.getInt("ItemsType");
		}

		// Forces onResume to rebuild the list, since the adapter made in setupViews starts empty.
		needsReload = true;
		findViews(view);
		setupViews(view);
	}

	protected void findViews(View view) {
		refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
		recyclerList = (RecyclerView)view.findViewById(R.id.list);
		progressStub = (ViewStub)view.findViewById(R.id.viewStubProgressInProcess);
		backButton = view.findViewById(R.id.btnBack);
		headerText = (TextView)view.findViewById(R.id.txtHeader);
	}
	
	protected void setupViews(View view) {
		Context ctx = view.getContext();

		refreshLayout.setColorSchemeResources(com.zenvitor.android.common.R.color.lrp_orange18);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A swipe during a running load is dropped by hiding the spinner at once;
				// otherwise a forced load starts and keeps the current rows visible.
				if (!isLoading()) {
					refreshLayout.setRefreshing(true);
					onLoading(true);
				} else {
					refreshLayout.setRefreshing(false);
				}
			}
		});

		adapter = new PrototypeAdapter(ctx);
		// Each prototype's type id selects the controller that binds its rows; user rows are shown
		// with setClickable(false).
		adapter.registerController(progressModel = new ModelCopy(0), new ProgressController(ctx, R.layout.layout_transparency_progress));
		adapter.registerController(userModel = new MomentsPostModel(ctx, controller, 1),
				new FansFollowsController(ctx, getProfile(), userActionListener).setClickable(false));
		adapter.registerController(emptyModelInfo = new AdvancedModelInfo(2), new InfoListController(ctx));

		recyclerList.setLayoutManager(new LinearLayoutManager(ctx));

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ctx, 1);
		dividerItemDecoration.setDivider(ProgramHelper.getDrawable(com.zenvitor.android.common.R.drawable.divider_fans));
		recyclerList.addItemDecoration(dividerItemDecoration);
		recyclerList.setAdapter(adapter);
		recyclerList.addOnScrollListener(endlessScrollListener);

		backButton.setOnClickListener(this);
		
		if (itemsType == 0)
			headerText.setText(ProgramHelper.getString(R.string.followers));
		else if (itemsType == 1)
			headerText.setText(ProgramHelper.getString(R.string.following));
	}

	/**
	 * Results are applied only while a load is marked running, but the loading state is always
	 * cleared at the end.
	 */
	private void onItemsLoaded(List<IdAndDate> list) {
		if (isLoading()) {
			if (refreshLayout.isRefreshing())
				refreshLayout.setRefreshing(false);
			// A refresh clears old rows only now, so the list stays visible until the new page
			// arrives; a refresh adds no progress row, so replaceProgressItem is false and rows
			// are appended.
			if (isRefreshing) {
				isRefreshing = false;
				adapter.clearModels();
			}
			
			// the progress row added while paging is replaced by the loaded items
			boolean replaceProgressItem = progressItem != null && progressItem.getPosition() < adapter.getItemCount();
			// An empty page shows the empty-state text only when no user row exists at all;
			// otherwise it just removes the progress row.
			if (list == null || list.isEmpty()) {
				boolean hasItems = false;
				for (IModelPrototype item : adapter.getModels()) {
					if (item.getType() == 1) {
						hasItems = true;
						break;
					}
				}

				if (!hasItems) {
					if (itemsType == 0) {
						if (replaceProgressItem)
							adapter.setModel(progressItem.getPosition(), emptyModelInfo.withText(ProgramHelper.getString(R.string.this_user_doesnt_have_followers)));
						else
							adapter.addModel(emptyModelInfo.withText(ProgramHelper.getString(R.string.this_user_doesnt_have_followers)));
					} else if (itemsType == 1) {
						if (replaceProgressItem)
							adapter.setModel(progressItem.getPosition(), emptyModelInfo.withText(ProgramHelper.getString(R.string.this_user_doesnt_have_followings)));
						else
							adapter.addModel(emptyModelInfo.withText(ProgramHelper.getString(R.string.this_user_doesnt_have_followings)));
					}
				} else if (replaceProgressItem) {
					adapter.removeModel(progressItem.getPosition());
				}
			} else {
				List<IModelPrototype> models = new ArrayList<>(list.size());
				for (IdAndDate item : list)
					models.add(userModel.withPost(item));
				// While paging, e.g. after 20 user rows the progress row sits at position 20 and
				// the new rows are placed from there.
				if (replaceProgressItem)
					adapter.replaceModels(progressItem.getPosition(), models);
				else
					adapter.addModels(models);
			}

			// Cleared so the next load cannot reuse a stale position.
			progressItem = null;
		}

		setLoadingState(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		MomentsManager manager = getProfile().getMomentsModule().getFeed();
		manager.addListener(momentsListener);

		// Without a pending reload the existing rows are just redrawn; a load already running is
		// left alone.
		if (!isLoading()) {
			if (needsReload)
				onLoading(false);
			else
				adapter.notifyDataSetChanged();
		}
		// Reset even when a load was running, so later resumes do not reload.
		needsReload = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("UserId", userId);
		outState.putInt("ItemsType", itemsType);
	}

	@Override
	public void onPause() {
		super.onPause();

		MomentsManager manager = getProfile().getMomentsModule().getFeed();
		manager.removeListener(momentsListener);
	}

	private void onLoading(boolean forced) {
		// Guards against a second request while one is running.
		if (isLoading())
			return;
		isRefreshing = forced;
		setLoadingState(true);

		// An initial load replaces every row with a single progress row; a forced refresh keeps
		// the rows until onItemsLoaded clears them.
		if (!isRefreshing) {
			List<IModelPrototype> list = new ArrayList<>();
			list.add(progressItem = progressModel.copy());
			adapter.clearModels();
			adapter.addModels(list);
		}

		// Two empty bounds request the first page.
		Pair<String, String> pair = new Pair<>("", "");
		requestItems(10, pair, true);
	}

	private boolean isLoading() {
		return isLoading;
	}

	private void setLoadingState(boolean value) {
		isLoading = value;
		// During a refresh the swipe layout stays enabled so its spinner keeps showing; other
		// loads disable it so pull-to-refresh cannot start a second request.
		if (isLoading) {
			if (!isRefreshing)
				refreshLayout.setEnabled(false);
		} else {
			refreshLayout.setEnabled(true);
		}
	}

	private void requestItems(int count, Pair<String, String> range, boolean withProgress) {
		setLoadingState(true);

		// Asks the feed manager for count entries between range.first and range.second; results
		// come back through dataListener.
		MomentsManager momentsManager = getProfile().getMomentsModule().getFeed();
		if (itemsType == 0)
			momentsManager.loadEntries(userId, dataListener, count, range.first, range.second);
		else if (itemsType == 1)
			momentsManager.loadEntriesOldestFirst(userId, dataListener, count, range.first, range.second);
	}

	// first: value of the last user item, second: value of the first user item (empty if none)
	public Pair<String, String> getPagingRange() {
		// If there is no user row, or the last one has an empty secondary name, both bounds stay
		// empty, the same as a first-page request; e.g. rows A ("x1"), B ("x2"), progress give
		// ("x2", "x1").
		String lower = "";
		List<IModelPrototype> list = adapter.getModels();
		for (int i = list.size() - 1; i >= 0; --i) {
			IModelPrototype model = list.get(i);
			if (model.getType() == 1) {
				MomentsPostModel postModel = (MomentsPostModel) model;
				lower = postModel.getSecondaryName();
				break;
			}
		}

		String upper = "";
		if (!TextUtils.isEmpty(lower)) {
			for (int i = 0; i < list.size(); ++i) {
				IModelPrototype model = list.get(i);
				if (model.getType() == 1) {
					MomentsPostModel postModel = (MomentsPostModel) model;
					upper = postModel.getSecondaryName();
					break;
				}
			}
		}

		return new Pair<>(lower, upper);
	}

	@Override
	protected void onBeforeLoad() {
		// A ViewStub can be inflated only once, so the inflated view and its animator are kept and
		// reused.
		if (progressView == null) {
			progressView = progressStub.inflate();
			progressAnimator = (ControlSpriteAnimator)progressView.findViewById(R.id.progress);
			progressAnimator.setProgressStyle(LoadingStyle.createDefault());
		}
		progressView.setVisibility(View.VISIBLE);
		progressAnimator.startAnimation();
	}

	@Override
	protected void onAfterLoad() {
		if (progressView != null)
			progressView.setVisibility(View.GONE);
	}

	/**
	 * Fields are set directly rather than through arguments; onSaveInstanceState and onViewCreated
	 * carry them across recreation.
	 */
	public static FragmentFansFollows newInstance(String userId, int itemsType) {
		FragmentFansFollows instance = new FragmentFansFollows();
		instance.userId = userId;
		instance.itemsType = itemsType;
		return instance;
	}
	
	/**
	 * Supplied by the host activity in onViewCreated; onBack runs when the back button is tapped.
	 */
	public static interface FansFollowsListener {
		public void onBack();
	}

	@Override
	public void onClick(View v) {
		// backListener may be null, so the call is skipped then.
		if (v.getId() == backButton.getId())
			if (backListener != null)
				backListener.onBack();
	}
}
