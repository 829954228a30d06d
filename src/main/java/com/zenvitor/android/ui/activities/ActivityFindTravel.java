/*
 * Builds a traveler search filter (services, gender, verification, arrival window, stay length,
 * age range, spoken languages and nationalities) and returns it to the caller as String extras on
 * an Intent. Each filter has its own dialog. A pick updates the on-screen label and the matching
 * field at once, and dialog Ok handlers save the choice under a key in the "findTravel"
 * preferences through UiHelper. On the next launch, the restore methods called from findViews
 * rebuild the same state from those keys. onCreate must run findViews before setupListeners,
 * because setupListeners reads the fields that the restore step fills. The multi-select and age
 * dialogs share dialogOpen, dialogView and dialogContainer, so only one of them can be open at a
 * time.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterCountryMultiSelect;
import com.zenvitor.android.adapters.AdapterLanguagesMultiSelect;
import com.zenvitor.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controllers.ImageViewHolder;
import com.zenvitor.android.controllers.MultiSelectController;
import com.zenvitor.android.controllers.ImageBinder;
import com.zenvitor.android.controllers.RangePickerController;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.travel.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The activity is the click listener for the fixed rows and the bottom buttons. setupListeners
 * wires them to onClick, which switches on the view id. The age, language and nationality rows get
 * their own anonymous listeners instead.
 */
public class ActivityFindTravel extends HPActivityBase implements OnClickListener {
	/**
	 * Service codes picked in the need dialog, each one of "1", "2", "4" or "8". Both restoreNeeds
	 * and the need dialog's Ok handler keep them in that ascending order. An empty list means any,
	 * and onClick joins the codes with commas, e.g. ["2","8"] gives "2,8".
	 */
	private ArrayList<String> selectedServices = new ArrayList<>();
	
	/**
	 * Pick logs for the stay-time, arrival and verification dialogs. Each tap inserts its label at
	 * index 0. Ok stores only index 0 in the preferences and clears the list, and Cancel clears
	 * it. A dialog closed without a tap therefore stores nothing.
	 */
	private ArrayList<String> stayTimeHistory = new ArrayList<>();
	private ArrayList<String> arrivalDateHistory = new ArrayList<>();
	private ArrayList<String> identifyHistory = new ArrayList<>();
	/**
	 * Label texts captured when the arrival, gender and verification dialogs open. Each is written
	 * back to its row if that dialog is cancelled.
	 */
	private String previousArrivalDate;
	private String previousGender;
	private String previousIdentify;
	/**
	 * Set to this activity first thing in onCreate, because getLabel, setAgeGroupText and the flag
	 * builders read strings and dimensions through it.
	 */
	private Context context;
	
	/**
	 * The nationality and language rows each have a flag panel and a plain text value. Exactly one
	 * of the pair is visible: the text while nothing is picked, and the panel once setCountryFlags
	 * or setLanguageFlags has added flags.
	 */
	private LinearLayout nationalityValuePanel;
	private TextView nationalityValue;
	private LinearLayout languageValuePanel;
	private TextView languageValue;
	
	/**
	 * -1 means no bound. These hold the last accepted range, set by restoreAgeGroup,
	 * setAgeGroupText and clearFilters.
	 */
	int ageStart = -1;
	int ageEnd = -1;
	private int screenWidth;
	private int screenHeight;
	
	private View ageGroupLayout,fluentLanguageView,nationalityView;
	private TextView ageGroupValue,stayTimeView;
	private LinearLayout needLayout,needContainer,genderLayout,identifyLayout,arrivedTimeLayout,stayTimeLayout,backLayout;
	private Button cancelButton,okButton;
	
	private TextView needSelect,  genderSelect, identifySelect;
	private TextView arrivedTimeView;
	
	private AdapterCountryMultiSelect countryAdapter;
	private AdapterLanguagesMultiSelect languageAdapter;
	/**
	 * Shared by showMultiSelectDialog and showAgeGroupDialog. The field is set when either dialog
	 * opens, and that dialog's dismiss listener releases and clears it. This is why dialogOpen
	 * must keep the two from being open together.
	 */
	private DialogView dialogView;
	private DialogContainer dialogContainer;
	/**
	 * Built lazily by getAgeRangeController and kept for the activity's life, so every age dialog
	 * reuses the same picker.
	 */
	private RangePickerController ageRangeController;
	
	/**
	 * Lists kept from the most recent setLanguageItems and setCountryItems calls. Only the
	 * language list drops inactive entries.
	 */
	private List<LanguageEntry> selectedLanguages;
	private List<CountryEntry> selectedCountries;
	
	/**
	 * Guard for the two custom dialogs. While it is true, showMultiSelectDialog and
	 * showAgeGroupDialog return without opening anything, so a quick double tap cannot stack
	 * dialogs. Only their dismiss listeners reset it.
	 */
	private boolean dialogOpen;
	/**
	 * Comma-joined codes of the picked countries and languages, e.g. "a,b"; "" means none. The
	 * restore methods fill them before setupListeners splits them to preselect adapter keys.
	 * setCountryFlags and setLanguageFlags rebuild them from every new selection.
	 */
	private String nationalityCodes = "",fluentLanguageCodes = "";
	
