/*
 * Backs a settings page with two switches and two actions. On resume the switches load their state
 * from the profile's file cache state and the chat settings, and on pause they write it back as 1
 * or 0. The switches are enabled only while the program controller is not busy. Clearing caches
 * asks for confirmation, then resets stored settings and deletes media folders on a background
 * executor, wrapped in busy events to the host. Sending logs asks for a reason and opens an email
 * chooser with the existing log files attached and device details in the body.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.servers.chat.ToolTipType;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.ButtonItemHolder;
import com.zenvitor.android.controllers.SwitchItemHolder;
import com.zenvitor.android.controllers.HeaderTextHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileStorage;
import com.zenvitor.android.help_classes.OTFMessageHandler;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.UserSettings;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RegionHelper;
import com.zenvitor.android.help_classes.RegionHelper.Region;
import com.zenvitor.android.help_classes.smiles.RecentSmilesStore;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;

import vc908.stickerfactory.StickersManager;

public class FragmentSettingsAdvancedOptions extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {
	
	/**
	 * Set by the host through setEventListener; gets code 0 for back and code 1 with a Boolean
	 * busy flag, and while it is null those events are dropped.
	 */
	private IEventListener listener;
	private LayoutInflater layoutInflater;
	private View btnBack;
	private HeaderTextHolder headerGeneral;
	private SwitchItemHolder energySaveSwitch;
	private SwitchItemHolder stickersSwitch;
	private ButtonItemHolder clearCacheItem;
	private ButtonItemHolder sendLogsItem;
	/**
	 * Non-null only while the clear-cache confirmation is showing; confirmCacheClear checks it so
	 * a second dialog is never stacked, and the dismiss listener clears it.
	 */
	private DialogContainer clearCacheDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		// With a null root, the layout's own root layout attributes are not resolved against the
		// container.
		return layoutInflater.inflate(R.layout.fragment_settingsadvancedoptions, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first because setupItems configures the holders it creates.
		initViews();
		setupItems();
	}

	@Override
	public void onEvent(Object sender, int code, Object data) {
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshSettings();
	}
	
	/**
	 * A null headerGeneral means the views are not built yet, so nothing is touched; energy saving
	 * shows as on only when the file cache state equals 1.
	 */
	private void refreshSettings() {
		ProfileUpdate profile = getCachedRecord();
		if (headerGeneral != null && profile != null) {
			energySaveSwitch.setChecked(getProfile().getFileCache().getState() == 1);
			stickersSwitch.setChecked(getStateStore().isStkrsggstnOn());
			// Passes true when the controller is not busy, so the switches stay editable; a busy
			// controller locks both.
			onLoading(!ProgramHelper.getProgramController().isBusy());
		}
	}
	
	private void onLoading(boolean enable) {
		energySaveSwitch.setEnabled(enable);		
		stickersSwitch.setEnabled(enable);
	}
	
	/**
	 * Persists the switches as 1 or 0; chat settings are skipped when absent, but the profile's
	 * file cache is written without a null check.
	 */
	@Override
	public void onPause() {
		super.onPause();
		ChatSettings chatSettings = getStateStore();
		if (chatSettings != null){
			chatSettings.setStkrsggstn(stickersSwitch.isChecked() ? 1 : 0);
		}
		getProfile().getFileCache().setState(energySaveSwitch.isChecked() ? 1 : 0);
	}
	
	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Each holder wraps an included row found by id; headerGeneral doubles as the built-views flag
	 * read in refreshSettings.
	 */
	private void initViews() {
		btnBack = getView().findViewById(R.id.btnBack);
		headerGeneral = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderGeneral));
		energySaveSwitch = new SwitchItemHolder(getView().findViewById(R.id.viewEnergySaveMode));
		stickersSwitch = new SwitchItemHolder(getView().findViewById(R.id.viewStickersSuggestion));
		clearCacheItem = new ButtonItemHolder(getView().findViewById(R.id.viewClearCache));
		sendLogsItem = new ButtonItemHolder(getView().findViewById(R.id.viewSendLogs));		
	}
	
	private void setupItems()
	{
		TextView txtHeader = (TextView)getView().findViewById(R.id.txtHeader);
		txtHeader.setText(ProgramHelper.getContextString(R.string.developer_options));
		btnBack.setOnClickListener(this);
		
		energySaveSwitch.setValueText(ProgramHelper.getContextString(R.string.battery_saver));
		stickersSwitch.setValueText(ProgramHelper.getContextString(R.string.stickers_suggestion));
		headerGeneral.setText(ProgramHelper.getContextString(R.string.general));
		
		clearCacheItem.setDividerVisible(false);
		// Colour 0 is fully transparent, so the row shows whatever is behind it.
		clearCacheItem.setBackgroundColor(0);
		clearCacheItem.setButtonText(ProgramHelper.getContextString(R.string.clear_caches));
		clearCacheItem.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmClearCache();
			}
		});

		sendLogsItem.setDividerVisible(false);
		sendLogsItem.setBackgroundColor(0);
		sendLogsItem.setButtonText(ProgramHelper.getContextString(R.string.send_logs));
		sendLogsItem.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The log dialog opens only when tryLock(true) returns false.
				if (!ProgramHelper.getProgramController().tryLock(true))
					sendLogReport();
			}
		});
	}
	
	/**
	 * Does nothing without a current activity; on confirm, if neither the error log nor the logcat
	 * file exists, no intent is built and nothing is shown.
	 */
	private void sendLogReport() {
		Activity ca = ProgramHelper.getProgramController().getCurrentActivity();
		if (ca == null)
			return;

		Dialogs.show(ca, ProgramHelper.getContextString(R.string.reason_for_sending_log), null, null, ProgramHelper.getContextString(R.string.send),
				new Dialogs.IInputTextDialogListener() {
					@Override
					public void onConfirm(String t) {
						final File errorFile = new File(StoragePaths.getErrorLogPath());
						final String logcatFileName = StoragePaths.getLogcatPath();
						final File logcatFile = new File(logcatFileName);
						final boolean isErrorExists = errorFile.exists();
						final boolean isLogcatExists = logcatFile.exists();
						if (isErrorExists || isLogcatExists) {					
							try {
								Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
								sendIntent.setType("plain/text");
								sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "user-logs@support.example" });
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample App Users Log (Android)");
									
								ArrayList<Uri> attachments = new ArrayList<Uri>();
								// Only files that exist are attached, error log first, so the list
								// holds one or two URIs.
								if (isErrorExists)
									attachments.add(Uri.fromFile(errorFile));
								if (isLogcatExists)
									attachments.add(Uri.fromFile(logcatFile));
								sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
									
								StringBuilder sbDetails = new StringBuilder();
								// The reason line is added only for non-empty input; a blank
								// reason starts the body at the user line.
								if (!TextUtils.isEmpty(t))
									sbDetails.append(String.format("Reason: %s\n\n", t));									
								
								ProfileDetails p = getProfileRef();
								if (p != null)
									sbDetails.append(String.format("User ID: %s\n", p.getNickname()));							
								// Region lookup is isolated so a failure only drops the Endpoint
								// line; for example Region.USA yields "USA", and any region not
								// matched falls through to "Asia".
								try {
									String server = RegionHelper.currentRegion() == Region.CHINA ? "China" : (RegionHelper.currentRegion() == Region.USA ? "USA" : (RegionHelper.currentRegion() == Region.ASIA_DEV ? "Europe" : "Asia"));
									sbDetails.append(String.format("Endpoint: %s\n\n", server));
								} catch (Exception ex) {
									AppLogger.logUntaggedError(ex);
								}
									
								// Device details close the body; the last line has no trailing
								// newline.
								sbDetails.append(String.format("Version: %s\n", My.Application.getVersion())).append(String.format("OS Version: %s\n", My.Device.getOsVersion()))
									.append(String.format("Device Name: %s\n", My.Device.getDeviceName())).append(String.format("Inches: %s\n", My.Device.getInches()))
									.append(String.format("Resolution: %s x %s\n", My.Device.getResolutionWidth(), My.Device.getResolutionHeight()))
									.append(String.format("Cores count: %s", My.Device.getCoresCount()));
		
								sendIntent.putExtra(Intent.EXTRA_TEXT, sbDetails.toString());
								ca.startActivity(Intent.createChooser(sendIntent, "Sending email..."));
							} catch (Throwable ex) {
								Toast.makeText(ProgramHelper.getContext(), "Request failed try again: " + ex.toString(), Toast.LENGTH_LONG).show();
								AppLogger.logUntaggedError(ex);
							}
						}
					}
				}, ProgramHelper.getContextString(R.string.cancel), null);
	}
	
	/**
	 * Returns early if a confirmation is already open or there is no current activity to host it.
	 */
	private void confirmClearCache() {
		if (clearCacheDialog != null)
			return;
		
		Activity ca = ProgramHelper.getProgramController().getCurrentActivity();
		if (ca == null)
			return;
		
		clearCacheDialog = Dialogs.show(ca, null, ProgramHelper.getContextString(R.string.clear_caches_confirmation), ProgramHelper.getContextString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Busy is raised before the task starts and lowered in onPostExecute on the main
				// thread, even when a deletion failed.
				setBusy(true);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Resets tooltip flags, the chats-loaded flag, user settings and recent
						// smiles before touching files, so these resets happen even if a later
						// deletion throws.
						ProfileUpdate profileUpdate = getCachedRecord();
						if (profileUpdate != null)
							profileUpdate.setTooltipFlags(ToolTipType.NONE);

						getStateStore().setChatsLoaded(false);
						UserSettings us = getAppStates().getUserSettings();
						us.resetSettings();
						us.setRecentSmiles("");
						RecentSmilesStore.INSTANCE.reset();
						
						try {
							// The database helper is closed before its data is cleared; an
							// exception at any step skips the remaining deletions in this block
							// but is only logged.
							ProfileContext profile = getProfile();
							profile.getIoHelper().getDatabaseHelper().close();
							profile.getLocation().clear();
							OTFMessageHandler.instance.clear();
							
							ProfileStorage storage = profile.getMediaCache();
							StoragePaths.deleteRecursively(storage.getChatMedia());
							StoragePaths.deleteRecursively(storage.getChatMediaDir());
							StoragePaths.deleteRecursively(storage.getAvatars());
							StoragePaths.deleteRecursively(storage.getFlags());
							
							// Removes the shared flags folder as well as the per-profile flags
							// deleted just above.
							StoragePaths.deleteRecursively(new File(StoragePaths.getFlagsPath()));
							
							StoragePaths.deleteRecursively(storage.getTempDir());
							StoragePaths.deleteRecursively(storage.getUserMedia());							
							StoragePaths.clearTempDir();
							StickersManager.clearCache();
						} catch (Exception ex) {
							AppLogger.logUntaggedError(ex);
						}
						
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						setBusy(false);
						Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getContextString(R.string.operation_completed), Toast.LENGTH_SHORT).show();
					}
				}.executeOnExecutor(ThreadPools.EXECUTOR);
			}
		}, null, null, ProgramHelper.getContextString(R.string.no), null);
		// Resetting the field on any dismissal, confirmed or cancelled, lets the dialog be opened
		// again.
		clearCacheDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				clearCacheDialog = null;
			}
		});
	}
	
	/**
	 * Sends event code 1 with the boolean boxed as data; with no listener the busy state is not
	 * shown anywhere.
	 */
	private void setBusy(boolean enabled) {
		if (listener != null)
			listener.onEvent(FragmentSettingsAdvancedOptions.this, 1, enabled);
	}
	
	@Override
	public int getFragmentType() {
		return ActivityNavigationSettings.SettingsPage.ADVANCED_OPTIONS.getValue();
	}
	
	@Override
	public void onResult(Object param) {
		setCachedRecord((ProfileUpdate)param);
		if (clearCacheDialog != null)
			clearCacheDialog.dismiss();
		refreshSettings();
	}

	@Override
	public void onClick(View v) {
		// Back is reported to the host as code 0 with no data.
		if (v.getId() == btnBack.getId() && listener != null)
			listener.onEvent(this, 0, null);
	}
}
