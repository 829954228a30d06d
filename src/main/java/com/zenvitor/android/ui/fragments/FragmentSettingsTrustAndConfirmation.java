/*
 * Drives a settings screen that shows how far the user's email, phone and identity document are
 * verified, plus an overall trust score. In onViewCreated, findViews binds a controller to each
 * layout view, then setupViews fills in static text and listeners. refreshViews re-reads the
 * cached ProfileUpdate on every resume and on each onResult, and restyles each row from its status
 * code 0 to 5. A status comes from the profile unless an override, chosen in a long-press status
 * menu, replaces it. Taps on a row's provide, menu and details controls lead to verification
 * launches, context popups or a rejection dialog; the dialogContainer and contextMenu fields stop
 * a second tracked dialog or popup from opening. Results reach the host as integer event ids
 * through its IEventListener, and onStop sets three bits in the profile flags.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.controllers.ButtonItemHolder;
import com.zenvitor.android.controllers.ProfileFieldController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.TrustScoreController;
import com.zenvitor.android.entities.profile.ProfileLabels;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileLabels2;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProfileFlags;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityVerifyDocument;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.travel.android.R;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for the back button, the long-click listener for the three field
 * rows, and the ProvideListener for their provide, menu and details controls; as an IEventListener
 * it ignores incoming events and only keeps the host listener it reports to.
 */
public class FragmentSettingsTrustAndConfirmation extends HPFragment implements View.OnClickListener, View.OnLongClickListener, IEventListener, IFragmentBaseExtended, ProfileFieldController.ProvideListener {

    private TextView headerText;
    private View backButton;
    /**
     * Each row controller wraps one included layout, and its getItemId is what every click
     * callback compares view ids against to tell the three rows apart.
     */
    private ProfileFieldController phoneView;
    private ProfileFieldController emailView;
    private ProfileFieldController documentView;
    private FieldRow aboutTrustView;
    private TrustScoreController trustLevelView;
    private ButtonItemHolder aboutVerifyView;

    /**
     * Host callback; every outgoing event passes this fragment as sender plus an integer id, and
     * each send checks for null, so events are dropped while no listener is set.
     */
    private IEventListener listener;
    /**
     * Non-null while a rejection-reason dialog or a "not supported" notice is showing; its dismiss
     * listener clears it, and callers check it so a second tracked dialog is not opened on top.
     */
    private DialogContainer dialogContainer;
    /**
     * Holds the one open popup; each show method returns early while it is non-null, and it is
     * reset to null on dismiss, when no items were added, or when show throws.
     */
    private ContextMenuPopup contextMenu;

    /**
     * When non-null, each override replaces the matching profile status in getPhoneStatus,
     * getEmailStatus or getDocumentStatus; only showStatusMenu sets or clears them.
     */
    private Integer phoneStatusOverride = null;
    private Integer emailStatusOverride = null;
    private Integer documentStatusOverride = null;

