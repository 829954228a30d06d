/*
 * Builds a small form for choosing one language and a star rating, then hands the choice to an
 * AddLanguageListener as a MomentFilter. getView inflates the layout once and routes taps on the
 * language row and on both buttons to onClick. A tap on the row opens a dialog that holds one
 * reused SectionalListView. Its cached adapter lists the primary languages for the dispatcher's
 * language, leaving out any already in nativeLanguages. Picking an item stores it in languageItem
 * and closes the dialog. The dialog field is set while a picker is shown and cleared by its
 * dismiss listener, so only one picker can be open at a time.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterLanguage;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ContainerShownWaiter;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.android.ui.custom.ViewRating;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class AddLanguageController implements View.OnClickListener {
	
	/**
	 * Receives the form's outcome; onClick calls neither method when the listener given to the
	 * constructor is null.
	 */
	public interface AddLanguageListener {
		void onLanguageAdded(MomentFilter lang);
		void onCancel();
	}
	
	private final Context context;
	private final ProfileContext profile;
	private final LayoutInflater inflater;
	private View viewRoot;
	private TextView btnSave;
	private TextView btnCancel;
	private FieldRow viewLanguage;
	private final AddLanguageListener listener;
	private ViewRating viewRating;
	/**
	 * Holds the language picked in the dialog; it stays null until a pick is made, and Save
	 * refuses to go on while it is null.
	 */
	private LanguageItem languageItem;
	/**
	 * Codes matched against each entry's short name to keep those languages out of the picker.
	 */
	private List<String> nativeLanguages;
	private AdapterLanguage adapter;
	private SectionalListView lvLanguages;
	/**
	 * Non-null only while a picker dialog is shown; showLanguageDialog returns early while it is
	 * set.
	 */
	private DialogContainer dialog;
	private DialogView dialogView;
	
	public AddLanguageController(Context context, ProfileContext profile, List<String> nativeLanguages, AddLanguageListener listener) {
		this.context = context;
		this.profile = profile;
		this.inflater = LayoutInflater.from(this.context);
		this.listener = listener;
		this.nativeLanguages = nativeLanguages;
	}
	
	/**
	 * Inflates on first call only, so bindViews and setupViews run once and later calls return the
	 * same root.
	 */
	public View getView() {
		if (viewRoot == null) {
			viewRoot = inflater.inflate(R.layout.layout_native_language, null);
			bindViews();
			setupViews();
		}
		return viewRoot;
	}

	private void bindViews() {
		btnSave = (TextView) viewRoot.findViewById(R.id.btnSave);
		btnCancel = (TextView) viewRoot.findViewById(R.id.btnCancel);
		viewLanguage = new FieldRow(viewRoot.findViewById(R.id.viewLanguage));
		viewRating = (ViewRating) viewRoot.findViewById(R.id.viewRating);
	}
	
	private void setupViews() {
		viewRating.setDimensions((int) context.getResources().getDimension(com.zenvitor.android.common.R.dimen.rating_image_size_20), (int) context.getResources().getDimension(com.zenvitor.android.common.R.dimen.rating_image_margin_2));
		// The rating starts at 5 in edit mode, so Save sends 5 unless the user changes it.
		viewRating.setRating(5);
		viewRating.setEditMode(true);
		
		viewLanguage.init();
		viewLanguage.setTitle(ProgramHelper.getString(R.string.language) + ":");
		viewLanguage.setValueText(ProgramHelper.getString(R.string.choose_language));
		viewLanguage.setClickListener(this);
		
		btnSave.setText(ProgramHelper.getString(R.string.add));
		btnCancel.setText(ProgramHelper.getString(R.string.cancel));
		
		btnSave.setBackgroundResource(R.drawable.skin_btn_green);
		btnCancel.setBackgroundResource(R.drawable.skin_btn_red);	
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == btnSave.getId()) {
			if (listener != null) {
				// With no language picked, Save only shows a toast and the listener is not called.
				if (languageItem == null)
					Toast.makeText(getView().getContext(), getView().getContext().getString(R.string.please_chose_language_before_add), Toast.LENGTH_SHORT).show();
				else {
					MomentFilter lang = new MomentFilter();
					lang.setLocale(languageItem.getCode());
					lang.setRating(viewRating.getRating());
					// The filter carries the picked code, the current rating and type 1; for
					// example, a pick rated 3 stars yields rating 3.
					lang.setType(1);
					listener.onLanguageAdded(lang);
				}
			}
		} else if (v.getId() == btnCancel.getId()) {
			if (listener != null)
				listener.onCancel();
		} else if (v.getId() == viewLanguage.getItemId()) {
			showLanguageDialog();
		}
	}
	
	/**
	 * Builds the adapter on first call and caches it. Each cached primary entry for the
	 * dispatcher's language is kept when its data is available and its short name is not in
	 * nativeLanguages. The list is fixed after that first call, so later changes to
	 * nativeLanguages do not show in it.
	 */
	public AdapterLanguage getLanguageAdapter() {
		if (adapter == null) {
			List<LanguageItem> languageItems = new ArrayList<LanguageItem>();
			String locale = profile.getDispatcher().getLanguage();
			for (LanguageEntry dataEntry : profile.getCacheHelper().getPrimaryListFor(locale)) {
				if (dataEntry.getData().isAvailable() && !nativeLanguages.contains(dataEntry.getShortName()))
					languageItems.add(new LanguageItem(profile, dataEntry, true));
			}
			adapter = new AdapterLanguage(context, profile, R.layout.control_icontext, languageItems);
		}
		
		return adapter;
	}
	
	/**
	 * Creates the single-choice list once and reuses it for every dialog. Its item handler stores
	 * the pick, puts a new adapter view of that item into the language row, and closes the open
	 * dialog.
	 */
	private SectionalListView getListView() {
		if (lvLanguages == null) {
			lvLanguages = new SectionalListView(context);
			lvLanguages .setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
			lvLanguages .setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lvLanguages .setOnItemClickListener(new SectionalListView.ItemClickHandler() {
				@Override	
				public void onItemSelected(Adapter parent, View view, int position, long id) {
					languageItem = getLanguageAdapter().getItemAt(position);
					viewLanguage.setValueView(getLanguageAdapter().getView(position, null, null));
					
					if (dialog != null) 
						dialog.close();
				}
			});
		}
		
		return lvLanguages;
	}		
	
	private void showLanguageDialog() {
		// Stops a second picker from opening while one is shown.
		if (dialog != null)
			return;
		
		Activity activity = ProgramHelper.getProgramController().getActivity();
		// No current activity means no dialog is shown.
		if (activity == null)
			return;
		
		// Finds where the current code sits so the list can scroll to it; -1 means nothing is
		// picked and no scroll happens.
		final int selection = (languageItem != null) ? getLanguageAdapter().selectLanguage(languageItem.getCode()) : -1;
		
		final SectionalListView list = getListView();
		// The list may still sit in an earlier dialog's container, so it is detached before being
		// added to the new one.
		ViewHelper.removeFromParent(list);
		// Setting the adapter and applying the selection wait for onLoaded, so on the first open
		// the adapter is built there.
		ContainerShownWaiter contentView = new ContainerShownWaiter(context) {
			@Override
			protected void onLoaded() {
				if (list.getAdapter() == null)
					list.setAdapter(getLanguageAdapter());
				if (selection >= 0)
					list.setSelection(selection);
			}
		};
		// On a later open the list already has its adapter, so the loading state is hidden at
		// once.
		if (list.getAdapter() != null)
			contentView.hideLoading();
		contentView.setView(list);
		contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		dialogView = new DialogView(context);
		dialogView.setContent(contentView);
		dialogView.setButton(1, ProgramHelper.getString(R.string.cancel), null);
		dialogView.setTitle(ProgramHelper.getString(R.string.choose_language));
		
		dialog = Dialogs.showDialog(activity, dialogView);
		// On dismiss, releases the dialog view and clears both fields so the next row tap can open
		// a fresh picker. The outer field is reached through AddLanguageController.this because
		// the parameter shadows it.
		dialog.setDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				AddLanguageController.this.dialog = null;
			}
		});
	}

	/**
	 * Closes the picker if one is open; otherwise it does nothing.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.close();
		}
	}
}
