/*
 * Shows the signed-in user's own profile page: name, location, languages, horoscope, badges,
 * interests, photos, background, and lists of travel plans, hosting offers and reviews.
 * onViewCreated finds the views, builds the helper controllers and starts a spinner, and onResume
 * then loads moment counts. When DisplayFormatter reports the profile complete, guests get data
 * from the local store through bindLocalProfile and other users get a server request whose first
 * entry feeds bindUserInfo and is written to the local store. Both bind methods also read the
 * ProfileView passed to setData and do nothing while it is null. Three inner list adapters share
 * the ItemHolder row class and pick server beans or local entities by instanceof, while clicks and
 * count taps go to the IEventListener as integer codes.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterInterests;
import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.bean.UserInfoProfileBean;
import com.zenvitor.android.bean.UserInfoProfileBean.HostProfileInfo;
import com.zenvitor.android.bean.UserInfoProfileBean.ReviewInfo;
import com.zenvitor.android.bean.UserInfoProfileBean.TravelProfileInfo;
import com.zenvitor.android.bean.UserInfoProfileBean.UserInfoProfile;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.controllers.FollowCountsController;
import com.zenvitor.android.controllers.ProfilePhotosController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.ReorderableListController;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.TravelRecord;
import com.zenvitor.android.entities.profile.UserReview;
import com.zenvitor.android.entities.profile.TravelPlanSummary;
import com.zenvitor.android.entities.profile.UserProfileBundle;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RatedItem;
import com.zenvitor.android.help_classes.zodiac.ZodiacHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.module.moments.contracts.IMomentCounts;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.android.ui.activities.ActivityManageHostingBook;
import com.zenvitor.android.ui.activities.ActivityManageTravelBook;
import com.zenvitor.android.ui.activities.ActivityMoreHosts;
import com.zenvitor.android.ui.activities.ActivityMoreReviews;
import com.zenvitor.android.ui.activities.ActivityMoreTravelPlans;
import com.zenvitor.android.ui.custom.ImageViewButton;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The fragment is its own click handler for the header and read-more views, and it implements
 * IFragmentBaseExtended so a host can inject the profile through setData and receive events
 * through setEventListener.
 */
public class FragmentProfileMe extends HPFragment implements View.OnClickListener, IFragmentBaseExtended {

    private LayoutInflater inflater;
    private ScrollView scrollView;
    private TextView nameText;
    private ImageView nationFlag;
    private TextView nationText;
    private TextView cityText;
    private TextView languageText;
    private TextView localTimeText;
    private TextView lastOnlineText;
    private ImageView emailIdentityIcon;
    private ImageView idIdentityIcon;
    /**
     * Rotation returned by AppUtils.startRotation on the travel image; it is kept so each load
     * outcome can cancel it when the loading layout is hidden.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Receiver of the integer event codes sent by onClick and momentsCallback; every send is
     * skipped while it is null.
     */
    private IEventListener eventListener;
    /**
     * Profile view model set through setData; both bind methods use it for the name, location,
     * languages, images and background, and onClick sends it with the back and more events.
     */
    private ProfileView userProfile;
    private TextView horoscopeText;
    private LinearLayout parentLayout;
    private ImageViewButton backButton;
    private TextView moreButton;
    private TextView jobText;
    private TextView memberSinceText;
    private TextView educationText;
    private TextView visitedCountryText;
    private TextView summaryText;
    private TextView interestText;
    /**
     * Id from getProfileId(), read in onViewCreated; it keys the local-store lookup in
     * bindLocalProfile and is the "user_id" extra of every activity this fragment opens.
     */
    private String userId;
    private TextView memberIdText;
    private TextView ageText;
    private ImageView trustIcon;
    private ImageView horoscopeIcon;
    private ImageView genderIcon;
    /**
     * Server list from the last successful response; only its first element is used, as
     * userInfoProfile.
     */
    private ArrayList<UserInfoProfile> userInfoList;
    /**
     * Host entries of the last server bind; the hosting row click handler and the read-more size
     * check both read this field, so it is replaced rather than appended to on each bind.
     */
    private ArrayList<HostProfileInfo> hostProfiles;
    /**
     * Travel entries of the last server bind; the row click handler indexes it by list position
     * and onClick checks its size before opening the full plan list.
     */
    private ArrayList<TravelProfileInfo> travelProfiles;
    private ArrayList<ReviewInfo> reviews;
    /**
     * First entry of the server list; bindUserInfo reads its time zone, last-online, VIP,
     * auth-flag, member-since and list fields, so it must be non-null when that method runs.
     */
    private UserInfoProfile userInfoProfile;
    private TextView emailText;
    private ImageView travelImage;
    private ListView travelPlanList;
    private ListView hostingList;
    private ListView reviewList;
    /**
     * Written by TravelPlanAdapter.getView for each server row it binds, so it holds whichever row
     * was bound last.
     */
    private TravelProfileInfo currentTravelProfile;
    /**
     * Written by HostingAdapter.getView for each server row it binds, so it holds whichever row
     * was bound last.
     */
    private HostProfileInfo currentHostProfile;
    /**
     * Created with the fragment, so it posts to the thread that built the fragment; image
     * callbacks post through it before touching views.
     */
    private Handler handler = new Handler();
    private LinearLayout showHideLayout;
    private FieldRow aboutYouController;
    private ReorderableListController interestsController;
    private LinearLayout hostingProfileLayout;
    private LinearLayout travelPlanProfileLayout;
    private LinearLayout readMorePlanLayout;
    private LinearLayout readMoreHostingLayout;
    private LinearLayout reviewLayout;
    private LinearLayout readMoreReviewLayout;
    /**
     * Read only by the avatar-click callback, which opens the image previewer while this is null.
     */
    private DialogContainer dialogContainer;
    /**
     * Kept so both bind methods can push the resolved interest options into the list shown by
     * interestsController.
     */
    private AdapterInterests interestsAdapter;
    /**
     * Shows the text, photo and video moment counts and reports taps on its counters through
     * momentsCallback.
     */
    private FollowCountsController momentsController;
    private ProfilePhotosController profilePhotoController;

    @Override
    public View onCreateView(LayoutInflater a_inflater, ViewGroup container, Bundle a_savedInstanceState) {
        // Saved for later inflation needs; rows inside the adapters use View.inflate instead.
        inflater = a_inflater;
        // Inflating with a null parent means layout_* attributes on the XML root are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_profile_me, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews runs after super so getView() returns the inflated layout that every lookup
        // below depends on.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindClickListeners();
        // Starts the spinner before any data is requested; every outcome handled in
        // fetchProfileData, and the guest path in onResume, cancel it.
        rotateAnimation = AppUtils.startRotation(travelImage);

        // Read here, after the views exist, and before onResume, which is the first method that
        // uses it for the local-store lookup.
        userId = getProfileId();
    }

