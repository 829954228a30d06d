/*
 * Holds one eagerly built list of image-text groups. Each group ties a tag such as <i#001> to a
 * drawable, a numeric code and a parenthesised text. The groups are then registered in the lookup
 * maps inherited from ImagesTextHolder.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.help_classes.spannable.ImageTextGroup;
import com.zenvitor.android.common.help_classes.spannable.ImagesTextHolder;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class EmoticonHolder extends ImagesTextHolder {
	/**
	 * Created when the class loads; the constructor is private, so no other code can make another
	 * instance.
	 */
	public static EmoticonHolder INSTANCE = new EmoticonHolder();
	public final List<ImageTextGroup> groupList = new ArrayList<ImageTextGroup>();

	private EmoticonHolder() {
		buildGroups();
	}

	private void buildGroups() {
		groupList.add(new ImageTextGroup(this, "<i#001>", R.drawable.ic_startscreen_orange_01, 0x1f603, "(img_orange_01)"));
		groupList.add(new ImageTextGroup(this, "<i#002>", R.drawable.ic_startscreen_orange_02, 0x1f600, "(img_orange_02)"));
		groupList.add(new ImageTextGroup(this, "<i#003>", R.drawable.ic_startscreen_orange_03, 0x1f609, "(img_orange_03)"));
		groupList.add(new ImageTextGroup(this, "<i#010>",R.drawable.ic_chat_voice_call, 0x1f610,"(voice_call)"));
		groupList.add(new ImageTextGroup(this, "<i#012>",R.drawable.ic_chat_video_call, 0x1f612,"(video_call)"));
		groupList.add(new ImageTextGroup(this, "<i#011>",R.drawable.ic_voip_missed_call_notification, 0x1f611,"(red_voice_call)"));
		groupList.add(new ImageTextGroup(this, "<i#013>",R.drawable.ic_chat_deleted_message, 0x1f613,"(deleted_message)"));
		groupList.add(new ImageTextGroup(this, "<i#014>",R.drawable.ic_chat_deleted_message_plural, 0x1f614,"(deleted_messages)"));
		
		// Each group is indexed twice: in groups by its mask tag, and in extraGroups by every
		// string in its smiles list.
		for(ImageTextGroup group : groupList) {
			groups.put(group.mask, group);
			for(String text : group.smiles) {
				extraGroups.put(text, group);	
			}
		}
	}

}
