/*
 * Shows a paged, pull-to-refresh list of the reviews other users have written about one user,
 * fetched from the web API and drawn row by row. onCreateView wires the list, adapter and refresh
 * listener. onResume and both pull gestures call loadPage, whose callback fills or extends the
 * shared reviews list and switches between the loading animation, the list and the empty view. The
 * adapter reads that same list to build each row through a ReviewHolder, which loads avatars and
 * flags asynchronously and posts them back through a Handler. View tags guard those posts so
 * recycled rows keep no stale images. The id from setOthersUserId is sent with every request, so
 * it needs to be set before onResume triggers the first load.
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
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fragment subclass whose getProfile supplies the signed-in account data used for request signing
 * and flag lookup.
 */
public class FragmentMoreReviewLeft extends HPFragment {

	
	/**
	 * Adapter that reads the reviews field on every call, so it sees the list even after loadPage
	 * swaps the field to a new list.
	 */
	private FragmentMoreReviewLeft.ReviewAdapter adapter;
	private PullToRefreshListView reviewList;
	private RotateAnimation loadingAnimation;
	private ImageView travelImage;
	private TextView reviewTextView;
	private View emptyView;
	private View animationView;
	private String othersUserId;
	/**
	 * Rows currently shown: replaced by the response list when page 1 arrives, and appended to for
	 * later pages.
	 */
	private ArrayList<ReviewBean.ReviewInfos> reviews = new ArrayList<ReviewBean.ReviewInfos>(); 
	/**
	 * Scratch field that getView reassigns for each row it binds, so it only ever holds the
	 * replies of the most recently bound row.
	 */
	private ArrayList<ReviewBean.ReplyMessageInfo> replyMessages;
	private ArrayList<ReviewBean.ReplyMessageInfo> byReplyMessages;
	/**
	 * Number of the page last requested; loadPage increments it before sending and the callback
	 * decrements it again when a page brings nothing.
	 */
	private int currentPage = 0;
	boolean refreshing = true;
	/**
	 * Set while a request is in flight, so that overlapping loadPage calls are dropped until the
	 * callback clears it.
	 */
	private boolean isLoading = false;
	
	/**
	 * Overwritten by getView for each bound row (1 no host or traveler id, 2 author is host, 3
	 * author is traveler), so it reflects only the last row drawn.
	 */
	private int userRole;
	

