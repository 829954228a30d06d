/*
 * Shows the account management settings page and turns its taps into numbered events for whatever
 * listener was set through setEventListener. Rows are bound in initViews and set up in setupViews.
 * refreshViews then fills them from the cached ProfileUpdate on each resume and whenever
 * onDataChanged supplies a new record. The overflow menu leads to account deletion in three steps:
 * a reason dialog, then a final confirmation dialog, then a background DeleteAccountRequest. The
 * listener gets EVENT_ACCOUNT_DELETIING with true before the request and false once its response
 * arrives. The fields contextMenu, deleteAccountDialog and deleteFinalDialog are non-null only
 * while shown; they are reset on dismiss and stop a second copy from opening.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.rest.response.Response;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.controllers.ButtonItemHolder;
import com.zenvitor.android.controllers.ValueItemHolder;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.HeaderTextHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileLabels;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.rest.request.DeleteAccountRequest;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsAccountManagement extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {
	/**
	 * Event ids passed as the eventId argument of the listener's onEvent. Only
	 * EVENT_ACCOUNT_DELETIING carries a payload, a Boolean that marks the start or end of the
	 * delete request.
	 */
	public final static int EVENT_BACK_PRESSED = 0;
	public final static int EVENT_VERIFY_EMAIL_CLICKED = 1;
	public final static int EVENT_CHANGE_PASSWORD_CLICKED = 3;
	public final static int EVENT_CHANGE_EMAIL_CLICKED = 4;
	public final static int EVENT_ACCOUNT_DELETIING = 5;
	public final static int EVENT_STAR_USERS_CLICKED = 6;
	private LayoutInflater inflater;
	/**
	 * Stays null until setEventListener is called. Every handler that fires an event checks it
	 * first, so taps before then are silently dropped.
	 */
	private IEventListener eventListener;
	private View backButton;
	private TextView headerText;
	private FieldRow emailView;
	private ButtonItemHolder verifyEmailView;
	private ValueItemHolder changePasswordView;
	private ValueItemHolder changeEmailView;
	private HeaderTextHolder headerVerifyView;
	private FieldRow verifyPhoneStatusView;
	private FieldRow verifyIdStatusView;
	private FieldRow verifyDriverLicenseStatusView;
	private ButtonItemHolder verifyPhoneView;
	private ButtonItemHolder verifyIdView;
	private ButtonItemHolder verifyDriverLicenseView;
	private View verifyBorderView;
	/**
	 * Non-null only while the overflow menu is open; onMenuDismissed and a failed show reset it.
	 */
	private ContextMenuPopup contextMenu;
	/**
	 * The two deletion dialogs; each is cleared by its own dismiss listener, and
	 * confirmDeleteAccount refuses to start while either is set.
	 */
	private DialogContainer deleteAccountDialog;
	private DialogContainer deleteFinalDialog;
	private View menuButton;
	private TextView emailInfoText;
	private LinearLayout emailContainer;
	private ValueItemHolder starUsersView;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflating with a null root means the layout's own root layout_* attributes are not
		// applied; the framework attaches the returned view afterwards.
		return this.inflater.inflate(R.layout.fragment_accountmanagementsettings, null);
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first, because setupViews configures the holders it creates;
		// getView() is usable here because onCreateView has already returned the view.
		initViews();
		setupViews();
	}

	@Override
	public void onEvent(Object sender, int eventId, Object payload) {

	}
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed, so the host keeps its default
		// handling.
		return false;
	}

	@Override
	public void setEventListener(IEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Wraps each row view in its holder type. It calls getView() for every lookup, so it is only
	 * valid after onCreateView.
	 */
	private void initViews() {
		headerText = (TextView) getView().findViewById(R.id.txtHeader);
		backButton = getView().findViewById(R.id.btnBack);
		menuButton = getView().findViewById(R.id.btnMenu);
		emailView = new FieldRow(getView().findViewById(R.id.viewEmail));
		changePasswordView = new ValueItemHolder(getView().findViewById(R.id.viewChangePasswordNew));
		changeEmailView = new ValueItemHolder(getView().findViewById(R.id.viewChangeEmail));
		verifyEmailView = new ButtonItemHolder(getView().findViewById(R.id.viewVerifyEmail));
		headerVerifyView = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderVerify));
		verifyPhoneStatusView = new FieldRow(getView().findViewById(R.id.viewVerifyPhoneStatus));
		verifyIdStatusView = new FieldRow(getView().findViewById(R.id.viewVerifyIDStatus));
		verifyDriverLicenseStatusView = new FieldRow(getView().findViewById(R.id.viewVerifyDriverLicenseStatus));
		verifyPhoneView = new ButtonItemHolder(getView().findViewById(R.id.viewVerifyPhone));
		verifyIdView = new ButtonItemHolder(getView().findViewById(R.id.viewVerifyID));
		verifyDriverLicenseView = new ButtonItemHolder(getView().findViewById(R.id.viewVerifyDriverLicense));
		verifyBorderView = getView().findViewById(R.id.viewVerifyBorder);
		starUsersView = new ValueItemHolder(getView().findViewById(R.id.viewStarUsers));
		emailInfoText = (TextView) getView().findViewById(R.id.txt);
		emailContainer = (LinearLayout) getView().findViewById(R.id.show_email);
	}

	/**
	 * Sets only the static text, icons and listeners. Data-dependent state is left to
	 * refreshViews, which runs on every resume.
	 */
	private void setupViews() {
		headerText.setText(ProgramHelper.getString(R.string.account_management));
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		
		emailView.setTitle(ProgramHelper.getString(R.string.email) + ":");
		emailView.setColumnWeight(0.65f);
		emailView.setSummaryValueGravity(Gravity.CENTER);

		verifyEmailView.setBackgroundColor(Color.TRANSPARENT);
		verifyEmailView.setDividerVisible(false);
		verifyEmailView.setButtonText(ProgramHelper.getString(R.string.verify_email));
		verifyEmailView.setButtonBackground(R.drawable.skin_btn_red);
		// The analytics event and the EVENT_VERIFY_EMAIL_CLICKED notification are both skipped
		// when no listener is set.
		verifyEmailView.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (eventListener != null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Action", "Verify Email");
					AnalyticsTracker.logEventWithParams("Action Tab Settings", map);
					eventListener.onEvent(FragmentSettingsAccountManagement.this, EVENT_VERIFY_EMAIL_CLICKED, null);
				}
			}
		});
		
		
		changePasswordView.setValueImage(new BitmapDrawable(getResources(), ImageHelper.getAppResourceBitmap(R.drawable.ic_settings_password)));
		changePasswordView.setValueText(ProgramHelper.getString(R.string.change_password));
		changePasswordView.setClickListener(this);


		changeEmailView.setValueImage(new BitmapDrawable(getResources(), ImageHelper.getAppResourceBitmap(R.drawable.ic_change_email)));
		changeEmailView.setValueText(ProgramHelper.getString(R.string.change_email));
		changeEmailView.setClickListener(this);

		// All verification rows start hidden; refreshViews can later show verifyPhoneStatusView,
		// and no code shown here shows the others.
		verifyPhoneStatusView.setVisible(false);
		verifyIdStatusView.setVisible(false);
		verifyDriverLicenseStatusView.setVisible(false);
		verifyPhoneView.setVisible(false);
		verifyIdView.setVisible(false);
		verifyDriverLicenseView.setVisible(false);
		headerVerifyView.setVisible(false);
		verifyBorderView.setVisibility(View.GONE);

        starUsersView.setValueImage(new BitmapDrawable(getResources(), ImageHelper.getAppResourceBitmap(R.drawable.ic_settings_password)));
        starUsersView.setValueText(ContextHelper.getContextString(R.string.star_user));
        starUsersView.setClickListener(this);

		// The title is set now even though the row is hidden, so it is already in place if
		// refreshViews shows the row.
		verifyPhoneStatusView.setTitle(ProgramHelper.getString(R.string.mobile_number));
	}

    @Override
    public int getFragmentType() {
        // Returns the numeric value of the ACCOUNT_MANAGEMENT settings page, used to identify this
        // page type.
        return ActivityNavigationSettings.SettingsPage.ACCOUNT_MANAGEMENT.getValue();
    }

    @Override
    public void onDataChanged(Object extra) {
        // The cast expects a ProfileUpdate; any other type throws ClassCastException.
        ProfileUpdate profileRef = (ProfileUpdate)extra;
        setCachedRecord(profileRef);
        // The record is cached first, so it is not lost if the views are not bound yet;
        // refreshViews then returns early and the next onResume shows it.
        refreshViews();
    }

    @Override
	public void onResume() {
		super.onResume();
        AnalyticsTracker.logEvent("Show Account Manage");
        // Refreshing on every resume picks up profile changes made while this page was not in the
        // foreground.
        refreshViews();

	}

    private void refreshViews() {
        // emailView is null until initViews has run, so this guard makes early onDataChanged calls
        // harmless.
        if (emailView == null)
            return;
        // The record is used without a null check, so a cached record must exist by the time the
        // views are bound.
        ProfileUpdate profile = getCachedRecord();
        // A verification status of 0 counts as unverified: the "(unverified)" note and the email
        // container are shown only then, and both are hidden for any other status. The address
        // itself is always shown.
        boolean emailLabel = profile.getEmailVerificationStatus() == 0;
        emailView.setSummaryValue(profile.getEmail());
        if (emailLabel) {
            emailView.setSummary(String.format("(%s)", ProgramHelper.getString(R.string.unverified)));
            emailView.setSummaryVisible(true);
            emailView.setSummaryValueVisible(true);
            emailContainer.setVisibility(View.VISIBLE);
        }
        else {
            emailView.setSummaryVisible(false);
            emailView.setSummaryValueVisible(true);
            emailContainer.setVisibility(View.GONE);
        }
        // The verify-email button and its badge are hidden for every verification status; the
        // badge text is always "0".
        verifyEmailView.setButtonVisible(false);
        verifyEmailView.setBadgeText(String.valueOf(0), false);

        // The phone status row is only touched when setting flag 2 is on and developer mode is
        // active. If either check fails, the row keeps whatever visibility it already had, which
        // is hidden unless an earlier refresh showed it.
        if (ProfileHelper.hasSettingFlags(profile, 2) && AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
            ProfileLabels labels = profile.getLabels();
            // The row is shown only for non-null labels that report isLabelled() false; null
            // labels or labelled ones hide it.
            if (labels != null && !labels.isLabelled()) {
                verifyPhoneStatusView.setIcon(new BitmapDrawable(getResources(), ImageHelper.getAppResourceBitmap(R.drawable.ic_verify_verified)));
                // The summary is built by formatPhone from labels A and B, with null as the first
                // argument.
                verifyPhoneStatusView.setSummary(PhoneUtils.formatPhone(null, labels.getLabelA(), labels.getLabelB()));
                verifyPhoneStatusView.setSummaryVisible(true);
                verifyPhoneStatusView.setVisible(true);
            }
            else
                verifyPhoneStatusView.setVisible(false);
        }

        // The star users row is shown on every refresh, whatever the profile holds.
        starUsersView.setVisible(true);
    }

	@Override
	public void onClick(View v) {
		// Plain views are matched by getId() and row holders by getItemId(). The first matching
		// branch wins, and ids that match no branch do nothing.
		if (v.getId() == backButton.getId()) {
			if (eventListener != null) 
				eventListener.onEvent(this, EVENT_BACK_PRESSED, null);
		}
		else if (v.getId() == menuButton.getId()) {
			// The menu opens even when no listener is set, since it needs no event.
			showContextMenu();
		} else if (v.getId() == changePasswordView.getItemId()) {
			if (eventListener != null)
				eventListener.onEvent(this, EVENT_CHANGE_PASSWORD_CLICKED, null);
		} else if (v.getId() == changeEmailView.getItemId()) {
			if (eventListener != null)
				eventListener.onEvent(this, EVENT_CHANGE_EMAIL_CLICKED, null);
		} else if (v.getId() == starUsersView.getItemId()) {
			if (eventListener != null)
				eventListener.onEvent(this, EVENT_STAR_USERS_CLICKED, null);
		}
	}
	
	private void showContextMenu() {
		final Activity activity = getActivity();
		// A menu that is still open makes a second tap a no-op, as does a detached fragment.
		if (activity == null || contextMenu != null)
			return;

        contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onItemSelected(int menuItemId) {
                // Id 0 is the only item added below, the delete-account entry.
                if (menuItemId == 0) {
                    confirmDeleteAccount();
                }
            }

            @Override
            public void onMenuDismissed() {
                // Clearing the field lets the next menu tap build a fresh popup.
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menu2).setItemLayoutId(R.layout.layout_context_menu_item2);

        contextMenu.addItem(0, null, ProgramHelper.getString(R.string.delete_account));

		try {
			// Anchored to menuButton with offsets 0 and the indent_10 dimension in pixels.
			contextMenu.show(activity, menuButton, 0, activity.getResources().getDimensionPixelSize(R.dimen.indent_10));
		}
		catch(Exception e) {
			// If show throws, the field is reset so the menu can be opened again later.
			contextMenu = null;
			AppLogger.logUntaggedError(e);
		}
	}
	
	private void confirmDeleteAccount(){
		// Nothing starts while the program controller reports actions as blocked.
		if (ProgramHelper.getProgramController().isActionBlocked(true))
			return;
		
		FragmentActivity activity = getActivity();
		// Either dialog being open stops a second deletion flow from starting.
		if (activity == null || deleteAccountDialog != null || deleteFinalDialog != null)
			return;
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("Action", "Delete account tapped");
		ProfileDetails profileRef = getProfileRef();
		// The user id is added to the analytics map only when a profile reference exists; this
		// pattern repeats in each deletion log below.
		if (profileRef != null)
			map.put("User ID", profileRef.getUserId());
		AnalyticsTracker.logEventWithParams("Delete account", map);
		
		// The text typed here is the deletion reason. It is logged, then passed to deleteAccount,
		// which opens the final confirmation.
		deleteAccountDialog = Dialogs.createInputDialog(activity, null, ProgramHelper.getString(R.string.delete_account_confirmation), null, ProgramHelper.getString(R.string.ok), new Dialogs.IInputTextDialogListener() {
			@Override
			public void onTextEntered(String text) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Action", "Delete account reason");
				ProfileDetails profileRef = getProfileRef();
				if (profileRef != null)
					map.put("User ID", profileRef.getUserId());
				map.put("Reason", text);
				AnalyticsTracker.logEventWithParams("Delete account", map);
				deleteAccount(text);
			}
		}, ProgramHelper.getString(R.string.cancel), null);

		deleteAccountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				deleteAccountDialog = null;
			}
		});
		deleteAccountDialog.show();
	}
	
	private void deleteAccount(final String reason) {
		final FragmentActivity activity = getActivity();
		// Stops a second final confirmation while one is already showing.
		if (activity == null || deleteFinalDialog != null)
			return;
		
		deleteFinalDialog = Dialogs.createDialog(
			activity, 
			null, 
			ProgramHelper.getString(R.string.delete_account_final_confirmation),
			ProgramHelper.getString(R.string.ok),
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int whichButton){
					// The activity is fetched again because the fragment may have been detached
					// while the dialog was open.
					Activity activity = getActivity();
					if (activity != null) {
						Toast.makeText(activity, ProgramHelper.getString(R.string.delete_account_process_message), Toast.LENGTH_SHORT).show();
						if (eventListener != null)
							eventListener.onEvent(FragmentSettingsAccountManagement.this, EVENT_ACCOUNT_DELETIING, true);
						// doInBackground runs on ThreadPools.executor and onPostExecute on the
						// main thread, so handleResponse may touch the UI.
						new AsyncTask<String, Void, Response>(){
							@Override
							protected Response doInBackground(String... params) {
								return requestDeletion(params);
							}
							
							@Override
							protected void onPostExecute(Response response) {
								handleResponse(response);
							}
							
							// Returns null when there is no profile reference or the request
							// throws; handleResponse treats null as a failure.
							protected Response requestDeletion(String... params) {
								ProfileDetails profileRef = getProfileRef();
								if (profileRef != null) {
									try {
										// params[0] is the reason string passed to
										// executeOnExecutor below.
										return new DeleteAccountRequest(getProfile().getLanguageTools()).setUserId(profileRef.getUserId()).setReason(params[0]).execute();
									} catch (Exception e) {
										AppLogger.logUntaggedError(e);
									}
								}
								return null;
							}
							
							protected void handleResponse(Response response) {
								super.onPostExecute(response);
								
								// The listener gets false on both success and failure, ending the
								// busy state the true payload began.
								if (eventListener != null)
									eventListener.onEvent(FragmentSettingsAccountManagement.this, EVENT_ACCOUNT_DELETIING, false);
								
								// Only a non-null response whose isSuccessful() is true counts as
								// success. It is logged with the reason, then
								// SessionManager.sendMessageText gets the profile id; an exception
								// there is only logged.
								if (response != null && response.isSuccessful()) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("Action", "Delete account complete");
									ProfileDetails profileRef = getProfileRef();
									if (profileRef != null)
										map.put("User ID", profileRef.getUserId());
									map.put("Reason", reason);
									AnalyticsTracker.logEventWithParams("Delete account", map);
									
									try {
										ProfileContext profile = getProfile();
										if (profile != null)
											SessionManager.sendMessageText(profile.getId());
									} catch (Exception e) {
										AppLogger.logUntaggedError(e);
									}
								}
								else {
									// The error dialog has only an OK button and no listener, and
									// it is skipped if the fragment is detached by the time the
									// response arrives.
									Activity current = getActivity();
									if (current != null)
									Dialogs.createDialog(
										current, 
											null, 
											ProgramHelper.getString(R.string.delete_account_error_message),
											ProgramHelper.getString(R.string.ok), 
											null, 
											null, 
											null, 
											null, 
											null
									).show();
								}
							}
						}.executeOnExecutor(ThreadPools.executor, reason);
					}
				}
			},
			null, 
			null, 
			ProgramHelper.getString(R.string.cancel), 
			null
		);
		
		// Clearing the field on dismiss, whether by OK or cancel, lets deleteAccount run again.
		deleteFinalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				deleteFinalDialog = null;
			}
		});
		
		deleteFinalDialog.show();
	}
}
