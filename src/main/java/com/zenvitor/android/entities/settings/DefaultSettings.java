/*
 * Settings entity with no fields of its own, built from text through createForKey.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;

public class DefaultSettings extends AbstractSettings {

	public static DefaultSettings parse(INotifier notifier, String data) {
		return createForKey(new DefaultSettings(), notifier, data);
	}
}
