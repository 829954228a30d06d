/*
 * Shows a review screen with two tabs whose fragments take turns in one container. onCreate shows
 * the left fragment and styles the left tab as selected. Each click on the inactive tab restyles
 * both tabs and calls switchFragment, which builds a new fragment for that side and toggles the
 * two flags that track which side comes next.
 */
package com.zenvitor.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.fragments.FragmentMeReviewLeft;
import com.zenvitor.android.ui.fragments.FragmentMeReviewRight;
import com.zenvitor.travel.android.R;

public class ActivityMeReview extends HPActivityBase implements View.OnClickListener {

    private ImageView backButton;
    private TextView leftTab;
    private TextView rightTab;
    private FragmentMeReviewLeft leftFragment;
    private FragmentMeReviewRight rightFragment;
    private FragmentTransaction transaction;

    /**
     * showLeftNext picks the side that switchFragment creates next, and leftActive records the
     * side shown now. Each switchFragment call flips both, so they stay opposite after every call.
     */
    boolean showLeftNext = true;
    boolean leftActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_review);
        initViews();
        bindListeners();
        // The first call shows the left fragment and leaves showLeftNext false, so the next call
        // shows the right one.
        switchFragment();

        // defalt left page
        leftTab.setSelected(true);
        // The selected tab uses travel_btn_white_normal text and the unselected one uses
        // travel_tab_text_normal. onClick swaps these on each switch.
        leftTab.setTextColor(getResources().getColor(com.zenvitor.android.common.R.color.travel_btn_white_normal));
        rightTab.setTextColor(getResources().getColor(com.zenvitor.android.common.R.color.travel_tab_text_normal));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // count
        AnalyticsTracker.logEvent("My Review List");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        leftTab = (TextView) findViewById(R.id.tv_left);
        rightTab = (TextView) findViewById(R.id.tv_right);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
    }

    /**
     * Each call creates a new fragment instance rather than reusing the earlier one, so the
     * replaced fragment's state is not kept.
     */
    public void switchFragment() {
        if (showLeftNext) {
            transaction = getSupportFragmentManager().beginTransaction();
            leftFragment = new FragmentMeReviewLeft();
            transaction.replace(R.id.fl_content, leftFragment);
            showLeftNext = false;
            leftActive = true;
        } else {
            transaction = getSupportFragmentManager().beginTransaction();
            rightFragment = new FragmentMeReviewRight();
            transaction.replace(R.id.fl_content, rightFragment);
            leftActive = false;
            showLeftNext = true;
        }
        // commitAllowingStateLoss allows the commit even after the activity state is saved, at the
        // cost that this change may be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_left:
                // The leftActive check means switchFragment runs only when switching sides.
                // Clicking the already active tab does nothing, which keeps showLeftNext in step
                // with what is shown.
                if (!leftActive) {
                    leftTab.setSelected(true);
                    leftTab.setTextColor(getResources().getColor(com.zenvitor.android.common.R.color.travel_btn_white_normal));
                    rightTab.setSelected(false);
                    rightTab.setTextColor(getResources().getColor(com.zenvitor.android.common.R.color.travel_tab_text_normal));
                    switchFragment();
                }
                break;

            case R.id.tv_right:
                if (leftActive) {

                    leftTab.setSelected(false);
                    leftTab.setTextColor(getResources().getColor(com.zenvitor.android.common.R.color.travel_tab_text_normal));
                    rightTab.setSelected(true);
                    rightTab.setTextColor(getResources().getColor(com.zenvitor.android.common.R.color.travel_btn_white_normal));
                    switchFragment();
                }
                break;

            default:
                break;

        }

    }
}
