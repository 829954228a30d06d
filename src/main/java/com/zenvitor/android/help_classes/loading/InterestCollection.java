/*
 * An item cache of option entries whose lookup map is keyed by each entry's code. Its per-item key
 * for the base class is the icon URL from the entry's data. The protected constructor starts it
 * empty with no bitmap loader or file manager.
 */
package com.zenvitor.android.help_classes.loading;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.servers.central.files.RemoteFileManager;
import com.zenvitor.android.servers.web.geo.OptionEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterestCollection extends ItemCache<OptionEntry> {

    protected InterestCollection(ProfileContext profileContext) {
        super(new ArrayList<OptionEntry>(), null, null, profileContext);
    }
    
    public InterestCollection(List<OptionEntry> src, BitmapLoader bitmapLoader, RemoteFileManager fileManager, ProfileContext profileContext) {
    	super(src, bitmapLoader, fileManager, profileContext);
	}

	@Override
	protected Map<String, OptionEntry> createMap() {
		// The capacity comes from EntityTypes.scaleToLevel applied to the item count; when two
		// entries share a code, the later one replaces the earlier in the map.
		Map<String, OptionEntry> result = new HashMap<String, OptionEntry>(EntityTypes.scaleToLevel(size()));
		for (OptionEntry entry : this)
			result.put(entry.getCode(), entry);
		return result;
	}

	@Override
	protected String keyOf(OptionEntry item) {
		return item.getData().getIconUrl();
	}
}
