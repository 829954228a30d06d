/*
 * Shows an email form, social sign-in buttons, a current-location picker and a terms text with two
 * tappable links, and passes every user choice to a SignCreateListener instead of acting on it.
 * onViewCreated binds and configures the views. onResume then refreshes which social buttons are
 * visible and reloads location data from the AuthParams given through setLoginInfo. Typed email
 * survives recreation through the "email" key of the saved-state bundle. Keyboard callbacks lock
 * the scroll view and scroll it so the next button stays visible. The location dialog reuses one
 * lazily built ListView and adapter, and a flag stops a second dialog from opening.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterCurrentLocation;
import com.zenvitor.android.common.help_classes.MultiClicker;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.help_classes.config.Compatibilities;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.AuthParams;
import com.zenvitor.android.help_classes.ClearButtonWatcher;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RegionHelper;
import com.zenvitor.android.help_classes.SessionTracker;
import com.zenvitor.android.common.help_classes.spannable.HPMovementMethod;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.rest.InputTypeUtils;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.spans.ColorLinkSpan;
import com.zenvitor.android.util.UrlUtils;
import com.zenvitor.android.ui.activities.ActivityFacadeNew;
import com.zenvitor.android.ui.custom.ControlLockedScrollView;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for the next, social and location views and as the keyboard
 * detector listener. When the input is empty and no email was saved, setupViews reads loginInfo
 * directly, so setLoginInfo is expected before the view is created.
 */
public class FragmentFacadeSignCreate extends Fragment implements View.OnClickListener, ControlKeyboardDetector.IControlKeyboardDetectorListener, IFragmentBase {
    private LayoutInflater layoutInflater;
    private Context context;
    private ControlLockedScrollView rootScroll;
    private View nextButton;
    private EditText emailInput;
    private View touchablePanel;
    private View cancelButton;
    private View facebookButton;
    private View weChatButton;
    private View googleButton;
    private View qqButton;
    private TextView aboutText;
    private View currentLocationPanel;
    private TextView currentLocationText;
    private ListView locationList;
    private DialogView locationDialogView;
    private DialogContainer locationDialogContainer;
    private AdapterCurrentLocation locationAdapter;
    /**
     * True from the moment a location dialog is shown until its dismiss listener runs;
     * showLocationDialog checks it so a second dialog cannot stack on the first.
     */
    private boolean locationDialogOpen;
    private TextView signInWithHeader;
    /**
     * Auth state supplied by setLoginInfo. The fragment writes the trimmed email into it before
     * onNextClick and reads location, chosen locations and credentials from it.
     */
    private AuthParams loginInfo;
    private SignCreateListener listener;

