/*
 * Builds Android system notifications for chat messages, plain text pushes, moment events and
 * bill, request and invite updates, and posts them through NotificationManager. The show methods
 * call a create method that sets the title, the text and a tap PendingIntent, and then calls
 * addSpecialEvents. addSpecialEvents adds sound, vibration and a light depending on ringer mode,
 * VoiceRecorder state, quiet hours and profile flags. Chat notifications share slot id 2, so a new
 * post replaces the old one; text-style ones reuse id 4 with a random tag, so they pile up side by
 * side. Tap intents are built from the foreground activity when there is one, else from the
 * application context, and several rebuild a back stack. Exceptions are logged and never reach the
 * caller.
 */
package com.zenvitor.android.servers.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.cache.media.RemoteMediaCache;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.media.VoiceRecorder;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.UserProfileHolder;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.NotificationSounds;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.module.moments.contracts.IMomentTag;
import com.zenvitor.android.module.moments.data.MomentNotice;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityManageHost;
import com.zenvitor.android.ui.activities.ActivityManageTravel;
import com.zenvitor.android.ui.activities.ActivityNavigationPlay;
import com.zenvitor.android.ui.activities.ActivitySplash;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * No instance is created; all members are static.
 */
public class ManagerNotification {

	/**
	 * Receives a fresh random value from showNotificationTextinvite each time an invite
	 * notification is posted.
	 */
	private static int num_invite=0;
	/**
	 * Action set on the delete intents that start SessionService when a chat notification is
	 * swiped away.
	 */
	public static final String ACTION_DELETE_CHAT_NOTIFICATION = "DeleteChatNotification";
	private static final String DELIMITER = ", ";
	/**
	 * Chat slot: posting again with this id replaces the visible chat notification, and
	 * showNotification cancels it when nothing is unread.
	 */
	private static final int NEW_MESSAGES_NOTIFICATION_ID = 2;
	/**
	 * Cleared by cancelAllNotifications together with the other two ids.
	 */
	private static final int NEW_MESSAGES_GAME_NOTIFICATION_ID = 3;
	/**
	 * Paired with a new random UUID tag on each post, so text, state, request and invite
	 * notifications do not overwrite one another.
	 */
	private static final int TEXT_NOTIFICATION_ID = 4;
	/**
	 * Caps the inbox lines in the multi-chat layout and the items compared when picking the
	 * layout; once the total exceeds it, one line is given up and the remainder is shown as a
	 * summary.
	 */
	public static final int LIMIT = 5;

