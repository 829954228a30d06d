/*
 * Drives the first step of building a TravelRequest, in which the user picks the place to travel
 * to. It shows the title of the request's travel location, or a prompt when none is chosen, and
 * sends three actions to a Guide1Callback: open the place picker, finish later, or go on. Moving
 * on needs a selected entry, and without one a short toast appears. setGuide can be called before
 * or after the view exists, because updatePlaceText only draws once both the request and the views
 * are present.
 */
package com.zenvitor.android.travel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.travel.ActivityTravelGuide;
import com.zenvitor.android.travel.TravelRequest;
import com.zenvitor.android.travel.TravelSelection;
import com.zenvitor.travel.android.R;

public class FragmentTPGuide1 extends Fragment implements View.OnClickListener, IFragmentBase {
    /**
     * The place panel asks the host to open a picker, while do-later and next hand back the
     * request.
     */
    public interface Guide1Callback {
        void onPlaceClicked();
        void onDoLater(TravelRequest guide);
        void onNext(TravelRequest guide);
    }

    private TravelRequest guide;
    private Guide1Callback listener;
    private View nextButton;
    private View doLaterButton;
    private View placePanel;
    private ImageView placeIcon;
    private TextView placeText;

    public FragmentTPGuide1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tpguide1, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupListeners();
    }

    private void bindViews(View view) {
        doLaterButton = view.findViewById(R.id.btnDoLater);
        nextButton = view.findViewById(R.id.btnNext);

        placePanel = view.findViewById(R.id.pnlPlace);
        placeIcon = (ImageView)placePanel.findViewById(R.id.imgLeft);
        placeText = (TextView)placePanel.findViewById(R.id.txt);
    }

    private void setupListeners() {
        nextButton.setOnClickListener(this);
        doLaterButton.setOnClickListener(this);
        placePanel.setOnClickListener(this);

        updatePlaceText();
    }

    private void updatePlaceText() {
        // nextButton acts as the sign that bindViews has run; when setGuide comes first,
        // setupListeners draws the text later.
        if (guide != null && nextButton != null) {
            TravelSelection location = guide.getTravelLocation();
            if (location != null && location.hasSelectedEntry()) {
                // The selected entry's full title is shown when the location has one; otherwise
                // the select-place prompt is shown.
                placeText.setText(location.getSelectedEntry().getFullTitle());
            } else {
                placeText.setText(ProgramHelper.getContextString(R.string.select_place));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Next only proceeds when a place is chosen and a listener is set, while do-later goes
        // through even without a place.
        if (v.getId() == nextButton.getId()) {
            if (isPlaceSelected() && listener != null) {
                listener.onNext(guide);
            }
        } else if (v.getId() == doLaterButton.getId()) {
            if (listener != null) {
                listener.onDoLater(guide);
            }
        } else if (v.getId() == placePanel.getId()) {
            if (listener != null) {
                listener.onPlaceClicked();
            }
        }
    }

    /**
     * Returns false without a toast when no request has been set, and shows the blank-place toast
     * when the travel location has no selected entry.
     */
    private boolean isPlaceSelected() {
        if (guide == null) {
            return false;
        }
        // A null location, or a location without a selected entry, is rejected here.
        TravelSelection location = guide.getTravelLocation();
        if (location == null || !location.hasSelectedEntry()) {
            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getContextString(R.string.place_field_cannot_be_left_blank), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void setListener(Guide1Callback listener) {
        this.listener = listener;
    }

    /**
     * Updates the place text straight away when the views already exist, and otherwise
     * setupListeners does it later.
     */
    public void setGuide(TravelRequest guide) {
        this.guide = guide;
        updatePlaceText();
    }


    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFragmentType() {
        // Reports the step index that identifies this fragment to the host.
        return ActivityTravelGuide.TravelStep.STEP1.index;
    }
}
