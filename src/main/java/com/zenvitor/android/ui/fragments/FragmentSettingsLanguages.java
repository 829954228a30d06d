/*
 * A settings screen where the user picks the app language, the phrasebook language and the
 * incoming-translation language, each from a single-choice list shown in a dialog. onResume reads
 * the cached profile record through refreshLanguageViews and fills each row's tag and value view.
 * The list click handlers and onPause write those tags back into the same record. The rows' tags
 * are the shared state: refreshLanguageViews and the click handlers set them, and
 * saveLanguageSettings and applyAppLanguage read them. Choosing a different app language applies
 * it at once, clears some stored content, reloads cache parts and closes several other open
 * activities.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterLanguage;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.data.PrivacyOption;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Settings page for the app, phrasebook and incoming-translation languages. The last two rows
 * appear only once the profile is complete. Choices are kept in each holder's tag as a LanguageItem.
 */
public class FragmentSettingsLanguages extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {
	
	/**
	 * Receives events from this screen: 0 on back, 2 with true and then false around the reload
	 * after an app-language change, and 1 once every part has loaded. Null is allowed, and every
	 * call site checks for it.
	 */
	private IEventListener listener;	
	private View backButton;

	/**
	 * Each row wraps a view found in bindViews. Its tag is read as a LanguageItem when saving, so
	 * nothing else may be stored there.
	 */
	private FieldRow appLanguageHolder;	
	private FieldRow phrasebookLanguageHolder;	
	private FieldRow translationLanguageHolder;
	
	/**
	 * Created lazily by the build methods and reused every time the matching dialog is opened.
	 */
	private ListView appLanguageList;
	private ListView phrasebookList;
	private ListView translationList;
	
	/**
	 * Adapters feeding the lists. The app-language adapter can be replaced later, so its list
	 * re-checks which adapter it holds.
	 */
	private AdapterLanguage appLanguageAdapter;
	private AdapterLanguage phrasebookAdapter;
	private AdapterLanguage translationAdapter;
	
	private View translationLine;
	private View phrasebookLine;
	private View aboutText;
	
	/**
	 * Non-null only while a chooser dialog is open, which allows one dialog at a time. Each show
	 * method returns without doing anything while it is set, and the dismiss listener clears it.
	 */
	private DialogContainer dialogContainer;
	/**
	 * Released and cleared together with dialogContainer when the dialog is dismissed.
	 */
	private DialogView dialogView;	

