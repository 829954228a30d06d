/*
 * Decides whether each one-time onboarding tooltip may appear on the chat and game screens, and
 * shows it through a HudTooltipController, or through a MomentTooltipController for queued groups.
 * Each tip has a private gate that checks four things in order: a per-session checked flag, that
 * no tip is showing, that the profile is loaded, and that the profile's tooltip bit for that tip
 * is clear. Most gates also require that the caller's cacheKey is absent from a history string
 * kept in the user settings. When a tip is clicked or dismissed, its listener appends the key to
 * the history and bumps a counter. Once the counter reaches a threshold, the listener sets the
 * profile bit through SessionManager, so the tip stops appearing. The field currentTip holds the
 * one tip on screen and blocks every other gate until it is cleared; some tips also tint the
 * status bar while they are visible.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.zenvitor.android.common.servers.chat.ToolTipType;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.notification_bar.DecoratorNotificationBar;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * currentTip and the checked flags are the only state shared between the gates, the show methods
 * and the listeners, so all calls on one instance must come from the same thread that drives the
 * views.
 */
public class TooltipController {

	/**
	 * The profile is not fetched here; getProfile loads it on first use.
	 */
	public TooltipController(ProfileContext profileProvider) {
		this.profileProvider = profileProvider;
	}

	// region Fields
	private final ProfileContext profileProvider;
	/**
	 * Cached profile details, filled lazily by getProfile and then reused by every gate and every
	 * recordAnswer for the life of this instance.
	 */
	private ProfileDetails profile;
	/**
	 * Each checked flag is set by its gate on the first call, before any other test, so a tip gets
	 * a single chance per cycle even when that first answer is no; reset() reopens these chances.
	 */
	private boolean textChatChecked;
	private boolean speakHintChecked;
	private boolean translateChecked;
	private boolean finishTypingChecked;
	private boolean phrasebookChecked;
	private boolean languageLevelChecked;
	private boolean startPlayChecked;
	private boolean inviteChecked;
	private boolean endGameChecked;
	private boolean trashChecked;
	private boolean trashMenuChecked;
	private boolean newPalChecked;
	/**
	 * Set by takeQueueCheck. Unlike the other flags, reset() never clears it, so an unforced queue
	 * can only be started once per instance.
	 */
	private boolean queueChecked;
	private boolean playGamesChecked;
	/**
	 * Non-null exactly while a tip created by this class is on screen. Every gate returns false
	 * while it is set, which keeps tips from stacking. The listeners' recordAnswer, dismissTip and
	 * the tutorial button handlers set it back to null.
	 */
	private IResettable currentTip;
	// endregion

	public ProfileDetails getProfile() {
		// A null result from the provider is not cached, so the next call asks again; once a
		// non-null profile is stored, it is never refreshed here.
		if (profile == null)
			profile = profileProvider.getDetails();
		return profile;
	}

	// region Tip display
	public void reset() {
		textChatChecked = false;
		translateChecked = false;
		speakHintChecked = false;
		finishTypingChecked = false;
		phrasebookChecked = false;
		languageLevelChecked = false;
		endGameChecked = false;
		inviteChecked = false;
		startPlayChecked = false;
		playGamesChecked = false;
		newPalChecked = false;
		queueChecked = false;
		trashChecked = false;
		trashMenuChecked = false;
	}

	/**
	 * True as soon as a tip object exists, whether or not it reports ready; isTipVisible adds the
	 * isReady test.
	 */
	public boolean isShowing() {
		return currentTip != null;
	}

	/**
	 * Back closes a showing tip, whose listener then records the answer. Returns true if a tip
	 * took the event.
	 */
	public boolean onBackPressed() {
		// This method only queries the current tip: it returns false when there is none and
		// otherwise passes on currentTip.isReady().
		return currentTip != null && currentTip.isReady();
	}

	/**
	 * Gate for the text-chat tip. Example: a first call made while another tip is showing sets
	 * textChatChecked and returns false, so this tip cannot show again until reset(), even after
	 * the other tip closes.
	 */
	private boolean shouldShowTextChatTip(String cacheKey) {
		if (textChatChecked) return false;
		textChatChecked = true;
		ProfileDetails profile = getProfile();
		if (currentTip != null || profile == null)
			return false;
		// A set bit in the profile's tooltip flags means the tip has been answered often enough to
		// stop for good, whatever the local history holds.
		if ((profile.getTooltipFlags() & ToolTipType.TEXT_CHAT) != 0)
			return false;
		// The history is every recorded cacheKey joined together, and contains() is a substring
		// test, so a key counts as seen if it appears anywhere in that joined string.
		String textHistory = AppConfig.instance.getUserSettings().getToolTipTextChats();
		return !textHistory.contains(cacheKey);
	}

