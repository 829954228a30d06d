/*
 * Builds the find-pals filter panel and moves filter state both ways between its rows and a
 * SearchCriteria. The constructor inflates the layout and initViews wires each row with an icon, a
 * label and a handler that opens that row's picker. The lists of languages, countries and
 * interests arrive through setLanguages, setNationalities and setInterests, which fill the
 * adapters. setFilters copies stored criteria onto the rows and buildFilters reads the rows back
 * out. Shared fields let only one picker dialog open at a time, and view tags hold the purpose
 * mask and the age range.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenvitor.android.adapters.AdapterCountries;
import com.zenvitor.android.adapters.AdapterCountryMultiSelect;
import com.zenvitor.android.adapters.AdapterLanguagesMultiSelect;
import com.zenvitor.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.servers.web.entities.JLanguageData;
import com.zenvitor.android.common.ui.controls.ControlSearchCompleteTextView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.EntityTypes.Gender;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.PurposeHelper;
import com.zenvitor.android.help_classes.SearchCriteria;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.messages.LanguageListItem;
import com.zenvitor.android.messages.SearchController;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.ui.custom.ControlSpinner;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Uses ProfileHolder for getProfile2(). It is the TextWatcher of the search box, and as a click
 * listener it is registered only on the clear-search button.
 */
public class FindPalsFilterController extends ProfileHolder implements TextWatcher, View.OnClickListener {

	private final Context context;
	private final View rootView;
	/**
	 * Built before initViews runs, because initViews takes the search field's autocomplete adapter
	 * from this model.
	 */
	private SearchController profileFilterModel;	
	private GenderSegmentSelector genderSelector = new GenderSegmentSelector();
	private ControlSearchCompleteTextView searchText;
	private View clearSearchButton;
	private FilterPanelToggler filterToggler;
	private View languageRow;
	private TextView ageGroupValue;
	private View interestsRow;
	private View locationRow;
	private View nationalityRow;
	private View purposeRow;
	private ToggleButton hideLowTrustToggle;
	private List<LanguageEntry> selectedLanguages;
	private List<CountryEntry> selectedNationalities;
	private List<OptionEntry> selectedCountries;
	private OptionEntry selectedInterest;
	private ControlSpinner connectedPlacesSpinner;
	/**
	 * Holds only the connected-places spinner, under its row id. resetFilters looks it up here to
	 * put it back to position 0.
	 */
	private Map<Integer, View> viewsById = new HashMap<Integer, View>();
	/**
	 * Holds the last criteria given to setFilters, including null. reapplyFilters copies it onto
	 * the rows again, for example after the adapter lists have loaded.
	 */
	private SearchCriteria savedFilters;
	private AdapterCountries countriesAdapter;
	private AdapterLanguagesMultiSelect languageAdapter;
	private AdapterCountryMultiSelect nationalityAdapter;
	private AdapterCountryMultiSelect locationAdapter;
	private AdapterInterestsSectional interestsAdapter; 
	/**
	 * Set when any filter dialog opens and cleared only in that dialog's dismiss listener. Each
	 * show method returns early while it is set, so dialogView and dialogContainer always belong
	 * to the single open dialog.
	 */
	private boolean dialogOpen;
	private DialogView dialogView;
	private DialogContainer dialogContainer;
	private RangePickerController ageRangeWheel;
	
	public FindPalsFilterController(Context context, ProfileContext profile){
		super(profile);
		this.context = context;
		// The root view must exist before initViews, which finds every row inside it.
		this.rootView = LayoutInflater.from(this.context).inflate(R.layout.controller_findpalsettings, null);
		this.profileFilterModel = new SearchController(0, profile);
		initViews();
		loadProfileFilters();
	}
	
	/**
	 * Created on first use and then reused, so every age dialog shows the same picker view,
	 * bounded to ages 18 to 70.
	 */
	private RangePickerController getAgeRangeWheel(){
		if (ageRangeWheel == null)
			ageRangeWheel = new RangePickerController(LayoutInflater.from(context).inflate(R.layout.control_range, null), 18, 70, true);		
		return ageRangeWheel;
	}
	
