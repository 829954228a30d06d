/*
 * A selectable, sectioned list entry wrapping one OptionEntry. Its key is the entry's code and its
 * section title is the first character of the entry's text. Flag loading goes through the cache
 * helper with the listener from a holder of registered file handlers.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.text.TextUtils;

import com.zenvitor.android.adapters.multiselect.SelectionHolder;
import com.zenvitor.android.adapters.multiselect.Selectable;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.controllers.IRemoteFileHandler;
import com.zenvitor.android.controllers.MultiSelectIconTextController;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.ui.custom.SectionalListView;

public class LanguageListItem extends ProfileHolder implements Selectable, SectionalListView.SectionItem {
	private final OptionEntry language;
	private final FileListenerHolder<IRemoteFileHandler> listeners;

	public LanguageListItem(ProfileContext context, OptionEntry language) {
		super(context);
		this.language = language;
		this.listeners = new FileListenerHolder<IRemoteFileHandler>();
	}

	@Override
	public String getLabel() {
		// This entry never has a label.
		return null;
	}

	@Override
	public String getSearchText() {
		return language.getText();
	}

	/**
	 * Returns the option's code, not its text. A null language, or an exception from reading the
	 * code, gives an empty string.
	 */
	public String getText() {
		String langId = "";
		if(language != null) {
			try {
				langId = language.getCode();
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return langId;
	}

	public void addListener(IRemoteFileHandler listener) {
		listeners.add(listener);
	}

	public void removeListener(IRemoteFileHandler listener) {
		listeners.remove(listener);
	}

	/**
	 * The holder's listener is passed along, so handlers added before the flag arrives receive it.
	 */
	public void loadFlag() {
		getProfile2().getCacheHelper().loadFlag(getText(), listeners.getListener());
	}

	@Override
	public SelectionHolder createViewHolder(Context context) {
		return new MultiSelectIconTextController(context);
	}

	@Override
	public String getKey() {
		return getText();
	}

	public OptionEntry getLanguage() {
		return language;
	}

	@Override
	public CharSequence getTitle() {
		// First character of the display text, for example "Français" gives "F"; empty text gives
		// "".
		return !TextUtils.isEmpty(getSearchText()) ? getSearchText().subSequence(0, 1) : "";
	}

	@Override
	public boolean isSpecial() {
		// Special when the lowest bit of the state is set: state 3 is special, state 2 is not.
		return (getLanguage().getState() & 1) == 1;
	}
}