    /**
     * Looks up every view once and wires the photo, about-you, interests and moments controllers;
     * it assumes getView() is non-null, which holds only from onViewCreated onward.
     */
    private void initViews() {
        // Fresh empty lists let onClick call size() before any data arrives without hitting a null
        // host list.
        userInfoList = new ArrayList<>();
        hostProfiles = new ArrayList<>();
        travelProfiles = new ArrayList<>();
        backButton = (ImageViewButton) getView().findViewById(R.id.iv_back_detail_other);
        moreButton = (TextView) getView().findViewById(R.id.iv_more_detail_other);
        trustIcon = (ImageView) getView().findViewById(R.id.iv_trust);
        scrollView = (ScrollView) getView().findViewById(R.id.sv_other_profile);
        nameText = (TextView) getView().findViewById(R.id.tv_name_profileright);
        nationFlag = (ImageView) getView().findViewById(R.id.iv_nation_flag_otherprofile);
        nationText = (TextView) getView().findViewById(R.id.tv_nation_profileright);
        cityText = (TextView) getView().findViewById(R.id.tv_city_profileright);
        languageText = (TextView) getView().findViewById(R.id.tv_language_profileright);
        localTimeText = (TextView) getView().findViewById(R.id.tv_localtime_profileright);
        lastOnlineText = (TextView) getView().findViewById(R.id.tv_lastonline_profileright);
        idIdentityIcon = (ImageView) getView().findViewById(R.id.iv_id_identy_profile);
        emailIdentityIcon = (ImageView) getView().findViewById(R.id.iv_email_identy_profile);
        horoscopeIcon = (ImageView) getView().findViewById(R.id.iv_horoscope);
        horoscopeText = (TextView) getView().findViewById(R.id.tv_horoscope_profileright);
        parentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);
        genderIcon = (ImageView) getView().findViewById(R.id.iv_gender_icon);
        ageText = (TextView) getView().findViewById(R.id.tv_age);
        memberSinceText = (TextView) getView().findViewById(R.id.tv_membersince_profileright);
        jobText = (TextView) getView().findViewById(R.id.tv_job_profileright);
        educationText = (TextView) getView().findViewById(R.id.tv_education_profileright);
        visitedCountryText = (TextView) getView().findViewById(R.id.tv_visitedcountry_profileright);
        summaryText = (TextView) getView().findViewById(R.id.tv_summary_right);
        interestText = (TextView) getView().findViewById(R.id.tv_interest_profileright);
        memberIdText = (TextView) getView().findViewById(R.id.tv_member_id);
        travelPlanList = (ListView) getView().findViewById(R.id.lv_travelplan_list);
        hostingList = (ListView) getView().findViewById(R.id.lv_hosting_list);
        reviewList = (ListView) getView().findViewById(R.id.lv_review_list);
        hostingProfileLayout = (LinearLayout) getView().findViewById(R.id.ll_hosting_profile);
        travelPlanProfileLayout = (LinearLayout) getView().findViewById(R.id.ll_travelplan_profile);
        readMorePlanLayout = (LinearLayout) getView().findViewById(R.id.ll_readmore_plan_profile);
        readMoreHostingLayout = (LinearLayout) getView().findViewById(R.id.ll_readmore_hosting_profile);
        readMoreReviewLayout = (LinearLayout) getView().findViewById(R.id.ll_readmore_review_profile);
        reviewLayout = (LinearLayout) getView().findViewById(R.id.me_review_ll);
        emailText = (TextView) getView().findViewById(R.id.tv_email_text_profile);

        // The photo controller receives the lazily built image adapter, which the bind methods
        // later fill through setAvatars, and editing is hidden because this page only displays
        // photos.
        profilePhotoController = new ProfilePhotosController(getProfile(), getView().findViewById(R.id.viewProfilePhoto));
        profilePhotoController.setEditVisible(false);
        profilePhotoController.setAdapter(getProfileImagesAdapter());

        showHideLayout = (LinearLayout) getView().findViewById(R.id.show_hide);
        travelImage = (ImageView) getView().findViewById(R.id.travel);
        // About-you row; expandToFit below lets the summary take its full height instead of a
        // fixed one.
        aboutYouController = new FieldRow(getView().findViewById(R.id.viewAboutYou), true);
        interestsController = new ReorderableListController(getView().findViewById(R.id.viewInterests));

        // Titles come from string resources through the application context, so they follow the
        // device language.
        aboutYouController.setTitle(ProgramHelper.getContext().getResources().getString(R.string.profile_Summary));
        aboutYouController.expandToFit();
        interestsController.setText(ProgramHelper.getContext().getResources().getString(R.string.profile_interests));
        // The adapter is assigned to the field inline so the bind methods can later call
        // setInterests on the same instance the controller displays.
        interestsController.setAdapter(interestsAdapter = new AdapterInterests(getActivity(), false));

