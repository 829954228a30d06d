/*
 * Lists language-learning sections fetched in the background with the TUTORIAL_LANGUAGE type. It
 * reports a picked tutorial (event 2) or a back tap (event 1) to the IEventListener. The root view
 * is built on the first getView call, which also sets up the adapter and starts a load guarded by
 * the loading flag. During the first load a second, cache-flagged request runs alongside the
 * normal one, and only the normal one updates the list. A LanguageSelection given through setData
 * whose key equals a tutorial's reference name makes that tutorial reported once the sections are
 * shown.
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

public class FragmentTutorialsLanguage extends HPFragment
    implements View.OnClickListener, IFragmentBaseExtended {

    private LayoutInflater inflater;
    private Context context;
    private View rootView;
    private View backButton;
    private ViewStub progressStub;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;
    private ListView languageList;
    private AdapterTutorials adapter;
    private RelativeLayout placeHolder;
    private IEventListener listener;
    /**
     * Set while a request is in flight; loadLanguages returns early while it is true, so repeated
     * resumes cannot stack requests.
     */
    private boolean loading;
    /**
     * True until the first response is handled; until then every load also starts the
     * cache-flagged request.
     */
    private boolean firstLoad = true;
    private LanguageSelection selection;
    /**
     * Reflects whether the last non-null response had any section; onResume uses it to decide on a
     * reload.
     */
    private boolean hasItems;

    /**
     * Keeps the inflater and context for getView; the container argument is not used and the root
     * is inflated without a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = inflater.getContext();
        return getView();
    }

    /**
     * Inflates and wires the view only once. rootView is assigned first, so the getView calls
     * inside initViews and setupList return that same view. The method depends on onCreateView
     * having stored the inflater.
     */
    @Override
    public View getView() {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tutorial_language, null);
            initViews();
            setupList();
            onLoading(true);
        }
        return rootView;
    }

    private void initViews() {
        backButton = getView().findViewById(R.id.btnBack);
        languageList = (ListView)getView().findViewById(R.id.listLanguageLearning);
        progressStub = (ViewStub)getView().findViewById(R.id.viewStubProgressInProcess);
        placeHolder = (RelativeLayout)getView().findViewById(R.id.placeHolder);
    }

    private void setupList() {
        ((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.language_learning));
        backButton.setOnClickListener(this);
        // The adapter gets the placeholder and list views as well. Each tapped tutorial goes to
        // the listener as event 2 when one is set.
        languageList.setAdapter(adapter = new AdapterTutorials(context, getProfile(), new AdapterTutorials.OnTutorialClickListener() {
            @Override
            public void onItemSelected(Tutorial tutorial) {
                if (listener != null) {
                    listener.onEvent(FragmentTutorialsLanguage.this, 2, tutorial);
                }
            }
        }, placeHolder, languageList));
    }

    /**
     * The argument only picks showing or hiding progress; loadLanguages is called either way.
     */
    private void onLoading(boolean loading) {
        if (loading) {
            setProgressVisible(true);
        } else {
            setProgressVisible(false);
        }
        loadLanguages();
    }

    private void loadLanguages() {
        if (loading) {
            return;
        }
        loading = true;

        if (firstLoad) {
            // This task has an empty anonymous body and no result handling here; it runs only
            // while firstLoad is true.
            new TutorialRequestTask(getProfile()) {}
                .executeOnExecutor(ThreadPools.executor,
                    new TutorialRequestTask.TutorialTaskArgs(getUserName(),
                        TutorialsRequest.TutorialType.TUTORIAL_LANGUAGE).setStore(true).setFromCache(true));
        }

        // Only this request updates the screen. Its onPostExecute shows the sections first and
        // then clears loading and firstLoad, even when the result is null.
        new TutorialRequestTask(getProfile()) {
            @Override
            protected void onPostExecute(SectionsResponse.SectionItems result) {
                super.onPostExecute(result);
                showLanguages(result);
                setProgressVisible(false);
                loading = false;
                firstLoad = false;
            };
        }.executeOnExecutor(ThreadPools.executor, 
            new TutorialRequestTask.TutorialTaskArgs(getUserName(),
                TutorialsRequest.TutorialType.TUTORIAL_LANGUAGE).setStore(true));
    }

    /**
     * Ignores a null response. Each section is marked read and its tutorials get the current
     * profile. Errors are logged, leaving the adapter as it was.
     */
    private void showLanguages(SectionsResponse.SectionItems lstSections) {
        if (lstSections != null) {
            try {
                List<ContentEntry> lstEntries = new ArrayList<ContentEntry>();
                Tutorial selectedTutorial = null;
                for (Section section : lstSections.getItems()) {
                    // Hands a color resource id to setCount, differing from the tutorials list
                    // only in the color chosen.
                    section.setCount(com.zenvitor.android.common.R.color.lrp_navi_play);
                    section.setRead(true);
                    for (Tutorial tutorial : section.getTutorials()) {
                        // Matches by string equality through compareTo. With duplicate reference
                        // names the last match is kept, and a null reference name throws into the
                        // catch below.
                        if (selection != null && selection.getKey() != null && selection.getKey().compareTo(tutorial.getReferenceName()) == 0) {
                            selectedTutorial = tutorial;
                        }
                        tutorial.setProfile(getProfile());
                    }
                    lstEntries.add(section);
                }
                // With zero sections hasItems becomes false, so the next onResume triggers another
                // load.
                hasItems = lstEntries.size() > 0;
                adapter.setItems(lstEntries);

                // Fires only after setItems, and at most once per response even if several
                // tutorials matched.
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
        // Returns the same tab value as FragmentTutorials.
        return EntityTypes.NavigationTab.TUTORIALS.getValue();
    }

    @Override
    public void setData(Object item) {
        // Anything other than a LanguageSelection, including null, leaves the current selection
        // unchanged.
        if (item != null && item instanceof LanguageSelection) {
            selection = (LanguageSelection) item;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens only when the list is empty and no request is running; the analytics
        // event is logged on every resume regardless.
        if (!hasItems && !loading) {
            onLoading(true);
        }

        AnalyticsTracker.logEvent("Show Learning Languages List");
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    /**
     * The stub is inflated on first use only, since a ViewStub cannot be inflated twice. Later
     * calls just make the cached view visible and restart the animator.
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
     * Before the first show there is no inflated view, so this does nothing.
     */
    private void hideProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it sends event 1 with no data when a listener is set.
        if (v.getId() == backButton.getId() && listener != null) {
            listener.onEvent(this, 1, null);
        }
    }

    public static class LanguageSelection {
        private String key;

        public String getKey() {
            return key;
        }
    }

}
