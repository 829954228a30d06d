/*
 * Collects the country calling code and the local number for phone verification, then hands the
 * result to an InputListener. Each edit of the code field posts lookupTask, which maps the typed
 * code to a country and shows it in the country panel; choosing a country in the picker dialog
 * writes the code back without starting a lookup. The panel view's tag holds the current
 * CountrySelection, and saveInputs, isInputValid, isNumberLengthValid and confirmNumber all read
 * it. saveInputs copies the fields into the shared PhoneVerificationState and must run before
 * validation. At most one dialog is open at a time, tracked by dialogContainer.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterCountryPhone;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.common.help_classes.spannable.HPMovementMethod;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.json.PhoneVerificationState;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.spans.ColorLinkSpan;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.android.util.UrlUtils;
import com.zenvitor.travel.android.R;

import java.util.Locale;

public class FragmentVerifyPhoneInput extends HPFragment implements View.OnClickListener, IFragmentBase {
    /**
     * Callbacks to the host: onSubmit when the SMS link is tapped and the inputs match the pending
     * session (its return value is ignored here), onConfirm after the user accepts the
     * confirmation dialog, onCancel from the cancel button, and onMenuItem with the developer menu
     * id.
     */
    public interface InputListener {
        boolean onSubmit(PhoneVerificationState data);

        void onConfirm(PhoneVerificationState data);

        void onCancel();

        void onMenuItem(PhoneVerificationState data, int menuId);
    }

    private InputListener listener;
    private PhoneVerificationState attachPhoneData;
    private AdapterCountryPhone countryAdapter;
    /**
     * Created when the fragment is constructed, so lookupTask runs on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Non-null while a message dialog or the country picker is shown, and cleared by each dialog's
     * dismiss listener; while it is set, new dialogs and the picker are refused and isInputValid
     * returns false.
     */
    private DialogContainer dialogContainer;
    private DialogView dialogView;
    private ContextMenuPopup contextMenu;
    private CountryPanel countryPanel;
    private View txtAlreadyHaveSms;
    private View btnCancel;
    private EditText phoneCodeInput;
    private EditText phoneNumberInput;
    private TextView txtAbout;
    private View btnDevOption;
    private View btnContinue;
    private SectionalListView countryList;
    // Set while the phone code is written programmatically, so no country lookup is triggered
    private boolean settingPhoneCode;

    /**
     * Pairs a country with the code text that selected it, and is stored as the country panel's
     * tag.
     */
    private class CountrySelection {
        private final CountryEntry country;
        private final String phoneNumber;

        public CountrySelection(CountryEntry country, String phoneNumber) {
            this.country = country;
            this.phoneNumber = phoneNumber;
        }

        /**
         * Compares the code text and the country short name, so a repeated lookup of the same text
         * does not rebuild the panel's country view.
         */
        private boolean isSameSelection(CountrySelection other) {
            return other.phoneNumber.equals(phoneNumber) && other.country.getShortName().equals(country.getShortName());
        }
    }

    // Resolves the typed phone code to a country and shows it in the country panel
    private Runnable lookupTask = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending post of this task, so a burst of edits ends in a single
            // lookup.
            handler.removeCallbacks(lookupTask);

            String phone = phoneCodeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(phone)) {
                AdapterCountryPhone adapter = getCountryAdapter();

                // A null result falls through to clearing the panel below.
                CountryEntry country = adapter.getCountryForCode(phone);
                if (country != null) {
                    CountrySelection newSelection = new CountrySelection(country, phone);
                    CountrySelection selection = countryPanel.getTag() instanceof CountrySelection ? (CountrySelection) countryPanel.getTag() : null;
                    // The panel is rebuilt only when the country or the code text changed.
                    if (selection == null || !selection.isSameSelection(newSelection)) {
                        countryPanel.setTag(newSelection);
                        countryPanel.setValueView(adapter.createCountryView(newSelection.country));
                    }

                    // When the adapter reports the code as available, focus moves to the number
                    // field with the caret at its end, so typing continues there.
                    if (adapter.isAvailable(phone)) {
                        phoneNumberInput.requestFocus();
                        phoneNumberInput.setSelection(phoneNumberInput.length());
                    }
                    return;
                }
            }

            // Reached on an empty field or an unknown code; with no value view the panel shows its
            // hint, which reads "wrong country code" if the code field has text and "select
            // country" if it is empty.
            countryPanel.setTag(null);
            countryPanel.setValueView(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verifyphoneinput, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        // bindViews must run first because setupListeners uses every bound field.
        setupListeners();
    }

    private void bindViews(View view) {
        txtAbout = (TextView) view.findViewById(R.id.txtAbout);
        btnCancel = view.findViewById(R.id.btnCancel);
        phoneCodeInput = (EditText) view.findViewById(R.id.txtPhoneCode);
        phoneNumberInput = (EditText) view.findViewById(R.id.txtPhoneNumber);
        btnDevOption = view.findViewById(R.id.btnDevOption);
        btnContinue = view.findViewById(R.id.btnContinue);
        countryPanel = new CountryPanel(view.findViewById(R.id.pnlCountry));
        txtAlreadyHaveSms = view.findViewById(R.id.txtAlreadyHaveSms);
    }

    private void setupListeners() {
        countryPanel.setHeader(ProgramHelper.getString(R.string.country) + ":");
        btnCancel.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        countryPanel.setClickListener(this);
        txtAlreadyHaveSms.setOnClickListener(this);

        // Stays disabled until updateContinueButton finds both fields non-empty.
        btnContinue.setEnabled(false);
        phoneCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change to the code text, including programmatic setText calls;
                // scheduleCountryLookup ignores those calls while settingPhoneCode is set.
                scheduleCountryLookup();
                updateContinueButton();
            }
        });

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateContinueButton();
            }
        });

        phoneNumberInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete on an empty number field moves focus back to the end of the code field,
                // and returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && phoneNumberInput.length() == 0) {
                    phoneCodeInput.requestFocus();
                    phoneCodeInput.setSelection(phoneCodeInput.length());
                    return true;
                }
                return false;
            }
        });

        // Limits the code field to the longest code the adapter knows.
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(getCountryAdapter().getMaxCodeLength());
        phoneCodeInput.setFilters(new InputFilter[]{filter});

        setupTermsText();
        // Shows any data given through setAttachData before the view existed, since
        // refreshFromData did nothing then.
        refreshFromData();
    }

    /**
     * Skipped during setPhoneCode, so a code written by the picker or by refreshFromData keeps the
     * country it came with; otherwise the lookup is posted to run after the current text change
     * has finished.
     */
    private void scheduleCountryLookup() {
        if (!settingPhoneCode) {
            handler.removeCallbacks(lookupTask);
            handler.postDelayed(lookupTask, 1);
        }
    }

    /**
     * Built once and reused each time the picker opens; a tap stores the picked country and its
     * code text, writes the code without a lookup, closes the dialog and moves focus.
     */
    private SectionalListView getCountryList() {
        if (countryList == null) {
            countryList = new SectionalListView(getActivity());
            countryList.setAdapter(getCountryAdapter());
            countryList.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
            countryList.setChoiceMode(SectionalListView.CHOICE_MODE_SINGLE);
            countryList.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
                @Override
                public void onItemSelected(Adapter adapter, View view, int position, long id) {
                    AdapterCountryPhone adapterCountries = (AdapterCountryPhone) adapter;
                    CountryItem item = adapterCountries.getItemAt(position);
                    CountryEntry country = item.getWebItem();
                    // The item's second label is used as the code text for the selection.
                    CountrySelection selection = new CountrySelection(country, item.getLabel2());
                    countryPanel.setTag(selection);
                    countryPanel.setValueView(adapterCountries.createCountryView(selection.country));
                    setPhoneCode(selection.phoneNumber);

                    if (dialogContainer != null) {
                        dialogContainer.dismiss();
                    }

                    focusEmptyField();
                }
            });
        }
        return countryList;
    }

    private void setPhoneCode(String phoneNumber) {
        // setText calls the TextWatcher synchronously, so the flag is still true when
        // scheduleCountryLookup checks it; updateContinueButton still runs.
        settingPhoneCode = true;
        phoneCodeInput.setText(phoneNumber);
        settingPhoneCode = false;
    }

    /**
     * Created lazily and shared by the lookup, the picker list and the code length filter.
     */
    public AdapterCountryPhone getCountryAdapter() {
        if (countryAdapter == null) {
            countryAdapter = new AdapterCountryPhone(getActivity(), getProfile());
        }
        return countryAdapter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copies the current inputs into the state object, so they are kept when the fragment is
        // paused.
        saveInputs();
    }

    /**
     * Returns early when there is no data or the views are not bound. With a selection it stores
     * the country short name, its region code (falling back to one derived from the numeric code
     * when the country has none) and the parsed code; without one only the code from the field is
     * stored, and earlier country values stay.
     */
    private void saveInputs() {
        if (attachPhoneData == null || btnCancel == null)
            return;

        if (countryPanel.getTag() instanceof CountrySelection) {
            CountrySelection selection = (CountrySelection) countryPanel.getTag();
            Integer phoneCode = PhoneUtils.parseDigits(selection.phoneNumber);
            String regionCode = selection.country.getData().getRegionCode();
            if (TextUtils.isEmpty(regionCode)) {
                regionCode = PhoneUtils.getRegionCode(phoneCode.intValue());
            }

            attachPhoneData.setCountry(selection.country.getShortName());
            attachPhoneData.setCountryIso2(regionCode);
            attachPhoneData.setPhoneCode(phoneCode);
        } else {
            Integer phoneCode = PhoneUtils.parseDigits(phoneCodeInput.getText().toString().trim());
            attachPhoneData.setPhoneCode(phoneCode);
        }

        attachPhoneData.setPhoneNumber(phoneNumberInput.getText().toString().trim());
    }

    /**
     * Returns false without a message when there is no data, a dialog is open or there is no
     * current activity; otherwise each failed check shows a dialog. The saved code, turned back
     * into text by PhoneUtils.toText, must equal the selection's code text exactly, and the saved
     * number must not be empty.
     */
    private boolean isInputValid() {
        Activity activity = ProgramHelper.getApp().getCurrentActivity();
        if (attachPhoneData == null || countryPanel == null || dialogContainer != null || activity == null)
            return false;

        String code = PhoneUtils.toText(attachPhoneData.getPhoneCode());
        if (TextUtils.isEmpty(code)) {
            showDialog(ProgramHelper.getString(R.string.phone_number_verification), ProgramHelper.getString(R.string.wrong_country_code), ProgramHelper.getString(R.string.ok), null, null, null);
            return false;
        }
        CountrySelection selection = (countryPanel.getTag() instanceof CountrySelection ? (CountrySelection) countryPanel.getTag() : null);
        if (selection == null) {
            showDialog(ProgramHelper.getString(R.string.phone_number_verification), ProgramHelper.getString(R.string.wrong_country_code), ProgramHelper.getString(R.string.ok), null, null, null);
            return false;
        }

        if (!code.equals(selection.phoneNumber)) {
            showDialog(ProgramHelper.getString(R.string.phone_number_verification), ProgramHelper.getString(R.string.wrong_country_code), ProgramHelper.getString(R.string.ok), null, null, null);
            return false;
        }

        if (TextUtils.isEmpty(attachPhoneData.getPhoneNumber())) {
            showDialog(ProgramHelper.getString(R.string.phone_number_verification), ProgramHelper.getString(R.string.you_entered_an_invalid_phone_number), ProgramHelper.getString(R.string.ok), null, null, null);
            return false;
        }

        return true;
    }

    /**
     * True only if the saved number's length equals one of the selected country's allowed lengths:
     * with lengths {9, 10}, "123456789" passes and "12345678" fails. An empty list or no selection
     * gives false. The number is read from the state object, so saveInputs must run first.
     */
    public boolean isNumberLengthValid() {
        if (attachPhoneData == null || countryPanel == null)
            return false;

        CountrySelection selection = (countryPanel.getTag() instanceof CountrySelection ? (CountrySelection) countryPanel.getTag() : null);
        if (selection == null)
            return false;

        String phoneNumber = attachPhoneData.getPhoneNumber();
        int[] phoneNumberLengths = selection.country.getData().getNumberInfo().getLengths();
        if (phoneNumberLengths.length > 0) {
            for (int numberLength : phoneNumberLengths) {
                if (phoneNumber.length() == numberLength)
                    return true;
            }
        }
        return false;
    }

    /**
     * Finds the terms phrase inside the full sentence and, if found, makes it a coloured link that
     * opens the span's URL with ACTION_VIEW; if the phrase is not found, the text stays plain.
     */
    private void setupTermsText() {
        final String labelTerms = ProgramHelper.getString(R.string.by_clicking_continue_i_accept_the_terms_of_service) + " ";
        String labelBold = ProgramHelper.getString(R.string.terms_of_service);
        SpannableStringBuilder str = new SpannableStringBuilder(labelTerms);
        int ixStart = labelTerms.indexOf(labelBold);
        if (ixStart != -1) {
            int ixEnd = ixStart + labelBold.length();

            ColorLinkSpan span = new ColorLinkSpan(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_orange15));
            span.tag = UrlUtils.buildUrl(getProfile(), "http://www.company.example/terms.php");
            span.setListener(new ColorLinkSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(ColorLinkSpan span, View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse((String) span.tag));
                    startActivity(browserIntent);
                }
            });

            str.setSpan(span, ixStart, ixEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Without this movement method, taps on the span would not reach its listener.
        txtAbout.setMovementMethod(HPMovementMethod.getInstance());
        txtAbout.setText(str);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a change to developer mode takes effect when the screen
        // returns.
        if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
            btnDevOption.setOnClickListener(this);
            btnDevOption.setVisibility(View.VISIBLE);
        } else {
            btnDevOption.setOnClickListener(null);
            btnDevOption.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only that both trimmed fields are non-empty; the real checks happen in isInputValid
     * after Continue is tapped.
     */
    private void updateContinueButton() {
        String phoneCode = phoneCodeInput.getText().toString().trim();
        String phoneNumber = phoneNumberInput.getText().toString().trim();
        btnContinue.setEnabled(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(phoneCode));
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * May be called before the view exists; refreshFromData then does nothing, and onViewCreated
     * calls it again later.
     */
    public void setAttachData(PhoneVerificationState data) {
        this.attachPhoneData = data;
        refreshFromData();
    }

    private void refreshFromData() {
        if (attachPhoneData == null || btnCancel == null)
            return;

        // Finds the country from the stored country name first, then from the stored code; the
        // panel tag gets that country and the code text.
        CountryEntry country = getProfile().getCacheHelper().getLanguageItem(attachPhoneData.getCountry());
        String phoneCode = PhoneUtils.toText(attachPhoneData.getPhoneCode());
        if (country == null && !TextUtils.isEmpty(phoneCode)) {
            country = getCountryAdapter().getCountryForCode(phoneCode);
        }
        if (country != null) {
            View countryView = getCountryAdapter().createCountryView(country);
            countryPanel.setValueView(countryView);
            countryPanel.setTag(new CountrySelection(country, phoneCode));
        } else {
            countryPanel.setValueView(null);
            countryPanel.setTag(null);
        }
        // Written with the lookup suppressed, so the country chosen above is not replaced.
        setPhoneCode(phoneCode);

        phoneNumberInput.setText(attachPhoneData.getPhoneNumber());

        // The "already have SMS" link is shown only when the state reports a previous session.
        txtAlreadyHaveSms.setVisibility(attachPhoneData.getHasPrevSession() ? View.VISIBLE : View.GONE);

        updateContinueButton();

        focusEmptyField();
    }

    /**
     * Focuses the code field only if it is empty while a selection tag exists; otherwise the
     * number field gets focus with its caret at the end.
     */
    private void focusEmptyField() {
        boolean focus = false;
        if (TextUtils.isEmpty(phoneCodeInput.getText()) && countryPanel.getTag() != null) {
            phoneCodeInput.requestFocus();
            phoneCodeInput.setSelection(phoneCodeInput.getText().toString().length());
            focus = true;
        }

        if (!focus) {
            String phoneNumber = phoneNumberInput.getText().toString();
            phoneNumberInput.requestFocus();
            phoneNumberInput.setSelection(phoneNumber.length());
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFragmentType() {
        return ActivityVerifyPhone.Step.INPUT.code;
    }

    /**
     * Dispatches by view id; the country panel matches through its value container's id, which is
     * where setClickListener attached this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == btnCancel.getId()) {
            if (listener != null)
                listener.onCancel();
        } else if (v.getId() == countryPanel.getValueId()) {
            showCountryPicker();
        } else if (v.getId() == btnDevOption.getId()) {
            showContextMenu();
        } else if (v.getId() == btnContinue.getId()) {
            if (attachPhoneData == null || btnCancel == null)
                return;

            // Saves first because confirmNumber validates the state object, not the fields.
            saveInputs();
            confirmNumber();
        } else if (v.getId() == txtAlreadyHaveSms.getId()) {
            saveInputs();
            // If the saved inputs differ from the pending session's request, a dialog explains
            // this, and its OK clears the previous-session flag, hides the link, resets the
            // session and goes through the normal confirmation; if they match, the number is
            // submitted directly.
            if (!attachPhoneData.matchesQuery(getProfile().getRoster().getAttachPhone().getSession().getRequest())) {
                showDialog(null, ProgramHelper.getString(R.string.about_have_sms_code_and_have_wrong_data), ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        attachPhoneData.setHasPrevSession(false);
                        txtAlreadyHaveSms.setVisibility(View.GONE);

                        getProfile().getRoster().getAttachPhone().getSession().reset();

                        confirmNumber();
                    }
                }, null, null);
            } else {
                if (listener != null)
                    listener.onSubmit(attachPhoneData);
            }
        }
    }

    /**
     * After validation, builds "country name, new line, +code number", or just the number when
     * there is no country name. A number whose length fits the country uses the plain message, and
     * any other length uses the message that asks the user to check the length. OK calls
     * onConfirm; Cancel does nothing.
     */
    private void confirmNumber() {
        if (!isInputValid())
            return;

        CountrySelection selection = (countryPanel.getTag() instanceof CountrySelection ? (CountrySelection) countryPanel.getTag() : null);
        String countryName = null;
        if (selection != null) {
            countryName = selection.country.getName();
        }

        String confirmationNumber = null;
        if (!TextUtils.isEmpty(countryName)) {
            confirmationNumber = String.format("%s\n%s", countryName, formatFullNumber());
        } else {
            confirmationNumber = formatFullNumber();
        }

        String message;
        if (isNumberLengthValid()) {
            message = String.format(ProgramHelper.getString(R.string.is_this_your_correct_number_mask), confirmationNumber);
        } else {
            message = String.format(ProgramHelper.getString(R.string.is_this_your_correct_number_mask_check_length), confirmationNumber);
        }
        
        showDialog(ProgramHelper.getString(R.string.phone_number_verification), message, ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm(attachPhoneData);
                }
            }
        }, ProgramHelper.getString(R.string.cancel), null);
    }

    /**
     * Empty when there is no data or getFullNumber is empty; otherwise it is built from the code
     * and the number, e.g. 44 and "2079460000" give "+44 2079460000". Locale.US keeps the digits
     * ASCII.
     */
    private String formatFullNumber() {
        return attachPhoneData != null && !TextUtils.isEmpty(attachPhoneData.getFullNumber()) ? String.format(Locale.US, "+%d %s", attachPhoneData.getPhoneCode(), attachPhoneData.getPhoneNumber()) : "";
    }

    /**
     * Silently dropped when a dialog is already open or there is no current activity; the dismiss
     * listener clears dialogContainer so the next dialog can appear.
     */
    private void showDialog(String title, String message, String okName, DialogInterface.OnClickListener okListener, String cancelName, DialogInterface.OnClickListener cancelListener) {
        Activity activity = ProgramHelper.getApp().getCurrentActivity();
        if (dialogContainer != null || activity == null)
            return;

        dialogContainer = Dialogs.showMessage(activity, title, message, okName, okListener, null, null, cancelName, cancelListener);
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogContainer = null;
            }
        });
    }

    /**
     * Marks the current country in the adapter to get its list position, shows the reused list
     * with a cancel button, and on dismiss releases the dialog view and clears both fields. The
     * scroll to that position is posted, so it runs after the list has been placed in the shown
     * dialog.
     */
    private void showCountryPicker() {
        if (dialogContainer != null)
            return;

        Activity activity = ProgramHelper.getApp().getCurrentActivity();
        if (activity == null)
            return;

        dialogView = new DialogView(activity);

        final AdapterCountryPhone adapter = getCountryAdapter();
        CountrySelection selection = getCountrySelection();
        final int position = adapter.setSelectedCountry(selection == null ? "" : selection.country.getShortName());
        final SectionalListView listView = getCountryList();
        dialogView.setContent(listView);
        dialogView.addButton(1, getActivity().getString(R.string.cancel), null);

        dialogView.setTitle(ProgramHelper.getString(R.string.country));

        dialogContainer = Dialogs.showView(activity, dialogView);
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogView.release();
                dialogView = null;
                dialogContainer = null;
            }
        });

        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        }, 1L);
    }

    private CountrySelection getCountrySelection() {
        return (countryPanel.getTag() instanceof CountrySelection ? (CountrySelection) countryPanel.getTag() : null);
    }

    // Developer menu that simulates verification outcomes
    private void showContextMenu() {
        // Refused while a dialog or the menu itself is open; onMenuDismissed clears contextMenu
        // again.
        if (dialogContainer != null || contextMenu != null)
            return;

        Activity activity = ProgramHelper.getApp().getCurrentActivity();
        if (activity == null)
            return;

        contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onMenuDismissed() {
                contextMenu = null;
            }

            @Override
            public void onItemSelected(int menuId) {
                if (attachPhoneData == null || btnCancel == null)
                    return;

                // Saves first so the listener receives the current inputs along with the menu id.
                saveInputs();
                if (listener != null)
                    listener.onMenuItem(attachPhoneData, menuId);
            }
        }).setLayoutId(R.layout.layout_context_menu).setItemLayoutId(R.layout.layout_context_menu_item);

        contextMenu.addItem(0, null, "Success");
        contextMenu.addItem(1, null, "Choose Verification Auto");
        contextMenu.addItem(2, null, "Choose Verification SMS");
        contextMenu.addItem(3, null, "Verify SMS");
        contextMenu.addItem(4, null, "Verify SMS With Out Resend");
        contextMenu.addItem(10, null, "Temp Error");
        contextMenu.addItem(11, null, "Permanent Error");
        contextMenu.addItem(12, null, "Service Unavailable");
        contextMenu.addItem(13, null, "Max Attempt Reached");
        contextMenu.addItem(14, null, "Time Out");
        contextMenu.addItem(20, null, "Custom Error");
        contextMenu.addItem(30, null, "Invalid Phone");
        contextMenu.addItem(31, null, "Invalid Country Code");
        contextMenu.addItem(32, null, "Invalid Verify Code");
        contextMenu.addItem(33, null, "Phone Already Used");
        contextMenu.addItem(34, null, "Phone Cooldown");
        contextMenu.addItem(35, null, "Phone Not Trusted");
        contextMenu.addItem(36, null, "Invalid verify token");

        // A failure to show the menu is logged and clears contextMenu so the next tap can retry.
        try {
            contextMenu.show(activity, btnDevOption, 0, 0);
        } catch (Exception e) {
            contextMenu = null;
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Wraps the country row: the selection is stored as the tag of the row's root view, and the
     * value container holds either a country view or the hint text.
     */
    private class CountryPanel {
        private View panelView;
        private TextView headerText;
        private TextView hintText;
        private LinearLayout valueContainer;

        CountryPanel(View view) {
            panelView = view;
            headerText = (TextView) panelView.findViewById(R.id.txtCountryHeader);
            hintText = (TextView) panelView.findViewById(R.id.txtCountryHint);
            valueContainer = (LinearLayout) panelView.findViewById(R.id.pnlCountryValue);
        }

        void setHeader(String text) {
            headerText.setText(text);
        }

        void setTag(Object tag) {
            panelView.setTag(tag);
        }

        Object getTag() {
            return panelView.getTag();
        }

        /**
         * A non-null view replaces the container's content. With null, the hint is re-added only
         * if it is detached, because adding a view that already has a parent throws
         * IllegalStateException; its text depends on whether the code field has text.
         */
        void setValueView(View view) {
            if (view != null) {
                valueContainer.removeAllViews();
                valueContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                if (hintText.getParent() == null) {
                    valueContainer.removeAllViews();
                    valueContainer.addView(hintText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                if (phoneCodeInput.getText().length() > 0)
                    hintText.setText(ProgramHelper.getString(R.string.wrong_country_code));
                else
                    hintText.setText(ProgramHelper.getString(R.string.select_country));
            }
        }

        int getValueId() {
            return valueContainer.getId();
        }

        public void setClickListener(View.OnClickListener onClickListener) {
            valueContainer.setOnClickListener(onClickListener);
        }
    }
}