	/**
	 * Builds the incoming-translation list on first use. A click stores the picked item in the
	 * row's tag, shows a fresh copy of the row view and closes the dialog.
	 */
	private ListView buildTranslationList(){		
		if(translationList==null) {					
			translationList = new ListView(getActivity());
			translationList.setDivider(ProgramHelper.getDrawableCompat(R.drawable.divider3));
			translationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			translationList.setAdapter(getTranslationAdapter());
			translationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				LanguageItem item = getTranslationAdapter().getItemAt(position);
				// "default" stands for either no previous pick or an empty short name, so that
				// both sides compare the same way. For example, an old tag with "" and a new pick
				// with "" both become "default", and no event is logged.
				String translationOld = "default";
				if (translationLanguageHolder.getTag() != null)
				{
					translationOld = ((LanguageItem)translationLanguageHolder.getTag()).getLanguage().getShortName();
					if(TextUtils.isEmpty(translationOld))
						translationOld = "default";
				}

				// track only changes
				String translationNew = item.getLanguage().getShortName();
				if(TextUtils.isEmpty(translationNew))
					translationNew = "default";
				// compareTo gives 0 only for equal strings, so the analytics event fires only when
				// the code really changes. Picking "de" again when the tag already holds "de" logs
				// nothing.
				if (translationNew.compareTo(translationOld) != 0)
				{
					Map<String,String> params = new HashMap<String,String>();
					params.put("Action", "Changed Translation Language");
					AnalyticsTracker.logEventWithParams("Action Tab Settings", params);
				}


					// The tag is updated even when the code is unchanged. Only the analytics call
					// depends on the comparison above.
					translationLanguageHolder.setTag(item);
					// Passing a null convertView makes the adapter inflate a new view, so the row
					// does not share a view with the list.
					translationLanguageHolder.setValueView(getTranslationAdapter().getView(position, null, null));
					if (dialogContainer != null) {
						dialogContainer.dismiss();
					}
				}
			});
		}
		return translationList;
	}
	
	/**
	 * Same flow as the translation list, but for the phrasebook row and with its own analytics
	 * action.
	 */
	private ListView buildPhrasebookList(){
		if(phrasebookList==null) {					
			phrasebookList = new ListView(getActivity());
			phrasebookList.setDivider(ProgramHelper.getDrawableCompat(R.drawable.divider3));
			phrasebookList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);			
			phrasebookList.setAdapter(getPhrasebookAdapter());
			phrasebookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					LanguageItem item = getPhrasebookAdapter().getItemAt(arg2);

					// track only changes
					String translationOld = "default";
					if (phrasebookLanguageHolder.getTag() != null)
					{
						translationOld = ((LanguageItem)phrasebookLanguageHolder.getTag()).getLanguage().getShortName();
						if(TextUtils.isEmpty(translationOld))
							translationOld = "default";
					}

					String translationNew = item.getLanguage().getShortName();
					if(TextUtils.isEmpty(translationNew))
						translationNew = "default";
					if (translationNew.compareTo(translationOld) != 0)
					{
						Map<String,String> params = new HashMap<String,String>();
						params.put("Action", "Changed PhraseBook Language");
						AnalyticsTracker.logEventWithParams("Action Tab Settings", params);
					}

					phrasebookLanguageHolder.setTag(item);
					phrasebookLanguageHolder.setValueView(getPhrasebookAdapter().getView(arg2, null, null));
					if(dialogContainer!=null)
						dialogContainer.dismiss();
				}
			});			
		}
		return phrasebookList;
	}
	
	/**
	 * Same flow as the other two lists. In addition, a changed app language is applied to the
	 * cached record straight away instead of waiting for onPause.
	 */
	private ListView buildAppLanguageList(){
		if(appLanguageList==null) {					
			appLanguageList = new ListView(getActivity());
			appLanguageList.setDivider(ProgramHelper.getDrawableCompat(R.drawable.divider3));
			appLanguageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			appLanguageList.setAdapter(getAppLanguageAdapter());
			appLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					LanguageItem item = getAppLanguageAdapter().getItemAt(arg2);

					// track only changes
					String translationOld = "default";
					if (appLanguageHolder.getTag() != null)
					{
						translationOld = ((LanguageItem)appLanguageHolder.getTag()).getLanguage().getShortName();
						if(TextUtils.isEmpty(translationOld))
							translationOld = "default";
					}

					String translationNew = item.getLanguage().getShortName();
					if(TextUtils.isEmpty(translationNew))
						translationNew = "default";
					if (translationNew.compareTo(translationOld) != 0)
					{
						Map<String,String> params = new HashMap<String,String>();
						params.put("Action", "Changed App Language");
						AnalyticsTracker.logEventWithParams("Action Tab Settings", params);
					}

					appLanguageHolder.setTag(item);
					appLanguageHolder.setValueView(getAppLanguageAdapter().getView(arg2, null, null));
					if(dialogContainer!=null)
						dialogContainer.dismiss();
					// applyAppLanguage returns true only when the record's app language differed
					// and was rewritten. Picking the current language therefore triggers no
					// reload.
					if(applyAppLanguage(getCachedRecord())) {
						reloadContent();
						if (listener != null) {
							listener.onEvent(FragmentSettingsLanguages.this, 2, true);
						}
						// The same count of 7 goes to loadParts and to the callback. onComplete
						// can run more than once, and only the run where isAllLoaded() holds does
						// the work below.
						getProfile().getCacheHelper().loadParts(7, new MultiListCallback(7) {
							@Override
							public void onComplete(boolean success) {
								if(isAllLoaded()){
									// The callback may run after the fragment has left its
									// activity, so a null activity is skipped. A non-null host is
									// cast to ActivityNavigationSettings.
									FragmentActivity activity = FragmentSettingsLanguages.this.getActivity();
									if(activity!=null)
										((ActivityNavigationSettings)activity).setSkipReload(true);
									if (listener != null) {
										listener.onEvent(FragmentSettingsLanguages.this, 2, false);
										listener.onEvent(FragmentSettingsLanguages.this, 1, null);
									}
									// Each activity is looked up by name in ActivityStack. Any
									// that is not on the stack is skipped, and the others are
									// finished.
									Activity activityHome = ActivityStack.getActivity("ActivityHome");
									Activity activityManage = ActivityStack.getActivity("ActivityManage");
									Activity activityNavigationMoments = ActivityStack.getActivity("ActivityNavigationMoments");
									if (activityHome != null) {
										activityHome.finish();
									}
									if (activityManage != null) {
										activityManage.finish();
									}
									if (activityNavigationMoments != null) {
										activityNavigationMoments.finish();
									}
								}
							}
						});
					}
				}
			});			
		}
		// getAppLanguageAdapter may have swapped in a new adapter since the list was built, for
		// example when the first one held only the default row. The list is then pointed at the
		// current one.
		if(appLanguageList.getAdapter() != getAppLanguageAdapter())
			appLanguageList.setAdapter(getAppLanguageAdapter());
		return appLanguageList;
	}

	public AdapterLanguage getAppLanguageAdapter()
	{
		// Also rebuilt while it holds only the default row, so a list built before the language
		// cache was filled gets another try on the next call. The translation and phrasebook
		// adapters below are built only once.
		if(appLanguageAdapter==null || appLanguageAdapter.getCount() <= 1) {
			ProfileContext profileContext = getProfile();

			// The first row is the "default" choice. Its entry has an empty short name, which
			// applyAppLanguage and the click handler read as "use the system language". Its label
			// is str_default followed by the default entry's search text in parentheses, or
			// str_default alone when defLang is null.
			String defLang = AppLanguageHelper.getSupportedDefaultLanguage();
			LanguageEntry defaultEntry = profileContext.getCacheHelper().getPrimaryItem(defLang); //default

			String userLang = defLang != null ? String.format("%s (%s)", ProgramHelper.getContextString(R.string.str_default), new LanguageItem(profileContext, defaultEntry, false).getSearchText()) : ProgramHelper.getContextString(R.string.str_default);

			List<LanguageItem> items = new ArrayList<>();
			items.add(new LanguageItem(profileContext, new LanguageEntry(userLang, "", ""), defLang, false));

			Set<String> langsFromAssets = AppLanguageHelper.getSupportedLanguages();

			// Only cached languages that are present in the supported set are offered, in the
			// cache's order. defLang is left out because the default row already covers it.
			List<LanguageEntry> list = profileContext.getCacheHelper().getSecondaryListFor(getUserName());
			for(LanguageEntry entry : list){
				if(langsFromAssets.contains(entry.getShortName()) && !entry.getShortName().equals(defLang))
					items.add(new LanguageItem(profileContext, entry, false));
			}



			appLanguageAdapter = new AdapterLanguage(getActivity(), profileContext, R.layout.control_icontext, items);
		}
		return appLanguageAdapter;
	}
	
	/**
	 * Lists cached entries that are available and support translation. The adapter is built once,
	 * so later changes to the cache do not reach it while this fragment lives.
	 */
	public AdapterLanguage getTranslationAdapter()
	{
		if(translationAdapter==null) {
			List<LanguageItem> items = new ArrayList<>();
			ProfileContext profileContext = getProfile();
			List<LanguageEntry> list = profileContext.getCacheHelper().getSecondaryListFor(getUserName());
			for(LanguageEntry entry : list){
				if(entry.getData().isAvailable() && entry.getData().isTranslationAvailable())
					items.add(new LanguageItem(profileContext, entry, false));
			}
			translationAdapter = new AdapterLanguage(getActivity(), profileContext, R.layout.control_icontext, items);
		}
		return translationAdapter;
	}
	
	/**
	 * Like the translation adapter, but filtered on phrasebook support.
	 */
	public AdapterLanguage getPhrasebookAdapter()
	{
		if(phrasebookAdapter==null) {
			List<LanguageItem> items = new ArrayList<>();
			ProfileContext profileContext = getProfile();
			List<LanguageEntry> list = profileContext.getCacheHelper().getSecondaryListFor(getUserName());
			for(LanguageEntry entry : list){
				if(entry.getData().isAvailable() && entry.getData().isPhrasebookAvailable())
					items.add(new LanguageItem(profileContext, entry, false));
			}
			phrasebookAdapter = new AdapterLanguage(getActivity(), profileContext, R.layout.control_icontext, items);
		}
		return phrasebookAdapter;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
		// Inflating with a null root means the layout's root takes no layout params from a parent
		// here.
		return inflater.inflate(R.layout.fragment_languagesettings, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
		// bindViews must run first, because setupViews uses the fields it fills.
		bindViews();
		setupViews();
	}

	/**
	 * Events sent to this fragment are ignored.
	 */
	@Override
	public void onEvent(Object sender, int type, Object value) {
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unhandled, so it passes on.
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Show Language");
		// Rebuilt on every resume, so the rows follow any change made to the cached record while
		// the screen was away.
		refreshLanguageViews();
	}
	
	@Override
	public void onPause() {
		super.onPause();				
		saveLanguageSettings();		
	}	
	
	/**
	 * Writes the rows' picks into the cached record. The app language goes first through
	 * applyAppLanguage, whose result is ignored here.
	 */
	private void saveLanguageSettings() {
		ProfileUpdate profile = getCachedRecord();

		applyAppLanguage(profile);
		// Phrasebook and translation filters are saved only for a complete profile, matching the
		// rows hidden otherwise.
		boolean travelEnabled = profile.getCompletionState() == 1;
		if(travelEnabled)
		{
			if(phrasebookLanguageHolder.getTag()!=null)
			{
				String phBookCode = ((LanguageItem)phrasebookLanguageHolder.getTag()).getLanguage().getShortName();
				// A filter is replaced only when none exists or its locale differs. An unchanged
				// pick keeps the existing filter and all its other fields. Example: filter "fr"
				// with row "fr" keeps the filter, while row "es" creates a new one with type 3 and
				// rating 5.
				if(profile.getPhrasebookFilter() == null || phBookCode.compareTo(profile.getPhrasebookFilter().getLocale())!=0)
				{
					MomentFilter mFilter = MomentFilter.createEmpty();
					mFilter.setLocale(phBookCode);
					mFilter.setType(3);
					mFilter.setRating(5); 
					profile.setPhrasebookFilter(mFilter);		
				}
			}
			
			if(translationLanguageHolder.getTag()!=null)
			{
				String transCode = ((LanguageItem)translationLanguageHolder.getTag()).getLanguage().getShortName();
				// Same rule for the translation filter, but a new one gets type 4.
				if(profile.getTranslationFilter() == null || transCode.compareTo(profile.getTranslationFilter().getLocale())!=0)
				{
					MomentFilter mFilter = MomentFilter.createEmpty();
					mFilter.setLocale(transCode);
					mFilter.setType(4);
					mFilter.setRating(5); 
					profile.setTranslationFilter(mFilter);					
				}
			}
		}
	}

	/**
	 * Returns true only after rewriting the record's app language and notifying the dispatcher. It
	 * returns false when there is no tag or nothing changed.
	 */
	private boolean applyAppLanguage(ProfileUpdate profile) {
		if(appLanguageHolder.getTag()!=null) {
			String defValue = AppLanguageHelper.getSupportedDefaultLanguage();	// default language

			String itemCode = ((LanguageItem)appLanguageHolder.getTag()).getLanguage().getShortName();
			// A non-empty code is compared with the record's language. An empty code compares the
			// supported default instead. Example: with default "en", an empty code passes when the
			// record holds "fr" and is stopped when it holds "en". A code "de" passes only when
			// the record is not "de".
			if(!(!TextUtils.isEmpty(itemCode)
					&& itemCode.compareTo(profile.getAppLanguage()) != 0
					|| TextUtils.isEmpty(itemCode) && defValue.compareTo(profile.getAppLanguage()) != 0))
				return false;

			// an empty code means the system language (type 1), otherwise an explicitly chosen one (type 0)
			if(TextUtils.isEmpty(itemCode)){
				if(!profile.getAppLanguage().equals(defValue) || profile.getAppLanguageType() != 1){
					profile.setAppLanguage(defValue);
					profile.setAppLanguageType(1);
				}
			}
			else{
				if(!profile.getAppLanguage().equals(itemCode) || profile.getAppLanguageType() != 0) {
					profile.setAppLanguage(itemCode);
					profile.setAppLanguageType(0);
				}
			}
			// Reached only after the check above found a difference, so listeners hear about real
			// changes only.
			getProfile().getDispatcher().notifyLanguageChanged(profile.getAppLanguage());
			return true;
		}
		return false;
	}

	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}	
	
	private void bindViews(){
		// getView() is non-null here because this runs from onViewCreated.
		backButton = getView().findViewById(R.id.btnBack);
		aboutText = getView().findViewById(R.id.txtAboutFull);
		appLanguageHolder = new FieldRow(getView().findViewById(R.id.viewLanguage));
		phrasebookLanguageHolder = new FieldRow(getView().findViewById(R.id.viewPBLanguage));		
		translationLanguageHolder = new FieldRow(getView().findViewById(R.id.viewTransLanguage));		
		translationLine = getView().findViewById(R.id.lineTranslateLanguage);
		phrasebookLine = getView().findViewById(R.id.linePBLanguage);
	}
	
	private void setupViews(){		
		((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramHelper.getContextString(R.string.languages));
		// The fragment handles every click itself. onClick tells the rows apart by comparing view
		// ids.
		backButton.setOnClickListener(this);
		appLanguageHolder.setIcon(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_app_language)));
		appLanguageHolder.setTitle(ProgramHelper.getContextString(R.string.app_language));
		phrasebookLanguageHolder.setIcon(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_phrasebook)));
		phrasebookLanguageHolder.setTitle(ProgramHelper.getContextString(R.string.translation_for_phrasebook));
		translationLanguageHolder.setIcon(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_incoming_language)));
		translationLanguageHolder.setTitle(ProgramHelper.getContextString(R.string.translation_for_incoming_text));
		appLanguageHolder.setClickListener(this);
		phrasebookLanguageHolder.setClickListener(this);
		translationLanguageHolder.setClickListener(this);		
	}
	
	/**
	 * Fills all three rows from the cached record. It does nothing while the views are unbound,
	 * because appLanguageHolder is still null then.
	 */
	private void refreshLanguageViews(){
		if(appLanguageHolder==null)
			return;
		ProfileUpdate profile = getCachedRecord();
		// Completion state 1 shows the phrasebook and translation rows and hides the about text.
		// Any other value does the reverse.
		boolean travelEnabled = profile.getCompletionState() == 1;
		if(travelEnabled)
		{
			translationLanguageHolder.setVisible(true);
			translationLine.setVisibility(View.VISIBLE);
			phrasebookLanguageHolder.setVisible(true);
			phrasebookLine.setVisibility(View.VISIBLE);
			aboutText.setVisibility(View.GONE);
		}
		else
		{
			translationLanguageHolder.setVisible(false);
			translationLine.setVisibility(View.GONE);
			phrasebookLanguageHolder.setVisible(false);
			phrasebookLine.setVisibility(View.GONE);
			aboutText.setVisibility(View.VISIBLE);			
		}
		
		ProfileContext profileContext = getProfile();
		ListManager listManager = profileContext.getCacheHelper();
		//App Language
		try{
			// Type 1 maps to the empty code of the default row. A type-0 record with no language,
			// or a code outside the supported set, falls back to the supported default. Example: a
			// stored "xx" that is not supported becomes the default code.
			String code = profile.getAppLanguageType() == 1 ? "" : profile.getAppLanguage();
			if(profile.getAppLanguageType() == 0 && TextUtils.isEmpty(code)
					|| !TextUtils.isEmpty(code) && !AppLanguageHelper.getSupportedLanguages().contains(code))
				code = AppLanguageHelper.getSupportedDefaultLanguage();
			// A null view means the adapter has no row for the code, and the row then shows plain
			// default text.
			View appLangValueView = getAppLanguageAdapter().createViewForCode(code, false);
			if(appLangValueView!=null){
				LanguageEntry entry = listManager.getPrimaryItem(code);
				// The tag changes only when the cache has an entry for the code. Otherwise it
				// keeps its earlier value.
				if(entry != null)
					appLanguageHolder.setTag(new LanguageItem(profileContext, entry, false));
				appLanguageHolder.setValueView(appLangValueView);
			}
			else
				appLanguageHolder.setValueText(ProgramHelper.getContextString(R.string.str_default));
		} catch(Exception ex){
			appLanguageHolder.setValueText(ProgramHelper.getContextString(R.string.str_default));
			AppLogger.logUntaggedError(ex);
		}

		if(travelEnabled) {
			//Phrasebook
			try {
				MomentFilter phFilter = profile.getPhrasebookFilter();
				// A missing phrasebook filter is created from the user's translation locale with
				// type 3 and stored in the record. Unlike the save path, no rating is set.
				if (phFilter == null) {
					phFilter = MomentFilter.createEmpty();
					phFilter.setLocale(AppLanguageHelper.getUserTranslation(profileContext));
					phFilter.setType(3);
					profile.setPhrasebookFilter(phFilter);
				}
				View phLangValueView = getPhrasebookAdapter().createViewForCode(profile.getPhrasebookFilter().getLocale(), false);
				// When the adapter has no row for the stored locale, the user's translation locale
				// is used instead. It is written to the record only if it differs.
				if (phLangValueView == null) {
					phFilter = MomentFilter.createEmpty();
					phFilter.setLocale(AppLanguageHelper.getUserTranslation(profileContext));
					phFilter.setType(3);
					if (!profile.getPhrasebookFilter().getLocale().equals(phFilter.getLocale()))
						profile.setPhrasebookFilter(phFilter);

					phLangValueView = getPhrasebookAdapter().createViewForCode(phFilter.getLocale(), false);
				}

				LanguageEntry entry = listManager.getPrimaryItem(profile.getPhrasebookFilter().getLocale());
				// A cached entry without phrasebook support is swapped for the fallback language's
				// entry. The shown view is rebuilt to match, so the tag and the view agree.
				if(!entry.getData().isPhrasebookAvailable()) {
					entry = listManager.getPrimaryItem(AppLanguageHelper.getFallbackLanguage());
					phLangValueView = getPhrasebookAdapter().createViewForCode(entry.getShortName(), false);
				}

				if (phLangValueView != null) {
					phrasebookLanguageHolder.setTag(new LanguageItem(profileContext, entry, false));
					phrasebookLanguageHolder.setValueView(phLangValueView);
				}
				else
					phrasebookLanguageHolder.setValueText(ProgramHelper.getContextString(R.string.unknown));
			} catch (Exception ex) {
				phrasebookLanguageHolder.setValueText(ProgramHelper.getContextString(R.string.unknown));
				AppLogger.logUntaggedError(ex);
			}
			
			//Translation
			try {
				MomentFilter trFilter = profile.getTranslationFilter();
				// The default translation locale follows the phrasebook locale when that locale
				// has a translation, and otherwise the fallback language. Example: phrasebook "it"
				// with a translation gives "it".
				if(trFilter == null)
				{
					trFilter = MomentFilter.createEmpty();
					String loc = profile.getPhrasebookFilter().getLocale();
					trFilter.setLocale(!AppLanguageHelper.hasTranslation(loc, profileContext)
							? AppLanguageHelper.getFallbackLanguage() : loc);
					trFilter.setType(4);
					profile.setTranslationFilter(trFilter);		
				}
				View translationLangValueView = getTranslationAdapter().createViewForCode(profile.getTranslationFilter().getLocale(), false);
				// Same fallback as for a missing filter: the adapter has no row for the stored
				// locale.
				if(translationLangValueView==null) 
				{
					String loc = profile.getPhrasebookFilter().getLocale();
					loc = !AppLanguageHelper.hasTranslation(loc, profileContext)
							? AppLanguageHelper.getFallbackLanguage() : loc;
					trFilter = MomentFilter.createEmpty();
					trFilter.setLocale(loc);
					trFilter.setType(4);
					if(!profile.getTranslationFilter().getLocale().equals(trFilter.getLocale()))
						profile.setTranslationFilter(trFilter);	
					
					translationLangValueView = getTranslationAdapter().createViewForCode(trFilter.getLocale(), false);
				}
				if(translationLangValueView!=null) {
					LanguageEntry entry = listManager.getPrimaryItem(profile.getTranslationFilter().getLocale());
					// An entry without translation support is replaced by the fallback language's
					// entry. The view is built again and may still be null.
					if(!entry.getData().isTranslationAvailable()) {
						entry = listManager.getPrimaryItem(AppLanguageHelper.getFallbackLanguage());
						translationLangValueView = getTranslationAdapter().createViewForCode(entry.getShortName(), false);
					}
					if(translationLangValueView!=null){
						translationLanguageHolder.setTag(new LanguageItem(profileContext, entry, false));
						translationLanguageHolder.setValueView(translationLangValueView);
					}
					else
						translationLanguageHolder.setValueText(ProgramHelper.getContextString(R.string.unknown));
				}
				else
					translationLanguageHolder.setValueText(ProgramHelper.getContextString(R.string.unknown));
			} catch (Exception ex) {
				translationLanguageHolder.setValueText(ProgramHelper.getContextString(R.string.unknown));
				AppLogger.logUntaggedError(ex);
			}
		}
	}

	@Override
	public int getFragmentType() {
		// Identifies this page among the settings pages of the host activity.
		return ActivityNavigationSettings.SettingsPage.LANGUAGES.getValue();
	}
	
	@Override
	public void onDataChanged(Object data) {
		// The passed object must be a ProfileUpdate, since it is cast without a check.
		ProfileUpdate account = (ProfileUpdate)data;
		setCachedRecord(account);																			
		refreshLanguageViews();
		// Any open chooser is closed, so it cannot act on the record that was just replaced.
		if(dialogContainer !=null)
			dialogContainer.dismiss();						
	}

	@Override
	public void onClick(View view) {
		// Back only notifies the listener with event 0. Any row change is still saved in onPause.
		if(view.getId() == backButton.getId()) {
			if (listener != null)
				listener.onEvent(this, 0, null);
		}
		else if(view.getId() == appLanguageHolder.getItemId()){
			showAppLanguageDialog();
		}		
		else if(view.getId() == phrasebookLanguageHolder.getItemId()){
			showPhrasebookDialog();
		}
		else if(view.getId() == translationLanguageHolder.getItemId()){
			showTranslationDialog();			
		}
	}

	/**
	 * Returns early while the program controller reports busy, or while another dialog is open.
	 * The dialog attaches to the controller's current activity and skips showing when there is
	 * none.
	 */
	private void showTranslationDialog() {
		if(ProgramHelper.getProgramController().isBusy(true))
			return;
		if(dialogContainer==null){
			Activity activity = ProgramHelper.getProgramController().getCurrentActivity();	
			if(activity!=null){
				dialogView = new DialogView(activity);			
				dialogView.setContent(buildTranslationList());
				dialogView.setButton(1, ProgramHelper.getContextString(R.string.cancel), null);
				dialogView.setTitle(ProgramHelper.getContextString(R.string.choose_incoming_translate_language));
				dialogContainer = Dialogs.show(activity, dialogView);
				dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Clearing both fields lets the next click open a dialog again.
						dialogView.release();
						dialogView = null;
						dialogContainer = null;
					}
				});
			}						
		}		
	}

	/**
	 * Same steps as the translation dialog, using the phrasebook list and title.
	 */
	private void showPhrasebookDialog() {
		if(ProgramHelper.getProgramController().isBusy(true))
			return;
		if(dialogContainer==null){
			Activity activity = ProgramHelper.getProgramController().getCurrentActivity();	
			if(activity!=null){
				dialogView = new DialogView(activity);			
				dialogView.setContent(buildPhrasebookList());
				dialogView.setButton(1, ProgramHelper.getContextString(R.string.cancel), null);
				dialogView.setTitle(ProgramHelper.getContextString(R.string.choose_phrasebook_language));
				dialogContainer = Dialogs.show(activity, dialogView);
				dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogView.release();
						dialogView = null;
						dialogContainer = null;
					}
				});
			}						
		}
	}	

	/**
	 * Same steps, using the app-language list. That list's click can also start the reload.
	 */
	private void showAppLanguageDialog() {
		if(ProgramHelper.getProgramController().isBusy(true))
			return;
		if(dialogContainer==null){
			Activity activity = ProgramHelper.getProgramController().getCurrentActivity();	
			if(activity!=null){
				dialogView = new DialogView(activity);			
				dialogView.setContent(buildAppLanguageList());
				dialogView.setButton(1, ProgramHelper.getContextString(R.string.cancel), null);
				dialogView.setTitle(ProgramHelper.getContextString(R.string.choose_language));
				dialogContainer = Dialogs.show(activity, dialogView);
				dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogView.release();
						dialogView = null;
						dialogContainer = null;
					}
				});
			}						
		}		
	}

	/**
	 * Runs on a pool thread and deletes the stored NEWS and TUTORIALS options. A failure is only
	 * logged, and the UI is not told.
	 */
	private void reloadContent() {
		ThreadPools.executor.execute(new Runnable(){
			@Override
			public void run() {
				try{
					getProfile().getSettings().getStore().delete(PrivacyOption.NEWS, PrivacyOption.TUTORIALS);
				} catch (Exception ex){
					AppLogger.logUntaggedError(ex);
				}
			}
		});
	}
}
