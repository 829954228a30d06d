/*
 * Shows a paged, pull-to-refresh list of the reviews returned by the GetOthersReviewsMe action for
 * the current profile's user. loadReviews sends one page request at a time, guarded by the loading
 * flag. Its callback either replaces the list (page 1) or appends to it, and rolls the page
 * counter back when a page comes back empty or the request fails. ReviewAdapter binds each
 * ReviewInfos to a row through ReviewViewHolder, which loads avatars and flags asynchronously and
 * applies them only while the image view's tag still matches. Rows with a reply show its first
 * entry inline, rows without one get a reply button that opens ActivityReivewReply, and onResume
 * reloads page 1 while onDestroy cancels the requests tagged with this fragment.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.bean.ReviewBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityReivewReply;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Request;

/**
 * Holds the list data, the paging counters and the loading views. The nested adapter and holder
 * read these fields directly, and getProfile, used throughout, comes from HPFragment.
 */
public class FragmentMeReviewLeft extends HPFragment {
    /**
     * Image rotated by loadingAnimation while the first answer is awaited; the rotation starts in
     * onCreateView.
     */
    private ImageView travelImage;
    /**
     * Made visible when page 1 returns no reviews, or when no response arrives and the list is
     * still empty; hidden again when a page with data arrives.
     */
    private View noResultView;
    /**
     * Container of the spinning image; every callback path hides it once it cancels the animation.
     */
    private View animationView;
    /**
     * Kept so the callback can stop the rotation. Three of the four callback paths check it for
     * null before use.
     */
    private RotateAnimation loadingAnimation;

    /**
     * Pull-to-refresh list: pulling down reloads page 1, pulling up fetches the page after the
     * current one.
     */
    private PullToRefreshListView listView;
    /**
     * Created once in onCreateView and reads the reviews field on each call.
     */
    private ReviewAdapter reviewAdapter;

    /**
     * Text set to from_travelers_review whenever the no-result view is shown.
     */
    private TextView reviewText;

    /**
     * Rows shown by the adapter. A page-1 load points this field at the response list, and later
     * pages append to it, so no code should hold on to the old reference across a load.
     */
    private ArrayList<ReviewBean.ReviewInfos> reviews = new ArrayList<ReviewBean.ReviewInfos>();

    /**
     * Scratch field: getView stores the current row's reply_message_info here before reading its
     * first element, so it reflects only the most recently bound row.
     */
    private ArrayList<ReviewBean.ReplyMessageInfo> replies = new ArrayList<ReviewBean.ReplyMessageInfo>();

    /**
     * Same scratch use for by_reply_message_info, which getView reads only when the row has no
     * direct reply.
     */
    private ArrayList<ReviewBean.ReplyMessageInfo> byReplies = new ArrayList<ReviewBean.ReplyMessageInfo>();

    //  1好友 2主 3客
    private int relationType;

    /**
     * Number of the page last requested. loadReviews sets it to its argument plus one before
     * sending, and the callback decrements it when that page brings nothing. Pull-up passes it
     * back in, so after page 3 loads the next pull-up asks for page 4.
     */
    public int page = 0;

    /**
     * Set to true by pull-down and to false when page 1 comes back empty.
     */
    boolean hasMore = true;
    /**
     * True from the moment a request is sent until its callback runs. loadReviews returns at once
     * while it is set, so pull gestures and onResume cannot start overlapping requests.
     */
    private boolean loading = false;


