/*
 * Lets the user build a host search filter (offerings, gender, verified identity, spoken
 * languages, nationalities, age range, minimum guest count, sleep locations, sharing type, and
 * kid, pet and smoking rules) and hands it back to the calling screen. Each filter row opens its
 * own dialog. Confirming a dialog updates the row and stores the choice as a code string in the
 * "findHost" preference group, under the same key later used for the result extra. onCreate binds
 * the views, attaches listeners and replays those stored codes into the rows, so the screen
 * reopens showing the last filter. For most filters the row's visible label is the state: the OK
 * button turns label text back into codes when it builds the result Intent, and resetFilters sets
 * every label back to the "any" string and clears the group. The age dialog and the two
 * multi-select dialogs share dialogOpen, dialogView and dialogContainer, so only one of them can
 * be open at a time.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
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
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.ui.custom.travel_view.CustomNumberPicker;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The activity is itself the click listener for the plain filter rows and the footer buttons, and
 * onClick tells them apart by view id. The age, language and nationality rows get their own
 * anonymous listeners in bindListeners instead.
 */
public class ActivityFindHost extends HPActivityBase implements OnClickListener {
    /**
     * Holds this activity once onCreate has run. It is used for strings, inflation and adapters,
     * so any member that reads it must run after onCreate has set it.
     */
    private Context context;


    private LinearLayout backButton;
    private ImageView arrowDownIcon;
    private ImageView arrowUpIcon;
    /**
     * True while the requirement panel under the accommodation row is shown.
     * updateAccommodationState is the only writer, and it uses this flag to make a second tap on
     * the row collapse the panel.
     */
    private boolean expanded = false;
    /**
     * Receives one 18dp icon per chosen offering. It is shown in place of offeringText whenever at
     * least one specific offering is selected.
     */
    private LinearLayout offerContainer;

    private LinearLayout offeringLayout;
    private LinearLayout genderLayout;
    private LinearLayout identifyLayout;
    private LinearLayout accommodationLayout;

    private LinearLayout guestsLayout;
    private LinearLayout sleepLayout;
    private LinearLayout shareLayout;
    private LinearLayout kidLayout;
    private LinearLayout petLayout;
    private LinearLayout smokeLayout;
    private LinearLayout requirementLayout;
    private Button cancelButton;
    private Button okButton;

    private LinearLayout countryValuesLayout;
    private LinearLayout languageValuesLayout;
    private TextView offeringText;
    private TextView genderText;
    private TextView identifyText;
    private TextView accommodationText;
    private TextView guestsText;
    private TextView sleepText;
    private TextView shareText;
    private TextView kidText;
    private TextView petText;
    private TextView smokeText;

    /**
     * Offering codes in fixed order "1", "2", "4", "8", for place to stay, meal together, travel
     * guide and advice. An empty list means any offering. The order comes from the dialog's OK
     * handler and from loadServices, which both add codes in ascending order.
     */
    private ArrayList<String> offeringSelections = new ArrayList<>();
    /**
     * Sleep location codes "1", "2", "4" for bed, sofa and mattress, in that order. They are
     * joined with commas for the preference and the "sleep" extra.
     */
    private ArrayList<String> sleepSelections = new ArrayList<>();
    private String selectionText = "";
    /**
     * True when the "any" offering is chosen. updateAccommodationState reads it to decide whether
     * the accommodation row is enabled; the offering dialog's taps and OK handler write it, as do
     * loadServices and resetFilters.
     */
    private Boolean allOffering = true;
    private RangePickerController ageController;
    private TextView ageText;
    private int screenWidth;
    private int screenHeight;
    /**
     * The last guest count parsed from the row text, starting at 1. The guest picker falls back to
     * it when OK is pressed without the wheel being moved.
     */
    private int guestCountValue = 1;

    /**
     * Set by the picker's change listener to the newly chosen number as a string. It is reset to
     * null each time the picker opens, so a non-null value means the wheel moved in this session.
     */
    private String guestPickerValue;
    /**
     * -1 marks an open end. ageStart and ageEnd are only the values restored by loadAgeGroup;
     * after startup the live range is the Pair stored in ageText's tag.
     */
    private int ageStart = -1;
    private int ageEnd = -1;
    /**
     * The nationality codes currently shown, joined with commas, or "" for none. setCountryValues
     * rebuilds it, and it is both saved and sent as the "nationality" extra.
     */
    private String nationalityValue = "";
    /**
     * The content of whichever shared dialog is open. The dismiss listeners release it and null
     * it.
     */
    private DialogView dialogView;

    private DialogContainer dialogContainer;
    /**
     * Guards the age and multi-select dialogs against opening twice, for example through a double
     * tap. It is set before showing and cleared only by the dismiss listener.
     */
    private boolean dialogOpen;

    private AdapterLanguagesMultiSelect languageAdapter;
    private AdapterCountryMultiSelect countryAdapter;


    private TextView countryValueText;
    private View countryContainer;
    private ViewGroup languageContainer;
    /**
     * The selected language codes joined with commas, or "". setLanguageValues rebuilds it, and it
     * is saved as "fluent_lang".
     */
    private String languageValue = "";

    /**
     * The enabled languages from the last setLanguages call, which are the entries offered in the
     * language picker.
     */
    private List<LanguageEntry> selectedLanguages;

    private List<CountryEntry> selectedCountries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: bindViews must fill the view fields before bindListeners, because
        // bindListeners both attaches listeners and replays the saved preferences into those
        // views.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_find_host);

        bindViews();
        bindListeners();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // These are raw display sizes in pixels, read through the older Display getters.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
        // The language and nationality rows are the same included layout. Each has a caption
        // "txt", a placeholder "txtValue" and an icon strip "pnlValue", which is why their
        // children are found inside the container rather than on the activity.
        languageContainer = (ViewGroup) findViewById(R.id.findhost_fluentLanguage);
        ((TextView) languageContainer.findViewById(R.id.txt)).setText(getCaption(R.id.findhost_fluentLanguage));

        countryContainer = findViewById(R.id.findhost_nationality);
        ((TextView) countryContainer.findViewById(R.id.txt)).setText(getCaption(R.id.findhost_nationality));

        // The icon strips for the two multi-select rows. setCountryValues and setLanguageValues
        // fill them and swap them with the placeholder text.
        countryValuesLayout = (LinearLayout) countryContainer.findViewById(R.id.pnlValue);
        languageValuesLayout = (LinearLayout) languageContainer.findViewById(R.id.pnlValue);

        offeringLayout = (LinearLayout) findViewById(R.id.ll_offering);
        offeringText = (TextView) findViewById(R.id.tv_offer_select);
        genderLayout = (LinearLayout) findViewById(R.id.ll_gender);
        genderText = (TextView) findViewById(R.id.tv_gender_select);
        identifyLayout = (LinearLayout) findViewById(R.id.ll_id_identify);
        identifyText = (TextView) findViewById(R.id.tv_identify_select);
        accommodationLayout = (LinearLayout) findViewById(R.id.ll_accommodation);
        accommodationText = (TextView) findViewById(R.id.tv_accommodation_find);
        requirementLayout = (LinearLayout) findViewById(R.id.ll_requirement_select);
        guestsLayout = (LinearLayout) findViewById(R.id.ll_num_guests);
        guestsText = (TextView) findViewById(R.id.tv_num_guests);
        sleepLayout = (LinearLayout) findViewById(R.id.ll_sleep_location);
        sleepText = (TextView) findViewById(R.id.tv_sleep_location);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        shareText = (TextView) findViewById(R.id.tv_share);
        kidLayout = (LinearLayout) findViewById(R.id.ll_kidfriendly);
        kidText = (TextView) findViewById(R.id.tv_kidfriendly);
        petLayout = (LinearLayout) findViewById(R.id.ll_pet_friendly);
        petText = (TextView) findViewById(R.id.tv_petfriendly);
        smokeLayout = (LinearLayout) findViewById(R.id.ll_smoke);
        smokeText = (TextView) findViewById(R.id.tv_smoke);
        arrowDownIcon = (ImageView) findViewById(R.id.iv_arrow_down);
        arrowUpIcon = (ImageView) findViewById(R.id.iv_arrow_up);

        cancelButton = (Button) findViewById(R.id.btn_travel_cancel);
        okButton = (Button) findViewById(R.id.btn_travel_ok);

        offerContainer = (LinearLayout) findViewById(R.id.ll_offer_contain);
        backButton = (LinearLayout) findViewById(R.id.tv_back);

        // The left-hand row labels get their captions from code, each with a trailing colon,
        // instead of from the layout.
        TextView tv_offering_left = (TextView) findViewById(R.id.tv_offering_left);
        TextView tv_max_guest_left = (TextView) findViewById(R.id.tv_max_guest_left);
        TextView tv_share_left = (TextView) findViewById(R.id.tv_share_left);
        TextView tv_kid_friend_left = (TextView) findViewById(R.id.tv_kid_friend_left);
        TextView tv_petfriendly_left = (TextView) findViewById(R.id.tv_petfriendly_left);
        TextView tv_smoking_allowed_left = (TextView) findViewById(R.id.tv_smoking_allowed_left);
        TextView tv_gender_left = (TextView) findViewById(R.id.tv_gender_left);

