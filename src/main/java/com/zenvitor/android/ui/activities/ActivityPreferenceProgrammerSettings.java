/*
 * Shows a hidden developer preference screen that mirrors fields of the network config and
 * AppConfig as switches, a chat-server version list and read-only text rows. It also offers
 * buttons for viewing logs, e-mailing logs and database copies, and raising errors on purpose.
 * onCreate binds every preference by key and attaches the click handlers, then loadSettings copies
 * stored values into the widgets. onPause runs saveSettings, which writes the widget states back
 * and saves the network config. The log and data actions look up files through StoragePaths, build
 * ACTION_SEND_MULTIPLE or ACTION_VIEW intents, and report missing files or failures with toasts.
 */
package com.zenvitor.android.ui.activities;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.util.Pair;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.preferences.AdvancedListPreference;
import com.zenvitor.android.common.ui.preferences.AdvancedPreferenceButton;
import com.zenvitor.android.common.ui.preferences.AdvancedSwitchPreference;
import com.zenvitor.android.common.ui.preferences.AdvancedTextPreference;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileStorage;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.DeveloperConfig;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ApiVersions;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.servers.session.PushTokenManager;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("deprecation")
public class ActivityPreferenceProgrammerSettings extends ActivityPreferenceBase {

	private AdvancedListPreference chatServerVersionList;
	private AdvancedSwitchPreference developerModeSwitch;
	private AdvancedSwitchPreference removedAndIgnoreChatsSwitch;
	private AdvancedSwitchPreference advancedModeSwitch;
	private AdvancedSwitchPreference advancedConnectionSwitch;
	private AdvancedSwitchPreference secureConnectionSwitch;
	private AdvancedSwitchPreference standardPushNotificationSwitch;
	private AdvancedSwitchPreference renderFormattingSwitch;
	private AdvancedSwitchPreference repeatAudioSwitch;
	private AdvancedSwitchPreference forceTranslationSwitch;
	private AdvancedSwitchPreference callFriendOfflineSwitch;
	private AdvancedSwitchPreference simulateVersionUnsupportedSwitch;
	private AdvancedSwitchPreference disableTranslationCacheSwitch;
	private AdvancedSwitchPreference tpGuideLessPeriodSwitch;

	private AdvancedPreferenceButton btnBan;
	private AdvancedPreferenceButton showLogsButton;
	private AdvancedPreferenceButton sendLogsButton;
	private AdvancedPreferenceButton sendDataButton;
	private AdvancedPreferenceButton generateExceptionButton;
	private AdvancedPreferenceButton generateOutOfMemoryButton;
	private AdvancedPreferenceButton resetGameStateButton;
	private AdvancedSwitchPreference simulateSendMediaUnsupportedSwitch;
	private AdvancedSwitchPreference simulateTranslateUnsupportedSwitch;
	private AdvancedSwitchPreference logHttpSwitch;
	private AdvancedSwitchPreference devChatServersSwitch;
	private AdvancedTextPreference lastTranslatorText;
	private AdvancedTextPreference deviceIdText;
	private AdvancedTextPreference pushTokenText;

	/**
	 * Database file names, in the order collectDataFiles tries them; each is looked up under the
	 * profile's database path, and only those that exist are copied and attached, so adding a name
	 * here is enough to include another database in the data e-mail.
	 */
	private static final String[] DB_FILE_NAMES = {
			"local.db"
			, "payload_phrases.db"
			, "cache.db"
			, "downloads.db"
			, "item.db"
			, "last_searches.db"
			, "master.db"
			, "pieces.db"
			, "vocab.db"
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.activity_programmer_settings);

