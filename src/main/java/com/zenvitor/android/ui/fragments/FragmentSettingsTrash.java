/*
 * Edits the trash filter switches of the cached ProfileUpdate. refreshToggles copies each
 * ProfileState flag into one of nine switches. saveJunkSettings builds a ProfileStatus from the
 * saved settings, toggles each flag that differs from its switch, and stores and logs the result
 * only when it changed. Two switches depend on others: goodTrustScoreSwitch follows
 * lowTrustScoreSwitch, and fluentLanguageSwitch follows noLanguageMatchSwitch. Turning the
 * controlling switch off clears and disables the dependent one.
 */
package com.zenvitor.android.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.SwitchItemHolder;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileState;
import com.zenvitor.android.entities.profile.ProfileStatus;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the trash settings of the cached ProfileUpdate. Switches are loaded on resume and setData,
 * and written back on pause.
 */
public class FragmentSettingsTrash extends HPFragment implements View.OnClickListener, IFragmentBaseExtended {
    private IEventListener listener;
    private View backButton;
    private SwitchItemHolder safeRulesSwitch;
    private SwitchItemHolder noLanguageMatchSwitch;
    /**
     * Enabled only while noLanguageMatchSwitch is checked; see setFluentLanguageToggle.
     */
    private SwitchItemHolder fluentLanguageSwitch;
    private SwitchItemHolder unverifiedUserSwitch;
    private SwitchItemHolder lowTrustScoreSwitch;
    /**
     * Enabled only while lowTrustScoreSwitch is checked. It is hidden in setupListeners and
     * nothing here shows it again, but its value is still loaded and saved.
     */
    private SwitchItemHolder goodTrustScoreSwitch;
    private SwitchItemHolder newUserSwitch;
    private SwitchItemHolder oppositeGenderSwitch;
    private SwitchItemHolder allNewChatsSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_settings_trash, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Must follow bindViews, because it configures the holders that bindViews creates.
        setupListeners(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToggles();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveJunkSettings();
    }