        tv_offering_left.setText(ProgramHelper.getString(R.string.offering) + ":");
        tv_max_guest_left.setText(ProgramHelper.getString(R.string.find_host_min) + ":");
        tv_share_left.setText(ProgramHelper.getString(R.string.find_share) + ":");
        tv_kid_friend_left.setText(ProgramHelper.getString(R.string.find_kid_friendly) + ":");
        tv_petfriendly_left.setText(ProgramHelper.getString(R.string.find_pet_friendly) + ":");
        tv_smoking_allowed_left.setText(ProgramHelper.getString(R.string.find_smoking_friendly) + ":");
        tv_gender_left.setText(ProgramHelper.getString(R.string.find_gender) + ":");
    }

    private void bindListeners() {
        // Every one of these views routes to onClick below, which picks the action from the view's
        // id.
        backButton.setOnClickListener(this);
        offeringLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        identifyLayout.setOnClickListener(this);
        accommodationLayout.setOnClickListener(this);
        guestsLayout.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        petLayout.setOnClickListener(this);
        kidLayout.setOnClickListener(this);
        smokeLayout.setOnClickListener(this);
        requirementLayout.setOnClickListener(this);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);


        //Age
        final ViewGroup vg = (ViewGroup)findViewById(R.id.ageGroup);
        // getCaption maps the age row's id to the "age group" string with a colon.
        String temp = getCaption(vg.getId());
        TextView txtCaption = (TextView)vg.findViewById(R.id.txt);
        txtCaption.setTextColor(Color.rgb(70, 70, 70));
        txtCaption.setText(temp);

        ageText = (TextView) vg.findViewById(R.id.txtValue);

        // The tag carries the confirmed age range as a Pair of ints, with -1 for an open end. The
        // OK button and the age dialog read it back, so it must be set before any of them run.
        ageText.setTag(new Pair<Integer, Integer>(ageStart, ageEnd));
        ageText.setBackground(new ColorDrawable(Color.TRANSPARENT));
        ageText.setTextColor(Color.rgb(44, 200, 188));
        vg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the range held in the tag, which is the last confirmed
                // one (set by setAgeText or resetFilters).
                showAgeDialog();
            }
        });

        // Each loader restores one filter from the "findHost" preference group into its row.
        // loadLanguages and loadNationality must run before the adapters below are built, because
        // the adapters take their preselected keys from languageValue and nationalityValue.
        loadServices();
        loadGender();
        loadLanguages();
        loadNationality();
        loadAgeGroup();
        loadEmailFlag();
        loadGuestCount();
        loadSleep();
        loadAccommodation();
        loadKid();
        loadPet();
        loadSmoking();
        // This must follow loadAgeGroup, which fills ageStart and ageEnd. It overwrites the "any"
        // text that loadAgeGroup put in the row and stores the restored range in the tag.
        setAgeText(new Pair<Integer, Integer>(ageStart, ageEnd));

        // The adapter is created after loadLanguages, so setLanguageValues has already run without
        // it and only rendered the row icons.
        languageAdapter = new AdapterLanguagesMultiSelect(context, getProfile(), 3);

        if (languageValue != null && !"".equals(languageValue)) {
            // A restored value of "a,b" becomes the key set {a, b}, so the picker opens with those
            // entries ticked.
            HashSet<String> selectedKeys = new HashSet<String>(Arrays.asList(languageValue.split("\\,")));
            languageAdapter.setSelectedKeys(selectedKeys);
        }

        // setLanguages fills the adapter only when it is non-null, so this call has to come after
        // the adapter exists.
        setLanguages(getProfile().getDictionary().getPrimaryList());

        languageContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiSelectDialog(true, languageContainer, languageAdapter, getCaption(R.id.findhost_fluentLanguage));
            }
        });

        // Built the same way as the language adapter. Its preselected keys come from
        // nationalityValue, which loadNationality has just restored.
        countryAdapter = new AdapterCountryMultiSelect(context, getProfile(),3);


        if (nationalityValue != null && !"".equals(nationalityValue)) {
            HashSet<String> selectedKeys = new HashSet<String>(Arrays.asList(nationalityValue.split("\\,")));
            countryAdapter.setSelectedKeys(selectedKeys);
        }

        // Fills the country adapter with every entry of this dictionary list, which is the set
        // offered in the nationality picker.
        setCountries(getProfile().getDictionary().getLanguageList());

        countryContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiSelectDialog(false, countryContainer, countryAdapter, getCaption(R.id.findhost_nationality));
            }
        });

    }
    /**
     * Stores the range in the tag and renders it. For example (-1, -1) shows the "none" string,
     * (25, 25) shows "25", (20, 30) shows "20 - 30", (20, -1) shows ">= 20" and (-1, 40) shows "<=
     * 40".
     */
    private void setAgeText(Pair<Integer, Integer> range) {
        ageText.setTag(range);
        // Any negative value counts as an open end, not only -1.
        if (range.first < 0 && range.second < 0) {
            ageText.setText(context.getString(R.string.none));
        } else {
            if (range.first >= 0 && range.second >= 0) {
                if (range.first == range.second) {
                    ageText.setText(String.valueOf(range.first));
                } else {
                    ageText.setText(String.format("%s - %s", String.valueOf(range.first), String.valueOf(range.second)));
                }
            } else if (range.first >= 0) {
                ageText.setText(String.format(">= %s", String.valueOf(range.first)));
            } else if (range.second >= 0) {
                ageText.setText(String.format("<= %s",  String.valueOf(range.second)));
            }
        }
    }
    /**
     * Opens the age range picker in the shared dialog slot. The picker starts from the confirmed
     * range in ageText's tag, and only OK changes that tag and the saved preferences.
     */
    private void showAgeDialog() {
        // dialogOpen is shared with showMultiSelectDialog, so an open language or nationality
        // dialog also blocks this one.
        if(!dialogOpen) { /* 如果没有打开对话则打开一个 */
            dialogOpen = true;
            // The tag always holds a Pair here, because bindListeners sets one before any click
            // can arrive.
            Pair<Integer, Integer> range = (Pair<Integer, Integer>) ageText.getTag();
            RangePickerController ageController = getAgeController();
            // The controller is created once and reused. Without this reset it would show whatever
            // range was last dragged, even if that range was cancelled.
            ageController.setRange(range.first, range.second);
            dialogView = new DialogView(context);
            dialogView.setTitle(context.getString(R.string.age_group));
            dialogView.setContent(ageController.getView());
            dialogView.setColorScheme(DialogView.EColorScheme.Light);
            // The first argument to addButton is passed through to DialogView unchanged.
            dialogView.addButton(5, context.getString(R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This clears only the controller. ageText's tag keeps the last confirmed
                    // range, and the next opening reloads from it.
                    getAgeController().setRange(-1, -1);
                    dialogContainer.close();
                }
            });
            dialogView.addButton(2, context.getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Renders the picked range and writes it into the tag. The two preference
                    // writes below then read it back from the tag, so they must stay after this
                    // call.
                    setAgeText(getAgeController().getRange());
                    String tag = "findHost";
                    // Both ends are stored as decimal strings, with "-1" for an open end;
                    // loadAgeGroup parses them back.
                    UiHelper.savePreferenceIn(ActivityFindHost.this, tag, String.valueOf(((Pair<Integer, Integer>)ageText.getTag()).first), "age_group_start");
                    UiHelper.savePreferenceIn(ActivityFindHost.this, tag, String.valueOf(((Pair<Integer, Integer>)ageText.getTag()).second), "age_group_end");
                }
            });

            // dialogContainer is assigned before the dismiss listener is attached, because the
            // Cancel button above closes the dialog through this field.
            dialogContainer = Dialogs.show(ActivityFindHost.this, dialogView);
            dialogContainer.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Clearing the guard and the shared fields here covers every way the dialog
                    // can go away, whether by a button or by back.
                    dialogOpen = false;
                    dialogContainer = null;
                    if(dialogView != null) {
                        dialogView.release();
                        dialogView = null;
                    }
                }
            });
        }
    }

    /**
     * Inflates control_range once and keeps the controller in the field, so every age dialog
     * reuses the same view with the 18 to 70 bounds.
     */
    public RangePickerController getAgeController(){
        if (ageController == null) {
            LayoutInflater inf = LayoutInflater.from(context);
            ageController = new RangePickerController(inf.inflate(R.layout.control_range, null), 18, 70, true);
        }
        return ageController;
    }
    /**
     * A null argument leaves both the list and the adapter unchanged. Otherwise selectedLanguages
     * is rebuilt from only the enabled entries, and the adapter gets one LanguageItem for each of
     * them.
     */
    public void setLanguages(Iterable<LanguageEntry> languages) {
        if (null == languages) {
            return;
        }
        selectedLanguages = new ArrayList<>();

        for (LanguageEntry language : languages) {
            // Disabled languages are dropped here, so they never show up in the picker.
            if (language.getData().isEnabled()) {
                selectedLanguages.add(language);
            }
        }

        // Before the adapter exists only selectedLanguages is updated; bindListeners creates the
        // adapter first and then calls this method.
        if (null != languageAdapter) {

            List<LanguageItem> items = new ArrayList<>();

            for (LanguageEntry entry : selectedLanguages) {
                if (entry.getData().isEnabled()) {
                    items.add(new LanguageItem(getProfile(), entry, true));
                }
            }

            languageAdapter.setItems(items);
        }
    }

    /**
     * Unlike setLanguages, no entry is filtered out. A null argument is ignored, and the adapter
     * is updated only if it already exists.
     */
    public void setCountries(Iterable<CountryEntry> countries) {
        if (null == countries) {
            return;
        }
        selectedCountries = new ArrayList<>();

        for (CountryEntry country : countries) {
            selectedCountries.add(country);
        }
        List<CountryItem> items = new ArrayList<>();

        for (CountryEntry country : selectedCountries) {
            items.add(new CountryItem(getProfile(), country));
        }

        // The item list is built even when there is no adapter yet, in which case it is simply
        // dropped.
        if (null != countryAdapter) {
            countryAdapter.setItems(items);
        }
    }

    /**
     * Caption text for the row with the given view id.
     */
    private String getCaption(int resKey) {
        // Only the nationality caption lacks the trailing colon. showMultiSelectDialog compares
        // its caption argument against colon-suffixed strings to choose a title. Ids not listed
        // here give "".
        String key = "";
        switch (resKey) {
            case R.id.findhost_fluentLanguage:
                key = ProgramHelper.getString(R.string.language_spoken) + ":";
                break;
            case R.id.findhost_nationality:
                key = context.getString(R.string.profile_nation);
                break;
            case R.id.ageGroup:
                key = context.getString(R.string.age_group) + ":";
                break;
            case R.id.currentLocation:
                key = context.getString(R.string.current_location) + ":";
                break;
            case R.id.connectedPlaces:
                key = context.getString(R.string.connected_places) + ":";
                break;
            default:
                key = "";
                break;
        }

        return key;
    }

    /**
     * Opens the shared multi-select dialog for either list. The flag decides which row is
     * re-rendered and which preference key ("fluent_lang" or "nationality") is written. The
     * adapter holds pending ticks until OK commits them.
     */
    private void showMultiSelectDialog(boolean isFluentLanguage, final View targetView, final AdapterMultiSelect listViewAdapter, String countryName){
        String title = "";
        // The title comes from matching the caption text. A caption that matches neither string
        // leaves the title empty.
        if(countryName.equals(ProgramHelper.getString(R.string.language_spoken) + ":")){
            title = ProgramHelper.getString(R.string.language_spoken);
        }else if(countryName.equals(ProgramHelper.getString(R.string.nationality) + ":")) {
            title = ProgramHelper.getString(R.string.nationality);
        }

        // This is the same guard that showAgeDialog uses, so only one shared dialog can be open at
        // a time.
        if(!dialogOpen) { // 如果没有打开对话则打开一个
            dialogOpen = true;
            // The controller is built fresh on each opening, but the adapter is passed in and
            // outlives the dialog.
            MultiSelectController controller = new MultiSelectController(getProfile(), this, -1);
            controller.setAdapter(listViewAdapter);
            dialogView = new DialogView(ActivityFindHost.this);
            dialogView.setTitle(title);
            dialogView.setContent(controller.getView());
            dialogView.setColorScheme(DialogView.EColorScheme.Light);
            // Reloading the adapter discards ticks that were made but not committed.
            dialogView.addButton(1, context.getString(R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listViewAdapter.reloadItems();
                }
            });

            dialogView.addButton(2, context.getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The commit must come before getSelectedItems, so the row and the saved value
                    // reflect the ticks just confirmed.
                    listViewAdapter.commitSelection();
                    // The row setter rebuilds languageValue or nationalityValue, and the save
                    // below reads that field, so the setter has to run first.
                    if(isFluentLanguage){
                        setLanguageValues(targetView, listViewAdapter.getSelectedItems());
                        UiHelper.savePreferenceIn(ActivityFindHost.this,
                                "findHost", languageValue,
                                "fluent_lang");
                    }else{
                        setCountryValues(targetView, listViewAdapter.getSelectedItems());
                        UiHelper.savePreferenceIn(ActivityFindHost.this,
                                "findHost", nationalityValue,
                                "nationality");
                    }
                }
            });

            // The dialog must be shown before its window can be resized on the next line.
            dialogContainer = Dialogs.show(ActivityFindHost.this, dialogView);
            // The list fills after the first layout, so the dialog takes the screen's width for its names.
            dialogContainer.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogContainer.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // reloadItems runs on every dismissal, after OK as well as after cancel or
                    // back.
                    listViewAdapter.reloadItems();
                    dialogOpen = false;
                    dialogContainer = null;
                    if (dialogView != null) {
                        dialogView.release();
                        dialogView = null;
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the nationality row and nationalityValue from the given items. A null or empty list
     * shows the placeholder text and hides the flag strip. Otherwise the strip holds one flag per
     * item in list order.
     */
    public void setCountryValues(View container, List<CountryItem> countries) {
        countryValuesLayout.removeAllViews();
        nationalityValue = "";
        TextView countryValue = (TextView) container.findViewById(R.id.txtValue);
        countryValue.setBackground(new ColorDrawable(Color.TRANSPARENT));
        countryValuesLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));

            // Both null and an empty list lead here, leaving nationalityValue as "".
            if (countries == null  || countries.size() == 0) {
                countryValue.setVisibility(View.VISIBLE);
                countryValuesLayout.setVisibility(View.GONE);
            } else {
                // The codes are joined with commas, so items with codes a, b and c give "a,b,c".
                // The first item takes the empty-string branch and adds no leading comma.
                for (CountryItem countryItem : countries) {
                    if("".equals(nationalityValue)){
                        nationalityValue = countryItem.getCode();
                    }else{
                        nationalityValue += ("," + countryItem.getCode());
                    }
                }
                // Each flag is added with these params, which give the medium flag width from
                // resources and the full height of the strip.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().
                        getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width_medium),
                        LinearLayout.LayoutParams.MATCH_PARENT);
                int i = 0;
                for (CountryItem countryItem : countries) {
                    ImageViewHolder ivh = new ImageViewHolder();
                    // Each flag is drawn from a new CountryItem wrapping the same web item.
                    ivh.setItem(new CountryItem(getProfile(), countryItem.getWebItem()));
                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (i > 0)
                        llParams.setMargins(DisplayUtils.dpToPixels(
                                ProgramHelper.getAppContext(), 4), 0, 0, 0);
                    ivh.getImage().setLayoutParams(llParams);
                    // The params given to addView here are the layout that the flag uses inside
                    // the strip.
                    countryValuesLayout.addView(ivh.getImage(), params);
                    i++;

                }
                countryValuesLayout.setVisibility(View.VISIBLE);
                countryValue.setVisibility(View.GONE);
            }

    }

    /**
     * The language counterpart of setCountryValues. It clears and rebuilds languageValue and the
     * icon strip inside the given container, or shows the placeholder when the list is null or
     * empty.
     */
    public void setLanguageValues(View container, List<LanguageItem> languages) {
        languageValuesLayout.removeAllViews();
        languageValue = "";
        // The countryValueText field ends up holding the language row's placeholder view.
        countryValueText = (TextView) container.findViewById(R.id.txtValue);
        countryValueText.setBackground(new ColorDrawable(Color.TRANSPARENT));
        languageValuesLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));

        if (languages == null || languages.size() == 0) {
            countryValueText.setVisibility(View.VISIBLE);
            languageValuesLayout.setVisibility(View.GONE);
        } else {
            // Builds the same comma list as the nationality version. For example, codes x and y
            // give "x,y".
            for (LanguageItem languageItem : languages) {
                if("".equals(languageValue)){
                    languageValue = languageItem.getCode();
                }else{
                    languageValue += ("," + languageItem.getCode());
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().
                    getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width_medium),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            for (LanguageItem languageItem : languages) {
                ImageBinder ivh = new ImageBinder();
                // Each icon comes from a new LanguageItem built from the entry, with the same flag
                // that loadLanguages and setLanguages pass.
                ivh.setData(new LanguageItem(getProfile(), languageItem.getLanguage(), true));
                languageValuesLayout.addView(ivh.getImageView(), params);
            }
            languageValuesLayout.setVisibility(View.VISIBLE);
            countryValueText.setVisibility(View.GONE);
        }

    }
    /**
     * Enables or greys out the accommodation row and shows or hides the requirement panel. The row
     * is active when the offering is "any" or includes code "1" (place to stay). isClick is true
     * only for a tap on the row, and only such a tap can collapse an open panel.
     */
    private void updateAccommodationState (boolean isClick) {
        boolean showOpt = false;
        // When specific offerings are chosen, the loop stops at the first "1". For ["2", "1"], the
        // first pass greys the row, then the second pass re-enables it and breaks.
        if (!allOffering) {
            for (int i = 0; i < offeringSelections.size(); i++) {
                // Code "1" is the place-to-stay offering, the only one that makes sleep and
                // sharing requirements relevant.
                if (offeringSelections.get(i).equals("1")) {
                    accommodationLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    accommodationText.setTextColor(Color.parseColor("#2CC8BC"));
                    accommodationLayout.setEnabled(true);
                    showOpt = true;
                    break;
                } else {
                    // If the list is empty while allOffering is false, the loop never runs. The
                    // row keeps its last style and showOpt stays false.
                    accommodationLayout.setBackgroundColor(Color.parseColor("#EDEBEB"));
                    accommodationText.setTextColor(Color.parseColor("#9D9999"));
                    accommodationLayout.setEnabled(false);
                }
            }
        } else {
            accommodationLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            accommodationText.setTextColor(Color.parseColor("#2CC8BC"));
            accommodationLayout.setEnabled(true);
            showOpt = true;
        }
        // Without an offering that allows accommodation, the panel is forced closed whatever the
        // caller asked.
        if (!showOpt) {
            expanded = false;
            requirementLayout.setVisibility(View.GONE);
            arrowDownIcon.setVisibility(View.VISIBLE);
            arrowUpIcon.setVisibility(View.GONE);
        } else {
            // Example: with the panel open, a tap (expanded true, isClick true) hides it. A
            // refresh from the offering dialog passes isClick false, so it keeps the panel open.
            if (expanded && isClick) {
                requirementLayout.setVisibility(View.GONE);
                arrowDownIcon.setVisibility(View.VISIBLE);
                arrowUpIcon.setVisibility(View.GONE);
            } else {
                requirementLayout.setVisibility(View.VISIBLE);
                arrowDownIcon.setVisibility(View.GONE);
                arrowUpIcon.setVisibility(View.VISIBLE);
            }
            // expanded records whether the panel is now shown: only a tap on an expanded row
            // collapses it.
            expanded = !(expanded && isClick);
        }
    }
    @Override
    public void onClick(View v) {
        // Only one branch ends the activity with a result; the back row ends it cancelled, and
        // every other branch opens a dialog or resets the screen.
        switch (v.getId()) {
            case R.id.ll_accommodation:
                // A tap on the accommodation row only toggles the requirement panel; it opens no
                // dialog.
                updateAccommodationState(true);
                break;
            case R.id.ll_gender:
                showGenderDialog();
                break;
            case R.id.tv_back:
                // Back returns RESULT_CANCELED with no extras, but it leaves the preferences saved
                // by each dialog in place.
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.ll_offering:
                showOfferingDialog();
                break;
            case R.id.ll_id_identify:
                showIdentifyDialog();
                break;
            case R.id.ll_num_guests:
                // The row's current text goes to the picker as the starting value. It must be
                // "any", "0" or a whole number, because the picker parses it with
                // Integer.parseInt.
                showGuestPicker((String) guestsText.getText(),
                        guestsText, ActivityFindHost.this);
                break;
            case R.id.ll_sleep_location:
                showSleepDialog();
                break;
            case R.id.ll_share:
                showShareDialog();
                break;
            case R.id.ll_kidfriendly:
                showKidDialog();
                break;
            case R.id.ll_pet_friendly:
                showPetDialog();
                break;
            case R.id.ll_smoke:
                showSmokingDialog();
                break;
            case R.id.btn_travel_cancel: // 清空选择
                // The footer Cancel button clears the filter rather than leaving the screen.
                resetFilters();
                break;
            case R.id.btn_travel_ok:
                // The event name string is passed through to the analytics helper as is.
                AnalyticsTracker.logEvent("OK（Host）");
                Intent intent = new Intent();

                boolean hasService = false;
                // hasService is true exactly when some entry is "1". For example, ["2", "1"] gives
                // true and ["2", "4"] gives false. With the "any" offering the list is empty and
                // hasService stays false.
                if (offeringSelections.size() > 0) {
                    hasService = offeringSelections.get(0).equals("1") ? true
                            : false;
                    for (int i = 1; i < offeringSelections.size(); i++) {
                        if (offeringSelections.get(i).equals("1")) {
                            hasService = true;
                        }
                    }
                }

                String service = "";
                // Joins the codes with commas, for example ["1", "4"] into "1,4". An empty list
                // sends "", which stands for any offering.
                if (offeringSelections.size() > 0) {
                    service = offeringSelections.get(0);
                    for (int i = 1; i < offeringSelections.size(); i++) {
                        service += "," + offeringSelections.get(i);
                    }
                }

				/* service */
                intent.putExtra("service", service);

				/* gender */
                String gender;
                // The label text is the only gender state, so it is turned back into a code: ""
                // for any, "1" for male and "2" for any other label.
                if (genderText.getText().toString()
                        .equals(ProgramHelper.getString(R.string.any))) {
                    gender = "";
                } else if (genderText.getText().toString()
                        .equals(ProgramHelper.getString(R.string.pop_male))) {
                    gender = "1";
                } else {
                    gender = "2";
                }
                intent.putExtra("gender", gender);

				/* Language */
                intent.putExtra("fluent_lang", languageValue);

				/* Nationality */
                intent.putExtra("nationality", nationalityValue);

				/* Age Range */
                intent.putExtra("age_group_start", String.valueOf(((Pair<Integer, Integer>)ageText.getTag()).first));
                // Open ends go out as "-1". The extras below are likewise decoded from the row
                // labels: email_flag "" or "1", kid "0"/"2"/"-2", pet "0"/"1"/"-1", smoking
                // "0"/"4"/"-4", guest_count "" or the number, and host_accommodations ""/"2"/"1".
                intent.putExtra("age_group_end", String.valueOf(((Pair<Integer, Integer>)ageText.getTag()).second));

				/* Identity */
                intent.putExtra("email_flag", identifyText.getText().toString()
                        .equals(ProgramHelper.getString(R.string.any)) ? ""
                        : "1");

				/* Kid */
                intent.putExtra("kid", kidText.getText().toString().equals(ProgramHelper.getString(R.string.any)) ? "0"
                        : kidText.getText().toString().equals(ProgramHelper.getString(R.string.find_yes)) ? "2"
                        : "-2");
				/* Pet */
                intent.putExtra("pet", petText.getText().toString().equals(ProgramHelper.getString(R.string.any)) ? "0"
                        : petText.getText().toString().equals(ProgramHelper.getString(R.string.find_yes)) ? "1"
                        : "-1");

				/* Smoke */
                intent.putExtra("smoking", smokeText.getText().toString().equals(ProgramHelper.getString(R.string.any)) ? "0"
                        : smokeText.getText().toString()
                        .equals(ProgramHelper.getString(R.string.find_yes)) ? "4" : "-4");

				/* number of guests */
                intent.putExtra("guest_count", guestsText.getText()
                        .equals(ProgramHelper.getString(R.string.any)) ? ""
                        : guestsText.getText().toString());

				/* Share Type */
                intent.putExtra("host_accommodations",
                        shareText
                                .getText()
                                .toString()
                                .equals(ProgramHelper.getString(R.string.any)) ? ""
                                : shareText
                                .getText()
                                .toString()
                                .equals(ProgramHelper.getString(R.string.pop_shared)) ? "2"
                                : "1");
				/* Sleep locations only apply when a place to stay is offered */
                if (hasService) {
                    // Example: sleepSelections ["1", "4"] gives "1,4". An empty list sends "",
                    // because hasService alone decides whether the "sleep" extra is added.
                    String sleepLocation = "";
                    if (sleepSelections.size() > 0) {
                        sleepLocation = sleepSelections.get(0);
                        for (int i = 1; i < sleepSelections.size(); i++) {
                            sleepLocation += ","
                                    + sleepSelections.get(i);
                        }
                    }
                    // The joined value is saved again here, so the stored "sleep" preference
                    // matches the extra that is sent.
                    UiHelper.savePreferenceIn(this, "findHost",
                            sleepLocation, "sleep");
                    intent.putExtra("sleep", sleepLocation);
                }
				/* Close and lead to the last page */
                setResult(RESULT_OK, intent);
                // finish comes after setResult, so the caller receives RESULT_OK with these
                // extras.
                finish();
                break;
            default:
                break;
        }

    }

    private void resetFilters() {
        // Puts every filter back to "any". That means clearing the offering icons and list, the
        // adapters' ticks, the joined code strings, the age tag and the labels, and finally
        // removing the whole "findHost" preference group so that the next launch also starts
        // empty.
        offerContainer.removeAllViews();
        offeringText.setVisibility(View.VISIBLE);
        offeringSelections.clear();
        allOffering = true;
        // Since allOffering is now true and isClick is false, this re-enables the accommodation
        // row and opens the requirement panel.
        updateAccommodationState(false);
        genderText.setText(ProgramHelper.getString(R.string.any));
        // The adapters are cleared in step with the joined strings, so the next picker opens with
        // nothing ticked.
        languageAdapter.clearSelection();
        countryAdapter.clearSelection();
        this.languageValue = "";
        this.nationalityValue = "";
        // This local is the nationality row's icon strip and the next is its placeholder; the pair
        // after them belongs to the language row. Both rows go back to showing only the
        // placeholder.
        LinearLayout languageValue = (LinearLayout) countryContainer.findViewById(R.id.pnlValue);
        TextView txtValue = (TextView) countryContainer.findViewById(R.id.txtValue);
        languageValue.setVisibility(View.GONE);
        txtValue.setVisibility(View.VISIBLE);

        LinearLayout countryValue = (LinearLayout) languageContainer.findViewById(R.id.pnlValue);
        TextView countryTxt = (TextView) languageContainer.findViewById(R.id.txtValue);
        countryValue.setVisibility(View.GONE);
        countryTxt.setVisibility(View.VISIBLE);
        // The tag reset matters more than the text: the OK button and the age dialog read the
        // range from the tag, and (-1, -1) means no age limit.
        ageText.setText(ProgramHelper.getString(R.string.any));
        ageText.setTag(new Pair<Integer, Integer>(-1, -1));
        identifyText.setText(ProgramHelper.getString(R.string.any));
        guestsText.setText(ProgramHelper.getString(R.string.any));
        sleepText.setText(ProgramHelper.getString(R.string.any));
        sleepSelections.clear();
        shareText.setText(ProgramHelper.getString(R.string.any));
        kidText.setText(ProgramHelper.getString(R.string.any));
        petText.setText(ProgramHelper.getString(R.string.any));
        smokeText.setText(ProgramHelper.getString(R.string.any));
        // Clearing the group makes every loader fall back to its "any" branch the next time the
        // screen opens.
        UiHelper.clearPreferencesIn(this, "findHost");
    }

    /**
     * Offering options dialog
     */
    private void showOfferingDialog() {
        // Shows a five-row checklist with "any" at index 0 and the four offerings at indices 1 to
        // 4. Taps change only the check images and allOffering. OK rebuilds offeringSelections,
        // the row icons and the saved "service" value from the checks; Cancel only dismisses.
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.pop_host_offering, null);
        builder = new AlertDialog.Builder(this);
        builder.setView(dialog_layout);
        alertDialog = builder.create();
        alertDialog.show();

        Button btn_ok = (Button) dialog_layout
                .findViewById(R.id.btn_travel_ok);
        Button btn_cancel = (Button) dialog_layout
                .findViewById(R.id.btn_travel_cancel);

        LinearLayout ll_num1 = (LinearLayout) dialog_layout
                .findViewById(R.id.ll_num1_host_offer);
        // Each row's tag is its 1-based position. The tap handler subtracts 1 to get the index
        // into checkBoxes.
        ll_num1.setTag("1");
        LinearLayout ll_num2 = (LinearLayout) dialog_layout
                .findViewById(R.id.ll_num2_host_offer);
        ll_num2.setTag("2");
        LinearLayout ll_num3 = (LinearLayout) dialog_layout
                .findViewById(R.id.ll_num3_host_offer);
        ll_num3.setTag("3");
        LinearLayout ll_num4 = (LinearLayout) dialog_layout
                .findViewById(R.id.ll_num4_host_offer);
        ll_num4.setTag("4");
        LinearLayout ll_num5 = (LinearLayout) dialog_layout
                .findViewById(R.id.ll_num5_host_offer);
        ll_num5.setTag("5");

        final TextView tv_num1 = (TextView) dialog_layout
                .findViewById(R.id.tv_num1_host_offer);
        final ImageView iv_check1 = (ImageView) dialog_layout
                .findViewById(R.id.iv_check1_host_offer);
        final ImageView iv_check2 = (ImageView) dialog_layout
                .findViewById(R.id.iv_check2_host_offer);
        final ImageView iv_check3 = (ImageView) dialog_layout
                .findViewById(R.id.iv_check3_host_offer);
        final ImageView iv_check4 = (ImageView) dialog_layout
                .findViewById(R.id.iv_check4_host_offer);
        final ImageView iv_check5 = (ImageView) dialog_layout
                .findViewById(R.id.iv_check5_host_offer);

        // This is overridden by the branch below, which sets every check from offeringSelections.
        iv_check1.setSelected(true);

        // Index 0 is the "any" check; indices 1 to 4 map to codes 1, 2, 4 and 8 in that order.
        final ArrayList<ImageView> checkBoxes = new ArrayList<ImageView>();

        checkBoxes.add(iv_check1);
        checkBoxes.add(iv_check2);
        checkBoxes.add(iv_check3);
        checkBoxes.add(iv_check4);
        checkBoxes.add(iv_check5);

        // Maps the stored codes back to checks: "1" ticks index 1, "2" index 2, "4" index 3 and
        // "8" index 4.
        if (offeringSelections.size() == 0) {
            iv_check1.setSelected(true);
            iv_check2.setSelected(false);
            iv_check3.setSelected(false);
            iv_check4.setSelected(false);
            iv_check5.setSelected(false);
        } else {
            iv_check1.setSelected(false);
            for (int i = 0; i < offeringSelections.size(); i++) {
                // The codes must be numeric strings, because anything else makes Integer.parseInt
                // throw. Codes not listed leave every check unticked.
                int offeringNum = Integer.parseInt(offeringSelections.get(i));
                switch (offeringNum) {
                    case 1:
                        iv_check2.setSelected(true);
                        break;
                    case 2:
                        iv_check3.setSelected(true);
                        break;
                    case 4:
                        iv_check4.setSelected(true);
                        break;
                    case 8:
                        iv_check5.setSelected(true);
                        break;
                }
            }
        }

        // Keeps the rule that either "any" alone is ticked or at least one specific offering is
        // ticked, so the list of checks never ends up empty.
        OnClickListener list = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, the tag "3" on ll_num3 gives index 2, the meal-together check.
                int index = Integer.parseInt(v.getTag().toString()) - 1;

                boolean selectedAtLeastOne = false;

                // This scan runs before the toggle, so it reflects the checks as they were when
                // the tap arrived.
                for (int i = 1; i < 5; i++) {
                    if (checkBoxes.get(i).isSelected()) {
                        selectedAtLeastOne = true;
                    }
                }

                // When no specific offering was ticked, the tapped check is forced on rather than
                // toggled. That stops a tap on a lone "any" from unticking it.
                if (selectedAtLeastOne) {
                    checkBoxes.get(index).setSelected(
                            !checkBoxes.get(index).isSelected());
                } else {
                    checkBoxes.get(index).setSelected(true);
                }

                // Ticking "any" clears all four specific checks.
                if (index == 0) {
                    if (checkBoxes.get(0).isSelected()) {
                        allOffering = true;
                        for (int i = 1; i < 5; i++) {
                            checkBoxes.get(i).setSelected(false);
                        }
                    } else {
                        allOffering = false;
                    }
                } else {
                    // Example: with "any" on, tapping the guide row (index 3) forces it on, turns
                    // "any" off and sets allOffering to false.
                    allOffering = false;
                    // If this tap unticked the row, the scan below looks for another ticked
                    // offering. If there is none, "any" is ticked again.
                    boolean noneSelected = !checkBoxes.get(index).isSelected();
                    if (noneSelected) {
                        for (int i = 1; i < 5; i++) {
                            if (checkBoxes.get(i).isSelected()) {
                                noneSelected = false;
                                break;
                            }
                        }
                    } else {
                        checkBoxes.get(0).setSelected(false);
                    }
                    // Example: with only index 2 ticked, tapping it unticks it, nothing else is
                    // ticked, and the checks fall back to "any" alone.
                    if (noneSelected) {
                        checkBoxes.get(0).setSelected(true);
                        for (int i = 1; i < 5; i++) {
                            checkBoxes.get(i).setSelected(false);
                        }
                    } else {
                        checkBoxes.get(0).setSelected(false);
                    }
                }
            }
        };
        ll_num1.setOnClickListener(list);
        ll_num2.setOnClickListener(list);
        ll_num3.setOnClickListener(list);
        ll_num4.setOnClickListener(list);
        ll_num5.setOnClickListener(list);

        // Rebuilds the selection from the checks, then refreshes the accommodation row and saves
        // the joined codes. It is the only handler in this dialog that writes offeringSelections.
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared first because the loop below appends one code per ticked
                // check.
                offeringSelections.clear();
                // With "any" ticked, the row shows tv_num1's label text and the list stays empty.
                if (checkBoxes.get(0).isSelected()) {
                    offeringText.setVisibility(View.VISIBLE);
                    offerContainer.setVisibility(View.GONE);
                    offeringText.setText(tv_num1.getText());
                } else {
                    offerContainer.setVisibility(View.VISIBLE);
                    offeringText.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPixels(ProgramHelper.getAppContext(), 18), DisplayUtils.dpToPixels(ProgramHelper.getAppContext(), 18));
                    offerContainer.removeAllViews();
                    // The order is ascending by index, so the codes come out as "1", "2", "4", "8"
                    // in that order.
                    for (int i = 1; i < 5; i++) {
                        if (checkBoxes.get(i).isSelected()) {
                            ImageView offerIcon = new ImageView(getApplicationContext());
                            switch (i) {
                                case 1:
                                    offeringSelections.add("1");
                                    offerIcon
                                            .setImageResource(R.drawable.icon_place_to_stay);
                                    break;
                                case 2:
                                    offeringSelections.add("2");
                                    offerIcon
                                            .setImageResource(R.drawable.icon_meal_together);
                                    break;
                                case 3:
                                    offeringSelections.add("4");
                                    offerIcon
                                            .setImageResource(R.drawable.icon_tavel_guide);
                                    break;
                                case 4:
                                    offeringSelections.add("8");
                                    offerIcon
                                            .setImageResource(R.drawable.icon_advice);
                                    break;
                            }
                            // Each icon gets its own params, and from the second code onward a 4dp
                            // left margin, because the list's size counts the codes added so far.
                            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(params.width, params.height);
                            if (offeringSelections.size() > 1) {
                                iconParams.setMargins(DisplayUtils.dpToPixels(
                                                ProgramHelper.getAppContext(), 4), 0, 0, 0);
                            }
                            offerIcon.setLayoutParams(iconParams);
                            offerContainer.addView(offerIcon);
                        }
                    }
                }

                // This resyncs the dialog checks and allOffering with the list just built. An
                // empty list, which also follows a tick on "any", means allOffering is true.
                if (offeringSelections.size() == 0) {
                    iv_check1.setSelected(true);
                    iv_check2.setSelected(false);
                    iv_check3.setSelected(false);
                    iv_check4.setSelected(false);
                    iv_check5.setSelected(false);
                    allOffering = true;
                } else {
                    iv_check1.setSelected(false);
                    allOffering = false;
                    for (int i = 0; i < offeringSelections.size(); i++) {
                        int offeringNum = Integer
                                .parseInt(offeringSelections.get(i));
                        switch (offeringNum) {
                            case 1:
                                iv_check2.setSelected(true);
                                break;
                            case 2:
                                iv_check3.setSelected(true);
                                break;
                            case 4:
                                iv_check4.setSelected(true);
                                break;
                            case 8:
                                iv_check5.setSelected(true);
                                break;
                        }
                    }
                }
                // isClick is false, so this keeps or opens the requirement panel when place to
                // stay is offered and closes it otherwise.
                updateAccommodationState(false);

                String selection = "";
                if (offeringSelections.size() > 0) {
                    selection = offeringSelections.get(0);
                    for (int i = 1; i < offeringSelections.size(); i++) {
                        selection += ","
                                + offeringSelections.get(i);
                    }
                }
                // Saves the same comma-joined codes that the OK button sends, for example "1,8".
                // An empty string stands for any.
                UiHelper.savePreferenceIn(ActivityFindHost.this, "findHost",
                        selection, "service");
                alertDialog.dismiss();
            }
        });
        // offeringSelections and the row's icons stay as they were; only OK rewrites them.
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Gender選擇框
     */
    private void showGenderDialog() {
        // Three-choice dialog (any, male, female) that writes the choice straight into genderText
        // as each option is tapped. OK stores the matching code under "gender"; Cancel puts back
        // the label captured on opening.
        AlertDialog.Builder builder;
        final AlertDialog alertDialog;
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.pop_host_gender, null);
        final TextView num0 = (TextView) dialog_layout
                .findViewById(R.id.tv_title_genter);
        final TextView num1 = (TextView) dialog_layout.findViewById(R.id.tv_num1_genter);
        final TextView num2 = (TextView) dialog_layout.findViewById(R.id.tv_num2_genter);
        Button cancelButton = (Button) dialog_layout.findViewById(R.id.btn_travel_cancel);
        Button okButton = (Button) dialog_layout.findViewById(R.id.btn_travel_ok);

        builder = new AlertDialog.Builder(this);
        builder.setView(dialog_layout);
        alertDialog = builder.create();
        alertDialog.show();

        // The label as it was when the dialog opened. Cancel restores it, because the option taps
        // change genderText immediately.
        final String tmp = (String) genderText.getText();
        // Highlights the option whose text matches the current label. A label that matches none
        // leaves all three unhighlighted.
        if (tmp.equals(ProgramHelper.getString(R.string.any))) {
            num0.setBackgroundColor(Color.rgb(44, 200, 188));
            num0.setTextColor(Color.rgb(255, 255, 255));
        } else if (tmp.equals(ProgramHelper.getString(R.string.pop_male))) {
            num1.setBackgroundColor(Color.rgb(44, 200, 188));
            num1.setTextColor(Color.rgb(255, 255, 255));
        } else if (tmp.equals(ProgramHelper.getString(R.string.pop_female))) {
            num2.setBackgroundColor(Color.rgb(44, 200, 188));
            num2.setTextColor(Color.rgb(255, 255, 255));
        }

        final ArrayList<TextView> checkBoxes = new ArrayList<TextView>();

        checkBoxes.add(num0);
        checkBoxes.add(num1);
        checkBoxes.add(num2);

        num0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is updated live. Dismissing the dialog without OK or Cancel keeps the
                // new label but does not save it.
                genderText.setText(num0.getText());
                genderText.setTextColor(Color.rgb(44, 200, 188));
                num0.setTextColor(Color.rgb(255, 255, 255));
                num1.setTextColor(Color.rgb(103, 103, 103));
                num2.setTextColor(Color.rgb(103, 103, 103));

                num0.setBackgroundColor(Color.rgb(44, 200, 188));
                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
                num0.setTag(1);
                num1.setTag(2);
                num2.setTag(3);
            }
        });

        num1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                genderText.setText(num1.getText());
                genderText.setText(num1.getText());
                genderText.setTextColor(Color.rgb(44, 200, 188));
                num0.setTextColor(Color.rgb(103, 103, 103));
                num1.setTextColor(Color.rgb(255, 255, 255));
                num2.setTextColor(Color.rgb(103, 103, 103));

                num0.setBackgroundColor(Color.rgb(255, 255, 255));
                num1.setBackgroundColor(Color.rgb(44, 200, 188));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
                num0.setTag(1);
                num1.setTag(2);
                num2.setTag(3);
            }
        });

        num2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                genderText.setText(num2.getText());
                genderText.setText(num2.getText());
                genderText.setTextColor(Color.rgb(44, 200, 188));
                num0.setTextColor(Color.rgb(103, 103, 103));
                num1.setTextColor(Color.rgb(103, 103, 103));
                num2.setTextColor(Color.rgb(255, 255, 255));

                num0.setBackgroundColor(Color.rgb(255, 255, 255));
                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(44, 200, 188));
                num0.setTag(1);
                num1.setTag(2);
                num2.setTag(3);

            }
        });

        // Converts the label to a code: "" for any, "1" for male and "2" otherwise. This is the
        // same mapping the activity's OK button uses for the "gender" extra.
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.savePreferenceIn(ActivityFindHost.this, "findHost",
                        genderText
                                .getText()
                                .toString()
                                .equals(ProgramHelper
                                        .getString(R.string.any)) ? ""
                                : genderText
                                .getText()
                                .toString()
                                .equals(ProgramHelper
                                        .getString(R.string.pop_male)) ? "1"
                                : "2", "gender");
                alertDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the label captured on opening, undoing the live updates from option
                // taps.
                genderText.setText(tmp);
                genderText.setTextColor(Color.rgb(44, 200, 188));
                alertDialog.dismiss();
            }
        });

        for (int i = 0; i < checkBoxes.size(); i++) {
            checkBoxes.get(i).getTag();
        }
    }

    /**
     * Identity选择框
     */
    private void showIdentifyDialog() {
        // Two-choice dialog (any or verified) built like the gender dialog. Taps update
        // identifyText live, OK saves "" or "1" under "email_flag", and Cancel restores the label
        // captured on opening.
        AlertDialog.Builder builder;
        final AlertDialog alertDialog;
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.pop_host_identify, null);

        final TextView num1 = (TextView) dialog_layout.findViewById(R.id.tv_num1_identify);
        final TextView num2 = (TextView) dialog_layout.findViewById(R.id.tv_num2_identify);
        final Button cancelButton = (Button) dialog_layout.findViewById(R.id.btn_travel_cancel);
        Button okButton = (Button) dialog_layout.findViewById(R.id.btn_travel_ok);

        builder = new AlertDialog.Builder(this);
        builder.setView(dialog_layout);
        alertDialog = builder.create();
        alertDialog.show();

        // If the label matches neither option, no option is highlighted when the dialog opens.
        final String tmp = (String) identifyText.getText();
        if (tmp.equals(ProgramHelper.getString(R.string.any))) {
            num1.setTextColor(Color.rgb(255, 255, 255));
            num1.setBackgroundColor(Color.rgb(44, 200, 188));
        } else if (tmp.equals(ProgramHelper
                .getString(R.string.pop_verified))) {
            num2.setTextColor(Color.rgb(255, 255, 255));
            num2.setBackgroundColor(Color.rgb(44, 200, 188));
        }
        num1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                identifyText.setText(num1.getText());
                identifyText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(255, 255, 255));
                num2.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(44, 200, 188));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        });
        num2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                identifyText.setText(num2.getText());
                identifyText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(103, 103, 103));
                num2.setTextColor(Color.rgb(255, 255, 255));

                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(44, 200, 188));
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any label other than the "any" string saves "1".
                UiHelper.savePreferenceIn(ActivityFindHost.this, "findHost",
                        identifyText
                                .getText()
                                .toString()
                                .equals(ProgramHelper
                                        .getString(R.string.any)) ? ""
                                : "1", "email_flag");
                alertDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts back the label captured on opening, undoing the live updates made by the
                // option taps.
                identifyText.setText(tmp);
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Sleep Location选择框
     */
    private void showSleepDialog() {
        // Sleep location checklist with an "any" row and three place rows. Unlike the
        // single-choice dialogs, taps change only the local checks; OK alone writes
        // sleepSelections, sleepText and the "sleep" preference, so Cancel needs nothing to undo.
        AlertDialog.Builder builder;
        final AlertDialog alertDialog;
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(
                R.layout.pop_host_sleeplocation, null);

        final Button btn_ok = (Button) dialog_layout.findViewById(R.id.btn_travel_ok);
        final Button btn_cancel = (Button) dialog_layout
                .findViewById(R.id.btn_travel_cancel);

        final ArrayList<LinearLayout> llChecks = new ArrayList<>();
        final LinearLayout ll_num1 = (LinearLayout) dialog_layout
                .findViewById(R.id.ll_num1_host_sleep);
        final LinearLayout ll_num2 = (LinearLayout) dialog_layout
                .findViewById(R.id.ll_num2_host_sleep);
        final LinearLayout ll_num3 = (LinearLayout) dialog_layout
                .findViewById(R.id.ll_num3_host_sleep);
        final LinearLayout ll_num4 = (LinearLayout) dialog_layout
                .findViewById(R.id.ll_num4_host_sleep);
        // llChecks, num and checkBoxes are parallel lists over the bed, sofa and mattress rows;
        // the loop below pairs them by index.
        llChecks.add(ll_num2);
        llChecks.add(ll_num3);
        llChecks.add(ll_num4);

        final ArrayList<TextView> num = new ArrayList<TextView>();
        final TextView num1 = (TextView) dialog_layout
                .findViewById(R.id.tv_num1_host_sleep);
        final TextView num2 = (TextView) dialog_layout
                .findViewById(R.id.tv_num2_host_sleep);
        final TextView num3 = (TextView) dialog_layout
                .findViewById(R.id.tv_num3_host_sleep);
        final TextView num4 = (TextView) dialog_layout
                .findViewById(R.id.tv_num4_host_sleep);
        num.add(num2);
        num.add(num3);
        num.add(num4);

        final ArrayList<ImageView> checkBoxes = new ArrayList<ImageView>();
        final ImageView iv_check1 = (ImageView) dialog_layout
                .findViewById(R.id.iv_check1_host_sleep);
        final ImageView iv_check2 = (ImageView) dialog_layout
                .findViewById(R.id.iv_check2_host_sleep);
        final ImageView iv_check3 = (ImageView) dialog_layout
                .findViewById(R.id.iv_check3_host_sleep);
        final ImageView iv_check4 = (ImageView) dialog_layout
                .findViewById(R.id.iv_check4_host_sleep);

        // The initial checks are read from the row label, which lists the chosen place names
        // joined by commas.
        String sleep_loctionString = sleepText.getText().toString();

        // The check uses contains, so a label such as "bed,mattress" (built from the string
        // resources) ticks both matching rows.
        if (sleep_loctionString.contains(ProgramHelper.getString(R.string.pop_sleep_bed))) {
            iv_check2.setSelected(true);
        }
        if (sleep_loctionString.contains(ProgramHelper
                .getString(R.string.pop_sleep_sofa))) {
            iv_check3.setSelected(true);
        }
        if (sleep_loctionString.contains(ProgramHelper
                .getString(R.string.pop_sleep_mattress))) {
            iv_check4.setSelected(true);
        }
        // The "any" check is ticked only when the label contains the "any" string.
        if (sleep_loctionString
                .contains(ProgramHelper.getString(R.string.any))) {
            iv_check1.setSelected(true);
        }

        // Index 0 is the bed check and index 2 the mattress check, matching the codes "1", "2" and
        // "4" assigned in OK.
        checkBoxes.add(iv_check2);
        checkBoxes.add(iv_check3);
        checkBoxes.add(iv_check4);

        builder = new AlertDialog.Builder(this);
        builder.setView(dialog_layout);
        alertDialog = builder.create();
        alertDialog.show();

        // Tapping "any" either unticks it or ticks it and clears every place. Unticking it leaves
        // nothing ticked, which OK treats as any.
        ll_num1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_check1.isSelected()) {
                    iv_check1.setSelected(false);
                } else {
                    iv_check1.setSelected(true);
                    iv_check2.setSelected(false);
                    iv_check3.setSelected(false);
                    iv_check4.setSelected(false);
                }
            }
        });
        // Each place row toggles its own check, and ticking a place also unticks "any".
        for (int i = 0; i < llChecks.size(); i++) {
            final ImageView tvCheck = checkBoxes.get(i);
            llChecks.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tvCheck.isSelected()) {
                        tvCheck.setSelected(false);
                    } else {
                        tvCheck.setSelected(true);
                        iv_check1.setSelected(false);
                    }
                }
            });
        }
        // Rebuilds sleepSelections in the fixed order bed, sofa, mattress, then writes both the
        // display label and the saved codes.
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                sleepText.setTextColor(Color.rgb(44, 200, 188));
                // The list is cleared so that OK can rebuild it from the checks, which leaves no
                // duplicates.
                sleepSelections.clear();
                if (iv_check1.isSelected()) {
                }
                if (iv_check2.isSelected()) {
                    sleepSelections.add("1");
                }
                if (iv_check3.isSelected()) {
                    sleepSelections.add("2");
                }
                if (iv_check4.isSelected()) {
                    sleepSelections.add("4");
                }
                // Example: bed and mattress ticked give the codes ["1", "4"], which are saved as
                // "1,4".
                String selection = "";
                if (sleepSelections.size() > 0) {
                    selection = sleepSelections.get(0);
                    for (int i = 1; i < sleepSelections.size(); i++) {
                        selection += ","
                                + sleepSelections.get(i);
                    }
                }

                // Builds the label from the same codes, for example ["1", "4"] gives the bed and
                // mattress strings joined by a comma. An empty list shows "any".
                String sleepLocation = "";
                if ((sleepSelections != null) && (sleepSelections.size() != 0)) {
                    for (int i = 0; i < sleepSelections.size(); i++) {
                        if (!"".equals(sleepLocation)) {
                            sleepLocation += ",";
                        }
                        switch (Integer.parseInt(sleepSelections.get(i))) {
                            case 1:
                                sleepLocation += ProgramHelper
                                        .getString(R.string.pop_sleep_bed);
                                break;
                            case 2:
                                sleepLocation += ProgramHelper
                                        .getString(R.string.pop_sleep_sofa);
                                break;
                            case 4:
                                sleepLocation += ProgramHelper
                                        .getString(R.string.pop_sleep_mattress);
                                break;
                        }
                    }
                    sleepText.setText(sleepLocation);
                } else {
                    sleepText
                            .setText(ProgramHelper.getString(R.string.any));
                }

                // The "sleep" preference holds the joined codes, not the label. loadSleep turns
                // them back into names.
                UiHelper.savePreferenceIn(ActivityFindHost.this, "findHost",
                        selection, "sleep");
                alertDialog.dismiss();

            }
        });
        // Nothing has to be restored, because the taps changed only checks local to this dialog.
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sharing Type选择框
     */
    private void showShareDialog() {
        // Three-choice sharing dialog (any, shared, private room) built like the gender dialog.
        // Taps update shareText live, OK saves the code under "host_accommodations", and Cancel
        // restores the label captured on opening.
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.pop_host_sharing, null);

        Button btn_ok = (Button) dialog_layout.findViewById(R.id.btn_travel_ok);
        Button btn_cancel = (Button) dialog_layout
                .findViewById(R.id.btn_travel_cancel);

        final TextView num1 = (TextView) dialog_layout
                .findViewById(R.id.tv_num1_share);
        final TextView num2 = (TextView) dialog_layout
                .findViewById(R.id.tv_num2_share);
        final TextView num3 = (TextView) dialog_layout
                .findViewById(R.id.tv_num3_share);

        TextView offeringTitle = (TextView) dialog_layout
                .findViewById(R.id.tv_title_host_offer);
        offeringTitle
                .setText(ProgramHelper.getString(R.string.find_share) + ":");

        builder = new AlertDialog.Builder(this);
        builder.setView(dialog_layout);
        alertDialog = builder.create();
        alertDialog.show();

        // Restored by Cancel. The highlight below marks the option whose text equals it, or none
        // if nothing matches.
        final String tmp = (String) shareText.getText();
        if (tmp.equals(ProgramHelper.getString(R.string.any))) {
            num1.setTextColor(Color.rgb(255, 255, 255));
            num1.setBackgroundColor(Color.rgb(44, 200, 188));
        } else if (tmp.equals(ProgramHelper
                .getString(R.string.pop_shared))) {
            num2.setTextColor(Color.rgb(255, 255, 255));
            num2.setBackgroundColor(Color.rgb(44, 200, 188));
        } else if (tmp.equals(ProgramHelper
                .getString(R.string.private_room_space))) {
            num3.setTextColor(Color.rgb(255, 255, 255));
            num3.setBackgroundColor(Color.rgb(44, 200, 188));
        }

        num1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText.setText(num1.getText());
                shareText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(255, 255, 255));
                num2.setTextColor(Color.rgb(103, 103, 103));
                num3.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(44, 200, 188));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
                num3.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        });
        num2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText.setText(num2.getText());
                shareText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(103, 103, 103));
                num2.setTextColor(Color.rgb(255, 255, 255));
                num3.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(44, 200, 188));
                num3.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        });
        num3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText.setText(num3.getText());
                shareText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(103, 103, 103));
                num2.setTextColor(Color.rgb(103, 103, 103));
                num3.setTextColor(Color.rgb(255, 255, 255));

                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
                num3.setBackgroundColor(Color.rgb(44, 200, 188));
            }
        });

        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "any" label saves "", the shared label saves "2", and every other label
                // saves "1". loadAccommodation reverses this mapping.
                if (shareText.getText().toString()
                        .equals(ProgramHelper.getString(R.string.any))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "", "host_accommodations");
                } else if (shareText
                        .getText()
                        .toString()
                        .equals(ProgramHelper
                                .getString(R.string.pop_shared))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "2", "host_accommodations");
                } else {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "1", "host_accommodations");
                }
                alertDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the live label change by putting back the text captured when the dialog
                // opened.
                shareText.setText(tmp);
                shareText.setTextColor(Color.rgb(44, 200, 179));
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Kids Friendly选择框
     */
    private void showKidDialog() {
        // Three-choice yes/no dialog, reusing the pop_host_sure layout with a kid-friendly title.
        // Taps update kidText live; OK saves "0", "2" or "-2" under "kid", and Cancel restores the
        // label captured on opening.
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.pop_host_sure, null);

        final TextView offeringTitle = (TextView) dialog_layout.findViewById(R.id.tv_title_host_offer);
        final TextView num1 = (TextView) dialog_layout.findViewById(R.id.tv_num1);
        final TextView num2 = (TextView) dialog_layout.findViewById(R.id.tv_num2);
        final TextView num3 = (TextView) dialog_layout.findViewById(R.id.tv_num3);
        Button cancelButton = (Button) dialog_layout.findViewById(R.id.btn_travel_cancel);
        Button okButton = (Button) dialog_layout.findViewById(R.id.btn_travel_ok);

        builder = new AlertDialog.Builder(this);
        offeringTitle.setText(ProgramHelper.getString(R.string.find_kid_friendly) + ":");
        builder.setView(dialog_layout);
        alertDialog = builder.create();
        alertDialog.show();

        // Restored by Cancel. The option highlighted on opening is the one whose text matches it.
        final String tmp = (String) kidText.getText();
        if (tmp.equals(ProgramHelper
                .getString(R.string.any))) {
            num1.setTextColor(Color.rgb(255, 255, 255));
            num1.setBackgroundColor(Color.rgb(44, 200, 188));
        } else if (tmp.equals(ProgramHelper
                .getString(R.string.find_yes))) {
            num2.setTextColor(Color.rgb(255, 255, 255));
            num2.setBackgroundColor(Color.rgb(44, 200, 188));
        } else if (tmp.equals(ProgramHelper
                .getString(R.string.no))) {
            num3.setTextColor(Color.rgb(255, 255, 255));
            num3.setBackgroundColor(Color.rgb(44, 200, 188));
        }

        num1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                kidText.setText(num1.getText());
                kidText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(255, 255, 255));
                num2.setTextColor(Color.rgb(103, 103, 103));
                num3.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(44, 200, 188));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
                num3.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        });
        num2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                kidText.setText(num2.getText());
                kidText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(103, 103, 103));
                num2.setTextColor(Color.rgb(255, 255, 255));
                num3.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(44, 200, 188));
                num3.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        });
        num3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                kidText.setText(num3.getText());
                kidText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(103, 103, 103));
                num2.setTextColor(Color.rgb(103, 103, 103));
                num3.setTextColor(Color.rgb(255, 255, 255));

                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
                num3.setBackgroundColor(Color.rgb(44, 200, 188));
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A label that matches none of the three strings saves nothing, and the dialog is
                // still dismissed.
                if (kidText
                        .getText()
                        .toString()
                        .equals(ProgramHelper.getString(R.string.any))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "0", "kid");
                } else if (kidText
                        .getText()
                        .toString()
                        .equals(ProgramHelper.getString(R.string.find_yes))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "2", "kid");
                } else if (kidText
                        .getText()
                        .toString()
                        .equals(ProgramHelper
                                .getString(R.string.no))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "-2", "kid");
                }
                alertDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts back the label from opening time, because the option taps changed kidText
                // directly.
                kidText.setText(tmp);
                kidText.setTextColor(Color.rgb(44, 200, 179));
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Pet Friendly选择框
     */
    private void showPetDialog() {
        // Same dialog as the kid one with a pet-friendly title. Here OK saves "0", "1" or "-1"
        // under "pet".
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.pop_host_sure, null);

        final TextView offeringTitle = (TextView) dialog_layout.findViewById(R.id.tv_title_host_offer);
        final TextView num1 = (TextView) dialog_layout.findViewById(R.id.tv_num1);
        final TextView num2 = (TextView) dialog_layout.findViewById(R.id.tv_num2);
        final TextView num3 = (TextView) dialog_layout.findViewById(R.id.tv_num3);
        Button cancelButton = (Button) dialog_layout.findViewById(R.id.btn_travel_cancel);
        Button okButton = (Button) dialog_layout.findViewById(R.id.btn_travel_ok);

        offeringTitle.setText(ProgramHelper.getString(R.string.find_pet_friendly) + ":");
        builder = new AlertDialog.Builder(this);
        builder.setView(dialog_layout);
        alertDialog = builder.create();
        alertDialog.show();

        final String tmp = (String) petText.getText();
        if (tmp.equals(ProgramHelper
                .getString(R.string.any))) {
            num1.setTextColor(Color.rgb(255, 255, 255));
            num1.setBackgroundColor(Color.rgb(44, 200, 188));
        } else if (tmp.equals(ProgramHelper
                .getString(R.string.find_yes))) {
            num2.setTextColor(Color.rgb(255, 255, 255));
            num2.setBackgroundColor(Color.rgb(44, 200, 188));
        } else if (tmp.equals(ProgramHelper
                .getString(R.string.no))) {
            num3.setTextColor(Color.rgb(255, 255, 255));
            num3.setBackgroundColor(Color.rgb(44, 200, 188));
        }

        num1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                petText.setText(num1.getText());
                petText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(255, 255, 255));
                num2.setTextColor(Color.rgb(103, 103, 103));
                num3.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(44, 200, 188));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
                num3.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        });
        num2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                petText.setText(num2.getText());
                petText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(103, 103, 103));
                num2.setTextColor(Color.rgb(255, 255, 255));
                num3.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(44, 200, 188));
                num3.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        });
        num3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                petText.setText(num3.getText());
                petText.setTextColor(Color.rgb(44, 200, 188));
                num3.setTextColor(Color.rgb(255, 255, 255));
                num2.setTextColor(Color.rgb(103, 103, 103));
                num1.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
                num3.setBackgroundColor(Color.rgb(44, 200, 188));
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes for pets: any is "0", yes is "1" and no is "-1". Any other label saves
                // nothing.
                if (petText.getText().toString()
                        .equals(ProgramHelper.getString(R.string.any))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "0", "pet");
                } else if (petText
                        .getText()
                        .toString()
                        .equals(ProgramHelper.getString(R.string.find_yes))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "1", "pet");
                } else if (petText
                        .getText()
                        .toString()
                        .equals(ProgramHelper
                                .getString(R.string.no))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "-1", "pet");
                }
                alertDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                petText.setText(tmp);
                petText.setTextColor(Color.rgb(44, 200, 179));
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Smoking Allowed选择框
     */
    private void showSmokingDialog() {
        // Same dialog as the kid one with a smoking title. OK saves "0", "4" or "-4" under
        // "smoking".
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.pop_host_sure, null);

        final TextView offeringTitle = (TextView) dialog_layout.findViewById(R.id.tv_title_host_offer);
        final TextView num1 = (TextView) dialog_layout.findViewById(R.id.tv_num1);
        final TextView num2 = (TextView) dialog_layout.findViewById(R.id.tv_num2);
        final TextView num3 = (TextView) dialog_layout.findViewById(R.id.tv_num3);
        Button cancelButton = (Button) dialog_layout.findViewById(R.id.btn_travel_cancel);
        Button okButton = (Button) dialog_layout.findViewById(R.id.btn_travel_ok);

        builder = new AlertDialog.Builder(this);
        builder.setView(dialog_layout);
        alertDialog = builder.create();
        alertDialog.show();
        // The title is set after show, which is possible because it belongs to the inflated view
        // rather than to the dialog builder.
        offeringTitle.setText(ProgramHelper.getString(R.string.find_smoking_friendly) + ":");
        final String tmp = (String) smokeText.getText();
        if (tmp.equals(ProgramHelper
                .getString(R.string.any))) {

            num1.setTextColor(Color.rgb(255, 255, 255));
            num1.setBackgroundColor(Color.rgb(44, 200, 188));
        } else if (tmp.equals(ProgramHelper
                .getString(R.string.find_yes))) {
            num2.setTextColor(Color.rgb(255, 255, 255));
            num2.setBackgroundColor(Color.rgb(44, 200, 188));
        } else if (tmp.equals(ProgramHelper
                .getString(R.string.no))) {
            num3.setTextColor(Color.rgb(255, 255, 255));
            num3.setBackgroundColor(Color.rgb(44, 200, 188));
        }

        num1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smokeText.setText(num1.getText());
                smokeText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(255, 255, 255));
                num2.setTextColor(Color.rgb(103, 103, 103));
                num3.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(44, 200, 188));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
                num3.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        });
        num2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smokeText.setText(num2.getText());
                smokeText.setTextColor(Color.rgb(44, 200, 188));
                num1.setTextColor(Color.rgb(103, 103, 103));
                num2.setTextColor(Color.rgb(255, 255, 255));
                num3.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(44, 200, 188));
                num3.setBackgroundColor(Color.rgb(255, 255, 255));
            }
        });
        num3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smokeText.setText(num3.getText());
                smokeText.setTextColor(Color.rgb(44, 200, 188));
                num3.setTextColor(Color.rgb(255, 255, 255));
                num2.setTextColor(Color.rgb(103, 103, 103));
                num1.setTextColor(Color.rgb(103, 103, 103));

                num1.setBackgroundColor(Color.rgb(255, 255, 255));
                num2.setBackgroundColor(Color.rgb(255, 255, 255));
                num3.setBackgroundColor(Color.rgb(44, 200, 188));
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Codes for smoking: any is "0", yes is "4" and no is "-4". These match the
                // "smoking" extra and loadSmoking.
                if (smokeText
                        .getText()
                        .toString()
                        .equals(ProgramHelper.getString(R.string.any))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "0", "smoking");
                } else if (smokeText
                        .getText()
                        .toString()
                        .equals(ProgramHelper.getString(R.string.find_yes))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "4", "smoking");
                } else if (smokeText
                        .getText()
                        .toString()
                        .equals(ProgramHelper
                                .getString(R.string.no))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this,
                            "findHost", "-4", "smoking");
                }
                alertDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smokeText.setText(tmp);
                smokeText.setTextColor(Color.rgb(44, 200, 179));
                alertDialog.dismiss();
            }
        });
    }

    /**
     * guest count选择框
     */
    private void showGuestPicker(String USetsElectedGuests, final TextView senduserObject, Context
            context) {
        // Opens a number wheel from 1 to 15 for the minimum guest count. OK writes the chosen
        // number into the given TextView and saves it under "guest_count", and Cancel writes back
        // the text that was passed in.
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        LayoutInflater inflater = LayoutInflater.from(context);
        View guestView = inflater.inflate(R.layout.activity_request_no_of_guest, null);

        // Descendant focus is blocked so the wheel's number cannot be typed in; the value comes
        // only from scrolling.
        CustomNumberPicker guestCount = (CustomNumberPicker) guestView.findViewById(R.id.hourpicker_ActivityRequestpicl);
        guestCount.setNumberPickerDividerColor(guestCount);
        guestCount.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView guestNum = (TextView) guestView.findViewById(R.id.guest_num);
        guestNum.setText(ProgramHelper.getString(R.string.find_host_min));
        Button btn_cancel = (Button) guestView.findViewById(R.id.btn_travel_cancel);
        Button btn_ok = (Button) guestView.findViewById(R.id.btn_travel_ok);
        builder = new AlertDialog.Builder(context);
        builder.setView(guestView);
        final String senduserString = USetsElectedGuests;
        // The bounds are set before setValue, so a restored count within 1 to 15 can be shown.
        guestCount.setMinValue(1);
        guestCount.setMaxValue(15);

        // "any" and "0" both start the wheel at 1 and leave guestCountValue unchanged.
        if (senduserString.equals(ProgramHelper
                .getString(R.string.any)) || senduserString.equals("0")) {
            guestCount.setValue(1);
        } else {
            // Only here is guestCountValue updated. For example, a row showing "3" sets it to 3,
            // and OK then keeps 3 if the wheel is left alone.
            guestCountValue = Integer.parseInt(senduserString);
            guestCount.setValue(guestCountValue);
        }

        // Reset on each opening, so a value picked in an earlier dialog is never taken for a
        // change made in this one.
        guestPickerValue = null;
        guestCount.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker,
                                      int oldVal, int newVal) {
                // Holds the new number as a string, for example "5".
                guestPickerValue = newVal + "";
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes back the text captured on opening, which can be "any".
                senduserObject.setText(senduserString);
                alertDialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wheel's new value wins when it moved. Otherwise guestCountValue is used,
                // with 0 shown as 1.
                if (guestPickerValue != null && !"".equals(guestPickerValue)) {
                    senduserObject.setText(guestPickerValue + "");
                }else if (guestCountValue == 0){
                    senduserObject.setText(1 + "");
                }else{
                    senduserObject.setText(guestCountValue + "");
                }
                // This reads the row field after the write above. A number is saved as its text,
                // and the "any" label is saved as "".
                if (guestsText.getText().equals(ProgramHelper.getString(R.string.any))) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this, "findHost", "", "guest_count");
                } else if (guestsText.getText().toString() != null && !"".equals(guestsText.getText().toString())) {
                    UiHelper.savePreferenceIn(ActivityFindHost.this, "findHost", guestsText.getText().toString(), "guest_count");
                }
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Restores offeringSelections from the saved "service" string, shows one icon per code or the
     * "any" text, and sets allOffering and the accommodation row to match.
     */
    private void loadServices() {

        String service_preference = UiHelper.loadPreferenceIn(
                ActivityFindHost.this, "findHost", "service");

        if (service_preference != null && !"".equals(service_preference)) {
            offeringSelections.clear();
            // Codes are detected with contains, so the saved order does not matter. "8,1" and
            // "1,8" both give ["1", "8"].
            if (service_preference.contains("1")) {
                offeringSelections.add("1");
            }
            if (service_preference.contains("2")) {
                offeringSelections.add("2");
            }
            if (service_preference.contains("4")) {
                offeringSelections.add("4");
            }
            if (service_preference.contains("8")) {
                offeringSelections.add("8");
            }
        }

		/* show the saved offerings as icons */
        if ((offeringSelections != null) && (offeringSelections.size() != 0)) {
            // Example: ["1", "4"] shows the place-to-stay and travel-guide icons, each 18dp
            // square.
            offerContainer.setVisibility(View.VISIBLE);
            offeringText.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPixels(ProgramHelper.getAppContext(), 18), DisplayUtils.dpToPixels(ProgramHelper.getAppContext(), 18));
            offerContainer.removeAllViews();
            for (int i = 0; i < offeringSelections.size(); i++) {
                ImageView offerIcon = new ImageView(getApplicationContext());
                switch (Integer.parseInt(offeringSelections.get(i))) {
                    case 1:
                        offerIcon
                                .setImageResource(R.drawable.icon_place_to_stay);
                        break;
                    case 2:
                        offerIcon
                                .setImageResource(R.drawable.icon_meal_together);
                        break;
                    case 4:
                        offerIcon
                                .setImageResource(R.drawable.icon_tavel_guide);
                        break;
                    case 8:
                        offerIcon
                                .setImageResource(R.drawable.icon_advice);
                        break;
                }
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(params.width, params.height);
                // Only the second and later icons get the 4dp left gap.
                if (i > 0) {
                    iconParams.setMargins(
                            DisplayUtils.dpToPixels(ProgramHelper.getAppContext(), 4), 0, 0, 0);
                }
                offerIcon.setLayoutParams(iconParams);
                offerContainer.addView(offerIcon);
            }
        } else {
            offeringText.setVisibility(View.VISIBLE);
            offerContainer.setVisibility(View.GONE);
            offeringText.setText(ProgramHelper
                    .getString(R.string.any));
        }

        // An empty list means "any". updateAccommodationState then decides, without a tap, whether
        // the accommodation row is enabled and the panel is open.
        allOffering = offeringSelections.size() == 0;
        updateAccommodationState(false);
    }

    /** 加载gender值 */
    private void loadGender() {
        // "" shows "any", "1" male and "2" female. A null or any other value leaves the row's text
        // unchanged.
        String sex_preference = UiHelper.loadPreferenceIn(ActivityFindHost.this, "findHost", "gender");
        if ("".equals(sex_preference)) {
            genderText.setText(ProgramHelper.getString(R.string.any));
        } else if ("1".equals(sex_preference)) {
            genderText.setText(ProgramHelper.getString(R.string.pop_male));
        } else if ("2".equals(sex_preference)) {
            genderText.setText(ProgramHelper.getString(R.string.pop_female));
        }
    }

    private void loadNationality() {
        // Restores the nationality codes and renders their flags. The codes are resolved through
        // the dictionary, and codes it does not resolve are left out of the row but stay in
        // nationalityValue.
        String nationality_preference = UiHelper.loadPreferenceIn(
                ActivityFindHost.this, "findHost", "nationality");
        if (nationality_preference != null && !"".equals(nationality_preference)) {
            nationalityValue = nationality_preference;
            // The regex "\\," splits on plain commas; for example "a,b" gives ["a", "b"].
            String[] contries  = nationality_preference.split("\\,");
            List<CountryItem> items = new ArrayList<>();
            if (nationality_preference != null && !"".equals(nationality_preference)) {
                for (int i = 0; i < contries.length; i++) {
                    // A null result means the code is not in the dictionary, and that item is
                    // skipped.
                    CountryEntry c = getProfile().getDictionary().getLanguageItem(contries[i]);
                    if (c != null) {
                        items.add(new CountryItem(getProfile(), c));
                    }
                }
            }
            // This rebuilds nationalityValue from only the resolved items, replacing the raw value
            // assigned above.
            setCountryValues(countryContainer, items);


        }else{
            // The empty case still goes through the setter so that the row shows its placeholder.
            setCountryValues(countryContainer, null);

        }
    }

    private void loadLanguages() {
        // Restores the "fluent_lang" codes the same way loadNationality restores nationalities,
        // through the dictionary's primary items, and rebuilds languageValue from the items that
        // resolve.
        String language_preference = UiHelper.loadPreferenceIn(
                ActivityFindHost.this, "findHost", "fluent_lang");

        if (language_preference != null && !"".equals(language_preference)) {
            languageValue = language_preference;
            String[] languages = languageValue.split("\\,");
            List<LanguageItem> items = new ArrayList<>();

            if (language_preference != null && !"".equals(language_preference)) {
                for (int i = 0; i < languages.length; i++) {
                    // A code with no dictionary entry gives null and is skipped.
                    LanguageEntry l = getProfile().getDictionary().getPrimaryItem(languages[i]);
                    if (l != null) {
                        items.add(new LanguageItem(getProfile(), l, true));
                    }
                }
            }
            setLanguageValues(languageContainer, items);
        } else {
            setLanguageValues(languageContainer , null);
        }
    }

    /**
     * Restores ageStart and ageEnd from their saved strings. An absent, empty or "-1" value
     * becomes -1, the open-end marker. bindListeners then passes both to setAgeText.
     */
    private void loadAgeGroup() {
        String ageGroupStart_preference = UiHelper.loadPreferenceIn(
                ActivityFindHost.this, "findHost", "age_group_start");
        String ageGroupEnd_preference = UiHelper.loadPreferenceIn(
                ActivityFindHost.this, "findHost", "age_group_end");
        // This placeholder is replaced by setAgeText, which bindListeners calls right after the
        // loaders.
        ageText.setText(context.getString(R.string.any));
        // A present value must be a whole number, because Integer.parseInt throws on anything
        // else.
        if ("-1".equals(ageGroupStart_preference)) {
            ageStart = -1;
        } else if (ageGroupStart_preference != null
                && !"".equals(ageGroupStart_preference)) {
            // Example: a saved "25" gives ageStart 25. Paired with a saved "-1" end, the row will
            // read ">= 25".
            ageStart = Integer.parseInt(ageGroupStart_preference);
        } else {
            ageStart = -1;
        }
        if ("-1".equals(ageGroupEnd_preference)) {
            ageEnd = -1;
        } else if (ageGroupEnd_preference != null
                && !"".equals(ageGroupEnd_preference)) {
            ageEnd = Integer.parseInt(ageGroupEnd_preference);
        } else {
            ageEnd = -1;
        }
    }

    /**
     * A saved count is shown as the number, and a missing or empty value shows "any". The guest
     * picker parses this text when it opens.
     */
    private void loadGuestCount() {
        String guestCount_preference = UiHelper.loadPreferenceIn(
                ActivityFindHost.this, "findHost", "guest_count");

        // guest_count is saved as "" for any, so the empty and absent cases both fall back to
        // "any".
        if (guestCount_preference != null
                && !"".equals(guestCount_preference)) {
            guestsText.setText(guestCount_preference);
        } else {
            guestsText.setText(ProgramHelper
                    .getString(R.string.any));
        }
    }

    /**
     * Restores sleepSelections from the saved comma list and shows the place names. A missing or
     * empty value shows "any". It is called only once, from bindListeners, because it appends to
     * the list without clearing it.
     */
    private void loadSleep() {
        String sleep_preference = UiHelper.loadPreferenceIn(
                ActivityFindHost.this, "findHost", "sleep");
        if (sleep_preference != null && !"".equals(sleep_preference)) {
            // Example: "1,4" gives ["1", "4"], which is shown as the bed and mattress strings
            // joined by a comma.
            String[] sleeps = sleep_preference.split("\\,");
            sleepSelections.addAll(Arrays.asList(sleeps));
            String sleepLocation = "";
            for (int i = 0; i < sleepSelections.size(); i++) {
                if (!"".equals(sleepLocation)) {
                    sleepLocation += ",";
                }
                // Each code must be numeric, because Integer.parseInt throws otherwise. A code
                // other than 1, 2 or 4 adds no name.
                switch (Integer.parseInt(sleepSelections.get(i))) {
                    case 1:
                        sleepLocation += ProgramHelper
                                .getString(R.string.pop_sleep_bed);
                        break;
                    case 2:
                        sleepLocation += ProgramHelper
                                .getString(R.string.pop_sleep_sofa);
                        break;
                    case 4:
                        sleepLocation += ProgramHelper
                                .getString(R.string.pop_sleep_mattress);
                        break;
                }
            }
            sleepText.setText(sleepLocation);
        } else {
            sleepText
                    .setText(ProgramHelper.getString(R.string.any));
        }
    }

    /**
     * "1" shows the private room label and "2" the shared label. Missing or empty shows "any", and
     * any other value leaves the row's text unchanged.
     */
    private void loadAccommodation() {
        String accommodation_preference = UiHelper.loadPreferenceIn(
                ActivityFindHost.this, "findHost", "host_accommodations");
        if (accommodation_preference != null
                && !"".equals(accommodation_preference)) {
            // These codes mirror the share dialog's OK handler, which saves "1" for private and
            // "2" for shared.
            if ("1".equals(accommodation_preference)) {
                shareText
                        .setText(ProgramHelper
                                .getString(R.string.private_room_space));
            } else if ("2".equals(accommodation_preference)) {
                shareText
                        .setText(ProgramHelper
                                .getString(R.string.pop_shared));
            }
        } else {
            shareText
                    .setText(ProgramHelper.getString(R.string.any));
        }
    }

    /**
     * "-2" shows no, "2" yes and "0" any. A missing or empty value, or any other code, leaves the
     * row's text unchanged.
     */
    private void loadKid() {
        String kid_preference = UiHelper
                .loadPreferenceIn(ActivityFindHost.this, "findHost",
                        "kid");
        // Nothing is set when nothing is saved, so the row keeps the text from its layout.
        if (kid_preference != null && !"".equals(kid_preference)) {
            if ("-2".equals(kid_preference)) {
                kidText
                        .setText(ProgramHelper.getString(R.string.no));
            } else if ("2".equals(kid_preference)) {
                kidText
                        .setText(ProgramHelper.getString(R.string.find_yes));
            } else if ("0".equals(kid_preference)) {
                kidText
                        .setText(ProgramHelper.getString(R.string.any));
            }
        }
    }

    /**
     * "-1" shows no, "1" yes and "0" any. A missing, empty or unknown value leaves the row's text
     * unchanged.
     */
    private void loadPet() {
        String pet_preference = UiHelper.loadPreferenceIn(
                ActivityFindHost.this, "findHost", "pet");
        if (pet_preference != null && !"".equals(pet_preference)) {
            if ("-1".equals(pet_preference)) {
                petText.setText(ProgramHelper
                        .getString(R.string.no));
            } else if ("1".equals(pet_preference)) {
                petText
                        .setText(ProgramHelper.getString(R.string.find_yes));
            } else if ("0".equals(pet_preference)) {
                petText
                        .setText(ProgramHelper.getString(R.string.any));
            }
        }
    }

    /**
     * Only "1" shows the verified label. Every other saved value, and a missing one, shows "any".
     */
    private void loadEmailFlag() {
        String email_preference = UiHelper.loadPreferenceIn(
                ActivityFindHost.this, "findHost", "email_flag");
        if (email_preference != null && !"".equals(email_preference)) {
            // This matches the identity dialog and the OK button, which treat any label other than
            // the "any" string as "1".
            if ("1".equals(email_preference)) {
                identifyText.setText(ProgramHelper
                        .getString(R.string.pop_verified));
            } else {
                identifyText.setText(ProgramHelper
                        .getString(R.string.any));
            }
        } else {
            identifyText
                    .setText(ProgramHelper.getString(R.string.any));
        }
    }

    /**
     * "-4" shows no, "4" yes and "0" any. A missing, empty or unknown value leaves the row's text
     * unchanged.
     */
    private void loadSmoking() {
        String smoking_preference = UiHelper
                .loadPreferenceIn(ActivityFindHost.this, "findHost",
                        "smoking");
        if (smoking_preference != null && !"".equals(smoking_preference)) {
            if ("-4".equals(smoking_preference)) {
                smokeText.setText(ProgramHelper
                        .getString(R.string.no));
            } else if ("4".equals(smoking_preference)) {
                smokeText.setText(ProgramHelper
                        .getString(R.string.find_yes));
            } else if ("0".equals(smoking_preference)) {
                smokeText.setText(ProgramHelper
                        .getString(R.string.any));
            }
        }
    }

}
