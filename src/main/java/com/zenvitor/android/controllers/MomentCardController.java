/*
 * Renders one moment card from a MomentsLikesModel and turns taps on the card into calls on a
 * MomentCardListener. Binding runs bindModel, which registers this controller on the model and
 * then redraws the background, follow button, header, post text, reaction counts, media rows,
 * date, location, categories and comment count. The MomentsViewCallbacks methods near the end each
 * redraw only one part of the card, so a single change can refresh it without a full rebind.
 * Following goes through the model's setLiked and marks the followed feed for refresh. A long
 * press on the like button opens a reaction arc menu, which the inner ReactionPressListener owns.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controllers.moments.MomentCategoriesController;
import com.zenvitor.android.controllers.moments.MomentsFeedAdapter;
import com.zenvitor.android.controllers.moments.MomentsViewCallbacks;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.common.help_classes.spannable.HPMovementMethod;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.ViewSwitcher;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.MomentsLikesModel;
import com.zenvitor.android.messages.ProfileModel;
import com.zenvitor.android.module.moments.BusyTracker.Status2;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.servers.chat.CommentServerListener;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.translate.TranslatorSettings;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.spans.ColorLinkSpan;
import com.zenvitor.android.ui.custom.ImageViewButton;
import com.zenvitor.android.ui.custom.ReactionDrawableCache;
import com.zenvitor.android.ui.fragments.FragmentMoments;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance drives one card view; the expanded and clickable flags should be set through the
 * chained setters before a model is bound, because the render methods read them.
 */
public class MomentCardController extends ControllerAdvanced implements View.OnClickListener, View.OnLongClickListener, MomentsViewCallbacks {

	/**
	 * Callbacks from the card to its host; every call site checks the listener for null first, so
	 * a card without a listener still renders but ignores taps.
	 */
	public interface MomentCardListener {
		void onAvatarClick(MomentsLikesModel userInfo);
		void onTranslateClick(TranslatorSettings settings);
		void onLinkClick(String text);
		boolean isInteractionAllowed();
		boolean onLikeRequested(boolean invokeReactions);
		void onCardClick(MomentsLikesModel cardInfo);
		void onContextMenuClick(MomentsLikesModel model);
	}

