/*
 * Shows tutorial sections fetched in the background and reports a picked tutorial (event 2) or a
 * back tap (event 1) to the IEventListener. The first getView call builds the view, wires the
 * adapter and starts a load. The loading flag blocks overlapping loads. On the first load a
 * cache-flagged request runs next to the normal one, but only the normal request's onPostExecute
 * fills the list and clears the flags. If setData supplied a TutorialSelection whose key equals a
 * tutorial's reference name, that tutorial is reported as if tapped once the list is filled.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterTutorials;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.tutorials.ContentEntry;
import com.zenvitor.android.entities.tutorials.Section;
import com.zenvitor.android.entities.tutorials.Tutorial;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TutorialRequestTask;
import com.zenvitor.android.rest.request.TutorialsRequest;
import com.zenvitor.android.rest.response.SectionsResponse;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentTutorials extends HPFragment
	implements View.OnClickListener, IFragmentBaseExtended {
	
	private LayoutInflater inflater;
	private Context context;
	private View rootView;
	private View backButton;
	private ViewStub progressStub;
	private View progressView;
	private ControlSpriteAnimator progressAnimator;
	private ListView tutorialsList;
	private AdapterTutorials adapter;
	private RelativeLayout placeHolder;
	private IEventListener listener;
	/**
	 * True from the moment a load starts until its response is handled; loadTutorials returns at
	 * once while it is set.
	 */
	private boolean loading;
	/**
	 * Stays true until the first response is handled, so each load before then also fires the
	 * cache-flagged request.
	 */
	private boolean firstLoad = true;
	private TutorialSelection selection;
	/**
	 * Set from the last non-null response; onResume reloads while it is false.
	 */
	private boolean hasItems;
	
	/**
	 * The inflater must be stored before getView runs, because getView inflates with it; the
	 * container is not used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		context = inflater.getContext();
		return getView();
	}
	
	/**
	 * Builds the view once. rootView is assigned before initViews and setupList, so their own
	 * getView calls return it instead of inflating again. Calling this before onCreateView fails,
	 * since inflater is still null.
	 */
	@Override
	public View getView() {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tutorials, null);
			initViews();
			setupList();
			onLoading(true);
		}
		return rootView;
	}

	private void initViews() {
		backButton = getView().findViewById(R.id.btnBack);
		tutorialsList = (ListView)getView().findViewById(R.id.listTutorials);
		progressStub = (ViewStub)getView().findViewById(R.id.viewStubProgressInProcess);
		placeHolder = (RelativeLayout)getView().findViewById(R.id.placeHolder);
	}
	
	private void setupList() {
		((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.tutorials));
		backButton.setOnClickListener(this);
        // Adapter taps are forwarded as event 2 with the tapped tutorial, and only when a listener
        // is set.
        tutorialsList.setAdapter(adapter = new AdapterTutorials(context, getProfile(), new AdapterTutorials.OnTutorialClickListener() {
            @Override
            public void onItemSelected(Tutorial tutorial) {
                if (listener != null) {
                    listener.onEvent(FragmentTutorials.this, 2, tutorial);
                }
            }
        }, placeHolder, tutorialsList));
	}

	/**
	 * Shows or hides progress as asked, but starts a load in both cases.
	 */
	private void onLoading(boolean loading) {
		if (loading) {
			setProgressVisible(true);
		} else {
			setProgressVisible(false);
		}
		loadTutorials();
	}
	
	private void loadTutorials() {
		if (loading) {
			return;
		}
		loading = true;
		
		if (firstLoad) {
			// The anonymous subclass adds nothing, so this request's result is not shown by this
			// fragment.
			new TutorialRequestTask(getProfile()) {}
				.executeOnExecutor(ThreadPools.executor, 
					new TutorialRequestTask.TutorialTaskArgs(getUserName(),
						TutorialsRequest.TutorialType.TUTORIAL).setStore(true).setFromCache(true));
		}

		new TutorialRequestTask(getProfile()) {
			@Override
			protected void onPostExecute(SectionsResponse.SectionItems result) {
				super.onPostExecute(result);
				// The list is filled before the flags are cleared. A null result still clears
				// loading, so hasItems stays false and the next onResume retries.
				showTutorials(result);
				setProgressVisible(false);
				loading = false;
				firstLoad = false;
			};
		}.executeOnExecutor(ThreadPools.executor, 
			new TutorialRequestTask.TutorialTaskArgs(getUserName(),
				TutorialsRequest.TutorialType.TUTORIAL).setStore(true));
	}
	
	/**
	 * A null response is ignored. Any exception is logged and the adapter keeps its earlier items.
	 */
	private void showTutorials(SectionsResponse.SectionItems lstSections) {
		if (lstSections != null) {
			try {
				List<ContentEntry> lstEntries = new ArrayList<ContentEntry>();
				Tutorial selectedTutorial = null;
				for (Section section : lstSections.getItems()) {
					section.setRead(true);
					// Passes a color resource id to setCount for each section.
					section.setCount(com.zenvitor.android.common.R.color.lrp_green4);
					for (Tutorial tutorial : section.getTutorials()) {
						// compareTo equal to 0 means the strings are equal. If several tutorials
						// match, the last one wins. A null reference name throws and lands in the
						// catch.
						if (selection != null && selection.getKey() != null && selection.getKey().compareTo(tutorial.getReferenceName()) == 0) {
							selectedTutorial = tutorial;
						}
						tutorial.setProfile(getProfile());
					}
					lstEntries.add(section);
				}
				hasItems = lstEntries.size() > 0;
				adapter.setItems(lstEntries);
				
				// The auto-selection fires after the adapter holds the items, so the selected
				// tutorial is already in the list.
				if (selectedTutorial != null && listener != null) {
					listener.onEvent(this, 2, selectedTutorial);
				}
			} catch (Exception ex) {
				AppLogger.logUntaggedError(ex);
			}
		}
	}
	
	@Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
    }

	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;		
	}
	
	@Override
	public int getFragmentType() {
		return EntityTypes.NavigationTab.TUTORIALS.getValue();
	}
	
	@Override
    public void setData(Object item) {
        // Null and other types are ignored, and the previous selection is kept.
        if (item != null && item instanceof TutorialSelection) {
            selection = (TutorialSelection) item;
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when nothing is shown and no load is in flight. The analytics event below
		// is logged on every resume.
		if (!hasItems && !loading) {
			onLoading(true);
		}
		AnalyticsTracker.logEvent("Show Tutorials List");
	}

	private void setProgressVisible(boolean visible) {
		if (visible) {
			showProgressView();
		} else {
			hideProgressView();
		}
	}

	/**
	 * A ViewStub can be inflated only once, so the inflated view and its animator are kept and
	 * reused. The animation restarts on every show.
	 */
	private void showProgressView() {
    	if (progressView == null) {
    		progressView = progressStub.inflate();
    		progressAnimator = (ControlSpriteAnimator)progressView.findViewById(R.id.progress);
    		progressAnimator.setProgressStyle(LoadingStyle.createDefault());
    	}
    	progressView.setVisibility(View.VISIBLE);
    	progressAnimator.startAnimation();
    }
    
    /**
     * Does nothing before the progress view has first been shown.
     */
    private void hideProgressView() {
    	if (progressView != null) {
    		progressView.setVisibility(View.GONE);
    	}            	
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId() && listener != null) {
			listener.onEvent(this, 1, null);
		}
	}

	public static class TutorialSelection {
		private String key;

		public String getKey() {
			return key;
		}
	}

}