	/**
	 * Arrival window sent as yyyy-MM-dd, with 2000-01-01 in both fields for any. Every change
	 * assigns fresh Date objects before any setTime call, so a Date captured earlier for Cancel is
	 * never altered.
	 */
	private Date arrivalDateFrom, arrivalDateTo;
	/**
	 * Stay-time bounds sent as time_down and time_up, where -1 leaves that side open. The any
	 * choice is -1/-1, and the last option is 10 with no upper bound (-1).
	 */
	private int stayTimeMin = -1, stayTimeMax = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_find_travel);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		screenWidth = wm.getDefaultDisplay().getWidth();  
		screenHeight = wm.getDefaultDisplay().getHeight(); 
		
		// Seeds the arrival window with the same 2000-01-01 pair used by the any choice and
		// clearFilters, so Ok has dates to format even when no arrival preference is restored. Any
		// parse error from this fixed text is caught and ignored.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			arrivalDateFrom = df.parse("2000-01-01");
			arrivalDateTo = df.parse("2000-01-01");
		} catch (Throwable th) {}
		
		// findViews must run first. It locates the row views that setupListeners dereferences, and
		// its restore calls fill nationalityCodes, fluentLanguageCodes, ageStart and ageEnd.
		// setupListeners reads those fields to preselect the adapters and draw the age label.
		findViews();
		setupListeners();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	private void findViews()
	{
		fluentLanguageView = findViewById(R.id.findtravel_fluentLanguage);
		nationalityView = findViewById(R.id.findtravel_nationality);
		
		needLayout = (LinearLayout)findViewById(R.id.ll_need);
		needContainer = (LinearLayout)findViewById(R.id.ll_need_contain);
		needSelect = (TextView)findViewById(R.id.tv_need_select);
		genderLayout = (LinearLayout)findViewById(R.id.ll_gender_traveler);
		genderSelect = (TextView)findViewById(R.id.tv_traveler_gender_select);
		identifyLayout = (LinearLayout)findViewById(R.id.ll_identify_traveler);
		identifySelect = (TextView)findViewById(R.id.tv_traveler_identify_select);
		arrivedTimeLayout = (LinearLayout)findViewById(R.id.ll_arrived_time);
		stayTimeLayout = (LinearLayout)findViewById(R.id.ll_stay_time);
		arrivedTimeView = (TextView)findViewById(R.id.tv_arrived_time);
		stayTimeView = (TextView)findViewById(R.id.stay_time);
		
		backLayout = (LinearLayout)findViewById(R.id.tv_back);
		cancelButton = (Button)findViewById(R.id.btn_travel_cancel);
		okButton = (Button)findViewById(R.id.btn_travel_ok);
		
		// Both included rows use the child ids pnlValue and txtValue. The lookups therefore go
		// through each row's root view, not through the activity.
		nationalityValuePanel = (LinearLayout)nationalityView.findViewById(R.id.pnlValue);
		nationalityValue = (TextView)nationalityView.findViewById(R.id.txtValue);
		languageValuePanel = (LinearLayout)fluentLanguageView.findViewById(R.id.pnlValue);
		languageValue = (TextView)fluentLanguageView.findViewById(R.id.txtValue);
		
		TextView genderLable = (TextView)findViewById(R.id.tv_gender_left);
		TextView needLable = (TextView)findViewById(R.id.tv_need_left);
		
		// Each row starts with the plain text visible and the flag panel hidden.
		// restoreNationality and restoreFluentLanguage switch to flags if saved codes are found.
		nationalityValuePanel.setVisibility(View.GONE);
		nationalityValue.setVisibility(View.VISIBLE);
		languageValuePanel.setVisibility(View.GONE);
		languageValue.setVisibility(View.VISIBLE);
		
		// A colon is appended here in code, the same way getLabel does for the other rows.
		needLable.setText(ProgramHelper.getString(R.string.find_need)+":");
		genderLable.setText(ProgramHelper.getString(R.string.find_gender)+":");
		
		// Each restore reads its own key from the "findTravel" preferences and updates its row.
		// The arrival-date and stay-time restores also set the fields that onClick sends, so a
		// saved filter takes effect without reopening its dialog.
		restoreNeeds();
		restoreGender();
		restoreNationality();
		restoreFluentLanguage();
		// This only fills ageStart and ageEnd. The age label is drawn later in setupListeners,
		// once ageGroupValue has been looked up.
		restoreAgeGroup();
		restoreIdentify();
		restoreArrivalDate();
		restoreStayTime();
	}
	
	private void setupListeners()
	{
		// All eight fixed targets share this activity's onClick, which tells them apart by view
		// id.
		needLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		identifyLayout.setOnClickListener(this);
		arrivedTimeLayout.setOnClickListener(this);
		stayTimeLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		
		// The age row is looked up here rather than in findViews. If getLabel throws, the catch
		// logs the error and calls getLabel again with R.id.ageGroup.
		ageGroupLayout = findViewById(R.id.ageGroup);
		String ageGroupLabel = null;
		try{
			ageGroupLabel = getLabel(ageGroupLayout.getId());
		}catch(Throwable e){
			AppLogger.logUntaggedError(e);
			ageGroupLabel = getLabel(R.id.ageGroup);
		}
		
		TextView ageGroupLabelText = (TextView) ageGroupLayout.findViewById(R.id.txt);
		ageGroupLabelText.setTextColor(Color.rgb(70, 70, 70));
		ageGroupLabelText.setText(ageGroupLabel);
		ageGroupValue = (TextView) ageGroupLayout.findViewById(R.id.txtValue);
		ageGroupValue.setText(context.getString(R.string.any));
		// The tag holds the range as a Pair. It is the value that onClick and the age dialog read,
		// and it starts from the restored ageStart and ageEnd.
		ageGroupValue.setTag(new Pair<Integer, Integer>(ageStart, ageEnd));
		// A ColorDrawable with color 0 is a fully transparent background.
		ageGroupValue.setBackground(new ColorDrawable(0));
		ageGroupValue.setTextColor(Color.rgb(44, 200, 188));
		ageGroupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each open resets the tag to ageStart and ageEnd. Those hold the last accepted
				// range, so the picker starts from it.
				ageGroupValue.setTag(new Pair<Integer, Integer>(ageStart, ageEnd));
				showAgeGroupDialog();
			}
		});
		// Redraws the label from the restored range and re-tags it with a new Pair. For example,
		// 25 and -1 gives "> 25".
		setAgeGroupText(new Pair<Integer, Integer>(ageStart, ageEnd));
		
		
		TextView fluentLableText = (TextView) fluentLanguageView.findViewById(R.id.txt);
		fluentLableText.setText(getLabel(R.id.findtravel_fluentLanguage));
		// Keys are preselected by splitting the restored codes on commas, so "a,b" selects keys a
		// and b. The empty check is needed because splitting "" would give one empty key.
		languageAdapter = new AdapterLanguagesMultiSelect(context, getProfile(), 3);
		if (fluentLanguageCodes != null && !"".equals(fluentLanguageCodes))
			languageAdapter.setSelectedKeys(new HashSet<>(Arrays.asList(fluentLanguageCodes.split("\\,"))));
		// Fills the adapter from the dictionary. setLanguageItems keeps only active entries.
		setLanguageItems(getProfile().getDictionaries().getPrimaryList());
		fluentLanguageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// true sends the Ok result to setLanguageFlags and the fluent_lang key. The
				// nationality row passes false instead.
				showMultiSelectDialog(true, fluentLanguageView, languageAdapter, getLabel(R.id.findtravel_fluentLanguage));
			}
		});
		
		TextView nationalityText = (TextView) nationalityView.findViewById(R.id.txt);
		nationalityText.setText(getLabel(R.id.findtravel_nationality));
		countryAdapter = new AdapterCountryMultiSelect(context, getProfile(), 3);
		if (nationalityCodes != null && !"".equals(nationalityCodes))
			countryAdapter.setSelectedKeys(new HashSet<>(Arrays.asList(nationalityCodes.split("\\,"))));
		// setCountryItems wraps every entry of the list it is given, without filtering.
		setCountryItems(getProfile().getDictionaries().getLanguageList());
		nationalityView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMultiSelectDialog(false, nationalityView, countryAdapter, getLabel(R.id.findtravel_nationality));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Back returns RESULT_CANCELED with no Intent. Choices already saved to the preferences by
		// dialog Ok buttons stay saved.
		case R.id.tv_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.ll_need:
			showNeedDialog();
			break;
		case R.id.ll_gender_traveler:
			showGenderDialog();
			break;
		case R.id.ll_identify_traveler:
			showIdentifyDialog();
			break;
		case R.id.ll_arrived_time:
			showArrivalDateDialog();
			break;
		case R.id.ll_stay_time:
			showStayTimeDialog();
			break;
		// This Cancel does not close the screen. It resets every filter through clearFilters, and
		// the activity stays open.
		case R.id.btn_travel_cancel:
			clearFilters();
			break;
		// Ok packs every filter as a String extra. Each value comes from a field or label as it is
		// at this moment, not from the preferences.
		case R.id.btn_travel_ok:
			AnalyticsTracker.logEvent("OK（Traveler）");
			Intent intent = new Intent();
			// Joins the service codes with commas, the same join the need dialog's Ok handler
			// uses; for example, ["1","4"] gives "1,4", and no codes give "".
			String filterServiceList = "";
			if(selectedServices.size()>0)
			{
				filterServiceList = selectedServices.get(0);
				for(int i=1;i<selectedServices.size();i++)
				{
					filterServiceList += ","+selectedServices.get(i);
				}
			}
			
			intent.putExtra("service", filterServiceList);
			// Gender is read back from the label text. The any string maps to "", the male string
			// to "1", and any other text, including the female string, to "2".
			intent.putExtra("gender", genderSelect.getText().toString().equals(ProgramHelper.getString(R.string.any)) ? "" : genderSelect.getText().toString().equals(ProgramHelper.getString(R.string.pop_male)) ? "1" : "2");
			intent.putExtra("fluent_lang", fluentLanguageCodes);
			intent.putExtra("nationality", nationalityCodes);
			// Both age bounds come from the tag Pair, so an open side is sent as "-1".
			intent.putExtra("age_group_start", String.valueOf(((Pair<Integer, Integer>) ageGroupValue.getTag()).first));
			intent.putExtra("age_group_end", String.valueOf(((Pair<Integer, Integer>) ageGroupValue.getTag()).second));
			// Verification is "" when the label is the any string, and "1" for any other label
			// text.
			intent.putExtra("email_flag", identifySelect.getText().toString().equals(ProgramHelper.getString(R.string.any)) ? "" : "1");
			// For any, both arrival extras are "2000-01-01".
			intent.putExtra("arrival_date_down", new SimpleDateFormat("yyyy-MM-dd").format(arrivalDateFrom));
			intent.putExtra("arrival_date_up", new SimpleDateFormat("yyyy-MM-dd").format(arrivalDateTo));
			intent.putExtra("time_down", String.valueOf(stayTimeMin));
			intent.putExtra("time_up", String.valueOf(stayTimeMax));
			// Only this path and Back finish the activity. The caller receives these extras in the
			// result Intent.
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		}
	}
	
	/**
	 * Returns every filter to any. It clears the services and their icons, resets the label texts,
	 * and sets the arrival window back to 2000-01-01. It sets the stay and age bounds to -1,
	 * empties both adapter selections and code strings, and swaps the flag panels back to plain
	 * text, all before the preference call at the end.
	 */
	private void clearFilters() {
		//clear needs
		needContainer.removeAllViews();
		selectedServices.clear();
		needSelect.setVisibility(View.VISIBLE);
		//clear gender
		genderSelect.setText(ProgramHelper.getString(R.string.any));
		//clear identify
		identifySelect.setText(ProgramHelper.getString(R.string.any));
		//clear arrival date
		arrivedTimeView.setText(ProgramHelper.getString(R.string.any));
		try {
			arrivalDateFrom = new SimpleDateFormat("yyyy-MM-dd").parse("2000-01-01");
			// Both fields now hold the same Date object. Later changes replace these references
			// instead of calling setTime on them.
			arrivalDateTo = arrivalDateFrom;
		} catch (ParseException e) {}
		//clear stay time
		stayTimeView.setText(ProgramHelper.getString(R.string.any));
		stayTimeMin = -1;
		stayTimeMax = -1;
		//clear age group
		ageGroupValue.setText(context.getString(R.string.any));
		// The tag is reset too, because onClick reads the age from the tag, not from ageStart and
		// ageEnd.
		ageGroupValue.setTag(new Pair<Integer, Integer>(-1, -1));
		ageStart = -1;
		ageEnd = -1;
		// Clears the adapter selections, so the next multi-select dialog opens with nothing
		// checked.
		languageAdapter.clearSelection();
		countryAdapter.clearSelection();
		nationalityCodes = "";
		fluentLanguageCodes = "";
		nationalityValuePanel.setVisibility(View.GONE);
		nationalityValue.setVisibility(View.VISIBLE);
		
		languageValuePanel.setVisibility(View.GONE);
		languageValue.setVisibility(View.VISIBLE);
		
		//clear preferences
		UiHelper.clearPreferencesIn(this, "findTravel");
	}

	/**
	 * Maps a row id to its localized label with a trailing colon; for example, the nationality row
	 * gives the nationality string plus ":". Ids not listed give "". Strings come from both
	 * ProgramHelper and the activity context.
	 */
	private String getLabel(int key){
		String label = "";
		switch(key){
		case R.id.findtravel_nationality:
			label = ProgramHelper.getString(R.string.nationality) + ":";
			break;
		case R.id.findtravel_fluentLanguage:
			label = ProgramHelper.getString(R.string.language_spoken) + ":";
			break;
		case R.id.ageGroup:
			label = context.getString(R.string.age_group) + ":";
			break;
		case R.id.currentLocation:
			label = context.getString(R.string.current_location) + ":";
			break;
		case R.id.connectedPlaces:
			label = context.getString(R.string.connected_places) + ":";
			break;
		}
		return label;
	}
	
	/**
	 * Opens the shared multi-select dialog for languages or countries, backed by selectAdapter.
	 * The title is the label without its colon, found by matching against the two known labels, so
	 * any other label gives an empty title. Cancel, Ok and dismiss all commit the adapter's
	 * selection. Only Ok also redraws anchorView's flags, rebuilds the code string and saves it
	 * under fluent_lang or nationality.
	 */
	private void showMultiSelectDialog(final boolean isLanguage, final View anchorView, final AdapterMultiSelect selectAdapter, final String lable) {
		String labelText = "";
		if(lable.equals(ProgramHelper.getString(R.string.language_spoken) + ":")){
			labelText = ProgramHelper.getString(R.string.language_spoken);
		}else if(lable.equals(ProgramHelper.getString(R.string.nationality) + ":")){
			labelText = ProgramHelper.getString(R.string.nationality);
		}
		// dialogOpen is shared with the age dialog, so a tap while either dialog is showing is
		// ignored.
		if (!dialogOpen) {
			dialogOpen = true;
			// A new controller is made for each open, but it wraps the long-lived adapter, which
			// holds the selection between opens.
			MultiSelectController ctrl = new MultiSelectController(getProfile(), this, -1);
			ctrl.setAdapter(selectAdapter);
			dialogView = new DialogView(this);
			dialogView.setTitle(labelText);
			dialogView.setContent(ctrl.getView());
			dialogView.setColorScheme(DialogView.EColorScheme.Light);
			dialogView.addButton(1, context.getString(R.string.cancel),new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectAdapter.commitSelection();
				}
			});
			dialogView.addButton(2, context.getString(R.string.ok),	new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag builders run before the save calls because they are what rewrite
					// fluentLanguageCodes and nationalityCodes. Saving first would store the
					// previous codes.
					selectAdapter.commitSelection();
					
					if (isLanguage){
						setLanguageFlags(anchorView, selectAdapter.getSelectedItems());
						UiHelper.savePreferenceIn(ActivityFindTravel.this, "findTravel", fluentLanguageCodes, "fluent_lang");
					}
					else{
						setCountryFlags(anchorView, selectAdapter.getSelectedItems());
						UiHelper.savePreferenceIn(ActivityFindTravel.this, "findTravel", nationalityCodes, "nationality");
					}
				}
			});
			dialogContainer = Dialogs.show(this, dialogView);
			// The list fills after the first layout, so the dialog takes the screen's width for its names.
			dialogContainer.getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// On any close, this commits the selection and clears dialogOpen so the next tap can
			// open a dialog. It then releases and drops the shared dialog view.
			dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					selectAdapter.commitSelection();
					dialogOpen = false;
					dialogContainer = null;
					if(dialogView!=null){
						dialogView.release();
						dialogView = null;
					}
				}
			});
		}
	}

	/**
	 * Redraws a row's flag panel from selectedItems and rebuilds nationalityCodes from their codes
	 * in list order; for example, items with codes a and b give "a,b". A null or empty list clears
	 * the codes and shows the plain text instead.
	 */
	public void setCountryFlags(View view, List<CountryItem> selectedItems) {
		LinearLayout flagsPanel = (LinearLayout) view.findViewById(R.id.pnlValue);
		// Old flags are removed first, so repeated calls do not pile up icons.
		flagsPanel.removeAllViews();
		// The codes are reset before the empty check, so clearing the selection also clears the
		// codes.
		nationalityCodes = "";
		TextView nonflag = (TextView) view.findViewById(R.id.txtValue);
		nonflag.setBackground(new ColorDrawable(0));
		flagsPanel.setBackground(new ColorDrawable(0));
		if (selectedItems == null || selectedItems.size() == 0) {
			nonflag.setVisibility(View.VISIBLE);
			flagsPanel.setVisibility(View.GONE);
			return;
		}
		
		for (CountryItem country : selectedItems) {
			if ("".equals(nationalityCodes))
				nationalityCodes = country.getCode();
			else
				nationalityCodes += "," + country.getCode();
		}
		
		// One params object is shared by all flags: the medium flag width and the panel's full
		// height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width_medium), LinearLayout.LayoutParams.MATCH_PARENT);
		for (CountryItem country : selectedItems) {
			ImageViewHolder holder = new ImageViewHolder();
            holder.setItem(new CountryItem(getProfile(), country.getWebItem()));
			flagsPanel.addView(holder.getImage(), params);
		}
		flagsPanel.setVisibility(View.VISIBLE);
		nonflag.setVisibility(View.GONE);
	}
	
	/**
	 * Follows the same steps as setCountryFlags, but for languages. It rebuilds
	 * fluentLanguageCodes in list order and adds one flag per item through ImageBinder.
	 */
	public void setLanguageFlags(View view, List<LanguageItem> selectedItems) {
		LinearLayout flagsPanel;
		flagsPanel = (LinearLayout) view.findViewById(R.id.pnlValue);
		flagsPanel.removeAllViews();
		fluentLanguageCodes = "";
		TextView nonflag = (TextView) view.findViewById(R.id.txtValue);
		nonflag.setBackground(new ColorDrawable(0));
		flagsPanel.setBackground(new ColorDrawable(0));
		if (selectedItems == null || selectedItems.size() == 0) {
			nonflag.setVisibility(View.VISIBLE);
			flagsPanel.setVisibility(View.GONE);
			return;
		}
		
		for (LanguageItem lang : selectedItems) {
			if ("".equals(fluentLanguageCodes))
				fluentLanguageCodes = lang.getCode();
			else
				fluentLanguageCodes += "," + lang.getCode();
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width_medium), LinearLayout.LayoutParams.MATCH_PARENT);
		for (LanguageItem lang : selectedItems) {
			ImageBinder image = new ImageBinder();
			image.setData(new LanguageItem(getProfile(), lang.getLanguage(), true));
			flagsPanel.addView(image.getImageView(), params);
		}
		flagsPanel.setVisibility(View.VISIBLE);
		nonflag.setVisibility(View.GONE);
	}
	
	/**
	 * Stores the Pair as the tag and copies it into ageStart and ageEnd, which the row's click
	 * listener uses to reset the tag. A negative value on either side counts as unset. Both set
	 * and equal gives "30", both set and different gives "25 - 40", only a start gives "> 25", and
	 * only an end gives "< 40".
	 */
	private void setAgeGroupText(Pair<Integer, Integer> range) {
		ageGroupValue.setTag(range);
		ageStart = range.first;
		ageEnd = range.second;
		if (range.first < 0 && range.second < 0)
			ageGroupValue.setText(context.getString(R.string.any));
		else if (range.first >= 0 && range.second >= 0){
			if(range.first == range.second)
				ageGroupValue.setText(String.valueOf(range.first));
			else
				ageGroupValue.setText(String.format("%s - %s", String.valueOf(range.first), String.valueOf(range.second)));
		}else if (range.first >= 0){
			ageGroupValue.setText(String.format("> %s", String.valueOf(range.first)));
		}else if (range.second >= 0){
			ageGroupValue.setText(String.format("< %s", String.valueOf(range.second)));
		}
	}

	/**
	 * Seeds the shared range picker from the tag, which the row's click listener has just reset to
	 * ageStart and ageEnd. Ok passes the picker's range to setAgeGroupText and saves both ends
	 * under age_group_start and age_group_end. Cancel only resets the picker and dismisses,
	 * leaving the label, the tag and the fields as they were.
	 */
	private void showAgeGroupDialog() {
		if (!dialogOpen) {
			dialogOpen = true;
			Pair<Integer, Integer> ageGroup = (Pair<Integer, Integer>) ageGroupValue.getTag();
			RangePickerController controller = getAgeRangeController();
			// The tagged bounds go to the picker as they are, so an open side is passed as -1.
			controller.setRange(ageGroup.first, ageGroup.second);
			dialogView = new DialogView(context);
			dialogView.setTitle(	context.getString(R.string.age_group));
			dialogView.setContent(controller.getView());
			dialogView.setColorScheme(DialogView.EColorScheme.Light);
			dialogView.addButton(5, context.getString(R.string.cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This reset does not carry into the next open, because showAgeGroupDialog
					// calls setRange from the tag first.
					getAgeRangeController().setRange(-1, -1);
					dialogContainer.dismiss();
				}
			});
			dialogView.addButton(2, context.getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is read back after setAgeGroupText has stored the new Pair, so the
					// saved strings match what onClick will send.
					setAgeGroupText(getAgeRangeController().getRange());
					UiHelper.savePreferenceIn(ActivityFindTravel.this, "findTravel", String.valueOf(((Pair<Integer, Integer>) ageGroupValue.getTag()).first), "age_group_start");
					UiHelper.savePreferenceIn(ActivityFindTravel.this, "findTravel", String.valueOf(((Pair<Integer, Integer>) ageGroupValue.getTag()).second), "age_group_end");
				}
			});
			dialogContainer = Dialogs.show(this, dialogView);
			// This listener commits nothing. It only frees the shared dialog state, like the
			// multi-select dismiss listener.
			dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogOpen = false;
					dialogContainer = null;
					if(dialogView!=null){
						dialogView.release();
						dialogView = null;
					}
					
				}
			});
		}
	}
	
	/**
	 * Inflates control_range once and wraps it with the arguments 18, 70 and true. Later calls
	 * return the same controller, so Ok and Cancel act on the picker that is being shown.
	 */
	public RangePickerController getAgeRangeController() {
		if (ageRangeController == null) {
			View control = LayoutInflater.from(context).inflate(R.layout.control_range, null);
			ageRangeController = new RangePickerController(control, 18, 70, true);
		}
		return ageRangeController;
	}

	/**
	 * A null list returns early and keeps the previous one. Otherwise only entries whose data is
	 * active are kept. If the adapter exists, each kept entry is wrapped as a LanguageItem and the
	 * adapter's items are replaced.
	 */
	public void setLanguageItems(Iterable<LanguageEntry> languageList) {
		if (languageList == null)
			return;
		// A new list is made on each call, so a later call replaces the previous contents rather
		// than adding to them.
		selectedLanguages = new ArrayList<>();
		for (LanguageEntry lang : languageList) {
			if (lang.getData().isActive())
				selectedLanguages.add(lang);
		}
		if (languageAdapter != null) {
			ArrayList<LanguageItem> items = new ArrayList<>();
			for (LanguageEntry lang : selectedLanguages) {
				if (lang.getData().isActive())
					items.add(new LanguageItem(getProfile(), lang, true));
			}
			languageAdapter.setItems(items);
		}
	}

	/**
	 * A null list returns early. Otherwise every entry is copied without filtering and wrapped as
	 * a CountryItem, and the items go to the adapter if it exists.
	 */
	public void setCountryItems(Iterable<CountryEntry> countryList) {
		if (countryList == null)
			return;
		selectedCountries = new ArrayList<>();
		for (CountryEntry country : countryList) {
			selectedCountries.add(country);
		}
		List<CountryItem> items = new ArrayList<>();
		for (CountryEntry country : selectedCountries) {
			items.add(new CountryItem(getProfile(),country));
		}
		
		if (countryAdapter != null)
			countryAdapter.setItems(items);
	}
	
	/**
	 * Shows five check rows: tag "1" is any, and tags "2" to "5" are specific services. The checks
	 * are rebuilt from selectedServices on each open, with code "1" checking row 2, "2" row 3, "4"
	 * row 4 and "8" row 5. Nothing outside the dialog changes until Ok, and Cancel just dismisses.
	 */
	private void showNeedDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		View serviceList = getLayoutInflater().inflate(R.layout.pop_travel_offering, null);
		
		alert.setView(serviceList);
		final AlertDialog dialog = alert.create();
		dialog.show();

		Button okDialogButton = (Button)serviceList.findViewById(R.id.btn_travel_ok);
		Button cancelDialogButton = (Button)serviceList.findViewById(R.id.btn_travel_cancel);
		final LinearLayout layout1,layout2,layout3,layout4,layout5;
		final TextView txt1;
		final ImageView img1,img2,img3,img4,img5;
		layout1 = (LinearLayout)serviceList.findViewById(R.id.ll_num1_host_offer);
		// The tags give the shared listener a 1-based row number, which it turns into a checkList
		// index by subtracting 1.
		layout1.setTag("1");
		layout2 = (LinearLayout)serviceList.findViewById(R.id.ll_num2_host_offer);
		layout2.setTag("2");
		layout3 = (LinearLayout)serviceList.findViewById(R.id.ll_num3_host_offer);
		layout3.setTag("3");
		layout4 = (LinearLayout)serviceList.findViewById(R.id.ll_num4_host_offer);
		layout4.setTag("4");
		layout5 = (LinearLayout)serviceList.findViewById(R.id.ll_num5_host_offer);
		layout5.setTag("5");
		
		txt1 = (TextView)serviceList.findViewById(R.id.tv_num1_host_offer);
		img1 = (ImageView)serviceList.findViewById(R.id.iv_check1_host_offer);
		img2 = (ImageView)serviceList.findViewById(R.id.iv_check2_host_offer);
		img3 = (ImageView)serviceList.findViewById(R.id.iv_check3_host_offer);
		img4 = (ImageView)serviceList.findViewById(R.id.iv_check4_host_offer);
		img5 = (ImageView)serviceList.findViewById(R.id.iv_check5_host_offer);
		img1.setSelected(true);
		final ArrayList<ImageView> checkList = new ArrayList<>();
		checkList.add(img1);
		checkList.add(img2);
		checkList.add(img3);
		checkList.add(img4);
		checkList.add(img5);
		
		// With no saved codes, only any is checked. Otherwise any is unchecked and each saved code
		// checks its row. Codes other than 1, 2, 4 and 8 check nothing.
		if(selectedServices.size()==0){
			img1.setSelected(true);
		}else{
			img1.setSelected(false);
			
			for(int i=0;i<selectedServices.size();i++){
				switch(Integer.parseInt(selectedServices.get(i))){
				case 1:
					img2.setSelected(true);
					break;
				case 2:
					img3.setSelected(true);
					break;
				case 4:
					img4.setSelected(true);
					break;
				case 8:
					img5.setSelected(true);
					break;
				}
			}
		}
									
		// scan records whether any specific row was checked before this tap. If one was, the
		// tapped row toggles; if none was, the tapped row is forced on, so tapping any while it is
		// the only check keeps it checked. Then, tapping any clears all specific rows if any ended
		// up checked. Tapping a specific row either unchecks any, or, if the row turned off and no
		// specific row remains, checks any again. For example, with only any checked, tapping "3"
		// turns row 3 on and any off; tapping "3" again brings any back.
		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = Integer.parseInt(v.getTag().toString());
				// is any specific service checked
				boolean scan = false;
				for(int scanIdx = 1;scanIdx<5;scanIdx++){
					if(checkList.get(scanIdx).isSelected()){
						scan = true;
						break;
					}
				}
				
				if(scan){
					checkList.get(id-1).setSelected(!checkList.get(id-1).isSelected());
				}else {
					checkList.get(id-1).setSelected(true);
				}
				
				if(id==1){
					if(checkList.get(0).isSelected()){
						for(int i = 1;i<5;i++)
							checkList.get(i).setSelected(false);
					}
				}else{
					boolean flag;
					if(!checkList.get(id-1).isSelected()){
						flag = true;
						for(int j =1;j<5;j++){
							if(checkList.get(j).isSelected()){
								flag = false;
								break;
							}
						}
					}else{
						checkList.get(0).setSelected(false);
						flag = false;
					}
					
					if(flag){
						checkList.get(0).setSelected(true);
						for(int i = 1;i<5;i++)
							checkList.get(i).setSelected(false);
					}else{
						checkList.get(0).setSelected(false);
					}
					
				}
			}
		};
		
		layout1.setOnClickListener(listener);
		layout2.setOnClickListener(listener);
		layout3.setOnClickListener(listener);
		layout4.setOnClickListener(listener);
		layout5.setOnClickListener(listener);
		
		// Rebuilds selectedServices from scratch in row order, so the codes come out ascending;
		// for example, rows 2 and 5 give ["1","8"]. With any checked, the list stays empty and the
		// row shows txt1's text. Otherwise one 18dp icon per checked row replaces the text.
		okDialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedServices.clear();
				
				if(checkList.get(0).isSelected()){
					needSelect.setVisibility(View.VISIBLE);
					needContainer.setVisibility(View.GONE);
					needSelect.setText(txt1.getText());
				}else{
					needContainer.setVisibility(View.VISIBLE);
					needSelect.setVisibility(View.GONE);
				
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(ProgramHelper.getContext(),18), DisplayUtils.dpToPx(ProgramHelper.getContext(),18));
					// Old icons are removed before new ones are added, so repeating Ok does not
					// duplicate them.
					needContainer.removeAllViews();
					
					for(int i=1;i<5;i++){
						if(checkList.get(i).isSelected()){
							ImageView srvImg = new ImageView(getApplicationContext());
							
							switch(i){
							case 1:
								selectedServices.add("1");
								srvImg.setImageResource(R.drawable.icon_place_to_stay_gray);
								break;
							case 2:
								selectedServices.add("2");
								srvImg.setImageResource(R.drawable.icon_meal_together_gary);
								break;
							case 3:
								selectedServices.add("4");
								srvImg.setImageResource(R.drawable.icon_tavel_guide_gray);
								break;
							case 4:
								selectedServices.add("8");
								srvImg.setImageResource(R.drawable.icon_advice_gary);
								break;
							}
							
							final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(params.width, params.height);
							// Every icon after the first gets a 4dp left gap. The size check works
							// because this row's code was added just above.
							if(selectedServices.size()>1){
								iconParams.setMargins(DisplayUtils.dpToPx(ProgramHelper.getContext(), 4), 0, 0, 0);
							}
							
							srvImg.setLayoutParams(iconParams);
							needContainer.addView(srvImg);
						}
					}
				}
				String filterServiceList = "";
				if(selectedServices.size()>0)
				{
					filterServiceList = selectedServices.get(0);
					for(int i=1;i<selectedServices.size();i++)
					{
						filterServiceList += ","+selectedServices.get(i);
					}
				}
				// An empty list is stored as "", which restoreNeeds treats as nothing saved.
				UiHelper.savePreferenceIn(ActivityFindTravel.this, "findTravel", filterServiceList, "service");
				dialog.dismiss();
			}
		});
		cancelDialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Highlights the option whose text equals the current label. Each tap copies its option's text
	 * straight into genderSelect and moves the highlight. Ok saves "", "1" or "2" under gender,
	 * using the same text mapping as onClick. Cancel puts back the label captured at open.
	 */
	private void showGenderDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		View genderList = getLayoutInflater().inflate(R.layout.pop_host_gender, null);
		
		Button cancelDialogButton = (Button)genderList.findViewById(R.id.btn_travel_cancel);
		Button okDialogButton = (Button)genderList.findViewById(R.id.btn_travel_ok);
		alert.setView(genderList);
		final AlertDialog dialog = alert.create();
		
		dialog.show();
		
		// Captured after show but before any tap, so Cancel restores the text from before this
		// dialog.
		previousGender = (String) genderSelect.getText();
		
		final TextView genderNum1 = (TextView)genderList.findViewById(R.id.tv_title_genter);
		final TextView genderNum2 = (TextView)genderList.findViewById(R.id.tv_num1_genter);
		final TextView genderNum3 = (TextView)genderList.findViewById(R.id.tv_num2_genter);

		// A label that matches none of the three strings leaves every option unhighlighted.
		if(previousGender.equals(ProgramHelper.getString(R.string.any))){
			genderNum1.setBackgroundColor(Color.rgb(44, 200, 188));
			genderNum1.setTextColor(Color.rgb(255, 255, 255));
		}else if(previousGender.equals(ProgramHelper.getString(R.string.pop_male))){
			genderNum2.setBackgroundColor(Color.rgb(44, 200, 188));
			genderNum2.setTextColor(Color.rgb(255, 255, 255));
		}else if(previousGender.equals(ProgramHelper.getString(R.string.pop_female))){
			genderNum3.setBackgroundColor(Color.rgb(44, 200, 188));
			genderNum3.setTextColor(Color.rgb(255, 255, 255));
		}
		
		genderNum1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label changes on tap. Ok only saves it.
				genderSelect.setText(genderNum1.getText());
				genderSelect.setTextColor(Color.rgb(44, 200, 188));
				genderNum1.setTextColor(Color.rgb(255, 255, 255));
				genderNum2.setTextColor(Color.rgb(103, 103, 103));
				genderNum3.setTextColor(Color.rgb(103, 103, 103));
				
				genderNum1.setBackgroundColor(Color.rgb(44, 200, 188));
				genderNum2.setBackgroundColor(Color.rgb(255, 255, 255));
				genderNum3.setBackgroundColor(Color.rgb(255, 255, 255));
				
			}
		});
		
		genderNum2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderSelect.setText(genderNum2.getText());
				genderSelect.setTextColor(Color.rgb(44, 200, 188));
				genderNum1.setTextColor(Color.rgb(103, 103, 103));
				genderNum2.setTextColor(Color.rgb(255, 255, 255));
				genderNum3.setTextColor(Color.rgb(103, 103, 103));
				
				genderNum1.setBackgroundColor(Color.rgb(255, 255, 255));
				genderNum2.setBackgroundColor(Color.rgb(44, 200, 188));
				genderNum3.setBackgroundColor(Color.rgb(255, 255, 255));
			}
		});
		
		genderNum3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderSelect.setText(genderNum3.getText());
				genderSelect.setTextColor(Color.rgb(44, 200, 188));
				genderNum1.setTextColor(Color.rgb(103, 103, 103));
				genderNum2.setTextColor(Color.rgb(103, 103, 103));
				genderNum3.setTextColor(Color.rgb(255, 255, 255));
				
				genderNum1.setBackgroundColor(Color.rgb(255, 255, 255));
				genderNum2.setBackgroundColor(Color.rgb(255, 255, 255));
				genderNum3.setBackgroundColor(Color.rgb(44, 200, 188));
			}
		});
		
		okDialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved as a code, not as the label, because restoreGender maps codes back to
				// labels.
				UiHelper.savePreferenceIn(ActivityFindTravel.this, "findTravel", genderSelect.getText().toString().equals(ProgramHelper.getString(R.string.any)) ? "" : genderSelect.getText().toString().equals(ProgramHelper.getString(R.string.pop_male)) ? "1" : "2", "gender");
				dialog.dismiss();
			}
		});
		
		cancelDialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderSelect.setText(previousGender);
				genderSelect.setTextColor(Color.rgb(44, 200, 188));
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Re-reads the stored email_flag and resets identifySelect from it before capturing the label.
	 * The any string gives any, and any other non-empty text gives the verified string. Taps
	 * update the label and push onto identifyHistory. Ok saves the latest tap's label, so this
	 * preference holds display text, not a code.
	 */
	private void showIdentifyDialog()
	{
		if(UiHelper.loadPreferenceIn(this, "findTravel", "email_flag")!=null && !"".equals(UiHelper.loadPreferenceIn(this, "findTravel", "email_flag"))){
			if(UiHelper.loadPreferenceIn(this, "findTravel", "email_flag").equals(ProgramHelper.getString(R.string.any))) 
				identifySelect.setText(ProgramHelper.getString(R.string.any));
			else 
				identifySelect.setText(ProgramHelper.getString(R.string.pop_verified));
		}
		
		// Taken after the re-read above, so Cancel returns the label to the value set there.
		previousIdentify = (String) identifySelect.getText();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		View identifyList = getLayoutInflater().inflate(R.layout.pop_host_identify, null);
		
		final TextView identifyNum1 = (TextView)identifyList.findViewById(R.id.tv_num1_identify);
		final TextView identifyNum2 = (TextView)identifyList.findViewById(R.id.tv_num2_identify);
		Button cancelDialogButton = (Button)identifyList.findViewById(R.id.btn_travel_cancel);
		Button okDialogButton = (Button)identifyList.findViewById(R.id.btn_travel_ok);
		
		alert.setView(identifyList);
		final AlertDialog dialog = alert.create();
		dialog.show();
		
		if(previousIdentify.equals(ProgramHelper.getString(R.string.any))){
			identifyNum1.setTextColor(Color.rgb(255, 255, 255));
			identifyNum1.setBackgroundColor(Color.rgb(44, 200, 188));
		}else if(previousIdentify.equals(ProgramHelper.getString(R.string.pop_verified))){
			identifyNum2.setTextColor(Color.rgb(255, 255, 255));
			identifyNum2.setBackgroundColor(Color.rgb(44, 200, 188));
		}
		
		identifyNum1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				identifySelect.setText(identifyNum1.getText());
				identifySelect.setTextColor(Color.rgb(44, 200, 188));
				identifyNum1.setTextColor(Color.rgb(255, 255, 255));
				identifyNum2.setTextColor(Color.rgb(103, 103, 103));
				
				identifyNum1.setBackgroundColor(Color.rgb(44, 200, 188));
				identifyNum2.setBackgroundColor(Color.rgb(255, 255, 255));
				
				// Taps push to the front, so after several taps Ok still sees the last one.
				identifyHistory.add(0, ProgramHelper.getString(R.string.any));
			}
		});
		
		identifyNum2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				identifySelect.setText(identifyNum2.getText());
				identifySelect.setTextColor(Color.rgb(44, 200, 188));
				identifyNum1.setTextColor(Color.rgb(103, 103, 103));
				identifyNum2.setTextColor(Color.rgb(255, 255, 255));
				
				identifyNum1.setBackgroundColor(Color.rgb(255, 255, 255));
				identifyNum2.setBackgroundColor(Color.rgb(44, 200, 188));
				
				identifyHistory.add(0, ProgramHelper.getString(R.string.pop_verified));
			}
		});
		
		okDialogButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// An empty history means no option was tapped, so nothing is saved and the stored
				// value stays as it was.
				if(identifyHistory.size()>0) {
					UiHelper.savePreferenceIn(ActivityFindTravel.this, "findTravel", identifyHistory.get(0),	"email_flag");
					identifyHistory.clear();
				}
				dialog.dismiss();
			}
		});
		
		cancelDialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				identifySelect.setText(previousIdentify);
				identifyHistory.clear();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * A pick updates the label and stayTimeMin/stayTimeMax at once. Cancel restores the label
	 * text and the bounds.
	 */
	private void showStayTimeDialog() {
		
		// The label and both bounds are captured at open so that Cancel can undo the live changes
		// the option taps make.
		final String previousStayTime = stayTimeView.getText().toString();
		final int previousStayTimeMin = stayTimeMin, previousStayTimeMax = stayTimeMax;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		View arrivalList = getLayoutInflater().inflate(R.layout.pop_travel_arrival_date, null);
		final TextView tvTitle = (TextView)arrivalList.findViewById(R.id.tv_arrival_title);
		
		alert.setView(arrivalList);
		
		final AlertDialog dialog = alert.create();
		dialog.show();
		
		tvTitle.setText(ProgramHelper.getString(R.string.time_of_stay));
		
		Button okDialogButton = (Button)arrivalList.findViewById(R.id.btn_travel_ok);
		Button cancelDialogButton = (Button)arrivalList.findViewById(R.id.btn_travel_cancel);
		final TextView anyTextView = (TextView)arrivalList.findViewById(R.id.tv_arrival_any);
		// Highlights whichever option's text equals the current label. Each check runs on its own,
		// so a label equal to none of them leaves every option plain.
		if(anyTextView.getText().toString().equals(previousStayTime)) {
			anyTextView.setTextColor(Color.rgb(255, 255, 255));
			anyTextView.setBackgroundColor(Color.rgb(44, 200, 188));
		}
			
		final TextView day30TextView = (TextView)arrivalList.findViewById(R.id.tv_arrival_30);
		if(day30TextView.getText().toString().equals(previousStayTime)) {
			day30TextView.setTextColor(Color.rgb(255, 255, 255));
			day30TextView.setBackgroundColor(Color.rgb(44, 200, 188));
		}
			
		final TextView day1TextView = (TextView)arrivalList.findViewById(R.id.tv_arrival_1);
		if(day1TextView.getText().toString().equals(previousStayTime)) {
			day1TextView.setTextColor(Color.rgb(255, 255, 255));
			day1TextView.setBackgroundColor(Color.rgb(44, 200, 188));
		}
		
		final TextView day5TextView = (TextView)arrivalList.findViewById(R.id.tv_arrival_5);
		if(day5TextView.getText().toString().equals(previousStayTime)) {
			day5TextView.setTextColor(Color.rgb(255, 255, 255));
			day5TextView.setBackgroundColor(Color.rgb(44, 200, 188));
		}
	
		final TextView day10TextView = (TextView)arrivalList.findViewById(R.id.tv_arrival_10);
		if(day10TextView.getText().toString().equals(previousStayTime)) {
			day10TextView.setTextColor(Color.rgb(255, 255, 255));
			day10TextView.setBackgroundColor(Color.rgb(44, 200, 188));
		}
		
		final ArrayList<TextView> textList = new ArrayList<>();
		textList.add(anyTextView);
		textList.add(day30TextView);
		textList.add(day1TextView);
		textList.add(day5TextView);
		textList.add(day10TextView);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The tapped option gets white text on the accent color, and every other option
				// gets gray text on white.
				switch(v.getId()) {
				case R.id.tv_arrival_any:
					anyTextView.setTextColor(Color.rgb(255, 255, 255));
					day30TextView.setTextColor(Color.rgb(103, 103, 103));
					day1TextView.setTextColor(Color.rgb(103, 103, 103));
					day5TextView.setTextColor(Color.rgb(103, 103, 103));
					day10TextView.setTextColor(Color.rgb(103, 103, 103));
					
					anyTextView.setBackgroundColor(Color.rgb(44, 200, 188));
					day30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day1TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day5TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day10TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					break;
				case R.id.tv_arrival_30:
					anyTextView.setTextColor(Color.rgb(103, 103, 103));
					day30TextView.setTextColor(Color.rgb(255, 255, 255));
					day1TextView.setTextColor(Color.rgb(103, 103, 103));
					day5TextView.setTextColor(Color.rgb(103, 103, 103));
					day10TextView.setTextColor(Color.rgb(103, 103, 103));
					
					anyTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day30TextView.setBackgroundColor(Color.rgb(44, 200, 188));
					day1TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day5TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day10TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					break;
				case R.id.tv_arrival_1:
					anyTextView.setTextColor(Color.rgb(103, 103, 103));
					day30TextView.setTextColor(Color.rgb(103, 103, 103));
					day1TextView.setTextColor(Color.rgb(255, 255, 255));
					day5TextView.setTextColor(Color.rgb(103, 103, 103));
					day10TextView.setTextColor(Color.rgb(103, 103, 103));
					
					anyTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day1TextView.setBackgroundColor(Color.rgb(44, 200, 188));
					day5TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day10TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					break;
				case R.id.tv_arrival_5:
					anyTextView.setTextColor(Color.rgb(103, 103, 103));
					day30TextView.setTextColor(Color.rgb(103, 103, 103));
					day1TextView.setTextColor(Color.rgb(103, 103, 103));
					day5TextView.setTextColor(Color.rgb(255, 255, 255));
					day10TextView.setTextColor(Color.rgb(103, 103, 103));
					
					anyTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day1TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day5TextView.setBackgroundColor(Color.rgb(44, 200, 188));
					day10TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					break;
				case R.id.tv_arrival_10:
					anyTextView.setTextColor(Color.rgb(103, 103, 103));
					day30TextView.setTextColor(Color.rgb(103, 103, 103));
					day1TextView.setTextColor(Color.rgb(103, 103, 103));
					day5TextView.setTextColor(Color.rgb(103, 103, 103));
					day10TextView.setTextColor(Color.rgb(255, 255, 255));
					
					anyTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day1TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day5TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					day10TextView.setBackgroundColor(Color.rgb(44, 200, 188));
					break;
				}
				
				// The label takes the tapped option's text at once, before Ok.
				String selectedTime = ((TextView) v).getText().toString();
	
				stayTimeView.setText(selectedTime);
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				
				// Bounds per option: any gives -1/-1, pop_arravel_date2 gives 1 to 5,
				// pop_arravel_date3 gives 5 to 10, and pop_arravel_date4 gives 10 with no upper
				// bound. An option whose text equals none of these four strings still changes the
				// label, but leaves the bounds and the history as they were.
				if(selectedTime.equals(ProgramHelper.getString(R.string.any)))
				{
					try
					{
						stayTimeHistory.add(0, ProgramHelper.getString(R.string.any));
						stayTimeMax = -1;
						stayTimeMin = -1;
					}
					catch(Throwable th) {}
				}
				else if(selectedTime.equals(ProgramHelper.getString(R.string.pop_arravel_date2)))
				{
					stayTimeHistory.add(0, ProgramHelper.getString(R.string.pop_arravel_date2));
					stayTimeMax = 5;
					stayTimeMin = 1;
					
				}
				else if(selectedTime.equals(ProgramHelper.getString(R.string.pop_arravel_date3)))
				{
					stayTimeHistory.add(0, ProgramHelper.getString(R.string.pop_arravel_date3));
					stayTimeMax = 10;
					stayTimeMin = 5;
				}
				else if(selectedTime.equals(ProgramHelper.getString(R.string.pop_arravel_date4)))
				{
					stayTimeHistory.add(0, ProgramHelper.getString(R.string.pop_arravel_date4));
					stayTimeMax = -1;
					stayTimeMin = 10;
				}
				
			}
		};
		
		for(int i=0;i<textList.size();i++) {
			textList.get(i).setOnClickListener(listener);
		}
		
		OnClickListener okListener = new OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				// Saves only the latest tapped label under stay_time, and restoreStayTime maps it
				// back to bounds on the next launch.
				if(stayTimeHistory!=null && stayTimeHistory.size()>0) {
					String selectedTime = stayTimeHistory.get(0);
					UiHelper.savePreferenceIn(ActivityFindTravel.this, "findTravel", selectedTime, "stay_time");
					stayTimeHistory.clear();
				}
				dialog.dismiss();
			}
		};
		
		okDialogButton.setOnClickListener(okListener);
		
		cancelDialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stayTimeView.setText(previousStayTime);
				stayTimeView.setTextColor(Color.rgb(44, 200, 188));
				stayTimeMin = previousStayTimeMin;
				stayTimeMax = previousStayTimeMax;
				stayTimeHistory.clear();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Offers five arrival windows. Each tap sets the label and recomputes arrivalDateFrom and
	 * arrivalDateTo from the current time. Ok stores the latest label under arrival_date. Cancel
	 * restores the label and the two Date references captured at open.
	 */
	private void showArrivalDateDialog()
	{
		previousArrivalDate = arrivedTimeView.getText().toString();
		// These are references, not copies. That is enough because taps assign new Date objects
		// instead of changing these ones.
		final Date previousArrivalDateFrom = arrivalDateFrom, previousArrivalDateTo = arrivalDateTo;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		View dateList = getLayoutInflater().inflate(R.layout.pop_travel_duration_stay, null);
		
		alert.setView(dateList);
		final AlertDialog dialog = alert.create();
		dialog.show();
		
		Button okDialogButton = (Button)dateList.findViewById(R.id.btn_travel_ok);
		Button cancelDialogButton = (Button)dateList.findViewById(R.id.btn_travel_cancel);
		final TextView anyStatTextView = (TextView)dateList.findViewById(R.id.tv_stay_any);
		final TextView date30TextView = (TextView)dateList.findViewById(R.id.tv_stay_30d);
		final TextView date3MonthTextView = (TextView)dateList.findViewById(R.id.tv_stay_3m);
		final TextView date6MonthTextView = (TextView)dateList.findViewById(R.id.tv_stay_6m);
		final TextView date12MonthTextView = (TextView)dateList.findViewById(R.id.tv_stay_12m);
		
		final ArrayList<TextView> tvs = new ArrayList<>();
		tvs.add(anyStatTextView);
		tvs.add(date30TextView);
		tvs.add(date3MonthTextView);
		tvs.add(date6MonthTextView);
		tvs.add(date12MonthTextView);
		
		// Highlights the option equal to the current label and gives the others white backgrounds.
		// Each check runs on its own, as in the stay-time dialog.
		if(anyStatTextView.getText().toString().equals(arrivedTimeView.getText().toString())) {
			anyStatTextView.setTextColor(Color.rgb(255, 255, 255));
			anyStatTextView.setBackgroundColor(Color.rgb(44, 200, 188));
			date30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date3MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date6MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date12MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		
		if(date30TextView.getText().toString().equals(arrivedTimeView.getText().toString())) {
			date30TextView.setTextColor(Color.rgb(255, 255, 255));
			anyStatTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date30TextView.setBackgroundColor(Color.rgb(44, 200, 188));
			date3MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date6MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date12MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		
		if(date3MonthTextView.getText().toString().equals(arrivedTimeView.getText().toString())) {
			date3MonthTextView.setTextColor(Color.rgb(255, 255, 255));
			anyStatTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date3MonthTextView.setBackgroundColor(Color.rgb(44, 200, 188));
			date6MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date12MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		
		if(date6MonthTextView.getText().toString().equals(arrivedTimeView.getText().toString())) {
			date6MonthTextView.setTextColor(Color.rgb(255, 255, 255));
			anyStatTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date3MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date6MonthTextView.setBackgroundColor(Color.rgb(44, 200, 188));
			date12MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		
		if(date12MonthTextView.getText().toString().equals(arrivedTimeView.getText().toString())) {
			date12MonthTextView.setTextColor(Color.rgb(255, 255, 255));
			anyStatTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date3MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date6MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			date12MonthTextView.setBackgroundColor(Color.rgb(44, 200, 188));
		}
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				switch(v.getId()) {
				case R.id.tv_stay_any:
					anyStatTextView.setTextColor(Color.rgb(255, 255, 255));
					date30TextView.setTextColor(Color.rgb(103, 103, 103));
					date3MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					date6MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					date12MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					
					anyStatTextView.setBackgroundColor(Color.rgb(44, 200, 188));
					date30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date3MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date6MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date12MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					break;
				case R.id.tv_stay_30d:
					anyStatTextView.setTextColor(Color.rgb(103, 103, 103));
					date30TextView.setTextColor(Color.rgb(255, 255, 255));
					date3MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					date6MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					date12MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					
					anyStatTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date30TextView.setBackgroundColor(Color.rgb(44, 200, 188));
					date3MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date6MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date12MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					break;
				case R.id.tv_stay_3m:
					anyStatTextView.setTextColor(Color.rgb(103, 103, 103));
					date30TextView.setTextColor(Color.rgb(103, 103, 103));
					date3MonthTextView.setTextColor(Color.rgb(255, 255, 255));
					date6MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					date12MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					
					anyStatTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date3MonthTextView.setBackgroundColor(Color.rgb(44, 200, 188));
					date6MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date12MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					break;
				case R.id.tv_stay_6m:
					anyStatTextView.setTextColor(Color.rgb(103, 103, 103));
					date30TextView.setTextColor(Color.rgb(103, 103, 103));
					date3MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					date6MonthTextView.setTextColor(Color.rgb(255, 255, 255));
					date12MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					
					anyStatTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date3MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date6MonthTextView.setBackgroundColor(Color.rgb(44, 200, 188));
					date12MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					break;
				case R.id.tv_stay_12m:
					anyStatTextView.setTextColor(Color.rgb(103, 103, 103));
					date30TextView.setTextColor(Color.rgb(103, 103, 103));
					date3MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					date6MonthTextView.setTextColor(Color.rgb(103, 103, 103));
					date12MonthTextView.setTextColor(Color.rgb(255, 255, 255));
					
					anyStatTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date30TextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date3MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date6MonthTextView.setBackgroundColor(Color.rgb(255, 255, 255));
					date12MonthTextView.setBackgroundColor(Color.rgb(44, 200, 188));
					break;
				}
				
				String selectedDate = ((TextView) v).getText().toString();
				
				arrivedTimeView.setText(selectedDate);
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				
				// Fresh objects here leave previousArrivalDateFrom and previousArrivalDateTo
				// untouched, which Cancel relies on. If the label matches no branch below, both
				// dates stay at now.
				arrivalDateFrom = new Date();
				arrivalDateTo = new Date();
				
				// offsets below are in milliseconds from now
				if(selectedDate.equals(ProgramHelper.getString(R.string.any)))
				{
					arrivalDateHistory.add(0, ProgramHelper.getString(R.string.any));
					try {
						arrivalDateFrom = df.parse("2000-01-01");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Any collapses the window to a single 2000-01-01 Date, the same state
					// clearFilters sets.
					arrivalDateTo = arrivalDateFrom;
				}
				else if(selectedDate.equals(ProgramHelper.getString(R.string.pop_arravel_date1)))
				{
					arrivalDateHistory.add(0, ProgramHelper.getString(R.string.pop_arravel_date1));
					// From now to 30 days ahead: 2592000000 ms is 30 × 86400000.
					arrivalDateFrom.setTime(System.currentTimeMillis());
					arrivalDateTo.setTime(System.currentTimeMillis() + 2592000000L);
				}
				else if(selectedDate.equals(ProgramHelper.getString(R.string.pop_duration_of_stay3)))
				{
					arrivalDateHistory.add(0, ProgramHelper.getString(R.string.pop_duration_of_stay3));
					// From 92 to 182 days ahead: 7948800000 is 92 × 86400000, and 15724800000 is
					// 182 × 86400000.
					arrivalDateFrom.setTime(System.currentTimeMillis() + 7948800000L);
					arrivalDateTo.setTime(System.currentTimeMillis() + 15724800000L);
				}
				else if(selectedDate.equals(ProgramHelper.getString(R.string.pop_duration_of_stay2)))
				{
					arrivalDateHistory.add(0, ProgramHelper.getString(R.string.pop_duration_of_stay2));
					// From 31 to 91 days ahead, starting the day after the 30-day window ends:
					// 2678400000 is 31 × 86400000, and 7862400000 is 91 × 86400000.
					arrivalDateFrom.setTime(System.currentTimeMillis() + 2678400000L);
					arrivalDateTo.setTime(System.currentTimeMillis() + 7862400000L);
				}
				else if(selectedDate.equals(ProgramHelper.getString(R.string.pop_duration_of_stay4)))
				{
					arrivalDateHistory.add(0, ProgramHelper.getString(R.string.pop_duration_of_stay4));
					// From 183 to 365 days ahead: 15811200000 is 183 × 86400000, and 31536000000
					// is 365 × 86400000.
					arrivalDateFrom.setTime(System.currentTimeMillis() + 15811200000L);
					arrivalDateTo.setTime(System.currentTimeMillis() + 31536000000L);
				}
			}
		};
		
		for(int i=0;i<tvs.size();i++) {
			tvs.get(i).setOnClickListener(listener);
		}
		
		OnClickListener okListener = new OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				// If nothing was tapped, nothing is written, and the previously stored label
				// stays.
				if(arrivalDateHistory.size()!=0)
				{
					String selectedDate = arrivalDateHistory.get(0);
					// mentés
					UiHelper.savePreferenceIn(ActivityFindTravel.this, "findTravel", selectedDate, "arrival_date");
					arrivalDateHistory.clear();
				}
				
				dialog.dismiss();
			}
		};
		
		okDialogButton.setOnClickListener(okListener);
		
		cancelDialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				arrivedTimeView.setText(previousArrivalDate);
				arrivedTimeView.setTextColor(Color.rgb(44, 200, 188));
				arrivalDateFrom = previousArrivalDateFrom;
				arrivalDateTo = previousArrivalDateTo;
				arrivalDateHistory.clear();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Rebuilds selectedServices from the stored comma list using substring checks. Each code is
	 * one character, so "8,2" yields ["2","8"], always in 1, 2, 4, 8 order whatever the stored
	 * order. If nothing is stored, the list keeps its current contents (empty at startup) and the
	 * row shows the any text. Otherwise the icons are drawn as in the need dialog's Ok handler:
	 * 18dp each, with a 4dp gap after the first.
	 */
	private void restoreNeeds(){
		String serviceListStr = UiHelper.loadPreferenceIn(this, "findTravel", "service");
		
		if(serviceListStr != null && !"".equals(serviceListStr)){
			selectedServices.clear();

			if(serviceListStr.contains("1"))
			selectedServices.add("1");
			if(serviceListStr.contains("2"))
			selectedServices.add("2");
			if(serviceListStr.contains("4"))
			selectedServices.add("4");
			if(serviceListStr.contains("8"))
			selectedServices.add("8");
		}
		
		if(selectedServices == null || selectedServices.size() == 0){
			needSelect.setVisibility(View.VISIBLE);
			needContainer.setVisibility(View.GONE);
			needSelect.setText(ProgramHelper.getString(R.string.any));
		}else{
			needContainer.setVisibility(View.VISIBLE);
			needSelect.setVisibility(View.GONE);
				
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(ProgramHelper.getContext(),18), DisplayUtils.dpToPx(ProgramHelper.getContext(),18));
			// Old icons are cleared before the restored ones are added.
			needContainer.removeAllViews();
			for(int i=0;i<selectedServices.size();i++){
				ImageView srvImg = new ImageView(getApplicationContext());
				
				switch(Integer.parseInt(selectedServices.get(i))){
				case 1:
					srvImg.setImageResource(R.drawable.icon_place_to_stay_gray);
					break;
				case 2:
					srvImg.setImageResource(R.drawable.icon_meal_together_gary);
					break;
				case 4:
					srvImg.setImageResource(R.drawable.icon_tavel_guide_gray);
					break;
				case 8:
					srvImg.setImageResource(R.drawable.icon_advice_gary);
					break;
				}
				
				final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(params.width, params.height);
				if(i>0){
					iconParams.setMargins(DisplayUtils.dpToPx(ProgramHelper.getContext(), 4), 0, 0, 0);
				}
				srvImg.setLayoutParams(iconParams);
				needContainer.addView(srvImg);
			}
		}
	}
	
	/**
	 * Maps the stored gender code to a label. Missing or "" gives any, text containing "1" gives
	 * male, and exactly "2" gives female. Any other value leaves the label as the layout set it.
	 */
	private void restoreGender(){
		String genderStr = UiHelper.loadPreferenceIn(this, "findTravel", "gender");
		
		if(genderStr == null || "".equals(genderStr)){
			genderSelect.setText(ProgramHelper.getString(R.string.any));
		}else{
			if(genderStr.contains("1")){
				genderSelect.setText(ProgramHelper.getString(R.string.pop_male));
			}else if(genderStr.equals("2")){
				genderSelect.setText(ProgramHelper.getString(R.string.pop_female));
			}
		}
	}
	
	/**
	 * The stored value is a label. The any string restores any, and any other non-empty text
	 * restores the verified string. If nothing is stored, the label stays as laid out.
	 */
	private void restoreIdentify(){
		if(UiHelper.loadPreferenceIn(this, "findTravel", "email_flag")!=null 
		&& !"".equals(UiHelper.loadPreferenceIn(this, "findTravel", "email_flag"))){
			if(UiHelper.loadPreferenceIn(this, "findTravel", "email_flag").equals(ProgramHelper.getString(R.string.any))) 
				identifySelect.setText(ProgramHelper.getString(R.string.any));
			else 
				identifySelect.setText(ProgramHelper.getString(R.string.pop_verified));
		}
	}
	
	/**
	 * Only the label is stored. Restoring it also recomputes arrivalDateFrom and arrivalDateTo from
	 * now, as a pick in the dialog does; "any" keeps the 2000-01-01 values from onCreate. A stored
	 * label that matches none of the current strings leaves the text as it is.
	 */
	private void restoreArrivalDate(){
		if(UiHelper.loadPreferenceIn(this, "findTravel", "arrival_date")!=null 
		&& !"".equals(UiHelper.loadPreferenceIn(this, "findTravel", "arrival_date"))){
			if(UiHelper.loadPreferenceIn(this, "findTravel", "arrival_date").equals(ProgramHelper.getString(R.string.any))) 
				arrivedTimeView.setText(ProgramHelper.getString(R.string.any));
			else if(UiHelper.loadPreferenceIn(this, "findTravel", "arrival_date").equals(ProgramHelper.getString(R.string.pop_arravel_date1))) {
				arrivedTimeView.setText(ProgramHelper.getString(R.string.pop_arravel_date1));
				// The offsets match the dialog's windows, so a restored choice gives the same
				// dates that a fresh pick would give at this moment.
				arrivalDateFrom = new Date(System.currentTimeMillis());
				arrivalDateTo = new Date(System.currentTimeMillis() + 2592000000L);
			}
			else if(UiHelper.loadPreferenceIn(this, "findTravel", "arrival_date").equals(ProgramHelper.getString(R.string.pop_duration_of_stay2))) {
				arrivedTimeView.setText(ProgramHelper.getString(R.string.pop_duration_of_stay2));
				arrivalDateFrom = new Date(System.currentTimeMillis() + 2678400000L);
				arrivalDateTo = new Date(System.currentTimeMillis() + 7862400000L);
			}
			else if(UiHelper.loadPreferenceIn(this, "findTravel", "arrival_date").equals(ProgramHelper.getString(R.string.pop_duration_of_stay3))) {
				arrivedTimeView.setText(ProgramHelper.getString(R.string.pop_duration_of_stay3));
				arrivalDateFrom = new Date(System.currentTimeMillis() + 7948800000L);
				arrivalDateTo = new Date(System.currentTimeMillis() + 15724800000L);
			}
			else if(UiHelper.loadPreferenceIn(this, "findTravel", "arrival_date").equals(ProgramHelper.getString(R.string.pop_duration_of_stay4))) {
				arrivedTimeView.setText(ProgramHelper.getString(R.string.pop_duration_of_stay4));
				arrivalDateFrom = new Date(System.currentTimeMillis() + 15811200000L);
				arrivalDateTo = new Date(System.currentTimeMillis() + 31536000000L);
			}
		}
	}
	
	/**
	 * As with arrival date, only the label is stored. Restoring it also sets stayTimeMin and
	 * stayTimeMax to the bounds of that option.
	 */
	private void restoreStayTime(){
		if(UiHelper.loadPreferenceIn(this, "findTravel", "stay_time")!=null 
		&& !"".equals(UiHelper.loadPreferenceIn(this, "findTravel", "stay_time"))){
			// Any restores only the label, leaving the -1 bounds from the field initializers.
			if(UiHelper.loadPreferenceIn(this, "findTravel", "stay_time").equals(ProgramHelper.getString(R.string.any))) 
				stayTimeView.setText(ProgramHelper.getString(R.string.any));
			else if(UiHelper.loadPreferenceIn(this, "findTravel", "stay_time").equals(ProgramHelper.getString(R.string.pop_arravel_date2))) {
				stayTimeView.setText(ProgramHelper.getString(R.string.pop_arravel_date2));
				stayTimeMax = 5;
				stayTimeMin = 1;
			}
			else if(UiHelper.loadPreferenceIn(this, "findTravel", "stay_time").equals(ProgramHelper.getString(R.string.pop_arravel_date3))) {
				stayTimeView.setText(ProgramHelper.getString(R.string.pop_arravel_date3));
				stayTimeMax = 10;
				stayTimeMin = 5;
			}
			else if(UiHelper.loadPreferenceIn(this, "findTravel", "stay_time").equals(ProgramHelper.getString(R.string.pop_arravel_date4))) {
				stayTimeView.setText(ProgramHelper.getString(R.string.pop_arravel_date4));
				stayTimeMax = -1;
				stayTimeMin = 10;
			}
		}
	}

	/**
	 * Copies the stored codes into nationalityCodes, looks each one up in the dictionary, and
	 * skips codes that resolve to null. setCountryFlags then rebuilds nationalityCodes from the
	 * resolved items only. So with "a,x" stored and only a resolving, the field ends as "a"; if
	 * none resolve, it ends as "" and the plain text is shown.
	 */
	private void restoreNationality(){
		String nationalityTmp = UiHelper.loadPreferenceIn(this, "findTravel", "nationality");
		
		if(nationalityTmp != null && !"".equals(nationalityTmp)){
			nationalityCodes = nationalityTmp;
			
			String[] nationalityCodeList = nationalityCodes.split("\\,");
			
			ArrayList<CountryItem> nationalityList = new ArrayList<>();
			if(nationalityTmp != null && !"".equals(nationalityTmp.toString())){
				for(int i = 0;i<nationalityCodeList.length;i++){
					CountryEntry code = getProfile().getDictionaries().getLanguageItem(nationalityCodeList[i]);
					if(null != code){
						nationalityList.add(new CountryItem(getProfile(),code));

					}
				}
			}
			
			setCountryFlags(nationalityView, nationalityList);
		}
	}
	
	/**
	 * Follows the same steps for languages, using getPrimaryItem. Codes that do not resolve drop
	 * out when setLanguageFlags rebuilds fluentLanguageCodes.
	 */
	private void restoreFluentLanguage()
	{
		
		String fluentLanguageTmp = UiHelper.loadPreferenceIn(this, "findTravel", "fluent_lang");
		
		if(fluentLanguageTmp != null && !"".equals(fluentLanguageTmp)){
			fluentLanguageCodes = fluentLanguageTmp;
			
			String[] fluentLanguageCodeList = fluentLanguageCodes.split("\\,");
			
			ArrayList<LanguageItem> languageList = new ArrayList<>();
			
			if(fluentLanguageTmp != null && !"".equals(fluentLanguageTmp.toString())){
				for(int i = 0;i<fluentLanguageCodeList.length;i++){
					LanguageEntry code = getProfile().getDictionaries().getPrimaryItem(fluentLanguageCodeList[i]);
					if(null != code){
						languageList.add(new LanguageItem(getProfile(),code,true));
					}
				}
			}
			setLanguageFlags(fluentLanguageView, languageList);
			
		}
	}
	
	/**
	 * Parses the two stored bounds into ageStart and ageEnd. "-1", missing or empty each give -1.
	 * Any other text goes through Integer.parseInt, which throws NumberFormatException if it is
	 * not an integer. The label itself is drawn later by setupListeners.
	 */
	private void restoreAgeGroup(){
		String ageGroupStart = UiHelper.loadPreferenceIn(this, "findTravel", "age_group_start");
		String ageGroupEnd = UiHelper.loadPreferenceIn(this, "findTravel","age_group_end");
		String deviceName = Build.PRODUCT;
		
		if("-1".equals(ageGroupStart)) ageStart = -1;
		else if(ageGroupStart == null || "".equals(ageGroupStart)) ageStart = -1;
		else ageStart = Integer.parseInt(ageGroupStart);
		
		if("-1".equals(ageGroupEnd)) ageEnd = -1;
		else if(ageGroupEnd == null || "".equals(ageGroupEnd)) ageEnd = -1;
		else ageEnd = Integer.parseInt(ageGroupEnd);
	}
}
