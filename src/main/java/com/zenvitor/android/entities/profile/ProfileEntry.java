/*
 * Subtype of IEntry that adds no members of its own.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public interface ProfileEntry extends IEntry {
}
