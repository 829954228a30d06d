/*
 * Drives a profile field row with a lazily created header, icon and stub-backed summary, plus
 * provide, details and context-menu buttons and a verification icon found once at construction.
 * The visibility setters show or hide each button with GONE, so hidden ones take no space. All
 * three buttons use this object as their click listener, and it forwards each tap to the
 * ProvideListener together with the whole row view.
 */
package com.zenvitor.android.controllers;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.travel.android.R;

public class ProfileFieldController extends SettingsItemHolder implements View.OnClickListener {
	/**
	 * Each callback gets the row's root view, and onMenuClick also gets the menu button itself.
	 */
	public interface ProvideListener {
		void onProvideClick(View view);
		void onMenuClick(View view, View menuButton);
		void onDetailsClick(View view);
	}
	private HeaderTextHolder valueController;
    private ImageHeaderHolder iconController;
    private StubTextHolder summaryController;
    private View detailsButton;
    private View provideButton;
    private View menuButton;
	private ImageView verifyIcon;
	private ProvideListener listener;
	private LinearLayout container;

    public ImageHeaderHolder getIconController() {
        if (iconController == null)
            iconController = new ImageHeaderHolder(itemView);
        return iconController;
    }

    public StubTextHolder getSummaryController() {
        if (summaryController == null)
            summaryController = new StubTextHolder(itemView, R.id.viewStubSummary);
        return summaryController;
    }

    public HeaderTextHolder getValueController() {
        if (valueController == null)
            valueController = new HeaderTextHolder(itemView);

        return valueController;
    }

	public ProfileFieldController(View itemView) {
        super(itemView);
        initViews();
    }

	public void setListener(ProvideListener listener) {
		this.listener = listener;
	}

    private void initViews() {
        container = (LinearLayout) itemView.findViewById(R.id.pnlValue);

		detailsButton = itemView.findViewById(R.id.btnSummaryDetails);
		provideButton = itemView.findViewById(R.id.btnProvide);
		verifyIcon = (ImageView) itemView.findViewById(R.id.imgVerifyState);
		menuButton = itemView.findViewById(R.id.btnContextMenu);

		provideButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		detailsButton.setOnClickListener(this);
    }

	public void setValue(String value) {
		getValueController().setText(value);
	}

    public void setIcon(Drawable drawable) {
        getIconController().setImage(drawable);
    }

    /**
     * A null or empty summary is still written, but the holder is hidden; any other text shows it.
     */
    public void setSummary(String value) {
        StubTextHolder holder = getSummaryController();
        holder.setText(value);
        holder.setVisible(!TextUtils.isEmpty(value));
	}

	public void setValueResource(int colorResID) {
		getValueController().setTextColor(colorResID);
	}

	/**
	 * The color is applied before the typeface, and both go to the summary holder, which is
	 * created if needed.
	 */
	public void setSummaryStyle(Typeface typeFace, int colorResID) {
		StubTextHolder holder = getSummaryController();
		holder.setTextColor(colorResID);
		holder.setTypeface(typeFace);
	}

    public void setProvideVisible(boolean visible) {
		provideButton.setVisibility(visible? View.VISIBLE : View.GONE);
	}

    public void setDetailsVisible(boolean visible) {
        detailsButton.setVisibility(visible? View.VISIBLE : View.GONE);
    }

	public void setVerifyVisible(boolean visible) {
		verifyIcon.setVisibility(visible? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns the same view that onMenuClick receives as its second argument.
	 */
	public View getMenuView() {
		return menuButton;
	}

	public void setMenuVisible(boolean visible) {
		menuButton.setVisibility(visible? View.VISIBLE : View.GONE);
	}

	public void setVerifyImage(Bitmap bitmap) {
		verifyIcon.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View view) {
		// Matches by view id in the order provide, menu, details. A tap with no listener set is
		// dropped.
		if (view.getId() == provideButton.getId()) {
			if(listener != null)
				listener.onProvideClick(getItemView());
		}else if (view.getId() == menuButton.getId()) {
			if(listener != null)
				listener.onMenuClick(getItemView(), menuButton);
		} else if (view.getId() == detailsButton.getId()) {
            if (listener != null)
                listener.onDetailsClick(getItemView());
        }
	}
}
