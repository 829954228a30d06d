/*
 * Presents a location-based contact as a country row. Its location code looks up the image and
 * name in the profile's cache helper, and its description is shown as the detail. Items compare
 * and copy by that location code.
 */
package com.zenvitor.android.messages;

import android.graphics.drawable.BitmapDrawable;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.controllers.ContactIconListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.servers.web.geo.CountryEntry;

public class UserItem extends ProfileHolder {
	private final IconListenerHolder<ContactIconListener> listeners = new IconListenerHolder<ContactIconListener>();
	private final LocationDescription contact;
	
	public UserItem(ProfileContext profile, LocationDescription contact) {
		super(profile);
		this.contact = contact;
	}
	
	public void addListener(ContactIconListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(ContactIconListener listener) {
		listeners.remove(listener);
	}
	
	public BitmapDrawable getImage()
	{
		String id = getId();
		// Passes a listener obtained from the registered ContactIconListeners.
		return getProfile2().getCacheHelper().getLanguageImage(id ,listeners.getListener());
	}
	
	public String getName(){
		String name = "";
		String id = getId();
		try
		{
			CountryEntry ce = getProfile2().getCacheHelper().getLanguageItem(id);
			// An empty id, an unknown country or an exception leaves the name empty; exceptions
			// are logged.
			if (!StringHelper.isEmpty(id) && ce != null)
				name = getProfile2().getCacheHelper().getLanguageItem(id).getName();
		}
		catch(Exception err)
		{
			name = "";
			AppLogger.logUntaggedError(err);
		}
        return name;
	}
	
	public String getDetail(){
		return contact.getDescription();
	}
	
	private String getId(){
		return contact.getLocation();
	}
	
	public boolean isSameAs(UserItem right){
		// Compares by location only; a null right gives false.
		return right != null && contact.getLocation().equals(right.getId());
	}

	public void copyFrom(UserItem right){
		// Writes into this item's contact object, so any other holder of that object sees the new
		// values.
		contact.setLocation(right.getId());
		contact.setDescription(right.getDetail());
	}
	
	public LocationDescription getContact(){
		return contact;
	}
}
