/*
 * A MomentItem of item type 1 whose text type and following state both read and write the enabled
 * flag in the moment's location details. withMoment builds a new model that shares the context,
 * server and model id. setStatusListener marks the moment as followed before the parent registers
 * the builder.
 */
package com.zenvitor.android.messages;

import android.content.Context;

import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.servers.chat.InputController;

public class MomentsFollowModel extends MomentItem {
	public MomentsFollowModel(Context context, InputController server, int id) {
		super(context, server, id);
	}

	public MomentsFollowModel withMoment(Moment value) {
		MomentsFollowModel m = new MomentsFollowModel(getContext(), getServer(), getModelId());
		m.setMoment(value);
		return m;
	}
	
	@Override
	public int getItemType() {
		return 1;
	}	
	
	public boolean resolveTextType() {
		return getMoment().getLocationDetails().isEnabled();
	}
		
	public void setFollowing(boolean enabled) {
		getMoment().getLocationDetails().setEnabled(enabled);
	}

	@Override
	public void setStatusListener(TextBuilder builder) {
		setFollowing(true);
		super.setStatusListener(builder);
	}
}
