/*
 * Drives the second step of a TravelRequest, in which the user picks a home location and turns
 * four offer options on or off. Each option is a row whose tap flips the ToggleButton inside it.
 * updateViews copies the request's home location title and flags into the views, and saveChoices
 * copies the toggle states back into the request. The toggles are saved both on Next and in
 * onPause, so leaving the screen keeps the choices. Next also needs a home location with a
 * selected entry.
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
import android.widget.ToggleButton;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.travel.ActivityTravelGuide;
import com.zenvitor.android.travel.TravelRequest;
import com.zenvitor.android.travel.TravelSelection;
import com.zenvitor.travel.android.R;

public class FragmentTPGuide2 extends Fragment implements View.OnClickListener, IFragmentBase {
    /**
     * The place panel asks the host to open a picker, while do-later and next hand back the
     * request.
     */
    public interface Guide2Callback {
        void onPlaceClicked();
        void onDoLater(TravelRequest guide);
        void onNext(TravelRequest guide);
    }

    private TravelRequest guide;
    private Guide2Callback listener;
    private View nextButton;
    private View doLaterButton;
    private View placePanel;
    private ImageView placeIcon;
    private TextView placeText;
    /**
     * Each of these four fields is a whole option row that holds an img, a txt and a chkButton
     * toggle, and clicks are taken on the row itself.
     */
    private View placeToStayCheck;
    private View mealTogetherCheck;
    private View travelGuideCheck;
    private View adviceCheck;

    public FragmentTPGuide2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tpguide2, null);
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

        placeToStayCheck = view.findViewById(R.id.chkPlaceToStay);
        mealTogetherCheck = view.findViewById(R.id.chkMealTogether);
        travelGuideCheck = view.findViewById(R.id.chkTravelGuide);
        adviceCheck = view.findViewById(R.id.chkAdvice);

        placeToStayCheck.setOnClickListener(this);
        mealTogetherCheck.setOnClickListener(this);
        travelGuideCheck.setOnClickListener(this);
        adviceCheck.setOnClickListener(this);
    }

    private void setupListeners() {
        nextButton.setOnClickListener(this);
        doLaterButton.setOnClickListener(this);
        placePanel.setOnClickListener(this);

        setOptionItem(placeToStayCheck, R.drawable.ic_tp_bed, ProgramHelper.getContextString(R.string.place_to_stay));
        setOptionItem(mealTogetherCheck, R.drawable.ic_tp_meal, ProgramHelper.getContextString(R.string.meal_together));
        setOptionItem(travelGuideCheck, R.drawable.ic_tp_guide, ProgramHelper.getContextString(R.string.being_a_travel_guide));
        setOptionItem(adviceCheck, R.drawable.ic_tp_advive, ProgramHelper.getContextString(R.string.advice));

        updateViews();
    }

    /**
     * Fills the icon and label of one option row; the toggle state is set separately in
     * updateViews.
     */
    private void setOptionItem(View view, int drawableId, String text)
    {
        ((ImageView)view.findViewById(R.id.img)).setImageResource(drawableId);
        ((TextView)view.findViewById(R.id.txt)).setText(text);
    }

    private void updateViews() {
        // Draws only when both a request and bound views exist; when setGuide runs first,
        // setupListeners calls this again later.
        if (guide != null && nextButton != null) {
            TravelSelection location = guide.getHomeLocation();
            if (location != null && location.hasSelectedEntry()) {
                placeText.setText(location.getSelectedEntry().getFullTitle());
            } else {
                placeText.setText(ProgramHelper.getContextString(R.string.select_place));
            }

            ((ToggleButton)placeToStayCheck.findViewById(R.id.chkButton)).setChecked(guide.isPlaceToStay());
            ((ToggleButton)mealTogetherCheck.findViewById(R.id.chkButton)).setChecked(guide.isMealTogether());
            ((ToggleButton)travelGuideCheck.findViewById(R.id.chkButton)).setChecked(guide.isTravelGuide());
            ((ToggleButton)adviceCheck.findViewById(R.id.chkButton)).setChecked(guide.isAdvice());
        }
    }

    @Override
    public void onPause() {
        // Saving here keeps the toggle states in the request even when the user leaves without
        // pressing Next or do-later.
        super.onPause();
        saveChoices();
    }

    private void saveChoices() {
        // Without a request nothing is stored and the toggle states are not kept.
        if (guide != null) {
            guide.setPlaceToStay(((ToggleButton) placeToStayCheck.findViewById(R.id.chkButton)).isChecked());
            guide.setMealTogether(((ToggleButton) mealTogetherCheck.findViewById(R.id.chkButton)).isChecked());
            guide.setTravelGuide(((ToggleButton) travelGuideCheck.findViewById(R.id.chkButton)).isChecked());
            guide.setAdvice(((ToggleButton) adviceCheck.findViewById(R.id.chkButton)).isChecked());
        }
    }

    @Override
    public void onClick(View v) {
        // Next saves the toggles before handing the request over, so the host sees the current
        // flags; do-later does not save here and relies on onPause.
        if (v.getId() == nextButton.getId()) {
            if (isPlaceSelected()) {
                saveChoices();
                if (listener != null) {
                    listener.onNext(guide);
                }
            }
        } else if (v.getId() == doLaterButton.getId()) {
            if (listener != null) {
                listener.onDoLater(guide);
            }
        } else if (v.getId() == placePanel.getId()) {
            if (listener != null) {
                listener.onPlaceClicked();
            }
        } else if (v.getId() == placeToStayCheck.getId() || v.getId() == adviceCheck.getId()
                || v.getId() == mealTogetherCheck.getId() || v.getId() == travelGuideCheck.getId()) {
            // findViewById on the tapped row finds that row's own toggle, so a tap anywhere on the
            // row flips only its option.
            ToggleButton tbChecked = (ToggleButton) v.findViewById(R.id.chkButton);
            tbChecked.setChecked(!tbChecked.isChecked());
        }
    }

    /**
     * Returns false without a toast when no request exists, and shows the blank-place toast when
     * the home location has no selected entry.
     */
    private boolean isPlaceSelected() {
        if (guide == null) {
            return false;
        }
        // A null home location, or one without a selected entry, is rejected.
        TravelSelection location = guide.getHomeLocation();
        if (location == null || !location.hasSelectedEntry()) {
            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getContextString(R.string.place_field_cannot_be_left_blank), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void setListener(Guide2Callback listener) {
        this.listener = listener;
    }

    /**
     * Loads the request's home location and flags into the views when they already exist.
     */
    public void setGuide(TravelRequest guide) {
        this.guide = guide;
        updateViews();
    }


    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFragmentType() {
        // Reports the step index that identifies this fragment to the host.
        return ActivityTravelGuide.TravelStep.STEP2.index;
    }
}
