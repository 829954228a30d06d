/*
 * Builds the phrasebook picker screen: a header, a RecyclerView backed by the supplied profile
 * list adapter, a download-more button, and a language label that opens a language dialog. Item
 * clicks and long clicks come back from the adapter through PhrasebookItemListener, and the user's
 * choices go out through PhrasebookListListener. Choosing a different language puts a new moment
 * filter on the profile and sends it through SessionManager before the listener is notified. In
 * developer mode a long click offers to start a crawler activity for that phrasebook.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterLanguage;
import com.zenvitor.android.adapters.ProfileListAdapter;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.phrasebook.PhrasebookViewModel;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.intents.CrawlerIntent;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.phrasebook.CrawlType;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.mode.PhraseBookSource;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhrasebookListController implements View.OnClickListener, PhrasebookItemController.PhrasebookItemListener {
	private Context context;
	private View rootView;
	private PhrasebookListListener listener;
	private TextView headerText;
	private TextView languageText;
	private RecyclerView itemsList;
	private View downloadButton;
	private DialogContainer dialogContainer;
	private DialogView dialogView;
	private ListView languageList; 
	private AdapterLanguage _languageAdapter;
	private final PhraseBookSource phraseBookSource;
	private ProfileListAdapter _profileListAdapter;
	private List<String> existingKeys;
	
	/**
	 * Built once from the primary language list for the user's locale, keeping only entries that
	 * are both available and enabled. Because the adapter is cached, later catalog changes do not
	 * appear in it.
	 */
	public AdapterLanguage getLanguageAdapter(){
		if (_languageAdapter == null){
			List<LanguageItem> items = new ArrayList<LanguageItem>();
			final ProfileContext ctx = phraseBookSource.getProfile2();
			final String locale = ctx.getUserLocale().getCode();			
			for(LanguageEntry entry : ctx.getLanguageCatalog().getPrimaryListFor(locale)){
				if (entry.getData().isAvailable() && entry.getData().isEnabled())
					items.add(new LanguageItem(ctx, entry, false));
			}
			_languageAdapter = new AdapterLanguage(context, ctx, R.layout.control_icontext, items);
		}
		return _languageAdapter;
	}
	
	private ProfileDetails _profileDetails = null;
	/**
	 * Read once from the source's profile context; later calls return the same object.
	 */
	public ProfileDetails getProfile(){
		if(_profileDetails == null)
			_profileDetails = phraseBookSource.getProfile2().getProfileDetails();
		return _profileDetails;
	}	
	
	public PhrasebookListController(PhraseBookSource profile, Context context, ProfileListAdapter adapter) {
		this.context = context;	
		this.phraseBookSource = profile;
		_profileListAdapter = adapter;
		// The adapter's item events reach this controller from construction on, but they are
		// dropped until setListener supplies a listener.
		_profileListAdapter.setItemListener(this);
	}
	
	public void setExistingKeys(List<String> keys) {
		this.existingKeys = keys;
	}
	
	public void setListener(PhrasebookListListener listener) {
		this.listener = listener;
	}
	
	public View getView() {
		if (rootView == null){
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_phrasebookslist, null);
			findViews();
			bindListeners();
		}
		return rootView;
	}
	
	private void findViews() {
		headerText =  (TextView) rootView.findViewById(R.id.txtHeader);
		languageText = (TextView) rootView.findViewById(R.id.txtPbLanguage);
		itemsList = (RecyclerView) rootView.findViewById(R.id.lvItems);
		downloadButton = rootView.findViewById(R.id.btnDownloadMore);
	}
	
	private void bindListeners() {    
		headerText.setText(ProgramHelper.getString(R.string.please_select_phrasebook) + ":");
        itemsList.setLayoutManager(new LinearLayoutManager(context));
        itemsList.setAdapter(_profileListAdapter);
		// The label shows the title of the adapter's web server language.
		languageText.setText(new LanguageItem(phraseBookSource.getProfile2(), _profileListAdapter.getWebServer(), false).getTitle());
		downloadButton.setOnClickListener(this);
		languageText.setOnClickListener(this);
	}

	private void showLanguageDialog(){
		// The null check on dialogContainer makes a second tap do nothing while the dialog is
		// open; onDismiss clears it.
		if (dialogContainer == null){
			Activity activity  = ProgramHelper.getProgramController().getCurrentActivity();
			if (activity == null)
				return;
			
			// The index stays 0 when there is no profile or no filter; otherwise the adapter's
			// selectLanguage returns the row for the filter's locale.
			int currentLangIndex = 0;
	        dialogView = new DialogView(context);
	        final ProfileView me = getProfile();
	        if (me != null) {
	            MomentFilter filter = me.getMomentFilter();
	            if (filter != null)
	            	currentLangIndex = ((AdapterLanguage)getLanguageList().getAdapter()).selectLanguage(filter.getLocale());
	        }
	        
	        dialogView.setContent(getLanguageList());
			dialogView.addButton(1, ProgramHelper.getString(R.string.cancel), null);
			dialogView.setTitle(context.getResources().getString(R.string.choose_phrasebook_language));
			dialogContainer = Dialogs.show(activity, dialogView);
			dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Releases the dialog view and clears both references so the next tap builds a
					// new dialog; languageList itself is kept and reused.
					dialogView.release();
					dialogView = null;
					dialogContainer = null;
				}
			});

            final int index = currentLangIndex;
			// The initial selection is posted with a 1 ms delay rather than set straight away.
			getLanguageList().postDelayed(new Runnable() {
				@Override
				public void run() {
					getLanguageList().setSelection(index);
				}
			}, 1);
		}
	}

	private ListView getLanguageList() {
		if (languageList == null) {
			// Created once with the program controller as its context and reused in every language
			// dialog.
			languageList  = new ListView(ProgramHelper.getProgramController());
			languageList.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
			languageList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			languageList.setAdapter(getLanguageAdapter());
			languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LanguageItem item = getLanguageAdapter().getItemAt(position);
				
					ProfileUpdate profile = SessionManager.wrapItem(getProfile());
					// If the wrapped profile or the item is null, nothing changes, but the dialog
					// is still dismissed below.
					if (profile != null && item != null) {
						MomentFilter filter = profile.getMomentFilter();
						// A missing filter compares as the empty string, so any language code
						// picked then counts as a change.
						String currLocale = filter != null ? filter.getLocale() : "";
						String newLocale = item.getLanguage().getCode();

						// Picking the language already in the filter sends nothing and raises no
						// event.
						if (currLocale.compareTo(newLocale) != 0) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("Action", "Changed PhraseBook Language");
							AnalyticsTracker.logEventWithParams("Action Chat", params);

				            // The old filter is replaced, not edited: the new empty filter carries
				            // only the new locale and the fixed values type 3 and rating 5.
				            filter = MomentFilter.createEmpty();
	                        filter.setLocale(newLocale);
	                        filter.setType(3);
	                        filter.setRating(5);
	                        profile.setMomentFilter(filter);

							SessionManager.sendItem(profile);
							if (listener != null)
								listener.onLanguageChanged();
						}
					}
					// The dialog closes after every item click, whether or not the language
					// changed.
					if (dialogContainer != null) 
						dialogContainer.dismiss();
				}
			});
		}
		return languageList;
	}
	
	public interface PhrasebookListListener {
		void onDownloadMore();
		void onPhrasebookSelected(PhrasebookViewModel item);
		void onLanguageChanged();
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are told apart by the id of the clicked view.
		if (v.getId() == downloadButton.getId()) {
			if (listener != null)
				listener.onDownloadMore();
		}
		else if (v.getId() == languageText.getId()) {
			showLanguageDialog();
		}
	}

	@Override
	public void onItemClick(PhrasebookViewModel item) {
		if (listener != null)
			listener.onPhrasebookSelected(item);
	}

	@Override
	public void onItemLongClick(final PhrasebookViewModel item) {
		// Outside developer mode a long click does nothing.
		if (AppConfig.instance.getNetworkConfig().isDeveloperMode()){	
			final Activity activity  = ProgramHelper.getProgramController().getCurrentActivity();
			if (activity == null)
				return;
			String msg = String.format(ProgramHelper.getString(R.string.are_you_sure_want_to_crawl_mask), item.getPhraseBook().getTitle());
			Dialogs.showQuestion(activity, null, msg, ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// setExistingKeys must have been called with a non-null list before this runs,
					// because that list is copied here. The crawl language set is those keys plus
					// this phrasebook's key.
					List<String> langs = new ArrayList<String>(existingKeys);
					langs.add(item.getPhraseBook().getKey());
					
					// The crawl targets this phrasebook's id and uses the code of the adapter's
					// web server as its language.
					CrawlerIntent crawlerIntent = new CrawlerIntent(activity)
						.setType(CrawlType.PHRASEBOOK)
						.setId(item.getPhraseBook().getId())
						.setLang(_profileListAdapter.getWebServer().getCode())
						.setLangSet(langs.toArray(new String[langs.size()]));
					activity.startActivity(crawlerIntent.getIntent());
				}
			}, null, null, ProgramHelper.getString(R.string.no), null);
		}
	}

}
