/*
 * Shows the license agreement as HTML on a settings page with a back button. Tapping back sends
 * event 0, with no data, to the listener registered through setEventListener. Views are looked up
 * through getView() after creation, and a screen event is logged on each resume.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

public class FragmentLicenseAgreement extends Fragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {

    private View backButton;
    private IEventListener listener;
    private LayoutInflater inflater;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = this.inflater.getContext();
        // Inflated without a parent, so the root element's layout attributes are not applied
        // against a container.
        return this.inflater.inflate(R.layout.fragment_licenseagreement, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because setupViews attaches the click listener to backButton.
        bindViews();
        setupViews();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning to the page counts again.
        AnalyticsTracker.logEvent("Show License Agreement");
    }

    @Override
    public void onEvent(Object sender, int event, Object data) {

    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void setEventListener(IEventListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        backButton = getView().findViewById(R.id.btnBack);
    }

    private void setupViews() {
        TextView txtHeader = (TextView) getView().findViewById(R.id.txtHeader);
        txtHeader.setText(ProgramHelper.getString(R.string.license_agreement));
        TextView txtLicenseAgreement = (TextView) getView().findViewById(R.id.txtLicenseAgreement);
        // The resource text is parsed as HTML, so any markup in it is rendered as styled text.
        txtLicenseAgreement.setText(Html.fromHtml(ProgramHelper.getString(R.string.license_agreement_text)));
        backButton.setOnClickListener(this);
    }

    //IFragmentBaseExtended
    @Override
    public int getFragmentType() {
        return ActivityNavigationSettings.SettingsPage.LICENSE_AGREEMENT.getValue();
    }

    @Override
    public void onDataChanged(Object data) {

    }

    @Override
    public void onClick(View v) {
        // Nothing happens until a listener has been set.
        if (v.getId() == backButton.getId() && listener != null) {
            listener.onEvent(this, 0, null);
        }
    }
}
