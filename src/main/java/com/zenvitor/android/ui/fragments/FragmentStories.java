package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterAdvanced;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.models.AdvancedModelBorder;
import com.zenvitor.android.common.models.AdvancedModelInfo;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.BorderController;
import com.zenvitor.android.controllers.InfoListController;
import com.zenvitor.android.controllers.PalsExpandController;
import com.zenvitor.android.controllers.ProgressController;
import com.zenvitor.android.controllers.StoryItemController;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.messages.PrototypeListModel;
import com.zenvitor.android.messages.RemoteImageModel;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.FeedRequestTask;
import com.zenvitor.android.help_classes.NewsMessage;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.rest.response.StoriesResponse;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentStories extends HPFragment implements View.OnClickListener, IFragmentBaseExtended {
	private IEventListener listener;
	private AdapterAdvanced adapter;
	private View backButton;
	private ListView listView;
	private ViewStub progressStub;
	private View progressView;
	private ControlSpriteAnimator progressAnimator;

	private ModelCopy pendingItems;
	private PrototypeListModel moreSection;
	private boolean loading;
	private int offset;
	private StoriesResponse.StoryPage pendingResponse;
	private boolean hasNews;

	/**
	 * Each model id, 0 to 4, selects the controller that the adapter uses for rows of that type.
	 */
	private final ModelCopy headerEntry = new ModelCopy(0);
	private final AdvancedModelBorder borderModel = new AdvancedModelBorder(1);
	private final AdvancedModelInfo infoModel = new AdvancedModelInfo(2);
	private final RemoteImageModel storyModel = new RemoteImageModel(3);
	private final PrototypeListModel moreModel = new PrototypeListModel(4);
	private boolean firstLoad = true;
	private final BitmapLoader dataHolder = new BitmapLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews();
		setupHeader();
		reload();
	}

	@Override
	public int getFragmentType() {
		return EntityTypes.NavigationTab.NEWS.getValue();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Until a page with stories has arrived, every resume requests the first page again.
		if (!hasNews){
			offset = 0;
			reload();
		}
		AnalyticsTracker.logEvent("Show Discover -> News");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void reload(){
		loadNews(offset);
	}

	private void findViews(){
		backButton = getView().findViewById(R.id.btnBack);
		listView = (ListView) getView().findViewById(R.id.listProfiles);
		progressStub = (ViewStub) getView().findViewById(R.id.viewStubProgressInProcess);
	}

	private void setupHeader() {
		((TextView) getView().findViewById(R.id.txtHeader)).setText(getString(R.string.recommend_stories));
		backButton.setOnClickListener(this);
		setupAdapter();
	}

	private void setupAdapter(){
		adapter = new AdapterAdvanced(getActivity());
		adapter.registerController(borderModel, new BorderController(getActivity()));
		adapter.registerController(headerEntry, new ProgressController(getActivity()));
		adapter.registerController(infoModel, new InfoListController(getActivity()));
		adapter.registerController(storyModel, new StoryItemController(getActivity(), getProfile()).setListener(new StoryItemController.StoryClickListener() {
			@Override
			public void onStoryClicked(RemoteImageModel model) {
				// Event 1 passes the clicked story to the listener.
				if (FragmentStories.this.listener != null)
					FragmentStories.this.listener.onEvent(FragmentStories.this, 1, model.getImage());
			}
		}));
		adapter.registerController(moreModel, new PalsExpandController(getActivity()).setListener(new PalsExpandController.PalsExpandListener() {
			@Override
			public void onItemClicked(PrototypeListModel model) {
				if (moreSection != null && model.equals(moreSection) && !loading) {
					// With nothing held back, a progress row copied from headerEntry marks where
					// the next page goes, and the next page is fetched.
					if (moreSection.getItems() == null || moreSection.getItems().size() <= 0) {
						pendingItems = headerEntry.copy();
						adapter.insertItem(moreSection.getId(), pendingItems);
						loadNews(offset);
					} else {
						// Exactly 10 held items are inserted, and the section stays with its items
						// cleared so the next click loads more. Any other number replaces the
						// section, and the section is dropped.
						if (moreSection.getItems().size() == 10) {
							adapter.insertItems(moreSection.getId(), moreSection.getItems());
							moreSection.setItems(null);
						} else {
							adapter.replaceItems(moreSection.getId(), moreSection.getItems());
							moreSection = null;
						}
					}
				}
			}
		}));
		listView.setAdapter(adapter);
	}

	//region Auxiliary methods

	private void loadNews(final int offset) {
		// Only one request may run at a time. The flag is cleared when a response is applied or
		// appended.
		if (loading)
			return;
		loading = true;
		onLoading(true);

		final boolean firstPage = isFirstPage();
		// For the first page, a preload request with the same arguments runs first. It fetches 20
		// items and keeps them for 180000 ms (3 minutes). Both tasks use the serial executor, so
		// the preload finishes before the main request starts.
		if (firstPage) {
			FeedRequestTask task = new FeedRequestTask(getProfile()){
			};
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new FeedRequestTask.FeedTaskArgs(20, offset, getUserName()).setStore(firstPage, 180000L).setFromCache(true));
		}

		FeedRequestTask task = new FeedRequestTask(getProfile()){
			@Override
			protected void onPostExecute(StoriesResponse.StoryPage result) {
				handleResult(result);
			}

			protected void handleResult(StoriesResponse.StoryPage response) {
				super.onPostExecute(response);

				// The first response is held in pendingResponse and applied only while the
				// fragment is attached. If it is not attached, loading stays true.
				if (firstLoad){
					pendingResponse = response;
					if (isAdded())
						applyPendingResponse();
				}
				else{
					// Later pages fill the placeholder that a "more" click inserted.
					appendNews(response);
					loading = false;
				}
				onLoading(false);
			}
		};
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new FeedRequestTask.FeedTaskArgs(20, offset, getUserName()).setStore(firstPage, 180000L));
	}

	private void applyPendingResponse(){
		firstLoad = false;
		loading = false;
		bindNews(pendingResponse);
		pendingResponse = null;
	}

	private boolean isFirstPage(){
		return offset == 0;
	}

	private void bindNews(StoriesResponse.StoryPage cachedResponse){
		List res = new ArrayList<>();
		Context context = ProgramHelper.getContext();
		if (cachedResponse == null){
			res.add(infoModel.withText(context.getString(R.string.there_no_news)));
		} else {
			List itemsUnread = new ArrayList<>();
			// The read date moves to now before the stories are split, so the next load counts
			// these stories as read.
			Date lastRead = getProfile().getSettings().getNewsReadDate();
			getProfile().getSettings().setNewsReadDate(Calendar.getInstance().getTime());
			List newItem = new ArrayList<>();
			List oldItem = new ArrayList<>();
			for (NewsMessage news : cachedResponse.getStories()) {
				if (news.getCreationDate().after(lastRead))
					newItem.add(storyModel.withImage(news).withLoading(true));
				else
					oldItem.add(storyModel.withImage(news).withLoading(false));
			}
			// At least 10 rows are shown. With 10 or more new stories, all of them are shown and
			// every old story is held in the "more" section.
			if (newItem.size() >= 10) {
				itemsUnread.addAll(newItem);
				if (oldItem.size() > 0) {
					moreSection = moreModel.copy();
					itemsUnread.add(moreSection);
					moreSection.setItems(oldItem);
				}
			} else {
				itemsUnread.addAll(newItem);
				// Old stories fill the list up to 10 rows. For example, 4 new and 15 old stories
				// show 4 + 6, and the remaining 9 old stories go into the "more" section.
				int nLeft = 10 - newItem.size();
				if (oldItem.size() > nLeft) {
					moreSection = moreModel.copy();
					itemsUnread.addAll(new ArrayList(oldItem.subList(0, nLeft)));
					List unreadMore = new ArrayList<>(oldItem.subList(nLeft, oldItem.size()));
					moreSection.setItems(unreadMore);
					itemsUnread.add(moreSection);
				} else {					itemsUnread.addAll(oldItem);
				}
			}
			if (itemsUnread.size() <= 0)
				itemsUnread.add(infoModel.withText(context.getString(R.string.there_no_news)));
			// A page shorter than 20 is treated as the last, so a "more" row with nothing held
			// back is dropped.
			if (cachedResponse.getCount() < 20 && moreSection != null && moreSection.getItems() == null)
				itemsUnread.remove(moreSection);
			res.addAll(itemsUnread);
			// The offset advances by the count the server reports, not by the number of rows
			// added.
			offset += cachedResponse.getCount();
		}
		adapter.addItems(res);
	}

	private void appendNews(StoriesResponse.StoryPage cachedResponse) {
		try {
			// This only acts after a "more" click has inserted a placeholder. The placeholder is
			// cleared afterwards even if an exception was thrown.
			if (pendingItems != null) {
				if (cachedResponse == null) {
					if (isFirstPage())
						adapter.insertItem(pendingItems.getId(), infoModel.withText(ProgramHelper.getString(R.string.there_no_news)));
					adapter.removeItems(new int[]{pendingItems.getId(), moreSection.getId()});
				} else {
					Date lastRead = getProfile().getSettings().getNewsReadDate();
					getProfile().getSettings().setNewsReadDate(Calendar.getInstance().getTime());
					List res = new ArrayList<>();
					List oldStories = new ArrayList<>();
					List newStories = new ArrayList<>();
					List<NewsMessage> mainStories = cachedResponse.getStories();
					// hasNews becomes true only when a page actually held stories.
					hasNews = mainStories.size() > 0;
					for (NewsMessage story : mainStories) {
						if (story.getCreationDate().after(lastRead))
							newStories.add(storyModel.withImage(story).withLoading(true));
						else
							oldStories.add(storyModel.withImage(story).withLoading(false));
					}
					// The offset has not yet been advanced here, so this still refers to the page
					// that was just fetched.
					if (isFirstPage()) {
						if (moreSection != null) {
							if (newStories.size() >= 10) {
								res.addAll(newStories);
								if (oldStories.size() > 0)
									moreSection.setItems(oldStories);
							} else {
								res.addAll(newStories);
								int nLeft = 10 - newStories.size();
								if (oldStories.size() > nLeft) {
									res.addAll(new ArrayList(oldStories.subList(0, nLeft)));
									List unreadMore = new ArrayList<>(oldStories.subList(nLeft, oldStories.size()));
									moreSection.setItems(unreadMore);
								} else
									res.addAll(oldStories);
							}
						}
					} else {
						res.addAll(newStories);
						res.addAll(oldStories);
					}
					if (res.size() > 0) {
						adapter.replaceItems(pendingItems.getId(), res);
					} else
						if (isFirstPage())
							adapter.setItemAt(pendingItems.getId(), infoModel.withText(ProgramHelper.getString(R.string.there_no_news)));
						else
							adapter.removeItems(new int[]{pendingItems.getId()});
					// A page shorter than 20 ends the feed, so the "more" row is removed.
					if (cachedResponse.getCount() < 20)
						if (moreSection == null || moreSection.getItems() == null)
							adapter.removeItems(new int[]{moreSection.getId()});
					offset += cachedResponse.getCount();
				}
			}
		} catch (Exception e) { AppLogger.logUntaggedError(e); }
		pendingItems = null;
	}

	//endregion

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void setData(Object data) {

	}

	//region Load5

	private void onLoading(boolean isShow) {
		if (isShow)
			showProgressView();
		else
			hideProgressView();
	}

	private void showProgressView() {
		// A ViewStub can be inflated only once, so the inflated view is kept and reused.
		if (progressView == null) {
			progressView = progressStub.inflate();
			progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
			progressAnimator.setProgressStyle(LoadingStyle.createDefault());
		}
		progressView.setVisibility(View.VISIBLE);
		progressAnimator.startAnimation();
	}

	private void hideProgressView() {
		if (progressView != null)
			progressView.setVisibility(View.GONE);
	}

	//endregion

	@Override
	public void onClick(View v) {
		// Event 3 tells the listener to go back.
		if (v.getId() == backButton.getId() && listener != null)
			listener.onEvent(this, 3, null);
	}
}
