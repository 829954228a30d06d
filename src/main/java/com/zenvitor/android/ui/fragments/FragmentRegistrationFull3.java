/*
 * Drives one page of a multi-step registration: the user picks a native language, attaches spoken
 * languages, and chooses an ideal trip plus extra travel places, all stored in a shared
 * RegistrationData passed in through setRegistration or built by getRegistration. Places are
 * picked in ActivityGetLocation, started with "activity" and "from" extras, and come back in
 * onResume, which reads the parcelled location from the host activity's intent, turns it into
 * IdealTravelBean entries and records them as plans. Native and spoken languages are chosen in two
 * dialogs, and isDialogShowing stops either one from opening while a dialog is up. onPause closes
 * the dialogs, writes the spoken languages back and clears pending locations, and Continue, Back
 * and Cancel go to a RegistrationListener.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterLanguage;
import com.zenvitor.android.adapters.AdapterNativeLanguages;
import com.zenvitor.android.adapters.AdapterTravelVisit;
import com.zenvitor.android.bean.IdealTravelBean;
import com.zenvitor.android.common.controllers.IViewLanguage;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.controllers.AddLanguageController;
import com.zenvitor.android.controllers.AdapterContainer;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ContainerShownWaiter;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.SectionalAdapterEmpty;
import com.zenvitor.android.help_classes.json.RegistrationData;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.ui.activities.ActivityGetLocation;
import com.zenvitor.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentRegistrationFull3 extends HPFragment implements View.OnClickListener, IFragmentBase {

	/**
	 * Decides which registration field getCurrentLanguageCode reads when preselecting a picker
	 * row; only LANGUAGE_NATIVE is assigned in this class, and the list click handler writes a
	 * choice only in that mode.
	 */
	private enum LanguageMode
	{
		LANGUAGE_NATIVE,
		LANGUAGE_LEARNING,
	}
	
	/**
	 * Holds the result of the most recent registration.addPlan call in onResume; an "addmore" bean
	 * reaches travelVisitAdapter only when this is true.
	 */
	private boolean isLocationAdded = false;
	private AdapterContainer visitContainer;
	private AdapterTravelVisit travelVisitAdapter;
	/**
	 * visitAreaIds and visitLocations are kept index-aligned: a "visit" result replaces index 0 of
	 * both, an "addmore" result is appended to both, and clearLocations empties both on pause.
	 */
	private ArrayList<String> visitAreaIds = new ArrayList<String>();
	private ArrayList<ActivityGetLocationData> visitLocations = new ArrayList<ActivityGetLocationData>();
	/**
	 * Reset on every resume and set only when an incoming location's source is not yet a plan
	 * name; it gates the bean conversion loop.
	 */
	private boolean hasNewLocation = false;
	private boolean isVisitRequest = false;
	//views
	private View backButton;
	private View visitPanel;
	private ScrollView scrollView;
	private View updateAccountButton;
	private View nativeLangPanel;
	private View cancelImage;
	private View addSpeakLanguageButton;
	private View addPlaceButton;
	private TextView visitText;
	private ImageView visitImage;
	private ImageView nativeLangImage;
	private TextView nativeLangText;
	private RelativeLayout buttonsPanel;
	private RegistrationData registration;
	private RegistrationListener listener;
	//dialogs
	private DialogContainer addLanguageDialog;
	private DialogContainer pickerDialog;
	private DialogView languageDialogView;
	private SectionalListView languageList;
	/**
	 * Set before either language dialog opens and cleared by each dialog's dismiss listener, so a
	 * second tap while a dialog is open does nothing.
	 */
	private boolean isDialogShowing;
	/**
	 * The language whose flag updates drive nativeLangImage; showSelectedLanguage detaches
	 * flagListener from the old item before attaching it to the new one, so only the current
	 * choice changes the image.
	 */
	private LanguageItem selectedLanguage;
	private LanguageMode languageMode;
	private AddLanguageController addLanguageController;
	private AdapterNativeLanguages nativeLanguagesAdapter;
	private AdapterContainer speakLanguagesContainer;

	/**
	 * Applies a flag that finishes loading after the native language was shown; a null flag leaves
	 * the current image in place.
	 */
	private IViewLanguage flagListener = new IViewLanguage() {
		@Override
		public void onFlagLoaded(BitmapDrawable flag) {
			if (flag != null) {
				nativeLangImage.setImageDrawable(flag);
			}
		}
	};

	/**
	 * Handed out by getSpeakHandler; a message with arg1 == 1 shows the add-spoken-language button
	 * again, and other arg1 values are ignored.
	 */
	private Handler speakLanguageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case 1:
				addSpeakLanguageButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Handed out by getVisitHandler; for arg1 == 1, msg.obj must be non-null, and its string form
	 * is the plan name removed from the registration before the add place button is shown again.
	 */
	private Handler visitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case 1:
				registration.removePlan(msg.obj.toString());
				addPlaceButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout parameters are not resolved against
		// container.
		View view = inflater.inflate(R.layout.fragment_registration_full_3, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: setListeners registers on the fields bindViews fills and then calls
		// updateViews, which uses the adapters bindViews creates.
		bindViews(view);
		setListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.logEventTimed("Show Full Reg Page 3", true);

		// Cleared here so only a location delivered with this resume can trigger the conversion
		// below.
		hasNewLocation = false;

		//requesting for adding new visit
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			String calledActivity = intent.getStringExtra("activity");
			String extrasActivity = intent.getStringExtra("from");
			if (intent.getExtras() != null) {
				ActivityGetLocationData extras = intent.getExtras().getParcelable("location");
				// A missing "from" becomes the empty string so the equals checks below do not
				// throw and simply match neither mode.
				if (extrasActivity == null) {
					extrasActivity = "";
				}
				if (calledActivity != null && !"".equals(calledActivity)) {

					if ("registrationfull3".equals(calledActivity)) {
						if (extras != null) {
							if(extrasActivity.equals("visit")) {

								if (extras.getSource() !=  null && !"".equals(extras.getSource())) {

									// A source that is already a plan name is rejected with a
									// toast, which keeps plans unique by source.
									if (!registration.getPlanNames().contains(extras.getSource())) {
										// The ideal trip replaces the entry at index 0 instead of
										// stacking; for example pending [A, B] with a new visit C
										// becomes [C, B].
										if (visitAreaIds != null && visitAreaIds.size() > 0){
											visitAreaIds.remove(0);
											visitLocations.remove(0);
										}

										visitAreaIds.add(0, extras.getSource());
										visitLocations.add(0, extras);
										hasNewLocation = true;
									} else {
										Toast.makeText(ProgramHelper.getContext(), getString(R.string.you_have_created_plan), Toast.LENGTH_SHORT).show();
									}

								}



							}
							else if(extrasActivity.equals("addmore")){

								if (extras.getSource() !=  null && !"".equals(extras.getSource())) {
									if (!registration.getPlanNames().contains(extras.getSource())) {
										// Additional places go to the end of both lists, after any
										// ideal trip at index 0.
										visitAreaIds.add(extras.getSource());
										visitLocations.add(extras);
										hasNewLocation = true;
									} else {
										Toast.makeText(ProgramHelper.getContext(), getString(R.string.you_have_created_plan), Toast.LENGTH_SHORT).show();
									}
								}

							}

							// Conversion runs only with one to three pending locations; a fourth
							// pending entry skips the whole loop.
							if(hasNewLocation && visitLocations != null && visitLocations.size() > 0 && visitLocations.size() < 4){
								IdealTravelBean bean = null;


								// Each pending location is converted and passed to addPlan on
								// every pass, not only the newest one; a null entry is skipped for
								// conversion, but the mode handling after it still runs.
								for(int j = 0, count = visitLocations.size(); j < count; j++) {
									if (visitLocations.get(j) != null){
										bean = new IdealTravelBean();
										ActivityGetLocationData data = visitLocations.get(j);

										// The type sets how many address levels are copied: 0 is
										// country only, 1 adds the region as province, 2 adds
										// getCountryCode as city, and 3 adds the district; any
										// other type sets no fields on the bean.
										if (data.getType() == 0) {
											bean.setCountry(data.getAddress());
											bean.setProvince("");
											bean.setCity("");
											bean.setDist("");
											bean.setAreaId(data.getSource());
										} else if (data.getType() == 1) {
											bean.setCountry(data.getAddress());
											bean.setProvince(data.getRegion());
											bean.setCity("");
											bean.setDist("");
											bean.setAreaId(data.getSource());
										} else if (data.getType() == 2) {
											bean.setCountry(data.getAddress());
											bean.setProvince(data.getRegion());
											bean.setCity(data.getCountryCode());
											bean.setDist("");
											bean.setAreaId(data.getSource());
										} else if (data.getType() == 3) {
											bean.setCountry(data.getAddress());
											bean.setProvince(data.getRegion());
											bean.setCity(data.getCountryCode());
											bean.setDist(data.getDistrict());
											bean.setAreaId(data.getSource());
										}

										// Registers the bean under its source; the boolean result
										// decides below whether an addmore bean joins the visit
										// list.
										isLocationAdded = registration.addPlan(data.getSource(), bean);
									}
									// In visit mode the bean becomes the registration's ideal trip
									// and fills the top panel; otherwise it joins the extra visits
									// only if addPlan accepted it.
									if (extrasActivity.equals("visit")) {
										registration.setTravelIdeal(bean);
										showVisit(bean);
									} else if (isLocationAdded) {
										// The extra-visit list is capped at three entries, and
										// addVisitsToData copies the adapter's list back into the
										// registration.
										if (travelVisitAdapter.getVisits().size() < 3) {
											travelVisitAdapter.addVisit(bean);
											addVisitsToData();
										}
									}
								}

							}
						}
						// consume the request so it is not handled again on the next resume
						intent.putExtra("activity", "");
					}
				}
			}
		}

		// check whether it has ideal trip or not
		if (registration.getTravelIdeal() != null)
			showVisit(registration.getTravelIdeal());

		// check whether it has additional ideal trips or not
		if(registration.getIdealTravelList() != null && registration.getIdealTravelList().size() > 0) {
			travelVisitAdapter.setVisits(registration.getIdealTravelList());
		}

		// with three or more visits the add place button is hidden
		if(travelVisitAdapter.getCount() < 3) {
			addPlaceButton.setVisibility(View.VISIBLE);
		} else {
			addPlaceButton.setVisibility(View.GONE);
		}

	}

	private void bindViews(View v) {
		backButton = v.findViewById(R.id.btnBack);
		// The scroll view id comes from the design support library's R class, not from the app's
		// own R.
		scrollView = (ScrollView) v.findViewById(android.support.design.R.id.scrollView);
		nativeLangPanel = v.findViewById(R.id.pnlNativeLang);
		nativeLangImage = (ImageView) v.findViewById(R.id.imgNativeLang);
		nativeLangText = (TextView) v.findViewById(R.id.txtNativeLang);
		cancelImage = v.findViewById(R.id.imgCancel);
		updateAccountButton = v.findViewById(R.id.btnUpdateAccount);
		addSpeakLanguageButton = v.findViewById(R.id.btnAddSpeakLanguage);
		// The field is reassigned in the next statement, so it ends up holding the second
		// instance, the one bound to speakLanguagesContainer.
		nativeLanguagesAdapter = new AdapterNativeLanguages(getProfile(), ProgramHelper.getContext(), true,
				true, R.layout.layout_native_laguage_short, AdapterNativeLanguages.SOURCE_REGISTRATION);
		// getView() already returns the inflated view here because the fragment stores it before
		// onViewCreated is called.
		speakLanguagesContainer = new AdapterContainer((LinearLayout)getView().findViewById(R.id.lvSpeakLanguages));
		speakLanguagesContainer.setAdapter(nativeLanguagesAdapter = new AdapterNativeLanguages(getProfile(), ProgramHelper.getContext(), true,
				true, R.layout.layout_native_laguage_short, AdapterNativeLanguages.SOURCE_REGISTRATION));

		visitContainer = new AdapterContainer((LinearLayout)getView().findViewById(R.id.lvVisit));
		visitContainer.setAdapter(travelVisitAdapter = new AdapterTravelVisit(getProfile(), ProgramHelper.getContext(), true, true, R.layout.layout_travel_place, this));
		buttonsPanel = (RelativeLayout) v.findViewById(R.id.pnlButtons);
		visitPanel = v.findViewById(R.id.pnlVisit);
		visitText = (TextView) v.findViewById(R.id.textVisit);
		visitImage = (ImageView) v.findViewById(R.id.imgVisit);
		addPlaceButton = v.findViewById(R.id.btnAddPlace);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		nativeLangPanel.setOnClickListener(this);
		updateAccountButton.setOnClickListener(this);
		addSpeakLanguageButton.setOnClickListener(this);
		cancelImage.setOnClickListener(this);
		visitPanel.setOnClickListener(this);
		addPlaceButton.setOnClickListener(this);

		// Running updateViews here applies a registration that was set before the views existed.
		updateViews();
	}

	private void updateViews() {
		// setRegistration can run before binding, when backButton is still null, and binding can
		// run before a registration exists; whichever runs second fills the views.
		if (registration == null || backButton == null) {
			return;
		}
		ProfileContext profile = getProfile();
		if (profile == null) {
			return;
		}
		if(registration.getTravelIdeal() != null)
			showVisit(registration.getTravelIdeal());
		if(registration.getIdealTravelList() != null && registration.getIdealTravelList().size() > 0) {
			travelVisitAdapter.setVisits(registration.getIdealTravelList());
		}
		// The native language is shown only when its code is non-empty, built from the profile
		// cache's primary entry for that code.
		if (!TextUtils.isEmpty(registration.getNativeLang()))
			showSelectedLanguage(new LanguageItem(profile, profile.getCacheHelper().getPrimaryItem(registration.getNativeLang()), true));
		// The spoken-language adapter is filled from the registration, so saveAttachedLanguages
		// later writes back whatever the user changed.
		nativeLanguagesAdapter.setLanguages(registration.getSpeakLangs());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Open dialogs are dismissed so none of them stays up while the fragment is paused.
		if (pickerDialog != null) {
			pickerDialog.dismiss();
		}
		if (addLanguageDialog != null) {
			addLanguageDialog.dismiss();
		}
		AnalyticsTracker.endTimedEvent("Show Full Reg Page 3");
		// Spoken languages are saved first, then the pending location lists are emptied so the
		// next resume handles only a newly delivered location.
		saveAttachedLanguages();
		clearLocations();
	}

	private void saveAttachedLanguages() {
		if (registration != null) {
			// The analytics event fires only when the adapter holds more languages than the
			// registration: 1 stored and 3 in the adapter logs it, 3 stored and 1 in the adapter
			// does not, yet the adapter's list is written back in both cases.
			if (registration.getSpeakLangs().size() != nativeLanguagesAdapter.getLanguages().size()) {
				if (registration.getSpeakLangs().size() < nativeLanguagesAdapter.getLanguages().size()) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Action", "Attached languages");
					AnalyticsTracker.logEventWithParams("Optional Full Reg Page 3", params);
				}
			}
			registration.setSpeakLangs(nativeLanguagesAdapter.getLanguages());
		}
	}

	/**
	 * Lets the host store the spoken languages without waiting for a pause.
	 */
	public void save() {
		saveAttachedLanguages();
	}

	private void addVisitsToData() {
		// A null or empty adapter list leaves the registration's stored list unchanged, so this
		// path cannot clear it.
		if(travelVisitAdapter != null && travelVisitAdapter.getVisits() != null
				&& travelVisitAdapter.getVisits().size() > 0) {
			registration.setIdealTravelList(travelVisitAdapter.getVisits());
		}
 	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by comparing the clicked view's id with each bound view's id.
		if (v.getId() == updateAccountButton.getId()) {
			if (!validateForm()){
				return;
			}
			saveAttachedLanguages();
			if(listener != null) {
				// getRegistration returns the same field passed to onContinue, so both flags are
				// set on the object the listener receives.
				RegistrationData r = getRegistration();
				r.addRegFields(512);
				r.addRegFields(32);
				listener.onContinue(registration);
			}

		} else if (v.getId() == backButton.getId()) {
			if(listener != null) {
				listener.onBack(registration);
			}
		} else if (v.getId() == nativeLangPanel.getId()){
			showNativeLanguagePicker();
		} else if (v.getId() == addSpeakLanguageButton.getId()){
			showAddLanguageDialog();
		} else if (v.getId() == cancelImage.getId()){
			if(listener != null) {
				listener.onCancel(registration);
			}
		} else if (v.getId() == visitPanel.getId()) {
			isVisitRequest = true;
			// Starts the location picker with the extras that onResume later matches to treat the
			// result as the ideal trip.
			Intent i = new Intent(getActivity(), ActivityGetLocation.class);
			i.putExtra("activity", "registrationfull3");
			i.putExtra("from", "visit");
			getActivity().startActivity(i);
		} else if (v.getId() == addPlaceButton.getId()) {
			isVisitRequest = false;

			// Extra places can be requested only while fewer than four plan names exist; at four
			// the tap does nothing and shows no message.
			if (registration.getPlanNames().size() < 4) {
				Intent i = new Intent(getActivity(), ActivityGetLocation.class);
				i.putExtra("activity", "registrationfull3");
				i.putExtra("from", "addmore");
				startActivity(i);
			}
		}
	}

	/**
	 * Asks the host for a new RegistrationData only when none is set; if the host is not
	 * ActivityRegistrationFull, the result stays null.
	 */
	public RegistrationData getRegistration(){
		if (registration == null) {
			FragmentActivity activity = getActivity();
			if(activity != null && activity instanceof ActivityRegistrationFull)
				registration = ((ActivityRegistrationFull)activity).createRegistrationData();
		}
		return registration;
	}

	private void showAddLanguageDialog(){
		if (isDialogShowing)
			return;
		// The dialog is attached to the program controller's current activity, and nothing happens
		// when there is none.
		Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		// At most four spoken languages are allowed; at four, a toast is shown instead of the
		// dialog.
		if (nativeLanguagesAdapter.getCount() < 4){
			isDialogShowing = true;
			// The controller receives every attached locale, the native one included.
			addLanguageController = new AddLanguageController(getActivity(), getProfile(), getAttachedLanguages(true), new AddLanguageController.AddLanguageListener() {
				@Override
				public void onLanguageAdded(MomentFilter language) {
					nativeLanguagesAdapter.addLanguage(language);


					// After each addition the add button is hidden once the adapter holds four
					// languages.
					if (nativeLanguagesAdapter.getCount() >= 4){
						addSpeakLanguageButton.setVisibility(View.GONE);
					} else {
						addSpeakLanguageButton.setVisibility(View.VISIBLE);
					}

					// The 50 ms delay lets the new row lay out before the scroll view jumps to the
					// bottom.
					scrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 50);
					if (addLanguageDialog != null)
						addLanguageDialog.dismiss();
				}
				@Override
				public void onCancel() {
					if (addLanguageDialog != null)
						addLanguageDialog.dismiss();
				}
			});
			languageDialogView = new DialogView(activity);
			languageDialogView.setContainerPadding(0);
			languageDialogView.setContent(addLanguageController.getView());
			languageDialogView.setTitle(ProgramHelper.getString(R.string.add_language));
			addLanguageDialog = Dialogs.show(activity, languageDialogView);
			// The dismiss listener releases the controller and dialog view and clears
			// isDialogShowing so the dialog can be built fresh next time.
			addLanguageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					addLanguageController.dismissDialog();
					languageDialogView.clear();
					languageDialogView = null;
					addLanguageController = null;
					addLanguageDialog = null;
					isDialogShowing = false;
				}
			});
		} else {
			Toast.makeText(getActivity(), ProgramHelper.getString(R.string.you_have_maximum_speak_languages_count), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The native locale comes first when requested and non-empty, then each spoken locale in
	 * adapter order; duplicates are kept.
	 */
	private List<String> getAttachedLanguages(boolean includeNativeLang) {
		List<String> locales = new ArrayList<String>();
		if(includeNativeLang && !TextUtils.isEmpty(registration.getNativeLang()))
			locales.add(registration.getNativeLang());
		for (MomentFilter mf : nativeLanguagesAdapter.getLanguages()) {
			locales.add(mf.getLocale());
		}
		return locales;
	}

	/**
	 * The native language is checked before the ideal trip, so only the first missing item gets a
	 * toast, and only the native panel is scrolled into view.
	 */
	private boolean validateForm(){
		if(TextUtils.isEmpty(registration.getNativeLang())) {
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.native_lang_empty), Toast.LENGTH_SHORT).show();
			scrollToView(nativeLangPanel);
		} else if(registration.getTravelIdeal() == null){
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getContext().getString(R.string.ideal_trip_empty), Toast.LENGTH_SHORT).show();
		}
		else
			return true;
		return false;
	}

	private void scrollToView(View lable) {
		// The target is the view's top minus the indent_25 pixel size, clamped at zero; for
		// example a top of 30 px with a 50 px indent gives -20, which becomes 0.
		int y = lable.getTop() - ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_25);
		if (y < 0){
			y = 0;
		}
		scrollView.scrollTo(0, y);
	}

	private void showNativeLanguagePicker() {
		if (isDialogShowing)
			return;
		// The mode is set before the picker is built because getCurrentLanguageCode reads it to
		// preselect a row.
		isDialogShowing = true;
		languageMode = LanguageMode.LANGUAGE_NATIVE;
		showLanguagePicker(ProgramHelper.getString(R.string.choose_native_language));
	}

	private void showLanguagePicker(String title) {
		// languageDialogView is shared with the add-language dialog, so a non-null value stops a
		// second picker from being built.
		if (languageDialogView != null)
			return;
		Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		languageDialogView = new DialogView(ProgramHelper.getContext());
		final SectionalListView listView = getLanguageList();
		// An empty adapter is set first; the real adapter is set in onLoaded once the container is
		// shown, and a negative selection index means no preselection there.
		listView.setAdapter(new SectionalAdapterEmpty(getProfile()));
		final AdapterLanguage pickerAdapter = createPickerAdapter();
		final int selection = pickerAdapter.selectLanguage(getCurrentLanguageCode());
		// The list view is built once and reused across dialogs, so it is detached from its
		// previous parent before being placed in the new container.
		ViewHelper.removeFromParent(listView);
		ContainerShownWaiter w = new ContainerShownWaiter(listView.getContext()) {
			@Override
			protected void onLoaded() {
				listView.setAdapter(pickerAdapter);
				if (selection >= 0){
					listView.setSelection(selection);
				}
			}
		};
		w.setView(listView);
		w.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		languageDialogView.setContent(w);
		languageDialogView.addButton(1, ProgramHelper.getString(R.string.cancel), null);
		languageDialogView.setTitle(title);
		pickerDialog = Dialogs.show(activity, languageDialogView);
		pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				languageDialogView.clear();
				languageDialogView = null;
				pickerDialog = null;
				isDialogShowing = false;
			}
		});
		// A second selection is posted after 1 ms; unlike the one in onLoaded, it is applied
		// without the non-negative check.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(selection);
			}
		}, 1);
	}

	private String getCurrentLanguageCode() {
		// Any mode other than native reads the learning-language field.
		return languageMode == LanguageMode.LANGUAGE_NATIVE ? registration.getNativeLang() : registration.getLearnLang();
	}

	private AdapterLanguage createPickerAdapter(){
		return createLanguageAdapter();
	}

	/**
	 * Lists entries for the dispatcher's locale code that are enabled and not among the attached
	 * spoken locales; the native language is not filtered out, so it stays selectable.
	 */
	private AdapterLanguage createLanguageAdapter() {
		List<String> attachedLanguages = getAttachedLanguages(false);
		ProfileContext profile = getProfile();
		List<LanguageItem> languageEntries = new ArrayList<LanguageItem>();
		if (profile != null) {
			String locale = profile.getDispatcher().getCode();
			for(LanguageEntry e : profile.getCacheHelper().getPrimaryListFor(locale)) {
				if (e.getData().isEnabled() && !attachedLanguages.contains(e.getShortName()))
					languageEntries.add(new LanguageItem(profile, e, true));
			}
		}
		return new AdapterLanguage(ProgramHelper.getContext(), profile, R.layout.control_icontext, languageEntries);
	}

	/**
	 * Built once and reused; a click in native mode stores the short name, adds field flag 32,
	 * updates the native panel and closes the picker.
	 */
	private SectionalListView getLanguageList() {
		if (languageList == null) {
			languageList = new SectionalListView(ProgramHelper
					.getContext());
			languageList.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
			languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			languageList.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
				@Override
				public void onItemSelected(Adapter adapter, View view,
						int position, long id) {
					LanguageItem item = ((AdapterLanguage) adapter)
							.getItemAt(position);
					LanguageEntry selection = item.getLanguage();
					if(languageMode == LanguageMode.LANGUAGE_NATIVE) {
						registration.setNativeLang(selection.getShortName());
						registration.addRegFields(32);
						showSelectedLanguage(item);
					}
					if(pickerDialog != null)
						pickerDialog.dismiss();
				}
			});

		}
		return languageList;
	}

	/**
	 * A null selection changes nothing.
	 */
	private void showSelectedLanguage(LanguageItem selection) {
		if (selection != null) {
			if (selectedLanguage != null)
				selectedLanguage.removeViewListener(flagListener);
			selectedLanguage = selection;
			selectedLanguage.addViewListener(flagListener);
			nativeLangText.setText(selectedLanguage.getSearchText());
			nativeLangText.setTextColor(ProgramHelper
					.getColor(R.color.lrp_black1));
			nativeLangImage.setVisibility(View.VISIBLE);
			// The flag may still be null at this point; flagListener sets it once it loads.
			nativeLangImage.setImageDrawable(selectedLanguage.getFlag());
			// Once a native language is shown, the buttons panel and the add-spoken-language
			// button become visible.
			buttonsPanel.setVisibility(View.VISIBLE);
			addSpeakLanguageButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Returns false, so key events are never consumed by this fragment.
		return false;
	}

	public void setRegistrationListener(RegistrationListener listener) {
		this.listener = listener;
	}

	@Override
	public int getFragmentType() {
		return ActivityRegistrationFull.RegistrationTab.FULL3.value;
	}
	
	/**
	 * Each callback receives the registration object, letting the host move between pages or stop
	 * the flow.
	 */
	public interface RegistrationListener {
		void onCancel(RegistrationData registration);
		void onBack(RegistrationData registration);
		void onContinue(RegistrationData registration);
	}

	/**
	 * Views are refreshed right away when they are already bound; otherwise setListeners applies
	 * the data later.
	 */
	public void setRegistration(RegistrationData registration) {
		this.registration = registration;
		updateViews();
	}

	/**
	 * The country code is resolved through the cache; a missing entry or an empty name leaves the
	 * visit panel text unchanged. Otherwise the most specific filled level is chosen, so a country
	 * and province with an empty city pass (name, province, "", ""). In both cases the add place
	 * button is shown.
	 */
	private void showVisit(final IdealTravelBean ideal){
		if (ideal != null){
			String country = ideal.getCountry();
			String province = ideal.getProvince();
			String city = ideal.getCity();
			String dist = ideal.getDist();
			if (country == null || "".equals(country) || getProfile().getCacheHelper().getLanguageItem(country) == null
					|| "".equals(getProfile().getCacheHelper().getLanguageItem(country).getName())) {
				//show nothing
			} else {
				country = getProfile().getCacheHelper().getLanguageItem(country).getName();
				// loadFlag is given the raw country code, not the resolved display name.
				loadFlag(ideal.getCountry());
				visitImage.setVisibility(View.VISIBLE);
				if (dist != null && !"".equals(dist)) {
					DisplayFormatter.setFullAddressText(country, province, city, dist, visitText);
				} else if (city != null && !"".equals(city)) {
					DisplayFormatter.setFullAddressText(country, province, city, "", visitText);
				} else if (province != null && !"".equals(province)) {
					DisplayFormatter.setFullAddressText(country, province, "", "", visitText);
				} else {
					DisplayFormatter.setFullAddressText(country, "", "", "", visitText);
				}

				buttonsPanel.setVisibility(View.VISIBLE);
			}
			addPlaceButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * visitImage's tag records the latest requested code, and both the immediate and the
	 * asynchronous paths check it, so a slow flag for an earlier country cannot overwrite a newer
	 * one. Image changes are posted through mainHandler, which uses the looper of the thread that
	 * created the fragment.
	 */
	public void loadFlag(final String countryCode) {
		final CountryEntry entry = getProfile().getCacheHelper().getLanguageItem(countryCode);
		if (entry != null) {
			final CountryItem item = new CountryItem(getProfile(), entry);
			AvatarIconListener listner = new AvatarIconListener() {
				@Override
				public void onIconLoaded(final BitmapDrawable flag) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (visitImage.getTag() != null && item.getCode().equals(visitImage.getTag())) {
								visitImage.setImageBitmap(flag.getBitmap());
							}
						}
					});
				}
			};
			visitImage.setTag(item.getCode());
			item.addListener(listner);
			final BitmapDrawable flag = item.getFlag();
			if (flag != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (visitImage.getTag() != null && item.getCode().equals(visitImage.getTag()))
							visitImage.setImageBitmap(flag.getBitmap());
					}
					});
			}else {
				// Without a cached flag, the default image stays until the listener delivers one.
				visitImage.setImageResource(R.drawable.ic_flag_default);
			}
		} else {
			visitImage.setImageResource(R.drawable.ic_flag_default);
		}
	}

	/**
	 * Handler objects
	 */

	private Handler mainHandler = new Handler();

	public Handler getSpeakHandler(){
		return speakLanguageHandler != null ? speakLanguageHandler : null;
	}

	public Handler getVisitHandler(){
		return visitHandler != null ? visitHandler : null;
	}

	/**
	 * Called from onPause, so pending locations never carry over from one resume to the next.
	 */
	private void clearLocations(){
		visitAreaIds.clear();
		visitLocations.clear();
	}
}
