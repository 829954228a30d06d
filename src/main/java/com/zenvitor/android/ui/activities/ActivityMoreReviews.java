/*
 * Shows a user's reviews under three tabs, placing one fragment at a time in the fl_content
 * container. Each fragment receives the target user id from the intent. Two pairs of boolean flags
 * record whether the left or right tab is showing; when neither is, the center tab is showing.
 * onClick updates the tab highlighting and then calls showTab, which replaces the fragment. The
 * more button opens a popup with an entry that starts the write-review screen.
 */
package com.zenvitor.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.android.ui.fragments.FragmentMoreReviewCenter;
import com.zenvitor.android.ui.fragments.FragmentMoreReviewLeft;
import com.zenvitor.android.ui.fragments.FragmentMoreReviewRight;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

public class ActivityMoreReviews extends HPActivityBase implements
		View.OnClickListener {
	private ImageView backView;
	private ImageView moreView;
	private TextView leftTabView;
	private TextView centerTabView;
	private TextView rightTabView;

	private FragmentTransaction fragmentTransaction;

	private FragmentMoreReviewLeft leftFragment;
	private FragmentMoreReviewRight rightFragment;
	private FragmentMoreReviewCenter centerFragment;

	private PopupWindow popupWindow;

	/**
	 * Screen size measured from the default display in onCreate.
	 */
	public int screenWidth;
	public int screenHeight;
	private String userId;
	/**
	 * In this file notLeftShown is always the opposite of leftShown, and notRightShown the
	 * opposite of rightShown. Both shown flags false means the center tab is showing.
	 */
	boolean notLeftShown = true;
	boolean notRightShown = true;
	boolean leftShown = false;
	boolean rightShown = false;
	/**
	 * Tab identifiers passed to showTab.
	 */
	private final int leftTabId = 1;
	private final int centerTabId = 2;
	private final int rightTabId = 3;
	
	private LinearLayout tabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_review);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		Intent intent = getIntent();

		userId = intent.getStringExtra("user_id");
		redirectToSplashIfNeeded();
		// The more button is hidden when the signed-in user views their own reviews.
		if (userId.equals(DisplayFormatter.getUserId(getProfile()))) {
			moreView.setVisibility(View.INVISIBLE);
		}
		// Only registers this activity as the click listener for the back button, the more button
		// and the three tabs.
		initFacebook();
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		leftFragment = new FragmentMoreReviewLeft();
		leftFragment.setOthersUserId(userId);
		fragmentTransaction.replace(R.id.fl_content, leftFragment);
		// commitAllowingStateLoss does not throw if the activity state was already saved, but in
		// that case the commit may be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
		leftShown = true;
		rightShown = false;
		notLeftShown = false;
		notRightShown = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
        AnalyticsTracker.logEvent("Personal Review List");
	}

	private void redirectToSplashIfNeeded() {

		backView = (ImageView) findViewById(R.id.iv_review_back);
		moreView = (ImageView) findViewById(R.id.iv_more);

		leftTabView = (TextView) findViewById(R.id.tv_left);
		centerTabView = (TextView) this.findViewById(R.id.tv_center);
		rightTabView = (TextView) findViewById(R.id.tv_right);

		// The starting highlight matches the left fragment added in onCreate.
		leftTabView.setSelected(true);

		leftTabView.setTextColor(getResources().getColor(R.color.white));
		centerTabView.setTextColor(getResources().getColor(
				com.zenvitor.android.common.R.color.travel_tab_text_normal));

		rightTabView.setTextColor(getResources().getColor(
				com.zenvitor.android.common.R.color.travel_tab_text_normal));
		tabLayout = (LinearLayout) findViewById(R.id.ly);
	}

	private void initFacebook() {
		backView.setOnClickListener(this);
		moreView.setOnClickListener(this);
		leftTabView.setOnClickListener(this);
		centerTabView.setOnClickListener(this);
		rightTabView.setOnClickListener(this);

	}

	/**
	 * Each call builds a new fragment instance, and replace drops the previous one. A left or
	 * right id that is already showing falls through to the else branch, but onClick never sends
	 * such a call.
	 */
	private void showTab(int idx) {
		if (notLeftShown && idx == leftTabId) {

			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			leftFragment = new FragmentMoreReviewLeft();
			leftFragment.setOthersUserId(userId);
			fragmentTransaction.replace(R.id.fl_content, leftFragment);
			notLeftShown = false;
			leftShown = true;
			rightShown = false;
			notRightShown = true;
		} else if (notRightShown && idx == rightTabId) {
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			rightFragment = new FragmentMoreReviewRight();
			rightFragment.setOthersUserId(userId);
			fragmentTransaction.replace(R.id.fl_content, rightFragment);
			rightShown = true;
			notRightShown = false;
			leftShown = false;
			notLeftShown = true;
		} else {
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			centerFragment = new FragmentMoreReviewCenter();
			centerFragment.setOtherUserId(userId);
			fragmentTransaction.replace(R.id.fl_content, centerFragment);
			rightShown = false;
			notRightShown = true;
			leftShown = false;
			notLeftShown = true;
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left: {
			// Tapping the tab already showing does nothing.
			if (leftShown)
				break;
			leftTabView.setSelected(true);
			centerTabView.setSelected(false);
			rightTabView.setSelected(false);

			leftTabView.setTextColor(getResources().getColor(R.color.white));
			centerTabView.setTextColor(getResources().getColor(
					com.zenvitor.android.common.R.color.travel_tab_text_normal));

			rightTabView.setTextColor(getResources().getColor(
					com.zenvitor.android.common.R.color.travel_tab_text_normal));
			showTab(leftTabId);
			break;
		}
		case R.id.tv_center: {
			// Neither side shown means center is already showing. For example, after a right tap
			// then a center tap, a second center tap returns here.
			if (!leftShown && !rightShown)
				return;
			leftTabView.setSelected(false);
			centerTabView.setSelected(true);
			rightTabView.setSelected(false);

			leftTabView
					.setTextColor(getResources()
							.getColor(
									com.zenvitor.android.common.R.color.travel_tab_text_normal));

			centerTabView.setTextColor(getResources().getColor(R.color.white));
			rightTabView
					.setTextColor(getResources()
							.getColor(
									com.zenvitor.android.common.R.color.travel_tab_text_normal));
			showTab(centerTabId);
			break;
		}
		case R.id.tv_right: {
			if (rightShown)
				break;
			leftTabView.setSelected(false);
			centerTabView.setSelected(false);
			rightTabView.setSelected(true);

			leftTabView
					.setTextColor(getResources()
							.getColor(
									com.zenvitor.android.common.R.color.travel_tab_text_normal));
			centerTabView.setTextColor(getResources()
					.getColor(
							com.zenvitor.android.common.R.color.travel_tab_text_normal));

			rightTabView.setTextColor(getResources().getColor(R.color.white));

			showTab(rightTabId);
			break;
		}
		case R.id.iv_review_back: {
			finish();
			break;
		}
		case R.id.iv_more: {
			showMorePopup(v);
			break;
		}
		}
	}

	private void showMorePopup(View v) {
		View contentView = View.inflate(ProgramHelper.getContext(),
				R.layout.layout_pop_windon, null);

		// The popup is 130dp wide and 38dp tall and is anchored 11dp below the more button. A new
		// popup is built on every tap.
		popupWindow = new PopupWindow(contentView, DisplayUtils.dpToPx(this, 130.0F), DisplayUtils.dpToPx(
				ProgramHelper.getContext(), 38.0F));
		// PopupWindow needs a background drawable to handle touches outside it and dismiss itself.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v, 0, DisplayUtils.dpToPx(
				ProgramHelper.getContext(), 11.0F));

		TextView reviewText = (TextView) contentView
				.findViewById(R.id.tv_review);

		reviewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The write-review screen opens only when checkPublishAllowed returns false.
				// Otherwise the tap does nothing, and the popup stays open.
				if (!PermissionChecker.checkPublishAllowed()) {
					Intent intent = new Intent();
					intent.setClass(ActivityMoreReviews.this,
							ActivityWriteReviews.class);
					// Passes tag "1" and the reviewed user as by_user_id.
					intent.putExtra("tag", "1");
					intent.putExtra("by_user_id", userId);
					startActivity(intent);
					popupWindow.dismiss();

				}
			}
		});
	}
}