	/**
	 * Wires each row in the same way: an icon and a label chosen by row id, a click handler that
	 * opens the row's picker, and an empty value display. It ends by loading empty lists, so the
	 * selected-list fields become non-null before buildFilters is ever called.
	 */
	private void initViews(){
		filterToggler = new FilterPanelToggler(rootView.findViewById(R.id.pnlFiltersCommon),
				rootView.findViewById(R.id.pnlFiltersAdvanced),
				rootView.findViewById(R.id.btnShowCommonFilters),
				rootView.findViewById(R.id.btnShowAdvancedFilters));
		genderSelector.bindSegment(SegmentPosition.LEFT, Gender.NONE, (TextView)rootView.findViewById(R.id.btnGenderAll));
		genderSelector.bindSegment(SegmentPosition.CENTER, Gender.MALE, (TextView)rootView.findViewById(R.id.btnGenderMale));
		genderSelector.bindSegment(SegmentPosition.RIGHT, Gender.FEMALE, (TextView)rootView.findViewById(R.id.btnGenderFemale));
		// The NONE segment is the "all" button, so the panel starts with no gender filter and the
		// left segment highlighted.
		genderSelector.selectGender(Gender.NONE);
		searchText = (ControlSearchCompleteTextView)rootView.findViewById(R.id.txtSearch);		
		searchText.addTextChangedListener(this);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_DONE is consumed, and it closes the soft keyboard. Any other
				// action returns false and gets the default handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
		            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		            handled = true;
		        }
				return handled;
			}
		});
		searchText.setAdapter(this.profileFilterModel.getAdapter(searchText.getContext()));
		clearSearchButton = rootView.findViewById(R.id.imgCancel);
		clearSearchButton.setOnClickListener(this);
		// The field starts empty, so this hides the clear button until text appears.
		updateSearchClearButton();
		final String purposeLabel = getFilterLabel(R.id.purpose);
		purposeRow = rootView.findViewById(R.id.purpose);
		// The purpose row is hidden but still wired up. setPurposeFlags below gives it the Integer
		// tag that showPurposeDialog casts and reads.
		purposeRow.setVisibility(View.GONE);

		((ImageView)purposeRow.findViewById(R.id.img)).setImageBitmap(getFilterIcon(R.id.purpose));
		((TextView)purposeRow.findViewById(R.id.txt)).setText(purposeLabel);
		
		purposeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPurposeDialog();
			}
		});
		setPurposeFlags(purposeRow, 0);
		final String languageLabel = getFilterLabel(R.id.fluentLanguage);
		languageRow = rootView.findViewById(R.id.fluentLanguage);
		((ImageView)languageRow.findViewById(R.id.img)).setImageBitmap(getFilterIcon(R.id.fluentLanguage));
		((TextView)languageRow.findViewById(R.id.txt)).setText(languageLabel);
		languageAdapter = new AdapterLanguagesMultiSelect(this.context, getProfile2(), 3);
		languageRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMultiSelectDialog(PickerKind.Language, languageRow, languageAdapter, languageLabel);					
			}
		});
		// Null shows the row's placeholder text instead of any flags.
		setLanguageFlags(languageRow, null);		
		final String nationalityLabel = getFilterLabel(R.id.nationality);
		nationalityRow = rootView.findViewById(R.id.nationality);
		((ImageView)nationalityRow.findViewById(R.id.img)).setImageBitmap(getFilterIcon(R.id.nationality));
		((TextView)nationalityRow.findViewById(R.id.txt)).setText(nationalityLabel);		
		nationalityAdapter = new AdapterCountryMultiSelect(this.context, getProfile2(), 3);
		nationalityRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMultiSelectDialog(PickerKind.Country, nationalityRow, nationalityAdapter, nationalityLabel);
			}
		});
		setNationalityFlags(nationalityRow, null);		
		final String interestsLabel = getFilterLabel(R.id.interests);
		interestsRow = rootView.findViewById(R.id.interests);
		((ImageView)interestsRow.findViewById(R.id.img)).setImageBitmap(getFilterIcon(R.id.interests));
		((TextView)interestsRow.findViewById(R.id.txt)).setText(interestsLabel);
		interestsAdapter = new AdapterInterestsSectional(getProfile2(), this.context);
		interestsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInterestsDialog(interestsRow, interestsAdapter, interestsLabel);
			}
		});
		setInterestValues(interestsRow, new ArrayList<LanguageListItem>());
		
		final String locationLabel = getFilterLabel(R.id.currentLocation);
		locationRow = rootView.findViewById(R.id.currentLocation);
		((ImageView)locationRow.findViewById(R.id.img)).setImageBitmap(getFilterIcon(R.id.currentLocation));
		((TextView)locationRow.findViewById(R.id.txt)).setText(locationLabel);
		locationAdapter = new AdapterCountryMultiSelect(this.context, getProfile2(), 3);
		locationRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMultiSelectDialog(PickerKind.Country,  locationRow, locationAdapter, locationLabel);
			}
		});
		// The location row holds countries, so it uses the same flag display as nationality.
		setNationalityFlags(locationRow, null);
		View row = rootView.findViewById(R.id.connectedPlaces);
		((ImageView)row.findViewById(R.id.img)).setImageBitmap(getFilterIcon(row.getId()));
		final String connectedPlacesLabel = getFilterLabel(row.getId());
		((TextView)row.findViewById(R.id.txt)).setText(connectedPlacesLabel);
		connectedPlacesSpinner = (ControlSpinner)row.findViewById(R.id.spnr);
		countriesAdapter = new AdapterCountries(this.context, getProfile2(), R.layout.control_icontext, false);
		connectedPlacesSpinner.setAdapter(countriesAdapter);
		connectedPlacesSpinner.setHeader(connectedPlacesLabel);
		// Position 0 is the starting choice. setFilters moves the spinner only when the stored
		// title matches a country in the adapter.
		connectedPlacesSpinner.setSelection(0);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the row opens the spinner, not only a tap on the spinner
				// itself.
				connectedPlacesSpinner.performClick();
			}
		});
		viewsById.put(R.id.connectedPlaces, connectedPlacesSpinner);
		
		row = rootView.findViewById(R.id.ageGroup);
		((ImageView)row.findViewById(R.id.img)).setImageBitmap(getFilterIcon(row.getId()));
		final String ageGroupLabel = getFilterLabel(row.getId());
		((TextView)row.findViewById(R.id.txt)).setText(ageGroupLabel);
		ageGroupValue = (TextView)row.findViewById(R.id.txtValue);
		ageGroupValue.setText(ProgramHelper.getString(R.string.any));
		// The tag holds the age range as (from, to). A value of -1 means no bound on that side,
		// and (-1, -1) means any age. buildFilters and showAgeRangeDialog both cast this tag, so
		// it must always be a Pair of Integers.
		ageGroupValue.setTag(new Pair<Integer, Integer>(-1, -1));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAgeRangeDialog();
			}
		});
		
		row = rootView.findViewById(R.id.hideLowTrustScore);
		((ImageView)row.findViewById(R.id.img)).setImageBitmap(getFilterIcon(row.getId()));
		((TextView)row.findViewById(R.id.txt)).setText(getFilterLabel(row.getId()));
		hideLowTrustToggle = (ToggleButton)row.findViewById(R.id.chkButton);
		// The fields are still null during construction, so each call gets an empty list. That
		// makes them non-null, and buildFilters then reads real selections from the adapters.
		setLanguages(this.selectedLanguages == null ? new ArrayList<LanguageEntry>() : this.selectedLanguages);
		setNationalities(this.selectedNationalities == null ? new ArrayList<CountryEntry>() : this.selectedNationalities);
		setInterests(this.selectedCountries == null ? new ArrayList<OptionEntry>() : this.selectedCountries);
				
		if (this.savedFilters != null)
			setFilters(this.savedFilters);
		
		// The interests row shows a progress indicator in place of its text until the categories
		// have been cached.
		updateInterestsProgress();
	}

	/**
	 * Switches back to the common panel without animation and decides again whether the panel
	 * toggle buttons are shown.
	 */
	public void refreshFilterPanels(){
		this.filterToggler.refresh();
	}
	
	/**
	 * Preselects the mask stored in purposeRow's tag. On OK, a mask of -1 shows a toast and leaves
	 * the dialog open; any other mask is drawn on the row and the dialog is dismissed.
	 */
	private void showPurposeDialog(){
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (dialogOpen || activity == null)
			return;
		dialogOpen = true;		
		dialogView = new DialogView(activity);
		final FilterGroupController group = new FilterGroupController(activity);
		group.select((Integer)this.purposeRow.getTag());
		dialogView.setContent(group.getView());		
		dialogView.addButton(5, ProgramHelper.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogContainer != null)
					dialogContainer.dismiss();
			}
		});
		dialogView.addButton(3, ProgramHelper.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int val = group.getSelectedMask();
				if (val == -1){
					Toast.makeText(activity, ProgramHelper.getString(R.string.choose_some_value_before_exit), Toast.LENGTH_SHORT).show();
					return;
				}
				setPurposeFlags(purposeRow, val);					
				if (dialogContainer != null)
					dialogContainer.dismiss();
			}
		});
		
		dialogView.setTitle(ProgramHelper.getString(R.string.choose_purpose));
		dialogContainer = Dialogs.show(activity, dialogView);
		// Releases the dialog view and clears the shared dialog state, which lets any filter
		// dialog open again.
		dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(FindPalsFilterController.this.dialogView != null){
					FindPalsFilterController.this.dialogView.release();
				}
				FindPalsFilterController.this.dialogView = null;
				FindPalsFilterController.this.dialogContainer = null;
				FindPalsFilterController.this.dialogOpen = false;					
			}
		});
	}
	
	/**
	 * The profile's cache helper reports whether interest categories have loaded. Several methods
	 * use this to decide whether interests can be shown or picked.
	 */
	private ListManager getLoadState(){
		return getProfile2().getCacheHelper();
	}
	
	private void updateInterestsProgress(){
		if (this.interestsRow != null){
			if (getLoadState().hasCategories()){
				this.interestsRow.findViewById(R.id.txt).setVisibility(View.VISIBLE);
				this.interestsRow.findViewById(R.id.progress).setVisibility(View.GONE);
			}else{
				this.interestsRow.findViewById(R.id.progress).setVisibility(View.VISIBLE);
				this.interestsRow.findViewById(R.id.txt).setVisibility(View.GONE);
			}					
		}		
	}
	
	public void setSearchText(String withText){
		searchText.setText(withText);
	}

	public SearchController getSearchHistory(){
		return profileFilterModel;
	}
	
	/**
	 * Stores the criteria first, even when it is null. Text, gender and title are applied only
	 * when present, so an empty value leaves that control as it was. Each multi-select row is
	 * skipped while its adapter has no items, and a later reapplyFilters fills it in. Purpose and
	 * age are always overwritten.
	 */
	public void setFilters(SearchCriteria filters){
		this.savedFilters = filters;
		if (filters == null)
			return;
		if (!TextUtils.isEmpty(filters.getText()))
			searchText.setText(filters.getText());
		if (filters.getGender() != null)
			genderSelector.selectGender(filters.getGender());
		if (!TextUtils.isEmpty(filters.getTitle())){
			// The title is matched against the country list. When no country matches (-1), the
			// spinner keeps its current position.
			int idx = countriesAdapter.findCountryPosition(filters.getTitle());
			if (idx != -1)
				connectedPlacesSpinner.setSelection(idx);
		}			
		if (this.nationalityAdapter.getCount() > 0){
			nationalityAdapter.setSelectedKeys(new HashSet<String>(Arrays.asList(filters.getNationalities())));
			setNationalityFlags(nationalityRow, nationalityAdapter.getSelectedItems());				
		}
		restoreInterests(filters);
		if (this.locationAdapter.getCount() > 0){
			locationAdapter.setSelectedKeys(new HashSet<String>(Arrays.asList(filters.getCurrentLocations())));
			setNationalityFlags(locationRow, locationAdapter.getSelectedItems());				
		}
		if (this.languageAdapter.getCount() > 0) {
			this.languageAdapter.setSelectedKeys(new HashSet<String>(Arrays.asList(filters.getFluentLanguages())));
			setLanguageFlags(languageRow, this.languageAdapter.getSelectedItems());
		}
		setPurposeFlags(purposeRow, filters.getPurpose());
		setAgeRangeLabel(new Pair<Integer, Integer>(filters.getAgeFrom(), filters.getAgeTo()));
		updateSearchClearButton();
		// Checks the toggle when the stored threshold reaches the "good" trust level. With that
		// level at 50, say, a stored 60 checks it and a stored 0 from buildFilters unchecks it.
		hideLowTrustToggle.setChecked(filters.getTrustThreshold() >= ProgramHelper.getProgramController().getSettings().getValues().getTsGood());
	}

	// Picks the first stored interest that is known and neither hidden nor deprecated
	private void restoreInterests(SearchCriteria filters){
		// Does nothing until the interests adapter has items, so calling this early leaves the
		// row's current value in place.
		if (filters == null || interestsRow == null || interestsAdapter.getCount() <= 0)
			return;
		List<String> interests = Arrays.asList(filters.getInterests());
		for(String interest : interests){
			this.selectedInterest = getLoadState().getCategoryItem(interest);
			if (this.selectedInterest == null)
				continue;
			// Entries that are disabled or used in moments are cleared and the loop moves on. If
			// no entry passes, selectedInterest ends up null and the row shows its placeholder.
			if (this.selectedInterest.getData().isDisabled() || this.selectedInterest.getData().isUseInMoments())
				this.selectedInterest = null;
			else
				break;
		}
		if (this.selectedInterest != null)
			setSelectedValue(interestsRow, new LanguageListItem(getProfile2(), this.selectedInterest));
		else
			setInterestValues(interestsRow, new ArrayList<LanguageListItem>());
	}
	
	/**
	 * Stores the range in the tag, then picks the label. For example, (20, 30) gives "20 - 30",
	 * (20, -1) gives "> 20", (-1, 30) gives "< 30" and (-1, -1) gives the "any" string.
	 */
	private void setAgeRangeLabel(Pair<Integer, Integer> range){					
		ageGroupValue.setTag(range);
		if (range.first.intValue() < 0 && range.second.intValue() < 0)
			ageGroupValue.setText(ProgramHelper.getString(R.string.any));
		else if (range.first.intValue() >= 0 && range.second.intValue() >= 0)
			if (range.first == range.second)
				ageGroupValue.setText(String.valueOf(range.first));
			else
				ageGroupValue.setText(String.format("%s - %s", String.valueOf(range.first), String.valueOf(range.second)));
		else if (range.first.intValue() >= 0)
			ageGroupValue.setText(String.format("> %s", String.valueOf(range.first)));
		else if (range.second.intValue() >= 0)
			ageGroupValue.setText(String.format("< %s", String.valueOf(range.second)));		
	}
	
	public void reapplyFilters(){
		if (this.savedFilters != null)
			setFilters(savedFilters);
	}
	
	/**
	 * Keeps only the enabled entries, both in selectedLanguages and in the adapter's items. A null
	 * list changes nothing.
	 */
	public void setLanguages(List<LanguageEntry> e){
		if (e == null)
			return;
		this.selectedLanguages = new ArrayList<LanguageEntry>();
		ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();
		ArrayList<LanguageItem> speakingItems = new ArrayList<LanguageItem>(); 
		for(LanguageEntry item : e){
			JLanguageData languageData = item.getData();			
			if (languageData.isEnabled()){
				this.selectedLanguages.add(item);
				languageItems.add(new LanguageItem(getProfile2(), item, true));
				if (languageData.isSpoken())
					speakingItems.add(new LanguageItem(getProfile2(), item, true));
			}
		}
		if (languageAdapter != null)
			languageAdapter.setItems(languageItems);
	}
	
	/**
	 * One country list feeds the nationality, location and connected-places adapters. The spinner
	 * goes back to position 0 because the new list can move items to other positions.
	 */
	public void setNationalities(List<CountryEntry> Countries){
		if (Countries == null)
			return;
		this.selectedNationalities = new ArrayList<CountryEntry>(Countries);
		List<CountryItem> countryItems = new ArrayList<CountryItem>();
		for(CountryEntry countryEntry : this.selectedNationalities)
			countryItems.add(new CountryItem(getProfile2(), countryEntry));
		if (nationalityAdapter != null)
			nationalityAdapter.setItems(countryItems);
		if (locationAdapter != null)
			locationAdapter.setItems(countryItems);
		if (countriesAdapter != null){
			countriesAdapter.setItems(countryItems);
			connectedPlacesSpinner.setSelection(0);			
		}		
	}
	
	/**
	 * Keeps every entry in selectedCountries but offers only entries that are neither disabled nor
	 * used in moments. It then refreshes the row's progress state, since categories may have
	 * loaded by now.
	 */
	public void setInterests(List<OptionEntry> Countries){
		if (Countries == null)
			return;
		this.selectedCountries = new ArrayList<OptionEntry>(Countries);
		List<LanguageListItem> interestsItems = new ArrayList<LanguageListItem>();
		for(OptionEntry interestEntry : this.selectedCountries){
			if (!interestEntry.getData().isDisabled() && !interestEntry.getData().isUseInMoments())
				interestsItems.add(new LanguageListItem(getProfile2(), interestEntry));
		}
		if (interestsAdapter != null)
			interestsAdapter.setItems(interestsItems);		
		updateInterestsProgress();
	}
	
	

	/**
	 * Returns null for any id not listed. The connected-places row reuses the current-location
	 * icon.
	 */
	private Bitmap getFilterIcon(int id){
		switch(id){
		case R.id.learningLanguage: return ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_learning_language);
		case R.id.ageGroup: return ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_age_group);
		case R.id.fluentLanguage: return ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_fluent_language);
		case R.id.nationality: return ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_nationality);
		case R.id.currentLocation: return ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_current_location);
		case R.id.connectedPlaces: return ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_current_location);
		case R.id.interests: return ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_interests);
		case R.id.purpose: return ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_purpose);
		case R.id.hideLowTrustScore: return ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_trust);
		}
		return null;
	}

	/**
	 * Each known label ends in a colon. An unknown id gives an empty string.
	 */
	private String getFilterLabel(int id){
		switch(id){
		case R.id.ageGroup: return ProgramHelper.getString(R.string.age_group) + ":";
		case R.id.fluentLanguage: return ProgramHelper.getString(R.string.spoken_language) + ":";
		case R.id.learningLanguage: return ProgramHelper.getString(R.string.learning_language) + ":";
		case R.id.nationality: return ProgramHelper.getString(R.string.nationality) + ":";
		case R.id.currentLocation: return ProgramHelper.getString(R.string.current_location) + ":";
		case R.id.connectedPlaces: return ProgramHelper.getString(R.string.connected_places) + ":";
		case R.id.interests: return ProgramHelper.getString(R.string.interests) + ":";
		case R.id.purpose: return ProgramHelper.getString(R.string.status) + ":"; 
		case R.id.hideLowTrustScore: return ProgramHelper.getString(R.string.hide_low_trust_score_users) + ":";
		}		
		return "";
	}	

	/**
	 * Each multi-select adapter is cleared and then committed, so the empty state is what a later
	 * dialog's reloadItems returns to. savedFilters is left as is, so reapplyFilters restores
	 * the old criteria. Low-trust users are hidden again by default.
	 */
	public void resetFilters(){
		genderSelector.selectGender(Gender.NONE);
		searchText.setText("");
		ageGroupValue.setText(ProgramHelper.getString(R.string.any));
		ageGroupValue.setTag(new Pair<Integer, Integer>(-1, -1));
		selectedInterest = null;
		// Passing null to setLanguageFlags only empties pnlValue and shows txtValue. That is why
		// it also clears the interests and country rows, which have the same two children.
		setLanguageFlags(interestsRow, null);
		nationalityAdapter.clearSelection();
		nationalityAdapter.commitSelection();
		setLanguageFlags(nationalityRow, null);
		locationAdapter.clearSelection();
		locationAdapter.commitSelection();
		setLanguageFlags(locationRow, null);
		languageAdapter.clearSelection();
		languageAdapter.commitSelection();
		setLanguageFlags(languageRow, null);
		setPurposeFlags(purposeRow, 0);
		hideLowTrustToggle.setChecked(true);
		updateSearchClearButton();
		ControlSpinner connectedPlacesSpinner = (ControlSpinner)viewsById.get(R.id.connectedPlaces);
		connectedPlacesSpinner.setSelection(0);
	}
	
	/**
	 * Builds a fresh SearchCriteria from the rows. Languages, nationalities and locations are the
	 * codes of the adapters' selected items. Interests are a one-element array holding the picked
	 * id, but only when categories are loaded and an interest is picked; otherwise the array is
	 * empty.
	 */
	public SearchCriteria buildFilters(){
		String text = searchText.getText().toString().trim();
		Gender gender = genderSelector.getSelectedGender();
		String[] languages = null;
		String[] nationalities = null;
		String[] currentLocations = null;
		String[] interests = null;
		if (selectedLanguages != null){
			List<LanguageItem> fluentLanguages = languageAdapter.getSelectedItems();
			languages = new String[fluentLanguages.size()];
			for(int i = 0; i < fluentLanguages.size(); i++)				
				languages[i] = fluentLanguages.get(i).getCode();
		}else
			languages = new String[]{};		
		if (selectedNationalities != null){
			List<CountryItem> currentLocationItems = locationAdapter.getSelectedItems();
			currentLocations = new String[currentLocationItems.size()];
			for(int i = 0; i < currentLocationItems.size(); i++)				
				currentLocations[i] = currentLocationItems.get(i).getCode();
			
			List<CountryItem> nationalityItems = nationalityAdapter.getSelectedItems();
			nationalities = new String[nationalityItems.size()];
			for(int i = 0; i < nationalityItems.size(); i++)				
				nationalities[i] = nationalityItems.get(i).getCode();			
		}else{
			nationalities = new String[]{};
			currentLocations = new String[]{};
		}
		if (getLoadState().hasCategories()){
			if (selectedInterest != null)
				interests = new String[]{selectedInterest.getId()};
			else
				interests = new String[]{};
		}else{
			interests = new String[]{};
		}

		// This relies on the ageGroupValue tag always holding a Pair, as set in initViews,
		// resetFilters and setAgeRangeLabel.
		Pair<Integer, Integer> ageRange = (Pair<Integer, Integer>)ageGroupValue.getTag();
		// The toggle becomes either the "good" trust level or 0, which setFilters maps back to
		// checked or unchecked.
		int trustScoreLimit = hideLowTrustToggle.isChecked() ? ProgramHelper.getProgramController().getSettings().getValues().getTsGood() : 0;
		SearchCriteria searchCriteria = new SearchCriteria();
		searchCriteria.setGender(gender);
		searchCriteria.setText(text);
		searchCriteria.setFluentLanguages(languages);
		searchCriteria.setNationalities(nationalities);
		searchCriteria.setInterests(interests);
		searchCriteria.setCurrentLocations(currentLocations);
		searchCriteria.setAgeFrom(ageRange.first);
		searchCriteria.setAgeTo(ageRange.second);
		searchCriteria.resetTag("");
		searchCriteria.setTrustThreshold(trustScoreLimit);
		// The title is always empty, so passing these criteria to setFilters leaves the
		// connected-places spinner where it is.
		searchCriteria.setTitle("");		
		return searchCriteria;
	}
	
	public View getRootView(){
		return rootView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs for typed text and for setText calls alike, so the clear button is shown only while
		// the field has text.
		updateSearchClearButton();		
	}
	
	private void updateSearchClearButton(){
		if (searchText.getText().length() > 0)
			clearSearchButton.setVisibility(View.VISIBLE);
		else
			clearSearchButton.setVisibility(View.GONE);		
	}

	@Override
	public void afterTextChanged(Editable s) {		
	}

	@Override
	public void onClick(View v) {
		// The clear button is the only view that registers this listener, so its id is the only
		// one checked.
		if (v.getId() == clearSearchButton.getId()){
			searchText.setText("");
			clearSearchButton.setVisibility(View.GONE);
		}
	}
	
	private void loadProfileFilters(){
		// Called once, from the constructor, after initViews has given the search field the
		// model's adapter.
		this.profileFilterModel.reload();
	}
	
	/**
	 * Loads the tag's current range into the reused picker. Reset changes only the picker's range,
	 * and only OK copies that range to the row label and its tag.
	 */
	private void showAgeRangeDialog(){
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (dialogOpen || activity == null)
			return;
		dialogOpen = true;
		Pair<Integer, Integer> range = (Pair<Integer, Integer>)ageGroupValue.getTag();
		RangePickerController picker = getAgeRangeWheel();
		picker.setRange(range.first, range.second);			
		dialogView = new DialogView(context);
		dialogView.setTitle(ProgramHelper.getString(R.string.age_group) + ":");
		dialogView.setContent(picker.getView());
		dialogView.setColorScheme(DialogView.EColorScheme.Light);
		dialogView.addButton(5, ProgramHelper.getString(R.string.reset), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAgeRangeWheel().setRange(-1, -1);
			}
		});
		dialogView.addButton(2, ProgramHelper.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAgeRangeLabel(getAgeRangeWheel().getRange());
			}
		});
		dialogContainer = Dialogs.show(activity, dialogView);
		dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogOpen = false;
				dialogContainer = null;
				if (dialogView != null){
					dialogView.release();
					dialogView = null;
				}
			}
		});		
	}
	
	private void showInterestsDialog(final View row, final AdapterInterestsSectional adapter, String title){
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		// Returns without opening anything until the categories are cached, as the interests row
		// is still showing progress then.
		if (!getLoadState().hasCategories() || dialogOpen || activity == null)
			return;
		dialogOpen = true;
		SearchableListController selector = new SearchableListController(getProfile2(), activity, new SearchableListController.ItemSelectListener(){
			
			@Override
			public void onItemSelected(SectionalListView.SectionItem item) {
				// Picking an item shows it on the row and closes the dialog at once. The OK button
				// has no handler of its own.
				LanguageListItem ll = (LanguageListItem)item;
				selectedInterest = ll.getLanguage();
				if (selectedInterest != null)
					setSelectedValue(row, new LanguageListItem(getProfile2(), selectedInterest));
				else 
					setInterestValues(row, new ArrayList<LanguageListItem>());
				
				if (dialogContainer != null)
					dialogContainer.dismiss();
			}
			
		}, 3);
		selector.setAdapter(adapter);
		dialogView = new DialogView(context);
		dialogView.setTitle(title);					
		dialogView.setContent(selector.getView());
		dialogView.setColorScheme(DialogView.EColorScheme.Light);
		dialogView.addButton(5, ProgramHelper.getString(R.string.reset), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogContainer != null)
					dialogContainer.dismiss();
				// Dismisses first and then clears the pick and the row. The dismiss listener
				// reloads the adapter either way.
				selectedInterest = null;
				setInterestValues(interestsRow, new ArrayList<LanguageListItem>());
			}
		});
		dialogView.addButton(2, ProgramHelper.getString(R.string.ok), null);
		dialogContainer = Dialogs.show(activity, dialogView);
		dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				adapter.reloadItems();
				dialogOpen = false;
				dialogContainer = null;
				if (dialogView != null){
					dialogView.release();
					dialogView = null;
				}
			}
		});
	}
	
	/**
	 * Picks made in the dialog are applied only when OK commits them. The dismiss listener always
	 * calls reloadItems, whether the dialog closed through Cancel or after OK.
	 */
	private void showMultiSelectDialog(final PickerKind kind, final View row, final AdapterMultiSelect adapter, String title){
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (dialogOpen || activity == null)
			return;
		dialogOpen = true;
		MultiSelectController selector = new MultiSelectController(getProfile2(), activity, -1);
		selector.setAdapter(adapter);
		dialogView = new DialogView(context);
		dialogView.setTitle(title);
		dialogView.setContent(selector.getView());
		dialogView.setColorScheme(DialogView.EColorScheme.Light);
		dialogView.addButton(1, ProgramHelper.getString(R.string.cancel), null);
		dialogView.addButton(2, ProgramHelper.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commits before reading getSelectedItems, so the row shows exactly the picks that
				// buildFilters will later read.
				adapter.commitSelection();
				if (kind == PickerKind.Language)
					setLanguageFlags(row, adapter.getSelectedItems());
				else if (kind == PickerKind.Country)
					setNationalityFlags(row, adapter.getSelectedItems());
			}
		});
		dialogContainer = Dialogs.show(activity, dialogView);
		// The list fills after the first layout, so the dialog takes the screen's width for its names.
		dialogContainer.getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				adapter.reloadItems();
				dialogOpen = false;
				dialogContainer = null;
				if (dialogView != null){
					dialogView.release();
					dialogView = null;
				}				
			}
		});
	}
	
	/**
	 * Wraps one item in a list so a single interest goes through the same drawing path as a list.
	 */
	public void setSelectedValue(View root, LanguageListItem item){
		List<LanguageListItem> items = new ArrayList<LanguageListItem>();
		items.add(item);
		setInterestValues(root, items);
	}
	
	/**
	 * Empties pnlValue, then adds one IconTextController per item, each given a new
	 * LanguageListItem for the same language. A null or empty list shows the placeholder text
	 * instead.
	 */
	public void setInterestValues(View root, List<LanguageListItem> items){
		LinearLayout pnlValue = (LinearLayout)root.findViewById(R.id.pnlValue);
		pnlValue.removeAllViews();
		TextView txtValue = (TextView)root.findViewById(R.id.txtValue);
		if (items != null && items.size() != 0){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			for(LanguageListItem item : items){
				IconTextController icon = new IconTextController(ProgramHelper.getContext());
				icon.setData(new LanguageListItem(getProfile2(), item.getLanguage()));
				pnlValue.addView(icon.getView(), params);
			}
			pnlValue.setVisibility(View.VISIBLE);
			txtValue.setVisibility(View.GONE);
		}else{
			txtValue.setVisibility(View.VISIBLE);
			pnlValue.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Draws one flag per country at the fixed medium flag width, replacing any flags already
	 * there. A null or empty list shows the placeholder text.
	 */
	private void setNationalityFlags(View root, List<CountryItem> items){
		LinearLayout pnlValue = (LinearLayout)root.findViewById(R.id.pnlValue);
		pnlValue.removeAllViews();
		TextView txtValue = (TextView)root.findViewById(R.id.txtValue);
		if (items != null && items.size() != 0){
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width_medium), 
					LinearLayout.LayoutParams.MATCH_PARENT);
			for(CountryItem item : items){
				ImageViewHolder imgView = new ImageViewHolder();
				pnlValue.addView(imgView.getImage(), params);
				imgView.setItem(new CountryItem(getProfile2(), item.getWebItem()));
			}
			pnlValue.setVisibility(View.VISIBLE);
			txtValue.setVisibility(View.GONE);
		}else{
			txtValue.setVisibility(View.VISIBLE);
			pnlValue.setVisibility(View.GONE);
		}
	}
	
	// purpose is a bit mask; 0 shows the "any" icon
	private void setPurposeFlags(View root, int purpose){
		LinearLayout pnlValue = (LinearLayout)root.findViewById(R.id.pnlValue);
		pnlValue.removeAllViews();
		TextView txtValue = (TextView)root.findViewById(R.id.txtValue);
		txtValue.setVisibility(View.GONE);
		pnlValue.setVisibility(View.VISIBLE);
		if (purpose == 0){
			addPurposeIcon(pnlValue, 0);
		}else{
			// Checks the flags 1, 2, 4 and 8 in that order and adds one icon for each flag that is
			// set.
			if (PurposeHelper.hasPurpose(purpose, 1))
				addPurposeIcon(pnlValue, 1);
			if (PurposeHelper.hasPurpose(purpose, 2))
				addPurposeIcon(pnlValue, 2);
			if (PurposeHelper.hasPurpose(purpose, 4))
				addPurposeIcon(pnlValue, 4);
			if (PurposeHelper.hasPurpose(purpose, 8))
				addPurposeIcon(pnlValue, 8);			
		}		
		// showPurposeDialog reads this tag back to preselect the current mask.
		this.purposeRow.setTag(purpose);
	}

	/**
	 * Each icon gets right padding so that adjacent purpose icons do not touch.
	 */
	private void addPurposeIcon(LinearLayout pnlValue, final int purpose){
		ImageView imgView = new ImageView(ProgramHelper.getContext());
		imgView.setPadding(0, 0, ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_2), 0);
		imgView.setImageResource(PurposeHelper.getPurposeIcon(purpose));
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pnlValue.addView(imgView, params);		
	}
	
	/**
	 * Works like setNationalityFlags, but draws each language with an ImageBinder given a new
	 * LanguageItem for it.
	 */
	private void setLanguageFlags(View root, List<LanguageItem> items){
		LinearLayout pnlValue = (LinearLayout)root.findViewById(R.id.pnlValue);
		pnlValue.removeAllViews();
		TextView txtValue = (TextView)root.findViewById(R.id.txtValue);
		if (items != null && items.size() != 0){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width_medium), 
					LinearLayout.LayoutParams.MATCH_PARENT);
			for(LanguageItem item : items){
				ImageBinder imgView = new ImageBinder();
				imgView.setData(new LanguageItem(getProfile2(), item.getLanguage(), true));
				pnlValue.addView(imgView.getImageView(), params);
			}
			pnlValue.setVisibility(View.VISIBLE);
			txtValue.setVisibility(View.GONE);
		}else{
			txtValue.setVisibility(View.VISIBLE);
			pnlValue.setVisibility(View.GONE);
		}
	}	

	/**
	 * Maps each gender to its segment position and TextView. Selecting a gender styles every
	 * segment as inactive, then the chosen one as active. The text color is the same in both
	 * states, so only the background shows the selection.
	 */
	private class GenderSegmentSelector{

		private Gender selectedGender;
		private Map<Gender, Pair<SegmentPosition, TextView>> segmentsByGender;
		
		GenderSegmentSelector(){
			this.selectedGender = Gender.NONE;
			this.segmentsByGender = new HashMap<Gender, Pair<SegmentPosition, TextView>>();
		}
		
		private void styleSegment(TextView dest, SegmentPosition adjustment, boolean active){
			int drawableId = 0;
			int textColor = ProgramHelper.getColor(R.color.lrp_gray2);
			switch(adjustment){
				case LEFT:
					drawableId = active ? R.drawable.btn_gray_left_selected : R.drawable.btn_gray_left_normal;
					break;
				case RIGHT:
					drawableId = active ? R.drawable.btn_gray_right_selected : R.drawable.btn_gray_right_normal;
					break;
				case CENTER:
					drawableId = active ? R.drawable.btn_gray_center_selected : R.drawable.btn_gray_center_normal;
					break;
				default: break;
			}
			dest.setBackgroundResource(drawableId);
			dest.setTextColor(textColor);			
		}

		private Gender getSelectedGender(){
			return this.selectedGender;
		}

		private void bindSegment(SegmentPosition position, Gender gender, TextView dest){
			// The gender is stored in the tag so that one shared click handler can tell which
			// segment was tapped.
			dest.setTag(gender);
			dest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGender((Gender)v.getTag());						
				}
			});
			this.segmentsByGender.put(gender, new Pair<SegmentPosition, TextView>(position, dest));
		}

		/**
		 * An unbound gender is still recorded as selected, but no segment is highlighted.
		 */
		public void selectGender(Gender gender){
			clearSelection();
			Pair<SegmentPosition, TextView> selected = segmentsByGender.get(gender);
			if (selected != null)
				styleSegment(selected.second, selected.first, true);
			this.selectedGender = gender;			
		}

		private void clearSelection(){
			for(Map.Entry<Gender, Pair<SegmentPosition, TextView>> entry : segmentsByGender.entrySet())
				styleSegment(entry.getValue().second, entry.getValue().first, false);
		}
	}
	
	private enum PickerKind{
		Country,
		Language
	}
	
	private enum PanelMode
	{
		Common,
		Advanced
	}
	
	private enum SegmentPosition{
		LEFT,
		RIGHT,
		CENTER
	}

	/**
	 * Switches between the common and advanced filter panels. The two buttons call setMode with
	 * animation, and refresh resets the panels without it.
	 */
	private class FilterPanelToggler implements View.OnClickListener{
		
		private PanelMode mode;
		private View commonPanel;
		private View advancedPanel;
		private View commonButton;
		private View advancedButton;
		private Animation animation;
		
		FilterPanelToggler(View commonPanel, View advancedPanel, View commonButton, View advancedButton){
			this.commonPanel = commonPanel;
			this.advancedPanel = advancedPanel;
			this.commonButton = commonButton;
			this.advancedButton = advancedButton;
			TextView txtView = (TextView)this.advancedButton.findViewById(R.id.txt);
			txtView.setText(ProgramHelper.getString(R.string.show_advanced_filters));
			ImageView imgView = (ImageView)this.advancedButton.findViewById(R.id.img);
			imgView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_orange_up_arrow));
			txtView = (TextView)this.commonButton.findViewById(R.id.txt);
			txtView.setText(ProgramHelper.getString(R.string.hide_advanced_filters));
			imgView = (ImageView)this.commonButton.findViewById(R.id.img);
			imgView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_filter_orange_down_arrow));			
			this.commonButton.setOnClickListener(this);
			this.advancedButton.setOnClickListener(this);
		}

		/**
		 * Cancels any running animation first. In Common mode the common panel shows at once while
		 * the advanced panel animates out and then becomes INVISIBLE; in Advanced mode the
		 * advanced panel animates in and the common panel is hidden at the end.
		 */
		void setMode(PanelMode v, boolean animated){
			if (this.animation != null){
				this.animation.cancel();
				this.animation = null;
			}			
			mode = v;
			if (mode == PanelMode.Common){
				if (animated){
					this.animation = AnimationHelper.createHideAnimation(new AnimationHelper.IAnimationListener() {
						@Override
						public void onAnimationEnd() {
							// Acts only while the field still holds an animation, and clears the
							// field afterwards.
							if (FilterPanelToggler.this.animation != null){
								FilterPanelToggler.this.advancedPanel.setVisibility(View.INVISIBLE);
								FilterPanelToggler.this.animation = null;							
							}
						}
					});
					this.animation.setDuration(200);
					this.commonPanel.setVisibility(View.VISIBLE);
					this.advancedPanel.startAnimation(this.animation);
				}else{
					this.advancedPanel.setVisibility(View.INVISIBLE);
					this.commonPanel.setVisibility(View.VISIBLE);
				}					
			}else if (mode == PanelMode.Advanced){
				if (animated){
					this.animation = AnimationHelper.createShowAnimation(new AnimationHelper.IAnimationListener() {
						@Override
						public void onAnimationEnd() {
							if (FilterPanelToggler.this.animation != null){
								FilterPanelToggler.this.commonPanel.setVisibility(View.INVISIBLE);
								FilterPanelToggler.this.animation = null;								
							}
						}
					});
					this.animation.setDuration(200);
					this.advancedPanel.setVisibility(View.VISIBLE);
					this.advancedPanel.startAnimation(this.animation);
				}else{
					this.advancedPanel.setVisibility(View.VISIBLE);
					this.commonPanel.setVisibility(View.INVISIBLE);
				}					
			}
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == this.commonButton.getId())
				setMode(PanelMode.Common, true);
			else if (v.getId() == this.advancedButton.getId())
				setMode(PanelMode.Advanced, true);
		}
		
		// The toggle buttons are shown only when advanced search is enabled and the profile score is high enough
		void refresh(){
			setMode(PanelMode.Common, false);
			if (VersionInfoHandler.instance.hasMask(16) &&
				!VersionInfoHandler.instance.hasFlag(64)){
				boolean allow = ProfileHelper.computeScore(getProfile2().getDetails()) >= ProgramHelper.getProgramController().getSettings().getValues().getTsGood();
				if (allow){
					commonButton.setVisibility(View.VISIBLE);
					advancedButton.setVisibility(View.VISIBLE);	
				}else{
					commonButton.setVisibility(View.GONE);
					advancedButton.setVisibility(View.GONE);
				}
			}else{
				commonButton.setVisibility(View.GONE);
				advancedButton.setVisibility(View.GONE);
			}			
		}
	}
	
	/**
	 * Returns the same model as getSearchHistory.
	 */
	public SearchController getProfileFilters(){
		return profileFilterModel;
	}

}
