/*
 * Hosts the moments screen: a tab strip and a swipeable pager with one FragmentMoments page per
 * feed type, plus header, create, filter and notice buttons. The nested pager adapter builds the
 * feed list, tracks the current tab and, on each tab change, sets the filter button's icon,
 * enabled state and fade. The hosting activity receives create, notice, detail and tab-state
 * callbacks if it implements MomentsTabsListener. A moments cache listener is attached in onResume
 * and detached in onPause to keep the notice badge count current, and a requested tab is held
 * until the adapter exists.
 */
package com.zenvitor.android.ui.fragments;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.ControlViewPager;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.controllers.MomentCardController;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.MomentsFilterEntry;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TabViewBinder;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.counters.MomentChangeNotifier;
import com.zenvitor.android.module.moments.counters.MomentListener;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityMomentsFilters;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.android.ui.custom.ImageViewButton;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentMomentsTabs extends HPFragment implements View.OnClickListener, IFragmentBase, FragmentMoments.MomentsHost {
    private TabLayout tabLayout;
    private ControlViewPager viewPager;
    private MomentsPagerAdapter pagerAdapter;
    private TextView headerText;
    private ImageViewButton filterButton;
    private ImageViewButton noticeButton;
    private FloatingActionButton createButton;
    private MomentsTabsListener listener;
    private View noticeLayout;
    /**
     * Tab requested through setPendingTab; kept while the adapter does not exist yet and cleared
     * once applyPendingTab has scrolled to it.
     */
    private FeedType pendingTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_momentstabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //определяем слушателей данных
        FragmentActivity activity = getActivity();
        // If the activity does not implement the interface, listener stays null and every callback
        // below checks for that.
        if (activity instanceof MomentsTabsListener)
            listener = (MomentsTabsListener) activity;

        // initViews must run first, because setupViews uses the fields it assigns.
        initViews(view);
        setupViews(view);
    }

    protected void initViews(View view){
        headerText = (TextView)view.findViewById(R.id.txtHeader);
        filterButton = (ImageViewButton) view.findViewById(R.id.btnFilter);
        noticeButton = (ImageViewButton) view.findViewById(R.id.btnNotice);
        noticeLayout = view.findViewById(R.id.rlNotice);
        createButton = (FloatingActionButton) view.findViewById(R.id.btnCreateMoment);

        viewPager = (ControlViewPager) view.findViewById(R.id.viewPager);
        // viewPager is assigned on the line above because the adapter constructor calls
        // viewPager.setOffscreenPageLimit.
        viewPager.setAdapter(pagerAdapter = new MomentsPagerAdapter(getChildFragmentManager()));
        tabLayout = (TabLayout)view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The adapter doubles as the tab listener, so user taps and swipes reach onTabChanged.
        tabLayout.addOnTabSelectedListener(pagerAdapter);
        // Tabs are created by setupWithViewPager, so the default selection must come after it;
        // otherwise getTabAt returns null and scrollToTab selects nothing.
        pagerAdapter.selectDefaultTab();
    }

    protected void setupViews(View view){
        //текст в шапке
        headerText.setText(ProgramHelper.getString(R.string.moments));

        // Настройка слушателей
        createButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
    }

    /**
     * Badge count is the number of cached moments of the tracked types; it is recomputed on resume
     * and on each cache change.
     */
    private void updateNoticeVisibility() {
        TabViewBinder.instance.setBadgeCount(noticeLayout,
                getProfile().getMomentsCache().getCount(MomentChangeNotifier.TRACKED_TYPES));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == createButton.getId()) {
            // Creating a post needs both an authorized profile and a listener; the analytics event
            // is logged only when both hold.
            if (getProfile().getAuthManager().checkAuthorized() && listener != null) {
                AnalyticsTracker.logEvent("Post moments（Moments）");
                listener.onClickCreateMoment(createButton);
            }
        }
        else   if (view.getId() == filterButton.getId()){
            if (getProfile().getAuthManager().checkAuthorized()) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Uses the adapter's last synced tab rather than asking the pager.
                    FeedType feedType = pagerAdapter.currentTab;
                    // Same support check that isFilterActive uses to enable the button, so a
                    // disabled filter button never opens the filter screen.
                    if (getProfile().getTaskRunner().isSupported(feedType.toString())) {
                        if(feedType.toString().equals(FeedType.POPULAR.toString())) {
                            AnalyticsTracker.logEvent("Filter（Popular）");
                        }
                        else if(feedType.toString().equals(FeedType.ALL.toString())) {
                            AnalyticsTracker.logEvent("Filter（All）");
                        }
                        Intent intent = new Intent(activity, ActivityMomentsFilters.class);
                        // The current feed type is attached to the intent before launch so the
                        // filter screen edits that feed's settings.
                        ActivityMomentsFilters.applySettingType(getProfile(), intent, feedType);
                        startActivity(intent);
                    }
                }
            }
        }
        else   if (view.getId() == noticeButton.getId()){
            if(listener != null)
                listener.onNoticeClicked();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause with the same listener instance and type set, so
        // badge updates only arrive while the fragment is resumed.
        getProfile().getMomentsCache().addListener(momentsListener, MomentChangeNotifier.TRACKED_TYPES);
        updateNoticeVisibility();
        // The pending tab is applied first; reselectCurrentTab then reruns onTabChanged so the
        // filter icon reflects filter settings that may have changed while paused.
        applyPendingTab();
        pagerAdapter.reselectCurrentTab();
    }

    /**
     * May be called before the view exists; pagerAdapter is then null, and the tab waits until
     * onResume applies it.
     */
    public void setPendingTab(FeedType tab) {
        pendingTab = tab;
        applyPendingTab();
    }

    private void applyPendingTab() {
        if (pendingTab != null && pagerAdapter != null) {
            pagerAdapter.scrollToTab(pendingTab);
            pendingTab = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        getProfile().getMomentsCache().removeListener(momentsListener, MomentChangeNotifier.TRACKED_TYPES);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returning false leaves the key event for other handlers.
        return false; //обработано не было
    }

    @Override
    public int getFragmentType() {
        return ActivityNavigationMoments.MomentsTab.MOMENTS.getValue();
    }

    /**
     * A single final instance is needed so removeListener gets the same object that addListener
     * got.
     */
    private final MomentListener momentsListener = new MomentListener() {
        @Override
        public void onChanged() {
            super.onChanged();

            updateNoticeVisibility();
        }
    };

    private class MomentsPagerAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener   {
        private final FeedType[] tabs;
        private final List<Fragment> fragments;
        private final List<String> titles;
        private AnimatorSet fadeAnimator;
        private FeedType currentTab;

        MomentsPagerAdapter(FragmentManager fm) {
            super(fm);

            // Order is fixed: ALL, POPULAR, FOLLOWED, then REPORTED only when hasValueFlags is
            // true for the profile details with 4; the index in tabs equals the pager position and
            // TabLayout index.
            List<FeedType> list = new ArrayList<>();
            list.add(FeedType.ALL);
            list.add(FeedType.POPULAR);
            list.add(FeedType.FOLLOWED);

            if (ProfileHelper.hasValueFlags(getProfile().getDetails(), 4))
                list.add(FeedType.REPORTED);
            tabs = list.toArray(new FeedType[list.size()]);

            // A limit equal to the tab count keeps every page alive instead of recreating it on
            // swipe.
            viewPager.setOffscreenPageLimit(tabs.length);

            fragments = new ArrayList<>();
            titles = new ArrayList<>();
            // One fragment and one title are added per feed, in the same order, so getItem and
            // getPageTitle share positions.
            for (FeedType feedType : tabs) {
                fragments.add(FragmentMoments.newInstance(feedType));

                switch (feedType) {
                    case ALL:
                        titles.add(ProgramHelper.getString(R.string.all));
                        break;
                    case FOLLOWED:
                        titles.add(ProgramHelper.getString(R.string.followed));
                        break;
                    case POPULAR:
                        titles.add(ProgramHelper.getString(R.string.popular));
                        break;
                    case REPORTED:
                        titles.add(ProgramHelper.getString(R.string.reported));
                        break;
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            onTabChanged(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        /**
         * POPULAR when publishing is allowed, ALL otherwise.
         */
        private FeedType defaultTab() {
            return ActivityNavigationMoments.MomentsDialogs.isPublishAllowed()
                    ? FeedType.POPULAR : FeedType.ALL;
        }

        /**
         * Linear search by identity; a feed not in tabs (REPORTED when it was not added) does
         * nothing.
         */
        private void scrollToTab(FeedType tab) {
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == tab) {
                    TabLayout.Tab tabLayoutTab = tabLayout.getTabAt(i);
                    if (tabLayoutTab != null) {
                        tabLayoutTab.select();
                        // Called directly because select() on an already selected tab fires only
                        // onTabReselected, which is empty; when select() does fire onTabSelected,
                        // the second run finds no change in filter state.
                        onTabChanged(tabLayoutTab);
                    }
                    return;
                }
            }
        }

        private void selectDefaultTab() {
            scrollToTab(defaultTab());
        }

        /**
         * Does nothing until some tab change has set currentTab.
         */
        private void reselectCurrentTab() {
            if (currentTab == null) {
                return;
            }
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == currentTab) {
                    TabLayout.Tab tabLayoutTab = tabLayout.getTabAt(i);
                    if (tabLayoutTab != null) {
                        onTabChanged(tabLayoutTab);
                    }
                    return;
                }
            }
        }

        /**
         * Compares filter availability of the new tab with the previous one. Example: if ALL is
         * supported and FOLLOWED is not, ALL to FOLLOWED gives active false and changed true, so
         * the button is disabled and fades out; going back fades it in. On the first call
         * currentTab is null, which counts as inactive, so the button fades in only if the first
         * tab is supported.
         */
        private void onTabChanged(TabLayout.Tab tabLayoutTab) {
            try {
                // Метод синхронизования вкладок
                FeedType newTab = tabs[tabLayoutTab.getPosition()];
                boolean isFilterActive = isFilterActive(newTab);
                boolean isFilterChanged = isFilterActive != isFilterActive(currentTab);

                // ic_filtered when the feed's stored filter config has content, ic_screen
                // otherwise.
                if (newTab != null && isFilterActive) {
                    MomentsFilterEntry filter = getProfile().getTaskRunner().getConfig(newTab.toString());
                    if (filter != null && filter.hasContent())
                        filterButton.setImagesResources(R.drawable.ic_filtered, R.drawable.ic_filtered_pre);
                    else
                        filterButton.setImagesResources(R.drawable.ic_screen, R.drawable.ic_screen_pre);
                }

                if (isFilterChanged) {
                    // A running fade is cancelled before the opposite one starts so two animations
                    // do not act on the button at once.
                    if (fadeAnimator != null) {
                        try {
                            fadeAnimator.cancel();
                            fadeAnimator = null;
                        } catch (Exception e) {
                            AppLogger.logUntaggedError(e);
                        }
                    }

                    if (isFilterActive) {
                        filterButton.setEnabled(true);
                        fadeAnimator = AnimationHelper.createFadeIn(filterButton, null);
                        fadeAnimator.setDuration(100);
                        fadeAnimator.start();
                    } else {
                        // Disabled before fading out so taps stop at once rather than after the
                        // 100 ms fade.
                        filterButton.setEnabled(false);
                        fadeAnimator = AnimationHelper.createFadeOut(filterButton, null);
                        fadeAnimator.setDuration(100);
                        fadeAnimator.start();
                    }
                }
                // Reached only if nothing above threw; on an exception the error is logged and
                // currentTab keeps its previous value.
                currentTab = newTab;
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }

        private boolean isFilterActive(FeedType feedType) {
            return feedType != null && getProfile().getTaskRunner().isSupported(feedType.toString());
        }
    }

    @Override
    public void onOpenDetail(String key, FeedType feedType) {
        if (listener != null)
            listener.onFilterSelected(key, feedType);
    }

    @Override
    public void onOpenPostTag(FeedType feedType, MomentCardController controller) {
        // Only posts from the visible tab, and only while the pager is not mid-swipe, update the
        // activity's tab state.
        if (feedType == pagerAdapter.currentTab) {
            if (viewPager.isIdle() && listener != null)
                listener.onTabsStateChanged(controller, createButton, filterButton);
        }
    }

    /**
     * Implemented by the hosting activity; onViewCreated picks it up by an instanceof check.
     */
    public interface MomentsTabsListener {
        void onTabsStateChanged(MomentCardController controller, View createView, View filterView);
        void onFilterSelected(String key, FeedType feedType);
        void onClickCreateMoment(View v);
        void onNoticeClicked();
    }
}
