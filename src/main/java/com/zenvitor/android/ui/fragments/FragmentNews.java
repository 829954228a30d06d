package com.zenvitor.android.ui.fragments;

import android.content.Context;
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
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.BorderController;
import com.zenvitor.android.controllers.InfoListController;
import com.zenvitor.android.controllers.NewsItemController;
import com.zenvitor.android.controllers.PalsExpandController;
import com.zenvitor.android.controllers.ProgressController;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.android.messages.PrototypeListModel;
import com.zenvitor.android.messages.RemoteImageModel;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.NewsMessage;
import com.zenvitor.android.help_classes.NewsRequestTask;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.rest.response.NewsResponse;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * News list loaded in pages of 20. Items newer than the last viewed date count as unread and come
 * first. At most 10 items show at once, and the rest wait behind a load-more row.
 */
public class FragmentNews extends HPFragment implements View.OnClickListener, IFragmentBaseExtended {
	public FragmentNews(){
	}

	private View backButton;
	private ListView newsList;
	private ViewStub loadingStub;
	private AdapterAdvanced adapter;
	/**
	 * The numbers are the adapter view types. Copies of headerModel act as progress placeholders
	 * inside the list.
	 */
	private final ModelCopy headerModel = new ModelCopy(0);
	private final AdvancedModelBorder borderModel = new AdvancedModelBorder(1);
	private final AdvancedModelInfo infoModel = new AdvancedModelInfo(2);
	private final RemoteImageModel newsModel = new RemoteImageModel(3);
	private final PrototypeListModel loadMoreModel = new PrototypeListModel(4);

	/**
	 * Holds the first server page until showPendingPage displays it.
	 */
	private NewsResponse.NewsPage pendingResponse;
	private ModelCopy pendingSection;
	private boolean isLoading;
	private boolean hasMoreData;
	private boolean isFirstLoad = true;
	private PrototypeListModel loadMoreItem;
	private int offset;

	private IEventListener listener;
	private View loadingView;
	private ControlSpriteAnimator spriteAnimator;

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
		setupViews();

