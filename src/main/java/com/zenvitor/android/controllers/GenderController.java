/*
 * Shows a settings row whose value area holds a one-line text, an optional image and an age badge
 * colored by gender. The constructor inflates that value layout once into the row's value panel
 * and keeps direct references to its parts, so every setter afterwards only updates an existing
 * view. setGender chooses the badge icon and background color. The age text and its visibility are
 * set separately.
 */
package com.zenvitor.android.controllers;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.entities.EntityTypes.Gender;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.travel.android.R;

public class GenderController extends SettingsItemHolder {
	private ImageView image;
	private TextView valueText;
	private HeaderTextHolder textHolder;
	private LinearLayout container; 
	private TextView ageText;
	private View agePanel;
	private ImageView genderIcon;
	
	public HeaderTextHolder getTextHolder() {
		if (textHolder == null)
			textHolder = new HeaderTextHolder(itemView);
		return textHolder;
	}
	
	public GenderController(View view){
		super(view);
		bindViews();
	}
	
	/**
	 * Must run in the constructor, because all setters use these fields without null checks. With
	 * single-line text and end ellipsizing, a long value is cut off with an ellipsis instead of
	 * wrapping.
	 */
	private void bindViews(){
		container = (LinearLayout)itemView.findViewById(R.id.pnlValue);
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		View v = inflater.inflate(R.layout.layout_settings_value_gender, null);

		valueText = (TextView)v.findViewById(R.id.txtValue);
		valueText.setSingleLine(true);
		valueText.setEllipsize(TextUtils.TruncateAt.END);
		
		image = (ImageView)v.findViewById(R.id.img);
		
		// The gender icon and the age text are found inside the age panel, so hiding that panel
		// hides both.
		agePanel = v.findViewById(R.id.pnlAgeRoot);
		genderIcon = (ImageView)agePanel.findViewById(R.id.imgGender);
		ageText = (TextView)agePanel.findViewById(R.id.txtAge);
		
		container.addView(v, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT));
	}
	
	public void setImageVisible(boolean visible){
		image.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setImage(BitmapDrawable bitmap){
		image.setImageDrawable(bitmap);
	}
	
	public void setImageResource(int resId){
		image.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(resId));
	}
	
	public void setTitle(String title) {
		getTextHolder().setText(title);
	}
	
	/**
	 * Any value other than MALE or FEMALE, null included, falls through to the neutral icon and
	 * gray color. One of the three branches always overwrites the zero initial values.
	 */
	public void setGender(Gender gender){
		int imageId = 0;
		int colorId = 0;
		if (gender == Gender.MALE)
		{
			imageId = R.drawable.ic_settings_age_male;
			colorId = com.zenvitor.android.common.R.color.lrp_blue3;
		}
		
		else if (gender == Gender.FEMALE)
		{
			imageId = R.drawable.ic_settings_age_female;
			colorId = com.zenvitor.android.common.R.color.lrp_pink2;
		}
		else
		{
			imageId = R.drawable.ic_settings_no_gender;
			colorId = R.color.lrp_gray3;
		}
		agePanel.setBackgroundColor(ProgramHelper.getColorCompat(colorId));
		genderIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(imageId));
	}
	
	public void setValueText(String text) {
		valueText.setText(text);
	}
	
	/**
	 * Hides the entire value panel: text, image and age badge together.
	 */
	public void setValueVisible(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setAge(String age){
		ageText.setText(age);
	}
	
	/**
	 * INVISIBLE keeps the badge's space in the layout, unlike setImageVisible, which uses GONE.
	 */
	public void setAgeVisible(boolean visible){
		agePanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