	/**
	 * Same gate order as the text-chat gate, but it uses the TRANSLATE bit and the translate
	 * history string.
	 */
	private boolean shouldShowTranslateTip(String cacheKey) {
		if (translateChecked) return false;
		translateChecked = true;
		ProfileDetails profile = getProfile();
		if (currentTip != null || profile == null)
			return false;
		if ((profile.getTooltipFlags() & ToolTipType.TRANSLATE) != 0)
			return false;
		String translateHistory = AppConfig.instance.getUserSettings().getToolTipRecordTranslateChats();
		return !translateHistory.contains(cacheKey);
	}

	/**
	 * Speak-hint gate; its history lives in the settings field read by getToolTipRecordChats,
	 * which the speak-hint listener also writes.
	 */
	private boolean shouldShowSpeakHintTip(String cacheKey) {
		if (speakHintChecked) return false;
		speakHintChecked = true;
		ProfileDetails profile = getProfile();
		if (currentTip != null || profile == null)
			return false;
		if ((profile.getTooltipFlags() & ToolTipType.SPEAK_HINT) != 0)
			return false;
		String speakHintHistory = AppConfig.instance.getUserSettings().getToolTipRecordChats();
		return !speakHintHistory.contains(cacheKey);
	}

	/**
	 * Finish-typing gate, backed by the getToolTipMainChats history.
	 */
	private boolean shouldShowFinishTypingTip(String cacheKey) {
		if (finishTypingChecked) return false;
		finishTypingChecked = true;
		ProfileDetails profile = getProfile();
		if (currentTip != null || profile == null)
			return false;
		if ((profile.getTooltipFlags() & ToolTipType.FINISH_TYPING) != 0)
			return false;
		String finishTypingHistory = AppConfig.instance.getUserSettings().getToolTipMainChats();
		return !finishTypingHistory.contains(cacheKey);
	}

	/**
	 * Phrasebook gate, backed by the getToolTipPhrasebookChats history.
	 */
	private boolean shouldShowPhrasebookTip(String cacheKey) {
		if (phrasebookChecked) return false;
		phrasebookChecked = true;
		ProfileDetails profile = getProfile();
		if (currentTip != null || profile == null)
			return false;
		if ((profile.getTooltipFlags() & ToolTipType.PHRASEBOOK) != 0)
			return false;
		String phrasebookHistory = AppConfig.instance.getUserSettings().getToolTipPhrasebookChats();
		return !phrasebookHistory.contains(cacheKey);
	}

	/**
	 * Language-level gate, backed by the getTtPbLang history, which the language-level listener
	 * appends to.
	 */
	private boolean shouldShowLanguageLevelTip(String cacheKey) {
		if (languageLevelChecked) return false;
		languageLevelChecked = true;
		ProfileDetails profile = getProfile();
		if (currentTip != null || profile == null)
			return false;
		if ((profile.getTooltipFlags() & ToolTipType.LANGUAGE_LEVEL) != 0)
			return false;
		String languageLevelHistory = AppConfig.instance.getUserSettings().getTtPbLang();
		return !languageLevelHistory.contains(cacheKey);
	}

	/**
	 * Start-play gate. showStartPlayTip can clear startPlayChecked again after this returns true
	 * if the start button is not on screen.
	 */
	private boolean shouldShowStartPlayTip(String cacheKey) {
		if (startPlayChecked) return false;
		startPlayChecked = true;
		ProfileDetails profile = getProfile();
		if (currentTip != null || profile == null)
			return false;
		if ((profile.getTooltipFlags() & ToolTipType.START_PLAY) != 0)
			return false;
		String startPlayHistory = AppConfig.instance.getUserSettings().getTtStartGame();
		return !startPlayHistory.contains(cacheKey);
	}

	/**
	 * Game-invite gate, backed by the getTtGameInvite history.
	 */
	private boolean shouldShowInviteTip(String cacheKey) {
		if (inviteChecked) return false;
		inviteChecked = true;
		ProfileDetails profile = getProfile();
		if (currentTip != null || profile == null)
			return false;
		if ((profile.getTooltipFlags() & ToolTipType.GAME_INVITE) != 0)
			return false;
		String inviteHistory = AppConfig.instance.getUserSettings().getTtGameInvite();
		return !inviteHistory.contains(cacheKey);
	}

