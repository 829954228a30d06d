/*
 * Marker that combines IEntry and JsonHelper.IJson; it declares nothing of its own.
 */
package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

public interface IPhraseId extends IEntry, JsonHelper.IJson {
}
