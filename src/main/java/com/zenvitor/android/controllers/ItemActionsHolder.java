/*
 * Holds the action row of a list item: chat and play buttons plus favorite and follow toggles,
 * each toggle pairing an icon with a progress view. Views are found once in the constructor, from
 * the item view kept by the parent holder. setListener attaches this holder as the click handler
 * of all four controls. onClick routes a tap by view ID to the matching ItemActionsListener
 * callback. The toggles are exposed so callers can show progress, enable or disable them, set
 * icons and keep a tag on them.
 */
package com.zenvitor.android.controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.travel.android.R;

public class ItemActionsHolder extends SettingsItemHolder implements View.OnClickListener  {
	private View chatButton;
	private View playButton;
	private ToggleButtonHolder favoriteButton;
	private ToggleButtonHolder followButton;
	private ItemActionsListener listener;

	public interface ItemActionsListener {
		void onChat();
		void onFavorite();
		void onFollow();
		void onPlay();
	}
	
	public class ToggleButtonHolder
	{
		/**
		 * Wraps the root, icon and progress views of one toggle; clicks, tags and the enabled
		 * state all live on the icon, not the root.
		 */
		private final View button;
		private final ImageView icon;
		private final View progress;
		
		private ToggleButtonHolder(View button, ImageView icon, View progress)
		{
			this.button = button;
			this.icon = icon;
			this.progress = progress;
		}
		
		private void setClickListener(View.OnClickListener listener) {
			icon.setOnClickListener(listener);
		}
		
		private int getIconId() {
			return icon.getId();
		}
		
		public void setActive(boolean active)
		{
			// Active means an operation is in progress: the icon is hidden and the progress view
			// is shown in its place.
			if (active)
			{
				icon.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			}
			else
			{
				icon.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			}
		}
		
		public void setEnabledState(boolean enabled)
		{
			icon.setEnabled(enabled);
		}

		public void setTag(Object tag) {
			icon.setTag(tag);
		}

		public Object getTag() {
			return icon.getTag();
		}

		public void setIcon(Bitmap bitmap) {
			icon.setImageBitmap(bitmap);
		}
	}
	
	public ItemActionsHolder(View view) {
		super(view);
		findViews();
	}
	
	public void setListener(ItemActionsListener listener) {
		this.listener = listener;
		// With a listener, all four controls route clicks to onClick; with null, their click
		// listeners are removed.
		if (this.listener != null) {
			chatButton.setOnClickListener(this);
			favoriteButton.setClickListener(this);	
			followButton.setClickListener(this);
			playButton.setOnClickListener(this);
		} else {
			chatButton.setOnClickListener(null);
			favoriteButton.setClickListener((View.OnClickListener)null);
			followButton.setClickListener((View.OnClickListener)null);
			playButton.setOnClickListener(null);
		}
	}
	
	private void findViews() {
		chatButton = itemView.findViewById(R.id.btnChat);
		playButton = itemView.findViewById(R.id.btnPlay);
		
		View root = itemView.findViewById(R.id.btnFavoriteRoot);
		favoriteButton = new ToggleButtonHolder(root, (ImageView)root.findViewById(R.id.btnFavorite), root.findViewById(R.id.progressFavorite)); 
		
		root = itemView.findViewById(R.id.btnFollowRoot);
		followButton = new ToggleButtonHolder(root, (ImageView)root.findViewById(R.id.btnFollow), root.findViewById(R.id.progressFollow));
	}

	@Override
	public void onClick(View view) {
		// The toggles are matched by icon ID, because the icon carries their click listener.
		if (view.getId() == chatButton.getId()) {
			if (listener != null)
				listener.onChat();
		} else if (view.getId() == favoriteButton.getIconId()) {
			if (listener != null)
				listener.onFavorite();
		} else if (view.getId() == playButton.getId()) {
			if (listener != null)
				listener.onPlay();
		} else if (view.getId() == followButton.getIconId()) {
			if (listener != null)
				listener.onFollow();
		}
	}
	
	public void setPlayBackground(int resId) {
		playButton.setBackgroundResource(resId);
	}
	
	public ToggleButtonHolder getFavoriteButton() { return favoriteButton; }
	
	public ToggleButtonHolder getFollowButton() { return followButton; }
	
}
