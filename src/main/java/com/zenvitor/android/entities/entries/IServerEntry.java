/*
 * Marker type: an IEntry that adds no members of its own.
 */
package com.zenvitor.android.entities.entries;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public interface IServerEntry extends IEntry {

}
