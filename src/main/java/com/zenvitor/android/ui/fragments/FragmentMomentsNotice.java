/*
 * Shows one notice type as a list filled in pages of ten through the profile's moments feed, with
 * a progress row while a page loads. The first page is requested when the view is created, further
 * pages when the user scrolls down to the last row, and a swipe or a queued type reloads the list
 * from the start. isLoading keeps only one request in flight at a time; requestItems sets it, and
 * onItemsLoaded, reached from both the page and the error callbacks, clears it. entries mirrors
 * the notices in the adapter and supplies the cursor for the next page.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.adapters.PrototypeAdapter;
import com.zenvitor.android.controllers.MomentNoticeController;
import com.zenvitor.android.controllers.ProgressController;
import com.zenvitor.android.help_classes.LocalPhrasesModule;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.android.messages.NotificationModel;
import com.zenvitor.android.module.moments.HistoryType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.MomentEntry;
import com.zenvitor.android.module.moments.tasks.TaskMomentException;
import com.zenvitor.android.ui.activities.ActivityMomentsNotice;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One list of moments notices (comments, likes or follows on the user's moments), loaded page by
 * page from the moments history. A tap on a notice goes to the host's TabsListener. Types queued
 * in pendingRefreshTypes are reloaded from the server, not the cache, the next time their list
 * resumes.
 */
public class FragmentMomentsNotice extends HPFragment {
	/**
	 * Static, so it is shared by every instance and outlives any one list; a type stays queued
	 * until a list of that type is created or resumes while idle.
	 */
	public static final Set<HistoryType> pendingRefreshTypes = new HashSet<HistoryType>();

	private static final int PAGE_SIZE = 10;

	private HistoryType type = HistoryType.COMMENTS;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerList;
	private PrototypeAdapter adapter;
	private ModelCopy progressModel;
	private ModelCopy progressItem;
	private NotificationModel noticeModel;
	private LocalPhrasesModule serverHub;
	private final List<MomentEntry> entries = new ArrayList<MomentEntry>();
	/**
	 * Taken from the last page result; an error leaves it unchanged.
	 */
	private boolean hasMore;
	private boolean isLoading;
	/**
	 * True between a pull-to-refresh or queued reload and its result, so that result replaces the
	 * list instead of adding to it.
	 */
	private boolean isRefreshing;

	public static FragmentMomentsNotice newInstance(HistoryType type) {
		FragmentMomentsNotice fragment = new FragmentMomentsNotice();
		Bundle args = new Bundle();
		// The type travels in the arguments so it survives the fragment being recreated; onCreate
		// reads it back and keeps COMMENTS when none is given.
		args.putString("HistoryType", type.toString());
		fragment.setArguments(args);
		return fragment;
	}

	public HistoryType getType() {
		return type;
	}

	private final MomentNoticeController.MomentNoticeListener noticeListener = new MomentNoticeController.MomentNoticeListener() {
		@Override
		public void onItemClick(NotificationModel rootModel) {
			FragmentActivity activity = getActivity();
			// The tap reaches the host only if the host activity implements TabsListener;
			// otherwise nothing happens.
			if (activity instanceof FragmentMomentsNoticeTabs.TabsListener)
				((FragmentMomentsNoticeTabs.TabsListener) activity).onNoticeItem(rootModel);
		}

		@Override
		public void onAvatarClick(NotificationModel rootModel) {
		}

		@Override
		public void onLinkClick(String url) {
			FragmentActivity activity = getActivity();
			if (activity == null)
				return;
			// Opens the link in the app's own browser screen rather than an external one, with a
			// back button.
			BrowserIntent intent = new BrowserIntent(activity);
			intent.setUrl(url);
			intent.setOpenExternal(false);
			intent.setShowBackButton(true);
			startActivity(intent.getIntent());
		}
	};

	private final MomentLoadListener<MomentEntry> loadListener = new MomentLoadListener<MomentEntry>() {
		@Override
		public void onPageLoaded(List<MomentEntry> items, boolean more) {
			hasMore = more;
			onItemsLoaded(items);
		}

		@Override
		public void onError(TaskMomentException error) {
			// a failed refresh keeps the notices shown; only the refresh and the progress row end
			if (isRefreshing) {
				isRefreshing = false;
				refreshLayout.setRefreshing(false);
			}
			onItemsLoaded(null);
		}
	};

