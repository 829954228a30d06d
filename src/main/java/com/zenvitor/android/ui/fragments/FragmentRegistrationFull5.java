/*
 * Shows a page with a provide-now and a provide-later button and reports the choice to a
 * RegistrationFull5Listener. The now button calls onProvideNow, while the later button and the
 * back key both go through notifyBack to onProvideLater. With no listener set, every action is
 * dropped.
 */
package com.zenvitor.android.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.travel.android.R;

public class FragmentRegistrationFull5 extends HPFragment implements View.OnClickListener, IFragmentBase {

    private RegistrationFull5Listener listener;
    private View provideNowButton;
    private View provideLaterButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_full_5, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews comes first because setListeners uses the buttons it finds.
        setListeners();
    }

    private void initViews(View view){
        provideNowButton = view.findViewById(R.id.btnProvideNow);
        provideLaterButton = view.findViewById(R.id.btnProvideLater);
        
    }

    private void setListeners(){
        provideNowButton.setOnClickListener(this);
        provideLaterButton.setOnClickListener(this);
    }

    /**
     * Must be set for the buttons or the back key to have any effect.
     */
    public void setListener(RegistrationFull5Listener listener) {
        this.listener = listener;
    }
    
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is treated like the later button and reported as consumed by returning true; other
        // keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyBack();
            result = true;
        }
        return result;
    }

    @Override
    public int getFragmentType() {
        // Reports the RESULT step code of ActivityVerifyPhone as this page's type.
        return ActivityVerifyPhone.Step.RESULT.code;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == provideNowButton.getId()) {
            if (listener != null)
                listener.onProvideNow();

        } else if (v.getId() == provideLaterButton.getId()) {
            notifyBack();
        }
    }
    
    /**
     * Shared by the later button and the back key, so both end in onProvideLater.
     */
    private void notifyBack(){
        if (listener != null)
            listener.onProvideLater();
    }
    
    public interface RegistrationFull5Listener {
        void onProvideNow();
        void onProvideLater();
    }    
}
