/*
 * Base listener for loaded lists, with one empty hook per list type, so subclasses override only
 * the hooks they need.
 */
package com.zenvitor.android.help_classes.loading;

import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;

import java.util.List;

public abstract class ListCallback {

	public void onPrimaryLoaded(List<LanguageEntry> languages) {
	}

	public void onSecondaryLoaded(List<CountryEntry> languages) {
	}

	public void onTertiaryLoaded(List<OptionEntry> categories) {
	}
}