    private Typeface boldTypeface;
    /**
     * Creates the typeface on the first call and returns the cached instance afterwards, so every
     * summary styled by the update methods shares one object.
     */
    public Typeface getBoldTypeface() {
        if (boldTypeface == null)
            boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        return boldTypeface;
    }

    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.fragment_settings_trustandconfirmation, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findViews must run before setupViews, because setupViews dereferences every controller
        // that findViews creates; both rely on getView(), which is non-null from this callback on.
        super.onViewCreated(view, savedInstanceState);
        findViews();
        setupViews();
    }

    @Override
    public void onEvent(Object sender, int eventId, Object data) {
    }

    @Override
    public void setEventListener(IEventListener listener)  {
        this.listener = listener;
    }

    //region Initialization
    private void findViews() {
        // Each controller wraps the included view with the matching id; any id missing from the
        // layout would leave a null view for its controller.
        headerText = ((TextView)getView().findViewById(R.id.txtHeader));
        backButton = getView().findViewById(R.id.btnBack);
        emailView = new ProfileFieldController(getView().findViewById(R.id.viewEmail));
        phoneView= new ProfileFieldController(getView().findViewById(R.id.viewPhone));
        documentView = new ProfileFieldController(getView().findViewById(R.id.viewDocument));
        aboutTrustView = new FieldRow(getView().findViewById(R.id.viewAboutTrust));
        trustLevelView = new TrustScoreController(getView().findViewById(R.id.viewTrustLevel));
        aboutVerifyView = new ButtonItemHolder(getView().findViewById(R.id.viewAboutVerify));
    }

    private void setupViews() {
        headerText.setText(ProgramHelper.getString(R.string.trust_and_confirmation));
        backButton.setOnClickListener(this);

        // Each row gets an icon, a placeholder value and both listeners here; refreshViews later
        // replaces the placeholder with profile data.
        phoneView.setIcon(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_phone)));
        phoneView.setValue(ProgramHelper.getString(R.string.phone_number));
        phoneView.setLongClickListener(this);
        phoneView.setListener(this);
        emailView.setIcon(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_change_email)));
        emailView.setValue(ProgramHelper.getString(R.string.email));
        emailView.setLongClickListener(this);
        emailView.setListener(this);
        documentView.setIcon(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_document)));
        documentView.setValue(ProgramHelper.getString(R.string.document));
        documentView.setLongClickListener(this);
        documentView.setListener(this);

        // The trust explanation row shows only its value text, centred and wrapping over as many
        // lines as it needs.
        aboutTrustView.setValueTypeface(Typeface.DEFAULT_BOLD);
        aboutTrustView.setHeaderVisible(false);
        aboutTrustView.setValueText(ProgramHelper.getString(R.string.my_trust_level));
        aboutTrustView.setValueAlignment(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        aboutTrustView.setContentWrap(true);
        aboutTrustView.setValueMaxLines(Integer.MAX_VALUE);

        aboutVerifyView.setButtonPadding(0);
        aboutVerifyView.setDividerVisible(false);
        aboutVerifyView.setButtonText(ProgramHelper.getString(R.string.why_verify_my_account));
        aboutVerifyView.setButtonBackground(R.drawable.skin_btn_green);
        // The button opens a fixed help page in an external browser through openUrl.
        aboutVerifyView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("http://www.verifyapp.example/external/tut-about-verification-and-trust/");
            }
        });
    }
    //endregion

    //region private helper functions
    private void openUrl(String _url) {
        // Uses the program controller's current activity rather than getActivity(); when there is
        // none, the call does nothing.
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity != null) {
            BrowserIntent browserIntent = new BrowserIntent(activity);
            browserIntent.setUrl(_url);
            // The page opens in external mode with a back button; the intent is started from this
            // fragment, then the activity's pending transition is overridden.
            browserIntent.setOpenExternal(true);
            browserIntent.setShowBackButton(true);
            startActivity(browserIntent.getIntent());
            activity.overridePendingTransition(-1, -1);
        }
    }
    //endregion

    @Override
    public int getFragmentType() {
        // Identifies this page to the settings navigation by the integer value of the enum entry.
        return ActivityNavigationSettings.SettingsPage.TRUST_AND_CONFIRMATION.getValue();
    }

    @Override
    public void onResult(Object data) {
        // data must be a ProfileUpdate or the cast throws; the record becomes the cache that every
        // later refresh and menu reads, and the screen is redrawn at once.
        setCachedRecord((ProfileUpdate)data);
        refreshViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs an analytics event and redraws, so a status that changed while a
        // verification activity was open shows on return.
        AnalyticsTracker.logEvent("Show Account Manage");
        refreshViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key is consumed and reported as close event 0; any other key returns false so
        // the host can handle it.
        if((keyCode == KeyEvent.KEYCODE_BACK)) {
            handled = true;
            notifyClose();
        }
        return handled;
    }

    private void refreshViews() {
        // documentView is set in findViews, so null here means the views are not bound yet (for
        // example, onResult arrived first); the method then returns without reading the profile.
        if (documentView == null)
            return;

        ProfileUpdate profile = getCachedRecord();
        // computeScore runs before updateEmailStatus, which can set bit 0x80 on the same record,
        // so that change only reaches the score on a later refresh.
        int trustLevel = ProfileHelper.computeScore(profile);
        trustLevelView.setLevel(trustLevel);
        updateEmailStatus(profile);
        updatePhoneStatus(profile);
        updateDocumentStatus(profile);
    }

    //region View.OnClickListener
    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener; the id check keeps any other view
        // from closing the page.
        if (view.getId() == backButton.getId()) {
            notifyClose();
        }
    }
    //endregion

    private void notifyClose() {
        // Event 0 asks the host to close this page; with no listener set, nothing happens.
        if (listener != null)
            listener.onEvent(this, 0, null);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Sets the 0x80, 0x40 and 0x100 flags and reports a change to the listener
        ProfileUpdate cacheRecord = getCachedRecord();
        // Runs on every stop, including when another activity, such as a verification screen,
        // covers this one.
        if (cacheRecord != null) {
            int flags = cacheRecord.getFlags();
            // Example: flags 0x80 become 0x1C0 after the three checks; that differs from
            // getFlags(), so the record is updated and event 3 is sent. If 0x1C0 is already set,
            // nothing changes and no event is sent.
            if ((flags & 0x80) == 0)
                flags |= 0x80;
            if ((flags & 0x40) == 0)
                flags |= 0x40;
            if ((flags & 0x100) == 0)
                flags |= 0x100;
            if (cacheRecord.getFlags() != flags) {
                cacheRecord.setFlags(flags);
                if (listener != null)
                    listener.onEvent(this, 3, null);
            }
        }
    }

    //region Email
    private void updateEmailStatus(ProfileUpdate _profile) {
        // The status may come from emailStatusOverride instead of the profile.
        int status = getEmailStatus(_profile);
        // When the email is verified (status 1) and the count is positive, bit 0x80 is set on the
        // cached record and the badge count is forced to 0. Otherwise the badge shows the count,
        // hidden at 0. Example: count 2 with status 1 hides the badge; count 2 with status 0 shows
        // "2".
        int missingField = ProfileFlags.countMissingFlag128(_profile, getProfile());
        if (missingField > 0 && status == 1) {
            _profile.setFlags(_profile.getFlags() | 0x80);
            missingField = 0;
        }
        emailView.setBadgeText(String.valueOf(missingField), missingField > 0);
        String email = _profile.getEmail();
        // A null or empty email shows the placeholder label in black; a stored address shows in
        // violet.
        if (TextUtils.isEmpty(email)) {
            emailView.setValue(ProgramHelper.getString(R.string.email));
            emailView.setValueResource(ProgramHelper.getColor(R.color.lrp_black1));
        } else {
            emailView.setValue(email);
            emailView.setValueResource(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_violet2));
        }
        // All three optional controls are hidden first, so each case only turns on what it needs;
        // a status outside 0 to 5 leaves them hidden and keeps the previous summary.
        emailView.setProvideVisible(false);
        emailView.setVerifyVisible(false);
        emailView.setMenuVisible(false);
        switch (status) {
            // Status 0 is the only unverified case that also shows the menu button, whose popup
            // offers both verify and change.
            case 0:
                emailView.setMenuVisible(true);
                emailView.setSummary(ProgramHelper.getString(R.string.not_verified));
                emailView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(R.color.lrp_gray3));
                emailView.setVerifyVisible(true);
                emailView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_not_verified));
                break;
            case 2:
                emailView.setVerifyVisible(true);
                emailView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_not_verified));
                emailView.setSummary(ProgramHelper.getString(R.string.not_verified));
                emailView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(R.color.lrp_gray3));
                break;
            case 4:
                emailView.setVerifyVisible(true);
                emailView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_not_verified));
                emailView.setSummary(ProgramHelper.getString(R.string.not_verified));
                emailView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(R.color.lrp_gray3));
                break;
            // Status 5 uses the "wrong" icon and a red summary; statuses 2 and 4 look the same as
            // 0 but without the menu button.
            case 5:
                emailView.setVerifyVisible(true);
                emailView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_wrong));
                emailView.setSummary(ProgramHelper.getString(R.string.not_verified));
                emailView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_red1));
                break;
            // Status 3 replaces any stored email with the placeholder label, shows the provide
            // control and clears the summary.
            case 3:
                emailView.setValue(ProgramHelper.getString(R.string.email));
                emailView.setProvideVisible(true);
                emailView.setSummary("");
                break;
            // Verified: the menu button appears (its popup offers only change), with a green
            // summary.
            case 1:
                emailView.setMenuVisible(true);
                emailView.setVerifyVisible(true);
                emailView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_verified));
                emailView.setSummary(ProgramHelper.getString(R.string.verified));
                emailView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_green3));
                break;
        }
    }

    private int getEmailStatus(ProfileUpdate _profile) {
        // A non-null override wins, so a value picked in showStatusMenu persists across refreshes
        // until OFF is chosen.
        if (emailStatusOverride != null)
            return emailStatusOverride;
        return _profile.getEmailStatus();
    }
    //endregion

    //region Phone
    private void updatePhoneStatus(ProfileUpdate _profile) {
        // Unlike the email row, the phone badge is never cleared by status; it shows whenever the
        // count is positive.
        int missingField = ProfileFlags.countMissingFlag64(_profile, getProfile());
        phoneView.setBadgeText(String.valueOf(missingField), missingField > 0);
        ProfileLabels labels = _profile.getPhoneLabels();
        // A null label set, or one whose isLabelled() is true, shows the placeholder; otherwise
        // both labels are formatted into the displayed number.
        if (labels == null || labels.isLabelled()) {
            phoneView.setValue(ProgramHelper.getString(R.string.phone_number));
            phoneView.setValueResource(ProgramHelper.getColor(R.color.lrp_black1));
        } else {
            phoneView.setValue(PhoneUtils.formatPhone(null, labels.getLabelA(), labels.getLabelB()));
            phoneView.setValueResource(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_violet2));
        }

        phoneView.setProvideVisible(false);
        phoneView.setVerifyVisible(false);
        phoneView.setMenuVisible(false);
        int status = getPhoneStatus(_profile);
        // Statuses 0, 2, 3, 4 and 5 show the provide control so verification can be started again;
        // only verified (1) hides it. No phone status shows the menu button.
        switch (status) {
            case 0:
                phoneView.setSummary("");
                phoneView.setProvideVisible(true);
                break;
            case 3:
                phoneView.setProvideVisible(true);
                phoneView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_missing));
                // The format string is filled with the text "5".
                phoneView.setSummary(String.format(ProgramHelper.getString(R.string.disabled_for_mask_minutes), String.valueOf(5)));
                phoneView.setVerifyVisible(true);
                phoneView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_red1));
                break;
            case 2:
                phoneView.setProvideVisible(true);
                phoneView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_not_verified));
                phoneView.setVerifyVisible(true);
                phoneView.setSummary(ProgramHelper.getString(R.string.phone_not_exist));
                phoneView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(R.color.lrp_gray3));
                break;
            case 1:
                phoneView.setVerifyVisible(true);
                phoneView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_verified));
                phoneView.setSummary(ProgramHelper.getString(R.string.verified));
                phoneView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_green3));
                break;
            case 4:
                phoneView.setProvideVisible(true);
                phoneView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_missing));
                phoneView.setVerifyVisible(true);
                phoneView.setSummary(ProgramHelper.getString(R.string.someones_phone));
                phoneView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_red1));
                break;
            case 5:
                phoneView.setProvideVisible(true);
                phoneView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_wrong));
                phoneView.setVerifyVisible(true);
                phoneView.setSummary(ProgramHelper.getString(R.string.wrong));
                phoneView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_red1));
                break;
        }
    }

    private int getPhoneStatus(ProfileUpdate _profile) {
        if (phoneStatusOverride != null)
            return phoneStatusOverride;
        return _profile.getPhoneStatus();
    }
    //endregion

    //region Document Verification
    private void updateDocumentStatus(ProfileUpdate _profile) {
        // The badge follows the same rule as the phone row, with the count taken from
        // countMissingFlag256.
        int missingField = ProfileFlags.countMissingFlag256(_profile, getProfile());
        documentView.setBadgeText(String.valueOf(missingField), missingField > 0);
        documentView.setDetailsVisible(false);
        documentView.setProvideVisible(false);
        documentView.setVerifyVisible(false);
        documentView.setMenuVisible(false);
        // Any non-zero status shows the document type in violet: types 1, 2, 4 and 8 get specific
        // labels, and any other type falls back to the generic one. Example: status 2 with type 4
        // shows the driver licence label, the review icon and the waiting summary.
        int status = getDocumentStatus(_profile);
        int docType = _profile.getDocumentType();
        if (status != 0) {
            documentView.setValueResource(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_violet2));
            if (docType == 1)
                documentView.setValue(ProgramHelper.getString(R.string.identity_card));
            else if (docType == 2)
                documentView.setValue(ProgramHelper.getString(R.string.passport));
            else if (docType == 4)
                documentView.setValue(ProgramHelper.getString(R.string.driver_license));
            else if (docType == 8)
                documentView.setValue(ProgramHelper.getString(R.string.others));
            else
                documentView.setValue(ProgramHelper.getString(R.string.document));
        } else {
            documentView.setValueResource(ProgramHelper.getColor(R.color.lrp_black1));
            documentView.setValue(ProgramHelper.getString(R.string.document));
        }
        switch (status) {
            // Only status 0 offers provide; statuses 3, 4 and 5 instead show details (the
            // rejection dialog) and the menu (provide again, or ask a question).
            case 0:
                documentView.setProvideVisible(true);
                documentView.setSummary("");
                break;
            case 1:
                documentView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_verified));
                documentView.setVerifyVisible(true);
                documentView.setSummary(ProgramHelper.getString(R.string.verified));
                documentView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_green3));
                break;
            case 2:
                documentView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_review));
                documentView.setVerifyVisible(true);
                documentView.setSummary(ProgramHelper.getString(R.string.waiting_for_review));
                documentView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(R.color.lrp_gray3));
                break;
            case 3:
                documentView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_rejected));
                documentView.setVerifyVisible(true);
                documentView.setSummary(ProgramHelper.getString(R.string.your_doc_has_been_rejected));
                documentView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_red1));
                documentView.setDetailsVisible(true);
                documentView.setMenuVisible(true);
                break;
            case 4:
                documentView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_missing));
                documentView.setVerifyVisible(true);
                documentView.setSummary(ProgramHelper.getString(R.string.your_doc_has_been_requires_attention));
                documentView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_red1));
                documentView.setDetailsVisible(true);
                documentView.setMenuVisible(true);
                break;
            case 5:
                documentView.setVerifyImage(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_status_wrong));
                documentView.setVerifyVisible(true);
                documentView.setSummary(ProgramHelper.getString(R.string.your_doc_is_wrong));
                documentView.setSummaryStyle(getBoldTypeface(), ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_red1));
                documentView.setDetailsVisible(true);
                documentView.setMenuVisible(true);
                break;
        }
    }

    private int getDocumentStatus(ProfileUpdate _profile) {
        // Same override rule as the email and phone rows.
        if (documentStatusOverride != null)
            return documentStatusOverride;
        return _profile.getDocumentStatus();
    }
    //endregion

    //region ContextMenu
    private void onLoading(boolean loading) {
        // Sent as event 4 with a Boolean payload: true before the user lookup starts and false
        // once it returns.
        if (listener != null)
            listener.onEvent(this, 4, loading);
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on any of the three rows opens the status override menu, anchored at that
        // row's menu view; any other view is not consumed.
        boolean consumed = true;
        if(view.getId() == emailView.getItemId()) {
            showStatusMenu(emailView.getMenuView());
        } else if(view.getId() == phoneView.getItemId()) {
            showStatusMenu(phoneView.getMenuView());
        } else if(view.getId() == documentView.getItemId()) {
            showStatusMenu(documentView.getMenuView());
        } else {
            consumed = false;
        }
        return consumed;
    }

    //region ProfileFieldController.ProvideListener
    @Override
    public void onProvideClick(View view) {
        // Routes a provide tap to the verification flow of whichever row owns the view id; an
        // unmatched id is ignored.
        if (view.getId() == emailView.getItemId()) {
            startEmailVerification();
        } else if (view.getId() == phoneView.getItemId()) {
            startPhoneVerification();
        } else if (view.getId() == documentView.getItemId()) {
            startDocumentVerification();
        }
    }

    @Override
    public void onMenuClick(View view, View targetView) {
        // The phone branch leads to an empty method, so only the email and document rows open
        // popups from their menu button.
        if (view.getId() == emailView.getItemId()) {
            showEmailMenu(targetView);
        } else if (view.getId() == phoneView.getItemId()) {
            showPhoneMenu(targetView);
        } else if (view.getId() == documentView.getItemId()) {
            showDocumentMenu(targetView);
        }
    }

    @Override
    public void onDetailsClick(View view) {
        // Only the document row reacts to a details tap; the email and phone branches are empty.
        if (view.getId() == emailView.getItemId()) {
        } else if (view.getId() == phoneView.getItemId()) {
        } else if (view.getId() == documentView.getItemId()) {
            showRejectionReason();
        }
    }
    //endregion

    //region start functions
    private void showRejectionReason()  {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        // Nothing opens without a current activity or while another tracked dialog is visible.
        if (activity == null || dialogContainer != null)
            return;

        ProfileUpdate profile = getCachedRecord();
        int docStatus = getDocumentStatus(profile);
        // A reason is only shown for statuses 3, 4 and 5, the same statuses for which the document
        // row shows its details control.
        if (docStatus != 3 && docStatus != 4 && docStatus != 5)
            return;

        ProfileLabels2 reason = profile.getRejectionReason();
        if (reason == null)
            return;

        // The dialog shows the reason's title with an OK button and a second button that restarts
        // document verification; the stored container makes repeated taps do nothing until it is
        // dismissed.
        dialogContainer = Dialogs.showDialog(activity,
                ProgramHelper.getString(R.string.reason),
                reason.getTitle(),
                ProgramHelper.getString(R.string.ok), null,
                null, null, ProgramHelper.getString(R.string.try_again),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDocumentVerification();
                    }
                });
        // Clearing the field on dismiss lets the next tracked dialog open.
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogContainer = null;
            }
        });
    }

    private void startEmailVerification() {
        // When checkConnection(true) returns true the attempt ends; all three start methods open
        // with this check, then the activity check, then the addListener check, in that order.
        if (ProgramHelper.getProgramController().checkConnection(true))
            return;

        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        // When addListener(null) returns false, a generic error dialog is shown; it is not stored
        // in dialogContainer, so it does not block later dialogs.
        if (!VersionInfoHandler.instance.addListener(null)) {
            Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.sorry_cant_access_content_at_the_moment),
                    ProgramHelper.getString(R.string.ok), null,
                    null, null, null, null);
            return;
        }

        // With flag 512 set, the "not supported in your country" notice is shown, but only if no
        // tracked dialog is open; past these checks this method starts nothing.
        if (VersionInfoHandler.instance.hasFlag(512) && dialogContainer == null) {
            dialogContainer = Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.sorry_this_feature_is_not_supported_in_your_country),
                    ProgramHelper.getString(R.string.ok), null,
                    null, null, null, null);
            dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogContainer = null;
                }
            });
        }
    }

    private void startDocumentVerification() {
        if (ProgramHelper.getProgramController().checkConnection(true))
            return;

        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        if (!VersionInfoHandler.instance.addListener(null)) {
            Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.sorry_cant_access_content_at_the_moment),
                    ProgramHelper.getString(R.string.ok), null,
                    null, null, null, null);
            return;
        }

        // Flag 256 blocks document verification: the notice is shown if no tracked dialog is open,
        // and the method returns either way.
        if (VersionInfoHandler.instance.hasFlag(256)) {
            if (dialogContainer == null) {
                dialogContainer = Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.sorry_this_feature_is_not_supported_in_your_country),
                        ProgramHelper.getString(R.string.ok), null,
                        null, null, null, null);
                dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogContainer = null;
                    }
                });
            }
            return;
        }

        // The host settings activity is asked to reload the profile before the verification
        // activity starts.
        hideSettingsNavigation();
        activity.startActivity(new Intent(activity, ActivityVerifyDocument.class));
        activity.overridePendingTransition(-1, -1);
    }

    private void startPhoneVerification() {
        if (ProgramHelper.getProgramController().checkConnection(true))
            return;

        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        if (!VersionInfoHandler.instance.addListener(null)) {
            Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.sorry_cant_access_content_at_the_moment),
                    ProgramHelper.getString(R.string.ok), null,
                    null, null, null, null);
            return;
        }

        // Flag 128 blocks phone verification in the same way.
        if (VersionInfoHandler.instance.hasFlag(128)) {
            if (dialogContainer == null) {
                dialogContainer = Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.sorry_this_feature_is_not_supported_in_your_country),
                        ProgramHelper.getString(R.string.ok), null,
                        null, null, null, null);
                dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogContainer = null;
                    }
                });
            }
            return;
        }

        // The attach-phone session is reset before ActivityVerifyPhone starts, so the new screen
        // begins from a reset session.
        getProfile().getRoster().getAttachPhone().getSession().reset();
        hideSettingsNavigation();
        activity.startActivity(new Intent(activity, ActivityVerifyPhone.class));
        activity.overridePendingTransition(-1, -1);
    }

    private void hideSettingsNavigation() {
        // Acts only when the host is ActivityNavigationSettings; any other host, or none, skips
        // the reload.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ActivityNavigationSettings)
            ((ActivityNavigationSettings)activity).requestProfileReload();
    }
    //endregion

    //region private function showContextMenu
    private void showPhoneMenu(View _targetView) {
        // The phone field has no menu.
    }

    /**
     * Same guards as the other popups: a current activity is needed and no popup may be open.
     */
    private void showEmailMenu(View _targetView) {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null || contextMenu != null)
            return;

        // Item 0 logs an analytics action and sends event 2; item 1 sends event 1. Both need a
        // listener and are dropped without one.
        contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onItemSelected(int id) {
                if (id == 0) {
                    if (listener != null) {
                        Map<String, String> properties = new HashMap<String, String>();
                        properties.put("Action", "Verify Email");
                        AnalyticsTracker.logEventWithParams("Action Tab Settings", properties);
                        listener.onEvent(FragmentSettingsTrustAndConfirmation.this, 2, null);
                    }
                } else if (id == 1) {
                    if (listener != null)
                        listener.onEvent(FragmentSettingsTrustAndConfirmation.this, 1, null);
                }
            }

            @Override
            public void onMenuDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menu2)
           .setItemLayoutId(R.layout.layout_context_menu_item2);
        ProfileUpdate profile = getCachedRecord();
        int status = getEmailStatus(profile);
        // Status 0 gets verify and change, status 1 gets change only, and any other status leaves
        // the popup empty, so it is discarded without being shown.
        boolean canVerify = status == 0;
        if (canVerify)
            contextMenu.addItem(0, R.drawable.ic_content_verify, ProgramHelper.getString(R.string.verify_email));
        if (canVerify || status == 1)
            contextMenu.addItem(1, R.drawable.ic_content_correct, ProgramHelper.getString(R.string.change_email));
        if (contextMenu.isEmpty()) {
            contextMenu = null;
        } else {
            // If show throws, the field is cleared so later menus are not blocked, and the error
            // is logged.
            try {
                contextMenu.show(activity, _targetView, 0, 0);
            } catch (Exception ex) {
                contextMenu = null;
                AppLogger.logUntaggedError(ex);
            }
        }
    }

    private void showDocumentMenu(View _targetView) {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null || contextMenu != null)
            return;

        // Item 0 looks up a user named by the rejection reason's subtitle and opens a chat with
        // them; item 1 restarts document verification.
        contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onItemSelected(int id) {
                if (id == 0) {
                    if (ProgramHelper.getProgramController().checkConnection(true))
                        return;

                    // The reason is read from the cache again at selection time, so a record that
                    // onResult replaced while the popup was open is the one used; a missing reason
                    // or an empty subtitle ends the action.
                    ProfileLabels2 profile = getCachedRecord().getRejectionReason();
                    if (profile == null)
                        return;
                    final String username = profile.getSubtitle();
                    if (TextUtils.isEmpty(username))
                        return;

                    // Loading event 4 is sent before the background lookup and is turned off in
                    // onPostExecute whether or not a user was found.
                    onLoading(true);
                    new AsyncTask<String, Integer, ProfileView>() {
                        @Override
                        protected ProfileView doInBackground(String... params) {
                            // Runs on ThreadPools.executor, with the subtitle as its only
                            // parameter.
                            return getProfile().getSettings().getUserRepository().findUser(params[0]);
                        }

                        @Override
                        protected void onPostExecute(ProfileView result) {
                            super.onPostExecute(result);
                            onLoading(false);
                            // The activity is fetched again after the lookup, because the one from
                            // menu creation may no longer be current; with none, the result is
                            // dropped.
                            Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
                            if (activity == null)
                                return;
                            if (result != null) {
                                ChatRoomIntent intent = new ChatRoomIntent(activity);
                                intent.setUser(result);
                                activity.startActivity(intent.getIntent());
                            } else {
                                Toast.makeText(ProgramHelper.getAppContext(),
                                    ProgramHelper.getString(R.string.oops_something_broke_contact_support),
                                    Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.executeOnExecutor(ThreadPools.executor, username);
                } else if (id == 1) {
                    startDocumentVerification();
                }
            }

            @Override
            public void onMenuDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menu2)
          .setItemLayoutId(R.layout.layout_context_menu_item2);
        ProfileUpdate profile = getCachedRecord();
        int status = getDocumentStatus(profile);
        // Only statuses 3, 4 and 5 get items: "provide again" always, and the question item only
        // when the reason has a non-empty subtitle to look up. Any other status leaves an empty
        // popup that is never shown.
        if (status == 3
                || status == 4
                || status == 5) {
            contextMenu.addItem(1, R.drawable.ic_content_correct, ProgramHelper.getString(R.string.provide_doc_again));
            ProfileLabels2 profileLabels = getCachedRecord().getRejectionReason();
            if (profileLabels != null && !TextUtils.isEmpty(profileLabels.getSubtitle())) {
                contextMenu.addItem(0, R.drawable.ic_content_support, ProgramHelper.getString(R.string.have_a_question));
            }
        }
        if (contextMenu.isEmpty()) {
            contextMenu = null;
        } else {
            try {
                contextMenu.show(activity, _targetView, 0, 0);
            } catch (Exception ex) {
                contextMenu = null;
                AppLogger.logUntaggedError(ex);
            }
        }
    }

    // Overrides the displayed status of a field; -1 removes the override.
    private void showStatusMenu(final View view) {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        // Also requires getSession().getSettings().isEnabled(); when that is false, the long press
        // is still consumed but nothing shows.
        if (activity == null || contextMenu != null || !getSession().getSettings().isEnabled())
            return;

        contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onItemSelected(int id) {
                // Picking an item stores its id as the row's override, or clears the override for
                // -1, then redraws all rows. Example: long-press the email row and pick 5, and
                // that row renders as status 5 until OFF is picked.
                if(view.getId() == emailView.getItemId()) {
                    if (id == -1)
                        emailStatusOverride = null;
                    else
                        emailStatusOverride = id;
                    refreshViews();
                } else if(view.getId() == phoneView.getItemId()) {
                    if (id == -1)
                        phoneStatusOverride = null;
                    else
                        phoneStatusOverride = id;
                    refreshViews();
                } else if(view.getId() == documentView.getItemId()) {
                    if (id == -1)
                        documentStatusOverride = null;
                    else
                        documentStatusOverride = id;
                    refreshViews();
                }
            }

            @Override
            public void onMenuDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menu2)
          .setItemLayoutId(R.layout.layout_context_menu_item2);

        // The item ids 0 to 5 are the same status codes the update switches handle, so each choice
        // maps to one case there.
        if(view.getId() == emailView.getItemId()) {
            contextMenu.addItem(-1, null, "OFF");
            contextMenu.addItem(0, null, "EMAIL_NOT_VERIFIED");
            contextMenu.addItem(1, null, "EMAIL_APPROVED");
            contextMenu.addItem(2, null, "EMAIL_DOES_NOT_EXIST");
            contextMenu.addItem(3, null, "EMAIL_BASED_ON_PHONE");
            contextMenu.addItem(4, null, "EMAIL_SOMEONES_EMAIL");
            contextMenu.addItem(5, null, "EMAIL_WRONG");
        } else if(view.getId() == phoneView.getItemId()) {
            contextMenu.addItem(-1, null, "OFF");
            contextMenu.addItem(0, null, "PHONE_NONE");
            contextMenu.addItem(1, null, "PHONE_APPROVED");
            contextMenu.addItem(2, null, "PHONE_DOES_NOT_EXIST");
            contextMenu.addItem(3, null, "PHONE_DISABLED");
            contextMenu.addItem(4, null, "PHONE_SOMEONES_PHONE");
            contextMenu.addItem(5, null, "PHONE_WRONG");
        } else if(view.getId() == documentView.getItemId()) {
            contextMenu.addItem(-1, null, "OFF");
            contextMenu.addItem(0, null, "DOC_NONE");
            contextMenu.addItem(1, null, "DOC_APPROVED");
            contextMenu.addItem(2, null, "DOC_WAITING_FOR_REVIEW");
            contextMenu.addItem(3, null, "DOC_REJECTED");
            contextMenu.addItem(4, null, "DOC_REQUIRE_ATTENTION");
            contextMenu.addItem(5, null, "DOC_WRONG");
        }

        if (contextMenu.isEmpty()) {
            contextMenu = null;
        } else {
            try {
                contextMenu.show(activity, view, 0, 0);
            } catch (Exception ex) {
                contextMenu = null;
                AppLogger.logUntaggedError(ex);
            }
        }
    }
    //endregion

    //endregion
}
