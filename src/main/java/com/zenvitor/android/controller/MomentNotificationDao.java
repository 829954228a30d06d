package com.zenvitor.android.controller;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.data.MomentTypeCount;
import com.zenvitor.android.servers.web.chat.NotificationAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Local moment notifications by type. A type's group is taken out of the "moment" category of
 * the chat notifier, which marks its stored rows and tells the sinks.
 */
public class MomentNotificationDao extends ProfileHolder {

	MomentNotificationDao(ProfileContext profile) {
		super(profile);
	}

	/**
	 * Types without a moment action (other than 1, 2 and 3) are skipped. Nothing is submitted when
	 * no type is left.
	 */
	public void deleteTypes(List<MomentTypeCount> types) {
		List<NotificationAction> actions = new ArrayList<>(types.size());
		for (MomentTypeCount type : types) {
			NotificationAction action = createAction(type);
			if (action != null)
				actions.add(action);
		}
		if (!actions.isEmpty())
			getProfile2().getIoHelper().getChatNotifier().submitActions(actions);
	}

	// The group of the type is taken against the newest date the server reports for it
	private static NotificationAction createAction(MomentTypeCount type) {
		switch (type.getType()) {
			case 1:
				return NotificationAction.createMomentType1(type.getMaxDate());
			case 2:
				return NotificationAction.createMomentType2(type.getMaxDate());
			case 3:
				return NotificationAction.createMomentType3(type.getMaxDate());
			default:
				return null;
		}
	}
}
