/*
 * Marker interface that adds nothing to IconListener but gives avatar icon callbacks their own
 * type.
 */
package com.zenvitor.android.controllers;

import com.zenvitor.android.common.models.IconListener;

public interface AvatarIconListener extends IconListener {
}
