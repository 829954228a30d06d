/*
 * Drives a multi-step phone verification flow by mirroring the profile's attach-phone session onto
 * one of four fragments. On resume, and whenever the local broadcast receiver reports a phone
 * change, applyAttachState reads the session's busy flag, last stage result and state, then picks
 * the Input, Auto, SmsCode or Result step and swaps in the matching fragment through bindFragment.
 * Fragment listeners turn user actions into startWithPhone, startSession, abortSession or stop
 * calls on the attach-phone session, whose later change notification runs applyAttachState again.
 * A single attachData object carries the number, country and SMS code across all steps and is
 * saved to and restored from the instance state as JSON.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.attach_phone.HPAttachPhoneReceiver;
import com.zenvitor.android.help_classes.attach_phone.PhoneAttachSession;
import com.zenvitor.android.help_classes.attach_phone.AttachSession;
import com.zenvitor.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.android.help_classes.attach_phone.PhoneVerifier;
import com.zenvitor.android.help_classes.attach_phone.PhoneVerifyResponse;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.PhoneVerificationState;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.FragmentVerifyPhoneAuto;
import com.zenvitor.android.ui.fragments.FragmentVerifyPhoneInput;
import com.zenvitor.android.ui.fragments.FragmentVerifyPhoneResult;
import com.zenvitor.android.ui.fragments.FragmentVerifyPhoneSmsCode;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.travel.android.R;

public class ActivityVerifyPhone extends HPActivityBase
{
	/**
	 * Flow steps. onRestoreInstanceState maps a saved code back through values()[code], so each
	 * code must equal its constant's ordinal, as 0 to 3 do here.
	 */
	public enum Step
	{
		INPUT(0), AUTO(1), SMS_CODE(2), RESULT(3);
		public final int code;
		Step(int code) {
			this.code = code;
		}
	}

	/**
	 * Step currently shown. Its name is also the fragment tag, which lets currentFragment look up
	 * the visible fragment.
	 */
	private Step step;
	/**
	 * At most one dialog is kept. confirmExit and showMessageDialog build a new one only while
	 * this is null, and their dismiss listeners set it back to null.
	 */
	private DialogContainer dialog;
	/**
	 * Created lazily by createFullScreenProgress and reused afterwards.
	 */
	private FullScreenProgress progress;
	/**
	 * Form data shared by every step fragment. fillAttachData fills it at most once, guarded by
	 * its data-detected flag.
	 */
	private PhoneVerificationState attachData = new PhoneVerificationState();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If the activity is already finishing after the base setup, no layout is inflated and no
		// step is set.
		if (isFinishing())
			return;

		LayoutInflater inflater = LayoutInflater.from(this);
		int layoutResourceId = R.layout.activity_verifyphone;
		View layoutView = inflater.inflate(layoutResourceId, null);
		setContentView(layoutView);
		// Default step. onRestoreInstanceState runs after onCreate and may replace it.
		step = Step.INPUT;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (isFinishing())
			return;

        // The receiver is live only between onResume and onPause. The direct applyAttachState call
        // that follows picks up any session change made while paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneReceiver, phoneReceiver.getIntentFilter());
		applyAttachState(getProfile().getRoster().getAttachPhone().getSession());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneReceiver);
	}

    @Override
    protected TimedAction createServerClient() {
        return new TimedGroup(getProfile(),
                new SessionTimer(getProfile()),
                new ProfileTimer(getProfile()));
    }

	//region Parsers
	private void fillAttachData(AttachSession session) {
		// Returning early on later Input passes keeps whatever the fields already hold instead of
		// refilling them from the session or device.
		if (attachData.getDataDetected())
			return;

		attachData.markDataDetected();
		PhoneVerifier.PhoneRecord phoneRecord = session.getRequest();
		// A stored request that is non-empty and not expired resumes the earlier verification with
		// its number and country. Otherwise the session is reset and only defaults are guessed.
		if (phoneRecord != null && !phoneRecord.isEmpty() && !phoneRecord.isExpired()) {
			//Если Phone не пустой, то возобновляем процесс подтверждения
			attachData.setHasPrevSession(true);
			attachData.setPhoneCode(phoneRecord.getPhoneCode());
			attachData.setPhoneNumber(phoneRecord.getPhoneNumber());
			attachData.setCountry(phoneRecord.getCountry());
			attachData.setCountryIso2(phoneRecord.getSecondaryCountry());
		} else {
			session.reset();
			// With the phone permission and available device phone info, the country and number
			// come from the device. In every other case only the country is looked up, keyed by
			// the account's hoster last name.
			if (ProgramHelper.getInstance().getPermissions().hasPermission(EPermission.PHONE)) {
				com.telesign.mobile.verification.PhoneInfo phoneInfo = new com.telesign.mobile.verification.PhoneInfo(this);
				if (phoneInfo.isAvailable()) {
					attachData.setCountryIso2(PhoneUtils.getRegionCode(phoneInfo.getCountryIso()));
					attachData.setPhoneNumber(phoneInfo.getPhoneNumber());
				} else
					attachData.setCountryIso2(getProfile().getCountryLookup().lookupCountryIso2(getAccountInfo().getHosterLastName()));
			} else
				attachData.setCountryIso2(getProfile().getCountryLookup().lookupCountryIso2(getAccountInfo().getHosterLastName()));
		}
	}
	//endregion

	//region Phone State
    private final HPAttachPhoneReceiver phoneReceiver = new HPAttachPhoneReceiver() {
        @Override
        public void onPhoneChanged() {
            if (isFinishing() || getProfile() == null)
                return;

            applyAttachState(getProfile().getRoster().getAttachPhone().getSession());
        }
    };

	private void applyAttachState(AttachSession session) {
		// The progress overlay follows the session's busy flag on every pass.
		showProgress(session.isBusy());

		//Error Message
		PhoneVerifier.VerificationResult result = session.getStage();
		// A non-null stage result is shown in a message dialog. When its response code is 32, the
		// stored SMS code is cleared first.
		if (result != null) {
			PhoneVerifyResponse response = result.getResponse();
			if (response != null && response.getCode() == 32)
				attachData.setSmsCode(null);
			showMessageDialog(result.getErrorMessage(), result.getErrorTitle());
		}

		//Verification State
		PhoneVerifier.VerificationState state = session.getState();
		// Each pass rebinds the fragment even when the step is unchanged, so the fragment gets
		// fresh data and listeners every time.
		switch (state.getResponseType())
		{
			case Input:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Only the Input branch fills the form data from the session or device.
				fillAttachData(session);
				bindFragment(ActivityVerifyPhone.Step.INPUT, attachData);
				break;
			case Auto:
				// Copies the Auto wait data from the session before the fragment receives it.
				attachData.updateAutoWait(session);
				// The screen is kept on only in the Auto step; the Input, SmsCode and Result branches
				// clear the flag again.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				bindFragment(ActivityVerifyPhone.Step.AUTO, attachData);
				break;
			case SmsCode:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				attachData.updateSmsWait(session);
				bindFragment(ActivityVerifyPhone.Step.SMS_CODE, attachData);
				break;
			case Result:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				bindFragment(ActivityVerifyPhone.Step.RESULT, attachData);
				break;
		}
		// Runs after the fragment is bound, so any automatic code request starts with the new step
		// already showing.
		handleCodeState(state);
	}

	/**
	 * Acts at most once per state object. Only a Default error kind that is not yet marked handled
	 * gets through, and the state is marked before anything is sent, so a later pass over the same
	 * state does nothing. Response codes 1 and 2 both request a code; any other code, or no
	 * response, does nothing.
	 */
	private void handleCodeState(PhoneVerifier.VerificationState state) {
		//Если состояние обработано, то не выполнять никакой код
		if (state.getErrorKind() != PhoneUtils.ErrorKind.Default || state.isHandled())
			return;
		//Пометить состояние как обработаное
		state.markHandled();
		PhoneVerifyResponse response = state.getResponse();
		if (response != null) {
			if (response.getCode() == 1) {
				requestCode();
			} else if (response.getCode() == 2) {
				requestCode();
			}
		}
	}

	/**
	 * Shows progress before sending, so the screen is blocked until the session reports back or
	 * the send fails.
	 */
	private void requestCode() {
		showProgress(true);
		sendCodeRequest();
	}

	/**
	 * Clears any typed SMS code, then restarts the session with the stored number, passing 1 as
	 * the fourth argument (onConfirm passes null and onResend passes 2). On an exception, a
	 * generic toast is shown, the progress is hidden and the error is logged, so the screen is not
	 * left blocked.
	 */
	private void sendCodeRequest() {
		try {
			attachData.setSmsCode(null);
			getProfile().getRoster().getAttachPhone().startWithPhone(
                    attachData.getCountryIso2(), attachData.getCountry(), attachData.getPhoneCode(),
                    attachData.getPhoneNumber(), Integer.valueOf(1), null);
		} catch (Exception e) {
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
			showProgress(false);
			AppLogger.logUntaggedError(e);
		}
	}
	//endregion

	//region Fragments Operations
	private void bindFragment(Step step, PhoneVerificationState data) {
		if (isFinishing())
			return;

		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentByTag(step.toString());
		if (fragment == null)
			fragment = createFragment(step);
		if (fragment instanceof HPFragment)
			((HPFragment)fragment).setSession(getAccount());
		bindFragment(fragment, data);

		FragmentTransaction ft = manager.beginTransaction();
		int layoutResourceId = R.id.content_frame;
		ft.replace(layoutResourceId, fragment, step.toString());
		ft.show(fragment);
		ft.commit();
		this.step = step;
	}

	/**
	 * Replaces attachData with the given object when it is not null; applyAttachState always
	 * passes attachData itself. The fragment's runtime type then selects the matching bind method.
	 */
	private void bindFragment(Fragment fragment, PhoneVerificationState data) {
		if (data != null)
			attachData = data;
		if (fragment instanceof FragmentVerifyPhoneInput)
			bindInputFragment((FragmentVerifyPhoneInput)fragment, data);
		else if (fragment instanceof FragmentVerifyPhoneAuto)
			bindAutoFragment((FragmentVerifyPhoneAuto)fragment, data);
		else if (fragment instanceof FragmentVerifyPhoneSmsCode)
			bindSmsCodeFragment((FragmentVerifyPhoneSmsCode)fragment, data);
        else if (fragment instanceof FragmentVerifyPhoneResult)
            bindResultFragment((FragmentVerifyPhoneResult) fragment, data);
	}

	/**
	 * Gives the input fragment the shared data and routes its menu, confirm, submit and cancel
	 * actions to the session.
	 */
	private void bindInputFragment(FragmentVerifyPhoneInput fragment, PhoneVerificationState data) {
		fragment.setAttachData(data);
		fragment.setListener(new FragmentVerifyPhoneInput.InputListener()
		{
			@Override
			public void onMenuItem(final PhoneVerificationState data, final int option)
			{
				submitCodeAttempt(data, option);
			}

			@Override
			public void onConfirm(final PhoneVerificationState data)
			{
				PhoneAttachSession phoneAttachSession = getProfile().getRoster().getAttachPhone();
				AttachSession session = phoneAttachSession.getSession();
				// The full number is checked by the session first. An invalid number shows the
				// verification dialog, with 15 formatted into the message, and sends nothing.
				boolean isValidNumber = session.isValidCode(data.getFullNumber());
				//Check valid number
				if (!isValidNumber)
				{
					showMessageDialog(ProgramHelper.getString(R.string.phone_number_verification), String.format(ProgramHelper.getString(R.string.attempts_count_is_empty_for_right_phone), 15));
					return;
				}
				showProgress(true);
				try
				{
					//Call code
					phoneAttachSession.getSession().reset();
					phoneAttachSession.startWithPhone(
							data.getCountryIso2(), data.getCountry(),
							data.getPhoneCode(), data.getPhoneNumber(), null, null);
				}
				catch (Exception e)
				{
					Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
					showProgress(false);
					AppLogger.logUntaggedError(e);
				}
			}

			@Override
			public boolean onSubmit(final PhoneVerificationState data)
			{
				// Aborts the current session instead of sending. It returns true even if the abort
				// threw.
				showProgress(true);
				try
				{
					//Abort current session
					getProfile().getRoster().getAttachPhone().abortSession();
				}
				catch (Exception e)
				{
					Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
					showProgress(false);
					AppLogger.logUntaggedError(e);
				}
				return true;
			}

			@Override
			public void onCancel()
			{
				confirmExit(true);
			}
		});
	}

	private void bindAutoFragment(FragmentVerifyPhoneAuto fragment, PhoneVerificationState data) {
		fragment.onResult(data);
		fragment.setListener(new FragmentVerifyPhoneAuto.PhoneAutoListener()
		{
			@Override
			public void onDevOption(final PhoneVerificationState data, final int option)
			{
				submitCodeAttempt(data, option);
			}

			@Override
			public void onSmsInstead(final PhoneVerificationState data)
			{
				requestCode();
			}

			@Override
			public void onCancel()
			{
				confirmExit(true);
			}
		});
	}

	private void bindSmsCodeFragment(FragmentVerifyPhoneSmsCode fragment, PhoneVerificationState data) {
		fragment.setVerification(data);
		fragment.setListener(new FragmentVerifyPhoneSmsCode.VerifyListener()
		{
			@Override
			public void onContextMenuAction(final PhoneVerificationState data, final int option)
			{
				submitCodeAttempt(data, option);
			}

			@Override
			public void onNeedHelp()
			{
                // Opens the Getting_help tutorial in the in-app browser from the program's main
                // activity, then finishes this activity. If there is no program activity, nothing
                // happens.
                Activity activity = ProgramHelper.getInstance().getProgramActivity();
                if (activity != null) {
                    BrowserIntent intent = new BrowserIntent(activity);
                    intent.setOpenExternal(false);
                    intent.setShowType(BrowserIntent.ShowType.TUTORIAL);
                    intent.setHeaderText(ProgramHelper.getString(R.string.tutorials));
                    intent.setShowBackButton(true);
                    intent.setReferenceName("Getting_help");
                    activity.startActivity(intent.getIntent());
                    activity.overridePendingTransition(-1, -1);
					finish();
                }
			}

			@Override
			public void onResend(final PhoneVerificationState data)
			{
				// Like sendCodeRequest but with 2 as the fourth argument. It reads the number from
				// attachData, not from the passed data.
				showProgress(true);
				try
				{
					attachData.setSmsCode(null);
					getProfile().getRoster().getAttachPhone().startWithPhone(
							attachData.getCountryIso2(), attachData.getCountry(),
							attachData.getPhoneCode(), attachData.getPhoneNumber(), Integer.valueOf(2), null);
				}
				catch (Exception e)
				{
					Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
					showProgress(false);
					AppLogger.logUntaggedError(e);
				}
			}

			@Override
			public void onVerify(final PhoneVerificationState data)
			{
				// Sends the SMS code typed into data as the last argument, with null in the
				// fourth.
				showProgress(true);
				try
				{
					getProfile().getRoster().getAttachPhone().startWithPhone(
							data.getCountryIso2(), data.getCountry(),
							data.getPhoneCode(), data.getPhoneNumber(), null, data.getSmsCode());
				}
				catch (Exception e)
				{
					Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
					showProgress(false);
					AppLogger.logUntaggedError(e);
				}
			}

			@Override
			public void onCancel()
			{
				confirmExit(true);
			}
		});
	}

	/**
	 * Shared by the option callbacks of the input, auto and SMS-code fragments. It clears the
	 * stored SMS code and starts a session with the chosen option and the data's number, using the
	 * same failure handling as the other send paths.
	 */
	private void submitCodeAttempt(final PhoneVerificationState data, final int option)
	{
		showProgress(true);
		try
		{
			attachData.setSmsCode(null);
			getProfile().getRoster().getAttachPhone().startSession(option,
					data.getCountryIso2(), data.getCountry(),
					data.getPhoneCode(), data.getPhoneNumber());
		}
		catch (Exception e)
		{
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
			showProgress(false);
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Refreshes the result fragment and ends the whole flow when it reports finish.
	 */
	private void bindResultFragment(FragmentVerifyPhoneResult fragment, PhoneVerificationState data) {
        fragment.refresh();
        fragment.setListener(new FragmentVerifyPhoneResult.ResultListener() {
            @Override
            public void onFinish() {
                finishVerification();
            }
        });
	}
	//endregion

	//region Base Events
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The visible fragment sees the key first. An unconsumed Back asks for exit confirmation
		// instead of closing directly, and other unconsumed keys go to the base class.
		Fragment fragment = currentFragment();
		boolean result = false;
		if (fragment instanceof IFragmentBase)
			result = ((IFragmentBase) fragment).onKeyEvent(keyCode, event);

		if (!result && keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit(true);
			result = true;
		}

		if (!result)
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * With bShow true, builds an exit dialog whose OK button runs finishVerification, unless a
	 * dialog is already kept. With false, it finishes at once. Every call in this class passes
	 * true.
	 */
	private void confirmExit(boolean bShow)
	{
		if (bShow) {
			if (dialog == null) {
				dialog = Dialogs.create(ActivityVerifyPhone.this, null, ProgramHelper.getString(R.string.exit_confirmation), ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finishVerification();
					}
				}, null, null, ProgramHelper.getString(R.string.cancel), null);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						ActivityVerifyPhone.this.dialog = null;
					}
				});
			}
		} else
			finishVerification();
	}

	/**
	 * Stops the attach-phone session, then closes the activity with overridePendingTransition(-1,
	 * -1).
	 */
	private void finishVerification()
	{
		getProfile().getRoster().getAttachPhone().stop();
		overridePendingTransition(-1, -1);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the step code and the data as JSON so a recreated activity can pick them up in
		// onRestoreInstanceState.
		if (step != null)
			outState.putInt("fragment", step.code);
		if (attachData != null)
			outState.putString("data", PhoneVerificationState.toJson(attachData));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("fragment")) {
			int code = savedInstanceState.getInt("fragment");
			// Codes outside the enum's range fall back to INPUT. For example, a saved 2 restores
			// SMS_CODE, while a saved 7 restores INPUT.
			step = code >= 0 && code < Step.values().length ? Step.values()[code] : Step.INPUT;
		}
		if (savedInstanceState.containsKey("data"))
			attachData = PhoneVerificationState.fromJson(savedInstanceState.getString("data"));
	}
	//endregion

	//region Helpers
	private Fragment currentFragment() {
		// Returns null before any step is set, which makes onKeyDown go straight to the Back
		// check.
		return step != null ? getSupportFragmentManager().findFragmentByTag(step.toString()) : null;
	}

	private Fragment createFragment(Step step) {
		HPFragment fragment = null;
		// Each Step value has a case. A new constant without a case would make this return null,
		// and bindFragment would then commit a null fragment.
		switch (step)
		{
			case INPUT:
				fragment = new FragmentVerifyPhoneInput();
				break;
			case AUTO:
				fragment = new FragmentVerifyPhoneAuto();
				break;
			case SMS_CODE:
				fragment = new FragmentVerifyPhoneSmsCode();
				break;
            case RESULT:
                fragment = new FragmentVerifyPhoneResult();
                break;
		}
		return fragment;
	}
    //endregion

	//region Interface
    @Override
	protected IFullScreenProgress createFullScreenProgress() {
        // A single progress view is created on first request and returned on every later call.
        if (progress == null)
            progress = new FullScreenProgress(this);
        return progress;
	}
	//endregion


	private void showMessageDialog(String title, String message) {
		if (dialog == null) {
			dialog = Dialogs.create(ActivityVerifyPhone.this, title, message, ProgramHelper.getString(R.string.ok), null, null, null, null, null);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ActivityVerifyPhone.this.dialog = null;
				}
			});
		}
	}
}
