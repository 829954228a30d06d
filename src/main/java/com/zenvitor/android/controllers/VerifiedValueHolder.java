/*
 * Settings row that shows a profile's verification level as an icon and a text label. The value
 * part is inflated into the item's value panel at construction, and bindProfile picks both icon
 * and label from the profile. A profile with flag 64 is shown as perfect at once; otherwise a
 * score is computed and compared with trust thresholds read from the program variables.
 */
package com.zenvitor.android.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class VerifiedValueHolder extends SettingsItemHolder {

	private HeaderTextHolder headerHolder;
	private LinearLayout valueLayout;
	private ImageView verifiedIcon;
	private TextView valueText;
	
	/**
	 * Created on first use from the same item view, using the default header text id.
	 */
	public HeaderTextHolder getHeaderHolder() {
	    if (headerHolder == null)
	        headerHolder = new HeaderTextHolder(itemView);
	    
	    return headerHolder;
    }
	
	public VerifiedValueHolder(View v) {
		super(v);
		initViews();
	}
	
	private void initViews() {
		valueLayout = (LinearLayout) itemView.findViewById(R.id.pnlValue);
		View view = LayoutInflater.from(valueLayout.getContext()).inflate(R.layout.layout_settings_value_verified, null);
		verifiedIcon = (ImageView) view.findViewById(R.id.img);
		valueText = (TextView) view.findViewById(R.id.txtValue);
		valueLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void setIconId(int id) {
		verifiedIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(id));
	}
	
	public void setHeaderText(String text) {
		this.getHeaderHolder().setText(text);
	}
	
	public void setValueText(String text) {
		valueText.setText(text);
	}
	
	public void bindProfile(ProfileView profile) {
		// Profiles with this flag skip scoring and get the green icon with the perfect label.
		if (ProfileHelper.hasFlags((ProfileAccessor) profile, 64)) {
			setIconId(R.drawable.ic_verify_profile_verified_green);
			setValueText(ProgramHelper.getString(R.string.perfect));
			return;
		}

		int score = ProfileHelper.computeScore(profile);
		setIconId(getLevelIcon(score));
		setValueText(getLevelText(score, profile));
	}

	/**
	 * A score at or below tsDef gets the red icon. Above it, the icon is yellow only when the
	 * score is below both tsGood and tsPerfect, and green otherwise. With example thresholds tsDef
	 * 10, tsGood 50 and tsPerfect 80, a score of 10 gives red, 30 gives yellow and 60 gives green.
	 */
	private int getLevelIcon(int level) {
		int iconId = R.drawable.ic_verify_profile_verified_green;
		LinkVariables.VariablesData.TrustValues trustLevels = ProgramHelper.getProgramController().getVariables().getTrustValues();
		if (level > trustLevels.getTsDef()) {
			if (level < trustLevels.getTsPerfect() && level < trustLevels.getTsGood()) {
				iconId = R.drawable.ic_verify_profile_verified_yellow;
			}
		} else {
			iconId = R.drawable.ic_verify_profile_unverified_red;
		}
		return iconId;
	}
	
	/**
	 * Uses the same thresholds as getLevelIcon: above tsDef, a score of at least tsPerfect reads
	 * perfect, at least tsGood reads good, and anything lower reads low; tsDef or below reads
	 * none. With the example thresholds, 60 reads good and 30 reads low.
	 */
	private String getLevelText(int level, ProfileView profile) {
		LinkVariables.VariablesData.TrustValues trustLevels = ProgramHelper.getProgramController().getVariables().getTrustValues();
		if (level > trustLevels.getTsDef()) {
			if (level >= trustLevels.getTsPerfect())
				return ProgramHelper.getString(R.string.perfect);
			else if (level >= trustLevels.getTsGood())
				return ProgramHelper.getString(R.string.good);
			
			return ProgramHelper.getString(R.string.low); 
		}
		return ProgramHelper.getString(R.string.none);
	}
}
