/*
 * Hosts one map fragment, chosen by the launching intent: the "location" extra picks BAIDU to
 * choose a place, and "location_look" picks BAIDUOTHER to view a given TPLocationBean. onCreate
 * first copies the extras that belong to the "from" origin (chat, bill, bill address or host
 * editing) into fields. It then calls showTab, which reuses or creates the fragment, passes those
 * fields to it through IFragmentLoaction, and swaps it into R.id.fl_content. showTab reads these
 * fields, so they must be set before it runs.
 */
package com.zenvitor.android.ui.tpactivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenvitor.android.bean.ChooseHostProfle;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.common.ui.interfaces.IFragmentLoaction;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.ui.activities.ActivityGetLocation;
import com.zenvitor.android.ui.activities.HPActivityBase;
import com.zenvitor.android.ui.fragments.FragmentBaiDuLocation;
import com.zenvitor.android.ui.fragments.FragmentBaiDuLocationOther;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityLocation extends HPActivityBase {
    /**
     * Each constant has its own fragment class in createFragment, and its name is also used as the
     * fragment tag.
     */
    public enum LocationTab {
        BAIDU(0),
        BAIDUOTHER(1),;

        public final int code;

        private LocationTab(int code) {
            this.code = code;
        }

        // Looks up the level in ActivityGetLocation, not in this enum
        public static ActivityGetLocation.LocationLevel fromInt(int codeInt) {
            ActivityGetLocation.LocationLevel code = null;
            for (ActivityGetLocation.LocationLevel item : ActivityGetLocation.LocationLevel.values()) {
                if (item.value == codeInt) {
                    code = item;
                    break;
                }
            }
            if (code == null)
                throw new IllegalArgumentException("ERegistrationLocatonTabs - fromInt");
            return code;
        }
    }

    /**
     * Records the tab that showTab last committed.
     */
    private ActivityLocation.LocationTab currentTab;
    /**
     * Holds the value of the "location" extra; only "location" and "location_look" lead to a tab
     * being shown, so any other value or null leaves the container empty.
     */
    private String locationSource;
    /**
     * Filled only for "location_look", from the "location_result" parcelable, and passed to the
     * fragment in showTab.
     */
    private TPLocationBean locationResult;
    private String origin;
    private String activityName;
    private int chatType;
    private String chatId;
    private String myAvatar;
    private String billId;
    private String billUserId;
    private ChooseHostProfle.ChooseHost chooseHost;
    private String tag;
    private HostingInfoBean.HostingProfile hostingProfile;//住的地点
    private HostModel hostModel;
    private String locationTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_location);
        Intent intent = getIntent();
        if (intent != null) {
            locationSource = intent.getStringExtra("location");
            origin = intent.getStringExtra("from");
            activityName = intent.getStringExtra("activity_name");
            myAvatar = intent.getStringExtra("my_avatar");
            // Each origin reads only its own group of extras, so the fields of the other origins
            // keep their defaults (null or 0).
            if (origin != null) {
                if (origin.equals("from_chat")) {
                    chatType = intent.getIntExtra("ChatType", 0);
                    chatId = intent.getStringExtra("ChatId");
                } else if (origin.equals("from_bill")||origin.equals("from_bill_adress")) {
                    billId = intent.getStringExtra("bill_id");
                    billUserId = intent.getStringExtra("bill_user_id");
                    locationTag = intent.getStringExtra("locationTag");
                }else if (origin.equals("from_edit_host")) {
                    // getExtras() returns null when the intent has no extras, so the parcelables
                    // are read only when a bundle exists.
                    if (intent.getExtras() != null) {
                        hostModel = intent.getExtras().getParcelable("hostModel");
                        hostingProfile = intent.getExtras().getParcelable("mHostingProfile");
                        tag = intent.getStringExtra("tag");
                        if (intent.getExtras() != null) {
                            chooseHost = intent.getExtras().getParcelable("info");
                        }
                    }
                }
            }
            if (locationSource != null) {
                if (locationSource.equals("location")) {
                    showTab(ActivityLocation.LocationTab.BAIDU);
                } else if (locationSource.equals("location_look")) {
                    locationResult = intent.getExtras().getParcelable("location_result");
                    showTab(ActivityLocation.LocationTab.BAIDUOTHER);
                }
            }
        }
    }

    /**
     * Example: "location_look" with "from_chat" finds or builds FragmentBaiDuLocationOther, passes
     * the chat fields through showLocation, then calls handleLocation with locationResult, and
     * commits the fragment under the tag "BAIDUOTHER".
     */
    private void showTab(ActivityLocation.LocationTab tab) {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment already registered under the enum name, such as one the FragmentManager
        // restored after recreation, is reused instead of building a new instance.
        Fragment tabFragment = fm.findFragmentByTag(tab.toString());
        if (tabFragment == null)
            tabFragment = createFragment(tab);
        if (tabFragment instanceof IFragmentLoaction) {
            // With no origin the method returns before the transaction, so no fragment is added
            // and currentTab keeps its old value.
            if (origin == null) {
                return;
            }
            if (origin.equals("from_chat")) {
                ((IFragmentLoaction) tabFragment).showLocation(activityName, chatId, chatType, myAvatar, origin, "");
            } else if (origin.equals("from_bill")) {
                ((IFragmentLoaction) tabFragment).showLocation(activityName, "", 0, myAvatar, origin, "");
                ((IFragmentLoaction) tabFragment).showLocationLabel(billId, billUserId, locationTag);
            }else if (origin.equals("from_edit_host")) {
                ((IFragmentLoaction) tabFragment).showLocation(activityName, "", 0, myAvatar, origin, "");
                ((IFragmentLoaction) tabFragment).showLocationLabel(billId, billUserId, locationTag);

                // This branch and the next can both run, so the fragment may receive the
                // chooseHost location first and then the hostModel one.
                if (chooseHost != null) {
                    ((IFragmentLoaction) tabFragment).handleLocation(chooseHost,  null);
                }
                // hostingProfile is passed only together with hostModel; a profile without a model
                // is not passed on.
                if(hostModel!=null && hostingProfile!=null) {
                    ((IFragmentLoaction) tabFragment).handleLocation(hostModel, hostingProfile);
                }else if(hostModel!=null){
                    ((IFragmentLoaction) tabFragment).handleLocation(hostModel, null);
                }
            }else if(origin.equals("from_bill_adress")){
                    ((IFragmentLoaction) tabFragment).showLocation(activityName, "", 0, myAvatar, origin, tag);
                    ((IFragmentLoaction) tabFragment).showLocationLabel(billId, billUserId, locationTag);
            }
            // locationSource is non-null here because onCreate calls showTab only after checking
            // it.
            if (locationSource.equals("location_look") && locationResult != null) {
                ((IFragmentLoaction) tabFragment).handleLocation(locationResult, null);
            }

        }
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment is in the container and registers this one under the
        // tab name, which is the name findFragmentByTag looks up next time.
        ft.replace(R.id.fl_content, tabFragment, tab.toString());
        ft.show(tabFragment);
        ft.commit();
        this.currentTab = tab;
    }

    /**
     * Both enum constants have a case, so the result is non-null for either tab.
     */
    private Fragment createFragment(ActivityLocation.LocationTab tab) {
        HPFragment fragment = null;
        switch (tab) {
            case BAIDU:
                fragment = new FragmentBaiDuLocation();
                break;
            case BAIDUOTHER:
                fragment = new FragmentBaiDuLocationOther();
                break;
        }
        return fragment;

    }
}
