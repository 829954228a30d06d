/*
 * Builds a form for adding or editing one location entry: a location row that opens a country
 * picker dialog, a length-limited description input, and Save/Cancel buttons. getView inflates the
 * view on first use and sets it up in one of two ways, depending on whether an existing item was
 * passed in. Picking a country in the dialog sets selectedCountry and copies the adapter's row
 * view into the location row. onClick requires a chosen country and a non-empty trimmed
 * description, then passes a new item to onAdd or the updated edited item to onSave. The country
 * adapter is built with the locations of the other entries passed to removeCountry.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterCountries;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ContainerShownWaiter;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

import java.util.List;

public class ConnectionEditController extends ProfileHolder implements View.OnClickListener {

    private final Context context;
    /**
     * Null means add mode; non-null means edit mode, where the location is locked and this same
     * instance is overwritten on save.
     */
    private final LocationDescription editedItem;
    private final ConnectionEditListener listener;
    private final LayoutInflater inflater;
    /**
     * Existing entries; each one's location is removed from the country adapter unless it equals
     * the edited item's location.
     */
    private final List<LocationDescription> locations;

    public ConnectionEditController(ProfileContext profile, Context context, ConnectionEditListener listener, List<LocationDescription> locations, LocationDescription edited_item) {
        super(profile);
        this.context = context;
        this.editedItem = edited_item;
        inflater = LayoutInflater.from(this.context);
        this.listener = listener;
        this.locations = locations;
    }

    private View view;
    private TextView saveButton;
    private TextView cancelButton;
    private InputRow descriptionRow;
    private FieldRow locationRow;
    /**
     * Non-null only while the picker dialog is open; this stops a second dialog from opening, and
     * the dismiss listener clears it.
     */
    private DialogContainer dialogContainer;
    private DialogView dialogView;
    private SectionalListView countryListView;
    private AdapterCountries countryAdapter;
    /**
     * Set from the edited item's stored location or from a pick in the dialog; while null, Save
     * only shows a toast.
     */
    private CountryEntry selectedCountry;

    /**
     * Upper limit on description characters, applied by the input filter and also shown in its
     * error message.
     */
    private final int maxLength = 50;

    /**
     * Inflates and wires the layout on the first call only; onClick also calls it to get a Context
     * for its toasts.
     */
    public View getView() {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_connection, null);
            bindViews();
            setupViews();
        }
        return view;
    }

    private void bindViews() {
        saveButton = (TextView) view.findViewById(R.id.btnSave);
        cancelButton = (TextView) view.findViewById(R.id.btnCancel);
        locationRow = new FieldRow(view.findViewById(R.id.viewLocation));
        descriptionRow = new InputRow(view.findViewById(R.id.viewDescription), R.layout.control_settings_inputtext);
    }

    private void setupViews() {
        locationRow.init();
        locationRow.setTitle(ProgramHelper.getString(R.string.location) + ":");
        locationRow.setValueText(ProgramHelper.getString(R.string.choose_location));
        descriptionRow.init();
        descriptionRow.setValue(ProgramHelper.getString(R.string.description) + ":");
        descriptionRow.setHint(ProgramHelper.getString(R.string.your_description));
        descriptionRow.setSummary(ProgramHelper.getString(R.string.lived_there_for_5_years));
        // LengthFilter returns null when the input fits and a shortened replacement when it does
        // not, so a non-null result means text was cut. For example, with 48 characters present
        // and a 5-character paste, only 2 are kept and the error is shown.
        descriptionRow.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence res = super.filter(source, start, end, dest, dstart, dend);
                if (res != null)
                    descriptionRow.setError(String.format(ProgramHelper.getString(R.string.max_is_up_to_count_symbols), String.valueOf(maxLength)));
                return res;
            }
        }});

        cancelButton.setText(ProgramHelper.getString(R.string.cancel));

        saveButton.setBackgroundResource(R.drawable.skin_btn_green);
        cancelButton.setBackgroundResource(R.drawable.skin_btn_red);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // In edit mode the location cannot change, so the row is disabled and loses its click
        // listener; only the description stays editable.
        if (editedItem != null) {
            locationRow.setEnabled(false);
            locationRow.setClickListener(null);

            saveButton.setText(ProgramHelper.getString(R.string.save));

            descriptionRow.setInputText(editedItem.getDescription());

            // The stored location code is looked up as a CountryEntry. If it is found, and the
            // adapter has a row for it, that row's view is shown as the value. The edited entry's
            // location is never removed from the adapter, so it can be found there.
            selectedCountry = getProfile2().getCacheHelper().getLanguageItem(editedItem.getLocation());
            if (selectedCountry != null) {
                int position = getCountryAdapter().findCountryPosition(selectedCountry.getShortName());
                if (position >= 0)
                    locationRow.setValueView(getCountryAdapter().getView(position, null, null));
            }
        } else {
            locationRow.setEnabled(true);
            locationRow.setClickListener(this);

            saveButton.setText(ProgramHelper.getString(R.string.add));
        }
    }

    @Override
    public void onClick(final View v) {
        // When no listener is set, Save does nothing at all, not even the checks below.
        if (v.getId() == saveButton.getId()) {
            if (listener != null) {
                if (selectedCountry == null) {
                    Toast.makeText(getView().getContext(), getView().getContext().getString(R.string.please_chose_location_before_add), Toast.LENGTH_SHORT).show();
                } else if (StringHelper.isEmpty(descriptionRow.getText().trim())) {
                    Toast.makeText(getView().getContext(), getView().getContext().getString(R.string.please_input_description_before_add), Toast.LENGTH_SHORT).show();
                } else {
                    // Add mode builds a fresh item. Edit mode writes into the caller's own
                    // instance before onSave is called.
                    if (editedItem == null) {
                        LocationDescription item = new LocationDescription();
                        item.setDescription(descriptionRow.getText().trim());
                        item.setLocation(selectedCountry.getShortName());

                        listener.onAdd(item);
                    } else {
                        editedItem.setDescription(descriptionRow.getText().trim());
                        editedItem.setLocation(selectedCountry.getShortName());

                        listener.onSave(editedItem);
                    }
                }
            }
        } else if (v.getId() == cancelButton.getId()) {
            if (listener != null)
                listener.onCancel();
        } else if (v.getId() == locationRow.getItemId()) {
            showLocationDialog();
        }
    }

    /**
     * Built once. For existing entries in two countries A and B while editing the A entry, only
     * B's location is passed to removeCountry.
     */
    public AdapterCountries getCountryAdapter() {
        if (countryAdapter == null) {
            countryAdapter = new AdapterCountries(context, getProfile2(), R.layout.control_icontext);
            // Locations of the other entries are passed on, only the edited one's is skipped
            for (LocationDescription loc : locations) {
                if (editedItem != null && editedItem.getLocation().equals(loc.getLocation()))
                    continue;

                countryAdapter.removeCountry(loc.getLocation());
            }
        }
        return countryAdapter;
    }

    /**
     * Created once and reused each time the dialog opens; showLocationDialog detaches it from its
     * previous parent before reusing it.
     */
    private SectionalListView getCountryListView() {
        if (countryListView == null) {
            countryListView = new SectionalListView(this.context);
            countryListView.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
            countryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            countryListView.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
                @Override
                public void onItemSelected(Adapter adapter, View view, int position, long id) {
                    // The tapped row's country becomes the selection and its view is shown in the
                    // location row. Closing the dialog then runs the dismiss cleanup.
                    selectedCountry = ((AdapterCountries) adapter).getItemAt(position).getWebItem();
                    locationRow.setValueView(getCountryAdapter().getView(position, null, null));
                    if (dialogContainer != null)
                        dialogContainer.close();
                }
            });
        }

        return countryListView;
    }

    /**
     * Does nothing if a dialog is already open or there is no current activity.
     */
    private void showLocationDialog() {
        if (dialogContainer == null) {
            final Activity activity = ProgramHelper.getInstance().getCurrentActivity();
            if (activity != null) {
                dialogView = new DialogView(context);

                int selection;
                if (selectedCountry != null) {
                    selection = getCountryAdapter().findCountryPosition(selectedCountry.getShortName());
                } else {
                    // With no country chosen, the position for an empty short name is looked up; a
                    // negative result means the list is not scrolled.
                    selection = getCountryAdapter().findCountryPosition("");
                }
                final int realSelection = selection;
                final SectionalListView list = getCountryListView();
                // After an earlier opening the list may still sit in the old container, and a view
                // can have only one parent, so it is detached first.
                ViewHelper.detachFromParent(list);

                // The list gets its adapter only in onLoaded, on the first opening, and is then
                // scrolled to the position computed above.
                ContainerShownWaiter container = new ContainerShownWaiter(context) {
                    @Override
                    protected void onLoaded() {
                        if (list.getAdapter() == null) {
                            list.setAdapter(getCountryAdapter());
                        }
                        if (realSelection >= 0) {
                            list.setSelection(realSelection);
                        }
                    }
                };

                // On later openings the list already has its adapter, so the loading indicator is
                // hidden at once.
                if (list.getAdapter() != null) {
                    container.hideLoading();
                }
                container.setView(list);
                container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                dialogView.setContent(container);
                dialogView.addButton(1, ProgramHelper.getString(R.string.cancel), null);
                dialogView.setTitle(ProgramHelper.getString(R.string.choose_location));

                dialogContainer = Dialogs.show(activity, dialogView);
                // Whether the dialog closes through a pick or the Cancel button, the view is
                // released and both fields are cleared, so the next tap opens a new dialog.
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
     * onAdd receives a newly built item; onSave receives the edited instance after its description
     * and location were overwritten.
     */
    public interface ConnectionEditListener {
        public void onCancel();

        public void onAdd(LocationDescription item);

        public void onSave(LocationDescription item);
    }
}