		reload();
	}

	@Override
	public int getFragmentType(){
		return EntityTypes.NavigationTab.NEWS.getValue();
	}

	@Override
	public void onResume() {
		super.onResume();
		// hasMoreData is only set by appendPage, so it starts out false. When it is false,
		// resuming reloads from offset 0. The isLoading check in loadPage drops this call while
		// the first request is still running.
		if (!hasMoreData) {
			offset = 0;
			reload();
		}

		AnalyticsTracker.logEvent("Show Discover -> News");
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private void reload() {
		loadPage(offset);
	}

	private void findViews(){
		backButton = getView().findViewById(R.id.btnBack);
		newsList = (ListView) getView().findViewById(R.id.listProfiles);
		loadingStub = (ViewStub)getView().findViewById(R.id.viewStubProgressInProcess);
	}

	private void setupViews(){
		TextView txtHeader = (TextView)getView().findViewById(R.id.txtHeader);
		txtHeader.setText(getString(R.string.hello_pal_news));
		backButton.setOnClickListener(this);

		setupAdapter();
	}

	private void setupAdapter(){
		adapter = new AdapterAdvanced(getActivity());
		adapter.registerController(borderModel, new BorderController(getActivity()));
		adapter.registerController(headerModel, new ProgressController(getActivity()));
		adapter.registerController(infoModel, new InfoListController(getActivity()));

		adapter.registerController(newsModel, new NewsItemController(getActivity(), getProfile()).setClickListener(new NewsItemController.NewsClickListener() {
			@Override
			public void onNewsClick(RemoteImageModel newsItem) {
				if (listener != null)
					listener.onEvent(FragmentNews.this, 1, newsItem.getImage());
			}
		}));

		adapter.registerController(loadMoreModel, new PalsExpandController(getActivity()).setListener(new PalsExpandController.PalsExpandListener() {
			@Override
			public void onItemClicked(PrototypeListModel i) {
				// Ignore clicks on a stale load-more row and clicks made while a request is
				// running.
				if (loadMoreItem == null || !i.equals(loadMoreItem) || isLoading)
					return;

				// Held-back items are shown before any fetch. With exactly 10 items they go in
				// before the row and the row stays, empty, for the next fetch. With any other
				// count the row is replaced and dropped.
				if (loadMoreItem.getItems() != null && loadMoreItem.getItems().size() > 0) {
					if (loadMoreItem.getItems().size() == 10) {
						adapter.insertItems(loadMoreItem.getPosition(), loadMoreItem.getItems());
						loadMoreItem.setItems(null);
					} else {
						adapter.replaceItems(loadMoreItem.getPosition(), loadMoreItem.getItems());
						loadMoreItem = null;
					}
				} else {
					// With nothing held back, a progress placeholder takes the row's position and
					// the next page is requested at the current offset.
					pendingSection = headerModel.copy();
					adapter.insertItem(loadMoreItem.getPosition(), pendingSection);
					loadPage(offset);
				}
			}
		}));
		newsList.setAdapter(adapter);
	}

	private void loadPage(int offset) {
		if (isLoading)
			return;

		isLoading = true;

		onLoading(true);
		final boolean isFirstPage = isFirstPage();

		// This cache request has no overrides, so its result never reaches the list. Only the
		// server task below updates the UI.
		if (isFirstPage) { // Try to load latest news from cache
			new NewsRequestTask(getProfile()) {
			}.executeOnExecutor(ThreadPools.EXECUTOR, new NewsRequestTask.NewsTaskArgs(20, offset, getUserName()).setStore(isFirstPage, 180000L).setFromCache(true));
		}

		// Load latest news from server
		new NewsRequestTask(getProfile()) {
			protected void onPostExecute(NewsResponse.NewsPage response) {
				onNewsLoaded(response);
			};

			protected void onNewsLoaded(NewsResponse.NewsPage response) {
				super.onPostExecute(response);
				// The first response is kept and shown only while the fragment is attached.
				// showPendingPage clears isFirstLoad and isLoading.
				if (isFirstLoad) {
					pendingResponse = response;
					if (isAdded())
						showPendingPage();
				} else {
					appendPage(response);
					isLoading = false;
				}

				onLoading(false);
			};
		}.executeOnExecutor(ThreadPools.EXECUTOR, new NewsRequestTask.NewsTaskArgs(20, offset, getUserName()).setStore(isFirstPage, 180000L));
	}

	private void showPendingPage() {
		isFirstLoad = false;
		isLoading = false;

		showPage(pendingResponse);
		pendingResponse = null;
	}

	/**
	 * Only offset 0 counts as the first page. Once a page is shown, offset grows by that page's
	 * count.
	 */
	private boolean isFirstPage() {
		return offset == 0;
	}

	private void showPage(NewsResponse.NewsPage page) {
		List<IModelPrototype> mm = new ArrayList<IModelPrototype>();
		List<IModelPrototype> shownItems;
		Context context = ProgramHelper.getContext();
		if (page == null) {
			mm.add(infoModel.create(context.getString(R.string.there_no_news)));
		} else {
			shownItems = new ArrayList<IModelPrototype>();
			// Read the previous date before stamping now, so only news newer than the last visit
			// counts as unread.
			Date lastNewsDate = getAppStates().getUserSettings().getNewsDateTime();
			getAppStates().getUserSettings().setNewsDateTime(Calendar.getInstance().getTime());
			List<IModelPrototype> unreadItems = new ArrayList<IModelPrototype>();
			List<IModelPrototype> readItems = new ArrayList<IModelPrototype>();

			for (NewsMessage newsMessage : page.getNews()) {
				if (newsMessage.getCreationDate().after(lastNewsDate)) {
					unreadItems.add(newsModel.withImage(newsMessage).withLoading(true).withProfile(getProfile()));
				} else {
					readItems.add(newsModel.withImage(newsMessage).withLoading(false).withProfile(getProfile()));
				}
			}

			// Unread news are always shown; read news fill up to 10 items, the rest go behind the load-more item
			if (unreadItems.size() >= 10) {
				shownItems.addAll(unreadItems);
				if (readItems.size() > 0) {
					loadMoreItem = loadMoreModel.copy();
					shownItems.add(loadMoreItem);
					loadMoreItem.setItems(readItems);
				}
			} else {
				shownItems.addAll(unreadItems);
				// Example: 3 unread and 15 read give a delta of 7. The list shows 3 unread and 7
				// read items, and the other 8 go behind load-more.
				int delta = 10 - unreadItems.size();
				if (readItems.size() > delta) {
					loadMoreItem = loadMoreModel.copy();
					shownItems.addAll(new ArrayList<IModelPrototype>(readItems.subList(0, delta)));

					ArrayList<IModelPrototype> offlineDataList = new ArrayList<IModelPrototype>(readItems.subList(delta, readItems.size()));
					loadMoreItem.setItems(offlineDataList);
					shownItems.add(loadMoreItem);
				} else {
					shownItems.addAll(readItems);
				}
			}

			if (shownItems.size() <= 0) {
				shownItems.add(infoModel.create(context.getString(R.string.there_no_news)));
			}

			// A page shorter than 20 is taken as the last one. The load-more row goes only if it
			// holds no items.
			if (page.getCount() < 20) {
				if (loadMoreItem != null && loadMoreItem.getItems() == null) {
					shownItems.remove(loadMoreItem);
				}
			}

			mm.addAll(shownItems);
			// The offset advances by the server count, not by the number of rows shown.
			offset += page.getCount();
		}

		mm.add(borderModel.create());
		adapter.addItems(mm);
	}

	/**
	 * Fills the pendingSection placeholder with the page. Any exception is logged, and
	 * pendingSection is cleared in every case.
	 */
	private void appendPage(NewsResponse.NewsPage page){
		try {
			if (pendingSection != null){
				List<IModelPrototype> shownItems;
				if (page == null) {
					if (isFirstPage())
						adapter.insertItem(pendingSection.getPosition(), infoModel.create(ProgramHelper.getString(R.string.there_no_news)));
					adapter.removeItems(pendingSection.getPosition(), loadMoreItem.getPosition());
				} else {
					Date lastNewsDate = getAppStates().getUserSettings().getNewsDateTime();
					getAppStates().getUserSettings().setNewsDateTime(Calendar.getInstance().getTime());

					shownItems = new ArrayList<IModelPrototype>();
					List<IModelPrototype> readItems = new ArrayList<IModelPrototype>();
					List<IModelPrototype> unreadItems = new ArrayList<IModelPrototype>();
					List<NewsMessage> newsData = page.getNews();
					// An empty page sets hasMoreData to false, which makes the next onResume
					// reload from offset 0.
					hasMoreData = newsData.size() > 0;
					for (NewsMessage newsMessage : newsData) {
						if (newsMessage.getCreationDate().after(lastNewsDate)) {
							unreadItems.add(newsModel.withImage(newsMessage).withLoading(true).withProfile(getProfile()));
						} else {
							readItems.add(newsModel.withImage(newsMessage).withLoading(false).withProfile(getProfile()));
						}
					}

					// The first page reuses the 10-item split, filling the existing load-more row.
					// Later pages show all their items, unread first.
					if (isFirstPage()) {
						if (loadMoreItem != null) {
							if (unreadItems.size() >= 10) {
								shownItems.addAll(unreadItems);
								if (readItems.size() > 0) {
									loadMoreItem.setItems(readItems);
								}
							} else {
								shownItems.addAll(unreadItems);
								int delta = 10 - unreadItems.size();
								if (readItems.size() > delta) {
									shownItems.addAll(new ArrayList<IModelPrototype>(readItems.subList(0, delta)));
									ArrayList<IModelPrototype> offlineDataList = new ArrayList<IModelPrototype>(readItems.subList(delta, readItems.size()));
									loadMoreItem.setItems(offlineDataList);
								} else {
									shownItems.addAll(readItems);
								}
							}
						}
					} else {
						shownItems.addAll(unreadItems);
						shownItems.addAll(readItems);
					}

					if (shownItems.size() > 0) {
						adapter.replaceItems(pendingSection.getPosition(), shownItems);
					} else {
						// On the first page an empty result turns the placeholder into the no-news
						// row. Otherwise the placeholder is removed.
						if (isFirstPage()) {
							adapter.setItemAt(pendingSection.getPosition(), infoModel.create(ProgramHelper.getString(R.string.there_no_news)));
						} else {
							adapter.removeItems(pendingSection.getPosition());
						}
					}

					if (page.getCount() < 20) {
						if (loadMoreItem == null || loadMoreItem.getItems() == null) {
							adapter.removeItems(loadMoreItem.getPosition());
						}
					}

					offset += page.getCount();
				}
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		// Cleared even after an error, so the next load-more click inserts a fresh placeholder.
		pendingSection = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void setData(Object action){

	}

	private void onLoading(boolean inProgress){
		if(inProgress)
			showProgressView();
		else
			hideProgressView();
	}

	/**
	 * The stub is inflated on first use only. After that only visibility changes.
	 */
	private void showProgressView(){
		if ( loadingView == null) {
			loadingView = loadingStub.inflate();
			spriteAnimator = (ControlSpriteAnimator)loadingView.findViewById(R.id.progress);
			spriteAnimator.setProgressStyle(LoadingStyle.createDefault());
		}
		loadingView.setVisibility(View.VISIBLE);
		spriteAnimator.startAnimation();
	}

	private void hideProgressView(){
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId() && listener != null) {
			// Event 3 means back. Event 1, sent from a news click, carries the item's image.
			listener.onEvent(this, 3, null);
		}
	}
}
