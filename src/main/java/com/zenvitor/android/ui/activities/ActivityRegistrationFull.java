/*
 * Runs a five-step profile completion wizard in one activity, swapping one step fragment at a time
 * into the content frame and carrying a single RegistrationData object between steps. onCreate
 * builds that data from the account, onResume picks the step to show, and each step's listener
 * moves forward, back, or to the cancel prompt through showStep. Finishing step four calls
 * submitProfile, which fills a ProfileUpdate, uploads a local avatar when needed, posts travel and
 * hosting areas and saves the profile on a background executor. When login is requested, a
 * successful save starts credentials authorization, and onResult then fetches the account and, for
 * an authorized account with status 1, shows step five.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.authorize.AuthorizeFactory;
import com.zenvitor.android.authorize.CredentialsAuthorize;
import com.zenvitor.android.bean.AddBean;
import com.zenvitor.android.bean.IdealTravelBean;
import com.zenvitor.android.common.authorize.AccountInfo;
import com.zenvitor.android.common.authorize.IAuthorizeListener;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.servers.central.ILoginListener;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.json.RegistrationData;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.central.CentralListener;
import com.zenvitor.android.servers.central.TextCallback;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.fragments.FragmentRegistrationFull1;
import com.zenvitor.android.ui.fragments.FragmentRegistrationFull2;
import com.zenvitor.android.ui.fragments.FragmentRegistrationFull3;
import com.zenvitor.android.ui.fragments.FragmentRegistrationFull4;
import com.zenvitor.android.ui.fragments.FragmentRegistrationFull5;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.fabric.sdk.android.services.concurrency.AsyncTask;
import okhttp3.Request;
import okhttp3.Response;

public class ActivityRegistrationFull extends HPActivityBase implements IAuthorizeListener, ILoginListener {
	/**
	 * Bundle keys for the saved step ordinal and the JSON form of the registration data; the
	 * intent extra read under activityKey is compared with the three step keys below.
	 */
	private final String fragmentKey = "Fragment";
	private final String dataKey = "Data";
	private final String registrationFull2Key = "registrationfull2";
	private final String registrationFull3Key = "registrationfull3";
	private final String registrationFull4Key = "registrationfull4";
	private final String fromKey = "from";
	private final String activityKey = "activity";

	/**
	 * Step now on screen, set by showStep after its commit call; its enum name is also the
	 * fragment tag, which is how currentFragment finds the visible step.
	 */
	private RegistrationTab currentTab;
	private DialogContainer dialog;
	private com.zenvitor.android.ui.custom.FullScreenProgress fullScreenProgress;
	/**
	 * Shared wizard state; steps hand back a RegistrationData in their callbacks, and bindFragment
	 * replaces this field with any non-null one it receives.
	 */
	private RegistrationData registrationData;

	/**
	 * Returns the current wizard data as is, with no redirect; it is null before onCreate sets it
	 * and stays null when onCreate closes the activity for lack of an account.
	 */
	public RegistrationData redirectToSplashIfNeeded(){
		return registrationData;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen that is already closing gets no layout or data.
		if (isFinishing())
			return;
		
		setContentView(R.layout.activity_registration_full);
		initFacebook();
		getServerClient();

		// onRestoreInstanceState runs after onCreate, so in a new instance the field is still null
		// here and is rebuilt from the account; with no account the wizard cannot run and the
		// activity closes.
		if (registrationData == null) {
			registrationData = createRegistrationData();
			if (registrationData == null){
				finish();
				return;
			}
		}
		// The starting step comes from the data's saved level; a later onRestoreInstanceState can
		// overwrite it before onResume shows it.
		currentTab = registrationData.getRegistrationLevel();
	}
	
	private void initFacebook() {
	}
	
	private void getServerClient() {
	}	
	
	/**
	 * Gives null when there is no account info, which onCreate treats as a reason to finish;
	 * otherwise the profile is copied into new wizard data.
	 */
	public RegistrationData createRegistrationData() {
		ProfileDetails acc = getAccountInfo();
		RegistrationData data;
		if (acc == null) {
			data = null;
		} else {
			data = new RegistrationData();
			data.loadFromProfile(acc);
		}
		return data;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume shows a step again: an extra naming step 2, 3 or 4 jumps there, any other
		// non-empty extra shows nothing, and a missing or empty extra shows currentTab. The intent
		// is kept, so the same jump happens again on each resume.
		Intent intent = getIntent();
		if (intent != null) {
			String extra = intent.getStringExtra(activityKey);
			if (extra != null && !"".equals(extra)) {
				if (registrationFull3Key.equals(extra)) {
					showStep(RegistrationTab.FULL3, registrationData);
				} else if (registrationFull4Key.equals(extra)) {
					showStep(RegistrationTab.FULL4, registrationData);
				} else if (registrationFull2Key.equals(extra)) {
					showStep(RegistrationTab.FULL2, registrationData);
				}
			} else {
				showStep(currentTab, registrationData);
			}
		} else {
			showStep(currentTab, registrationData);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as the ordinal, which equals value for every constant (0 to 4), so fromValue maps
		// it back on restore.
		outState.putInt(fragmentKey, currentTab.ordinal());
		if (registrationData != null)
			outState.putString(dataKey, RegistrationData.toJson(registrationData));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 when the key is absent, giving FULL1; fromValue throws for any value
		// outside 0 to 4.
		currentTab = RegistrationTab.fromValue(savedInstanceState.getInt(fragmentKey));
		if (savedInstanceState.containsKey(dataKey))
			registrationData = RegistrationData.fromJson(savedInstanceState.getString(dataKey));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The visible step gets the key first; back navigation here applies only when the fragment
		// did not consume it.
		boolean handled = false;
		Fragment fragment = currentFragment();
		if (fragment instanceof IFragmentBase)
			handled = ((IFragmentBase) fragment).onKeyEvent(keyCode, event);
		
		// Back on the first step asks whether to cancel; on steps two and three it returns to the
		// previous step.
		if (!handled && keyCode == KeyEvent.KEYCODE_BACK) {
			switch (currentTab) {
			case FULL1: {
				showCancelDialog();
				handled = true;
				break;
			}
			case FULL2: {
				showStep(RegistrationTab.FULL1, registrationData);
				handled = true;
				break;
			}
			case FULL3: {
				showStep(RegistrationTab.FULL2, registrationData);
				handled = true;
				break;
			}
			case FULL4: {
				showStep(RegistrationTab.FULL4, registrationData);
				handled = true;
				break;
			}
			case FULL5: {
				showStep(RegistrationTab.FULL5, registrationData);
				handled = true;
				break;
			}
			}
		}		
		// Keys nobody handled fall through to the default activity behavior.
		handled = handled || super.onKeyDown(keyCode, event);
		return handled;
	}	

	/**
	 * Builds the cancel prompt only when none exists. Both answers log a "Full Profile Cancel"
	 * event with the action and, when known, the step number.
	 */
	private void showCancelDialog() {
		if (dialog == null){
			dialog = Dialogs.create(this, null, ProgramHelper.getString(R.string.cancel_changes), 
									ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Action", "Yes");
					String stepName = currentStepName();
					if (!TextUtils.isEmpty(stepName))
						params.put("Step", stepName);
					AnalyticsTracker.logEventWithParams("Full Profile Cancel", params);
					// Yes keeps what the current step has gathered (photo on step one, fields on
					// step three), then submits with login false, so a successful save closes the
					// activity instead of authorizing.
					clearStepChanges();
					submitProfile(false);
				}
			}, null, null, ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Action", "No");
					String stepName = currentStepName();
					if (!TextUtils.isEmpty(stepName))
						params.put("Step", stepName);
					AnalyticsTracker.logEventWithParams("Full Profile Cancel", params);
				}
			});
			// Cancelable, so back or an outside touch dismisses it; the dismiss listener then
			// clears the field, letting the next request build a fresh dialog.
			dialog.setCancelable(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ActivityRegistrationFull.this.dialog =null;
				}
			});
		}
	}

	private void clearStepChanges() {
		// Only steps one and three have work to keep; the other steps need nothing here.
		Fragment currentStep = currentFragment();
		if (currentStep instanceof FragmentRegistrationFull1) 
			((FragmentRegistrationFull1) currentStep).savePhotoToProfile();
		else if (currentStep instanceof FragmentRegistrationFull3)
			((FragmentRegistrationFull3) currentStep).save();
	}

	private Fragment currentFragment() {
		// showStep tags each fragment with its enum name, so looking up currentTab's name finds
		// the current step; gives null while no tab is set.
		return currentTab != null ? getSupportFragmentManager().findFragmentByTag(currentTab.toString()) : null;
	}
	
	private String currentStepName() {
		// Turns the tab into its 1-based step number for analytics, for example FULL3 gives "3";
		// stays null when no tab is set.
		String stepName = null;
		if (currentTab != null){
			switch (currentTab) {
			case FULL1:
				stepName = "1";
				break;
			case FULL2:
				stepName = "2";
				break;
			case FULL3:
				stepName = "3";
				break;
			case FULL4:
				stepName = "4";
				break;
			case FULL5:
				stepName = "5";
				break;
			default:
				break;				
			}
		}
		return stepName;
	}

	@Override
	protected IFullScreenProgress createFullScreenProgress() {
		// Created on first request and the same instance returned afterwards.
		if (fullScreenProgress == null)
			fullScreenProgress = new com.zenvitor.android.ui.custom.FullScreenProgress(this);
		return fullScreenProgress;
	}		

	private void launchMainActivity(){
		Intent homeActivityIntent = new Intent(this, ProgramController.getMainActivityClass());
		// The flags clear the existing task so the main activity becomes its new root, and this
		// wizard is closed right after.
		homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(homeActivityIntent);
		finish();
	}

	private void showStep(RegistrationTab tabFull, RegistrationData args) {
		// Reuses a fragment already tagged for the step or creates one, then rebinds session, data
		// and listeners, because a reused instance may hold callbacks from an earlier binding.
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(tabFull.toString());
		if (fragment == null)
			fragment = createStepFragment(tabFull);

		// A fragment found by tag is only known to be a Fragment, hence the type check before
		// setting the session.
		if (fragment instanceof HPFragment)
			((HPFragment) fragment).setSession(getAccount());

		bindFragment(fragment, args);

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replacing under the step's tag is what lets later tag lookups and onKeyDown reach this
		// fragment.
		fragmentTransaction.replace(R.id.content_frame, fragment, tabFull.toString());
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
		// currentTab changes only after the commit call, so the saved state and back handling
		// follow the step just requested.
		currentTab = tabFull;
	}

	@Override
	protected TimedAction createServerClient() {
		// Groups a session timer and a profile timer for the current profile into one timed
		// action.
		return new TimedGroup(getProfile(),
				new SessionTimer(getProfile()),
				new ProfileTimer(getProfile()));
	}

	private Fragment createStepFragment(RegistrationTab tabFull) {
		// Each of the five enum values maps to its own step fragment; the default branch leaves
		// the result null.
		HPFragment fr = null;
		switch (tabFull) {
		case FULL1:
			fr = new FragmentRegistrationFull1();
			break;
		case FULL2:
			fr = new FragmentRegistrationFull2();
			break;
		case FULL3:
			fr = new FragmentRegistrationFull3();
			break;
		case FULL4:
			fr = new FragmentRegistrationFull4();
			break;
		case FULL5:
			fr = new FragmentRegistrationFull5();
			break;
		default:
		}
		return fr;
	}

	private void bindFragment(Fragment fragment, RegistrationData arg) {
		// A null argument keeps the previous shared data, yet it is still passed on to the step's
		// setter.
		if (arg != null)
			registrationData = arg;

		if (fragment instanceof FragmentRegistrationFull1) 
			bindFull1Listener((FragmentRegistrationFull1) fragment, arg);
		else if (fragment instanceof FragmentRegistrationFull2) 
			bindFull2Listener((FragmentRegistrationFull2) fragment, arg);
		else if (fragment instanceof FragmentRegistrationFull3) 
			bindFull3Listener((FragmentRegistrationFull3) fragment, arg);
		else if (fragment instanceof FragmentRegistrationFull4) 
			bindFull4Listener((FragmentRegistrationFull4) fragment, arg);
		else if (fragment instanceof FragmentRegistrationFull5) 
			bindFull5Listener((FragmentRegistrationFull5) fragment);
	}

	private void bindFull5Listener(FragmentRegistrationFull5 fragment) {
		// Step five either opens the trust and confirmation page of settings as the root of a new
		// task, or goes to the main screen; both paths close this activity.
		fragment.setListener(new FragmentRegistrationFull5.RegistrationFull5Listener() {
			@Override
			public void onProvideNow() {
				Intent intent = new Intent(ActivityRegistrationFull.this,
						ActivityNavigationSettings.class);
				intent.putExtra("currentTab",
						ActivityNavigationSettings.SettingsPage.TRUST_AND_CONFIRMATION.getValue());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
			@Override
			public void onProvideLater() {
				launchMainActivity();
			}
		});
	}

	private void bindFull3Listener(FragmentRegistrationFull3 fragment,
			RegistrationData arg) {
		// Step three can cancel, go back to step two, or continue to step four, each carrying the
		// data it returns.
		fragment.setRegistration(arg);
		fragment.setRegistrationListener(new FragmentRegistrationFull3.RegistrationListener() {
			@Override
			public void onCancel(RegistrationData sender) {
				showCancelDialog();
			}
			@Override
			public void onBack(RegistrationData sender) {
				showStep(RegistrationTab.FULL2, sender);
			}
			@Override
			public void onContinue(RegistrationData sender) {
				showStep(RegistrationTab.FULL4, sender);
			}
		});
	}

	private void bindFull4Listener(FragmentRegistrationFull4 fragment,
			RegistrationData arg) {
		// The registration passed to onUpdateAccount is not read, because submitProfile works from
		// the shared field; login true starts the save and authorization chain.
		fragment.setRegistration(arg);
		fragment.setListener(new FragmentRegistrationFull4.RegistrationFull4Listener() {
			@Override
			public void onBackPressed(RegistrationData registration) {
				showStep(RegistrationTab.FULL3, registration);
			}
			@Override
			public void onUpdateAccount(RegistrationData registration) {
				submitProfile(true);
			}
		});
	}
	
	private void submitProfile(final boolean login) {
		// Progress is shown first and hidden again on every failure path. Without a local avatar,
		// or when the avatar already has an uploaded URL, the profile is saved at once; otherwise
		// the avatar is uploaded and the save runs from the upload callback.
		try {
			showProgress(true);
			final ProfileUpdate profile = getSession();
			if (profile == null) {
				showProgress(false);
				Toast.makeText(this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
				return;
			}

			final ProfileContext context = getProfile();

			// fill
			ProfileUpdate newProfile = registrationData.fillProfile(profile, context);
			if (newProfile == null) {
				showProgress(false);
				Toast.makeText(this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
				return;
			}

			final String avatar = registrationData.getPhotoLocal();
			if (TextUtils.isEmpty(avatar) || !TextUtils.isEmpty(registrationData.getPhotoUrl())){				
				ensureHomeArea(newProfile);
				commitTravelProfile();
				saveProfileInBackground(newProfile, login);				
				return;
			}

			File file = new File(avatar);
			// The upload takes the file paired with the integer 4; the same 4 is the bit cleared
			// from the update flags when the avatar is skipped below.
			Pair<File, Integer> avatarPair = new Pair<File, Integer>(file, Integer.valueOf(4));
			final ProfileUpdate finalNewProfile = newProfile;
			SessionManager.uploadAvatar(avatarPair, new TextCallback() {
				@Override
				public void onTextReceived(String imageUrl) {
					if (!TextUtils.isEmpty(imageUrl)) {
						try {
							finalNewProfile.setPhotoUrl(imageUrl);
							ensureHomeArea(finalNewProfile);
							commitTravelProfile();
							saveProfileInBackground(finalNewProfile, login);
						} catch (Exception e) {
							Toast.makeText(ActivityRegistrationFull.this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
							showProgress(false);
							AppLogger.logUntaggedError(e);
						}
					} else {
						AppLogger.logDebug("Can't upload avatar");
						// With login, a failed upload stops and offers Retry, which runs the whole
						// submit again; without login, the profile is saved without its avatar
						// instead.
						if (login) {
							showProgress(false);
							if (dialog == null) {
								dialog = Dialogs.create(ActivityRegistrationFull.this, null, ProgramHelper.getString(R.string.cant_upload_avatar),
										ProgramHelper.getString(R.string.retry), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												submitProfile(login);
											}
										}, null, null, ProgramHelper.getString(R.string.ok), null);
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										ActivityRegistrationFull.this.dialog =null;
									}
								});
							}
						} else {
							// Bypass avatar
							finalNewProfile.setUpdateFlags(registrationData.getRegFields() & (~4));
							saveProfileInBackground(finalNewProfile, login);
						}
					}
				}
			}, context);
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
			showProgress(false);
			Toast.makeText(this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
		}
	}

	private void bindFull2Listener(FragmentRegistrationFull2 fragment,
			RegistrationData arg) {
		// Step two can cancel, go on to step three, or go back to step one.
		fragment.setController(arg);
		fragment.setNavigationListener(new FragmentRegistrationFull2.NavigationListener() {
			@Override
			public void onCancel(RegistrationData registration) {
				showCancelDialog();
			}

			@Override
			public void onNext(RegistrationData registration) {
				showStep(RegistrationTab.FULL3, registration);

			}

			@Override
			public void onBack(RegistrationData registration) {
				showStep(RegistrationTab.FULL1, registration);
			}
		});
	}

	private void bindFull1Listener(FragmentRegistrationFull1 fragment, RegistrationData arg) {
		fragment.setProfile(arg);
		fragment.setListener(new FragmentRegistrationFull1.RegistrationListener() {
			@Override
			public void onCancel(RegistrationData sender) {
				showCancelDialog();
			}
			@Override
			public void onNext(final RegistrationData registration) {
				// Leaving step one starts the avatar upload early, unless an upload is already
				// running or a URL exists, so the user does not wait for it.
				final String avatar = registration.getPhotoLocal();
				if (!registration.getPhotoLoading() && !TextUtils.isEmpty(avatar) && TextUtils.isEmpty(registration.getPhotoUrl())) {
					registration.setPhotoLoading(true);
					File file = new File(avatar);
					Pair<File, Integer> avatarPair = new Pair<>(file, Integer.valueOf(4));
					SessionManager.uploadAvatar(avatarPair, new TextCallback() {
						@Override
						public void onTextReceived(String imageUrl) {
							// The URL is stored only if the shared data is still loading the same
							// local file, so an old upload cannot overwrite a photo chosen in the
							// meantime.
							if (!TextUtils.isEmpty(imageUrl) && registrationData != null && registrationData.getPhotoLoading() &&
									registrationData.getPhotoLocal() != null && registrationData.getPhotoLocal().equals(avatar)) {
								registrationData.setPhotoUrl(imageUrl);
							}
						}
					}, getProfile());
				}
				
				// Moves on without waiting for the upload; if no URL has arrived by the time of
				// submit, submitProfile uploads again.
				showStep(RegistrationTab.FULL2, registration);
			}

			@Override
			public void onLoadingChanged(boolean isLoading) {
				// Progress changes reported by step one are shown on this activity's overlay.
				showProgress(isLoading);
			}
		});
	}

	private void ensureHomeArea(ProfileUpdate profile) {
		// The list starts empty, so a non-empty photo URL yields a one-item photo list with
		// zero-sized image info, while an empty URL yields an empty list.
		List<ImageInfo> homeImages = new ArrayList<>();
		String avatar = profile.getPhotoUrl();
		if (!TextUtils.isEmpty(avatar)) {
			if (homeImages.size() != 0) {
				boolean hasAvatar = false;
				for (ImageInfo image : homeImages) {
					if (image.getUrl().compareTo(avatar) == 0) {
						hasAvatar = true;
						break;
					}
				}
				if (!hasAvatar)
					homeImages.add(new ImageInfo(avatar, 0, 0, 0));
			} else {
				homeImages.add(new ImageInfo(avatar, 0, 0, 0));
			}
		} else if (homeImages.size() > 0) {
			ImageInfo image = homeImages.get(0);
			String imageUrl = image.getUrl();
			if (!TextUtils.isEmpty(imageUrl))
				profile.setPhotoUrl(imageUrl);
		}
		profile.setPhotoList(homeImages);
	}

	private void saveProfileInBackground(final ProfileUpdate profile, final boolean login) {
		// doInBackground returns isSessionValid for the profile, or false when anything throws,
		// and onPostExecute treats false as a connection failure.
		new AsyncTask<ProfileUpdate, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(ProfileUpdate... params) {
				boolean result = false;
				try {
					ProfileUpdate profile = params[0];
					if (login) {
						// For login, the profile is marked with update request 2, and missing
						// language and location entries are filled in before validation.
						profile.setUpdateRequest(2);
						ensureProfileDefaults(profile);
					}
					result = isSessionValid(profile);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
				return result;
			}

			private void ensureProfileDefaults(ProfileUpdate profile) {
				// Fills four slots when they are empty: the native list (type 1), the learn list
				// (type 2), the current location (type 3) and the public base (type 4). Lists that
				// already have entries are only deduplicated by locale.
				if (profile == null)
					return;

				List<MomentFilter> filter1 = new ArrayList<>(profile.getLangsNative());
				List<MomentFilter> filter2 = new ArrayList<>(profile.getLangsLearn());
				MomentFilter filter3 = profile.getCurrentLocation();
				MomentFilter filter4 = profile.getLangsPb();

				// Only the first entry's locale decides whether a list counts as empty, so a list
				// whose first locale is empty gets a default entry appended.
				String locale1 = filter1.size() == 0 ? "" : filter1.get(0).getLocale();
				String locale3 = (filter3 == null) ? "" : filter3.getLocale();
				String locale2 = (filter2.size() == 0) ? "" : filter2.get(0).getLocale();
				String locale4 = (filter4 == null) ? "" : filter4.getLocale();

				String defaultLocale = AppLanguageHelper.getSupportedDefaultLanguage();
				// An empty native list gets the app's supported default language with rating 5;
				// otherwise the first native locale becomes the base for the public slot.
				if (TextUtils.isEmpty(locale1)) {
					MomentFilter filter = new MomentFilter();
					filter.setLocale(defaultLocale);
					filter.setRating(5);
					filter.setType(1);
					filter1.add(filter);
					profile.setLocationList(filter1);
				} else {
					// Keeps the first entry for each locale, for example locales [en, de, en]
					// become [en, de] and the list is written back; with no duplicates nothing is
					// written.
					Set<String> set = new HashSet<>();
					List<MomentFilter> temp = new ArrayList<>();
					boolean fixit = false;
					for (MomentFilter filter : filter1) {
						if (set.add(filter.getLocale()))
							temp.add(filter);
						else
							fixit = true;
					}
					if (fixit)
						profile.setLocationList(new ArrayList<>(temp));
					defaultLocale = locale1;
				}

				if (TextUtils.isEmpty(locale4)) {
					String fallback = defaultLocale;

					// The public slot uses the base locale if it has a translation for the
					// profile, and the fallback language otherwise.
					if (!AppLanguageHelper.hasTranslation(defaultLocale, getProfile()))
						fallback = AppLanguageHelper.getFallbackLanguage();

					MomentFilter filter = new MomentFilter();
					filter.setLocale(fallback);
					filter.setType(4);
					profile.setPublicBaseLocation(filter);
				}

				if (TextUtils.isEmpty(locale2)) {
					// An empty learn list gets the fallback language with rating 5.
					String fallback = AppLanguageHelper.getFallbackLanguage();
					MomentFilter filter = new MomentFilter();
					filter.setLocale(fallback);
					filter.setRating(5);
					filter.setType(2);
					filter2.add(filter);
					profile.setLocations(filter2);
				} else {
					Set<String> set2 = new HashSet<>();
					List<MomentFilter> temp2 = new ArrayList<>();
					boolean fixit2 = false;
					for (MomentFilter filter : filter2) {
						if (set2.add(filter.getLocale()))
							temp2.add(filter);
						else
							fixit2 = true;
					}
					if (fixit2)
						profile.setLocations(new ArrayList<>(temp2));
				}

				if (TextUtils.isEmpty(locale3)) {
					// An empty current location gets the user's translation language with rating
					// 5.
					String locale = AppLanguageHelper.getUserTranslation(getProfile());
					MomentFilter filter = new MomentFilter();
					filter.setLocale(locale);
					filter.setRating(5);
					filter.setType(3);
					profile.setCurrentLocation(filter);
				}
			}

			@Override
			protected void onPostExecute(Boolean changed) {
				super.onPostExecute(changed);
				// After a successful save with login, credentials authorization starts and reports
				// back through onResult; without login the activity closes. On failure a
				// connection message is shown, and only a non-login run closes, so the user can
				// retry step four.
				if (changed) {
					if (login) {
						try {
							CredentialsAuthorize authorize = (CredentialsAuthorize) AuthorizeFactory.getInstance().getCredentialsAuthorize();
							authorize.authorize(ActivityRegistrationFull.this);
							authorize.finishWithProfile(getAccountInfo());
						} catch (Exception e) {
							AppLogger.logUntaggedError(e);
							showProgress(false);
							Toast.makeText(ActivityRegistrationFull.this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
						}
					} else {
						showProgress(false);
						finish();
					}
				} else {
					showProgress(false);
					Toast.makeText(ActivityRegistrationFull.this, ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
					if (!login)
						finish();
				}
			}
		}.executeOnExecutor(ThreadPools.executor, profile);
	}

	/**
	 * Each value equals the constant's ordinal, so ordinals saved in onSaveInstanceState come back
	 * unchanged through fromValue.
	 */
	public static enum RegistrationTab {
		FULL1(0),
		FULL2(1),
		FULL3(2),
		FULL4(3),
		FULL5(4);

		public final int value;
		private RegistrationTab(int value) {
			this.value = value;
		}

		public static RegistrationTab fromValue(int value) {
			RegistrationTab result = null;
			// Linear search over the five constants; any other number, for example 5, throws
			// IllegalArgumentException.
			for (RegistrationTab eregistrationfulltab : RegistrationTab.values()) {
				if (eregistrationfulltab.value == value) {
					result = eregistrationfulltab;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("ERegistrationFullTabs - fromInt");
			return result;
		}
	}

	/**
	 * Receives the account fetched after authorization. A failed result shows its message if one
	 * is set; an authorized account with status 1 moves on to step five, and anything else shows a
	 * connection message. Progress is hidden on every path.
	 */
	private CentralListener accountListener = new CentralListener() {
		@Override
		public void onAccountLoaded(AccountInfo accountInfo) {
			try {
				if (!accountInfo.getResult().isSuccess()){
					showProgress(false);
					if (!TextUtils.isEmpty(accountInfo.getResult().getMessage()))
						Toast.makeText(ActivityRegistrationFull.this, accountInfo.getResult().getMessage(), Toast.LENGTH_SHORT).show();
				}
				if (accountInfo.isAuthorized() && getAccountInfo().getStatus() == 1) {
					showProgress(false);
					showStep(RegistrationTab.FULL5, registrationData);
				} else {
					showProgress(false);
					Toast.makeText(ActivityRegistrationFull.this, ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();					
				}
			} catch (Exception e) {
				showProgress(false);
				AppLogger.logUntaggedError(e);
				Toast.makeText(ActivityRegistrationFull.this, ProgramHelper.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
			}
		}
	};	
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onResult(Class type, int result, Object data) {
		// Only credentials authorization results are handled: result 4 carries an Integer
		// progress, shown while it is above 0; result 3 carries ProfileDetails, whose account
		// details are then fetched into accountListener.
		if (type.equals(CredentialsAuthorize.class)) {
			if (result == 4) {
				int progress = (Integer) data;
				showProgress(progress > 0);
			} else if (result == 3) {
				showProgress(true);
				SessionManager.fetchAccountDetails((ProfileDetails)data, accountListener);
			}
		}
	}
	
	private void commitTravelProfile()
	{
		// Sends travel and hosting areas with the CommitTravelProfileExternal action. The ideal
		// travel entry plus the ideal travel list are joined into a comma-separated string of area
		// ids, and hosting places are joined the same way; in both, entries with a null or empty
		// country are skipped.
		IdealTravelBean ideaTravel = registrationData.getTravelIdeal();
		
		ArrayList<IdealTravelBean> travelList_list = new ArrayList<IdealTravelBean>();
		if(null!=ideaTravel)
		{
			travelList_list.add(ideaTravel);
		}
		if(null != registrationData.getIdealTravelList()&&registrationData.getIdealTravelList().size()>0)
		{
			travelList_list.addAll(registrationData.getIdealTravelList());
		}
  	    
  	    StringBuffer strtravelList = new StringBuffer();
  	    if (travelList_list != null&&travelList_list.size()>0) {
            int travelSize = travelList_list.size();
          
            for (int i = 0; i < travelSize; i++) {
                // A comma goes in only once something has been written, for example countries set,
                // empty, set with area ids 10, 11, 12 give "10,12".
                if(strtravelList.length()>0){
                    if(travelList_list.get(i).getCountry() != null && !"".equals(travelList_list.get(i).getCountry())){
                        strtravelList.append(",").append(travelList_list.get(i).getAreaId());
                    }
                }
                else{
                    if(travelList_list.get(i).getCountry() != null && !"".equals(travelList_list.get(i).getCountry())){
                        strtravelList.append(travelList_list.get(i).getAreaId());
                    }
                }
            }
        }
  	    
  	    ArrayList<IdealTravelBean> hostingPlaces = (ArrayList<IdealTravelBean>) registrationData.getHostingPlaces();
  	    StringBuffer strhostingPlaces = new StringBuffer();
        if (hostingPlaces != null&&hostingPlaces.size()>0) {
        	// A non-empty hosting list adds 1024 to the reg fields even when every entry is
        	// skipped for lack of a country.
        	registrationData.addRegFields(1024);
            int travelSize = hostingPlaces.size();
           
            for (int i = 0; i < travelSize; i++) {
                if(strhostingPlaces.length()>0){
                    if(hostingPlaces.get(i).getCountry() != null && !"".equals(hostingPlaces.get(i).getCountry())){
                        strhostingPlaces.append(",").append(hostingPlaces.get(i).getAreaId());
                    }
                }
                else{
                    if(hostingPlaces.get(i).getCountry() != null&& !"".equals(hostingPlaces.get(i).getCountry())){
                        strhostingPlaces.append(hostingPlaces.get(i).getAreaId());
                    }
                }
            }
        }
        
        String offerService ="";
        // A non-empty offered service adds 2048 to the reg fields and is sent as hostService.
        if(null != registrationData.getOfferService()&&!"".equals(registrationData.getOfferService()))
        {
        	registrationData.addRegFields(2048);
        	offerService = registrationData.getOfferService();
        }
 	   
 	   // The signature is built from the profile and the action name and goes out with the
 	   // request.
 	   String secret = DisplayFormatter.buildSignature(getProfile(), "CommitTravelProfileExternal");
 	   RequestParams params= new RequestParams();
 	   params.put("BundleID", My.Application.getBundleId());
 	   // The session id is added only when it is present and non-empty.
 	   if (null!=AppUtils.getSessionId(ActivityRegistrationFull.this)&&!"".equals(AppUtils.getSessionId(ActivityRegistrationFull.this))) {
		    params.put("session", AppUtils.getSessionId(ActivityRegistrationFull.this));
	   }
 	   
 	   HttpClientManager.getInstance().addCommonHeaders(params);
 	  // With hosting areas, hostAreaId and hostService are also sent, and the response sets both
 	  // static flags to its success. Without them only the travel areas go out, debugFlag is
 	  // cleared and enabledFlag follows success.
 	  if(null!=strhostingPlaces.toString()&&!"".equals(strhostingPlaces.toString()))
 	  {
	 	   HttpClientManager.url(AppUtils.getApiBaseUrl())
	 		  .tag(this)
	          .addParam("signature", secret)
	          .addParam("action", "CommitTravelProfileExternal")
	 	      .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
	          .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
	          .setMode(RequestMode.DEFAULT)
	          .addParam("AreaIdTravelTo", strtravelList.toString())
	          .addParam("hostAreaId", strhostingPlaces.toString())
	          .addParam("hostService", offerService)
	          .execute(new JsonCallback<AddBean>(AddBean.class) {
	 			
	 			@Override
	 			public void onResponse(boolean isFromCache,AddBean body, Request request,
	 					Response response) {
	 				if(null!=response){
	 	 	 				if(response.isSuccessful()==true){
	 	 	 					RegistrationData.debugFlag = true;
	 	 	 					RegistrationData.enabledFlag = true;
	 	 	 			   }
	 	 	 			   else
	 	 	 				{
	 	 	 				RegistrationData.debugFlag = false;
	 	 	 				RegistrationData.enabledFlag = false;
	 	 	 				}
	 	 	 			}
	 			}
	 		});
 	  }
 	  else{
 		 HttpClientManager.url(AppUtils.getApiBaseUrl())
			  .tag(this)
	          .addParam("signature", secret)
	          .addParam("action", "CommitTravelProfileExternal")
	 	      .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
	          .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
	          .setMode(RequestMode.DEFAULT)
	          .addParam("AreaIdTravelTo", strtravelList.toString())
	          .execute(new JsonCallback<AddBean>(AddBean.class) {
				
				@Override
				public void onResponse(boolean isFromCache,AddBean body, Request request,
						Response response) {
					if(null!=response){
 	 			        RegistrationData.debugFlag = false;
 	 			   	    if(response.isSuccessful()==true){
 	 			   	    	RegistrationData.enabledFlag = true;
 	 			   	    }
 	 			   	    else{
 	 			   	    	RegistrationData.enabledFlag = false;
 	 			   	    }
 	 				}
				}
			});
 	  }
	}


}
