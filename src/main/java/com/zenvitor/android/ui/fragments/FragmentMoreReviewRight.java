/*
 * Shows, in a pull-to-refresh list, the reviews other users have written about one user, loaded
 * page by page from the API action GetOthersReviewsMe. Each return to the foreground and each
 * pull-down request page one and replace the list, while a pull-up requests the page after pageNum
 * and appends it. loadReviews shares the reviews list, pageNum and the loading flag with its
 * response callback and with ReviewAdapter, which reads reviews on every call. ReviewAdapter binds
 * each review, and its first reply if there is one, into a recycled row through ReviewViewHolder.
 * The holder's loaders post images back to the UI thread and drop them if the view's tag has
 * changed in the meantime.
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
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityEditReivew;
import com.zenvitor.android.ui.activities.ActivityWriteReviews;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Request;

public class FragmentMoreReviewRight extends HPFragment {

	private PullToRefreshListView reviewList;
	private ReviewAdapter reviewAdapter;
    private ArrayList<ReviewBean.ReviewInfos> reviews = new ArrayList<>();
	/**
	 * Page number of the last request, counted from 1, and 0 before any load. loadReviews stores
	 * page + 1 here, and the callback steps it back by one when a page brings nothing or fails, so
	 * the next pull-up asks for that same page again.
	 */
	private int pageNum = 0;
	boolean refreshing = true;
	/**
	 * Set when a request starts and cleared first thing in its callback. While it is set, any
	 * further loadReviews call returns at once without sending anything, so only one request is
	 * ever in flight.
	 */
	private boolean loading = false;
	/**
	 * Spin on the travel image started in onCreateView, which the callback cancels once the first
	 * result or failure is known. Nothing here sets it back to null, so its null checks depend
	 * only on what AppUtils.startRotation returned.
	 */
	private RotateAnimation loadingAnimation;
	private ImageView travelImage;
	private View noFindView;
	private LinearLayout searchHostsLayout;
	private String othersUserId;
    private int replyType;
    private View animationView;
    private TextView reviewText;
    /**
     * These are fragment fields, not per-row state: binding a row overwrites them, so they hold
     * the lists of whichever row was bound last.
     */
    private ArrayList<ReviewBean.ReplyMessageInfo> replyMessages;
    private ArrayList<ReviewBean.ReplyMessageInfo> byReplyMessages;

	/**
	 * The value in place when loadReviews runs is sent as OthersUserId and compared with the
	 * signed-in user's id to decide whether the write-review entry shows, so it has to be set
	 * before the first load in onResume.
	 */
	public void setOthersUserId(String othersUserId) {
		this.othersUserId = othersUserId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(), R.layout.fragment_content, null);
		reviewList = (PullToRefreshListView) contentView.findViewById(R.id.lv_list);
		noFindView = contentView.findViewById(R.id.iv_no_find_travel);
		animationView = contentView.findViewById(R.id.animation_show);
		reviewText = (TextView) contentView.findViewById(R.id.review_text);
		searchHostsLayout = (LinearLayout) contentView.findViewById(R.id.ll_search_hosts);
		travelImage = (ImageView) contentView.findViewById(R.id.travel);
		// startRotation starts the spin and returns the animation that the response callback later
		// cancels.
		loadingAnimation = AppUtils.startRotation(travelImage);

		reviewAdapter = new ReviewAdapter();
		reviewList.setAdapter(reviewAdapter);
		// BOTH enables both gestures: pull-down reloads from page one and pull-up fetches the next
		// page.
		reviewList.setMode(PullToRefreshBase.Mode.BOTH);
		searchHostsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the write-review screen aimed at the user whose reviews are listed,
				// passing that user's id as by_user_id and tag "1".
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivityWriteReviews.class);
				intent.putExtra("tag", "1");
				intent.putExtra("by_user_id", othersUserId);
				startActivity(intent);
			}
		});

		reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// PullToRefreshListView adds its own header view as the first list position, so
				// list position i corresponds to reviews index i - 1.
				if (i - 1 >= reviews.size()) {
                }
            }
        });

		reviewList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				// loadReviews(0) turns page 0 into a request for page 1, and a page-one result
				// replaces the list instead of appending to it.
				pageNum = 0;
				refreshing = true;
				loadReviews(pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				// pageNum still holds the last page loaded, so passing it makes loadReviews ask
				// for the next one. With pages 1 and 2 shown, pageNum is 2 and the request carries
				// pageNum=3.
				refreshing = false;
				loadReviews(pageNum);
			}
		});

		return contentView;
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
		// Reloads page one each time the fragment comes back to the foreground. If a request is
		// still in flight, loadReviews ignores this call.
		reloadReviews();
		reviewAdapter.notifyDataSetChanged();
	}

	private void reloadReviews() {
		loadReviews(0);
	}

	/**
	 * Requests page page + 1 of the reviews about othersUserId and returns at once; results arrive
	 * in the JsonCallback, which updates reviews, pageNum and the visible views. The guard comes
	 * before the increment, so a rejected call leaves pageNum untouched.
	 */
	public void loadReviews(int page) {
		if (loading) {
			return;
		}
		pageNum = page;
		pageNum++;
		loading = true;
		// The signature is built from the current profile and the same action name that is sent as
		// the action parameter below.
		String signature = DisplayFormatter.buildSignature(getProfile(), "GetOthersReviewsMe");
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
            params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        // tag(this) links the request to this fragment for the cancel in onDestroy. pageNum is
        // sent as a decimal string after the increment, so the first request sends "1".
        HttpClientManager.url(AppUtils
                .getApiBaseUrl()).tag(this).addParam("signature", signature)
                .addParam("action", "GetOthersReviewsMe")
                .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
                .addParam("pageNum", String.valueOf(pageNum))
                .addParam("FromFlag", "visitor").addParam("OthersUserId", othersUserId)
                .setMode(RequestMode.DEFAULT).execute(new JsonCallback<ReviewBean>(ReviewBean.class) {
			@Override
			public void onResponse(boolean success, ReviewBean reviewBean, Request request, Response response) {
				// Cleared before any branch runs, so a later pull can start a new request whatever
				// happens below.
				loading = false;
				// A null response means no HTTP reply arrived at all. It and an error status take
				// the failure branch at the bottom.
				if (response != null && response.isSuccessful()) {
					if (response.isSuccessful()) {
						// Only a non-empty list counts as a page of results. A null bean, a null
						// list and an empty list all take the no-results branch.
						if (reviewBean != null && reviewBean.list != null && reviewBean.list.size() > 0) {
							// When the listed user is the signed-in user, the write-review entry
							// is hidden.
							if (DisplayFormatter.getUserId(getProfile()).equals(othersUserId)) {
								searchHostsLayout.setVisibility(View.GONE);
							}
							// The first results end the loading state: the spinner stops, the list
							// appears, and the placeholder and animation view are hidden. Later
							// pages repeat the same view changes.
							if (loadingAnimation != null) {
								loadingAnimation.cancel();
								reviewList.setVisibility(View.VISIBLE);
								noFindView.setVisibility(View.GONE);
								animationView.setVisibility(View.GONE);
							}

							// Page one replaces the list by pointing reviews at the response list,
							// which the adapter picks up because it reads the field on every call;
							// later pages append. For example, pages 1 and 2 of ten reviews each
							// give 20 rows, and a pull-down after that leaves only the ten from
							// the new page one.
							if (pageNum == 1) {
								reviews.clear();
								reviews = reviewBean.list;
							} else {
								reviews.addAll(reviewBean.list);
							}

							reviewAdapter.notifyDataSetChanged();

							// onRefreshComplete returns the pull-to-refresh header or footer to
							// its resting state.
							reviewList.onRefreshComplete();
                        } else {
                            // Only an empty first page swaps the list for the placeholder. An
                            // empty later page keeps the rows already shown and only undoes the
                            // page increment.
                            if (pageNum == 1 && loadingAnimation != null) {
                                loadingAnimation.cancel();
                                // The placeholder text is the two string resources joined with no
                                // separator.
                                reviewText.setText(ProgramHelper.getStringRes(R.string.from_friends_review) + ProgramHelper.getStringRes(R.string.fist_review));
                                reviewList.setVisibility(View.GONE);
                                noFindView.setVisibility(View.VISIBLE);
                                // Unlike the results path, this one also sets the entry visible
                                // when the listed user is someone else.
                                if (DisplayFormatter.getUserId(getProfile()).equals(othersUserId)) {
                                    searchHostsLayout.setVisibility(View.GONE);
                                } else {
                                    searchHostsLayout.setVisibility(View.VISIBLE);
                                }
                                animationView.setVisibility(View.GONE);
                            }

                            // nothing new arrived, so stay on the previous page
                            pageNum--;
                        }

                        // Runs after both the results and the no-results paths, so the list is
                        // redrawn and the refresh indicator reset once more.
                        reviewAdapter.notifyDataSetChanged();
                        reviewList.onRefreshComplete();
                    }
                } else {
                    // On network failure or an error status with no review shown, the placeholder is
                    // shown with the write-review entry visible, whoever the profile belongs to.
                    if (loadingAnimation != null && reviews.isEmpty()) {
                        loadingAnimation.cancel();
                        reviewList.setVisibility(View.GONE);
                        noFindView.setVisibility(View.VISIBLE);
                        searchHostsLayout.setVisibility(View.VISIBLE);
                        animationView.setVisibility(View.GONE);
                    }

                    // A failed pull-down leaves pageNum at 0, so the next pull-up calls
                    // loadReviews(0) and asks for page 1. A failed pull-up after page 2 leaves
                    // pageNum at 2, and the next pull-up retries page 3.
                    pageNum--;
                    reviewList.onRefreshComplete();
                }
			}
		});
	}

	/**
	 * Reads the fragment's reviews field on every call, so when the callback reassigns that field,
	 * the next notifyDataSetChanged shows the new list. Positions here are adapter indexes, with
	 * no header offset.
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
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			final ReviewViewHolder holder;

			// Rows are recycled: a new view gets a ReviewViewHolder stored as its tag, and a
			// reused view hands back its holder. Every branch below therefore has to set, or
			// reset, each view it touches, or values from an earlier row stay visible.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_fragment_review, null);
				holder = new ReviewViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ReviewViewHolder) convertView.getTag();
			}

			// The reply icon is hidden on every row before binding. The edit icon gets a listener
			// that opens the edit-review screen and is then hidden.
			holder.replyIcon.setVisibility(View.GONE);
			holder.editReplyIcon.setVisibility(View.VISIBLE);
			holder.editReplyIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(getActivity(), ActivityEditReivew.class));
				}
			});

			holder.editReplyIcon.setVisibility(View.GONE);

            // getView is only asked for positions below getCount, so get(position) stays in range.
            // A null entry skips all binding for the row.
            final ReviewBean.ReviewInfos review = reviews.get(position);
			if (review != null) {

				// computeAccessLevel folds the visibility, restriction, profile-type and
				// suspension fields into one level. The branches below handle 8, 4, 2 and 1, and
				// any other value sets neither the avatar nor the flag.
				int accessLevel = PermissionChecker.computeAccessLevel(review.user_show_hide, review.user_restrictions, review.user_profiletype, review.user_susp, review.user_suspsrv);
				// Clearing both tags first makes any avatar or flag load still pending from this
				// view's previous row fail its tag check, so that load cannot paint over this row.
				holder.headIcon.setTag(null);
				holder.flagIcon.setTag(null);
				if (accessLevel == 8) {
					holder.headIcon.setImageResource(R.drawable.ic_user_dele);
					holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
				} else if (accessLevel == 4) {
					holder.headIcon.setImageResource(R.drawable.ic_user_avatar_banned);
					holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
				} else if (accessLevel == 2) {
                    holder.loadFlag(review.user_country);
					holder.headIcon.setImageResource(R.drawable.avatar_group);
				} else if (accessLevel == 1){
                    holder.loadFlag(review.user_country);
					String iconUrl = review.user_avartar_url;

					// A missing URL still tags the avatar with an empty string and clears its
					// image, so only a result for the empty URL can draw there.
					if (iconUrl != null && !"".equals(iconUrl)) {
						holder.headIcon.setTag(iconUrl);
						holder.loadAvatar(iconUrl);
					} else {
						holder.headIcon.setTag("");
						holder.headIcon.setImageDrawable(null);
						holder.loadAvatar("");
					}
				}

				holder.nameText.setText(DisplayFormatter.joinNames(review.user_first_name, review.user_last_name));

                DisplayFormatter.setStarBadge(holder.trustIcon, review.user_is_vip, review.user_auth_flag);

				// Either a non-empty host id or a non-empty traveler id enables the role badges.
				// replyType is a fragment field, so it keeps the value from the most
				// recently bound row: 2 for host, 3 for traveler, 1 for neither.
				if ((!"".equals(review.hoster_user_id) && review.hoster_user_id != null)
						|| (!"".equals(review.traveler_user_id) && review.traveler_user_id != null)) {
					// If an id is set but user_id matches neither the host id nor the traveler id,
					// the badges and replyType keep the values they had before.
					if (review.user_id.equals(review.hoster_user_id)) {
						holder.travelIcon.setVisibility(View.GONE);
						holder.hostIcon.setVisibility(View.VISIBLE);
						replyType = 2;
					} else if (review.user_id.equals(review.traveler_user_id)) {
						holder.travelIcon.setVisibility(View.VISIBLE);
						holder.hostIcon.setVisibility(View.GONE);
						replyType = 3;
					}
                } else {
                    holder.travelIcon.setVisibility(View.GONE);
                    holder.hostIcon.setVisibility(View.GONE);
                    replyType = 1;
                }

                // The gender icon, age text and their container come from the reviewer's gender
                // and birthday.
                DisplayFormatter.setGenderView(review.user_gender, review.user_birthday, holder.parentLayout, holder.genderIcon, holder.ageText);

                DisplayFormatter.setCityText(review.user_location, review.user_city, holder.areaText);

				holder.reviewText.setText(review.review_message);

				holder.reviewTimeText.setText(DateFormatter.formatDateTime(review.date_time));

				// The icon is made visible first because a recycled row may have hidden it.
				// review_rating "0", "1" and "2" pick smile, calm and upset, and any other value,
				// null included, hides the icon.
				holder.expressionIcon.setVisibility(View.VISIBLE);
				if ("0".equals(review.review_rating)) {
					holder.expressionIcon.setImageResource(R.drawable.ic_review_smile);
				} else if ("1".equals(review.review_rating)) {
					holder.expressionIcon.setImageResource(R.drawable.ic_review_calm);
				} else if ("2".equals(review.review_rating)) {
					holder.expressionIcon.setImageResource(R.drawable.ic_review_upset);
				} else {
					holder.expressionIcon.setVisibility(View.GONE);
				}

				// Reply threads come from reply_message_info. by_reply_message_info is used only
				// when that list is present but empty or starts with null. When reply_message_info
				// is null, the reply block is hidden.
				if (review.reply_message_info != null) {
					replyMessages = review.reply_message_info;
					// A reply is shown only when the first entry exists and is not null, and only
					// that first entry is displayed even if the list holds more.
					if (replyMessages != null && replyMessages.size() > 0 && replyMessages.get(0) != null) {
						// With a reply shown, the review text gets the localized reply label and a
						// line break in front of the message.
						holder.reviewText.setText(ProgramHelper.getStringRes(R.string.reply) + ":\n" + review.review_message);
                        final ReviewBean.ReplyMessageInfo messageInfo = replyMessages.get(0);
						holder.replyIcon.setVisibility(View.GONE);
						holder.replyLayout.setVisibility(View.VISIBLE);

						final ReviewViewHolder holderRef = holder;
						// Long-pressing the review text hands the review message to ChatStarter.
						// Returning false leaves the long click unconsumed.
						holder.reviewText.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {
								new ChatStarter(getActivity(), getProfile(), holderRef.reviewText, review.review_message, false);
								return false;
							}
						});

						// The replier's avatar and flag follow the same access-level rules as the
						// reviewer's, using the reply entry's own fields.
						int receiverAccessLevel = PermissionChecker.computeAccessLevel(messageInfo.user_show_hide, messageInfo.user_restrictions, messageInfo.user_profiletype, messageInfo.user_susp, messageInfo.user_suspsrv);
						if (receiverAccessLevel == 8) {
							holder.headReplyIcon.setImageResource(R.drawable.ic_user_dele);
							holder.flagReplyIcon.setImageResource(R.drawable.ic_flag_default);
						} else if (receiverAccessLevel == 4) {
							holder.headReplyIcon.setImageResource(R.drawable.ic_user_avatar_banned);
							holder.flagReplyIcon.setImageResource(R.drawable.ic_flag_default);
						} else if (receiverAccessLevel == 2) {
                            holder.loadReplyFlag(messageInfo.user_country);
							holder.headReplyIcon.setImageResource(R.drawable.avatar_group);
						} else if (receiverAccessLevel == 1){
                            holder.loadReplyFlag(messageInfo.user_country);
							String iconUrl = messageInfo.user_avartar_url;

							if (iconUrl != null && !"".equals(iconUrl)) {
								holder.headReplyIcon.setTag(iconUrl);
								holder.loadReplyAvatar(iconUrl);
							} else {
								holder.loadReplyAvatar("");
							}
						}

						holder.nameReplyText.setText(DisplayFormatter.joinNames(messageInfo.user_first_name, messageInfo.user_last_name));

                        // The reply block's gender and age come from the review's by_user_gender
                        // and by_user_birthday, not from the reply entry.
                        DisplayFormatter.setGenderView(review.by_user_gender, review.by_user_birthday, holder.parentReviewLayout, holder.genderReviewIcon, holder.ageReviewText);

                        DisplayFormatter.setStarBadge(holder.trustReplyIcon, messageInfo.user_is_vip, messageInfo.user_auth_flag);

						holder.reviewReplyText.setText(messageInfo.review_message);

						holder.reviewReplyText.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {
								// Unlike the call on the review text, this ChatStarter call passes
								// no message text.
								new ChatStarter(getActivity(), getProfile(), holderRef.reviewReplyText, false);
								return false;
							}
						});
					} else {
						// by_reply_message_info is bound here view for view the same way as
						// reply_message_info is bound above.
						byReplyMessages = review.by_reply_message_info;
						if (byReplyMessages != null && byReplyMessages.size() > 0 && byReplyMessages.get(0) != null) {
							holder.reviewText.setText(ProgramHelper.getStringRes(R.string.reply) + ":\n" + review.review_message);
                            final ReviewBean.ReplyMessageInfo messageInfo = byReplyMessages.get(0);
							holder.replyIcon.setVisibility(View.GONE);
							holder.replyLayout.setVisibility(View.VISIBLE);

							final ReviewViewHolder holderRef = holder;
							holder.reviewText.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View view) {
									new ChatStarter(getActivity(), getProfile(), holderRef.reviewText, review.review_message, false);
									return false;
								}
							});

							int receiverAccessLevel = PermissionChecker.computeAccessLevel(messageInfo.user_show_hide, messageInfo.user_restrictions, messageInfo.user_profiletype, messageInfo.user_susp, messageInfo.user_suspsrv);
							if (receiverAccessLevel == 8) {
								holder.headReplyIcon.setImageResource(R.drawable.ic_user_dele);
								holder.flagReplyIcon.setImageResource(R.drawable.ic_flag_default);
							} else if (receiverAccessLevel == 4) {
								holder.headReplyIcon.setImageResource(R.drawable.ic_user_avatar_banned);
								holder.flagReplyIcon.setImageResource(R.drawable.ic_flag_default);
							} else if (receiverAccessLevel == 2) {
                                holder.loadReplyFlag(messageInfo.user_country);
								holder.headReplyIcon.setImageResource(R.drawable.avatar_group);
							} else if (receiverAccessLevel == 1){
                                holder.loadReplyFlag(messageInfo.user_country);
								String iconUrl = messageInfo.user_avartar_url;

								if (iconUrl != null && !"".equals(iconUrl)) {
									holder.headReplyIcon.setTag(iconUrl);
									holder.loadReplyAvatar(iconUrl);
								} else {
									holder.loadReplyAvatar("");
								}
							}

							holder.nameReplyText.setText(DisplayFormatter.joinNames(messageInfo.user_first_name, messageInfo.user_last_name));

                            DisplayFormatter.setGenderView(review.by_user_gender, review.by_user_birthday, holder.parentReviewLayout, holder.genderReviewIcon, holder.ageReviewText);

                            DisplayFormatter.setStarBadge(holder.trustReplyIcon, messageInfo.user_is_vip, messageInfo.user_auth_flag);

							holder.reviewReplyText.setText(messageInfo.review_message);

							holder.reviewReplyText.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View view) {
									new ChatStarter(getActivity(), getProfile(), holderRef.reviewReplyText, false);
									return false;
								}
							});
						} else {
							// With neither list usable, the text goes back to the plain message
							// and the reply block is hidden, undoing any reply layout left over
							// from a recycled row.
							holder.reviewText.setText(review.review_message);
							holder.replyIcon.setVisibility(View.GONE);
							holder.replyLayout.setVisibility(View.GONE);
							final ReviewViewHolder holderRef = holder;
							holder.reviewText.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View view) {
									new ChatStarter(getActivity(), getProfile(), holderRef.reviewText, false);
									return false;
								}
							});
						}
					}
				} else {
					// Only the reply block is hidden here, and the review text keeps the plain
					// message set earlier.
					holder.replyLayout.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row. The Handler is bound
	 * to the thread that builds the holder, which is the UI thread since getView creates it, so
	 * the posted image updates run where views may be touched.
	 */
	private class ReviewViewHolder {
		/**
		 * Each field keeps the listener from the latest flag load for its own flag view, and a new
		 * load replaces it.
		 */
		AvatarIconListener replyFlagLoader;
		AvatarIconListener flagLoader;
        Handler handler = new Handler();
		ImageView trustIcon;
		ImageView trustReplyIcon;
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
        ImageView headReplyIcon;
        ImageView flagReplyIcon;
        TextView nameReplyText;
        TextView reviewReplyText;
        LinearLayout parentLayout;
        ImageView genderIcon;
        TextView ageText;
        TextView typeText;
        LinearLayout parentReviewLayout;
        ImageView genderReviewIcon;
        TextView ageReviewText;

        public ReviewViewHolder(View convertView) {
			trustIcon = (ImageView) convertView.findViewById(R.id.iv_trust);
            trustReplyIcon = (ImageView) convertView.findViewById(R.id.iv_trust_reply);
            headIcon = (ImageView) convertView.findViewById(R.id.iv_head);
            flagIcon = (ImageView) convertView.findViewById(R.id.iv_flag);
            hostIcon = (ImageView) convertView.findViewById(R.id.iv_host);
            travelIcon = (ImageView) convertView.findViewById(R.id.iv_travel);
            nameText = (TextView) convertView.findViewById(R.id.tv_name);
            areaText = (TextView) convertView.findViewById(R.id.tv_area);
            reviewText = (TextView) convertView.findViewById(R.id.tv_review);
            reviewTimeText = (TextView) convertView.findViewById(R.id.tv_review_time);
            expressionIcon = (ImageView) convertView.findViewById(R.id.iv_expression);
            replyIcon = (ImageView) convertView.findViewById(R.id.iv_reply);
            editReplyIcon = (ImageView) convertView.findViewById(R.id.iv_edit_reply);
            replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply);
            headReplyIcon = (ImageView) convertView.findViewById(R.id.iv_head_reply);
            flagReplyIcon = (ImageView) convertView.findViewById(R.id.iv_flag_reply);
            nameReplyText = (TextView) convertView.findViewById(R.id.tv_name_reply);
            reviewReplyText = (TextView) convertView.findViewById(R.id.tv_review_reply);
            parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
            genderIcon = (ImageView) convertView.findViewById(R.id.iv_gender_icon);
            ageText = (TextView) convertView.findViewById(R.id.tv_age);
            typeText = (TextView) convertView.findViewById(R.id.tv_type);
            parentReviewLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent_review);
            genderReviewIcon = (ImageView) convertView.findViewById(R.id.iv_gender_icon_review);
            ageReviewText = (TextView) convertView.findViewById(R.id.tv_age_review);
        }

		/**
		 * The caller must set headIcon's tag to avatarUrl first, because both delivery paths draw
		 * only while the tag still equals the URL. The listener covers an image that arrives later
		 * and getDrawable covers one already available. Both paths may fire, and each posts to the
		 * UI thread and sets the same bitmap.
		 */
		public void loadAvatar(String avatarUrl) {
            AvatarLoader iconLoader = new AvatarLoader(avatarUrl);
            final String url = avatarUrl;
            iconLoader.loadIcon(new IconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable drawable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (headIcon.getTag() != null && url.equals(headIcon.getTag())) {
                                headIcon.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    });
                }
            });

            final BitmapDrawable avatarDrawable = iconLoader.getDrawable();
            if (avatarDrawable != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (headIcon.getTag() != null && url.equals(headIcon.getTag())) {
                            headIcon.setImageBitmap(avatarDrawable.getBitmap());
                        }
                    }
                });
            }
        }

		/**
		 * Looks up the country code in the session's country registry, and an unknown code leaves
		 * the flag view untouched. The tag is set to the item key before the listener is added and
		 * the stored flag is read, so both posted updates pass the check unless the view is
		 * rebound first.
		 */
		public void loadFlag(String country) {
			CountryEntry countryEntry = SessionManager.getInstance().getCountryRegistry().getLanguageItem(country);
			if (countryEntry != null) {
                final CountryItem item = new CountryItem(SessionManager.getInstance(), countryEntry);
                flagLoader = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable drawable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (flagIcon.getTag() != null && item.getKey().equals(flagIcon.getTag())) {
                                    flagIcon.setImageBitmap(drawable.getBitmap());
                                }
                            }
                        });
                    }
                };
                flagIcon.setTag(item.getKey());
                item.addListener(flagLoader);
                final BitmapDrawable flagDrawable = item.getFlag();
                if (flagDrawable != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (flagIcon.getTag() != null && item.getKey().equals(flagIcon.getTag())) {
                                flagIcon.setImageBitmap(flagDrawable.getBitmap());
                            }
                        }
                    });
                }
            }
        }

        /**
         * Works like loadAvatar, with the same two paths, but checks and draws on headReplyIcon.
         * Its result shows only if the caller has tagged that view with the same URL.
         */
        public void loadReplyAvatar(String avatarUrl) {
            AvatarLoader iconLoader = new AvatarLoader(avatarUrl);
            final String url = avatarUrl;
            iconLoader.loadIcon(new IconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable drawable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (headReplyIcon.getTag() != null && url.equals(headReplyIcon.getTag())) {
                                headReplyIcon.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    });
                }
            });

            final BitmapDrawable avatarDrawable = iconLoader.getDrawable();
            if (avatarDrawable != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (headReplyIcon.getTag() != null && url.equals(headReplyIcon.getTag())) {
                            headReplyIcon.setImageBitmap(avatarDrawable.getBitmap());
                        }
                    }
                });
            }
        }

		/**
		 * Works like loadFlag but for flagReplyIcon. It keeps its listener in replyFlagLoader, so
		 * the two flag loads of one row don't overwrite each other's listener field.
		 */
		public void loadReplyFlag(String country) {
			CountryEntry countryEntry = SessionManager.getInstance().getCountryRegistry().getLanguageItem(country);
            if (countryEntry != null) {
                final CountryItem item = new CountryItem(SessionManager.getInstance(), countryEntry);
                replyFlagLoader = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable drawable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (flagReplyIcon.getTag() != null && item.getKey().equals(flagReplyIcon.getTag())) {
                                    flagReplyIcon.setImageBitmap(drawable.getBitmap());
                                }
                            }
                        });
                    }
                };
                flagReplyIcon.setTag(item.getKey());
                item.addListener(replyFlagLoader);
                final BitmapDrawable flagDrawable = item.getFlag();
                if (flagDrawable != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (flagReplyIcon.getTag() != null && item.getKey().equals(flagReplyIcon.getTag())) {
                                flagReplyIcon.setImageBitmap(flagDrawable.getBitmap());
                            }
                        }
                    });
                }
            }
        }
	}
}