    /**
     * Inflates the layout without a parent, looks up the views, starts the loading rotation and
     * wires up the adapter and refresh listener. The first request is sent by onResume, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_content, null);

        listView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
        noResultView = view.findViewById(R.id.iv_no_find_travel);
        travelImage = (ImageView) view.findViewById(R.id.travel);
        animationView = view.findViewById(R.id.animation_show);
        reviewText = (TextView) view.findViewById(R.id.review_text);
        // The returned animation is kept so the request callback can cancel it.
        loadingAnimation = AppUtils.startRotation(travelImage);

        reviewAdapter = new ReviewAdapter();
        listView.setAdapter(reviewAdapter);
        // Mode.BOTH enables both gestures, which the OnRefreshListener2 below handles separately.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position - 1 >= reviews.size()) {

                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page to 0 makes loadReviews request page 1, whose result replaces the
                // list instead of appending to it.
                page = 0;
                hasMore = true;
                loadReviews(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passes the current page, which loadReviews increments; with page 2 loaded this
                // requests page 3. If a request is already running, the call returns at once and
                // the indicator is ended by that request's callback.
                loadReviews(page);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests sent with this fragment as their tag, which loadReviews sets through
        // .tag(this).
        HttpClientManager.getInstance().cancel(this);
    }

    /**
     * Reloads page 1 on every resume, including after returning from ActivityReivewReply.
     * notifyDataSetChanged redraws the current rows at once, before any response arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
        reviewAdapter.notifyDataSetChanged();
    }

    /**
     * Always fetches page 1; if a load is already running, the loading guard drops this call.
     */
    private void refresh() {
        loadReviews(0);

    }


    /**
     * Requests page mPage + 1 and updates the list in the callback. Callers pass the last page
     * loaded: 0 for a fresh load, or the current page to get the next one.
     */
    public void loadReviews(int mPage) {
        if (loading) {
            return;
        }

        page = mPage;
        // From here page names the page being requested; the callback compares it with 1 to tell a
        // first-page load from an append.
        page++;
        loading = true;
        // Signature derived from the profile and the action name; the same action string goes out
        // as the action parameter.
        String signature = DisplayFormatter.buildSignature(getProfile(), "GetOthersReviewsMe");

        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        // The session id is put only when it is neither null nor empty.
        if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
            params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
        }

        HttpClientManager.getInstance().addCommonParams(params);