    // 初始化view
    private void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        safeRulesSwitch = new SwitchItemHolder(view.findViewById(R.id.viewSafeRules));
        noLanguageMatchSwitch = new SwitchItemHolder(view.findViewById(R.id.viewNoLanguageMatch));
        fluentLanguageSwitch = new SwitchItemHolder(view.findViewById(R.id.viewFluentLanguageNotExist));
        unverifiedUserSwitch = new SwitchItemHolder(view.findViewById(R.id.viewUnverifiedUser));
        newUserSwitch = new SwitchItemHolder(view.findViewById(R.id.viewNewUser));
        oppositeGenderSwitch = new SwitchItemHolder(view.findViewById(R.id.viewOppositeGender));
        allNewChatsSwitch = new SwitchItemHolder(view.findViewById(R.id.viewAllNewChats));
        goodTrustScoreSwitch = new SwitchItemHolder(view.findViewById(R.id.viewGoodTS));
        lowTrustScoreSwitch = new SwitchItemHolder(view.findViewById(R.id.viewLowTS));
    }

    // 设置内容
    private void setupListeners(View view) {
        TextView headerText = (TextView)view.findViewById(R.id.txtHeader);
        headerText.setText(ProgramHelper.getString(R.string.trash_settings));
        backButton.setOnClickListener(this);

        safeRulesSwitch.setValueText(ProgramHelper.getString(R.string.trash_safe_rules));
        noLanguageMatchSwitch.setValueText(ProgramHelper.getString(R.string.trash_no_language_match));
        noLanguageMatchSwitch.setSummaryText(ProgramHelper.getString(R.string.trash_no_language_match_description));
        fluentLanguageSwitch.setValueText(ProgramHelper.getString(R.string.trash_fluent_language_not_exist));
        unverifiedUserSwitch.setValueText(ProgramHelper.getString(R.string.trash_unverified_user));
        goodTrustScoreSwitch.setValueText(ProgramHelper.getString(R.string.good_trust_score));
        // The only visibility change for this switch; refreshToggles toggles only
        // unverifiedUserSwitch and lowTrustScoreSwitch.
        goodTrustScoreSwitch.setVisible(false);
        lowTrustScoreSwitch.setValueText(ProgramHelper.getString(R.string.low_trust_score));
        newUserSwitch.setValueText(ProgramHelper.getString(R.string.trash_new_user));
        oppositeGenderSwitch.setValueText(ProgramHelper.getString(R.string.trash_opposite_gender));
        allNewChatsSwitch.setValueText(ProgramHelper.getString(R.string.all_new_chats));
        allNewChatsSwitch.setSummaryText(ProgramHelper.getString(R.string.all_new_chats_description));

        lowTrustScoreSwitch.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                setGoodTrustToggle(isChecked);
            }
        });
        // Applies the dependency once at setup, before any listener has fired.
        setGoodTrustToggle(lowTrustScoreSwitch.isChecked());

        noLanguageMatchSwitch.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                setFluentLanguageToggle(isChecked);
            }
        });
        setFluentLanguageToggle(noLanguageMatchSwitch.isChecked());
    }

    /**
     * The argument becomes every switch's enabled state. After all nine are enabled, the two
     * dependency rules run again; without them, the good trust and fluent switches would stay
     * enabled while their controlling switch is off.
     */
    private void onLoading(boolean isLoading) {
        this.safeRulesSwitch.setEnabled(isLoading);
        this.noLanguageMatchSwitch.setEnabled(isLoading);
        this.fluentLanguageSwitch.setEnabled(isLoading);
        this.unverifiedUserSwitch.setEnabled(isLoading);
        this.lowTrustScoreSwitch.setEnabled(isLoading);
        this.goodTrustScoreSwitch.setEnabled(isLoading);
        this.newUserSwitch.setEnabled(isLoading);
        this.oppositeGenderSwitch.setEnabled(isLoading);
        this.allNewChatsSwitch.setEnabled(isLoading);
        if (isLoading) {
            setGoodTrustToggle(lowTrustScoreSwitch.isChecked());
            setFluentLanguageToggle(noLanguageMatchSwitch.isChecked());
        }
    }


    /**
     * For example, unchecking the low trust switch clears the good trust switch and disables it.
     * Checking it only re-enables the good trust switch and keeps its current value.
     */
    private void setGoodTrustToggle(boolean isChecked) {
        if (!isChecked) {
            goodTrustScoreSwitch.setChecked(false);
        }
        goodTrustScoreSwitch.setEnabled(isChecked);
    }


    private void setFluentLanguageToggle(boolean isChecked) {
        if (!isChecked) {
            fluentLanguageSwitch.setChecked(false);
        }
        fluentLanguageSwitch.setEnabled(isChecked);
    }

    private void refreshToggles() {
        // setData can run before onViewCreated has bound the switches; this check skips that case,
        // and onResume loads the values later.
        if (safeRulesSwitch != null) {
            // getCachedRecord() must already hold a ProfileUpdate, normally set through setData,
            // because its trash settings are dereferenced below.
            ProfileState profileStatus = getCachedRecord().getTrashSettings();
            onLoading(true);
            // Flag 64 of VersionInfoHandler decides which one of the unverified user and low trust
            // switches is visible; the other is hidden.
            if (VersionInfoHandler.instance.hasFlag(64)) {
                unverifiedUserSwitch.setVisible(true);
                lowTrustScoreSwitch.setVisible(false);
            } else {
                unverifiedUserSwitch.setVisible(false);
                lowTrustScoreSwitch.setVisible(true);
            }
            // A switch whose controlling switch is off can be set checked here; the final
            // onLoading(true) clears it again through the dependency rules.
            safeRulesSwitch.setChecked(profileStatus.isSafeRules());
            noLanguageMatchSwitch.setChecked(profileStatus.isNoLanguageMatch());
            fluentLanguageSwitch.setChecked(profileStatus.isFluentLanguageNotExist());
            newUserSwitch.setChecked(profileStatus.isNewUser());
            oppositeGenderSwitch.setChecked(profileStatus.isOppositeGender());
            allNewChatsSwitch.setChecked(profileStatus.isAllNewChats());
            unverifiedUserSwitch.setChecked(profileStatus.isUnverifiedUser());
            goodTrustScoreSwitch.setChecked(profileStatus.isGoodTrustScore());
            lowTrustScoreSwitch.setChecked(profileStatus.isLowTrustScore());
            // When the app state is locked, all switches end disabled and the dependency rules are
            // not reapplied; otherwise they are enabled and a dependent switch whose controlling
            // switch is off is cleared.
            onLoading(ProgramHelper.getAppState().isLocked() ? false : true);
        }
    }

    private void saveJunkSettings() {
        // Starts from the saved settings and toggles each flag once when it differs from its
        // switch. For example, a saved newUser of false with the switch checked calls
        // toggleNewUser, so the flag ends true.
        ProfileStatus profileStatus = new ProfileStatus(getCachedRecord().getTrashSettings());
        // 开关状态与已保存设置不同时切换对应项
        if (safeRulesSwitch.isChecked() != profileStatus.isSafeRules())
            profileStatus.toggleSafeRules();
        if (noLanguageMatchSwitch.isChecked() != profileStatus.isNoLanguageMatch())
            profileStatus.toggleNoLanguageMatch();
        if (fluentLanguageSwitch.isChecked() != profileStatus.isFluentLanguageNotExist())
            profileStatus.toggleFluentLanguageNotExist();
        if (unverifiedUserSwitch.isChecked() != profileStatus.isUnverifiedUser())
            profileStatus.toggleUnverifiedUser();
        if (newUserSwitch.isChecked() != profileStatus.isNewUser())
            profileStatus.toggleNewUser();
        if (oppositeGenderSwitch.isChecked() != profileStatus.isOppositeGender())
            profileStatus.toggleOppositeGender();
        if (allNewChatsSwitch.isChecked() != profileStatus.isAllNewChats())
            profileStatus.toggleAllNewChats();
        if (lowTrustScoreSwitch.isChecked() != profileStatus.isLowTrustScore())
            profileStatus.toggleLowTrustScore();
        if (goodTrustScoreSwitch.isChecked() != profileStatus.isGoodTrustScore())
            profileStatus.toggleGoodTrustScore();

        ProfileUpdate profileUpdate = getCachedRecord();
        // When equals finds no difference, nothing is stored and no analytics event is sent.
        if (!profileStatus.equals(profileUpdate.getTrashSettings())) {
            profileUpdate.setTrashSettings(profileStatus);
            // Each of the nine flags is logged as "Yes" or "No" under its own key.
            Map<String, String> param = new HashMap<>();
            param.put("Auto-detected as trash", profileStatus.isSafeRules() ? "Yes" : "No");
            param.put("No languages in common", profileStatus.isNoLanguageMatch() ? "Yes" : "No");
            param.put("Fluent language not exist", profileStatus.isFluentLanguageNotExist() ? "Yes" : "No");
            param.put("Unverified user", profileStatus.isUnverifiedUser() ? "Yes" : "No");
            param.put("Low trust score", profileStatus.isLowTrustScore() ? "Yes" : "No");
            param.put("Good trust score", profileStatus.isGoodTrustScore() ? "Yes" : "No");
            param.put("New user", profileStatus.isNewUser() ? "Yes" : "No");
            param.put("Opposite gender", profileStatus.isOppositeGender() ? "Yes" : "No");
            param.put("All new chats", profileStatus.isAllNewChats() ? "Yes" : "No");
            AnalyticsTracker.logEventWithParams("Junk Settings", param);
        }
    }

    @Override
    public void setEventListener(IEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setData(Object data) {
        // data must be a ProfileUpdate; any other type throws ClassCastException.
        setCachedRecord((ProfileUpdate) data);
        // Reloads at once; if the views are not bound yet, refreshToggles does nothing and
        // onResume loads them.
        refreshToggles();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public int getFragmentType() {
        // The type value comes from the TRASH entry of ActivityNavigationSettings.SettingsPage.
        return ActivityNavigationSettings.SettingsPage.TRASH.getValue();
    }

    @Override
    public void onClick(View v) {
        // Only a click on the view with btnBack's id sends event 0 to the listener, if one is set.
        if (v.getId() == backButton.getId()) {
            if (listener != null) {
                listener.onEvent(this, 0, null);
            }
        }
    }
}
