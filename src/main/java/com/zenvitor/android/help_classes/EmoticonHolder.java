package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.help_classes.spannable.ImageTextGroup;
import com.zenvitor.android.common.help_classes.spannable.ImagesTextHolder;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Eager singleton, built when the class is first loaded.
 */
public class EmoticonHolder extends ImagesTextHolder {
	public static EmoticonHolder INSTANCE = new EmoticonHolder();
	public final List<ImageTextGroup> groups2 = new ArrayList<ImageTextGroup>();

	private EmoticonHolder() {
		buildGroups();
	}

	private void buildGroups() {
		groups2.add(new ImageTextGroup(this, "<i#001>", R.drawable.ic_startscreen_orange_01, 0x1f603, "(img_orange_01)"));
		groups2.add(new ImageTextGroup(this, "<i#002>", R.drawable.ic_startscreen_orange_02, 0x1f600, "(img_orange_02)"));
		groups2.add(new ImageTextGroup(this, "<i#003>", R.drawable.ic_startscreen_orange_03, 0x1f609, "(img_orange_03)"));
		groups2.add(new ImageTextGroup(this, "<i#010>",R.drawable.ic_chat_voice_call, 0x1f610,"(voice_call)"));
		groups2.add(new ImageTextGroup(this, "<i#012>",R.drawable.ic_chat_video_call, 0x1f612,"(video_call)"));
		groups2.add(new ImageTextGroup(this, "<i#011>",R.drawable.ic_voip_missed_call_notification, 0x1f611,"(red_voice_call)"));
		groups2.add(new ImageTextGroup(this, "<i#013>",R.drawable.ic_chat_deleted_message, 0x1f613,"(deleted_message)"));
		groups2.add(new ImageTextGroup(this, "<i#014>",R.drawable.ic_chat_deleted_message_plural, 0x1f614,"(deleted_messages)"));
		
		// Each group is stored in groups under its mask and in extraGroups under each of its
		// smiles. A duplicate key replaces the earlier group.
		for(ImageTextGroup group : groups2) {
			groups.put(group.mask, group);
			for(String text : group.smiles) {
				extraGroups.put(text, group);	
			}
		}
	}

}