        // pageNum carries the incremented page, so loadReviews(0) sends "1". The tag links the
        // request to this fragment for cancellation in onDestroy.
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .addParam("signature", signature)
                .addParam("action", "GetOthersReviewsMe")
                .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
                .addParam("pageNum", String.valueOf(page))
                .setMode(RequestMode.DEFAULT)
                .execute(new JsonCallback<ReviewBean>(ReviewBean.class) {
                    // Runs for every outcome. It clears loading first so the next pull can send
                    // again, then takes one of four paths: data, empty success, HTTP failure or no
                    // response. Each path calls onRefreshComplete to end the pull indicator.
                    @Override
                    public void onResult(boolean success, ReviewBean body, Request request, Response response) {
                        loading = false;
                        if (response != null) {
                            if (response.isSuccessful()) {
                                // A successful response counts as data only when body, body.list
                                // and at least one item are all present; anything else goes to the
                                // empty branch.
                                if (body != null && body.list != null && body.list.size() > 0) {
                                    if (loadingAnimation != null) {
                                        noResultView.setVisibility(View.GONE);
                                        loadingAnimation.cancel();
                                        animationView.setVisibility(View.GONE);
                                    }
                                    // Page 1 swaps the field to body.list and drops earlier rows;
                                    // a later page appends, so 10 rows plus a page 2 of 10 gives
                                    // 20.
                                    if (page == 1) {
                                        reviews.clear();
                                        reviews = body.list;
                                    } else {
                                        if (body.list != null && body.list.size() > 0) {
                                            reviews.addAll(body.list);
                                        } else {
                                            hasMore = false;
                                        }
                                    }
                                    reviewAdapter.notifyDataSetChanged();
                                    listView.onRefreshComplete();
                                } else {
                                    // An empty first page shows the no-result view; an empty later
                                    // page leaves the loaded rows as they are.
                                    if (page == 1) {
                                        if (loadingAnimation != null) {
                                            hasMore = false;
                                            loadingAnimation.cancel();
                                            animationView.setVisibility(View.GONE);
                                            noResultView.setVisibility(View.VISIBLE);
                                            reviewText.setText(ProgramHelper.getString(R.string.from_travelers_review));
                                        }
                                    }
                                    // Rolls page back so the next pull-up asks for the same page
                                    // again: page 3 comes back empty, page returns to 2, and the
                                    // next pull-up requests 3.
                                    page--;
                                    reviewAdapter.notifyDataSetChanged();
                                    listView.onRefreshComplete();
                                }

                            } else {
                                // An unsuccessful HTTP status also rolls page back and stops the
                                // spinner, but leaves both the rows and the no-result view
                                // unchanged.
                                page--;
                                if (loadingAnimation != null) {
                                    loadingAnimation.cancel();
                                    animationView.setVisibility(View.GONE);
                                }
                                listView.onRefreshComplete();
                            }
                        } else {
                            // With no response at all, page is rolled back as for an empty page,
                            // and the no-result view is shown only when no reviews are loaded.
                            page--;
                            loadingAnimation.cancel();
                            animationView.setVisibility(View.GONE);
                            // reviews holds every page loaded so far, so if page 2 fails the rows
                            // from page 1 stay on screen and the no-result view stays hidden.
                            if (reviews.isEmpty()) {
                                noResultView.setVisibility(View.VISIBLE);
                                reviewText.setText(ProgramHelper.getString(R.string.from_travelers_review));
                            }
                            listView.onRefreshComplete();
                        }
                    }

                });
    }


    /**
     * Views of one row, kept in the row's tag so that a recycled row skips findViewById. The
     * Handler is created in getView on the thread that binds rows, so loader results are posted
     * back to that thread. Image views carry in their tag the URL or country code they should
     * show, and a posted bitmap is applied only when the tag still matches. This keeps a recycled
     * row from showing an image meant for the row it held before.
     */
    private class ReviewViewHolder {
        ImageView trustIcon;
        ImageView avatarImage;
        ImageView flagIcon;
        ImageView hostIcon;
        ImageView travelIcon;
        TextView nameText;
        TextView areaText;
        TextView reviewContentText;
        TextView reviewTimeText;
        ImageView expressionIcon;
        ImageView replyIcon;
        ImageView editReplyIcon;

        LinearLayout replyLayout;
        ImageView replyAvatarImage;
        ImageView replyTrustIcon;
        ImageView replyFlagIcon;
        TextView replyNameText;
        TextView replyReviewText;
        LinearLayout parentLayout;  //性别和年龄圆角背景
        LinearLayout reviewParentLayout;   //回复内容的性别和年龄圆角背景
        ImageView genderIcon;  //性别Icon
        ImageView replyGenderIcon;  //评论中回复内容的性别Icon
        TextView ageText;  //年龄
        TextView replyAgeText;  //评论中回复内容年龄
        TextView typeText;   //主、客或好友

        /**
         * Listener registered by the latest loadFlag call; each call replaces it with one for the
         * new country.
         */
        AvatarIconListener flagCallback;
        Handler handler = new Handler();

        /**
         * Runs only for newly inflated rows and looks up each view once; the ids belong to
         * item_fragment_review.
         */
        public ReviewViewHolder(View view) {
            trustIcon = (ImageView) view.findViewById(R.id.iv_trust);
            avatarImage = (ImageView) view.findViewById(R.id.iv_head);
            flagIcon = (ImageView) view.findViewById(R.id.iv_flag);
            hostIcon = (ImageView) view.findViewById(R.id.iv_host);
            travelIcon = (ImageView) view.findViewById(R.id.iv_travel);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            areaText = (TextView) view.findViewById(R.id.tv_area);
            reviewContentText = (TextView) view.findViewById(R.id.tv_review);
            reviewTimeText = (TextView) view.findViewById(R.id.tv_review_time);
            expressionIcon = (ImageView) view.findViewById(R.id.iv_expression);
            replyIcon = (ImageView) view.findViewById(R.id.iv_reply);
            editReplyIcon = (ImageView) view.findViewById(R.id.iv_edit_reply);

            replyLayout = (LinearLayout) view.findViewById(R.id.ll_reply);
            replyAvatarImage = (ImageView) view.findViewById(R.id.iv_head_reply);
            replyTrustIcon = (ImageView) view.findViewById(R.id.iv_trust_reply);
            replyFlagIcon = (ImageView) view.findViewById(R.id.iv_flag_reply);
            replyNameText = (TextView) view.findViewById(R.id.tv_name_reply);
            replyReviewText = (TextView) view.findViewById(R.id.tv_review_reply);

            parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
            reviewParentLayout = (LinearLayout) view.findViewById(R.id.ll_parent_review);
                genderIcon = (ImageView) view.findViewById(R.id.iv_gender_icon);
            replyGenderIcon = (ImageView) view.findViewById(R.id.iv_gender_icon_review);
                 ageText = (TextView) view.findViewById(R.id.tv_age);
            replyAgeText = (TextView) view.findViewById(R.id.tv_age_review);
                typeText = (TextView) view.findViewById(R.id.tv_type);
        }

        /**
         * Registers a listener for the bitmap, then checks whether one is already available. If so
         * it is posted; if not, default_male is set now and a later bitmap from the listener
         * replaces it. Both paths apply a bitmap only when avatarImage's tag equals url, so with a
         * null tag neither posted runnable changes the view.
         */
        public void loadAvatar(String url) {
            final String avatarUrl = url;
            AvatarLoader avatarLoader = new AvatarLoader(avatarUrl);
            avatarLoader.loadIcon(new IconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable avatarDrawable) {
                    // Posting through handler makes the view update run on the holder's thread,
                    // whatever thread calls onIconLoaded.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != avatarImage.getTag()) {
                                if (avatarUrl.equals(avatarImage.getTag())) {
                                    avatarImage.setImageBitmap(avatarDrawable.getBitmap());
                                }
                            }
                        }
                    });
                }
            });

            // A bitmap that is already available is still posted rather than set directly, so it
            // goes through the same tag check.
            final BitmapDrawable drawable = avatarLoader.getDrawable();
            if (drawable != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != avatarImage.getTag()) {
                            if (avatarUrl.equals(avatarImage.getTag())) {
                                avatarImage.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    }
                });
            } else {
                avatarImage.setImageResource(R.drawable.default_male);
            }

        }

        /**
         * Same flow as loadAvatar, applied to replyAvatarImage and gated on that view's tag.
         */
        public void loadReplyAvatar(String url) {
            final String avatarUrl = url;
            AvatarLoader avatarLoader = new AvatarLoader(avatarUrl);
            avatarLoader.loadIcon(new IconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable avatarDrawable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != replyAvatarImage.getTag()) {
                                if (avatarUrl.equals(replyAvatarImage.getTag())) {
                                    replyAvatarImage.setImageBitmap(avatarDrawable.getBitmap());
                                }
                            }
                        }
                    });
                }
            });

            final BitmapDrawable drawable = avatarLoader.getDrawable();
            if (drawable != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != replyAvatarImage.getTag()) {
                            if (avatarUrl.equals(replyAvatarImage.getTag())) {
                                replyAvatarImage.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    }
                });
            } else {
                replyAvatarImage.setImageResource(R.drawable.default_male);
            }
        }

        //加载国旗
        public void loadFlag(String mCountry) {
            // Looks up the country entry. When one exists, its code becomes flagIcon's tag before
            // the listener is added, so both the immediate flag and a later one pass the tag
            // check. Without an entry, the tag is cleared and the default flag shown, which also
            // stops any flag still posted for this view.
            CountryEntry ce = getProfile().getCities().getLanguageItem(mCountry);
            if (ce != null) {
                final CountryItem countryItem = new CountryItem(getProfile(), ce);
                flagCallback = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable avatarDrawable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != flagIcon.getTag()) {
                                    if (countryItem.getCode().equals(flagIcon.getTag())) {
                                        flagIcon.setImageBitmap(avatarDrawable.getBitmap());
                                    }
                                }
                            }
                        });
                    }
                };
                flagIcon.setTag(countryItem.getCode());
                countryItem.addListener(flagCallback);
                // When getFlag returns null, nothing is posted here and the view keeps its current
                // image until the listener fires.
                final BitmapDrawable drawable = countryItem.getFlag();
                if (drawable != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != flagIcon.getTag()) {
                                if (countryItem.getCode().equals(flagIcon.getTag())) {
                                    flagIcon.setImageBitmap(drawable.getBitmap());
                                }
                            }
                        }
                    });
                }
            } else {
                flagIcon.setTag(null);
                flagIcon.setImageResource(R.drawable.ic_flag_default);
            }
        }

        //加载Reply的国旗
        public void loadReplyFlag(String mCountry) {
            // Same lookup and tag-gated posting as loadFlag, aimed at replyFlagIcon, with the
            // listener kept in a local variable.
            CountryEntry ce = getProfile().getCities().getLanguageItem(mCountry);
            if (ce != null) {
                final CountryItem countryItem = new CountryItem(getProfile(), ce);
                AvatarIconListener replyFlagCallback = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable avatarDrawable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != replyFlagIcon.getTag()) {
                                    if (countryItem.getCode().equals(replyFlagIcon.getTag())) {
                                        replyFlagIcon.setImageBitmap(avatarDrawable.getBitmap());
                                    }
                                }
                            }
                        });
                    }
                };
                replyFlagIcon.setTag(countryItem.getCode());
                countryItem.addListener(replyFlagCallback);
                final BitmapDrawable drawable = countryItem.getFlag();
                if (drawable != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != replyFlagIcon.getTag()) {
                                if (countryItem.getCode().equals(replyFlagIcon.getTag())) {
                                    replyFlagIcon.setImageBitmap(drawable.getBitmap());
                                }
                            }
                        }
                    });
                }
            } else {
                replyFlagIcon.setImageResource(R.drawable.ic_flag_default);
            }
        }

        //设置国家和城市
        public void setLocation(String mCountry, String mCity) {
            // Builds "name , city": an entry named France with city Lyon gives "France , Lyon". A
            // null or empty city shows the name alone, and with no entry areaText is not written.
            CountryEntry ce = getProfile().getCities().getLanguageItem(mCountry);
            if (ce != null) {
                if (mCity != null && !"".equals(mCity)) {
                    areaText.setText(ce.getName() + " , " + mCity);
                } else {
                    areaText.setText(ce.getName());
                }
            }
        }

    }


    /**
     * Adapter over the fragment's reviews field. It reads the field on each call, so a page-1 swap
     * of the list takes effect at the next notifyDataSetChanged.
     */
    class ReviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when the field is null, so the list shows no rows instead of failing.
            return reviews != null ? reviews.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return reviews.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they change when the list is replaced.
            return position;
        }

        /**
         * Binds one review: avatar and flag by access level, name and badge, role label, gender
         * and age, location, time, rating icon, and then either the reply block or the reply
         * button. Rows are recycled, so any view not written on a given path keeps the value from
         * the row it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReviewViewHolder holder;
            // New rows are inflated and get a holder stored in their tag; recycled rows reuse the
            // holder from the tag.
            if (convertView == null) {
                convertView = View.inflate(FragmentMeReviewLeft.this.getActivity(), R.layout.item_fragment_review, null);
                holder = new ReviewViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ReviewViewHolder) convertView.getTag();
            }

            // The edit-reply icon is hidden on every row.
            holder.editReplyIcon.setVisibility(View.GONE);

            final ReviewBean.ReviewInfos review = reviews.get(position);
            if (null != review) {
                //判断用户权限
                int userAccess = PermissionChecker.computeAccessLevel(review.user_show_hide, review.user_restrictions, review.user_profiletype, review.user_susp, review.user_suspsrv);
                // The computed level chooses the images: 8 and 4 show fixed drawables, 2 loads the
                // flag with avatar_group, and 1 loads both the flag and the user's avatar. Any
                // other value leaves both images as the recycled row had them.
                if (userAccess == 8) {
                    // Tags are cleared so that a bitmap still posted for the row's earlier user
                    // fails the tag check and cannot overwrite the fixed drawable.
                    holder.avatarImage.setTag(null);
                    holder.flagIcon.setTag(null);
                    holder.avatarImage.setImageResource(R.drawable.ic_user_dele);
                    holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
                }else if (userAccess == 4) {
                    holder.avatarImage.setTag(null);
                    holder.flagIcon.setTag(null);
                    holder.avatarImage.setImageResource(R.drawable.ic_user_avatar_banned);
                    holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
                }else if (userAccess == 2) {
                    holder.loadFlag(review.user_country);
                    // Clearing only the avatar tag blocks pending avatar bitmaps, while loadFlag
                    // has already set the flag's own tag.
                    holder.avatarImage.setTag(null);
                    holder.avatarImage.setImageResource(R.drawable.avatar_group);
                }else if (userAccess == 1) {
                    holder.loadFlag(review.user_country);
                    // The URL becomes the tag before loadAvatar runs, which is what lets its
                    // posted bitmap pass the tag check. An empty URL clears the tag.
                    final String url = review.user_avartar_url;
                    if (url != null && !"".equals(url)) {
                        holder.avatarImage.setTag(url);
                        holder.loadAvatar(url);
                    } else {
                        holder.avatarImage.setTag(null);
                        holder.loadAvatar("");
                    }
                }

                //用户名
                holder.nameText.setText(DisplayFormatter.joinNames(review.user_first_name, review.user_last_name));

                // Reviewer badge from user_is_vip and user_auth_flag.
                DisplayFormatter.setStarBadge(holder.trustIcon, review.user_is_vip, review.user_auth_flag);

                //1好友 2主 3客
                if ((!"".equals(review.hoster_user_id) && review.hoster_user_id != null)
                        || (!"".equals(review.traveler_user_id) && review.traveler_user_id != null)) {
                    //评论者是主的时候
                    if (review.user_id.equals(review.hoster_user_id)) {
                        // The test above holds when either id is non-empty and non-null. If the
                        // reviewer matches neither id, the icons, the type text and relationType
                        // all keep their earlier values.
                        holder.travelIcon.setVisibility(View.GONE);
                        holder.hostIcon.setVisibility(View.VISIBLE);
                        holder.typeText.setText("(" + ProgramHelper.getString(R.string.host) + ")");
                        relationType = 2;
                    }
                    //评论者是客的时候
                    else if (review.user_id.equals(review.traveler_user_id)) {
                        holder.travelIcon.setVisibility(View.VISIBLE);
                        holder.hostIcon.setVisibility(View.GONE);
                        holder.typeText.setText("(" + ProgramHelper.getString(R.string.traveler) + ")");
                        relationType = 3;
                    }
                }else{
                    holder.travelIcon.setVisibility(View.GONE);
                    holder.hostIcon.setVisibility(View.GONE);
                    holder.typeText.setText("(" + ProgramHelper.getString(R.string.friend) + ")");
                    // When neither role id is present the reviewer is labelled a friend and both
                    // role icons are hidden.
                    relationType = 1;
                }

                //设置性别(图标背景颜色不一样)
                DisplayFormatter.setGenderView(review.user_gender, review.user_birthday, holder.parentLayout, holder.genderIcon, holder.ageText);

                // Location text is written only when user_country has an entry; see setLocation.
                holder.setLocation(review.user_country, review.user_city);
                holder.reviewTimeText.setText(DateFormatter.formatDateTime(review.date_time));

                //表情
                holder.expressionIcon.setVisibility(View.VISIBLE);
                // review_rating is compared as a string: "0" shows smile, "1" calm and "2" upset,
                // while null or any other value hides the icon. Visibility is set back to VISIBLE
                // just above because a recycled row may have hidden it.
                if ("0".equals(review.review_rating)) {
                    holder.expressionIcon.setImageResource(R.drawable.ic_review_smile);
                } else if ("1".equals(review.review_rating)) {
                    holder.expressionIcon.setImageResource(R.drawable.ic_review_calm);
                } else if ("2".equals(review.review_rating)) {
                    holder.expressionIcon.setImageResource(R.drawable.ic_review_upset);
                } else {
                    holder.expressionIcon.setVisibility(View.GONE);
                }

                //是否有回复信息
                {
                    // by_reply_message_info is read only when reply_message_info is null, empty
                    // or starts with null.
                    replies = review.reply_message_info;
                    // Only the first reply is shown; a null first element falls through to the
                    // other-party branch.
                    if (null != replies && replies.size() > 0 && null != replies.get(0)) {
                        final ReviewBean.ReplyMessageInfo info = replies.get(0);
                        holder.replyIcon.setVisibility(View.GONE);
                        holder.replyLayout.setVisibility(View.VISIBLE);
                        // The review text gets the reply string, a colon and a line break in
                        // front, so "Great stay" appears under that label on its own line.
                        holder.reviewContentText.setText(ProgramHelper.getString(R.string.reply) + ":" + "\n" + review.review_message);
                        // holder is assigned in two branches and so is not effectively final; this
                        // copy lets the anonymous listeners capture it.
                        final ReviewViewHolder finalHolder = holder;
                        holder.reviewContentText.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // Returning false leaves the long click unconsumed. This
                                // ChatStarter call also passes review_message, unlike the others
                                // in this method.
                                new ChatStarter(FragmentMeReviewLeft.this.getActivity(), getProfile(), finalHolder.reviewContentText, review.review_message, false);
                                return false;
                            }
                        });

                        //判断用户权限
                        int replyUserAccess = PermissionChecker.computeAccessLevel(info.user_show_hide, info.user_restrictions, info.user_profiletype, info.user_susp, info.user_suspsrv);
                        // Same level-to-image mapping as for the reviewer, applied to the reply
                        // avatar and flag views.
                        if (replyUserAccess == 8) {
                            holder.replyAvatarImage.setImageResource(R.drawable.ic_user_dele);
                            holder.replyFlagIcon.setImageResource(R.drawable.ic_flag_default);
                        }else if (replyUserAccess == 4) {
                            holder.replyAvatarImage.setImageResource(R.drawable.ic_user_avatar_banned);
                            holder.replyFlagIcon.setImageResource(R.drawable.ic_flag_default);
                        }else if (replyUserAccess == 2) {
                            holder.loadReplyFlag(info.user_country);
                            holder.replyAvatarImage.setImageResource(R.drawable.avatar_group);
                        }else if (replyUserAccess == 1) {
                            holder.loadReplyFlag(info.user_country);
                            final String replyAvatarUrl = info.user_avartar_url;
                            if (replyAvatarUrl != null && !"".equals(replyAvatarUrl)) {
                                holder.replyAvatarImage.setTag(replyAvatarUrl);
                                holder.loadReplyAvatar(replyAvatarUrl);
                            } else {
                                holder.loadReplyAvatar("");
                            }
                        }

                        // Reply author name and badge come from info, the first reply entry.
                        holder.replyNameText.setText(DisplayFormatter.joinNames(info.user_first_name, info.user_last_name));
                        DisplayFormatter.setStarBadge(holder.replyTrustIcon, info.user_is_vip, info.user_auth_flag);

                        //设置性别(图标背景颜色不一样)
                        DisplayFormatter.setGenderView(review.by_user_gender, review.by_user_birthday, holder.reviewParentLayout, holder.replyGenderIcon, holder.replyAgeText);

                        // Text of the first reply; long-pressing it starts a ChatStarter on that
                        // view.
                        holder.replyReviewText.setText(info.review_message);

                        holder.replyReviewText.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                new ChatStarter(FragmentMeReviewLeft.this.getActivity(), getProfile(), finalHolder.replyReviewText, false);
                                return false;
                            }
                        });
                    }else{
                        //另一方回复时，显示其回复
                        byReplies = review.by_reply_message_info;
                        //是否有回复信息
                        if (null != byReplies &&
                                byReplies.size() > 0 && null != byReplies.get(0)) {
                            // Reached only when the row has no usable direct reply; the other
                            // party's first reply fills the same reply block.
                            final ReviewBean.ReplyMessageInfo info = byReplies.get(0);
                            holder.replyIcon.setVisibility(View.GONE);
                            holder.replyLayout.setVisibility(View.VISIBLE);
                            // Here the review text is shown without the reply label.
                            holder.reviewContentText.setText(review.review_message);

                            final ReviewViewHolder finalHolder = holder;
                            holder.reviewContentText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    new ChatStarter(FragmentMeReviewLeft.this.getActivity(), getProfile(), finalHolder.reviewContentText, false);
                                    return false;
                                }
                            });
                            //判断用户权限
                            int replyUserAccess = PermissionChecker.computeAccessLevel(info.user_show_hide, info.user_restrictions, info.user_profiletype, info.user_susp, info.user_suspsrv);
                            // Same level-to-image mapping, applied to the other party's reply.
                            if (replyUserAccess == 8) {
                                holder.replyAvatarImage.setImageResource(R.drawable.ic_user_dele);
                                holder.replyFlagIcon.setImageResource(R.drawable.ic_flag_default);
                            }else if (replyUserAccess == 4) {
                                holder.replyAvatarImage.setImageResource(R.drawable.ic_user_avatar_banned);
                                holder.replyFlagIcon.setImageResource(R.drawable.ic_flag_default);
                            }else if (replyUserAccess == 2) {
                                holder.loadReplyFlag(info.user_country);
                                holder.replyAvatarImage.setImageResource(R.drawable.avatar_group);
                            }else if (replyUserAccess == 1) {
                                holder.loadReplyFlag(info.user_country);
                                final String replyAvatarUrl = info.user_avartar_url;
                                if (replyAvatarUrl != null && !"".equals(replyAvatarUrl)) {
                                    holder.replyAvatarImage.setTag(replyAvatarUrl);
                                    holder.loadReplyAvatar(replyAvatarUrl);
                                } else {
                                    holder.loadReplyAvatar("");
                                }
                            }

                            // Name, gender, badge and text are filled in the same way as in the
                            // direct-reply branch.
                            holder.replyNameText.setText(DisplayFormatter.joinNames(info.user_first_name, info.user_last_name));

                            //设置性别(图标背景颜色不一样)
                            DisplayFormatter.setGenderView(review.by_user_gender, review.by_user_birthday, holder.reviewParentLayout, holder.replyGenderIcon, holder.replyAgeText);

                            DisplayFormatter.setStarBadge(holder.replyTrustIcon, info.user_is_vip, info.user_auth_flag);
                            holder.replyReviewText.setText(info.review_message);

                            holder.replyReviewText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    new ChatStarter(FragmentMeReviewLeft.this.getActivity(), getProfile(), finalHolder.replyReviewText, false);
                                    return false;
                                }
                            });

                        }else{
                            // With no reply of either kind, the reply button is shown and the
                            // reply block hidden.
                            holder.replyIcon.setVisibility(View.VISIBLE);
                            holder.replyLayout.setVisibility(View.GONE);
                            holder.reviewContentText.setText(review.review_message);

                            final ReviewViewHolder finalHolder = holder;
                            holder.reviewContentText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    new ChatStarter(FragmentMeReviewLeft.this.getActivity(), getProfile(), finalHolder.reviewContentText, false);
                                    return false;
                                }
                            });

                            //本行的关系类型
                            final String relationTag = relationType + "";
                            // Clicking opens ActivityReivewReply with extras tag (the relation
                            // code as a string, so 3 becomes "3"), user_id, id and bill_id.
                            // relationTag is copied when the row is bound, so rows bound later
                            // that change relationType do not affect this button.
                            holder.replyIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(FragmentMeReviewLeft.this.getActivity(), ActivityReivewReply.class);
                                    intent.putExtra("tag", relationTag);
                                    intent.putExtra("user_id", review.user_id);
                                    //评论的ID
                                    intent.putExtra("id", review.id);
                                    //订单id
                                    intent.putExtra("bill_id", review.bill_id);
                                    startActivity(intent);
                                }
                            });
                        }

                    }
                }
            }

            // Returns the bound row, either newly inflated or recycled.
            return convertView;
        }
    }

}