	/**
	 * End-game gate, backed by the getTtEndGameCtxt history.
	 */
	private boolean shouldShowEndGameTip(String cacheKey) {
		if (endGameChecked) return false;
		endGameChecked = true;
		ProfileDetails profile = getProfile();
		if (currentTip != null || profile == null)
			return false;
		if ((profile.getTooltipFlags() & ToolTipType.END_GAME) != 0)
			return false;
		String endGameHistory = AppConfig.instance.getUserSettings().getTtEndGameCtxt();
		return !endGameHistory.contains(cacheKey);
	}

	/**
	 * The trash, trash-menu and new-pal gates keep no per-key history: only the checked flag, an
	 * idle currentTip, a loaded profile and a clear profile bit decide the result.
	 */
	private boolean shouldShowTrashTip() {
		if (trashChecked) return false;
		trashChecked = true;
		ProfileDetails profile = getProfile();
		return currentTip == null && profile != null && (profile.getTooltipFlags() & ToolTipType.TRASH) == 0;
	}

	private boolean shouldShowTrashMenuTip() {
		if (trashMenuChecked) return false;
		trashMenuChecked = true;
		ProfileDetails profile = getProfile();
		return currentTip == null && profile != null && (profile.getTooltipFlags() & ToolTipType.TRASH_MENU) == 0;
	}

	private boolean shouldShowNewPalTip() {
		if (newPalChecked) return false;
		newPalChecked = true;
		ProfileDetails profile = getProfile();
		return currentTip == null && profile != null && (profile.getTooltipFlags() & ToolTipType.NEW_PAL) == 0;
	}