    /**
     * Handed to the MultiClicker built for touchablePanel in setupViews; both callbacks defer to
     * the base listener first and forward to the SignCreateListener only for that panel.
     */
    private MultiClicker.Listener clickListener = new MultiClicker.Listener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == touchablePanel.getId() && listener != null)
                listener.onPanelClick();
        }

        @Override
        public void onMultiClick(View v, int pClicksCount) {
            super.onMultiClick(v, pClicksCount);
            // Only click counts of 4 or more reach onPanelMultiClick; three taps in a row do not.
            if (v.getId() == touchablePanel.getId() && pClicksCount > 3 && listener != null)
                listener.onPanelMultiClick();
        }
    };

    /**
     * Created lazily and kept for the fragment's life, so onResume and updateLocations can fill it
     * before the list or dialog exists.
     */
    public AdapterCurrentLocation getLocationAdapter() {
        if (locationAdapter == null)
            locationAdapter = new AdapterCurrentLocation(context);
        return locationAdapter;
    }

    /**
     * Built once and reused, so the same ListView is set as content each time the location dialog
     * is shown.
     */
    private ListView getLocationList() {
        if (locationList == null) {
            locationList = new ListView(context);
            locationList.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
            locationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            locationList.setAdapter(getLocationAdapter());
            locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a row updates the shown location, closes the dialog (whose dismiss
                    // listener clears the dialog fields) and reports the region to the listener.
                    RegionHelper.Region region = getLocationAdapter().getLocationAt(position);
                    showCurrentLocation(region);
                    if (locationDialogContainer != null)
                        locationDialogContainer.dismiss();
                    if (listener != null)
                        listener.onLocationSelected(region);
                }
            });
        }
        return locationList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        context = inflater.getContext();
        // Inflated with no parent, so the layout root's own layout params are not resolved against
        // a container.
        return layoutInflater.inflate(R.layout.fragment_facadesigncreate, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound first because setupViews attaches listeners to every field bindViews
        // fills.
        bindViews();
        setupViews(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "email" key that setupViews reads back when the recreated input is
        // empty.
        outState.putString("email", emailInput.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.logEvent("Show Login");
        AnalyticsTracker.setSessionState(SessionTracker.SessionState.Login);

        // Refreshed on every resume so the social buttons follow the activity's current
        // compatibility flags.
        refreshButtons();
        // Re-applies the location text and list from loginInfo each time the fragment resumes.
        if (loginInfo != null) {
            showCurrentLocation(loginInfo.getLocation());
            setLocationItems(loginInfo.getChosenLocations());
        }
    }

    private void bindViews() {
        final View view = getView();
        if(view != null) {
            nextButton = view.findViewById(R.id.btnNext);
            cancelButton = view.findViewById(R.id.btnEnterEmailCancel);
            rootScroll = (ControlLockedScrollView) view.findViewById(R.id.rootScroll);
            touchablePanel = view.findViewById(R.id.touchablePanel);
            emailInput = (EditText) view.findViewById(R.id.etxtEnterEmail);
            googleButton = view.findViewById(R.id.btnGoogle);
            facebookButton = view.findViewById(R.id.btnFacebook);
            qqButton = view.findViewById(R.id.btnQq);
            weChatButton = view.findViewById(R.id.btnWeChat);
            aboutText = (TextView) view.findViewById(R.id.txtAbout);
            signInWithHeader = (TextView) view.findViewById(R.id.txtHeaderSignInWith);
            currentLocationPanel = view.findViewById(R.id.pnlCurrentLocation);
            currentLocationText = (TextView) view.findViewById(R.id.txtCurrentLocation);
            // The layout listener removes itself only after a pass where both the about text and
            // the root view have a height.
            aboutText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void setupViews(Bundle savedInstanceState) {
        new MultiClicker(touchablePanel, clickListener, 5000, 5);
        new ClearButtonWatcher(emailInput, cancelButton);
        nextButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weChatButton.setOnClickListener(this);
        currentLocationPanel.setOnClickListener(this);

        setupTermsText();

        // Fills the input only when it is empty; the source order is the saved "email" entry, then
        // loginInfo's email, then AppConfig's priority email.
        if (TextUtils.isEmpty(emailInput.getText())) {
            if (savedInstanceState != null && savedInstanceState.containsKey("email")) {
                String email = savedInstanceState.getString("email");
                // The restored email is copied into loginInfo as well, keeping the two in step
                // after recreation.
                if (loginInfo != null)
                    loginInfo.setEmail(email);
                emailInput.setText(email);
            } else if (loginInfo.getEmail() != null) {
                emailInput.setText(loginInfo.getEmail());
            } else {
                final String email = AppConfig.instance.getPriorityEmail();
                emailInput.setText(email);
            }
        }

        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's next action submits like the next button, but only when there is
                // some text; returning false leaves the action unconsumed so the editor still
                // handles it.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!TextUtils.isEmpty(emailInput.getText())) {
                        nextButton.performClick();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Ignores a null region and calls made before the text view is bound; on success it also
     * switches the text to the filled-in black colour.
     */
    private void showCurrentLocation(RegionHelper.Region pRegion) {
        if (pRegion != null && currentLocationText != null) {
            currentLocationText.setText(RegionHelper.getRegionName(pRegion));
            currentLocationText.setTextColor(ProgramHelper.getColor(R.color.lrp_black1));
        }
    }

    /**
     * A null varargs array clears the list instead of failing. The array is copied into a new
     * ArrayList, so the adapter's list is not backed by the caller's array.
     */
    private void setLocationItems(RegionHelper.Region... pRegions) {
        if (pRegions != null) {
            getLocationAdapter().setLocations(new ArrayList<RegionHelper.Region>(Arrays.asList(pRegions)));
        } else {
            getLocationAdapter().setLocations(new ArrayList<RegionHelper.Region>());
        }
    }

    // Stretches the about text down to the bottom of the fragment once it has been laid out
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (getView() == null)
                return;
            // Waits until both heights are non-zero so the positions read below are real; earlier
            // layout passes leave the listener registered.
            if (aboutText.getHeight() > 0 && getView().getHeight() > 0) {
                aboutText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int indent20 = ProgramHelper.getApp().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_20);
                final int aboutBottom = aboutText.getBottom();
                int viewBottom = getView().getHeight();
                // Example: view height 1000, indent 40, about top 600 and bottom 800: 840 < 1000,
                // so the height becomes 1000 - 600 - 40 = 360 and the text ends 40 px above the
                // bottom. Text that already reaches within the indent of the bottom is left alone.
                if (aboutBottom + indent20 < viewBottom) {
                    viewBottom -= aboutText.getTop();
                    viewBottom -= indent20;
                    aboutText.getLayoutParams().height = viewBottom;
                    aboutText.requestLayout();
                }
            }
        }
    };

    private void setupTermsText() {
        // Both link titles are searched for by indexOf in this string, so a link is made only if
        // its title appears literally in the register info text.
        final String termsText = ProgramHelper.getString(R.string.facade_create_register_info) + " ";
        final String termsOfUse = ProgramHelper.getString(R.string.terms_of_use);
        final String privacyPolicy = ProgramHelper.getString(R.string.privacy_policy);

        final SpannableStringBuilder builder = new SpannableStringBuilder(termsText);

        // Only the first occurrence of each title gets a span.
        int startIndex = termsText.indexOf(termsOfUse);
        if (startIndex != -1) {
            final int endIndex = startIndex + termsOfUse.length();
            final ColorLinkSpan urlSpan = new ColorLinkSpan(ProgramHelper.getColor(R.color.lrp_orange1));
            String rawTermsOfUse = ProgramHelper.getApp().getSettings().getLinks().getTermOfUse();
            // With no configured URL the tag stays null; the span is still applied, but its click
            // does nothing.
            if (!TextUtils.isEmpty(rawTermsOfUse))
                urlSpan.tag = UrlUtils.addProfileParams(null, rawTermsOfUse);
            urlSpan.setListener(new ColorLinkSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(ColorLinkSpan span, View v) {
                    if (span.tag != null) {
                        Map<String, String> providerParams = new HashMap<String, String>();
                        providerParams.put("Action", "Terms Of Use Opened");
                        AnalyticsTracker.logEventWithParams("Action Login", providerParams);

                        openWebPage((String) span.tag, ProgramHelper.getString(R.string.terms_of_use));
                    }
                }
            });
            // Exclusive on both ends, so text inserted at either edge does not join the link.
            builder.setSpan(urlSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Same steps as the terms link, with its own analytics action and browser header.
        startIndex = termsText.indexOf(privacyPolicy);
        if (startIndex != -1) {
            final int endIndex = startIndex + privacyPolicy.length();
            final ColorLinkSpan urlSpan = new ColorLinkSpan(ProgramHelper.getColor(R.color.lrp_orange1));
            String rawPrivacyPolicy = ProgramHelper.getApp().getSettings().getLinks().getPrivacyPolicy();
            if (!TextUtils.isEmpty(rawPrivacyPolicy))
                urlSpan.tag = UrlUtils.addProfileParams(null, rawPrivacyPolicy);
            urlSpan.setListener(new ColorLinkSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(ColorLinkSpan span, View v) {
                    if (span.tag != null) {
                        Map<String, String> providerParams = new HashMap<String, String>();
                        providerParams.put("Action", "Privacy Policy Opened");
                        AnalyticsTracker.logEventWithParams("Action Login", providerParams);

                        openWebPage((String) span.tag, ProgramHelper.getString(R.string.privacy_policy));
                    }
                }
            });
            builder.setSpan(urlSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        aboutText.setMovementMethod(HPMovementMethod.getInstance());
        aboutText.setText(builder);
    }

    private void openWebPage(String pUrl, String pHeaderText) {
        // Uses the app's current activity rather than getActivity(); when there is none, the tap
        // is ignored.
        Activity activity = ProgramHelper.getApp().getCurrentActivity();
        if (activity == null)
            return;

        BrowserIntent intent = new BrowserIntent(activity);
        intent.setUrl(pUrl);
        // Opened inside the app with a back button rather than handed to an external browser.
        intent.setOpenExternal(false);
        intent.setHeaderText(pHeaderText);
        intent.setShowBackButton(true);
        startActivity(intent.getIntent());
    }

    @Override
    public void onClick(View v) {
        // Branch order matters. The location panel always opens its dialog, but while
        // isLoginPending is true every other button only shows the stored credentials and no
        // listener is called.
        if (v.getId() == currentLocationPanel.getId()) {
            showLocationDialog();
        } else if (isLoginPending()) {
            loginInfo.getCredentials().show(getActivity());
        } else if (v.getId() == nextButton.getId()) {
            String email = emailInput.getText().toString().trim();
            if (validateEmail(email)) {
                // Without a listener, a valid email is neither saved to AppConfig nor copied into
                // loginInfo.
                if(listener != null) {
                    AppConfig.instance.setPriorityEmail(email);
                    loginInfo.setEmail(email);
                    listener.onNextClick(loginInfo);
                }
            }
        } else if (v.getId() == facebookButton.getId()) {
            if (listener != null)
                listener.onFacebookClick();
        } else if (v.getId() == googleButton.getId()) {
            if (listener != null)
                listener.onGoogleClick();
        } else if (v.getId() == qqButton.getId()) {
            if (listener != null)
                listener.onQqClick();
        } else if (v.getId() == weChatButton.getId()) {
            if (listener != null)
                listener.onWeChatClick();
        }
    }

    /**
     * True when loginInfo exists and reports valid credentials; onClick uses it to divert the
     * sign-in buttons.
     */
    private boolean isLoginPending() {
        return loginInfo != null && loginInfo.isCredentialValid();
    }

    /**
     * Lets the host push new location data; it makes the same pair of calls that onResume makes
     * from loginInfo.
     */
    public void updateLocations(RegionHelper.Region pCurrentLocation, RegionHelper.Region... pLocations) {
        showCurrentLocation(pCurrentLocation);
        setLocationItems(pLocations);
    }

    private void showLocationDialog() {
        // A second tap while the dialog is showing does nothing.
        if (!locationDialogOpen) {
            Activity activity = ProgramHelper.getApp().getCurrentActivity();
            if (activity == null)
                return;

            locationDialogOpen = true;
            locationDialogView = new DialogView(activity);
            locationDialogView.setContent(getLocationList());
            locationDialogView.setButton(1, ProgramHelper.getString(R.string.cancel), null);
            locationDialogView.setTitle(ProgramHelper.getString(R.string.choose_current_location));
            locationDialogContainer = Dialogs.show(activity, locationDialogView);
            // Releases the dialog view and resets the three dialog fields, so the next tap builds
            // a fresh dialog around the same reused list.
            locationDialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (locationDialogView != null) {
                        locationDialogView.release();
                        locationDialogView = null;
                    }
                    locationDialogContainer = null;
                    locationDialogOpen = false;
                }
            });
        }
    }

    private boolean validateEmail(String email) {
        if (email == null || email.isEmpty()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.input_email_or_login_before_tap_next), Toast.LENGTH_LONG).show();
        }
        else if (!InputTypeUtils.isValidInput(email, false)) {
            Toast.makeText(getActivity(), ProgramHelper.getContext().getString(R.string.login_not_exist), Toast.LENGTH_LONG).show();
        }
        else if (email.startsWith("www.")) {
            // Strip the "www." prefix so the user can retry with the corrected login
            email = email.substring("www.".length(), email.length());
            emailInput.setText(email);
            Toast.makeText(getActivity(), ProgramHelper.getString(R.string.login_not_exist), Toast.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void setListener(SignCreateListener listener) {
        this.listener = listener;
    }

    public void setLoginInfo(AuthParams loginInfo) {
        this.loginInfo = loginInfo;
    }

    @Override
    public int getFragmentType() {
        return ActivityFacadeNew.FacadeState.SIGN_CREATE.value;
    }

    /**
     * Scrolling stays locked while the keyboard is up; the delayed task scrolls only as far as
     * needed to bring the next button into view.
     */
    @Override
    public void onKeyboardShown() {
        rootScroll.setScrollingEnabled(false);
        if (getView() != null)
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null)
                        return;

                    if (!emailInput.hasFocus())
                        return;

                    Rect nextButtonRect = ViewHelper.getScreenRect(nextButton);
                    Resources resources = ProgramHelper.getApp().getResources();
                    int statusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_height);
                    // Example: scroll height 700, button bottom 820 on screen, status bar 50: 700
                    // - (820 - 50) = -70, so the view scrolls to y 70. A non-negative result means
                    // the button already fits and nothing moves.
                    int move = rootScroll.getHeight() - (nextButtonRect.bottom - statusBarHeight);
                    if (move < 0) {
                        move = Math.abs(move);
                        rootScroll.scrollTo(0, move);
                    }
                }
            }, 50);
    }

    @Override
    public void onKeyboardHidden() {
        // Re-enables the scrolling that onKeyboardShown turned off.
        rootScroll.setScrollingEnabled(true);
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        if (getView() != null)
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null)
                        return;

                    if (!emailInput.hasFocus())
                        return;

                    Rect nextButtonRect = ViewHelper.getScreenRect(nextButton);
                    Resources resources = ProgramHelper.getApp().getResources();
                    int statusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_height);
                    int move = rootScroll.getHeight() - (nextButtonRect.bottom - statusBarHeight);
                    if (move < 0) {
                        move = Math.abs(move);
                        rootScroll.scrollTo(0, move);
                    }
                }
            }, 50);
    }

    /**
     * The cast expects the host activity to be an ActivityFacadeNew; it yields null while the
     * fragment is detached.
     */
    private ActivityFacadeNew getFacadeActivity() {
        return (ActivityFacadeNew) getActivity();
    }

    public void refreshButtons() {
        ActivityFacadeNew activity = getFacadeActivity();
        if (activity == null)
            return;

        // Each social button is shown only when the activity reports its matching compatibility
        // flag.
        boolean isCompatibleToFacebook = activity.isCompatible(Compatibilities.BIT_2);
        boolean isCompatibleToGoogle = activity.isCompatible(Compatibilities.BIT_4);
        boolean isCompatibleToQQ = activity.isCompatible(Compatibilities.BIT_8);
        boolean isCompatibleToWeChat = activity.isCompatible(Compatibilities.BIT_16);

        weChatButton.setVisibility(isCompatibleToWeChat ? View.VISIBLE : View.GONE);
        qqButton.setVisibility(isCompatibleToQQ ? View.VISIBLE : View.GONE);
        facebookButton.setVisibility(isCompatibleToFacebook ? View.VISIBLE : View.GONE);
        googleButton.setVisibility(isCompatibleToGoogle ? View.VISIBLE : View.GONE);

        // The header uses INVISIBLE rather than GONE, so it keeps its space when no social button
        // is shown.
        signInWithHeader.setVisibility(isCompatibleToFacebook || isCompatibleToGoogle || isCompatibleToQQ || isCompatibleToWeChat ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Implemented by the host; apart from the credentials shown while login is pending, every user
     * action here ends in one of these callbacks.
     */
    public interface SignCreateListener {
        void onFacebookClick();
        void onGoogleClick();
        void onQqClick();
        void onWeChatClick();
        void onPanelClick();
        void onPanelMultiClick();
        void onLocationSelected(RegionHelper.Region pCurrentLocation);
        void onNextClick(AuthParams loginInfo);
    }
}