	public void setOthersUserId(String othersUserId){
		this.othersUserId = othersUserId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		View view = View.inflate(getActivity(), R.layout.fragment_content, null);
		reviewList = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		emptyView = view.findViewById(R.id.iv_no_find_travel);
		animationView = view.findViewById(R.id.animation_show);
		reviewTextView = (TextView) view.findViewById(R.id.review_text);
		travelImage = (ImageView) view.findViewById(R.id.travel);
		// The rotation handle is kept so that the request callback can cancel it once data or an
		// empty result arrives.
		loadingAnimation = AppUtils.startRotation(travelImage);
		adapter = new ReviewAdapter();
		reviewList.setAdapter(adapter);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page) on the same list.
		reviewList.setMode(PullToRefreshBase.Mode.BOTH);
		reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The refresh list puts its own header at position 0, so review indices are
				// position minus one; clicks beyond the last review return early.
				if (position - 1 >= reviews.size()) {
					return;
				}
			}
		});

		reviewList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes loadPage request page 1, and the callback then replaces the
				// list instead of appending to it.
				currentPage = 0;
				refreshing = true;
				loadPage(currentPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passes the last requested page, which loadPage increments: after page 2 has
				// loaded, a pull-up asks for page 3.
				refreshing = false;
				loadPage(currentPage);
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
		// Cancels every request tagged with this fragment (see tag(this) below), so no callback
		// touches views after the fragment is gone.
		HttpClientManager.getInstance().cancel(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads page 1, and on success the callback replaces whatever rows were
		// shown before.
		reloadReviews();
		adapter.notifyDataSetChanged();
	}

	
	private void reloadReviews() {
		loadPage(0);
	}
	
	/**
	 * Requests page nextPage + 1 and records it in currentPage; for example loadPage(0) sends
	 * pageNum "1" and loadPage(2) sends "3". The call is ignored while another load is in flight.
	 */
	public void loadPage(int nextPage) {
		if (isLoading == true) {
			return;
		}

		currentPage = nextPage;
		currentPage++;
		isLoading = true;

		// The signature is derived from the profile and the action name, which is also sent as the
		// action parameter below.
		String strSignature = DisplayFormatter.buildSignature(getProfile(),
				"GetOthersReviewsMe");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		
		// The session is added only when one exists and is not empty.
		if(AppUtils.getSessionId(ProgramHelper.getContext())!= null
        		&& !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))){
        	params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
        	
        }
		HttpClientManager.getInstance().addCommonHeaders(params);
		// The request is tagged with this fragment so that onDestroy can cancel it; pageNum
		// carries the incremented currentPage and OthersUserId the id from setOthersUserId.
		UploadRequest req = HttpClientManager
				.url(AppUtils.getApiBaseUrl()).tag(this)
				.params("signature", strSignature)
				.params("action", "GetOthersReviewsMe")
				.params("AuthToken",
						DisplayFormatter.getAccountName(getProfile()))
				.params("UserId",
						DisplayFormatter.getUserId(getProfile()))
				.params("pageNum", String.valueOf(currentPage)).params("FromFlag", "travelers")
				.params("OthersUserId", othersUserId);
		req.cacheMode(RequestMode.DEFAULT).execute(new JsonCallback<ReviewBean>(ReviewBean.class) {

			@Override
			public void onResult(boolean IsSuccess, ReviewBean t,
					Request request, Response res) {
				// Cleared first, so every branch below leaves the fragment ready for the next
				// load.
				isLoading = false;
				// A null response means no HTTP reply arrived, which is handled in the final else
				// branch.
				if (res != null) {
					if (res.isSuccessful()) {
						if (t != null && t.list != null && t.list.size() > 0) {
							
							// The animation field is never cleared, so this switch to the visible
							// list runs after every non-empty page, not only the first.
							if(loadingAnimation != null){
						    	
						    	loadingAnimation.cancel();
						    	reviewList.setVisibility(View.VISIBLE);
						    	emptyView.setVisibility(View.GONE);
						    	animationView.setVisibility(View.GONE);
						    }
							
							// A page-1 result replaces the list: the old list is emptied and the
							// field then points at the list parsed from the response.
							if (currentPage == 1) {
								reviews.clear();
								reviews = t.list;
							} else {
								reviews.addAll(t.list);
							}
							adapter.notifyDataSetChanged();
							reviewList.onRefreshComplete();

						}else{
							// Only an empty first page shows the empty view with its message; an
							// empty later page leaves the existing rows in place.
							if (currentPage == 1 && loadingAnimation != null) {
								loadingAnimation.cancel();
								reviewList.setVisibility(View.GONE);
								
								reviewTextView.setText(ProgramHelper.getString(R.string.from_travelers_review));
								emptyView.setVisibility(View.VISIBLE);
								animationView.setVisibility(View.GONE);
							}
							// nothing new on this page, so the next load asks for it again
							currentPage--;
						}
						// Runs after both the non-empty and the empty branch, so the refresh
						// indicator always stops on a successful HTTP reply.
						adapter.notifyDataSetChanged();
						reviewList.onRefreshComplete();
					} else {
						reviewList.onRefreshComplete();
						currentPage--;
					}
				}else{
					// With no reply at all, the empty view appears only if nothing is shown yet,
					// so a failed pull-up keeps the rows already loaded.
					if (loadingAnimation != null && reviews.isEmpty()) {
						loadingAnimation.cancel();
						reviewList.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						animationView.setVisibility(View.GONE);
					}
					
					reviewList.onRefreshComplete();
					// Rollback, for example from 3 back to 2, so that the next pull-up requests
					// page 3 again.
					currentPage--;
				}
			}
		});

	}

	/**
	 * View holder created once per inflated row and stored as that row's tag, so recycled rows
	 * reuse their looked-up views and Handler.
	 */
	private class ReviewHolder {
		/**
		 * Created on the thread that builds the row, which is the UI thread for getView, so posted
		 * runnables update views there.
		 */
		Handler handler = new Handler();
		TextView nameText;
		TextView areaText;
		TextView reviewText;
		TextView timeText;
		TextView typeText;

		TextView nameReplyText;
		TextView reviewReplyText;
		TextView ageText;
		TextView reviewAgeText;

		
		ImageView headImage;
		ImageView trustImage;
		ImageView trustReplyImage;
		ImageView flagImage;
		ImageView hostImage;
		ImageView travelerImage;
		ImageView expressionImage;
		ImageView replyImage;
		ImageView editReplyImage;
		ImageView headReplyImage;
		ImageView flagReplyImage;
		ImageView genderIcon;
		ImageView reviewGenderIcon;
		LinearLayout replyLayout;
		LinearLayout parentLayout;
		LinearLayout reviewParentLayout;
	
		/**
		 * Keeps a reference to the listener that the holder registered with the country item.
		 */
		AvatarIconListener flagCallback;
		AvatarIconListener replyFlagCallback;

		public ReviewHolder(View view) {
			headImage = (ImageView) view.findViewById(R.id.iv_head);
			trustImage = (ImageView) view.findViewById(R.id.iv_trust);
			trustReplyImage = (ImageView) view.findViewById(R.id.iv_trust_reply);
			flagImage = (ImageView) view.findViewById(R.id.iv_flag);
			hostImage = (ImageView) view.findViewById(R.id.iv_host);
			travelerImage = (ImageView) view.findViewById(R.id.iv_travel);
			nameText = (TextView) view.findViewById(R.id.tv_name);
			areaText = (TextView) view.findViewById(R.id.tv_area);
			reviewText = (TextView) view.findViewById(R.id.tv_review);
			timeText = (TextView) view.findViewById(R.id.tv_review_time);
			expressionImage = (ImageView) view.findViewById(R.id.iv_expression);
			replyImage = (ImageView) view.findViewById(R.id.iv_reply);
			editReplyImage = (ImageView) view.findViewById(R.id.iv_edit_reply);
			replyLayout = (LinearLayout) view.findViewById(R.id.ll_reply);
			headReplyImage = (ImageView) view.findViewById(R.id.iv_head_reply);
			flagReplyImage = (ImageView) view.findViewById(R.id.iv_flag_reply);
			nameReplyText = (TextView) view.findViewById(R.id.tv_name_reply);
			reviewReplyText = (TextView) view.findViewById(R.id.tv_review_reply);
			parentLayout = (LinearLayout)view.findViewById(R.id.ll_parent);
			genderIcon = (ImageView)view.findViewById(R.id.iv_gender_icon);
			ageText = (TextView)view.findViewById(R.id.tv_age);
			reviewParentLayout = (LinearLayout)view.findViewById(R.id.ll_parent_review);
			reviewGenderIcon = (ImageView)view.findViewById(R.id.iv_gender_icon_review);
			reviewAgeText = (TextView)view.findViewById(R.id.tv_age_review);
			typeText = (TextView)view.findViewById(R.id.tv_type);
		}

		/**
		 * Registers for the asynchronous avatar and also applies any drawable the loader already
		 * has; both paths post to the UI handler. The image is set only when headImage's tag still
		 * equals the requested url, so the caller must set the tag first, and a row recycled to
		 * another url ignores late results.
		 */
		public void loadHeadImage(String imageUrl) {
			final String _imageUrl = imageUrl;
			AvatarLoader avatarLoader = new AvatarLoader(imageUrl);
			avatarLoader.loadIcon(new IconListener() {

				@Override
				public void onIconLoaded(final BitmapDrawable drawable) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (headImage.getTag() != null && _imageUrl.equals(headImage.getTag()))
								headImage.setImageBitmap(drawable.getBitmap());
						}
					});
				}
			});

			final BitmapDrawable bitmapDrawable = avatarLoader.getDrawable();
			if (bitmapDrawable != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (headImage.getTag() != null && _imageUrl.equals(headImage.getTag()))
							headImage.setImageBitmap(bitmapDrawable.getBitmap());
					}
				});
			}
		}
		
		/**
		 * Looks up the country entry by the user's country; when none is found nothing is changed,
		 * and the flag keeps whatever the view showed before. Otherwise the tag is set to the
		 * country code before the listener is registered, so both the immediate and the later
		 * result pass the tag check.
		 */
		public void loadFlagImage(String user_country) {
			CountryEntry countryEntry = getProfile().getCountries().getLanguageItem(user_country);
			if (countryEntry != null) {
				final CountryItem country = new CountryItem(getProfile(), countryEntry);
				this.flagCallback = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable flag) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (flagImage.getTag() != null && country.getCode().equals(flagImage.getTag()))
									flagImage.setImageBitmap(flag.getBitmap());
							}
						});
					}

				};
				// The tag must be set before addListener, because a listener firing at once would
				// otherwise fail the tag comparison.
				flagImage.setTag(country.getCode());
				country.addListener(this.flagCallback);
				final BitmapDrawable bitmapDrawable = country.getFlag();
				if (bitmapDrawable != null) {
					this.handler.post(new Runnable() {
						@Override
						public void run() {
							if (flagImage.getTag() != null && country.getCode().equals(flagImage.getTag()))
								flagImage.setImageBitmap(bitmapDrawable.getBitmap());
						}
					});
				}
			}
		}
		
		/**
		 * Same flow as loadHeadImage, but for the reply author's avatar, guarded by
		 * headReplyImage's tag.
		 */
		public void loadReplyHeadImage(String imageUrl) {
			final String _imageUrl = imageUrl;
			AvatarLoader avatarLoader = new AvatarLoader(imageUrl);
			avatarLoader.loadIcon(new IconListener() {

				@Override
				public void onIconLoaded(final BitmapDrawable drawable) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (headReplyImage.getTag() != null && _imageUrl.equals(headReplyImage.getTag()))
								headReplyImage.setImageBitmap(drawable.getBitmap());
						}
					});
				}
			});

			final BitmapDrawable bitmapDrawable = avatarLoader.getDrawable();
			if (bitmapDrawable != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (headReplyImage.getTag() != null && _imageUrl.equals(headReplyImage.getTag()))
							headReplyImage.setImageBitmap(bitmapDrawable.getBitmap());
					}
				});
			}
		}
		
		/**
		 * Same flow as loadFlagImage, but for the reply author's flag, guarded by flagReplyImage's
		 * tag.
		 */
		public void loadReplyFlagImage(String user_country) {
			CountryEntry countryEntry = getProfile().getCountries().getLanguageItem(user_country);
			if (countryEntry != null) {
				final CountryItem country = new CountryItem(getProfile(), countryEntry);
				this.replyFlagCallback = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable flag) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (flagReplyImage.getTag() != null && country.getCode().equals(flagReplyImage.getTag()))
								flagReplyImage.setImageBitmap(flag.getBitmap());
							}
						});
					}

				};
				flagReplyImage.setTag(country.getCode());
				country.addListener(this.replyFlagCallback);
				final BitmapDrawable bitmapDrawable = country.getFlag();
				if (bitmapDrawable != null) {
					this.handler.post(new Runnable() {
						@Override
						public void run() {
							if (flagReplyImage.getTag() != null && country.getCode().equals(flagReplyImage.getTag()))
							flagReplyImage.setImageBitmap(bitmapDrawable.getBitmap());
						}
					});
				}
			}
		}
		
	}

	/**
	 * Adapter over the outer reviews list; its count and items always follow the current field.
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
			// The position doubles as the id; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			FragmentMoreReviewLeft.ReviewHolder holder;
			// A new row is inflated and given a holder only when there is no recycled view;
			// otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_fragment_review, null);
				holder = new FragmentMoreReviewLeft.ReviewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (FragmentMoreReviewLeft.ReviewHolder) convertView.getTag();
			}
			// Hidden on every bind, because no branch below shows it.
			holder.editReplyImage.setVisibility(View.GONE);
			ReviewBean.ReviewInfos review = reviews.get(position);
			if (review != null) {
				
				// 8: deleted user, 4: banned user, 2: group avatar, 1: normal avatar
				int users = PermissionChecker.computeAccessLevel(review.user_show_hide,
						review.user_restrictions,
						review.user_profiletype, review.user_susp , review.user_suspsrv);
				// Tags are cleared so that pending loads started for the row's previous content
				// fail their tag check; the normal-avatar branch sets them again.
				holder.headImage.setTag(null);
				holder.flagImage.setTag(null);
				// A level outside the four listed codes leaves the avatar and flag as the recycled
				// row last had them.
				if (users == 8) {
					holder.headImage.setImageResource(R.drawable.ic_user_dele);
					holder.flagImage.setImageResource(R.drawable.ic_flag_default);
	
				} else if (users == 4) {
					holder.headImage.setImageResource(R.drawable.ic_user_avatar_banned);
					holder.flagImage.setImageResource(R.drawable.ic_flag_default);
					
				} else if (users == 2) {
					holder.loadFlagImage(review.user_country);
					holder.headImage.setImageResource(R.drawable.avatar_group);
					
				} else if (users == 1) {
					holder.loadFlagImage(review.user_country);
					String url = review.user_avartar_url;
					// With no avatar url the image is cleared before loading, so no previous
					// user's face remains on a recycled row.
					if (url == null || "".equals(url)) {
						holder.headImage.setTag("");
						holder.headImage.setImageDrawable(null);
						holder.loadHeadImage("");
					} else {
						holder.headImage.setTag(url);
						holder.loadHeadImage(url);
					}
				}
				holder.nameText.setText(DisplayFormatter.joinNames(review.user_first_name, review.user_last_name));
				DisplayFormatter.setStarBadge(holder.trustImage, review.user_is_vip, review.user_auth_flag);
				
				
				// Role badges: no host or traveler id hides both; an author equal to the host
				// shows the host badge; equal to the traveler shows the traveler badge. If none
				// matches, the badges keep their recycled visibility.
				if (("".equals(review.hoster_user_id) || review.hoster_user_id == null) &&
						("".equals(review.traveler_user_id) || review.traveler_user_id == null)) {
					holder.travelerImage.setVisibility(View.GONE);	
					holder.hostImage.setVisibility(View.GONE);	
					userRole = 1;
				} else if(review.user_id.equals(review.hoster_user_id)) {
					holder.travelerImage.setVisibility(View.GONE);	
					holder.hostImage.setVisibility(View.VISIBLE);
					userRole = 2;
				}else if(review.user_id.equals(review.traveler_user_id)) {
					holder.travelerImage.setVisibility(View.VISIBLE);	
					holder.hostImage.setVisibility(View.GONE);
					userRole = 3;
				}
				
				DisplayFormatter.setGenderView(review.user_gender, review.user_birthday, holder.parentLayout, holder.genderIcon, holder.ageText);
				DisplayFormatter.setCityText(review.user_location, review.user_city, holder.areaText);
				holder.reviewText.setText(review.review_message);
				holder.timeText.setText(DateFormatter.formatDateTime(review.date_time));
				
				holder.expressionImage.setVisibility(View.VISIBLE);
				// Rating "0", "1" and "2" map to the smile, calm and upset icons; any other value,
				// including null, hides the icon.
				if ("0".equals(review.review_rating)) {
					holder.expressionImage
							.setImageResource(R.drawable.ic_review_smile);
				} else if ("1".equals(review.review_rating)) {
					holder.expressionImage
							.setImageResource(R.drawable.ic_review_calm);
				} else if ("2".equals(review.review_rating)) {
					holder.expressionImage
							.setImageResource(R.drawable.ic_review_upset);
				}else{
					holder.expressionImage.setVisibility(View.GONE);
				}
				 
				
				{
					// Reply section: reply_message_info is preferred, by_reply_message_info is the
					// fallback, and otherwise the plain review is shown; only the first entry of
					// either list is drawn.
					replyMessages = review.reply_message_info;
					if(replyMessages != null && replyMessages.size() > 0 && replyMessages.get(0) != null){
						// Overwrites the text set above with the reply label, a colon and a line
						// break before the review message.
						holder.reviewText.setText(ProgramHelper.getString(R.string.reply) +":\n"+ review.review_message);
						ReviewBean.ReplyMessageInfo replyMsg = replyMessages.get(0);
						holder.replyImage.setVisibility(View.GONE);
						holder.replyLayout.setVisibility(View.VISIBLE);
						// Final copy of the holder so that the anonymous listeners can capture it.
						final  com.zenvitor.android.ui.fragments.FragmentMoreReviewLeft.ReviewHolder finalHolder = holder;
						// A long press builds a ChatStarter with the review text and view;
						// returning false leaves the event unconsumed.
						holder.reviewText.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								new ChatStarter(
										getActivity(), getProfile(),
										finalHolder.reviewText,review.review_message, false);
								return false;
							}
						});
						// The reply author's access level uses the same codes as the review
						// author's and picks the reply avatar and flag the same way.
						int replys = PermissionChecker.computeAccessLevel(replyMsg.user_show_hide,
								replyMsg.user_restrictions,
								replyMsg.user_profiletype, replyMsg.user_susp , replyMsg.user_suspsrv);
						if (replys == 8) {
							holder.headReplyImage.setImageResource(R.drawable.ic_user_dele);
							holder.flagReplyImage.setImageResource(R.drawable.ic_flag_default);
			
						} else if (replys == 4) {
							holder.headReplyImage.setImageResource(R.drawable.ic_user_avatar_banned);
							holder.flagReplyImage.setImageResource(R.drawable.ic_flag_default);
							
						} else if (replys == 2) {
							holder.loadReplyFlagImage(replyMsg.user_country);
							holder.headReplyImage.setImageResource(R.drawable.avatar_group);
							
						} else if (replys == 1) {
							holder.loadReplyFlagImage(replyMsg.user_country);
							String url = replyMsg.user_avartar_url;
							if (url == null || "".equals(url)) {
								holder.loadReplyHeadImage("");
							} else {
								holder.headReplyImage.setTag(url);
								holder.loadReplyHeadImage(url);
							}
						}
						holder.nameReplyText.setText(DisplayFormatter.joinNames(replyMsg.user_first_name, replyMsg.user_last_name));
						// Gender and age in the reply block come from the review's by_user fields,
						// not from the reply entry.
						DisplayFormatter.setGenderView(review.by_user_gender, review.by_user_birthday, holder.reviewParentLayout, holder.reviewGenderIcon, holder.reviewAgeText);
						DisplayFormatter.setStarBadge(holder.trustReplyImage, replyMsg.user_is_vip, replyMsg.user_auth_flag);
						holder.reviewReplyText.setText(replyMsg.review_message);
						holder.reviewReplyText.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								new ChatStarter(
										getActivity(), getProfile(),
										finalHolder.reviewReplyText, false);
								return false;
							}
						});
					}else{
						// Fallback when there is no reply: the first entry of
						// by_reply_message_info fills the same reply layout.
						byReplyMessages = review.by_reply_message_info;
						if(byReplyMessages != null && byReplyMessages.size() > 0 && byReplyMessages.get(0) != null){
							// Unlike the branch above, the label and message are joined with a
							// colon and no line break.
							holder.reviewText.setText(ProgramHelper.getString(R.string.reply) +":"+ review.review_message);
							final  com.zenvitor.android.ui.fragments.FragmentMoreReviewLeft.ReviewHolder finalHolder = holder;
							holder.reviewText.setOnLongClickListener(new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									new ChatStarter(
											getActivity(), getProfile(),
											finalHolder.reviewText, review.review_message,false);
									return false;
								}
							});
							ReviewBean.ReplyMessageInfo replyMsg = byReplyMessages.get(0);
							holder.replyImage.setVisibility(View.GONE);
							holder.replyLayout.setVisibility(View.VISIBLE);
							int replys = PermissionChecker.computeAccessLevel(replyMsg.user_show_hide,
									replyMsg.user_restrictions,
									replyMsg.user_profiletype,replyMsg.user_susp , replyMsg.user_suspsrv);
							if (replys == 8) {
								holder.headReplyImage.setImageResource(R.drawable.ic_user_dele);
								holder.flagReplyImage.setImageResource(R.drawable.ic_flag_default);
				
							} else if (replys == 4) {
								holder.headReplyImage.setImageResource(R.drawable.ic_user_avatar_banned);
								holder.flagReplyImage.setImageResource(R.drawable.ic_flag_default);
								
							} else if (replys == 2) {
								holder.loadReplyFlagImage(replyMsg.user_country);
								holder.headReplyImage.setImageResource(R.drawable.avatar_group);
								
							} else if (replys == 1) {
								holder.loadReplyFlagImage(replyMsg.user_country);
								String url = replyMsg.user_avartar_url;
								if (url == null || "".equals(url)) {
									holder.loadReplyHeadImage("");
								} else {
									holder.headReplyImage.setTag(url);
									holder.loadReplyHeadImage(url);
								}
							}
							holder.nameReplyText.setText(DisplayFormatter.joinNames(replyMsg.user_first_name, replyMsg.user_last_name));
							DisplayFormatter.setGenderView(review.by_user_gender, review.by_user_birthday, holder.reviewParentLayout, holder.reviewGenderIcon, holder.reviewAgeText);
							DisplayFormatter.setStarBadge(holder.trustReplyImage, replyMsg.user_is_vip, replyMsg.user_auth_flag);
							holder.reviewReplyText.setText(replyMsg.review_message);
							holder.reviewReplyText.setOnLongClickListener(new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									new ChatStarter(
											getActivity(), getProfile(),
											finalHolder.reviewReplyText, false);
									return false;
								}
							});
						}else{
							// No reply in either list: the plain message is restored and the reply
							// layout hidden, clearing anything a recycled row showed.
							holder.reviewText.setText(review.review_message);
							holder.replyImage.setVisibility(View.GONE);
							holder.replyLayout.setVisibility(View.GONE);
							final  com.zenvitor.android.ui.fragments.FragmentMoreReviewLeft.ReviewHolder finalHholder = holder;
							holder.reviewText.setOnLongClickListener(new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									new ChatStarter(
											getActivity(), getProfile(),
											finalHholder.reviewText, false);
									return false;
								}
							});
						}
						
					}
					
				}
				
			}
			// The same view is returned whether it was freshly inflated or recycled, so the holder
			// tag stays attached.
			return convertView;
		}
	}
}
