/*
 * Hosts the comments, likes and follows lists in a ViewPager with matching tabs, and lets a caller
 * jump to one type. showFeedType can run before the view exists; in that case the requested type
 * is kept in pendingType and applied once the pager is set up in onViewCreated. Taps on notices go
 * from the child lists straight to the host activity, while the back button here also calls the
 * host through TabsListener.
 */
package com.zenvitor.android.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.NotificationModel;
import com.zenvitor.android.module.moments.HistoryType;
import com.zenvitor.travel.android.R;

/**
 * Moments notices in three tabs: comments, likes and follows, each a FragmentMomentsNotice. The
 * host hears the notice the user taps through TabsListener.
 */
public class FragmentMomentsNoticeTabs extends HPFragment implements View.OnClickListener, IFragmentBase {

	public interface TabsListener {
		void onNoticeItem(NotificationModel item);
		/** The back button: the host closes. */
		void redirectToSplashIfNeeded();
	}

	/**
	 * Sets the order of the pages and tabs; every per-position lookup below indexes this array.
	 */
	private static final HistoryType[] TABS = {HistoryType.COMMENTS, HistoryType.LIKES, HistoryType.FOLLOWS};

	private ViewPager viewPager;
	private View backButton;
	private HistoryType pendingType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_momentsnoticetabs, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.moments_notifications));
		backButton = view.findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// A limit of three keeps every other page alive from any tab, so switching tabs does not
		// destroy and reload a list.
		viewPager.setOffscreenPageLimit(TABS.length);
		// Uses the child fragment manager, so the list fragments belong to this fragment.
		viewPager.setAdapter(new NoticePagerAdapter(getChildFragmentManager()));
		((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
		applyPendingType();
	}

	/**
	 * Shows the tab of the given notice type; before the view exists the choice waits for it.
	 */
	public void showFeedType(HistoryType type) {
		pendingType = type;
		applyPendingType();
	}

	private void applyPendingType() {
		// Keeps the choice while the view is missing; a null choice changes nothing.
		if (pendingType == null || viewPager == null)
			return;
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == pendingType) {
				viewPager.setCurrentItem(i);
				break;
			}
		}
		// Cleared even when the type is not in TABS, in which case the current page stays.
		pendingType = null;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and only when the host implements TabsListener.
		if (v.getId() == backButton.getId() && getActivity() instanceof TabsListener)
			((TabsListener) getActivity()).redirectToSplashIfNeeded();
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getFragmentType() {
		return 0;
	}

	private class NoticePagerAdapter extends FragmentPagerAdapter {
		NoticePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The pager calls this only when the page fragment does not already exist in the
			// manager, so each type gets its own list.
			return FragmentMomentsNotice.newInstance(TABS[position]);
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (TABS[position]) {
				case COMMENTS:
					return ProgramHelper.getString(R.string.comments);
				case LIKES:
					return ProgramHelper.getString(R.string.likes);
				// Any type other than comments and likes, here only FOLLOWS, is titled as
				// followers.
				default:
					return ProgramHelper.getString(R.string.followers);
			}
		}
	}
}
