/*
 * Shows one popular country's hosts in a scrolling list that loads one page at a time, with a
 * title bar that turns solid after the header scrolls out of view. The country comes from the
 * "popularCountry" intent extra, and onResume starts loading only when that extra was present. The
 * top and bottom pull-to-refresh gestures and onResume all go through loadPage, which sends a
 * signed "GetPopularHost" request. On success, showPopularCountry passes the country header and
 * the host rows to the adapter. The fields pageNum and loading are shared by the refresh listener,
 * onResume and the request callbacks, so that only one page request runs at a time.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.PopularCityAdapter;
import com.zenvitor.android.bean.PopularCountryDetailBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryBean;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.travel.android.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ActivityPopularCountryDetail<T> extends HPActivityBase implements View.OnClickListener
{

    /**
     * Holds the last page number requested. It is 0 before the first load, so the first call
     * loadPage(pageNum) asks for page 1.
     */
    private int pageNum;
    private PopularCountryBean popularCountry;


    private RelativeLayout barLayout;
    private TextView titleView;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private PopularCityAdapter adapter;
    private SwipyRefreshLayout swipeRefresh;
    /**
     * Set while a page request is in flight and cleared in both callbacks; loadPage returns early
     * while it is set.
     */
    private boolean loading = false;
    private DialogContainer dialogContainer;
    /**
     * Created with the activity on the UI thread, so the delayed runnables that stop the spinner
     * run there too.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popularcountry_detail);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            popularCountry = intent.getExtras().getParcelable("popularCountry");
        }

        // The dialog is only dismissed in the success callback.
        dialogContainer = createProgressDialog();
        c();
        d();
    }

    /**
     * Looks up the views, attaches the adapter with a vertical layout manager, and installs the
     * refresh, scroll and item listeners; it must run after setContentView.
     */
    private void c() {
        barLayout = (RelativeLayout) findViewById(R.id.rl_bar);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefresh=(SwipyRefreshLayout)findViewById(R.id.swipyrefreshlayout);

        adapter = new PopularCityAdapter<>(ProgramHelper.getContext(), getProfile());
        LinearLayoutManager mLayout= new LinearLayoutManager(ProgramHelper.getContext());
        mLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayout);

        recyclerView.setAdapter(adapter);

        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);

        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh(final SwipyRefreshLayoutDirection direction)
            {
                // In both directions, when checkConnection(true) returns true the spinner is only
                // cleared after 500 ms; a load is started only on the other branch, and only when
                // isProfileComplete() holds.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Passing 0 makes loadPage ask for page 1 again.
                    if (ProgramHelper.getInstance().checkConnection(true)) {
                        Runnable listener = new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        };

                        handler.postDelayed(listener, 500);
                    }else{
                        if(DisplayFormatter.isProfileComplete())
                            loadPage(0);
                    }
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    if (ProgramHelper.getInstance().checkConnection(true)) {
                        Runnable listener = new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        };

                        handler.postDelayed(listener, 500);
                    }else{
                        if(DisplayFormatter.isProfileComplete())
                            loadPage(pageNum);
                    }
                }
            }
        });

        // Give the title bar a solid background once the header has scrolled away
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The threshold is 430 dp converted to pixels; at or past it the bar gets a solid
                // colour, and below it the bar goes back to transparent.
                int limitOffset = DisplayUtils.dpToPx(ProgramHelper.getContext(), 430);

                if(recyclerView.computeVerticalScrollOffset() >= limitOffset)
                    barLayout.setBackgroundColor(Color.parseColor("#2CC8BC"));
                else
                    barLayout.setBackgroundColor(ProgramHelper.getColorCompat(com.zenvitor.android.common.R.color.transparent));
            }
        });

        // A tap on a row opens the host detail screen with both host and user ids, while the row's
        // action opens the user's profile with the user id only; other item types are ignored.
        adapter.setListener(new PopularCityAdapter.CityItemListener<T>() {
            @Override
            public void onItemSelected(Object obj) {
                if(obj instanceof PopularCountryDetailBean.HostListBean){
                    PopularCountryDetailBean.HostListBean hostListBean = (PopularCountryDetailBean.HostListBean) obj;
                    if(hostListBean != null) {
                        Intent intent = new Intent(ActivityPopularCountryDetail.this, ActivityHostDetail.class);
                        intent.putExtra("host_id", hostListBean.host.id);
                        intent.putExtra("user_id", hostListBean.user.id);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemAction(Object obj) {
                if(obj instanceof PopularCountryDetailBean.HostListBean){
                    PopularCountryDetailBean.HostListBean hostListBean = (PopularCountryDetailBean.HostListBean) obj;
                    if(hostListBean != null) {
                        Intent intent = new Intent(ActivityPopularCountryDetail.this, ActivityProfileFromAvartar.class);
                        intent.putExtra("user_id", hostListBean.user.id);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void d() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (popularCountry != null) {
            // Each resume asks for the page after pageNum, so coming back to the screen after page
            // 1 has loaded requests page 2.
            loadPage(pageNum);
        }
    }

    // Requests the page after the given one
    private void loadPage(final int page) {
        // The request is dropped entirely while another request is running, either globally or on
        // this screen, and the pull-to-refresh spinner is then left as it is.
        if (ProgramHelper.getInstance().isRequesting() || loading) return;

        loading = true;
        // pageNum moves forward before the request goes out; for example, loadPage(0) sets it to 1
        // and sends pageNum=1.
        pageNum = page;
        pageNum++;

        RequestParams param = new RequestParams();
        param.addHeader("BundleID", My.Application.getBundleId());

        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            param.addHeader("session", AppUtils.getSessionId(this));
        }

        Map<String, String> params = new HashMap<>();
        params.put("popularCountryId", popularCountry.getId());
        params.put("pageNum", String.valueOf(pageNum));
        params.put("LocalLanguage",getProfile().getDetails().getAppLanguage());
        // The signature is computed from the same map that is later sent through params(), so any
        // new request parameter has to be put into the map before this line.
        String signature = DisplayFormatter.buildSignedQuery("GetPopularHost",params);

        HttpClientManager.getInstance().addCommonHeaders(param);
        HttpClientManager.url(AppUtils.getV2BaseUrl())
                .tag(this)
                .setConnectTimeout(10000L)
                .setReadTimeout(10000L)
                .setWriteTimeout(10000L)
                .put("action", "GetPopularHost")
                .put("AuthToken",DisplayFormatter.getAccountName(getProfile()))
                .put("signature", signature)
                .put("UserId",DisplayFormatter.getUserId(getProfile()))
                .params(params)

                .execute(new BodyResultCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response httpResponse) {
                        // loading is cleared before the body is parsed, so a further scroll can
                        // start the next page even if the body holds no data.
                        loading = false;
                        String data = ResponseHelpter.getData(response);
                        if (data != null) {
                            // When getData returns null nothing is shown, but pageNum keeps the
                            // value that was just requested.
                            PopularCountryDetailBean popularCountryDetailBeans = ResponseHelpter.getObject(data, PopularCountryDetailBean.class);
                            showPopularCountry((T)popularCountryDetailBeans);
                        }

                        if (dialogContainer != null) {
                            dialogContainer.dismiss();
                        }

                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call call, Response httpResponse, Exception e) {
                        loading = false;
                        // Rolling pageNum back to the argument makes the next bottom refresh ask
                        // for the same page again, e.g. a failed page 3 leaves pageNum at 2.
                        pageNum = page;
                        swipeRefresh.setRefreshing(false);
                        AppLogger.logInfo(httpResponse != null ? httpResponse.toString() : "");
                    }
                });
    }

    private void showPopularCountry(T data) {
        // Anything that is not a PopularCountryDetailBean is ignored, which guards the unchecked
        // cast made in the success callback.
        if (data == null || !(data instanceof PopularCountryDetailBean)) return;

        PopularCountryDetailBean detailBean = (PopularCountryDetailBean) data;

        if (detailBean.popularCountry != null) {
            PopularCountryBean country = detailBean.popularCountry;
            adapter.setCountry(country);
            // If the localized name is empty, the English name is used instead.
            String title = TextUtils.isEmpty(country.getName()) ? country.getNameEn() : country.getName();
            titleView.setText(title);
        }

        if (detailBean.list != null) {
            // The adapter is given the page number that was just requested, so it can tell the
            // first page apart from later ones.
            adapter.setItems(detailBean.list, pageNum);
        }
    }


    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, so it is the only click
        // that is handled.
        if (v.getId() == backButton.getId()) {
            finish();
        }
    }
}
