/*
 * Runs the account management settings screen. onViewCreated first wraps the inflated child views
 * in row holders (initViews) and then sets their text, icons and click handlers (bindViews).
 * refreshValues fills the rows from the cached ProfileUpdate record, which onDataChanged replaces,
 * and from the profile's details. Row clicks go to the registered listener. The nickname editor
 * sends changes through the profile notifier and receives the results in nicknameListener, which
 * is registered only between onResume and onPause. Account deletion runs as a chain of dialogs, a
 * reason prompt and then a final confirmation, followed by a background request; each dialog field
 * doubles as a guard against stacking a second copy.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IntentHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.rest.response.Response;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.ButtonItemHolder;
import com.zenvitor.android.controllers.NicknameItemHolder;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.TrustScoreController;
import com.zenvitor.android.controllers.ValueItemHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.NickNameCheck;
import com.zenvitor.android.entities.profile.ChangeListener;
import com.zenvitor.android.entities.profile.ProfileNotifier;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProfileFlags;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.rest.request.DeleteAccountRequest;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Account management settings page. Each action is reported through
 * eventListener.onEvent(this, code, data). The codes are: 0 back, 1 change password, 2 trust
 * screens, 3 deletion busy (true, then false), 4 flags changed on stop, 5 star user. If no
 * listener is set, these actions do nothing.
 */
public class FragmentSettingsAccountManagement2 extends HPFragment implements android.view.View.OnClickListener, IEventListener, IFragmentBaseExtended {

    /**
     * Set in onCreateView and read only there; refreshValues gets its inflater from the back
     * button's context instead.
     */
    private LayoutInflater layoutInflater;
    /**
     * Target of every event code sent by this page. It stays null until setEventListener is
     * called, and each dispatch checks for null first.
     */
    private IEventListener eventListener;

    private View backButton;
    private TextView headerText;
    private FieldRow accountIdRow;
    private NicknameItemHolder nicknameRow;
    private ValueItemHolder changePasswordRow;
    private ValueItemHolder trustRow;
    private TrustScoreController trustLevelRow;
    private ButtonItemHolder deleteButton;
    private FieldRow aboutRow;
    private ValueItemHolder starUserRow;
    /**
     * Non-null only while the restricted-action dialog is open. Its dismiss listener clears it, so
     * a repeated tap on delete cannot open a second copy.
     */
    private DialogContainer accountRestrictedDialog;
    /**
     * Shared by the delete-reason input dialog and the star user info dialogs. While one of them
     * is open, confirmDeleteAccount refuses to start.
     */
    private DialogContainer infoDialog;
    /**
     * Non-null while the last delete confirmation is open. Both confirmDeleteAccount and
     * showFinalDeleteConfirmation check it before opening anything.
     */
    private DialogContainer finalDeleteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated with a null parent, so the view is not attached here; the fragment machinery
        // adds the returned view to the container.
        return layoutInflater.inflate(R.layout.fragment_settings_accountmanagement, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before bindViews, because bindViews dereferences every holder it
        // creates. Both rely on getView(), which is non-null only after onCreateView has returned.
        initViews();
        bindViews();
    }

    /**
     * Incoming events are ignored; the interface is implemented only so this page can be wired as
     * a listener.
     */
    @Override
    public void onEvent(Object source, int operation, Object data) {
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed, so the host handles back and other
        // keys.
        return false;
    }

    @Override
    public void setEventListener(IEventListener listener) {
        this.eventListener = listener;
    }

    private void initViews() {
        // Each holder wraps a child found by id in the inflated layout; an id missing from the
        // layout would give the holder a null view.
        headerText = (TextView) getView().findViewById(R.id.txtHeader);
        backButton = getView().findViewById(R.id.btnBack);
        nicknameRow = new NicknameItemHolder(getView().findViewById(R.id.viewNickName));
        accountIdRow = new FieldRow(getView().findViewById(R.id.viewAccountId));
        aboutRow = new FieldRow(getView().findViewById(R.id.viewAbout));
        changePasswordRow = new ValueItemHolder(getView().findViewById(R.id.viewChangePasswordNew));
        trustRow = new ValueItemHolder(getView().findViewById(R.id.viewTrustAndConfirmation));
        trustLevelRow = new TrustScoreController(getView().findViewById(R.id.viewTrustLevel));
        starUserRow = new ValueItemHolder(getView().findViewById(R.id.viewStarUser));
        deleteButton = new ButtonItemHolder(getView().findViewById(R.id.viewDeleteAccount));
        // Edit mode follows the network config's developer-mode flag. When true, the nickname
        // editor opens and the account ID summary value is hidden; when false, the reverse
        // applies.
        applyEditMode(AppConfig.instance.getNetworkConfig().isDeveloperMode());
    }

