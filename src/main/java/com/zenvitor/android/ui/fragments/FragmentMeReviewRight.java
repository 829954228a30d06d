/*
 * Shows a pull-to-refresh list of reviews, fetched page by page with the signed GetMeReviewsOthers
 * action. Each row shows the reviewed user and the other user (the by_user fields) with avatar,
 * flag, name, badges, role label, rating icon and message. onResume and a pull-down reload from
 * page 1, a pull-up fetches the next page, and the loading flag lets loadReviews run only one
 * request at a time. The response callback replaces or extends the shared reviews list that
 * ReviewAdapter reads, and switches the empty view and the loading animation. Row images load
 * asynchronously through ViewHolder, which applies a bitmap only if the target view's tag still
 * matches the requested key.
 */
package com.zenvitor.android.ui.fragments;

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
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The pull-to-refresh listeners, the request callback and the adapter all share these fields. The
 * adapter reads the reviews field on every call, so it always sees the list currently assigned
 * there.
 */
public class FragmentMeReviewRight extends HPFragment {
	private PullToRefreshListView reviewList;
	private ReviewAdapter adapter;
	/**
	 * Holds the last requested page, counted from 1 once a request starts. loadReviews stores its
	 * argument and adds one, so loadReviews(0) asks for page 1 and a later pull-up passing 1 asks
	 * for page 2. The response callback compares it with 1 to choose between replacing and
	 * appending.
	 */
	private int pageNum = 0;
	/**
	 * Reset to true on pull-down and cleared when the first page comes back empty.
	 */
	boolean hasMore = true;
	/**
	 * Rows backing ReviewAdapter. The page-1 response replaces this list object and later pages
	 * are appended to it.
	 */
	private ArrayList<ReviewBean.ReviewInfos> reviews = new ArrayList<ReviewBean.ReviewInfos>();
	/**
	 * getView overwrites this with the reply list of the row being bound, so it reflects only the
	 * most recently bound row.
	 */
	private ArrayList<ReviewBean.ReplyMessageInfo> replyMessages = new ArrayList<ReviewBean.ReplyMessageInfo>();
	/**
	 * True while a request is in flight, and loadReviews returns at once while it is set. The
	 * response callback clears it before anything else, whatever the outcome.
	 */
	private boolean loading = false;
	private View emptyView;
	private ImageView travelImage;
	private RotateAnimation loadingAnimation;
	private View animationView;
	private TextView reviewText;
	/**
	 * Written per bound row: 1 when the review has neither a host nor a traveler id, 2 when the
	 * reviewed user is the host, 3 when the reviewed user is the traveler. Otherwise it is left
	 * unchanged, so it always holds a value from some earlier bound row.
	 */
	private int userRole;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_content, null);
		reviewList = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		emptyView = view.findViewById(R.id.iv_no_find_travel);
		travelImage = (ImageView) view.findViewById(R.id.travel);
		animationView = view.findViewById(R.id.animation_show);
		// The rotation starts here and keeps running until a response branch cancels it.
		loadingAnimation = AppUtils.startRotation(travelImage);
		reviewText = (TextView) view.findViewById(R.id.review_text);
		adapter = new ReviewAdapter();
		reviewList.setAdapter(adapter);
		// BOTH enables pull-down, which reloads from the first page, and pull-up, which fetches
		// the next page.
		reviewList.setMode(PullToRefreshBase.Mode.BOTH);
		reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions here count the list's header row as well, hence the minus one before
				// comparing with the size of reviews.
				if (position - 1 >= reviews.size()) {
				}
			}
		});
		reviewList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNum is reset here unless a request is already running. In that case the call
				// is ignored and the running request's response ends the pull indicator.
				if (loading) {
					return;
				}
				pageNum = 0;
				hasMore = true;
				// Passing 0 makes loadReviews request page 1, and that response replaces the list
				// instead of appending to it.
				loadReviews(pageNum);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// pageNum still holds the last requested page, so passing it makes loadReviews
					// request the page after it. While a request is running the call is dropped
					// and that request's response ends the pull indicator.
					loadReviews(pageNum);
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
		// Cancels the requests that loadReviews tagged with this fragment.
		HttpClientManager.getInstance().cancel(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads page 1, so pages appended earlier are dropped once that response
		// arrives.
		refresh();
		adapter.notifyDataSetChanged();
	}

	private void refresh() {
		loadReviews(0);
	}

	/**
	 * Requests page + 1 and records it in pageNum. If a request is already running, the whole call
	 * is ignored, including the page change. The request carries a signature built from the
	 * profile and the action name, the account name, the user id and pageNum. Every response path
	 * ends the pull indicator.
	 */
	public void loadReviews(int page) {
		if (loading) {
			return;
		} else {
			// Storing and then incrementing sends page + 1. For example, a pull-up after two
			// loaded pages calls loadReviews(2) and sends pageNum 3.
			this.pageNum = page;
			pageNum ++;
			loading = true;
		}
		String signature = DisplayFormatter.buildSignature(getProfile(), "GetMeReviewsOthers");
		RequestParams requestParams = new RequestParams();
		requestParams.put("BundleID", My.Application.getBundleId());
		// The session parameter is added only when a non-null, non-empty session id exists.
		if ((AppUtils.getSessionId(ProgramHelper.getContext()) != null) && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
			requestParams.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
		}
		// Common headers go into this params object before the request is built.
		HttpClientManager.getInstance().addCommonHeaders(requestParams);
		// The fragment is used as the tag so that onDestroy can cancel this request.
		HttpClientManager.url(AppUtils.getApiBaseUrl())
		.tag(FragmentMeReviewRight.this)
		.params("signature", signature)
		.params("action", "GetMeReviewsOthers")
		.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
		.params("UserId",DisplayFormatter.getUserId(getProfile()))
		.params("pageNum", String.valueOf(pageNum))
		.params("FromFlag","")
		.mode(RequestMode.DEFAULT).execute(new JsonCallback<ReviewBean>(ReviewBean.class) {
			@Override
			public void onResponse(boolean keepAlive, ReviewBean responseJson, Request request, Response response) {
				// Cleared before any branch, so a failed or empty response still lets the next
				// load start.
				loading = false;
				if (response != null) {
					if (response.isSuccessful()) {
						// A non-empty list is the only case that hides the empty view and stops
						// the animation, and it does so only when loadingAnimation exists.
						if ((responseJson != null) && responseJson.list != null && responseJson.list.size() > 0) {
							if (loadingAnimation != null) {
								emptyView.setVisibility(View.GONE);
								loadingAnimation.cancel();
								animationView.setVisibility(View.GONE);
							}
							// Page 1 replaces the whole list object, which the adapter picks up
							// through the field. Later pages append, so 20 loaded rows plus a
							// second page of 20 give 40.
							if (pageNum == 1) {
								reviews = responseJson.list;
							} else {
								reviews.addAll(responseJson.list);
							}
							adapter.notifyDataSetChanged();
							reviewList.onRefreshComplete();
						} else {
							// An empty first page clears the rows and shows the empty view with
							// its text. An empty later page keeps the loaded rows and only ends
							// the pull indicator.
							if (pageNum == 1) {
								hasMore = false;
								reviews.clear();
								adapter.notifyDataSetChanged();
								if (loadingAnimation!=null) {
									emptyView.setVisibility(View.VISIBLE);
									loadingAnimation.cancel();
									animationView.setVisibility(View.GONE);
									reviewText.setText(ProgramHelper.getString(R.string.from_travelers_review));
								}
							}
							reviewList.onRefreshComplete();
						}
					} else {
						// A response that is not successful only ends the pull indicator. Rows and
						// view visibility stay as they were.
						reviewList.onRefreshComplete();
					}
				} else {
					// A null response stops the loading animation and the pull indicator, and shows
					// the empty view only when no reviews are loaded. A non-null but unsuccessful
					// response only stops the pull indicator.
					if (reviews.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					}
					loadingAnimation.cancel();
					animationView.setVisibility(View.GONE);
					reviewText.setText(ProgramHelper.getString(R.string.from_travelers_review));
					reviewList.onRefreshComplete();
				}

			}
		});
	}

	/**
	 * Adapter over the fragment's reviews field. The item id is simply the position, so ids follow
	 * list order, not review identity.
	 */
	class ReviewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return reviews.size();
		}
		@Override
		public Object getItem(int position) {
			return reviews.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A new row inflates the item layout and stores its ViewHolder as the tag, while a
			// recycled row reuses that holder. Every view setting below therefore has to be set on
			// each bind, or the row keeps the state of its previous binding.
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.item_fragment_review_me, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// These two icons are hidden on every bind, and nothing in this adapter shows them
			// again.
			viewHolder.replyIcon.setVisibility(View.GONE);
			viewHolder.editReplyIcon.setVisibility(View.GONE);
			final ReviewBean.ReviewInfos reviewInfo = reviews.get(position);
			if (reviewInfo != null) {
				// 8: 已删除，4: 已封禁，2: 群组，1: 正常用户
				int userAccess = PermissionChecker.computeAccessLevel(reviewInfo.user_show_hide, reviewInfo.user_restrictions, reviewInfo.user_profiletype, reviewInfo.user_susp, reviewInfo.user_suspsrv);
				// Clearing the tags makes any image callback still pending from the row's previous
				// binding fail its tag check. As a result, a recycled row never gets the earlier
				// user's avatar or flag from a late callback.
				viewHolder.avatar.setTag(null);
				viewHolder.flagIcon.setTag(null);
				if (userAccess == 8) {
					viewHolder.avatar.setImageResource(R.drawable.ic_user_dele);
					viewHolder.flagIcon.setImageResource(R.drawable.ic_flag_default);
				} else if (userAccess == 4) {
					viewHolder.avatar.setImageResource(R.drawable.ic_user_avatar_banned);
					viewHolder.flagIcon.setImageResource(R.drawable.ic_flag_default);
				}else if(userAccess == 2){
					viewHolder.loadCountryFlag(reviewInfo.user_country);
					viewHolder.avatar.setImageResource(R.drawable.avatar_group);
				}else if(userAccess == 1){
					viewHolder.loadCountryFlag(reviewInfo.user_country);
					final String user_avartar_url = reviewInfo.user_avartar_url;
					// Only a non-empty URL is written to the tag. With an empty URL the tag stays
					// null, so no loaded bitmap can pass the check, and the row shows the
					// placeholder that loadAvatar sets when no drawable is at hand.
					if((user_avartar_url != null) && !"".equals(user_avartar_url)){
						viewHolder.avatar.setTag(user_avartar_url);
						viewHolder.loadAvatar(user_avartar_url);
					}else {
						viewHolder.loadAvatar("");
					}
				}
				viewHolder.name.setText(DisplayFormatter.joinNames(reviewInfo.user_first_name, reviewInfo.user_last_name));
				DisplayFormatter.setStarBadge(viewHolder.trustIcon, reviewInfo.user_is_vip, reviewInfo.user_auth_flag);
				//设置房东或者旅行者标注
				if(("".equals(reviewInfo.hoster_user_id) || null == reviewInfo.hoster_user_id) && ("".equals(reviewInfo.traveler_user_id)|| null == reviewInfo.traveler_user_id)){
					viewHolder.travelIcon.setVisibility(View.GONE);
					viewHolder.hostIcon.setVisibility(View.GONE);
					viewHolder.type.setText("");
					userRole = 1;
				}else if(reviewInfo.user_id.equals(reviewInfo.hoster_user_id)){
					viewHolder.travelIcon.setVisibility(View.GONE);
					viewHolder.hostIcon.setVisibility(View.VISIBLE);
					viewHolder.type.setText("(" + ProgramHelper.getString(R.string.host) + ")");
					userRole = 2;
				}else if(reviewInfo.user_id.equals(reviewInfo.traveler_user_id)){
					viewHolder.travelIcon.setVisibility(View.VISIBLE);
					viewHolder.hostIcon.setVisibility(View.GONE);
					viewHolder.type.setText("(" + ProgramHelper.getString(R.string.traveler) + ")");
					userRole = 3;
				}else{
					viewHolder.travelIcon.setVisibility(View.GONE);
					viewHolder.hostIcon.setVisibility(View.GONE);
					viewHolder.type.setText("");
				}
				DisplayFormatter.setGenderView(reviewInfo.user_gender,
						reviewInfo.user_birthday,
						viewHolder.parentLayout,
						viewHolder.genderIcon,
						viewHolder.age);

				DisplayFormatter.setCityText(reviewInfo.user_country, reviewInfo.user_city, viewHolder.area);
				viewHolder.reviewTime.setText(DateFormatter.formatDate(reviewInfo.date_time));
				viewHolder.expressionIcon.setVisibility(View.VISIBLE);
				// Ratings are compared as strings: "0" shows smile, "1" calm and "2" upset. Any
				// other value, including null, hides the icon, which is why visibility is set to
				// VISIBLE just before.
				if ("0".equals(reviewInfo.review_rating)) {
					viewHolder.expressionIcon.setImageResource(R.drawable.ic_review_smile);
				} else if ("1".equals(reviewInfo.review_rating)) {
					viewHolder.expressionIcon.setImageResource(R.drawable.ic_review_calm);
				} else if ("2".equals(reviewInfo.review_rating)) {
					viewHolder.expressionIcon.setImageResource(R.drawable.ic_review_upset);
				} else {
					viewHolder.expressionIcon.setVisibility(View.GONE);
				}
				// The same access-level computation and image choice as above, applied to the
				// by_user fields shown in the reply area.
				int byUserAccess = PermissionChecker.computeAccessLevel(reviewInfo.by_user_show_hide, reviewInfo.by_user_restrictions, reviewInfo.by_user_profiletype, reviewInfo.by_user_susp, reviewInfo.by_user_suspsrv);
				if (byUserAccess == 8) {
					viewHolder.replyAvatar.setImageResource(R.drawable.ic_user_dele);
					viewHolder.replyFlagIcon.setImageResource(R.drawable.ic_flag_default);
				} else if (byUserAccess == 4) {
					viewHolder.replyAvatar.setImageResource(R.drawable.ic_user_avatar_banned);
					viewHolder.replyFlagIcon.setImageResource(R.drawable.ic_flag_default);
				}else if(byUserAccess == 2){
					viewHolder.loadReplyFlag(reviewInfo.by_user_country);
					viewHolder.replyAvatar.setImageResource(R.drawable.avatar_group);
				}else if(byUserAccess == 1){
					viewHolder.loadReplyFlag(reviewInfo.by_user_country);
					String by_user_avartar_url = reviewInfo.by_user_avartar_url;
					if((by_user_avartar_url != null) && !"".equals(by_user_avartar_url)){
						viewHolder.replyAvatar.setTag(by_user_avartar_url);
						viewHolder.loadReplyAvatar(by_user_avartar_url);
					}else{
						viewHolder.loadReplyAvatar("");
					}
				}
				viewHolder.replyName.setText(DisplayFormatter.joinNames(reviewInfo.by_user_first_name, reviewInfo.by_user_last_name));
				DisplayFormatter.setStarBadge(viewHolder.replyTrustIcon, reviewInfo.by_user_vip, reviewInfo.by_user_auth_flag);
				DisplayFormatter.setCityText(reviewInfo.by_user_country, reviewInfo.by_user_city, viewHolder.replyReview);
				DisplayFormatter.setGenderView(
						reviewInfo.by_user_gender,
						reviewInfo.by_user_birthday,
						(viewHolder.reviewParentLayout == null) ? null : viewHolder.reviewParentLayout,
						viewHolder.reviewGenderIcon,
						viewHolder.reviewAge);
				// The reply area is shown for every non-null review.
				viewHolder.replyLayout.setVisibility(View.VISIBLE);
				// A non-null reply list whose first entry exists adds the localized reply label
				// and a line break before the message. In that case a long press passes the
				// message text to ChatStarter. In every other case the plain message is shown and
				// a long press starts ChatStarter without the text. Each listener returns false,
				// so the long press is not reported as consumed.
				if (reviewInfo.reply_message_info != null) {
					replyMessages = reviewInfo.reply_message_info;
					if ((replyMessages != null) && replyMessages.size() > 0 && replyMessages.get(0) != null) {
						viewHolder.review.setText(ProgramHelper.getString(R.string.reply) + ":\n" + reviewInfo.review_message);
						viewHolder.review.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								new ChatStarter(getActivity(),
										getProfile(),
										viewHolder.review,
										reviewInfo.review_message,
										false);
								return false;
							}
						});
						ReviewBean.ReplyMessageInfo replyMessageInfo = replyMessages.get(0);
						viewHolder.replyLayout.setVisibility(View.VISIBLE);
					} else {
						viewHolder.review.setText(reviewInfo.review_message);
						viewHolder.review.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								new ChatStarter(getActivity(),
										getProfile(),
										viewHolder.review,
										false);
								return false;
							}
						});
					}
				} else {
					viewHolder.review.setText(reviewInfo.review_message);
					viewHolder.review.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							new ChatStarter(getActivity(),
									getProfile(),
									viewHolder.review,
									false);
							return false;
						}
					});
				}
			}
			return convertView;
		}
		/**
		 * Caches the row's views together with a Handler. The holder is created inside getView, so
		 * the no-argument Handler is bound to that thread's looper, and loader callbacks post
		 * their image updates back to it.
		 */
		private class ViewHolder {
			ImageView trustIcon;
			ImageView avatar;
			ImageView flagIcon;
			TextView name;
			ImageView travelIcon;
			ImageView hostIcon;
			TextView area;
			ImageView expressionIcon;
			TextView review;
			TextView reviewTime;
			TextView type;
			Handler handler = new Handler();

			ImageView replyIcon;
			ImageView editReplyIcon;
			/**
			 * Keeps a reference to the latest flag listener added to this row's CountryItem.
			 */
			AvatarIconListener flagListener;
			LinearLayout replyLayout;
			ImageView replyTrustIcon;
			ImageView replyAvatar;
			ImageView replyFlagIcon;
			TextView replyName;
			TextView replyReview;
			AvatarIconListener replyFlagListener;
			LinearLayout parentLayout;
			ImageView genderIcon;
			TextView age;
			LinearLayout reviewParentLayout;
			ImageView reviewGenderIcon;
			TextView  reviewAge;

			/**
			 * Finds each view once per inflated row, and recycled rows reuse the results.
			 */
			public ViewHolder(View convertView) {
				trustIcon = (ImageView) convertView.findViewById(R.id.iv_trust);
				avatar = (ImageView) convertView.findViewById(R.id.iv_head);
				flagIcon = (ImageView) convertView.findViewById(R.id.iv_flag);
				name = (TextView) convertView.findViewById(R.id.tv_name);
				travelIcon = (ImageView) convertView.findViewById(R.id.iv_travel);
				hostIcon = (ImageView) convertView.findViewById(R.id.iv_host);
				area = (TextView) convertView.findViewById(R.id.tv_area);
				expressionIcon = (ImageView) convertView.findViewById(R.id.iv_expression);
				review = (TextView) convertView.findViewById(R.id.tv_review);
				reviewTime = (TextView) convertView.findViewById(R.id.tv_review_time);
				replyIcon = (ImageView) convertView.findViewById(R.id.iv_reply);
				editReplyIcon = (ImageView) convertView.findViewById(R.id.iv_edit_reply);
				replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply);
				replyTrustIcon = (ImageView) convertView.findViewById(R.id.iv_trust_reply);
				replyAvatar = (ImageView) convertView.findViewById(R.id.iv_head_reply);
				replyFlagIcon = (ImageView) convertView.findViewById(R.id.iv_flag_reply);
				replyName = (TextView) convertView.findViewById(R.id.tv_name_reply);
				replyReview = (TextView) convertView.findViewById(R.id.tv_review_reply);
				parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
				genderIcon = (ImageView) convertView.findViewById(R.id.iv_gender_icon);
				age = (TextView) convertView.findViewById(R.id.tv_age);
				reviewParentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent_review);
				reviewGenderIcon = (ImageView) convertView.findViewById(R.id.iv_gender_icon_review);
				reviewAge = (TextView) convertView.findViewById(R.id.tv_age_review);
				type = (TextView) convertView.findViewById(R.id.tv_type);
			}
			/**
			 * The parameter shadows the ImageView field, hence ViewHolder.this.avatar. The method
			 * registers for an asynchronous load and also reads any drawable already available.
			 * Both paths post to the handler and set the bitmap only if the view's tag still
			 * equals this URL. With no drawable at hand, the default placeholder is shown at once
			 * and may be replaced when the listener fires.
			 */
			public void loadAvatar(final String avatar) {
				final AvatarLoader avatarLoader = new AvatarLoader(avatar);
				avatarLoader.loadIcon(new IconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable drawable) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if ((ViewHolder.this.avatar.getTag() != null) && avatar.equals(ViewHolder.this.avatar.getTag())) {
									ViewHolder.this.avatar.setImageBitmap(drawable.getBitmap());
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
							if ((ViewHolder.this.avatar.getTag() != null) && avatar.equals(ViewHolder.this.avatar.getTag())) {
								ViewHolder.this.avatar.setImageBitmap(drawable.getBitmap());
							}
						}
					});
				} else {
					ViewHolder.this.avatar.setImageResource(R.drawable.default_male);
				}
			}
			/**
			 * Resolves the code through the profile's country list, and an unknown code gets the
			 * default flag. The tag is set to the item's code before the listener is added and
			 * before the ready flag is read, so both results pass the check unless the row is
			 * rebound meanwhile. When no flag is ready yet, nothing is set now and the view keeps
			 * its earlier image until the callback arrives.
			 */
			public void loadCountryFlag(String countryCode) {
				final CountryEntry ce = getProfile().getCountries().getLanguageItem(countryCode);
				if (ce != null) {
					final CountryItem countryItem = new CountryItem(getProfile(), ce);
					flagListener = new AvatarIconListener() {
						@Override
						public void onIconLoaded(final BitmapDrawable drawable) {// 国旗加载完成后的回调方法
							handler.post(new Runnable() {
								@Override
								public void run() {
									if ((flagIcon.getTag() != null) && countryItem.getCode().equals(flagIcon.getTag())) {
										flagIcon.setImageBitmap(drawable.getBitmap());
									}
								}
							});
						}
					};
					flagIcon.setTag(countryItem.getCode());
					countryItem.addListener(flagListener);
					final BitmapDrawable drawable = countryItem.getFlag();
					if (drawable != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if ((flagIcon.getTag() != null) && countryItem.getCode().equals(flagIcon.getTag())) {
									flagIcon.setImageBitmap(drawable.getBitmap());
								}
							}
						});
					}
				} else {
					flagIcon.setImageResource(R.drawable.ic_flag_default);
				}
			}

			/**
			 * Follows the same flow as loadAvatar for the reply avatar, checking the tag of
			 * replyAvatar.
			 */
			public void loadReplyAvatar(final String avatar) {
				final AvatarLoader avatarLoader = new AvatarLoader(avatar);
				avatarLoader.loadIcon(new IconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable drawable) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if ((replyAvatar.getTag() != null) && avatar.equals(replyAvatar.getTag())) {
									replyAvatar.setImageBitmap(drawable.getBitmap());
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
							if ((replyAvatar.getTag() != null) && avatar.equals(replyAvatar.getTag())) {
								replyAvatar.setImageBitmap(drawable.getBitmap());
							}
						}
					});
				} else {
					replyAvatar.setImageResource(R.drawable.default_male);
				}
			}

			/**
			 * Follows the same flow as loadCountryFlag for the reply flag, with its own listener
			 * field and tag.
			 */
			public void loadReplyFlag(String countryCode) {
				final CountryEntry ce = getProfile().getCountries().getLanguageItem(countryCode);
				if (ce != null) {
					final CountryItem countryItem = new CountryItem(getProfile(), ce);
					replyFlagListener = new AvatarIconListener() {
						@Override
						public void onIconLoaded(final BitmapDrawable drawable) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if ((replyFlagIcon.getTag() != null) && countryItem.getCode().equals(replyFlagIcon.getTag())) {
										replyFlagIcon.setImageBitmap(drawable.getBitmap());
									}
								}
							});
						}
					};
					replyFlagIcon.setTag(countryItem.getCode());
					countryItem.addListener(replyFlagListener);
					final BitmapDrawable drawable = countryItem.getFlag();
					if (drawable != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if ((replyFlagIcon.getTag() != null) && countryItem.getCode().equals(replyFlagIcon.getTag())) {
									replyFlagIcon.setImageBitmap(drawable.getBitmap());
								}
							}
						});
					}
				} else {
					replyFlagIcon.setImageResource(R.drawable.ic_flag_default);
				}
			}
		}

	}

}