	/**
	 * Cancels the three fixed ids in one pass; a failure to reach the service is logged and
	 * swallowed.
	 */
	public static void cancelAllNotifications() {
		try {
			NotificationManager nm = (NotificationManager)ProgramHelper.getProgramController().getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(NEW_MESSAGES_NOTIFICATION_ID);
			nm.cancel(NEW_MESSAGES_GAME_NOTIFICATION_ID);
			nm.cancel(TEXT_NOTIFICATION_ID);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	private static void cancelNotification(int id) {
		try {
			NotificationManager nm = (NotificationManager)ProgramHelper.getProgramController().getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(id);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Quiet hours and sound flags come from the signed-in profile; with no session the null
	 * details make addSpecialEvents fall back to sound plus vibration.
	 */
	static <T extends ITextNotification> void showNotificationText(ITextNotification item) {
		ProfileContainer profile = SessionManager.getApi();
		showNotificationText(item, profile != null ? profile.getDetails() : null);
	}
	
	private static <T extends ITextNotification> void showNotificationText(ITextNotification item, ProfileDetails privateData) {
		try {
			Notification notification = createSingleTextNotification(item, privateData);
			if (notification != null)
			{
				NotificationManager notificationManager = (NotificationManager) ProgramHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(UUID.randomUUID().toString(), TEXT_NOTIFICATION_ID, notification);
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Item 0 supplies the chat id that the others are compared against, and it is the only item
	 * the single layout shows. count is the total unread figure used as the badge number.
	 */
	public static <T extends IChatNotification> void showNotification(List<T> items, int count, ENotificationReason enumReason, ProfileDetails privateData) {
		try {
			//there are no messages
			if (items.size() == 0 || count == 0)
			{
				cancelNotification(NEW_MESSAGES_NOTIFICATION_ID);
				return;
			}

			//create notification
			Notification notification = null;

			boolean bSingle = true;
			String sID = items.get(0).getChatId();
			// The window checked is LIMIT + 1 items, or LIMIT items once count exceeds LIMIT.
			// Example: count 7 gives i = 4, so items 0 to 4 are compared; count 3 gives i = 5, so
			// items 0 to 5. Items past the window are never looked at, so a different chat there
			// still gets the single layout.
			int i = (count > LIMIT) ? LIMIT-1 : LIMIT;
			for (T chat : items) {
				if (i < 0) {
					break;
				}

				// Item 0 is first compared with itself; the first differing chat id switches to
				// the inbox layout.
				if (!sID.equals(chat.getChatId())) {
					bSingle = false;
					break;
				}
				--i;
			}

			// createSingleChatNotification returns null when item 0 has no last entry; then
			// nothing is posted and the previous slot-2 notification stays as it was.
			if (bSingle)
				notification = createSingleChatNotification(items.get(0), count, enumReason, privateData);
			else
				notification = createExtendedChatNotification(items, count, enumReason, privateData);

			//show notification
			if (notification != null)
				((NotificationManager) ProgramHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(NEW_MESSAGES_NOTIFICATION_ID, notification);

		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}


	/**
	 * Wraps the push JSON in a MomentNotice and posts it under an id taken from a random UUID
	 * hash, so moments get their own slots instead of replacing each other or the chat slot. Any
	 * exception, while parsing or posting, is logged and nothing is shown.
	 */
	public static <T extends IMomentTag> void showNotificationMoment(JSONObject jsonData) {
		try {
			MomentNotice momentNotice = new MomentNotice(jsonData);
			Notification notification = createSingleMomentNotification(momentNotice);
			if (notification != null) {
				NotificationManager notificationManager = (NotificationManager) ProgramHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(UUID.randomUUID().hashCode(), notification);
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	public static <T extends IChatNotification> void showNotificationGame(List<T> items, int count, ENotificationReason enumReason, ProfileDetails privateData) {
	}
	
	/**
	 * Quiet hours apply only when getDisturbMode() is non-zero; the current hour and minute come
	 * from the device's default time zone.
	 */
	private static boolean isDisturbTime(ProfileDetails privateData) {
		if (privateData.getDisturbMode() != 0) {
			int nDisturbStart = privateData.getDisturbStart();
			int nDisturbEnd = privateData.getDisturbEnd();
			Calendar now = Calendar.getInstance();
			int hours = now.get(Calendar.HOUR_OF_DAY);
			int min = now.get(Calendar.MINUTE);
			int currentTime = hours * 60 + min;

			// Times are minutes since midnight; for example, 22:30 is 1350. A normal window covers
			// [start, end). If start > end, the window wraps past midnight and also covers [start,
			// end), so start 1320 and end 420 is quiet from 22:00 to 06:59. If start equals end,
			// the first branch matches nothing.
			if (nDisturbStart <= nDisturbEnd)
				return currentTime >= nDisturbStart && currentTime < nDisturbEnd;
			else
				return currentTime < nDisturbEnd || currentTime >= nDisturbStart;
		}
		else
			return false;
	}
	
	/**
	 * Only MESSAGE_NEW gets alerts, and only outside quiet hours, so other reasons post silently.
	 * A null profile skips the quiet-hours check and, in normal ringer mode, turns on both sound
	 * and vibration.
	 */
	private static void addSpecialEvents(Context context, Notification.Builder builder, ENotificationReason enumReason, ProfileDetails privateData) {
		if (enumReason == ENotificationReason.MESSAGE_NEW)
		{
			try {
				if (privateData == null || !isDisturbTime(privateData))
				{
				    AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				    // Silent mode adds neither sound nor vibration but still reaches the light
				    // setting after the switch.
				    int nRingerMode = audio.getRingerMode();
				    switch (nRingerMode) {
				        case AudioManager.RINGER_MODE_SILENT:
				            break;
				        case AudioManager.RINGER_MODE_VIBRATE:
				        	// Vibration is skipped while VoiceRecorder is not IDLE, so a recording
				        	// is not disturbed; bit 0 of the vibrate flags is the user's switch.
				        	// The pattern means 0 ms delay, then 500 ms on.
				        	if (VoiceRecorder.getState() == VoiceRecorder.EState.IDLE && (privateData == null || (privateData.getVibrateFlags() & 1) != 0)) builder.setVibrate(new long[] { 0, 500 });
				            break;
				        case AudioManager.RINGER_MODE_NORMAL:
							// As in vibrate mode, nothing audible is added while a recording is in
							// progress.
							if (VoiceRecorder.getState() == VoiceRecorder.EState.IDLE) {
								if(privateData == null) {
									// Before Lollipop the sound takes a stream type directly;
									// later versions carry the same choice in AudioAttributes.
									// STREAM_MUSIC is used while an activity is in the foreground,
									// STREAM_NOTIFICATION otherwise.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
										builder.setSound(getSoundNewMessage(context, privateData), ProgramHelper.getProgramController().getCurrentActivity() != null ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_NOTIFICATION);
									else
									{
										AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
										attrBuilder.setLegacyStreamType(ProgramHelper.getProgramController().getCurrentActivity() != null ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_NOTIFICATION);
										builder.setSound(getSoundNewMessage(context, privateData), attrBuilder.build());
									}
									builder.setVibrate(new long[] { 0, 500 });
								}
								else {
									// With a profile, bit 0 of the sound flags and bit 0 of the
									// vibrate flags are tested separately, so either can be on
									// without the other.
									if ((privateData.getSoundFlags() & 1) != 0) {
										if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
											builder.setSound(getSoundNewMessage(context, privateData), ProgramHelper.getProgramController().getCurrentActivity() != null ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_NOTIFICATION);
										else
										{
											AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
											attrBuilder.setLegacyStreamType(ProgramHelper.getProgramController().getCurrentActivity() != null ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_NOTIFICATION);
											builder.setSound(getSoundNewMessage(context, privateData), attrBuilder.build());
										}
									}
									if((privateData.getVibrateFlags() & 1) != 0)
										builder.setVibrate(new long[] { 0, 500 });
								}
				        	}
				            break;
				    }
					// Blue light, 3000 ms on and 1000 ms off, set in every ringer mode once the
					// quiet-hours test has passed. An exception part way through is logged and
					// leaves whatever was already set on the builder.
					builder.setLights(0xFF0000FF, 3000, 1000);
				}
			} 		
			catch (Exception ex) {
				AppLogger.logUntaggedError(ex);
			}
		}
	}
	
	/**
	 * The title is the fixed greeting string, and both the text and the ticker carry the push
	 * text. Tapping opens the app at the item's deep link, and alerts follow the MESSAGE_NEW rules
	 * with the given profile.
	 */
	private static Notification createSingleTextNotification(ITextNotification item, ProfileDetails privateData) {
		ProgramController controller = ProgramHelper.getProgramController();

		Notification.Builder builder = new Notification.Builder(controller)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.icon_notification)
				.setContentTitle(controller.getString(R.string.hello_pal))
				.setContentText(item.getText())
				.setTicker(item.getText())
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setContentIntent(createOpenAppPendingIntent(item.getDlink()));
		
		addSpecialEvents(controller, builder, ENotificationReason.MESSAGE_NEW, privateData);
		return builder.build();
	}

	/**
	 * Uses the newest entry from getLast for the text and count for the badge, and returns null
	 * when there is no entry. The ticker is filled only for MESSAGE_NEW, so other reasons refresh
	 * the slot without scrolling text.
	 */
	private static Notification createSingleChatNotification(IChatNotification item, int count, ENotificationReason enumReason, ProfileDetails privateData) {
		ProgramController controller = ProgramHelper.getProgramController();
		NotificationEntry last = item.getLast();
		if (last == null)
			return null;
		
    	Notification.Builder builder = new Notification.Builder(controller)
    				.setAutoCancel(true)
    				.setSmallIcon(R.drawable.icon_notification)
    				.setContentTitle(getUserName(item.getUserName(), item.getOrigin()))
    				.setContentText(last.getMessage())
    				.setTicker(enumReason == ENotificationReason.MESSAGE_NEW ? last.getMessage() : "")
    				.setWhen(System.currentTimeMillis())
    				.setNumber(count)
    				.setPriority(Notification.PRIORITY_DEFAULT)
    				.setContentIntent(createChatPendingIntent(item.getChatId()));
		
    	// The delete intent needs the account id, so without a profile a swipe sends nothing to
    	// SessionService.
    	if (privateData != null) {
			builder.setDeleteIntent(createChatDeleteIntent(item.getId(), privateData.getAccountId()));
    	}
    	
		//add special events
		addSpecialEvents(controller, builder, enumReason, privateData);
    	
    	//add avatar
    	Bitmap avatar = getAvatar(item.getAvatar());
    	// getAvatar returns null when the chat has no avatar name or there is no session; no large
    	// icon is set then.
    	if (avatar != null)
    		builder.setLargeIcon(avatar);
    	return builder.build();
	}

	/**
	 * getCount() works as a kind selector: 0, 1 and 2 pick both the deep link and the text, and
	 * any other value gives a null link and empty text. Alerts use the MESSAGE_NEW rules with no
	 * profile, so quiet hours are not checked.
	 */
	private static Notification createSingleMomentNotification(IMomentTag item) {

		Notification notification = null;
		Context controller = ProgramHelper.getProgramController();

		if (item == null) return notification;

		PendingIntent pendingIntent = createOpenAppPendingIntent(momentDeepLink(item.getCount()));

		Notification.Builder builder = new Notification.Builder(controller)
				.setAutoCancel(true)
				.setContentTitle(controller.getString(R.string.hello_pal))
				.setSmallIcon(R.drawable.icon_notification)
				.setContentText(momentTextBuilder(item))
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setContentIntent(pendingIntent);

		//add special events
		addSpecialEvents(controller, builder, ENotificationReason.MESSAGE_NEW, null);

		notification = builder.build();

		return notification;
	}
	
	
	/**
	 * body becomes the title, and tapping opens className with the bill ids as extras.
	 */
	public static <T extends ITextNotification> void showNotificationState(ITextNotification item, String body, Class<?> className, String bill_id, String billop_user_id) {
		try {
			Notification notification = createNotificationState(item, body,className, bill_id,billop_user_id);
			if (notification != null) {
				NotificationManager notificationManager = (NotificationManager) ProgramHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(UUID.randomUUID().toString(), TEXT_NOTIFICATION_ID, notification);
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Posts a notification titled with body, with no content text, that opens ActivityManageHost.
	 */
	public static <T extends ITextNotification> void showNotificationTextrequest(ITextNotification item, String body) {
		try {
			Notification notification = createNotificationrequest(item, body);
			if (notification != null) {
				NotificationManager notificationManager = (NotificationManager) ProgramHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(UUID.randomUUID().toString(), TEXT_NOTIFICATION_ID, notification);
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Same flow as the request path, but the tap opens ActivityManageTravel.
	 */
	public static <T extends ITextNotification> void showNotificationTextinvite(ITextNotification item, String body) {
		try {
			Notification notification = createNotificationinvite(item, body);
			if (notification != null) {
				NotificationManager notificationManager = (NotificationManager) ProgramHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				num_invite=DisplayFormatter.randomInt();
				notificationManager.notify(UUID.randomUUID().toString(), TEXT_NOTIFICATION_ID, notification);
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Uses HIGH priority and the app icon, unlike chat notifications; alerts follow the
	 * MESSAGE_NEW rules with no profile, so quiet hours are not checked here.
	 */
	public static Notification createNotificationrequest(ITextNotification item, String body) {
		ProgramController controller = ProgramHelper.getProgramController();

		Notification.Builder builder = new Notification.Builder(controller)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(body)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH)
				.setContentIntent(createOpenAppPendingIntentrequest());
		addSpecialEvents(controller, builder, ENotificationReason.MESSAGE_NEW, null);
		return builder.build();
	}
	
	/**
	 * Same layout as createNotificationrequest; only the tap target differs.
	 */
	public static Notification createNotificationState(ITextNotification item, String body, Class<?> className, String bill_id, String billop_user_id) {
		ProgramController controller = ProgramHelper.getProgramController();

		Notification.Builder builder = new Notification.Builder(controller)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(body)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH)
				.setContentIntent(createOpenAppState(className, bill_id,billop_user_id));
		addSpecialEvents(controller, builder, ENotificationReason.MESSAGE_NEW, null);
		return builder.build();
	}
	
	/**
	 * With no activity in front (a cold start), the tap rebuilds a stack with the main activity
	 * under the target, so Back lands in the app. With an activity in front, the target is started
	 * alone from it, with request code 0 and FLAG_CANCEL_CURRENT.
	 */
	private static PendingIntent createOpenAppState(Class<?> className, String bill_id, String billop_user_id) {
		Context appContext = ProgramHelper.getProgramController().getCurrentActivity();
		boolean bColdStart = false;
		if (appContext == null) {
			appContext = ProgramHelper.getAppContext();
			bColdStart = true;
		}
		
		Intent intent = new Intent(appContext, className);
		intent.putExtra("bill_id", bill_id);
		intent.putExtra("tag", "1");
		intent.putExtra("bill_user_id", billop_user_id);
		intent.putExtra("from_notification", true);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		PendingIntent pi = null; 
		if (bColdStart) {
			TaskStackBuilder builder = TaskStackBuilder.create(appContext);
			builder.addNextIntent(new Intent(appContext, ProgramController.getMainActivityClass()));
			builder.addNextIntent(intent);
			// The request code is derived from bill_id, so notifications for different bills keep
			// their own PendingIntent. FLAG_UPDATE_CURRENT only refreshes extras for the same bill.
			pi = builder.getPendingIntent(bill_id != null ? bill_id.hashCode() : 0, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else 
			pi = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		return pi;
	}
	
	
	/**
	 * Same cold and warm split as createOpenAppState, aimed at ActivityManageHost. Both paths use
	 * request code 0 with FLAG_CANCEL_CURRENT, so creating one cancels any earlier PendingIntent
	 * with that code and an equal intent, and the new one takes its place.
	 */
	private static PendingIntent createOpenAppPendingIntentrequest() {
		Context appContext = ProgramHelper.getProgramController().getCurrentActivity();
		boolean bColdStart = false;
		if (appContext == null) {
			appContext = ProgramHelper.getAppContext();
			bColdStart = true;
		}
		
		Intent intent = new Intent(appContext, ActivityManageHost.class);
		intent.putExtra("tag", "tag");
		intent.putExtra("from_notification", true);
		intent.setAction(".ui.activities.ActivityManageHost");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		PendingIntent pi = null; 
		if (bColdStart) {
			TaskStackBuilder builder = TaskStackBuilder.create(appContext);
			builder.addNextIntent(new Intent(appContext, ProgramController.getMainActivityClass()));
			builder.addNextIntent(intent);
			pi = builder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		else 
			pi = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		return pi;
	}
	
	/**
	 * Mirror of createOpenAppPendingIntentrequest that targets ActivityManageTravel.
	 */
	private static PendingIntent createOpenAppPendingIntentinvite() {
		Context appContext = ProgramHelper.getProgramController().getCurrentActivity();
		boolean bColdStart = false;
		if (appContext == null) {
			appContext = ProgramHelper.getAppContext();
			bColdStart = true;
		}
		
		Intent intent = new Intent(appContext, ActivityManageTravel.class);
		intent.putExtra("tag", "tag");
		intent.putExtra("from_notification", true);
		intent.setAction(".ui.activities.ActivityManageTravel");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		PendingIntent pi = null; 
		if (bColdStart) {
			TaskStackBuilder builder = TaskStackBuilder.create(appContext);
			builder.addNextIntent(new Intent(appContext, ProgramController.getMainActivityClass()));
			builder.addNextIntent(intent);
			pi = builder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		else 
			pi = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		return pi;
	}
	
	/**
	 * Requests the system default vibration through setDefaults, on top of whatever
	 * addSpecialEvents adds afterwards.
	 */
	public static Notification createNotificationinvite(ITextNotification item, String body) {
		ProgramController controller = ProgramHelper.getProgramController();

		Notification.Builder builder = new Notification.Builder(controller)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(body)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH)
				.setContentIntent(createOpenAppPendingIntentinvite());
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		addSpecialEvents(controller, builder, ENotificationReason.MESSAGE_NEW, null);
		return builder.build();
	}
	
	/**
	 * Inbox layout for unread messages spread over several chats. The title shows the total count,
	 * the text lists the distinct sender names joined by DELIMITER, and each line reads "name:
	 * message". Tapping opens the chat list rather than one chat, and the notification is not
	 * auto-cancelled.
	 */
	private static <T extends IChatNotification> Notification createExtendedChatNotification(List<T> items, int count, ENotificationReason enumReason, ProfileDetails privateData) {
		Context context = ProgramHelper.getProgramController();

		//find last message
		String last_message = "";
		int chat_id = 0;
		for(T item: items)
		{
		    // Walks each chat's entries from the end. The first chat in list order that has any
		    // entry supplies the ticker text and the id for the delete intent; with no entries at
		    // all they stay "" and 0.
		    ListIterator<NotificationEntry> nei = item.getItems().listIterator(item.getItems().size());
		    if (nei.hasPrevious())
		    {
		    	last_message = nei.previous().getMessage();
		    	chat_id = item.getId();
		    	break;
		    }
		}
		
		Notification.Builder builder = null;
		// nCount is the line budget: 5, or 4 when count exceeds LIMIT so the summary can report
		// the rest. Example: count 8 gives nCount 4 and a summary of 4 more; count 5 gives nCount
		// 5 and no summary; count 3 gives none either, since 3 - 5 is negative.
		int nCount = LIMIT;
		Notification.InboxStyle inbox = new Notification.InboxStyle();
		if (LIMIT < count )
			--nCount;
		
		boolean bTooFewFreeSlots = count - nCount > 0;
		LinkedHashSet<String> arrNames = new LinkedHashSet<String>();
		LinkedHashMap<String, List<String>> arrOrderedMsg = new LinkedHashMap<String, List<String>>();
		fillNotificationText(items, nCount, arrNames, arrOrderedMsg);
		// Lines are added group by group, in the order each user id first appeared, so one
		// sender's messages stay together.
		List<String> arrGoupIds = new ArrayList<String>(arrOrderedMsg.keySet());
		for (String sGroupId : arrGoupIds) {
			List<String> arrMessages = arrOrderedMsg.get(sGroupId);
			for (String sLine : arrMessages) 
				inbox.addLine(sLine);
		}
		
		if (bTooFewFreeSlots) {	
			// messages_more is a format string that takes the number of messages left out.
			String sText = String.format(context.getString(R.string.messages_more), count - nCount);
			inbox.setSummaryText(sText);
		}
		
		builder = new Notification.Builder(context)
			.setAutoCancel(false)
			.setTicker((enumReason == ENotificationReason.MESSAGE_NEW) ? last_message : "")
			.setContentTitle(String.format(context.getString(R.string.count_of_new_messages), count))
			.setContentText(TextUtils.join(DELIMITER, arrNames))
			.setSmallIcon(R.drawable.icon)
			.setLargeIcon(getMultiChatAvatar())
			.setWhen(System.currentTimeMillis())
			.setNumber(count)
			.setPriority(Notification.PRIORITY_DEFAULT)
			.setContentIntent(createExtendedChatPendingIntent())
			.setStyle(inbox);
		
		// As with a single chat, the delete intent is attached only with a profile; it carries the
		// chat id found above.
		if (privateData != null) {
			builder.setDeleteIntent(createChatDeleteIntent(chat_id, privateData.getAccountId()));
    	}
		
		//add special events
		addSpecialEvents(context, builder, enumReason, privateData);
		
		return builder.build();
	}
	
	/**
	 * Spends one budget of nCount lines across the chats in list order, taking each chat's entries
	 * newest first; once it is spent, later chats add only their names. Lines are keyed by
	 * getUserId, so two chats with the same user id merge into one group. Example: budget 4, chat
	 * A with 3 entries and chat B with 2 gives A's three newest, then B's newest. nCount is a
	 * copy, so the caller's value is unchanged.
	 */
	private static <T extends IChatNotification> void fillNotificationText(List<T> items, int nCount, Set<String> arrNames, LinkedHashMap<String, List<String>> arrOrderedMsg) {
		for(int k = 0; k < items.size(); ++k)
		{
			T item = items.get(k);
			// Every chat's name goes in, even when its messages no longer fit; the set drops
			// repeats and keeps first-seen order.
			arrNames.add(item.getUserName());
			ListIterator<NotificationEntry> nei = item.getItems().listIterator(item.getItems().size());
			while(nCount > 0 && nei.hasPrevious())
			{
				NotificationEntry entry = nei.previous();
				List<String> arrMessages = arrOrderedMsg.get(item.getUserId());
				if (arrMessages == null) {
					arrMessages = new ArrayList<String>();
					arrOrderedMsg.put(item.getUserId(), arrMessages);
				}
				arrMessages.add(String.format("%s: %s", item.getUserName(), entry.getMessage()));
				--nCount;
			}
		}
	}
	
	/**
	 * In developer mode the second argument is shown in brackets before the name, as "[origin]
	 * name"; otherwise the name is returned unchanged.
	 */
	private static String getUserName(String sUserName, String sUserId) {
		return AppConfig.instance.getNetworkConfig().isDeveloperMode() ? String.format("[%s] %s", sUserId, sUserName) : sUserName;
	}
	
	/**
	 * The preference key is "notification" plus the account id, or "notification" alone without a
	 * profile. Only a non-empty stored PushSound value leads to the lookup below, which replaces
	 * it with getProvince() from the profile data, taken from privateData or else from the current
	 * session. getSoundOrDefault maps the result to a sound whose resource id becomes an
	 * android.resource URI.
	 */
	private static Uri getSoundNewMessage(Context context, ProfileDetails privateData) {
		Context appContext = ProgramHelper.getAppContext();
		String tag = "notification" + (privateData != null ? privateData.getAccountId() : "");
		String sND = UiHelper.loadPreferenceIn(appContext, tag, "PushSound");
		if (!TextUtils.isEmpty(sND)) {
			if(privateData != null) {
				sND = UserProfileHolder.parse(privateData.getProfileData()).getProvince();
			}
			else { 
				// Set to null first, so a missing session or profile gives null rather than the
				// stored preference.
				sND = null;
				ProfileContainer profile = SessionManager.getApi();
				if (profile != null) {
					ProfileDetails details = profile.getDetails();
					if (details != null) 
						sND = UserProfileHolder.parse(details.getProfileData()).getProvince();
				}
			}
		}

		//Locale.ENGLISH keeps the resource id in ASCII digits whatever the device locale is
		String path = String.format(Locale.ENGLISH, "android.resource://%s/%d", context.getPackageName(), NotificationSounds.instance.getSoundOrDefault(sND).getResId());
		Uri uri = Uri.parse(path);
		return uri;
	}
	
	/**
	 * Sized to the platform's large-icon dimensions; Lollipop and later get the drawable variant
	 * that has its own background.
	 */
	private static Bitmap getMultiChatAvatar() {
		int nIconWidth = ProgramHelper.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
		int nIconHeight = ProgramHelper.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
		int nResId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP 
				? R.drawable.ic_notification_multiple_messages_with_background : R.drawable.ic_notification_multiple_messages;
		
		Bitmap groupAvatar = ImageLoaderHelper.loadBitmapFromResourceSized(nResId, nIconWidth, nIconHeight);
		return groupAvatar;
	}
	
	/**
	 * Tries the cached file first, then downloads through RemoteMediaCache and checks again, and
	 * finally uses the placeholder head image. The placeholder applies only when a name was given
	 * and a session exists; otherwise, or if anything throws, the result is null. The image URL is
	 * built from the session profile's registry.
	 */
	private static Bitmap getAvatar(String filename) {
		Bitmap avatarImage = null;
		if(!TextUtils.isEmpty(filename)) {
			ProfileContainer profile = SessionManager.getApi();
			if(profile != null) {
				try {
					RemoteImageArgs downloadArgs = new RemoteImageArgs(profile.getProfile().getRegistry().buildImageUrl(filename));
					if(downloadArgs.isDownloaded()) {
						avatarImage = ImageLoaderHelper.loadBitmapFromFile(downloadArgs.getFile());
					}

					if(avatarImage == null)	{
						RemoteMediaCache.downloadFile((RemoteFileArgs) downloadArgs);
						if (downloadArgs.isDownloaded())
							avatarImage = ImageLoaderHelper.loadBitmapFromFile(downloadArgs.getFile());

						if (avatarImage == null)
							avatarImage = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure);
					}
				}
				catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		}
		return avatarImage;
	}
	
	/**
	 * Starts SessionService with ACTION_DELETE_CHAT_NOTIFICATION when a chat notification is
	 * swiped away. Id is the chat id, Tag is 1, and User is added only for a non-empty account id.
	 * Request code 0 with FLAG_CANCEL_CURRENT means the latest call replaces the earlier
	 * PendingIntent.
	 */
	private static PendingIntent createChatDeleteIntent(int nId, String sAccountId) {
		Context appContext = ProgramHelper.getAppContext();
		Intent intent = new Intent(appContext, SessionService.class);
		intent.setAction(ACTION_DELETE_CHAT_NOTIFICATION);
		intent.putExtra("Id", nId);
		intent.putExtra("Tag", 1);
		if (!StringHelper.isEmpty(sAccountId))
			intent.putExtra("User", sAccountId);
		PendingIntent pi = PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pi;
	}

	/**
	 * Same as createChatDeleteIntent except that Tag is 7.
	 */
	private static PendingIntent createChatGameDeleteIntent(int nId, String sAccountId) {
		Context appContext = ProgramHelper.getAppContext();
		Intent intent = new Intent(appContext, SessionService.class);
		intent.setAction(ACTION_DELETE_CHAT_NOTIFICATION);
		intent.putExtra("Id", nId);
		intent.putExtra("Tag", 7);
		if (!StringHelper.isEmpty(sAccountId))
			intent.putExtra("User", sAccountId);
		PendingIntent pi = PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pi;
	}

	/**
	 * Always starts ActivitySplash as a one-entry task stack: with a deep link it is an
	 * ACTION_VIEW carrying the link as data, otherwise a plain ACTION_MAIN launch.
	 */
	private static PendingIntent createOpenAppPendingIntent(String dlink) {
		Context appContext = ProgramHelper.getProgramController().getCurrentActivity();
		if (appContext == null)
			appContext = ProgramHelper.getAppContext();
		
		Intent intent = new Intent(appContext, ActivitySplash.class);
		if (!StringHelper.isEmpty(dlink)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setData(Uri.parse(dlink));
		}
		else {
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		
		TaskStackBuilder builder = TaskStackBuilder.create(appContext);
		builder.addNextIntent(intent);
		PendingIntent pi = builder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT); 

		return pi;
	}

	/**
	 * ChatRoomIntent carries the chat id and the launched-from-notification flag.
	 */
	private static PendingIntent createChatPendingIntent(String chatId) {
		Context appContext = ProgramHelper.getProgramController().getCurrentActivity();
		if (appContext == null)
			appContext = ProgramHelper.getAppContext();
		
		ChatRoomIntent chatRoomIntent = new ChatRoomIntent(appContext);
		chatRoomIntent.setChatId(chatId);
		chatRoomIntent.setLaunchFromNotify(true);
		
		TaskStackBuilder builder = TaskStackBuilder.create(appContext);
		// The parent stack of ActivityNavigationChat is rebuilt so that Back from the chat stays in the app.
		builder.addParentStack(ActivityNavigationChat.class);
		builder.addNextIntent(chatRoomIntent.getIntent());
		PendingIntent pi = builder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT); 

		return pi;
	}
	
	/**
	 * Opens ActivityNavigationChat with launchFromNotify set, as a single-entry stack.
	 */
	private static PendingIntent createExtendedChatPendingIntent() {
		Context appContext = ProgramHelper.getProgramController().getCurrentActivity();
		if (appContext == null)
			appContext = ProgramHelper.getAppContext();
		
		Intent intent = new Intent(appContext, ActivityNavigationChat.class);
		intent.putExtra("launchFromNotify", true);
		
		TaskStackBuilder builder = TaskStackBuilder.create(appContext);
		builder.addNextIntent(intent);
		PendingIntent pi = builder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT); 

		return pi;
	}

	/**
	 * Counterpart of createExtendedChatPendingIntent that opens ActivityNavigationPlay.
	 */
	private static PendingIntent createExtendedChatGamePendingIntent() {
		Context appContext = ProgramHelper.getProgramController().getCurrentActivity();
		if (appContext == null)
			appContext = ProgramHelper.getAppContext();

		Intent intent = new Intent(appContext, ActivityNavigationPlay.class);
		intent.putExtra("launchFromNotify", true);

		TaskStackBuilder builder = TaskStackBuilder.create(appContext);
		builder.addNextIntent(intent);
		PendingIntent pi = builder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

		return pi;
	}

	/**
	 * Maps the moment kind to the deep link passed to createOpenAppPendingIntent: 0 for follows, 1
	 * for likes, 2 for comments. Any other value returns null.
	 */
	private static String momentDeepLink(int subAction) {
		String link = null;

		switch (subAction) {
			case 0:
				link = "travelpal://open?action=moments&subaction=notice&subaction1=follows";
				break;
			case 1:
				link = "travelpal://open?action=moments&subaction=notice&subaction1=likes";
				break;
			case 2:
				link = "travelpal://open?action=moments&subaction=notice&subaction1=comments";
				break;
		}

		return link;
	}

	/**
	 * Uses the same kind codes as momentDeepLink. Each string resource is a format with one slot,
	 * filled with item.getName(); unknown kinds give an empty string.
	 */
	private static String momentTextBuilder(IMomentTag item) {
		String txt = "";

		switch (item.getCount()) {
			case 0:
				txt = String.format(ProgramHelper.getString(R.string.is_now_following_you), item.getName());
				break;
			case 1:
				txt = String.format(ProgramHelper.getString(R.string.liked_your_moment), item.getName());
				break;
			case 2:
				txt = String.format(ProgramHelper.getString(R.string.commented_on_your_moment), item.getName());
				break;
		}
		return txt;
	}

}
