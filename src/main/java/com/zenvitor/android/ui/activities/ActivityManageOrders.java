/*
 * Shows order lists in one container, switching between traveler and host roles with a radio
 * group. Each check swaps in a new FragmentOrders for that role under the same tag and hides that
 * tab's notification marker. The traveler list is loaded during creation. setTravelNotified and
 * setHostNotified let other code turn the markers on or off, and the back button finishes the
 * activity.
 */
package com.zenvitor.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.zenvitor.android.ui.fragments.FragmentOrders;
import com.zenvitor.android.ui.widgets.NotifyRadioButton;
import com.zenvitor.travel.android.R;

public class ActivityManageOrders extends HPActivityBase implements View.OnClickListener {
    private ImageView backButton;
    private RadioGroup tabGroup;
    private NotifyRadioButton travelRadio, hostRadio;
    private FrameLayout orderContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_orders);
        findViews();
        bindListeners();
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        tabGroup = (RadioGroup) findViewById(R.id.radio_group);
        travelRadio = (NotifyRadioButton) findViewById(R.id.radio_travel);
        hostRadio = (NotifyRadioButton) findViewById(R.id.radio_host);
        orderContainer = (FrameLayout) findViewById(R.id.container_order);

        // Each check builds a new fragment, not a cached one. Because both roles use the tag
        // "FragmentOrders", only one order list is in the container at any time.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == travelRadio.getId()) {
                    // commitAllowingStateLoss lets the swap go through even after state has been
                    // saved, at the cost of losing that transaction if the activity is restored.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container_order,
                                    FragmentOrders.newInstance(FragmentOrders.UserRole.TRAVEL),
                                    "FragmentOrders")
                            .commitAllowingStateLoss();
                    // Opening a tab clears its own marker, even if a notification set it just
                    // before.
                    travelRadio.setNotifyVisible(false);
                }
                else if (checkedId == hostRadio.getId()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container_order,
                                    FragmentOrders.newInstance(FragmentOrders.UserRole.HOST),
                                    "FragmentOrders")
                            .commitAllowingStateLoss();
                    hostRadio.setNotifyVisible(false);
                }

            }
        });

        // The traveler list is shown at start, whichever radio the layout checks. This is done
        // after the listener is attached.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_order,
                        FragmentOrders.newInstance(FragmentOrders.UserRole.TRAVEL),
                        "FragmentOrders")
                .commitAllowingStateLoss();
    }

    public void setTravelNotified(boolean hasNotification) {
        // Before findViews runs, the radio is null and the call does nothing.
        if (travelRadio != null)
            travelRadio.setNotifyVisible(hasNotification);
    }

    public void setHostNotified(boolean hasNotification) {
        if (hostRadio != null)
            hostRadio.setNotifyVisible(hasNotification);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is bound to this listener, so this is the only id checked.
        if (v.getId() == backButton.getId()) {
            finish();
        }
    }
}
