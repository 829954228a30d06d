/*
 * Routes parsed launch arguments, typically from a deep link, to the matching app screen and
 * reports through an optional ResultCallback whether the link was handled. routeInstruction picks
 * a branch by link type, and the process and open methods then read the action and sub-action
 * codes to build and start an Intent. Some targets that need a fresh task serialize the arguments
 * into a "launchInstructions" extra on a restarted navigation screen. handleIntentInstructions
 * later decodes that extra and runs handleInstructions, which performs the in-screen step:
 * verification, browser, moments notice, guide or stickers. The static loading flag is shared by
 * every call and blocks all routing while a profile preview is being fetched.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.EntityTypes.NavigationTab;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.intents.MomentsNoticeIntent;
import com.zenvitor.android.intents.NavigationMomentsIntent;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.travel.guide.GuideLauncher;
import com.zenvitor.android.ui.activities.ActivityManageHost;
import com.zenvitor.android.ui.activities.ActivityManageTravel;
import com.zenvitor.android.ui.activities.ActivityMeReview;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationDiscover;
import com.zenvitor.android.ui.activities.ActivityNavigationDiscoverTravel;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.android.ui.activities.ActivityProfileMe;
import com.zenvitor.android.ui.activities.ActivityShare;
import com.zenvitor.android.ui.activities.ActivityTravel;
import com.zenvitor.android.ui.activities.ActivityVerifyDocument;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.android.ui.activities.ActivityWebView;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import vc908.stickerfactory.StickersManager;

public class LaunchRouter {
	/**
	 * Receives the routing outcome: true when a screen or action was started for the link, false
	 * when the arguments were rejected or unsupported.
	 */
	public interface ResultCallback {
		void onResult(boolean handled);
	}

	// Set while a profile for a preview link is being loaded; further launches are ignored meanwhile
	private static boolean loading = false;

	/**
	 * Public entry point. The finish flag asks the router to close currentActivity after
	 * launching, but several branches below close it regardless of the flag. While a preview
	 * profile is loading, the call returns without invoking the callback at all, so a caller
	 * waiting on onResult gets nothing.
	 */
	public static void routeInstruction(ProfileContext objProfile, ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, final Activity currentActivity, boolean finish) {
		if (loading)
			return;

		// A null activity could not start anything and null args carry no type, so both report
		// false before the switch reads args.
		if (args == null || currentActivity == null) {
			notifyResult(iResultListener, false);
			return;
		}

		switch (args.getType()) {
			case HELLO_PAL_OPEN:
				processOpen(objProfile, iResultListener, args, currentActivity, finish);
				break;

			case HELLO_PAL_DIRECT:
				processDirect(objProfile, iResultListener, args, currentActivity, finish);
				break;

			case SHARE_TO_HELLO_PAL:
				processShare(iResultListener, args, currentActivity, finish);
				break;

			default:
				notifyResult(iResultListener, false);
				break;
		}
	}

	/**
	 * Only share types 1, 2 and 3 are supported; any other value reports false without opening the
	 * share screen.
	 */
	private static void processShare(ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, final Activity activity, boolean finish) {
		switch (args.getShareType()) {
			case 1:
			case 2:
			case 3:
				openShare(iResultListener, args, activity, finish);
				break;
			default:
				notifyResult(iResultListener, false);
				break;
		}
	}

	/**
	 * Dispatches on the action code for "open" links. The 10009 and 10010 cases pass true to
	 * launchActivity, so they always finish the current activity whatever finish says.
	 */
	private static void processOpen(ProfileContext objProfile, ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, Activity activity, boolean finish) {
		switch (args.getAction()) {
			case 1:
				openSingleChat(objProfile, iResultListener, args, activity, finish);
				break;

			case 2:
				openProfilePreview(objProfile, iResultListener, args, activity, finish);
				break;

			case 3:
				openGroupChat(objProfile, iResultListener, args, activity, finish);
				break;

			case 4:
				openSettings(iResultListener, objProfile, args, activity, finish);
				break;

			case 5:
				openDiscover(iResultListener, objProfile, args, activity, finish);
				break;

			case 6:
				openApplication(iResultListener, args, activity, finish);
				break;

			case 7:
				trackActionLink(iResultListener, args);
				break;

			case 10:
				openMoments(objProfile, iResultListener, args, activity, finish);
				break;

			// Host links: sub-action 10011 opens the web view on the URL held in the add_host_plan
			// string resource, and any other sub-action opens host management.
			case 10009:
				if (args.getSubAction() == 10011) {
					final String sUrl = ProgramHelper.getString(R.string.add_host_plan);
					Intent intent = new Intent(activity, ActivityWebView.class);
					intent.putExtra("url", sUrl);
					launchActivity(activity, intent, true);
					notifyResult(iResultListener, true);
				} else{
					launchActivity(activity, new Intent(activity, ActivityManageHost.class), true);
					notifyResult(iResultListener, true);
				}
				break;

			// Travel links: 10018 opens the travel screen with tag "TRAVEL", 10017 opens it
			// without a tag, and every other sub-action opens travel management.
			case 10010:
				if(args.getSubAction() == 10018) {
					Intent intent = new Intent(activity, ActivityTravel.class);
					intent.putExtra("tag", "TRAVEL");
					launchActivity(activity, intent, true);
					notifyResult(iResultListener, true);

				} else if (args.getSubAction() == 10017) {
					Intent intent = new Intent(activity, ActivityTravel.class);
					launchActivity(activity, intent, true);
					notifyResult(iResultListener, true);
				}
				else{
					launchActivity(activity, new Intent(activity, ActivityManageTravel.class), true);
					notifyResult(iResultListener, true);
				}
				break;

				default:
					notifyResult(iResultListener, false);
				break;
		}
	}

	/**
	 * Sub-action 5 is the moments notice, which goes through the instruction path (restart or
	 * handleMomentsNotice). All other sub-actions open the moments screen with an action code from
	 * getMomentsAction.
	 */
	private static void openMoments(ProfileContext objProfile, ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, Activity activity, boolean finish) {

		if(args.getSubAction() == 5) {
            if (finish) {
            	restartWithInstructions(activity, args);
                notifyResult(iResultListener, true);
            } else if (handleInstructions(activity, objProfile, args))
                notifyResult(iResultListener, true);
            else
                notifyResult(iResultListener, false);
		}
		else {
			NavigationMomentsIntent deeplink = new NavigationMomentsIntent(activity);
			deeplink.setActionCode(getMomentsAction(args));
			// A user id is attached only for sub-action 6 and only when the link has a non-empty
			// id; otherwise the moments screen gets just the action code.
			if (args.getSubAction() == 6 && !TextUtils.isEmpty(args.getId())) {
				deeplink.setUserId(args.getId());
			}
			launchActivity(activity, deeplink.getIntent(), finish);
			notifyResult(iResultListener, true);
		}
	}

	/**
	 * Maps the link's sub-action to the moments action code, for example sub-action 2 gives 5 and
	 * sub-action 6 gives 2. Unlisted sub-actions, including 5 and 0, give 0.
	 */
	private static int getMomentsAction(DeepLinkParser.LaunchArgs args) {
		int action = 0;
		switch (args.getSubAction()){
			case 1:
				action = 1;
				break;
			case 2:
				action = 5;
				break;
			case 3:
				action = 4;
				break;
			case 4:
				action = 3;
				break;
			case 6:
				action = 2;
				break;
		}
		return action;
	}

	/**
	 * Maps the second sub-action to the moments notice type: 1 gives 2, 2 gives 1, 3 gives 3, and
	 * anything else gives 0. Only handleMomentsNotice uses it.
	 */
	private static int getNoticeType(DeepLinkParser.LaunchArgs args) {
		int action = 0;
		switch (args.getSubAction1()){
			case 1:
				action = 2;
				break;
			case 2:
				action = 1;
				break;
			case 3:
				action = 3;
				break;
		}
		return action;
	}

	/**
	 * "Direct" links support only the guide (action 8) and the sticker shop (action 9); other
	 * actions report false.
	 */
	private static void processDirect(ProfileContext objProfile, ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, Activity activity, boolean finish) {
		switch (args.getAction()) {
			case 8:
				openGuide(iResultListener, objProfile, args, activity, finish);
				break;

			case 9:

				openStickerShop(iResultListener, args, activity, objProfile, finish);
				break;

			default:
				notifyResult(iResultListener, false);
				break;
		}
	}

	/**
	 * Each share type needs its own payload: non-empty text for type 1, a non-null image for type
	 * 2, and at least one image for type 3. If the payload is missing, the share screen is not
	 * started and the result is false.
	 */
	private static void openShare(final ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, final Activity activity, boolean finish) {
		Intent intent = new Intent(activity, ActivityShare.class);
		intent.putExtra("ShareType", args.getShareType());
		if (args.getShareType() == 1 && !TextUtils.isEmpty(args.getText()))
			intent.putExtra("ShareData", args.getText());
		else if (args.getShareType() == 2 && args.getImage() != null)
			intent.putExtra("ShareData", args.getImage());
		else if (args.getShareType() == 3 && args.getImages() != null && args.getImages().size() >= 1)
			intent.putParcelableArrayListExtra("ShareData", args.getImages());
		else {
			notifyResult(iResultListener, false);
			return;
		}

		launchActivity(activity, intent, finish);
		notifyResult(iResultListener, true);
	}

	/**
	 * Logs an analytics event only when the owner id is exactly "fb", and reports false in every
	 * case because no screen is opened.
	 */
	private static void trackActionLink(ResultCallback iResultListener, DeepLinkParser.LaunchArgs args) {
		String source = args.getOwnerId();
		if(!TextUtils.isEmpty(source) && source.compareTo("fb") == 0){
			final Map<String, String> facebookInviteParam = new HashMap<>();
			facebookInviteParam.put("Source", "Facebook Invite");
			AnalyticsTracker.logEventWithParams("Action Link", facebookInviteParam);
		}
		notifyResult(iResultListener, false);
	}

	private static void openSingleChat(ProfileContext objProfile, ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, final Activity activity, boolean finish) {
		openChat(objProfile, iResultListener, args, activity, finish, false);
	}

	private static void openGroupChat(ProfileContext objProfile, ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, final Activity activity, boolean finish) {
		openChat(objProfile, iResultListener, args, activity, finish, true);
	}

	/**
	 * Shared by single and group chat links. The link id names the contact, and bIsGroup chooses
	 * which of that contact's rooms to open.
	 */
	private static void openChat(ProfileContext objProfile, final ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, final Activity activity, boolean finish, boolean bIsGroup) {

		// A link that names an owner other than the signed-in user is rejected; an empty owner id
		// is accepted as-is.
		if(!TextUtils.isEmpty(args.getOwnerId()) && !args.getOwnerId().equals(AppConfig.instance.getUserId())) {
			notifyResult(iResultListener, false);
			return;
		}

		if (TextUtils.isEmpty(args.getId())) {
			notifyResult(iResultListener, false);
			return;
		}

		try {
			// The contact must already be known to the user repository; an unknown id reports
			// false instead of opening an empty chat.
			UserRepository userRepo = objProfile.getSettings().getUserRepository();
			ProfileView user = userRepo.getUser(args.getId());
			if (user == null) {
				notifyResult(iResultListener, false);
				return;
			}

			// The first room that matches the wanted kind is used. For example, with rooms of
			// types 1 and 4 and bIsGroup true, the type 4 room is chosen. If none matches, the
			// result is false.
			List<ChatRoom> rooms = objProfile.getSettings().getChatStore().listChats(args.getId());
			ChatRoom chatRoom = null;
			// Group rooms have type 4, every other type counts as a single chat
			if(rooms != null && rooms.size() > 0)
				for (ChatRoom room : rooms)
					if ((bIsGroup && room.getType() == 4) || (!bIsGroup && room.getType() != 4)) {
						chatRoom = room;
						break;
					}

			if (chatRoom == null){
				notifyResult(iResultListener, false);
				return;
			}

			// The room name is the chat id the chat screen opens. Group rooms are marked with chat
			// type 1, and default flags are set only when the current activity will be finished.
			ChatRoomIntent chatRoomIntent = new ChatRoomIntent(activity);
			chatRoomIntent.setChatId(chatRoom.getName());
			if (bIsGroup)
				chatRoomIntent.setChatType(1);
			if (finish)
				chatRoomIntent.setDefaultFlags();
			launchActivity(activity, chatRoomIntent.getIntent(), finish);
			notifyResult(iResultListener, true);
		}
		catch(Exception e){
			AppLogger.logUntaggedError(e);
			notifyResult(iResultListener, false);
		}
	}

	/**
	 * Loads the profile asynchronously and reports the result later, from onLoaded on the main
	 * thread, not before this method returns.
	 */
	private static void openProfilePreview(final ProfileContext objProfile, final ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, final Activity activity, final boolean finish) {
		final String userId = AppConfig.instance.getUserId();
		if(!TextUtils.isEmpty(args.getOwnerId()) && !args.getOwnerId().equals(userId)) {
			notifyResult(iResultListener, false);
			return;
		}

		if (TextUtils.isEmpty(args.getId())) {
			notifyResult(iResultListener, false);
			return;
		}

		// Set before the load starts so routeInstruction ignores further links until onLoaded
		// clears it. loadProfile always calls onLoaded, including when the result is null.
		loading = true;
		loadProfile(objProfile, args.getId(), new ProfileCallback() {
			@Override
			public void onLoaded(ProfileView profile) {
				loading = false;

				try {
					// Only a profile of type 1 opens the preview. A null profile or any
					// other type reports false.
					if (profile != null && profile.getProfileType() == 1) {
						Intent intent = new Intent(activity, ActivityPreviewProfile.class);
						// The preview receives the simple class name of the launching activity as
						// "Tag" and the profile serialized with toString as "User".
						intent.putExtra("Tag", activity.getClass().getSimpleName());
						intent.putExtra("User", profile.toString());
						if (finish) {
							// When finishing, the flags clear the current task so the preview
							// becomes the root of a new task.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}
						launchActivity(activity, intent, finish);
						notifyResult(iResultListener, true);
						return;
					}
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}

				notifyResult(iResultListener, false);
			}
		});
	}

	/**
	 * Without an id, the Discover screen opens on a section picked from the sub-action. With an
	 * id, the link is treated as a browser instruction and goes through the restart or
	 * handleBrowser path.
	 */
	private static void openDiscover(final ResultCallback callback, final ProfileContext objProfile, DeepLinkParser.LaunchArgs args, final Activity activity, final boolean finish) {
		if (TextUtils.isEmpty(args.getId())) {
			// The section is passed through a static field on the Discover activity rather than an
			// intent extra, and it is set before startActivity.
			ActivityNavigationDiscover.currentSection = getDiscoverSection(args);
			launchActivity(activity, new Intent(activity, ActivityNavigationDiscover.class), finish);
			notifyResult(callback, true);
			return;
		}

		if (finish) {
			restartWithInstructions(activity, args);
			notifyResult(callback, true);
		}
		else if (handleInstructions(activity, objProfile, args))
			notifyResult(callback, true);
		else
			notifyResult(callback, false);
	}

	/**
	 * The callback gets whatever My.Application.launch returns, but the current activity is
	 * finished or stripped of its extras either way.
	 */
	private static void openApplication(ResultCallback iResultListener, DeepLinkParser.LaunchArgs args, Activity activity, boolean finish) {
		boolean result = My.Application.launch(activity);
		if (finish)
			activity.finish();
		else
			activity.getIntent().replaceExtras((Bundle) null);
		notifyResult(iResultListener, result);
	}

	/**
	 * Picks a settings page or follow-up screen from the sub-action codes. Specific codes are
	 * tested first, and the general getSettingsTab fallback comes last.
	 */
	private static void openSettings(ResultCallback iResultListener, final ProfileContext objProfile, DeepLinkParser.LaunchArgs args, Activity activity, boolean finish) {
		// Because && binds tighter than ||, this matches (4 with second sub-action 2) or (10 with
		// second sub-action 2 or 3): the help tutorial and the phone or document verification.
		if (args.getSubAction() == 4 && args.getSubAction1() == 2
				|| args.getSubAction() == 10 && (args.getSubAction1() == 3 || args.getSubAction1() == 2)) {

			if (finish) {
				restartWithInstructions(activity, args);
				notifyResult(iResultListener, true);
				return;
			}
			else if (handleInstructions(activity, objProfile, args)) {
				notifyResult(iResultListener, true);
				return;
			}
		}
		else if (args.getSubAction() == 2) {
			Intent intent = new Intent(activity, ActivityNavigationSettings.class);
			intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.NEW_SETTINGS.getValue());
			// Passing true finishes the current activity, but it can still start the profile
			// screen below, which is opened after settings and so sits above it.
			launchActivity(activity, intent, true);
			notifyResult(iResultListener, true);

			// Unless the complete-profile prompt is shown, open the own profile on top
			if (!ProfileCompletionDialogs.promptCompleteProfile(activity, objProfile, 3)) {
				ProfileDetails details = objProfile.getDetails();
				Intent profileIntent = new Intent(activity, ActivityProfileMe.class);
				profileIntent.putExtra("user", details.toString());
				activity.startActivity(profileIntent);
			}
			return;
		}
		else if (args.getSubAction() == 10008) {
			Intent intent = new Intent(activity, ActivityNavigationSettings.class);
			intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.CHANGE_EMAIL.getValue());
			launchActivity(activity, intent, true);
			notifyResult(iResultListener, true);
			return;
		}
		else if (args.getSubAction() == 10012) {
			// Opens settings on the advanced options page, then starts the tutorial browser on top
			// of it in external mode.
			Intent intent = new Intent(activity, ActivityNavigationSettings.class);
			intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.ADVANCED_OPTIONS.getValue());
			launchActivity(activity, intent, true);
			notifyResult(iResultListener, true);

			BrowserIntent deeplink = new BrowserIntent(activity);
			deeplink.setOpenExternal(true);
			deeplink.setShowType(BrowserIntent.ShowType.TUTORIAL);
			deeplink.setHeaderText(ProgramHelper.getContext().getString(R.string.tutorials));
			deeplink.setShowBackButton(true);
			deeplink.setReferenceName("Getting_help");
			activity.startActivity(deeplink.getIntent());
			return;
		}
		else if (args.getSubAction() == 10015) {
			launchActivity(activity, new Intent(activity, ActivityNavigationSettings.class), true);
			notifyResult(iResultListener, true);
			return;
		}
		else if (args.getSubAction() == 10016) {
			launchActivity(activity, new Intent(activity, ActivityMeReview.class), true);
			notifyResult(iResultListener, true);
			return;
		}
		else if (args.getSubAction() == 10013) {
			Intent intent = new Intent(activity, ActivityNavigationSettings.class);
			intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.NOTIFICATIONS.getValue());
			launchActivity(activity, intent, true);
			notifyResult(iResultListener, true);
			return;
		}
		else if (args.getSubAction() == 10014) {
			// Settings is started first and then travel discovery, so travel discovery ends up on
			// top; both calls ask to finish the current activity.
			launchActivity(activity, new Intent(activity, ActivityNavigationSettings.class), true);
			launchActivity(activity, new Intent(activity, ActivityNavigationDiscoverTravel.class), true);
			notifyResult(iResultListener, true);
			return;
		} else if (args.getSubAction1() == 20) {
			Intent intent = new Intent(activity, ActivityNavigationSettings.class);
			intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.STAR_USER.getValue());
			launchActivity(activity, intent, true);
			notifyResult(iResultListener, true);
			return;
		}
		else {
			Intent intent = new Intent(activity, ActivityNavigationSettings.class);
			intent.putExtra("currentTab", getSettingsTab(args));
			// Sub-action 9 opens the new-settings page and also sets showInvite to true.
			if (args.getSubAction() == 9)
				intent.putExtra("showInvite", true);
			launchActivity(activity, intent, finish);
			notifyResult(iResultListener, true);
			return;
		}

		// Reached only when the verification or tutorial branch ran without finish and
		// handleSettings returned false.
		notifyResult(iResultListener, false);
	}

	/**
	 * If serializing the arguments fails, the error is logged and the intent is sent without the
	 * extra, so handleIntentInstructions on the receiving side finds no key and returns false.
	 */
	private static void putLaunchInstructions(Intent intent, DeepLinkParser.LaunchArgs args) {
		try {
			intent.putExtra("launchInstructions", DeepLinkParser.LaunchArgs.toJson(args).toString());
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * With finish, the main activity is restarted with the instructions attached. Otherwise
	 * handleGuide runs in place, and its access check decides the result.
	 */
	private static void openGuide(ResultCallback iResultListener, final ProfileContext objProfile, DeepLinkParser.LaunchArgs args, final Activity activity, boolean finish) {
		if (finish) {
			restartWithInstructions(activity, args);
			notifyResult(iResultListener, true);
		}
		else if (handleInstructions(activity, objProfile, args))
			notifyResult(iResultListener, true);
		else
			notifyResult(iResultListener, false);
	}

	/**
	 * Sub-action 1 opens the full sticker shop. Otherwise a named sticker pack opens that pack's
	 * info, and without either the result is false and the activity stays open.
	 */
	private static void openStickerShop(ResultCallback iResultListener, final DeepLinkParser.LaunchArgs args, final Activity activity, final ProfileContext objProfile, boolean bFinish) {
		if (args.getSubAction() == 1) {
			StickersManager.openShop(activity);
			if (bFinish)
				activity.finish();
			notifyResult(iResultListener, true);
		}
		else if (!TextUtils.isEmpty(args.getStickerPack())) {
			StickersManager.showPackInfoByPackName(activity, args.getStickerPack());
			if (bFinish)
				activity.finish();
			notifyResult(iResultListener, true);
		}
		else {
			notifyResult(iResultListener, false);
		}
	}

	/**
	 * Defaults to the FACADE tab. Sub-actions 1, 5, 4 and 6 pick news, tutorials, phrase-book
	 * audio and language learning.
	 */
	private static NavigationTab getDiscoverSection(DeepLinkParser.LaunchArgs args) {
		NavigationTab sectionDiscover = NavigationTab.FACADE;
		if (args.getSubAction() == 1)
			sectionDiscover = NavigationTab.NEWS;
		else if (args.getSubAction() == 5)
			sectionDiscover = NavigationTab.TUTORIALS;
		else if (args.getSubAction() == 4)
			sectionDiscover = NavigationTab.PHRASE_BOOK_AUDIO;
		else if (args.getSubAction() == 6)
			sectionDiscover = NavigationTab.LANGUAGE_LEARNING;

		return sectionDiscover;
	}

	/**
	 * Returns the page value for the "currentTab" extra, starting from NEW_SETTINGS. For example,
	 * sub-action 1 with second sub-action 2 gives CHANGE_PASSWORD, and sub-action 4 with second
	 * sub-action 1 gives LICENSE_AGREEMENT.
	 */
	private static int getSettingsTab(DeepLinkParser.LaunchArgs args) {
		ActivityNavigationSettings.SettingsPage page = ActivityNavigationSettings.SettingsPage.NEW_SETTINGS;
		if (args.getSubAction() == 4) {
			page = ActivityNavigationSettings.SettingsPage.ABOUT;
			if (args.getSubAction1() == 1)
				page = ActivityNavigationSettings.SettingsPage.LICENSE_AGREEMENT;
		}
		else if (args.getSubAction() == 10)
			page = ActivityNavigationSettings.SettingsPage.TRUST_AND_CONFIRMATION;
		else if (args.getSubAction() == 1) {
			page = ActivityNavigationSettings.SettingsPage.ACCOUNT_MANAGEMENT;
			if (args.getSubAction1() == 1)
				page = ActivityNavigationSettings.SettingsPage.CHANGE_EMAIL;
			else if (args.getSubAction1() == 2)
				page = ActivityNavigationSettings.SettingsPage.CHANGE_PASSWORD;
		}
		else if (args.getSubAction() == 5)
			page = ActivityNavigationSettings.SettingsPage.ADVANCED_OPTIONS;
		else if (args.getSubAction() == 3)
			page = ActivityNavigationSettings.SettingsPage.LANGUAGES;
		else if (args.getSubAction() == 2)
			page = ActivityNavigationSettings.SettingsPage.NOTIFICATIONS;
		else if (args.getSubAction() == 6)
			page = ActivityNavigationSettings.SettingsPage.ARCHIVED_AND_IGNORED_LISTS;
		else if (args.getSubAction() == 7)
			page = ActivityNavigationSettings.SettingsPage.TRASH;
		else if (args.getSubAction() == 10008)
			page = ActivityNavigationSettings.SettingsPage.ACCOUNT_MANAGEMENT;
		else if (args.getSubAction() == 8)
			page = ActivityNavigationSettings.SettingsPage.PROFILE;
		else if (args.getSubAction() == 9)
			page = ActivityNavigationSettings.SettingsPage.NEW_SETTINGS;
		return page.getValue();
	}

	// Restarts the matching navigation screen and hands the instructions over to it
	private static void restartWithInstructions(Activity activity, DeepLinkParser.LaunchArgs args) {
		// Actions 1 and 9 restart the chat navigation, 4 restarts settings, and 10 restarts
		// moments. Every other action, such as 5 for Discover or 8 for the guide, restarts the
		// main activity.
		Intent intent;
		switch (args.getAction()) {
			case 1:
			case 9:
				intent = new Intent(activity, ActivityNavigationChat.class);
				break;
			case 4:
				intent = new Intent(activity, ActivityNavigationSettings.class);
				break;
			case 10:
				intent = new Intent(activity, ActivityNavigationMoments.class);
				break;
			default:
				intent = new Intent(activity, ProgramController.getMainActivityClass());
				break;
		}
		putLaunchInstructions(intent, args);
		// Clearing the task makes the restarted screen the only one, and it then reads the
		// "launchInstructions" extra written just above.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		launchActivity(activity, intent, true);
	}

	/**
	 * A null callback is allowed, so every routing path can report unconditionally.
	 */
	private static void notifyResult(ResultCallback callback, boolean success) {
		if (callback != null)
			callback.onResult(success);
	}


	/**
	 * Returns false when the intent has no "launchInstructions" extra. The extra is removed before
	 * handling, so passing the same intent again does nothing.
	 */
	public static boolean handleIntentInstructions(final Activity activity, final ProfileContext profile, Intent intent) {
		boolean result = false;

		final Bundle bundle = intent.getExtras();

		if (bundle != null && bundle.containsKey("launchInstructions")){
			DeepLinkParser.LaunchArgs args = null;
			try {
				// If the JSON cannot be parsed, args stays null and handleInstructions then
				// returns false.
				final JSONObject instructions = new JSONObject(bundle.getString("launchInstructions"));
				args = DeepLinkParser.LaunchArgs.fromJson(instructions);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}

			intent.removeExtra("launchInstructions");
			result = handleInstructions(activity, profile, args);
		}

		return result;
	}

	/**
	 * Runs the in-screen step for arguments restored from a restart, or passed in directly when no
	 * finish is wanted. Null arguments give false. Any type or action without a handler below
	 * gives true without doing anything.
	 */
	private static boolean handleInstructions(final Activity activity, final ProfileContext profile, DeepLinkParser.LaunchArgs launchArgs) {
		boolean status = false;

		if (launchArgs != null) {
			status = true;

			switch (launchArgs.getType()) {
				case HELLO_PAL_OPEN: {
					// For open links, action 4 goes to handleSettings, 5 to handleBrowser and 10
					// to handleMomentsNotice; every other action counts as handled.
					status = launchArgs.getAction() == 4 ? handleSettings(launchArgs, profile, activity) :
							launchArgs.getAction() == 5 ? handleBrowser(launchArgs, activity) :
									launchArgs.getAction() == 10 ? handleMomentsNotice(launchArgs, activity) :
											true;
				} break;
				case HELLO_PAL_DIRECT: {
					status = launchArgs.getAction() == 8 ? handleGuide(launchArgs, profile, activity) :
							launchArgs.getAction() == 9 ? handleStickers(launchArgs, activity) :
									true;
				} break;
				default:
					break;
			}
		}

		return status;
	}

	/**
	 * The guide starts only if GuideLauncher grants access for this profile and activity, and the
	 * result mirrors that check.
	 */
	private static boolean handleGuide(DeepLinkParser.LaunchArgs instructions, ProfileContext profile, Activity activity) {
		boolean status = false;
		if (GuideLauncher.instance.checkAccess(profile, activity)) {
			status = true;
			GuideLauncher.instance.startGuide(activity);
		}
		return status;
	}

	/**
	 * Only sub-action 5 opens the notice screen, using the notice type from getNoticeType. For
	 * example, second sub-action 3 gives type 3.
	 */
	private static boolean handleMomentsNotice(DeepLinkParser.LaunchArgs instructions, Activity activity) {
		boolean status = false;
		if (instructions.getSubAction() == 5) {
			status = true;
			MomentsNoticeIntent momentsNotice = new MomentsNoticeIntent(activity);
			momentsNotice.setActionCode(getNoticeType(instructions));
			activity.startActivity(momentsNotice.getIntent());
		}
		return status;
	}

	/**
	 * A non-empty id is required and becomes the browser's reference name. Sub-action 5 opens
	 * tutorials, 1 news and 6 language learning, and any other sub-action starts nothing and
	 * reports false.
	 */
	private static boolean handleBrowser(DeepLinkParser.LaunchArgs instructions, Activity activity) {
		boolean status = !TextUtils.isEmpty(instructions.getId());
		if (status) {
			BrowserIntent deeplink = new BrowserIntent(activity);
			deeplink.setOpenExternal(false);
			deeplink.setShowBackButton(true);
			deeplink.setReferenceName(instructions.getId());
			boolean matched = true;
			if (instructions.getSubAction() == 5) {
				deeplink.setHeaderText(ProgramHelper.getString(R.string.tutorials));
				deeplink.setShowType(BrowserIntent.ShowType.TUTORIAL);
			}
			else if (instructions.getSubAction() == 1) {
				deeplink.setHeaderText(ProgramHelper.getString(R.string.news));
				deeplink.setShowType(BrowserIntent.ShowType.NEWS);
			}
			else if (instructions.getSubAction() == 6) {
				deeplink.setHeaderText(ProgramHelper.getString(R.string.learning_language));
				deeplink.setShowType(BrowserIntent.ShowType.LEARNING_LANGUAGE);
			}
			else
				matched = false;

			if (matched)
				activity.startActivity(deeplink.getIntent());
			else
				status = false;
		}
		return status;
	}

	/**
	 * Returns true only for the help tutorial (sub-action 4 with second sub-action 2). The
	 * verification branch returns false even when it opens a screen or a dialog.
	 */
	private static boolean handleSettings(final DeepLinkParser.LaunchArgs instructions, final ProfileContext profile, final Activity currentActivity) {
		boolean status = true;
		if (instructions.getSubAction() == 4 && instructions.getSubAction1() == 2) {
			BrowserIntent deeplink = new BrowserIntent(currentActivity);
			deeplink.setOpenExternal(false);
			deeplink.setShowType(BrowserIntent.ShowType.TUTORIAL);
			deeplink.setHeaderText(ProgramHelper.getString(R.string.tutorials));
			deeplink.setShowBackButton(true);
			deeplink.setReferenceName("Getting_help");
			currentActivity.startActivity(deeplink.getIntent());
		}
		else {
			if (instructions.getSubAction() == 10) {
				final ProfileDetails getPro = profile.getDetails();
				// Verification is refused with false, and no dialog, when there is no activity, no
				// profile details, or the program controller reports the restricted state.
				if (currentActivity == null || getPro == null || ProgramHelper.getProgramController().isRestricted()) {
					return false;
				}

				// When VersionInfoHandler.addListener(null) returns false, a "can't access
				// content" dialog is shown and verification does not start.
				if (!VersionInfoHandler.instance.addListener(null)) {
					Dialogs.show(currentActivity, null, ProgramHelper.getString(R.string.sorry_cant_access_content_at_the_moment),
							ProgramHelper.getString(R.string.ok), null, null, null, null, null);

					return false;
				}

				if (instructions.getSubAction1() == 3) {
					// A document status of 1 means the information was already provided. Otherwise
					// flag 256 decides whether document verification opens or a "not supported in
					// your country" dialog is shown.
					if (getPro.getDocumentStatus() == 1) {
						Dialogs.show(currentActivity, null, ProgramHelper.getString(R.string.already_provided_information),
								ProgramHelper.getString(R.string.ok), null, null, null, null, null);
					}
					else if (!VersionInfoHandler.instance.hasFlag(256)) {
						final Intent intent = new Intent(currentActivity, ActivityVerifyDocument.class);
						currentActivity.startActivity(intent);
						currentActivity.overridePendingTransition(-1, -1);
					}
					else {
						Dialogs.show(currentActivity, null, ProgramHelper.getString(R.string.sorry_this_feature_is_not_supported_in_your_country),
								ProgramHelper.getString(R.string.ok), null, null, null, null, null);
					}
				}
				else if (instructions.getSubAction1() == 2) {
					// The same rules apply to phone verification, using the phone status and flag
					// 128.
					if (getPro.getPhoneStatus() == 1) {
						Dialogs.show(currentActivity, null, ProgramHelper.getString(R.string.already_provided_information),
								ProgramHelper.getString(R.string.ok), null, null, null, null, null);
					}
					else if (!VersionInfoHandler.instance.hasFlag(128)) {
						// The attach-phone session is reset before the phone verification screen
						// starts.
						profile.getRoster().getAttachPhone().getSession().reset();

						final Intent intent = new Intent(currentActivity, ActivityVerifyPhone.class);
						currentActivity.startActivity(intent);
						currentActivity.overridePendingTransition(-1, -1);
					}
					else {
						Dialogs.show(currentActivity, null, ProgramHelper.getString(R.string.sorry_this_feature_is_not_supported_in_your_country),
								ProgramHelper.getString(R.string.ok), null, null, null, null, null);
					}
				}
			}
			status = false;
		}

		return status;
	}

	/**
	 * Same choice as openStickerShop, but it never finishes the activity and only returns whether
	 * something was opened.
	 */
	private static boolean handleStickers(DeepLinkParser.LaunchArgs instructions, final Activity activity) {
		boolean status = true;

		if (instructions.getSubAction() == 1)
			StickersManager.openShop(activity);
		else if (!TextUtils.isEmpty(instructions.getStickerPack()))
			StickersManager.showPackInfoByPackName(activity, instructions.getStickerPack());
		else
			status = false;

		return status;
	}

	/**
	 * The new activity is started before the current one is finished, so the caller's activity is
	 * still valid for startActivity.
	 */
	private static void launchActivity(Activity activity, Intent intent, boolean finish) {
		activity.startActivity(intent);
		if (finish)
			activity.finish();
	}

	private interface ProfileCallback {
		void onLoaded(ProfileView profileView);
	}

	/**
	 * Runs the lookup on ThreadPools.executor and delivers the result to the listener on the main
	 * thread through onPostExecute.
	 */
	private static void loadProfile(final ProfileContext objProfile, final String objectId, final ProfileCallback iProfileListener) {
		new AsyncTask<Void, Void, ProfileView>() {
			@Override
			protected ProfileView doInBackground(Void... params) {

				if (objProfile == null)
					return null;

				try {
					// The repository's getUser is tried first. When it returns null, findUsers is
					// called with a one-id list and that id's entry is taken from the returned
					// map.
					UserRepository objRoster = objProfile.getSettings().getUserRepository();
					ProfileView objAvatar = objRoster.getUser(objectId);
					if (objAvatar == null) {
						List<String> userIds = new ArrayList<>(1);
						userIds.add(objectId);
						objAvatar = objRoster.findUsers(userIds).get(objectId);
					}
					return objAvatar;
				} catch (Exception e) {
					// Lookup failures are logged and turned into a null profile, so the listener
					// is still called and openProfilePreview can clear loading.
					AppLogger.logUntaggedError(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(final ProfileView avatar) {
				super.onPostExecute(avatar);
				if (iProfileListener != null)
					iProfileListener.onLoaded(avatar);
			}
		}.executeOnExecutor(ThreadPools.executor);
	}
}
