/*
 * Builds a tab with a profile card at the top and a list of rows, each wrapped in a holder object.
 * onViewCreated creates the holders from the inflated layout, then sets their icons, labels and
 * click listeners. onResume and onDataChanged redraw the profile card from the cached record. Row
 * taps become integer event codes sent to the single eventListener set by the host, so navigation
 * happens outside this class. The share row is handled here instead: it opens a choice dialog or
 * shares text directly, and one shared ExpiryTimer suppresses clicks after a share choice.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.MultiClicker;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.ButtonItemHolder;
import com.zenvitor.android.controllers.ShareModeHolder;
import com.zenvitor.android.controllers.ValueItemHolder;
import com.zenvitor.android.controllers.fields.ProfileCard;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.UserProfileBundle;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ExpiryTimer;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProfileFlags;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsNew extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {

	/**
	 * Kept from onCreateView and only used there to inflate the layout.
	 */
	private LayoutInflater inflater;
	/**
	 * Receives every navigation event this class raises. While it is null, taps on the rows, the
	 * logout button and the header sequence do nothing, but the share row still works.
	 */
	private IEventListener eventListener;
	private ProfileCard profileView;
	
	private ValueItemHolder notificationsView;
	private ValueItemHolder voipView;
	private ValueItemHolder shareAppView;
	private ValueItemHolder accountView;
	private ValueItemHolder socialLinksView;
	private ValueItemHolder languagesView;
	private ValueItemHolder aboutView;
	private ValueItemHolder developerView;
	private ValueItemHolder trashView;
	private ValueItemHolder reviewView;
	private ValueItemHolder tutorialsView;
	private ValueItemHolder findMeView;
	
	private ButtonItemHolder logoutView;
	private ValueItemHolder blockedView;
	private ValueItemHolder ordersView;
	private TextView header;

	/**
	 * Non-null only while the share dialog is open. The dismiss listener clears it together with
	 * dialogView, and showShareDialog checks it so that a second dialog is never opened.
	 */
	private DialogContainer dialogContainer;
	private DialogView dialogView;
	
	private ExpiryTimer clickThrottle;
	/**
	 * Created lazily with 3000L and shared by onClick, the header multi-tap and showShareDialog,
	 * which all ignore input while isActive() is true. Only the two share callbacks in the dialog
	 * call start().
	 */
	public ExpiryTimer getClickThrottle() {
		if (clickThrottle == null)
			clickThrottle = new ExpiryTimer(3000L);
		return clickThrottle;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		this.inflater = inflater;
		// Inflated with a null parent, so layout parameters on the layout's root are not resolved
		// against container. The child views are looked up later in initViews through getView().
		final View mainView = this.inflater.inflate(R.layout.fragment_newsettings, null);
		return mainView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run before setupItems, because setupItems dereferences every holder that
		// initViews creates. Both need getView(), which is only available after onCreateView has
		// returned.
		initViews();
		setupItems();
	}
	
	@Override
	public void onEvent(Object sender, int eventCode, Object data) {
		
	}
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker.logEvent("Show Tab Settings");
		// Redraws the card each time the tab resumes, using whatever record is cached at that
		// moment.
		updateProfile();
	}
	
	/**
	 * Loaded from LocalDataStore on the first updateProfile call and reused afterwards, so the
	 * badge type and text always come from that first load.
	 */
	private UserProfileBundle avatarSource;
	private void updateProfile() {
		// onDataChanged can arrive before the view exists. The redraw is then skipped here and
		// happens later in onResume.
		if (profileView == null)
			return;

		final ProfileUpdate currPr = getCachedRecord();

		profileView.setHeaderText(currPr.getDisplayName());
		profileView.setIdValue(currPr.getDisplayId());
		
		if (avatarSource == null)
			avatarSource = LocalDataStore.getUser(ProgramHelper.getAppContext(), getProfileId());
		
		// The value returned by profileView.initViews() is the view that receives the star badge.
		DisplayFormatter.setStarBadge(profileView.initViews(), avatarSource.getBadgeType(), avatarSource.getBadgeText());

		// Account type 2 gets the fixed default image path and skips the whole branch below, so
		// neither badge count is refreshed for such accounts. Otherwise the default-avatar flag
		// comes first, and only a non-default avatar is split into the group drawable or the
		// avatar URL.
		if (currPr.getAccountType() == 2)
			profileView.loadProfileImage("/staticcontent/default_user.jpg");
		else {
			if (!currPr.useDefaultAvatar()) {
				if (!currPr.isGroup())
					profileView.loadProfileImage(currPr.getAvatarUrl());
				else
					profileView.setProfileBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.avatar_group));
			}
			else
				profileView.setProfileBitmap(ImageHelper.getAppResourceBitmap(R.drawable.default_male));

			int missedBaseFlags = ProfileFlags.countMissingBaseFlags(currPr, getProfile());
			// The trash badge always shows its number, even "0", and passes false. The account
			// badge passes true only when something is missing: 3 missing extras give "3" and
			// true, while 0 gives "0" and false.
			trashView.setBadgeText(String.valueOf(missedBaseFlags), false);

			int missedExtraFlags = ProfileFlags.countMissingExtra(currPr, getProfile());
			accountView.setBadgeText(String.valueOf(missedExtraFlags), missedExtraFlags > 0);
		}
	}
	
	@Override
	public void setEventListener(IEventListener eventListener) {
		this.eventListener = eventListener;
	}
	
	private void initViews() {
		// The card receives the profile when it is created. Later changes reach it only through
		// updateProfile.
		profileView = new ProfileCard(getProfile(), getView().findViewById(R.id.viewProfile));
		shareAppView = new ValueItemHolder(getView().findViewById(R.id.viewShareApp));
		accountView = new ValueItemHolder(getView().findViewById(R.id.viewAccountManage));
		voipView = new ValueItemHolder(getView().findViewById(R.id.viewVoip));
		logoutView = new ButtonItemHolder(getView().findViewById(R.id.viewLogout));
		socialLinksView = new ValueItemHolder(getView().findViewById(R.id.viewSocialAppLinks));
		notificationsView = new ValueItemHolder(getView().findViewById(R.id.viewNotifications));
		languagesView = new ValueItemHolder(getView().findViewById(R.id.viewLanguages));
		aboutView = new ValueItemHolder(getView().findViewById(R.id.viewAbout));
		developerView = new ValueItemHolder(getView().findViewById(R.id.viewDeveloper));
		trashView = new ValueItemHolder(getView().findViewById(R.id.viewTrash));
		blockedView = new ValueItemHolder(getView().findViewById(R.id.viewBlockedIgnoredUsers));
		ordersView = new ValueItemHolder(getView().findViewById(R.id.orders));
		
		// header is kept as a field because the multi-click listener compares the tapped view's id
		// with it.
		header = (TextView)getView().findViewById(R.id.txtHeader);
		// five taps on the header within 5 seconds raise event 2
		new MultiClicker(header, clickListener, 5000, 5);
		
		findMeView = new ValueItemHolder(getView().findViewById(R.id.find_me));
		reviewView = new ValueItemHolder(getView().findViewById(R.id.review_me));
		tutorialsView = new ValueItemHolder(getView().findViewById(R.id.viewCourse));
	}
	
	private void setupItems() {
		header.setText(ProgramHelper.getAppContext().getString(R.string.me));

		profileView.setHeaderTypeface(Typeface.DEFAULT_BOLD);
		profileView.setIdTypeface(Typeface.DEFAULT_BOLD);
		
		// Every row gets a bitmap icon and a label. Only rows passed to styleItem get the grey,
		// resized label, so the about, developer, trash and blocked rows keep the holder's default
		// label style.
		notificationsView.setValueImage(new BitmapDrawable(getResources(),ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_me_notification)));
		notificationsView.setValueText(ProgramHelper.getAppContext().getResources().getString(R.string.notifications));
		styleItem(notificationsView);	
		
		languagesView.setValueImage(new BitmapDrawable(getResources(),ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_yuyang)));
		languagesView.setValueText(ProgramHelper.getAppContext().getResources().getString(R.string.languages));
		styleItem(languagesView);
		
		socialLinksView.setValueImage(new BitmapDrawable(getResources(),ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_social)));
		socialLinksView.setValueText(ProgramHelper.getString(R.string.social_app_links));
		styleItem(socialLinksView);
		
		accountView.setValueImage(new BitmapDrawable(getResources(),ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_me_account)));
		accountView.setValueText(ProgramHelper.getString(R.string.account_management));
		styleItem(accountView);
		
		ordersView.setValueImage(new BitmapDrawable(getResources(),ImageHelper.getAppResourceBitmap(R.drawable.ic_me_order)));
		ordersView.setValueText(ProgramHelper.getString(R.string.my_orders));
		styleItem(ordersView);

		voipView.setValueImage(new BitmapDrawable(getResources(),ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_me_setting)));
		voipView.setValueText(ProgramHelper.getString(R.string.voice_and_video_calling));
		styleItem(voipView);

		shareAppView.setValueImage(new BitmapDrawable(getResources(),ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_me_invite)));
		shareAppView.setValueText(ProgramHelper.getString(R.string.share_with_friends));
		// The bold typeface is set before styleItem, which changes only colour and size, so the
		// bold text is kept.
		shareAppView.getLabelControl().setTypeface(Typeface.DEFAULT_BOLD);
		styleItem(shareAppView);

		aboutView.setValueImage(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_about)));
		aboutView.setValueText(ProgramHelper.getString(R.string.about));

		developerView.setValueImage(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_developer)));
		developerView.setValueText(ProgramHelper.getString(R.string.developer_options));
		
		trashView.setValueImage(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_me_trash)));
		trashView.setValueText(ProgramHelper.getString(R.string.trash_settings));
		
		blockedView.setValueImage(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_archive_ignore)));
		blockedView.setValueText(ProgramHelper.getString(R.string.archived_and_ignored_lists));
		
		findMeView.setValueImage(new BitmapDrawable(getResources(),ImageHelper.getAppResourceBitmap(R.drawable.ic_phrasebook)));
		findMeView.setValueText(ProgramHelper.getAppContext().getResources().getString(R.string.phrase_books_audio));
		styleItem(findMeView);
		
		reviewView.setValueImage(new BitmapDrawable(getResources(),ImageHelper.getAppResourceBitmap(R.drawable.ic_me_review)));
		reviewView.setValueText(ProgramHelper.getAppContext().getResources().getString(R.string.review_s));
		styleItem(reviewView);
		
		tutorialsView.setValueImage(new BitmapDrawable(getResources(),ImageHelper.getAppResourceBitmap(R.drawable.couser_seting)));
		tutorialsView.setValueText(ProgramHelper.getAppContext().getResources().getString(R.string.tutorials));
		styleItem(tutorialsView);
		
		// Logout is set up as a red button row without an arrow, and its text comes from the
		// logout string.
		logoutView.setIconResource(0);
		logoutView.setArrowVisible(false);
		logoutView.setButtonText(ProgramHelper.getString(R.string.logout));
		logoutView.setButtonBackground(R.drawable.skin_btn_red);
		// Logout records the analytics action and raises event 6, and it does both only when a
		// listener is present.
		logoutView.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (eventListener != null) {
					final Map<String, String> params = new HashMap<String, String>();
					params.put("Action", "Logout");
					AnalyticsTracker.logEventWithParams("Action Tab Settings", params);
					eventListener.onEvent(FragmentSettingsNew.this, 6, null);
				}
			}
		});
		
		// Every other row routes to onClick below, which tells the rows apart by view id.
		developerView.setClickListener(this);
		trashView.setClickListener(this);
		blockedView.setClickListener(this);
		aboutView.setClickListener(this);
		profileView.setClickListener(this);
		socialLinksView.setClickListener(this);
		notificationsView.setClickListener(this);
		languagesView.setClickListener(this);
		accountView.setClickListener(this);
		voipView.setClickListener(this);
		shareAppView.setClickListenerWithArrow(this, true); 
		ordersView.setClickListener(this);
		tutorialsView.setClickListener(this);
		reviewView.setClickListener(this);
		findMeView.setClickListener(this);
	}
	
	private void styleItem(ValueItemHolder item) {
		// The 14 dp value is converted to pixels and then to sp, because setTextSize(float) reads
		// its argument as sp. The final label size is therefore derived from a 14 dp measure.
		item.getLabelControl().setTextColor(Color.parseColor("#8C8C8C"));
		item.getLabelControl().setTextSize((float) DisplayUtils.pxToSp(ProgramHelper.getAppContext(), DisplayUtils.dpToPx(ProgramHelper.getAppContext(), 14.0F)));
	}

	@Override
	public int getFragmentType() {
		// Identifies this fragment to the navigation host by the NEW_SETTINGS page value.
		return ActivityNavigationSettings.SettingsPage.NEW_SETTINGS.getValue();
	}

	
	/**
	 * MultiClicker calls this when a tap sequence completes. The throttle must be inactive, the
	 * view must be the header and a listener must be set before event 2 is sent.
	 */
	private MultiClicker.Listener clickListener = new MultiClicker.Listener() {
		@Override
		public void onClickSequenceEnd(View v) {
			super.onClickSequenceEnd(v);
			if (!getClickThrottle().isActive()) {
				if (v.getId() == header.getId() && eventListener != null)
					eventListener.onEvent(FragmentSettingsNew.this, 2, null);
			}
		};
	};
	
	private ProfileView profileDetails;
	
	@Override
	public void onDataChanged(Object result) {
		// The same result object is stored under two types, so it must be both a ProfileView and a
		// ProfileUpdate, or a ClassCastException is thrown. profileDetails is the data that a tap
		// on the profile card passes along.
		profileDetails = (ProfileView)result; 
		// The cache is set before the redraw because updateProfile reads the record back through
		// getCachedRecord.
		setCachedRecord((ProfileUpdate)result);
		updateProfile();
	}

	@Override
	public void onClick(View v) {
		// The first holder whose item id matches the tapped view wins, and each row maps to one
		// fixed event code. Only the profile row sends data, namely profileDetails, which stays
		// null until onDataChanged has run. A view that matches no holder is ignored.
		if (!getClickThrottle().isActive()) {
			if (v.getId() == profileView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 1, profileDetails);
			}
			else if (v.getId() == languagesView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 5, null);
			}
			else if (v.getId() == shareAppView.getItemId()) { 
				// Sharing is handled locally, so it works without eventListener.
				onShareAppClicked();
			}
			else if (v.getId() == socialLinksView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 3, null);
			}
			else if (v.getId() == notificationsView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 4, null);
			}
			else if (v.getId() == accountView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 9, null);
			}
			else if (v.getId() == voipView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 12, null);
			}
			else if (v.getId() == aboutView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 7, null);
			}
			else if (v.getId() == developerView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 8, null);
			}
			else if (v.getId() == trashView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 10, null);
			}
			else if (v.getId() == blockedView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 11, null);
			}
			else if (v.getId() == tutorialsView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 14, null);
			}
			else if (v.getId() == reviewView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 13, null);
			}
			else if (v.getId() == findMeView.getItemId()) {
				if (eventListener != null)
					eventListener.onEvent(this, 15, null);
			}
			else if (v.getId() == ordersView.getItemId()) {
				if(eventListener != null) {
					// The bookings analytics event is logged only when a listener exists to
					// receive event 16.
					AnalyticsTracker.logEvent("My bookings（Me）");
					eventListener.onEvent(this, 16, null);
				}
			}
		}
	}
	
	private void onShareAppClicked() {
		// When checkRestricted(true) reports a restriction, the tap has no effect at all.
		if (!ProgramHelper.getProgramController().checkRestricted(true)) {
			boolean needShowDialog = true;
			try {
				if (SessionManager.getInstance().isShareDialogDisabled())
					needShowDialog = false;
			} catch (final Exception e) {
				// A failure while reading the session flag is logged and treated as if the dialog
				// were disabled.
				AppLogger.logUntaggedError(e);
				needShowDialog = false;
			}
			
			// without the choice dialog the app is shared directly through other apps
			if (needShowDialog)
				showShareDialog();  
			else
				shareViaOtherApps();
			
		}
	}
	
	private String buildShareUrl() {
		String lang;
		// The lang query comes from getUserName(): the three listed Chinese variants collapse to
		// "zh", and anything else is lower-cased. For example, "EN" gives "?lang=en" and "zh-TW"
		// gives "?lang=zh", while "zh-tw" is not listed and passes through as "?lang=zh-tw".
		if(!this.getUserName().equals("zh-cn") && !this.getUserName().equals("zh-CN") && !this.getUserName().equals("zh-TW")){
			lang = "?lang=" + this.getUserName().toLowerCase();
		}else{
			lang = "?lang=" + "zh".toLowerCase();
		}
		
		// The query is appended directly after the trailing slash of the share path.
		return String.format("http://www.appshare.example/travel/share/%s", lang);
	}
	
	private void shareViaOtherApps() {
		// Logs the share with Source "Other", then passes a localized title, the subject, and the
		// masked text with buildShareUrl() to the shareText call.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("Action", "Share App");
		params.put("Source", "Other");
		AnalyticsTracker.logEventWithParams("Action Tab Settings", params);
		My.Device.shareText(
				getActivity(),
				ProgramHelper.getString(R.string.share_with_friends),
				ProgramHelper.getString(R.string.share_subject),
				String.format(ProgramHelper.getString(R.string.share_app_text_with_link_mask), buildShareUrl()));
	}
	
	private void shareViaFacebook() {
		final FragmentActivity activity = getActivity();
		// Without an attached activity, or when the invite dialog cannot be shown, the method
		// returns without doing anything, and no analytics is logged either.
		if (activity != null && AppInviteDialog.canShow()) {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("Action", "Share App");
			params.put("Source", "Facebook");
			AnalyticsTracker.logEventWithParams("Action Tab Settings", params);
			
			AppInviteContent content = new AppInviteContent.Builder().
					setApplinkUrl("https://invite.example/facebook/fb.php"). // App link
					setPreviewImageUrl("https://invite.example/facebook/AppIcon512x512.png"). // Preview image
					build();
			AppInviteDialog.show(activity, content);
		}
	}
	
	private void showShareDialog() {
		// Only one dialog can exist at a time: while dialogContainer is set, a further call does
		// nothing.
		if (dialogContainer == null) {
			final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			// The dialog is built on the controller's current activity rather than getActivity().
			// It is also refused while the throttle is active, which is the case right after a
			// share choice.
			if (activity == null || getClickThrottle().isActive()) 
				return;

			dialogView = new DialogView(activity);
			dialogView.setContent(new ShareModeHolder(activity, new ShareModeHolder.ShareListener() {
				@Override
				public void onOtherShare() {
					shareViaOtherApps();
					
					// The throttle starts before the dismiss, so a quick second tap on the share
					// row cannot reopen the dialog. The dismiss then fires the listener below,
					// which clears the fields.
					getClickThrottle().start();
					if (dialogContainer != null)
						dialogContainer.dismiss();
				}
				
				@Override
				public void onFacebookShare() {
					shareViaFacebook();

					getClickThrottle().start();
					if (dialogContainer != null)
						dialogContainer.dismiss();
				}
			}).getView());
			dialogView.addButton(1, ProgramHelper.getString(R.string.cancel), null);
			dialogView.setTitle(activity.getResources().getString(R.string.share_with_friends));
			dialogView.setColorScheme(DialogView.EColorScheme.WhiteVocabs);
			dialogContainer = Dialogs.show(activity, dialogView);
			// Any way of dismissing the dialog releases the view and nulls both fields, so the
			// guard at the top of this method lets the next call build a new dialog.
			dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dialogView != null)
						dialogView.release();
					
					dialogView = null;
					dialogContainer = null;
				}
			});
		}
		
	}

	public void clickShareApp() {
		// Performs a click on the share row's item view, so the listener attached to that holder
		// runs as it would on a real tap. Before initViews has run, shareAppView is null and
		// nothing happens.
		if (shareAppView != null)
			shareAppView.getItemView().performClick();
	}
	
}
