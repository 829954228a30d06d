/*
 * A marker type that extends IEntry and declares nothing more.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public interface ProfilePayloadEntry extends IEntry{
}