	/**
	 * Play-games gate. It works on the ProfileUpdate wrapper instead of ProfileDetails because it
	 * may write the profile before it returns.
	 */
	private boolean shouldShowPlayGamesTip(String cacheKey) {
		if (playGamesChecked) return false;
		playGamesChecked = true;
		ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
		// Here the null test is on the wrapper returned by wrapItem, and it runs before the
		// currentTip test.
		if (profileUpdate == null || currentTip != null) return false;
		if ((profileUpdate.getTooltipFlags() & ToolTipType.PLAY_GAMES) != 0) return false;
		String playGamesHistory = AppConfig.instance.getUserSettings().getTtSwitchToGame();
		if (playGamesHistory.contains(cacheKey)) return false;
		// extra bit 4 already set: store the tooltip flag instead of showing the tip
		if ((profileUpdate.getTooltipExtras() & 4) == 4) {
			profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.PLAY_GAMES);
			SessionManager.sendItem(profileUpdate);
			return false;
		}
		// Reached only when the flag, the history and extras bit 4 all allow the tip.
		return true;
	}

	/**
	 * Public check that does not consume the chance: it leaves queueChecked unchanged. Both the
	 * QUEUE bit and the QUEUE_BLOCKED bit must be clear.
	 */
	public boolean canShowTipQueue() {
		if (queueChecked) return false;
		ProfileDetails profile = getProfile();
		return currentTip == null && profile != null &&
				(profile.getTooltipFlags() & ToolTipType.QUEUE) == 0 &&
				(profile.getTooltipFlags() & ToolTipType.QUEUE_BLOCKED) == 0;
	}

	/**
	 * Reads the answer first and then closes the gate, so the first call returns the real result
	 * and every later call returns false.
	 */
	private boolean takeQueueCheck() {
		boolean result = canShowTipQueue();
		queueChecked = true;
		return result;
	}

	/**
	 * Returns true only when the tip was actually shown. A positive pointType uses the light
	 * arrow, a dimmed backdrop and a tinted status bar, and omits the tutorial button. Zero or
	 * below uses the dark arrow, a transparent backdrop and adds the button.
	 */
	public boolean showTextChatTip(final String cacheKey, HudRootView hudRootView, View backdrop,
												 View buttonText, View buttonVoice, View buttonPhrasebook,
												 View buttonMenu, View buttonTutorial, int pointType){
		if (!shouldShowTextChatTip(cacheKey))
			return false;
		int arrow = pointType > 0 ? R.drawable.ic_chat_tooltip_arrow_light : R.drawable.ic_chat_tooltip_arrow;
		int bColor = pointType > 0 ? ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency) : ProgramHelper.getColor(android.R.color.transparent);

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		// EVEN and ODD alternate down the list, and HudTooltipController uses them to place each
		// bubble.
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonText, ProgramHelper.getString(R.string.text_chat), arrow, HudTooltipController.TooltipPosition.EVEN));
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonVoice, ProgramHelper.getString(R.string.voice_chat), arrow, HudTooltipController.TooltipPosition.ODD));
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonPhrasebook, ProgramHelper.getString(R.string.phrasebook_chat), arrow, HudTooltipController.TooltipPosition.EVEN));
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonMenu, ProgramHelper.getString(R.string.more_functions), arrow, HudTooltipController.TooltipPosition.ODD));
		if (pointType <= 0)
			tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.BUTTON, buttonTutorial, ProgramHelper.getString(R.string.watch_video_tutorial), -1, null));

		// A new HudTooltipController is built for each display, so the listener below belongs only
		// to this tip.
		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {
				// Opening the tutorial closes the tip without recordAnswer, so neither the history
				// nor the counter changes and the tip can return after reset(). If there is no
				// activity, nothing happens and the tip stays up.
				Activity owner = ProgramHelper.getProgramController().getActivity();
				if (owner != null) {
					// currentTip is still this tip here; reset() and clearing it must come before
					// the new activity starts, or every gate would stay blocked.
					currentTip.reset();
					currentTip = null;

					BrowserIntent intent = new BrowserIntent(owner);
					intent.setShowBackButton(true);
					intent.setOpenExternal(false);
					intent.setShowType(BrowserIntent.ShowType.TUTORIAL);
					intent.setHeaderText(ProgramHelper.getString(R.string.tutorials));
					intent.setShowBackButton(true);
					// This reference name, together with the TUTORIAL show type, tells the browser
					// screen which tutorial to open.
					intent.setReferenceName("using_hp_basics_video");
					owner.startActivity(intent.getIntent());
				}
			}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				// The history grows per key, but the counter is shared by all keys. Example:
				// answers for three different chats raise the count to 1, 2 and then 3, and the
				// third one sets TEXT_CHAT so the tip stops for every chat.
				AppConfig.instance.getUserSettings().setToolTipTextChats(AppConfig.instance.getUserSettings().getToolTipTextChats() + cacheKey);
				AppConfig.instance.getUserSettings().setToolTipTextCount(AppConfig.instance.getUserSettings().getToolTipTextCount() + 1);
				if (AppConfig.instance.getUserSettings().getToolTipTextCount() >= 3) {
					ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
					profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.TEXT_CHAT);
					SessionManager.sendItem(profileUpdate);
				}

				// Clearing this is what lets the next gate pass once the tip closes.
				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(bColor, backdrop);
		// currentTip is set after show(), and it is this assignment that makes isShowing() true.
		currentTip = tooltipController;

		// The status bar is tinted only in the dimmed, positive-pointType mode, which matches the
		// backdrop chosen above.
		if(pointType > 0)
			updateStatusBar(true);

		return true;
	}

	/**
	 * Translate tip with two bubbles. Its threshold is 1, so the first answer sets the TRANSLATE
	 * bit.
	 */
	public boolean showTranslateTip(final String cacheKey, HudRootView hudRootView, View backdrop,
													View textView, View buttonView){
		if (!shouldShowTranslateTip(cacheKey))
			return false;

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		// The offset moves the bubble left by 30% of the view's width. Example: a 200 px wide view
		// gives -60. Before layout the width is 0, so the offset is 0.
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, textView, ProgramHelper.getString(R.string.type_text), R.drawable.ic_chat_tooltip_arrow_light, HudTooltipController.TooltipPosition.ODD).setOffset(-(int) (textView.getWidth() * 0.30f)));
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonView, ProgramHelper.getString(R.string.translate_into_another_language), R.drawable.ic_chat_tooltip_arrow_light, HudTooltipController.TooltipPosition.ODD));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {
			}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				AppConfig.instance.getUserSettings().setToolTipRecordTranslateChats(AppConfig.instance.getUserSettings().getToolTipRecordTranslateChats() + cacheKey);
				AppConfig.instance.getUserSettings().setToolTipRecordTranslateCount(AppConfig.instance.getUserSettings().getToolTipRecordTranslateCount() + 1);
				// With a threshold of 1, the first recorded answer already sets the flag, and the
				// history only matters until the updated profile is sent.
				if (AppConfig.instance.getUserSettings().getToolTipRecordTranslateCount() >= 1) {
					ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
					profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.TRANSLATE);
					SessionManager.sendItem(profileUpdate);
				}

				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		// This tip always uses the dimmed backdrop, so the status bar is always tinted while it
		// shows.
		updateStatusBar(true);

		return true;
	}

	/**
	 * Phrasebook tip. It works like the translate tip, but the second bubble points at the
	 * category button.
	 */
	public boolean showPhrasebookTip(final String cacheKey, HudRootView hudRootView, View backdrop,
													 View buttonTranslation, View buttonPhrasebook){
		if (!shouldShowPhrasebookTip(cacheKey))
			return false;

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonTranslation, ProgramHelper.getString(R.string.change_phrasebook_language), R.drawable.ic_chat_tooltip_arrow_light, HudTooltipController.TooltipPosition.ODD));
		// This offset shifts the bubble right by a quarter of the button's width. Example: a 120
		// px button gives +30.
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonPhrasebook, ProgramHelper.getString(R.string.select_phrasebook_category), R.drawable.ic_chat_tooltip_arrow_light, HudTooltipController.TooltipPosition.ODD).setOffset((int) (buttonPhrasebook.getWidth() * 0.25f)));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {
			}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				AppConfig.instance.getUserSettings().setToolTipPhrasebookChats(AppConfig.instance.getUserSettings().getToolTipPhrasebookChats() + cacheKey);
				AppConfig.instance.getUserSettings().setToolTipPhrasebookCount(AppConfig.instance.getUserSettings().getToolTipPhrasebookCount() + 1);
				if (AppConfig.instance.getUserSettings().getToolTipPhrasebookCount() >= 1) {
					ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
					profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.PHRASEBOOK);
					SessionManager.sendItem(profileUpdate);
				}
				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		updateStatusBar(true);
		return true;
	}

	/**
	 * Single-bubble tip on the done button, with a threshold of 1.
	 */
	public boolean showFinishTypingTip(final String cacheKey, HudRootView hudRootView, View backdrop, View buttonDone) {
		if (!shouldShowFinishTypingTip(cacheKey))
			return false;

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonDone, ProgramHelper.getString(R.string.press_when_finished_typing), R.drawable.ic_chat_tooltip_arrow_light, HudTooltipController.TooltipPosition.ODD));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {
			}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				AppConfig.instance.getUserSettings().setToolTipMainChats(AppConfig.instance.getUserSettings().getToolTipMainChats() + cacheKey);
				AppConfig.instance.getUserSettings().setToolTipMainCount(AppConfig.instance.getUserSettings().getToolTipMainCount() + 1);
				if (AppConfig.instance.getUserSettings().getToolTipMainCount() >= 1) {
					ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
					profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.FINISH_TYPING);
					SessionManager.sendItem(profileUpdate);
				}
				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		updateStatusBar(true);
		return true;
	}

	/**
	 * First step of a two-step guide: once this tip is answered, the listener tries the start-play
	 * tip on buttonStart. buttonStart is passed as both backdrop and anchor.
	 */
	public boolean showLanguageLevelTip(final String cacheKey, final HudRootView hudRootView, View backdrop
							, View buttonLanguage, View buttonLevel, final View buttonStart
							, View buttonLearnMode, int pointType) {
		if (!shouldShowLanguageLevelTip(cacheKey))
			return false;

		int arrow = pointType > 0 ? R.drawable.ic_chat_tooltip_arrow_light : R.drawable.ic_chat_tooltip_arrow;
		int bColor = pointType > 0 ? ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency) : ProgramHelper.getColor(android.R.color.transparent);

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonLanguage, ProgramHelper.getString(R.string.one_chose_language), arrow, HudTooltipController.TooltipPosition.ODD));
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonLevel, ProgramHelper.getString(R.string.two_chose_level), arrow, HudTooltipController.TooltipPosition.ODD).setOffset((int) (buttonLevel.getWidth() * 0.25f)));
		// The learn-more button is added only in the transparent mode and only while its view is
		// on screen.
		if (pointType <= 0 && buttonLearnMode.isShown())
			tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.BUTTON, buttonLearnMode, ProgramHelper.getString(R.string.learn_more), -1, null));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				// recordAnswer clears currentTip before showStartPlayTip runs. Without that order,
				// the start-play gate would see a tip still showing and refuse.
				recordAnswer();
				updateStatusBar(false);
				// If the start-play gate or its visibility check fails, this call returns false
				// and nothing follows.
				showStartPlayTip(cacheKey, hudRootView, buttonStart, buttonStart);
			}

			@Override
			public void onButtonClicked() {
				Activity owner = ProgramHelper.getProgramController().getActivity();
				if (owner != null) {
					// Unlike the text-chat tutorial handler, this one also restores the status bar
					// before the tutorial screen opens.
					currentTip.reset();
					currentTip = null;
					updateStatusBar(false);

					BrowserIntent intent = new BrowserIntent(owner);
					intent.setShowBackButton(true);
					intent.setOpenExternal(false);
					intent.setShowType(BrowserIntent.ShowType.TUTORIAL);
					intent.setHeaderText(ProgramHelper.getString(R.string.tutorials));
					intent.setShowBackButton(true);
					intent.setReferenceName("how_to_play_games_1");
					owner.startActivity(intent.getIntent());
				}
			}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
				showStartPlayTip(cacheKey, hudRootView, buttonStart, buttonStart);
			}

			private void recordAnswer() {
				AppConfig.instance.getUserSettings().setTtPbLang(AppConfig.instance.getUserSettings().getTtPbLang() + cacheKey);
				AppConfig.instance.getUserSettings().setTtPbLangCount(AppConfig.instance.getUserSettings().getTtPbLangCount() + 1);
				if (AppConfig.instance.getUserSettings().getTtPbLangCount() >= 1) {
					ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
					profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.LANGUAGE_LEVEL);
					SessionManager.sendItem(profileUpdate);
				}
				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(bColor, backdrop);
		currentTip = tooltipController;
		if(pointType > 0)
			updateStatusBar(true);
		return true;
	}

	/**
	 * Shows the third step of the game guide, pointing at the start button.
	 */
	public boolean showStartPlayTip(final String cacheKey, HudRootView hudRootView, View backdrop, View buttonStart){
		if (!shouldShowStartPlayTip(cacheKey))
			return false;
		// The gate has already passed at this point. Clearing its flag when the button is hidden
		// gives a later call another chance without a reset().
		if (!buttonStart.isShown()) {
			startPlayChecked = false;
			return false;
		}

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonStart, ProgramHelper.getString(R.string.three_press_start_to_play), R.drawable.ic_chat_tooltip_arrow_light, HudTooltipController.TooltipPosition.ODD));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {
			}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				AppConfig.instance.getUserSettings().setTtStartGame(AppConfig.instance.getUserSettings().getTtStartGame() + cacheKey);
				AppConfig.instance.getUserSettings().setTtStartGameCount(AppConfig.instance.getUserSettings().getTtStartGameCount() + 1);
				if (AppConfig.instance.getUserSettings().getTtStartGameCount() >= 1) {
					ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
					profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.START_PLAY);
					SessionManager.sendItem(profileUpdate);
				}

				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		updateStatusBar(true);
		return true;
	}

	/**
	 * Unlike the chat tips, this one does not tint the status bar when shown, though its listener
	 * still restores it on close.
	 */
	public boolean showEndGameTip(final String cacheKey, HudRootView hudRootView, View backdrop, View buttonEndGame){
		if (!shouldShowEndGameTip(cacheKey))
			return false;

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonEndGame, ProgramHelper.getString(R.string.you_can_end_game_at_any_time), R.drawable.ic_chat_tooltip_arrow_light_top, HudTooltipController.TooltipPosition.EVEN_TOP));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {
			}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				AppConfig.instance.getUserSettings().setTtEndGameCtxt(AppConfig.instance.getUserSettings().getTtEndGameCtxt() + cacheKey);
				AppConfig.instance.getUserSettings().setTtEndGameCtxtCount(AppConfig.instance.getUserSettings().getTtEndGameCtxtCount() + 1);
				// Two answers are needed. Example: the first answer records its key with a count
				// of 1, and the second raises the count to 2 and sets END_GAME.
				if (AppConfig.instance.getUserSettings().getTtEndGameCtxtCount() >= 2) {
					ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
					profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.END_GAME);
					SessionManager.sendItem(profileUpdate);
				}

				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		return true;
	}

	public boolean showInviteTip(final String cacheKey, HudRootView hudRootView, View backdrop, View buttonLanguage, View buttonInvite){
		if (!shouldShowInviteTip(cacheKey))
			return false;

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonLanguage, ProgramHelper.getString(R.string.change_language), R.drawable.ic_chat_tooltip_arrow_light, HudTooltipController.TooltipPosition.ODD));
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonInvite, ProgramHelper.getString(R.string.accept_or_decline_game_invite), R.drawable.ic_chat_tooltip_arrow_light, HudTooltipController.TooltipPosition.ODD).setOffset((int) (buttonInvite.getWidth() * 0.25f)));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {
			}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				AppConfig.instance.getUserSettings().setTtGameInvite(AppConfig.instance.getUserSettings().getTtGameInvite() + cacheKey);
				AppConfig.instance.getUserSettings().setTtGameInviteCount(AppConfig.instance.getUserSettings().getTtGameInviteCount() + 1);
				if (AppConfig.instance.getUserSettings().getTtGameInviteCount() >= 1) {
					ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
					profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.GAME_INVITE);
					SessionManager.sendItem(profileUpdate);
				}

				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		updateStatusBar(true);
		return true;
	}

	public boolean showSpeakHintTip(final String cacheKey, HudRootView hudRootView, View backdrop,
									View textView, View buttonView){
		if (!shouldShowSpeakHintTip(cacheKey))
			return false;

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, textView, ProgramHelper.getString(R.string.speak_while_holding), R.drawable.ic_chat_tooltip_arrow_light, HudTooltipController.TooltipPosition.ODD).setOffset(-(int) (textView.getWidth() * 0.30f)));
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, buttonView, ProgramHelper.getString(R.string.get_translation_guidance), R.drawable.ic_chat_tooltip_arrow_light, HudTooltipController.TooltipPosition.ODD));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {
			}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				AppConfig.instance.getUserSettings().setToolTipRecordChats(AppConfig.instance.getUserSettings().getToolTipRecordChats() + cacheKey);
				AppConfig.instance.getUserSettings().setToolTipRecordCount(AppConfig.instance.getUserSettings().getToolTipRecordCount() + 1);
				if (AppConfig.instance.getUserSettings().getToolTipRecordCount() >= 1) {
					ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
					profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.SPEAK_HINT);
					SessionManager.sendItem(profileUpdate);
				}

				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		updateStatusBar(true);
		return true;
	}

	/**
	 * With no key and no counter, the first click or dismissal sets the TRASH bit.
	 */
	public boolean showTrashTip(HudRootView hudRootView, View backdrop, View anchor) {
		if (!shouldShowTrashTip())
			return false;

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, anchor, ProgramHelper.getString(R.string.trash_tip), R.drawable.ic_chat_tooltip_arrow_light_top, HudTooltipController.TooltipPosition.EVEN_TOP));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
				profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.TRASH);
				SessionManager.sendItem(profileUpdate);
				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		return true;
	}

	/**
	 * Same flow as the trash tip, but it sets the TRASH_MENU bit.
	 */
	public boolean showTrashMenuTip(HudRootView hudRootView, View backdrop, View anchor) {
		if (!shouldShowTrashMenuTip())
			return false;

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, anchor, ProgramHelper.getString(R.string.trash_menu_tip), R.drawable.ic_chat_tooltip_arrow_light_top, HudTooltipController.TooltipPosition.EVEN_TOP));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
				profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.TRASH_MENU);
				SessionManager.sendItem(profileUpdate);
				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		return true;
	}

	/**
	 * New-pal tip: an anchored bubble plus a second bubble built from text alone, with no anchor
	 * view.
	 */
	public boolean showNewPalTip(HudRootView hudRootView, View backdrop, View anchor) {
		if (!shouldShowNewPalTip())
			return false;

		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, anchor, ProgramHelper.getString(R.string.find_other_pals_to_play_with_here), R.drawable.ic_chat_tooltip_arrow_light_top, HudTooltipController.TooltipPosition.EVEN_TOP));
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, ProgramHelper.getString(R.string.welcome_to_our_new_pal_section)));

		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
				profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.NEW_PAL);
				SessionManager.sendItem(profileUpdate);
				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		return true;
	}

	/**
	 * Play-games tip. Its listener can set the profile's tooltip extras as well as the flag, and
	 * the gate reads both.
	 */
	public boolean showPlayGamesTip(final String cacheKey, HudRootView hudRootView, View backdrop, View anchor) {
		if (!shouldShowPlayGamesTip(cacheKey))
			return false;
		List<HudTooltipController.TooltipItem> tooltips = new ArrayList<>();
		tooltips.add(new HudTooltipController.TooltipItem(HudTooltipController.TooltipType.TEXT, anchor, ProgramHelper.getString(R.string.you_can_now_play_games_with_this_pal), R.drawable.ic_chat_tooltip_arrow_light_top, HudTooltipController.TooltipPosition.EVEN_TOP));
		HudTooltipController tooltipController = new HudTooltipController(hudRootView);
		tooltipController.setListener(new HudTooltipController.TooltipListener() {
			@Override
			public void onTooltipClicked() {
				recordAnswer();
				updateStatusBar(false);
			}

			@Override
			public void onButtonClicked() {
			}

			@Override
			public void onDismissed() {
				recordAnswer();
				updateStatusBar(false);
			}

			private void recordAnswer() {
				AppConfig.instance.getUserSettings().setTtSwitchToGame(AppConfig.instance.getUserSettings().getTtSwitchToGame() + cacheKey);
				AppConfig.instance.getUserSettings().setTtSwitchToGameCount(AppConfig.instance.getUserSettings().getTtSwitchToGameCount() + 1);
				// Example: the first answer leaves the count at 1 and changes only the history.
				// The second answer reaches 2 and sets both PLAY_GAMES and extras bit 4 in one
				// update.
				if (AppConfig.instance.getUserSettings().getTtSwitchToGameCount() >= 2) {
					ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
					profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.PLAY_GAMES);
					profileUpdate.setTooltipExtras(profileUpdate.getTooltipExtras() | 4);
					SessionManager.sendItem(profileUpdate);
				}
				currentTip = null;
			}

		});
		tooltipController.addTooltips(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), backdrop);
		currentTip = tooltipController;
		return true;
	}

	/**
	 * Unforced entry point: the queue starts only if takeQueueCheck allows it.
	 */
	public boolean showQueue(HudRootView hudRootView, final Queue<List<MomentTooltipController.MomentItem>> queue) {
		return showQueueWithOption(hudRootView, queue, false);
	}

	/**
	 * Shows the queue one group at a time. takeQueueCheck runs even when force is true, so any
	 * call closes the queue gate. Each call removes the head group from the queue with poll().
	 */
	public boolean showQueueWithOption(final HudRootView hudRootView, final Queue<List<MomentTooltipController.MomentItem>> queue, boolean force) {
		if (!takeQueueCheck() && !force)
			return false;

		// Example: with three groups, the first call shows group 1 and leaves 2 queued. Each tap
		// or dismissal shows the next group, and after group 3 the QUEUE bit is recorded.
		List<MomentTooltipController.MomentItem> tooltips = queue.poll();
		MomentTooltipController tooltipController = new MomentTooltipController(hudRootView);
		tooltipController.setListener(new MomentTooltipController.MomentTooltipListener() {
			@Override
			public void onTooltipTapped() {
				showNextOrFinish();
			}
			@Override
			public void onTooltipDismissed() {
				showNextOrFinish();
			}

			private void showNextOrFinish() {
				// The forced call skips the gate, which would otherwise fail because queueChecked
				// is set and currentTip is still the previous group.
				if (queue.size() > 0)
					showQueueWithOption(hudRootView, queue, true);
				else {
					recordQueueShown();
					updateStatusBar(false);
				}
			}

			// The QUEUE bit is set only after the last group closes, so a queue that is left
			// partway keeps that bit clear.
			private void recordQueueShown() {
				ProfileUpdate profileUpdate = SessionManager.wrapItem(getProfile());
				profileUpdate.setTooltipFlags(profileUpdate.getTooltipFlags() | ToolTipType.QUEUE);
				SessionManager.sendItem(profileUpdate);
				currentTip = null;
			}
		});

		tooltipController.addItems(tooltips);
		tooltipController.show(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_dark_transparency), force);
		// Each group replaces currentTip with its own controller.
		currentTip = tooltipController;
		return true;
	}

	/**
	 * Stricter than isShowing(): a tip must exist and report ready.
	 */
	public boolean isTipVisible(){
		return currentTip != null ? currentTip.isReady() : false;
	}

	/**
	 * Closes the tip without recording an answer, so no history, counter or profile bit changes.
	 */
	public void dismissTip(){
		if(currentTip != null){
			currentTip.reset();
			currentTip = null;
			updateStatusBar(false);
		}
	}
	// endregion

	private void updateStatusBar(boolean tutorialMode) {
		// true tints the status bar gray for tutorial mode, and false restores the usual status
		// bar. The call does nothing when there is no activity or window.
		Activity owner = ProgramHelper.getProgramController().getActivity();
		if(owner == null)
			return;

		Window window = owner.getWindow();
		if(window == null)
			return;

		if(tutorialMode){
			DecoratorNotificationBar.applyStatusBarColor(owner, window, ProgramHelper.getColor(R.color.travel_btn_gray_normal));
		}else{
			DecoratorNotificationBar.applyStatusBar(owner, window);
		}
	}
}