        momentsController = new FollowCountsController(getView().findViewById(R.id.viewMoments));
        // momentsCallback is a field initializer, so it already exists when this runs during
        // onViewCreated.
        momentsController.setListener(momentsCallback);
    }

    /**
     * All five views share this fragment as listener; onClick tells them apart by view id.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        readMorePlanLayout.setOnClickListener(this);
        readMoreHostingLayout.setOnClickListener(this);
        readMoreReviewLayout.setOnClickListener(this);
    }

    /**
     * Runs on each resume, so counts and profile data reload whenever the page comes back into
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Counts are requested for the id of getProfileRef(); momentsListener later selects the
        // entry for that same id from the returned map.
        getProfile().getMomentsModule().getFeed().fetchCounts(getProfileRef().getUserId(), momentsListener, true);

        // When the profile is not complete nothing is bound here and the spinner started in
        // onViewCreated keeps running.
        if (DisplayFormatter.isProfileComplete()) {
            if (ProgramHelper.getProgramController().isGuest()) {
                // Guests never hit the network here: cached data is bound and the spinner is
                // stopped at once.
                bindLocalProfile();
                rotateAnimation.cancel();
                showHideLayout.setVisibility(View.GONE);
            } else {
                fetchProfileData();
            }
        }

        if (!ProgramHelper.getProgramController().isGuest()) {
            // A new long-click listener is set on each resume for signed-in users and replaces the
            // previous one; guests get none.
            aboutYouController.setLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // ChatStarter receives the summary TextView; returning false leaves the long
                    // click unconsumed so other handlers can still see it.
                    new ChatStarter(getActivity(), getProfile(), summaryText, false);
                    return false;
                }
            });
        }
    }

    //region Fetch Data
    private void fetchProfileData() {
        // The signature is derived from the current profile and the action name, and the same
        // action string is sent below as "action".
        String signature = DisplayFormatter.buildSignature(getProfile(), "UserInfoProfileReviewList");
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        // The session is added only when AppUtils returns a non-null, non-empty value, so no empty
        // "session" entry is ever written.
        if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
            params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        // Tagged with this fragment and stored under a fixed cache key; page number 1 asks for the
        // first page of hosts, travel plans and reviews, and UserId and TravelHostUserId carry the
        // same value.
        HttpClientManager.<UserInfoProfileBean>url(AppUtils.getApiBaseUrl())
                .tag(this)
                .param("signature", signature)
                .param("action", "UserInfoProfileReviewList")
                .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .param("UserId", DisplayFormatter.getUserId(getProfile()))
                .param("TravelHostUserId", DisplayFormatter.getUserId(getProfile()))
                .param("hostPageNum", String.valueOf(1))
                .param("travelPageNum", String.valueOf(1))
                .param("reviewPageNum", String.valueOf(1))
                .mode(RequestMode.DEFAULT)
                .cacheKey("UserInfoProfileReviewList")
                .execute(new JsonCallback<UserInfoProfileBean>(UserInfoProfileBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, UserInfoProfileBean bean, Request request, Response response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (bean != null && bean.list != null && !bean.list.isEmpty()) {
                                    // The spinner is stopped before binding, so it stops even when
                                    // the first entry is null and nothing is bound.
                                    rotateAnimation.cancel();
                                    showHideLayout.setVisibility(View.GONE);
                                    userInfoList = bean.list;
                                    // Only index 0 is read; any further entries in the list are
                                    // ignored.
                                    userInfoProfile = userInfoList.get(0);
                                    if (userInfoProfile != null) {
                                        bindUserInfo();
                                    }
                                    // Caching runs even when the first entry was null, because it
                                    // is keyed on the bean, not on the bound profile.
                                    saveProfileCache(bean);
                                } else if (bean == null || bean.list == null) {
                                    rotateAnimation.cancel();
                                    showHideLayout.setVisibility(View.GONE);
                                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                } else {
                                    rotateAnimation.cancel();
                                    showHideLayout.setVisibility(View.GONE);
                                }
                            } else {
                                rotateAnimation.cancel();
                                showHideLayout.setVisibility(View.GONE);
                                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Stores the serialized response under the account's user id; nothing is written when the bean
     * is null or that id is null or empty.
     */
    private void saveProfileCache(UserInfoProfileBean bean) {
        String userId = getProfile().getAccount().getUserId();
        if (bean != null && userId != null && !"".equals(userId)) {
            // ResponseHelpter.optObject turns the bean into the string form that the local store
            // keeps.
            String userInfo = ResponseHelpter.optObject(bean);
            // The boolean returned by clearUser selects the branch: on true the entry is updated
            // in place, otherwise deleteUser is called with the serialized text.
            if (LocalDataStore.clearUser(ProgramHelper.getContext(), userId)) {
                LocalDataStore.updateUser(ProgramHelper.getContext(), userId, userInfo);
            } else {
                LocalDataStore.deleteUser(ProgramHelper.getContext(), userInfo);
            }
        }
    }
    //endregion

    private void bindUserInfo() {
        if (userProfile != null) {
            memberIdText.setText(userProfile.getMemberId());
            DisplayFormatter.setFilteredText(userProfile.getName(), nameText);
            // Loads the flag image for the country code and tags the flag view with that code, so
            // a late load for an older code is ignored.
            loadProfileImage(userProfile.getCountryCode());
            DisplayFormatter.setCityText(userProfile.getCountryCode(), "", nationText);
            DisplayFormatter.setLocationText(getProfile(), userProfile.getCountry(), userProfile.getProvince(), userProfile.getCity(), cityText);
            List<MomentFilter> servicesList = userProfile.getLanguages();
            // Joins language locales with commas and no spaces, e.g. locales en, fr, de give
            // "en,fr,de"; a null or empty list leaves the string empty.
            StringBuffer languageString = new StringBuffer();
            if (servicesList != null && servicesList.size() > 0) {
                if (servicesList.size() > 1) {
                    for (int i = 0; i < servicesList.size(); i++) {
                        if (i == 0) {
                            languageString.append(servicesList.get(0).getLocale());
                        } else {
                            languageString.append(",").append(servicesList.get(i).getLocale());
                        }
                    }
                } else {
                    languageString.append(servicesList.get(0).getLocale());
                }
            }
            // The joined string goes through getUserNamesText before display, so what appears may
            // differ from the raw join.
            languageText.setText(DisplayFormatter.getUserNamesText(languageString.toString()));
            // The birthday is parsed and mapped to a zodiac sign twice, once for the icon and once
            // for the name; both calls must agree for icon and text to match.
            horoscopeIcon.setImageResource(ZodiacHelper.getIconRes(ZodiacHelper.getSignForDate(DateFormatter.parseBirthday(userProfile.getBirthday()))));
            horoscopeText.setText(ZodiacHelper.getName(ZodiacHelper.getSignForDate(DateFormatter.parseBirthday(userProfile.getBirthday()))));
            // The ProfileView time zone is turned into a string by concatenation and passed with
            // the server time_zone field; setLocalTime writes the result into localTimeText.
            DateFormatter.setLocalTime("" + userProfile.getTimeZone(), userInfoProfile.time_zone, localTimeText);
            lastOnlineText.setText(DateFormatter.formatLastOnline(userInfoProfile.last_online));
            // The trust badge depends on both the VIP value and the auth flag, and the same auth
            // flag also drives the email text and the email verification icon.
            DisplayFormatter.setStarBadge(trustIcon, userInfoProfile.is_vip, userInfoProfile.auth_flag);
            DisplayFormatter.setVerificationStatus(userInfoProfile.auth_flag, emailText, emailIdentityIcon);
            DisplayFormatter.setGenderView(String.valueOf(userProfile.getGender()), userProfile.getBirthday(),
                    parentLayout, genderIcon, ageText);
            List<RatedItem> ratedItems = userProfile.getRatedItems();
            // Rated items are reduced to one display string by getCityNamesFromList and shown in
            // the visited-countries row.
            String bellIconString = DisplayFormatter.getCityNamesFromList(ratedItems);
            visitedCountryText.setText(bellIconString);
            memberSinceText.setText(DateFormatter.formatMemberSince(getProfile(), userInfoProfile.member_since));
            jobText.setText(userProfile.getJob());
            educationText.setText(userProfile.getEducation());
            summaryText.setText(userProfile.getSummary());
            /********* About You  *********/
            aboutYouController.setValueText(userProfile.getSummary());
            if (!TextUtils.isEmpty(userProfile.getSummary())) {
            }

            /********* Interests  *********/
            List<String> interests = userProfile.getInterestCodes();
            // Interest codes become display options only once the list manager has loaded its
            // categories; until then the section shows a loading state and keeps it.
            boolean hasInterests = interests.size() > 0;
            if (hasInterests) {
                ListManager listManager = getProfile().getListManager();
                if (listManager.hasCategories()){
                    List<OptionEntry> options = new ArrayList<>();
                    for (String code : interests) {
                        // Codes the list manager does not know return null and are dropped, e.g.
                        // codes [a, b] with only a known give one option.
                        OptionEntry optionEntry = listManager.getCategoryItem(code);
                        if (optionEntry != null)
                            options.add(optionEntry);
                    }
                    // When no code resolves, setInterests is not called, so the adapter keeps
                    // whatever it held before.
                    if (options.size() > 0)
                        interestsAdapter.setInterests(options);
                    interestsController.setLoading(false);
                } else {
                    interestsController.setLoading(true);
                }
            }


            //Travel Profile info
            if (userInfoProfile.travel_profiles != null && userInfoProfile.travel_profiles.size() > 0) {
                // The field is replaced so that the click handler below and the read-more check in
                // onClick read this response's list.
                travelProfiles = userInfoProfile.travel_profiles;
                travelPlanProfileLayout.setVisibility(View.VISIBLE);
                travelPlanList.setVisibility(View.VISIBLE);
                readMorePlanLayout.setVisibility(View.VISIBLE);
                TravelPlanAdapter travelPlanAdapter = new TravelPlanAdapter<>(travelProfiles);
                travelPlanList.setAdapter(travelPlanAdapter);
                travelPlanAdapter.notifyDataSetChanged();

                // Called after setAdapter because setListViewHeight measures rows through the
                // list's current adapter; it sets the list's height to its full content.
                setListViewHeight(travelPlanList);
                travelPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guests can see rows but taps open nothing.
                        if (!ProgramHelper.getProgramController().isGuest()) {
                            Intent intent = new Intent(getActivity(), ActivityManageTravelBook.class);
                            // The clicked position indexes travelProfiles directly, which matches
                            // the adapter rows because the adapter was built on that same list.
                            intent.putExtra("travel_id", travelProfiles.get(position).id);
                            intent.putExtra("user_id", userId);
                            intent.putExtra("service", travelProfiles.get(position).service);
                            intent.putExtra("city", travelProfiles.get(position).going_to_city);
                            intent.putExtra("country", travelProfiles.get(position).going_to_country);
                            intent.putExtra("arrive_date", travelProfiles.get(position).arrival_date);
                            intent.putExtra("departure_date", travelProfiles.get(position).departure_date);
                            intent.putExtra("status", travelProfiles.get(position).status);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // With no travel entries the list, its section and its read-more link are all
                // hidden.
                travelPlanList.setVisibility(View.GONE);
                travelPlanProfileLayout.setVisibility(View.GONE);
                readMorePlanLayout.setVisibility(View.GONE);
            }

            //Hosting Profile info
            if (userInfoProfile.host_profiles != null && userInfoProfile.host_profiles.size() > 0) {
                // Same flow as the travel section: the field is replaced, the list is sized to its
                // rows, and non-guest taps open the hosting editor.
                hostProfiles = userInfoProfile.host_profiles;
                hostingList.setVisibility(View.VISIBLE);
                hostingProfileLayout.setVisibility(View.VISIBLE);
                readMoreHostingLayout.setVisibility(View.VISIBLE);
                HostingAdapter hostingAdapter = new HostingAdapter<>(hostProfiles);
                hostingList.setAdapter(hostingAdapter);
                hostingAdapter.notifyDataSetChanged();
                setListViewHeight(hostingList);
                hostingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!ProgramHelper.getProgramController().isGuest()) {
                            Intent intent = new Intent(getActivity(), ActivityManageHostingBook.class);
                            // Position indexes hostProfiles, the same list the hosting adapter was
                            // built on.
                            intent.putExtra("host_id", hostProfiles.get(position).id);
                            intent.putExtra("user_id", userId);
                            intent.putExtra("service", hostProfiles.get(position).service);
                            intent.putExtra("city", hostProfiles.get(position).host_city);
                            intent.putExtra("country", hostProfiles.get(position).host_country);
                            intent.putExtra("province", hostProfiles.get(position).host_province);
                            intent.putExtra("status", hostProfiles.get(position).status);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                hostingList.setVisibility(View.GONE);
                hostingProfileLayout.setVisibility(View.GONE);
                readMoreHostingLayout.setVisibility(View.GONE);
            }
            // reviews
            if (userInfoProfile.reviews != null && userInfoProfile.reviews.size() > 0) {
                // Reviews get no item click here; long-click handling for the review text is set
                // per row in ReviewAdapter.getView.
                reviews = userInfoProfile.reviews;
                reviewList.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.VISIBLE);
                readMoreReviewLayout.setVisibility(View.VISIBLE);
                ReviewAdapter reviewAdapter = new ReviewAdapter<>(reviews);
                reviewList.setAdapter(reviewAdapter);
                reviewAdapter.notifyDataSetChanged();
                setListViewHeight(reviewList);
            } else {
                reviewList.setVisibility(View.GONE);
                readMoreReviewLayout.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.GONE);
            }

            /********* Profile images  *********/
            List<ImageInfo> imageInfos = userProfile.getImageInfos();
            String avatarUrl = userProfile.getAvatarUrl();
            if (avatarUrl != null && !"".equals(avatarUrl)) {
                if (imageInfos.size() > 0) {
                    // imageNames is rebuilt from scratch on each bind and only used for this
                    // membership test.
                    imageNames = new ArrayList<>();
                    for (int i = 0; i < imageInfos.size(); i++) {
                        imageNames.add(imageInfos.get(i).getUrl());
                    }
                    if (!imageNames.contains(avatarUrl)) {
                        imageInfos.add(new ImageInfo(avatarUrl, 0, 0, 0));
                    }
                } else {
                    imageInfos.add(new ImageInfo(avatarUrl, 0, 0, 0));
                }
            }

            // Tests bit 128 of the session's profile-access flags; the result limits the gallery
            // below and also decides the background.
            boolean hasHideAllImages = ProfileHelper.hasFlags((ProfileAccessor) getSession().getProfileAccess(), 128);
            if (imageInfos != null && imageInfos.size() > 0) {
                List<ImageInfo> imageInfoList = new ArrayList<>();
                // A hidden gallery, the flag bit or only-avatar mode each reduce the shown list to
                // the first entry, which is the first gallery image, and is the avatar only when
                // the gallery was empty before the append above.
                if (userProfile.isGalleryHidden() || hasHideAllImages) {
                    //Get the first image as avatar
                    imageInfoList.add(imageInfos.get(0));
                } else {
                    if (userProfile.isOnlyAvatar()) {
                        //Get the first image as avatar
                        imageInfoList.add(imageInfos.get(0));
                    } else {
                        imageInfoList.addAll(imageInfos);
                    }
                }
                // Edit mode is switched off again before the list is set, so thumbnails appear
                // without edit controls.
                profileImagesAdapter.setEditMode(false);
                profileImagesAdapter.setAvatars(imageInfoList);
            }

            /********* Profile photo *********/
            if (StringHelper.isEmpty(userProfile.getBackgroundUrl())){
                // No background URL means a built-in background chosen by id. With a URL set, the
                // URL is loaded unless the hide-images bit is set and the account is not suspended.
                profilePhotoController.setBackgroundValue(Integer.valueOf(userProfile.getBackgroundId()));
                // The drawable comes from ProfileBackgrounds for the same id that was just stored
                // as the controller's value.
                profilePhotoController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(userProfile.getBackgroundId()));
            } else {
                if (hasHideAllImages && !AppConfig.instance.getNetworkConfig().isSuspended()){
                    profilePhotoController.setBackgroundValue(Integer.valueOf(0));
                    profilePhotoController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
                } else {
                    // The URL is both stored as the background value and loaded as the image.
                    profilePhotoController.setBackgroundValue(userProfile.getBackgroundUrl());
                    profilePhotoController.setBackgroundUrl(userProfile.getBackgroundUrl());
                }
            }

            // Returns the scroll view to the top after binding so the page opens at its header.
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Binds the guest view from the ProfileView plus the bundle kept in the local store under
     * userId; member info, list sections and badges are set only when that bundle exists, while
     * the rest comes from userProfile, and nothing is bound while userProfile is null.
     */
    private void bindLocalProfile() {
        // The lookup runs before the null check, so the store is read even when nothing is bound
        // afterwards.
        UserProfileBundle userProfileBundle = LocalDataStore.getUser(ProgramHelper.getContext(), userId);
        if (userProfile != null) {
            memberIdText.setText(userProfile.getMemberId());
            DisplayFormatter.setFilteredText(userProfile.getName(), nameText);
            loadProfileImage(userProfile.getCountryCode());
            DisplayFormatter.setCityText(userProfile.getCountryCode(), "", nationText);
            DisplayFormatter.setLocationText(getProfile(), userProfile.getCountry(), userProfile.getProvince(), userProfile.getCity(), cityText);
            // Same comma join as bindUserInfo, e.g. locales en and fr give "en,fr".
            List<MomentFilter> servicesList = userProfile.getLanguages();
            StringBuffer languageString = new StringBuffer();
            if (servicesList != null && servicesList.size() > 0) {
                if (servicesList.size() > 1) {
                    for (int i = 0; i < servicesList.size(); i++) {
                        if (i == 0) {
                            languageString.append(servicesList.get(0).getLocale());
                        } else {
                            languageString.append(",").append(servicesList.get(i).getLocale());
                        }
                    }
                } else {
                    languageString.append(servicesList.get(0).getLocale());
                }
            }
            languageText.setText(DisplayFormatter.getUserNamesText(languageString.toString()));
            horoscopeIcon.setImageResource(ZodiacHelper.getIconRes(ZodiacHelper.getSignForDate(DateFormatter.parseBirthday(userProfile.getBirthday()))));
            horoscopeText.setText(ZodiacHelper.getName(ZodiacHelper.getSignForDate(DateFormatter.parseBirthday(userProfile.getBirthday()))));
            DisplayFormatter.setGenderView(String.valueOf(userProfile.getGender()), userProfile.getBirthday(),
                    parentLayout, genderIcon, ageText);
            List<RatedItem> ratedItems = userProfile.getRatedItems();
            String ccityNames = DisplayFormatter.getCityNamesFromList(ratedItems);
            visitedCountryText.setText(ccityNames);
            jobText.setText(userProfile.getJob());
            educationText.setText(userProfile.getEducation());
            summaryText.setText(userProfile.getSummary());
            /********* About You  *********/
            aboutYouController.setValueText(userProfile.getSummary());
            if (!TextUtils.isEmpty(userProfile.getSummary())) {
            }

            /********* Interests  *********/
            List<String> interests = userProfile.getInterestCodes();
            // Same resolution as bindUserInfo: unknown codes are dropped and the loading state
            // stays on until the list manager has categories.
            boolean hasInterests = interests.size() > 0;
            if (hasInterests) {
                ListManager listManager = getProfile().getListManager();
                if (listManager.hasCategories()){
                    List<OptionEntry> options = new ArrayList<>();
                    for (String code : interests) {
                        OptionEntry optionEntry = listManager.getCategoryItem(code);
                        if (optionEntry != null)
                            options.add(optionEntry);
                    }
                    if (options.size() > 0)
                        interestsAdapter.setInterests(options);
                    interestsController.setLoading(false);
                } else {
                    interestsController.setLoading(true);
                }
            }

            // Member Info
            if (userProfileBundle != null) {
                // The bundle getters are passed to the formatters as they stand; the member-since,
                // local time and last-online texts all depend on this bundle existing.
                memberSinceText.setText(DateFormatter.formatMemberSince(getProfile(), userProfileBundle.getUserTimezone()));
                DateFormatter.setLocalTime("" + userProfile.getTimeZone(), userProfileBundle.getUserLanguage(), localTimeText);
                lastOnlineText.setText(DateFormatter.formatLastOnlineDate(userProfileBundle.getUserLocale()));
                // Only the exact string "1" selects the icon; any other value, including null,
                // leaves it unselected.
                if ("1".equals(userProfileBundle.getUserGender())) {
                    idIdentityIcon.setSelected(true);
                } else idIdentityIcon.setSelected(false);
                // The email icon follows the same rule, driven by a different bundle getter.
                if ("1".equals(userProfileBundle.getUserNationality())) {
                    emailIdentityIcon.setSelected(true);
                } else emailIdentityIcon.setSelected(false);
                // The star badge here is driven by two bundle values, and one of them also set the
                // id icon above.
                DisplayFormatter.setStarBadge(trustIcon, userProfileBundle.getUserNotes(), userProfileBundle.getUserGender());
                //Travel Profile info
                if (userProfileBundle.getUserTravelProfiles() != null && userProfileBundle.getUserTravelProfiles().size() > 0) {
                    // Kept as a raw list and cast to TravelPlanSummary in the click handler, so
                    // stored items must be of that type for a tap to work.
                    final List travelPlanItems = userProfileBundle.getUserTravelProfiles();
                    travelPlanProfileLayout.setVisibility(View.VISIBLE);
                    travelPlanList.setVisibility(View.VISIBLE);
                    readMorePlanLayout.setVisibility(View.VISIBLE);
                    TravelPlanAdapter travelPlanAdapter = new TravelPlanAdapter<>(travelPlanItems);
                    travelPlanList.setAdapter(travelPlanAdapter);
                    travelPlanAdapter.notifyDataSetChanged();

                    setListViewHeight(travelPlanList);
                    travelPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (!ProgramHelper.getProgramController().isGuest()) {
                                Intent intent = new Intent(getActivity(), ActivityManageTravelBook.class);
                                // Each extra recasts the item at the tapped position; the extra
                                // keys match those sent from the server path.
                                intent.putExtra("travel_id", ((TravelPlanSummary) travelPlanItems.get(position)).getId());
                                intent.putExtra("user_id", userId);
                                intent.putExtra("service", ((TravelPlanSummary) travelPlanItems.get(position)).getService());
                                intent.putExtra("city", ((TravelPlanSummary) travelPlanItems.get(position)).getGoingToCity());
                                intent.putExtra("country", ((TravelPlanSummary) travelPlanItems.get(position)).getGoingToCountry());
                                intent.putExtra("arrive_date", ((TravelPlanSummary) travelPlanItems.get(position)).getArrivalDate());
                                intent.putExtra("departure_date", ((TravelPlanSummary) travelPlanItems.get(position)).getDepartureDate());
                                intent.putExtra("status", ((TravelPlanSummary) travelPlanItems.get(position)).getStatus());
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    travelPlanList.setVisibility(View.GONE);
                    travelPlanProfileLayout.setVisibility(View.GONE);
                    readMorePlanLayout.setVisibility(View.GONE);
                }
                //Hosting Profile info
                if (userProfileBundle.getUserHostProfiles() != null && userProfileBundle.getUserHostProfiles().size() > 0) {
                    // Stored host items are cast to TravelRecord on tap, the type HostingAdapter
                    // also accepts.
                    final List hostItems = userProfileBundle.getUserHostProfiles();
                    hostingList.setVisibility(View.VISIBLE);
                    hostingProfileLayout.setVisibility(View.VISIBLE);
                    readMoreHostingLayout.setVisibility(View.VISIBLE);
                    HostingAdapter hostingAdapter = new HostingAdapter<>(hostItems);
                    hostingList.setAdapter(hostingAdapter);
                    hostingAdapter.notifyDataSetChanged();
                    setListViewHeight(hostingList);
                    hostingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (!ProgramHelper.getProgramController().isGuest()) {
                                Intent intent = new Intent(getActivity(), ActivityManageHostingBook.class);
                                intent.putExtra("host_id", ((TravelRecord) hostItems.get(position)).getRecordId());
                                intent.putExtra("user_id", userId);
                                intent.putExtra("service", ((TravelRecord) hostItems.get(position)).getService());
                                intent.putExtra("city", ((TravelRecord) hostItems.get(position)).getHostCity());
                                intent.putExtra("country", ((TravelRecord) hostItems.get(position)).getHostCountry());
                                intent.putExtra("province", ((TravelRecord) hostItems.get(position)).getHostProvince());
                                intent.putExtra("status", ((TravelRecord) hostItems.get(position)).getStatus());
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    hostingList.setVisibility(View.GONE);
                    hostingProfileLayout.setVisibility(View.GONE);
                    readMoreHostingLayout.setVisibility(View.GONE);
                }
                // reviews
                if (userProfileBundle.getUserReviewInfos() != null && userProfileBundle.getUserReviewInfos().size() > 0) {
                    // Review items go to ReviewAdapter, which recognises UserReview entries from
                    // the local store.
                    final List reviewItems = userProfileBundle.getUserReviewInfos();
                    reviewList.setVisibility(View.VISIBLE);
                    reviewLayout.setVisibility(View.VISIBLE);
                    readMoreReviewLayout.setVisibility(View.VISIBLE);
                    ReviewAdapter reviewAdapter = new ReviewAdapter<>(reviewItems);
                    reviewList.setAdapter(reviewAdapter);
                    reviewAdapter.notifyDataSetChanged();
                    setListViewHeight(reviewList);
                } else {
                    reviewList.setVisibility(View.GONE);
                    readMoreReviewLayout.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.GONE);
                }
            }
            /********* Profile images  *********/
            List<ImageInfo> imageInfos = userProfile.getImageInfos();
            String avatarUrl = userProfile.getAvatarUrl();
            if (avatarUrl != null && !"".equals(avatarUrl)) {
                if (imageInfos.size() > 0) {
                    imageNames = new ArrayList<>();
                    for (int i = 0; i < imageInfos.size(); i++) {
                        imageNames.add(imageInfos.get(i).getUrl());
                    }
                    if (!imageNames.contains(avatarUrl)) {
                        imageInfos.add(new ImageInfo(avatarUrl, 0, 0, 0));
                    }
                } else {
                    imageInfos.add(new ImageInfo(avatarUrl, 0, 0, 0));
                }
            }

            // Same bit-128 test on the session's profile-access flags as bindUserInfo, used for
            // both the gallery and the background.
            boolean hasHideAllImages = ProfileHelper.hasFlags((ProfileAccessor) getSession().getProfileAccess(), 128);
            if (imageInfos != null && imageInfos.size() > 0) {
                List<ImageInfo> imageInfoList = new ArrayList<>();
                if (userProfile.isGalleryHidden() || hasHideAllImages) {
                    //Get the first image as avatar
                    imageInfoList.add(imageInfos.get(0));
                } else {
                    if (userProfile.isOnlyAvatar()) {
                        //Get the first image as avatar
                        imageInfoList.add(imageInfos.get(0));
                    } else {
                        imageInfoList.addAll(imageInfos);
                    }
                }
                profileImagesAdapter.setEditMode(false);
                profileImagesAdapter.setAvatars(imageInfoList);
            }

            /********* Profile photo *********/
            if (StringHelper.isEmpty(userProfile.getBackgroundUrl())){
                // As in bindUserInfo, a background URL is loaded here. It is replaced by built-in
                // background 0 only when the hide-images bit is set and the account is not suspended.
                profilePhotoController.setBackgroundValue(Integer.valueOf(userProfile.getBackgroundId()));
                profilePhotoController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(userProfile.getBackgroundId()));
            } else {
                // Same rule as bindUserInfo for a set background URL: built-in background 0
                // replaces it only with the flag bit set and the account not suspended.
                if (hasHideAllImages && !AppConfig.instance.getNetworkConfig().isSuspended()){
                    profilePhotoController.setBackgroundValue(Integer.valueOf(0));
                    profilePhotoController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
                } else {
                    profilePhotoController.setBackgroundValue(userProfile.getBackgroundUrl());
                    profilePhotoController.setBackgroundUrl(userProfile.getBackgroundUrl());
                }
            }

            // Scrolls back to the top after the local bind, as the server path does.
            scrollView.smoothScrollTo(0, 0);
        }
    }

    // Sets the list's height to the sum of its item heights plus dividers.
    public static void setListViewHeight(ListView listView) {
        // Reads the adapter first; rows are measured through it, so the list must have its adapter
        // set before this is called.
        ListAdapter adapter = listView.getAdapter();
        if (listView == null || adapter == null) return;
        int totalHeight = 0;
        // Each row is inflated fresh with a null convertView and measured without size limits, so
        // the cost grows with the row count.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listItem.measure(0, 0);
            // Only measured heights are summed; widths play no part in the result.
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Height is rows plus one divider between each pair, e.g. three rows of 100 px with 2 px
        // dividers give 300 + 2 × 2 = 304 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        // A layout pass is requested so the new height takes effect.
        listView.requestLayout();
    }

    @Override
    public void setEventListener(IEventListener a_listener) {
        eventListener = a_listener;
    }

    @Override
    public void setData(Object a_profile) {
        userProfile = (ProfileView) a_profile;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFragmentType() {
        return 0;
    }

    /**
     * Back and more forward event codes 0 and 1 with userProfile as payload; the read-more views
     * open the full lists or show a "no more" toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_detail_other:
                if (eventListener != null) {
                    eventListener.onEvent(this, 0, userProfile);
                }
                break;
            case R.id.iv_more_detail_other:
                if (eventListener != null) {
                    eventListener.onEvent(this, 1, userProfile);
                }
                break;
            case R.id.ll_readmore_plan_profile:
                // Travel plans open the full list from two entries on, e.g. with 2 plans the
                // activity opens and with 1 the toast shows.
                if (travelProfiles != null && travelProfiles.size() >= 2) {
                    Intent intent = new Intent(getActivity(), ActivityMoreTravelPlans.class);
                    intent.putExtra("user_id", userId);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), ProgramHelper.getString(R.string.no_more), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_readmore_hosting_profile:
                // Hosting needs more than two entries, e.g. with exactly 2 host profiles the toast
                // shows and with 3 the activity opens.
                if (hostProfiles.size() > 2) {
                    Intent i = new Intent(getActivity(), ActivityMoreHosts.class);
                    i.putExtra("user_id", userId);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), ProgramHelper.getString(R.string.no_more), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_readmore_review_profile:
                // Reviews open the full list with no size check.
                Intent i = new Intent(getActivity(), ActivityMoreReviews.class);
                i.putExtra("user_id", userId);
                startActivity(i);
                break;
        }
    }

    /**
     * Maps the country code to a list entry and loads its flag; when the code is unknown the flag
     * view is left unchanged.
     */
    public void loadProfileImage(String a_countryCode) {
        CountryEntry item = getProfile().getListManager().getLanguageItem(a_countryCode);
        if (item != null) {
            final CountryItem flagLoader = new CountryItem(getProfile(), item);
            final AvatarIconListener listener = new AvatarIconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable a_bitmapDrawable) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Callbacks can arrive after a newer code was set; the tag check drops
                            // a bitmap whose code no longer matches the view.
                            if (nationFlag.getTag() != null && flagLoader.getCode().equals(nationFlag.getTag())) {
                                nationFlag.setImageBitmap(a_bitmapDrawable.getBitmap());
                            }
                        }
                    });
                }
            };
            // The tag is set before the listener is added, so a bitmap delivered through the
            // listener already finds the matching code.
            nationFlag.setTag(flagLoader.getCode());
            flagLoader.addListener(listener);
            // A flag the loader already holds is posted at once, so it shows without waiting for
            // the listener.
            final BitmapDrawable localFlagDrawable = flagLoader.getFlag();
            if (localFlagDrawable != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (nationFlag.getTag() != null && flagLoader.getCode().equals(nationFlag.getTag())) {
                            nationFlag.setImageBitmap(localFlagDrawable.getBitmap());
                        }
                    }
                });
            }
        }
    }

    /**
     * View holder shared by the review, travel-plan and hosting rows; findViewById returns null
     * for views a row layout lacks, and each adapter reads only the fields its own layout has.
     */
    class ItemHolder {
        private final TextView travelArea;
        private final LinearLayout requestContent;
        private final TextView arriveTimeText;
        private final TextView stayDayText;
        private final TextView publishedDateText;
        private final ImageView tripImage;
        private final TextView hostingArea;
        private final LinearLayout serviceContent;
        private final TextView publishedDateLabel;
        private final ImageView flagImage;
        private final ImageView headImage;
        ImageView flagReviewImage;
        TextView reviewerNameText;
        ImageView reviewerHosterIcon;
        ImageView reviewerHosterIcon2;
        TextView reviewerLocationText;
        TextView reviewText;
        private final TextView reviewerNameAlt;

        public ItemHolder(View convertView) {
            travelArea = (TextView) convertView.findViewById(R.id.tv_travelplan_area);
            requestContent = (LinearLayout) convertView.findViewById(R.id.ll_request_content);
            arriveTimeText = (TextView) convertView.findViewById(R.id.tv_arrivetime_travelplan);
            stayDayText = (TextView) convertView.findViewById(R.id.tv_stay_day_travelplan);
            publishedDateText = (TextView) convertView.findViewById(R.id.tv_publisheddate_travelplan);
            tripImage = (ImageView) convertView.findViewById(R.id.iv_trip);
            hostingArea = (TextView) convertView.findViewById(R.id.tv_hosting_area);
            serviceContent = (LinearLayout) convertView.findViewById(R.id.ll_service_content);
            publishedDateLabel = (TextView) convertView.findViewById(R.id.iv_published_date);
            flagImage = (ImageView) convertView.findViewById(R.id.iv_flag);
            headImage = (ImageView) convertView.findViewById(R.id.iv_head_review);
            flagReviewImage = (ImageView) convertView.findViewById(R.id.iv_flag_review);
            reviewerNameText = (TextView) convertView.findViewById(R.id.tv_reviewer_name);
            reviewerHosterIcon = (ImageView) convertView.findViewById(R.id.iv_reviewer_hoster);
            // Looks up the same view id as reviewerHosterIcon, so both fields refer to one view.
            reviewerHosterIcon2 = (ImageView) convertView.findViewById(R.id.iv_reviewer_hoster);
            reviewerLocationText = (TextView) convertView.findViewById(R.id.tv_reviewer_location);
            reviewText = (TextView) convertView.findViewById(R.id.tv_review_item);
            // Uses the same id as reviewerNameText, so both fields refer to one view.
            reviewerNameAlt = (TextView) convertView.findViewById(R.id.tv_reviewer_name);
        }

        /**
         * Loads the reviewer's country flag into flagReviewImage, using the same tag-and-post
         * pattern as loadProfileImage; unknown codes leave the view unchanged.
         */
        public void loadFlagImage(String a_countryCode) {

            CountryEntry item = getProfile().getListManager().getLanguageItem(a_countryCode);
            if (item != null) {
                final CountryItem imageLoader = new CountryItem(getProfile(), item);
                final AvatarIconListener listener = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable a_bitmapDrawable) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The tag check drops bitmaps that arrive after the recycled row
                                // was bound to another country.
                                if (flagReviewImage.getTag() != null && imageLoader.getCode().equals(flagReviewImage.getTag())) {
                                    flagReviewImage.setImageBitmap(a_bitmapDrawable.getBitmap());
                                }
                            }
                        });
                    }
                };
                imageLoader.addListener(listener);
                // The code tag is set after the listener is added; delivery still goes through the
                // handler, and the tag is checked only when the post runs.
                flagReviewImage.setTag(imageLoader.getCode());
                final BitmapDrawable localAvatarDrawable = imageLoader.getFlag();
                if (localAvatarDrawable != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (flagReviewImage.getTag() != null && imageLoader.getCode().equals(flagReviewImage.getTag())) {
                                flagReviewImage.setImageBitmap(localAvatarDrawable.getBitmap());
                            }
                        }
                    });
                }
                return;
            }
        }

        /**
         * Writes "city , country" using the country's display name, e.g. city Lyon with a country
         * named France gives "Lyon , France"; a null or empty city gives only the country name,
         * and an unknown code leaves the previous text.
         */
        public void setLocationText(String a_countryCode, String a_city, TextView a_textView) {
            CountryEntry item = getProfile().getListManager().getLanguageItem(a_countryCode);
            if (item != null) {
                if (a_city == null || "".equals(a_city)) {
                    a_textView.setText(item.getName());
                } else {
                    a_textView.setText(a_city + " , " + item.getName());
                }
            }
        }

        /**
         * Loads an avatar by URL into headImage; the caller must set headImage's tag to the same
         * URL first, otherwise both posted updates are skipped.
         */
        public void loadHeadImage(final String url) {
            final AvatarLoader loader = new AvatarLoader(url);
            loader.loadIcon(new IconListener() {

                @Override
                public void onIconLoaded(final BitmapDrawable a_bitmap) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A null tag or a tag holding another URL means the row was rebound,
                            // so this bitmap is dropped.
                            if (headImage.getTag() != null) {
                                if (url.equals(headImage.getTag())) {
                                    headImage.setImageBitmap(a_bitmap.getBitmap());
                                }
                            }
                        }
                    });
                }
            });

            // A drawable the loader already holds is applied at once through the same tag check.
            final BitmapDrawable localAvatarDrawable = loader.getDrawable();
            if (localAvatarDrawable != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (headImage.getTag() != null) {
                            if (url.equals(headImage.getTag())) {
                                headImage.setImageBitmap(localAvatarDrawable.getBitmap());
                            }
                        }
                    }
                });
            }
        }

        /**
         * Loads a hosting row's country flag into flagImage; the same tag rule keeps a recycled
         * row from showing another row's flag.
         */
        public void loadFlagImageByCountry(String a_countryCode) {

            CountryEntry item = getProfile().getListManager().getLanguageItem(a_countryCode);
            if (item != null) {
                final CountryItem imageLoader = new CountryItem(getProfile(), item);
                final AvatarIconListener listener = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable a_bitmapDrawable) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (flagImage.getTag() != null && imageLoader.getCode().equals(flagImage.getTag())) {
                                    flagImage.setImageBitmap(a_bitmapDrawable.getBitmap());
                                }
                            }
                        });
                    }
                };
                flagImage.setTag(imageLoader.getCode());
                imageLoader.addListener(listener);
                final BitmapDrawable localAvatarDrawable = imageLoader.getFlag();
                if (localAvatarDrawable != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (flagImage.getTag() != null && imageLoader.getCode().equals(flagImage.getTag())) {
                                flagImage.setImageBitmap(localAvatarDrawable.getBitmap());
                            }
                        }
                    });
                }
                return;
            }

        }

        /**
         * Loads the country image for a travel row into tripImage through getFlag, using the same
         * code tag to drop stale bitmaps.
         */
        public void loadTripImage(String a_countryCode) {

            CountryEntry item = getProfile().getListManager().getLanguageItem(a_countryCode);
            if (item != null) {
                final CountryItem imageLoader = new CountryItem(getProfile(), item);

                final AvatarIconListener listener = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable a_bitmapDrawable) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (tripImage.getTag() != null && imageLoader.getCode().equals(tripImage.getTag())) {
                                    tripImage.setImageBitmap(a_bitmapDrawable.getBitmap());
                                }
                            }
                        });
                    }
                };

                tripImage.setTag(imageLoader.getCode());

                imageLoader.addListener(listener);
                final BitmapDrawable localAvatarDrawable = imageLoader.getFlag();
                if (localAvatarDrawable != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (tripImage.getTag() != null && imageLoader.getCode().equals(tripImage.getTag())) {
                                tripImage.setImageBitmap(localAvatarDrawable.getBitmap());
                            }
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * Shows review rows for either server ReviewInfo items or stored UserReview items; rows of any
     * other type are returned without being filled.
     */
    class ReviewAdapter<T> extends BaseAdapter {

        List<T> reviewItems;

        public ReviewAdapter(List<T> items) {
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            if (items != null) {
                reviewItems = items;
            } else {
                reviewItems = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return reviewItems.size();
        }

        @Override
        public Object getItem(int position) {
            return reviewItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // Rows are reused through convertView, with the holder kept in the view's tag so
            // lookups run once per inflated row.
            if (convertView == null) {
                convertView = View.inflate(ProgramHelper.getContext(), R.layout.item_profile_review, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            if (reviewItems.get(position) instanceof ReviewInfo) {
                ReviewInfo item = (ReviewInfo) reviewItems.get(position);

                // Only when user_show_hide equals "0" are images loaded; any other value shows the
                // deleted-user avatar and the default flag. A null value throws because equals is
                // called on the field.
                if (item.user_show_hide.equals("0")) {
                    // Empty or null flags become -1, which has every bit set, so one missing value
                    // makes hide_all_images true; e.g. restrictions "2" and profile type "0" give
                    // 2 & 1 = 0 and 0 & 0x80 = 0, so images load. Non-numeric text makes parseInt
                    // throw.
                    final int user_restriction = (item.user_restrictions != null && !"".equals(item.user_restrictions)) ? Integer.parseInt(item.user_restrictions) : -1;
                    final int profile_flag = (item.user_profiletype != null && !"".equals(item.user_profiletype)) ? Integer.parseInt(item.user_profiletype) : -1;
                    final boolean hide_all_images = ((user_restriction & 1) != 0 || (profile_flag & 0x80) != 0) ? true : false;
                    // no banned
                    if (!hide_all_images) {
                        // The avatar loads only when both suspension values are "0"; otherwise the
                        // group placeholder is shown.
                        if (item.user_susp.equals("0") && item.user_suspsrv.equals("0")) {
                            final String user_avartar_url = item.user_avartar_url;
                            // The tag is set before loading so the URL check in loadHeadImage
                            // matches this row.
                            holder.headImage.setTag(user_avartar_url);
                            holder.loadHeadImage(user_avartar_url);
                        } else {
                            holder.headImage.setImageResource(R.drawable.avatar_group);
                        }
                        holder.loadFlagImage(item.user_country);
                    } else {
                        holder.headImage.setImageResource(R.drawable.ic_user_avatar_banned);
                        holder.flagReviewImage.setImageResource(R.drawable.ic_flag_default);
                    }
                } else {
                    holder.headImage.setImageResource(R.drawable.ic_user_dele);
                    holder.flagReviewImage.setImageResource(R.drawable.ic_flag_default);
                }
                holder.setLocationText(item.user_country, item.user_city, holder.reviewerLocationText);
                // joinNames builds the displayed name from the first and last name.
                holder.reviewerNameText.setText(DisplayFormatter.joinNames(item.user_first_name, item.user_last_name));
                holder.reviewText.setText(item.review_message);

                final ItemHolder finalHolder = holder;
                // A long click on the review text hands that TextView to ChatStarter; returning
                // false leaves the event unconsumed.
                holder.reviewText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new ChatStarter(getActivity(), getProfile(),
                                finalHolder.reviewText,
                                false);
                        return false;
                    }
                });

            } else if (reviewItems.get(position) instanceof UserReview) {
                UserReview item = (UserReview) reviewItems.get(position);
                // Stored reviews follow the same rules, but only the service suspension value
                // decides between the loaded avatar and the group placeholder.
                if (item.getUserShowHide().equals("0")) {
                    final int user_restriction = (item.getUserRestrictions() != null && !"".equals(item.getUserRestrictions())) ? Integer.parseInt(item.getUserRestrictions()) : -1;
                    final int profile_flag = (item.getUserProfileType() != null && !"".equals(item.getUserProfileType())) ? Integer.parseInt(item.getUserProfileType()) : -1;
                    final boolean hide_all_images = ((user_restriction & 1) != 0 || (profile_flag & 0x80) != 0) ? true : false;
                    // no banned
                    if (!hide_all_images) {
                        if (item.getUserSuspsrv().equals("0")) {
                            final String user_avartar_url = item.getUserAvatarUrl();
                            holder.headImage.setTag(user_avartar_url);
                            holder.loadHeadImage(user_avartar_url);
                        } else {
                            holder.headImage.setImageResource(R.drawable.avatar_group);
                        }
                        holder.loadFlagImage(item.getUserCountry());
                    } else {
                        holder.headImage.setImageResource(R.drawable.ic_user_avatar_banned);
                        holder.flagReviewImage.setImageResource(R.drawable.ic_flag_default);
                    }
                } else {
                    holder.headImage.setImageResource(R.drawable.ic_user_dele);
                    holder.flagReviewImage.setImageResource(R.drawable.ic_flag_default);
                }
                holder.setLocationText(item.getUserCountry(), item.getUserCity(), holder.reviewerLocationText);
                holder.reviewerNameText.setText(DisplayFormatter.joinNames(item.getUserFirstName(), item.getUserLastName()));
                holder.reviewText.setText(item.getReviewMessage());
            }
            return convertView;
        }
    }

    /**
     * Shows travel plan rows for either server TravelProfileInfo items or stored TravelPlanSummary
     * items, chosen per row by type.
     */
    class TravelPlanAdapter<T> extends BaseAdapter {

        private List<T> travelPlans;

        public TravelPlanAdapter(List<T> items) {
            if (items != null) {
                travelPlans = items;
            } else {
                travelPlans = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return travelPlans.size();
        }

        @Override
        public Object getItem(int position) {
            return travelPlans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(ProgramHelper.getContext(), R.layout.item_travelplan_flag, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            if (travelPlans.get(position) instanceof TravelProfileInfo) {
                // Assigning the shared field means it holds the last server row bound, not the row
                // that was tapped.
                currentTravelProfile = (TravelProfileInfo) travelPlans.get(position);
                holder.loadTripImage(currentTravelProfile.going_to_country);
                holder.setLocationText(currentTravelProfile.going_to_country, currentTravelProfile.going_to_city, holder.travelArea);
                DisplayFormatter.showGrayRoleIcons(holder.requestContent, currentTravelProfile.service);
                // setTextOrNoSure writes the formatted modify date into the published-date view.
                final String modifyDate = DateFormatter.formatModifyDate(currentTravelProfile.modify_date);
                UiHelper.setTextOrNoSure(holder.publishedDateText, modifyDate);
                // setDateNightsText fills both the arrival view and the stay-length view from the
                // arrival and departure dates.
                DisplayFormatter.setDateNightsText(currentTravelProfile.arrival_date, currentTravelProfile.departure_date, holder.arriveTimeText, holder.stayDayText);


            } else if (travelPlans.get(position) instanceof TravelPlanSummary) {
                TravelPlanSummary item = (TravelPlanSummary) travelPlans.get(position);
                holder.loadTripImage(item.getGoingToCountry());
                holder.setLocationText(item.getGoingToCountry(), item.getGoingToCity(), holder.travelArea);
                DisplayFormatter.showGrayRoleIcons(holder.requestContent, item.getService());
                final String modifyDate = DateFormatter.formatModifyDate(item.getModifyDate());
                UiHelper.setTextOrNoSure(holder.publishedDateText, modifyDate);
                DisplayFormatter.setDateNightsText(item.getArrivalDate(), item.getDepartureDate(), holder.arriveTimeText, holder.stayDayText);

            }

            return convertView;
        }
    }

    /**
     * Shows hosting rows for either server HostProfileInfo items or stored TravelRecord items.
     */
    class HostingAdapter<T> extends BaseAdapter {

        List<T> hostingItems;

        public HostingAdapter(List<T> items) {
            if (items != null) {
                hostingItems = items;
            } else {
                hostingItems = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return hostingItems.size();
        }

        @Override
        public Object getItem(int position) {
            return hostingItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(ProgramHelper.getContext(), R.layout.item_profile_hosting, null);
                holder = new ItemHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            if (hostingItems.get(position) instanceof HostProfileInfo) {
                currentHostProfile = (HostProfileInfo) hostingItems.get(position);
                holder.setLocationText(currentHostProfile.host_country, currentHostProfile.host_city, holder.hostingArea);
                holder.loadFlagImageByCountry(currentHostProfile.host_country);
                DisplayFormatter.showRoleIcons(holder.serviceContent, currentHostProfile.service);
                // A null or empty modify date shows the "no sure" string instead of calling the
                // date formatter.
                if (currentHostProfile.modify_date != null && !"".equals(currentHostProfile.modify_date)) {
                    holder.publishedDateLabel.setText(DateFormatter.formatModifyDate(currentHostProfile.modify_date));
                } else {
                    holder.publishedDateLabel.setText(ProgramHelper.getString(R.string.no_sure));
                }
            } else if (hostingItems.get(position) instanceof TravelRecord) {
                TravelRecord hostRecord = (TravelRecord) hostingItems.get(position);
                holder.setLocationText(hostRecord.getHostCountry(), hostRecord.getHostCity(), holder.hostingArea);
                holder.loadFlagImageByCountry(hostRecord.getHostCountry());
                DisplayFormatter.showRoleIcons(holder.serviceContent, hostRecord.getService());
                // Stored records use the same date rule as server rows.
                if (hostRecord.getModifyDate() != null && !"".equals(hostRecord.getModifyDate())) {
                    holder.publishedDateLabel.setText(DateFormatter.formatModifyDate(hostRecord.getModifyDate()));
                } else {
                    holder.publishedDateLabel.setText(ProgramHelper.getString(R.string.no_sure));
                }
            }
            return convertView;
        }
    }

    //region Profile photo
    private AdapterProfileImages profileImagesAdapter;
    /**
     * Rebuilt on each avatar merge and used only to check whether the avatar URL is already in the
     * gallery.
     */
    private ArrayList<String> imageNames;

    /**
     * Creates the adapter once and returns the same instance after that; initViews hands it to the
     * photo controller, and both bind methods later fill it through setAvatars.
     */
    public AdapterProfileImages getProfileImagesAdapter(){
        if (profileImagesAdapter == null){
            // Built with the application context and the current profile, with edit mode off since
            // this page only displays images.
            profileImagesAdapter = new AdapterProfileImages(ProgramHelper.getContext(), getProfile());
            profileImagesAdapter.setEditMode(false);
            profileImagesAdapter.setCallback(new AdapterProfileImages.Callback() {

                @Override
                public void onAddClick() {

                }

                @Override
                public void onEditAvatar(String sourceUrl) {
                }

                @Override
                public void onAvatarClick(String sourceUrl, int index) {

                    // Opens the previewer on all avatar items starting at the clicked index; it is
                    // skipped while dialogContainer is set.
                    if (null != profileImagesAdapter && null == dialogContainer) {
                        List<FileSource> items = profileImagesAdapter.getAvatarItems();
                        ActivityImagePreviewer.open(getActivity(), items, items.get(index), true, false);
                    }
                }

                @Override
                public boolean isSelectable() {
                    // Returning false keeps thumbnails from being selectable.
                    return false;
                }
            });
        }
        return profileImagesAdapter;
    }
    //endregion

    //region Moments call backs
    private final MomentLoadListener<IMomentCounts> momentsListener = new MomentLoadListener<IMomentCounts>() {
        @Override
        public void onMapLoaded(Map<String, IMomentCounts> map) {
            super.onMapLoaded(map);

            ProfileDetails profile = getProfileRef();
            // A null or empty map, a null profile or a missing key all give null, which
            // updateMoments shows as zeros.
            IMomentCounts counts = map != null && !map.isEmpty() && profile != null
                    ? map.get(profile.getUserId())
                    : null;

            updateMoments(counts);
        }
    };

    /**
     * Writes text, photo and video counts to the controller, e.g. null counts show 0, 0, 0; before
     * initViews creates the controller it does nothing.
     */
    public void updateMoments(IMomentCounts counts) {
        if (momentsController != null) {
            if (counts == null) {
                momentsController.setCounts(0, 0, 0);
            } else {
                momentsController.setCounts(counts.getTextCount(), counts.getPhotoCount(), counts.getVideoCount());
            }
        }
    }

    /**
     * Fans, moments and follows send events 5, 3 and 4, each with a null payload.
     */
    private FollowCountsController.CountListener momentsCallback = new FollowCountsController.CountListener() {
        // Each tap is forwarded only when a receiver is set; the fragment itself is the event
        // source.
        @Override
        public void onFansClick() {
            if (eventListener != null) {
                eventListener.onEvent(FragmentProfileMe.this, 5, null);
            }
        }

        @Override
        public void onMomentsClick() {
            if (eventListener != null) {
                eventListener.onEvent(FragmentProfileMe.this, 3, null);
            }
        }

        @Override
        public void onFollowsClick() {
            if (eventListener != null) {
                eventListener.onEvent(FragmentProfileMe.this, 4, null);
            }
        }
    };
    //endregion
}
