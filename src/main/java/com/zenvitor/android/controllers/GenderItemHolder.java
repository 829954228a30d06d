/*
 * Shows a male and a female icon and keeps the picked EntityTypes.Gender. Tapping an icon selects
 * it and gives it its own background, while the other icon keeps the neutral one. The row starts
 * at NONE with both icons neutral, and getGender returns the last value set by a tap or by
 * setGender.
 */
package com.zenvitor.android.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.travel.android.R;

public class GenderItemHolder extends SettingsItemHolder implements View.OnClickListener {
    private HeaderTextHolder labelControl;
    private TextView valueText;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private EntityTypes.Gender gender;

    public HeaderTextHolder getLabelControl() {
        if(labelControl == null) {
            labelControl = new HeaderTextHolder(itemView);
        }
        return labelControl;
    }

    public GenderItemHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        valueText = (TextView)itemView.findViewById(R.id.txtValue);
        maleIcon = (ImageView)itemView.findViewById(R.id.imgGenderMale);
        femaleIcon = (ImageView)itemView.findViewById(R.id.imgGenderFemale);
        // Bitmaps are loaded once here; only the backgrounds change with the selection.
        maleIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_age_male));
        femaleIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_age_female));
        maleIcon.setOnClickListener(this);
        femaleIcon.setOnClickListener(this);

        // Gives gender a starting value, so getGender has one before any tap.
        setGender(EntityTypes.Gender.NONE);
    }

    public void setLabelText(String text) {
        getLabelControl().setText(text);
    }

    public void setValueText(String text) {
        valueText.setText(text);
    }

    public void setSelectionEnabled(boolean value) {
        if (value) {
            maleIcon.setClickable(false);
            femaleIcon.setClickable(false);
        }else {
            maleIcon.setOnClickListener(this);
            femaleIcon.setOnClickListener(this);
        }
    }

    public void setGender(EntityTypes.Gender gender) {
        // Stored before the switch. Gender must not be null, because a switch on a null enum
        // throws NullPointerException.
        this.gender = gender;
        switch (gender) {
            case NONE:
                maleIcon.setBackground(ContextHelper.getDrawableCompat(R.drawable.bg_ed_gender));
                femaleIcon.setBackground(ContextHelper.getDrawableCompat(R.drawable.bg_ed_gender));
                break;
            case MALE:
                maleIcon.setBackground(ContextHelper.getDrawableCompat(R.drawable.bg_ed_male));
                femaleIcon.setBackground(ContextHelper.getDrawableCompat(R.drawable.bg_ed_gender));
                break;
            case FEMALE:
                maleIcon.setBackground(ContextHelper.getDrawableCompat(R.drawable.bg_ed_gender));
                femaleIcon.setBackground(ContextHelper.getDrawableCompat(R.drawable.bg_ed_female));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Matches by id, so the two icons need different ids.
        if (v.getId() == maleIcon.getId()) {
            setGender(EntityTypes.Gender.MALE);
        }else if(v.getId() == femaleIcon.getId()) {
            setGender(EntityTypes.Gender.FEMALE);
        }
    }

    public EntityTypes.Gender getGender() {
        return gender;
    }

    /**
     * TextView.setTextSize(float) reads the size in sp.
     */
    public void setTextSize(float size) {
        valueText.setTextSize(size);
    }
}
