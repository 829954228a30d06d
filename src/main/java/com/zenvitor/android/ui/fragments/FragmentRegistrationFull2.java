/*
 * Runs the second page of the full registration flow. It collects a nationality, picked from a
 * country list shown in a dialog, and a location, picked in a separate location activity, and
 * stores both in a shared RegistrationData. It also shows both choices as panel text and flag
 * images. The data comes from setController or is built on demand by the host
 * ActivityRegistrationFull. loadSelection copies it into the panels once both the data and the
 * views exist. Location results come back through the host activity's intent and are read in
 * onResume. Next, back and cancel pass the data to a NavigationListener, and next is gated by
 * validate.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterCountries;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ContainerShownWaiter;
import com.zenvitor.android.help_classes.SectionalAdapterEmpty;
import com.zenvitor.android.help_classes.json.RegistrationData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityGetLocation;
import com.zenvitor.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class FragmentRegistrationFull2 extends HPFragment implements View.OnClickListener, IFragmentBase {

	private View nextButton, backButton;
    private View cancelButton;
	private View nationalityPanel, locationPanel;
	private ImageView nationalityImage, flagImage;
    private ScrollView scrollView;
	private TextView nationalityText, locationText;
	private CountryItem nationality, location;
	private DialogContainer dialogContainer;
	/**
	 * Non-null while a picker dialog exists; showPicker returns early while it is set, and the
	 * dismiss listener releases it and clears it together with dialogContainer.
	 */
	private DialogView dialog;
	/**
	 * Tells the shared list's click handler which selection to write, and tells
	 * getCurrentCountryName which code to preselect.
	 */
	private PickerType pickerType;
	/**
	 * Keeps openNationalityPicker from opening a second dialog; it is cleared only in the dismiss
	 * listener.
	 */
	private boolean pickerOpen;
	/**
	 * Registration data shared with the host and the other pages; it is handed on unchanged
	 * through NavigationListener.
	 */
	private RegistrationData controller;
	private NavigationListener listener;
    private SectionalListView listView;
	
	/**
	 * Replaces the flag once the location item's image loads; a null result is ignored, so the
	 * drawable already set from getFlag stays.
	 */
	private AvatarIconListener locationImageCallback = new AvatarIconListener() {
		@Override
		public void onImageLoaded(BitmapDrawable bmpImage) {
			if (bmpImage == null)
				return;
			flagImage.setImageDrawable(bmpImage);
		}
	};
	
	private AvatarIconListener nationalityImageCallback = new AvatarIconListener() {
		@Override
		public void onImageLoaded(BitmapDrawable bmpImage) {
			if (bmpImage == null)
				return;

			nationalityImage.setImageDrawable(bmpImage);
		}
	};

	private enum PickerType {
		NATIONALITY, LOCATION
	}

	//----------------------------------------------------------------
	//---------------------[ VIEWS ]----------------------------------
	//----------------------------------------------------------------
	/**
	 * location setter
	 */
	private void setLocation(CountryItem item) {
		// A null item leaves the current selection and views untouched.
		if(item == null)
			return;
		
		// Detaches the callback from the previous item so that a late image for the old selection
		// cannot overwrite the flag of the new one.
		if (location != null)
			location.removeListener(locationImageCallback);
		
		this.location = item;
		location.addListener(locationImageCallback);
		locationText.setText(location.getSearchText());
		locationText.setTextColor(ProgramHelper.getColorCompat(R.color.lrp_black1));
		flagImage.setVisibility(View.VISIBLE);
		// Shows whatever flag the item already has; if the image loads later,
		// locationImageCallback replaces it.
		flagImage.setImageDrawable(location.getFlag());
	}

	/**
	 * nationality setter
	 */
	private void setNationality(CountryItem item) {
		if(item == null)
			return;
		
		// Same detach-then-attach order as setLocation, so only the current nationality item can
		// update nationalityImage.
		if (nationality != null)
			nationality.removeListener(nationalityImageCallback);

		nationality = item;
		nationality.addListener(nationalityImageCallback);
		nationalityText.setText(nationality.getSearchText());
		nationalityText.setTextColor(ProgramHelper.getColorCompat(R.color.lrp_black1));
		nationalityImage.setVisibility(View.VISIBLE);
		nationalityImage.setImageDrawable(nationality.getFlag());
	}

    /**
     * Built once and reused for every picker opening; only the adapter is swapped each time in
     * showPicker.
     */
    private SectionalListView getListView(){
        if(listView == null){
            listView = new SectionalListView(ProgramHelper.getContext());
            listView.setDivider(ProgramHelper.getDrawableCompat(R.drawable.divider3));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
                @Override
                public void onItemSelected(Adapter adapter, View view, int position, long id) {
                    // The adapter here is the AdapterCountries that showPicker installs once the
                    // dialog content is shown.
                    CountryItem country = ((AdapterCountries) adapter).getItemAt(position);
                    if (pickerType == PickerType.LOCATION) {
                        controller.setLocation(country.getCode());
                        setLocation(country);

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Action", "Location Changed");
                        AnalyticsTracker.logEventWithParams("Optional Full Reg Page 2", params);

                    } else if (pickerType == PickerType.NATIONALITY) {
                        // Makes the same addRegFields(8) call that onClick makes on next, before
                        // storing the chosen code.
                        controller.addRegFields(8);
                        controller.setNationality(country.getCode());
                        setNationality(country);
                    }
                    // Closing fires the dismiss listener, which clears dialog, dialogContainer and
                    // pickerOpen so the picker can be opened again.
                    if (dialogContainer != null)
                        dialogContainer.close();
                }
            });
        }

        return listView;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View fragment = inflater.inflate(R.layout.fragment_registration_full_2, null);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initViews must run first, because initListeners binds the click handlers and
		// loadSelection writes into these views.
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		initListeners();
	}

	/**
	 * View init methods
	 */
	private void initViews(View view) {
        scrollView = (ScrollView) view.findViewById(android.support.design.R.id.scrollView);
		backButton = view.findViewById(R.id.btnBack);
		nextButton = view.findViewById(R.id.btnNext);
		nationalityPanel = view.findViewById(R.id.pnlNationality);
		nationalityImage = (ImageView) view.findViewById(R.id.imgNationality);
		nationalityText = (TextView) view.findViewById(R.id.txtNationality);
		flagImage = (ImageView) view.findViewById(R.id.imgLocation);
		locationText = (TextView) view.findViewById(R.id.txtLocation);
		locationPanel = view.findViewById(R.id.pnlLocation);
        cancelButton = view.findViewById(R.id.imgCancel);
	}

	/**
	 * Sets click listeners and loads the current selection
	 */
	private void initListeners() {
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		nationalityPanel.setOnClickListener(this);
		locationPanel.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
		loadSelection();
	}

	/**
	 * Loads registrationData into controls
	 */
	private void loadSelection() {
		// Called from both setController and initListeners, so whichever runs last performs the
		// load; a non-null nextButton shows that initViews has run.
		if (controller == null || nextButton == null)
			return;

		ProfileContext scope = getProfile();
		if (scope == null)
			return;

		// The stored values are codes, so each one is turned back into a CountryItem through the
		// profile's cache lookup.
		if (!TextUtils.isEmpty(controller.getNationality()))
			setNationality(new CountryItem(scope,
					scope.getCacheHelper().getLanguageItem(
							controller.getNationality())));

		if (!TextUtils.isEmpty(controller.getLocation())) {
			setLocation(new CountryItem(getProfile(), scope.getCacheHelper().getLanguageItem(
					controller.getLocation())));
		}
	}

	/**
	 * Applies a location picked in ActivityGetLocation
	 */
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.logEventTimed("Show Full Reg Page 2", true);
		
		// Acts only on the result tagged for this page: onClick starts ActivityGetLocation with
		// the "activity" extra set to "registrationfull2", and the result is read here from the
		// host's intent.
		Intent intent = getActivity().getIntent();
		if (intent == null) return;
		
		String key = intent.getStringExtra("activity");
		
		if (key == null || "".equals(key) || !"registrationfull2".equals(key)) return;
		
		// Clearing the tag applies the result once; a later onResume with the same intent returns
		// at the key check above.
		intent.putExtra("activity", "");
		
		if (intent.getExtras() == null) return;
		ActivityGetLocationData userObj = intent.getExtras().getParcelable("location");
		
		if (userObj == null) return;
		
		int type = userObj.getType();
		// The type decides which parts are stored. 0 keeps only the address, 1 adds the region, 2
		// adds the region plus the country code as city, and 3 also adds the district. Other
		// values change nothing.
		if (type < 0) return;
		
		String addressTmp = userObj.getAddress();
		
		if (addressTmp == null || "".equals(addressTmp)) return;

		if (type == 0) {
			// For type 0, only the address line and city are displayed, and province, city and
			// district are reset to empty strings.
			DisplayFormatter.setLocationPairText(userObj.getAddressLine(), "", "", "", userObj.getCity(), "", "", "", locationText);
			controller.setLocation("" + addressTmp);
			controller.setProvince("");
			controller.setCity("");
			controller.setDist("");
			return;
		}

		if (type == 1) {
			controller.setLocation(addressTmp);
			
			String regionTmp = userObj.getRegion();
			
			// An empty region falls back to showing only the address line and city, while the
			// province is still set to regionTmp.
			if (regionTmp != null && !"".equals(regionTmp))
				DisplayFormatter.setLocationPairText(userObj.getAddressLine(), userObj.getRegion(), "", "", userObj.getCity(), userObj.getCountry(), "", "", locationText);
			else
				DisplayFormatter.setLocationPairText(userObj.getAddressLine(), "", "", "", userObj.getCity(), "", "", "", locationText);
			
			controller.setProvince(regionTmp);
			controller.setCity("");
			controller.setDist("");
			return;
		}

		if (type == 2) {
			controller.setLocation(addressTmp);
			
			String regionTmp = userObj.getRegion();
			// For type 2 the country code is what gets stored as the city.
			String cityCodeTmp = userObj.getCountryCode();
			
			controller.setProvince(regionTmp);
			controller.setCity(cityCodeTmp);
			controller.setDist("");
			
			// Example: type 2 with region "X" and an empty country code takes the inner else
			// branch, which shows the region and country but no code or postal code.
			if (regionTmp != null && !"".equals(regionTmp)) {
				if (cityCodeTmp != null && !"".equals(cityCodeTmp))
					DisplayFormatter.setLocationPairText(userObj.getAddressLine(), userObj.getRegion(), userObj.getCountryCode(), "", userObj.getCity(), userObj.getCountry(), userObj.getPostalCode(), "", locationText);
				else
					DisplayFormatter.setLocationPairText(userObj.getAddressLine(), userObj.getRegion(), "", "", userObj.getCity(), userObj.getCountry(), "", "", locationText);
			} else {
				DisplayFormatter.setLocationPairText(userObj.getAddressLine(), "", "", "", userObj.getCity(), "", "", "", locationText);
			}
			
			return;
		}

		if (type == 3) {
			controller.setLocation(addressTmp);
			controller.setProvince(userObj.getRegion());
			controller.setCity(userObj.getCountryCode());
			controller.setDist(userObj.getDistrict());

			// Type 3 passes every address part to the formatter without checking for empty ones.
			DisplayFormatter.setLocationPairText(userObj.getAddressLine(), userObj.getRegion(), userObj.getCountryCode(), userObj.getDistrict(), userObj.getCity(), userObj.getCountry(), userObj.getPostalCode(), userObj.getFormattedAddress(), locationText);
			return;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes an open picker; its dismiss listener then resets the picker state before the page
		// goes away.
		if (dialogContainer != null)
			dialogContainer.close();
		// Ends the timed event started in onResume.
		AnalyticsTracker.endTimedEvent("Show Full Reg Page 2");
	}

	// ----------------------------------------------------------------
	// ---------------------[ Events ]---------------------------------
	// ----------------------------------------------------------------

	@Override
	public void onClick(View view) {
		// Branches by comparing view ids, so it relies on the five clickable views having distinct
		// ids.
		if (view.getId() == nextButton.getId()) {
			// validate runs only when a listener is set, so with no listener no toast appears.
			if (listener != null && validate()) {
				// validate has already read controller here, so getController returns the existing
				// field and onNext receives the same object.
				RegistrationData controller = getController();
				controller.addRegFields(8);
				controller.addRegFields(16);
				
				listener.onNext(this.controller);
			}
			
			return;
		} else if (view.getId() == backButton.getId()) {
			if (listener != null)
				listener.onBack(this.controller);
			return;
		} else if (view.getId() == nationalityPanel.getId()) {
			openNationalityPicker();
			return;
		} else if (view.getId() == locationPanel.getId()) {
			// The location comes from a separate activity; its result is picked up in onResume
			// through the "activity" tag.
			Intent i = new Intent(getActivity(), ActivityGetLocation.class);
		    i.putExtra("activity", "registrationfull2");
			getActivity().startActivity(i);
			return;
        } else if (view.getId() == cancelButton.getId()) {
            if (listener != null)
                listener.onCancel(this.controller);
            return;
        }
	}

	/**
	 * Validate controls before save data
	 */
	private boolean validate() {
		// Nationality is checked first, so only the first missing field gets a toast and a scroll.
		boolean isPassed = false;

		if (TextUtils.isEmpty(controller.getNationality())) {
			Toast.makeText(ProgramHelper.getContext(),
					ProgramHelper.getContextString(R.string.nationality_empty), Toast.LENGTH_SHORT)
					.show();
			scrollToView(nationalityPanel);
		} else if (TextUtils.isEmpty(controller.getLocation())) {
			Toast.makeText(ProgramHelper.getContext(),
					ProgramHelper.getContext().getString(R.string.location_empty), Toast.LENGTH_SHORT)
					.show();
			scrollToView(locationPanel);
		} else {
			isPassed = true;
		}

		return isPassed;
	}

	/**
	 * Returns registrationData
	 */
	public RegistrationData getController() {
		// Builds the data on first call from the host; it returns null when there is no activity
		// or the host is not an ActivityRegistrationFull.
		if (controller == null) {
			FragmentActivity activity = getActivity();
			if (activity == null || !(activity instanceof ActivityRegistrationFull))
				return controller;
			controller = ((ActivityRegistrationFull) activity)
					.createRegistrationData();
		}
		return controller;
	}
	
	/**
	 * Scrolls page to top the view given
	 */
	private void scrollToView(View v) {
		// Example: with a panel top of 300 px and an indent of 40 px, the page scrolls to 260; a
		// top of 20 px gives -20, which is clamped to 0.
		int scrollTo = v.getTop() - ProgramHelper.getContextResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_25);
		if (scrollTo < 0)
			scrollTo = 0;
		scrollView.scrollTo(0, scrollTo);
	}

	/**
	 * Shows nationality picker
	 */
	private void openNationalityPicker() {
		// Sets the type before showPicker, because the click handler and getCurrentCountryName
		// read it later.
		if (pickerOpen)
			return;
		pickerOpen = true;
		pickerType = PickerType.NATIONALITY;
		showPicker(ProgramHelper.getContextString(R.string.choose_nationality));
	}

	/**
	 * Shows countries picker (Country picker or Location Picker)
	 */
	private void showPicker(String title) {
		// A second guard: nothing is shown while a previous dialog has not been dismissed.
		if (dialog != null)
			return;

		// The dialog is attached to the app's current activity; if there is none, no dialog opens
		// and pickerOpen stays true.
		Activity activity = ProgramHelper.getApp().getCurrentActivity();
		if (activity == null)
			return;

		dialog = new DialogView(ProgramHelper.getContext());

        final SectionalListView sectionList = getListView();
		// An empty adapter is shown first; the country adapter replaces it in onLoaded once the
		// container is shown.
		sectionList.setAdapter(new SectionalAdapterEmpty(getProfile()));

		ViewHelper.prepare(sectionList);

		ContainerShownWaiter containerShownWaiter = new ContainerShownWaiter(sectionList.getContext()) {
			@Override
			protected void onLoaded() {
				// Leaves out the codes of both current selections; a slot stays null when that
				// selection is missing.
				String[] excludeCodes = new String[2];
				if (location != null)
					excludeCodes[0] = location.getCode();
				if (nationality != null)
					excludeCodes[1] = nationality.getCode();
				AdapterCountries adapter = new AdapterCountries(getActivity(), getProfile(), R.layout.control_icontext,true, excludeCodes);
				sectionList.setAdapter(adapter);
				// Preselects the current choice; a negative position means the code was not found,
				// and the list is left at its top.
				int pos = adapter.setSelectedCountry(getCurrentCountryName());
				if (pos >= 0)
					sectionList.setSelection(pos);
			}
		};
		containerShownWaiter.setView(sectionList);
		containerShownWaiter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		dialog.setContentView(containerShownWaiter);
		dialog.setButton(1,ProgramHelper.getContextString(R.string.cancel), null);
		dialog.setTitle(title);
		dialogContainer = Dialogs.show(activity, dialog);
		// Resets every piece of picker state so that the next openNationalityPicker call can show
		// a fresh dialog.
		dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				FragmentRegistrationFull2.this.dialog.release();
				FragmentRegistrationFull2.this.dialog = null;
				FragmentRegistrationFull2.this.dialogContainer = null;
				FragmentRegistrationFull2.this.pickerOpen = false;
			}
		});

	}

	/**
	 * Gets name of the current selected country. Function is used to scroll
	 * list to property position.
	 */
	private String getCurrentCountryName() {
		// Returns the selected item's code, not its display name, or an empty string when nothing
		// is selected.
		switch (pickerType) {
		case NATIONALITY:
			if (nationality != null)
				return nationality.getCode();
			break;
		case LOCATION:
			if (location != null)
				return location.getCode();
			break;
		}
		return "";
	}

	public void setNavigationListener(NavigationListener listener) {
		this.listener = listener;
	}

	/**
	 * Deals with key event sent from parent activity
	 * 
	 * @return true - event has been consumed, otherwise false
	 */
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Leaves every key to the host activity.
		return false;
	}

	/**
	 * Every callback receives the shared registration data.
	 */
	public interface NavigationListener {
		public void onNext(RegistrationData control);
		
		public void onCancel(RegistrationData controller);

		public void onBack(RegistrationData controller);
	}

	/**
	 * Fragment type of the current frag
	 */
	@Override
	public int getFragmentType() {
		return ActivityRegistrationFull.RegistrationTab.FULL2.value;
	}

	/**
	 * If the views do not exist yet, loadSelection returns early and initListeners performs the
	 * load later.
	 */
	public void setController(RegistrationData regData) {
		controller = regData;
		loadSelection();
	}

}