	private final RecyclerView.OnScrollListener endlessScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			// Only a downward scroll loads more, and only when no request is running and the last
			// page reported that more exist.
			if (dy <= 0 || isLoading || !hasMore)
				return;
			LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
			// Loads when the last adapter row is visible: with ten notices, position 9 equals the
			// count of 10 minus 1, so the next page is requested.
			if (layoutManager.findLastVisibleItemPosition() < adapter.getItemCount() - 1)
				return;
			// The progress row is added first and remembered, so onItemsLoaded can find and remove
			// it.
			adapter.addModel(progressItem = progressModel.copy());
			requestItems(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null && args.containsKey("HistoryType"))
			type = HistoryType.fromString(args.getString("HistoryType"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_momentsnotice, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Context ctx = view.getContext();
		FragmentActivity activity = getActivity();
		// Reuses the hub of the host ActivityMomentsNotice when there is one, so the notice rows
		// share it; under any other host a new LocalPhrasesModule is made for this list.
		serverHub = activity instanceof ActivityMomentsNotice
				? ((ActivityMomentsNotice) activity).getPollHelper()
				: new LocalPhrasesModule(getProfile(), true, "-1000");

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		recyclerList = (RecyclerView) view.findViewById(R.id.list);

		adapter = new PrototypeAdapter(ctx);
		// View types: 0 the progress row, 1 a notice.
		adapter.registerController(progressModel = new ModelCopy(0), new ProgressController(ctx, R.layout.layout_transparency_progress));
		adapter.registerController(noticeModel = new NotificationModel(ctx, serverHub, 1),
				new MomentNoticeController(ctx, getProfile(), serverHub, noticeListener));

		recyclerList.setLayoutManager(new LinearLayoutManager(ctx));
		recyclerList.setAdapter(adapter);
		recyclerList.addOnScrollListener(endlessScrollListener);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe during a running load is cancelled at once instead of starting a second
				// request.
				if (isLoading) {
					refreshLayout.setRefreshing(false);
				} else {
					isRefreshing = true;
					requestItems(true);
				}
			}
		});

		// The first load below already reads this type, so its queued refresh is dropped.
		pendingRefreshTypes.remove(type);
		adapter.addModel(progressItem = progressModel.copy());
		requestItems(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// remove returns true only when the type was queued, and it also takes the type off the
		// queue; while a load is running, the entry stays queued for a later resume.
		if (!isLoading && pendingRefreshTypes.remove(type)) {
			isRefreshing = true;
			requestItems(true);
		}
	}

	/**
	 * A refresh starts again from the newest notice; otherwise the page after the last one shown
	 * is asked for.
	 */
	private void requestItems(boolean refresh) {
		isLoading = true;
		// Paging continues from the date text of the last notice held; a refresh or an empty list
		// sends no cursor.
		String cursor = refresh || entries.isEmpty() ? null : entries.get(entries.size() - 1).getLastDateText();
		getProfile().getMomentsModule().getFeed().loadProfileMoments(type, PAGE_SIZE, cursor, refresh, loadListener);
	}

	private void onItemsLoaded(List<MomentEntry> items) {
		// Returns when no adapter exists, since there is no list to fill.
		if (adapter == null)
			return;
		if (isRefreshing) {
			isRefreshing = false;
			refreshLayout.setRefreshing(false);
			// A successful refresh drops all notices and rows, the progress row included, before
			// the new page is added.
			entries.clear();
			adapter.clearModels();
			progressItem = null;
		}
		if (progressItem != null) {
			int position = adapter.getModels().indexOf(progressItem);
			// The row may already be gone, so a missing one is skipped.
			if (position >= 0)
				adapter.removeModel(position);
			progressItem = null;
		}
		if (items != null) {
			for (MomentEntry entry : items) {
				entries.add(entry);
				adapter.addModel(noticeModel.withPost(entry));
			}
		}
		// Cleared last, so scrolling cannot start another page until this one is in the list.
		isLoading = false;
	}
}