    private void applyEditMode(boolean editMode) {
        nicknameRow.setEditing(editMode, editMode);
        accountIdRow.setSummaryValueVisible(!editMode);
    }

    private void bindViews() {
        headerText.setText(ProgramHelper.getContextString(R.string.account_management));
        backButton.setOnClickListener(this);
        aboutRow.setValueText(ProgramHelper.getContextString(R.string.about_trust_and_confirmation));
        aboutRow.setHeaderVisible(false);
        aboutRow.setDividerVisible2(false);
        aboutRow.setContentWrap(true);
        // Together with setContentWrap(true), the unlimited line count lets the explanatory text
        // grow to its full height instead of being cut off.
        aboutRow.setValueMaxLines(Integer.MAX_VALUE);
        aboutRow.setClickListener(this);
        accountIdRow.setIcon(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_id)));
        accountIdRow.setTitleTypeface(Typeface.DEFAULT_BOLD);
        accountIdRow.setTitle(ProgramHelper.getContextString(R.string.account_id) + ":");
        accountIdRow.setSummaryValueGravity(Gravity.CENTER);
        accountIdRow.setArrowVisible(false);

        // A fresh BitmapDrawable is decoded from resources for each row every time bindViews runs.
        nicknameRow.setValueImage(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_id)));
        nicknameRow.setValueText(ProgramHelper.getContextString(R.string.nick_name) + ":");
        nicknameRow.setColumnWeight(0.6f);
        nicknameRow.setValidator(new NicknameItemHolder.NicknameValidator() {
            @Override
            public String validateNickname(String value) {
                // Returns null for every input, so the real format check happens in the change
                // listener below.
                return null;
            }

            @Override
            public void onEditFocusChanged(boolean isFocus) {
                // Focus switches the row background between the settings color and white, which
                // marks the row that is being edited.
                nicknameRow.setBackgroundColor(isFocus ? ProgramHelper.getColorCompat(com.zenvitor.android.common.R.color.lrp_navi_settings) : ProgramHelper.getColorCompat(R.color.lrp_white));
            }
        });

        nicknameRow.setChangeListener(new NicknameItemHolder.NicknameChangeListener() {
            @Override
            public void onNicknameChanged(String nickname) {
                // Accepts one or more ASCII letters, digits or hyphens. For example, "abc-12" is
                // accepted and goes to updateNickname, while "abc_12" or "" brings up the mask
                // dialog instead.
                if (StringHelper.matches("^[-A-Za-z0-9-]+$", nickname))
                    updateNickname(nickname);
                else
                    Dialogs.showDialog(getActivity(), null, "Wrong nickname mask", ProgramHelper.getContextString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK reopens the editor so the user can correct the value
                            // they typed.
                            nicknameRow.setEditing(true, true);
                        }
                    }, null, null, null, null);
            }
        });

        changePasswordRow.setValueImage(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_password)));
        changePasswordRow.setValueText(ProgramHelper.getContextString(R.string.change_password));
        changePasswordRow.setClickListener(this);

        trustRow.setValueImage(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_trust)));
        trustRow.setValueText(ProgramHelper.getContextString(R.string.trust_and_confirmation));
        trustRow.setClickListener(this);

        starUserRow.setValueImage(new BitmapDrawable(getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.icon_star_user)));
        starUserRow.setValueText(ProgramHelper.getContextString(R.string.star_user));
        starUserRow.setClickListener(this);

        // A gravity of 0 equals Gravity.NO_GRAVITY.
        deleteButton.setButtonGravity(0);
        deleteButton.setButtonClickable(false);
        deleteButton.setButtonText(ProgramHelper.getContextString(R.string.delete_account));
        deleteButton.setButtonBackground(R.drawable.skin_btn_red);
        deleteButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bit 16384 (0x4000) in the cached record's public restrictions blocks deletion
                // and shows the restricted dialog instead. The cached record is dereferenced here
                // without a null check, so it must already be set by onDataChanged.
                if (getCachedRecord().getPublicRestrictions().hasFlag(16384)) {
                    // Uses the program controller's current activity rather than getActivity(). A
                    // null activity, or an already open restricted dialog, makes the tap do
                    // nothing.
                    Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
                    if (activity != null && accountRestrictedDialog == null) {
                        accountRestrictedDialog = Dialogs.showDialog(activity, ProgramHelper.getContextString(R.string.action_restricted),
                                ProgramHelper.getContextString(R.string.delete_account_error_message), ProgramHelper.getContextString(R.string.ok),
                                null, null, null, null, null);
                        accountRestrictedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the field on dismiss is what allows the next tap to
                                // show the dialog again.
                                accountRestrictedDialog = null;
                            }
                        });
                    }
                } else
                    confirmDeleteAccount();
            }
        });

        // The trust level row shares onClick with the trust row and the about row, and all three
        // send event code 2.
        trustLevelRow.setClickListener(this);
    }

    private void updateNickname(String nickname) {
        // Submits only a value that differs from the profile details' public nickname; an
        // unchanged value sends nothing. The result comes back through nicknameListener, and only
        // while that listener is registered.
        if (!getProfile().getDetails().getPublicNickname().equals(nickname)) {
            getProfileNotifier().refresh(nickname);
        }
    }

    @Override
    public int getFragmentType() {
        // Tells the navigation settings activity which page this fragment represents.
        return ActivityNavigationSettings.SettingsPage.ACCOUNT_MANAGEMENT.getValue();
    }

    @Override
    public void onDataChanged(Object data) {
        // data must be a ProfileUpdate, otherwise the cast throws ClassCastException. The record
        // is stored first, so refreshValues reads the new values.
        setCachedRecord((ProfileUpdate) data);
        refreshValues();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Show Account Manage");
        // The rows are redrawn on every resume, so changes made on other pages show up when the
        // user returns.
        refreshValues();
        // Pairs with the unregister call in onPause, so nickname results are delivered only while
        // the page is in the foreground.
        getProfileNotifier().register(nicknameListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getProfileNotifier().unregister(nicknameListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ProfileUpdate h = getCachedRecord();
        if (h != null) {
            // Forces bit 0x400 on when the page stops. For example, flags 0x001 become 0x401,
            // which differs from the old value, so the record is updated and code 4 is sent. Flags
            // that are already 0x401 stay the same and send nothing, so the event fires only on a
            // stop where the bit was clear.
            int flags = h.getFlags();
            if ((flags & 0x400) == 0)
                flags |= 0x400;
            if (h.getFlags() != flags) {
                h.setFlags(flags);
                if (eventListener != null)
                    eventListener.onEvent(this, 4, null);
            }
        }
    }

    /**
     * Created once with the fragment, so register and unregister always receive the same object
     * reference.
     */
    private final ChangeListener nicknameListener = new ChangeListener() {
        @Override
        public void onChanged(String nickname, int error) {
            // A non-empty nickname always updates the field, even when error is non-zero. An error
            // dialog appears only when the nickname is empty, error is non-zero and the activity
            // still exists. An empty nickname with error 0 changes nothing.
            if (nicknameRow != null && !StringHelper.isEmpty(nickname)) {
                nicknameRow.setNicknameText(nickname);
            } else if (error != 0 && getActivity() != null) {
                Dialogs.showDialog(getActivity(), ProgramHelper.getContextString(R.string.nick_name), NickNameCheck.getErrorMessage(error),
                        ProgramHelper.getContextString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After the error, OK reopens the editor and clears its text so a
                                // new nickname can be entered.
                                nicknameRow.setEditing(true, true);
                                nicknameRow.setNicknameText("");
                            }
                        }, null, null, null, null);
            }
        }
    };

    private void refreshValues() {
        // Skips all work before initViews has run, for example when onDataChanged arrives before
        // the view exists. After that point the cached record h is dereferenced without a check,
        // so it must be set.
        if (nicknameRow != null) {
            ProfileUpdate h = getCachedRecord();
            int missingFlags = ProfileFlags.countMissingAnyGroup(h, getProfile());
            // The badge shows the count and is visible only when the count is positive. For
            // example, 3 missing flags show a visible "3", while 0 leaves the badge hidden.
            trustRow.setBadgeText(String.valueOf(missingFlags), missingFlags > 0);

            // The same variable is reused for the second count, which feeds the star user badge.
            missingFlags = ProfileFlags.countMissingFlag1024(h, getProfile());
            starUserRow.setBadgeText(String.valueOf(missingFlags), missingFlags > 0);

            // A new value view is inflated on every refresh and replaces the star user row's
            // previous one, using the back button's context.
            View customView = LayoutInflater.from(backButton.getContext()).inflate(R.layout.layout_settings_valueprevilege, null);
            ImageView imgFlag = (ImageView) customView.findViewById(R.id.imgPrivilege);
            // The identified icon appears only when the cached record has active flags; otherwise
            // the image stays empty.
            if (ProfileHelper.hasActiveFlags(h))
                imgFlag.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_identified));
            else
                imgFlag.setImageBitmap(null);
            starUserRow.setValueView(customView);

            // The account ID row and the summary show the cached record's getNickname(). The
            // editable field shows the profile details' getPublicNickname(), which is the value
            // updateNickname compares against.
            accountIdRow.setValueText(h.getNickname());
            nicknameRow.setSummaryText(String.format("ID: %s", h.getNickname()));
            nicknameRow.setNicknameText(getProfile().getDetails().getPublicNickname());
            // The trust level shown is derived from the cached record alone.
            trustLevelRow.setLevel(ProfileHelper.getTrustLevel(h));
        }
    }

    /**
     * Opens the store page when the target package is not installed. Otherwise it builds a view
     * intent with the fixed URI, and falls back to the store page when nothing can handle that
     * intent. A detached fragment, where getActivity() returns null, does nothing.
     */
    private void openTravelPal() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!My.Device.isAppInstalled("com.zenvitor.travel.android", ProgramHelper.getContext())) {
                My.Application.openInStore(activity, "com.zenvitor.travel.android");
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("travelpal://open?action=settings&subaction=trustandcconfirm&subaction1=starreduser"));
                // Checking resolvability first avoids the ActivityNotFoundException that
                // startActivity throws when no activity matches the intent.
                if (IntentHelper.canResolve(activity, intent)) {
                    startActivity(intent);
                } else {
                    My.Application.openInStore(activity, "com.zenvitor.travel.android");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view's id against each holder's item id in order, and the first
        // branch that matches wins. Every branch sends its event code only when a listener is set.
        if (v.getId() == backButton.getId()) {
            if (eventListener != null)
                eventListener.onEvent(this, 0, null);
        } else if (v.getId() == (changePasswordRow.getItemId())) {
            if (eventListener != null)
                eventListener.onEvent(this, 1, null);
        } else if (v.getId() == (starUserRow.getItemId())) {
            if (eventListener != null)
                eventListener.onEvent(this, 5, null);
        } else if ((v.getId() == (trustRow.getItemId()) || v.getId() == (aboutRow.getItemId()) || v.getId() == (trustLevelRow.getItemId()))) {
            if (eventListener != null)
                eventListener.onEvent(this, 2, null);
        } else if (v.getId() == (starUserRow.getItemId())) {
            Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null && infoDialog == null) {
                if (ProfileHelper.hasActiveFlags(getCachedRecord())) {
                    infoDialog = Dialogs.showDialog(activity, null, ProgramHelper.getContextString(R.string.you_are_star_user),
                            ProgramHelper.getContextString(R.string.ok), null, null, null, null, null);
                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            infoDialog = null;
                        }
                    });
                } else {
                    infoDialog = Dialogs.showDialog(activity, null, ProgramHelper.getContextString(R.string.ask_star_user),
                            ProgramHelper.getContextString(R.string.open_travel_pal), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openTravelPal();
                                }
                            }, ProgramHelper.getContextString(R.string.cancel), null, null, null);
                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            infoDialog = null;
                        }
                    });
                }
            }
        }
    }

    private void confirmDeleteAccount() {
        // Returns at once when the program controller reports offline, so no dialog or analytics
        // event is produced.
        if (ProgramHelper.getProgramController().isOffline(true))
            return;
        FragmentActivity activity = getActivity();
        // Starts only when neither the shared info dialog nor the final confirmation is open, so
        // repeated taps cannot stack prompts.
        if (activity != null && infoDialog == null && finalDeleteDialog == null) {
            Map<String, String> map = new HashMap<>();
            map.put("Action", "Delete account tapped");
            // The user ID is added to the analytics parameters only when a profile reference
            // exists; otherwise the event is logged without it.
            ProfileDetails profile = getProfileRef();
            if (profile != null)
                map.put("User ID", profile.getNickname());
            AnalyticsTracker.logEventWithParams("Delete account", map);
            // The text entered here is logged as the reason and then carried through
            // showFinalDeleteConfirmation into the deletion request.
            infoDialog = Dialogs.showInputDialog(activity, null, ProgramHelper.getContextString(R.string.delete_account_confirmation), null,
                    ProgramHelper.getContextString(R.string.ok), new Dialogs.IInputTextDialogListener() {
                        @Override
                        public void onTextEntered(String text) {
                            Map<String, String> map = new HashMap<>();
                            map.put("Action", "Delete account reason");
                            ProfileDetails profile = getProfileRef();
                            if (profile != null)
                                map.put("User ID", profile.getNickname());
                            map.put("Reason", text);
                            AnalyticsTracker.logEventWithParams("Delete account", map);
                            showFinalDeleteConfirmation(text);
                        }
            }, ProgramHelper.getContextString(R.string.cancel), null);
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    infoDialog = null;
                }
            });
            // Shown only after the dismiss listener is attached, so any dismissal reliably clears
            // infoDialog.
            infoDialog.show();
        }
    }

    private void showFinalDeleteConfirmation(final String reason) {
        FragmentActivity activity = getActivity();
        // The finalDeleteDialog guard keeps a second confirmation from opening while the first one
        // is still visible.
        if (activity != null && finalDeleteDialog == null) {
            finalDeleteDialog = Dialogs.showDialog(activity, null, ProgramHelper.getContextString(R.string.delete_account_final_confirmation),
                    ProgramHelper.getContextString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                // Code 3 with true is sent before the task starts. Code 3 with
                                // false follows in onDeleteFinished whatever the outcome, so
                                // listeners always see a start and an end.
                                Toast.makeText(activity, ProgramHelper.getContextString(R.string.delete_account_process_message), Toast.LENGTH_SHORT).show();
                                if (eventListener != null)
                                    eventListener.onEvent(FragmentSettingsAccountManagement2.this, 3, true);
                                // The reason travels into the task as a one-element String array.
                                // doInBackground casts it back, and requestDeletion reads
                                // reasons[0].
                                new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] os) {
                                        return requestDeletion((String[]) os);
                                    }

                                    @Override
                                    protected void onPostExecute(Object response) {
                                        onDeleteFinished((Response) response);
                                    }

                                    // Returns null when there is no profile reference or when the
                                    // request throws. The exception is only logged, and
                                    // onDeleteFinished treats null as a failure.
                                    protected Response requestDeletion(String... reasons) {
                                        ProfileDetails profile = getProfileRef();
                                        if (profile != null) {
                                            try {
                                                // The user ID comes from the profile reference's
                                                // nickname, while the language tools come from
                                                // getProfile(), which must be non-null on this
                                                // thread.
                                                return new DeleteAccountRequest(getProfile().getLanguageTools())
                                                        .setUserId(profile.getNickname())
                                                        .setReason(reasons[0])
                                                        .execute();
                                            } catch (Exception ex) {
                                                AppLogger.logUntaggedError(ex);
                                            }
                                        }
                                        return null;
                                    }

                                    protected void onDeleteFinished(Response response) {
                                        // AsyncTask's own onPostExecute does nothing by default.
                                        super.onPostExecute(response);
                                        if (eventListener != null)
                                            eventListener.onEvent(FragmentSettingsAccountManagement2.this, 3, false);
                                        // Only a non-null, successful response counts. Success
                                        // logs the completion event and calls
                                        // SessionManager.sendMessageText with the profile id. An
                                        // exception there is only logged and does not turn into
                                        // the error dialog. Every other outcome shows the delete
                                        // error dialog, unless the screen has been left.
                                        if (response != null && response.isSuccessful()) {
                                            // The completion event includes the reason captured
                                            // from the final parameter of
                                            // showFinalDeleteConfirmation.
                                            Map<String, String> map = new HashMap<>();
                                            map.put("Action", "Delete account complete");
                                            ProfileDetails profile = getProfileRef();
                                            if (profile != null)
                                                map.put("User ID", profile.getNickname());
                                            map.put("Reason", reason);
                                            AnalyticsTracker.logEventWithParams("Delete account", map);
                                            try {
                                                ProfileContext pContext = getProfile();
                                                if (pContext != null)
                                                    SessionManager.sendMessageText(pContext.getId());
                                            } catch (Exception ex) {
                                                AppLogger.logUntaggedError(ex);
                                            }
                                        } else if (getActivity() != null)
                                            Dialogs.showDialog(getActivity(), null, ProgramHelper.getContextString(R.string.delete_account_error_message),
                                                    ProgramHelper.getContextString(R.string.ok), null, null, null, null, null).show();
                                    }
                                }.executeOnExecutor(ThreadPools.executor, new String[]{reason});
                            }
                        }
            }, null, null, ProgramHelper.getContextString(R.string.cancel), null);
            // Clearing the field on dismiss allows a later delete attempt to open the confirmation
            // again.
            finalDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finalDeleteDialog = null;
                }
            });
            finalDeleteDialog.show();
        }
    }

    private ProfileNotifier getProfileNotifier() {
        // The notifier is reached through the profile's roster; getProfile() is dereferenced here
        // without a check.
        return getProfile().getRoster().getNotifier();
    }

}
