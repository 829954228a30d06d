/*
 * Builds the About settings page from row holders over the inflated layout: version, location
 * server, start flags, help, rate, license, terms and privacy. Taps on most rows become numeric
 * events sent to the IEventListener given through setEventListener. The rate row instead logs an
 * analytics event and calls ActivityHelper itself. MultiClickers on the version and server rows
 * call clickListener when a click sequence ends, which swaps in the full version name or adds the
 * chat server address. bindViews must run before setupViews, which uses every field it sets.
 */
package com.zenvitor.android.ui.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.MultiClicker;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.ButtonItemHolder;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.ValueItemHolder;
import com.zenvitor.android.help_classes.ActivityHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RegionHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.chat.messaging.OpenSessionTask;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsAbout extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {
    private LayoutInflater inflater;
    public FragmentSettingsAbout() {

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.fragment_aboutsettings, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupViews();
    }

    @Override
    public void onEvent(Object sender, int event, Object data) {

    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Until this is called, every row and back tap is ignored.
     */
    @Override
    public void setEventListener(IEventListener _eventListener) {
        eventListener = _eventListener;
    }

    private TextView headerText;
    private  View backButton;
    private FieldRow versionItem;
    private FieldRow serverItem;
    private FieldRow flagsItem;
    private ValueItemHolder helpItem;
    private ButtonItemHolder rateItem;
    private ValueItemHolder licenseItem;
    private ValueItemHolder termsItem;
    private ValueItemHolder privacyItem;
    /**
     * Full version name, kept so a click sequence on the version row can show it in place of the
     * shortened form.
     */
    private String versionName;
    private IEventListener eventListener;

    /**
     * Uses getView(), so it works only after onCreateView has returned the view, which holds when
     * it is called from onViewCreated.
     */
    private void bindViews() {
        headerText = (TextView)getView().findViewById(R.id.txtHeader);
        backButton = getView().findViewById(R.id.btnBack);
        versionItem = new FieldRow(getView().findViewById(R.id.viewVersion));
        serverItem = new FieldRow(getView().findViewById(R.id.viewConnectServer));
        flagsItem = new FieldRow(getView().findViewById(R.id.viewStartFlags));
        helpItem = new ValueItemHolder(getView().findViewById(R.id.viewNeedHelp));
        rateItem = new ButtonItemHolder(getView().findViewById(R.id.viewRateIt));
        licenseItem = new ValueItemHolder(getView().findViewById(R.id.viewLicenseAgreement));
        termsItem = new ValueItemHolder(getView().findViewById(R.id.viewTermsOfUse));
        privacyItem = new ValueItemHolder(getView().findViewById(R.id.viewPrivacyPolicy));
    }

    private void setupViews() {
        headerText.setText(ProgramHelper.getString(R.string.about));
        
        versionItem.setTitle(ProgramHelper.getContext().getResources().getString(R.string.version));
        try {
            versionName = ProgramHelper.getContext().getPackageManager().getPackageInfo(ProgramHelper.getContext().getPackageName(), 0).versionName;
            // Shows only the part before the second dot, e.g. "3.4.7" becomes "3.4". A version
            // name without a second dot is shown whole. If the lookup fails, the value stays
            // unset and versionName stays null.
            int firstDot = versionName.indexOf('.');
            int secondDot = firstDot < 0 ? -1 : versionName.indexOf('.', firstDot + 1);
            versionItem.setValueText(secondDot < 0 ? versionName : versionName.substring(0, secondDot));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionItem.setValueGravity(21);
        versionItem.setClickListener(this);

        serverItem.setTitle(ProgramHelper.getContext().getResources().getString(R.string.location_server));
        serverItem.setTitle(ProgramHelper.getString(R.string.location_server));
        serverItem.setValueText(RegionHelper.getRegionName(RegionHelper.currentRegion()));

        serverItem.setValueGravity(21);
        serverItem.setClickListener(this);

        flagsItem.setTitle(ProgramHelper.getContext().getResources().getString(R.string.start_flags));
        flagsItem.setTitle(ProgramHelper.getString(R.string.start_flags));

        flagsItem.setValueGravity(21);

        // Any positive value shows the value area, but only bit 1 adds text. For example, flags 3
        // shows "Dev Servers", flags 2 shows an empty value, and 0 hides the value.
        int flags = OpenSessionTask.isSubscribed(getProfile().getChatClient().getSession());

        if(flags>0) {
            flagsItem.setValueVisible(true);

            StringBuilder sb = new StringBuilder();

            // bit 1 marks developer servers
            if((flags&1) == 1) {
                sb.append("Dev Servers");
            }

            flagsItem.setValueText(sb.toString());
        }
        else
            flagsItem.setValueVisible(false);

        helpItem.setTitle(ProgramHelper.getString(R.string.need_help));

        rateItem.setIconVisible(false);
        rateItem.setIconResource(0);
        rateItem.setButtonText(ProgramHelper.getString(R.string.rate_application));
        // The rate row handles its own tap: while the activity watcher reports busy it does
        // nothing; otherwise it logs "Rate app" and calls ActivityHelper.onActivityShown with the
        // current activity.
        rateItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ProgramHelper.getActivityWatcher().isBusy(true))
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("Action", "Rate app");
                    AnalyticsTracker.logEventWithParams("Action About", params);
                    ActivityHelper.onActivityShown(ProgramHelper.getActivityWatcher().getCurrentActivity());
                }
            }
        });
        licenseItem.setTitle(ProgramHelper.getString(R.string.license_agreement));
        
        termsItem.setTitle(getString(R.string.terms_of_use));
        termsItem.setClickListener(this);
        
        privacyItem.setTitle(getString(R.string.privacy_policy));
        privacyItem.setClickListener(this);

        helpItem.setClickListener(this);
        licenseItem.setClickListener(this);
        backButton.setOnClickListener(this);

        // Adds click-sequence detection to the server and version rows alongside their plain click
        // listeners. Results go to clickListener, which reads serverItem and versionItem, so both
        // must already be bound.
        new MultiClicker(serverItem.getItemView(), clickListener, 1000, 3);
        new MultiClicker(versionItem.getItemView(), clickListener, 1000, 3);
    }

    /**
     * Told which row finished a sequence by its view id.
     */
    private MultiClicker.Listener clickListener = new MultiClicker.Listener() {

        @Override
        public void onClickSequenceEnd(View view) {
            if(view.getId() == serverItem.getItemId()) {
                // The chat address is added only if one is stored. For example, region "R" and
                // address "S" give "R (Chat: S)", and that text is also set as the row's tag.
                String chat = getStateStore().getServerUrl();
                if(!TextUtils.isEmpty(chat)) {
                    String value = String.format("%s (Chat: %s)", RegionHelper.getRegionName(RegionHelper.currentRegion()), chat);
                    serverItem.setValueText(value);
                    serverItem.setTag(value);
                }
            }
            else if(view.getId() == versionItem.getItemId()) {
                // Replaces the short form with the full version name.
                versionItem.setValueText(versionName);
            }
        }
    };

    @Override
    public int getFragmentType() {
        // Page id of ABOUT in the settings navigation.
        return ActivityNavigationSettings.SettingsPage.ABOUT.getValue();
    }

    @Override
    public void onDataChanged(Object data) {

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only the first time the page is shown.
        AnalyticsTracker.logEvent("Show About");
    }
    
    @Override
    public void onClick(View v) {
        // Event codes sent: 0 back, 1 license, 2 connection test (location server row), 3 help,
        // 4 terms, 5 privacy. The receiver must map the same numbers.
        if (v.getId() == helpItem.getItemId()) {
            if(eventListener!=null)
                eventListener.onEvent(this, 3, null);
        } else if (v.getId() == licenseItem.getItemId()) {
            if(eventListener!=null)
                eventListener.onEvent(this, 1, null);
        } else if (v.getId() == termsItem.getItemId()) {
            if(eventListener!=null)
                eventListener.onEvent(this, 4, null);
        } else if (v.getId() == privacyItem.getItemId()) {
            if(eventListener!=null)
                eventListener.onEvent(this, 5, null);
        } else if (v.getId() == serverItem.getItemId()) {
            if(eventListener!=null)
                eventListener.onEvent(this, 2, null);
        } else if (v.getId() == backButton.getId()) {
            if(eventListener!=null)
                eventListener.onEvent(this, 0, null);
        } 
    }
}
