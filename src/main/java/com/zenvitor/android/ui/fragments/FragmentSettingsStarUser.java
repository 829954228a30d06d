/*
 * Shows the screen for applying to become a star user, and sets its sections to match the user's
 * review status. onCreateView shows a progress dialog. onResume either fetches the profile review
 * list or dismisses the dialog and fills only the static content. The fetch callback parses check
 * into checkStatus, caches the response in LocalDataStore and clears userInfo. It then runs
 * setupContent and refreshState, which reloads the user and picks one of five section layouts from
 * the user notes. The submit button posts an ApplyForVIP request; a data.status of "1" reaches
 * messageHandler, which relabels the apply button and opens a confirmation dialog.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterStarUserString;
import com.zenvitor.android.adapters.AdapterStarUserWelfare;
import com.zenvitor.android.bean.UserInfoProfileBean;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.fields.ValueEditController;
import com.zenvitor.android.controllers.fields.TextValueController;
import com.zenvitor.android.controllers.fields.ValueListController;
import com.zenvitor.android.entities.profile.UserProfileBundle;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.android.util.HashHelper;
import com.zenvitor.android.loaders.LoaderFlags;
import com.zenvitor.android.loader.subsidy.ItemInfo;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成为达人
 */
public class FragmentSettingsStarUser extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {

    private TextView headerText;						// 标题
    private View backButton;							// 返回
    private TextValueController firstSection;			// 什么是达人
    private ValueListController welfareSection;			// 成为达人后特殊待遇
    private TextValueController secondSection;
    private ValueEditController applySection;			// 申请达人条件
    private ValueEditController requiredFieldsSection;	// 必填项
    private TextView noteText;
    private AdapterStarUserWelfare welfareAdapter;
    private AdapterStarUserString conditionAdapter;
    /**
     * Loaded lazily from LocalDataStore in refreshState; setting it to null forces the next
     * refreshState to read the store again.
     */
    private UserProfileBundle userInfo;						// 用户信息
    /**
     * Parsed from the check field of the review list response and passed to loadRequiredFields as
     * its flag set; it stays 0 until a fetch succeeds.
     */
    private int checkStatus;							// 认证信息状态
    private DialogContainer dialogContainer;
    /**
     * Receives event 0 both for the back button and when refreshState finds no usable user; may be
     * null, so every send is guarded.
     */
    private IEventListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress dialog shown here is dismissed in onResume when no fetch runs, or in the
        // fetchProfileReviewList callback.
        dialogContainer = AppUtils.showProgressDialog(getActivity());
        return inflater.inflate(R.layout.fragment_star_user, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is non-null only after onCreateView has returned, so the sections are wrapped
        // here and not earlier.
        initViews();
    }

    @Override
    public void onResume() {
        // State is filled only from the fetch callback; without a fetch only the static content
        // is set up.
        if (DisplayFormatter.isProfileComplete()) {
            // The request is asynchronous, so the sections stay empty until its callback runs
            // setupContent.
            fetchProfileReviewList();
        } else {
            if (dialogContainer != null && dialogContainer.isShowing()) {
                dialogContainer.dismiss();
            }
            setupContent();
        }
        super.onResume();
    }

    // 初始化view
    private void initViews() {
        // Only wraps the views; no text or adapter is set until setupContent runs.
        this.headerText = (TextView) getView().findViewById(R.id.txtHeader);
        this.backButton = getView().findViewById(R.id.btnBack);
        this.firstSection = new TextValueController(getView().findViewById(R.id.viewFirst));
        this.welfareSection = new ValueListController(getView().findViewById(R.id.viewWelfare));
        this.secondSection = new TextValueController(getView().findViewById(R.id.viewsecond));
        this.applySection = new ValueEditController(getView().findViewById(R.id.viewApply));
        this.requiredFieldsSection = new ValueEditController(getView().findViewById(R.id.requiredfields));
        this.noteText = (TextView) getView().findViewById(R.id.tv_note);
    }

