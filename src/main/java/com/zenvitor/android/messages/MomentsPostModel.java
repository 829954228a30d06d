/*
 * A ProfileModel row for a post reference given as an IdAndDate. The post's uid serves as the
 * profile key. createProfile asks the profile provider to load that profile with the given
 * callback and accessor. The secondary line shows the post's created date. withPost returns a new
 * model with the same context, server and model id, while setPost changes this one; getKey and
 * getSecondaryName need a post to be set.
 */
package com.zenvitor.android.messages;

import android.content.Context;

import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileProxyLoader;
import com.zenvitor.android.entities.profile.loading.TimedValue;
import com.zenvitor.android.module.moments.contracts.IdAndDate;
import com.zenvitor.android.servers.chat.InputController;

public class MomentsPostModel extends ProfileModel {
	private IdAndDate post;
	
	public MomentsPostModel(Context context, InputController server,
			int id) {
		super(context, server, id);
	}
	
	@Override
	public String getKey() {
		return post.getUid();
	}

	@Override
	protected TimedValue createProfile(ProfileProxyLoader.LoadCallback callback, ProfileAccessor accessor) {
		return getProfileProvider().loadProfile(getKey(), callback, accessor);
	}	

	public MomentsPostModel withPost(IdAndDate value) {
		MomentsPostModel m = new MomentsPostModel(getContext(), getServer(), getModelId());
		m.setPost(value);
		return m;
	}
	
	public MomentsPostModel setPost(IdAndDate value) {
		post = value;
		return this;
	}

	public String getSecondaryName() {
		return post.getCreatedDate();
	}
}
