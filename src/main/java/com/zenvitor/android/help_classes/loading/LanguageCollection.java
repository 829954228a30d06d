/*
 * An item cache of language entries whose lookup map is keyed by short name. It hands each entry's
 * icon to the base class as that item's key. The protected constructor creates it empty, with no
 * bitmap loader or file manager.
 */
package com.zenvitor.android.help_classes.loading;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.servers.central.files.RemoteFileManager;
import com.zenvitor.android.servers.web.geo.LanguageEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageCollection extends ItemCache<LanguageEntry> {
    protected LanguageCollection(ProfileContext profileContext) {
        super(new ArrayList<LanguageEntry>(), null, null, profileContext);
    }
    
    public LanguageCollection(List<LanguageEntry> src, BitmapLoader bitmapLoader, RemoteFileManager fileManager, ProfileContext profileContext) {
    	super(src, bitmapLoader, fileManager, profileContext);
	}
    
    @Override
	protected Map<String, LanguageEntry> createMap() {
		// The map is sized by EntityTypes.scaleToLevel of the item count; when two entries share a
		// short name, the last one iterated wins.
		Map<String, LanguageEntry> result = new HashMap<String, LanguageEntry>(EntityTypes.scaleToLevel(size()));
		for (LanguageEntry entry : this)
			result.put(entry.getShortName(), entry);
		return result;
	}
	
	@Override
	protected String keyOf(LanguageEntry item) {
		return item.getIcon();
	}
}
