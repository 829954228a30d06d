/*
 * Shows a settings row with an icon, a title and one button that switches between a link look and
 * an unlink look. setIcon stores the full-color icon. setState then shows either a grayscale copy
 * with a green link button for LINK, or the original icon with a red unlink button for UNLINK. The
 * button is created in the constructor, and clicks registered through setClickListener go to it.
 */
package com.zenvitor.android.controllers;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class SettingsButtonController extends SettingsItemHolder {
	private HeaderTextHolder textHolder;
	private BitmapDrawable icon;
	private BitmapDrawable scaledIcon;
	private ImageHeaderHolder iconHolder;
	private TextView button;
	private LinearLayout container;
	private LinkState state;

    public enum LinkState {
		LINK,
		UNLINK,
	}
	
	/**
	 * Built once from the icon present at the first call and reused afterwards, so setIcon must be
	 * called first. A later setIcon does not renew the gray copy.
	 */
	public BitmapDrawable getIconDrawable(){
		if (scaledIcon == null)
			scaledIcon = new BitmapDrawable(ProgramHelper.getContext().getResources(), ImageHelper.toGrayscale(icon.getBitmap()));
		return scaledIcon;
	}
	
	public ImageHeaderHolder getIconHolder() {
		if (iconHolder == null)
			iconHolder = new ImageHeaderHolder(itemView);
		return iconHolder;
	}
	
	public HeaderTextHolder getTextHolder() {
		if (textHolder == null)
			textHolder = new HeaderTextHolder(itemView);
		return textHolder;
	}
	
	public SettingsButtonController(View view){
		super(view);
		
		buildButton();
	}
	
	/**
	 * Makes the value panel fill the row height, so the button matches that height minus equal top
	 * and bottom margins and sits centered vertically, with a minimum width.
	 */
	private void buildButton() {
		container = (LinearLayout)itemView.findViewById(R.id.pnlValue);
		ViewGroup.LayoutParams lpContainer = container.getLayoutParams();
		lpContainer.height = LayoutParams.MATCH_PARENT;
		container.setLayoutParams(lpContainer);

        int btnIndentH = (int)container.getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.settings_btn_indent_8);
        button = (TextView)LayoutInflater.from(container.getContext()).inflate(R.layout.control_settings_txtbutton, null);

        button.setMinimumWidth((int)container.getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.settings_btn_min_width_90));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(0, btnIndentH, 0, btnIndentH);
		container.addView(button, lp);
		container.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both cases use icon: LINK through its gray copy, UNLINK directly.
	 */
	public void setState(LinkState state) {
		this.state = state;
		switch (state) {
		case LINK:
			getIconHolder().setImage(getIconDrawable());
			button.setText(button.getContext().getResources().getText(R.string.link));
			button.setBackgroundResource(R.drawable.skin_btn_green);
			break;
		case UNLINK:
			getIconHolder().setImage(icon);
			button.setText(button.getContext().getResources().getText(R.string.unlink));
			button.setBackgroundResource(R.drawable.skin_btn_red);
			break;
		}
	}
	
	public void setText(String text){
		getTextHolder().setText(text);
	}

	public void setIcon(BitmapDrawable icon){
		this.icon = icon;
		getIconHolder().setImage(icon);
	}
	
	/**
	 * Attaches the listener to the button view.
	 */
	@Override
	public void setClickListener(View.OnClickListener listener){
		button.setOnClickListener(listener);
	}
}