        // Horizontal padding around the preference list.
        int horizontalPadding = (int)ProgramHelper.getAppContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.preference_settings_padding);
        ((ViewGroup)findViewById(android.R.id.list).getParent()).setPadding(horizontalPadding, 0, horizontalPadding, 0);

        // getActionBar can return null, so the Up arrow is enabled only when an action bar exists;
        // the home item itself is handled in onMenuItemSelected.
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Order matters: loadSettings writes into the fields and the version list entries that
        // bindPreferences assigns, so calling it first would dereference null fields.
        bindPreferences();
        loadSettings();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the Up arrow is handled, by closing the screen; any other item returns false and
        // stays unhandled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

	/**
	 * Looks up each preference by its XML key and casts it to its widget type; a key missing from
	 * R.xml.activity_programmer_settings leaves a null field that fails at the first use below. It
	 * also fills the version list and wires the click handlers, so it must run after
	 * addPreferencesFromResource.
	 */
	private void bindPreferences() {
		developerModeSwitch = (AdvancedSwitchPreference)findPreference("switchDeveloperMode");
		removedAndIgnoreChatsSwitch = (AdvancedSwitchPreference)findPreference("switchRemovedAndIgnoreChats");
		advancedModeSwitch = (AdvancedSwitchPreference)findPreference("switchAdvancedMode");
		secureConnectionSwitch = (AdvancedSwitchPreference)findPreference("switchSecureConnection");
		callFriendOfflineSwitch = (AdvancedSwitchPreference)findPreference("switchCallFriendOffline");
		advancedConnectionSwitch = (AdvancedSwitchPreference)findPreference("switchAdvancedConnection");
		standardPushNotificationSwitch = (AdvancedSwitchPreference)findPreference("switchStandardPushNotification");
		renderFormattingSwitch = (AdvancedSwitchPreference)findPreference("switchRenderFormatting");
		devChatServersSwitch = (AdvancedSwitchPreference)findPreference("switchDevChatServers");
		logHttpSwitch = (AdvancedSwitchPreference)findPreference("switchLogHTTP");
		forceTranslationSwitch = (AdvancedSwitchPreference)findPreference("switchForceTranslation");
        btnBan = (AdvancedPreferenceButton)findPreference("btnResetKeyChains");
        showLogsButton = (AdvancedPreferenceButton)findPreference("btnShowLogs");
        sendLogsButton = (AdvancedPreferenceButton)findPreference("btnSendLogs");
        sendDataButton = (AdvancedPreferenceButton)findPreference("btnSendData");
        generateExceptionButton = (AdvancedPreferenceButton)findPreference("btnGenerateException");
        generateOutOfMemoryButton = (AdvancedPreferenceButton)findPreference("btnGenerateOutOfMemoryException");
        repeatAudioSwitch = (AdvancedSwitchPreference)findPreference("switchRepeatAudio");
		deviceIdText = (AdvancedTextPreference)findPreference("txtDeviceId");
		pushTokenText = (AdvancedTextPreference)findPreference("txtPushToken");
		simulateVersionUnsupportedSwitch = (AdvancedSwitchPreference)findPreference("switchSimulateVersionUnsupported");
		simulateSendMediaUnsupportedSwitch = (AdvancedSwitchPreference)findPreference("switchSimulateSendMediaUnsupported");
		simulateTranslateUnsupportedSwitch = (AdvancedSwitchPreference)findPreference("switchSimulateTranslateUnsupported");
		disableTranslationCacheSwitch = (AdvancedSwitchPreference)findPreference("switchDisableTranslationCache");
		tpGuideLessPeriodSwitch = (AdvancedSwitchPreference)findPreference("switchTpGuideLessPeriod");
		resetGameStateButton = (AdvancedPreferenceButton)findPreference("btnResetGameState");
		lastTranslatorText = (AdvancedTextPreference)findPreference("txtLastTranslator");
		chatServerVersionList = (AdvancedListPreference)findPreference("lbChatServerVersion");
		
		// The pair's second array supplies the labels shown to the user and the first supplies the
		// stored values; ListPreference pairs a value with its label by index, so both arrays must
		// have the same length and order.
		Pair versions = ApiVersions.getVersionOptions();
		chatServerVersionList.setEntries((CharSequence[])versions.second);
		chatServerVersionList.setEntryValues((CharSequence[])versions.first);
		
		// Consumes the click without doing anything else.
		resetGameStateButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return true;
			}
		});
		generateExceptionButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Picks one of five exception types from the current time in milliseconds modulo
				// 5. For example, a time ending in 7 gives 7 % 5 = 2 and throws a
				// NullPointerException. The exception propagates out of the click handler
				// uncaught.
				switch ((int)(System.currentTimeMillis() % 5)) {
				case 0: throw new RuntimeException("Generated exception");
				case 1: throw new IllegalStateException("Generated exception");
				case 2: throw new NullPointerException("Generated exception");
				case 3: throw new ArrayIndexOutOfBoundsException("Generated exception");
				case 4: throw new IllegalArgumentException("Generated exception");
				}
				return true;
			}
		});
		deviceIdText.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The summary holds the device id set in loadSettings, so the clipboard gets
				// exactly the text shown.
				ProgramHelper.copyToClipboard((String)deviceIdText.getSummary());
				Toast.makeText(ProgramHelper.getAppContext(), "Device Id => Copied to clipboard.", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		pushTokenText.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Copies the token shown as the summary, which is an empty string when
				// getPushToken failed.
				ProgramHelper.copyToClipboard((String)pushTokenText.getSummary());
				Toast.makeText(ProgramHelper.getAppContext(), "Push Token => Copied to clipboard.", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		generateOutOfMemoryButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Requests an Integer.MAX_VALUE by Integer.MAX_VALUE array of longs, far beyond
				// any heap, so this line throws an OutOfMemoryError before the next one runs.
				long[][] asd = new long[Integer.MAX_VALUE][Integer.MAX_VALUE];
				asd[0][0] = 1;
				return true;
			}
		});
        btnBan.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
				// The toast appears only when clearContainer reports true; a false result leaves
				// the click silent.
				if (AppConfig.instance.clearContainer())
					Toast.makeText(ProgramHelper.getAppContext(), "Ban count was dropped", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        showLogsButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                viewLogFile();
                return true;
            }
        });
        sendLogsButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                sendLogsByEmail();
                return true;
            }
        });
        sendDataButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                sendDataByEmail();
                return true;
            }
        });
    }
	
	/**
	 * Returns an empty string instead of throwing when the token lookup fails, and logs the
	 * exception, so loadSettings always has a summary to set.
	 */
	private String getPushToken() {
		String token = "";
		try {
			token = PushTokenManager.getInstance().getToken();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return token;
	}

    /**
     * Copies the stored values into every widget; the chat version change listener is attached
     * only after the initial value and summary are set.
     */
    private void loadSettings() {
		DeveloperConfig settings = AppConfig.instance.getNetworkConfig();
		// A last-translator value of 0 is shown as Google translator, and any other value as Chat
		// Server translator.
		lastTranslatorText.setSummary(AppConfig.instance.getNetworkConfig().getLastTrans() == 0 ? "Google translator" : "Chat Server translator");
		deviceIdText.setSummary(My.Device.getDeviceId());
		pushTokenText.setSummary(getPushToken());
		devChatServersSwitch.setChecked(settings.isDevChatServer());
        developerModeSwitch.setChecked(settings.isDeveloperMode());
		removedAndIgnoreChatsSwitch.setChecked(settings.isSeeAllChats());
        advancedModeSwitch.setChecked(settings.isAdvancedMode());
        standardPushNotificationSwitch.setChecked(settings.isStandardNotification());
        advancedConnectionSwitch.setChecked(settings.isAdvancedConnection());
        renderFormattingSwitch.setChecked(settings.getRenderFormatting());
        repeatAudioSwitch.setChecked(settings.isRepeatAudioToVoiceCell());
		simulateVersionUnsupportedSwitch.setChecked(settings.isSimVerUnsup());
		simulateTranslateUnsupportedSwitch.setChecked(settings.isSimTransUnsup());
		simulateSendMediaUnsupportedSwitch.setChecked(settings.isSimSndMedUnsup());
		callFriendOfflineSwitch.setChecked(settings.isCallFriendOffline());
		forceTranslationSwitch.setChecked(settings.isSimulateGoogleBroken());
		logHttpSwitch.setChecked(settings.isLogEnabled());
		// These three switches are read from AppConfig itself rather than from the network config,
		// and saveSettings writes them back to the same place.
		secureConnectionSwitch.setChecked(AppConfig.instance.isSecureConnection());
		disableTranslationCacheSwitch.setChecked(AppConfig.instance.isDisTransCch());
		tpGuideLessPeriodSwitch.setChecked(AppConfig.instance.isTpGuideLessPriod());
		// The stored version number is used directly as the index into the list, so version 2
		// selects the third entry; saveSettings reads the selected entry's value string back and
		// parses it.
		int versionId = settings.getChatVer();
		chatServerVersionList.setValueIndex(versionId);
		chatServerVersionList.setSummary(ApiVersions.getVersionName(versionId));
		chatServerVersionList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the selected entry value string, for example "3", parsed to an int
				// to look up the display name for the summary; returning true lets the list store
				// the new value.
				chatServerVersionList.setSummary(ApiVersions.getVersionName(Integer.parseInt((String)newValue)));
				return true;
			}
		});
    }

    /**
     * Called from onPause, so every time the screen is left all widget states are written back;
     * the network config is saved once, after all setters.
     */
    private void saveSettings() {
		AppConfig.instance.setSecureConnection(secureConnectionSwitch.isChecked());
		AppConfig.instance.setDisTransCch(disableTranslationCacheSwitch.isChecked());
		AppConfig.instance.setTpGuideLessPriod(tpGuideLessPeriodSwitch.isChecked());
		DeveloperConfig settings = AppConfig.instance.getNetworkConfig();
        settings.setDeveloperMode(developerModeSwitch.isChecked(), false);
        settings.setAdvancedMode(advancedModeSwitch.isChecked(), false);
		settings.setDevChatServer(devChatServersSwitch.isChecked(), false);
        settings.setStandardNotification(standardPushNotificationSwitch.isChecked(), false);
        settings.setAdvancedConnection(advancedConnectionSwitch.isChecked(), false);
        settings.setRenderFormatting(renderFormattingSwitch.isChecked(), false);
		settings.setSimSndMedUnsup(simulateSendMediaUnsupportedSwitch.isChecked());
		settings.setSimTransUnsup(simulateTranslateUnsupportedSwitch.isChecked());
		settings.setCallFriendOffline(callFriendOfflineSwitch.isChecked());
		// The comparison must run before setSimVerUnsup, or the stored flag would already match
		// the switch; the stored version is reset only when the flag actually flips.
		if (settings.isSimVerUnsup() != simulateVersionUnsupportedSwitch.isChecked())
			VersionInfoHandler.instance.resetStoredVersion();
		settings.setSimVerUnsup(simulateVersionUnsupportedSwitch.isChecked());
		boolean seeAllChats = removedAndIgnoreChatsSwitch.isChecked();
		settings.setLogEnabled(logHttpSwitch.isChecked());
		ChatSettings chatConnection = getChatServerConnection();
		// Same ordering rule: the old see-all-chats value is compared before it is overwritten,
		// and the chat reload flag is raised only when the value changes and a profile is active.
		if (settings.isSeeAllChats() != seeAllChats && chatConnection != null){
			chatConnection.setNeedReloadChat(true);
		}
		settings.setSeeAllChats(seeAllChats, false);
		settings.setRepeatAudioToVoiceCell(repeatAudioSwitch.isChecked());
		settings.setSimulateGoogleBroken(forceTranslationSwitch.isChecked());
		// The list value is the entry value string, so it must parse as an integer; this reverses
		// the index-based selection made in loadSettings.
		settings.setChatVer(Integer.parseInt(chatServerVersionList.getValue()));
		settings.save();
    }

	/**
	 * Returns null when SessionManager has no profile container, so callers must check the result
	 * before use.
	 */
	private ChatSettings getChatServerConnection() {
		ProfileContainer profileContainer = SessionManager.getApi();
		return profileContainer != null ? profileContainer.getProfile().getChatSettings() : null;
	}
	
	/**
	 * Follows the same null rule as getChatServerConnection, but for the profile's storage;
	 * collectDataFiles returns an empty list when this is null.
	 */
	private ProfileStorage getProfileStorage() {
		ProfileContainer profileContainer = SessionManager.getApi();
		return profileContainer != null ? profileContainer.getProfile().getProfileStorage() : null;
	}

    @Override
    protected void onResume() {        
        super.onResume();
        AnalyticsTracker.logEvent("Show Settings Hidden App");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause applies every toggle whenever the screen loses the foreground, including
        // when it opens the e-mail chooser or a log viewer.
        saveSettings();
    }

    @SuppressWarnings("resource")
	private void sendLogsByEmail() {
        File errorLogFile = new File(StoragePaths.getErrorLogPath());
        File logCatFile = new File(StoragePaths.getLogcatPath());
        boolean isErrorLogFileAvailable = errorLogFile.exists();
        boolean isLogCatFileAvailable = logCatFile.exists();

        if (!isErrorLogFileAvailable && !isLogCatFileAvailable) {
            Toast.makeText(this, String.format("Files %s and %s not exist.", errorLogFile.getAbsolutePath(), logCatFile.getAbsoluteFile()), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Create a new Intent
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("plain/text");

            // Create string arrays for each element you want to populate
            String[] recipients = new String[]
            { "crash-reports@support.example" };

            // Put your string array in the Intent
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);

            // The body lists the device name, screen size, resolution, core count, OS version and
            // locale, the same block that sendDataByEmail builds.
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("Device Name: %s\n", My.Device.getDeviceName()));
            sb.append(String.format("Inches: %s\n", My.Device.getScreenInches()));
            sb.append(String.format("Resolution: %s x %s\n", My.Device.getScreenWidth(), My.Device.getScreenHeight()));
            sb.append(String.format("Cores count: %s\n", My.Device.getCoresCount()));
            sb.append(String.format("OS Version: %s\n", My.Device.getOsVersion()));
            sb.append(String.format("Device Locale: %s\n", AppLanguageHelper.getDeviceLocale()));
            String emailText = sb.toString();

            // Put all the content of the email
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("Demo App Logs v: %s", My.Application.getVersionName()));
            // Only files that passed the existence check are added, so the attachment list has one
            // or two entries.
            ArrayList<Uri> uris = new ArrayList<>();
            if (isErrorLogFileAvailable)
				uris.add(Uri.fromFile(errorLogFile));
            if (isLogCatFileAvailable)
				uris.add(Uri.fromFile(logCatFile));
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);

            // Start the email client, let the user select...
            startActivity(Intent.createChooser(emailIntent, "Sending email..."));

        } catch (Throwable t) {
            // Any Throwable while building or starting the chooser, such as no app able to handle
            // the intent, is shown in a toast and logged instead of ending the activity.
            Toast.makeText(this, "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
			AppLogger.logUntaggedError(t);
        }
    }
	
	/**
	 * Copies each existing database under the profile's database path into the temp directory,
	 * named without its extension, and returns file URIs of the copies. With no profile storage,
	 * the list is empty.
	 */
	private ArrayList<Uri> collectDataFiles() {
		ArrayList<Uri> uris = new ArrayList<>();
        ProfileStorage storage = getProfileStorage();
        if (storage != null) {
            String dbPath = storage.getDatabaseFile().getAbsolutePath();
            for (String dbName : DB_FILE_NAMES) {
                File dbFile = buildFile(dbPath, dbName);
                if (dbFile.exists()) {
                    try {
                        // A copy left by an earlier send is deleted before the new one is created,
                        // so the attachment reflects the current database.
                        File dbTempFile = new File(StoragePaths.getTempPath(), StoragePaths.stripExtension(dbName));
                        if (dbTempFile.exists())
                            dbTempFile.delete();
                        dbTempFile.createNewFile();
                        FileUtils.copyFile(dbFile, dbTempFile);
                        uris.add(Uri.fromFile(dbTempFile));
                    } catch (Exception ex) {
                        // A failure on one database is logged and skipped, so the remaining
                        // databases are still collected.
                        AppLogger.logUntaggedError(ex);
                    }
                }
            }
        }
		return uris;
	}
	
	private File buildFile(String path, String name){
		return new File(path, name);
	}

    /**
     * Attaches the database copies from collectDataFiles to a multi-attachment e-mail, built the
     * same way sendLogsByEmail builds the log e-mail but with its own subject.
     */
    private void sendDataByEmail() {
		ArrayList<Uri> uris = null;

        try {
            uris = collectDataFiles();
        } catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
			Toast.makeText(this, "Files access invalid.", Toast.LENGTH_SHORT).show();
		}
		// Covers both a failed collection, where uris stays null after the access toast, and a
		// profile with no database files found.
		if (uris == null || uris.size() == 0) {
			Toast.makeText(this, "Files not exist.", Toast.LENGTH_SHORT).show();
			return;
		}

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("Device Name: %s\n", My.Device.getDeviceName()));
            sb.append(String.format("Inches: %s\n", My.Device.getScreenInches()));
            sb.append(String.format("Resolution: %s x %s\n", My.Device.getScreenWidth(), My.Device.getScreenHeight()));
            sb.append(String.format("Cores count: %s\n", My.Device.getCoresCount()));
            sb.append(String.format("OS Version: %s\n", My.Device.getOsVersion()));
            sb.append(String.format("Device Locale: %s\n", AppLanguageHelper.getDeviceLocale()));
            String emailText = sb.toString();

            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("plain/text");

            String[] recipients = new String[]
            { "crash-reports@support.example" };
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);

            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("Demo App Data v: %s", My.Application.getVersionName()));

			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
            startActivity(Intent.createChooser(emailIntent, "Sending email..."));
        } catch (Throwable t) {
            Toast.makeText(this, "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
            AppLogger.logUntaggedError(t);
        }
    }

    /**
     * Opens a log in a text viewer. With neither file, a toast reports both paths; with both, the
     * user picks one in a dialog; with exactly one, that file opens directly.
     */
    private void viewLogFile() {
        File errorLogFile = new File(StoragePaths.getErrorLogPath());
        File logCatFile = new File(StoragePaths.getLogcatPath());
        boolean isErrorLogFileAvailable = errorLogFile.exists();
        boolean isLogCatFileAvailable = logCatFile.exists();
        if (!isErrorLogFileAvailable && !isLogCatFileAvailable) {
            Toast.makeText(this, String.format("Files %s and %s not exist.", errorLogFile.getAbsolutePath(), logCatFile.getAbsoluteFile()), Toast.LENGTH_SHORT).show();
        } else if (isErrorLogFileAvailable && isLogCatFileAvailable) {
            chooseLogFile();
        } else if (isErrorLogFileAvailable) {
            Uri uri = Uri.fromFile(errorLogFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "text/plain");
            startActivity(intent);
        } else if (isLogCatFileAvailable) {
            Uri uri = Uri.fromFile(logCatFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "text/plain");
            startActivity(intent);
        }
    }

    private void chooseLogFile() {
        // The dialog is built on the screen manager's current activity. Its two labels are matched
        // back to paths by string comparison, so a label changed in the array must also be changed
        // in the comparisons below.
        final DialogContainer.Builder dlgBuilder = new DialogContainer.Builder(ProgramHelper.getScreenManager().getCurrentActivity());
        dlgBuilder.setTitle("Choose log file");
        dlgBuilder.setNegativeButton("Cancel", null);

        final String[] a = { "ErrorResponse Log", "Log Cat" };
        dlgBuilder.setItems(a, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedItem = a[which];
                File logFile = null;
                if (selectedItem.compareTo("ErrorResponse Log") == 0) {
                    logFile = new File(StoragePaths.getErrorLogPath());
                } else if (selectedItem.compareTo("Log Cat") == 0) {
                    logFile = new File(StoragePaths.getLogcatPath());
                }
                // Existence is checked again at click time because the file can disappear while
                // the dialog is open; the dialog is dismissed in every case.
                if (logFile != null && logFile.exists()) {
                    Uri uri = Uri.fromFile(logFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "text/plain");
                    startActivity(intent);
                } else if (logFile != null){
                    Toast.makeText(ActivityPreferenceProgrammerSettings.this, String.format("File %s not exist.", logFile.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dlgBuilder.show();
    }
}
