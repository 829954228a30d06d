/*
 * Fills one profile cell in a fans or follows list from a MomentsPostModel that is also cast to
 * ProfileModel. The cell shows name, avatar, age and gender, nationality, and a follow control
 * that switches between a progress bar and an image button. Binding registers this controller on
 * the model, then refreshes the follow state and the info. getParent copies the profile, listener
 * and clickable flag, so setClickable must be called before copies are made. A follow tap passes
 * the program controller's block check and the listener's canToggleFollow, and unfollowing asks
 * for confirmation first.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controllers.moments.MomentsView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.ViewSwitcher;
import com.zenvitor.android.messages.MomentsPostModel;
import com.zenvitor.android.messages.ProfileModel;
import com.zenvitor.android.module.moments.BusyTracker;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.servers.chat.CommentServerListener;
import com.zenvitor.android.ui.custom.ImageViewButton;
import com.zenvitor.android.ui.fragments.FragmentMoments;
import com.zenvitor.travel.android.R;

public class FansFollowsController extends ControllerAdvanced implements View.OnClickListener, MomentsView {

	/**
	 * Callbacks for taps on the cell; with a null listener, item, avatar and follow taps all do
	 * nothing.
	 */
	public interface FansFollowsListener {
		void onItemClicked(MomentsPostModel model);
		void onAvatarClicked(MomentsPostModel model);
		boolean canToggleFollow();
	}
	
    private ImageView avatarView;
    private TextView nameView;
    private View ageRootView;
    private TextView ageView;
    private ImageView genderView;
    private ImageViewHolder nationalityView;
    private ViewSwitcher<ProgressBar, ImageViewButton> followButton;
    /**
     * Read by initListeners to choose the root background and click handler, and carried over by
     * getParent.
     */
    private boolean clickable;
    
    private ProfileContext profile;
    private FansFollowsListener listener;

	/**
	 * Casts to MomentsPostModel, so binding any other model type throws ClassCastException.
	 */
	@Override
	protected void onBind(IModelPrototype model) {
		bindModel((MomentsPostModel)model);
	}

	@Override
	protected void onUnbind(IModelPrototype model) {
		unbindModel((MomentsPostModel) model);
	}
	
	public FansFollowsController(Context context, ProfileContext profile, FansFollowsListener listener) {
		super(context, R.layout.layout_cell_fansfollows);
		this.profile = profile;
		this.listener = listener;
	}
	
	/**
	 * Returns this so the call can chain after the constructor, as getParent does.
	 */
	public FansFollowsController setClickable(boolean value) {
		this.clickable = value;
		return this;
	}

	@Override
	public IControllerPrototype getParent() {
		return new FansFollowsController(context, profile, listener).setClickable(clickable);
	}
	
    @Override
    protected void initViews() {
        View viewParent = getView();
        avatarView = (ImageView) viewParent.findViewById(R.id.imgAva);
        nameView = (TextView) viewParent.findViewById(R.id.txtName);
        ageRootView = viewParent.findViewById(R.id.pnlAgeRoot);
        ageView = (TextView) viewParent.findViewById(R.id.txtAge);
        genderView = (ImageView) viewParent.findViewById(R.id.imgGender);
        nationalityView = new ImageViewHolder((ImageView) viewParent.findViewById(R.id.imgNationality));
        nationalityView.getImage().setScaleType(ImageView.ScaleType.FIT_END);
       
        View addToFollowersPanel = view.findViewById(R.id.pnlAddToFollowers);
        ProgressBar prgrsLiking = (ProgressBar)view.findViewById(R.id.prgrsAddToFollowers);
        ImageViewButton btnLiking = (ImageViewButton)view.findViewById(R.id.btnAddToFollowers);
        // The panel is the container, the progress bar the first view and the button the second;
        // getSecondView later reaches the button for clicks and icons.
        followButton = new ViewSwitcher<>(
        	addToFollowersPanel,
        	prgrsLiking,
        	btnLiking
    	);
    }
    
    @Override
    protected void initListeners() {
    	View viewParent = getView();
    	// A clickable root gets a button background and sends taps to onClick. Otherwise the plain
    	// color is set and the listener is cleared, since a reused view may still hold an earlier
    	// one.
    	if (clickable) {
	        viewParent.setBackgroundResource(R.drawable.skin_white_gray_btn);
	        viewParent.setOnClickListener(this);
    	}else {
    		viewParent.setBackgroundColor(ProgramHelper.getColor(R.color.lrp_white));
    		viewParent.setOnClickListener(null);
    	}
        // The avatar and follow button take taps whether or not the cell is clickable.
        avatarView.setOnClickListener(this);
        followButton.getSecondView().setOnClickListener(this);
    }

    protected void bindModel(MomentsPostModel model) {
        // Calls super.onBind directly because this class's onBind delegates back to bindModel and
        // would recurse.
        super.onBind(model);
        ((ProfileModel)model).setController(this);

        // Follow state comes first, then info.
        refreshFollowState();
        refreshInfo();
    }

    protected void unbindModel(MomentsPostModel model) {
        // Goes to super.onUnbind for the same reason bindModel skips the override.
        super.onUnbind(model);
        if (model != null)
            ((ProfileModel)model).detachServer((CommentServerListener) this);
    }

    private void refreshFollowState() {
    	// When the model's key equals the signed-in profile's id, the follow panel is hidden;
    	// other rows show it and apply the stored state.
    	if (((MomentsPostModel)model).getKey().equals(profile.getId()))
    		followButton.setContainerVisible(false);
    	else {
			followButton.setContainerVisible(true);
			onFollowStateChanged(((MomentsPostModel)model).getInteractionState());
		} 
    }

    private void refreshInfo() {
        if (model != null) {
        	nameView.setText(((MomentsPostModel)model).getDisplayName());
            // A deleted profile shows the banned avatar and skips loading an image.
            if (((MomentsPostModel)model).isDeleted())
                ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, avatarView);
            else
                ((MomentsPostModel)model).loadImage();

            int genderValue = ((MomentsPostModel)model).getGenderValue();
            // Gender NONE hides the whole age and gender group; any other value shows the age text
            // and a gender icon.
            if (genderValue == EntityTypes.Gender.NONE.getValue()) {
                ageRootView.setVisibility(View.GONE);
            } else {
            	ageView.setText(((MomentsPostModel)model).getAgeText());
                updateGender(EntityTypes.Gender.fromInt(genderValue));
                ageRootView.setVisibility(View.VISIBLE);
            }
            
            nationalityView.setItem(((MomentsPostModel)model).getCountryItem());
        }
    }

    private void updateGender(EntityTypes.Gender gender) {
        int drawId;
        // Anything other than MALE or FEMALE falls back to the no-gender icon.
        if (gender == EntityTypes.Gender.MALE) {
        	drawId = R.drawable.ic_gender_boy;
        } else if (gender == EntityTypes.Gender.FEMALE) {
        	drawId = R.drawable.ic_gender_girl;
        } else {
        	drawId = R.drawable.ic_settings_no_gender;
        }
        genderView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(drawId));
    }

	@Override
	public void onClick(View v) {
		// Tap sources are told apart by view id, so root, avatar and button need distinct ids. The
		// root branch is reached only when the clickable flag set the root listener.
		if (v.getId() == getView().getId()) {
			if (listener != null)
				listener.onItemClicked((MomentsPostModel)model);
		} else if (v.getId() == avatarView.getId()) {
			if (listener != null)
				listener.onAvatarClicked((MomentsPostModel)model);
		} else if (v.getId() == followButton.getSecondView().getId()) {
			onFollowClicked();
		}
	}
    
    @Override
	public void setText(String value) {
		// do nothing
	}
	
	@Override
	public void showError() {
		// Both error hooks repaint from the model: showError reruns refreshInfo and hideError
		// reruns refreshFollowState.
		refreshInfo();
	}
	
	@Override
	public void hideError() {
		refreshFollowState();
	}

	/**
	 * Button follow
	 **/
	private void updateFollowButton(boolean value) {
		if (value)
			followButton.getSecondView().setImagesResources(R.drawable.ic_following, R.drawable.ic_following_pre);
		else
			followButton.getSecondView().setImagesResources(R.drawable.ic_follow, R.drawable.ic_follow_pre);
	}

	/**
	 * No and Yes show the button with the follow or following icons; any other value shows the
	 * progress bar.
	 */
	public void onFollowStateChanged(BusyTracker.Status2 val) {
		if (val == BusyTracker.Status2.No) {
			followButton.setShowFirst(false);
			updateFollowButton(false);
		} else if (val == BusyTracker.Status2.Yes) {
			followButton.setShowFirst(false);
			updateFollowButton(true);
		} else
			followButton.setShowFirst(true);
	}

	private void onFollowClicked() {
		// A tap is dropped when isBlocked(true) reports the program as blocked.
		if (ProgramHelper.getProgramController().isBlocked(true))
				return;
		
		if (listener == null || !listener.canToggleFollow())
			return;
		
		try {
			BusyTracker.Status2 followState = ((MomentsPostModel)model).getInteractionState();
			// No follows at once. Yes opens a yes/no alert naming the user, and only its yes
			// button unfollows. Any other state does nothing.
			if (followState == BusyTracker.Status2.No) {
				setFollowing(true);
			} else if (followState == BusyTracker.Status2.Yes) {
				Activity activity = ProgramHelper.getProgramController().getActivity();
				if (activity == null)
					return;
				
				Dialogs.showAlert(activity, null, 
					String.format(ProgramHelper.getString(R.string.ask_remove_from_following), ((MomentsPostModel)model).getDisplayName()),
					ProgramHelper.getString(R.string.yes), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setFollowing(false);
						}
					},
					null,
					null, 
					ProgramHelper.getString(R.string.no),
					null);
			}
		} catch (Exception e) {
			// Errors from reading the state or showing the alert are logged and dropped, so the
			// tap ends quietly.
			AppLogger.logUntaggedError(e);
		}
	}
	
	private void setFollowing(boolean value) {
		// Adds FOLLOWED to FragmentMoments' shared refresh set before the model's liked value
		// changes.
		FragmentMoments.feedsToRefresh.add(FeedType.FOLLOWED);
		((ProfileModel)model).setLiked(value);
	}


	@Override
	public void onRemoteFile(RemoteFileArgs args) {
		// A downloaded avatar is shown and avatar taps are re-enabled; otherwise the placeholder
		// appears and avatar taps are turned off.
		if (args.isDownloaded()) {
            avatarView.setOnClickListener(this);
			ImageLoaderHelper.displayFile(args.getFile(), avatarView);
		} else {
			avatarView.setOnClickListener(null);
			onStart();
		}
	}

	@Override
	public void onStart() {
        // Shows the placeholder avatar.
        ImageLoaderHelper.displayResource(R.drawable.ic_head_portrait_placeholder_figure, avatarView);
	}
}
