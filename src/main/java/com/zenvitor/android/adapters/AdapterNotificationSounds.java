/*
 * Lists the sound names held by the NotificationSounds singleton, each row drawn by a
 * NotificationSoundController that gets the sound and a checked state. The count and items are
 * read from the singleton on every call, so they follow its current list. setSelectedSound only
 * stores the name, so the check mark moves the next time rows are rebound.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.android.controllers.NotificationSoundController;
import com.zenvitor.android.help_classes.NotificationSounds;

public class AdapterNotificationSounds extends BaseAdapter {

	private final Context context;
	/**
	 * This is the selection before setSelectedSound is called. It must match a sound name exactly
	 * to be checked.
	 */
	private String selectedSound = "sp0";
	
	public AdapterNotificationSounds(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return NotificationSounds.instance.getSoundNames().size();
	}

	public String getSoundAt(int position) {
		return NotificationSounds.instance.getSoundNames().size() > position ? 
				NotificationSounds.instance.getSoundNames().get(position) : null;
	}
	
	@Override
	public Object getItem(int position) {
		return getSoundAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedSound(String string) {
		selectedSound = string;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String soundPath = getSoundAt(position);		
		NotificationSoundController controller;
		
		if (convertView  == null) {
			controller = new NotificationSoundController(context);
			// The reuse branch reads the controller back from the view's tag, so the controller's
			// view must carry it there.
			convertView = controller.getView();
		} else {
			controller = (NotificationSoundController) convertView.getTag();
		}
		
		controller.setSoundPath(soundPath);
		// compareTo returning 0 means the strings are equal, so exactly one row is checked when
		// names are unique.
		controller.setChecked(selectedSound.compareTo(soundPath) == 0);		
		
		return convertView;
	}
}
