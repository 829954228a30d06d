/*
 * Builds a form for adding a language filter: a language row that opens a picker dialog, plus Add
 * and Cancel buttons. getView inflates the view on first use. Tapping the row opens a dialog whose
 * list comes from the profile's primary list for the dispatcher's current language. The list keeps
 * only entries that are enabled, have language lessons enabled and have a code not in the excluded
 * list. A pick stores the LanguageItem and shows its row in the form. Add turns the pick into a
 * MomentFilter with that code as its locale and passes it to the listener.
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
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageEditController implements View.OnClickListener {

    private final ProfileContext profile;
    private final Context context;
    private final LanguageEditListener listener;
    private final LayoutInflater inflater;
    /**
     * Codes to leave out of the picker; it must not be null, because contains is called on it when
     * the adapter is built.
     */
    private List<String> excludedCodes;

    public LanguageEditController(Context context, ProfileContext profile, List<String> excluded_codes, LanguageEditListener listener) {
        this.context = context;
        this.profile = profile;
        inflater = LayoutInflater.from(this.context);
        this.listener = listener;
        excludedCodes = excluded_codes;
    }

    private View view;
    private TextView saveButton;
    private TextView cancelButton;
    private FieldRow languageRow;
    private DialogContainer dialogContainer;
    private DialogView dialogView;
    private SectionalListView listView;
    private AdapterLanguage languageAdapter;
    /**
     * Null until a language is picked; while it is null, Add shows a toast and does not call the
     * listener.
     */
    private LanguageItem selectedLanguage;

    /**
     * Inflates and wires the layout on the first call only; onClick also calls it to get a Context
     * for its toast.
     */
    public View getView() {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_learning_language, null);
            bindViews();
            setupViews();
        }
        return view;
    }

    private void bindViews() {
        saveButton = (TextView) view.findViewById(R.id.btnSave);
        cancelButton = (TextView) view.findViewById(R.id.btnCancel);
        languageRow = new FieldRow(view.findViewById(R.id.viewLanguage));
    }

    private void setupViews() {
        languageRow.init();
        languageRow.setTitle(ProgramHelper.getString(R.string.language) + ":");
        languageRow.setValueText(ProgramHelper.getString(R.string.choose_language));
        languageRow.setClickListener(this);

        saveButton.setText(ProgramHelper.getString(R.string.add));
        cancelButton.setText(ProgramHelper.getString(R.string.cancel));

        saveButton.setBackgroundResource(R.drawable.skin_btn_green);
        cancelButton.setBackgroundResource(R.drawable.skin_btn_red);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // With no listener set, Add does nothing, not even the check for a chosen language.
        if (v.getId() == saveButton.getId()) {
            if (listener != null) {
                if (selectedLanguage == null) {
                    Toast.makeText(getView().getContext(), getView().getContext().getString(R.string.please_chose_language_before_add), Toast.LENGTH_SHORT).show();
                } else {
                    // A new filter is built on every successful Add, holding the selected code as
                    // its locale and a fixed type of 2.
                    MomentFilter moment = new MomentFilter();
                    moment.setLocale(selectedLanguage.getCode());
                    moment.setType(2);

                    listener.onAdd(moment);
                }
            }
        } else if (v.getId() == cancelButton.getId()) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.getId() == languageRow.getItemId()) {
            showLanguageDialog();
        }
    }

    /**
     * Built once, on first use. The exclusions and the dispatcher language are read at that
     * moment, so later changes to them do not reach the list.
     */
    private AdapterLanguage getLanguageAdapter() {
        if (languageAdapter == null) {
            List<LanguageItem> items = new ArrayList<LanguageItem>();
            String language = profile.getDispatcher().getLanguage();
            for (LanguageEntry entry : profile.getCacheHelper().getPrimaryListFor(language)) {
                // An entry is kept only if both flags are set and its code is not excluded.
                if (entry.getData().isEnabled() && entry.getData().isLanguageLessonsEnabled()) {
                    if (excludedCodes.contains(entry.getCode()))
                        continue;

                    items.add(new LanguageItem(profile, entry, true));
                }
            }

            languageAdapter = new AdapterLanguage(context, profile, R.layout.control_icontext, items);
        }

        return languageAdapter;
    }

    /**
     * Single-choice list created once and reused each time the dialog opens.
     */
    private SectionalListView getLanguageListView() {
        if (listView == null) {
            listView = new SectionalListView(context);
            listView.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
                @Override
                public void onItemSelected(Adapter adapter, View view, int position, long id) {
                    // The item is read from this controller's own adapter, not from the adapter
                    // passed in.
                    selectedLanguage = getLanguageAdapter().getItemAt(position);
                    languageRow.setValueView(getLanguageAdapter().getView(position, null, null));
                    if (dialogContainer != null)
                        dialogContainer.close();
                }
            });
        }

        return listView;
    }

    /**
     * Does nothing while a dialog is already open or when there is no current activity.
     */
    private void showLanguageDialog() {
        if (dialogContainer == null) {
            final Activity activity = ProgramHelper.getInstance().getCurrentActivity();
            if (activity != null) {
                // Stays -1, meaning no scrolling, unless a language was already picked; a negative
                // position from selectLanguage also skips scrolling.
                int selection = -1;
                if (selectedLanguage != null) {
                    selection = getLanguageAdapter().selectLanguage(selectedLanguage.getCode());
                }
                final int realSelection = selection;
                final SectionalListView list = getLanguageListView();
                // The list may still be inside the previous dialog's container; a view can have
                // only one parent, so it is detached first.
                ViewHelper.detachFromParent(list);

                // The adapter is attached only on the first opening, when the container reports it
                // is loaded; after that the list is scrolled to the earlier pick.
                ContainerShownWaiter container = new ContainerShownWaiter(context) {
                    @Override
                    protected void onLoaded() {
                        if (list.getAdapter() == null) {
                            list.setAdapter(getLanguageAdapter());
                        }

                        if (realSelection >= 0) {
                            list.setSelection(realSelection);
                        }
                    }
                };

                // On later openings the adapter is already attached, so the loading indicator is
                // hidden at once.
                if (list.getAdapter() != null) {
                    container.hideLoading();
                }
                container.setView(list);
                container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                dialogView = new DialogView(context);
                dialogView.setContent(container);
                dialogView.addButton(1, ProgramHelper.getString(R.string.cancel), null);
                dialogView.setTitle(ProgramHelper.getString(R.string.choose_language));

                dialogContainer = Dialogs.show(activity, dialogView);
                // Closing by a pick or by the Cancel button releases the dialog view and clears
                // both fields, so the next tap can open a new dialog.
                dialogContainer.setDismissListener((new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogView.release();
                        dialogView = null;
                        dialogContainer = null;
                    }
                }));

            }
        }
    }

    /**
     * onAdd receives a new MomentFilter for each Add that passes the check for a chosen language.
     */
    public interface LanguageEditListener {
        public void onCancel();

        public void onAdd(MomentFilter item);
    }
}
