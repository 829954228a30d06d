/*
 * Specialises NewItemsSession as a fixed bucket. The title comes from one string resource whatever
 * _plain is, saveDate ignores its argument, getCount always returns 0 and isRestricted always
 * returns true.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.Date;

public class ResultBucket extends NewItemsSession {

    public ResultBucket(ProfileContext profileContext) {
        super(profileContext);
    }

    @Override
    public String getTitle(boolean _plain) {
        return ProgramHelper.getString(R.string.trash_chats);
    }

    @Override
    public int compareTo(IChatItem other) {
        // Equal to another bucket of this kind, otherwise always first.
        if (other instanceof ResultBucket) {
            return 0;
        }
        return -1;
    }

    @Override
    protected void saveDate(Date newDate) {
    }

    @Override
    public boolean isRestricted() {
        return true;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