    // 设置内容
    private void setupContent() {
        // Resets every section to its default static state and creates new adapters on each call.
        // It must run before refreshState, because the state methods call welfareAdapter and it is
        // null until this method has run once.
        this.headerText.setText(ProgramHelper.getString(R.string.star_user));
        this.backButton.setOnClickListener(this);

        this.firstSection.setHeaderText(ProgramHelper.getString(R.string.what_star_user));
        // 12 dp is converted to pixels and then to sp, the unit setValueStyle receives.
        this.firstSection.setValueStyle(ProgramHelper.getString(R.string.what_star_user_content), "#868686",
                DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 12.0F)));
        this.firstSection.refresh();

        this.welfareSection.setText(ProgramHelper.getString(R.string.be_star_user_have_some_welfare));
        this.welfareAdapter = new AdapterStarUserWelfare(ProgramHelper.getContext());
        // "1" is the default key; the state methods later set "1" to "4" depending on the status.
        this.welfareAdapter.setSelectedKey("1");
        this.welfareSection.setAdapter(welfareAdapter);
        this.welfareSection.refresh();

        this.secondSection.setHeaderText(ProgramHelper.getString(R.string.what_star_user));
        this.secondSection.setValueText(ProgramHelper.getString(R.string.what_star_user_content));
        this.secondSection.refresh();
        // secondSection carries the same header and text as firstSection but starts hidden; only
        // showApprovedState shows it, and that method hides firstSection.
        this.secondSection.setVisible(false);

        this.applySection.setText(ProgramHelper.getString(R.string.what_condition_apply_for_star_user));
        this.applySection.refresh();
        this.conditionAdapter = new AdapterStarUserString(ProgramHelper.getContext());
        this.applySection.setAdapter(conditionAdapter);
        // The condition texts depend on the dispatcher language; see buildConditions.
        conditionAdapter.setTexts(buildConditions());

        this.requiredFieldsSection.setText(ProgramHelper.getString(R.string.required_fields));
        this.requiredFieldsSection.refresh();
        showFalseIdMessage(noteText);
    }

    /**
     * Public helper that writes the fixed false-ID message into whichever TextView it is given.
     */
    public void showFalseIdMessage(TextView view) {
        view.setText(ProgramHelper.getString(R.string.false_id_message));
    }

    // 刷新状态
    private void refreshState() {
        // Keyed by getProfileId(); after a fetch, this read returns the JSON that cacheProfile
        // just stored.
        if (this.userInfo == null)
            this.userInfo = LocalDataStore.getUser(ProgramHelper.getContext(), getProfileId());

        // A missing user or null notes send event 0 to the listener, the same event as the back
        // button, and leave every section untouched.
        if (this.userInfo == null || this.userInfo.getUserNotes() == null) {
            if (listener != null)
                listener.onEvent(this, 0, null);
            return;
        }
        // The notes are compared as exact strings in a fixed order: "-1", then "1", then "-2". Any
        // other value falls to the requirement check. For example, notes "0" with
        // isRequirementMissing() true gives the submit state, and with it false gives the not-meet
        // state.
        if (this.userInfo.getUserNotes().equals("-1")) {
            showInApplicationState(this.userInfo.getUserNotes());
        } else if (this.userInfo.getUserNotes().equals("1")) {
            showApprovedState(this.userInfo.getUserNotes());
        } else if (this.userInfo.getUserNotes().equals("-2")) {
            showFailureState(this.userInfo.getUserNotes());
        } else if (isRequirementMissing()) {
            showSubmitState(this.userInfo.getUserNotes());
        } else {
            showNotMeetState(this.userInfo.getUserNotes());
        }
    }

    private boolean isRequirementMissing() {
        loadRequiredFields(checkStatus);
        // Returns the negation of PermissionChecker.isProfileIncomplete(); a true result sends
        // refreshState to showSubmitState.
        return !PermissionChecker.isProfileIncomplete();
    }

    // 根据认证信息状态列出未完成的必填项
    private void loadRequiredFields(int flags) {
        // A new adapter replaces the previous list on every call, so old entries never accumulate.
        AdapterStarUserString adapter = new AdapterStarUserString(ProgramHelper.getContext());
        this.requiredFieldsSection.setAdapter(adapter);

        List<String> lstString = new ArrayList<>();
        // Entries are added in the order of these checks, not in flag order. For example, if the
        // trust score is high and hasFlag is true only for 16 and 128, the list is "First name",
        // then "About". If nothing matches, the adapter receives an empty list.
        LoaderFlags loaderFlags = new LoaderFlags(flags);
        // 信用分
        if (!PermissionChecker.isTrustScoreHigh())
            lstString.add(ProgramHelper.getString(R.string.need_perfect_trust_score));
        // 头像数量
        if (loaderFlags.hasFlag(8))
            lstString.add(ProgramHelper.getString(R.string.need_more_avatars));
        // 姓名
        if (loaderFlags.hasFlag(16))
            lstString.add("First name");
        // 性别
        if (loaderFlags.hasFlag(2))
            lstString.add("Gender");
        // 生日
        if (loaderFlags.hasFlag(4))
            lstString.add("Birthday");
        // 国籍
        if (loaderFlags.hasFlag(32))
            lstString.add("Nationality");
        // 住处
        if (loaderFlags.hasFlag(64))
            lstString.add("Location");
        // 职业
        if (loaderFlags.hasFlag(256))
            lstString.add("Job");
        // 教育
        if (loaderFlags.hasFlag(512))
            lstString.add("Education");
        // 兴趣
        if (loaderFlags.hasFlag(1024))
            lstString.add("Interests");
        // 我会的语言
        if (loaderFlags.hasFlag(2048))
            lstString.add("Fluent language");
        // 自我介绍
        if (loaderFlags.hasFlag(128))
            lstString.add("About");
        adapter.setTexts(lstString);
    }

    /**
     * Always returns two items, medal then ranking. status must be non-null; refreshState returns
     * early on null notes, so the state methods never pass null.
     */
    private List<ItemInfo> buildWelfareItems(String status) {
        List<ItemInfo> items = new ArrayList<>();
        // 勋章
        ItemInfo item1 = new ItemInfo();
        // Only status "1" selects the green icons; every other status uses the plain ones.
        if (status.equals("1"))
            item1.setIndex(R.drawable.ic_medal_green );
        else
            item1.setIndex(R.drawable.icon_medal);
        item1.setName(ProgramHelper.getString(R.string.star_user_own));
        item1.setTitle(ProgramHelper.getString(R.string.star_user_welfare_content_second));
        // The raw status string is stored in the item's url field.
        item1.setUrl(status);
        items.add(item1);
        // 排名提升
        ItemInfo item2 = new ItemInfo();
        if (status.equals("1"))
            item2.setIndex(R.drawable.ic_ranking_green);
        else
            item2.setIndex(R.drawable.icon_ranking);
        item2.setName(ProgramHelper.getString(R.string.star_user_ranking_top));
        item2.setTitle(ProgramHelper.getString(R.string.star_user_welfare_content_first));
        item2.setUrl(status);
        items.add(item2);
        return items;
    }

    /**
     * The signature hashes the base URL, the action name, the auth token and the user id in that
     * order. The same action, token and id are sent as parameters, so both must change together.
     */
    private void applyForVip() {
        String signature = HashHelper.hash(AppUtils.getApiBaseUrl() + "ApplyForVIP"
                + this.getProfile().getProfileSource().getAuthToken() + this.getProfile().getUser().getUserId());
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        // The session parameter is added only when the session id is neither null nor empty.
        if (AppUtils.getSessionId(getActivity()) != null && !"".equals(AppUtils.getSessionId(getActivity()))) {
            params.put("session", AppUtils.getSessionId(getActivity()));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        // Connect, read and write timeouts are each 10000 ms.
        HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).setConnectTimeout(10000L)
                .setReadTimeout(10000L).setWriteTimeout(10000L).params("signature", signature)
                .params("action", "ApplyForVIP")
                .params("AuthToken", this.getProfile().getProfileSource().getAuthToken())
                .params("UserId", this.getProfile().getUser().getUserId())
                .execute(new BodyResultCallback() {
                    @Override
                    public void onSuccess(String result, okhttp3.Call call, Response response) {
                        try {
                            // Only data.status equal to "1" triggers the UI update. A null result,
                            // any other status or a JSONException changes nothing visible; a
                            // missing "data" object also throws JSONException and is caught here.
                            if (result != null) {
                                JSONObject object = new JSONObject(result);
                                object = object.getJSONObject("data");
                                if (object.optString("status").equals("1")) {
                                    // arg1 = 1 selects the "in application" branch of
                                    // messageHandler.
                                    Message message = new Message();
                                    message.arg1 = 1;
                                    messageHandler.sendMessage(message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment. arg1 1 marks the application as sent; arg1 2 rebuilds the page, running
     * setupContent before refreshState as the fetch callback does.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // 更新UI
                    if (FragmentSettingsStarUser.this.applySection != null) {
                        FragmentSettingsStarUser.this.applySection.setValueWithColorAndSize(ProgramHelper.getContext().getString(R.string.in_application),
                                Color.parseColor("#FFFFFF"), R.drawable.btn_tp_apply_normal);
                    }
                    // getActivity() is dereferenced inside showStarUserDialog, so the fragment
                    // must still be attached when this message is handled.
                    showStarUserDialog(getActivity());
                    break;
                case 2:
                    // 恢复到初始页面状态，刷新页面
                    setupContent();
                    refreshState();
                    break;
            }
        }
    };

    // 提交申请按钮状态
    private void showSubmitState(String status) {
        this.firstSection.setVisible(true);

        this.welfareSection.setText(ProgramHelper.getString(R.string.be_star_user_have_some_welfare));
        this.welfareAdapter.setSelectedKey("1");
        this.welfareAdapter.setWelfares(buildWelfareItems(status));

        this.secondSection.setVisible(false);
        this.requiredFieldsSection.setVisible(false);
        this.applySection.setVisible(true);
        this.applySection.setValueWithColor(ProgramHelper.getContext().getResources().getString(R.string.submit_application), Color.parseColor("#FFFFFF"));
        this.applySection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                applyForVip();
            }
        });
    }

    // 正式成为达人界面状态
    private void showApprovedState(String status) {
        this.firstSection.setVisible(false);

        this.welfareSection.setText(ProgramHelper.getString(R.string.be_star_user_have_welfare));
        this.welfareAdapter.setSelectedKey("4");
        this.welfareAdapter.setWelfares(buildWelfareItems(status));

        this.secondSection.setVisible(true);
        this.applySection.setVisible(false);
        this.requiredFieldsSection.setVisible(true);
    }

    // 等待审核状态
    private void showInApplicationState(String status) {
        this.firstSection.setVisible(true);

        this.welfareSection.setText(ProgramHelper.getString(R.string.be_star_user_have_some_welfare));
        this.welfareAdapter.setSelectedKey("2");
        this.welfareAdapter.setWelfares(buildWelfareItems(status));

        this.secondSection.setVisible(false);
        this.applySection.setVisible(true);
        this.requiredFieldsSection.setVisible(false);
        this.applySection.setValueWithColorAndSize(ProgramHelper.getContext().getString(R.string.in_application), Color.parseColor("#FFFFFF"), R.drawable.btn_tp_apply_normal);
    }

    // 审核失败状态
    private void showFailureState(String status) {
        this.firstSection.setVisible(true);

        this.welfareSection.setText(ProgramHelper.getString(R.string.be_star_user_have_some_welfare));
        this.welfareAdapter.setSelectedKey("3");
        this.welfareAdapter.setWelfares(buildWelfareItems(status));

        this.secondSection.setVisible(false);
        this.applySection.setVisible(true);
        this.requiredFieldsSection.setVisible(false);
        this.applySection.setValueWithColorAndSize(ProgramHelper.getContext().getResources().getString(R.string.application_failure), Color.parseColor("#FFFFFF"),
                R.drawable.btn_tp_apply_normal);
    }

    // 不符合条件状态
    private void showNotMeetState(String status) {
        firstSection.setVisible(true);

        welfareSection.setText(ProgramHelper.getString(R.string.be_star_user_have_some_welfare));
        welfareAdapter.setSelectedKey("1");
        welfareAdapter.setWelfares(buildWelfareItems(status));

        secondSection.setVisible(false);
        applySection.setVisible(true);
        requiredFieldsSection.setVisible(true);
        applySection.setValueWithColorAndSize(ProgramHelper.getContext().getResources().getString(R.string.submit_application), Color.parseColor("#FFFFFF"),
                R.drawable.btn_tp_apply_normal);
        applySection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.apply_star_user_not_meet_conditions), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 申请条件
    private List<String> buildConditions() {
        List<String> lstString = new ArrayList<>();
        // The match is exact; tags such as "zh-TW" or "zh" take the else branch.
        if ("zh-CN".equals(getProfile().getDispatcher().getLanguage())) {
            lstString.add("1. " + ProgramHelper.getString(R.string.star_user_condition_first_new));
            lstString.add("2. " + ProgramHelper.getString(R.string.star_user_condition_second_new));
            lstString.add("3. " + ProgramHelper.getString(R.string.star_user_condition_third_new));
        } else {
            lstString.add("1. " + ProgramHelper.getString(R.string.star_user_condition_first));
            lstString.add("2. " + ProgramHelper.getString(R.string.star_user_condition_second));
        }
        lstString.add(ProgramHelper.getString(R.string.star_user_condition_forth));
        return lstString;
    }

    @Override
    public void onEvent(Object sender, int eventid, Object data) {
    }

    @Override
    public void onClick(View v) {
        // Views are compared by id, so only a click on the view with btnBack's id sends event 0.
        if (v.getId() == backButton.getId()) {
            if (listener != null) {
                listener.onEvent(this, 0, null);
            }
        }
    }

    @Override
    public void setEventListener(IEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setData(Object data) {
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFragmentType() {
        return 0;
    }

    private void fetchProfileReviewList() {
        // The signature comes from DisplayFormatter with the action name, which is also sent as
        // the action parameter.
        String signature = DisplayFormatter.buildSignature(getProfile(), "UserInfoProfileReviewList");
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
            params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        // The same user id is sent as both UserId and TravelHostUserId, and all three page numbers
        // are fixed at 1. Responses are stored under the cache key "UserInfoProfileReviewList"
        // with the DEFAULT cache mode.
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this).params("signature", signature).params("action", "UserInfoProfileReviewList")
                .params("AuthToken", DisplayFormatter.getAuthToken(getProfile())).params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("TravelHostUserId", DisplayFormatter.getUserId(getProfile()))
                .params("hostPageNum", String.valueOf(1)).params("travelPageNum", String.valueOf(1))
                .params("reviewPageNum", String.valueOf(1))
                .cacheMode(RequestMode.DEFAULT).cacheKey("UserInfoProfileReviewList")
                .execute(new JsonCallback<UserInfoProfileBean>(UserInfoProfileBean.class) {
                    @Override
                    public void onSuccess(boolean isFromCache, UserInfoProfileBean responseBean, Request request, Response response) {
                        // The progress dialog is dismissed first. The callback proceeds only when
                        // response and bean are present, d() on the response holds, and list is
                        // non-null. Otherwise only a page never filled gets its static content.
                        if (dialogContainer != null && dialogContainer.isShowing()) {
                            dialogContainer.dismiss();
                        }
                        if (response != null && null != responseBean && response.isSuccessful()) {
                            if (responseBean.list != null) {
                                // check must be a decimal integer string; parseInt throws
                                // NumberFormatException otherwise, and nothing here catches it.
                                checkStatus = Integer.parseInt(responseBean.check);
                                // The data is cached before refreshState, and userInfo is cleared
                                // so refreshState loads it from LocalDataStore with this response.
                                cacheProfile(responseBean);
                                userInfo = null;
                                setupContent();
                                refreshState();
                                if (dialogContainer != null && dialogContainer.isShowing()) {
                                    dialogContainer.dismiss();
                                }
                            }
                        }
                        // A null welfareAdapter means setupContent never ran, for example after an
                        // unsuccessful response or a null list; this keeps the page from staying
                        // blank.
                        if (welfareAdapter == null)
                            setupContent();
                    }
                });
    }

    /**
     * Builds a confirmation dialog whose width is the display width minus 80 px; for example, a
     * 1080 px wide display gives 1000 px. Back and an outside touch both cancel it, and the OK
     * button dismisses it.
     */
    private static void showStarUserDialog(final Activity activity) {
        final DialogExtended dialog = new DialogExtended(activity, R.style.MyDialogTheme);
        View view = LayoutInflater.from(activity).inflate(R.layout.tp_layout_star_user, null);
        dialog.setContentView(view);
        TextView okButton = (TextView) view.findViewById(R.id.ok);

        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth() - 80;
        dialog.getWindow().setAttributes(p);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        new DialogContainer(dialog).show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    // 缓存用户资料到本地
    private void cacheProfile(UserInfoProfileBean bean) {
        // Nothing is written when the bean is null or the user id is null or empty.
        String userId = getProfile().getUser().getUserId();
        if (bean != null && userId != null && !"".equals(userId)) {
            String json = ResponseHelpter.optObject(bean);
            // When clearUser returns true, the serialized bean is stored with updateUser.
            // Otherwise the JSON is passed to deleteUser.
            if (LocalDataStore.clearUser(ProgramHelper.getContext(), userId)) {
                LocalDataStore.updateUser(ProgramHelper.getContext(), userId, json);
            } else {
                LocalDataStore.deleteUser(ProgramHelper.getContext(), json);
            }
        }
    }
}
