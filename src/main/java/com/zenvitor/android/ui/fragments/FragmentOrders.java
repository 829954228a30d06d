/*
 * Hosts the order screen for one role. It uses a ViewPager of four FragmentOrderList pages
 * (booked, pending, finished, cancelled) linked to a TabLayout whose tabs get custom views with a
 * title and a red dot. After the tabs are built, it requests the traveler and host bill flags. The
 * response that matches this fragment's role marks red dots on the tabs, and both responses report
 * a notified state to the host. The host activity must be an ActivityManageOrders, because the
 * flag callbacks cast it to that type.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.bean.BillFlag;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.ui.activities.ActivityManageOrders;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class FragmentOrders extends HPFragment {
    /**
     * Static, so it outlives this instance; FragmentOrderList writes the role here when its
     * explore link is tapped.
     */
    public static int selectedRoleCategory = 0;
    private int roleCategory = 0;//1-旅行者，2-房东
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Passes only the role's int value (1 or 2) to the bundle; onCreate reads it back under the
     * same key.
     */
    public static Fragment newInstance(FragmentOrders.UserRole userRole) {
        Fragment f = new FragmentOrders();
        Bundle args = new Bundle();
        args.putInt("role_category", userRole.roleValue);
        f.setArguments(args);
        return f;
    }

    /**
     * roleValue is the int stored in bundles and compared by FragmentOrderList to choose texts and
     * the server action.
     */
    public enum UserRole {
        TRAVEL(1), HOST(2);
        public final int roleValue;

        private UserRole(int roleValue) {
            this.roleValue = roleValue;
        }
    }

    /**
     * statusValue is sent as the category parameter by FragmentOrderList; the tab order (booked,
     * pending, finished, cancelled) differs from this numeric order.
     */
    public enum OrderStatus {
        PENDING(1), BOOKED(2), CANCELLED(3), FINISHED(4);
        public final int statusValue;

        private OrderStatus(int statusValue) {
            this.statusValue = statusValue;
        }
    }

    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflating tab views and for the ActivityManageOrders casts in the flag
        // callbacks; the cast here fails if the context is not an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roleCategory = getArguments().getInt("role_category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders_common_page, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // setupWithViewPager fills the tabs from the adapter's page titles, so tab positions
        // follow the addTab order in setupPager: 0 booked, 1 pending, 2 finished, 3 cancelled.
        setupPager(viewPager);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.order_title_tab_booked));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.order_title_tab_pending));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.order_title_tab_finished));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.order_title_tab_cancelled));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // Must follow setupWithViewPager so the custom views are attached to the final tabs.
        setupTabs();
        viewPager.setCurrentItem(0);
        return view;
    }

    private void setupPager(ViewPager viewPager) {
        // The child fragment manager nests the four list pages inside this fragment.
        OrderTabsAdapter adapter = new OrderTabsAdapter(getChildFragmentManager());
        // These positions are the ones the flag callbacks use, so reordering the calls here also
        // moves the red dots.
        adapter.addTab(FragmentOrderList.newInstance(roleCategory, OrderStatus.BOOKED.statusValue), ProgramHelper.getString(R.string.order_title_tab_booked));
        adapter.addTab(FragmentOrderList.newInstance(roleCategory, OrderStatus.PENDING.statusValue), ProgramHelper.getString(R.string.order_title_tab_pending));
        adapter.addTab(FragmentOrderList.newInstance(roleCategory, OrderStatus.FINISHED.statusValue), ProgramHelper.getString(R.string.order_title_tab_finished));
        adapter.addTab(FragmentOrderList.newInstance(roleCategory, OrderStatus.CANCELLED.statusValue), ProgramHelper.getString(R.string.order_title_tab_cancelled));
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds pages and titles in two parallel lists; index i in both describes the same tab.
     */
    class OrderTabsAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<Fragment>();
        private List<String> titles = new ArrayList<String>();

        public OrderTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Inflates with no parent through the stored activity, so onAttach must have run first.
         */
        public View createTabView(int position) {
            View tabView = LayoutInflater.from(activity).inflate(R.layout.tablayout_tabview, null);
            TextView tv = (TextView) tabView.findViewById(R.id.tv_tab_title);
            tv.setText(titles.get(position));
            return tabView;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Gives each tab a custom view holding its title and red dot; setRedDotVisible and
     * setTabTextSelected look both up through getCustomView, so they depend on this loop.
     */
    private void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view = ((OrderTabsAdapter) viewPager.getAdapter()).createTabView(i);
            tabLayout.getTabAt(i).setCustomView(view);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabTextSelected(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabTextSelected(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is added after tab 0 is already selected, so it gets no callback for that
        // tab, and its selected color is set here by hand.
        setTabTextSelected(tabLayout.getTabAt(0), true);

        // Both requests are sent for either role; each callback checks the role to decide whether
        // to mark tabs.
        loadTravelBillFlags();
        loadHostBillFlags();
    }

    /**
     * The tab must already carry the custom view from setupTabs, otherwise getCustomView is null.
     */
    public void setRedDotVisible(TabLayout.Tab tab, boolean visible) {
        ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab_red);
        iv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setTabTextSelected(TabLayout.Tab tab, boolean selected) {
        if (selected) {
            TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
            tv.setTextColor(getResources().getColor(R.color.color_474747));
        } else {
            TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
            tv.setTextColor(getResources().getColor(R.color.text_hint_color));
        }
    }

    /**
     * Signs an empty parameter map. Nothing happens when the body is null or all four flags are 0.
     * For a traveler with booked_flag 2 and the others 0, only tab 0 gets a dot. For a host, a
     * nonzero travel flag only calls setTravelNotified(true).
     */
    private void loadTravelBillFlags() {
        final Map<String, String> param = new HashMap();
        final String api_method = "GetTravelBillFlag";
        String signature = DisplayFormatter.buildSignedQuery(api_method, param);

        HttpClientManager.url(AppUtils.getV2BaseUrl()).cancel(this)
                .params("signature", signature)
                .params("action", api_method)
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params(param).mode(RequestMode.DEFAULT).execute(new JsonCallback<BillFlag>(BillFlag.class) {
            @Override
            public void onResult(boolean isCache, BillFlag object, Request request, Response response) {
                if (object != null && (object.booked_flag > 0 || object.finished_flag > 0 || object.cancelled_flag > 0 || object.pending_flag > 0)) {
                    if (roleCategory == FragmentOrders.UserRole.TRAVEL.roleValue) {
                        ((ActivityManageOrders) activity).setTravelNotified(false);
                        setRedDotVisible(tabLayout.getTabAt(0), object.booked_flag > 0);
                        setRedDotVisible(tabLayout.getTabAt(1), object.pending_flag > 0);
                        setRedDotVisible(tabLayout.getTabAt(2), object.finished_flag > 0);
                        setRedDotVisible(tabLayout.getTabAt(3), object.cancelled_flag > 0);
                    } else {
                        ((ActivityManageOrders) activity).setTravelNotified(true);
                    }
                }
            }
        });
    }

    /**
     * Mirrors loadTravelBillFlags with the host action: the tabs are marked only when this
     * fragment's role is HOST, and otherwise setHostNotified(true) is called.
     */
    private void loadHostBillFlags() {
        final Map<String, String> param = new HashMap();
        final String api_method = "GetHostBillFlag";
        String signature = DisplayFormatter.buildSignedQuery(api_method, param);

        HttpClientManager.url(AppUtils.getV2BaseUrl()).cancel(this)
                .params("signature", signature)
                .params("action", api_method)
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params(param).mode(RequestMode.DEFAULT).execute(new JsonCallback<BillFlag>(BillFlag.class) {
            @Override
            public void onResult(boolean isCache, BillFlag object, Request request, Response response) {
                if (object != null && (object.booked_flag > 0 || object.finished_flag > 0 || object.cancelled_flag > 0 || object.pending_flag > 0)) {
                    if (roleCategory == FragmentOrders.UserRole.HOST.roleValue) {
                        ((ActivityManageOrders) activity).setHostNotified(false);
                        setRedDotVisible(tabLayout.getTabAt(0), object.booked_flag > 0);
                        setRedDotVisible(tabLayout.getTabAt(1), object.pending_flag > 0);
                        setRedDotVisible(tabLayout.getTabAt(2), object.finished_flag > 0);
                        setRedDotVisible(tabLayout.getTabAt(3), object.cancelled_flag > 0);
                    } else {
                        ((ActivityManageOrders) activity).setHostNotified(true);
                    }
                }
            }
        });
    }
}
