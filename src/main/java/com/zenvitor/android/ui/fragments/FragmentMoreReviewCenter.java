/*
 * Shows a paged, pull-to-refresh list of the reviews other users left, fetched with the API action
 * "GetOthersReviewsMe" for the user set through setOtherUserId. onResume and pull-down load page
 * 1, and pull-up asks for the page after the last one loaded. loadReviews lets only one request
 * run at a time through the loading flag. It raises pageNum before each request and lowers it
 * again when a page comes back empty or fails, so pageNum stays at the last page that filled the
 * list. Each response replaces or extends the reviews list that ReviewAdapter reads, and
 * ReviewHolder loads avatars and flags off the main path, applying an image only while the view's
 * tag still matches.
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
import com.zenvitor.android.bean.ReviewBean.ReplyMessageInfo;
import com.zenvitor.android.bean.ReviewBean.ReviewInfos;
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
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class FragmentMoreReviewCenter extends HPFragment{

	private PullToRefreshListView listview;
	private ReviewAdapter adapter;

	/**
	 * Sent as the OthersUserId request parameter, so it must be set through setOtherUserId before
	 * onResume issues the first request.
	 */
	public String OthersUserId;
	/**
	 * Read directly by ReviewAdapter on each call. A first-page response reassigns this field, and
	 * the adapter sees the new list because it reads the field, not a copy.
	 */
	private ArrayList<ReviewInfos> reviews = new ArrayList<ReviewInfos>();
	private ArrayList<ReplyMessageInfo> replyMessages;
	private ArrayList<ReplyMessageInfo> byReplyMessages;

	/**
	 * Number of the last page requested and not rolled back; 0 means nothing is loaded yet, and
	 * loadReviews requests pageNum + 1.
	 */
	private int pageNum = 0;
	/**
	 * Records which way the user last pulled: true for pull-down (start over), false for pull-up
	 * (next page).
	 */
	boolean refreshing = true;
	private View noResultView;
	private View loadingView;
	private ImageView travelImage;
	private RotateAnimation mAnimation;
	/**
	 * True from the moment a request is sent until its onSuccess runs; while true, loadReviews
	 * returns without doing anything.
	 */
	private boolean loading = false;
	private TextView reviewTextView;

	
	public void setOtherUserId(String otherUserId) {
		OthersUserId = otherUserId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.fragment_content,
				null);
		listview = (PullToRefreshListView) rootView.findViewById(R.id.lv_list);
		noResultView = rootView.findViewById(R.id.iv_no_find_travel);
		loadingView = rootView.findViewById(R.id.animation_show);
		reviewTextView = (TextView) rootView.findViewById(R.id.review_text);
		travelImage = (ImageView) rootView.findViewById(R.id.travel);
		// The returned animation is kept so the response handler can cancel it once the list or
		// the no-result view is shown.
		mAnimation = AppUtils.startRotation(travelImage);
		adapter = new ReviewAdapter();
		listview.setAdapter(adapter);
		// BOTH enables both pull directions, which feed the two callbacks of the listener below.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position - 1 >= reviews.size()) {
				}
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes loadReviews request page 1, and the success path then
				// replaces the list instead of appending.
				pageNum = 0;
				refreshing = true;
				loadReviews(pageNum);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// pageNum is left as is, so the next page is requested: after pages 1 and 2 have
				// loaded, pageNum is 2 and page 3 is asked for.
				refreshing = false;
				loadReviews(pageNum);
			}
		});

		return rootView;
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
		// Every resume reloads page 1, which replaces whatever list was showing.
		loadFirstPage();
		adapter.notifyDataSetChanged();
	}

	private void loadFirstPage() {
		loadReviews(0);
	}

	/**
	 * The argument is the last page already loaded; the request asks for one more. For example,
	 * loadReviews(0) sets pageNum to 1 and asks for page 1.
	 */
	public void loadReviews(int pageNum) {

		// While a request is in flight the call is dropped, and the argument is not stored either.
		if (!loading) {
			this.pageNum = pageNum;
			this.pageNum++;
			loading = true;
			// The signature is built from the profile and the same action name that is sent as the
			// "action" parameter.
			String signature = DisplayFormatter.buildSignature(getProfile(),
					"GetOthersReviewsMe");
			RequestParams params = new RequestParams();
			params.put("BundleID",
					My.Application.getBundleId());
			// The session parameter is added only when a session id exists and is not empty.
			if (null != AppUtils.getSessionId(ProgramHelper.getContext())
					&& !"".equals(AppUtils.getSessionId(ProgramHelper
							.getContext()))) {
				params.put("session",
						AppUtils.getSessionId(ProgramHelper.getContext()));
			}
			HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager
					.url(AppUtils.getApiBaseUrl())
					.tag(this)
					.params("signature", signature)
					.params("action", "GetOthersReviewsMe")
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
					.params("UserId", DisplayFormatter.getUserId(getProfile()))
					.params("pageNum", String.valueOf(this.pageNum))
					.params("FromFlag", "hosters")
					.params("OthersUserId", OthersUserId)
					.cacheMode(RequestMode.DEFAULT)
					.execute(new JsonCallback<ReviewBean>(ReviewBean.class) {

						@Override
						public void onSuccess(boolean success, ReviewBean entity,
								Request request, Response response) {
							// Cleared before any branch runs, so every outcome below allows the
							// next request.
							loading = false;
							if (response != null) {
								if (response.isSuccessful()) {

									if (entity != null && entity.list != null
											&& entity.list.size() > 0) {
										
										// mAnimation is assigned in onCreateView, so in practice
										// these visibility changes run whenever a non-empty page
										// arrives.
										if (mAnimation != null) {
											mAnimation.cancel();
											listview.setVisibility(View.VISIBLE);
											noResultView.setVisibility(View.GONE);
											loadingView.setVisibility(View.GONE);
										}
										// Page 1 replaces the list, and later pages append to it.
										// The old list is cleared and then the field is pointed at
										// the response's list.
										if (FragmentMoreReviewCenter.this.pageNum == 1) {
											reviews.clear();
											reviews = entity.list;
										} else {
											reviews.addAll(entity.list);
										}

										adapter.notifyDataSetChanged();
										listview.onRefreshComplete();
									} else {

										// Only an empty first page switches to the no-result view
										// with the from_host_review text; an empty later page just
										// ends the pull.
										if (FragmentMoreReviewCenter.this.pageNum == 1) {
											if (mAnimation != null) {
												mAnimation.cancel();
												reviewTextView.setText(ProgramHelper.getString(R.string.from_host_review));
												listview.setVisibility(View.GONE);
												noResultView.setVisibility(View.VISIBLE);
												loadingView.setVisibility(View.GONE);
											}
										}

										// Undoes the increment from loadReviews. For example, if
										// page 3 comes back empty, pageNum drops to 2 and the next
										// pull-up asks for page 3 again.
										FragmentMoreReviewCenter.this.pageNum--;

										adapter.notifyDataSetChanged();
										listview.onRefreshComplete();

									}
								} else {
									// A non-success HTTP status rolls back the page the same way
									// but leaves the views as they are.
									FragmentMoreReviewCenter.this.pageNum--;
									listview.onRefreshComplete();
								}
							} else {
								// With no response at all, the no-result view is shown only when
								// nothing is listed yet, so rows already loaded stay visible.
								if (mAnimation != null && reviews.isEmpty()) {
									mAnimation.cancel();
									listview.setVisibility(View.GONE);
									noResultView.setVisibility(View.VISIBLE);
									loadingView.setVisibility(View.GONE);
								}

								FragmentMoreReviewCenter.this.pageNum--;
								listview.onRefreshComplete();

							}

						}
					});
		}

	}

	/**
	 * Binds rows straight from the fragment's reviews field; each row is one ReviewInfos item plus
	 * at most its first reply.
	 */
	class ReviewAdapter extends BaseAdapter {

		/**
		 * Set during getView to 1 (no host or traveler id), 2 (author is the host) or 3 (author is
		 * the traveler). Because it belongs to the adapter, it holds the value from the last row
		 * bound.
		 */
		private int replyType;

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
			final ReviewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_fragment_review, null);
				holder = new ReviewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ReviewHolder) convertView.getTag();
			}

			// The edit-reply icon is hidden on every row.
			holder.editReplyIcon.setVisibility(View.GONE);
			
			final ReviewInfos reviewInfo = reviews.get(position);
			if (reviewInfo != null) {
				
				// The level comes from five visibility and suspension fields. The chain below
				// handles 8, 4, 2 and 1, and any other value leaves the avatar and flag images as
				// the recycled row had them.
				int accessLevel = PermissionChecker.computeAccessLevel(reviewInfo.user_show_hide, reviewInfo.user_restrictions, reviewInfo.user_profiletype, reviewInfo.user_susp, reviewInfo.user_suspsrv);
				// Clearing both tags makes image loads still pending for this view's previous row
				// fail their tag check, so they are dropped.
				holder.headIcon.setTag(null);
				holder.flagIcon.setTag(null);
				// Levels 8 and 4 use fixed avatar drawables with the default flag; level 2 loads
				// the country flag with the group avatar; level 1 loads the flag and the user's
				// own avatar.
				if (accessLevel == 8) {
					holder.headIcon.setImageResource(R.drawable.ic_user_dele);
					holder.flagIcon.setImageResource(R.drawable.ic_flag_default);// 删除
				} else if (accessLevel == 4) {
					holder.headIcon.setImageResource(R.drawable.ic_user_avatar_banned);
					holder.flagIcon.setImageResource(R.drawable.ic_flag_default);// 封号
				} else if (accessLevel == 2) {
					holder.loadFlag(reviewInfo.user_country);
					holder.headIcon.setImageResource(R.drawable.avatar_group);// 显示
				} else if (accessLevel == 1) {
					holder.loadFlag(reviewInfo.user_country);
					String user_avartar_url = reviewInfo.user_avartar_url;
					if (user_avartar_url != null
							&& !"".equals(user_avartar_url)) {
						// The tag is set before loading because the loader's callbacks apply the
						// image only when the tag equals this URL.
						holder.headIcon.setTag(user_avartar_url);
						holder.loadHeadAvatar(user_avartar_url);
					} else {
						// With an empty URL the tag stays null, so neither loader callback can
						// apply an image and the icon is not changed here.
						holder.loadHeadAvatar("");
					}
				}
					
				holder.nameText.setText(DisplayFormatter.joinNames(reviewInfo.user_first_name, reviewInfo.user_last_name));
				
				DisplayFormatter.setStarBadge(holder.trustIcon, reviewInfo.user_is_vip,
						reviewInfo.user_auth_flag);
				
				// Either a non-empty host id or a non-empty traveler id enables the role badges.
				// When user_id matches neither id, the icons and replyType keep what the recycled
				// row had.
				if ((!"".equals(reviewInfo.hoster_user_id)
						&& reviewInfo.hoster_user_id != null)
						|| (!"".equals(reviewInfo.traveler_user_id)
						&& reviewInfo.traveler_user_id != null)) {
					// user_id is dereferenced here, so this branch expects it to be non-null.
					if (reviewInfo.user_id.equals(reviewInfo.hoster_user_id)) {
						holder.travelIcon.setVisibility(View.GONE);
						holder.hostIcon.setVisibility(View.VISIBLE);
						replyType = 2;
					} else if (reviewInfo.user_id.equals(reviewInfo.traveler_user_id)) {
						holder.travelIcon.setVisibility(View.VISIBLE);
						holder.hostIcon.setVisibility(View.GONE);
						replyType = 3;
					}
				} else {
					holder.travelIcon.setVisibility(View.GONE);
					holder.hostIcon.setVisibility(View.GONE);
					replyType = 1;
				}
				
				DisplayFormatter.setGenderView(reviewInfo.user_gender, reviewInfo.user_birthday, holder.parentLayout,holder.genderIcon, holder.ageText);
				DisplayFormatter.setCityText(reviewInfo.user_location,reviewInfo.user_city, holder.areaText);
				holder.reviewTimeText.setText(DateFormatter.formatDateTime(reviewInfo.date_time));

				// recycled rows may still have the icon hidden
				holder.expressionIcon.setVisibility(View.VISIBLE);
				// Ratings arrive as strings: "0" maps to smile, "1" to calm, "2" to upset, and any
				// other value, null included, hides the icon.
				if ("0".equals(reviewInfo.review_rating)) {
					
					holder.expressionIcon.setImageResource(R.drawable.ic_review_smile);
				} else if ("1".equals(reviewInfo.review_rating)) {
					
					holder.expressionIcon.setImageResource(R.drawable.ic_review_calm);
				} else if ("2".equals(reviewInfo.review_rating)) {
					
					holder.expressionIcon.setImageResource(R.drawable.ic_review_upset);
				} else {
					holder.expressionIcon.setVisibility(View.GONE);
				}
				// A null reply_message_info is handled by the fallback in the else branch below.
				{
					// A reply from reply_message_info is preferred. If there is none,
					// by_reply_message_info is tried, and if both are empty the row shows only the
					// review text.
					replyMessages = reviewInfo.reply_message_info;
					if (replyMessages != null && replyMessages.size() > 0
							&& replyMessages.get(0) != null) {
						// In this branch the review text gets the reply label and a newline as a
						// prefix; the by_reply branch below uses ":" without a newline.
						holder.reviewText.setText(ProgramHelper
								.getString(R.string.reply) + ":\n"
								+ reviewInfo.review_message);
						// A long press opens ChatStarter with the review message. Returning false
						// leaves the long press unconsumed for the view.
						holder.reviewText
								.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										new ChatStarter(getActivity(),
												getProfile(),
												holder.reviewText,
												reviewInfo.review_message,
												false);
										return false;
									}
								});

						// Only the first reply is shown, even when the list holds more.
						ReplyMessageInfo replyMessageInfo = replyMessages
								.get(0);

						// The reply icon is hidden in all three branches; the reply layout is
						// shown only when a reply exists.
						holder.replyIcon.setVisibility(View.GONE);
						holder.replyLayout.setVisibility(View.VISIBLE);

						
						// The reply's author goes through the same level-to-image mapping as the
						// review's author, but against the reply views.
						int replyAccessLevel = PermissionChecker.computeAccessLevel(replyMessageInfo.user_show_hide, replyMessageInfo.user_restrictions, replyMessageInfo.user_profiletype, replyMessageInfo.user_susp, replyMessageInfo.user_suspsrv);
						if (replyAccessLevel == 8) {
							holder.headReplyIcon.setImageResource(R.drawable.ic_user_dele);
							holder.flagReplyIcon.setImageResource(R.drawable.ic_flag_default);// 删除
						} else if (replyAccessLevel == 4) {
							holder.headReplyIcon.setImageResource(R.drawable.ic_user_avatar_banned);
							holder.flagReplyIcon.setImageResource(R.drawable.ic_flag_default);// 封号
						} else if (replyAccessLevel == 2) {
							holder.loadReplyFlag(replyMessageInfo.user_country);
							holder.headReplyIcon.setImageResource(R.drawable.avatar_group);// 显示
						} else if (replyAccessLevel == 1) {
							holder.loadReplyFlag(replyMessageInfo.user_country);
							String user_avartar_url = replyMessageInfo.user_avartar_url;
							if (user_avartar_url != null
									&& !"".equals(user_avartar_url)) {
								holder.headReplyIcon.setTag(user_avartar_url);
								holder.loadReplyHeadAvatar(user_avartar_url);
							} else {
								holder.loadReplyHeadAvatar("");
							}
						}

							
						holder.nameReplyText.setText(DisplayFormatter.joinNames(
								replyMessageInfo.user_first_name,
								replyMessageInfo.user_last_name));

							
						// The gender and age in the reply area come from the review's by_user
						// fields, not from replyMessageInfo.
						DisplayFormatter.setGenderView(reviewInfo.by_user_gender, reviewInfo.by_user_birthday, holder.parentReviewLayout,holder.genderReviewIcon, holder.ageReviewText);
						
						DisplayFormatter.setStarBadge(holder.trustReplyIcon, replyMessageInfo.user_is_vip,
								replyMessageInfo.user_auth_flag);
						holder.reviewReplyText
								.setText(replyMessageInfo.review_message	);
						holder.reviewReplyText
								.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										// Unlike the review-text handler, this ChatStarter call
										// gets no message string.
										new ChatStarter(getActivity(),
												getProfile(),
												holder.reviewReplyText,
												false);
										return false;
									}
								});

					} else {

						// Fallback source for the reply when reply_message_info has no usable
						// first entry.
						byReplyMessages = reviewInfo.by_reply_message_info;
						if (byReplyMessages != null && byReplyMessages.size() > 0
								&& byReplyMessages.get(0) != null) {
							holder.reviewText.setText(ProgramHelper.getString(R.string.reply)
									+ ":" + reviewInfo.review_message);
							holder.reviewText
									.setOnLongClickListener(new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											new ChatStarter(getActivity(),
													getProfile(),
													holder.reviewText,
													reviewInfo.review_message,
													false);
											return false;
										}
									});
							ReplyMessageInfo replyMessageInfo = byReplyMessages.get(0);
							holder.replyIcon.setVisibility(View.GONE);
							holder.replyLayout.setVisibility(View.VISIBLE);
							int replyAccessLevel = PermissionChecker.computeAccessLevel(replyMessageInfo.user_show_hide, replyMessageInfo.user_restrictions, replyMessageInfo.user_profiletype, replyMessageInfo.user_susp, replyMessageInfo.user_suspsrv);
							if (replyAccessLevel == 8) {
								holder.headReplyIcon.setImageResource(R.drawable.ic_user_dele);
								holder.flagReplyIcon.setImageResource(R.drawable.ic_flag_default);// 删除
							} else if (replyAccessLevel == 4) {
								holder.headReplyIcon.setImageResource(R.drawable.ic_user_avatar_banned);
								holder.flagReplyIcon.setImageResource(R.drawable.ic_flag_default);// 封号
							} else if (replyAccessLevel == 2) {
								holder.loadReplyFlag(replyMessageInfo.user_country);
								holder.headReplyIcon.setImageResource(R.drawable.avatar_group);// 显示
							} else if (replyAccessLevel == 1) {
								holder.loadReplyFlag(replyMessageInfo.user_country);
								String user_avartar_url = replyMessageInfo.user_avartar_url;
								if (user_avartar_url != null
										&& !"".equals(user_avartar_url)) {
									holder.headReplyIcon.setTag(user_avartar_url);
									holder.loadReplyHeadAvatar(user_avartar_url);
								} else {
									holder.loadReplyHeadAvatar("");
								}
							}

							holder.nameReplyText.setText(DisplayFormatter.joinNames(
											replyMessageInfo.user_first_name,
											replyMessageInfo.user_last_name));

							DisplayFormatter.setGenderView(reviewInfo.by_user_gender, reviewInfo.by_user_birthday, holder.parentReviewLayout,holder.genderReviewIcon, holder.ageReviewText);
							
							DisplayFormatter.setStarBadge(holder.trustReplyIcon, replyMessageInfo.user_is_vip,
									replyMessageInfo.user_auth_flag);
							holder.reviewReplyText.setText(replyMessageInfo.review_message);
							holder.reviewReplyText.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									new ChatStarter(getActivity(),getProfile(),holder.reviewReplyText,false);
									return false;
								}
							});
						}
						else{
							// No reply of either kind: the plain message is shown and the reply
							// layout is hidden, so a recycled row loses its old reply.
							holder.reviewText.setText(reviewInfo.review_message);
							holder.replyIcon.setVisibility(View.GONE);
							holder.replyLayout
									.setVisibility(View.GONE);
							holder.reviewText
									.setOnLongClickListener(new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											new ChatStarter(getActivity(),
													getProfile(),
													holder.reviewText,
													false);
											return false;
										}
									});
							
						}
					}

				}
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView avoids repeated lookups, and holds the async loaders
	 * that update them.
	 */
	private class ReviewHolder {

		ImageView trustIcon;
		ImageView headIcon;
		ImageView flagIcon;
		ImageView hostIcon;
		ImageView travelIcon;
		TextView nameText;
		TextView areaText;
		TextView reviewText;
		TextView reviewTimeText;
		ImageView expressionIcon;
		ImageView replyIcon;
		ImageView editReplyIcon;

		LinearLayout replyLayout;
		ImageView trustReplyIcon;
		ImageView headReplyIcon;
		ImageView flagReplyIcon;
		TextView nameReplyText;
		TextView reviewReplyText;

		LinearLayout parentLayout;
		ImageView genderIcon;
		TextView ageText;
		
		LinearLayout parentReviewLayout;
		ImageView genderReviewIcon;
		TextView ageReviewText;
		TextView typeText;
		/**
		 * Listener fields are replaced on each load call, so they refer only to the most recent
		 * flag request for this holder.
		 */
		AvatarIconListener replyFlagCallback;
		AvatarIconListener flagCallback;
		/**
		 * Created in getView on the list's thread, so posted runnables update the views on that
		 * same thread.
		 */
		Handler handler = new Handler();
		
		public ReviewHolder(View view) {

			trustIcon = (ImageView) view
					.findViewById(R.id.iv_trust);
			headIcon = (ImageView) view
					.findViewById(R.id.iv_head);
			flagIcon = (ImageView) view
					.findViewById(R.id.iv_flag);
			hostIcon = (ImageView) view
					.findViewById(R.id.iv_host);
			travelIcon = (ImageView) view
					.findViewById(R.id.iv_travel);
			nameText = (TextView) view.findViewById(R.id.tv_name);
			areaText = (TextView) view.findViewById(R.id.tv_area);
			reviewText = (TextView) view.findViewById(R.id.tv_review);
			reviewTimeText = (TextView) view
					.findViewById(R.id.tv_review_time);
			expressionIcon = (ImageView) view
					.findViewById(R.id.iv_expression);
			replyIcon = (ImageView) view
					.findViewById(R.id.iv_reply);
			editReplyIcon = (ImageView) view
					.findViewById(R.id.iv_edit_reply);

			replyLayout = (LinearLayout) view.findViewById(R.id.ll_reply);
			trustReplyIcon = (ImageView) view
					.findViewById(R.id.iv_trust_reply);
			headReplyIcon = (ImageView) view
					.findViewById(R.id.iv_head_reply);
			flagReplyIcon = (ImageView) view
					.findViewById(R.id.iv_flag_reply);
			nameReplyText = (TextView) view
					.findViewById(R.id.tv_name_reply);
			reviewReplyText = (TextView) view
					.findViewById(R.id.tv_review_reply);

			parentLayout = (LinearLayout) view
					.findViewById(R.id.ll_parent);
			genderIcon = (ImageView) view.findViewById(R.id.iv_gender_icon);
			ageText = (TextView) view.findViewById(R.id.tv_age);
			
			parentReviewLayout = (LinearLayout) view
					.findViewById(R.id.ll_parent_review);
			genderReviewIcon = (ImageView) view.findViewById(R.id.iv_gender_icon_review);
			ageReviewText = (TextView) view.findViewById(R.id.tv_age_review);
			
			typeText = (TextView) view.findViewById(R.id.tv_type);

			
		}
		
		/**
		 * Callers set headIcon's tag to the URL first. An async listener is registered, and then
		 * any drawable the loader already holds is posted too. Both paths check the tag, so a row
		 * rebound to another URL ignores late images.
		 */
		public void loadHeadAvatar(final String url){
			final AvatarLoader avatarLoader = new AvatarLoader(url);
			avatarLoader.loadIcon(new IconListener() {
				@Override
				public void onIconLoaded(final BitmapDrawable drawable) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (headIcon.getTag() != null && url.equals(headIcon.getTag())){
								headIcon.setImageBitmap(drawable.getBitmap());
							}
						}
					});
				}
			});
			// The cached image is also posted rather than set directly, so it passes the same tag
			// check on the handler's thread.
			final BitmapDrawable cachedDrawable = avatarLoader.getDrawable();
			if (cachedDrawable != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (headIcon.getTag() != null && url.equals(headIcon.getTag())){
							headIcon.setImageBitmap(cachedDrawable.getBitmap());
						}
					}
				});
			}
		}
		
		/**
		 * Looks up the country by code. An unknown code does nothing: the tag stays null from
		 * getView and the flag keeps its current image.
		 */
		public void loadFlag(String code){
			CountryEntry countryEntry = getProfile().getCountryCatalog().getLanguageItem(code);
			if (countryEntry != null){
				final CountryItem countryItem = new CountryItem(getProfile(), countryEntry); 
				flagCallback = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable drawable) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (flagIcon.getTag() != null && countryItem.getCode().equals(flagIcon.getTag())){
									flagIcon.setImageBitmap(drawable.getBitmap());
								}
							}
						});
					}
				};
				// The tag is set before the listener is added, so a callback that fires right away
				// already matches the country code.
				flagIcon.setTag(countryItem.getCode());
				countryItem.addListener(flagCallback);
				final BitmapDrawable cachedDrawable = countryItem.getFlag();
				if (cachedDrawable != null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (flagIcon.getTag() != null && countryItem.getCode().equals(flagIcon.getTag())){
								flagIcon.setImageBitmap(cachedDrawable.getBitmap());
							}
						}
					});
				}
			}
		}
		
		/**
		 * Same pattern as loadHeadAvatar but for the reply's avatar; the caller sets
		 * headReplyIcon's tag to the URL first.
		 */
		public void loadReplyHeadAvatar(final String url){
			final AvatarLoader avatarLoader = new AvatarLoader(url);
			avatarLoader.loadIcon(new IconListener() {
				@Override
				public void onIconLoaded(final BitmapDrawable drawable) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (headReplyIcon.getTag() != null && url.equals(headReplyIcon.getTag())){
								headReplyIcon.setImageBitmap(drawable.getBitmap());
							}
						}
					});
				}
			});
			final BitmapDrawable cachedDrawable = avatarLoader.getDrawable();
			if (cachedDrawable != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (headReplyIcon.getTag() != null && url.equals(headReplyIcon.getTag())){
							headReplyIcon.setImageBitmap(cachedDrawable.getBitmap());
						}
					}
				});
			}
		}
		
		/**
		 * Same pattern as loadFlag, applied to the reply's flag view and callback field.
		 */
		public void loadReplyFlag(String code){
			CountryEntry countryEntry = getProfile().getCountryCatalog().getLanguageItem(code);
			if (countryEntry != null){
				final CountryItem countryItem = new CountryItem(getProfile(), countryEntry); 
				replyFlagCallback = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable drawable) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (flagReplyIcon.getTag() != null && countryItem.getCode().equals(flagReplyIcon.getTag())){
									flagReplyIcon.setImageBitmap(drawable.getBitmap());
								}
							}
						});
					}
				};
				// This is the only place flagReplyIcon's tag is set; getView does not clear it
				// before binding a reply.
				flagReplyIcon.setTag(countryItem.getCode());
				countryItem.addListener(replyFlagCallback);
				final BitmapDrawable cachedDrawable = countryItem.getFlag();
				if (cachedDrawable != null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (flagReplyIcon.getTag() != null && countryItem.getCode().equals(flagReplyIcon.getTag())){
								flagReplyIcon.setImageBitmap(cachedDrawable.getBitmap());
							}
						}
					});
				}
			}
		}
	}

}
