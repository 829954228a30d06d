/*
 * Shows another member's profile read-only inside a host activity. setData stores the PreviewArgs,
 * and refreshProfile fills the header, photos, rows and section headers, hiding rows whose values
 * are empty. onViewCreated builds the row controllers (findViews) and then sets their titles,
 * adapters and listeners (bindViews). onResume registers the broadcast receivers and the
 * follow-status listener and loads the shared cache before the first refresh; onPause undoes those
 * registrations. Button, counter and context-menu actions are reported to the host through the
 * IEventListener given to setEventListener, as integer event codes. The activeDialog and
 * restrictedDialog fields each hold at most one open dialog; the dialog's dismiss listener clears
 * the field, and until then no second dialog opens in that slot.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterConnections;
import com.zenvitor.android.adapters.AdapterCountries;
import com.zenvitor.android.adapters.AdapterInterests;
import com.zenvitor.android.adapters.AdapterLearningLanguages;
import com.zenvitor.android.adapters.AdapterNativeLanguages;
import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.controllers.ItemActionsHolder;
import com.zenvitor.android.controllers.ItemActionsHolder.ToggleButtonHolder;
import com.zenvitor.android.controllers.FollowCountsController;
import com.zenvitor.android.controllers.InlineEditController;
import com.zenvitor.android.controllers.ProfilePhotosController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.GenderController;
import com.zenvitor.android.controllers.ReorderableListController;
import com.zenvitor.android.controllers.ListValueController;
import com.zenvitor.android.controllers.VerifiedValueHolder;
import com.zenvitor.android.controllers.HeaderTextHolder;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.entries.IdentifiedBase;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.FlagChecker;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TrustBadgeController;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.loading.ListCallback;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.help_classes.zodiac.ZodiacHelper;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.module.moments.BusyTracker;
import com.zenvitor.android.module.moments.contracts.IMomentCounts;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.receivers.ReceiverProfile;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.android.ui.dialogs.StartReportDialog;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class FragmentPreviewProfile extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {
	/**
	 * Immutable bundle consumed by setData: profile is the user shown, source becomes statusText
	 * for the last-activity row, and hideMenu hides both the action bar and the menu button.
	 */
	public static class PreviewArgs {
		private final ProfileView profile;
		private final String source;
		private final boolean hideMenu;

		public PreviewArgs(ProfileView _profile, String _source, boolean _hideMenu) {
			profile = _profile;
			source = _source;
			hideMenu = _hideMenu;
		}
	}

	/**
	 * View controllers created in findViews once the layout exists. They stay null before
	 * onViewCreated, so public or callback methods that can run earlier (updateFavoriteState,
	 * updateFollowState, setMomentsStats) return early while actionsView is null.
	 */
	private ProfilePhotosController photoView;
	private TrustBadgeController trustIndicator;
	private ItemActionsHolder actionsView;
	private FollowCountsController momentsView;
	private InlineEditController usernameView;
	private FieldRow memberIdRow;
	private FieldRow lastActivityRow;
	private FieldRow aboutRow;
	private GenderController horoscopeRow;
	private HeaderTextHolder placesHeader;
	private FieldRow nationalityRow;
	private FieldRow currentLocationRow;
	private FieldRow stateRow;
	private FieldRow cityRow;
	private ListValueController connectionsRow;
	private HeaderTextHolder languagesHeader;
	private ListValueController nativeLanguagesRow;
	private ListValueController learningLanguagesRow;
	private HeaderTextHolder otherInfoHeader;
	private FieldRow schoolRow;
	private FieldRow advancedInterestsRow;
	private ReorderableListController interestsRow;
	private FieldRow occupationRow;
	private FieldRow companyRow;
	private FieldRow memberSinceRow;
	private VerifiedValueHolder verifiedView;
	private View progressView;
	private View menuButton;
	private View btnBack;
	private ScrollView scrollView;
	private FieldRow localTimeRow;

	// args
	private String statusText;
	/**
	 * Copied from PreviewArgs and read by refreshProfile and updateMenuVisibility; when true, both
	 * the action bar and the menu button stay hidden whatever the loading state.
	 */
	private boolean hideMenu;
	private ProfileView profile;
	/**
	 * Last value passed to onLoading. It is kept so bindViews can reapply it when the host
	 * reported loading before the view was created.
	 */
	private boolean loading;
	/**
	 * Each flag is set the first time its section header scrolls into view, so each scroll
	 * analytics event is logged at most once per fragment instance.
	 */
	private boolean languagesTracked;
	private boolean otherInfoTracked;
	/**
	 * Computed in refreshProfile from account flag 4. It chooses whether the play button starts a
	 * type 1 chat or shows the not-supported dialog, and it picks the play button background.
	 */
	private boolean canMessage;
	/**
	 * Written on a pool thread in refreshProfile: true when the chat store lists any chat with the
	 * shown user. It is one way to get the Edit item in the context menu.
	 */
	private boolean hasEditAccess;
	/**
	 * Slot for one general dialog. While it is non-null, follow, play, avatar preview, the context
	 * menu and startReport do nothing new; each dialog's dismiss listener resets it to null.
	 */
	private DialogContainer activeDialog;
	// controllers and adapters
	private AdapterCountries countriesAdapter;
	/**
	 * Created lazily on first use because it needs the activity and the profile context;
	 * refreshProfile uses it to build the value views for the nationality and location rows.
	 */
	public AdapterCountries getCountriesAdapter() {
		if (countriesAdapter == null) {
			countriesAdapter = new AdapterCountries(getActivity(), getProfile(), R.layout.control_icontext);
		}
		return countriesAdapter;
	}

	private AdapterProfileImages profileImagesAdapter;
	/**
	 * Lazily created photo-strip adapter in view-only mode: the add and edit callbacks do nothing,
	 * items are not selectable, and tapping an avatar opens the full-screen previewer on that
	 * item.
	 */
	public AdapterProfileImages getProfileImagesAdapter() {

		if (profileImagesAdapter == null) {
			profileImagesAdapter = new AdapterProfileImages(getActivity(), getProfile());
			profileImagesAdapter.setEditMode(false);
			profileImagesAdapter.setCallback(new AdapterProfileImages.Callback() {
				@Override
				public void onAddClick() {
				}

				@Override
				public void onEditAvatar(String path) {
				}

				@Override
				public void onAvatarClick(String path, int index) {
					// Ignored while a general dialog is open. The index is used directly on
					// getAvatarItems, so it has to match the list the adapter currently holds.
					if (profileImagesAdapter == null || activeDialog != null) return;
					List<FileSource> items = profileImagesAdapter.getAvatarItems();
					FileSource selected = items.get(index);
					ActivityImagePreviewer.open(getActivity(), items, selected, false, false);
				}

				@Override
				public boolean isSelectable() {
					return false;
				}
			});
		}

		return profileImagesAdapter;
	}
	/**
	 * Host receiver for this fragment's event codes: 0 with the loading flag, 1 on load failure
	 * and on the back button, 2 with the favorite button tag, 3 from the moments counter, 4 from
	 * following and 5 from followers.
	 */
	private IEventListener listener;
	/**
	 * Non-null while the popup is up. It is cleared in onMenuDismissed or when show throws, so
	 * only one menu opens at a time.
	 */
	private ContextMenuPopup contextMenu;

	private AdapterConnections connectionsAdapter;
	private AdapterNativeLanguages nativeLanguagesAdapter;
	private AdapterLearningLanguages learningLanguagesAdapter;
	private AdapterInterests interestsAdapter;

	/**
	 * Separate single-dialog slot for restriction notices from tryOpenChat and checkReportAllowed.
	 * It works independently of activeDialog, so one of each can be open at once.
	 */
	private DialogContainer restrictedDialog;

	private LayoutInflater layoutInflater;

	/**
	 * Receives counts keyed by user id and picks the shown user's entry. A null map, an empty map
	 * or a missing entry passes null, which setMomentsStats shows as 0, 0, 0.
	 */
	private final MomentLoadListener<IMomentCounts> momentsCallback = new MomentLoadListener<IMomentCounts>() {
		@Override
		public void onMapLoaded(Map<String, IMomentCounts> map) {
			super.onMapLoaded(map);

			IMomentCounts result = null;
			if (map != null && !map.isEmpty() && profile != null) {
				result = map.get(profile.getUserId());
			}
			setMomentsStats(result);
		}
	};

	/**
	 * Added to the moments feed in onResume and removed in onPause. onStart redraws the follow
	 * button from the feed's current status; onEnd shows the follow-limit dialog.
	 */
	private final BusyTracker.Listener followCallback = new BusyTracker.Listener() {
		@Override
		public void onStart() {
			if (actionsView == null || profile == null) return;
			// Status is read back from the feed rather than passed in, so the button shows
			// whatever the feed now holds for this user id.
			BusyTracker.Status2 status = getProfile().getMomentsModule().getFeed().getStatus(profile.getUserId());
			updateFollowState(status);
		}

		@Override
		public void onEnd() {
			FragmentActivity activity = getActivity();
			if (activity != null && activeDialog == null) {
				// Shown only when no general dialog is open and an activity exists; the dismiss
				// listener frees the slot again.
				activeDialog = ActivityNavigationMoments.MomentsDialogs.followLimitDialog(activity);
				activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						activeDialog = null;
					}
				});
			}
		}
	};

	private ItemActionsHolder.ItemActionsListener actionsCallback = new ItemActionsHolder.ItemActionsListener() {

		@Override
		public void onChat() {
			if (profile != null) {
				// Returns early when promptCompleteProfile returns true for context 1. After that,
				// chat opens only for account type 1 and only when tryOpenChat creates no
				// restriction dialog.
				if (ProfileCompletionDialogs.promptCompleteProfile(ProgramHelper.getProgramController().getCurrentActivity(), getProfile(), 1))
					return;
				ProfileDetails details = getProfile().getDetails();
				if (details != null && details.getAccountType() == 1) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("Action", "Start Chat");
					AnalyticsTracker.logEventWithParams("Action Preview Profile", data);

					// tryOpenChat with type 0 returns true only when no restriction dialog was
					// created; then the chat room activity starts for the shown user.
					if (tryOpenChat(profile, 0)) {
						ChatRoomIntent intent = new ChatRoomIntent(getActivity());
						intent.setUser(profile);
						startActivity(intent.getIntent());
					}
				}
			}
		}

		@Override
		public void onFavorite() {
			if (ProgramHelper.getProgramController().isBlocked(true)) return;
			// Marks the favorite button active and passes its tag to the host as event 2. The tag
			// is the UserSettings last given to updateFavoriteState, possibly null.
			ToggleButtonHolder button = actionsView.getFavoriteButton();
			button.setActive(true);
			if (listener != null)
				listener.onEvent(FragmentPreviewProfile.this, 2, button.getTag());
		}

		@Override
		public void onFollow() {
			if (ProgramHelper.getProgramController().isBlocked(true)) return;
			toggleFollow();
		}

		@Override
		public void onPlay() {
			FragmentActivity activity = getActivity();
			if (activity == null || ProfileCompletionDialogs.promptCompleteProfile(activity, getProfile(), 2)) return;
			// Without account flag 4, an OK-only dialog takes the activeDialog slot instead of a
			// chat; a second tap while it is open does nothing.
			if (canMessage) {
				ProfileDetails details = getProfile().getDetails();
				if (details != null && details.getAccountType() == 1
						&& profile != null) {
					// The restriction check uses chat type 4, while the room that opens is started
					// with chat type 1.
					if (tryOpenChat(profile, 4)) {
						ChatRoomIntent intent = new ChatRoomIntent(activity);
						intent.setChatType(1);
						intent.setUser(profile);
						startActivity(intent.getIntent());
					}
				}
			} else {
				if (activeDialog != null) return;
				activeDialog = Dialogs.show(activity, null, ProgramHelper.getString(R.string.ask_pal_about_update_game_not_supported), ProgramHelper.getString(R.string.ok), null, null, null, null, null);
				activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						activeDialog = null;
					}
				});
			}
		}

	};

	/**
	 * Collects the ids of all changed profiles, skipping null entries, and refreshes only when the
	 * shown user's id is among them. The loop variable shadows the field only inside the loop; the
	 * check after it uses the field.
	 */
	private ReceiverProfile profileReceiver = new ReceiverProfile() {
		@Override
		public void onProfilesChanged(List<ProfileView> profiles) {
			Set<String> ids = new HashSet<String>();
			for(ProfileView profile : profiles)
				if (profile != null)
					ids.add(profile.getUserId());

			if(profile != null && ids.contains(profile.getUserId()))
				refreshProfile();
		}
	};

	/**
	 * Registered with the local broadcast manager for the TIME_TICK_ACTION action; each broadcast
	 * recomputes the shown user's clock.
	 */
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			updateLocalTime();
		}
	};

	private FollowCountsController.CountListener momentsActionCallback = new FollowCountsController.CountListener() {
		@Override
		public void onMomentsClick() {
			if (listener != null)
				listener.onEvent(FragmentPreviewProfile.this, 3, null);
		}

		@Override
		public void onFollowsClick() {
			// A non-premium viewer may open the following list only for their own id; for anyone
			// else a toast appears and no event reaches the host. The followers handler below
			// applies the same rule.
			if (!AppConfig.instance.getNetworkConfig().isPremiumUser() &&
					!profile.getUserId().equals(getProfileId())) {
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.your_cant_view_other_peoples_following), Toast.LENGTH_SHORT).show();
			} else {
				if (listener != null)
					listener.onEvent(FragmentPreviewProfile.this, 4, null);
			}
		}

		@Override
		public void onFansClick() {
			if (!AppConfig.instance.getNetworkConfig().isPremiumUser() &&
					!profile.getUserId().equals(getProfileId())) {
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.your_cant_view_other_peoples_followers), Toast.LENGTH_SHORT).show();
			} else {
				if (listener != null)
					listener.onEvent(FragmentPreviewProfile.this, 5, null);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		return layoutInflater.inflate(R.layout.fragment_previewprofile, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// findViews must run before bindViews, because bindViews sets listeners and adapters on
		// the controllers that findViews creates.
		super.onViewCreated(view, savedInstanceState);
		findViews();
		bindViews();
	}

	/**
	 * Events from other sources are ignored; the interface is implemented without acting on any
	 * event.
	 */
	@Override
	public void onEvent(Object source, int event, Object data) {
	}

	/**
	 * A null settings object shows the empty icon and enables the button. Order 0 shows the filled
	 * icon. Any other order, for example 3, only marks the button active and leaves its icon. In
	 * every case the settings are stored as the button tag for onFavorite and the Edit check in
	 * showContextMenu.
	 */
	public void updateFavoriteState(UserSettings userSettings) {
		if (actionsView == null) return;
		ToggleButtonHolder button = actionsView.getFavoriteButton();
		if (userSettings == null) {
			button.setIcon(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_pals_btn_favorite_empty));
			button.setEnabledState(true);
			button.setActive(false);
		} else {
			if (userSettings.getOrder() == 0) {
				button.setIcon(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_pals_btn_favorite));
				button.setEnabledState(true);
				button.setActive(false);
			} else {
				button.setActive(true);
			}
		}
		button.setTag(userSettings);
	}

	/**
	 * No and Yes each set their icon and enable the button, while Busy only marks it active. Any
	 * other value, including null, leaves the button unchanged.
	 */
	private void updateFollowState(BusyTracker.Status2 status) {
		if (actionsView == null) return;
		ToggleButtonHolder button = actionsView.getFollowButton();
		if (status == BusyTracker.Status2.No) {
			button.setIcon(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_me_followed));
			button.setEnabledState(true);
			button.setActive(false);
		} else if (status == BusyTracker.Status2.Yes) {
			button.setIcon(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_me_following));
			button.setEnabledState(true);
			button.setActive(false);
		} else if (status == BusyTracker.Status2.Busy) {
			button.setActive(true);
		}
	}

	/**
	 * Returns false so every key event is left to the host.
	 */
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing for system ids, without an activity or profile, or when canShowDialog opens a
	 * restriction dialog. Status No follows at once through checkAndLoad(id, true); any other
	 * status, Busy included, first asks for confirmation and then calls checkAndLoad(id, false).
	 */
	private void toggleFollow() {
		ProfileDetails details = getProfileRef();
		FragmentActivity activity = getActivity();
		if (activity == null || details == null || profile == null) return;
		if (AboutTexts.isSystemId(profile.getUserId())) return;
		if (canShowDialog()) {
			BusyTracker.Status2 status = getProfile().getMomentsModule().getFeed().getStatus(profile.getUserId());
			if (status == BusyTracker.Status2.No)
			{
				getProfile().getMomentsModule().getFeed().checkAndLoad(profile.getUserId(), true);
			} else {
				// The confirmation dialog is not kept in activeDialog, so it does not block other
				// dialogs while it is open.
				Dialogs.show(activity, null,
						String.format(ProgramHelper.getString(R.string.ask_remove_from_following), profile.getDisplayName()),
						ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								getProfile().getMomentsModule().getFeed().checkAndLoad(profile.getUserId(), false);
							}
						},
						null, null,
						ProgramHelper.getString(R.string.no), null);
			}
		}
	}

	/**
	 * Returns true only when no general dialog is open, an activity exists and
	 * getPostRestrictionDialog returns null. A returned dialog takes the activeDialog slot and the
	 * result is false. For example, with activeDialog already set, it returns false without
	 * building anything.
	 */
	private boolean canShowDialog() {
		boolean show = false;
		FragmentActivity activity = getActivity();
		if (activeDialog == null && activity != null) {
			activeDialog = ActivityNavigationMoments.MomentsDialogs.getPostRestrictionDialog(activity, getProfileRef());
			if (activeDialog != null) {
				activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activeDialog = null;
					}
				});
			}
			if (activeDialog == null)
				show = true;
		}
		return show;
	}

	/**
	 * Needs getView() to be non-null, so it runs from onViewCreated. Each controller wraps one
	 * child view of fragment_previewprofile found by id.
	 */
	private void findViews() {
		btnBack = getView().findViewById(R.id.btnBack);
		progressView = getView().findViewById(R.id.progress);
		menuButton = getView().findViewById(R.id.btnOpenMenu);

		ImageView icon = (ImageView) getView().findViewById(R.id.imgConfirmState);
		trustIndicator = new TrustBadgeController(icon, R.drawable.ic_settings_trust_header, R.drawable.ic_settings_suspicious_header);

		// The scroll view's id is taken from the design support library's R, not the app's R.
		scrollView = (ScrollView) getView().findViewById(android.support.design.R.id.scroll);
		photoView = new ProfilePhotosController(getProfile(), getView().findViewById(R.id.viewProfilePhoto));
		actionsView = new ItemActionsHolder(getView().findViewById(R.id.viewActions));
		usernameView = new InlineEditController(getView().findViewById(R.id.viewUsername), R.layout.control_settings_inputtext);

		momentsView = new FollowCountsController(getView().findViewById(R.id.viewMoments));
		memberIdRow = new FieldRow(getView().findViewById(R.id.viewMemberId));
		lastActivityRow = new FieldRow(getView().findViewById(R.id.viewLastActivity));
		aboutRow = new FieldRow(getView().findViewById(R.id.viewAboutYou), true);

		horoscopeRow = new GenderController(getView().findViewById(R.id.viewHoroscope));

		placesHeader = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderPlaces));
		nationalityRow = new FieldRow(getView().findViewById(R.id.viewNationality));
		currentLocationRow = new FieldRow(getView().findViewById(R.id.viewCurrentLocation));
		stateRow = new FieldRow(getView().findViewById(R.id.viewState));
		cityRow = new FieldRow(getView().findViewById(R.id.viewCity));
		connectionsRow = new ListValueController(getView().findViewById(R.id.viewConnections));

		languagesHeader = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderLanguages));
		nativeLanguagesRow = new ListValueController(getView().findViewById(R.id.viewISpeak));
		learningLanguagesRow = new ListValueController(getView().findViewById(R.id.viewImLearning));

		otherInfoHeader = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderOtherInformation));
		schoolRow = new FieldRow(getView().findViewById(R.id.viewSchool));
		advancedInterestsRow = new FieldRow(getView().findViewById(R.id.viewInterestsAdvanced));
		interestsRow = new ReorderableListController(getView().findViewById(R.id.viewInterests));
		occupationRow = new FieldRow(getView().findViewById(R.id.viewOccupation));
		companyRow = new FieldRow(getView().findViewById(R.id.viewCompany));
		memberSinceRow = new FieldRow(getView().findViewById(R.id.viewMemberSince));
		localTimeRow = new FieldRow(getView().findViewById(R.id.viewLocalTime));
		verifiedView = new VerifiedValueHolder(getView().findViewById(R.id.viewVerified));
	}

	/**
	 * Sets fixed titles, adapters and listeners only; values and visibility are filled in later by
	 * refreshProfile.
	 */
	private void bindViews() {
		btnBack.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		momentsView.setListener(momentsActionCallback);
		actionsView.setListener(actionsCallback);
		// Favorite starts disabled until updateFavoriteState enables it.
		actionsView.getFavoriteButton().setEnabledState(false);
		photoView.setAdapter(getProfileImagesAdapter());
		photoView.setEditVisible(false);
		// Here the username control receives its label through setValue; its editable text is set
		// in refreshProfile through setInputText.
		usernameView.setValue(ProgramHelper.getString(R.string.username) + ":");
		memberIdRow.setTitle(ProgramHelper.getString(R.string.member_id) + ":");
		lastActivityRow.setTitle(ProgramHelper.getString(R.string.last_activity) + ":");
		aboutRow.setTitle(ProgramHelper.getString(R.string.about_friend) + ":");
		aboutRow.expandToFit();

		horoscopeRow.setTitle(ProgramHelper.getString(R.string.horoscope) + ":");
		placesHeader.setText(ProgramHelper.getString(R.string.places) + ":");
		nationalityRow.setTitle(ProgramHelper.getString(R.string.nationality) + ":");
		currentLocationRow.setTitle(ProgramHelper.getString(R.string.current_location) + ":");
		stateRow.setTitle(ProgramHelper.getString(R.string.state_of_province) + ":");
		cityRow.setTitle(ProgramHelper.getString(R.string.city) + ":");
		connectionsRow.setText(ProgramHelper.getString(R.string.connected_places) + ":");
		languagesHeader.setText(ProgramHelper.getString(R.string.languages) + ":");
		nativeLanguagesRow.setText(ProgramHelper.getString(R.string.i_speak) + ":");
		learningLanguagesRow.setText(ProgramHelper.getString(R.string.i_m_learning) + ":");

		otherInfoHeader.setText(ProgramHelper.getString(R.string.other_information) + ":");
		schoolRow.setTitle(ProgramHelper.getString(R.string.education) + ":");
		schoolRow.expandToFit();
		advancedInterestsRow.setTitle(ProgramHelper.getString(R.string.further_information) + ":");
		advancedInterestsRow.expandToFit();
		interestsRow.setText(ProgramHelper.getString(R.string.interests) + ":");
		occupationRow.setTitle(ProgramHelper.getString(R.string.occupation) + ":");
		companyRow.setTitle(ProgramHelper.getString(R.string.company) + ":");
		memberSinceRow.setTitle(ProgramHelper.getString(R.string.member_since) + ":");
		localTimeRow.setTitle(ProgramHelper.getString(R.string.local_time) + ":");
		// verified
		verifiedView.setHeaderText(ProgramHelper.getString(R.string.verified) + ":");

		// These adapters exist only after onViewCreated. refreshProfile returns early while
		// getView() is null, which covers setData being called before the view exists.
		connectionsAdapter = new AdapterConnections(getActivity());
		connectionsRow.setAdapter(connectionsAdapter);

		nativeLanguagesAdapter = new AdapterNativeLanguages(getProfile(), getActivity(), AdapterNativeLanguages.SOURCE_EDIT_PROFILE);
		nativeLanguagesRow.setAdapter(nativeLanguagesAdapter);

		learningLanguagesAdapter = new AdapterLearningLanguages(getProfile(), getActivity());
		learningLanguagesRow.setAdapter(learningLanguagesAdapter);

		interestsAdapter = new AdapterInterests(getActivity(), false);
		interestsRow.setAdapter(interestsAdapter);


		// Logs each section once, the first time any part of its header is visible inside the
		// scroll view's bounds.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				if (!languagesTracked && isViewVisible(languagesHeader.getTextView())) {
					languagesTracked = true;
					Map<String, String> data = new HashMap<String, String>();
					data.put("Action", "Scroll To Languages");
					AnalyticsTracker.logEventWithParams("Action Preview Profile", data);
				}
				if (!otherInfoTracked && isViewVisible(otherInfoHeader.getTextView())) {
					otherInfoTracked = true;
					Map<String, String> data = new HashMap<String, String>();
					data.put("Action", "Scroll To Other Information");
					AnalyticsTracker.logEventWithParams("Action Preview Profile", data);
				}
			}
		});

		// Reapplies a loading state set before the view existed, updating the progress view and
		// the menu button.
		onLoading(loading);
	}

	/**
	 * Uses the scroll view's hit rectangle as the bounds for getLocalVisibleRect, which returns
	 * true when any part of the view is visible.
	 */
	private boolean isViewVisible(View view) {
		Rect scrollBounds = new Rect();
		scrollView.getHitRect(scrollBounds);
		return view.getLocalVisibleRect(scrollBounds);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with removeListener in onPause, so the follow button updates from the feed only
		// while the fragment is resumed.
		getProfile().getMomentsModule().getFeed().addListener(followCallback);

		Map<String, String> data = new HashMap<String, String>();
		if (profile != null)
			data.put("User ID", profile.getUserId());
		// Timed event that endTimedEvent closes in onPause; the user id is left out when no
		// profile is set yet.
		AnalyticsTracker.logTimedEventWithParams("Show Preview Profile", data, true);

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ProgramHelper.getContext());
		lbm.registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());
		// Both receivers are unregistered in onPause; registering on every resume depends on that
		// pairing.
		lbm.registerReceiver(timeTickReceiver, new IntentFilter("TIME_TICK_ACTION"));

		// This local variable shadows the profile field. Below, this.profile is the shown user and
		// profile is the session context.
		ProfileContext profile = getProfile();
		final ListManager cache = profile.getCacheHelper();
		// When the shared cache is not ready, the host gets event 0 with true. After the load,
		// event 0 with false follows, then a refresh on success or event 1 on failure. When the
		// data is already ready, both steps run at once.
		if (!cache.isDataReady()) {
			notifyLoading(true);
			cache.loadAll(new MultiListCallback(4) {
				@Override
				public void onComplete(boolean result) {
					notifyLoading(false);
					if (result)
						onLoadSucceeded();
					else
						onLoadFailed();
				}
			});
		} else {
			notifyLoading(false);
			onLoadSucceeded();
		}

		// Hides the last-activity row when the shown user's id equals the session context's id.
		// refreshProfile never sets this row visible, so the row stays hidden.
		if (this.profile != null && this.profile.getUserId().equals(profile.getId())) {
			lastActivityRow.setVisible(false);
		}
	}

	private void onLoadFailed() {
		if (listener != null)
			listener.onEvent(this, 1, null);
	}

	private void onLoadSucceeded() {
		refreshProfile();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.endTimedEvent("Show Preview Profile");

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ProgramHelper.getContext());
		lbm.unregisterReceiver(profileReceiver);
		lbm.unregisterReceiver(timeTickReceiver);

		getProfile().getMomentsModule().getFeed().removeListener(followCallback);
	}

	/**
	 * Rebuilds every shown value from the profile field. It needs both a profile and a created
	 * view, and it is called from setData, after the cache load in onResume, after alias saves and
	 * on profile broadcasts.
	 */
	private void refreshProfile() {
		if (profile == null || getView() == null) return;

		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, so the value may land after this method returns;
				// showContextMenu reads whatever was last written.
				hasEditAccess = getProfileMeta().getChatStore().listChats(profile.getUserId()).size() > 0;
			}
		});

		final ProfileContext profileContext = getProfile();
		// The resolved name fills both the header and the username input, with the profile's
		// display name as the hint.
		final String headerName = AliasEntry.resolveAlias(profile, getProfile());
		final TextView txtHeader = (TextView) getView().findViewById(R.id.txtHeader);
		txtHeader.setText(headerName);

		trustIndicator.updateBadge(profile);
		// Two bits of the profile's flags: 128 sets restricted, which changes the photo and shows
		// banned text, and 64 sets private_, which hides most rows and the age.
		boolean restricted = ProfileHelper.hasFlags((ProfileAccessor) profile, 128);
		boolean private_ = ProfileHelper.hasFlags((ProfileAccessor) profile, 64);
		// For a private_ profile the about text is getLocalizedFallback first, then getAbout, and
		// when both are empty the long text from AboutTexts for this user id. The row hides if the
		// final text is empty.
		if(private_) {
			horoscopeRow.setAgeVisible(false);
			CharSequence about = ProfileHelper.getLocalizedFallback(profileContext, profile);
			if (TextUtils.isEmpty(about)) {
				about = profile.getAbout();
			}

			CharSequence resultAbout;
			if (!TextUtils.isEmpty(about)) {
				resultAbout = AboutTexts.format(about);
			} else {
				resultAbout = AboutTexts.getAbout(profile.getUserId()).getLongText();
			}
			aboutRow.setValueText(resultAbout);
			aboutRow.setVisible(!TextUtils.isEmpty(resultAbout));
		} else {
			horoscopeRow.setAgeVisible(true);
			aboutRow.setValueText(profile.getAbout());
			aboutRow.setVisible(!TextUtils.isEmpty(profile.getAbout()));
		}
		// Profiles with active flags get a badge view placed before the username; otherwise
		// passing null removes any badge from a previous refresh.
		if (ProfileHelper.hasActiveFlags(profile)) {
			View valuePrivilege = LayoutInflater.from(btnBack.getContext()).inflate(R.layout.layout_settings_valueprevilege, null);
			((ImageView)valuePrivilege.findViewById(R.id.imgPrivilege)).setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_staruser_meda));
			usernameView.setPreValue(valuePrivilege);
		} else {
			usernameView.setPreValue((View)null);
		}
		usernameView.setInputText(headerName);
		usernameView.setHint(profile.getDisplayName());
		// Each edit saves the typed text as an alias. The save callback refreshes the page, which
		// also installs a fresh listener.
		usernameView.setListener(new InlineEditController.ValueListener() {
			@Override
			public void onValueChanged(String newValue) {
				AliasEntry.saveAlias(profile, usernameView.getText(), new IdentifiedBase() {
					@Override
					public void process(String key, int operation, UserSettings item) {
						refreshProfile();
					}
				}, profileContext);
			}
		});
		usernameView.setEditable(true);

		// Photo background: the built-in background for the avatar id when there is no avatar URL;
		// background 0 when restricted and the viewer is not premium; otherwise the avatar URL.
		if (StringHelper.isEmpty((CharSequence) profile.getAvatarUrl())) {
			photoView.setBackgroundValue(Integer.valueOf(profile.getAvatarId()));
			photoView.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(profile.getAvatarId()));
		} else if (restricted && !getAppStates().getNetworkConfig().isPremiumUser()) {
			photoView.setBackgroundValue(Integer.valueOf(0));
			photoView.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
		} else {
			photoView.setBackgroundValue((Object) profile.getAvatarUrl());
			photoView.setBackgroundUrl(profile.getAvatarUrl());
		}

		// Age and zodiac come from the birth date. A missing or unparsable date shows the empty
		// age, no image and the private text. If only the age step throws, it is printed, the
		// previous age stays, and the zodiac is still shown.
		final String birthDate = profile.getBirthDate();
		boolean hasBirthDate = !TextUtils.isEmpty(birthDate);
		if (hasBirthDate) {
			Date d;
			try {
				d = ChatTime.parseDateTime(birthDate);
			} catch (ParseException e) {
				e.printStackTrace();
				d = null;
			}

			if (d != null) {
				try {
					horoscopeRow.setAge(String.valueOf(DateHelper.yearsBetween(d, Calendar.getInstance().getTime())));
				} catch (Exception e) {
					e.printStackTrace();
				}

				horoscopeRow.setImageVisible(true);
				horoscopeRow.setImageResource(ZodiacHelper.getIconRes(ZodiacHelper.getSignForDate(d)));
				horoscopeRow.setValueText(ZodiacHelper.getName(ZodiacHelper.getSignForDate(d)));

			} else {
				horoscopeRow.setImageVisible(false);
				horoscopeRow.setAge(ProgramHelper.getString(R.string.empty_age));
				horoscopeRow.setImage((BitmapDrawable) null);
				horoscopeRow.setValueText(ProgramHelper.getString(R.string.str_private));
			}
		} else {
			horoscopeRow.setImageVisible(false);
			horoscopeRow.setAge(ProgramHelper.getString(R.string.empty_age));
			horoscopeRow.setImage((BitmapDrawable) null);
			horoscopeRow.setValueText(ProgramHelper.getString(R.string.str_private));
		}

		verifiedView.bindProfile(profile);
		memberIdRow.setValueText(profile.getUserId());
		horoscopeRow.setGender(EntityTypes.Gender.fromInt(profile.getGender()));

		// Nationality and location show only when createCountryView returns a view. Otherwise they
		// get the unknown text but stay hidden, because their visibility follows hasNationality
		// and hasLocation.
		boolean hasNationality = false;
		String nationality = profile.getNationality();
		if (!StringHelper.isEmpty((CharSequence) nationality)) {
			View v = getCountriesAdapter().createCountryView(nationality);
			if (v != null) {
				nationalityRow.setValueView(v);
				hasNationality = true;
			} else
				nationalityRow.setValueText(ProgramHelper.getString(R.string.unknown));
		} else
			nationalityRow.setValueText(ProgramHelper.getString(R.string.unknown));

		nationalityRow.setVisible(hasNationality);

		boolean hasLocation = false;
		String location = profile.getLocationCountry();
		if (!StringHelper.isEmpty((CharSequence) location)) {
			View v = getCountriesAdapter().createCountryView(location);
			if (v != null) {
				currentLocationRow.setValueView(v);
				hasLocation = true;
			} else
				currentLocationRow.setValueText(ProgramHelper.getString(R.string.unknown));
		} else
			currentLocationRow.setValueText(ProgramHelper.getString(R.string.unknown));

		currentLocationRow.setVisible(hasLocation);

		boolean hasState = !TextUtils.isEmpty(profile.getState());
		stateRow.setValueText(profile.getState());
		stateRow.setVisible(hasState);

		boolean hasCity = !TextUtils.isEmpty(profile.getCity());
		cityRow.setValueText(profile.getCity());
		cityRow.setVisible(hasCity);

		// The adapter gets a new list copied from the connection ids; visibility follows the size
		// of the original list.
		boolean hasConnections = profile.getConnectionIds().size() > 0;
		connectionsAdapter.setConnections(profileContext, new ArrayList(profile.getConnectionIds()));
		connectionsRow.setVisible(hasConnections);

		// The places header shows when any of its five rows has data. For example, when only the
		// city is set, the header and the city row are visible.
		placesHeader.setVisible(hasConnections || hasState || hasCity || hasLocation || hasNationality);

		// Languages are sorted and then made distinct by key before display, while row visibility
		// uses the sizes of the raw lists.
		boolean hasNativeLanguages = profile.getNativeLanguages().size() > 0;
		nativeLanguagesAdapter.setLanguages(AppLanguageHelper.distinctByKey(AppLanguageHelper.sortLanguages(profile.getNativeLanguages())));
		nativeLanguagesRow.setVisible(hasNativeLanguages);
		boolean hasLearningLanguages = profile.getLearningLanguages().size() > 0;
		learningLanguagesAdapter.setItems(AppLanguageHelper.distinctByKey(AppLanguageHelper.sortLanguages(profile.getLearningLanguages())));
		learningLanguagesRow.setVisible(hasLearningLanguages);

		languagesHeader.setVisible(hasNativeLanguages || hasLearningLanguages);

		boolean emptySchool = TextUtils.isEmpty(profile.getSchool());
		schoolRow.setValueText(profile.getSchool());
		schoolRow.setVisible(!emptySchool);

		boolean emptyAdvanced = TextUtils.isEmpty(profile.getFurtherInfo());
		advancedInterestsRow.setValueText(profile.getFurtherInfo());
		advancedInterestsRow.setVisible(!emptyAdvanced);

		boolean emptyJob = TextUtils.isEmpty(profile.getOccupation());
		occupationRow.setValueText(profile.getOccupation());
		occupationRow.setVisible(!emptyJob);

		boolean emptyCompany = TextUtils.isEmpty(profile.getCompany());
		companyRow.setValueText(profile.getCompany());
		companyRow.setVisible(!emptyCompany);

		// Formatted in the language of the current session's dispatcher, not the profile
		// owner's.
		memberSinceRow.setValueText(ChatTime.getInstance().formatLongDate(profile.getCreatedDate(), profileContext.getDispatcher().getCode()));
		// Member since is always shown unless setRowsVisible(false) hides it below for private
		// profiles.
		memberSinceRow.setVisible(true);

		otherInfoHeader.setVisible(true);

		// Account flag 4 decides canMessage, which also switches the play button between
		// skin_btn_blue and btn_gray_normal.
		canMessage = ProfileHelper.hasAccountFlags(profile, 4);

		actionsView.setPlayBackground(canMessage ? R.drawable.skin_btn_blue : R.drawable.btn_gray_normal);

		// Images are all places plus the primary place id when it is missing; then the entry whose
		// url equals that id moves to the front. Example: places A, B, P with primary P become P,
		// A, B. A null primary id makes compareTo throw; the catch logs it and the order stays.
		List<ImageInfo> images = buildConnections(profile, profile.getPrimaryPlaceId());
		List<ImageInfo> reversed = new ArrayList<ImageInfo>(images);
		// move the primary place to the front
		for (int i = 0; i < reversed.size(); i++) {
			ImageInfo placeMeta = reversed.get(i);
			try {
				if (profile.getPrimaryPlaceId().compareTo(placeMeta.getUrl()) == 0) {
					reversed.remove(i);
					reversed.add(0, placeMeta);
					break;
				}
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		// When the flag checker reports bit 128, only the front image is kept; for example P, A, B
		// becomes just P.
		boolean private2 = profile.getFlagChecker().check(128);
		if (private2 && reversed.size() > 1) {
			ImageInfo primaryPlace = reversed.get(0);
			reversed.clear();
			reversed.add(primaryPlace);
		}

		// The restricted flag is given to the adapter before the image list replaces its avatars.
		getProfileImagesAdapter().setRestricted(restricted);
		getProfileImagesAdapter().setAvatars(reversed);

		// Last-activity text is banned when restricted. Otherwise it is statusText, where an empty
		// text stays empty, or unknown when statusText is null.
		if (restricted)
			lastActivityRow.setValueText(ProgramHelper.getString(R.string.banned));
		else if (statusText != null) {
			String value = statusText.isEmpty() ? "" : statusText;
			lastActivityRow.setValueText(value);
		} else
			lastActivityRow.setValueText(ProgramHelper.getString(R.string.unknown));

		// For private profiles this hides the rows, headers, action bar, counters and local time
		// after they were filled above; about, photos, username, member id and the verified view
		// stay as set.
		if (private_)
			setRowsVisible(false);

		// Applied after the rows are filled, so hideMenu hides the action bar whatever the profile
		// contains.
		if (hideMenu)
			actionsView.setVisible(false);

		// Interest ids are resolved through the cache and ids with no entry are dropped. If the
		// cache is not ready, the row shows loading and stays visible while ids exist; the refresh
		// after the load in onResume fills it.
		boolean hasInterests;
		List<String> rawInterests = profile.getInterestIds();
		hasInterests = rawInterests.size() > 0;
		if (hasInterests) {
			ListManager cache = profileContext.getCacheHelper();
			if (cache.isDataReady()) {
				List<OptionEntry> interests = new ArrayList<OptionEntry>();
				for (String interestId : rawInterests) {
					OptionEntry interest = cache.getCategoryItem(interestId);
					if (interest != null)
						interests.add(interest);
				}

				hasInterests = interests.size() > 0;
				if (hasInterests)
					interestsAdapter.setInterests(interests);
				interestsRow.setLoading(false);
			} else {
				interestsRow.setLoading(true);
			}
		}

		// Example: three ids of which none resolve give hasInterests false, and the row hides; a
		// private profile hides it anyway.
		interestsRow.setVisible(hasInterests && !private_);

		updateMenuVisibility();

		updateLocalTime();

		// The follow state is read once here; later changes arrive through followCallback while
		// resumed.
		updateFollowState(getProfile().getMomentsModule().getFeed().getStatus(profile.getUserId()));

		// Counts are requested only for non-private profiles, whose counters view was not hidden
		// above.
		if (!private_)
			getProfile().getMomentsModule().getFeed().loadCounts(profile.getUserId(), momentsCallback);
	}

	/**
	 * Copies the profile's places and appends an entry for primaryPlaceId with zero numeric fields
	 * when no place url equals it; a null or empty id adds nothing. For example, places A, B with
	 * primary P give A, B, P.
	 */
	private List<ImageInfo> buildConnections(ProfileView userProfile, String primaryPlaceId) {
		List<ImageInfo> images = new ArrayList<ImageInfo>();
		images.addAll(userProfile.getPlaces());
		if (!TextUtils.isEmpty(primaryPlaceId)) {
			boolean found = false;
			if (images.size() > 0) {
				for (ImageInfo placeMeta : images) {
					if (placeMeta.getUrl().compareTo(primaryPlaceId) == 0) {
						found = true;
						break;
					}
				}
			}
			if (!found)
				images.add(new ImageInfo(primaryPlaceId, 0, 0, 0));
		}
		return images;
	}

	/**
	 * Shifts the current GMT time by the user's offset in seconds and formats it still in GMT, so
	 * the clock reads as the user's local time. Example: offset 7200 at 10:00 GMT shows 12:00;
	 * offset -3600 shows 09:00.
	 */
	private void updateLocalTime() {
		if (profile == null || getView() == null) return;

		TimeZone gmtzone = TimeZone.getTimeZone("GMT");
		Calendar gmtCal = Calendar.getInstance(gmtzone);
		int offset = profile.getTimeOffsetSeconds();

		gmtCal.add(Calendar.SECOND, offset);
		localTimeRow.setValueText(ChatTime.formatClock(gmtCal, gmtzone));

	}

	/**
	 * Covers the rows, the section headers, the action bar, the counters and local time;
	 * refreshProfile calls it only with false, for private profiles.
	 */
	private void setRowsVisible(boolean isVisible) {
		horoscopeRow.setVisible(isVisible);
		lastActivityRow.setVisible(isVisible);

		nationalityRow.setVisible(isVisible);
		currentLocationRow.setVisible(isVisible);
		stateRow.setVisible(isVisible);
		cityRow.setVisible(isVisible);
		connectionsRow.setVisible(isVisible);

		nativeLanguagesRow.setVisible(isVisible);
		learningLanguagesRow.setVisible(isVisible);

		schoolRow.setVisible(isVisible);
		interestsRow.setVisible(isVisible);
		occupationRow.setVisible(isVisible);
		advancedInterestsRow.setVisible(isVisible);
		companyRow.setVisible(isVisible);
		memberSinceRow.setVisible(isVisible);

		placesHeader.setVisible(isVisible);
		languagesHeader.setVisible(isVisible);
		otherInfoHeader.setVisible(isVisible);

		actionsView.setVisible(isVisible);
		momentsView.setVisible(isVisible);
		localTimeRow.setVisible(isVisible);
	}

	/**
	 * Returns the PREVIEW_PROFILE mode value as this fragment's type.
	 */
	@Override
	public int getFragmentType() {
		return ActivityPreviewProfile.PreviewMode.PREVIEW_PROFILE.getValue();
	}

	@Override
	public void setData(Object args) {
		PreviewArgs data = (PreviewArgs) args;
		profile = data.profile;
		statusText = data.source;
		hideMenu = data.hideMenu;
		refreshProfile();
	}

	@Override
	public void onClick(View v) {
		// Back reuses onLoadFailed, so the host receives event 1 for both the back button and a
		// failed load.
		if (v.getId() == btnBack.getId()) {
			onLoadFailed();
		} else if (v.getId() == menuButton.getId()) {
			showContextMenu();
		}
	}

	/**
	 * Report is always listed; Edit is added under the condition below. The method returns at once
	 * while a dialog or menu is open, without an activity, or when isBlocked(true) is true.
	 */
	private void showContextMenu() {
		if (activeDialog != null || contextMenu != null) return;
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity == null || ProgramHelper.getProgramController().isBlocked(true)) return;

		contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
			@Override
			public void onItemSelected(int itemId) {
				// Item 0 runs the report flow only for account type 1, after the completion check.
				// Item 1, after the block check, calls setEditable(false) on the username control
				// and focuses its input, whose listener from refreshProfile saves the alias.
				if (itemId == 0) {
					if (ProfileCompletionDialogs.promptCompleteProfile(activity, getProfile(), 4))
						return;
					ProfileDetails details = getProfile().getDetails();
					if (details != null && details.getAccountType() == 1) {
						reportUser();
					}
				}
				if (itemId == 1) {
					if (ProgramHelper.getProgramController().isBlocked(true)) return;
					usernameView.setEditable(false);
					usernameView.focusInput();
				}
			}

			@Override
			public void onMenuDismissed() {
				contextMenu = null;
			}
		})
				.setLayoutId(R.layout.layout_context_menu2)
				.setItemLayoutId(R.layout.layout_context_menu_item2);

		contextMenu.addItem(0, null, ProgramHelper.getString(R.string.report_user));

		VersionInfoHandler versionInfo = VersionInfoHandler.instance;
		ToggleButtonHolder favorite = actionsView.getFavoriteButton();
		UserSettings userSettings = (UserSettings) favorite.getTag();
		// && binds tighter than ||, so this reads as (favorite tag with order 0 or hasEditAccess)
		// and then both version checks.
		if ((userSettings != null && userSettings.getOrder() == 0 || hasEditAccess) && versionInfo.addListener(null) && versionInfo.hasMask(1)) {
			contextMenu.addItem(1, null, ProgramHelper.getString(R.string.edit));
		}

		// If show throws, contextMenu is reset so that the next tap can open a new menu.
		try {
			contextMenu.show(activity, menuButton, 0, activity.getResources().getDimensionPixelSize(R.dimen.indent_10));
		} catch (Exception e) {
			contextMenu = null;
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Runs only after checkReportAllowed passes. If the getProfileRef details fail the counter
	 * check or the threshold check, chosen by version flag 64, a dialog offers to continue to the
	 * report or to open account management; otherwise the report starts at once.
	 */
	private void reportUser() {
		if (ProgramHelper.getProgramController().isBlocked(true) || !checkReportAllowed()) return;
		final ProfileDetails details = getProfileRef();
		if (details == null) return;

		String message = null;
		if (VersionInfoHandler.instance.hasFlag(64)) {
			if (!ProfileHelper.hasCounter(details)) {
				message = ProgramHelper.getString(R.string.not_verified_report);
			}
		} else {
			if (!ProfileHelper.isAboveThreshold(details)) {
				message = ProgramHelper.getString(R.string.not_verified_ts_report);
			}
		}

		if (!TextUtils.isEmpty(message)) {
			final Activity activity = getActivity();
			if (activity != null) {
				Dialogs.show(activity, null, message,
						ProgramHelper.getString(R.string.next), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startReport();
							}
						},
						null, null,
						ProgramHelper.getString(R.string.account_management), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Account management opens in a new, cleared task, and the current
								// activity finishes.
								Intent intent = new Intent(activity, ActivityNavigationSettings.class);
								intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.ACCOUNT_MANAGEMENT.getValue());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								activity.finish();
							}
						});
			}
		} else {
			startReport();
		}
	}

	/**
	 * Decides from the getProfileRef flags: 256 always blocks, while 512 blocks unless the counter
	 * or threshold check passes, chosen by version flag 64. Neither flag, or a null profile,
	 * allows. Example: flag 512, version flag 64 on and a counter present give allowed. While
	 * restrictedDialog is open, it returns false without a new dialog.
	 */
	private boolean checkReportAllowed() {
		boolean allowed = false;

		if (restrictedDialog == null) {
			allowed = true;
			String message = "";
			ProfileView profile = getProfileRef();
			if (profile != null) {
				FlagChecker flags = profile.getFlagChecker();
				if (flags.check(256)) {
					allowed = false;
					message = ProgramHelper.getString(R.string.action_restricted_report_user);
				} else {
					if (flags.check(512)) {
						allowed = false;
						if (VersionInfoHandler.instance.hasFlag(64)) {
							if (!ProfileHelper.hasCounter(profile)) {
								message = ProgramHelper.getString(R.string.action_restricted_verify_report_user);
							} else {
								allowed = true;
							}
						} else {
							if (!ProfileHelper.isAboveThreshold(profile)) {
								message = ProgramHelper.getString(R.string.action_restricted_ts_verify_report_user);
							} else {
								allowed = true;
							}
						}
					}
				}
			}

			if (!allowed) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					restrictedDialog = Dialogs.show(activity, ProgramHelper.getString(R.string.action_restricted), message,
							ProgramHelper.getString(R.string.ok), null,
							null, null, null, null);
					restrictedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							restrictedDialog = null;
						}
					});
				}
			}
		}

		return allowed;
	}

	/**
	 * Opens the report dialog with the source tag FP for the shown user, unless a general dialog
	 * is open.
	 */
	private void startReport() {
		if (activeDialog == null)
			StartReportDialog.newUserReportDialog(getProfile(), "FP", profile.getUserId(), profile.getGender())
					.show(getFragmentManager(), "StartReportDialog");
	}

	/**
	 * Sends event 0 to the host with the boolean as data.
	 */
	private void notifyLoading(boolean loading) {
		if (listener != null)
			listener.onEvent(this, 0, loading);
	}

	/**
	 * Stores the flag even before the view exists; the progress view and the menu update only once
	 * they have been found.
	 */
	public void onLoading(boolean isLoading) {
		loading = isLoading;
		if (progressView != null)
			progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
		updateMenuVisibility();
	}

	/**
	 * hideMenu takes priority; otherwise the menu button is hidden while loading and shown
	 * afterwards.
	 */
	private void updateMenuVisibility() {
		if (menuButton != null) {
			if (hideMenu)
				menuButton.setVisibility(View.GONE);
			else
				menuButton.setVisibility(loading ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Returns true only when no restriction dialog is open, an activity exists and
	 * createRestrictionDialog returns null. A returned dialog is kept in restrictedDialog until
	 * dismissed, and the result is false.
	 */
	private boolean tryOpenChat(ProfileView profile, int chatType) {
		if (restrictedDialog != null) return false;
		FragmentActivity activity = getActivity();
		if (activity == null) return false;
		restrictedDialog = ActivityNavigationChat.createRestrictionDialog(activity, getProfile(), profile, chatType);
		if (restrictedDialog != null) {
			restrictedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					restrictedDialog = null;
				}
			});
		} else {
			return true;
		}
		return false;
	}

	/**
	 * A null counts object shows 0, 0, 0. The guard checks actionsView, which findViews creates
	 * together with momentsView.
	 */
	public void setMomentsStats(IMomentCounts counts) {
		if (actionsView == null) return;
		if (counts == null) {
			momentsView.setCounts(0, 0, 0);
		} else {
			momentsView.setCounts(counts.getTextCount(), counts.getPhotoCount(), counts.getVideoCount());
		}
	}

}
