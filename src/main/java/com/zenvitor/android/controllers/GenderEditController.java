/*
 * Shows two toggle buttons for choosing male or female and keeps the choice in gender. Each button
 * gets a StateStyleBinder holding its normal and selected styles, and a click handler that sets
 * gender and calls updateSelection. updateSelection then marks only the matching button as
 * selected. The constructor inflates and wires everything, so getView can be used right away.
 * getGender stays null until a button is clicked or setGender is called with a value.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ButtonTouchHandler;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.StateStyleBinder;
import com.zenvitor.travel.android.R;

public class GenderEditController {
    private final Context context;
    private final View view;
    private final View maleButton;
    private final View femaleButton;
    /**
     * Null until a choice is made; while it is null neither button is shown as selected.
     */
    private EntityTypes.Gender gender;
    private StateStyleBinder maleToggle;
    private StateStyleBinder femaleToggle;

    public View getView() {
        return view;
    }

    public GenderEditController(Context context) {
        this.context = context;
        view = LayoutInflater.from(this.context).inflate(R.layout.layout_editgender, null);
        maleButton = view.findViewById(R.id.btnMale);
        femaleButton = view.findViewById(R.id.btnFemale);
        bindButtons();
    }

    private void bindButtons() {
        ((TextView) maleButton.findViewById(R.id.txt)).setText(R.string.male);
        // Clicking the male button records MALE and restyles both buttons.
        maleToggle = new StateStyleBinder(ProgramHelper.getContext(), maleButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = EntityTypes.Gender.MALE;
                updateSelection();
            }
        });
        // Normal-state style: gray colors, plus two copies of the male icon tinted with two gray
        // shades at full alpha (255).
        maleToggle.setAllStyles(com.zenvitor.android.common.R.color.lrp_gray4, R.color.lrp_gray3, com.zenvitor.android.common.R.color.lrp_gray5, R.color.lrp_gray2
                , ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_gray5), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_male_pressed))
                , ImageHelper.applyColorTint(ProgramHelper.getColor(R.color.lrp_gray2), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_male_pressed)));

        // Selected-state style: blue colors, the untinted icon, and a copy tinted with a white
        // shade.
        maleToggle.setSelectedStyle(R.color.lrp_blue2, com.zenvitor.android.common.R.color.lrp_blue3, R.color.lrp_white, R.color.lrp_white1
                , ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_male_pressed)
                , ImageHelper.applyColorTint(ProgramHelper.getColor(R.color.lrp_white1), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_male_pressed)));

        // A ButtonTouchHandler is created for the button and its binder; the instance is not kept
        // in a field.
        new ButtonTouchHandler(maleButton, maleToggle);

        ((TextView) femaleButton.findViewById(R.id.txt)).setText(R.string.female);
        // Same wiring as the male button, but records FEMALE.
        femaleToggle = new StateStyleBinder(ProgramHelper.getContext(), femaleButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = EntityTypes.Gender.FEMALE;
                updateSelection();
            }
        });
        femaleToggle.setAllStyles(com.zenvitor.android.common.R.color.lrp_gray4, R.color.lrp_gray3, com.zenvitor.android.common.R.color.lrp_gray5, R.color.lrp_gray2
                , ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_gray5), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_female_pressed))
                , ImageHelper.applyColorTint(ProgramHelper.getColor(R.color.lrp_gray2), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_female_pressed)));

        // The female selected style differs from the male one only in its pink colors and its
        // icon.
        femaleToggle.setSelectedStyle(R.color.lrp_pink1, com.zenvitor.android.common.R.color.lrp_pink2, R.color.lrp_white, R.color.lrp_white1
                , ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_female_pressed)
                , ImageHelper.applyColorTint(ProgramHelper.getColor(R.color.lrp_white1), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_female_pressed)));

        new ButtonTouchHandler(femaleButton, femaleToggle);
    }

    /**
     * Both toggles are set on every call, so choosing one button clears the other; a null gender
     * clears both.
     */
    private void updateSelection() {
        maleToggle.setSelected(gender == EntityTypes.Gender.MALE);
        femaleToggle.setSelected(gender == EntityTypes.Gender.FEMALE);
    }

    public EntityTypes.Gender getGender() {
        return gender;
    }

    /**
     * Lets a caller preset the choice, for example from a stored profile value, and restyles the
     * buttons to match.
     */
    public void setGender(EntityTypes.Gender gender) {
        this.gender = gender;
        updateSelection();
    }
}
