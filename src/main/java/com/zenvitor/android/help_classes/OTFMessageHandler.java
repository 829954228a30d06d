/*
 * Queues one-time messages that arrive as JSON and shows them one at a time as dialogs on the
 * shared singleton. enqueueMessages sorts them by order and skips entries whose refName is empty,
 * already known, or already in the profile's seen set. showNextMessage shows the head of the queue
 * only when the UI is free. Dismissing a dialog records its refName in the profile's set, forgets
 * the message and chains to the next one. A "ChatStateChanged" local broadcast with flag 256 also
 * triggers showNextMessage, once register has been called.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.authorize.MaintenanceChecker;
import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.IntentHelper;
import com.zenvitor.android.common.media.ActionRecordVoice;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.common.serialization.models.JOTFMessage;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.dialogs.DialogsStatistic;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.loaders.messages.MessageFlags;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.android.ui.activities.ActivityNavigationPlay;
import com.zenvitor.android.ui.activities.HPActivityBase;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTFMessageHandler extends BroadcastReceiver {

	/**
	 * Simple class names of the only activities that may host a message dialog; showNextMessage
	 * compares the current activity's simple name against this set.
	 */
	private static final Set<String> activityNames = new HashSet<String>();
	static {
		activityNames.add(ActivityNavigationChat.class.getSimpleName());
		activityNames.add(ActivityNavigationMoments.class.getSimpleName());
		activityNames.add(ActivityNavigationPlay.class.getSimpleName());
	}
	private static final JOTFMessageCreator creator = new JOTFMessageCreator();
	/**
	 * Orders ascending by getOrder; orders 3 then 1 sort to 1 then 3. Collections.sort is stable,
	 * so equal orders keep their array order.
	 */
	private static final Comparator<JOTFMessage> sortComparator = new Comparator<JOTFMessage>() {
		@Override
		public int compare(JOTFMessage lhs, JOTFMessage rhs) {
			return compareMessages(lhs, rhs);
		}

		public int compareMessages(JOTFMessage lhs, JOTFMessage rhs) {
			return lhs.getOrder() - rhs.getOrder();
		}
	};
	public final static OTFMessageHandler instance = new OTFMessageHandler();

	/**
	 * Non-null while a message dialog is open; showDialog refuses to open a second one, and
	 * onDismiss resets it.
	 */
	private DialogContainer dialog;
	/**
	 * FIFO of refNames still waiting. messagesByRef keeps each message from enqueue until its
	 * dialog is dismissed, so a resent refName is also skipped while it is on screen.
	 */
	private final Queue<String> pendingRefNames = new ArrayDeque<String>();
	private final Map<String, JOTFMessage> messagesByRef = new HashMap<String, JOTFMessage>();

	private OTFMessageHandler() {
	}

	public void register() {
		LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).registerReceiver(this, new IntentFilter("ChatStateChanged"));
	}	
	
	public void enqueueMessages(final ProfileContext profile, JSONArray jsonArray) {
		if (jsonArray == null) return;
		if (profile == null) return;
		try {
			List<JOTFMessage> msgs = parseMessages(jsonArray);
			if (msgs == null || msgs.size() <= 0)
				return;
			// The refNames the profile has already dismissed, added in onDismiss; these are never
			// queued again.
			Set<String> blockedUsers = profile.getLocation().getOtfGuids();
			for (JOTFMessage msg : msgs) {
				if (TextUtils.isEmpty(msg.getRefName()))
					continue;
				if (messagesByRef.containsKey(msg.getRefName()))
					continue;
				if (blockedUsers.contains(msg.getRefName()))
					continue;
				AppLogger.logDebug("Added = " + msg.getRefName());
				pendingRefNames.add(msg.getRefName());
				messagesByRef.put(msg.getRefName(), msg);
			}
		}catch (Exception ex){
			AppLogger.logUntaggedError(ex);
		}
	}

	private ProfileContext getProfile(Activity activity){
		ProfileContext profile;
		if (activity instanceof HPActivityBase){
			ProfileContainer profileContext = ((HPActivityBase)activity).getAccount();
			profile = profileContext != null ? profileContext.getProfile() : null;
		} else
			profile = null;
		return profile;
	}
	
	/**
	 * Every guard returns before the queue is polled, so a blocked message stays at the head until
	 * a later call.
	 */
	public void showNextMessage() {
		if (pendingRefNames.size() == 0)
			return;
		if (DialogsStatistic.instance.getOpenedCount() != 0)
			return;
		if (ActionRecordVoice.recording)
			return;
		if (MaintenanceChecker.isMaintenanceActive())
			return;
		Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		if (!activityNames.contains(activity.getClass().getSimpleName()))
			return;
		final ProfileContext profile = getProfile(activity);
		if (profile == null)
			return;
		((HPActivityBase)activity).getAccount();
		// Removes the head refName and looks up its message, which stays in the map until
		// dismissal.
		final JOTFMessage msg = messagesByRef.get(pendingRefNames.poll());

		Map<String, String> params = new HashMap<String, String>();
		params.put("RefName", msg.getRefName());
		AnalyticsTracker.logEventWithParams("Show OTF", params);

		String lang = getProfileName(activity);
		// Passes null buttons when the message has none; showDialog then adds only the OK button.
		showDialog(profile, activity, msg.getRefName(), pickText(msg.getTitle(), lang), pickText(msg.getText(), lang),
				msg.getButtons().isNoButtons() ? null : parseButtons(msg.getButtons().getButtonsText(), lang));
	}

	/**
	 * Returns AppLanguageHelper's user language for the activity's profile; for other activity
	 * types the profile passed is null.
	 */
	private String getProfileName(Activity activity){
		ProfileContext profile = null;
		if (activity instanceof HPActivityBase)
			profile = ((HPActivityBase)activity).getAccount().getProfile();
		return AppLanguageHelper.getUserLanguage(profile);
	}

	/**
	 * Each parsed button opens its URI with ACTION_VIEW when some app can handle it. An OK button
	 * is always added last, and because the dialog is not cancelable, only its buttons close it.
	 */
	private void showDialog(final ProfileContext profile, final Activity activity, final String refName, String title, String text, List<Pair<String, String>> buttons) {
		if (dialog != null)
			return;
		DialogView dv = new DialogView(activity);
		dv.setButtonsOrientation(DialogView.EButtonsOrientation.Vertical);
		dv.setTitle(title);
		View v = LayoutInflater.from(activity).inflate(R.layout.layout_otf_text, null);
		((TextView) v.findViewById(com.zenvitor.travel.android.R.id.txt)).setText(text);
		dv.setContent(v);
		if (buttons != null && !buttons.isEmpty()) {
			for(final Pair<String, String> pair : buttons){
				dv.addButton(3,
						pair.first,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pair.second));
									if (IntentHelper.canResolve(activity, i)) {
										activity.startActivity(i);
									}
								} catch (Exception ex) {
									AppLogger.logUntaggedError(ex);
								}
								// Closes even when the intent cannot be resolved or throws, so the
								// message is still marked as seen.
								dialog.close();
							}
						});
			}
		}
		dv.addButton(2, ProgramHelper.getString(com.zenvitor.travel.android.R.string.ok), null);
		dialog = Dialogs.createDialog(activity, dv);
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Recording the refName in the profile's set is what stops enqueueMessages from
				// queuing this message again.
				profile.getLocation().addOtfGuid(refName);
				messagesByRef.remove(refName);
				OTFMessageHandler.this.dialog = null;
				// Chains straight into the next queued message, so several messages appear back to
				// back.
				showNextMessage();
			}
		});
	}

	/**
	 * Returns null when there is no entry, and falls back to the default text when the language
	 * text is empty.
	 */
	private String pickText(EntriesText et, String lang) {
		if (et == null)
			return null;
		String s = et.getText(lang);
		if (TextUtils.isEmpty(s))
			s = et.getDefaultText();
		return s;
	}

	/**
	 * The button text is a JSON object whose keys are labels and whose values are URIs. The result
	 * is an empty list when no text exists and null when parsing fails; showDialog treats both as
	 * "OK only".
	 */
	private List<Pair<String, String>> parseButtons(EntriesText et, String lang) {
		List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		try {
			String s = et.getText(lang);
			if (TextUtils.isEmpty(s))
				s = et.getDefaultText();
			if (!TextUtils.isEmpty(s)) {
				JSONObject o = new JSONObject(s);
				Iterator<String> iterator = o.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					list.add(new Pair<String, String>(key, o.optString(key)));
				}
			}
		} catch (Exception ex) {
			list = null;
			AppLogger.logUntaggedError(ex);
		}
		return list;
	}

	private List<JOTFMessage> parseMessages(JSONArray jsonArray) throws JSONException {
		List<JOTFMessage> list = JsonHelper.parseList(jsonArray, creator);
		Collections.sort(list, sortComparator);
		return list;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && new MessageFlags(extras.getInt("What", 0)).hasFlags(256)) {
			showNextMessage();
		}
	}
	
	
	/**
	 * Drops queued and remembered messages but leaves an open dialog and the dialog field as they
	 * are; its dismiss handler still runs normally.
	 */
	public void clear() {
		pendingRefNames.clear();
		messagesByRef.clear();
	}
	

	/**
	 * Builds one JOTFMessage from each JSON object for JsonHelper.parseList, ignoring the entry
	 * name.
	 */
	private static class JOTFMessageCreator implements JsonEntry.IListCreator {

		@Override
		public Object createItem(String name, JSONObject jsonObject) {
			return create(name, jsonObject);
		}

		@Override
		public List<JOTFMessage> createList() {
			return new ArrayList<JOTFMessage>();
		}
		
		public JOTFMessage create(String name, JSONObject jsonObject) {
			return new JOTFMessage(jsonObject);
		}
		
	}
	
}
