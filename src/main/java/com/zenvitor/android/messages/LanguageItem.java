/*
 * A selectable, sectioned list entry for one language. It supplies search text translated for the
 * profile's locale, a flag image, a one-character section title and a special flag. The optional
 * icon, label, title and special flag are set through chained setters that return this. Registered
 * view listeners are kept in a holder, and the holder's listener goes to the cache helper when the
 * flag comes from the image cache.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.zenvitor.android.adapters.multiselect.SelectionHolder;
import com.zenvitor.android.adapters.multiselect.Selectable;
import com.zenvitor.android.common.controllers.IViewLanguage;
import com.zenvitor.android.controller.LocaleManager;
import com.zenvitor.android.controllers.IconTextCheckController;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

public class LanguageItem implements Selectable, SectionalListView.SectionItem {
	private final IconListenerHolder<IViewLanguage> listeners;
	private LanguageEntry language;
	private String fallbackName;
	private Integer iconResId;
	private String label;
	private CharSequence title;
	/**
	 * Chooses between the two Chinese labels in getSearchText and is passed on to the translation
	 * lookup.
	 */
	private boolean simplified;
	/**
	 * Null means isSpecial derives the value from the language sort key.
	 */
	private Boolean special;
	private final ProfileContext profileContext;

	public LanguageItem(ProfileContext pc, LanguageEntry language, String fallbackName, boolean simplified) {
		this.listeners = new IconListenerHolder<IViewLanguage>();
		this.language = language;
		this.fallbackName = fallbackName;
		this.simplified = simplified;
		this.profileContext = pc;
	}

	/**
	 * fallbackName stays null here, so getFallbackName ends at an empty name when the code is also
	 * empty.
	 */
	public LanguageItem(ProfileContext pc, LanguageEntry language, boolean simplified) {
		this.listeners = new IconListenerHolder<IViewLanguage>();
		this.language = language;
		this.simplified = simplified;
		this.profileContext = pc;
	}

	public LanguageItem setIconResId(Integer iconResId) {
		this.iconResId = iconResId;
		return this;
	}

	public LanguageItem setLabel(String label) {
		this.label = label;
		return this;
	}

	public LanguageItem setTitle(String title) {
		this.title = title;
		return this;
	}

	public void addViewListener(IViewLanguage listener) {
		listeners.add(listener);
	}

	public void removeViewListener(IViewLanguage listener) {
		listeners.remove(listener);
	}

	@Override
	public String getSearchText() {
		LocaleManager localeManager = profileContext.getDispatcher();
		
		// For zh-TW under a Chinese locale with a variant set, one of two fixed labels is
		// returned, chosen by simplified. Otherwise the name is translated into the locale's code.
		if(getCode().equals("zh-TW") && localeManager.isChinese() && localeManager.isChineseVariant()) {
			return simplified ? "\u4e2d\u6587\uff08\u534e\u8bed\uff09" : "\u4e2d\u6587\uff08\u7e41\u4f53\uff09";
		}

		return AppLanguageHelper.getTranslatedText(language, localeManager.getCode(), simplified);
	}

	/**
	 * Checked in order: an explicit icon resource, then the bundled Taiwan flag for zh-TW under a
	 * Chinese locale, then the cached primary image for the fallback name. The first two build a
	 * new drawable on each call.
	 */
	public BitmapDrawable getFlag() {
		if (iconResId != null)
			return new BitmapDrawable(ProgramHelper.getResources(), ImageLoaderHelper.loadBitmapFromResource(iconResId));

		if(getCode().equals("zh-TW") && profileContext.getDispatcher().isChinese())
				return new BitmapDrawable(ProgramHelper.getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_flag_taiwan));
		
		return profileContext.getCacheHelper().getPrimaryImage(getFallbackName(), listeners.getListener());
	}

	/**
	 * Any exception from reading the short name, including a null language, is logged and the code
	 * becomes empty.
	 */
	public String getCode() {
		String langId = "";
		try {
			langId = language.getShortName();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return langId;
	}

	public LanguageItem setSpecial(Boolean special) {
		this.special = special;
		return this;
	}

	/**
	 * Prefers the language code, then fallbackName, then an empty name.
	 */
	private String getFallbackName() {
		return !TextUtils.isEmpty(getCode()) ? getCode() : !TextUtils.isEmpty(fallbackName) ? fallbackName : "";
	}

	public LanguageEntry getLanguage() {
		return language;
	}

	@Override
	public String getKey() {
		return getCode();
	}

	@Override
	public SelectionHolder createViewHolder(Context context) {
		return new IconTextCheckController(context);
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public CharSequence getTitle() {
		// An explicit setTitle value wins. Otherwise the first character of the search text is
		// cached, so "Deutsch" gives "D", and empty text gives "".
		if (title == null) {
			if (!TextUtils.isEmpty(getSearchText()))
				title = getSearchText().subSequence(0, 1);
			else
				title = "";
		}
		return title;
	}

	@Override
	public boolean isSpecial() {
		// An explicit flag wins. Otherwise a sort key below 1000 marks the language as special:
		// 999 is special, 1000 is not.
		return special != null ? special : getLanguage().getSortKey() < 1000;
	}
}
