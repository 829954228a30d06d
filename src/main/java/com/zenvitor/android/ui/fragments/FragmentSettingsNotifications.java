/*
 * Shows and saves a user's notification preferences: push and moment switches, email
 * subscriptions, sound, vibration, a push sound choice and a do-not-disturb window. onViewCreated
 * binds row holders and sets labels and listeners, and onResume fills the rows from per-user
 * shared preferences and the cached ProfileUpdate record. onPause writes the switch states back
 * into that record, stores the sound settings in preferences and may send them to the server. The
 * field dialogContainer is shared by the two time pickers and the sound picker, so only one of
 * them can be open at once, and each dismiss listener clears it. onDataChanged replaces the cached
 * record and redraws the rows.
 */
package com.zenvitor.android.ui.fragments;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvitor.android.adapters.AdapterNotificationSounds;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.SwitchItemHolder;
import com.zenvitor.android.controllers.DualValueController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.HeaderTextHolder;
import com.zenvitor.android.entities.profile.UserProfileHolder;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.NotificationSounds;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements IEventListener with an empty onEvent, and reports back navigation through the
 * separate listener given to setEventListener.
 */
public class FragmentSettingsNotifications
		extends HPFragment
		implements View.OnClickListener, IEventListener, IFragmentBaseExtended {
	
	private LayoutInflater layoutInflater;
	/**
	 * Receives event id 0 with null params when the back button is tapped; while it is null the
	 * tap does nothing.
	 */
	private IEventListener listener;
	
	private View backButton;
	private SwitchItemHolder pushView;
	private SwitchItemHolder momentPushView;
	private SwitchItemHolder newsAndUpdatesView;
	private SwitchItemHolder usefulTipsView;
	private SwitchItemHolder periodicEmailView;
	private SwitchItemHolder notificationSoundView;
	private SwitchItemHolder notificationVibrationView;
	private SwitchItemHolder doNotDisturbView;
	/**
	 * Holds the do-not-disturb window; its first and second tags carry start and end as minute
	 * values, and its texts show them formatted.
	 */
	private DualValueController doNotDisturbTimeView;
	
	private HeaderTextHolder emailSubscriptionsHeader;
	private HeaderTextHolder notificationsHeader;
	private HeaderTextHolder disturbModeHeader;
	private HeaderTextHolder soundsHeader;
    private FieldRow pushSoundsView;

    private ListView soundListView;
	private AdapterNotificationSounds soundsAdapter;
    /**
     * Non-null while any dialog from this fragment is showing; every opener checks it for null
     * first and every dismiss listener resets it, which keeps dialogs from stacking.
     */
    private DialogContainer dialogContainer;
    /**
     * Content of the sound picker dialog; it is cleared and dropped when that dialog is dismissed.
     */
    private DialogView dialogView;

    /**
     * Working values filled in onPause from the parsed profile JSON; these defaults stay when the
     * parsed values are empty.
     */
    int soundState = 1;
	int vibrationState = 1;
	boolean soundMuted = false;
    private String soundMelody = "sp0";
	private String soundStateValue = "1";

	
	/**
	 * Builds the sound list once and reuses it for later pickers. Tapping a row closes the picker,
	 * marks the sound as selected in the adapter and, when NotificationSounds returns an option
	 * for that id, copies its name and id into the push sound row, which onPause later saves.
	 */
	private ListView getSoundListView() {
        if(soundListView == null) {
            soundListView = new ListView(getActivity());
            soundListView.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
            soundListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            soundListView.setAdapter(getSoundsAdapter());
            soundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismissing runs the listener set in showSoundPicker, which clears
                    // dialogView, resets dialogContainer and stops any playing sound.
                    if (dialogContainer != null)
                        dialogContainer.dismiss();
                    getSoundsAdapter().setSelectedSound(getSoundsAdapter().getSoundAt(position));
                    NotificationSounds.SoundOption soundOption = NotificationSounds.instance.getSound(getSoundsAdapter().getSoundAt(position));
                    // A null option leaves the push sound row unchanged.
                    if (soundOption != null) {
                        // The analytics event carries the option's name, and is sent only for
                        // options with a non-empty title.
                        if (!TextUtils.isEmpty(soundOption.getTitle())) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Action", soundOption.getName());
                            AnalyticsTracker.logEventWithParams("Notification Sound", params);
                        }
                        pushSoundsView.setValueText(soundOption.getName());
                        pushSoundsView.setValue(soundOption.getId());
                    }
                }
            });
        }
		return soundListView;
	}
	
	/**
	 * Created lazily with the back button's context, so it must not be called before bindViews has
	 * set backButton.
	 */
	public AdapterNotificationSounds getSoundsAdapter() {
		if(soundsAdapter == null)
			soundsAdapter = new AdapterNotificationSounds(backButton.getContext());
		return soundsAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is kept in a field and the layout is inflated without a parent view.
		layoutInflater = inflater;
		return layoutInflater.inflate(R.layout.fragment_notificationssettings, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		setupViews();
	}
	
	@Override
	public void onEvent(Object sender, int eventId, Object eventParams) {}
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		// Each return to the screen re-reads preferences and the cached record into the rows.
		super.onResume();
		AnalyticsTracker.logEvent("Show Notifications");
		refreshViews();
	}

	/**
	 * Only the time row follows the switch; the other rows keep the state given by
	 * setViewsEnabled.
	 */
	private void onDndToggled(boolean isDndOn) {
		doNotDisturbTimeView.setEnabled(isDndOn);
	}

	@Override
    public void onPause() {
        // Copies view state out as the fragment leaves the screen. First it parses the travel JSON
        // of the cached record and, when that parses and DisplayFormatter.isProfileComplete() is
        // true, writes sound, push sound and vibration to per-user preferences and sends them to
        // the server. Then it updates each record field whose value differs from its view.
        super.onPause();

        ProfileUpdate record = getCachedRecord();
        String travel = record.getTravelJson();
        if (!TextUtils.isEmpty(travel)) {
            UserProfileHolder profile = UserProfileHolder.parse(travel);
            if (profile != null) {
                // Sound state, melody and vibration are taken from the profile's country, province
                // and city values; a non-numeric state string makes Integer.parseInt throw
                // NumberFormatException.
                soundStateValue = profile.getCountry();
                soundMelody = profile.getProvince();
                String vibrationValue = profile.getCity();
                if (soundStateValue != null && !"".equals(soundStateValue)) {
                    // For example "0" gives soundState 0 and soundMuted true; any other number
                    // leaves soundMuted false.
                    soundState = Integer.parseInt(soundStateValue);
                    if (soundState == 0) {
                        soundMuted = true;
                    } else {
                        soundMuted = false;
                    }
                }
                if (vibrationValue != null && !"".equals(vibrationValue))
                    vibrationState = Integer.parseInt(vibrationValue);
                // These compare against the switch read inversely, a checked switch counting as 0;
                // the record values set here can be replaced by the plain comparisons further
                // down.
                if (soundState != (notificationSoundView.isChecked() ? 0 : 1))
                    record.setSoundState(soundMuted ? 0 : 1);
                if (vibrationState != (notificationVibrationView.isChecked() ? 0 : 1))
                    record.setVibrationState(vibrationState == 0 ? 0 : 1);
                if (DisplayFormatter.isProfileComplete()) {
                    // The preference file name is "notification" plus the user's nickname; a
                    // checked sound switch is stored as "0" under key "sound" and an unchecked one
                    // as "1", and the vibration switch is stored the same way under "Vibration".
                    if (notificationSoundView.isChecked())
                        UiHelper.savePreferenceIn(ProgramHelper.getAppContext(), "notification" + getProfile().getUser().getNickname(),
                                "0", "sound");
                    else
                        UiHelper.savePreferenceIn(ProgramHelper.getAppContext(), "notification" + getProfile().getUser().getNickname(),
                                "1", "sound");
                    // The push sound id goes under key "PushSound", where refreshViews reads it
                    // back.
                    UiHelper.savePreferenceIn(ProgramHelper.getAppContext(), "notification" + getProfile().getUser().getNickname(), (String) pushSoundsView.getValue(), "PushSound");
                    if (notificationVibrationView.isChecked())
                        UiHelper.savePreferenceIn(ProgramHelper.getAppContext(), "notification" + getProfile().getUser().getNickname(),
                                "0", "Vibration");
                    else
                        UiHelper.savePreferenceIn(ProgramHelper.getAppContext(), "notification" + getProfile().getUser().getNickname(),
                                "1", "Vibration");
                    // The server gets the same encoding: 0 for a checked switch and 1 for an
                    // unchecked one.
                    updateNotifySoundSettings(notificationSoundView.isChecked() ? 0 : 1, (String) pushSoundsView.getValue(), notificationVibrationView.isChecked() ? 0 : 1);
                }
            }
        }
        // Each field below is written only when it differs from its view, with a switch mapping to
        // 1 when checked and 0 otherwise. Because these run after the profile block, they decide
        // the final sound and vibration states in the record.
        if (record.getPush() != (pushView.isChecked() ? 1 : 0))
            record.setPush(pushView.isChecked() ? 1 : 0);
        if (record.getMomentPush() != (momentPushView.isChecked() ? 1 : 0))
            record.setMomentPush(momentPushView.isChecked() ? 1 : 0);
        if (record.getSoundState() != (notificationSoundView.isChecked() ? 1 : 0))
            record.setSoundState(notificationSoundView.isChecked() ? 1 : 0);
        if (record.getVibrationState() != (notificationVibrationView.isChecked() ? 1 : 0))
            record.setVibrationState(notificationVibrationView.isChecked() ? 1 : 0);
        if (record.getPeriodicEmail() != (periodicEmailView.isChecked() ? 1 : 0))
            record.setPeriodicEmail(periodicEmailView.isChecked() ? 1 : 0);
		if (record.getUsefulTips() != (usefulTipsView.isChecked() ? 1 : 0))
			record.setUsefulTips(usefulTipsView.isChecked() ? 1 : 0);
		if (record.getDndEnabled() != (doNotDisturbView.isChecked() ? 1 : 0))
			record.setDndEnabled(doNotDisturbView.isChecked() ? 1 : 0);
		// refreshViews sets both tags from the record, so they hold those minute values unless a
		// time picker has changed them since.
		if (record.getDndFromHour() != (Integer) doNotDisturbTimeView.getFirstTag())
			record.setDndFromHour((Integer) doNotDisturbTimeView.getFirstTag());
		if (record.getDndToHour() != (Integer) doNotDisturbTimeView.getSecondTag())
			record.setDndToHour((Integer) doNotDisturbTimeView.getSecondTag());
        if (record.getNewsAndUpdates() != (newsAndUpdatesView.isChecked() ? 1 : 0))
            record.setNewsAndUpdates(newsAndUpdatesView.isChecked() ? 1 : 0);
        // compareTo yields 0 for equal strings, so the melody is replaced only when the chosen
        // sound id differs.
        if (record.getSoundMelody().compareTo((String) pushSoundsView.getValue()) != 0)
            record.setSoundMelody((String) pushSoundsView.getValue());
	}

    @Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Wraps each row of the inflated layout in its holder; getView() returns the inflated root
	 * here because this runs from onViewCreated.
	 */
	private void bindViews() {
		backButton = getView().findViewById(R.id.btnBack);
		pushView = new SwitchItemHolder(getView().findViewById(R.id.viewPush));
		momentPushView = new SwitchItemHolder(getView().findViewById(R.id.viewMomentPush));
		newsAndUpdatesView = new SwitchItemHolder(getView().findViewById(R.id.viewNewsAndUpdates));
		periodicEmailView = new SwitchItemHolder(getView().findViewById(R.id.viewPeriodicEmail));
		usefulTipsView = new SwitchItemHolder(getView().findViewById(R.id.viewUsefulTips));
		notificationSoundView = new SwitchItemHolder(getView().findViewById(R.id.viewNotificationSound));
		notificationVibrationView = new SwitchItemHolder(getView().findViewById(R.id.viewNotificationVibration));
		doNotDisturbView = new SwitchItemHolder(getView().findViewById(R.id.viewDoNotDisturb));
		emailSubscriptionsHeader = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderEmailSubscriptions));
		notificationsHeader = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderNotifications));
		disturbModeHeader = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderDisturbMode));
		doNotDisturbTimeView = new DualValueController(getView().findViewById(R.id.viewDoNotDisturbTime));
		doNotDisturbTimeView = new DualValueController(getView().findViewById(R.id.viewDoNotDisturbTime));
		soundsHeader = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderSounds));
        pushSoundsView = new FieldRow(getView().findViewById(R.id.viewPushSounds));
    }

    /**
     * Sets the fixed texts and listeners; checked states and times come later from refreshViews.
     */
    private void setupViews() {
		((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.notifications));
		backButton.setOnClickListener(this);
		pushView.setValueText(ProgramHelper.getString(R.string.receive_push_notifications));
		momentPushView.setValueText(ProgramHelper.getString(R.string.moments_notifications));
        pushSoundsView.setTitle(ProgramHelper.getString(R.string.push));
		periodicEmailView.setValueText(ProgramHelper.getString(R.string.periodic_email_notifications));
		newsAndUpdatesView.setValueText(ProgramHelper.getString(R.string.news_and_updates));
		usefulTipsView.setValueText(ProgramHelper.getString(R.string.useful_tips));
		notificationSoundView.setValueText(ProgramHelper.getString(R.string.notification_sound));
		notificationVibrationView.setValueText(ProgramHelper.getString(R.string.vibrate));
		doNotDisturbView.setValueText(ProgramHelper.getString(R.string.do_not_disturb_mode));
		// The start column is labelled with the "from" text and the end column with the "to" text,
		// each followed by a colon.
		doNotDisturbTimeView.setValue(ProgramHelper.getString(R.string.from) + ":");
		doNotDisturbTimeView.setSecondHeader(ProgramHelper.getString(R.string.to) + ":");
		// Toggling the switch enables or disables the time row at once, not only on the next
		// refresh.
		doNotDisturbView.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDndToggled(isChecked);
            }
        });
		pushSoundsView.setClickListener(this);
		// Opens a time picker for the start of the window, preset from the first tag; nothing
		// happens while another dialog is open.
		doNotDisturbTimeView.setValueClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogContainer == null) {
					// The picker is built and shown while resources use English, and the earlier
					// locale is restored right after show(); switchToEnglish returns null when the
					// language is already "en", and applyLocale then does nothing.
					Locale prevLocale = switchToEnglish();
					Calendar fromTime = ProfileHelper.minutesToCalendar((Integer) doNotDisturbTimeView.getFirstTag());
					TimePickerDialog dialog = new TimePickerDialog(getActivity(),
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									// The chosen time is stored as minutes in the first tag and
									// shown formatted as UTC time; the record itself is only
									// updated in onPause.
									int minutes = ProfileHelper.toMinutes(hourOfDay, minute);
									doNotDisturbTimeView.setFirstTag(minutes);
									doNotDisturbTimeView.setValueText(DateHelper.formatUtcTime(ProfileHelper
											.minutesToCalendar(minutes).getTime()));
								}
							}, fromTime.get(Calendar.HOUR_OF_DAY), fromTime.get(Calendar.MINUTE), DateHelper.is24HourFormat());
					dialogContainer = new DialogContainer(dialog);
					dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogContainer = null;
						}
					});
					dialogContainer.show();
					applyLocale(prevLocale);
				}
			}
		});
		// Same flow as the start picker, for the end of the window, using the second tag and
		// second text.
		doNotDisturbTimeView.setSecondValueClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogContainer == null) {
					Locale prevLocale = switchToEnglish();
					Calendar toTime = ProfileHelper.minutesToCalendar((Integer) doNotDisturbTimeView.getSecondTag());
					TimePickerDialog dialog = new TimePickerDialog(getActivity(),
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									int minutes = ProfileHelper.toMinutes(hourOfDay, minute);
									doNotDisturbTimeView.setSecondTag(minutes);
									doNotDisturbTimeView.setSecondValueText(DateHelper.formatUtcTime(ProfileHelper
											.minutesToCalendar(minutes).getTime()));
								}
							}, toTime.get(Calendar.HOUR_OF_DAY), toTime.get(Calendar.MINUTE), DateHelper.is24HourFormat());
					dialogContainer = new DialogContainer(dialog);
					dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogContainer = null;
						}
					});
					dialogContainer.show();
					applyLocale(prevLocale);
				}
			}
		});
        soundsHeader.setText(ProgramHelper.getString(R.string.sounds));
		notificationsHeader.setText(ProgramHelper.getString(R.string.new_messages_notifications));
		emailSubscriptionsHeader.setText(ProgramHelper.getString(R.string.email_subscriptions));
		disturbModeHeader.setText(ProgramHelper.getString(R.string.do_not_disturb_settings));
		
		// Rows are enabled exactly when isProfileComplete() returns false.
		setViewsEnabled(!ProgramHelper.getProgramController().isProfileComplete());
	}
    
    /**
     * Applies one enabled state to every interactive row, including the time row, whose state
     * onDndToggled may later change.
     */
    private void setViewsEnabled(boolean enabled) {
		pushView.setEnabled(enabled);
		momentPushView.setEnabled(enabled);
		newsAndUpdatesView.setEnabled(enabled);
		usefulTipsView.setEnabled(enabled);
		periodicEmailView.setEnabled(enabled);
		notificationSoundView.setEnabled(enabled);
		notificationVibrationView.setEnabled(enabled);
		doNotDisturbView.setEnabled(enabled);
		doNotDisturbTimeView.setEnabled(enabled);
        pushSoundsView.setEnabled(enabled);
	}

	/**
	 * Puts the given locale back into the resource configuration; null means no switch was made.
	 * Errors are logged and otherwise ignored.
	 */
	private void applyLocale(Locale locale) {
		if (locale != null) {
			try {
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				conf.locale = locale;
				res.updateConfiguration(conf, dm);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
	}

	// Switches resources to English unless the language is already "en"; returns the previous locale or null
	private Locale switchToEnglish() {
		Locale locale = null;
		// If updateConfiguration fails after the old locale was read, that locale is still
		// returned, so the caller can restore it.
		if (!getProfile().getDispatcher().getLanguage().equals("en")) {
			try {
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				locale = conf.locale;
				conf.locale = Locale.ENGLISH;
				res.updateConfiguration(conf, dm);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return locale;
	}
	
	private void refreshViews() {
        // Fills every row from stored data. The null check skips the work before bindViews has
        // run, such as a call from onDataChanged before the view exists.
        if (pushView != null) {
			String sound = UiHelper.loadPreferenceIn(ProgramHelper.getAppContext(), "notification" + getProfile().getUser()
					.getNickname(), "sound");
            String pushSound = UiHelper.loadPreferenceIn(ProgramHelper.getAppContext(), "notification" +
                    getProfile().getUser().getNickname(), "PushSound");
            String vibration = UiHelper.loadPreferenceIn(ProgramHelper.getAppContext(), "notification" +
                    getProfile().getUser().getNickname(), "Vibration");
            // A missing or empty push sound falls back to "sp0"; the option from getSoundOrDefault
            // is used without a null check.
            if (pushSound == null || "".equals(pushSound))
                pushSound = "sp0";
            NotificationSounds.SoundOption soundOption = NotificationSounds.instance.getSoundOrDefault(pushSound);
            pushSoundsView.setValueText(soundOption.getName());
            pushSoundsView.setValue(soundOption.getId());
			// A stored "1" checks the switch and "0" unchecks it, any other text leaves it as it
			// is, and a missing or empty value checks it.
			if (sound != null && !"".equals(sound)) {
                if (sound.equals("1")) {
                    notificationSoundView.setChecked(true);
                } else if (sound.equals("0")) {
                    notificationSoundView.setChecked(false);
                }
			} else {
                notificationSoundView.setChecked(true);
			}
            if (vibration != null && !"".equals(vibration)) {
                if (vibration.equals("1")) {
                    notificationVibrationView.setChecked(true);
                } else if (vibration.equals("0")) {
                    notificationVibrationView.setChecked(false);
                }
            } else {
                notificationVibrationView.setChecked(true);
            }
            // The record is applied after the preferences, so its sound and vibration states
            // override what the preference values set above.
            ProfileUpdate record = getCachedRecord();
            pushView.setChecked(record.getPush() == 1);
			momentPushView.setChecked(record.getMomentPush() == 1);
            notificationSoundView.setChecked(record.getSoundState() == 1);
            notificationVibrationView.setChecked(record.getVibrationState() == 1);
            periodicEmailView.setChecked(record.getPeriodicEmail() == 1);
			usefulTipsView.setChecked(record.getUsefulTips() == 1);
			newsAndUpdatesView.setChecked(record.getNewsAndUpdates() == 1);
			doNotDisturbView.setChecked(record.getDndEnabled() == 1);
			// The tags get the raw minute values that the time pickers and onPause use, while the
			// texts come from the record's from and to times formatted as UTC.
			doNotDisturbTimeView.setFirstTag(record.getDndFromHour());
			doNotDisturbTimeView.setSecondTag(record.getDndToHour());
			doNotDisturbTimeView.setValueText(DateHelper.formatUtcTime(record.getDndFromTime().getTime()));
			doNotDisturbTimeView.setSecondValueText(DateHelper.formatUtcTime(record.getDndToTime().getTime()));
			doNotDisturbTimeView.setValueGravity(Gravity.CENTER);
			doNotDisturbTimeView.setSecondGravity(Gravity.CENTER);
			// Brings the time row's enabled state in line with the switch value just read from the
			// record.
			onDndToggled(record.getDndEnabled() == 1);
        }
	}

    @Override
    public int getFragmentType() {
        // Identifies this page to the settings activity by the NOTIFICATIONS page value.
        return ActivityNavigationSettings.SettingsPage.NOTIFICATIONS.getValue();
    }

    @Override
    public void onDataChanged(Object data) {
        ProfileUpdate record = (ProfileUpdate) data;
        setCachedRecord(record);
        refreshViews();
        if (dialogContainer != null) {
            dialogContainer.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            if (listener != null) {
                listener.onEvent(this, 0, null);
            }
        } else if (v.getId() == pushSoundsView.getItemId()) {
            showSoundPicker();
        }
    }

    /**
     * Opens a dialog holding the shared sound list and a Cancel button, first selecting the row's
     * current id when it is a String. It does nothing while another dialog is open, the fragment
     * has no activity or the row is not bound.
     */
    private void showSoundPicker() {
        FragmentActivity activity = getActivity();
        if (dialogContainer == null && activity != null && pushSoundsView != null) {
            Object value = pushSoundsView.getValue();
            if (value instanceof String)
                getSoundsAdapter().setSelectedSound((String) value);
            dialogView = new DialogView(activity);
            dialogView.setContent(getSoundListView());
            dialogView.addButton(1, ProgramHelper.getString(R.string.cancel), null);
            dialogView.setTitle(ProgramHelper.getString(R.string.push));
            // The dialog is created for the program controller's current activity, not for the
            // activity checked above.
            dialogContainer = Dialogs.createDialog(
                    ProgramHelper.getProgramController().getCurrentActivity(),
                    dialogView);
            // Dismissal, whether by Cancel, a row tap or onDataChanged, frees the dialog view,
            // lets a new dialog open and stops sound playback.
            dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogView.clear();
                    dialogView = null;
                    dialogContainer = null;
                    NotificationSounds.instance.stopSound();
                }
            });
        }
    }

    /**
     * Sends sound state, melody id and vibration state to the API with action SetNotifySoundState,
     * signed by DisplayFormatter.buildSignature and carrying the account name and user id. The
     * response callback does nothing, so the outcome of the call is not read.
     */
    public void updateNotifySoundSettings(int sound, String melody, int vibration) {
        String signature = DisplayFormatter.buildSignature(getProfile(), "SetNotifySoundState");
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .cancel(this)
                .addParam("signature", signature)
                .addParam("action", "SetNotifySoundState")
                .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
                .param("notify_sound_state", sound)
                .addParam("notify_sound_melody", melody)
                .param("notify_vibration_state", vibration)
                .execute(new BodyResultCallback() {
                    @Override
                    public void onResponse(String tag, Call call, Response resp) {
                    }
                });
    }
}