	// region members
	private ImageView avatarImage;
	private TextView nameText;
	private View agePanel;
	private TextView ageText;
	private ImageView genderImage;
	private ImageView privilegeImage;
	private View likeButtonPanel;
	private ImageView myLikeImage;
	private LinearLayout likeImagesPanel;
	private View locationPanel;
	private TextView locationText;
	private TextView postText;
	private View translateButton;
	private View translatePanel;
	private View translateProgress;
	private TextView dateText;
	private View likesPanel;
	private TextView likesText;
	private View commentsPanel;
	private TextView commentsText;
	private View commentButtonPanel;
	private MomentCategoriesController categoriesController;
	private LinearLayout dataPanel;
	private MomentsFeedAdapter feedAdapter;
	/**
	 * Read from resources once per instance, in pixels; addReactionIcon uses them as the width and
	 * height of each reaction icon and as the gap between icons.
	 */
	private int likeIconSize = ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.ic_moment_like_size);
	private int likeIconLeftMargin = ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.ic_moment_like_left_margin);
	private View contextMenuButton;
	private ViewSwitcher<ProgressBar, ImageViewButton> followButton;
	private HudRootView hudRootView;
	private ImageViewHolder nationalityController;
	/**
	 * Created in the constructor, so a long press can open the reaction popup before any model is
	 * bound; it still checks the model itself.
	 */
	private ReactionPressListener likeHandler;

	// endregion
	
	private boolean clickable;
	/**
	 * Picks showExpandableText (true) or showPlainText (false) whenever updateText runs.
	 */
	private boolean expanded;
	private ProfileContext user;
	private InputController momentServer;
	private MomentCardListener listener;
	/**
	 * Stores the collaborators only; the views are looked up later in initViews.
	 */
	public MomentCardController(Context context, ProfileContext user, InputController momentServer, MomentCardListener listener, HudRootView hudRootView) {
		super(context, R.layout.layout_moment);
		this.user = user;
		this.momentServer = momentServer;
		this.listener = listener;
		this.hudRootView = hudRootView;
		likeHandler = new ReactionPressListener();
	}

	public MomentCardController setExpanded(boolean expanded) {
		this.expanded = expanded;
		return this;
	}

	public MomentCardController setClickable(boolean clickable) {
		this.clickable = clickable;
		return this;
	}
	
	public View getMyLikeImage() {
		return myLikeImage;
	}

	public View getFollowButton() {
		return followButton.getSecondView();
	}

	/**
	 * Builds a new, unbound controller with the same constructor arguments and the same expanded
	 * and clickable flags, not a copy of this one's model or views.
	 */
	@Override
	public IControllerPrototype getParent() {
		return new MomentCardController(context, user, momentServer, listener, hudRootView).setExpanded(expanded).setClickable(clickable);
	}

	@Override
	protected void initViews() {
		View v = getView();
		dataPanel = (LinearLayout)v.findViewById(R.id.pnlData);
		privilegeImage = (ImageView)getView().findViewById(R.id.imgPrivilege);
		avatarImage = (ImageView)v.findViewById(R.id.imgAva);
		nameText = (TextView)v.findViewById(R.id.txtName);
		agePanel = v.findViewById(R.id.pnlAgeRoot);
		ageText = (TextView)v.findViewById(R.id.txtAge);
		genderImage = (ImageView)v.findViewById(R.id.imgGender);
		myLikeImage = (ImageView)v.findViewById(R.id.imgMyLike);
		likeButtonPanel = v.findViewById(R.id.pnlBtnLike);
		locationPanel = v.findViewById(R.id.pnlLocation);
		locationText = (TextView)v.findViewById(R.id.txtLocation);
		postText = (TextView)v.findViewById(R.id.txtPost);
		dateText = (TextView)v.findViewById(R.id.txtDate);
		likesPanel = v.findViewById(R.id.pnlLikes);
		likesText = (TextView)v.findViewById(R.id.txtLikes);
		commentsPanel = v.findViewById(R.id.pnlComments);
		commentsText = (TextView)v.findViewById(R.id.txtComments);
		categoriesController = new MomentCategoriesController(context, user, (LinearLayout)v.findViewById(R.id.pnlCategories));
		contextMenuButton = v.findViewById(R.id.btnContextMenu);
		translateButton = v.findViewById(R.id.btnTranslate);
		translatePanel = v.findViewById(R.id.pnlTranslate);
		commentButtonPanel = v.findViewById(R.id.pnlButtonComments);
		likeImagesPanel = (LinearLayout)v.findViewById(R.id.pnlLikesImages);
		translateProgress = v.findViewById(R.id.prgrsTranslate);
		// Scaling the flag to FIT_END keeps it pinned to the end of its slot when its shape
		// differs from the view's.
		nationalityController = new ImageViewHolder((ImageView)v.findViewById(R.id.imgNationality));
		nationalityController.getImage().setScaleType(ImageView.ScaleType.FIT_END);
		// onClick has no branch for these two panel ids, so a tap on them does nothing and is not
		// handled as a tap on the card.
		view.findViewById(R.id.pnlActions1).setOnClickListener(this);
		view.findViewById(R.id.pnlActions2).setOnClickListener(this);
		View pnlAddToFollowers = view.findViewById(R.id.pnlAddToFollowers);
		// The progress bar is the first view and the follow button the second;
		// onFollowStateChanged flips between them, and getFollowButton, initListeners and onClick
		// all use the second.
		followButton = new ViewSwitcher<ProgressBar, ImageViewButton>(pnlAddToFollowers, (ProgressBar)view.findViewById(R.id.prgrsAddToFollowers), (ImageViewButton)view.findViewById(R.id.btnAddToFollowers));
		feedAdapter = new MomentsFeedAdapter(context, momentServer);
	}

	@Override
	protected void initListeners() {
		avatarImage.setOnClickListener(this);
		translatePanel.setOnClickListener(this);
		contextMenuButton.setOnClickListener(this);
		likeButtonPanel.setOnClickListener(this);
		likeButtonPanel.setOnLongClickListener(this);
		followButton.getSecondView().setOnClickListener(this);
		commentButtonPanel.setOnClickListener(this);
		commentsText.setOnClickListener(this);
		// setMovementMethod turns focusable and clickable back on for a TextView, so the three
		// calls below must come after it to stop the post text from taking focus or clicks away
		// from the card.
		postText.setMovementMethod(HPMovementMethod.getInstance());
		postText.setFocusable(false);
		postText.setClickable(false);
		postText.setLongClickable(false);
	}

	@Override
	protected void onBind(IModelPrototype item) {
		bindModel((MomentsLikesModel)item);
	}

	@Override
	protected void onUnbind(IModelPrototype item) {
		unbindModel((MomentsLikesModel)item);
	}

	/**
	 * super.onUnbind runs first; the model is detached from this controller only when it is
	 * non-null.
	 */
	protected void unbindModel(MomentsLikesModel item) {
		super.onUnbind(item);
		if (item != null)
			((ProfileModel)item).detachServer((CommentServerListener) this);
	}
	
	/**
	 * The update methods below read the inherited model field rather than item, and each assumes
	 * it is a MomentsLikesModel.
	 */
	protected void bindModel(MomentsLikesModel item) {
		super.onBind(item);
		
		// attach model
		((ProfileModel)item).setController(this);
		
		// render card
		updateBackground();
		updateFollowButton();
		updateHeader();
		updateText();
		updateLikes();
		renderData();
		// Called here only to write the formatted date.
		onStop();
		
		// When the location is empty the text is cleared as well as hidden, so text from an
		// earlier model does not stay in the view.
		CharSequence loc = item.getLoader();
		if (TextUtils.isEmpty(loc))	{
			locationPanel.setVisibility(View.GONE);
			locationText.setText("");
		}
		else {
			locationPanel.setVisibility(View.VISIBLE);
			locationText.setText(loc);
		}

		// A null or empty list both hide the categories and pass an empty list, so the categories
		// controller never receives null.
		List<String> categories = item.getUpdateChannel();
		if (categories == null || categories.isEmpty())	{
			categoriesController.setVisibility(View.GONE);
			categoriesController.setCategories(new ArrayList<String>());
		}
		else {
			categoriesController.setVisibility(View.VISIBLE);
			categoriesController.setCategories(categories);
		}
		
		// The count shown in the comments mask comes from getLikeCount; for example 7 gives
		// mask_comments formatted with "7", while 0 or less hides the panel.
		long total = ((MomentsLikesModel)model).getLikeCount();
		if (total > 0) {
			commentsText.setText(String.format(ProgramHelper.getString(R.string.mask_comments), String.valueOf(total)));
			commentsPanel.setVisibility(View.VISIBLE);
		}
		else {
			commentsPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Uses the feed adapter without a RecyclerView: every row is created with a null parent, bound
	 * and added to dataPanel at once, with no recycling. Old rows are removed first so a rebind
	 * does not stack them. View type 1 fills the width, and every other type wraps its content.
	 */
	private void renderData() {
		dataPanel.removeAllViews();
		feedAdapter.setData((new MomentsFeedAdapter.MomentsData(((MomentsLikesModel)model).getCategory())).setItems(((MomentsLikesModel)model).getVideoItems(), ((MomentsLikesModel)model).getMediaItems(), ((MomentsLikesModel)model).getMessages()));
		if (feedAdapter.isEmpty())
			dataPanel.setVisibility(View.GONE);
		else {
			for (int i = 0; i < feedAdapter.getItemCount(); i++) {
				int viewType = feedAdapter.getItemViewType(i);
				RecyclerView.ViewHolder vh = feedAdapter.onCreateViewHolder(null, viewType);
				feedAdapter.onBindViewHolder(vh, i);
				View v = vh.itemView;
				if (viewType == 1)
					v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				else
					v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				dataPanel.addView(v);
			}
			dataPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Categories 1 and 2 get a fixed color whether or not the card is clickable; only the default
	 * case picks a pressable drawable when clickable. The root click listener is set or cleared to
	 * match, so the card branch in onClick can fire only for clickable cards.
	 */
	private void updateBackground() {
		View v = getView();
		switch (((MomentsLikesModel)getModel()).getCategory()) {
			case 1:
				v.setBackgroundColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_grunlack));
				break;
	
			case 2:
				v.setBackgroundColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_heske));
				break;

			default:
				if (clickable)
					v.setBackgroundResource(R.drawable.skin_white_gray_btn);
				else
					v.setBackgroundColor(ProgramHelper.getColor(R.color.lrp_white));
				break;
		}
		if (clickable)
			v.setOnClickListener(this);
		else
			v.setOnClickListener(null);
	}

	/**
	 * A moment whose getSecondaryName equals the viewing user's id hides the follow control; any
	 * other moment shows it and draws it from the model's current follow state.
	 */
	private void updateFollowButton() {
		if (((MomentsLikesModel)model).getSecondaryName().equals(user.getId())) {
			followButton.setContainerVisible(false);
		}
		else {
			followButton.setContainerVisible(true);
			onFollowStateChanged(((MomentsLikesModel)model).getInteractionState());
		}
	}

	/**
	 * Returns the first key, in the map's iteration order, that parses as an int; keys that fail
	 * to parse are skipped, and -1 means none parsed or the map is empty.
	 */
	private int getFirstReactionType() {
		Map<String, Integer> reactions = ((MomentsLikesModel)model).getLikeUsers();
		if (reactions.size() > 0) {
			for (String key : reactions.keySet()) {
				try {
					return Integer.valueOf(key).intValue();
				} catch (Exception e) {
				}
			}
		}
		return -1;
	}
	
	/**
	 * Icons are added in the fixed order 1, 3, 2, 4, 5, and only those five types count toward the
	 * total. For example {"1":2,"2":5,"7":1} shows icon 1 then icon 2 and the total 7. A non-empty
	 * map with no positive count among them shows a single icon of type -1 and the total 0.
	 */
	private void updateLikes() {
		likeImagesPanel.removeAllViews();
		myLikeImage.setImageDrawable(ReactionDrawableCache.instance.getNormalDrawable(getFirstReactionType()));
		
		Map<String, Integer> map = ((MomentsLikesModel)model).getLikeCounts();
		if (map.size() > 0) {
			Integer v;
			int total = 0;
			v = map.get(String.valueOf(1));
			if (v != null && v > 0) {
				addReactionIcon(likeImagesPanel, 1);
				total += v;
			}
			v = map.get(String.valueOf(3));
			if (v != null && v > 0) {
				addReactionIcon(likeImagesPanel, 3);
				total += v;
			}
			v = map.get(String.valueOf(2));
			if (v != null && v > 0) {
				addReactionIcon(likeImagesPanel, 2);
				total += v;
			}
			v = map.get(String.valueOf(4));
			if (v != null && v > 0) {
				addReactionIcon(likeImagesPanel, 4);
				total += v;
			}
			v = map.get(String.valueOf(5));
			if (v != null && v > 0) {
				addReactionIcon(likeImagesPanel, 5);
				total += v;
			}
			if (likeImagesPanel.getChildCount() == 0)
				addReactionIcon(likeImagesPanel, -1);
			
			likesText.setText(String.valueOf(total));
			likesPanel.setVisibility(View.VISIBLE);
		}
		else {
			likesPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only icons after the first get the left margin, so the first icon lines up with the panel
	 * edge.
	 */
	private void addReactionIcon(LinearLayout v, int reactionType) {
		ImageView reactionView = new ImageView(view.getContext());
		reactionView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		reactionView.setImageDrawable(ReactionDrawableCache.instance.getWhiteDrawable(reactionType));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(likeIconSize, likeIconSize);
		if (v.getChildCount() > 0)
			lp.leftMargin = likeIconLeftMargin;
		v.addView(reactionView, lp);
	}
	
	/**
	 * Does nothing when no model is bound. In developer mode the like count is appended to the
	 * name after a space.
	 */
	private void updateHeader() {
		if (model != null) {
			String username = ((MomentsLikesModel)model).getDisplayName();
			if (AppConfig.instance.getNetworkConfig().isDeveloperMode())
				username = username + " " + ((MomentsLikesModel)model).getLikeCount();
			nameText.setText(username);

			// Deleted users get a fixed avatar and no image load; for other users the model starts
			// the load.
			if (((MomentsLikesModel)model).isDeleted()) {
				ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, avatarImage);
			} else {
				((MomentsLikesModel) model).loadImage();
			}

			// Gender NONE hides the whole age panel, age text included; any other value shows the
			// age with a gender icon.
			int uGender = ((MomentsLikesModel)model).getGenderValue();
			if (uGender == EntityTypes.Gender.NONE.getValue())
				agePanel.setVisibility(View.GONE);
			else {
				ageText.setText(((MomentsLikesModel)model).getAgeText());
				updateGender(EntityTypes.Gender.fromInt(uGender));
				agePanel.setVisibility(View.VISIBLE);
			}
			
			nationalityController.setItem(((MomentsLikesModel)model).getCountryItem());
			
			// Clearing the bitmap as well as hiding the view keeps an earlier badge from showing
			// if the view is reused.
			if (ProfileHelper.isSpecial(((MomentsLikesModel)model).getPrivileges())) {
				privilegeImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_staruser_meda));
				privilegeImage.setVisibility(View.VISIBLE);
			}
			else {
				privilegeImage.setImageBitmap(null);
				privilegeImage.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Does nothing without a model. Empty text hides the post and the translate controls.
	 * Otherwise the translate panel has three states: a spinner when the model has extra text; a
	 * translate button when the text is not small and there is no extra text; and otherwise
	 * INVISIBLE, which keeps the panel's space in the layout, unlike GONE.
	 */
	private void updateText() {
		if (model != null) {
			CharSequence text = ((MomentsLikesModel)model).getStatusText();
			CharSequence extraText = ((MomentsLikesModel)model).getContentText();
			boolean isSmallText = ((MomentsLikesModel)model).isSmallText();
			boolean isAutoTranslated = ((MomentsLikesModel)model).hasExtraText();
			if (TextUtils.isEmpty(text)) {
				translateProgress.setVisibility(View.GONE);
				translateButton.setVisibility(View.GONE);
				translatePanel.setVisibility(View.INVISIBLE);
				postText.setVisibility(View.GONE);
				postText.setText("");
			} else {
				postText.setVisibility(View.VISIBLE);
				if (expanded)
					showExpandableText(text, extraText);
				else
					showPlainText(text, extraText);
				
				if (isAutoTranslated) {
					translateProgress.setVisibility(View.VISIBLE);
					translateButton.setVisibility(View.GONE);
					translatePanel.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(text) && isSmallText == false && (extraText == null || extraText.length() <= 0)) {
					translateProgress.setVisibility(View.GONE);
					translateButton.setVisibility(View.VISIBLE);
					translatePanel.setVisibility(View.VISIBLE);
				} else {
					translateProgress.setVisibility(View.GONE);
					translateButton.setVisibility(View.GONE);
					translatePanel.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * The extra text, when present, follows the main text after a blank line.
	 */
	private void showPlainText(CharSequence text, CharSequence extraText) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		if (extraText != null && extraText.length() > 0) {
			spannable.append("\n\n");
			spannable.append(extraText);
		}
		postText.setText(spannable, TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * Tapping a full-text link changes state on the model and reruns updateText, so the card
	 * redraws from that state instead of editing the spans in place. For example, a 400-character
	 * post by another user shows its first 150 characters followed by the full-text link. Posts by
	 * the current user are never cut.
	 */
	private void showExpandableText(CharSequence text, CharSequence extraText) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		// texts longer than 150 chars are cut and get a "full text" link until expanded
		if (text.length() > 150 && !((MomentsLikesModel)model).isCurrentUser()) {
			spannable.delete(150, text.length());
			ColorLinkSpan span = new ColorLinkSpan(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_blue1));
			span.setListener(new ColorLinkSpan.OnSpanClickListener() {
				@Override
				public void onSpanClick(ColorLinkSpan fromSpan, View v) {
					if (model != null) {
						((MomentsLikesModel)model).setLiked();
						updateText();
					}				
				}
			});
			// The span starts at the old end, so it also covers the leading space; with 150
			// characters kept and a 10-character ss, it covers 150 to 160.
			String ss = String.format(" %s", ProgramHelper.getString(R.string.full_text));
			int start = spannable.length();
			int end = ss.length() + start;
			spannable.append(ss);
			spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	
		// The extra text is cut separately from the main text, at the same 150-character limit,
		// and only while the model reports comments as not shown.
		if (!TextUtils.isEmpty(extraText)) {
			SpannableStringBuilder builderExtraText = new SpannableStringBuilder(extraText);
			if (builderExtraText.length() > 150 && !((MomentsLikesModel)model).isCommentsShown()) {
				builderExtraText.delete(150, extraText.length());
				ColorLinkSpan span = new ColorLinkSpan(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_blue1));
				span.setListener(new ColorLinkSpan.OnSpanClickListener() {
					@Override
					public void onSpanClick(ColorLinkSpan fromSpan, View v) {
						if (model != null) {
							((MomentsLikesModel)model).setCommentsShown();
							updateText();
						}				
					}
				});
				String ss = String.format(" %s", ProgramHelper.getString(R.string.full_text));
				int start = builderExtraText.length();
				int end = ss.length() + start;
				builderExtraText.append(ss);
				builderExtraText.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
	
			spannable.append("\n\n");
			spannable.append(builderExtraText);
		}
		postText.setText(spannable, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Any gender other than MALE or FEMALE, including null, gets the no-gender icon.
	 */
	private void updateGender(EntityTypes.Gender gender) {
		int id = 0;
		if (gender == EntityTypes.Gender.MALE)
			id = R.drawable.ic_gender_boy;
		else if (gender == EntityTypes.Gender.FEMALE)
			id = R.drawable.ic_gender_girl;
		else
			id = R.drawable.ic_settings_no_gender;
		genderImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(id));
	}
	
	/**
	 * Dispatch is by view id, and the root, comment button and comment count all open the card.
	 * Each action needs a non-null listener. Like and follow also need isInteractionAllowed and a
	 * user who is not deleted. Because of short-circuiting, the deleted-user toast shows only when
	 * interaction is allowed.
	 */
	@Override
	public void onClick(final View v) {
		if (v.getId() == getView().getId() || v.getId() == commentButtonPanel.getId() || v.getId() == commentsText.getId()) {
			if (listener != null)
				listener.onCardClick((MomentsLikesModel)model);
		}
		else if (v.getId() == avatarImage.getId())
		{
			if (listener != null)
				listener.onAvatarClick((MomentsLikesModel)model);
		}
		else if (v.getId() == likeButtonPanel.getId())
		{
			if (listener != null) {
				if (listener.isInteractionAllowed() && !isUserUnavailable()) {
					listener.onLikeRequested(false);
					// The like is reported to the listener and to analytics, and then the model is
					// told with onIndexChanged(1).
					AnalyticsTracker.logEvent("Like\uff08Click\uff09");
					((MomentsLikesModel)model).onIndexChanged(1);
				}
			}
		}
		else if (v.getId() == translatePanel.getId())
		{
			if (VersionInfoHandler.instance.checkFeature(1) && listener != null)
				listener.onTranslateClick((TranslatorSettings)model);
		}
		else if (v.getId() == contextMenuButton.getId())
		{
			if (listener != null)
				listener.onContextMenuClick((MomentsLikesModel)model);
		}
		else if (v.getId() == followButton.getSecondView().getId())
		{
			if (listener != null) {
				if (listener.isInteractionAllowed() && !isUserUnavailable()) {
					onFollowClicked();
				}
			}
		}
	}
	
	
	/**
	 * Each state sets a normal and a pressed image on the button.
	 */
	private void updateFollowIcon(boolean follow) {
		if (follow)
			followButton.getSecondView().setImagesResources(R.drawable.ic_following, R.drawable.ic_following_pre);
		else
			followButton.getSecondView().setImagesResources(R.drawable.ic_follow, R.drawable.ic_follow_pre);		
	}
	
	/**
	 * Busy shows the progress bar and leaves the icon as it was; No and Yes show the button with
	 * the matching icon. Other values change nothing.
	 */
	public void onFollowStateChanged(Status2 followStatus) {
		if (followStatus == Status2.No) {
			followButton.setShowFirst(false);
			updateFollowIcon(false);
		}
		else if (followStatus == Status2.Yes) {
			followButton.setShowFirst(false);
			updateFollowIcon(true);
		}
		else if (followStatus == Status2.Busy) {
			followButton.setShowFirst(true);
		}
	}
	
	/**
	 * Has a side effect: it shows a short toast whenever it returns true.
	 */
	private boolean isUserUnavailable() {
		if (((MomentsLikesModel)model).isDeleted()) {
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns early when checkState(true) returns true. From No it follows straight away; from Yes
	 * it asks first, and only the yes button unfollows; from Busy it does nothing. Any exception
	 * is logged and not thrown again.
	 */
	private void onFollowClicked() {
		if (ProgramHelper.getProgramController().checkState(true))
			return;

		try {
			Status2 followStatus = ((MomentsLikesModel) model).getInteractionState();
			if (followStatus == Status2.No) {
				requestFollow(true);
			} else if (followStatus == Status2.Yes) {
				Activity act = ProgramHelper.getProgramController().getActivity();
				if (act != null)
					Dialogs.showDialog(act, null, String.format(ProgramHelper.getString(R.string.ask_remove_from_following), ((MomentsLikesModel) model).getDisplayName()), ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestFollow(false);
							}
						}, null, null, ProgramHelper.getString(R.string.no), null);
			}
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}
	
	/**
	 * The followed feed is marked for refresh before the model's follow state changes.
	 */
	private void requestFollow(boolean follow) {
		FragmentMoments.feedsToRefresh.add(FeedType.FOLLOWED);
		((ProfileModel)model).setLiked(follow);
	}
	
	/**
	 * Returns true for the like panel even when the like is refused, so the long press is used up
	 * and no click follows it; other views return false.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		if (v.getId() == likeButtonPanel.getId())
		{
			if (listener != null) {
				if (listener.isInteractionAllowed() && !isUserUnavailable()) {
					listener.onLikeRequested(true);
					likeHandler.showReactionPopup();
				}
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Redraws only the reaction icons and total.
	 */
	@Override
	public void onPlay() {
		updateLikes();
	}

	/**
	 * Redraws only the post text and translate controls.
	 */
	@Override
	public void onPause() {
		updateText();
	}
	
	/**
	 * Sets only the date text, and only when a model is bound.
	 */
	@Override
	public void onStop() {
		if (model != null)
			dateText.setText(((MomentsLikesModel)model).getFormattedDate());
	}
	
	/**
	 * Redraws only the header.
	 */
	@Override
	public void showError() {
		updateHeader();
	}

	/**
	 * Redraws only the follow control.
	 */
	@Override
	public void hideError() {
		updateFollowButton();
	}

	/**
	 * Forwards the link text to the listener when there is one.
	 */
	@Override
	public void setText(String link) {
		if (listener != null)
			listener.onLinkClick(link);
	}

	/**
	 * A loaded file is shown and makes the avatar tappable again; otherwise avatar taps are turned
	 * off and the placeholder is shown through onStart.
	 */
	@Override
	public void onRemoteFile(RemoteFileArgs remoteFile) {
		if (remoteFile.isLoaded())	{
			avatarImage.setOnClickListener(this);
			ImageLoaderHelper.displayFile(remoteFile.getFile(), avatarImage);
		}
		else {
			avatarImage.setOnClickListener(null);
			onStart();
		}
	}
	
	@Override
	public void onStart() {
		ImageLoaderHelper.displayResource(R.drawable.ic_head_portrait_placeholder_figure, avatarImage);
	}

	/**
	 * reactionPopup is non-null only while a popup is open, which stops a second long press from
	 * opening another; onDismissed clears it so the next long press can open a new one.
	 */
	private class ReactionPressListener implements ArcMenuAnchor.ItemMenuListener<MomentsLikesModel> {
		private ArcMenuAnchor<MomentsLikesModel> reactionPopup;

		void showReactionPopup() {
			if (ProgramHelper.getProgramController().checkState(true))
				return;

			// Also returns without a popup when no model is bound; the popup is anchored on
			// myLikeImage inside hudRootView.
			if (model != null && reactionPopup == null) {
				reactionPopup = new ArcMenuAnchor<MomentsLikesModel>(hudRootView, (MomentsLikesModel) model, myLikeImage, this);
				reactionPopup.show();
			}
		}

		@Override
		public void onDismissed() {
			reactionPopup = null;
		}

		/**
		 * Only logs one analytics event per known reaction type, and a type outside 1 to 5 logs
		 * nothing; the selected item is not used here.
		 */
		@Override
		public void onItemSelected(int reaction, MomentsLikesModel item) {
			if (reaction == 3)
				AnalyticsTracker.logEvent("Smile bitterly\uff08Press\uff09");
			else if (reaction == 2)
				AnalyticsTracker.logEvent("praise\uff08Press\uff09");
			else if (reaction == 1)
				AnalyticsTracker.logEvent("Like\uff08Press\uff09");
			else if (reaction == 4)
				AnalyticsTracker.logEvent("Surprise\uff08Press\uff09");
			else if (reaction == 5)
				AnalyticsTracker.logEvent("Sympathize\uff08Press\uff09");
		}
	}
}
